/*
 * Callback that WriterKeepAlive.write calls with the socket write's result.
 */
package com.cydanex.protocol.session;

import com.cydanex.asio.IOError;

public interface IHandleWriteKeepAlive {
	void handle_write_keep_alive(IOError error);
}
