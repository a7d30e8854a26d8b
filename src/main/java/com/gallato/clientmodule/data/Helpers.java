/*
 * Resolves route, control point and competitor ids against an event and logs a warning for each
 * miss, so callers can simply drop data when they get null.
 */
package com.gallato.clientmodule.data;

import com.cydanex.autolog.Logger;
import com.gallato.clientmodule.Competitor;
import com.gallato.clientmodule.ControlPoint;
import com.gallato.clientmodule.Event;
import com.gallato.clientmodule.Route;

import java.util.UUID;

/** Looks up the entities that data refers to; an unknown id gives null and a warning. */
public class Helpers
{
    public static Route lookupRoute(Event event, UUID id, Logger log)
    {
        // A null from the event means it has no route with this id.
        Route route = event.getRouteById(id);
        if (route == null)
        {
            log.warn("Unknown route " + id);
        }
        return route;
    }

    public static ControlPoint lookupControlPoint(Event event, UUID id, Logger log)
    {
        ControlPoint controlPoint = event.getControlPointById(id);
        if (controlPoint == null)
        {
            log.warn("Unknown control point " + id);
        }
        return controlPoint;
    }

    /**
     * Both subscriptions here use this to filter out data about competitors the event does not
     * know.
     */
    public static Competitor lookupCompetitor(Event event, UUID id, Logger log)
    {
        Competitor competitor = event.getCompetitorById(id);
        if (competitor == null)
        {
            log.warn("Unknown competitor " + id);
        }
        return competitor;
    }
}
