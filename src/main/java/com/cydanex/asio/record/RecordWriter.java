package com.cydanex.asio.record;

import java.nio.ByteBuffer;

public class RecordWriter {

	/** Header: int id, int body size */
	public static final int headerSize = 8;

	/**
	 * @return A heap buffer holding exactly the header and body, positioned at 0 and ready to write
	 */
	public static ByteBuffer allocate_and_encode(IRecord record) {
		int size = record.getBodySize();
		ByteBuffer buffer = ByteBuffer.allocate(headerSize + size);
		buffer.putInt(record.getId());
		buffer.putInt(size);
		record.encode(buffer);
		// Writing too few bytes is caught here; writing too many throws BufferOverflowException.
		// Example: a 12-byte body needs a 20-byte buffer.
		if (buffer.hasRemaining())
			throw new IllegalStateException("Record " + record.getHeader() + " encoded " + (buffer.position() - headerSize) + " bytes");
		buffer.flip();
		return buffer;
	}
}
