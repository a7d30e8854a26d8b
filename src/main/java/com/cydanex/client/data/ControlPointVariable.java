package com.cydanex.client.data;

import com.cydanex.autolog.Logger;
import com.cydanex.dataflow.data.PositionCompressed;

import java.awt.geom.Point2D;
import java.util.Date;
import java.util.UUID;

/**
 * A variable control point
 */
public class ControlPointVariable extends ControlPoint implements IGPSFilter {
	
	private static final Logger logger = Logger.getLogger(ControlPointVariable.class);

	private final Competitor comp;
	private GPSPos latestPos = null;

	public ControlPointVariable(UUID id, String name, String shortName,
	                            Competitor comp) {
		super(id, name, shortName);
		this.comp = comp;
		// Registering here means this point sees every position stored in the competitor's data
		// set from now on.
		this.comp.getGPSDataSet().registerGPSFilter(this);
	}

	@Override
	public Point2D getGeoPos(Date time) {
		// With a null time, or no fix at that time, the most recent position seen through the
		// filter is used; null only if none has arrived yet.
		GPSPos pos = null;
		if (time != null) {
			// Get GPS position at the requested time
			pos = comp.getGPS(time.getTime());
		}
		if (pos == null) {
			// No GPS position - use the latest
			pos = latestPos;
		}
		return pos != null ? pos.geo : null;
	}

	public Competitor getComp() {
		return comp;
	}

	/**
	 * Get control point details as a string
	 * 
	 * @return Info as a string
	 */
	public String toString() {
		return "  Variable Comp " + comp.getUUID() + ", name "
				+ comp.getName();
	}

	@Override
	public void setPosition(int cp_num, long time, PositionCompressed pos) {
		if (cp_num == 0) {
			// Only sequence number 0 is valid, since a single competitor carries this point; the
			// position goes into that competitor's data set with offset 0.
			comp.getGPSDataSet().newCompetitorPos(comp.getUUID(), time, pos, 0);
		} else {
			logger.warn("setPosition: Illegal sequence number " + cp_num);
		}
	}

	public void filterGPSPos(GPSDataSet dataset, GPSPos pos) {
		// We keep the most recent position
		// Discard any older position
		if (latestPos == null || pos.sampletime.after(latestPos.sampletime)) {
			latestPos = pos;
		}
	}
}
