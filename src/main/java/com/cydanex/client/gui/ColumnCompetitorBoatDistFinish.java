package com.cydanex.client.gui;

import com.cydanex.client.data.IResultItem;
import com.cydanex.client.data.ResultItemBoatCompetitor;

/**
 * Distance to the finish along the remaining legs in metres; rows must be ResultItemBoatCompetitor.
 */
public class ColumnCompetitorBoatDistFinish extends AbstractColumnNumber
{

    public ColumnCompetitorBoatDistFinish(String headerText, int width)
    {
        super(headerText, width, "0");
    }

    @Override
    protected double getNumber(IResultItem item)
    {
        return ((ResultItemBoatCompetitor) item).getDistToFinish();
    }
}
