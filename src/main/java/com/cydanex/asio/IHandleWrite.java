/*
 * Callback for TCPSocket.write: IOError.OK once every byte is sent, otherwise the error.
 */
package com.cydanex.asio;

public interface IHandleWrite {
	void handle_write(IOError error);
}
