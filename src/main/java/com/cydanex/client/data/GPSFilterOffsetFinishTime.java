/*
 * Records a competitor's finish time from the positions linked through prev. When a position
 * reaches the course length, it finds the first position at or beyond _length and the one just
 * before it, and interpolates linearly between them. A finish time of 0 counts as unset. Once a
 * time is set, it is recomputed only for positions sampled less than 60 s after it.
 */
package com.cydanex.client.data;

public class GPSFilterOffsetFinishTime implements IGPSFilter
{
	private final Competitor _comp;
	private final long _length;
	
	public GPSFilterOffsetFinishTime(Competitor c,long length)
	{
		_comp = c;
		_length = length;
	}
	
	public void filterGPSPos(GPSDataSet dataset, GPSPos pos)
	{
		if (pos == null)
		{
			// nothing to do
		}
		else if (pos.offset >= _length)					// in finish
		{
			if (_comp.getFinishTime()==0)
			{
				GPSPos firstAfter = pos;
				try
				{
					// If no earlier position lies below _length, prev becomes null and the catch
					// below leaves the finish time unset.
					while (firstAfter.prev.offset>=_length) // search for GPSPos outside
					{
						firstAfter=firstAfter.prev;
					}
	            
					GPSPos firstBefore = firstAfter.prev;
	            
					double totalDist = firstAfter.offset-firstBefore.offset;
					double difTime = firstAfter.sampletime.getTime()-firstBefore.sampletime.getTime();
					// For example, with firstBefore at offset 990 at 100,000 ms, firstAfter at
					// 1,010 at 102,000 ms and _length 1,000, the part is 0.5 and the finish time
					// is 101,000 ms.
					double beforeToFinishPart = (_length-firstBefore.offset)/totalDist;
					
					_comp.setFinishTime(new Double(firstBefore.sampletime.getTime()+beforeToFinishPart*difTime).longValue());
				}
				catch (Exception e)
				{
				}
			}
			else if ((pos.sampletime.getTime()-60000)<_comp.getFinishTime())
			{
				GPSPos firstAfter = pos;
				while (firstAfter.prev.offset>=_length) // search for GPSPos outside
				{
					firstAfter=firstAfter.prev;
				}
            
				GPSPos firstBefore = firstAfter.prev;
            
				double totalDist = firstAfter.offset-firstBefore.offset;
				double difTime = firstAfter.sampletime.getTime()-firstBefore.sampletime.getTime();
				double beforeToFinishPart = (_length-firstBefore.offset)/totalDist;
				_comp.setFinishTime(new Double(firstBefore.sampletime.getTime()+beforeToFinishPart*difTime).longValue());
			}
		}
	}
}
