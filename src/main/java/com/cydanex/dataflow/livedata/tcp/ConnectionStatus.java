/*
 * Carries, as a single body byte, whether the server is connected to its data source, both decoded
 * from a received body and encoded for sending.
 */
package com.cydanex.dataflow.livedata.tcp;

import com.cydanex.asio.record.IRecord;
import com.cydanex.dataflow.livedata.tcp.provider.LiveDataProviderTCP;

import java.nio.ByteBuffer;

/**
 * Server tells whether it is connected to its data source. Body: byte connected (1 or 0).
 */
public class ConnectionStatus implements IRecord {

	public static final int id = LiveDataProviderTCP.idConnectionStatus;

	private final boolean connected;

	public ConnectionStatus(boolean connected) {
		this.connected = connected;
	}

	public ConnectionStatus(ByteBuffer body) {
		// Any nonzero byte reads as connected, while encode writes only 1 or 0.
		connected = body.get() != 0;
	}

	public boolean getConnectedToDataSource() {
		return connected;
	}

	@Override
	public int getId() {
		return id;
	}

	@Override
	public int getBodySize() {
		// Must match the one byte that encode writes.
		return 1;
	}

	@Override
	public void encode(ByteBuffer body) {
		body.put((byte) (connected ? 1 : 0));
	}
}
