/*
 * Converts a competitor position between typed fields and the payload of a DataSequenceTimeBytes.
 * The parsing constructor and getDataSequenceTimeBytes use the same field order, so a value
 * written by one is read back by the other. The sequence and time stay in the wrapper and are not
 * kept here.
 */
package com.cydanex.dataflow.data;

import com.cydanex.protocol.Helpers;

import java.nio.ByteBuffer;
import java.util.UUID;

/**
 * A position of a competitor, an item of a sequenced stream.
 * Payload: competitor UUID (16), PositionCompressed, offset along the route in metres (double, 8).
 */
public class DataCompetitorPosition {

	private final UUID competitorId;
	private final PositionCompressed position;
	private final double offset;

	public DataCompetitorPosition(DataSequenceTimeBytes data) {
		// Reads from the start of the payload. Reading past its end throws
		// BufferUnderflowException, and any bytes after the offset are ignored.
		ByteBuffer buf = ByteBuffer.wrap(data.getBytes());
		competitorId = Helpers.getUUID(buf);
		position = new PositionCompressed(buf);
		offset = buf.getDouble();
	}

	public DataCompetitorPosition(UUID competitorId, PositionCompressed position, double offset) {
		this.competitorId = competitorId;
		this.position = position;
		this.offset = offset;
	}

	public UUID getCompetitorId() {
		return competitorId;
	}

	public PositionCompressed getPosition() {
		return position;
	}

	public double getOffset() {
		return offset;
	}

	public DataSequenceTimeBytes getDataSequenceTimeBytes(long sequence, long time) {
		// 16 + 14 + 8 = 38 bytes, all written, so buf.array() has no unused tail.
		ByteBuffer buf = ByteBuffer.allocate(16 + PositionCompressed.size + 8);
		Helpers.putUUID(buf, competitorId);
		position.toBuffer(buf);
		buf.putDouble(offset);
		return new DataSequenceTimeBytes(sequence, time, buf.array());
	}
}
