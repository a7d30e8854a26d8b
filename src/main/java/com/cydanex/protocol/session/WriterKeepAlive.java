package com.cydanex.protocol.session;

import com.cydanex.asio.IHandleTimeout;
import com.cydanex.asio.IHandleWrite;
import com.cydanex.asio.IOError;
import com.cydanex.asio.TCPSocket;
import com.cydanex.asio.Timer;
import com.cydanex.asio.record.RecordWriter;

import java.nio.ByteBuffer;

/**
 * Writes records on a connected socket and sends a KeepAlive record whenever nothing was sent for
 * the keep-alive interval. A failed KeepAlive write is reported as WriteError, and then no more
 * KeepAlive records are sent.
 */
public class WriterKeepAlive {

	private final TCPSocket socket;
	private final IHandleKeepAliveError errorHandler;
	private final long keepAliveMillis;
	private final Timer timer;
	private long lastSent;
	private boolean stopped = false;

	public WriterKeepAlive(TCPSocket socket, IHandleKeepAliveError errorHandler, long keepAliveMillis) {
		this.socket = socket;
		this.errorHandler = errorHandler;
		this.keepAliveMillis = keepAliveMillis;
		lastSent = now();
		timer = new Timer(socket.getIOService());
		timer.expires_from_now(keepAliveMillis);
		timer.async_wait(timeoutHandler);
	}

	public void write(ByteBuffer encoded, final IHandleWriteKeepAlive handler) {
		// The keep-alive interval counts from the start of the last write, not from its
		// completion.
		lastSent = now();
		socket.write(encoded, new IHandleWrite() {
			@Override
			public void handle_write(IOError error) {
				handler.handle_write_keep_alive(error);
			}
		});
	}

	/**
	 * Stops sending keep-alive records; the socket stays open.
	 */
	public void cancel() {
		// write() still works after cancel; only the keep-alive records stop.
		stopped = true;
		timer.cancel();
	}

	private static long now() {
		return System.nanoTime() / 1000000;
	}

	private final IHandleWrite keepAliveWritten = new IHandleWrite() {
		@Override
		public void handle_write(IOError error) {
			// Errors that arrive after cancel are dropped.
			if (!stopped && !error.isOK()) {
				// Cancel before reporting, so no further KeepAlive record follows the failed one.
				cancel();
				errorHandler.handle_keep_alive_error(error, IHandleKeepAliveError.KeepAliveError.WriteError);
			}
		}
	};

	private final IHandleTimeout timeoutHandler = new IHandleTimeout() {
		@Override
		public void handle_timeout(IOError error) {
			if (stopped || error.isCancelled())
				return;
			// With a 10000 ms interval and the last send 4000 ms ago, the timer waits the
			// remaining 6000 ms; after a KeepAlive is sent, idle is 0 and it waits the full
			// interval.
			long idle = now() - lastSent;
			if (idle >= keepAliveMillis) {
				lastSent = now();
				idle = 0;
				// Sent on the socket directly with its own completion handler, so failures are
				// reported as WriteError.
				socket.write(RecordWriter.allocate_and_encode(new KeepAlive()), keepAliveWritten);
			}
			timer.expires_from_now(keepAliveMillis - idle);
			timer.async_wait(this);
		}
	};
}
