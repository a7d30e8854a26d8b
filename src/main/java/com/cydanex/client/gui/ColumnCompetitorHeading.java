/*
 * A fixed-width, centred, unsortable table column with the current heading of each boat. It shows
 * the heading rounded to whole degrees with a degree sign, "Fin" once a finish time is set, and
 * "-" when the heading is NaN.
 */
package com.cydanex.client.gui;

import com.cydanex.client.data.IResultItem;
import com.cydanex.client.data.ResultItemBoatCompetitor;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;

import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableColumn;

public class ColumnCompetitorHeading extends IColumnData
{
    /**
     * The pattern "0" prints a whole number, so a heading of 123.6 shows as "124°".
     */
    private static final DecimalFormatSymbols symbols = new DecimalFormatSymbols();
    private static final DecimalFormat headingFormat =
            new DecimalFormat("0", symbols);
    private final String headerText;
    private int width;

    public void setWidth(int width)
    {
        this.width = width;
    }

    public ColumnCompetitorHeading()
    {
        headerText = "heading";
        width = 20;
    }

    public ColumnCompetitorHeading(String headerText, int width)
    {
        this.headerText = headerText;

        this.width = width;
    }

    @Override
    public Object getHeader()
    {
        return headerText;
    }

    @Override
    public Object getValue(IResultItem item)
    {
        // The cast means this column can only be used with ResultItemBoatCompetitor rows. Any
        // other item type throws a ClassCastException here.
        ResultItemBoatCompetitor resitem =
                (ResultItemBoatCompetitor) item;
        double heading0;
        heading0 = resitem.getSpeedInKmPerHour();
        // The finish check runs before the NaN check, so a finished boat shows "Fin" whatever its
        // heading.
        if (resitem.getFinishTime() != null)
        {
            return "Fin";
        }
        if (Double.isNaN(resitem.getHeading()))
        {
            return "-";
        } else
        {
            return headingFormat.format(resitem.getHeading()) + "\u00b0";
        }
    }

    @Override
    public int getHorizontalAlignment()
    {
        return SwingConstants.CENTER;
    }

    @Override
    public void updateColumnModel(TableColumn column)
    {
        column.setHeaderValue(getHeader());
        column.setMaxWidth(width);
        column.setMinWidth(width);
        column.setPreferredWidth(width);
        DefaultTableCellRenderer renderer =
                new DefaultTableCellRenderer();
        renderer.setHorizontalAlignment(SwingConstants.CENTER);
        column.setCellRenderer(renderer);
    }

    @Override
    public boolean canSort()
    {
        return false;
    }
}
