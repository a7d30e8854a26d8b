package com.cydanex.client.gui;

import com.cydanex.client.data.IResultItem;

import javax.swing.SwingConstants;

/**
 * Standing number of the row.
 */
public class ColumnRowNumber extends AbstractColumn
{

    public ColumnRowNumber(String headerText, int width)
    {
        // Both branches return text, so the dash and the numbers share one cell type.
        super(headerText, width, SwingConstants.RIGHT);
    }

    @Override
    public Object getValue(IResultItem item)
    {
        // Rows not ranked yet (standing below 1) show "-".
        return item.getStandingNo() < 1 ? "-" : String.valueOf(item.getStandingNo());
    }
}
