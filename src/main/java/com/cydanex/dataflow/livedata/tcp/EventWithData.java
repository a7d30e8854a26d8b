package com.cydanex.dataflow.livedata.tcp;

import com.cydanex.asio.record.IRecord;
import com.cydanex.protocol.Helpers;

import java.nio.ByteBuffer;
import java.util.UUID;

/**
 * One item of an event's stream (a TypeDescriptor without race). Body: UUID event, int type, then
 * the item's bytes up to the end of the body.
 */
public class EventWithData implements IRecord {

	public static final int id = 0x21600000;

	private final UUID event;
	private final int type;
	private final byte[] bytes;

	public EventWithData(UUID event, int type, byte[] bytes) {
		this.event = event;
		this.type = type;
		this.bytes = bytes;
	}

	public EventWithData(ByteBuffer body) {
		event = Helpers.getUUID(body);
		type = body.getInt();
		// There is no length field. The item takes whatever remains of the body.
		bytes = new byte[body.remaining()];
		body.get(bytes);
	}

	public UUID getEvent() {
		return event;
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
		// The UUID and the type take 20 bytes before the item.
		return 16 + 4 + bytes.length;
	}

	@Override
	public void encode(ByteBuffer body) {
		Helpers.putUUID(body, event);
		body.putInt(type);
		body.put(bytes);
	}
}
