package com.cydanex.asio;

import java.io.IOException;
import java.net.SocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.SelectionKey;
import java.nio.channels.SocketChannel;
import java.util.ArrayDeque;

/**
 * Non-blocking TCP client socket whose completion handlers run on the IOService thread. Call its
 * methods only from that thread. Writes are queued and sent in order; one read may be pending at
 * a time.
 */
public class TCPSocket {

	private static final class PendingWrite {
		final ByteBuffer buffer;
		final IHandleWrite handler;

		PendingWrite(ByteBuffer buffer, IHandleWrite handler) {
			this.buffer = buffer;
			this.handler = handler;
		}
	}

	private final IOService io;
	private SocketChannel channel = null;
	private SelectionKey key = null;
	private IHandleConnect connectHandler = null;
	private IHandleRead readHandler = null;
	private ByteBuffer readBuffer = null;
	private final ArrayDeque<PendingWrite> writes = new ArrayDeque<PendingWrite>();

	public TCPSocket(IOService io) {
		this.io = io;
	}

	public IOService getIOService() {
		return io;
	}

	/**
	 * Opens a new connection, closing any earlier one, so a socket whose connect failed can
	 * connect again.
	 */
	public void connect(SocketAddress address, final IHandleConnect handler) {
		// Any handlers still pending on the old connection receive IOError.CANCELLED.
		close();
		try {
			channel = SocketChannel.open();
			channel.configureBlocking(false);
			// Registered with no interest; updateInterest sets the interest. The socket itself is
			// the attachment that IOService passes to ready().
			key = channel.register(io.getSelector(), 0, this);
			// An immediate connect is still reported through the loop, so the handler never runs
			// inside connect().
			if (channel.connect(address)) {
				postConnect(handler, IOError.OK);
			} else {
				connectHandler = handler;
				updateInterest();
			}
		} catch (IOException e) {
			closeChannel();
			postConnect(handler, new IOError(e));
		}
	}

	/**
	 * Reads the bytes available (at least one) into buffer; the end of the stream is reported as
	 * IOError.END_OF_STREAM.
	 */
	public void read(ByteBuffer buffer, IHandleRead handler) {
		if (channel == null) {
			// Errors are posted, not called, here too, so handlers never run inside the caller.
			postRead(handler, new IOError("Not connected"));
			return;
		}
		// A second read before the first completes replaces its handler and buffer, so the first
		// handler is never called.
		readHandler = handler;
		readBuffer = buffer;
		updateInterest();
	}

	/**
	 * Writes all remaining bytes of buffer, after the writes queued before it.
	 */
	public void write(ByteBuffer buffer, IHandleWrite handler) {
		if (channel == null) {
			postWrite(handler, new IOError("Not connected"));
			return;
		}
		writes.add(new PendingWrite(buffer, handler));
		// Only the first queued write starts a flush. Later writes wait for OP_WRITE or the flush
		// already under way.
		if (writes.size() == 1)
			flush();
	}

	/**
	 * Closes the connection; pending handlers are called with IOError.CANCELLED.
	 */
	public void close() {
		if (channel == null)
			return;
		closeChannel();
		if (connectHandler != null)
			postConnect(connectHandler, IOError.CANCELLED);
		if (readHandler != null)
			postRead(readHandler, IOError.CANCELLED);
		for (PendingWrite w : writes)
			postWrite(w.handler, IOError.CANCELLED);
		connectHandler = null;
		readHandler = null;
		readBuffer = null;
		writes.clear();
	}

	/**
	 * Called by the IOService when the channel is ready.
	 */
	void ready(SelectionKey k) {
		// Ignores events for a key left over from a connection that has since been closed.
		if (k != key)
			return;
		if (k.isConnectable() && connectHandler != null) {
			IHandleConnect h = connectHandler;
			// Cleared before finishConnect and restored if the connect is not finished yet, so
			// OP_CONNECT stays set only while waiting.
			connectHandler = null;
			try {
				if (!channel.finishConnect()) {
					connectHandler = h;
					return;
				}
				// Drops OP_CONNECT before the handler runs, so reads and writes the handler starts
				// set interest from a clean state.
				updateInterest();
				h.handle_connect(IOError.OK);
			} catch (IOException e) {
				// Closes only the channel; the caller's handler receives the error directly.
				closeChannel();
				h.handle_connect(new IOError(e));
			}
			return;
		}
		if (k.isReadable() && readHandler != null) {
			IHandleRead h = readHandler;
			ByteBuffer b = readBuffer;
			// Cleared before the handler runs, so the handler can start the next read.
			readHandler = null;
			readBuffer = null;
			updateInterest();
			int n;
			try {
				n = channel.read(b);
			} catch (IOException e) {
				h.handle_read(new IOError(e), 0);
				return;
			}
			if (n < 0)
				h.handle_read(IOError.END_OF_STREAM, 0);
			else
				h.handle_read(IOError.OK, n);
			// The handler may have closed or reused the socket
			if (k != key || !k.isValid())
				return;
		}
		// A write can be served in the same ready() call as a read.
		if (k.isWritable() && !writes.isEmpty())
			flush();
	}

	private void flush() {
		try {
			while (!writes.isEmpty()) {
				PendingWrite w = writes.peek();
				// A non-blocking write may send only part of the buffer. The rest is sent once
				// OP_WRITE fires.
				channel.write(w.buffer);
				if (w.buffer.hasRemaining())
					break;
				writes.poll();
				postWrite(w.handler, IOError.OK);
			}
		} catch (IOException e) {
			IOError error = new IOError(e);
			// One failure fails every queued write with the same error; the channel stays open.
			for (PendingWrite w : writes)
				postWrite(w.handler, error);
			writes.clear();
		}
		// OP_WRITE stays set only while writes remain queued.
		updateInterest();
	}

	private void updateInterest() {
		if (key == null || !key.isValid())
			return;
		key.interestOps((connectHandler != null ? SelectionKey.OP_CONNECT : 0) |
				(readHandler != null ? SelectionKey.OP_READ : 0) |
				(!writes.isEmpty() ? SelectionKey.OP_WRITE : 0));
	}

	private void closeChannel() {
		try {
			if (channel != null)
				channel.close();
		} catch (IOException e) {
			// Nothing left to do with a channel that fails to close
		}
		// With key set to null, ready() ignores events for the closed channel.
		channel = null;
		key = null;
	}

	/**
	 * Posted through the loop so the handler runs after the current call has returned.
	 */
	private void postConnect(final IHandleConnect h, final IOError error) {
		io.add_custom_callback(new IHandleCustomCallback() {
			@Override
			public void handle_custom_callback() {
				h.handle_connect(error);
			}
		});
	}

	private void postRead(final IHandleRead h, final IOError error) {
		io.add_custom_callback(new IHandleCustomCallback() {
			@Override
			public void handle_custom_callback() {
				h.handle_read(error, 0);
			}
		});
	}

	private void postWrite(final IHandleWrite h, final IOError error) {
		io.add_custom_callback(new IHandleCustomCallback() {
			@Override
			public void handle_custom_callback() {
				h.handle_write(error);
			}
		});
	}
}
