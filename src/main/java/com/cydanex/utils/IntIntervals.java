package com.cydanex.utils;

import java.util.Arrays;

/**
 * Immutable set of ints, kept as sorted, disjoint, non-adjacent inclusive intervals.
 */
public class IntIntervals
{
	/** from0, to0, from1, to1, ... */
	protected final int[] bounds;

	/** The interval from..to, both included; empty when from > to. */
	public IntIntervals(int from, int to)
	{
		// from > to gives the empty set rather than an exception.
		this(from <= to ? new int[] { from, to } : new int[0]);
	}

	protected IntIntervals(int[] bounds)
	{
		// The array is kept as given, so it must already be sorted, disjoint and non-adjacent, and
		// must not be changed afterwards.
		this.bounds = bounds;
	}

	public boolean isEmpty()
	{
		return bounds.length == 0;
	}

	/** Number of intervals. */
	public int size()
	{
		return bounds.length / 2;
	}

	public int getFrom(int index)
	{
		return bounds[2 * index];
	}

	public int getTo(int index)
	{
		return bounds[2 * index + 1];
	}

	/** The ints of a that are not in b. */
	public static IntIntervals subtract(IntIntervals a, IntIntervals b)
	{
		return new IntIntervals(subtractBounds(a.bounds, b.bounds));
	}

	protected static int[] unionBounds(int[] a, int[] b)
	{
		// The union never has more bounds than both inputs together.
		int[] r = new int[a.length + b.length];
		int n = 0;
		int i = 0, j = 0;
		while (i < a.length || j < b.length)
		{
			int from, to;
			// Takes the interval with the smaller start next, and a's on a tie, so the output
			// comes out sorted.
			if (j >= b.length || (i < a.length && a[i] <= b[j]))
			{
				from = a[i];
				to = a[i + 1];
				i += 2;
			}
			else
			{
				from = b[j];
				to = b[j + 1];
				j += 2;
			}
			// The long cast keeps + 1 from overflowing at Integer.MAX_VALUE; adjacent intervals
			// merge, so 1..3 and 4..6 give 1..6.
			if (n > 0 && from <= (long) r[n - 1] + 1)
			{
				// max because the new interval may lie entirely inside the last one.
				r[n - 1] = Math.max(r[n - 1], to);
			}
			else
			{
				r[n++] = from;
				r[n++] = to;
			}
		}
		return Arrays.copyOf(r, n);
	}

	protected static int[] subtractBounds(int[] a, int[] b)
	{
		// Each interval of b splits at most one piece in two.
		int[] r = new int[a.length + b.length];
		int n = 0;
		int j = 0;
		for (int i = 0; i < a.length; i += 2)
		{
			// long because b[k + 1] + 1 can pass Integer.MAX_VALUE, which must end the loop and
			// not wrap.
			long from = a[i];
			int to = a[i + 1];
			// j only moves forward: a b interval that ends before this a interval also ends before
			// every later one.
			while (j < b.length && b[j + 1] < from)
				j += 2;
			// k starts at j, and j does not move past it, because the last b interval may also
			// overlap the next a interval.
			for (int k = j; from <= to; k += 2)
			{
				// No more b interval reaches this piece, so its rest is kept.
				if (k >= b.length || b[k] > to)
				{
					r[n++] = (int) from;
					r[n++] = to;
					break;
				}
				// The gap before b[k] is kept; 1..10 minus 3..4 and 8..20 gives 1..2 and 5..7.
				if (b[k] > from)
				{
					r[n++] = (int) from;
					r[n++] = b[k] - 1;
				}
				// Go on after the end of b[k]; if that passes to, the loop ends.
				from = (long) b[k + 1] + 1;
			}
		}
		return Arrays.copyOf(r, n);
	}

	@Override
	public String toString()
	{
		StringBuilder sb = new StringBuilder("[");
		for (int i = 0; i < bounds.length; i += 2)
		{
			if (i > 0)
				sb.append(", ");
			sb.append(bounds[i]).append("..").append(bounds[i + 1]);
		}
		return sb.append(']').toString();
	}
}
