/*
 * Tests of competitor popup selection and its timeout threads, of marker lookup while reading
 * competitor parameters, and of the mark-time comparator. The popup tests build a
 * DefaultSelectableGroupList over the competitors with a fresh canvas and a Logo that records
 * whether a logo is shown. They then join the thread from getTimeoutthread to wait for the
 * timeout.
 */
package com.cydanex.client.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.cydanex.client.gui.MTMapCanvas;
import com.cydanex.client.map.MarkerList;
import com.cydanex.map.MapProjEqRectM;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.UUID;

import javax.swing.Icon;
import javax.swing.ImageIcon;

import org.junit.Test;

public class CompetitorDataTest
{

    private static final class Logo implements ILogo
    {
        /**
         * volatile, because show and hide calls may come from a timeout thread while the test
         * thread reads the flag.
         */
        volatile boolean shown;

        public void showLogo(Icon icon)
        {
            shown = true;
        }

        public void hideLogo()
        {
            shown = false;
        }
    }

    private static Competitor competitor(String name)
    {
        Competitor competitor = new Competitor();
        competitor.setName(null, name);
        // Each competitor gets a 1x1 icon, so it has an icon to show.
        competitor.setCompIcon(new ImageIcon(new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB)));
        return competitor;
    }

    @Test
    public void replacedPopupTimerKeepsNewSelection() throws Exception
    {
        Logo logo = new Logo();
        Competitor a = competitor("A");
        Competitor b = competitor("B");
        DefaultSelectableGroupList list = new DefaultSelectableGroupList(Arrays.asList(a, b), new MTMapCanvas(new MapProjEqRectM(0)), logo);

        // a's 200 ms timeout is replaced by b's 60 s one; after a's thread ends, b must still be
        // selected and its logo shown.
        a.selectForPopup(200, true);
        b.selectForPopup(60000, true);
        ((Thread) a.getTimeoutthread()).join();

        assertSame(b, list.getSelectedForPopup());
        assertTrue(b.isSelectedforpopup());
        assertTrue(logo.shown);
        ((Thread) b.getTimeoutthread()).interrupt();
    }

    @Test
    public void popupWithoutPositionsStillHides() throws Exception
    {
        Competitor c = new Competitor()
        {
            @Override
            public GPSPos[] getPositionsForPopup(int timeMode, long timeVal)
            {
                // No positions for the popup at all.
                return new GPSPos[0];
            }
        };
        DefaultSelectableGroupList list = new DefaultSelectableGroupList(Arrays.asList(c), new MTMapCanvas(new MapProjEqRectM(0)), new Logo());

        // With a 1 ms timeout, the thread is joined so the check runs after the timeout has
        // passed.
        c.selectForPopup(1, false);
        ((Thread) c.getTimeoutthread()).join();

        assertNull(list.getSelectedForPopup());
    }

    @Test
    public void unknownMarkerLeavesNoMarker() throws Exception
    {
        File file = File.createTempFile("comp", ".par");
        file.deleteOnExit();
        // The marker UUID is random, so it matches nothing in the empty MarkerList; reading still
        // goes on, and the nationality after it is set.
        Files.write(file.toPath(), ("comp0uuid:" + UUID.randomUUID() + "\ncomp0name:Alpha\nCompMarkerUUID:" + UUID.randomUUID()
                + "\ncomp0nationality:NOR\n").getBytes());
        Competitor competitor = new Competitor();
        competitor.readParams(new ClientParameters(file.toURI().toURL()), "comp0", new HashMap<UUID, EventClass>(), new MarkerList(), null);

        assertNull(competitor.getCompMarker());
        assertEquals("NOR", competitor.getNationality());
    }

    private static CompetitorMarkPassInfo pass(final long timeFromStart)
    {
        // Only getTimeFromStart matters to the comparator, so the constructor gets null and 0.
        return new CompetitorMarkPassInfo(null, 0)
        {
            @Override
            public long getTimeFromStart()
            {
                return timeFromStart;
            }
        };
    }

    @Test
    public void equalMarkTimesCompareEqual()
    {
        CompetitorMarkPassInfo.CompareMarkTimes compare = new CompetitorMarkPassInfo.CompareMarkTimes();
        assertEquals(0, compare.compare(pass(0), pass(0)));
        assertEquals(0, compare.compare(pass(5000), pass(5000)));
        // compare(0, 5000) returns 1, so a pass with time 0 sorts after one with 5000.
        assertEquals(1, compare.compare(pass(0), pass(5000)));
    }
}
