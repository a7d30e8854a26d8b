package com.cydanex.map;

import java.awt.geom.Point2D;

/**
 * Map projection between geographic positions (x = lon, y = lat, in radians) and a planar grid in
 * metres, with distance helpers on geographic positions in degrees.
 */
public interface IMapProj
{
	/**
	 * The Earth is taken as a sphere of this radius in metres.
	 */
	double EARTH_RADIUS = 6371000.0;

	Point2D geoToProj(Point2D geo);

	Point2D projToGeo(Point2D proj);

	/**
	 * Use this to turn degree positions into the radians geoToProj expects.
	 */
	static Point2D toRadians(Point2D deg)
	{
		return new Point2D.Double(Math.toRadians(deg.getX()), Math.toRadians(deg.getY()));
	}

	static Point2D toDegrees(Point2D rad)
	{
		return new Point2D.Double(Math.toDegrees(rad.getX()), Math.toDegrees(rad.getY()));
	}

	/** Great circle distance in metres between two positions in degrees. */
	static double distanceMeters(double lon1, double lat1, double lon2, double lat2)
	{
		double p1 = Math.toRadians(lat1), p2 = Math.toRadians(lat2);
		double dp = p2 - p1, dl = Math.toRadians(lon2 - lon1);
		// Haversine term; it stays between 0 and 1 except for rounding.
		double a = Math.sin(dp / 2) * Math.sin(dp / 2) + Math.cos(p1) * Math.cos(p2) * Math.sin(dl / 2) * Math.sin(dl / 2);
		// The clamp keeps rounding above 1 from making asin return NaN; antipodal points give a =
		// 1 and pi * R, about 20015 km.
		return 2 * EARTH_RADIUS * Math.asin(Math.min(1, Math.sqrt(a)));
	}

	static double distanceMeters(Point2D a, Point2D b)
	{
		return distanceMeters(a.getX(), a.getY(), b.getX(), b.getY());
	}

	/** Squared distance in square metres between two positions in degrees. */
	static double distanceMeters2(Point2D a, Point2D b)
	{
		// The square of the great-circle distance, not a planar squared distance.
		double d = distanceMeters(a, b);
		return d * d;
	}
}
