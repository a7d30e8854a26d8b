package com.cydanex.utils;

import com.cydanex.asio.IHandleTimeout;
import com.cydanex.asio.IOError;
import com.cydanex.asio.IOService;
import com.cydanex.asio.Timer;
import com.cydanex.autolog.Logger;

/**
 * Helpers around IOService.
 */
public class Asio
{
	/**
	 * One no-op handler shared by every keepRunning timer.
	 */
	private static final IHandleTimeout ignore = new IHandleTimeout()
	{
		@Override
		public void handle_timeout(IOError error)
		{
		}
	};

	/**
	 * A timer that never expires, so io.run() does not return until it is cancelled with
	 * cancelTimer.
	 */
	public static Timer keepRunning(IOService io)
	{
		Timer timer = new Timer(io);
		// The delay is in milliseconds, as in waitFromNowOnce, so Long.MAX_VALUE never expires in
		// practice.
		timer.expires_from_now(Long.MAX_VALUE);
		timer.async_wait(ignore);
		return timer;
	}

	public static void cancelTimer(IOService io, Timer timer)
	{
		timer.cancel();
	}

	/**
	 * Calls handler once, after delay, on the IOService thread.
	 */
	public static Timer waitFromNowOnce(IOService io, Duration delay, IHandleTimeout handler)
	{
		// The returned timer lets the caller cancel the call before it happens.
		Timer timer = new Timer(io);
		timer.expires_from_now(delay.inMillis());
		timer.async_wait(handler);
		return timer;
	}

	/**
	 * Runs io until it has no work left; an exception from a handler is logged and the loop goes
	 * on.
	 */
	public static void runIOService(IOService io, Logger logger)
	{
		while (true)
		{
			try
			{
				// A normal return means no work is left, and only that ends the loop; after a
				// RuntimeException run() is called again, while Errors and checked exceptions are
				// not caught.
				io.run();
				return;
			}
			catch (RuntimeException e)
			{
				logger.error("Exception in IO service handler", e);
			}
		}
	}
}
