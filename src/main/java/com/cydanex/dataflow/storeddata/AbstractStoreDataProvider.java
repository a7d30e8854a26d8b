/*
 * Derives the single-item lookups from getSequenceInterval by leaving one end of the time range
 * open.
 */
package com.cydanex.dataflow.storeddata;

import com.cydanex.dataflow.protocol.TypeDescriptor;

/**
 * Base of stored-data providers: first and last by time come from getSequenceInterval.
 */
public abstract class AbstractStoreDataProvider implements IStoredDataProvider {

  @Override
  public SequenceNumberResult getFirstOnOrAfter(TypeDescriptor descriptor, long time) {
    SequenceNumberResult r = getSequenceInterval(descriptor, time, Long.MAX_VALUE);
    // With toTime at Long.MAX_VALUE, sequence is the first item at or after time. Both ends are
    // set to it, and the code passes through unchanged.
    return new SequenceNumberResult(r.sequence, r.sequence, r.code);
  }

  @Override
  public SequenceNumberResult getLastOnOrBefore(TypeDescriptor descriptor, long time) {
    SequenceNumberResult r = getSequenceInterval(descriptor, Long.MIN_VALUE, time);
    // With fromTime at Long.MIN_VALUE, last is the last item at or before time.
    return new SequenceNumberResult(r.last, r.last, r.code);
  }
}
