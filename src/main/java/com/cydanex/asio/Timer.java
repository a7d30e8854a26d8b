package com.cydanex.asio;

import java.util.concurrent.TimeUnit;

/**
 * Deadline timer. Set the expiry with expires_from_now, then async_wait; the handler runs once on
 * the IOService thread, with IOError.OK on expiry or IOError.CANCELLED after cancel().
 * The methods may be called from any thread.
 */
public class Timer implements Comparable<Timer> {

	private final IOService io;
	private IHandleTimeout handler = null;
	private long expiry;
	/**
	 * Guarded by the IOService lock. These values are fixed while the timer is queued, because the
	 * queue is ordered by them.
	 */
	long deadline;
	long order;

	public Timer(IOService io) {
		this.io = io;
	}

	/**
	 * Sets the expiry; takes effect at the next async_wait.
	 */
	public void expires_from_now(long millis) {
		long now = System.nanoTime();
		long d = now + TimeUnit.MILLISECONDS.toNanos(millis);
		synchronized (io) {
			// A deadline that lands before now, as on overflow, becomes Long.MAX_VALUE.
			expiry = d < now ? Long.MAX_VALUE : d;
		}
	}

	/**
	 * Starts waiting. The timer must not already be waiting.
	 */
	public void async_wait(IHandleTimeout handler) {
		synchronized (io) {
			this.handler = handler;
			// Copied from expiry, so calling expires_from_now while waiting does not move the
			// queued timer.
			deadline = expiry;
			io.addTimer(this);
		}
	}

	/**
	 * Calls the waiting handler with IOError.CANCELLED; does nothing when the timer is not waiting.
	 */
	public void cancel() {
		synchronized (io) {
			// Only a timer still queued is cancelled. An expired timer already has its OK callback
			// queued.
			if (io.removeTimer(this))
				io.add_custom_callback(expired(IOError.CANCELLED));
		}
	}

	IHandleCustomCallback expired(final IOError error) {
		final IHandleTimeout h = handler;
		// Clears the handler so the timer can wait again.
		handler = null;
		return new IHandleCustomCallback() {
			@Override
			public void handle_custom_callback() {
				h.handle_timeout(error);
			}
		};
	}

	@Override
	public int compareTo(Timer that) {
		if (deadline != that.deadline)
			return deadline < that.deadline ? -1 : 1;
		// Timers with equal deadlines fire in async_wait order.
		return Long.compare(order, that.order);
	}
}
