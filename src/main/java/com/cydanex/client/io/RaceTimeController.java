/*
 * Feeds a race start time into the latest-data flow alongside the inherited controller behaviour.
 * When the descriptor names a race and a file location is given, a background thread reads the
 * first line of that URL every 60 seconds. It sends a DataStartStopTimes record to the receiver
 * whenever the value differs from the last one sent. startLive starts the poller, or builds a
 * fresh one after an earlier run, and stopLive cancels it.
 */
package com.cydanex.client.io;

import com.cydanex.autolog.Logger;
import com.cydanex.dataflow.data.DataStartStopTimes;
import com.cydanex.dataflow.livedata.provider.ILiveDataProvider;
import com.cydanex.dataflow.protocol.TypeDescriptor;
import com.cydanex.utils.TimeUtils;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

public class RaceTimeController extends LatestDataController {

    private static final Logger logger = Logger.getLogger(RaceTimeController.class);

    private class StartTimeFilePoller extends Thread {

        private static final int SECONDS_TO_WAIT = 60;

        private final URL raceStartTimeFile;
        /**
         * Set by another thread; volatile, so the poller sees it at its next check.
         */
        private volatile boolean isCancelled = false;
        /**
         * Starting at -1 means the first successful read is always sent, even when an empty file
         * yields 0.
         */
        private long previousStartTime = -1;

        public StartTimeFilePoller(URL raceStartTimeFile) {
            this.raceStartTimeFile = raceStartTimeFile;
        }

        public void cancel() {
            this.isCancelled = true;
        }

        public void run() {
            // The flag is checked only between polls, so after cancel the thread can sleep up to
            // 60 seconds before it exits.
            while (!this.isCancelled) {
                try {
                    URLConnection connection = this.raceStartTimeFile.openConnection();
                    connection.setUseCaches(false);
                    BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));

                    String line = "";
                    // A missing or empty first line leaves 0 here, which is sent as a change if
                    // the last value was nonzero. A line "1000" gives 1000000.
                    long startTime = 0;
                    try (reader) {
                        if ((line = reader.readLine()) != null && !line.equals("")) {
                            // file holds the start in UNIX time in seconds; convert to milliseconds.
                            startTime = Long.valueOf(line) * 1000;
                        }
                    }

                    // Only if the startTime has really changed we communicate the value to the UI
                    if (this.previousStartTime != startTime) {
                        // The arguments are the current UTC time, the start time in milliseconds
                        // and 0.
                        DataStartStopTimes dataStartStopTimes = new DataStartStopTimes(TimeUtils.getUTCTime(), startTime, 0);
                        receiver.latestData(dataStartStopTimes.getDataLatestBytes(), true);
                        this.previousStartTime = startTime;
                    }
                } catch (Exception ex) {
                    // A failed connection or a non-numeric line lands here, and previousStartTime
                    // is unchanged, so a later good read is still sent.
                    logger.error("Error retrieving the RaceStartTime", ex);
                }
                try {
                    Thread.sleep(SECONDS_TO_WAIT * 1000);
                } catch (Exception ex) { /* do nothing */ }
            }
        }
    }

    private StartTimeFilePoller startTimeFilePoller;

    public RaceTimeController(String raceStartTimeFile, TypeDescriptor typeDescriptor,
            ILatestDataReceiver receiver) {
        super(typeDescriptor, receiver);

        // Without a race or a file, no poller exists and the live methods only delegate to the
        // superclass.
        if ((typeDescriptor.getRace() != null)
                && (raceStartTimeFile != null)) {
            try {
                URL startTimeURL = new URL(raceStartTimeFile);
                startTimeFilePoller = new StartTimeFilePoller(startTimeURL);
            } catch (MalformedURLException ex) {
                // A malformed URL leaves the poller null, so polling is silently disabled.
                logger.error("Impossible to get the RaceStartTime file in " + raceStartTimeFile);
            }
        }
    }

    @Override
    synchronized public void startLive(ILiveDataProvider liveDataProvider) {
        super.startLive(liveDataProvider);
        if (startTimeFilePoller != null) {
            // A Thread can only be started once, so after stopLive a new poller polls the same file.
            if (startTimeFilePoller.getState() != Thread.State.NEW)
                startTimeFilePoller = new StartTimeFilePoller(startTimeFilePoller.raceStartTimeFile);
            startTimeFilePoller.start();
        }
    }

    @Override
    synchronized public void stopLive() {
        super.stopLive();
        if (startTimeFilePoller != null) {
            // cancel does not interrupt, so the thread finishes its current sleep before it stops.
            startTimeFilePoller.cancel();
        }
    }

    @Override
    public String toString() {
        return "RaceTimeController: " + descriptor.toString();
    }
}
