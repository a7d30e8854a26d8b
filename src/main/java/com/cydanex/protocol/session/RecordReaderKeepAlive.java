package com.cydanex.protocol.session;

import com.cydanex.asio.IHandleRead;
import com.cydanex.asio.IHandleTimeout;
import com.cydanex.asio.IOError;
import com.cydanex.asio.TCPSocket;
import com.cydanex.asio.Timer;
import com.cydanex.asio.record.IRecordFactory;
import com.cydanex.asio.record.RecordWriter;

import java.nio.ByteBuffer;

/**
 * Reads records from a connected socket until cancelled or until reading fails, passing each to
 * the record handler (KeepAlive records are consumed here). Reports ReadTimeout when nothing
 * arrives within the timeout, and ReadError when reading fails or the peer closes; after an
 * error it reads no more.
 */
public class RecordReaderKeepAlive {

	private final TCPSocket socket;
	private final IRecordFactory factory;
	private final IHandleReadRecordKeepAlive recordHandler;
	private final IHandleKeepAliveError errorHandler;
	private final long timeoutMillis;
	private final Timer timer;
	private ByteBuffer buffer;
	private long lastReceived;
	private boolean stopped = false;

	/**
	 * @param bufferSize Initial size of the read buffer; it grows to hold a larger record
	 */
	public RecordReaderKeepAlive(TCPSocket socket, IRecordFactory factory, IHandleReadRecordKeepAlive recordHandler,
			IHandleKeepAliveError errorHandler, long timeoutMillis, int bufferSize) {
		this.socket = socket;
		this.factory = factory;
		this.recordHandler = recordHandler;
		this.errorHandler = errorHandler;
		this.timeoutMillis = timeoutMillis;
		// The buffer always holds at least one header, so a header can always be read whole.
		buffer = ByteBuffer.allocate(Math.max(bufferSize, RecordWriter.headerSize));
		// The idle clock starts at construction, so a peer that never sends anything times out
		// after timeoutMillis.
		lastReceived = now();
		timer = new Timer(socket.getIOService());
		timer.expires_from_now(timeoutMillis);
		timer.async_wait(timeoutHandler);
		socket.read(buffer, readHandler);
	}

	public TCPSocket getSocket() {
		return socket;
	}

	/**
	 * Stops reading and closes the socket; no handler is called after this.
	 */
	public void cancel() {
		stopped = true;
		timer.cancel();
		socket.close();
	}

	private static long now() {
		// nanoTime is monotonic, so changes to the wall clock do not affect the idle time.
		return System.nanoTime() / 1000000;
	}

	private final IHandleRead readHandler = new IHandleRead() {
		@Override
		public void handle_read(IOError error, int bytes) {
			// Completions that arrive after cancel or after an error, such as the one for the
			// closed socket, are dropped.
			if (stopped)
				return;
			if (!error.isOK()) {
				stopped = true;
				timer.cancel();
				errorHandler.handle_keep_alive_error(error, IHandleKeepAliveError.KeepAliveError.ReadError);
				return;
			}
			lastReceived = now();
			// Switch to reading the bytes gathered so far, including any partial record kept from
			// the last read.
			buffer.flip();
			// Bytes the next record needs before it can be parsed; it stays at header size when no
			// partial record is waiting.
			int needed = RecordWriter.headerSize;
			while (buffer.remaining() >= RecordWriter.headerSize) {
				int pos = buffer.position();
				// Absolute reads leave the position at the header, so a partial record stays whole
				// for the next read.
				int id = buffer.getInt(pos);
				int size = buffer.getInt(pos + 4);
				// A record with size 100 needs headerSize + 100 bytes in the buffer before it is
				// handled.
				needed = RecordWriter.headerSize + size;
				if (buffer.remaining() < needed)
					break;
				buffer.position(pos + RecordWriter.headerSize);
				// body shares the read buffer's bytes, which compact and later reads overwrite, so
				// whatever is needed from it must be read before the handler returns.
				ByteBuffer body = buffer.slice();
				body.limit(size);
				// The position moves past the record before the handler runs, so the loop stays
				// consistent if the handler returns normally.
				buffer.position(pos + needed);
				needed = RecordWriter.headerSize;
				// KeepAlive records only refresh lastReceived, which was already done above.
				if (id != KeepAlive.id) {
					recordHandler.handle_read_record_keep_alive(factory.create(id, body));
					// The handler may have called cancel.
					if (stopped)
						return;
				}
			}
			buffer.compact();
			// If the waiting record is larger than the buffer, grow it; for a 64-byte buffer and a
			// record that needs 200, the kept bytes move into a new 200-byte buffer.
			if (needed > buffer.capacity()) {
				buffer.flip();
				buffer = ByteBuffer.allocate(needed).put(buffer);
			}
			// The next read appends after the kept bytes.
			socket.read(buffer, this);
		}
	};

	private final IHandleTimeout timeoutHandler = new IHandleTimeout() {
		@Override
		public void handle_timeout(IOError error) {
			if (stopped || error.isCancelled())
				return;
			// The timer is not restarted on each read; on expiry it checks the idle time and waits
			// only for the rest, so with 30000 ms and a record 12000 ms ago it waits 18000 more.
			long idle = now() - lastReceived;
			if (idle >= timeoutMillis) {
				// The timer is not armed again, so nothing more fires.
				stopped = true;
				errorHandler.handle_keep_alive_error(new IOError("Nothing received for " + idle + " ms"),
						IHandleKeepAliveError.KeepAliveError.ReadTimeout);
			} else {
				timer.expires_from_now(timeoutMillis - idle);
				timer.async_wait(this);
			}
		}
	};
}
