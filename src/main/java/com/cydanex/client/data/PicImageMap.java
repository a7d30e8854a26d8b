/*
 * Maps UUIDs to picture icons, filled from numbered client parameters. readParams only gathers the
 * image descriptions and hands them to a background thread. That thread loads each image, stores
 * it through addPicImage, and assigns it as picture or icon to each listed competitor whose
 * parameters name that UUID. Entries therefore appear after readParams has returned.
 */
package com.cydanex.client.data;

import com.cydanex.autolog.Logger;
import com.cydanex.client.map.MapLayerRasterMap;

import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.UUID;
import java.util.Vector;

import javax.swing.ImageIcon;

public class PicImageMap extends HashMap<UUID,ImageIcon>
{
	private static final Logger logger = Logger.getLogger(PicImageMap.class);

	/**
	 * Null UUIDs or images are ignored; the icon description becomes the type and description
	 * joined by a colon, e.g. logo:Team.
	 */
	public void addPicImage(UUID uuid, ImageIcon picimage, String type, String description)
	{
		if(uuid == null)
			return;
		if(picimage == null)
			return;
		picimage.setDescription(type + ":" + description);
		this.put(uuid,picimage);
	}

	public void readParams(ClientParameters params,String prefix, CompetitorMap cMap)
	{
		logger.debug("PicImageMap reading:" + prefix);
		Vector<ImageQueueElement> loadQueue = new Vector<>();
		// Image indices 0 to 999 are probed independently, so gaps are allowed; type defaults to
		// image and description to empty.
		for(int i = 0; i < 1000 ; i++)
		{
			String piprefix = prefix + "image" + i;
			if(params.isParameter(piprefix+"uuid"))
			{
				UUID uuid = params.getParameterUUID(piprefix+"uuid");
				String type = "image";
				String descr = "";
				if(params.isParameter(piprefix+"type"))
					type = params.getParameter(piprefix+"type");
				if(params.isParameter(piprefix+"description"))
					descr = params.getParameter(piprefix+"description");

				URL  piurl = params.getParameterURL(piprefix+"image");
				loadQueue.add(new ImageQueueElement(uuid,type,descr,piurl));
			}
		}
		ImageLoader imgLoad = new ImageLoader(loadQueue, cMap, params );
		imgLoad.start();
	}
	
	/**
	 * Runs the loads in queue order on its own thread, writing into the enclosing map.
	 */
	private class ImageLoader extends Thread
	{
		private Vector<ImageQueueElement> loadQueue;
		private ClientParameters params;
		private CompetitorMap cMap;

		public ImageLoader(Vector<ImageQueueElement> loadQueue,CompetitorMap cMap, ClientParameters params) {
			this.loadQueue  = loadQueue;
			this.cMap = cMap;
			this.params = params;
		}

		@Override
		public void run()
		{
			Iterator <ImageQueueElement> itr = loadQueue.iterator();
			while(itr.hasNext())
			{
				ImageQueueElement im = itr.next();
				ImageIcon pi = MapLayerRasterMap.loadImage(im.getPiurl(),null);
				addPicImage(im.getUuid(),pi,im.getType(),im.getDescr());

				for(int i =1; i < 1000 ; i++)	
				{
					String prefix = "Comp" + String.valueOf(i);
					// Competitor keys start at Comp1 and must be numbered without gaps, because
					// the first missing uuid ends the scan.
					if(!params.isParameter(prefix + "uuid"))
						break;
					if(params.isParameter(prefix + "PictureUUID"))
					{
						UUID piuuid = params.getParameterUUID(prefix + "PictureUUID");
						if(im.getUuid().equals(piuuid))
						{
							// Any exception while looking up or updating the competitor is printed
							// and skipped.
							try {
								Competitor comp  = cMap.get(params.getParameterUUID(prefix + "uuid"));
								comp.setCompImage(pi);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
					if(params.isParameter(prefix + "IconUUID"))
					{
						UUID piuuid = params.getParameterUUID(prefix + "IconUUID");
						if(im.getUuid().equals(piuuid))
						{
							// Icon assignment failures are dropped silently.
							try {
								Competitor comp  = cMap.get(params.getParameterUUID(prefix + "uuid"));
								comp.setCompIcon(pi);
							} catch (Exception e) {}
						}
					}
					
				}
			}
		}
	}
	
	/**
	 * Holds the parameters for one pending image load.
	 */
	private class ImageQueueElement {
		private UUID uuid;
		private String type;
		private String descr = "";
		private URL piurl;
		public ImageQueueElement(UUID uuid, String type, String descr, URL piurl)
		{
			this.uuid = uuid;
			this.type = type;
			this.descr =descr;
			this.piurl = piurl;
		}
		public UUID getUuid() {
			return uuid;
		}
		public String getType() {
			return type;
		}
		public String getDescr() {
			return descr;
		}
		public URL getPiurl() {
			return piurl;
		}
	}
}
