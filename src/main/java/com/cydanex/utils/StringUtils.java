package com.cydanex.utils;

/**
 * String helpers.
 */
public class StringUtils
{
	/**
	 * The items' toString() joined by separator.
	 */
	public static String merge(Iterable<?> items, String separator)
	{
		StringBuilder b = new StringBuilder();
		// The separator goes only between items; an empty iterable gives "".
		String sep = "";
		for (Object item : items)
		{
			b.append(sep).append(item);
			sep = separator;
		}
		return b.toString();
	}
}
