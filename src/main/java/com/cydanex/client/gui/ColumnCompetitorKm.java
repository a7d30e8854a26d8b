/*
 * Offset column fixed to km: metres are divided by 1000 and shown with pattern "0.00".
 */
package com.cydanex.client.gui;

/**
 * Course offset in km.
 */
public class ColumnCompetitorKm extends ColumnCompetitorOffset
{

    public ColumnCompetitorKm(String headerText, int width)
    {
        super(OffsetIn.km, null, headerText, width);
    }
}
