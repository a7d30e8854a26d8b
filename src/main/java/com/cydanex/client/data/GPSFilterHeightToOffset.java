/*
 * Moves each position's height into its offset and sets the height to zero.
 */
package com.cydanex.client.data;

public class GPSFilterHeightToOffset implements IGPSFilter
{
	public void filterGPSPos(GPSDataSet dataset, GPSPos pos)
	{
		pos.offset=pos.height;
		pos.height=0;
	}
}
