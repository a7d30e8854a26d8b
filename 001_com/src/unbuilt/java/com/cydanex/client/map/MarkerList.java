/*
 * Builds a map of markers keyed by UUID from client parameters. readParams probes the parameter
 * names marker0 through marker999 and creates a marker for each index that has a UUID parameter.
 * The optional type parameter chooses the marker kind, and circular is the default. tvMode is
 * fixed by the constructor, lets circular markers take a radiustv value, and is passed on to
 * raster and colour-factory markers. getClonedMarker hands out colour clones of the stored
 * markers.
 */
package com.cydanex.client.map;

import com.cydanex.autolog.Logger;
import com.cydanex.utils.programparameters.ClientParameters;

import java.awt.Color;
import java.util.HashMap;
import java.util.UUID;

public class MarkerList extends HashMap<UUID, IMarker> {

    // Usual logger
    private static final Logger logger = Logger.getLogger(MarkerList.class);
    
    /**
     * Set only by the constructor, and readParams reads it, so it must be chosen before reading.
     */
    private boolean tvMode = false;
    
    public MarkerList(boolean tvModeOn)
    {
        tvMode =tvModeOn;
    }

    public MarkerList() {
        
    }
    
    /**
     * Returns whatever colorClone gives for the stored marker, or null when the UUID has no entry.
     */
    public IMarker getClonedMarker(UUID uuid) {
        IMarker marker = get(uuid);
        
        if (marker == null) {
            return null;
        }
        
        return marker.colorClone();
    }
    

    public void readParams(ClientParameters sp) {
        UUID u;
        logger.debug("MarkerList reading");

        // Each index is checked on its own, so gaps are allowed: marker0 and marker5 load even
        // without marker1 to marker4.
        for (int i = 0; i < 1000; i++) {
            String markerName = "marker" + i;
            // Only the UUID parameter is required; an index without it is skipped silently.
            if (sp.isParameter(markerName + "UUID")) {
                String markerType = "circularmarker";
                u = sp.getParameterUUID(markerName + "UUID");
                
                if (sp.isParameter(markerName+"type")) {
                    markerType = sp.getParameter(markerName+"type");
                    markerType = markerType.toLowerCase();
                }
                
                IMarker marker = null;
                
                if (markerType.equalsIgnoreCase("circularmarker")) {
                    marker = new Marker();
                    if (sp.isParameter(markerName+"radius")) {
                        ((Marker)marker).setRadius(sp.getParameterDouble(markerName + "radius"));
                    }
                    // radiustv is read after radius, so it wins: radius 20 with radiustv 35 gives
                    // 35.
                    if (tvMode) {
                        if (sp.isParameter(markerName+"radiustv")) {
                            ((Marker)marker).setRadius(sp.getParameterDouble(markerName + "radiustv"));
                        }
                    }
                } else if (markerType.equalsIgnoreCase("rastermarker")) {
                    marker = new MarkerRasterImage();
                    ((MarkerRasterImage)marker).readParams(sp, markerName, tvMode);
                } else if (markerType.equalsIgnoreCase("rgbmarkerfactory")) {
                    ColorMarkerFactory factory = new ColorMarkerFactory();
                    factory.readParams(sp, markerName, tvMode);
                    // The factory marker starts out red.
                    marker = factory.createColorMarker(new Color(255,0,0));
                } else {              
                   logger.warn("Unknown marker type: "+markerType);
                }

                // An unknown type leaves marker null, so nothing is stored. A later index with the
                // same UUID replaces the earlier entry.
                if (marker != null) {
                    marker.setUUID(u);
                    put(marker.getUUID(), marker);
                }
            }
        }
    }
}
