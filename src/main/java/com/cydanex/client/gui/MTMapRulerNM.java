/*
 * Draws a nautical-mile scale bar over a translucent white panel for the map canvas it is given.
 * On each paint it reads the canvas's meters per pixel and finds the power of ten that fits the
 * available width. It then rounds the covered distance down to a leading digit from a fixed set
 * and draws a centered label. Below the label it draws a horizontal bar with end ticks whose pixel
 * length matches the labelled distance.
 */
package com.cydanex.client.gui;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;

import javax.swing.JPanel;

public class MTMapRulerNM extends JPanel {
    private MTMapCanvas canvas;
    /**
     * Static, so every constructor call replaces the one formatter; it is only used when the
     * covered distance is below 1 nm.
     */
    private static DecimalFormat decdistFormat = null;
    
    public MTMapRulerNM(MTMapCanvas parent) {
    	DecimalFormatSymbols formatSymbols = new DecimalFormatSymbols();
    	// Forces '.' as the decimal separator so the label does not follow the default locale.
    	formatSymbols.setDecimalSeparator('.');
    	decdistFormat = new DecimalFormat("0.000", formatSymbols);
        canvas = parent;
        // Non-opaque, so the map behind shows through the 178-alpha white fill.
        setOpaque(false);
    }

    public void paintComponent(Graphics g) {
        Graphics2D g2D = (Graphics2D)g;
        g2D.setPaint(new Color(255,255,255,178));
        g2D.fillRect(0, 0, getWidth(), getHeight());
        
        double mpp = canvas.getViewMetersPerPixel(); //meters per pixel
        // 1 nautical mile is 1852 m, so this factor is 1/1852.
        mpp = 0.000539956803 * mpp; //nautical miles per pixel
        // Leaves a 10 px margin on each side for the bar.
        double rulerwidthmax = getWidth()-20;
        // The power of ten of the distance the full width covers, clamped to 0..6; e.g. 200 px at
        // 0.185 nm/px is 37 nm, so digits is 1.
        int digits = (int)Math.floor(Math.log10(rulerwidthmax*mpp));
        
        if (digits < 0)
            digits = 0;
        if (digits > 6)
            digits = 6;

        String pp = " nm";      // Pixel Postfix

        // The suffix supplies the trailing zeros for the leading digit; from digits 3 on, the unit
        // becomes knm, so digit 2 with digits 4 reads "20 knm", i.e. 20000 nm.
        switch (digits) {
            case 0:
                pp = " nm";
                break;
            case 1:
                pp = "0 nm";
                break;
            case 2:
                pp = "00 nm";
                break;
            case 3:
                pp = " knm";
                break;
            case 4:
                pp = "0 knm";
                break;
            case 5:
                pp = "00 knm";
                break;
            case 6:
                pp = "000 knm";
                break;
        }

        double digifac = Math.pow(10, digits);
        double len = rulerwidthmax * mpp;
        int lendigit = (int)Math.floor(len / digifac);
        int subs = 0;

        // Snaps the leading digit down so the bar only shows 1, 2, 3, 4, 5, 6 or 8 times the power
        // of ten (7 becomes 6, 9 becomes 8).
        switch (lendigit) {
            case 1:
                subs = 1;
                break;
            case 2:
                subs = 1;
                break;
            case 3:
                subs = 2;
                break;
            case 4:
                subs = 1;
                break;
            case 5:
                subs = 1;
                break;
            case 6:
                lendigit = 6;
                subs = 1;
                break;
            case 7:
                lendigit = 6;
                subs = 1;
                break;
            case 8:
                subs = 1;
                break;
            case 9:
                lendigit = 8;
                subs = 1;
                break;
        }

        double rulerwidth = rulerwidthmax;

        if (lendigit > 0) {
            pp = lendigit + pp;
            // Converts the chosen distance back to pixels; e.g. 37 nm gives digit 3, label "30 nm"
            // and width 30 / 0.185, about 162 px.
            rulerwidth = lendigit * digifac / mpp;
        } else {
            // A leading digit of 0 means under 1 nm, and digifac is then 1, so the full width is
            // kept and labelled with three decimals, e.g. "0.420 nm".
            double lendigitd = rulerwidthmax * mpp / digifac;
            pp = decdistFormat.format(lendigitd) + pp;
        }
        
        g2D.setPaint(new Color(0,70,102));
        int stringWidth = g2D.getFontMetrics().stringWidth(pp);

        // Label centered horizontally with its baseline at y = 15, just above the bar.
        g2D.drawString(pp, (getWidth() - stringWidth) / 2, 15);
            
        g2D.setStroke(new BasicStroke(1.5f));

        double endbarwidth = 3;

        // Bar at y = 20, centered in the panel; the two ticks that follow reach 3 px above and
        // below each end.
        Point2D.Double start = new Point2D.Double(getWidth() * 0.5 - rulerwidth / 2, 20);
        Point2D.Double end = new Point2D.Double(getWidth() * 0.5 + rulerwidth / 2, 20);

        g2D.draw(new Line2D.Double(start, end));
        start = new Point2D.Double(getWidth() * 0.5 - rulerwidth / 2, 20 - endbarwidth);
        end = new Point2D.Double(getWidth() * 0.5 - rulerwidth / 2, 20 + endbarwidth);

        g2D.draw(new Line2D.Double(start, end));
        start = new Point2D.Double(getWidth() * 0.5 + rulerwidth / 2, 20 - endbarwidth);
        end = new Point2D.Double(getWidth() * 0.5 + rulerwidth / 2, 20 + endbarwidth);

        g2D.draw(new Line2D.Double(start, end));
    }

}
