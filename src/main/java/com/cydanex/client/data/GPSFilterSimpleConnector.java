/*
 * Builds the connect links that join plausible consecutive samples and skip outliers. For a
 * position it searches back along prev and forward along next for the nearest sample it could have
 * reached. It then cuts the connect links of every sample passed over and links the position
 * directly to the neighbours it found, detaching any sample those neighbours were connected to
 * before.
 */
package com.cydanex.client.data;

public class GPSFilterSimpleConnector implements IGPSFilter
{
	private long maxDiffTimems;
	private double maxMetersPerSec;
	private double maxPrecisionMeters;

	public GPSFilterSimpleConnector(long maxDiffTimeSec, double maxMetersPerSec, double maxPrecisionMeters)
	{
		// The limit is given in seconds and kept in milliseconds.
		this.maxDiffTimems = 1000*maxDiffTimeSec;
		this.maxMetersPerSec = maxMetersPerSec;
		this.maxPrecisionMeters = maxPrecisionMeters;
	}
	
	@Override
	public void filterGPSPos(GPSDataSet dataset, GPSPos inpos)
	{
		GPSPos potnext = inpos.next;
		GPSPos potprev = inpos.prev;
		
		// Link down connect list (past pos)
		for( ; potprev != null; potprev = potprev.prev)
		{
			if(checkgpsData(inpos,potprev)) break;
			if(inpos.sampletime.getTime()-potprev.sampletime.getTime() > maxDiffTimems)
			{
				// Past the time limit no predecessor is linked, so inpos keeps its former
				// connectPrev.
				potprev = null;
				break;
			}
		}
		// Link up connect list (future pos)
		for( ; potnext != null ; potnext = potnext.next)
		{
			if(checkgpsData(inpos,potnext)) break;
			if(inpos.sampletime.getTime()-potnext.sampletime.getTime() > maxDiffTimems)
			{
				potnext = null;
				break;
			}
		}	
			
		if (potprev != null)
		{
			// "Disconnect" middle data
			GPSPos tmp = inpos.prev;
			while (tmp != potprev)
			{
				if(tmp.connectNext != null)
				{
					tmp.connectNext.connectPrev = null;
					tmp.connectNext = null;
				}
				if(tmp.connectPrev != null)
				{
					tmp.connectPrev.connectNext = null;
					tmp.connectPrev = null;
				}
				tmp = tmp.prev;
			}
			// Clears the back link of potprev's former successor so that sample no longer points
			// to potprev.
			if(potprev.connectNext != null)
				potprev.connectNext.connectPrev = null;
			potprev.connectNext = inpos;
			inpos.connectPrev = potprev;
		}
		if (potnext != null)
		{
			// "Disconnect" middle data
			GPSPos tmp = inpos.next;
			while (tmp != potnext)
			{
				if(tmp.connectNext != null)
				{
					tmp.connectNext.connectPrev = null;
					tmp.connectNext = null;
				}
				if(tmp.connectPrev != null)
				{
					tmp.connectPrev.connectNext = null;
					tmp.connectPrev = null;
				}
				tmp = tmp.next;
			}
			if(potnext.connectPrev != null)
				potnext.connectPrev.connectNext = null;
			potnext.connectPrev = inpos;
			inpos.connectNext = potnext;
		}			
	}

	/**
	 * Accepts a sample only if its time differs from ref's by more than zero and at most the time
	 * limit, and its projected distance fits the reachable radius. For example, 10 m/s, 20 m
	 * precision and 3 s give 50 m, so distanceSq must not exceed 2500.
	 */
	private boolean checkgpsData(GPSPos ref, GPSPos tocheck)
	{
		if(tocheck.sampletime.getTime() == ref.sampletime.getTime())
			return false;

		if(Math.abs(tocheck.sampletime.getTime()-ref.sampletime.getTime()) > maxDiffTimems)
			return false;

		double distsq = ref.proj.distanceSq(tocheck.proj);
		// units in meter

		double timediffsec = 0.001*Math.abs(tocheck.sampletime.getTime() - ref.sampletime.getTime());
		double maxMovedMeters = maxMetersPerSec * timediffsec + maxPrecisionMeters;
		if(distsq > maxMovedMeters*maxMovedMeters)
			return false;		
		
		return true;
	}
}
