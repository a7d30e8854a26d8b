/*
 * Encodes a competitor position into its sequence-time byte form and parses it back, checking that
 * the id, sequence, time, every position field and the offset survive unchanged.
 */
package com.cydanex.dataflow.data;

import static org.junit.Assert.assertEquals;

import java.nio.ByteBuffer;
import java.util.UUID;

import org.junit.Test;

public class DataCompetitorPositionTest {

	@Test
	public void roundTripKeepsSignsAndRange() {
		UUID id = UUID.randomUUID();
		// A negative longitude and height and a direction close to 360 test sign and range; 7 and
		// 99 are the sequence and time.
		byte[] bytes = new DataCompetitorPosition(id, new PositionCompressed(-70.1234567, 41.5, 25.5, 350.25, -2.5), 1234.5)
				.getDataSequenceTimeBytes(7, 99).toBytes();
		DataSequenceTimeBytes s = new DataSequenceTimeBytes(ByteBuffer.wrap(bytes), bytes.length);
		DataCompetitorPosition d = new DataCompetitorPosition(s);
		assertEquals(7, s.getSequence());
		assertEquals(99, s.getTime());
		assertEquals(id, d.getCompetitorId());
		assertEquals(-70.1234567, d.getPosition().getLon(), 1e-9);
		assertEquals(41.5, d.getPosition().getLat(), 1e-9);
		assertEquals(25.5, d.getPosition().getSpeed(), 1e-9);
		assertEquals(350.25, d.getPosition().getDir(), 1e-9);
		assertEquals(-2.5, d.getPosition().getHeight(), 1e-9);
		assertEquals(1234.5, d.getOffset(), 0);
	}
}
