/*
 * Draws a translucent scale bar over the map. It reads the canvas resolution, picks a round
 * distance that fits the available width, labels it with a unit, and draws a centred line with end
 * ticks whose length matches that distance.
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

/** 
 * 
 * The scale ruler shown over the map
 *
 */

public class MTMapRuler extends JPanel {

	private MTMapCanvas canvas;
	/**
	 * Uses '.' as the decimal separator whatever the default locale is.
	 */
	private static DecimalFormat decdistFormat = null;
	
	public MTMapRuler(MTMapCanvas parent) {

		DecimalFormatSymbols pFormatSymbols = new DecimalFormatSymbols();
		pFormatSymbols.setDecimalSeparator('.');
		decdistFormat = new DecimalFormat("0.000",pFormatSymbols);
		
		canvas = parent;
		setOpaque(false);
	}

	@Override
	public void paintComponent(Graphics g) {

		Graphics2D g2D = (Graphics2D)g;
		g2D.setPaint(new Color(255, 255, 255, 178));
		
		g2D.fillRect(0, 0, getWidth(), getHeight());
			
		double mpp = canvas.getViewMetersPerPixel();
		// how wide can the ruler be?
		double rulerwidthmax = this.getWidth()-20;
		// digits is the power of ten of the widest distance, and pp supplies the unit plus any
		// zeros. Example: width 220 gives rulerwidthmax 200, and mpp 3.5 gives len 700, so digits
		// is 2 and pp is "00 m". lendigit 7 is lowered to 6, giving the label "600 m" and
		// rulerwidth 600/3.5, about 171 pixels.
		int digits = (int) Math.floor(Math.log10(rulerwidthmax * mpp));
		if(digits < -3) digits = -3;
		if(digits > 6) digits = 6;
		String pp = "";
		switch(digits) {
		case -3: pp = " mm"; break;
		case -2: pp = " cm"; break;
		case -1: pp = "0 cm"; break;
		case 0: pp = " m"; break;
		case 1: pp = "0 m"; break;
		case 2: pp = "00 m"; break;	
		case 3: pp = " km"; break;
		case 4: pp = "0 km"; break;
		case 5: pp = "00 km"; break;
		case 6: pp = "000 km"; break;
		}
		double digifac = Math.pow(10.0, digits);
		double len = rulerwidthmax*mpp;
		int lendigit = (int)Math.floor(len / digifac);
		int subs = 0;
		switch(lendigit) {
		case 1: subs = 1; break;
		case 2: subs = 1; break;
		case 3: subs = 2; break;
		case 4: subs = 1; break;
		case 5: subs = 1; break;
		// Values 7 and 9 are rounded down to 6 and 8, so the bar only shrinks and never exceeds
		// rulerwidthmax.
		case 6: lendigit = 6; subs = 1; break;
		case 7: lendigit = 6; subs = 1; break;
		case 8: subs = 1; break;
		case 9: lendigit = 8; subs = 1; break;
		}
		double rulerwidth = rulerwidthmax;
		if(lendigit > 0) {
			pp = lendigit + pp;
			rulerwidth = lendigit*digifac/mpp;
		} else {
			// lendigit is zero only when len falls below digifac after digits is clamped at -3.
			// The ratio is then shown with three decimals, for example 0.500 mm, and the bar keeps
			// its full width.
			double lendigitd = rulerwidthmax*mpp/digifac;
			pp = decdistFormat.format(lendigitd) + pp;
		}
		
		g2D.setPaint(new Color(0, 70, 102));
		int stringWidth = g2D.getFontMetrics().stringWidth(pp);
		
		
		// The label is centred above the bar, with its baseline at y 15 and the bar at y 20.
		g2D.drawString(pp, (getWidth()-stringWidth)/2, 15);
		 
		// draw line
		g2D.setStroke(new BasicStroke(1.5f));
		
		double endbarwidth = 3.0;
		Point2D start = new Point2D.Double(this.getWidth()*0.5-rulerwidth/2, 20);
		Point2D end = new Point2D.Double(this.getWidth()*0.5+rulerwidth/2, 20);
		g2D.draw(new Line2D.Double(start, end));

		start = new Point2D.Double(this.getWidth()*0.5-rulerwidth/2, 20-endbarwidth);
		end = new Point2D.Double(this.getWidth()*0.5-rulerwidth/2, 20+endbarwidth);
		g2D.draw(new Line2D.Double(start, end));
		   
		start = new Point2D.Double(this.getWidth()*0.5+rulerwidth/2, 20-endbarwidth);
		end = new Point2D.Double(this.getWidth()*0.5+rulerwidth/2, 20+endbarwidth);
		g2D.draw(new Line2D.Double(start, end));
	}

}
