package com.cydanex.dataflow.livedata.tcp;

import com.cydanex.asio.record.IRecord;
import com.cydanex.dataflow.protocol.TypeDescriptor;

import java.nio.ByteBuffer;

/**
 * Server binds a handle to a stream for the rest of the connection; HandleWithData then names
 * the stream by its handle. Body: int handle, TypeDescriptor (toBuffer form).
 */
public class HandleAlias implements IRecord {

	public static final int id = 0x21400000;

	private final int handle;
	private final TypeDescriptor descriptor;

	public HandleAlias(int handle, TypeDescriptor descriptor) {
		this.handle = handle;
		this.descriptor = descriptor;
	}

	public HandleAlias(ByteBuffer body) {
		handle = body.getInt();
		// The descriptor is read in its fixed-size form, which keeps getBodySize constant.
		descriptor = new TypeDescriptor(body);
	}

	public int getHandle() {
		return handle;
	}

	public TypeDescriptor getTypeDescriptor() {
		return descriptor;
	}

	@Override
	public int getId() {
		return id;
	}

	@Override
	public int getBodySize() {
		return 4 + TypeDescriptor.size;
	}

	@Override
	public void encode(ByteBuffer body) {
		body.putInt(handle);
		descriptor.toBuffer(body);
	}
}
