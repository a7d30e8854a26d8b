/*
 * Turns the latest mark-passings record of each competitor in a race into lists of control points
 * with pass times and delivers them to a callback. subscribe scopes a type descriptor to the event
 * and race; its receiver decodes each record, resolves the competitor and every control point id
 * against the event, and calls back only when all of them resolve. Each result keeps the record's
 * timestamp through TimeObject.
 */
package com.gallato.clientmodule.data;

import com.cydanex.autolog.Logger;
import com.cydanex.client.io.ILatestDataReceiver;
import com.cydanex.client.io.LatestDataController;
import com.cydanex.client.io.TypeController;
import com.cydanex.dataflow.data.DataLatestBytes;
import com.cydanex.dataflow.data.DataMarkPassings;
import com.cydanex.dataflow.data.DataTypes;
import com.cydanex.dataflow.protocol.TypeDescriptor;
import com.cydanex.utils.Pair;
import com.gallato.clientmodule.Competitor;
import com.gallato.clientmodule.ControlPoint;
import com.gallato.clientmodule.Event;
import com.gallato.clientmodule.Race;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

/** The marks a competitor has passed in a race, with the pass times in milliseconds since
 * The Epoch, in passing order. Immutable. */
public class MarkPassingsData extends TimeObject
{
    private static final Logger log = Logger.getLogger(MarkPassingsData.class);

    private final List<Pair<ControlPoint, Long>> passings;

    public MarkPassingsData(List<Pair<ControlPoint, Long>> passings, long timestamp)
    {
        super(timestamp);
        // Wraps rather than copies the list; subscribe hands over a new list each time and keeps
        // no reference to it.
        this.passings = Collections.unmodifiableList(passings);
    }

    public List<Pair<ControlPoint, Long>> getPassings()
    {
        return passings;
    }

    /** Starts subscription of the mark passings of each competitor in the race. Passings
     * of unknown competitors, or naming an unknown control point, are not delivered. */
    public static TypeController subscribe(final Race race, final ICallbackData<Competitor, MarkPassingsData> callback)
    {
        final Event event = race.getEvent();

        // Unlike the position subscription, the descriptor also carries the race id, so only this
        // race's passings arrive.
        TypeDescriptor descriptor = new TypeDescriptor(event.getId(), race.getId(), DataTypes.MarkPassings);

        ILatestDataReceiver latestDataReceiver = new ILatestDataReceiver()
        {
            @Override
            public final void latestData(DataLatestBytes latestDataBytes, boolean live)
            {
                DataMarkPassings data = new DataMarkPassings(latestDataBytes);

                Competitor competitor = Helpers.lookupCompetitor(event, data.getCompetitorId(), log);

                if (competitor != null)
                {
                    List<Pair<ControlPoint, Long>> passings = new ArrayList<Pair<ControlPoint, Long>>();

                    for (Pair<UUID, Long> p : data.getPassings())
                    {
                        ControlPoint controlPoint = Helpers.lookupControlPoint(event, p.first(), log);

                        if (controlPoint == null)
                        {
                            // One unknown control point drops the whole record: three passings
                            // with the second unknown give no callback at all, not a list of two.
                            return;
                        }
                        passings.add(Pair.make(controlPoint, p.second()));
                    }

                    callback.gotData(competitor, new MarkPassingsData(passings, data.getTimestamp()), live);
                }
            }
        };

        return new LatestDataController(descriptor, latestDataReceiver);
    }

    @Override
    public String toString()
    {
        return "time " + super.toString() + ", passings " + passings;
    }
}
