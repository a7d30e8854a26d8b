package com.cydanex.dataflow.livedata.tcp;

import com.cydanex.asio.record.IRecord;

import java.nio.ByteBuffer;

/**
 * One item of the stream bound to a handle by HandleAlias. Body: int handle, then the item's bytes
 * up to the end of the body.
 */
public class HandleWithData implements IRecord {

	public static final int id = 0x21500000;

	private final int handle;
	private final byte[] bytes;

	public HandleWithData(int handle, byte[] bytes) {
		this.handle = handle;
		this.bytes = bytes;
	}

	public HandleWithData(ByteBuffer body) {
		handle = body.getInt();
		// The item runs to the end of the body and may be empty.
		bytes = new byte[body.remaining()];
		body.get(bytes);
	}

	public int getHandle() {
		return handle;
	}

	public byte[] getBytes() {
		return bytes;
	}

	@Override
	public int getId() {
		return id;
	}

	@Override
	public int getBodySize() {
		// The 4-byte handle comes first, then the item.
		return 4 + bytes.length;
	}

	@Override
	public void encode(ByteBuffer body) {
		body.putInt(handle);
		body.put(bytes);
	}
}
