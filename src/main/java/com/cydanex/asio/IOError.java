package com.cydanex.asio;

/**
 * Result of an asynchronous operation: OK, cancelled, or a failure with a message.
 */
public class IOError {

	public static final IOError OK = new IOError("OK");
	public static final IOError CANCELLED = new IOError("Operation cancelled");
	public static final IOError END_OF_STREAM = new IOError("End of stream");

	private final String message;

	public IOError(String message) {
		this.message = message;
	}

	public IOError(Exception e) {
		this(e.toString());
	}

	public boolean isOK() {
		// Compared by identity, so only the OK constant counts, never an equal-looking new
		// IOError.
		return this == OK;
	}

	public boolean isCancelled() {
		return this == CANCELLED;
	}

	@Override
	public String toString() {
		return message;
	}
}
