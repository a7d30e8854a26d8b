/*
 * Converts the raw competitor position sequence of one event into timed positions with route
 * offsets and delivers them to a callback keyed by Competitor. subscribe builds a type descriptor
 * for the event, wraps a receiver that decodes each item, resolves its competitor id against the
 * event and forwards only known competitors, then hands both to a SequenceDataController limited
 * to the time window. Equality extends Position's by also comparing the offset.
 */
package com.gallato.clientmodule.data;

import com.cydanex.autolog.Logger;
import com.cydanex.client.io.ISequenceDataReceiver;
import com.cydanex.client.io.SequenceDataController;
import com.cydanex.client.io.TypeController;
import com.cydanex.dataflow.data.DataCompetitorPosition;
import com.cydanex.dataflow.data.DataSequenceTimeBytes;
import com.cydanex.dataflow.data.DataTypes;
import com.cydanex.dataflow.data.PositionCompressed;
import com.cydanex.dataflow.protocol.TypeDescriptor;
import com.gallato.clientmodule.Competitor;
import com.gallato.clientmodule.Event;

/**
 * A competitor position and its offset along the route in metres.
 */
public class CompetitorPositionData extends Position {
	private static final Logger log = Logger.getLogger(CompetitorPositionData.class);

	private final double offset;

	CompetitorPositionData(long time, PositionCompressed position, double offset) {
		super(time, position);
		this.offset = offset;
	}

	public double getOffset() {
		return offset;
	}

	/**
	 * Wires a receiver for competitor positions of this event into a SequenceDataController
	 * limited to startTime and endTime. Positions of competitors not in the event are dropped.
	 */
	public static TypeController subscribe(final Event event, final ICallbackData<Competitor, CompetitorPositionData> callback, long startTime, long endTime) {
		final TypeDescriptor td = new TypeDescriptor(event.getId(), DataTypes.CompetitorPosition);
		final ISequenceDataReceiver dataReceiver = new ISequenceDataReceiver() {
			public final void sequenceData(DataSequenceTimeBytes data, boolean live) {
				// Decodes the item's bytes; the time comes from the sequence item itself, not from
				// the typed data.
				final DataCompetitorPosition typedData = new DataCompetitorPosition(data);
				final Competitor competitor = Helpers.lookupCompetitor(event, typedData.getCompetitorId(), log);
				// An unknown id has already been logged by lookupCompetitor; the item is dropped
				// and no callback is made.
				if (competitor != null) {
					callback.gotData(competitor, new CompetitorPositionData(data.getTime(), typedData.getPosition(), typedData.getOffset()), live);
				}
			}
		};

		return new SequenceDataController(td, dataReceiver, startTime, endTime);
	}

	@Override
	public boolean equals(Object obj) {
		// Offsets compare with ==, so a NaN offset never equals itself, while 0.0 equals -0.0.
		return super.equals(obj) && offset == ((CompetitorPositionData) obj).offset;
	}

	@Override
	public int hashCode() {
		// Reuses the parent hash, so objects equal here, which also pass the parent's equality,
		// hash alike.
		return super.hashCode();
	}

	@Override
	public String toString() {
		return "Competitor " + super.toString() + ", offset " + offset;
	}
}
