/*
 * Holds markers keyed by UUID and fills itself from numbered client parameters, building a
 * circular, raster or factory-colored marker for each slot that has a UUID. getClonedMarker hands
 * out each stored marker's colorClone result.
 */
package com.cydanex.client.map;

import com.cydanex.autolog.Logger;
import com.cydanex.client.data.ClientParameters;

import java.awt.Color;
import java.util.HashMap;
import java.util.UUID;

public class MarkerList extends HashMap<UUID, IMarker> {

	private static final Logger log = Logger.getLogger(MarkerList.class);
	
	private boolean tvRadiusEnabled = false;
	
	public MarkerList(boolean tvRadiusEnabled) {
		this.tvRadiusEnabled = tvRadiusEnabled;
	}

	public MarkerList() {	
	}

	/**
	 * Returns null for an unknown id; otherwise whatever colorClone gives, which may be the stored
	 * instance itself.
	 */
	public IMarker getClonedMarker(UUID id)
	{
		IMarker sourceMarker = get(id);
		if (sourceMarker == null) return null;
		else return sourceMarker.colorClone();
	}
	
	public void readParams(ClientParameters params)
	{
		log.debug("MarkerList reading");
		// Scans marker0 through marker999 and treats each slot on its own, so gaps are allowed:
		// marker0 and marker7 both load even if marker1 is absent.
		for(int i = 0; i < 1000; i ++)
		{
			String prefix = "marker" + i;
			if (params.isParameter(prefix + "UUID"))
			{
				String markerType = "circularmarker";
				UUID uuid = params.getParameterUUID(prefix + "UUID");
				if (params.isParameter(prefix + "type"))
				{
					markerType = params.getParameter(prefix + "type").toLowerCase();
				}
				IMarker marker = null;
				if (markerType.equalsIgnoreCase("circularmarker"))
				{
					Marker m = new Marker();
					marker = m;
					if (params.isParameter(prefix + "radius"))
					{
						m.setRadius(params.getParameterDouble(prefix + "radius"));
					}
					// When enabled and both are given, radiustv wins because it is applied second.
					if (tvRadiusEnabled && params.isParameter(prefix + "radiustv"))
					{
						m.setRadius(params.getParameterDouble(prefix + "radiustv"));
					}
				}
				else if (markerType.equalsIgnoreCase("rastermarker"))
				{
					MarkerRasterImage m = new MarkerRasterImage();
					marker = m;
					m.readParams(params, prefix);
				}
				else if (markerType.equalsIgnoreCase("rgbMarkerFactory"))
				{
					ColorMarkerFactory factory = new ColorMarkerFactory();
					factory.readParams(params, prefix);
					marker = factory.createColorMarker(new Color(255,0,0));
				}
				else
				{
					log.warn("Unknown marker type: " + markerType);
				}
				if (marker != null)
				{
					marker.setUUID(uuid);
					// A duplicate UUID replaces the earlier entry.
					put(marker.getUUID(), marker);
				}
			}
		}
	}
}
