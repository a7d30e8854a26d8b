package com.cydanex.protocol.session;

import com.cydanex.asio.IOError;

public interface IHandleKeepAliveError {

	enum KeepAliveError {
		/** Nothing arrived within the reader's timeout */
		ReadTimeout,
		/** Reading failed or the peer closed the connection */
		ReadError,
		/** Sending a keep-alive record failed */
		WriteError
	}

	/**
	 * Each RecordReaderKeepAlive or WriterKeepAlive calls this at most once, after the reporting
	 * side has already stopped.
	 */
	void handle_keep_alive_error(IOError error, KeepAliveError kind);
}
