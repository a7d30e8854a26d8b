/*
 * Pairs a compressed position with its time, stored as TimeObject's timestamp and read back
 * through getTime.
 */
package com.gallato.clientmodule.data;

import com.cydanex.dataflow.data.PositionCompressed;

/**
 * A position at a time.
 */
public class Position extends TimeObject {
	private final PositionCompressed position;

	protected Position(long time, PositionCompressed position) {
		super(time);
		this.position = position;
	}

	public long getTime() {
		return getTimestamp();
	}

	public PositionCompressed getPosition() {
		return position;
	}

	@Override
	public boolean equals(Object obj) {
		// Compressed positions are compared only when TimeObject's equality already holds;
		// hashCode stays the parent's.
		return super.equals(obj) && position.equals(((Position) obj).position);
	}

	@Override
	public int hashCode() {
		return super.hashCode();
	}

	@Override
	public String toString() {
		return super.toString() + " " + position;
	}
}
