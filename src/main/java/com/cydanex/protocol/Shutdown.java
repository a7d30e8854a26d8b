package com.cydanex.protocol;

import com.cydanex.asio.record.IRecord;

import java.nio.ByteBuffer;

/**
 * Sent by the server before it closes the connection. Body: int severity, the delay in seconds
 * before the client may connect again.
 */
public class Shutdown implements IRecord {

	public static final int id = 0x21020000;

	private final int severity;

	public Shutdown(int severity) {
		this.severity = severity;
	}

	/**
	 * Reads the fields in the order encode writes them.
	 */
	public Shutdown(ByteBuffer body) {
		severity = body.getInt();
	}

	public int getSeverity() {
		return severity;
	}

	@Override
	public int getId() {
		return id;
	}

	@Override
	public int getBodySize() {
		// One int of 4 bytes; this must stay equal to what encode writes.
		return 4;
	}

	@Override
	public void encode(ByteBuffer body) {
		body.putInt(severity);
	}

	@Override
	public String toString() {
		return "Shutdown severity " + severity;
	}
}
