/*
 * Thins the connected track by letting a new position link straight back past earlier connected
 * positions whose course a line already describes. Each candidate along connectPrev inside the
 * time window passes only if every prev-chain position in between lies within the tolerance of the
 * point interpolated at its time. The farthest passing candidate becomes the direct predecessor in
 * both link lists, and the skipped positions are counted for periodic debug logging.
 */
package com.cydanex.client.data;

import com.cydanex.autolog.Logger;
import com.cydanex.map.IMapProj;

public class GPSFilterPack implements IGPSFilter
{
	private static final Logger logger = Logger.getLogger(GPSFilterPack.class);

	private long _timebackms;
	private double _deltaMeters;
	private int _disconnectCount = 0;
	private int _positionsCount = 0; 
	
	public GPSFilterPack(long timeBackms, double deltaMeters)
	{
		_timebackms = timeBackms;
		_deltaMeters = deltaMeters;
	}

	@Override
	public void filterGPSPos(GPSDataSet dataset, GPSPos pos)
	{
		_positionsCount++;
		GPSPos potprev = pos.connectPrev;
		GPSPos newprev = null;
		if(potprev == null)
			return;
		boolean cont = true;
		
		// The first failure ends the search, so farther candidates are never tried; e.g. with a
		// 5000 ms window and pos at 10 s, candidates at 9 s and 8 s qualify, but one at 4 s does
		// not.
		while(potprev != null && (pos.sampletime.getTime() - potprev.sampletime.getTime()) < _timebackms)
		{
			GPSPos intermediate = pos.prev;
			while(intermediate != potprev)
			{
				GPSPos interp = dataset.interpolateGPSPos(intermediate.sampletime.getTime(), pos, potprev);
				double dist2 = IMapProj.distanceMeters2(interp.geo, intermediate.geo);
				// Comparing the squared distance with the squared tolerance avoids a square root.
				if(dist2 > _deltaMeters * _deltaMeters)
				{
					cont = false;
					break;
				}
				intermediate = intermediate.prev;
			}
			if(!cont)
				break;
			
			newprev = potprev; 
			potprev = potprev.connectPrev;
		}
		
		GPSPos intermediate = pos.connectPrev;
		// Nothing changes when no candidate passed or the best one is already the immediate
		// connected predecessor.
		if(newprev == null || intermediate == newprev)
			return;
		pos.connectPrev = newprev;
		newprev.connectNext = pos;
		pos.prev = newprev;
		newprev.next = pos;
		
		while(intermediate != newprev)
		{
			_disconnectCount++;
			intermediate = intermediate.prev;
		}
		if(_positionsCount % 1000 == 0)
			logger.debug("count = " + _positionsCount + " - packed = " + _disconnectCount + " - %packed=" + (100.0*_disconnectCount / _positionsCount));
	}

}
