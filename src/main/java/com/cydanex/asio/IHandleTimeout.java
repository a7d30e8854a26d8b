package com.cydanex.asio;

/**
 * Called with IOError.OK when the timer expires, or with IOError.CANCELLED when it is cancelled.
 */
public interface IHandleTimeout {
	/**
	 * Runs on the IOService thread, once for each async_wait.
	 */
	void handle_timeout(IOError error);
}
