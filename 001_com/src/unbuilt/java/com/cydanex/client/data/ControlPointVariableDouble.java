/*
 * Places a mark at the midpoint of two competitors' positions. The constructor registers this
 * object as a filter on both data sets, so each holds a newest-sample slot updated by
 * filterGPSPos. getGeoPos takes each side's position at the given time, or else its newest sample,
 * and averages the coordinates. setPosition feeds samples into one of the two data sets by
 * sequence number.
 */
package com.cydanex.client.data;

import com.cydanex.autolog.Logger;
import com.cydanex.dataflow.data.PositionCompressed;

import java.awt.geom.Point2D;
import java.util.Date;
import java.util.UUID;

public class ControlPointVariableDouble extends ControlPoint implements IGPSFilter
{
	private final static Logger logger = Logger.getLogger(ControlPointVariableDouble.class);

	private final Competitor comp1;
	private final Competitor comp2;
	/**
	 * Newest samples per competitor; either may stay null until that competitor's data set
	 * delivers a position.
	 */
	private GPSPos lastPos1 = null;
	private GPSPos lastPos2 = null;
	
	


	public ControlPointVariableDouble(UUID uuid, String name, String shortName, Competitor comp1, Competitor comp2)
	{
		super(uuid, name, shortName);

		this.comp1 = comp1;
		this.comp2 = comp2;
		this.comp1.getGPSDataSet().registerGPSFilter(this);
		this.comp2.getGPSDataSet().registerGPSFilter(this);
	}

	@Override
	public Point2D getGeoPos(Date time)
	{
		GPSPos curPos1 = null;
		GPSPos curPos2 = null;
		if (time != null)
		{
			curPos1 = comp1.getGPS(time.getTime());
			curPos2 = comp2.getGPS(time.getTime());
		}
		
		if (curPos1 == null)
		{
			curPos1 = lastPos1;
		}
		if (curPos2 == null)
		{
			curPos2 = lastPos2;
		}

		// Both sides are needed; for example (10, 20) and (12, 24) give (11, 22), but a missing
		// side yields null.
		if (curPos1 != null && curPos2 != null)
		{
			Point2D position1 = curPos1.geo;
			Point2D position2 = curPos2.geo;
			double x = (position1.getX()+position2.getX()) / 2;
			double y = (position1.getY()+position2.getY()) / 2;
			return new Point2D.Double(x,y);
		}
		return null;
	}

	public Competitor getComp1()
	{
		return comp1;
	}

	public Competitor getComp2()
	{
		return comp2;
	}

	@Override
	public String toString()
	{
		return "  Variable Double Comp1 "+comp1.getUUID()+", name "+comp1.getName()
				+ ", Comp2 "+comp2.getUUID()+", name "+comp2.getName();
	}

	public void setPosition(int posNum, long sampleTime, PositionCompressed pos)
	{
		if (posNum == 0)
		{
			// Sequence 0 feeds comp1's data set and sequence 1 feeds comp2's; the UUID passed on
			// is null in both cases.
			comp1.getGPSDataSet().newCompetitorPos(null, sampleTime, pos, 0.0);
		}
		else if (posNum == 1)
		{
			comp2.getGPSDataSet().newCompetitorPos(null, sampleTime, pos, 0.0);
		}
		else
		{
			logger.warn("setPosition: Illegal sequence number "+posNum);
		}
	}

	@Override
	public void filterGPSPos(GPSDataSet dataset, GPSPos gpsPos)
	{
		// Identity comparison decides the slot: any data set other than comp1's updates the second
		// slot.
		if (dataset == comp1.getGPSDataSet())
		{
			if (lastPos1 == null || gpsPos.sampletime.after(lastPos1.sampletime))
			{
				lastPos1 = gpsPos;
			}
		}
		else
		{
			if (lastPos2 == null || gpsPos.sampletime.after(lastPos2.sampletime))
			{
				lastPos2 = gpsPos;
			}
		}
	}
	
	@Override
	public GPSPos[] getPositionsForPopup()
	{
		// Returns the stored newest samples, not positions at a chosen time, so either entry may
		// be null.
		return new GPSPos[] {lastPos1, lastPos2};
	}
	
}
