/*
 * Draws a circular marker centred on a point: a white-filled ring, an optional coloured inner
 * disc, and a ring outline in a fixed colour. setRadius rescales all three together. The shapes
 * are stored once and moved to each new position when drawn.
 */
package com.cydanex.client.map;

import com.cydanex.client.data.GPSPos;
import com.cydanex.client.gui.MTMapCanvas;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Point2D;
import java.util.UUID;

/**
 * Marker for display on the live map.
 */
public class Marker implements IMarker {
	private UUID _uuid;
	private Color _color;
	private BasicStroke bstroke = new BasicStroke( 2.0f );
	private double circleDiameter = 7;
	private double ringDiameter = 12;
	/**
	 * Ellipse2D takes width and height, so the shapes are built from the diameters, and drawing
	 * centres them by subtracting half.
	 */
	private Ellipse2D.Double circle = new Ellipse2D.Double(0, 0, circleDiameter, circleDiameter);
	private Ellipse2D.Double ring = new Ellipse2D.Double(0, 0, ringDiameter, ringDiameter);
	
	public Marker() {
		_color = new Color(128, 128, 128);
	}

	public Marker(Color color) {
		this._color = color;
	}

	/**
	 * The value becomes the ring's diameter, and the disc and stroke are derived from it. For
	 * example, 12 gives a ring of 12, a disc of 7 and a stroke of 2, which matches the defaults.
	 */
	public void setRadius(double radius) {
		this.ringDiameter = radius;
		this.circleDiameter = radius * 0.5 + 1.0;
		circle = new Ellipse2D.Double(0, 0, circleDiameter, circleDiameter);
		ring = new Ellipse2D.Double(0, 0, ringDiameter, ringDiameter);
		bstroke = new BasicStroke((float)(radius / 6.0) );
	}

	public void drawMarker(GPSPos pos, Graphics2D g2D, MTMapCanvas mtc) {
		Point2D.Double view = new Point2D.Double();
		AffineTransform ptov = mtc.getProjToViewTransform();
		// Converts the position's projected coordinates to view pixels with the canvas transform.
		ptov.transform(pos.proj, view);
		drawMarker(view, g2D);
	}

	public void drawMarker(Point2D pos, Graphics2D g2D) {
		g2D.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
				RenderingHints.VALUE_ANTIALIAS_ON);
		g2D.setStroke( bstroke );
		circle.x = pos.getX() - 0.5 * circleDiameter;
		circle.y = pos.getY() - 0.5 * circleDiameter;
		ring.x   = pos.getX() - 0.5 * ringDiameter;
		ring.y   = pos.getY() - 0.5 * ringDiameter;
		g2D.setPaint(new Color(255, 255, 255));
		// The white fill goes first, so the coloured disc and the outline are painted over it. A
		// null colour leaves the centre white.
		g2D.fill(ring);
		if (_color != null) {
			g2D.setPaint(_color);
			g2D.fill(circle);
		}
		g2D.setPaint(new Color(0, 94, 128)); // Colour of the marker ring
		g2D.draw(ring);
	}

	public Color getColor() {
		return _color;
	}

	public void setColor(Color color) {
		this._color = color;
	}

	public UUID getUUID() {
		return _uuid;
	}

	@Override
	public Dimension getSize(double viewMetersPerPixel) {
		// Returns the size in pixels whatever the scale. Adding 0.9 before truncation rounds up
		// fractions above 0.1; for example, 12.5 gives 13 and 12 gives 12.
		return new Dimension((int)(ringDiameter+0.9), (int)(ringDiameter+0.9));
	}
	
	public void setUUID(UUID uuid) {
		_uuid = uuid;
	}

	/**
	 * Returns a copy with the same colour, size and UUID, so each user can change its own.
	 */
	@Override
	public IMarker colorClone() {
		Marker m = new Marker(_color);
		m.setRadius(ringDiameter);
		m.setUUID(_uuid);
		return m;
	}
}
