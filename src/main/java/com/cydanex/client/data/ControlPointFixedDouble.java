/*
 * Holds a control point defined by two constant positions and reported as their midpoint for any
 * requested time; setPosition only logs a warning, so the positions never change after
 * construction.
 */
package com.cydanex.client.data;

import com.cydanex.autolog.Logger;
import com.cydanex.dataflow.data.PositionCompressed;

import java.awt.geom.Point2D;
import java.util.Date;
import java.util.UUID;

/**
 * A fixed control point with two positions
 */
public class ControlPointFixedDouble extends ControlPoint {

	private static final Logger logger = Logger.getLogger(ControlPointFixedDouble.class);
	private Point2D.Double pos1;
	private Point2D.Double pos2;

	public ControlPointFixedDouble(UUID id, String name, String shortName,
			Point2D.Double pos1, Point2D.Double pos2) {
		super(id, name, shortName);
		this.pos1 = pos1;
		this.pos2 = pos2;
	}

	@Override
	public Point2D.Double getGeoPos(Date time) {
		// Averages each coordinate separately, e.g. (10, 60) and (12, 61) give (11, 60.5),
		// building a new object on every call.
		return new Point2D.Double((pos1.x + pos2.x)/2.0, (pos1.y + pos2.y)/2.0);
	}

	/**
	 * Get control point details as a string
	 * 
	 * @return Info as a string
	 */
	@Override
	public String toString() {
		return "  Fixed Double lon1 " + pos1.x + ", lat1 " + pos1.y + " lon2 "
				+ pos2.x + ", lat2 " + pos2.y;
	}

	@Override
	public void setPosition(int cp_num, long time, PositionCompressed pos) {
		logger.warn("setPosition: Not a variable control point");
	}
}
