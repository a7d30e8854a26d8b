/*
 * Supplies a ThreadFactory, for example for executors, whose threads are daemons, so they do not
 * keep the JVM alive on their own.
 */
package com.cydanex.utils;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Thread helpers.
 */
public class Threads
{
	/**
	 * Makes daemon threads named prefix + number with the given priority.
	 */
	public static class ThreadFactory implements java.util.concurrent.ThreadFactory
	{
		private final String prefix;
		private final int priority;
		private final AtomicInteger count = new AtomicInteger();

		public ThreadFactory(String prefix)
		{
			this(prefix, Thread.NORM_PRIORITY);
		}

		public ThreadFactory(String prefix, int priority)
		{
			this.prefix = prefix;
			this.priority = priority;
		}

		@Override
		public Thread newThread(Runnable r)
		{
			// incrementAndGet keeps names unique when threads are made concurrently; the first
			// thread of a factory is prefix + 1, e.g. prefix "io-" gives "io-1".
			Thread t = new Thread(r, prefix + count.incrementAndGet());
			t.setDaemon(true);
			t.setPriority(priority);
			return t;
		}
	}
}
