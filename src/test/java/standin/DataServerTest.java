package standin;

import static org.junit.Assert.assertEquals;

import com.cydanex.utils.TimeUtils;
import com.gallato.clientmodule.Event;
import com.gallato.clientmodule.data.CompetitorPositionData;
import com.gallato.clientmodule.data.DataController;
import com.gallato.clientmodule.setup.KeyValue;

import java.io.File;
import java.net.URI;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

public class DataServerTest {

	@Test(timeout = 10000)
	public void pastItemComesStoredAndFutureItemLive() throws Exception {
		UUID event = UUID.randomUUID(), comp = UUID.randomUUID();
		File dir = Files.createTempDirectory("standin").toFile();
		File stored = new File(dir, "stored");
		long now = System.currentTimeMillis() / 1000 * 1000;
		String pos = "pos,%s," + comp + ",10.1,54.4,12,90,%d";
		File data = new File(dir, "data.txt");
		Files.write(data.toPath(), Arrays.asList("event," + event, String.format(pos, TimeUtils.formatDate(now - 60000), 1),
				String.format(pos, TimeUtils.formatDate(now + 2000), 2)));
		File params = new File(dir, "event.txt");
		Files.write(params.toPath(), Arrays.asList("EventID:" + event, "Comp1UUID:" + comp, "Comp1Name:Alpha"));
		Event e = KeyValue.setup(params.toURI().toURL());

		DataServer server = new DataServer(data, stored, 0);
		server.start();
		final BlockingQueue<String> received = new LinkedBlockingQueue<String>();
		DataController controller = new DataController(new URI("tcp://127.0.0.1:" + server.getPort()), stored.toURI(),
				new DataController.Listener() {
					public void liveDataConnected() {}
					public void liveDataDisconnected() {}
					public void liveDataConnectError(String error) {}
					public void storedDataBegin() {}
					public void storedDataEnd() {}
					public void storedDataProgress(float rel) {}
					public void storedDataError(String error) {}
					public void stopped() {}
				});
		controller.add(CompetitorPositionData.subscribe(e, (c, d, live) -> received.add(c.getName() + " " + d.getOffset() + " " + live),
				0, Long.MAX_VALUE));
		Thread t = new Thread(controller);
		t.start();
		try {
			assertEquals("Alpha 1.0 false", received.poll(4, TimeUnit.SECONDS));
			assertEquals("Alpha 2.0 true", received.poll(4, TimeUnit.SECONDS));
		} finally {
			controller.stop(true);
			server.close();
			t.join(2000);
		}
	}
}
