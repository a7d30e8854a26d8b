/*
 * Stores in speedAvg[index] an average speed over a trailing time window, from the offset gained
 * since the oldest earlier sample within that window.
 */
package com.cydanex.client.data;

public class GPSFilterSpeedAvg implements IGPSFilter
{
	private final int index;
	private final long window;
	
	
	public GPSFilterSpeedAvg(int index, long window)
	{
		this.index = index;
		this.window = window;
	}
	
	@Override
	public void filterGPSPos(GPSDataSet dataset, GPSPos gpsPos)
	{
		GPSPos prevPos = gpsPos;
		// Walks back through prev links while the earlier sample is no more than window ms older
		// than the new one.
		while (prevPos.prev != null && (gpsPos.sampletime.getTime() - prevPos.prev.sampletime.getTime() <= window))
		{
			prevPos = prevPos.prev;
		}
		
		long timediff = gpsPos.sampletime.getTime() - prevPos.sampletime.getTime();
		// With window 60000, a track reaching back only 40000 ms (below 45000) yields NaN.
		if (timediff < 3*window/4)
		{
			// not enough positions available at the beginning of the track.
			timediff = 0;
		}
		
		// For example, an offset gain of 500 over 60000 ms gives 3600 * 500 / 60000 = 30.
		gpsPos.speedAvg[index] = timediff <= 0 ? Double.NaN : 3600.0 * (gpsPos.offset - prevPos.offset) / timediff;
	}
	
	public static void interpolate(GPSPos pos1, GPSPos pos2, double scaleFactor, GPSPos posDest, int index)
	{
		double speed1 = pos1.speedAvg[index];
		double speed2 = pos2.speedAvg[index];
		// If one side is NaN, the other side's value is taken; if both are NaN, the result stays
		// NaN.
		if (Double.isNaN(speed1)) posDest.speedAvg[index] = speed2;
		else if (Double.isNaN(speed2)) posDest.speedAvg[index] = speed1;
		else posDest.speedAvg[index] = (1 - scaleFactor) * speed1 + scaleFactor * speed2;
	}
}
