/*
 * Holds one GPS sample with its map projection, derived values and two sets of neighbour links.
 * prev/next hold the raw sequence, and connectPrev/connectNext hold the filtered track that the
 * filters rebuild.
 */
package com.cydanex.client.data;

import com.cydanex.map.IMapProj;

import java.awt.geom.Point2D;
import java.util.Date;

public class GPSPos
{
	public long gpsID;
	public Date sampletime;
	public Point2D geo;
	public Point2D proj;
	public double height; // meters
	public double speed; // km/h
	public double direction;
	public double offset; // from start in meters
	/**
	 * Two slots, each selected by the index of a GPSFilterSpeedAvg; NaN means no average is
	 * available.
	 */
	public double speedAvg[] = new double[2];
	
	public GPSPos next = null;
	public GPSPos prev = null;
	
	public GPSPos connectPrev = null;
	public GPSPos connectNext = null; 
	public boolean temp = false;

	public GPSPos(long gpsID, Date sampletime, Point2D geo, double speed, double dir, double height, IMapProj mapProj, double offset)
	{
		this.gpsID = gpsID;
		this.sampletime = sampletime;
		this.geo = geo;
		// proj is computed once here from geo in radians; SetPosData copies both together.
		this.proj = mapProj.geoToProj(IMapProj.toRadians(geo));
		this.speed = speed;
		this.direction = dir;
		this.height = height;
		this.offset = offset;
	}

	/**
	 * Copies the sample values but leaves all links, speedAvg and temp unchanged.
	 */
	void SetPosData(GPSPos posNew)
	{
		gpsID = posNew.gpsID;
		sampletime = posNew.sampletime;
		geo = posNew.geo;
		proj = posNew.proj;
		speed = posNew.speed;
		direction = posNew.direction;
		height = posNew.height;
		offset = posNew.offset;
	}
}
