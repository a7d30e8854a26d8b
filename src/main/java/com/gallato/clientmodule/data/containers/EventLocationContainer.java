/*
 * Stores one EventLocationData per Event as an attachment under a single key taken from
 * Event.newAttKey() when the class loads. getEventLocation casts whatever is stored under that
 * key, and gives null only if getAttachment does.
 */
package com.gallato.clientmodule.data.containers;

import com.gallato.clientmodule.Event;
import com.gallato.clientmodule.data.EventLocationData;
import com.gallato.clientmodule.details.AttKey;

import java.net.URL;

/**
 * Keeps all 'attachment' storage code for the 'EventLocationData' class in one place.
 */
public class EventLocationContainer
{
    private static final AttKey attKey = Event.newAttKey();
    
    public static void setup(Event event, URL serverRootURL)
    {
        event.setAttachment(attKey, new EventLocationData(serverRootURL));
    }
    
    public static EventLocationData getEventLocation(Event event)
    {
        return (EventLocationData)event.getAttachment(attKey);
    }
}
