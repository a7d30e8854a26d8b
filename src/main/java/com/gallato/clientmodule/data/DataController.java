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

/**
 * Wraps a DataControllerAsio that shares one IOService and executor; run() drives all IO on the
 * calling thread until the service finishes, then shuts the executor down.
 */
public class DataController implements Runnable {

    private static final Logger logger = Logger.getLogger(DataController.class);

    private final DataControllerAsio controller;
    private final IOService service = new IOService();
    /**
     * Stored-data worker threads run one step below normal priority, so they yield to the IO
     * thread, which run() resets to normal.
     */
    private final ExecutorService executor = Executors.newCachedThreadPool(new Threads.ThreadFactory("STRD-", Thread.NORM_PRIORITY - 1));
    /**
     * Holds the most recent getUtcTime request made before run() has started live data; only one
     * is kept, so a later call replaces an earlier one.
     */
    private TimeListener timeListenerInQueue;
    /** Set by run() once live data is started; guarded by this. */
    private boolean started;

    /**
     * Creates a new instance
     *
     * @param liveUri     Live data stream to listen
     * @param storedUri   Stored data stream to listen
     * @param listener    Listener to receive notifications from the data stream
     */
    public DataController(URI liveUri, URI storedUri, Listener listener) throws FileNotFoundException, MalformedURLException {
        this.controller = new DataControllerAsio(
            this.service,
            this.executor,
            LiveDataProviderFactory.createFromUri(liveUri, this.service, "TTCM", SystemUtils.globalUUID.toString()),
            StoredDataProviderFactory.createFromUri(storedUri, this.service),
            listener
        );
    }

    public boolean hasLiveData(){
        return controller.hasLiveData();
    }

    public boolean isLiveConnected(){
        return controller.isLiveConnected();
    }

    public boolean hasStoredData(){
        return controller.hasStoredData();
    }

    public void add(TypeController typeController){
        controller.add(typeController);
    }

    public void remove(TypeController typeController){
        controller.remove(typeController);
    }

    @Override
    public void run() {
        // Start live data IO
        controller.startLive();
        // Start stored data IO
        controller.startStored();
        // Run IO service
        Thread.currentThread().setPriority(Thread.NORM_PRIORITY);
        // A queued time request is handed over here, before the IO service runs; later requests
        // go straight to the controller, which sends them once connected.
        synchronized (this) {
            started = true;
            if (timeListenerInQueue != null) {
                controller.getUtcTime(timeListenerInQueue);
            }
        }
        Asio.runIOService(this.service, logger);
        // Shutdown the executor
        try {
            this.executor.shutdown();
        } catch (Exception ex) {
            logger.warn("Error during executor shutdown", ex);
        }
        try {
            // Waits at most 300 seconds for stored-data tasks; an interrupt ends the wait silently
            // and run() returns anyway.
            this.executor.awaitTermination(300L, TimeUnit.SECONDS);
        } catch (Exception ignore) {
            // Interrupted
        }
    }

    public synchronized void getUtcTime(TimeListener timeListener) {
        if (this.started) this.controller.getUtcTime(timeListener);
        else this.timeListenerInQueue = timeListener;
    }

    /**
     * Live IO always stops; stored data keeps loading unless abortStored is true, so run() may not
     * return until it completes.
     */
    public void stop(boolean abortStored) {
        this.controller.stopLive();
        if (abortStored) {
            this.controller.stopStored();
        }
    }

    public static interface TimeListener extends DataControllerAsio.TimeListener {
    }

    public static interface Listener extends DataControllerAsio.Listener {
    }
}
