package com.cydanex.dataflow.storeddata;

import com.cydanex.dataflow.protocol.TypeDescriptor;
import com.cydanex.utils.IntIntervals;

/**
 * Source of stored data. Calls block; they run on the stored-data executor.
 */
public interface IStoredDataProvider {

  /**
   * Text naming the provider, such as "Directory " followed by the path for
   * StoredDataProviderDirectory.
   */
  String getIdentifier();

  /** Short text on the requests served, for logs; reset restarts the count. */
  String getRequestStatus(boolean reset);

  /**
   * Sequence numbers from the first item with time &gt;= fromTime to the last item with
   * time &lt;= toTime. With no item at or after fromTime, sequence is one past the last stored;
   * with none at or before toTime, last is one before the first stored.
   */
  SequenceNumberResult getSequenceInterval(TypeDescriptor descriptor, long fromTime, long toTime);

  /** At most limit items with sequence numbers in intervals, in sequence order. */
  SequenceDataResult getSequenceData(TypeDescriptor descriptor, IntIntervals intervals, int limit);

  /** The latest value of each key. */
  LatestDataResult getLatestData(TypeDescriptor descriptor);

  /** sequence: the first item with time &gt;= time. */
  SequenceNumberResult getFirstOnOrAfter(TypeDescriptor descriptor, long time);

  /** sequence: the last item with time &lt;= time. */
  SequenceNumberResult getLastOnOrBefore(TypeDescriptor descriptor, long time);
}
