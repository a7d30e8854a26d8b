/*
 * Fills this map from client parameters: readParams probes for keys named prefix + "maplayer" + j
 * + "name", and each name found becomes a MapLayerRasterMapSet that reads its own parameters under
 * prefix + "maplayer" + j.
 */
package com.cydanex.client.map;

import com.cydanex.autolog.Logger;
import com.cydanex.client.data.ClientParameters;
import com.cydanex.map.IMapProj;

import java.util.HashMap;

/**
 * List of map layers with their names
 */

public class MapLayerList extends HashMap<Integer, IMapLayer> {

	/** tool for logging */
	private static final Logger logger = Logger.getLogger(MapLayerList.class);

	/*
	 * MapLayerList Parameter read method 
	 */
	public void readParams(ClientParameters params, String prefix, IMapProj mapProj) {
		logger.debug("MapLayerList reading: " + prefix);
		// Gaps in numbering are skipped, not treated as the end: with only maplayer1name and
		// maplayer3name set, the map gets keys 1 and 3; slots 1000 and above are never read.
		for (int j = 1; j < 1000; j++) {
			if (params.isParameter(prefix + "maplayer" + j + "name")) {
				String name = params.getParameter(prefix + "maplayer" + j + "name");
				MapLayerRasterMapSet layerset = new MapLayerRasterMapSet(name);
				layerset.readParams(params, prefix + "maplayer" + j, mapProj);
				// Keyed by slot number, so calling readParams again replaces entries with the same
				// number and keeps the others.
				this.put(new Integer(j), layerset);
			}
		}
	}

}
