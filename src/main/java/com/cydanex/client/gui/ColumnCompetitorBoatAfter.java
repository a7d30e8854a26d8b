/*
 * Uses pattern "0", so metres are rounded to whole numbers. The "-" shown for NaN and the sorting
 * by number come from AbstractColumnNumber.
 */
package com.cydanex.client.gui;

import com.cydanex.client.data.IResultItem;
import com.cydanex.client.data.ResultItemBoatCompetitor;

/**
 * Distance behind the leader in metres; rows must be ResultItemBoatCompetitor.
 */
public class ColumnCompetitorBoatAfter extends AbstractColumnNumber
{

    public ColumnCompetitorBoatAfter(String headerText, int width)
    {
        super(headerText, width, "0");
    }

    @Override
    protected double getNumber(IResultItem item)
    {
        return ((ResultItemBoatCompetitor) item).getDistBehind();
    }
}
