/*
 * Records when a competitor passed a control point; the location and distance figures are filled
 * in later through setters.
 */
package com.cydanex.client.data;

import java.awt.geom.Point2D;
import java.util.Date;

public class MarkPassedData
{
	private final ControlPoint controlPoint;
	private final Date time;
	private Point2D geoPos;
	private double distFromStart;
	private double competitorOffset;
	private double travelledDistance;

	public MarkPassedData(ControlPoint CP, Date time)
	{
		this.controlPoint = CP;
		this.time = time;
		// NaN marks both distances as not yet computed and a null geoPos as not yet located;
		// travelledDistance starts at 0.
		this.competitorOffset = Double.NaN;
		this.distFromStart = Double.NaN;
		this.geoPos = null;
	}

	public ControlPoint getControlPoint()
	{
		return controlPoint;
	}

	public Date getTime()
	{
		return time;
	}

	public double getCompetitorOffset()
	{
		return competitorOffset;
	}

	public double getDistFromStart()
	{
		return distFromStart; 
	}

	public Point2D getGeoPos()
	{
		return geoPos;
	}

	public void setCompetitorOffset(double offset)
	{
		competitorOffset = offset;
	}

	public void setDistFromStart(double dist)
	{
		distFromStart = dist;
	}

	public void setGeoPos(Point2D geoPos)
	{
		this.geoPos = geoPos;
	}

	/**
	 * Travelled distance can be read and written only within the package.
	 */
	void setTravelledDistance(double d)
	{
		travelledDistance = d;
	}
	
	double getTravelledDistance()
	{
		return travelledDistance;
	}
}
