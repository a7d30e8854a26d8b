/*
 * Checks how result-table columns turn a result row into text and sort order. The row helper
 * builds each row from a competitor whose GPS data holds one current position, or none, which is
 * how the tests reach the "unknown" cases. Columns come either from a parameter file read by
 * PopupSettingsReader or from direct construction, and are then asked for a header, a cell value
 * or a comparator.
 */
package com.cydanex.client.gui;

import static org.junit.Assert.assertEquals;

import com.cydanex.client.data.ClientEventRaceData;
import com.cydanex.client.data.ClientParameters;
import com.cydanex.client.data.Competitor;
import com.cydanex.client.data.GPSDataSet;
import com.cydanex.client.data.GPSPos;
import com.cydanex.client.data.IResultItem;
import com.cydanex.client.data.ResultItemBoatCompetitor;
import com.cydanex.client.data.ResultItemOffset;
import com.cydanex.client.map.Marker;
import com.cydanex.map.MapProjEqRectM;

import java.awt.Component;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.Date;
import java.util.Vector;

import javax.swing.JTable;
import javax.swing.table.TableColumn;

import org.junit.Test;

public class ColumnDataTest
{

    /** A row whose competitor is at the given offset and speed, or has no position for NaN. */
    private static IResultItem row(String name, final double offset, final double speed, int standing)
    {
        final MapProjEqRectM proj = new MapProjEqRectM(0);
        Competitor competitor = new Competitor();
        competitor.setName(null, name);
        // The double-brace block runs after the GPSDataSet constructor, so the position is set on
        // a fully built set that shares the same projection as the position.
        competitor.setGPSDataSet(new GPSDataSet(proj)
        {
            {
                // A NaN offset skips setCurrentPos entirely, so the competitor has no current
                // position, not a position with a NaN value.
                if (!Double.isNaN(offset))
                {
                    setCurrentPos(new GPSPos(0, new Date(0), new Point2D.Double(10, 50), speed, 0, 0, proj, offset));
                }
            }
        });
        // The row wraps only the competitor; the standing number set next is what the comparator
        // falls back on when a column cannot sort.
        IResultItem item = new ResultItemOffset(competitor, null, true);
        item.setStandingNo(standing);
        return item;
    }

    @Test
    public void popupRowsBecomeColumns() throws Exception
    {
        File file = File.createTempFile("popup", ".par");
        file.deleteOnExit();
        // Row3 has an unknown type and is skipped; Row6 is never read after the gap at Row5.
        Files.write(file.toPath(), ("popRow1Type:Name\npopRow1Name:Boat\npopRow2Type:Offset\npopRow2OffsetIn:m\n"
                + "popRow2Format:0.0\npopRow3Type:Wind\npopRow4Type:Speed\npopRow4SpeedIn:MinKm\npopRow6Type:Empty\n").getBytes());
        // Only keys starting with the "pop" prefix are read, numbered from Row1 upward.
        Vector<IColumnData> columns = PopupSettingsReader.getRowVector(new ClientParameters(file.toURI().toURL()), "pop");

        IResultItem item = row("Alpha", 1234.5, 12.5, 1);
        // The three columns come from rows 1, 2 and 4, in that order.
        assertEquals(3, columns.size());
        assertEquals("Boat", columns.get(0).getHeader());
        assertEquals("Alpha", columns.get(0).getValue(item));
        // The Offset column uses the file's "0.0" format, so 1234.5 keeps one decimal.
        assertEquals("1234.5", columns.get(1).getValue(item));
        // 60 / 12.5 = 4.8 minutes, which is 4 min 48 s, so the expected text holds if the speed
        // given to row is read as km/h and shown as minutes and seconds per km.
        assertEquals("4:48", columns.get(2).getValue(item));
    }

    @Test
    public void rowsSortByColumnWithUnknownLast()
    {
        Vector<IResultItem> rows = new Vector<IResultItem>();
        rows.add(row("a", 100, 0, 2));
        rows.add(row("b", Double.NaN, 0, 1));
        rows.add(row("c", 300, 0, 3));
        IColumnData km = new ColumnCompetitorKm("km", 10);

        // Descending by km puts c (300) before a (100); b has no position, so it goes last.
        rows.sort(new TableRowComparator(km, false));
        assertEquals("[c, a, b]", names(rows));
        // Ascending reverses a and c, but b stays last: an unknown value sorts last in both
        // directions.
        rows.sort(new TableRowComparator(km, true));
        assertEquals("[a, c, b]", names(rows));
        // A column that cannot sort leaves the order to the standing numbers.
        rows.sort(new TableRowComparator(new ColumnCompetitorName("name", 10), true));
        // Standing numbers are b 1, a 2, c 3.
        assertEquals("[b, a, c]", names(rows));
    }

    @Test
    public void rowWithoutCompetitorShowsNoValues()
    {
        IResultItem item = new ResultItemOffset(null, null, true);
        // A row with a null competitor yields "-" rather than throwing.
        assertEquals("-", new ColumnCompetitorSpeedAvg(ColumnCompetitorSpeedAvg.SpeedIn.KmH, 0).getValue(item));

        TableColumn column = new TableColumn();
        new ColumnCompetitorColorMarker(new Marker()).updateColumnModel(column);
        // The renderer is fetched from the column that updateColumnModel set up and painted into
        // an image of the cell's size; the test passes if neither step throws on the
        // competitor-less row.
        Component cell = column.getCellRenderer().getTableCellRendererComponent(new JTable(), item, false, false, 0, 0);
        cell.setSize(18, 16);
        cell.paint(new BufferedImage(18, 16, BufferedImage.TYPE_INT_RGB).getGraphics());
    }

    @Test
    public void headingShowsDegrees()
    {
        ClientEventRaceData erd = new ClientEventRaceData();
        erd.mapProj = new MapProjEqRectM(0);
        ResultItemBoatCompetitor item = new ResultItemBoatCompetitor(row("a", 100, 0, 1).getCompetitor(), null, erd,
                ResultItemBoatCompetitor.CALCMODE_PASSINGSTART);
        // Key numbers must be computed before the heading column has a value to show.
        item.calcKeyNumbers(1, 0);
        assertEquals("0\u00b0", new ColumnCompetitorHeading().getValue(item));
    }

    /**
     * Joins the competitor names in the list's current order into one string, for example "[c, a,
     * b]", so a whole order can be checked with one assertion.
     */
    private static String names(Vector<IResultItem> rows)
    {
        Vector<String> names = new Vector<String>();
        for (IResultItem row : rows)
        {
            names.add(row.getCompetitor().getName());
        }
        return names.toString();
    }
}
