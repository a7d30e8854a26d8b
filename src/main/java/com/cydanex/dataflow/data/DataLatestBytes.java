package com.cydanex.dataflow.data;

import com.cydanex.protocol.Helpers;

import java.nio.ByteBuffer;
import java.util.UUID;

/**
 * A latest value: the key it replaces the earlier value of, its time and its payload.
 * Byte form (big-endian): key UUID (16), time in ms (8), payload.
 */
public class DataLatestBytes {

	public static final int headerSize = 16 + 8;

	private final UUID identifier;
	private final long time;
	private final byte[] bytes;

	/** Reads length bytes from the buffer's position. */
	public DataLatestBytes(ByteBuffer buf, int length) {
		identifier = Helpers.getUUID(buf);
		time = buf.getLong();
		// length includes the 24 header bytes. A length below 24 gives a negative size and throws
		// NegativeArraySizeException.
		bytes = new byte[length - headerSize];
		buf.get(bytes);
	}

	public DataLatestBytes(UUID identifier, long time, byte[] bytes) {
		this.identifier = identifier;
		this.time = time;
		this.bytes = bytes;
	}

	public UUID getIdentifier() {
		return identifier;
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
		// Writes the 24 header bytes, then the payload, in the layout the reading constructor
		// expects.
		ByteBuffer buf = ByteBuffer.allocate(headerSize + bytes.length);
		Helpers.putUUID(buf, identifier);
		buf.putLong(time);
		buf.put(bytes);
		return buf.array();
	}
}
