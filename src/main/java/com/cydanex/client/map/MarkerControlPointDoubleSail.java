/*
 * Draws a two-ended control mark whose ends follow the current GPS fixes of comp1 and comp2. Each
 * drawMarker call refreshes projPos1 and projPos2 from the competitors and maps them to screen
 * pixels through the canvas's projection-to-view transform. When both ends exist they are joined
 * with a dashed line, and each present end gets a small dot plus two concentric ring outlines. The
 * pos argument plays no part in placement. Paints switch between the normal and toned-down sets
 * according to isNextMark and isCurrentMark. The tv constructor swaps in a yellow and black set
 * and enlarges the minimum ring size.
 */
package com.cydanex.client.map;

import com.cydanex.autolog.Logger;
import com.cydanex.client.data.Competitor;
import com.cydanex.client.data.GPSPos;
import com.cydanex.client.gui.MTMapCanvas;
import com.cydanex.client.data.ClientParameters;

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

public class MarkerControlPointDoubleSail implements IMarker {

    // Usual logger
    private static final Logger logger = Logger.getLogger(MarkerControlPointDoubleSail.class);
    
    /**
     * With radius -1 both ring tests in drawMarker fail for any positive metres per pixel, so only
     * the dots and the line appear.
     */
    public MarkerControlPointDoubleSail() {
        circleRadiusMeters=-1;
    }
        
    /**
     * In tv mode the rings and the centre dot are yellow and the outer ring is black. The
     * toned-down variants use alpha 1, which is fully opaque.
     */
    public MarkerControlPointDoubleSail(double radius, boolean tv)
    {
        isTv = tv;
        circleRadiusMeters = radius;
        if (tv) {
            circleColor = new Color(1f, 1f, 0f);
            circleColorTonedDown = new Color(1f, 1f, 0, 1f);
            circleColor2 = new Color(0f, 0f, 0f);
            circleColor2TonedDown = new Color(0, 0, 0, 1f);
            centerColor = new Color(1f, 1f, 0f);
            centerColorTonedDown = new Color(1f, 1f, 0, 1f);            
        }
    }

    /**
     * Keeps the default blue and red colour set, and isTv stays false.
     */
    public MarkerControlPointDoubleSail(double radius) {
        circleRadiusMeters = radius;
    }

    

    /**
     * Returns this instance itself, so any colour change made through the result also changes this
     * marker.
     */
    public IMarker colorClone() {
        return this;
    }

    public void setMarkerIcon(ImageIcon markerImage) {
        int iw = markerImage.getIconWidth();
        int ih = markerImage.getIconHeight();
    }

    public void setCenter(int x, int y) {
    }

    public void setDirectional(boolean dir) {
    }
    /**
     * Default set: dark blue inner ring, darker blue outer ring, red dot and line. Every
     * toned-down variant has alpha 1.
     */
    public Color circleColor = new Color(0, 0, 0.75f);
    public Color circleColorTonedDown = new Color(0, 0, 0.75f, 1);
    public Color circleColor2 = new Color(0, 0, 0.25f);
    public Color circleColor2TonedDown =  new Color(0, 0, 0.25f, 1);
    
    public Color centerColor = new Color(1, 0f, 0);
    public Color centerColorTonedDown = new Color(1, 0, 0, 1f);
    

    /**
     * The animation flag has no effect; both overloads draw the same way.
     */
    public void drawMarker(GPSPos pos, Graphics2D g, MTMapCanvas c, boolean animation) {
        drawMarker(pos, g, c);
    }

    @Override
    public void drawMarker(GPSPos pos, Graphics2D g, MTMapCanvas c) {
        // Maps projected coordinates to screen pixels for the current view.
        AffineTransform mxView = c.getProjToViewTransform();

        Point2D screenPos1 = new Point2D.Double();
        Point2D screenPos2 = new Point2D.Double();
        
        // A missing competitor, or one with no current fix, clears projPos1. That suppresses this
        // end's dot and rings and the joining line.
        if ((comp1 == null) || (comp1.getCurrentGPS() == null)) {
            setProjPos1(null);
        } else {
            setProjPos1(comp1.getCurrentGPS().proj);
            mxView.transform(getProjPos1(), screenPos1);
        }        
        
        if ((comp2 == null) || (comp2.getCurrentGPS() == null)) {
            setProjPos2(null);
        } else {
            setProjPos2(comp2.getCurrentGPS().proj);
             mxView.transform(getProjPos2(), screenPos2);
        }
        
        // lineWidth is a field, so once tv mode sets it to 3 it stays 3, and both strokes use it.
        if (isTv) {
            lineWidth = 3f;
        }
        // Dashes are 10 pixels on and 7 off, starting at phase 0.
        float dash1[] = {10.0f, 7.0f};
        BasicStroke dashed = new BasicStroke(lineWidth, BasicStroke.CAP_ROUND,
                BasicStroke.JOIN_ROUND, 10f, dash1, 0.0f);
        BasicStroke solid = new BasicStroke(lineWidth, BasicStroke.CAP_ROUND,
                BasicStroke.JOIN_ROUND);

        if (isIsNextMark() || isIsCurrentMark()) {
            g.setPaint(circleColor);
        } else {
            g.setPaint(circleColorTonedDown);
        }

        double meterPerPixel = c.getViewMetersPerPixel();
        // Dot radius in pixels, giving a dot 4 pixels across.
        int r = 2;
        // Converts the ring radius to pixels. For example, 30 m at 2 m per pixel gives 15 px,
        // while at 10 m per pixel it gives 3 px, which is raised to 4, or to 10 in tv mode.
        double fr = circleRadiusMeters / meterPerPixel;
        
        fr = Math.max(fr, 4);
        if (isTv) {
            fr = Math.max(fr, 10);
        }

        // The line is drawn before the dots, so the dots paint over its ends.
        if ((projPos1 != null) && (projPos2 != null)) {            
            if (isIsNextMark() || isIsCurrentMark()) {
                g.setPaint(centerColor);
            } else {
                g.setPaint(centerColorTonedDown);
            }
            g.setStroke(dashed);
            g.draw(new Line2D.Double(screenPos1,screenPos2));
        }        
        
        g.setStroke(solid);
        
        if (projPos1 != null) {
            mxView.transform(getProjPos1(), screenPos1);
            
            if (isIsNextMark() || isIsCurrentMark()) {
                g.setPaint(centerColor);
            } else {
                g.setPaint(centerColorTonedDown);
            }
            g.fill(new Ellipse2D.Double(screenPos1.getX() - r, screenPos1.getY() - r, 2 * r, 2 * r));

            // Rings are drawn whenever the radius is positive and skipped for the default -1.
            if ((circleRadiusMeters > 0) || (circleRadiusMeters > 10 * meterPerPixel)) {
                if (isIsCurrentMark() || isIsNextMark()) {
                    g.setPaint(circleColor2);
                } else {
                    g.setPaint(circleColor2TonedDown);
                }
                // The outer ring at fr + 1 uses circleColor2 and the inner ring at fr uses
                // circleColor, giving a two-tone edge. With fr 15 the rings have radii 16 and 15
                // around the point.
                g.draw(new Ellipse2D.Double(screenPos1.getX() - (fr + 1), screenPos1.getY() - (fr + 1), 2 * (fr + 1), 2 * (fr + 1)));
                if (isIsNextMark() || isIsCurrentMark()) {
                    g.setPaint(circleColor);
                } else {
                    g.setPaint(circleColorTonedDown);
                }
                g.draw(new Ellipse2D.Double(screenPos1.getX() - fr, screenPos1.getY() - fr, 2 * fr, 2 * fr));
            }
        }
        
        if (isIsNextMark() || isIsCurrentMark()) {
            g.setPaint(circleColor);
        } else {
            g.setPaint(circleColorTonedDown);
        }

        // The second end repeats the first end's dot and rings from screenPos2.
        if (projPos2 != null) {            
            if (isIsNextMark() || isIsCurrentMark()) {
                g.setPaint(centerColor);
            } else {
                g.setPaint(centerColorTonedDown);
            }
            g.fill(new Ellipse2D.Double(screenPos2.getX() - r, screenPos2.getY() - r, 2 * r, 2 * r));

            if ((circleRadiusMeters > 0) || (circleRadiusMeters > 10 * meterPerPixel)) {

                if (isIsCurrentMark() || isIsNextMark()) {
                    g.setPaint(circleColor2);
                } else {
                    g.setPaint(circleColor2TonedDown);
                }

                g.draw(new Ellipse2D.Double(screenPos2.getX() - (fr + 1), screenPos2.getY() - (fr + 1), 2 * (fr + 1), 2 * (fr + 1)));
                if (isIsNextMark() || isIsCurrentMark()) {
                    g.setPaint(circleColor);
                } else {
                    g.setPaint(circleColorTonedDown);
                }
                g.draw(new Ellipse2D.Double(screenPos2.getX() - fr, screenPos2.getY() - fr, 2 * fr, 2 * fr));
            }
        }
    }
    /**
     * Radius in metres, converted to pixels on each draw from the view scale. A value of zero or
     * below turns the rings off.
     */
    public double circleRadiusMeters;

    /**
     * Reads name + "uuid", name + "image" and, if present, name + "directional". The image is
     * loaded from the URL through MapLayerRasterMap.loadImage and passed to setMarkerIcon.
     */
    public void readParams(ClientParameters sp, String name) {
        UUID id;
        boolean directional = false;
        logger.debug("Marker reading: " + name);

        id = sp.getParameterUUID(name + "uuid");

        URL url = sp.getParameterURL(name + "image");
        if (sp.isParameter(name + "directional")) {
            directional = sp.getParameterBoolean(name + "directional");
        }

        ImageIcon markerImage = MapLayerRasterMap.loadImage(url, null);
        this.setMarkerIcon(markerImage);
    }
    
    /**
     * Stroke width in pixels for both the dashed line and the ring outlines.
     */
    public float lineWidth = 1;
    
    public Point2D geoPos1 = null, geoPos2= null;
    
    /**
     * @return the geoPos1
     */
    public Point2D getGeoPos1() {
        return geoPos1;
    }

    /**
     * @param geoPos1 the geoPos1 to set
     */
    public void setGeoPos1(Point2D geoPos1) {
        this.geoPos1 = geoPos1;
    }

    /**
     * @return the geoPos2
     */
    public Point2D getGeoPos2() {
        return geoPos2;
    }

    /**
     * @param geoPos2 the geoPos2 to set
     */
    public void setGeoPos2(Point2D geoPos2) {
        this.geoPos2 = geoPos2;
    }

    /**
     * @return the projPos1
     */
    public Point2D getProjPos1() {
        return projPos1;
    }

    /**
     * @param projPos1 the projPos1 to set
     */
    public void setProjPos1(Point2D projPos1) {
        this.projPos1 = projPos1;
    }

    /**
     * @return the projPos2
     */
    public Point2D getProjPos2() {
        return projPos2;
    }

    /**
     * @param projPos2 the projPos2 to set
     */
    public void setProjPos2(Point2D projPos2) {
        this.projPos2 = projPos2;
    }
    /**
     * Overwritten from the competitors on every drawMarker, so a value set from outside lasts only
     * until the next draw.
     */
    public Point2D projPos1 = null, projPos2= null;
    
    public boolean isTv = false;

    /**
     * Competitor for the first end. A null value, or one without a current GPS fix, hides that
     * end.
     */
    public Competitor comp1=null;
    public Competitor comp2=null;

    /**
     * @return the comp1
     */
    public Competitor getComp1() {
        return comp1;
    }

    /**
     * @param comp1 the comp1 to set
     */
    public void setComp1(Competitor comp1) {
        // Clearing the competitor clears projPos1 at once, so getProjPos1 returns null even before
        // the next draw.
        this.comp1 = comp1;
        if (comp1 == null) {
            setProjPos1(null);
        }
    }

    /**
     * @return the comp2
     */
    public Competitor getComp2() {
        return comp2;
    }

    /**
     * @param comp2 the comp2 to set
     */
    public void setComp2(Competitor comp2) {
        this.comp2 = comp2;
        if (comp2 == null) {
            setProjPos2(null);
        }
    }

    @Override
    public void drawMarker(Point2D theViewPosition, Graphics2D g) {
        // Always throws; only the GPSPos and canvas overloads draw this marker.
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public Color getColor() {
        // Reports no colour, and setColor ignores its argument, so colour comes only from the
        // fields above.
        return null;
    }

    @Override
    public void setColor(Color col) {
    }

    @Override
    public void setUUID(UUID u) {
        // Always throws, as getUUID does, so this marker cannot be keyed by UUID the way
        // MarkerList stores markers.
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public UUID getUUID() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public Dimension getSize(double aRotationAngle) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    /**
     * @return the circleRadiusMeters
     */
    public double getCircleRadiusMeters() {
        return circleRadiusMeters;
    }

    /**
     * @return the isNextMark
     */
    public boolean isIsNextMark() {
        return isNextMark;
    }

    /**
     * @param isNextMark the isNextMark to set
     */
    public void setIsNextMark(boolean isNextMark) {
        this.isNextMark = isNextMark;
    }
    /**
     * Either this flag or isCurrentMark switches every paint to the normal set. With both false,
     * the toned-down set is used.
     */
    public boolean isNextMark = false;

    /**
     * @return the isCurrentMark
     */
    public boolean isIsCurrentMark() {
        return isCurrentMark;
    }

    /**
     * @param isCurrentMark the isCurrentMark to set
     */
    public void setIsCurrentMark(boolean isCurrentMark) {
        this.isCurrentMark = isCurrentMark;
    }
    public boolean isCurrentMark = false;
    /**
     * Degrees-to-radians factor: 90 * deg2rad equals PI / 2.
     */
    public static final double deg2rad = Math.PI / 180.0;
}
