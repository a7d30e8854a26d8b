/*
 * Builds an Event from flat key/value settings read through ClientParameters. Without "EventID"
 * setup returns null. Otherwise it adds an optional race, then scans the numbered groups Class,
 * ControlPoint, Route and Comp in that order, because routes look up control points and
 * competitors look up classes and routes that were added earlier. Finally it attaches an
 * EventLocationData built from the parameters URL.
 */
package com.gallato.clientmodule.setup;

import com.cydanex.client.data.ClientParameters;
import com.gallato.clientmodule.Competitor;
import com.gallato.clientmodule.ControlPoint;
import com.gallato.clientmodule.Event;
import com.gallato.clientmodule.Race;
import com.gallato.clientmodule.RaceCompetitor;
import com.gallato.clientmodule.Route;
import com.gallato.clientmodule.data.RouteData;
import com.gallato.clientmodule.data.containers.EventLocationContainer;
import com.gallato.clientmodule.data.containers.RouteContainer;

import java.net.URL;
import java.util.LinkedList;
import java.util.List;
import java.util.UUID;

/**
 * Functions to set up 'Event', 'Race' and 'Event.CompetitorClass' instances 
 * based on settings provided as key=value pairs.
 */
public class KeyValue 
{
    /**
     * Absent keys give null, which callers pass straight on as names.
     */
    private static String getString(ClientParameters parameters, String name)
    {
    	if (parameters.isParameter(name))
    	{
    		return parameters.getParameter(name);
    	}
    	
    	return null;
    }
    
    private static UUID getUUID(ClientParameters parameters, String name)
    {
    	if (parameters.isParameter(name))
    	{
    		return parameters.getParameterUUID(name);
    	}
    	
    	return null;
    }
  
    /**
     * A missing coordinate becomes 0.0, not the NaN that ControlPoint uses when no coordinates are
     * given.
     */
    private static double getDouble(ClientParameters parameters, String name)
    {
    	if (parameters.isParameter(name))
    	{
    		return parameters.getParameterDouble(name);
    	}
    	
    	return 0;
    }
    
    /** Reads key/value data from the specified location.
     * @param url The location of the specified key values.
     * @return The resulting 'Event' object, including number of 'Race' objects as specified, 
     * or null on error. */
    public static Event setup(URL url)
    {
    	ClientParameters parameters = new ClientParameters(url);
    	parameters.SetupDefaultParameters(url);
    
    	return setup(parameters);
    }
    
    /** Reads key/value data from the specified ClientParameters instance.
     * @return The resulting 'Event' object, including number of 'Race' objects as specified, 
     * or null on error. */
    public static Event setup(ClientParameters parameters)
    {
        // Stays null when "RaceID" is absent, and then no competitor gets a route.
        Race race = null;
        
        UUID eventId = getUUID(parameters, "EventID");
        
        if (eventId != null)
        {
            String eventName = getString(parameters, "EventName");
            
            Event event = new Event(eventId, eventName);
             
            UUID raceId = getUUID(parameters, "RaceID");
            
            if (raceId != null)
            {
                race = event.addRace(raceId, getString(parameters, "RaceName"));
            }
        
            // Probing stops at the first missing index above 100, so gaps below that are allowed.
            // Example: with Class1 and Class3 set, both are added, indices 2 and 4 to 100 are
            // skipped, and the loop breaks at 101.
            for (int index = 1; ; index++)
            {
                String keyPrefix = "Class" + index;

                UUID uuid = getUUID(parameters, keyPrefix + "UUID");
                
                if (uuid != null)
                {
                    event.addCompetitorClass(uuid, getString(parameters, keyPrefix + "Name"));
                }
                else if (index > 100)
                {
                    break;
                }
            }
    
            for (int index = 1; ; index++)
            {
                String keyPrefix = "ControlPoint" + index;
    
                UUID uuid = getUUID(parameters, keyPrefix + "UUID");
                
                if (uuid != null)
                {
                    String name = getString(parameters, keyPrefix + "Name");   
                    
                    String hasTwoPointsKey = keyPrefix + "HasTwoPoints";
                    
                    // Defaults to false when the key is absent.
                    boolean hasTwoPoints = false;
                    
                    if (parameters.isParameter(hasTwoPointsKey))
                    {
                        hasTwoPoints = parameters.getParameterBoolean(hasTwoPointsKey);
                    }
                    
                    event.addControlPoint(uuid, name, hasTwoPoints, getDouble(parameters, keyPrefix + "Mark1Lat"),
                            getDouble(parameters, keyPrefix + "Mark2Lat"), getDouble(parameters, keyPrefix + "Mark1Lon"),
                            getDouble(parameters, keyPrefix + "Mark2Lon"));                                
                }
                else if (index > 100)
                {
                    break;
                }
            }
            
            
            for (int index = 1; ; index++)
            {
                String keyPrefix = "Route" + index;
    
                UUID uuid = getUUID(parameters, keyPrefix + "UUID");
                
                if (uuid != null)
                {
                    Route route = event.addRoute(uuid, getString(parameters, keyPrefix + "Description"));
                        
                    // Point keys then read like "Route2ControlPoint1UUID",
                    // "Route2ControlPoint2UUID" and so on.
                    keyPrefix += "ControlPoint";
                    
                    List<ControlPoint> points = new LinkedList<ControlPoint>();
                    
                    for (int pointIndex = 1; ; pointIndex++)
                    {
                        UUID pointId = getUUID(parameters, keyPrefix + pointIndex + "UUID");
                        
                        if (pointId != null)
                        {
                            ControlPoint point = event.getControlPointById(pointId);
                            if (point != null)
                            {
                                points.add(point);
                            }
                            else
                            {
                                // A point id that is not among the event's control points discards
                                // the whole route's list, so that route gets no RouteData.
                                points.clear();
                                break;
                            }
                        }
                        else if (pointIndex > 100)
                        {
                            break;
                        }
                    }
       
                    if (!points.isEmpty())
                    {
                        // Built with timestamp 0, and only when at least one point resolved.
                        RouteContainer.set(route, new RouteData(points, 0));
                    }
                }
                else if (index > 100)
                {
                    break;
                }
            }
            
            for (int index = 1; ; index++)
            {
                String keyPrefix = "Comp" + index;
    
                UUID uuid = getUUID(parameters, keyPrefix + "UUID");
                
                // The class passed is null when the "ClassUUID" key is absent.
                if (uuid != null)
                {
                    UUID classUUID = getUUID(parameters, keyPrefix + "ClassUUID");
                    
                    Competitor competitor =  event.addCompetitor(uuid, 
                                                                 getString(parameters, keyPrefix + "Name"),
                                                                 getString(parameters, keyPrefix + "NameShort"),
                                                                 getString(parameters, keyPrefix + "Nationality"),
                                                                 classUUID != null ? event.getCompetitorClassById(classUUID) : null);
                
                    UUID routeUUID = getUUID(parameters, keyPrefix + "RouteUUID");
                
                    // The route is set only when a race exists, the route id resolves and the race
                    // returns a RaceCompetitor for this competitor.
                    if (race != null && routeUUID != null)
                    {
                        Route route = event.getRouteById(routeUUID);
                        
                        RaceCompetitor raceCompetitor = race.getRaceCompetitor(competitor);
                        
                        if (route != null && raceCompetitor != null)
                        {
                            raceCompetitor.setRoute(route);
                        }                    
                    }
                }
                else if (index > 500)
                {
                    break;
                }
            }
                        
            // Attached after all entities, so StartStopTimesData.subscribeRace can find the
            // location for this event.
            EventLocationContainer.setup(event, parameters.getParametersURL());
            
            return event;
        }

        return null;
    }    
}
