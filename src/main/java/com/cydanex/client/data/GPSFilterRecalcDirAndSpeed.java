/*
 * Recomputes speed and heading after the links around a position change. Speed comes from the
 * straight distance to the connected predecessor over the time between them. Heading is re-derived
 * for the position and for its neighbours on either side, since each of their bearings depends on
 * this position's location. Neighbours come from the connect links when present and from the raw
 * prev/next links otherwise.
 */
package com.cydanex.client.data;

import com.cydanex.map.IMapProj;

import java.awt.geom.Point2D;

public class GPSFilterRecalcDirAndSpeed implements IGPSFilter
{

	@Override
	public void filterGPSPos(GPSDataSet dataset, GPSPos pos)
	{
		if(pos.connectPrev != null)
		{
			GPSPos prev = pos.connectPrev;
			double dist = IMapProj.distanceMeters(pos.geo, prev.geo);
			// Equal sample times give zero seconds, so the division yields Infinity or NaN.
			double secs = Math.abs(0.001*(pos.sampletime.getTime() - prev.sampletime.getTime()));
			double meterspersecond = dist / secs;
			// Meters per second times 3.6 gives km/h: 50 m in 10 s is 5 m/s, stored as 18.
			pos.speed = meterspersecond * 3.6; 
		}

		{
			GPSPos prev = pos.connectPrev;
			if(prev == null) prev = pos.prev;
			GPSPos next = pos.connectNext;
			if(next == null) next = pos.next;
			if(prev != null && next != null)
			{ 
				double angleFrom = calcHeading(prev.geo, pos.geo);
				double angleTo = calcHeading(pos.geo, next.geo);
				// With both neighbours the heading blends the incoming and outgoing bearings at
				// weight 0.5 via interpolate_direction; with one neighbour that single bearing is
				// used, and with none the old direction stays.
				pos.direction = GPSDataSet.interpolate_direction(angleFrom, angleTo, 0.5);
			} 
			
			if(prev != null && next == null)
			{
				double angleFrom = calcHeading(prev.geo, pos.geo);
				pos.direction = angleFrom;
			}

			if(prev == null && next != null)
			{
				double angleTo = calcHeading(pos.geo, next.geo);
				pos.direction = angleTo;
			}
		}

		{
			// The following position's heading is recomputed because its incoming bearing now
			// starts at this position.
			GPSPos next = pos.connectNext;
			if(next == null) next = pos.next;
			
			if(next != null)
			{
				GPSPos nextnext = next.connectNext;
				if(nextnext == null) nextnext = next.next;

				GPSPos nextprev = next.connectPrev;
				if(nextprev == null) nextprev = next.prev;

				if(nextnext != null && nextprev != null)
				{
					double angleFrom = calcHeading(nextprev.geo, next.geo);
					double angleTo = calcHeading(next.geo, nextnext.geo);
					next.direction = GPSDataSet.interpolate_direction(angleFrom, angleTo, 0.5);
				}
	
				if(nextnext != null && nextprev == null)
				{
					double angleTo = calcHeading(next.geo, nextnext.geo);
					next.direction = angleTo;
				}
		
				if(nextnext == null && nextprev != null)
				{
					double angleFrom = calcHeading(nextprev.geo, next.geo);
					next.direction = angleFrom;
				}
			}
		}
		
		{
			// The same applies to the preceding position, whose outgoing bearing now ends here.
			GPSPos prev = pos.connectPrev;
			if(prev == null) prev = pos.prev;
			if(prev != null)
			{
				GPSPos prevnext = prev.connectNext;
				if(prevnext == null) prevnext = prev.next;

				GPSPos prevprev = prev.connectPrev;
				if(prevprev == null) prevprev = prev.prev;
			
				if(prevnext != null && prevprev != null)
				{ 
					double angleFrom = calcHeading(prevprev.geo, prev.geo);
					double angleTo = calcHeading(prev.geo, prevnext.geo);
					prev.direction = GPSDataSet.interpolate_direction(angleFrom, angleTo, 0.5);
				} 
				
				if(prevnext != null && prevprev == null)
				{
					double angleTo = calcHeading(prev.geo, prevnext.geo);
					prev.direction = angleTo;
				}

				
				if(prevnext == null && prevprev != null)
				{
					double angleFrom = calcHeading(prevprev.geo, prev.geo);
					prev.direction = angleFrom;
				}
			}
		}
	}

	
    /**
     * Returns the initial great-circle bearing in degrees from p1 to p2, with x as longitude and y
     * as latitude in degrees. The result spans -180 to 180 as atan2 gives it, with 0 north and 90
     * east; e.g. (0,0) to (1,0) gives 90.
     */
    public double calcHeading(Point2D p1, Point2D p2)
    {
        double lon1 = Math.toRadians(p1.getX());
        double lat1 = Math.toRadians(p1.getY());
        double lon2 = Math.toRadians(p2.getX());
        double lat2 = Math.toRadians(p2.getY());

        double bearingradians = Math.atan2(
	        	   	 Math.sin(lon2-lon1)*Math.cos(lat2), 
	                 Math.cos(lat1)*Math.sin(lat2)-Math.sin(lat1)*Math.cos(lat2)*Math.cos(lon2-lon1)
        			);

        return Math.toDegrees(bearingradians);
    }
}
