/*
 * Draws the same two-ended mark as its parent and reuses the parent's competitor links, colour
 * fields, stroke width and mark flags. The override of the three-argument drawMarker gives each
 * end a filled disc of radius fr instead of two ring outlines. The inherited four-argument
 * drawMarker delegates to this override, so both draw calls look the same. The constructors set
 * the same parent fields as the parent's matching constructors. In tv mode the minimum disc radius
 * is 16 pixels rather than the parent's 10.
 */
package com.cydanex.client.map;

import com.cydanex.client.data.GPSPos;
import com.cydanex.client.gui.MTMapCanvas;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;

public class MarkerControlPointDoubleSailFull extends MarkerControlPointDoubleSail {

    /**
     * The implicit parent constructor has already set -1; the value here is the same, so the disc
     * is skipped by default.
     */
    public MarkerControlPointDoubleSailFull() {
        circleRadiusMeters=-1;
    }
        
    /**
     * In tv mode the disc and the centre dot share the same yellow.
     */
    public MarkerControlPointDoubleSailFull(double radius, boolean tv)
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

    public MarkerControlPointDoubleSailFull(double radius) {
        circleRadiusMeters = radius;
    }    

    

    /**
     * The ends are refreshed from comp1 and comp2 exactly as in the parent, so a competitor with
     * no current fix hides its end.
     */
    @Override
    public void drawMarker(GPSPos pos, Graphics2D g, MTMapCanvas c) {
        AffineTransform mxView = c.getProjToViewTransform();

        Point2D screenPos1 = new Point2D.Double();
        Point2D screenPos2 = new Point2D.Double();
        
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
        
        if (isTv) {
            lineWidth = 3f;
        }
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

        // For example, 50 m at 5 m per pixel gives a 10 px disc radius. In tv mode it is raised to
        // 16, a disc 32 pixels across.
        double meterPerPixel = c.getViewMetersPerPixel();
        int r = 2;
        double fr = circleRadiusMeters / meterPerPixel;
        fr = Math.max(fr, 4);
        if (isTv) {
            fr = Math.max(fr, 16);
        }

        // The dashed line is drawn first, so the discs and dots cover its ends.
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

            if ((circleRadiusMeters > 0) || (circleRadiusMeters > 10 * meterPerPixel)) {
                if (isIsCurrentMark() || isIsNextMark()) {
                    g.setPaint(circleColor2);
                } else {
                    g.setPaint(circleColor2TonedDown);
                }
                
                // The disc takes circleColor, or circleColorTonedDown when the mark is neither
                // next nor current.
                if (isIsNextMark() || isIsCurrentMark()) {
                    g.setPaint(circleColor);
                } else {
                    g.setPaint(circleColorTonedDown);
                }
                // The disc is filled after the centre dot, so whenever a disc is drawn it covers
                // the dot.
                g.fill(new Ellipse2D.Double(screenPos1.getX() - fr, screenPos1.getY() - fr, 2 * fr, 2 * fr));
 
            }
        }
        
        if (isIsNextMark() || isIsCurrentMark()) {
            g.setPaint(circleColor);
        } else {
            g.setPaint(circleColorTonedDown);
        }

        if (projPos2 != null) {            
            if (isIsNextMark() || isIsCurrentMark()) {
                g.setPaint(centerColor);
            } else {
                g.setPaint(centerColorTonedDown);
            }
            g.fill(new Ellipse2D.Double(screenPos2.getX() - r, screenPos2.getY() - r, 2 * r, 2 * r));

            // The second end repeats the first: a dot, then a filled disc that covers it when the
            // radius is positive.
            if ((circleRadiusMeters > 0) || (circleRadiusMeters > 10 * meterPerPixel)) {

                if (isIsCurrentMark() || isIsNextMark()) {
                    g.setPaint(circleColor2);
                } else {
                    g.setPaint(circleColor2TonedDown);
                }

                if (isIsNextMark() || isIsCurrentMark()) {
                    g.setPaint(circleColor);
                } else {
                    g.setPaint(circleColorTonedDown);
                }
                g.fill(new Ellipse2D.Double(screenPos2.getX() - fr, screenPos2.getY() - fr, 2 * fr, 2 * fr));
            }
        }
    }
}
