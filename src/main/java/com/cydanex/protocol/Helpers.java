package com.cydanex.protocol;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * Wire forms shared by the records.
 */
public class Helpers {

	/**
	 * 16 bytes, most significant half first; null is written as 16 zero bytes.
	 */
	public static void putUUID(ByteBuffer buffer, UUID id) {
		// An all-zero UUID writes the same bytes as null, so getUUID returns null for it.
		buffer.putLong(id == null ? 0 : id.getMostSignificantBits());
		buffer.putLong(id == null ? 0 : id.getLeastSignificantBits());
	}

	/**
	 * @return null for 16 zero bytes
	 */
	public static UUID getUUID(ByteBuffer buffer) {
		long msb = buffer.getLong();
		long lsb = buffer.getLong();
		return msb == 0 && lsb == 0 ? null : new UUID(msb, lsb);
	}

	/**
	 * int byte count, then UTF-8 bytes; null is written as count -1.
	 */
	public static void putString(ByteBuffer buffer, String s) {
		if (s == null) {
			buffer.putInt(-1);
		} else {
			// The count is in UTF-8 bytes, not chars; "é" writes count 2 and then 2 bytes, 6 bytes
			// in all.
			byte[] b = s.getBytes(StandardCharsets.UTF_8);
			buffer.putInt(b.length);
			buffer.put(b);
		}
	}

	public static String getString(ByteBuffer buffer) {
		int n = buffer.getInt();
		// Any negative count reads as null, not only -1.
		if (n < 0)
			return null;
		// The count comes from the wire; if it is larger than what remains, buffer.get throws
		// BufferUnderflowException.
		byte[] b = new byte[n];
		buffer.get(b);
		return new String(b, StandardCharsets.UTF_8);
	}

	/**
	 * @return Bytes putString writes for s
	 */
	public static int stringSize(String s) {
		// Must match putString: null gives 4 and "abc" gives 7.
		return 4 + (s == null ? 0 : s.getBytes(StandardCharsets.UTF_8).length);
	}
}
