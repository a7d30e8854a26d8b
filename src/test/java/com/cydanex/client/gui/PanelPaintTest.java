/*
 * Paints and inspects Swing panels offscreen to check what the user would see. Two helpers paint a
 * component into an image sized to it, so each test sets a size first; two others walk the
 * component tree, one collecting the texts of visible buttons and one finding a button by its text
 * so it can be clicked. The tests cover the class header's background image, the map rotator's
 * ring, and which mode buttons TimerPanel shows and how they switch the timer mode.
 */
package com.cydanex.client.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import com.cydanex.client.data.Competitor;
import com.cydanex.client.data.ResultListDefault;
import com.cydanex.client.data.ResultListDefault.ResultListDefaultType;
import com.cydanex.map.MapProjEqRectM;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.swing.AbstractButton;

import org.junit.Test;

public class PanelPaintTest
{

    private static BufferedImage paint(Component c)
    {
        // A component left at size zero makes this constructor throw, since BufferedImage needs a
        // positive width and height.
        BufferedImage img = new BufferedImage(c.getWidth(), c.getHeight(), BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = img.createGraphics();
        c.paint(g);
        g.dispose();
        return img;
    }

    /** Texts of the buttons the user sees: visible, in visible containers. */
    private static List<String> shown(Container c, List<String> texts)
    {
        // Depth-first in component order, so the texts come out in the order the panel lays them
        // out.
        for (Component child : c.getComponents())
        {
            if (!child.isVisible())
            {
                continue;
            }
            // Buttons with null or empty text are not collected; the walk goes on into them as
            // containers.
            if (child instanceof AbstractButton && ((AbstractButton) child).getText() != null && !((AbstractButton) child).getText().isEmpty())
            {
                texts.add(((AbstractButton) child).getText());
            } else if (child instanceof Container)
            {
                shown((Container) child, texts);
            }
        }
        return texts;
    }

    /**
     * Depth-first search for the first button whose text matches exactly; unlike shown it does not
     * skip hidden components, and it returns null if nothing matches.
     */
    private static AbstractButton button(Container c, String text)
    {
        for (Component child : c.getComponents())
        {
            if (child instanceof AbstractButton && text.equals(((AbstractButton) child).getText()))
            {
                return (AbstractButton) child;
            }
            AbstractButton found = child instanceof Container ? button((Container) child, text) : null;
            if (found != null)
            {
                return found;
            }
        }
        return null;
    }

    @Test
    public void classHeaderShowsItsBackgroundImage()
    {
        ResultTablePanel table = new ResultTablePanel(new ResultListDefault(new ArrayList<Competitor>(), ResultListDefaultType.OffsetIncreasing, null), new Vector<IColumnData>());
        MTResultPanelClassHeader header = new MTResultPanelClassHeader("Dinghy", table);
        BufferedImage background = new BufferedImage(10, 10, BufferedImage.TYPE_INT_RGB);
        // The fill uses the Graphics' default colour, which for a BufferedImage is white, so the
        // whole image is white.
        background.getGraphics().fillRect(0, 0, 10, 10);
        header.backgroundImage = background;
        header.setSize(400, 18);
        // Laying out places the button and label at the left so the right-hand point tested falls
        // on the background only.
        header.doLayout();
        // right of the button and label, only the image lies under this point
        assertEquals(Color.WHITE.getRGB(), paint(header).getRGB(350, 9));
    }

    @Test
    public void rotatorShowsItsRing()
    {
        mapRotatorPanel rotator = new mapRotatorPanel(new MTMapCanvas(new MapProjEqRectM(0)), null);
        rotator.setBackground(Color.WHITE);
        // The centre is (42, 42) in an 85 by 85 panel, so a ring of diameter 60 has its left edge
        // at 42 - 30 = 12.
        rotator.setSize(85, 85);
        // the left edge of the ring of diameter 60 around (42, 42)
        assertNotEquals(Color.WHITE.getRGB(), paint(rotator).getRGB(12, 42));
    }

    @Test
    public void routeAndReplayStartOptionsDecideTheModeButtons()
    {
        MTTimer timer = new MTTimer();
        TimerPanel withRoute = new TimerPanel(timer, true, true, false);
        // This set of options shows the route, replay and analysis buttons and starts the timer in
        // replay clock-time mode.
        assertEquals("[route, replay, analysis]", shown(withRoute, new ArrayList<String>()).toString());
        assertEquals(MTTimer.TIMER_REPLAY_CLOCKTIME, timer.getTimerMode());
        // "route" switches the timer to live mode and "replay" switches it back.
        button(withRoute, "route").doClick();
        assertEquals(MTTimer.TIMER_LIVE, timer.getTimerMode());
        button(withRoute, "replay").doClick();
        assertEquals(MTTimer.TIMER_REPLAY_CLOCKTIME, timer.getTimerMode());

        // Other option sets show only analysis, or live, replay, analysis and a mass-start button.
        assertEquals("[analysis]", shown(new TimerPanel(new MTTimer(), true, false, false), new ArrayList<String>()).toString());
        assertEquals("[live, replay, analysis, Mass start]", shown(new TimerPanel(new MTTimer(), false, false, true), new ArrayList<String>()).toString());
    }
}
