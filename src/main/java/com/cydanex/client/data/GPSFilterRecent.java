package com.cydanex.client.data;

/**
 * Filter that currently leaves positions unchanged.
 */
public class GPSFilterRecent implements IGPSFilter
{
	/**
	 * Kept in milliseconds, for example 60 s gives 60000 ms.
	 */
	private long maxAgems;

	public GPSFilterRecent(long maxAgeSec)
	{
		maxAgems = 1000 * maxAgeSec;
	}

	/**
	 * No-op: maxAgems is not read here.
	 */
	@Override
	public void filterGPSPos(GPSDataSet dataset, GPSPos pos)
	{

	}
}
