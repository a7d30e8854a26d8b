package com.cydanex.dataflow.data;

import java.nio.ByteBuffer;

/**
 * An online item: payload only, neither kept nor sequenced.
 */
public class DataOnlineBytes {

	private final byte[] bytes;

	/** Reads length bytes from the buffer's position. */
	public DataOnlineBytes(ByteBuffer buf, int length) {
		// There is no header here: all of length is payload.
		bytes = new byte[length];
		buf.get(bytes);
	}

	public byte[] getBytes() {
		return bytes;
	}
}
