/*
 * Runs a client data session that joins a live and a stored data provider in one
 * DataControllerAsio. Both providers and the controller share one IOService and one cached thread
 * pool. Callers register TypeControllers with add, then call run on a thread of their own. run
 * starts both feeds and drives the IO service; when that returns, it shuts the pool down and waits
 * for it. stop ends the live feed from elsewhere, and ends the stored feed too when asked.
 */
package com.gallato.clientmodule.data;

import com.cydanex.asio.IOService;
import com.cydanex.autolog.Logger;
import com.cydanex.client.io.DataControllerAsio;
import com.cydanex.client.io.TypeController;
import com.cydanex.dataflow.livedata.provider.LiveDataProviderFactory;
import com.cydanex.dataflow.storeddata.StoredDataProviderFactory;
import com.cydanex.utils.Asio;
import com.cydanex.utils.SystemUtils;
import com.cydanex.utils.Threads;

import java.io.FileNotFoundException;
import java.net.MalformedURLException;
import java.net.URI;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public class DataController implements Runnable {
	private static final Logger log = Logger.getLogger(DataController.class);

	public interface TimeListener extends DataControllerAsio.TimeListener {}

	public interface Listener extends DataControllerAsio.Listener {}

	private final DataControllerAsio controllerAsio;

	private final IOService ioService = new IOService();
	/**
	 * The pool is handed to controllerAsio below, so its threads serve the stored and live work
	 * started in run.
	 */
	private final ExecutorService executor = Executors.newCachedThreadPool(new Threads.ThreadFactory("STRD-", 4));

	public DataController(URI liveURI, URI storedURI, Listener listener) throws FileNotFoundException, MalformedURLException {
		// Both providers are built from their URIs on the same ioService, so all their IO is
		// driven by the Asio.runIOService call in run.
		controllerAsio = new DataControllerAsio(ioService, executor,
			LiveDataProviderFactory.createFromUri(
				liveURI,
				ioService,
				"TTCM", SystemUtils.globalUUID.toString()
			),
			StoredDataProviderFactory.createFromUri(
				storedURI, ioService),
			listener);
	}

	public boolean hasLiveData() {
		return controllerAsio.hasLiveData();
	}

	public boolean hasStoredData() {
		return controllerAsio.hasStoredData();
	}

	public void add(TypeController controller) {
		this.controllerAsio.add(controller);
	}

	public void remove(TypeController controller) {
		this.controllerAsio.remove(controller);
	}

	public void run() {
		this.controllerAsio.startLive();
		this.controllerAsio.startStored();

		Thread.currentThread().setPriority(Thread.NORM_PRIORITY);
		// This line is reached only after both feeds have been started, so their IO is handled on
		// this thread.
		Asio.runIOService(ioService, log);

		try {
			// shutdown refuses new tasks but lets tasks already submitted finish.
			executor.shutdown();
		} catch (Exception e) {
			log.warn("Error during executor shutdown", e);
		}

		try {
			// Waits at most 300 seconds. Any exception, interruption included, is swallowed, so
			// run can return while tasks are still running.
			executor.awaitTermination(300, TimeUnit.SECONDS);
		} catch (Exception e) {}
	}

	public void getUtcTime(TimeListener callback) {
		controllerAsio.getUtcTime(callback);
	}

	public void stop(boolean all) {
		// With all false, the stored feed keeps running and only live data stops.
		controllerAsio.stopLive();
		if (all) {
			controllerAsio.stopStored();
		}
	}
}
