/*
 * Reads the speed from ResultItemBoatCompetitor and shows it with pattern "0.0", so 12.36 becomes
 * "12.4". The "-" for NaN and the sorting come from AbstractColumnNumber.
 */
package com.cydanex.client.gui;

import com.cydanex.client.data.IResultItem;
import com.cydanex.client.data.ResultItemBoatCompetitor;

/**
 * Boat speed in km/h; rows must be ResultItemBoatCompetitor.
 */
public class ColumnCompetitorBoatSpeed extends AbstractColumnNumber
{

    public ColumnCompetitorBoatSpeed(String headerText, int width)
    {
        super(headerText, width, "0.0");
    }

    @Override
    protected double getNumber(IResultItem item)
    {
        return ((ResultItemBoatCompetitor) item).getSpeedInKmPerHour();
    }
}
