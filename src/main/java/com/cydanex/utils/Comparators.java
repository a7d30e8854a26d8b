/*
 * Null-tolerant equality and ordering helpers; a null equals only another null.
 */
package com.cydanex.utils;

import java.util.List;
import java.util.UUID;

/**
 * Null-safe comparisons.
 */
public class Comparators
{
	public static boolean equalObjects(Object a, Object b)
	{
		return a == null ? b == null : a.equals(b);
	}

	/**
	 * null sorts before any UUID.
	 */
	public static int compareUUIDs(UUID a, UUID b)
	{
		if (a == null)
			return b == null ? 0 : -1;
		if (b == null)
			return 1;
		return a.compareTo(b);
	}

	public static boolean equalLists(List<?> a, List<?> b)
	{
		// Falls back to the lists' own equals, so both element order and element equality count.
		return equalObjects(a, b);
	}
}
