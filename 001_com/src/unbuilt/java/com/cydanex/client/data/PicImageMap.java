/*
 * Maps image UUIDs to icons and hands loaded images to competitors as picture or icon. readParams
 * gathers the <event>image<i> entries on the calling thread, then starts a background thread to
 * process them. That thread loads each image, stores it through addPicImage and scans the Comp<n>
 * parameters for matching PictureUUID or IconUUID values. Because the map and the competitors are
 * updated from that thread, they may be empty or partly filled right after readParams returns.
 */
package com.cydanex.client.data;

import com.cydanex.autolog.Logger;
import com.cydanex.client.map.MapLayerRasterMap;
import com.cydanex.utils.programparameters.ClientParameters;

import java.net.URL;
import java.util.HashMap;
import java.util.UUID;
import java.util.Vector;

import javax.swing.ImageIcon;

public class PicImageMap extends HashMap<UUID, ImageIcon>
{
	private static final Logger logger = Logger.getLogger(PicImageMap.class);

	public PicImageMap()
	{
        super();
	}

	public void addPicImage(UUID uuid, ImageIcon img, String type, String description)
	{
		// A failed load gives a null image, which is simply not stored.
		if (uuid == null || img == null)
		{
			return;
		}
		// Description is stored as type:description; with the defaults it becomes "image:".
		img.setDescription(type + ":" + description);
		this.put(uuid, img);
	}

	public void readParams(ClientParameters par, String eventName, CompetitorMap comps)
	{
		logger.debug("PicImageMap reading:" + eventName);
		Vector<PicImageEntry> readList = new Vector<PicImageEntry>();

		for (int i = 0; i < 1000; i++)
		{
			String keyPrefix = (eventName + "image" + i);
			if (!par.isParameter(keyPrefix + "uuid"))
			{
				// Indices are probed 0 to 999 and gaps are allowed; an entry exists only when its
				// uuid parameter is present.
				continue;
			}

			UUID uuid = par.getParameterUUID(keyPrefix + "uuid");
			String type = "image";
			String description = "";
			if (par.isParameter(keyPrefix + "type"))
			{
				type = par.getParameter(keyPrefix + "type");
			}
			if (par.isParameter(keyPrefix + "description"))
			{
				description = par.getParameter(keyPrefix + "description");
			}

			URL url = par.getParameterURL(keyPrefix + "image");

			readList.add(new PicImageEntry(uuid, type, description, url));
		}

		// start a new thread that loads all pictures and assigns them to the corresponding
		// competitors
		ImageLoaderThread ilt = new ImageLoaderThread(readList, comps, par);
		ilt.start();
	}

	/**
	 * Holds one image entry's UUID, type, description and URL between parameter reading and
	 * loading on the background thread.
	 */
	private final class PicImageEntry
	{

		private UUID uuid;
		private String type;
		private String description = "";
		private URL url;

		public PicImageEntry(UUID uuid, String type, String description, URL url)
		{
			this.uuid = uuid;
			this.type = type;
			this.description = description;
			this.url = url;
		}

		public final UUID getUuid()
		{
			return uuid;
		}

		public final String getType()
		{
			return type;
		}

		public final String getDescription()
		{
			return description;
		}

		public final URL getUrl()
		{
			return url;
		}

	}

	/**
	 * Loads the collected entries one by one and assigns each loaded image to every competitor
	 * that references its UUID.
	 */
	private final class ImageLoaderThread extends Thread
	{
		private Vector<PicImageEntry> entries;
		private ClientParameters par;
		private CompetitorMap comps;

		public ImageLoaderThread(Vector<PicImageEntry> entries, CompetitorMap comps, ClientParameters par)
		{
			this.entries = entries;
			this.comps = comps;
			this.par = par;
		}

		@Override
		public final void run()
		{
			for (PicImageEntry e : entries)
			{
				ImageIcon img = MapLayerRasterMap.loadImage(e.getUrl(), null);
				addPicImage(e.getUuid(), img, e.getType(), e.getDescription());

				int ind = 1;
				// The scan starts at Comp1 and stops at the first Comp<n> without a uuid, so
				// competitor numbering must be contiguous.
				while (ind < 1000)
				{
					String prefix = "Comp" + String.valueOf(ind);
					if (!par.isParameter(prefix + "uuid"))
					{
						break;
					}

					if (par.isParameter(prefix + "PictureUUID"))
					{
						UUID imgUUID = par.getParameterUUID(prefix + "PictureUUID");
						if (e.getUuid().equals(imgUUID))
						{
							try
							{
								UUID uuid = par.getParameterUUID(prefix + "uuid");
								Competitor comp = comps.get(uuid);
								// An unknown competitor UUID makes comp null; the resulting
								// exception is caught and only its stack trace printed.
								comp.setCompImage(img);
							}
							catch (Exception ex)
							{
								ex.printStackTrace();
							}
						}
					}

					if (par.isParameter(prefix + "IconUUID"))
					{
						UUID iconUUID = par.getParameterUUID(prefix + "IconUUID");
						if (e.getUuid().equals(iconUUID))
						{
							try
							{
								UUID uuid = par.getParameterUUID(prefix + "uuid");
								Competitor comp = comps.get(uuid);
								// Same lookup as for pictures, but any exception here is silently
								// ignored.
								comp.setCompIcon(img);
							}
							catch (Exception ignored)
							{
							}
						}
					}

					ind++;
				}
			}
		}
	}

}
