package com.cydanex.dataflow.storeddata;

import com.cydanex.utils.IntIntervals;

/**
 * Set of sequence numbers.
 */
public class SequenceIntervals extends IntIntervals {

  /**
   * Shared instance with no bounds.
   */
  public static final SequenceIntervals empty = new SequenceIntervals(new int[0]);

  /** The sequence numbers from..to, both included; empty when from > to. */
  public SequenceIntervals(int from, int to) {
    super(from, to);
  }

  private SequenceIntervals(int[] bounds) {
    super(bounds);
  }

  public static SequenceIntervals union(SequenceIntervals a, SequenceIntervals b) {
    return new SequenceIntervals(unionBounds(a.bounds, b.bounds));
  }

  public static SequenceIntervals subtract(SequenceIntervals a, SequenceIntervals b) {
    return new SequenceIntervals(subtractBounds(a.bounds, b.bounds));
  }

  /** Number of sequence numbers in the set, at most Integer.MAX_VALUE. */
  public int totalWidth() {
    long w = 0;
    for (int i = 0; i < bounds.length; i += 2) {
      // Summed as long: 0..Integer.MAX_VALUE is 2^31 numbers, one more than int holds; -5..5 adds
      // 11.
      w += (long) bounds[i + 1] - bounds[i] + 1;
    }
    // Clamped rather than wrapped to a negative count.
    return (int) Math.min(w, Integer.MAX_VALUE);
  }
}
