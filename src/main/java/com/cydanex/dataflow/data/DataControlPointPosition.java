/*
 * Converts one mark position of a control point between typed fields and the payload of a
 * DataSequenceTimeBytes. The parser and getDataSequenceTimeBytes use the same field order, so the
 * two forms convert back and forth. The sequence and time are left in the wrapper.
 */
package com.cydanex.dataflow.data;

import com.cydanex.protocol.Helpers;

import java.nio.ByteBuffer;
import java.util.UUID;

/**
 * A position of one mark of a control point, an item of a sequenced stream.
 * Payload: control point UUID (16), order (4, the mark: 0 or 1), PositionCompressed.
 */
public class DataControlPointPosition {

	private final UUID controlPointId;
	private final int order;
	private final PositionCompressed position;

	public DataControlPointPosition(DataSequenceTimeBytes data) {
		ByteBuffer buf = ByteBuffer.wrap(data.getBytes());
		controlPointId = Helpers.getUUID(buf);
		// The order field sits between the UUID and the position, matching the write order in
		// getDataSequenceTimeBytes.
		order = buf.getInt();
		position = new PositionCompressed(buf);
	}

	public DataControlPointPosition(UUID controlPointId, int order, PositionCompressed position) {
		this.controlPointId = controlPointId;
		this.order = order;
		this.position = position;
	}

	public UUID getControlPointId() {
		return controlPointId;
	}

	public int getOrder() {
		return order;
	}

	public PositionCompressed getPosition() {
		return position;
	}

	public DataSequenceTimeBytes getDataSequenceTimeBytes(long sequence, long time) {
		// 16 + 4 + 14 = 34 bytes, filled exactly, so the returned array is the whole payload.
		ByteBuffer buf = ByteBuffer.allocate(16 + 4 + PositionCompressed.size);
		Helpers.putUUID(buf, controlPointId);
		buf.putInt(order);
		position.toBuffer(buf);
		return new DataSequenceTimeBytes(sequence, time, buf.array());
	}
}
