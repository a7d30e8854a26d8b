/*
 * Works out how far, in time, a competitor trails the leader at the same course offset, and shows
 * it as a right-aligned table column of fixed width. getValue reads the competitor's current GPS
 * offset and finds the standing-1 entry in the same result list. It then walks the leader's track
 * backwards through connectPrev links until it reaches that offset, interpolating between two
 * samples when the offset falls between them. The gap is the competitor's sample time minus that
 * leader time, formatted as HH:mm:ss.
 */
package com.cydanex.client.gui;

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
     * Each column instance owns its own formatter, which is used only to format the millisecond
     * gap returned by getValue.
     */
    private SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss");
    
    public ColumnCompetitorOffsetTimeAfter(String _header, int _width)
    {
        super();
        timeFormat.setTimeZone(TimeZone.getTimeZone("UTC")); // <- UTC so the time difference is formatted without a zone offset
        header = _header;
        width = _width;
    }

    @Override
    public Object getHeader()
    {
        return this.header;
    }

    @Override
    public Object getValue(IResultItem item)
    {
        // The leader has no gap to itself, so standing 1 shows a dash.
        if(item.getStandingNo() == 1)
            return "-";
        
        GPSPos posMeAtCurrentOffset;
        if((posMeAtCurrentOffset = item.getCompetitor().getCurrentGPS()) == null)
            return "-";
        
        // Get the target offset
        double targetOffset = posMeAtCurrentOffset.offset;

        // Source = leading candidate. Target = me.
        // We are looking for the time gap between the two
        IResultItem lead = null;
        for(IResultItem resultItem : item.getResultList().getResults())
        {
            if(resultItem.getStandingNo() == 1)
            {
                lead = resultItem;
                break;
            }
        }
        if(lead == null)
            return "-";

        boolean match = false;
        long leadTime = 0;
        GPSPos leadPosHit = lead.getCompetitor().getGPSDataSet().getCurrentPos();

        while(leadPosHit != null && !match)
        {
            // A sample with no connectPrev is stepped over through prev; a sample with neither
            // link ends the loop with no match.
            if(leadPosHit.connectPrev == null)
            {
                // Go to one back and keep on looking for the target offset
                leadPosHit = leadPosHit.prev;
                continue;
            }

            if(leadPosHit.offset <= targetOffset)
            {
                match = true;
                leadTime = leadPosHit.sampletime.getTime();
            }
            else if(leadPosHit.connectPrev != null && leadPosHit.connectPrev.offset < targetOffset)
            {
                // Interpolate the correct time
                GPSPos prevPos = leadPosHit.connectPrev;
                // p is the share of the segment between the target and the later sample, so the
                // time is weighted toward the nearer sample; with offsets 100 and 80, a target of
                // 90 and sample times 10000 and 6000 ms, p is 0.5 and leadTime is 8000.
                double p = (leadPosHit.offset - targetOffset) / (leadPosHit.offset - prevPos.offset);
                match = true;
                leadTime = (long)(leadPosHit.sampletime.getTime() * (1-p) + (prevPos.sampletime.getTime() * p));
            }

            leadPosHit = leadPosHit.connectPrev;
        }

        // With no match, for example when the leader's track never reaches back to the target
        // offset, a dash is shown instead of a time.
        if(match)
            return timeFormat.format(new Date(posMeAtCurrentOffset.sampletime.getTime() - leadTime));
        else
            return "-";
    }

    @Override
    public void updateColumnModel(TableColumn column)
    {
        column.setHeaderValue(this.getHeader());
        column.setMaxWidth(width);
        column.setMinWidth(width);
        column.setPreferredWidth(width);
    }

    @Override
    public int getHorizontalAlignment()
    {
        return SwingConstants.RIGHT;
    }

    @Override
    public void setWidth(int _width)
    {
        throw new UnsupportedOperationException("Not supported yet.");
    }
  
    
}
