/*
 * Draws a pair of competitors as a linked control point on the map: each draw takes both
 * competitors' current projected GPS positions and maps them to view pixels. If both positions
 * exist, a dashed red line joins them. Each available end gets a small red dot and, when a radius
 * is configured, a pair of blue rings of that ground radius. The projected positions are kept in
 * fields that each draw refreshes and that clearing a competitor resets. readParams loads the
 * UUID, icon and directional flag from prefixed parameters.
 */
package com.cydanex.client.map;

import com.cydanex.autolog.Logger;
import com.cydanex.client.data.ClientParameters;
import com.cydanex.client.data.Competitor;
import com.cydanex.client.data.GPSPos;
import com.cydanex.client.gui.MTMapCanvas;
import com.cydanex.map.IMapProj;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.net.URL;
import java.util.UUID;

import javax.swing.ImageIcon;

/**
 * Marker for display on the live map.
 */
public class MarkerControlPointDoubleSail implements IMarker {
	private static final Logger logger = Logger.getLogger(MarkerControlPointDoubleSail.class);
	public static final double deg2rad = Math.PI/180.0;
	
	private Competitor comp1 = null;
	private Competitor comp2 = null;
	private Point2D geoPos1 = null;
	private Point2D geoPos2 = null;
	private Point2D projPos1 = null;
	private Point2D projPos2 = null;
	private IMapProj mapProj;
	private UUID uuid;
	private ImageIcon markerIcon;
	private boolean directional = false;
	private float lineWidth = 1.0f;
	private int pix_x;
	private int pix_y;
	private double circleRadiusMeters;
	
	public MarkerControlPointDoubleSail() {
		// A radius of -1 means no radius: with a positive metres-per-pixel neither ring test in
		// drawMarker holds, so only the dots and line are drawn.
		circleRadiusMeters = -1.0;
	}
	public MarkerControlPointDoubleSail(double circleRadiusMeters) {
		this.circleRadiusMeters = circleRadiusMeters;
	}

	public void setMarkerIcon(ImageIcon markerIcon) {
		this.markerIcon = markerIcon;

		// The centre defaults to the middle of the icon, for example (16, 16) for a 32x32 image; a
		// later setCenter call overrides it.
		this.pix_x = markerIcon.getIconWidth() / 2;
		this.pix_y = markerIcon.getIconHeight() / 2;
	}
	
	public void setCenter(int x, int y) {
		pix_x = x;
		pix_y = y;
	}
	
	public void setDirectional(boolean b) {
		directional = b;
	}
	
	private final static Color circleColor = new Color(0.0f, 0.0f, 0.75f);
	private final static Color circleColor2 = new Color(0.0f, 0.0f, 0.25f);
	private final static Color centerColor = new Color(1.0f, 0.0f, 0.0f);
	public void drawMarker(GPSPos pos, Graphics2D g2D, MTMapCanvas mtc) {
		// The pos argument is not read; both ends come from comp1 and comp2 at draw time.
		AffineTransform ptov = mtc.getProjToViewTransform();
		Point2D view1 = new Point2D.Double();
		Point2D view2 = new Point2D.Double();
		
		// Each draw refreshes the stored projected position, so a competitor without a current GPS
		// fix leaves that end null and suppresses both its dot and the joining line.
		if (comp1 != null && comp1.getCurrentGPS() != null) {
			setProjPos1(comp1.getCurrentGPS().proj);
			ptov.transform(getProjPos1(), view1);
		} else {
			setProjPos1(null);
		}
		if (comp2 != null && comp2.getCurrentGPS() != null) {
			setProjPos2(comp2.getCurrentGPS().proj);
			ptov.transform(getProjPos2(), view2);
		} else {
			setProjPos2(null);
		}
		// Dash pattern in pixels: 10 drawn, 7 blank, starting at phase 0, with a miter limit of
		// 10.
		float[] dash = { 10, 7};
		BasicStroke lstroke = new BasicStroke(lineWidth, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND, 10, dash, 0);
		BasicStroke cstroke = new BasicStroke(lineWidth, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND);
		g2D.setPaint(circleColor);
		double mpp = mtc.getViewMetersPerPixel();
		double markerRadius = 2.0;
		// Converts the ground radius to pixels and keeps at least 4 pixels so the ring stays
		// visible when zoomed out. For example, 50 m at 2 m/px gives 25 px; at 20 m/px it gives
		// 2.5, raised to 4.
		double markerRadiusB = circleRadiusMeters / mpp;
		markerRadiusB = Math.max(markerRadiusB, 4.0);
		// The line is drawn before the dots so the dots sit on top of its ends.
		if (projPos1 != null && projPos2 != null) {
			g2D.setPaint(centerColor);
			g2D.setStroke(lstroke);
			g2D.draw(new Line2D.Double(view1, view2));
		}
		g2D.setStroke(cstroke);
		if (projPos1 != null) {
			ptov.transform(getProjPos1(), view1);
			g2D.setPaint(centerColor);
			g2D.fill(new Ellipse2D.Double(view1.getX()-markerRadius, view1.getY()-markerRadius, 2.0*markerRadius, 2.0*markerRadius));
			// With the default -1 radius and a positive scale this is false, so the rings appear
			// only for markers built with a positive radius.
			if (circleRadiusMeters > 0.0 || circleRadiusMeters > 10.0 * mpp) {
				g2D.setPaint(circleColor2);
				// The darker outer ring sits one pixel outside the lighter inner ring and gives it
				// a dark edge.
				g2D.draw(new Ellipse2D.Double(view1.getX()-(markerRadiusB+1.0), view1.getY()-(markerRadiusB+1.0), 2.0*(markerRadiusB+1.0), 2.0*(markerRadiusB+1.0)));
				g2D.setPaint(circleColor);
				g2D.draw(new Ellipse2D.Double(view1.getX()-markerRadiusB, view1.getY()-markerRadiusB, 2.0*markerRadiusB, 2.0*markerRadiusB));
			}
		}
		g2D.setPaint(circleColor);
		if (projPos2 != null) {
			g2D.setPaint(centerColor);
			g2D.fill(new Ellipse2D.Double(view2.getX()-markerRadius, view2.getY()-markerRadius, 2.0*markerRadius, 2.0*markerRadius));
			if (circleRadiusMeters > 0.0 || circleRadiusMeters > 10.0 * mpp) {
				g2D.setPaint(circleColor2);
				g2D.draw(new Ellipse2D.Double(view2.getX()-(markerRadiusB+1.0), view2.getY()-(markerRadiusB+1.0), 2.0*(markerRadiusB+1.0), 2.0*(markerRadiusB+1.0)));
				g2D.setPaint(circleColor);
				g2D.draw(new Ellipse2D.Double(view2.getX()-markerRadiusB, view2.getY()-markerRadiusB, 2.0*markerRadiusB, 2.0*markerRadiusB));
			}
		}
	}
	
	public void readParams(ClientParameters params, String prefix) {
		logger.debug("Marker reading: " + prefix);

		uuid = params.getParameterUUID(prefix + "uuid");
		URL imageURL = params.getParameterURL(prefix + "image");
        
		if (params.isParameter(prefix + "directional"))
			directional = params.getParameterBoolean(prefix + "directional");
        
		// The icon is replaced on every call, which also resets the centre to the new icon's
		// middle.
		setMarkerIcon(MapLayerRasterMap.loadImage(imageURL, null));
	}

	public Point2D getGeoPos1() {
		return geoPos1;
	}

	public void setGeoPos1(Point2D geoPos1) {
		this.geoPos1 = geoPos1;
	}

	public Point2D getGeoPos2() {
		return geoPos2;
	}

	public void setGeoPos2(Point2D geoPos2) {
		this.geoPos2 = geoPos2;
	}

	public Point2D getProjPos1() {
		return projPos1;
	}

	public void setProjPos1(Point2D projPos1) {
		this.projPos1 = projPos1;
	}

	public Point2D getProjPos2() {
		return projPos2;
	}

	public void setProjPos2(Point2D projPos2) {
		this.projPos2 = projPos2;
	}
	
	public Competitor getComp1() {
		return comp1;
	}

	public void setComp1(Competitor comp1) {
		this.comp1 = comp1;
		// Clearing a competitor also clears its projected position, so getProjPos1 returns null
		// until another competitor is set and drawn.
		if (comp1 == null)
			setProjPos1(null);
	}

	public Competitor getComp2() {
		return comp2;
	}

	public void setComp2(Competitor comp2) {
		this.comp2 = comp2;
		if (comp2 == null)
			setProjPos2(null);
	}
	
    @Override
    public void drawMarker(Point2D pos, Graphics2D g2D) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public Color getColor() {
        return null;
    }

    @Override
    public void setColor(Color color) {
        
    }

    @Override
    public UUID getUUID() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

	@Override
	public Dimension getSize(double viewMetersPerPixel) {
        throw new UnsupportedOperationException("Not supported yet.");
	}

	@Override
    public void setUUID(UUID uuid) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

	@Override
	public IMarker colorClone() {
		// Returns this same instance, so every caller that asks for a clone shares one object and
		// its competitors and positions.
		return this;
	}

	/**
	 * Returns -1 for markers made with the no-argument constructor.
	 */
	public double getCircleRadiusMeters() {
		return circleRadiusMeters;
	}

}
