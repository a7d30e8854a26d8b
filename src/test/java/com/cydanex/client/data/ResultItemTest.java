/*
 * Tests GPSDataSet insertion at an equal time and the ordering of result items on an
 * equirectangular projection. The competitors are built with start and finish times and an
 * anonymous GPSDataSet subclass whose initialiser sets a single current fix, at time 10000, with
 * the chosen offset. Items are sorted with Collections.sort and checked through the names they
 * yield.
 */
package com.cydanex.client.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.cydanex.client.gui.MTTimer;
import com.cydanex.map.MapProjEqRectM;
import com.cydanex.utils.Pair;

import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.junit.Test;

public class ResultItemTest
{
    private static final MapProjEqRectM proj = new MapProjEqRectM(0);

    /**
     * All fixes share the point (10, 50); only the time and the offset differ.
     */
    private static GPSPos pos(long time, double offset)
    {
        return new GPSPos(0, new Date(time), new Point2D.Double(10, 50), 0, 0, 0, proj, offset);
    }

    /** A competitor whose current fix, taken at 10000, lies at the given offset. */
    private static Competitor competitor(String name, final double offset, long start, long finish)
    {
        Competitor competitor = new Competitor();
        competitor.setName(null, name);
        competitor.setStartTime(start);
        competitor.setFinishTime(finish);
        competitor.setGPSDataSet(new GPSDataSet(proj)
        {
            {
                setCurrentPos(pos(10000, offset));
            }
        });
        return competitor;
    }

    private static String names(List<? extends IResultItem> items)
    {
        List<String> names = new ArrayList<String>();
        for (IResultItem item : items)
        {
            names.add(item.getCompetitor().getName());
        }
        return names.toString();
    }

    @Test
    public void sampleAtLatestTimeUpdatesIt()
    {
        GPSDataSet set = new GPSDataSet(proj);
        set.insertGPSPos(pos(1000, 1));
        // A second insert at the same time 1000 returns a single sample that is both latest and
        // earliest and carries offset 2.
        GPSPos kept = set.insertGPSPos(pos(1000, 2));
        assertSame(set.posLatest, kept);
        assertSame(set.posEarliest, kept);
        assertEquals(2, kept.offset, 0);
    }

    @Test
    public void finishedBoatsAreFurtherAlongThanUnfinished()
    {
        // a and b finished (elapsed 1000 and 2000), c still sails with an offset between theirs.
        ResultItemOffset a = new ResultItemOffset(competitor("a", 1100, 0, 1000), null, true);
        ResultItemOffset b = new ResultItemOffset(competitor("b", 1000, 0, 2000), null, true);
        ResultItemOffset c = new ResultItemOffset(competitor("c", 1050, 0, 0), null, true);
        List<ResultItemOffset> items = new ArrayList<ResultItemOffset>(Arrays.asList(a, b, c));
        Collections.sort(items);
        // Both input orders sort to c, a, b, so the result does not depend on where items start.
        assertEquals("[c, a, b]", names(items));
        items = new ArrayList<ResultItemOffset>(Arrays.asList(c, b, a));
        Collections.sort(items);
        assertEquals("[c, a, b]", names(items));
        // With the third argument false, a compares below c.
        assertTrue(new ResultItemOffset(a.getCompetitor(), null, false).compareTo(new ResultItemOffset(c.getCompetitor(), null, false)) < 0);
    }

    @Test
    public void boatsWithoutRouteOrStartTime()
    {
        ClientEventRaceData erd = new ClientEventRaceData();
        // The item needs only the projection and a timer in the race data; no race start time is
        // set.
        erd.mapProj = proj;
        erd.mtTimer = new MTTimer();
        ControlPoint start = new ControlPointFixed(UUID.randomUUID(), "start", "s", new Point2D.Double(10, 50));
        ControlPoint finish = new ControlPointFixed(UUID.randomUUID(), "finish", "f", new Point2D.Double(10.01, 50));
        List<ResultItemBoatCompetitor> items = new ArrayList<ResultItemBoatCompetitor>();
        for (String name : new String[] { "slow", "fast" })
        {
            ResultItemBoatCompetitor item = new ResultItemBoatCompetitor(competitor(name, 0, 0, 0), null, erd,
                    ResultItemBoatCompetitor.CALCMODE_PASSINGSTART);
            // Before any route is known, the leg distance is NaN.
            assertTrue(Double.isNaN(item.getLegDist(0)));
            item.routeChanged(Arrays.asList(start, finish));
            // Both pass the start at 1000; the finish is passed at 5000 for fast and 6000 for
            // slow.
            item.setMarksPassed(Arrays.asList(Pair.make(start, new Date(1000)),
                    Pair.make(finish, new Date(name.equals("fast") ? 5000 : 6000))));
            // Key numbers are computed with arguments 1 and 10000 before sorting.
            item.calcKeyNumbers(1, 10000);
            items.add(item);
        }
        // No race start time is set, so the finish times decide.
        Collections.sort(items);
        assertEquals("[fast, slow]", names(items));
    }
}
