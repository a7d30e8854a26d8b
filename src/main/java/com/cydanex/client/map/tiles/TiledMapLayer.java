/*
 * Draws the background map from downloaded tiles, at a zoom level chosen from the canvas scale.
 * Each paint starts at the tile under the map center and spreads out to every tile whose outline
 * meets the map bounds. It draws the tiles whose images are ready and requests the rest, and just
 * after a zoom change it shows ready tiles from the coarser or finer level in their place. Every
 * drawn tile holds one image reference until the next paint gives it back, and each finished
 * download resets the canvas static layer and repaints.
 */
package com.cydanex.client.map.tiles;

import com.cydanex.client.gui.MTMapCanvas;
import com.cydanex.client.map.IMapLayer;
import com.cydanex.map.IMapProj;

import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Queue;
import java.util.Set;

public class TiledMapLayer implements IMapLayer {

	private static final int minZoom = 0;
	private static final int maxZoom = 17;

	private final TileManager tileManager;

	private Set<TileDrawer> drawnTiles = Collections.emptySet();

	private int curZoom = -1;
	private int prevZoom;

	private static double log2(double x) {
		return Math.log(x)/Math.log(2);
	}

	// pick the tile zoom level whose tile width best matches the longitude
	// span covered by one tile width of pixels in the current view
	private static int calcZoom(MTMapCanvas mtMapCanvas) {
		double cx = mtMapCanvas.getX() + 0.5*mtMapCanvas.getWidth();
		double cy = mtMapCanvas.getY() + 0.5*mtMapCanvas.getHeight();
		double rotation = mtMapCanvas.getMapRotation();
		Point2D geo1 = mtMapCanvas.getViewToGeo(new Point2D.Double(cx, cy));
		Point2D geo2 = mtMapCanvas.getViewToGeo(new Point2D.Double(cx + Tile.tileSize*Math.cos(rotation), cy + Tile.tileSize*Math.sin(rotation)));
		// geo2.x − geo1.x is the longitude span of 256 view pixels. At zoom z a tile spans 2π/2^z,
		// so z = 1 − log2(span/π); a span of π/4 gives 1 − (−2) = 3.
		double zoomExact = 1.-log2((geo2.getX()-geo1.getX())/Math.PI);
		// Example: 2.85 becomes 3.05 and then 3, while 2.7 becomes 2.9 and then 2.
		int zoom = (int)(zoomExact+0.2);	// round up only when close to the next level
		if (zoom < minZoom) return minZoom;
		if (zoom > maxZoom) return maxZoom;
		return zoom;
	}

	/**
	 * A breadth-first flood from the center tile. Only tiles that meet the view rectangle add
	 * their neighbours, so the search stops one ring outside the view, and if the center misses
	 * the view the result is empty.
	 */
	private Collection<TileDrawer> findVisibleTiles(Tile center, Rectangle viewRect, IMapProj mapProj, AffineTransform projToView) {
		Queue<Tile> pending = new LinkedList<>();
		Set<TileKey> checked = new HashSet<>();
		Collection<TileDrawer> visible = new LinkedList<>();

		pending.add(center);
		while (!pending.isEmpty()) {
			Tile v = pending.remove();
			TileKey key = v.getKey();
			// One key can be queued by several neighbours, but only its first visit is checked.
			if (!checked.contains(key)) {
				TileDrawer td = new TileDrawer(v, mapProj, projToView);
				if (td.intersects(viewRect)) {
					visible.add(td);
					TileKey k;
					// getOrCreate also stores neighbours that turn out to lie outside the view.
					if ((k = key.left()) != null) pending.add(tileManager.getOrCreate(k));
					if ((k = key.right()) != null) pending.add(tileManager.getOrCreate(k));
					if ((k = key.up()) != null) pending.add(tileManager.getOrCreate(k));
					if ((k = key.down()) != null) pending.add(tileManager.getOrCreate(k));
				}
				checked.add(key);
			}
		}

		return visible;
	}

	private TileDrawer getIfReady(TileKey key, IMapProj mapProj, AffineTransform projToView) {
		Tile tile = tileManager.get(key);
		// When makeImageReady succeeds it takes a reference, and the returned drawer carries it.
		if (tile != null && tile.makeImageReady()) {
			return new TileDrawer(tile, mapProj, projToView);
		}
		return null;
	}

	private static void drawTiles(Graphics2D g2D, Collection<TileDrawer> draw) {
		if (draw.isEmpty()) return;
		TileDrawer[]readyArray = new TileDrawer[draw.size()];
		draw.toArray(readyArray);
		Arrays.sort(readyArray);
		for (TileDrawer td : readyArray) {
			td.draw(g2D);
		}
	}

	/**
	 * Returns true when the tile is ready, even if a drawer for it was already in the set.
	 */
	private boolean addIfReady(Collection<TileDrawer> c, TileKey key, IMapProj mapProj, AffineTransform projToView) {
		if (key != null) {
			TileDrawer td = getIfReady(key, mapProj, projToView);
			if (td != null) {
				// A drawer already in the set holds this tile's reference, so drop the new one.
				if (!c.add(td)) td.tile.releaseImage();
				return true;
			}
		}
		return false;
	}

	private static Point2D mapCenterGeo(MTMapCanvas mtMapCanvas) {
		return mtMapCanvas.getViewToGeo(new Point2D.Double(mtMapCanvas.getMapX() + 0.5*mtMapCanvas.getMapWidth(), mtMapCanvas.getMapY()+0.5*mtMapCanvas.getMapHeight()));
	}

	public TiledMapLayer(TileManager tileManager) {
		this.tileManager = tileManager;
	}

	public void drawMapLayer(Graphics2D g2D, final MTMapCanvas mtMapCanvas) {
		IMapProj mapProj = mtMapCanvas.getMapProj();
		AffineTransform projToView = mtMapCanvas.getProjToViewTransform();

		int zoom = calcZoom(mtMapCanvas);
		if (zoom != curZoom) {
			prevZoom = curZoom;
			curZoom = zoom;
		}

		Point2D geoCenter = mapCenterGeo(mtMapCanvas);
		Tile centerTile = tileManager.getOrCreate(TileKey.getForZoom(geoCenter, curZoom));
		final Collection<TileDrawer> visible = findVisibleTiles(centerTile, mtMapCanvas.getMapBounds(), mapProj, projToView);

		Set<TileDrawer> toDraw = new HashSet<>();
		// Called on a fetcher thread once a tile's bytes have arrived.
		Tile.FetchSuccess updater = new Tile.FetchSuccess() {
			@Override
			public void done() {
				mtMapCanvas.resetStaticLayer();
				mtMapCanvas.repaint();
			}
		};

		for (TileDrawer td : visible) {
			Tile tile = td.tile;
			if (!tile.makeImageReady()) {
				tileManager.fetchImage(tile, updater);
				if (prevZoom >= 0 && curZoom != prevZoom) {
					if (prevZoom < curZoom) {
						// we just zoomed in, still use larger tiles
						TileKey key = tile.getKey();
						// Walks up through the parents until one is ready; for example, tile
						// (10,6) at zoom 5 tries (5,3) at zoom 4, then (2,1) at zoom 3, and so on.
						while (key.zoom > minZoom) {
							key = key.zoomOut();
							if (addIfReady(toDraw, key, mapProj, projToView)) break;
						}
					} else {
						// we just zoomed out, still use smaller tiles
						TileKey k1 = tile.getKey().zoomIn();
						TileKey k2 = k1.right();
						addIfReady(toDraw, k1, mapProj, projToView);
						addIfReady(toDraw, k2, mapProj, projToView);
						addIfReady(toDraw, k1.down(), mapProj, projToView);
						addIfReady(toDraw, k2.down(), mapProj, projToView);
					}
				}
			} else {
				toDraw.add(td);
			}
		}

		// release the images used on the last call to avoid cache growing without bounds
		for (TileDrawer td : drawnTiles) {
			td.tile.releaseImage();
		}

		drawnTiles = toDraw;

		drawTiles(g2D, toDraw);
	}

	public boolean isVisible() {
		return true;
	}

	public void setVisible(boolean visible) {
	}

	public int getZOrder() {
		return 1;
	}

	/**
	 * Its output only changes through the updater's resetStaticLayer call or a new paint.
	 */
	public boolean isStatic() {
		return true;
	}
}
