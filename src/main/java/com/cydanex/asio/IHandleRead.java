package com.cydanex.asio;

/**
 * Runs on the IOService thread, once for each read call.
 */
public interface IHandleRead {
	/**
	 * @param bytes Number of bytes read into the buffer; 0 when error is not OK
	 */
	void handle_read(IOError error, int bytes);
}
