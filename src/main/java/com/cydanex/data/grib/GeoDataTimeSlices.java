package com.cydanex.data.grib;

import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Successive fields of one parameter, one per time. A newer field for a time already held
 * replaces the older one.
 */
public class GeoDataTimeSlices
{
	private final TreeMap<Long, IGeoDataAt> slices = new TreeMap<Long, IGeoDataAt>();

	public void addAll(List<IGeoDataAt> data)
	{
		for (IGeoDataAt d : data)
		{
			slices.put(d.getTime(), d);
		}
	}

	/**
	 * The field whose time is nearest to the given time, or null when none is held.
	 */
	public IGeoDataAt getDataAt(long time)
	{
		// On an exact match both entries are the same field.
		Map.Entry<Long, IGeoDataAt> before = slices.floorEntry(time);
		Map.Entry<Long, IGeoDataAt> after = slices.ceilingEntry(time);
		if (before == null)
		{
			return after == null ? null : after.getValue();
		}
		// A tie goes to the earlier field. Example: fields at 0 and 10, query 5 returns the one at
		// 0.
		if (after == null || time - before.getKey() <= after.getKey() - time)
		{
			return before.getValue();
		}
		return after.getValue();
	}
}
