/*
 * Converts a route's ordered list of control point UUIDs to and from a DataLatestBytes. The route
 * UUID and the timestamp travel in the wrapper's header. The payload holds only the count and the
 * IDs, and the list order is kept both ways.
 */
package com.cydanex.dataflow.data;

import com.cydanex.protocol.Helpers;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * The control points of a route, a latest value keyed by the route UUID.
 * Payload: count (4), then count control point UUIDs (16 each).
 */
public class DataRoute {

	private final UUID identifier;
	private final List<UUID> points;
	private final long timestamp;

	public DataRoute(DataLatestBytes data) {
		ByteBuffer buf = ByteBuffer.wrap(data.getBytes());
		identifier = data.getIdentifier();
		timestamp = data.getTime();
		// The count read first sizes the list. A negative count makes ArrayList throw
		// IllegalArgumentException, and a count above the bytes present fails while reading.
		int n = buf.getInt();
		points = new ArrayList<UUID>(n);
		for (int i = 0; i < n; i++)
			points.add(Helpers.getUUID(buf));
	}

	public DataRoute(UUID identifier, List<UUID> points, long timestamp) {
		this.identifier = identifier;
		this.points = points;
		this.timestamp = timestamp;
	}

	/** The route. */
	public UUID getIdentifier() {
		return identifier;
	}

	public List<UUID> getPoints() {
		return points;
	}

	public long getTimestamp() {
		return timestamp;
	}

	public DataLatestBytes getDataLatestBytes() {
		// 4 bytes plus 16 per point, so 3 points give 52 bytes, all written.
		ByteBuffer buf = ByteBuffer.allocate(4 + 16 * points.size());
		buf.putInt(points.size());
		for (UUID p : points)
			Helpers.putUUID(buf, p);
		return new DataLatestBytes(identifier, timestamp, buf.array());
	}
}
