package com.cydanex.client.data;

import com.cydanex.autolog.Logger;
import com.cydanex.dataflow.data.PositionCompressed;

import java.awt.geom.Point2D;
import java.util.Date;
import java.util.UUID;

/**
 * A variable control point with two positions
 */
public class ControlPointVariableDouble extends ControlPoint implements IGPSFilter {
	
	private static final Logger logger = Logger.getLogger(ControlPointVariableDouble.class);
	private final Competitor comp1;
	private final Competitor comp2;
	private GPSPos latestPos1 = null;
	private GPSPos latestPos2 = null;

	public ControlPointVariableDouble(UUID id, String name, String shortName,
			Competitor comp1, Competitor comp2) {
		super(id, name, shortName);
		this.comp1 = comp1;
		this.comp2 = comp2;
		// Both data sets report to this same filter, which tells them apart by data set identity.
		this.comp1.getGPSDataSet().registerGPSFilter(this);
		this.comp2.getGPSDataSet().registerGPSFilter(this);
	}
	
	private Point2D geoMiddle(Point2D geo1, Point2D geo2) {
		return new Point2D.Double((geo1.getX()+geo2.getX())/2, (geo1.getY()+geo2.getY())/2);
	}

	public Point2D getGeoPos(Date time) {
		GPSPos gps1 = null;
		GPSPos gps2 = null;
		// Each competitor falls back to its own latest position separately, so the two halves may
		// come from different times.
		if (time != null) {
			// Get GPS positions at the requested time
			gps1 = comp1.getGPS(time.getTime());
			gps2 = comp2.getGPS(time.getTime());
		}
		if (gps1 == null) {
			// No GPS position - use the latest
			gps1 = latestPos1;
		}
		if (gps2 == null) {
			// No GPS position - use the latest
			gps2 = latestPos2;
		}
		Point2D ret;
		// If either competitor has no position at all, the point has no position and null is
		// returned.
		if (gps1 != null && gps2 != null) {
			ret = geoMiddle(gps1.geo, gps2.geo);
		} else {
			ret = null;
		}
		return ret;
	}
	
	/**
	 * Get one of the two competitors which determine the position of the control point
	 * 
	 * @return first competitor
	 */
	public Competitor getComp1() {
		return comp1;
	}
	
	/**
	 * Get one of the two competitors which determine the position of the control point
	 * 
	 * @return second competitor
	 */
	public Competitor getComp2() {
		return comp2;
	}

	/**
	 * Get control point details as a string
	 * 
	 * @return Info as a string
	 */
	public String toString() {
		return "  Variable Double Comp1 " + comp1.getUUID() + ", name "
				+ comp1.getName() + ", Comp2 " + comp2.getUUID()
				+ ", name " + comp2.getName();
	}

	@Override
	public void setPosition(int cp_num, long time, PositionCompressed pos) {
		if (cp_num == 0) {
			// Sequence numbers 0 and 1 pick the first and second competitor; the competitor id
			// passed on is null here.
			comp1.getGPSDataSet().newCompetitorPos(null, time, pos, 0);
		} else if (cp_num == 1) {
			comp2.getGPSDataSet().newCompetitorPos(null, time, pos, 0);
		} else {
			logger.warn("setPosition: Illegal sequence number " + cp_num);
		}
	}

	public void filterGPSPos(GPSDataSet dataset, GPSPos pos) {
		// We keep the most recent position
		// Discard any older position
		if (dataset == comp1.getGPSDataSet()) {
			// Competitor 1 data
			if (latestPos1 == null || pos.sampletime.after(latestPos1.sampletime)) {
				latestPos1 = pos;
			}
		} else {
			// Competitor 2 data
			if (latestPos2 == null || pos.sampletime.after(latestPos2.sampletime)) {
				latestPos2 = pos;
			}
		}
	}
}
