/*
 * A table column that shows how far each competitor is behind the leader (the standing 1 item), as
 * a time in the chosen pattern. If both have finished and the competitor's current sample is later
 * than both finish times, it shows the difference between the finish times. Otherwise it walks
 * back through the leader's GPS track to find when the leader was at the competitor's current
 * course offset, interpolating between samples. It shows the time from that moment to the
 * competitor's current sample. The leader itself, missing positions and failed matches show "-".
 */
package com.cydanex.client.gui;

import com.cydanex.client.data.GPSDataSet;
import com.cydanex.client.data.GPSPos;
import com.cydanex.client.data.IResultItem;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import javax.swing.SwingConstants;
import javax.swing.table.TableColumn;

public class ColumnCompetitorOffsetTimeAfter extends IColumnData
{
    private String header;

    private int width;

    /**
     * The format of the time string.
     */
    private SimpleDateFormat timeFormat;

    public ColumnCompetitorOffsetTimeAfter(String header, int width)
    {
        this(header, "HH:mm:ss", width);
    }

    public ColumnCompetitorOffsetTimeAfter(String header, String format, int width)
    {
        // A null or invalid pattern falls back to HH:mm:ss.
        if (format == null)
        {
            timeFormat = new SimpleDateFormat("HH:mm:ss");
        } else
        {
            try
            {
                timeFormat = new SimpleDateFormat(format);
            } catch (IllegalArgumentException ile)
            {
                timeFormat = new SimpleDateFormat("HH:mm:ss");
            }
        }
        // A duration held as a Date from the epoch is formatted in UTC, so no zone offset is
        // added. For example, 65000 ms prints as "00:01:05".
        timeFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

        this.header = header;

        this.width = width;
    }

    @Override
    public Object getHeader()
    {
        return header;
    }

    @Override
    public Object getValue(IResultItem item)
    {
        if (item.getStandingNo() == 1)
        {
            return "-";
        }

        GPSPos currentPos = item.getCompetitor().getCurrentGPS();
        if (currentPos == null)
        {
            return "-";
        }

        double myOffset = currentPos.offset;

        IResultItem winner = null;
        // Takes the first item with standing 1 in the result list.
        for (IResultItem win : item.getResultList().getResults())
        {
            if (win.getStandingNo() == 1)
            {
                winner = win;
                break;
            }
        }
        if (winner == null)
        {
            // There is no winner to speak of
            return "-";
        }

        // A finish time of 0 means that competitor has not finished.
        if (item.getCompetitor().getFinishTime() != 0 && winner.getCompetitor().getFinishTime() != 0)
        {
            if ((currentPos.sampletime.after(new Date(item.getCompetitor().getFinishTime())) &&
                    currentPos.sampletime.after(new Date(winner.getCompetitor().getFinishTime()))))
            {
                return timeFormat.format(new Date(item.getCompetitor().getFinishTime() - winner.getCompetitor().getFinishTime()));
            }
        }
        
        GPSDataSet matchSet = winner.getCompetitor().getGPSDataSet();
        GPSPos winPos = null;
        // The walk starts at the leader's position at its finish time if it has finished,
        // otherwise at its latest position. It then moves to earlier samples through prev.
        if (winner.getCompetitor().getFinishTime() != 0)
        {
            winPos = matchSet.getCurrentPos(winner.getCompetitor().getFinishTime());
        } else
        {
            winPos = matchSet.getCurrentPos();
        }

        boolean match = false;
        long approxTime = 0;
        while (winPos != null && match == false)
        {
            // A sample with no prev, meaning the leader's first one, is never matched. A
            // competitor whose offset is below all the leader's later samples therefore gets "-".
            if (winPos.prev != null)
            {
                if (winPos.offset <= myOffset)
                {
                    match = true;
                    approxTime = winPos.sampletime.getTime();
                } else if (winPos.prev.offset < myOffset)
                {
                    GPSPos prev = winPos.prev;
                    // Linear interpolation in time across the segment. With prev at offset 100 and
                    // 10 s, winPos at offset 200 and 20 s, and myOffset 180, the factor is (200 -
                    // 180) / 100 = 0.2. That gives 10 s × 0.2 + 20 s × 0.8 = 18 s.
                    double factor = (winPos.offset - myOffset) / (winPos.offset - prev.offset);
                    match = true;
                    approxTime = (long) (prev.sampletime.getTime() * factor
                            + winPos.sampletime.getTime() * (1 - factor));
                }
            }
            winPos = winPos.prev;
        }

        if (match)
        {
            // The gap is the competitor's current sample time minus the moment the leader reached
            // that offset.
            return timeFormat.format(new Date(currentPos.sampletime.getTime() - approxTime));
        }

        return "-";
    }

    @Override
    public int getHorizontalAlignment()
    {
        return SwingConstants.RIGHT;
    }

    @Override
    public void updateColumnModel(TableColumn column)
    {
        column.setHeaderValue(getHeader());
        column.setMaxWidth(width);
        column.setMinWidth(width);
        column.setPreferredWidth(width);
    }

    public void setWidth(int i)
    {
        throw new UnsupportedOperationException("Not supported yet.");
    }
}
