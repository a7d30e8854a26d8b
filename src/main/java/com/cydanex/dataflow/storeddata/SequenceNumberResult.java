package com.cydanex.dataflow.storeddata;

/**
 * The sequence numbers sequence..last of a stream's items in a time range; empty when
 * last < sequence.
 */
public class SequenceNumberResult extends StoredDataResult {

  /** No answer yet; merging any answer into it gives that answer. */
  public static final SequenceNumberResult unknown = new SequenceNumberResult(0, -1, Code.Error);

  public final int sequence;
  public final int last;

  public SequenceNumberResult(int sequence, int last, Code code) {
    super(code);
    this.sequence = sequence;
    this.last = last;
  }

  /**
   * Merges two partial answers: the widest range, NotComplete. An error is dropped when the other
   * is not one.
   */
  public static SequenceNumberResult update(SequenceNumberResult best, SequenceNumberResult upd) {
    // When both are errors, best is kept.
    if (upd.error())
      return best;
    if (best.error())
      return upd;
    // Example: 3..7 merged with 5..10 gives 3..10; the code is NotComplete even when both are
    // Done.
    return new SequenceNumberResult(Math.min(best.sequence, upd.sequence), Math.max(best.last, upd.last), Code.NotComplete);
  }
}
