package com.cydanex.client.gui;

import com.cydanex.client.data.GPSPos;
import com.cydanex.client.data.IResultItem;

/**
 * Course offset (distance from start) of the competitor's current position in km, metres or
 * nautical miles.
 */
public class ColumnCompetitorOffset extends AbstractColumnNumber
{

    public enum OffsetIn
    {

        km,
        meters,
        nm
    }
    private final double metersPerUnit;

    /**
     * @param format DecimalFormat pattern, or null for "0" in metres and "0.00" otherwise
     */
    public ColumnCompetitorOffset(OffsetIn offsetIn, String format, String headerText, int width)
    {
        super(headerText, width, format != null ? format : offsetIn == OffsetIn.meters ? "0" : "0.00");
        // Divisor from metres: 1, 1852 per nautical mile, or 1000 per km. Example: 2778 m gives
        // 2.78 km or 1.50 nm.
        metersPerUnit = offsetIn == OffsetIn.meters ? 1 : offsetIn == OffsetIn.nm ? 1852 : 1000;
    }

    /**
     * @return the offset in metres, NaN without a current position
     */
    public static double getOffset(IResultItem item)
    {
        GPSPos pos = item.getCompetitor().getCurrentGPS();
        return pos == null ? Double.NaN : pos.offset;
    }

    @Override
    protected double getNumber(IResultItem item)
    {
        // NaN from a missing position stays NaN after the division.
        return getOffset(item) / metersPerUnit;
    }
}
