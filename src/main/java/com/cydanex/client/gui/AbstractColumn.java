/*
 * Supplies the header text, width, alignment and Swing column set-up that IColumnData requires, so
 * subclasses only add getValue. Width is the only field that changes after construction.
 */
package com.cydanex.client.gui;

import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableColumn;

/**
 * Column with a fixed header text, a fixed width and one alignment for header and cells.
 */
public abstract class AbstractColumn extends IColumnData
{
    private final String headerText;
    private int width;
    private final int alignment;

    protected AbstractColumn(String headerText, int width, int alignment)
    {
        this.headerText = headerText;
        this.width = width;
        this.alignment = alignment;
    }

    @Override
    public Object getHeader()
    {
        return headerText;
    }

    @Override
    public void setWidth(int width)
    {
        this.width = width;
    }

    @Override
    public int getHorizontalAlignment()
    {
        return alignment;
    }

    @Override
    public void updateColumnModel(TableColumn column)
    {
        // Equal max, min and preferred widths pin the column at width, so a later setWidth call
        // reaches the table only when updateColumnModel runs again.
        column.setHeaderValue(getHeader());
        column.setMaxWidth(width);
        column.setMinWidth(width);
        column.setPreferredWidth(width);
        DefaultTableCellRenderer renderer =
                new DefaultTableCellRenderer();
        renderer.setHorizontalAlignment(alignment);
        column.setCellRenderer(renderer);
    }
}
