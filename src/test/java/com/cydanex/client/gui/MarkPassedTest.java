/*
 * Checks the mark-passing view: how its comparator orders passes by speed, and which columns its
 * table shows for a handicap race. Passes are anonymous subclasses that return a fixed leg time
 * and distance, so the speed the comparator and table derive depends only on those two numbers.
 */
package com.cydanex.client.gui;

import static org.junit.Assert.assertEquals;

import com.cydanex.client.data.ClientEventRaceData;
import com.cydanex.client.data.CompetitorMarkPassInfo;
import com.cydanex.client.data.ControlPoint;
import com.cydanex.client.data.ControlPointFixed;

import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.UUID;
import java.util.Vector;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;

import org.junit.Test;

public class MarkPassedTest
{

    /** A pass at time 0 after a leg of the given time and travelled distance. */
    private static CompetitorMarkPassInfo leg(final long legTime, final double distance)
    {
        // The overrides replace the three getters the comparator and table read, so the null and 0
        // constructor arguments do not matter for the values tested.
        return new CompetitorMarkPassInfo(null, 0)
        {
            @Override
            public long getLegTime()
            {
                return legTime;
            }

            @Override
            public double getTravelledDistance()
            {
                return distance;
            }

            @Override
            public Date getPassTime()
            {
                return new Date(0);
            }
        };
    }

    @Test
    public void speedSortKeepsFractionsAndPutsUnknownLast()
    {
        // a moves 10 m in 1.999 s, about 5.0 m/s; if the time were cut to whole seconds it would
        // be 10 m/s and sort after b.
        CompetitorMarkPassInfo a = leg(1999, 10);
        // A leg of zero time and zero distance gives no usable speed.
        CompetitorMarkPassInfo unknown = leg(0, 0);
        CompetitorMarkPassInfo b = leg(1000, 6);
        List<CompetitorMarkPassInfo> rows = new ArrayList<CompetitorMarkPassInfo>(Arrays.asList(a, unknown, b));
        MarkPassedComparator comparator = new MarkPassedComparator();
        // Chooses speed over ground; the expected result shows that the order then puts slower
        // passes first.
        comparator.changeAndToggle(MarkPassedComparator.BY_SOG);

        rows.sort(comparator);
        // 5.0 m/s before 6.0 m/s, with the speedless pass last.
        assertEquals(Arrays.asList(a, b, unknown), rows);
    }

    @Test
    public void metricTableKeepsHandicapColumns()
    {
        // Returning "ToT" makes the race count as handicapped, which is what brings in the
        // handicap columns.
        ClientEventRaceData race = new ClientEventRaceData()
        {
            @Override
            public String getHandicapSystem()
            {
                return "ToT";
            }
        };
        race.mtTimer = new MTTimer();
        final CompetitorMarkPassInfo pass = leg(1999, 10);
        // Every mark index returns the same one pass, and the route comes from setRoute below
        // rather than from getCurrentRoute.
        MarkPassedInfoTable table = new MarkPassedInfoTable(new IProgressDataGetter()
        {
            public List<ControlPoint> getCurrentRoute(Date time)
            {
                return null;
            }

            public List<CompetitorMarkPassInfo> getMarkPassInfoList(int markIndex)
            {
                return new ArrayList<CompetitorMarkPassInfo>(Arrays.asList(pass));
            }
        }, race, true);
        new JPanel().add(table);
        Vector<ControlPoint> route = new Vector<ControlPoint>();
        route.add(new ControlPointFixed(UUID.randomUUID(), "Start", "S", new Point2D.Double()));
        route.add(new ControlPointFixed(UUID.randomUUID(), "Mark", "M", new Point2D.Double()));
        table.setRoute(route);
        // Index 1 is the "Mark" control point, the second entry of the route.
        table.viewMark(1);

        // The table sits in the scroll pane that is the panel's second child.
        JTable shown = (JTable) ((JScrollPane) table.getComponent(1)).getViewport().getView();
        // 12 columns, with the handicap leg column last at index 11.
        assertEquals(12, shown.getColumnCount());
        assertEquals("Avg speed", shown.getColumnName(6));
        assertEquals("Leg HCP", shown.getColumnName(11));
        // 10 m in 1.999 s is 5.0 m/s, 18.0 km/h.
        assertEquals("18.0", shown.getValueAt(0, 6).toString());
    }
}
