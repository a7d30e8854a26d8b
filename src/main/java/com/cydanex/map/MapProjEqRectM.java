package com.cydanex.map;

import java.awt.geom.Point2D;

/**
 * Equirectangular projection in metres about a standard parallel: x = R*lon*cos(lat0), y = R*lat.
 */
public class MapProjEqRectM implements IMapProj
{
	private final double cosStdParallel;

	/**
	 * stdParallel is in radians, since it goes straight into Math.cos.
	 */
	public MapProjEqRectM(double stdParallel)
	{
		cosStdParallel = Math.cos(stdParallel);
	}

	@Override
	public Point2D geoToProj(Point2D geo)
	{
		// With stdParallel 0, cos is 1, so 1 radian of longitude maps to x = 6371000 m.
		return new Point2D.Double(EARTH_RADIUS * geo.getX() * cosStdParallel, EARTH_RADIUS * geo.getY());
	}

	@Override
	public Point2D projToGeo(Point2D proj)
	{
		return new Point2D.Double(proj.getX() / (EARTH_RADIUS * cosStdParallel), proj.getY() / EARTH_RADIUS);
	}
}
