/*
 * Tests the TCP live data provider against a small server on the loopback address. server()
 * accepts a fixed number of connections in turn on a daemon thread, exchanges sign-ins and hands
 * the streams to a Session lambda that plays one scripted exchange. The tests check three things:
 * subscribed data arrives and is resubscribed after the server drops the connection; the server
 * time lies within the reported error; and a time request lost with its connection can be made
 * again.
 */
package com.cydanex.dataflow.livedata.tcp.provider;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import com.cydanex.asio.IOService;
import com.cydanex.asio.record.IRecord;
import com.cydanex.asio.record.RecordWriter;
import com.cydanex.autolog.Logger;
import com.cydanex.dataflow.data.DataTypes;
import com.cydanex.dataflow.livedata.provider.ILiveDataListener;
import com.cydanex.dataflow.livedata.provider.ILiveDataProvider;
import com.cydanex.dataflow.livedata.provider.ITimeOfServer;
import com.cydanex.dataflow.livedata.provider.LiveDataProviderFactory;
import com.cydanex.dataflow.livedata.tcp.EventWithData;
import com.cydanex.dataflow.livedata.tcp.LiveDataRequest;
import com.cydanex.dataflow.livedata.tcp.LiveDataRequestResponse;
import com.cydanex.dataflow.protocol.TypeDescriptor;
import com.cydanex.protocol.SignIn;
import com.cydanex.protocol.UTCTime;
import com.cydanex.utils.Asio;
import com.cydanex.utils.Duration;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

public class LiveDataProviderTCPTest {

	/**
	 * One control point position stream with a random event. It is used both for the subscription
	 * and by the sessions, which compare the requested descriptor with equals.
	 */
	private static final TypeDescriptor stream = new TypeDescriptor(UUID.randomUUID(), DataTypes.ControlPointPosition);

	private interface Session {
		void serve(int connection, DataInputStream in, OutputStream out) throws Exception;
	}

	/** Accepts connections one after another on 127.0.0.1, each answered by session after sign-in. */
	private static ServerSocket server(final int connections, final Session session) throws IOException {
		// Port 0 lets the system pick a free port, which provider() reads back; a backlog of 1 is
		// enough, as connections come one at a time.
		final ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		Thread t = new Thread(() -> {
			try {
				for (int i = 0; i < connections; i++) {
					Socket s = server.accept();
					DataInputStream in = new DataInputStream(s.getInputStream());
					// The client speaks first; its custom field is echoed back in the reply.
					SignIn signIn = (SignIn) standin.DataServer.readRecord(in);
					send(s.getOutputStream(), new SignIn("test server", null, signIn.custom(), new Duration(10, Duration.Unit.SECONDS)));
					session.serve(i, in, s.getOutputStream());
				}
			} catch (Exception e) {
				// The client then misses its answer and the test fails on its timeout
			}
		});
		// A daemon thread still blocked in accept does not keep the JVM running after the test.
		t.setDaemon(true);
		t.start();
		return server;
	}


	private static void send(OutputStream out, IRecord record) throws IOException {
		out.write(RecordWriter.allocate_and_encode(record).array());
	}

	private static ILiveDataProvider provider(ServerSocket server, IOService io) throws Exception {
		return LiveDataProviderFactory.createFromUri(new URI("tcp://127.0.0.1:" + server.getLocalPort()), io, "TTCM", "pw");
	}

	@Test(timeout = 10000)
	public void subscribedDataArrivesAndResubscribesAfterReconnect() throws Exception {
		// First connection is closed by the server after one item; the second stays open.
		ServerSocket server = server(2, (connection, in, out) -> {
			LiveDataRequest request = (LiveDataRequest) standin.DataServer.readRecord(in);
			// Anything but a subscription to stream ends the session without a reply, so the test
			// then fails on its poll.
			if (!request.subscribe() || !request.getDescriptor().equals(stream))
				return;
			send(out, new LiveDataRequestResponse(request, LiveDataRequestResponse.Result.OK, null));
			// The payload's first byte is the connection index, so the test can tell data of the
			// first connection, {0, 42}, from data after the reconnect, {1, 42}.
			send(out, new EventWithData(stream.getEvent(), stream.getType(), new byte[] { (byte) connection, 42 }));
			if (connection == 0)
				in.close();
		});
		final IOService io = new IOService();
		final BlockingQueue<byte[]> received = new LinkedBlockingQueue<byte[]>();
		provider(server, io).subscribe(stream, new ILiveDataListener() {
			@Override
			public void liveData(byte[] bytes) {
				received.add(bytes);
			}
		});
		// The IO loop runs on its own thread so this thread can wait on the queue.
		Thread loop = new Thread(() -> Asio.runIOService(io, Logger.getLogger(LiveDataProviderTCPTest.class)));
		loop.start();
		try {
			assertArrayEquals(new byte[] { 0, 42 }, received.poll(5, TimeUnit.SECONDS));
			assertArrayEquals(new byte[] { 1, 42 }, received.poll(5, TimeUnit.SECONDS));
		} finally {
			io.stop();
			server.close();
			loop.join(1000);
		}
	}

	@Test(timeout = 10000)
	public void timeOfServerComesFromUTCTimeReply() throws Exception {
		final long serverTime = 1234567890000L;
		ServerSocket server = server(1, (connection, in, out) -> {
			// Answers only a time request carrying 0; read() then blocks until the client closes
			// the connection.
			if (((UTCTime) standin.DataServer.readRecord(in)).getTime() == 0)
				send(out, new UTCTime(serverTime));
			in.read();
		});
		IOService io = new IOService();
		final long[] answer = new long[2];
		provider(server, io).getTimeOfServer(new ITimeOfServer() {
			@Override
			public void gotTimeOfServer(long utcTime, long maxError) {
				answer[0] = utcTime;
				answer[1] = maxError;
			}
		});
		// With nothing subscribed the provider closes the connection after the answer, so run() ends.
		io.run();
		server.close();
		// The reported time must not precede the server's and may exceed it by at most maxError.
		assertTrue(answer[0] >= serverTime && answer[0] - serverTime <= answer[1]);
	}

	@Test(timeout = 10000)
	public void timeRequestLostWithConnectionCanBeMadeAgainWithoutReconnect() throws Exception {
		// The first connection is closed before the time is answered; the second answers it.
		ServerSocket server = server(2, (connection, in, out) -> {
			standin.DataServer.readRecord(in);
			// Closing right after reading the request loses it; the second connection answers with
			// 1000.
			if (connection == 0)
				in.close();
			else {
				send(out, new UTCTime(1000));
				in.read();
			}
		});
		IOService io = new IOService();
		LiveDataProviderTCP provider = new LiveDataProviderTCP(io, new InetSocketAddress(InetAddress.getLoopbackAddress(), server.getLocalPort()), false, "TTCM", "pw");
		final long[] answer = new long[1];
		ITimeOfServer listener = (utcTime, maxError) -> answer[0] = utcTime;
		provider.getTimeOfServer(listener);
		io.run();
		// Asked again on the same provider after the first run() has ended; answer stays 0 unless
		// this request is answered.
		provider.getTimeOfServer(listener);
		io.run();
		server.close();
		assertTrue(answer[0] >= 1000);
	}
}
