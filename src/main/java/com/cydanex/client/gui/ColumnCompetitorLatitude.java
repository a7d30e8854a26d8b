/*
 * Right-aligned, sortable number column showing five decimals, for example "47.12345".
 */
package com.cydanex.client.gui;

import com.cydanex.client.data.GPSPos;
import com.cydanex.client.data.IResultItem;

/**
 * Latitude of the competitor's current position in degrees.
 */
public class ColumnCompetitorLatitude extends AbstractColumnNumber
{

    public ColumnCompetitorLatitude(String headerText, int width)
    {
        super(headerText, width, "0.00000");
    }

    @Override
    protected double getNumber(IResultItem item)
    {
        GPSPos pos = item.getCompetitor().getCurrentGPS();
        // The geo point's Y holds the latitude. Without a current position, NaN makes the parent
        // show "-" and sort through compareDoubles.
        return pos == null ? Double.NaN : pos.geo.getY();
    }
}
