package com.cydanex.client.gui;

import com.cydanex.autolog.Logger;
import com.cydanex.utils.TimeUtils;
import com.cydanex.client.data.ClientParameters;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.ListIterator;

import javax.swing.Timer;

/**
 * Timer main class, creates a periodic timer interrupt allowing update of a
 * race-component.
 */
public class MTTimer implements ActionListener, Runnable
{
  private final static Logger logger = Logger.getLogger(MTTimer.class);

  
  public static final int TIMER_LIVE = 1; // Show live times 
  public static final int TIMER_REPLAY_CLOCKTIME = 2;  // Show clock time
  public static final int TIMER_REPLAY_RACETIME = 3;  // Show replay time
  
  private int timerMode = TIMER_LIVE; // Default time mode in live mode
  private boolean replayClockTime = true; // If in replay mode, show replay clocktime as default
  // Time keys
  private long raceStartTime; // Start-time of the overall race incl all legs etc
  private long raceEndTime; // End-time of the overall race incl all legs etc
  private long eventStartTime; // Start of the timer (outside the race)
  private long eventEndTime; // End time of the timer (outside the race)
  private long raceDuration; // The duration of the race in milli secs
  private long clockTime; // Current time in real world time since 1970 in milli secs
  private long raceTime; // Current time in milli secs since 0:00 of the race
  private long timeZone = 0; // Timezone offset in milli secs from UTC timezone
  private long liveDelayOffset = 0; // Milli secs of delayed live display 
  private long clockCalibrationOffset = 0;  // Clock offset to UTC detected on server
  private boolean eventStartSet = true;

  // Timer-stuff
  private long updateIntervalMillis = 125;  // Milli secs between updates - 8 fps;
  private int replaySpeedup = 5;  // Normal replay speedup so the ends doesn't take too long
  private long lastNotifiedTime = -1; 
  private long weatherTime = 0;
  private boolean weatherRunning;
  private int weatherSpeedup = 60 * 60 * 4; // 4 hours / second

  // Timer variables
  private boolean replayRunning = false;
  private Timer swingTimer;
  private LinkedList<TimerModeListener> timerModeListeners;
  private LinkedList<ITimeUpdateListener> timeUpdateListeners = new LinkedList<ITimeUpdateListener>();
  private HashMap<ITimeUpdateListener, Long> listenerIntervals;
  private HashMap<ITimeUpdateListener, Long> lastListenerNotifyTimes;

  /**
   * The Swing timer fires every updateIntervalMillis once init() starts it; listeners are notified
   * from its callback.
   */
  public MTTimer()
  {
    clockTime = TimeUtils.getUTCTime();

    // Init to start of race
    raceTime = 0;    
    swingTimer = new Timer((int) updateIntervalMillis, this);
    timerModeListeners = new LinkedList<TimerModeListener>();
    listenerIntervals = new HashMap<ITimeUpdateListener, Long>();
    lastListenerNotifyTimes = new HashMap<ITimeUpdateListener, Long>();
  }

  public void weatherStartTimer()
  {
    weatherRunning = true;
  }

  public void weatherStopTimer()
  {
    weatherRunning = false;
  }

  /**
   *
   * @return true if weather timer is running, false if not (perhaps off)
   */
  public boolean isWeatherTimerRunning()
  {
    return weatherRunning;
  }

  public void weatherResetTimer()
  {
    weatherTime = 0;
  }

  public void setWeatherTime(long weatherTime)
  {
    this.weatherTime = weatherTime;
  }

  public void init()
  {
    swingTimer.start();
  }

  public void SetUpdatesPerSecond(double updates)
  {
    // Integer division of the interval: 8 updates per second gives 125 ms, 3 gives 333 ms. Zero
    // updates yields an infinite double cast to Long.MAX_VALUE, which the int cast below turns
    // into -1.
    updateIntervalMillis = (long) (1000 / updates);
    swingTimer.setDelay((int) updateIntervalMillis);
  }

  public double GetUpdatesPerSecond()
  {
    return 1000.0 / updateIntervalMillis;
  }

  public void startTimer()
  {
    replayRunning = true;
  }

  public void stopTimer()
  {
    replayRunning = false;
  }

  /**
   * Returns true if timer is running, false if not (perhaps off)
   */
  public boolean isReplayTimerRunning()
  {
    return replayRunning;
  }

  public void resetTimer()
  {
    clockTime = eventStartTime;
    raceTime = 0;    
  }

  /**
   * Calibrates the timer against server-clock
   * @param correctTime Correct UTC time
   */
  public void calibrateTimer(long correctTime)
  {
    // Offset is server UTC minus local UTC; later reads add it back, so a clock 2000 ms behind the
    // server gives +2000.
    clockCalibrationOffset = correctTime - TimeUtils.getUTCTime();
    if ( logger.isInfoEnabled() )
    {
      logger.info("Time calibrated, correct UTC time is: " +
                  TimeUtils.formatDate(currentTimeMillisUTC()));
    }
  }

  /**
   * Calculates the current universal time (GMT/UTC) in milli seconds since 1.
   * January 1970, corrected by the offset found in calibrateTimer method.  
   */
  public long currentTimeMillisUTC()
  {
    return TimeUtils.getUTCTime() + clockCalibrationOffset;
  }


  public void setTimerModeReplayClockTime(boolean isReplayClockTime)
  {
    replayClockTime = isReplayClockTime;
    setTimerModeReplay();
  }

  public void setTimerModeLive()
  {
    timerMode = TIMER_LIVE;
    notifyOnTimeUpdate(true);
    updateTimeModeListeners();
  }

  public void setTimerModeReplay()
  {
    if (replayClockTime)
    {
      timerMode = TIMER_REPLAY_CLOCKTIME;      
    }
    else
    {
      timerMode = TIMER_REPLAY_RACETIME;
    }    
    notifyOnTimeUpdate(true);
    updateTimeModeListeners();
  }

  /**
   * Direct set time mode
   * @param mode
   */
  public void setTimerMode( int mode )
  {
    // Any int is stored; only the three TIMER_ constants select a time in notifyOnTimeUpdate,
    // others notify with 0. Live mode leaves replayClockTime unchanged.
    timerMode = mode;
    
    if ( mode == TIMER_REPLAY_CLOCKTIME )
    {
      replayClockTime = true;
    }
    
    if ( mode == TIMER_REPLAY_RACETIME )
    {
      replayClockTime = false;
    }
    notifyOnTimeUpdate(true);
    updateTimeModeListeners();
  }
  
  public int getTimerMode()
  {
    return timerMode;
  }

  public void setEventStartTime(long t)
  {
    // Zero means no event start; clockTime is then not pulled forward to it.
    if ( t == 0 )
    {
      eventStartSet = false;
    }
    else
    {
      eventStartSet = true;
    }
    eventStartTime = t;
    if ( eventStartSet )
    {
      if (clockTime < eventStartTime )
      {
        clockTime = eventStartTime;
        notifyOnTimeUpdate(false);
      }
    }
  }

  public void setRaceStartTime(long t)
  {
    raceStartTime = t;
  }

  public void setRaceEndTime(long t)
  {
    raceEndTime = t;
  }

  public long getRaceStartTime()
  {
    return raceStartTime;
  }

  public long getRaceEndTime()
  {
    return raceEndTime;
  }

  public long getEventStartTime()
  {
    return eventStartTime;
  }

  public boolean hasEventStartTime()
  {
    return eventStartSet;
  }

  public void setEventEndTime(long t)
  {
    eventEndTime = t;
    // The end time always clamps clockTime, even when it is 0 or not yet set.
    if ( clockTime > eventEndTime )
    {
      clockTime = eventEndTime;
      notifyOnTimeUpdate(false);
    }
  }

  public long getEventEndTime()
  {
    return eventEndTime;
  }

  public void setRaceDuration(long t)
  {
    raceDuration = t;
  }
  
  public long getRaceDuration()
  {
    return raceDuration;
  }

  public void setClockTime(long t)
  {
    clockTime = t;
    notifyOnTimeUpdate(false);
  }
  
  public long getClockTime()
  {
    return clockTime;
  }
  
  public void setRaceTime(long t)
  {
    raceTime = t;
    notifyOnTimeUpdate(false);
  }

  public long getRaceTime()
  {
    return raceTime;
  }
  
  public void setTimeZone(long t)
  {
    timeZone = t;
  }
  
  public long getTimeZone()
  {
    return timeZone;
  }
  
  public void setReplaySpeedup(int speedup)
  {
    replaySpeedup = speedup;
  }

  public int getReplaySpeedup()
  {
    return replaySpeedup;
  }

  /**
   * Each tick advances the replay clock by interval times speedup, e.g. 125 ms * 5 = 625 ms of
   * replay per tick. Listeners are always notified, forced only when replay advanced.
   */
  public void actionPerformed(ActionEvent ae)
  {
    boolean notify = false; 
    if (replayRunning)
    {
      if ( replayClockTime )
      {
        clockTime += updateIntervalMillis * replaySpeedup;
      }
      else
      {
        raceTime += updateIntervalMillis * replaySpeedup;
      }
      
      // Check for boundary in clocktime first
      if ( replayClockTime )
      {
        // Running past either boundary rewinds to the start and stops replay rather than wrapping
        // around.
        if ( clockTime < eventStartTime || clockTime > eventEndTime )
        {
          clockTime = eventStartTime;
          replayRunning = false; // Stop the clock
        }
      }
      else
      {
        if ( raceTime < 0 || raceTime > raceDuration )
        {
          raceTime = 0;
          replayRunning = false;
        }
      }

      notify = true;
    }
    if ( isWeatherTimerRunning() )
    {
      weatherTime += updateIntervalMillis * weatherSpeedup;

      // 5 days is 432,000,000 ms; at 125 ms * 14400 = 1,800,000 ms per tick that is 240 ticks, 30
      // s at 8 fps.
      if (weatherTime > (24L * 3600L * 1000L * 5L))  // Stop after 5 days
      {
        weatherTime = 0;
        weatherRunning = false;
      }
    }
    notifyOnTimeUpdate( notify );
  }

  public long getWeatherTime()
  {
    return weatherTime;
  }

  /**
   * Runs ticks on the calling thread forever, as an alternative to the Swing timer; the loop never
   * exits.
   */
  public void run()
  {
    long tstart = System.currentTimeMillis();
    do
    {
      long time1 = System.currentTimeMillis();
      actionPerformed( null );
      long time2 = System.currentTimeMillis();
      
      try
      {
        // Sleeps the remainder of the interval; if a tick overran, the negative argument throws
        // and is swallowed, so the next tick starts at once.
        Thread.sleep( updateIntervalMillis - (time2 - time1) );
      } catch (Exception e)
      {
      }

      long time3 = System.currentTimeMillis();
    }
    while (true);
  }

  /**
   * force is not read here; every listener is considered on every call. Rate-limited listeners are
   * skipped until their interval has elapsed in wall-clock time.
   */
  public void notifyOnTimeUpdate(boolean force)
  {
    long tNotify = 0;
    switch( timerMode )
    {
      case TIMER_LIVE:
        // Live time is calibrated UTC pushed back by the display delay.
        tNotify = currentTimeMillisUTC() - getLiveDelayOffset();
        break;
      case TIMER_REPLAY_CLOCKTIME:
        tNotify = clockTime;
        break;
      case TIMER_REPLAY_RACETIME:
        tNotify = raceTime;
        break; 
    }
    
    try
    {
      // A copy, so a listener may add or remove listeners from its callback.
      ListIterator lit = new LinkedList<ITimeUpdateListener>(timeUpdateListeners).listIterator();

      while (lit.hasNext())
      {
        try
        {
          ITimeUpdateListener l = (ITimeUpdateListener) lit.next();

          // Check if listers has frequency limitation
          if (listenerIntervals.containsKey(l))
          {
            if (lastListenerNotifyTimes.containsKey(l))
            {
              // check if we can notify once more
              long lastt = lastListenerNotifyTimes.get(l);
              // Interval is measured in wall-clock millis, independent of replay speedup.
              if (System.currentTimeMillis() - lastt > listenerIntervals.get(l))
              {
                // Notify time elapsed
                l.timeChanged(timerMode, tNotify);
                // Set last notify time            
                lastListenerNotifyTimes.put(l, System.currentTimeMillis());
              }
            }
            else
            {
              // First update
              l.timeChanged(timerMode, tNotify);
              // Set last notify time            
              lastListenerNotifyTimes.put(l, System.currentTimeMillis());
            }
          }
          else
          {
            l.timeChanged(timerMode, tNotify);
          }
        }
        catch ( Exception e )
        {
          // One failing listener is logged and skipped so the others still get the update.
          logger.warn("Notify on Time-update failure caught - one item failed, continuing");
          e.printStackTrace();
        }
      }
      lastNotifiedTime = tNotify;
    }
    catch ( Exception e )
    {
    }
  }

  public void addTimeUpdateListener(ITimeUpdateListener l)
  {
    timeUpdateListeners.add(l);
  }

  /**
   * Register with a maximum notify-per-milli-sec frequency
   * @param l Listener
   * @param millis each X millis we need an update
   */
  public void addTimeUpdateListener(ITimeUpdateListener l, long millis)
  {
    // A rate-limited listener is also in the plain list; removeTimeUpdateListener also drops its
    // interval and last-notify entries from the maps.
    addTimeUpdateListener(l);
    listenerIntervals.put(l, millis);
  }

  public void removeTimeUpdateListener(ITimeUpdateListener l)
  {
    timeUpdateListeners.remove(l);
    listenerIntervals.remove(l);
    lastListenerNotifyTimes.remove(l);
  }

  public void readParams(ClientParameters params, String prefix)
  {
    logger.info("MTTimer reading: " + prefix);
    if (params.isParameter(prefix + "TimeZone"))
    {
      double offsetHours = params.getParameterDouble(prefix + "TimeZone");
      // Hours to millis: 5.5 gives 19,800,000 ms.
      setTimeZone((long) (offsetHours * 60 * 60 * 1000));
    }

    if (params.isParameter(prefix + "RaceTrackingStartTime"))
    {
      // The RaceTracking keys take precedence over the Event keys.
      setEventStartTime(params.getParameterDateLong(prefix + "RaceTrackingStartTime"));
    }
    else if (params.isParameter(prefix + "EventStartTime"))
    {
      setEventStartTime(params.getParameterDateLong(prefix + "EventStartTime"));
    }
    
    if (params.isParameter(prefix + "RaceTrackingEndTime"))
    {
      setEventEndTime(params.getParameterDateLong(prefix + "RaceTrackingEndTime"));
    }
    else if (params.isParameter(prefix + "EventEndTime"))
    {
      setEventEndTime(params.getParameterDateLong(prefix + "EventEndTime"));
    }

    if (params.isParameter(prefix + "RaceStartTime"))
    {
      setRaceStartTime(params.getParameterDateLong(prefix + "RaceStartTime"));
    }
    if (params.isParameter(prefix + "RaceEndTime"))
    {
      setRaceEndTime(params.getParameterDateLong(prefix + "RaceEndTime"));
    }

    // Runs after the event bounds are read so the replay clock begins at the event start.
    setClockTime(getEventStartTime());

    if (params.isParameter(prefix + "RaceDurationMin"))
    {
      // Minutes to millis: 90 gives 5,400,000 ms.
      setRaceDuration(params.getParameterLong(prefix + "RaceDurationMin") * 60 * 1000);
    }

    if (params.isParameter(prefix + "LiveDelaySecs"))
    {
      setLiveDelayOffset(params.getParameterLong(prefix + "LiveDelaySecs") * 1000);
    }

    if (params.isParameter(prefix + "FramesPerSecond"))
    {
      SetUpdatesPerSecond(params.getParameterDouble(prefix + "FramesPerSecond"));
    }

    if (params.isParameter(prefix + "replayspeedup"))
    {
      setReplaySpeedup(params.getParameterInt(prefix + "replayspeedup"));
    }

    // Log the configured event times and race duration
    logger.info(" " + getEventStartTime() + " - " + TimeUtils.formatDate(getEventStartTime()));
    logger.info(" " + getEventEndTime() + " - " + TimeUtils.formatDate(getEventEndTime()));
    logger.info(" " + getRaceDuration() + " - " + (double)getRaceDuration() / 60000);
  }

  public long getLiveDelayOffset()
  {
    return liveDelayOffset;
  }

  public void setLiveDelayOffset(long liveDelayOffset)
  {
    this.liveDelayOffset = liveDelayOffset;
  }
  
  

  /**
   * Adds a listener for changes on replay-mode and time for the component
   * @param l 
   */
  public void addTimerModeListener(TimerModeListener l )
  {
    timerModeListeners.add(l);
  }
  
  
  /**
   * Notifies listeners on replay-mode and time. Usually called when switching
   * mode to live or replay clocktime or race time replay.
   */
  public void updateTimeModeListeners(  )
  {
    Iterator<TimerModeListener> it = timerModeListeners.iterator();
    
    while( it.hasNext() )
    {
      TimerModeListener l = it.next();
      l.timerModeChange( getTimerMode() );
    }
  }

  /**
   * Time-update listeners are not cleared here.
   */
  public void clearListenersAndStop()
  {
    timerModeListeners.clear();
    swingTimer.stop();
  }
  
}
