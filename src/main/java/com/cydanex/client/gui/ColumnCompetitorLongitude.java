/*
 * Right-aligned, sortable number column showing five decimals, for example "8.54321".
 */
package com.cydanex.client.gui;

import com.cydanex.client.data.GPSPos;
import com.cydanex.client.data.IResultItem;

/**
 * Longitude of the competitor's current position in degrees.
 */
public class ColumnCompetitorLongitude extends AbstractColumnNumber
{

    public ColumnCompetitorLongitude(String headerText, int width)
    {
        super(headerText, width, "0.00000");
    }

    @Override
    protected double getNumber(IResultItem item)
    {
        GPSPos pos = item.getCompetitor().getCurrentGPS();
        // The geo point's X holds the longitude. Without a current position, NaN makes the parent
        // show "-" and sort through compareDoubles.
        return pos == null ? Double.NaN : pos.geo.getX();
    }
}
