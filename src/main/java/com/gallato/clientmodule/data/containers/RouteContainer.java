package com.gallato.clientmodule.data.containers;

import com.gallato.clientmodule.Route;
import com.gallato.clientmodule.data.RouteData;
import com.gallato.clientmodule.details.AttKey;

/**
 * Keeps all 'attachment' storage code for the 'RouteData' class in one place.
 */
public class RouteContainer
{
    /**
     * One key for all routes, taken once when this class loads, so every route stores its data in
     * the same slot.
     */
    private static final AttKey attKey = Route.newAttKey();
    
    public static void set(Route route, RouteData routeData)
    {
        // Replaces any route data already set for this route.
        route.setAttachment(attKey, routeData);
    }
    
    public static RouteData getRouteData(Route route)
    {
        // Returns null when no route data was set for this route.
        return (RouteData)route.getAttachment(attKey);
    }
}
