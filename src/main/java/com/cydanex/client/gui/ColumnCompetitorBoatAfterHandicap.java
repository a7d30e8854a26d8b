package com.cydanex.client.gui;

import com.cydanex.client.data.IResultItem;
import com.cydanex.client.data.ResultItemBoatCompetitor;

/**
 * Handicap-corrected distance behind the leader in metres; rows must be ResultItemBoatCompetitor.
 */
public class ColumnCompetitorBoatAfterHandicap extends AbstractColumnNumber
{

    public ColumnCompetitorBoatAfterHandicap(String headerText, int width)
    {
        super(headerText, width, "0");
    }

    @Override
    protected double getNumber(IResultItem item)
    {
        return ((ResultItemBoatCompetitor) item).getDistBehindHandicap();
    }
}
