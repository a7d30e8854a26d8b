/*
 * Converts both the leader's offset and the row's offset with the parent's unit, then shows the
 * absolute gap between them.
 */
package com.cydanex.client.gui;

import com.cydanex.client.data.IResultItem;

/**
 * Course distance between the competitor and the leader (standing number 1), 0 for the leader.
 */
public class ColumnCompetitorOffsetAfter extends ColumnCompetitorOffset
{

    public ColumnCompetitorOffsetAfter(OffsetIn offsetIn, String format, String headerText, int width)
    {
        super(offsetIn, format, headerText, width);
    }

    @Override
    protected double getNumber(IResultItem item)
    {
        // Takes the first item in the row's own result list with standing 1. For example, 2.40 km
        // and 1.95 km give 0.45. If no item has standing 1, NaN shows as "-".
        for (IResultItem leader : item.getResultList().getResults())
        {
            if (leader.getStandingNo() == 1)
            {
                return Math.abs(super.getNumber(leader) - super.getNumber(item));
            }
        }
        return Double.NaN;
    }
}
