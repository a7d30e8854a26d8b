package com.cydanex.client.gui;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.RenderingHints;
import java.awt.geom.RoundRectangle2D;

import javax.swing.JPanel;
import javax.swing.border.Border;

/**
 * Border of two rounded rectangles: a translucent white band of width inwidth inside a 1 px
 * outline in the set colour.
 */
public class MTRoundedBorder implements Border {

	private int _radius;
	private JPanel _parent;
	private float _inwidth = 7;
	private Color _color = Color.BLACK;
	private boolean _tightBorder = true;
	
	RoundRectangle2D.Double rect1;
	RoundRectangle2D.Double rect2;
	int last_x = 0, last_y = 0, last_width = 0, last_height = 0;
	/**
	 * 
	 * @param radius - border radius
	 * @param inwidth - width of inner rectangle
	 * @param parent - parent object, where this is used
	 * @param tight - parent wants tight border (insets ignore inwidth if true)
	 */
	public MTRoundedBorder(int radius, int inwidth, JPanel parent, boolean tight) {
		_radius   = radius;
		_inwidth  = inwidth;
		_parent   = parent;
		_tightBorder = tight;
	}
	
	public Insets getBorderInsets(Component c) {
		// Tight mode reports 1 px insets so content may sit under the white band; otherwise
		// content is kept clear of the band.
		if (_tightBorder)
			return new Insets(1,1,1,1);
		else
			return new Insets((int)_inwidth+1,(int)_inwidth+1,(int)_inwidth+1,(int)_inwidth+1);
	}

	public boolean isBorderOpaque() {
		// The band is translucent and the rounded corners are left unpainted.
		return false;
	}

	public void paintBorder(Component c, Graphics g, int x, int y, int width, int height) {
		Graphics2D g2D = (Graphics2D) g;
		// recalculate the rectangles only when the bounds changed
		if(rect1 == null || x!=last_x ||  y!= last_y ||width != last_width ||height != last_height) {
			// The stroke is centred on the path, so insetting by half the width keeps the inner
			// band inside the component.
			rect1 = new RoundRectangle2D.Double(x+0.5*_inwidth, y+0.5*_inwidth, width-_inwidth, height-_inwidth, _radius, _radius);
			// Width and height minus 1 keeps the 1 px outline's right and bottom edges inside the
			// bounds.
			rect2 = new RoundRectangle2D.Double(x, y, width-1, height-1, _radius, _radius);
			last_x = x;
			last_y = y;
			last_width = width;
			last_height = height;
		}
		// Antialiasing is turned off on the shared Graphics and not restored, which affects later
		// drawing with it.
		g2D.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
		g2D.setColor(new Color(255,255,255,128));
		g2D.setStroke(new BasicStroke(_inwidth));
		g2D.draw(rect1);
		g2D.setStroke(new BasicStroke(1));
		g2D.setColor(_color);
		g2D.draw(rect2);

	}

	

	/**
	 * @param color the color to set
	 */
	public void setColor(Color color) {
		this._color = color;
	}

	/**
	 * @return the color
	 */
	public Color getColor() {
		return _color;
	}
	
}
