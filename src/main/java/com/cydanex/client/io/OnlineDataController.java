/*
 * Passes each live record for one type straight to its receiver; there is no stored part, so the
 * base class's empty checkStoredData is used.
 */
package com.cydanex.client.io;

import com.cydanex.dataflow.data.DataOnlineBytes;
import com.cydanex.dataflow.protocol.TypeDescriptor;

import java.nio.ByteBuffer;

public class OnlineDataController extends TypeController {

	private final IOnlineDataReceiver receiver;

	public OnlineDataController(TypeDescriptor descriptor, IOnlineDataReceiver receiver) {
		super(descriptor);
		this.receiver = receiver;
	}

	@Override public void liveData(byte[] bytes) {
		receiver.onlineData(new DataOnlineBytes(ByteBuffer.wrap(bytes), bytes.length));
	}

}
