package com.cydanex.client.gui;

import com.cydanex.client.data.GPSPos;
import com.cydanex.client.data.IResultItem;

import javax.swing.SwingConstants;

/**
 * Trend arrow: up when the current speed is above the average in slot speedIndex of the
 * position's speedAvg array, down when below, empty otherwise.
 */
public class ColumnCompetitorIndicator extends AbstractColumn
{
    private final int speedIndex;

    public ColumnCompetitorIndicator(String headerText, int width, int speedIndex)
    {
        super(headerText, width, SwingConstants.CENTER);
        this.speedIndex = speedIndex;
    }

    @Override
    public Object getValue(IResultItem item)
    {
        GPSPos pos = item.getCompetitor().getCurrentGPS();
        // Neither arrow is shown without a current position or when speed equals the average.
        // speedIndex must lie within speedAvg, or the lookup throws.
        if (pos != null && pos.speed > pos.speedAvg[speedIndex])
        {
            return "\u25b2";
        }
        if (pos != null && pos.speed < pos.speedAvg[speedIndex])
        {
            return "\u25bc";
        }
        return "";
    }
}
