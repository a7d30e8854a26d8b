package com.cydanex.client.gui;

import com.cydanex.client.data.IResultItem;
import com.cydanex.client.data.ResultItemBoatCompetitor;

/**
 * Distance to the next mark in metres; rows must be ResultItemBoatCompetitor.
 */
public class ColumnCompetitorBoatNextCPDist extends AbstractColumnNumber
{

    public ColumnCompetitorBoatNextCPDist(String headerText, int width)
    {
        super(headerText, width, "0");
    }

    @Override
    protected double getNumber(IResultItem item)
    {
        return ((ResultItemBoatCompetitor) item).getDistToNextCP();
    }
}
