package com.cydanex.client.gui;

/**
 * Time behind the leader at the same course offset, as minutes and seconds.
 */
public class ColumnCompetitorRowingAfter extends ColumnCompetitorOffsetTimeAfter
{

    public ColumnCompetitorRowingAfter(String header, int width)
    {
        // Passes "m:ss" as the format of the parent column.
        super(header, "m:ss", width);
    }
}
