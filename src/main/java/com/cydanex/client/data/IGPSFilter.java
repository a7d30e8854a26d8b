package com.cydanex.client.data;

/**
 * Runs on every new position of a data set, after it has been inserted.
 */
public interface IGPSFilter {
	/**
	 * The data set is passed in, so a filter needs no reference of its own to it.
	 */
	public void filterGPSPos(GPSDataSet dataset, GPSPos pos);
}
