/*
 * Groups raster map layers into one layer that keeps its members sorted by z-order and draws them
 * in that order. Lower z-order layers are drawn first and so end up underneath. The set reads its
 * own z-order and visibility, then builds one raster map for each numbered map key found.
 */
package com.cydanex.client.map;

import com.cydanex.autolog.Logger;
import com.cydanex.client.data.ClientParameters;
import com.cydanex.client.gui.MTMapCanvas;
import com.cydanex.map.IMapProj;

import java.awt.Graphics2D;
import java.util.LinkedList;
import java.util.ListIterator;

public class MapLayerRasterMapSet implements IMapLayer {
	private static final Logger logger = Logger.getLogger(MapLayerRasterMapSet.class);

	public String name;
	private int zorder = 1;
	/**
	 * Kept in ascending z-order by addMapLayer; drawMapLayer relies on this order.
	 */
	private LinkedList<IMapLayer> mapLayers = new LinkedList<IMapLayer>();
	private boolean visible = true;

	public MapLayerRasterMapSet(String name) {
		this.name = name;
	}

	/**
	 * Inserts after all layers of equal z-order and before the first greater one. For example,
	 * adding z-order 3 to [1, 3, 5] stops at 5, steps back, and gives [1, 3, 3new, 5]. If no layer
	 * is greater, the iterator is at the end and the layer is appended.
	 */
	public void addMapLayer(IMapLayer mapl) {
		ListIterator<IMapLayer> it = mapLayers.listIterator();
		boolean broken = false;
		while (it.hasNext()) {
			if (it.next().getZOrder() > mapl.getZOrder()) {
				broken = true;
				break;
			}
		}
		if (broken && it.hasPrevious()) {
			it.previous();
		}
		it.add(mapl);
	}

	public void removeMapLayer(IMapLayer mapl) {
		mapLayers.remove(mapl);
	}
	
	public void drawMapLayer(Graphics2D g2D, MTMapCanvas mtc) {
		for (IMapLayer ml : mapLayers) {
			// A failing layer is logged and skipped, so the remaining layers are still drawn.
			try {
				ml.drawMapLayer(g2D, mtc);
			} catch (Exception e) {
				logger.error("Error drawing maplayer: raster: " + mtc.getName());
			}
		}
	}

	@Override
	public int getZOrder() {
		return zorder;
	}
	
	public void readParams(ClientParameters params, String prefix, IMapProj mapProj) {
		logger.debug("MapLayerRasterMapSet reading: " + prefix);

		if (params.isParameter(prefix + "zorder")) zorder = params.getParameterInt(prefix + "zorder");
		if (params.isParameter(prefix + "visible"))
			visible = params.getParameterBoolean(prefix + "visible");

		// Keys map1 to map999 are scanned, and gaps are allowed. A map is added only when its
		// readParams returns true.
		for (int j = 1; j < 1000; j++) {
			if (params.isParameter(prefix + "map" + j)) {
				String mapname = params.getParameter(prefix + "map" + j);
				MapLayerRasterMap map = new MapLayerRasterMap(mapname);
				if (map.readParams(params, prefix + "map" + j, mapProj)) {
					addMapLayer(map);
				}
			}
		}
	}
	
	public boolean isVisible() {
		return visible;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	@Override
	public boolean isStatic() {
		return true;
	}
}
