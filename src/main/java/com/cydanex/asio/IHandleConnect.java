/*
 * Callback for TCPSocket.connect: IOError.OK on success, else the failure or IOError.CANCELLED.
 */
package com.cydanex.asio;

public interface IHandleConnect {
	void handle_connect(IOError error);
}
