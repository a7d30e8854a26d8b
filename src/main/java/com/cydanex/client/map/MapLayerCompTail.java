package com.cydanex.client.map;

import com.cydanex.client.data.ClientEventRaceData;
import com.cydanex.client.data.Competitor;
import com.cydanex.client.data.CompetitorMarkPassInfo;
import com.cydanex.client.data.GPSPos;
import com.cydanex.client.gui.Extent;
import com.cydanex.client.gui.IProgressDataGetter;
import com.cydanex.client.gui.MTMapCanvas;

import java.awt.BasicStroke;
import java.awt.Graphics2D;
import java.awt.Stroke;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.awt.geom.Point2D;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * Map layer showing competitor tails.
 */
public class MapLayerCompTail implements IMapLayer {

	/** z-order of map layer, fixed for tails */
	private final static int zorder = 90;

	/** competitor list */
	private final List<Competitor> compList;

	/** visibility of map layer */
	private boolean visible = true;

	/** Computation class for progress (the lowest one) */
	private IProgressDataGetter progressDataGetter = null;

	private ClientEventRaceData _erd;

	/**
	 * Construct new tail layer with given competitor list.
	 * 
	 * @param compList
	 *            competitor vector
	 */
	public MapLayerCompTail(List<Competitor> compList) {
		this.compList = compList;
	}

	/**
	 * Construct new tail layer with given competitor list and progress data getter.
	 */
	public MapLayerCompTail(List<Competitor> compList, IProgressDataGetter progressDataGetter,
			ClientEventRaceData erd) {
		this.progressDataGetter = progressDataGetter;
		this.compList = compList;
		this._erd = erd;
	}

	/**
	 * redraw tail data on map layer
	 * 
	 * @param g2D
	 *            graphics context for drawing
	 * @param mtc
	 *            Map track canvas that provides view with vision transform etc
	 */
	public void drawMapLayer(Graphics2D g2D, MTMapCanvas mtc) {

		// create working points
		Point2D view1 = new Point2D.Double(0, 0);
		Point2D view2 = new Point2D.Double(0, 0);
		int posCounter = 0;

		// get view extend
		Extent projViewExtent = mtc.getViewProjExtent();
		AffineTransform proj2view = mtc.getProjToViewTransform();

		// save stroke for later recovery
		Stroke oldStroke = g2D.getStroke();

		// set stroke for tail drawing
		g2D.setStroke(new BasicStroke(1, // width
				BasicStroke.CAP_ROUND, // cap
				BasicStroke.JOIN_ROUND, // join
				1.0f, // miterlimit
				new float[] { 2 }, // dash
				1));

		Collections.sort(compList);// sort list so that selected one comes up

		// loop through competitors
		for (Competitor comp : compList) {

			// dont draw if not to be drawn
			if (!comp.isSelectedForDrawing()) {
				continue;
			}

			g2D.setPaint(comp.getColor());

			// get current position of competitor
			GPSPos curPos = comp.getCurrentGPS();
			if (curPos == null) {
				continue;
			}

			if (_erd != null && _erd.onlyShowSelection() && !comp.isInSelection()) {
				continue;
			}

			// get tail style
			long tailLength = 0;
			// currentTime comes from the competitor's own data set, so each tail is cut relative
			// to that competitor's clock.
			long currentTime = comp.getGPSDataSet().getCurrentTimems();
			// The short tail mode uses the competitor's fixed length. Any other mode runs from this
			// competitor's pass of mark 0 to now, plus 20 seconds. Without a matching pass or a
			// progress data getter, the one-day default applies.
			if (comp.getTailMode() != Competitor.TAIL_SHORT) {
				// default tail length of one day
				tailLength = 86400000L;

				// find tail length
				List<CompetitorMarkPassInfo> cmpis = progressDataGetter == null
						? Collections.<CompetitorMarkPassInfo>emptyList() : progressDataGetter.getMarkPassInfoList(0);
				for (int i = 0; i < cmpis.size(); i++) {
					CompetitorMarkPassInfo cmpi = cmpis.get(i);
					if (cmpi.getCompetitor().equals(comp)) {
						// found the competitor info, so find length of tail
						long startTime = cmpi.getPassTime().getTime();
						// Example: passed at t=100000 ms, now at t=160000 ms, so the tail length
						// is 60000 + 20000 = 80000 ms.
						tailLength = currentTime - startTime + 20000L;
						break;
					}
				}
			} else {
				// fixed taillength
				tailLength = comp.getTailLength();
			}

			// now draw tail
			List<Point2D> viewpos = new LinkedList<Point2D>();
			boolean lineStarted = false;
			// now loop through timestamps of tail
			// initialize with current position

			GPSPos pres = curPos;
			// view1 is later overwritten whenever a line starts.
			proj2view.transform(pres.proj, view1);
			// loop down the chain
			GPSPos prev; // previous timestamp position
			// The walk goes backwards in time through the positions until it passes the tail
			// start, currentTime - tailLength.
			while (pres.sampletime.getTime() >= currentTime - tailLength) {

				// switch to previous time stamp
				prev = pres.connectPrev;
				// check for connection2prev, maybe connection was skipped!!!
				if (prev == null) {
					// End line for disconnected positions and draw lines
					posCounter += drawLine(g2D, view1, viewpos);
					lineStarted = false;
					viewpos.clear();
					prev = pres.prev;
					if (prev == null) {
						break;
					}
					// start new line if not started yet
					if (!lineStarted) {
						proj2view.transform(pres.proj, view1);
						lineStarted = true;
						proj2view.transform(prev.proj, view2);
						viewpos.add(new Point2D.Double(view2.getX(), view2.getY()));
					}
					pres = prev;
					continue;
				}
				// check for lowest tail position in this latest part
				// interpolate if necessary
				if (prev.sampletime.getTime() < currentTime - tailLength) {
					// The oldest segment is shortened to end exactly at the tail start, so the
					// tail never reaches further back than its length.
					prev = comp.getGPSDataSet().interpolateGPSPos(currentTime - tailLength, pres, prev);
				}

				// check if in extent, if in extent add
				if (projViewExtent.IsInside(pres.proj.getX(), pres.proj.getY())
						|| projViewExtent.IsInside(prev.proj.getX(), prev.proj.getY())) {
					if (!lineStarted) {
						proj2view.transform(pres.proj, view1);
						lineStarted = true;
					}
					proj2view.transform(prev.proj, view2);
					viewpos.add(new Point2D.Double(view2.getX(), view2.getY()));
				}
				// not in extent, end the line
				else {
					// End line and draw lines
					if (lineStarted) {
						posCounter += drawLine(g2D, view1, viewpos);
						lineStarted = false;
						viewpos.clear();
					}
				}
				// switch to next position
				pres = prev;
			}
		}

		// done, recover stroke
		g2D.setStroke(oldStroke);
		return;
	}

	/**
	 * Draw a polyline from the start position through the given view positions.
	 *
	 * @param g2D
	 * @param startPos
	 * @param viewpos
	 * @return number of points drawn
	 */
	private int drawLine(Graphics2D g2D, Point2D startPos, List<Point2D> viewpos) {
		// With no points there is nothing to draw, and the count stays unchanged.
		if ((viewpos == null) || (viewpos.size() == 0)) {
			return 0;
		}
		GeneralPath polyline = new GeneralPath(GeneralPath.WIND_EVEN_ODD, viewpos.size());
		polyline.moveTo((float) startPos.getX(), (float) startPos.getY());
		for (Point2D pos : viewpos) {
			polyline.lineTo((float) pos.getX(), (float) pos.getY());
		}
		g2D.draw(polyline);
		// The count includes the start point.
		return viewpos.size() + 1;
	}

	/**
	 * return z-order of map layer
	 * 
	 * @return z-order
	 */
	@Override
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
