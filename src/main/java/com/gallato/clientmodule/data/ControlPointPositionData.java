/*
 * A Position that also carries a control point index. subscribe builds a SequenceDataController
 * for the event's control point position stream over a time range, and this result can be passed
 * to DataController.add. Each incoming record is decoded, its control point is resolved in the
 * event, and the callback receives the point and a new instance, along with the live flag. Records
 * whose control point cannot be resolved are dropped. Equality adds the index to the Position
 * comparison.
 */
package com.gallato.clientmodule.data;

import com.cydanex.autolog.Logger;
import com.cydanex.client.io.ISequenceDataReceiver;
import com.cydanex.client.io.SequenceDataController;
import com.cydanex.client.io.TypeController;
import com.cydanex.dataflow.data.DataControlPointPosition;
import com.cydanex.dataflow.data.DataSequenceTimeBytes;
import com.cydanex.dataflow.data.DataTypes;
import com.cydanex.dataflow.data.PositionCompressed;
import com.cydanex.dataflow.protocol.TypeDescriptor;
import com.gallato.clientmodule.ControlPoint;
import com.gallato.clientmodule.Event;
import com.gallato.clientmodule.details.AttKey;
import com.gallato.clientmodule.details.AttachmentKeys;

public class ControlPointPositionData extends Position {
	private static final Logger log = Logger.getLogger(ControlPointPositionData.class);

	private static AttachmentKeys attKeys = new AttachmentKeys();

	public static AttKey newAttKey() {
		return attKeys.newKey();
	}

	private final int index;

	public int getIndex() {
		return index;
	}

	/**
	 * Package-private: instances come from subscribe here or other package code.
	 */
	ControlPointPositionData(long time, PositionCompressed position, int index) {
		super(time, position);
		this.index = index;
	}

	public static TypeController subscribe(final Event event, final ICallbackData<ControlPoint, ControlPointPositionData> callback, long startTime, long endTime) {
		// The stream is selected by event id and data type.
		final TypeDescriptor td = new TypeDescriptor(event.getId(), DataTypes.ControlPointPosition);
		final ISequenceDataReceiver dataReceiver = new ISequenceDataReceiver() {
			public final void sequenceData(DataSequenceTimeBytes data, boolean live) {
				final DataControlPointPosition typedData = new DataControlPointPosition(data);
				final ControlPoint controlPoint = Helpers.lookupControlPoint(event, typedData.getControlPointId(), log);
				if (controlPoint != null) {
					// The index stored is the record's order value.
					callback.gotData(controlPoint, new ControlPointPositionData(data.getTime(), typedData.getPosition(), typedData.getOrder()), live);
				}
			}
		};

		return new SequenceDataController(td, dataReceiver, startTime, endTime);
	}

	@Override
	public boolean equals(Object obj) {
		// Two instances are equal only if Position considers them equal and their indices match.
		return super.equals(obj) && obj instanceof ControlPointPositionData && index == ((ControlPointPositionData) obj).index;
	}

	@Override
	public int hashCode() {
		// Equal instances are also equal under super.equals, so reusing the super hash keeps
		// hashCode consistent with equals.
		return super.hashCode();
	}

	@Override
	public String toString() {
		return "ControlPoint " + super.toString() + ", index " + index;
	}
}
