/*
 * Holds the configured markers keyed by UUID and hands out per-use clones. readParams scans
 * numbered marker entries and builds a circular, raster or colour-factory marker for each one
 * according to its type.
 */
package com.cydanex.client.map;

import com.cydanex.autolog.Logger;
import com.cydanex.client.data.ClientParameters;

import java.awt.Color;
import java.util.HashMap;
import java.util.UUID;

public class MarkerList extends HashMap<UUID, IMarker> {
	private static final Logger logger = Logger.getLogger(MarkerList.class);
	
	/**
	 * Returns null for an unknown UUID; otherwise the marker's colorClone.
	 */
	public IMarker getClonedMarker(UUID uuid) {
		// An unknown UUID yields null rather than throwing.
		IMarker marker = get(uuid);
		if (marker == null) {
			return null;
		}
		return marker.colorClone();
	}
	
	public void readParams(ClientParameters params) {
        logger.debug("MarkerList reading");
        // Entries are numbered marker0 to marker999. Any entry without a UUID key is skipped, and
        // gaps are allowed.
        for (int i = 0; i < 1000; i++) {
            String prefix = "marker" + i;
            if (params.isParameter(prefix + "UUID")) {
            	String type = "circularmarker";
                UUID markerUUID = params.getParameterUUID(prefix + "UUID");
                if (params.isParameter(prefix + "type")) {
                	// The type is lower-cased; without it the entry is a circular Marker.
                	type = params.getParameter(prefix + "type").toLowerCase();
                }
                IMarker imarker = null;
                if (type.equalsIgnoreCase("circularmarker")) {
                	Marker marker = new Marker();
                	imarker = marker;
                	if (params.isParameter(prefix + "radius")) {
                		double radius = params.getParameterDouble(prefix + "radius");
                		marker.setRadius(radius);
                	}
                } else if (type.equalsIgnoreCase("rastermarker")) {
                	MarkerRasterImage marker = new MarkerRasterImage();
                	marker.readParams(params, prefix);
                	imarker = marker;
                } else if (type.equalsIgnoreCase("rgbmarkerfactory")) {
                	ColorMarkerFactory cmf = new ColorMarkerFactory();
                	cmf.readParams(params, prefix);
                	// The factory marker is created in red.
                	imarker = cmf.createColorMarker(new Color(255,0,0));
                } else {
                	// An unknown type is logged, and the entry is skipped.
                	logger.warn("Unknown marker type: " + type);
                	continue;
                }

                if (imarker != null) {
                	imarker.setUUID(markerUUID);
                	// The map is keyed by the UUID just set, so an entry with a duplicate UUID
                	// replaces the earlier one.
                	put(imarker.getUUID(), imarker);
                }
            }
        }
	}
}
