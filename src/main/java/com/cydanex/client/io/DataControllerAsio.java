package com.cydanex.client.io;

import com.cydanex.asio.IHandleCustomCallback;
import com.cydanex.asio.IOService;
import com.cydanex.asio.Timer;
import com.cydanex.dataflow.livedata.provider.IConnectionListener;
import com.cydanex.dataflow.livedata.provider.ILiveDataProvider;
import com.cydanex.dataflow.livedata.provider.ITimeOfServer;
import com.cydanex.dataflow.storeddata.IStoredDataProvider;
import com.cydanex.utils.Asio;

import java.util.concurrent.Executor;

/**
 * DataControllerAsio: Controls the live and stored data of a collection of TypeControllers, keeping the ASIO service
 * running while live or stored data is active.
 *
 * Connection and stored data progress events are forwarded to a single Listener.
 */
public class DataControllerAsio
{
  /**
   * Receives live connection events and stored data progress relayed by DataControllerAsio; calls
   * may come from provider or executor threads.
   */
  public interface Listener
  {
    void liveDataConnected();
    void liveDataDisconnected();
    void liveDataConnectError (String error);

    void storedDataBegin();
    void storedDataEnd();
    void storedDataProgress (float rel);
    void storedDataError (String error);

    void stopped();
  }



  public interface TimeListener
  {
    void gotUtcTime (long timeUtc, long pingTime);
  }


  private final TypeControllerCollection controllers;
  private final IOService                ioService;
  private final DataEventForwarder       relay;
  private final ILiveDataProvider        liveProvider;
  private final Listener                 listener;

  private Timer liveTimer;
  private Timer storedTimer;



  /**
   * Sits between the providers and the Listener, and tracks live and stored activity so stored
   * data stops itself once live is off and no fetch is pending.
   */
  private final class DataEventForwarder implements IStoredDataProgress, IConnectionListener
  {
    private boolean liveActive  = false;
    private boolean storedActive = false;

    /**
     * Count of begin() calls not yet matched by end(); stopStoredIfIdle only acts when it is back
     * to zero.
     */
    private int storedDepth = 0;



    // IConnectionListener methods simply forward the event to the associated Listener
    @Override
    public final void connected()
    {
      DataControllerAsio.this.listener.liveDataConnected();
    }

    @Override
    public final void disconnected()
    {
      DataControllerAsio.this.listener.liveDataDisconnected();
    }

    @Override
    public final void connectError (String error)
    {
      // Unlike begin, end and progress, this does not check for a null listener; the relay is only
      // registered for connection events when a listener exists.
      listener.liveDataConnectError (error);
    }



    protected final synchronized void markLiveStarted()
    {
      liveActive = true;
    }

    protected final synchronized void markLiveStopped()
    {
      liveActive = false;
      stopStoredIfIdle();
    }

    /**
     * Checks right away so a stored run started while live is off and with no fetch pending is
     * stopped again by the IO thread.
     */
    protected final synchronized void markStoredStarted()
    {
      storedActive = true;
      stopStoredIfIdle();
    }

    /**
     * Resets the depth so a run stopped in mid-fetch does not leave a stale count for the next
     * start.
     */
    protected final synchronized void markStoredStopped()
    {
      storedActive = false;
      storedDepth  = 0;
    }



    // IStoredDataProgress methods forward the event to the associated Listener
    @Override
    public final synchronized void begin()
    {
      if (listener != null)
        listener.storedDataBegin();

      ++ storedDepth;
    }

    @Override
    public final synchronized void end()
    {
      // Decrement comes before the listener call so stopStoredIfIdle below sees the updated count.
      -- storedDepth;

      if (listener != null)
        listener.storedDataEnd();

      stopStoredIfIdle();
    }

    @Override
    public final synchronized void progress (long attained, long total)
    {
      if (listener != null)
        listener.storedDataProgress (1.f * attained/total);
    }



    /**
     * Called while holding the relay lock, and from end() also a controller's lock, while stopStored
     * takes the outer object's lock and then those; so the stop is left to the IO thread, which
     * takes the outer lock first and checks again.
     */
    private void stopStoredIfIdle()
    {
      // Stop the stored data once live data is off and all stored data fetches have ended.
      if (isIdle())
        ioService.add_custom_callback (new IHandleCustomCallback() { public final void handle_custom_callback()
          {
            synchronized (DataControllerAsio.this)
            {
              if (isIdle())
                stopStored();
            }
          }});
    }

    private synchronized boolean isIdle()
    {
      return !liveActive && storedActive && (storedDepth == 0);
    }



    @Override
    public final synchronized void error (String message)
    {
      if (listener != null)
        listener.storedDataError (message);
    }
  }



  public DataControllerAsio (IOService ioService, Executor executor, ILiveDataProvider liveProvider, IStoredDataProvider storedProvider, Listener listener)
  {
    this.ioService     = ioService;
    this.relay         = new DataEventForwarder();
    this.liveProvider  = liveProvider;
    this.listener      = listener;
    this.controllers   = new TypeControllerCollection (liveProvider, storedProvider, executor, relay);
  }



  public boolean hasLiveData()
  {
    return controllers.hasLiveData();
  }



  public boolean isLiveConnected()
  {
    return controllers.isLiveConnected();
  }



  public boolean hasStoredData()
  {
    return controllers.hasStoredData();
  }



  public void add (TypeController c)
  {
    controllers.add (c);
  }



  public void remove (TypeController c)
  {
    controllers.remove (c);
  }



  /**
   * Does nothing when live data has not been started, so timeListener is never called in that
   * case.
   */
  public synchronized void getUtcTime (final TimeListener timeListener)
  {
    if (liveTimer == null)
      return;

    liveProvider.getTimeOfServer (new ITimeOfServer() { public final void gotTimeOfServer (long timeUtc, long pingTime)
      {
        timeListener.gotUtcTime (timeUtc, pingTime);
      }});
  }



  public synchronized boolean startLive()
  {
    if (!hasLiveData())
      return false;

    // Keeps the IO service running while live data is active; the timer is cancelled in stopLive.
    liveTimer = Asio.keepRunning (ioService);
    controllers.startLive();

    // The relay is only registered when there is a listener to forward to, so connectError never
    // reaches a null listener.
    if (liveProvider != null && listener != null)
      liveProvider.addConnectionListener (relay);

    relay.markLiveStarted();

    return true;
  }



  /**
   * Returns false when live was never started; listener.stopped() fires only once both live and
   * stored are off.
   */
  public synchronized boolean stopLive()
  {
    if (liveTimer == null)
      return false;

    controllers.stopLive();

    if (liveProvider != null && listener != null)
      liveProvider.removeConnectionListener (relay);

    // The timer is cancelled after the controllers stop, so the IO service keeps running while
    // they shut down.
    Asio.cancelTimer (ioService, liveTimer);

    // Clearing the live flag may stop stored data too, if no fetch is pending.
    relay.markLiveStopped();

    liveTimer = null;

    if (storedTimer == null && listener != null)
      listener.stopped();

    return true;
  }



  public synchronized boolean startStored()
  {
      if (!hasStoredData())
        return false;

      // Calling this twice overwrites storedTimer, and only the last timer is cancelled by
      // stopStored.
      storedTimer = Asio.keepRunning (ioService);
      controllers.startStored();

      relay.markStoredStarted();

      return true;
  }



  /**
   * Returns false when stored was not running; it can also be entered from the relay once stored
   * data goes idle.
   */
  public synchronized boolean stopStored()
  {
    if (storedTimer == null)
      return false;

    controllers.stopStored();

    Asio.cancelTimer (ioService, storedTimer);

    relay.markStoredStopped();

    storedTimer = null;

    if (liveTimer == null && listener != null)
      listener.stopped();

    return true;
  }
}
