/*
 * Reads the wall clock in UTC milliseconds and converts such values to and from text in UTC.
 */
package com.cydanex.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * UTC clock, and dates as "yyyy-MM-dd HH:mm:ss" in UTC.
 */
public class TimeUtils
{
	/**
	 * Builds a fresh formatter per call, since one SimpleDateFormat must not be used by several
	 * threads at once.
	 */
	private static SimpleDateFormat format()
	{
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		// Without this the pattern would use the JVM default zone.
		f.setTimeZone(TimeZone.getTimeZone("UTC"));
		return f;
	}

	public static long getUTCTime()
	{
		return System.currentTimeMillis();
	}

	public static String formatDate(long utcMillis)
	{
		return format().format(new Date(utcMillis));
	}

	public static Date parseDate(String text) throws ParseException
	{
		return format().parse(text);
	}
}
