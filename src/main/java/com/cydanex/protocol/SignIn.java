package com.cydanex.protocol;

import com.cydanex.asio.record.IRecord;
import com.cydanex.utils.Duration;

import java.nio.ByteBuffer;

/**
 * Session handshake: the client sends one after connecting and the server answers with its own.
 * The keep-alive interval is the one at which the receiver of this record is to send keep-alive
 * records. Body: string identifier, string password, int custom, long keep-alive in ms
 * (strings as Helpers.putString).
 */
public class SignIn implements IRecord {

	public static final int id = 0x21010000;

	private final String identifier;
	private final String password;
	private final int custom;
	private final Duration keepAlive;

	public SignIn(String identifier, String password, int custom, Duration keepAlive) {
		this.identifier = identifier;
		this.password = password;
		this.custom = custom;
		this.keepAlive = keepAlive;
	}

	/**
	 * The fields are read in the order encode writes them; changing one side alone breaks the wire
	 * form.
	 */
	public SignIn(ByteBuffer body) {
		identifier = Helpers.getString(body);
		password = Helpers.getString(body);
		custom = body.getInt();
		// The wire always holds milliseconds, whatever unit the sender's Duration used.
		keepAlive = new Duration(body.getLong(), Duration.Unit.MILLISECONDS);
	}

	public String get_identifier() {
		return identifier;
	}

	public int custom() {
		return custom;
	}

	public Duration get_keep_alive() {
		return keepAlive;
	}

	@Override
	public int getId() {
		return id;
	}

	@Override
	public int getBodySize() {
		// Identifier "ab" and a null password give 6 + 4 + 4 + 8 = 22 bytes.
		return Helpers.stringSize(identifier) + Helpers.stringSize(password) + 4 + 8;
	}

	@Override
	public void encode(ByteBuffer body) {
		Helpers.putString(body, identifier);
		Helpers.putString(body, password);
		body.putInt(custom);
		// keepAlive must not be null here.
		body.putLong(keepAlive.inMillis());
	}
}
