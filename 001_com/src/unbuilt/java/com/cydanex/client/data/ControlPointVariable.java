/*
 * Places a mark that follows one competitor's GPS track. The constructor registers this object as
 * a filter on that competitor's data set, so every position passing through the set can update
 * lastPos with the newest sample by time. getGeoPos asks the competitor for a position at the
 * given time. When the time is null or no position is found, it falls back to that newest sample.
 */
package com.cydanex.client.data;

import com.cydanex.autolog.Logger;
import com.cydanex.dataflow.data.PositionCompressed;

import java.awt.geom.Point2D;
import java.util.Date;
import java.util.UUID;

public class ControlPointVariable extends ControlPoint implements IGPSFilter
{
	private final static Logger logger = Logger.getLogger(ControlPointVariable.class);

	private final Competitor competitor;
	/**
	 * Newest sample seen by filterGPSPos; while it is null and no timed match exists, getGeoPos
	 * returns null.
	 */
	private GPSPos lastPos = null;
	
	public ControlPointVariable(UUID uuid, String name, String shortName, Competitor competitor)
	{
		super(uuid, name, shortName);
		this.competitor = competitor;
		this.competitor.getGPSDataSet().registerGPSFilter(this);
	}

	@Override
	public Point2D getGeoPos(Date time)
	{
		GPSPos curPos = null;
		if (time != null)
		{
			curPos = competitor.getGPS(time.getTime());
		}
		
		if (curPos == null)
		{
			curPos = lastPos;
		}
		if (curPos != null)
		{
			return curPos.geo;
		}
		return null;
	}
	
	public Competitor getComp()
	{
		return competitor;
	}

	@Override
	public String toString()
	{
		return "  Variable Comp "+competitor.getUUID()+", name "+competitor.getName();
	}

	@Override
	public void setPosition(int posNum, long sampleTime, PositionCompressed pos)
	{
		// Only sequence number 0 is accepted, since a single tracked point backs this mark; other
		// numbers are logged and dropped.
		if (posNum == 0)
		{
			competitor.getGPSDataSet().newCompetitorPos(competitor.getUUID(), sampleTime, pos, 0.0);
		}
		else
		{
			logger.warn("setPosition: Illegal sequence number "+posNum);
		}
	}

	@Override
	public void filterGPSPos(GPSDataSet dataset, GPSPos gpsPos)
	{
		// An older or equal sample arriving late leaves lastPos unchanged, because only a strictly
		// later sample time replaces it.
		if (lastPos == null || gpsPos.sampletime.after(lastPos.sampletime))
		{
			lastPos = gpsPos;
		}
	}
	
	@Override
	public GPSPos[] getPositionsForPopup()
	{
		return new GPSPos[] {competitor.getGPSDataSet().getCurrentPos()};
	}
	
	@Override
	public GPSPos getSelectedPositionForPopup()
	{
		return competitor.getGPSDataSet().getCurrentPos();
	}
	
}
