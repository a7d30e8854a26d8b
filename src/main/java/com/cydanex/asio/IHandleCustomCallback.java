/*
 * Work queued by IOService.add_custom_callback, then run once on the loop thread.
 */
package com.cydanex.asio;

public interface IHandleCustomCallback {
	void handle_custom_callback();
}
