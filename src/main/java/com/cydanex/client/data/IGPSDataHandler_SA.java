package com.cydanex.client.data;

/**
 * Receives the records of the stand-alone position stream read by GPSDataLoader_SA.
 */
public interface IGPSDataHandler_SA {
	public void newGPSData(int gpsDataNo, long recTimeMs, int gpsId, long timeMs, float x, float y, float height, float speed, float direction);

	/**
	 * Short form of the record, carrying only id, time and map position.
	 */
	public void newGPSData(int gpsDataNo, int gpsId, long timeMs, float x, float y);
}
