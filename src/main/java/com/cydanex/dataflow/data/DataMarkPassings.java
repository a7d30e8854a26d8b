package com.cydanex.dataflow.data;

import com.cydanex.protocol.Helpers;
import com.cydanex.utils.Pair;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * The marks a competitor has passed in a race, a latest value keyed by the competitor UUID.
 * Payload: count (4), then count times control point UUID (16) and pass time in ms (8).
 */
public class DataMarkPassings {

	private final UUID competitorId;
	private final List<Pair<UUID, Long>> passings;
	private final long timestamp;

	public DataMarkPassings(DataLatestBytes data) {
		ByteBuffer buf = ByteBuffer.wrap(data.getBytes());
		competitorId = data.getIdentifier();
		timestamp = data.getTime();
		// n comes from the payload. A negative count throws IllegalArgumentException from
		// ArrayList. A count larger than the bytes that follow runs into BufferUnderflowException.
		int n = buf.getInt();
		passings = new ArrayList<Pair<UUID, Long>>(n);
		for (int i = 0; i < n; i++) {
			UUID controlPoint = Helpers.getUUID(buf);
			passings.add(Pair.make(controlPoint, buf.getLong()));
		}
	}

	public DataMarkPassings(UUID competitorId, List<Pair<UUID, Long>> passings, long timestamp) {
		this.competitorId = competitorId;
		// The list is kept as given, so later changes to it show in getPassings and in the bytes
		// written.
		this.passings = passings;
		this.timestamp = timestamp;
	}

	public UUID getCompetitorId() {
		return competitorId;
	}

	/** Control point and pass time, in passing order. */
	public List<Pair<UUID, Long>> getPassings() {
		return passings;
	}

	public long getTimestamp() {
		return timestamp;
	}

	public DataLatestBytes getDataLatestBytes() {
		// Each passing takes 24 bytes (UUID 16 + time 8). For example, three passings make 4 + 72
		// = 76 bytes.
		ByteBuffer buf = ByteBuffer.allocate(4 + 24 * passings.size());
		buf.putInt(passings.size());
		for (Pair<UUID, Long> p : passings) {
			Helpers.putUUID(buf, p.first());
			buf.putLong(p.second());
		}
		return new DataLatestBytes(competitorId, timestamp, buf.array());
	}
}
