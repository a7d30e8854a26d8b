package com.cydanex.dataflow.storeddata;

import com.cydanex.dataflow.data.DataSequenceTimeBytes;

import java.util.Collections;
import java.util.List;

/**
 * Items of a sequenced stream, and the sequence numbers the answer covers (items that do not exist
 * in those ranges will not come later).
 */
public class SequenceDataResult extends StoredDataResult {

  public final List<DataSequenceTimeBytes> data;
  /**
   * May include numbers with no item; those are settled as absent.
   */
  public final SequenceIntervals intervals;

  public SequenceDataResult(Code code) {
    // Covers no sequence numbers, so an error settles nothing.
    this(Collections.<DataSequenceTimeBytes>emptyList(), SequenceIntervals.empty, code);
  }

  public SequenceDataResult(List<DataSequenceTimeBytes> data, SequenceIntervals intervals, Code code) {
    super(code);
    this.data = data;
    this.intervals = intervals;
  }
}
