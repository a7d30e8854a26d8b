/*
 * Checks that a time listener added from inside another listener's callback is called on the next
 * clock update but not on the update in progress. With the timer in replay clock-time mode,
 * setting 1000 triggers the add and setting 2000 must then reach the new listener once.
 */
package com.cydanex.client.gui;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class MTTimerTest
{

    @Test(timeout = 5000)
    public void listenerAddedFromCallbackGetsTheNextUpdate()
    {
        final MTTimer timer = new MTTimer();
        timer.setTimerMode(MTTimer.TIMER_REPLAY_CLOCKTIME);
        final List<Long> late = new ArrayList<Long>();
        final ITimeUpdateListener added = (mode, time) -> late.add(time);
        timer.addTimeUpdateListener(new ITimeUpdateListener()
        {
            public void timeChanged(int mode, long time)
            {
                if (time == 1000)
                {
                    timer.addTimeUpdateListener(added);
                }
            }
        });

        timer.setClockTime(1000);
        timer.setClockTime(2000);
        // A single entry of 2000 shows the listener missed the 1000 update during which it was
        // added.
        assertEquals(1, late.size());
        assertEquals(2000L, (long) late.get(0));
    }
}
