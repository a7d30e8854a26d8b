package com.cydanex.client.io;

import com.cydanex.autolog.Logger;
import com.cydanex.dataflow.data.DataStartStopTimes;
import com.cydanex.dataflow.protocol.TypeDescriptor;
import com.cydanex.utils.TimeUtils;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * Adds to the latest-data stream a start time polled once a minute from a URL.
 */
public class RaceTimeController extends LatestDataController
{
  // Logger definition
  private static final Logger log = Logger.getLogger(RaceTimeController.class);

  // Thread polling the race start time
  private RaceStartTimeReader reader;

  public RaceTimeController (String raceTimeUrl, TypeDescriptor type, ILatestDataReceiver receiver) {
    super(type, receiver);

    // No polling thread is started without a race on the type or without a URL; a malformed URL is
    // only logged.
    if (type.getRace() != null && raceTimeUrl != null) {
      try {
        URL rstUrl = new URL(raceTimeUrl);
        reader = new RaceStartTimeReader(rstUrl);
        reader.setDaemon(true);
        reader.start();
      }
      catch (MalformedURLException me) {
        log.error("Impossible to get the RaceStartTime file in " + raceTimeUrl);
      }
    }
  }

  /**
   * {@inheritDoc}
   */
  public synchronized void stopLive() {
    // Only stopLive ends the poller, so a thread started here keeps running if live data is never
    // started and stopped; it is a daemon, so it does not keep the program running.
    super.stopLive();
    if (reader != null)
      reader.requestStop();
  }

  private final class RaceStartTimeReader extends Thread {
    private final URL url;
    /**
     * Volatile, so the polling thread sees the stop request at its next check.
     */
    private volatile boolean stopRequested = false;
    private long lastStartTime = -1;

    /**
     * Create a RaceStartTimeReader object to watch the event time
     * @param url file containing the Race Start Time in seconds
     */
    public RaceStartTimeReader(URL url) {
      super();
      this.url = url;
    }

    public final void requestStop() {
      stopRequested = true;
    }

    public final void run()
    {
      // Sleep is not interrupted, so stopping can take up to a minute.
      while (!stopRequested) {
        // Retrieve file
        try {
          BufferedReader in = new BufferedReader(new InputStreamReader(url.openStream()));

          String inputLine = null;
          long newSt = 0;

          try (in) {
            // An empty or missing first line is taken as start time 0; text that is not a number
            // throws and is only logged.
            if ((inputLine = in.readLine()) != null && !inputLine.equals("")) {
              // The file holds seconds; times 1000 gives milliseconds, for example 1700 becomes
              // 1700000.
              newSt = Long.parseLong(inputLine) * 1000;
            }
          }

          // Only sends an update when the time has changed; the first read always sends, since the
          // initial value is -1.
          if (lastStartTime != newSt) {
            DataStartStopTimes startStopTimes = new DataStartStopTimes(TimeUtils.getUTCTime(), newSt, 0);
            receiver.latestData(startStopTimes.getDataLatestBytes(), true);
            lastStartTime = newSt;
          }

        }
        catch (Exception e) {
          log.error("Error retrieving the RaceStartTime", e);
        }
        // sleep 1 minute
        try { Thread.sleep(60 * 1000); } catch (Exception e2) {}
      }
    }
  }
}
