package com.cydanex.asio.record;

/**
 * A record on a connection: header (int id, int body size), then the body, big-endian.
 */
public interface IRecord {

	int getId();

	/**
	 * Must equal the number of bytes encode writes; RecordWriter checks this.
	 */
	int getBodySize();

	/**
	 * Writes getBodySize() bytes of body at the buffer's position.
	 */
	void encode(java.nio.ByteBuffer body);

	default String getHeader() {
		return "id 0x" + Integer.toHexString(getId()) + ", " + getBodySize() + " bytes";
	}
}
