/*
 * Left-aligned text column that returns the competitor's description as is. It keeps IColumnData's
 * default canSort of false, so it is left out of sorting.
 */
package com.cydanex.client.gui;

import com.cydanex.client.data.IResultItem;

import javax.swing.SwingConstants;

/**
 * Competitor description.
 */
public class ColumnCompetitorDescription extends AbstractColumn
{

    public ColumnCompetitorDescription(String headerText, int width)
    {
        super(headerText, width, SwingConstants.LEFT);
    }

    @Override
    public Object getValue(IResultItem item)
    {
        return item.getCompetitor().getDescription();
    }
}
