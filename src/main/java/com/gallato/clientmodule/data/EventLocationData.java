/*
 * Splits an event URL into a server base URL and a database name. The constructor rebuilds every
 * "/"-separated segment except the last, each followed by "/", as the server URL. It takes the
 * database name from the second-last segment when that starts with "event_". Otherwise it uses the
 * part of the last segment from "event_" up to the first dash. With a null URL both values stay
 * null, and the database name also stays null when neither rule matches.
 */
package com.gallato.clientmodule.data;

import java.net.URL;
import java.util.UUID;

/** The location data for the event, i.e. the server URL and the database name.
 */
public class EventLocationData 
{
    private String databaseName;
    private String serverUrl;
    
    public EventLocationData(URL serverUrl)
    {
        if (serverUrl != null)
        {
            String str = serverUrl.toExternalForm();
            
            String[] strArray = str.split("/");
            
            this.serverUrl = "";
            for (int index = 0; index < strArray.length - 1; index++)
            {
                this.serverUrl += strArray[index] + '/';                
            }
            
            if (strArray.length >= 2)
            {
                String suggestedDatabaseName = strArray[strArray.length - 2];
                
                if (suggestedDatabaseName.startsWith("event_"))
                {
                    databaseName = suggestedDatabaseName;
                }
            }

            if (databaseName == null)
            {
                String last = strArray[strArray.length - 1];

                int eventIndex = last.indexOf("event_");
                if (eventIndex >= 0)
                {
                    last = last.substring(eventIndex, last.length());

                    // The last part may look like "event_<number>-<uuid>...";
                    // the database name is the part before the dash.
                    int dashIndex = last.indexOf("-");
                    // The string now starts with "event_", so an index above zero means a dash was
                    // found; without a dash the name stays null.
                    if (dashIndex > 0)
                    {
                        databaseName = last.substring(0, dashIndex);
                    }
                }
            }
        }
    }
    
    public String getDatabaseName()
    {
        return databaseName;
    }
    
    public String getServerURL()
    {
        return serverUrl;
    }   
    
    public String getRaceStartTimeURL(UUID raceId)
    {
        // serverUrl already ends with "/", so the file name is appended directly.
        return serverUrl + "starttime_" + raceId.toString() + ".txt";
    }
}
