/*
 * Keeps each position's offset as the cumulative distance from the competitor's start. The
 * filtered position gets its predecessor's offset plus the step between them from
 * IMapProj.distanceMeters. Every later position along next is then re-summed from it.
 */
package com.cydanex.client.data;

import com.cydanex.map.IMapProj;

public class GPSFilterOffsetFromStart implements IGPSFilter
{
	Competitor _comp;

	public GPSFilterOffsetFromStart(Competitor comp)
	{
		_comp = comp;
	}
	
	@Override
	public void filterGPSPos(GPSDataSet dataset, GPSPos pos)
	{
		GPSPos prev = pos.prev;
		long compStartTime = _comp.getStartTime();  
		// A positive start time drops samples taken before it and replaces an earlier predecessor
		// with dataset.getCurrentPos at the start time.
		if(compStartTime > 0) 
		{
			if(pos.sampletime.getTime() < compStartTime)
				return;
			if(prev != null && prev.sampletime.getTime() < compStartTime) 
			{
				prev = dataset.getCurrentPos(compStartTime); 
			}
		}
		
		if(prev != null)
		{
			// calculate distance to the first position
			double dist = IMapProj.distanceMeters(prev.geo, pos.geo);
			pos.offset = prev.offset + dist;
		}

		// update all the rest of the points
		prev = pos;
		GPSPos next = pos.next;  
		while(next != null)
		{
			double dist = IMapProj.distanceMeters(prev.geo , next.geo);
			next.offset = prev.offset + dist;
			prev = next;
			next = next.next;
		}
	}
}
