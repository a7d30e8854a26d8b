package com.cydanex.asio.record;

import java.nio.ByteBuffer;

/**
 * Turns a received id and body into a record.
 */
public interface IRecordFactory {

	/**
	 * @param body Exactly the record's body
	 * @return The decoded record, or null for an unknown id
	 */
	IRecord create(int id, ByteBuffer body);
}
