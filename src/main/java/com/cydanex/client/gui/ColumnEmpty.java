/*
 * Unsortable column whose cells are always the empty string, so only its header text and fixed
 * width are visible.
 */
package com.cydanex.client.gui;

import com.cydanex.client.data.IResultItem;

import javax.swing.SwingConstants;

/**
 * Blank spacer column.
 */
public class ColumnEmpty extends AbstractColumn
{

    public ColumnEmpty(String headerText, int width)
    {
        super(headerText, width, SwingConstants.LEFT);
    }

    @Override
    public Object getValue(IResultItem item)
    {
        return "";
    }
}
