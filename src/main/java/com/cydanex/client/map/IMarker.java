package com.cydanex.client.map;

import com.cydanex.client.data.GPSPos;
import com.cydanex.client.gui.MTMapCanvas;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.geom.Point2D;
import java.util.UUID;

/**
 * This interface defines a competitors marker which is to be drawn on the map.
 */
public interface IMarker {


	/**
	 * get UUID
	 * @return UUID of marker
	 */
	public UUID getUUID();

	/**
	 * set UUID
	 * 
	 * @param uuid
	 */
	public void setUUID(UUID uuid);

	/**
	 * draw marker with competitor gps, graphics and canvas to draw into
	 * 
	 * @param curPos
	 *            gps position of last update, as track is now in the past
	 * @param g2D
	 *            graphics context to draw
	 * @param mtc
	 *            Map canvas for coordinate transformations.
	 */
	public void drawMarker(GPSPos curPos, Graphics2D g2D, MTMapCanvas mtc);

	/**
	 * draw marker at a pixel position into graphics
	 * 
	 * @param pos
	 *            pixel position to draw at
	 * @param g2D
	 *            graphics context to draw
	 */
	public void drawMarker(Point2D pos, Graphics2D g2D);

	/**
	 * Get color of marker
	 * 
	 * @return color
	 */
	public Color getColor();

	/**
	 * Set color of marker.
	 * 
	 * @param c
	 *            color to set
	 */
	public void setColor(Color c);

	/**
	 * Get max size of marker in pixels. Graphics should fit in a region given in
	 * pixels. Computed from pixel size and projected marker size.
	 * 
	 * @param metersPerPixel
	 *            meters per pixel for scale gauging
	 * @return maximum size in pixels
	 */
	public Dimension getSize(double metersPerPixel);

	/**
	 * clone marker for drawing of ghost marker
	 * 
	 * @return cloned marker
	 */
	public IMarker colorClone();
}
