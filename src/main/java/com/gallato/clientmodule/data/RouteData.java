package com.gallato.clientmodule.data;

import com.cydanex.autolog.Logger;
import com.cydanex.client.io.ILatestDataReceiver;
import com.cydanex.client.io.LatestDataController;
import com.cydanex.client.io.TypeController;
import com.cydanex.dataflow.data.DataLatestBytes;
import com.cydanex.dataflow.data.DataRoute;
import com.cydanex.dataflow.data.DataTypes;
import com.cydanex.dataflow.protocol.TypeDescriptor;
import com.cydanex.utils.Comparators;
import com.cydanex.utils.StringUtils;
import com.gallato.clientmodule.ControlPoint;
import com.gallato.clientmodule.Event;
import com.gallato.clientmodule.Race;
import com.gallato.clientmodule.Route;
import com.gallato.clientmodule.details.AttKey;
import com.gallato.clientmodule.details.AttachmentKeys;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

/** Route data object. Instances of this class are immutable, i.e. once instantiated
 * the data in them doesn't change. */
public class RouteData extends TimeObject
{
    private static final Logger log = Logger.getLogger(RouteData.class);

    /**
     * Separate registry from other classes, so keys from here are only for route data attachments.
     */
    private static AttachmentKeys attachmentKeys = new AttachmentKeys();
    
    static public AttKey newAttKey()
    {
        return attachmentKeys.newKey();
    }

    private final List<ControlPoint> points;

    /** Constructor. 
     * @param points the control points of the route.
     * @param timestamp Time since The Epoch, 1970 UTC, in milliseconds.
     */
    public RouteData(List<ControlPoint> points, long timestamp)
    {
        super(timestamp);

        // Wraps the caller's list without copying it, so later changes to that list remain visible
        // through getPoints.
        this.points = Collections.unmodifiableList(points);
    }

    /** Returns a list with the list of control points which defines such 
     * route. Instances of <fieldref name="ControlPoint"></fieldref> are returned.  
     * Note that the path can be calculated with the properties of the 
     * control points in the route. */ 
    public List<ControlPoint> getPoints()
    {
        return points;
    }

    /** Starts subscription of 'Route' and this class, invoking the 'callback'
     * interface with the result. The route is only delivered when all of its control points are known. */
    public static TypeController subscribe(final Race race, final ICallbackData<Route, RouteData> callback)
    {
        final Event event = race.getEvent();
        
        TypeDescriptor descriptor = new TypeDescriptor(event.getId(), race.getId(), DataTypes.Route);

        ILatestDataReceiver latestDataReceiver = new ILatestDataReceiver()
        {
            @Override
            public final void latestData(DataLatestBytes latestDataBytes, boolean live)
            {
                DataRoute dataRoute = new DataRoute(latestDataBytes);
                
                // Routes unknown to the event are ignored without calling back.
                Route route = Helpers.lookupRoute(event, dataRoute.getIdentifier(), log);
                
                if (route != null)
                {
                    List<UUID> srcPoints = dataRoute.getPoints();
                    List<ControlPoint> points = new ArrayList<ControlPoint>(srcPoints.size());
                    boolean success = true;
                    
                    for (UUID controlPointId : srcPoints)
                    {
                        ControlPoint controlPoint = Helpers.lookupControlPoint(event, controlPointId, log);
                    
                        // Nulls are added so the loop runs over every id, but a single missing
                        // control point means nothing is delivered.
                        points.add(controlPoint);
                        if (controlPoint == null)
                        {
                            success = false;
                        }
                    }                       
                    
                    if (success)
                    {
                        // Delivery waits for a later packet if any point was unknown; no retry
                        // happens here.
                        callback.gotData(route, new RouteData(points, dataRoute.getTimestamp()), live);
                    }
                }
            }
        };
                
        return new LatestDataController(descriptor, latestDataReceiver);
    }

    @Override 
    public String toString()
    {
        return "time " + super.toString() + ", points " + StringUtils.merge(points, " -> ");
    }
    
    @Override
    public boolean equals(Object obj)
    { 
        // Compares lists element by element after the TimeObject comparison.
        return super.equals(obj) && obj instanceof RouteData && Comparators.equalLists(points, ((RouteData)obj).points);
    }
    
    @Override
    public int hashCode()
    {
        // Uses only the inherited hash, which stays consistent with equals because equal objects
        // also pass the super comparison.
        return super.hashCode();
    }
}
