package com.cydanex.protocol;

import com.cydanex.asio.record.IRecord;

import java.nio.ByteBuffer;

/**
 * Server time request (time 0, from the client) and reply (server's UTC time in ms).
 * Body: long time.
 */
public class UTCTime implements IRecord {

	public static final int id = 0x21030000;

	private final long time;

	/**
	 * The client sends 0 to ask for the time.
	 */
	public UTCTime(long time) {
		this.time = time;
	}

	public UTCTime(ByteBuffer body) {
		time = body.getLong();
	}

	public long getTime() {
		return time;
	}

	@Override
	public int getId() {
		return id;
	}

	@Override
	public int getBodySize() {
		// The body is a single long of 8 bytes.
		return 8;
	}

	@Override
	public void encode(ByteBuffer body) {
		body.putLong(time);
	}
}
