/*
 * Centred text column that shows whatever getInitials returns for the row's competitor, with no
 * formatting or null handling of its own. It cannot be sorted.
 */
package com.cydanex.client.gui;

import com.cydanex.client.data.IResultItem;

import javax.swing.SwingConstants;

/**
 * Competitor initials (short alias when set).
 */
public class ColumnCompetitorIni extends AbstractColumn
{

    public ColumnCompetitorIni(String headerText, int width)
    {
        super(headerText, width, SwingConstants.CENTER);
    }

    @Override
    public Object getValue(IResultItem item)
    {
        return item.getCompetitor().getInitials();
    }
}
