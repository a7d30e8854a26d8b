package com.cydanex.dataflow.livedata.provider;

/**
 * Called at most once per request; after that the request is forgotten.
 */
public interface ITimeOfServer {
	/**
	 * @param utcTime Server's UTC time in ms
	 * @param maxError Bound of the error of utcTime in ms (half the round trip)
	 */
	void gotTimeOfServer(long utcTime, long maxError);
}
