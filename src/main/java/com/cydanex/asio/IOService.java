package com.cydanex.asio;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.util.ArrayDeque;
import java.util.Iterator;
import java.util.PriorityQueue;

/**
 * Single-threaded event loop: posted callbacks, timer expiries and socket completions all run on
 * the thread that calls run(). run() returns when no callback, timer or socket operation is
 * pending, or after stop().
 *
 * add_custom_callback, stop and the Timer methods may be called from any thread; TCPSocket
 * operations only from the thread running the loop (or before it runs).
 */
public class IOService {

	private final Selector selector;
	/**
	 * Guarded by this. Timer also adds to it while holding the same lock.
	 */
	private final ArrayDeque<IHandleCustomCallback> callbacks = new ArrayDeque<IHandleCustomCallback>();
	/**
	 * Ordered by deadline, then by the order in which timers were added.
	 */
	private final PriorityQueue<Timer> timers = new PriorityQueue<Timer>();
	private long timerCount = 0;
	private boolean stopped = false;

	public IOService() {
		try {
			selector = Selector.open();
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/**
	 * Queues cb to be run by the loop thread.
	 */
	public void add_custom_callback(IHandleCustomCallback cb) {
		synchronized (this) {
			callbacks.add(cb);
		}
		// Called outside the lock; it wakes a loop blocked in select so cb runs without waiting
		// for I/O.
		selector.wakeup();
	}

	/**
	 * Makes run() return as soon as the current handler is done; a stopped service does not run
	 * again.
	 */
	public void stop() {
		synchronized (this) {
			stopped = true;
		}
		selector.wakeup();
	}

	/**
	 * Runs handlers until no work remains or stop() is called. An exception from a handler
	 * leaves run(); calling it again goes on with the work still pending.
	 */
	public void run() {
		while (true) {
			int ready;
			synchronized (this) {
				if (stopped)
					return;
				long now = System.nanoTime();
				Timer t;
				// Due timers become callbacks before the batch count is taken, so they run in this
				// pass.
				while ((t = timers.peek()) != null && t.deadline <= now) {
					timers.poll();
					callbacks.add(t.expired(IOError.OK));
				}
				// Only callbacks queued so far run in this pass. Callbacks posted during the pass
				// wait until after the next select, so a self-posting handler cannot starve the
				// sockets.
				ready = callbacks.size();
			}

			for (int i = 0; i < ready; i++) {
				IHandleCustomCallback cb;
				synchronized (this) {
					// Checked before each callback, so stop() from a handler takes effect
					// immediately.
					if (stopped)
						return;
					cb = callbacks.poll();
				}
				cb.handle_custom_callback();
			}

			// -1: poll only; 0: no timer, wait for I/O
			long waitMillis;
			synchronized (this) {
				if (stopped)
					return;
				if (!callbacks.isEmpty())
					waitMillis = -1;
				else if (!timers.isEmpty())
					waitMillis = Math.max(1, (timers.peek().deadline - System.nanoTime()) / 1000000);
				else if (socketsPending())
					waitMillis = 0;
				else
					return;
			}
			try {
				if (waitMillis < 0)
					selector.selectNow();
				else
					selector.select(waitMillis);
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}

			Iterator<SelectionKey> it = selector.selectedKeys().iterator();
			while (it.hasNext()) {
				SelectionKey key = it.next();
				it.remove();
				// Skips keys cancelled when a handler closed a socket earlier in this loop.
				if (key.isValid())
					((TCPSocket) key.attachment()).ready(key);
			}
		}
	}

	/**
	 * An open socket with no pending operation has no interest ops, so it does not keep run()
	 * going.
	 */
	private boolean socketsPending() {
		for (SelectionKey key : selector.keys())
			if (key.isValid() && key.interestOps() != 0)
				return true;
		return false;
	}

	Selector getSelector() {
		return selector;
	}

	synchronized void addTimer(Timer timer) {
		timer.order = timerCount++;
		timers.add(timer);
		// Wakes the loop so it recomputes its wait, because this deadline may be earlier than the
		// current one.
		selector.wakeup();
	}

	/**
	 * @return true when the timer was waiting and has been removed
	 */
	synchronized boolean removeTimer(Timer timer) {
		return timers.remove(timer);
	}
}
