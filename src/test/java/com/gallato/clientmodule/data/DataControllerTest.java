/*
 * Checks that a UTC time request made while DataController is still connecting gets answered. The
 * test accepts the controller's connection itself and asks for the time before replying to the
 * sign-in. It then acts as the server: it echoes the sign-in and answers any UTCTime request until
 * the callback fires.
 */
package com.gallato.clientmodule.data;

import static org.junit.Assert.assertTrue;

import com.cydanex.asio.record.RecordWriter;
import com.cydanex.client.io.LatestDataController;
import com.cydanex.dataflow.protocol.TypeDescriptor;
import com.cydanex.protocol.UTCTime;

import java.io.DataInputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

public class DataControllerTest {

	@Test(timeout = 20000)
	public void timeRequestedWhileConnectingIsAnswered() throws Exception {
		ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		DataController controller = new DataController(new URI("tcp://127.0.0.1:" + server.getLocalPort()), null, null);
		// A subscription makes run() connect
		controller.add(new LatestDataController(new TypeDescriptor(UUID.randomUUID(), 36), (d, live) -> {}));
		Thread run = new Thread(controller, "DATA");
		run.setDaemon(true);
		run.start();
		CountDownLatch answered = new CountDownLatch(1);
		try (Socket s = server.accept()) {
			// run() has started live data; the sign-in is not answered yet, so it is still connecting
			controller.getUtcTime((utc, ping) -> answered.countDown());
			DataInputStream in = new DataInputStream(s.getInputStream());
			OutputStream out = s.getOutputStream();
			// The client's own sign-in is sent back as the server's reply, which ends connecting.
			out.write(RecordWriter.allocate_and_encode(standin.DataServer.readRecord(in)).array());
			while (!answered.await(10, TimeUnit.MILLISECONDS)) {
				// Reading only when bytes are available keeps this thread from blocking, so the
				// latch is checked every 10 ms; other records are read and dropped.
				if (in.available() > 0 && standin.DataServer.readRecord(in) instanceof UTCTime) {
					out.write(RecordWriter.allocate_and_encode(new UTCTime(System.currentTimeMillis())).array());
				}
			}
			assertTrue(answered.getCount() == 0);
		} finally {
			controller.stop(true);
			server.close();
		}
	}
}
