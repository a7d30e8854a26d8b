/*
 * Encodes and decodes a client's request to start or stop one stream: the descriptor in its
 * fixed-size form, then one flag byte. The size is fixed, so LiveDataRequestResponse can embed the
 * request and compute its own size without encoding it.
 */
package com.cydanex.dataflow.livedata.tcp;

import com.cydanex.asio.record.IRecord;
import com.cydanex.dataflow.livedata.tcp.provider.LiveDataProviderTCP;
import com.cydanex.dataflow.protocol.TypeDescriptor;

import java.nio.ByteBuffer;

/**
 * Client asks to start (subscribe) or stop sending a stream. Body: TypeDescriptor (toBuffer form),
 * byte subscribe (1 or 0).
 */
public class LiveDataRequest implements IRecord {

	public static final int id = LiveDataProviderTCP.idLiveDataRequest;
	/**
	 * The descriptor's fixed encoded size plus the flag byte. It is package-visible so that the
	 * response record can add it to its size.
	 */
	static final int size = TypeDescriptor.size + 1;

	private final TypeDescriptor descriptor;
	private final boolean subscribe;

	public LiveDataRequest(TypeDescriptor descriptor, boolean subscribe) {
		this.descriptor = descriptor;
		this.subscribe = subscribe;
	}

	public LiveDataRequest(ByteBuffer body) {
		// Fields are read in the order encode writes them: descriptor first, then flag.
		descriptor = new TypeDescriptor(body);
		// Any nonzero byte means subscribe.
		subscribe = body.get() != 0;
	}

	public TypeDescriptor getDescriptor() {
		return descriptor;
	}

	public boolean subscribe() {
		return subscribe;
	}

	@Override
	public int getId() {
		return id;
	}

	@Override
	public int getBodySize() {
		return size;
	}

	@Override
	public void encode(ByteBuffer body) {
		descriptor.toBuffer(body);
		body.put((byte) (subscribe ? 1 : 0));
	}

	@Override
	public String toString() {
		return "LiveDataRequest " + descriptor + " " + (subscribe ? "on" : "off");
	}
}
