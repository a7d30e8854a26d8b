/*
 * Runs the live and stored data feeds of a DataControllerAsio on one shared IOService and one
 * cached thread pool, both built from the URIs given to the constructor. run() is meant for its
 * own thread: it starts both feeds, marks the controller started, answers any UTC-time request
 * made earlier, then blocks in the IO service loop and shuts the pool down after that loop
 * returns. run() and getUtcTime share the started flag and the pending listener under this
 * object's lock, so a request made before run() is answered once run() gets there. stop() ends
 * live data, and stored data only when told to wait for disconnects.
 */
package com.gallato.clientmodule.data;

import com.cydanex.asio.IOService;
import com.cydanex.autolog.Logger;
import com.cydanex.client.io.DataControllerAsio;
import com.cydanex.client.io.TypeController;
import com.cydanex.dataflow.livedata.provider.ILiveDataProvider;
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

public class DataController implements Runnable
{
    private static final Logger log = Logger.getLogger(DataController.class);
    
    /** Simple interface for getting the time from the live server. */
    public static interface TimeListener extends DataControllerAsio.TimeListener
    {
    }
    
    /** Listener for the data controller. */
    public static interface Listener extends DataControllerAsio.Listener
    {
    }
    
    private final IOService ioService = new IOService();
    private final DataControllerAsio asioController;
    /**
     * Handed to the asio controller and shut down at the end of run(), so after run() returns it
     * accepts no new tasks.
     */
    private final ExecutorService executor = Executors.newCachedThreadPool(new Threads.ThreadFactory("STRD-", 4));
    /**
     * Written and read only while holding this object's lock, together with started.
     */
    private TimeListener timeListener;
    private boolean started;
    
    /** Constructor. */
    public DataController(URI liveUri, URI storedUri, Listener listener) throws FileNotFoundException, MalformedURLException
    {
        // The live provider and the stored provider are given the same ioService, so both are
        // driven by the single loop that run() executes.
        ILiveDataProvider liveProvider = LiveDataProviderFactory.createFromUri(liveUri, ioService, "TTCM", SystemUtils.globalUUID.toString());
        asioController = new DataControllerAsio(ioService, executor, liveProvider,
                                                StoredDataProviderFactory.createFromUri(storedUri, ioService), listener);
    }
    
    public boolean hasLiveData()
    {
        return asioController.hasLiveData();
    }
    
    public boolean isLiveConnected()
    {
        return asioController.isLiveConnected();
    }
    
    public boolean hasStoredData()
    {
        return asioController.hasStoredData();
    }
    
    public void add(TypeController typeController)
    {
        asioController.add(typeController);
    }
    public void remove(TypeController typeController)
    {
        asioController.remove(typeController);
    }
    
    @Override
    public void run()
    {
        asioController.startLive();
        asioController.startStored();
        
        Thread.currentThread().setPriority(Thread.NORM_PRIORITY);
        
        // The flag is set and the pending listener read under the same lock as getUtcTime, so a
        // call cannot store a listener after this block has already checked for one, which would
        // lose that request.
        synchronized (this)
        {
            started = true;
            if (timeListener != null)
            {
                asioController.getUtcTime(timeListener);
            }
        }
        
        // Blocks this thread; the executor is shut down only after the IO service loop returns.
        Asio.runIOService(ioService, log);
        
        try
        {
            executor.shutdown();
        }
        catch (Exception ex)
        {
            log.warn("Error during executor shutdown", ex);
        }
        
        try
        {
            // Waits at most 300 seconds for running tasks to finish; a timeout or an interrupt is
            // ignored and run() simply returns.
            executor.awaitTermination(300, TimeUnit.SECONDS);
        }
        catch (Exception ex)
        {
        }
    }
    
    /**
     * Before run() has started live data the listener is only remembered, and run() uses it later;
     * a second call before run() replaces the first listener.
     */
    public synchronized void getUtcTime(TimeListener listener)
    {
        if (started)
        {
            asioController.getUtcTime(listener);
        }
        else
        {
            timeListener = listener;
        }
    }
    
    /**
     * With waitForDisconnects false only the live feed is stopped and stored data keeps running.
     */
    public void stop(boolean waitForDisconnects)
    {
        asioController.stopLive();
        
        if (waitForDisconnects)
        {
            asioController.stopStored();
        }
    }
}
