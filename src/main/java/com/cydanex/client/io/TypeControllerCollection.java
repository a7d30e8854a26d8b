/*
 * Keeps a list of type controllers and starts or stops their live and stored data as a group,
 * applying the current started state to controllers that are added or removed later. Each
 * controller gets its own StoredProgressRelay for a stored run. The relays merge per-controller
 * progress into running totals and nest begin and end, so the shared progress listener sees one
 * begin when the first fetch starts and one end when the last one finishes. All relays synchronize
 * on the progress listener, which guards storedDepth and the totals.
 */
package com.cydanex.client.io;

import com.cydanex.dataflow.livedata.provider.ILiveDataProvider;
import com.cydanex.dataflow.livedata.tcp.provider.LiveDataProviderTCP;
import com.cydanex.dataflow.storeddata.IStoredDataProvider;

import java.util.Collection;
import java.util.LinkedList;
import java.util.concurrent.Executor;

public class TypeControllerCollection
{
  // Attributes
  private final Collection<TypeController> controllers = new LinkedList<TypeController>();

  private final ILiveDataProvider       liveProvider;
  private final IStoredDataProvider     storedProvider;
  private final Executor                executor;
  private final IStoredDataProgress     progressListener;

  private boolean liveStarted  = false;
  private boolean storedStarted = false;
  /**
   * Number of controllers with a fetch running; shared by all relays and only touched while
   * holding the progressListener lock, or by startStored while no relay is in use.
   */
  private int storedDepth = 0;

  /**
   * These hold sums over all controllers of their latest attained and total values; each relay
   * adds only the change since its own last report.
   */
  private long totalProgress = 0;
  private long totalLength   = 0;

  private final class StoredProgressRelay implements IStoredDataProgress
  {
    private long lastProgress = 0;
    private long lastLength   = 0;



    @Override
    public final void progress (long attained, long total)
    {
      if (progressListener == null)
        return;

      synchronized (progressListener)
      {
        // Only the change since this controller's previous report is added. E.g. one relay reports
        // 30/100 and then 50/100, and another reports 10/40: the totals go 30/100, 50/100, 60/140.
        totalProgress += attained - lastProgress;
        totalLength   += total - lastLength;

        lastProgress = attained;
        lastLength   = total;

        progressListener.progress (totalProgress, totalLength);
      }
    }



    @Override
    public final void begin()
    {
      if (progressListener == null)
        return;

      synchronized (progressListener)
      {
        // Only the first of the concurrent fetches signals begin, and end fires only when the
        // depth returns to zero.
        if (storedDepth == 0)
          progressListener.begin();

        ++ storedDepth;
      }
    }



    @Override
    public final void end()
    {
      if (progressListener == null)
        return;

      synchronized (progressListener)
      {
        -- storedDepth;

        if (storedDepth == 0)
          progressListener.end();
      }
    }



    @Override
    public final void error (String message)
    {
      if (progressListener == null)
        return;

      synchronized (progressListener)
      {
        progressListener.error (message);
      }
    }
  }



  public TypeControllerCollection (ILiveDataProvider liveProvider, IStoredDataProvider storedProvider, Executor executor, IStoredDataProgress progressListener)
  {
    this.liveProvider    = liveProvider;
    this.storedProvider  = storedProvider;
    this.executor        = executor;
    this.progressListener = progressListener;
  }



  public boolean hasLiveData()
  {
    return this.liveProvider != null;
  }



  public boolean isLiveConnected()
  {
    // Only a TCP provider reports a real connection state; any other provider, and null, counts as
    // connected.
    if (this.liveProvider instanceof LiveDataProviderTCP) {
      final LiveDataProviderTCP liveProvTcp = (LiveDataProviderTCP) liveProvider;
      return liveProvTcp.getState() == LiveDataProviderTCP.State.Connected;
    }
    else {
      return true;
    }
  }



  public boolean hasStoredData()
  {
    return storedProvider != null;
  }



  public synchronized void add (TypeController c)
  {
    controllers.add (c);

    // A controller added while a mode is running is started at once with the same providers and a
    // fresh relay.
    if (liveStarted)
      c.startLive (liveProvider);

    if (storedStarted)
      c.startStored (storedProvider, executor, new StoredProgressRelay());
  }



  public synchronized void remove (TypeController c)
  {
    // The controller is stopped only for the modes currently started, and only then dropped from
    // the list.
    if (liveStarted)
      c.stopLive();

    if (storedStarted)
      c.stopStored();

    controllers.remove (c);
  }



  public synchronized void startLive()
  {
    // A repeated start is ignored, and so is a start when there is no provider.
    if (!hasLiveData() || liveStarted)
      return;

    liveStarted = true;

    for (TypeController c : controllers)
      c.startLive (liveProvider);
  }



  public synchronized void startStored()
  {
    if (!hasStoredData() || storedStarted)
      return;

    storedStarted = true;

    // A fetch stopped in mid-run never ends on its old relay, so the last run's counts are dropped.
    storedDepth   = 0;
    totalProgress = 0;
    totalLength   = 0;

    for (TypeController c : controllers)
      c.startStored (storedProvider, executor, new StoredProgressRelay());
  }



  public synchronized void stopLive()
  {
    if (!hasLiveData() || !liveStarted)
      return;

    liveStarted = false;

    for (TypeController c: controllers)
      c.stopLive();
  }



  public synchronized void stopStored()
  {
    if (!hasStoredData() || !storedStarted)
      return;

    storedStarted = false;

    for (TypeController c : controllers)
      c.stopStored();
  }
}
