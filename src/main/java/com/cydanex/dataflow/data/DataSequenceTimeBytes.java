package com.cydanex.dataflow.data;

import java.nio.ByteBuffer;

/**
 * An item of a sequenced stream: its sequence number, its time and its payload.
 * Byte form (big-endian): sequence (8), time in ms (8), payload.
 */
public class DataSequenceTimeBytes {

	public static final int headerSize = 8 + 8;

	private final long sequence;
	private final long time;
	private final byte[] bytes;

	/** Reads length bytes from the buffer's position. */
	public DataSequenceTimeBytes(ByteBuffer buf, int length) {
		sequence = buf.getLong();
		time = buf.getLong();
		// length includes the 16 header bytes. A length below 16 throws
		// NegativeArraySizeException.
		bytes = new byte[length - headerSize];
		buf.get(bytes);
	}

	public DataSequenceTimeBytes(long sequence, long time, byte[] bytes) {
		this.sequence = sequence;
		this.time = time;
		this.bytes = bytes;
	}

	public long getSequence() {
		return sequence;
	}

	public long getTime() {
		return time;
	}

	/** The payload. */
	public byte[] getBytes() {
		return bytes;
	}

	/** The byte form, as read by the (ByteBuffer, int) constructor. */
	public byte[] toBytes() {
		// Writes the header first, then the payload, matching the reading constructor.
		ByteBuffer buf = ByteBuffer.allocate(headerSize + bytes.length);
		buf.putLong(sequence);
		buf.putLong(time);
		buf.put(bytes);
		return buf.array();
	}
}
