/*
 * A filter that leaves every position it receives unchanged.
 */
package com.cydanex.client.data;

public class GPSFilterControlPointDistance implements IGPSFilter
{
	public void filterGPSPos(GPSDataSet dataset, GPSPos pos)
	{
	}
}
