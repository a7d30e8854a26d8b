package com.cydanex.client.gui;

import com.cydanex.client.data.IResultItem;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;

import javax.swing.SwingConstants;

/**
 * Right-aligned column showing one number per row with a DecimalFormat pattern; NaN shows as "-".
 * Rows sort by the number.
 */
public abstract class AbstractColumnNumber extends AbstractColumn
{
    /**
     * Shared by every number column; the static block sets it before any constructor can build a
     * format.
     */
    private static final DecimalFormatSymbols symbols = new DecimalFormatSymbols();

    static
    {
        // Forces '.' as the decimal separator whatever the locale.
        symbols.setDecimalSeparator('.');
    }
    private final DecimalFormat numberFormat;

    protected AbstractColumnNumber(String headerText, int width, String pattern)
    {
        super(headerText, width, SwingConstants.RIGHT);
        numberFormat = new DecimalFormat(pattern, symbols);
    }

    /**
     * @return the row's number, NaN when unknown
     */
    protected abstract double getNumber(IResultItem item);

    @Override
    public Object getValue(IResultItem item)
    {
        double number = getNumber(item);
        if (Double.isNaN(number))
        {
            return "-";
        }
        // Rounds half-even to the pattern, for example 12.5 with "0" gives "12".
        return numberFormat.format(number);
    }

    @Override
    public boolean canSort()
    {
        return true;
    }

    @Override
    public int compare(IResultItem o1, IResultItem o2)
    {
        // Sorts on the raw number, so "-" rows are placed by compareDoubles' handling of NaN, not
        // by text.
        return TableRowComparator.compareDoubles(getNumber(o1), getNumber(o2), getSortAscending());
    }
}
