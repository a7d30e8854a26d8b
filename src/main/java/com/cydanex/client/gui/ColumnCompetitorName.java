/*
 * Left-aligned text column that returns getName of the row's competitor unchanged. It keeps
 * IColumnData's canSort of false, so it cannot be sorted.
 */
package com.cydanex.client.gui;

import com.cydanex.client.data.IResultItem;

import javax.swing.SwingConstants;

/**
 * Competitor name (alias when set).
 */
public class ColumnCompetitorName extends AbstractColumn
{

    public ColumnCompetitorName(String headerText, int width)
    {
        super(headerText, width, SwingConstants.LEFT);
    }

    @Override
    public Object getValue(IResultItem item)
    {
        return item.getCompetitor().getName();
    }
}
