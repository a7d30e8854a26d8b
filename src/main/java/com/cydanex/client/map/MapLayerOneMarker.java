package com.cydanex.client.map;

import com.cydanex.client.data.Competitor;
import com.cydanex.client.data.GPSPos;
import com.cydanex.client.gui.MTMapCanvas;

import java.awt.BasicStroke;
import java.awt.Graphics2D;
import java.awt.Stroke;
import java.awt.geom.AffineTransform;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Point2D;
import java.util.Collections;
import java.util.List;

/**
 * Map layer showing competitor positions drawn as small points.
 */
public class MapLayerOneMarker implements IMapLayer {

	/** map layer visibility */
	private boolean visible = true;

	/** map layers z-order */
	private int zorder = 100;

	/** vector of competitors */
	private List<Competitor> compList;

	/** Marker type to draw */
	private IMarker marker;

	/** position variables used for drawing */
	private Point2D.Double view = null;
	/**
	 * The point, ellipse and stroke are reused for every competitor on each draw. This avoids
	 * allocations but means this layer is not usable from several threads at once.
	 */
	private Ellipse2D.Double ellipse = null;
	private Stroke stroke = null;

	/**
	 * Construct new marker layer with given competitor list and marker.
	 * 
	 * @param cList
	 *            competitor vector
	 */
	public MapLayerOneMarker(List<Competitor> cList, IMarker m, long compMarkerTimeout) {
		this.compList = cList;
		marker = m;

		// position variables used for drawing
		view = new Point2D.Double();
		ellipse = new Ellipse2D.Double();
		// A 2-pixel stroke around a 2x2 ellipse gives a dot of about 4 pixels.
		stroke = new BasicStroke(2f);
	}

	/**
	 * draw map layer
	 * 
	 * @param g2D
	 *            graphics context for drawing
	 * @param mtc
	 *            Map track canvas that provides view with vision transform etc
	 */
	public void drawMapLayer(Graphics2D g2D, MTMapCanvas mtc) {
		// Sorting reorders the shared competitor list in place; later entries are drawn on top.
		Collections.sort(compList);// sort list so that selected one comes up

		for (Competitor comp : compList) {

			// dont draw if not to be drawn
			if (!comp.isSelectedForDrawing() || (comp.getDrawState() == Competitor.DrawState.NoDrawing)) {
				continue;
			}

			// draw marker
			GPSPos curPos = comp.getCurrentGPS();
			if (curPos == null) {
				continue;
			}

			// now draw the points
			AffineTransform ptov = mtc.getProjToViewTransform();
			ptov.transform(curPos.proj, view);
			// The ellipse is centred on the view point: the frame starts 1 pixel up and left and
			// spans 2 pixels.
			ellipse.setFrame(view.x - 1, view.y - 1, 2, 2);
			g2D.setColor(comp.getColor());
			g2D.setStroke(stroke);
			g2D.draw(ellipse);
		}
		return;
	}

	/**
	 * set z-order of map layer
	 */
	public void setZOrder(int zorder) {
		this.zorder = zorder;
	}

	/**
	 * return z-order of map layer
	 * 
	 * @return z-order
	 */
	public int getZOrder() {
		return zorder;
	}

	/**
	 * determine visibility of map layer
	 * 
	 * @return true for visible
	 */
	public boolean isVisible() {
		return visible;
	}

	/**
	 * define visibility of map layer
	 * 
	 * @param visible true for visible, false for invisible
	 */
	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	/**
	 * Indicate if it is a static layer. This layer needs update on time updates
	 * 
	 * @return true for static layers
	 */
	public boolean isStatic() {
		return false;
	}
}
