/*
 * Computes a trailing average speed for one slot of speedAvg, from the growth in offset over about
 * avg_duration milliseconds of connected history.
 */
package com.cydanex.client.data;

public class GPSFilterSpeedAvg implements IGPSFilter
{
	private final int index;
	private final long avg_duration;

	public GPSFilterSpeedAvg(int index, long avg_duration)
	{
		this.index = index;
		this.avg_duration = avg_duration;
	}	
	
	@Override
	public void filterGPSPos(GPSDataSet dataset, GPSPos pos)
	{
		GPSPos tmp = pos;
		int n = 1;
		
		while (tmp.connectPrev != null  &&
				pos.sampletime.getTime() - tmp.connectPrev.sampletime.getTime() <= avg_duration)
		{
			tmp = tmp.connectPrev;
			n++;
		}

		long deltaTime = pos.sampletime.getTime() - tmp.sampletime.getTime();
		// Windows shorter than three quarters of the duration count as too short and give NaN.
		if (deltaTime < 3 * avg_duration / 4)
			deltaTime = 0;
		
		// Offset meters per millisecond times 3600 is km/h: 100 m over 10000 ms gives 36.
		pos.speedAvg[index] = deltaTime <= 0 ? Double.NaN : 3600 *(pos.offset - tmp.offset) / deltaTime;
	}

	/**
	 * Blends one slot between two positions, falling back to whichever value is not NaN.
	 */
	public static void interpolate(GPSPos pres, GPSPos prev, double a, GPSPos res, int index)
	{
		double presSpd = pres.speedAvg[index];
		double prevSpd = prev.speedAvg[index];

		res.speedAvg[index] = Double.isNaN(presSpd) ? prevSpd : Double.isNaN(prevSpd) ? presSpd : (1-a) * presSpd + a * prevSpd;
	}
}
