/*
 * Holds a timestamp, from TimeObject, and a start and stop time, and offers two subscriptions that
 * decode DataStartStopTimes messages into new instances and pass them to a callback.
 * subscribeEvent scopes the descriptor to the event and uses a LatestDataController. subscribeRace
 * adds the race id and uses a RaceTimeController, which also gets a start-time URL from the
 * EventLocationData attached to the event. So EventLocationContainer.setup must have run for that
 * event before subscribeRace is called. equals adds both times to TimeObject equality, while
 * hashCode uses TimeObject alone, which stays consistent because equal objects are also equal to
 * TimeObject.
 */
package com.gallato.clientmodule.data;

import com.cydanex.client.io.ILatestDataReceiver;
import com.cydanex.client.io.LatestDataController;
import com.cydanex.client.io.RaceTimeController;
import com.cydanex.client.io.TypeController;
import com.cydanex.dataflow.data.DataLatestBytes;
import com.cydanex.dataflow.data.DataStartStopTimes;
import com.cydanex.dataflow.data.DataTypes;
import com.cydanex.dataflow.protocol.TypeDescriptor;
import com.cydanex.utils.TimeUtils;
import com.gallato.clientmodule.Event;
import com.gallato.clientmodule.Race;
import com.gallato.clientmodule.data.containers.EventLocationContainer;
import com.gallato.clientmodule.details.AttKey;
import com.gallato.clientmodule.details.AttachmentKeys;

public class StartStopTimesData  extends TimeObject
{
    /**
     * Each data class keeps its own AttachmentKeys, so keys from newAttKey belong to this class
     * only.
     */
    private static AttachmentKeys attachmentKeys = new AttachmentKeys();
    
    static public AttKey newAttKey()
    {
        return attachmentKeys.newKey();
    }
    
    private final long startTime;
    private final long stopTime;
    
    public StartStopTimesData(long timestamp, long startTime, long stopTime)
    {
        super(timestamp);
        
        this.startTime = startTime;
        this.stopTime = stopTime;
    }

    public long getStartTime()
    {
        return startTime;
    }
    public long getStopTime()
    {
        return stopTime;
    }
    
    /** Subscribes to the start/stop times per event. */
    public static TypeController subscribeEvent(final Event event, final ICallbackData<Event, StartStopTimesData> callback)
    {
        // Only the event id, which selects event-wide start/stop times.
        TypeDescriptor descriptor = new TypeDescriptor(event.getId(), DataTypes.StartStopTimes);
        
        // Each message is decoded into a fresh StartStopTimesData, and the live flag is passed on
        // unchanged to the callback.
        ILatestDataReceiver latestDataReceiver = new ILatestDataReceiver()
        {
            @Override
            public final void latestData(DataLatestBytes latestDataBytes, boolean live)
            {
                DataStartStopTimes dataStartStopTimes = new DataStartStopTimes(latestDataBytes);
                
                callback.gotData(event, new StartStopTimesData(dataStartStopTimes.getTimestamp(), 
                                                               dataStartStopTimes.getStartTime(),
                                                               dataStartStopTimes.getStopTime()), 
                                 live);                
            }
        };
        
        return new LatestDataController(descriptor, latestDataReceiver);
    }
    
    /** Subscribes to the start/stop times per race. */
    public static TypeController subscribeRace(final Race race, final ICallbackData<Race, StartStopTimesData> callback)
    {
        // Null unless EventLocationContainer.setup was called for this event, in which case the
        // RaceTimeController construction below throws NullPointerException.
        EventLocationData eventLocation = EventLocationContainer.getEventLocation(race.getEvent());
        
        // Same type, but scoped to the race as well.
        TypeDescriptor descriptor = new TypeDescriptor(race.getEvent().getId(), race.getId(), DataTypes.StartStopTimes);
        
        ILatestDataReceiver latestDataReceiver = new ILatestDataReceiver()
        {
            @Override
            public final void latestData(DataLatestBytes latestDataBytes, boolean live)
            {
                DataStartStopTimes dataStartStopTimes = new DataStartStopTimes(latestDataBytes);
                
                callback.gotData(race, new StartStopTimesData(dataStartStopTimes.getTimestamp(), 
                                                              dataStartStopTimes.getStartTime(),
                                                              dataStartStopTimes.getStopTime()), 
                                 live);                
            }
        };
        
        return new RaceTimeController(eventLocation.getRaceStartTimeURL(race.getId()), descriptor, latestDataReceiver);
    }
    
    /** Formats the given time, or returns "?" if it is not set. */
    private static String formatTime(long time)
    {
        // Zero means unset, so a pair with start 0 prints as "start ?".
        if (time == 0)
        {
            return "?";
        }
        
        return TimeUtils.formatDate(time);
    }
    
    @Override 
    public String toString()
    {
        return "timestamp " + super.toString() + ", start " + formatTime(startTime) + 
                ", stop " + formatTime(stopTime);
    }    
    
    @Override
    public boolean equals(Object obj)
    { 
        // The cast is reached only after instanceof succeeds, because && stops at the first false
        // operand.
        return super.equals(obj) && obj instanceof StartStopTimesData && startTime == ((StartStopTimesData)obj).startTime
																   && stopTime == ((StartStopTimesData)obj).stopTime;
    }
    
    @Override
    public int hashCode()
    {
        // Equal instances share the TimeObject hash, so leaving the times out keeps the equals
        // contract.
        return super.hashCode();
    }
    
    
}
