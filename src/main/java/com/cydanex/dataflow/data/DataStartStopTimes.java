package com.cydanex.dataflow.data;

import java.nio.ByteBuffer;

/**
 * Start and stop time of an event or race, a latest value with a null key.
 * Payload: start (8), stop (8), both in ms; 0 means not set.
 */
public class DataStartStopTimes {

	private final long timestamp;
	private final long startTime;
	private final long stopTime;

	/**
	 * The key of the latest value is not kept; only its time becomes timestamp.
	 */
	public DataStartStopTimes(DataLatestBytes data) {
		ByteBuffer buf = ByteBuffer.wrap(data.getBytes());
		timestamp = data.getTime();
		startTime = buf.getLong();
		stopTime = buf.getLong();
	}

	public DataStartStopTimes(long timestamp, long startTime, long stopTime) {
		this.timestamp = timestamp;
		this.startTime = startTime;
		this.stopTime = stopTime;
	}

	public long getTimestamp() {
		return timestamp;
	}

	public long getStartTime() {
		return startTime;
	}

	public long getStopTime() {
		return stopTime;
	}

	public DataLatestBytes getDataLatestBytes() {
		// Two longs make 16 bytes. The key is written as null because there is one value per event
		// or race.
		ByteBuffer buf = ByteBuffer.allocate(16);
		buf.putLong(startTime);
		buf.putLong(stopTime);
		return new DataLatestBytes(null, timestamp, buf.array());
	}
}
