package com.cydanex.client.map;

import com.cydanex.client.data.ClientEventRaceData;
import com.cydanex.client.data.Competitor;
import com.cydanex.client.data.GPSPos;
import com.cydanex.client.gui.MTMapCanvas;
import com.cydanex.client.gui.StretchImagePainter;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.util.Collections;
import java.util.List;

/**
 * Map layer showing competitor markers.
 */
public class MapLayerCompMarker implements IMapLayer {

	/** map layer visibility */
	private boolean visible = true;

	/** map layers z-order */
	private int zorder = 100;

	/** vector of competitors */
	private List<Competitor> compList;

	private ClientEventRaceData _erd;

	private boolean deselectGreysOut;

	private int _fontSize;

	Image followImage;

	/**
	 * Construct new marker layer with given competitor list.
	 * 
	 * @param cList
	 *            competitor vector
	 */
	public MapLayerCompMarker(List<Competitor> cList, int fontSize, ClientEventRaceData erd,
			boolean deselectGreysOut) {
		_fontSize = fontSize;
		_erd = erd;
		this.compList = cList;
		this.followImage = Toolkit.getDefaultToolkit()
				.getImage(getClass().getResource("/com/cydanex/client/gui/res/follow.png"));
		this.deselectGreysOut = deselectGreysOut;
	}

	/**
	 * redraw competitor markers for current time.
	 * 
	 * @param g2D
	 *            graphics context for drawing
	 * @param mtc
	 *            Map track canvas that provides view with vision transform etc
	 */
	@Override
	public void drawMapLayer(Graphics2D g2D, MTMapCanvas mtc) {
		// Sorting reorders the shared competitor list in place, so the order matters to every
		// other holder of the list; later entries paint over earlier ones.
		Collections.sort(compList); // sort list so that selected one comes up

		for (Competitor comp : compList) {
			if ((comp.isSelectedForDrawing()) && (comp.getDrawState() != Competitor.DrawState.NoDrawing)) {
				
				boolean isGreydOut = false;
				
				// With only-selection mode on, a competitor outside the selection is either greyed
				// out or skipped, depending on the flag given at construction.
				if(_erd.onlyShowSelection() && !comp.isInSelection()) {
					if(deselectGreysOut) {
						isGreydOut = true;
					}
					else {
						continue;
					}
				}
				
				Color compColor = comp.getColor();
				// The translucent grey replaces the competitor colour only for this draw; the
				// competitor keeps its own colour.
				if(isGreydOut) compColor = new Color(100, 100, 100, 70);
				
				IMarker marker = comp.getCompMarker();
				// draw marker
				GPSPos curPos = comp.getCurrentGPS();
				if (curPos == null) {
					continue;
				}
				// Competitors without a marker draw nothing here, not even the follow circle or
				// initials.
				if (marker != null) {
					if (curPos == null) {
						continue;
					}
					Point2D.Double view = new Point2D.Double();
					AffineTransform ptov = mtc.getProjToViewTransform();
					ptov.transform(curPos.proj, view);
					
					if (mtc.getCompFollow() == comp) {
						// draw follow circle around markers of followed competitor
						StretchImagePainter sip = new StretchImagePainter(false, true, null, new Insets(20, 20, 21, 21),
								new Insets(20, 20, 21, 21), followImage);
						// The follow image is painted as a 41x41 box centred on the view point: 20
						// pixels to each side plus the centre pixel.
						sip.paint(g2D, (int) view.x - 20, (int) view.y - 20, 41, 41);
					}

					// This compares references, not colour values, so a new grey Color object
					// always triggers setColor. The marker's colour stays changed after this call.
					if (marker.getColor() != compColor) {
						marker.setColor(compColor);
					}
					marker.drawMarker(curPos, g2D, mtc);
					if (comp.getShowInitials() && (comp.getInitials() != null)) {
						if(!isGreydOut) {
							// Initials are never drawn for greyed-out competitors.
							g2D.setFont(new Font("Arial", Font.BOLD, _fontSize));
							Dimension markerSize = marker.getSize(mtc.getViewMetersPerPixel());
							// Initials sit at the lower right of the marker: half the marker size
							// right, half down, plus 3 pixels. For example, a 10x10 marker at
							// (50,50) puts the text at (55,58).
							int iniPosX = (int) (view.x + markerSize.getWidth() / 2.0);
							int iniPosY = (int) (view.y + markerSize.getHeight() / 2.0 + 3.0);
							Color background = Color.WHITE;
							// Only the second assignment takes effect, so the outline is always
							// black.
							background = Color.BLACK;
							Color foreground;
							if (comp.getDrawState() == Competitor.DrawState.InColor) {
								foreground = Color.WHITE;
							} else {
								foreground = compColor;
							}
							g2D.setPaint(background);
							// Four black copies offset by one pixel diagonally form an outline.
							// The foreground copy on top keeps the text readable on any map.
							g2D.drawString(comp.getInitials(), iniPosX + 1, iniPosY + 1);
							g2D.drawString(comp.getInitials(), iniPosX - 1, iniPosY + 1);
							g2D.drawString(comp.getInitials(), iniPosX + 1, iniPosY - 1);
							g2D.drawString(comp.getInitials(), iniPosX - 1, iniPosY - 1);
							g2D.setPaint(foreground);
							g2D.drawString(comp.getInitials(), iniPosX, iniPosY);
						}
					}
				}

			}
		}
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
