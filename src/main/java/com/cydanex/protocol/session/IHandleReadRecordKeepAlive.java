package com.cydanex.protocol.session;

import com.cydanex.asio.record.IRecord;

/**
 * The reader may be cancelled from inside this call; it then stops at once and passes on no more
 * records.
 */
public interface IHandleReadRecordKeepAlive {
	/**
	 * @param record The decoded record, or null when the factory does not know its id
	 */
	void handle_read_record_keep_alive(IRecord record);
}
