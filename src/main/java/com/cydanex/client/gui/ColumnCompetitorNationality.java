/*
 * Centred text column that returns getNationality of the row's competitor unchanged. It keeps
 * IColumnData's defaults, so it cannot be sorted.
 */
package com.cydanex.client.gui;

import com.cydanex.client.data.IResultItem;

import javax.swing.SwingConstants;

/**
 * Competitor nationality code.
 */
public class ColumnCompetitorNationality extends AbstractColumn
{

    public ColumnCompetitorNationality(String headerText, int width)
    {
        super(headerText, width, SwingConstants.CENTER);
    }

    @Override
    public Object getValue(IResultItem item)
    {
        return item.getCompetitor().getNationality();
    }
}
