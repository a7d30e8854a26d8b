/*
 * The server's reply repeats the whole request, then a result code and an optional message, so the
 * client can tell which stream and direction it answers.
 */
package com.cydanex.dataflow.livedata.tcp;

import com.cydanex.asio.record.IRecord;
import com.cydanex.dataflow.livedata.tcp.provider.LiveDataProviderTCP;
import com.cydanex.protocol.Helpers;

import java.nio.ByteBuffer;

/**
 * Server's answer to a LiveDataRequest. Body: the request's body, byte result (Result ordinal),
 * string message (Helpers.putString, may be null).
 */
public class LiveDataRequestResponse implements IRecord {

	public enum Result {
		OK, Denied, Error
	}

	public static final int id = LiveDataProviderTCP.idLiveDataRequestResponse;

	private final LiveDataRequest request;
	private final Result result;
	private final String message;

	public LiveDataRequestResponse(LiveDataRequest request, Result result, String message) {
		this.request = request;
		this.result = result;
		this.message = message;
	}

	public LiveDataRequestResponse(ByteBuffer body) {
		request = new LiveDataRequest(body);
		// The byte is the Result ordinal, so the order of the enum constants is part of the wire
		// form. A byte outside 0 to 2 throws ArrayIndexOutOfBoundsException.
		result = Result.values()[body.get()];
		message = Helpers.getString(body);
	}

	public LiveDataRequest getRequest() {
		return request;
	}

	public boolean isOK() {
		return result == Result.OK;
	}

	public boolean isDenied() {
		return result == Result.Denied;
	}

	/**
	 * @return null when the server gave none
	 */
	public String getMessage() {
		return message;
	}

	@Override
	public int getId() {
		return id;
	}

	@Override
	public int getBodySize() {
		// The fixed request size, plus one result byte, plus the string's encoded size. Together
		// these match what encode writes.
		return LiveDataRequest.size + 1 + Helpers.stringSize(message);
	}

	@Override
	public void encode(ByteBuffer body) {
		// The request goes first, then the result and the message, in the order the decoding
		// constructor reads them.
		request.encode(body);
		body.put((byte) result.ordinal());
		Helpers.putString(body, message);
	}
}
