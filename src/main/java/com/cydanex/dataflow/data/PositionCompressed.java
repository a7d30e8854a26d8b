package com.cydanex.dataflow.data;

import java.nio.ByteBuffer;

/**
 * A position sample in 14 bytes (big-endian): lon and lat as int in 1e-7 degrees, speed as
 * unsigned short in 0.01 km/h, direction as unsigned short in 0.01 degrees, height as short in
 * 0.1 m.
 */
public class PositionCompressed {

	public static final int size = 4 + 4 + 2 + 2 + 2;

	private final int lon;
	private final int lat;
	private final int speed;
	private final int dir;
	private final short height;

	/**
	 * Values are rounded to the stored resolution; speed, direction and height are clamped to
	 * what the fields hold.
	 */
	public PositionCompressed(double lon, double lat, double speed, double dir, double height) {
		// Lon and lat need no clamp: 180 degrees is 1.8e9 units, below the int limit of about
		// 2.147e9.
		this.lon = (int) Math.round(lon * 1e7);
		this.lat = (int) Math.round(lat * 1e7);
		// A negative speed becomes 0. Anything above 655.35 km/h becomes 655.35.
		this.speed = clamp(Math.round(speed * 100), 0, 0xffff);
		this.dir = clamp(Math.round(dir * 100), 0, 0xffff);
		// Height is limited to -3276.8 to 3276.7 metres.
		this.height = (short) clamp(Math.round(height * 10), Short.MIN_VALUE, Short.MAX_VALUE);
	}

	public PositionCompressed(ByteBuffer buf) {
		lon = buf.getInt();
		lat = buf.getInt();
		// The mask reads the shorts as unsigned, so 0xffff comes back as 65535, not -1.
		speed = buf.getShort() & 0xffff;
		dir = buf.getShort() & 0xffff;
		height = buf.getShort();
	}

	private static int clamp(long v, int min, int max) {
		return (int) Math.max(min, Math.min(max, v));
	}

	public void toBuffer(ByteBuffer buf) {
		buf.putInt(lon);
		buf.putInt(lat);
		buf.putShort((short) speed);
		buf.putShort((short) dir);
		buf.putShort(height);
	}

	public double getLon() {
		return lon / 1e7;
	}

	public double getLat() {
		return lat / 1e7;
	}

	/** km/h */
	public double getSpeed() {
		return speed / 100.0;
	}

	/** Degrees. */
	public double getDir() {
		return dir / 100.0;
	}

	/** Metres. */
	public double getHeight() {
		return height / 10.0;
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof PositionCompressed))
			return false;
		PositionCompressed that = (PositionCompressed) obj;
		return lon == that.lon && lat == that.lat && speed == that.speed && dir == that.dir && height == that.height;
	}

	@Override
	public int hashCode() {
		// Only lon and lat are hashed. Positions that are equal share both fields, so they always
		// share the hash.
		return 31 * lon + lat;
	}

	@Override
	public String toString() {
		return getLon() + "," + getLat();
	}
}
