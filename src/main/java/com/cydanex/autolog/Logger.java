/*
 * Wraps the java.util.logging logger of the same name, mapping debug to FINE, info to INFO, warn
 * to WARNING and error to SEVERE. Each message becomes text through String.valueOf, so a null
 * message is logged as "null".
 */
package com.cydanex.autolog;

import java.util.logging.Level;

/**
 * Named logger over java.util.logging.
 */
public class Logger
{
	private final java.util.logging.Logger log;

	/**
	 * Each getLogger call builds a new wrapper, but java.util.logging hands back the same
	 * underlying logger for a given name.
	 */
	private Logger(String name)
	{
		log = java.util.logging.Logger.getLogger(name);
	}

	public static Logger getLogger(Class<?> cls)
	{
		return new Logger(cls.getName());
	}

	public static Logger getLogger(String name)
	{
		return new Logger(name);
	}

	public boolean isInfoEnabled()
	{
		return log.isLoggable(Level.INFO);
	}

	public void debug(Object msg)
	{
		log.log(Level.FINE, String.valueOf(msg));
	}

	public void info(Object msg)
	{
		log.log(Level.INFO, String.valueOf(msg));
	}

	public void warn(Object msg)
	{
		log.log(Level.WARNING, String.valueOf(msg));
	}

	public void warn(Object msg, Throwable t)
	{
		log.log(Level.WARNING, String.valueOf(msg), t);
	}

	public void error(Object msg)
	{
		log.log(Level.SEVERE, String.valueOf(msg));
	}

	public void error(Object msg, Throwable t)
	{
		log.log(Level.SEVERE, String.valueOf(msg), t);
	}
}
