package com.cydanex.dataflow.livedata.tcp;

import com.cydanex.asio.record.IRecord;
import com.cydanex.dataflow.data.EventRace;
import com.cydanex.protocol.Helpers;

import java.nio.ByteBuffer;

/**
 * One item of a race's stream (a TypeDescriptor with race). Body: UUID event, UUID race, int type,
 * then the item's bytes up to the end of the body.
 */
public class EventRaceWithData implements IRecord {

	public static final int id = 0x21700000;

	private final EventRace eventRace;
	private final int type;
	private final byte[] bytes;

	public EventRaceWithData(EventRace eventRace, int type, byte[] bytes) {
		this.eventRace = eventRace;
		this.type = type;
		this.bytes = bytes;
	}

	public EventRaceWithData(ByteBuffer body) {
		eventRace = new EventRace(Helpers.getUUID(body), Helpers.getUUID(body));
		type = body.getInt();
		// There is no length field. The item runs to the end of the body, so the body must be
		// limited to this record.
		bytes = new byte[body.remaining()];
		body.get(bytes);
	}

	public EventRace getEventRace() {
		return eventRace;
	}

	public int getType() {
		return type;
	}

	public byte[] getBytes() {
		return bytes;
	}

	@Override
	public int getId() {
		return id;
	}

	@Override
	public int getBodySize() {
		// The two UUIDs and the type take 36 bytes before the item.
		return 16 + 16 + 4 + bytes.length;
	}

	@Override
	public void encode(ByteBuffer body) {
		Helpers.putUUID(body, eventRace.event());
		Helpers.putUUID(body, eventRace.race());
		body.putInt(type);
		body.put(bytes);
	}
}
