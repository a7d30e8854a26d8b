package com.cydanex.protocol.session;

import com.cydanex.asio.record.IRecord;

import java.nio.ByteBuffer;

/**
 * Sent by WriterKeepAlive when nothing else was sent for the interval; RecordReaderKeepAlive
 * consumes it without passing it on. Empty body.
 */
public class KeepAlive implements IRecord {

	public static final int id = 0x21040000;

	@Override
	public int getId() {
		return id;
	}

	@Override
	public int getBodySize() {
		// With an empty body the record is just the header.
		return 0;
	}

	@Override
	public void encode(ByteBuffer body) {
	}
}
