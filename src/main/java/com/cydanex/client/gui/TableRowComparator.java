package com.cydanex.client.gui;

import com.cydanex.client.data.IResultItem;

import java.util.Comparator;

/**
 * Orders result rows by a sortable column, and by standing number when the column cannot sort or
 * finds two rows equal.
 */
public class TableRowComparator implements Comparator<IResultItem>
{
    private final IColumnData sortColumn;
    private final boolean ascending;

    /**
     * @param sortColumn column to sort by, or null to sort by standing number only
     * @param ascending direction, also set on the column
     */
    public TableRowComparator(IColumnData sortColumn, boolean ascending)
    {
        this.sortColumn = sortColumn;
        this.ascending = ascending;
        if (sortColumn != null)
        {
            // Constructing a comparator changes the direction stored on the shared column.
            sortColumn.setSortAscending(ascending);
        }
    }

    @Override
    public int compare(IResultItem o1, IResultItem o2)
    {
        if (sortColumn != null && sortColumn.canSort())
        {
            // The column's result is returned as is, not reversed here. The column itself must
            // honour the direction set in the constructor.
            int result = sortColumn.compare(o1, o2);
            if (result != 0)
            {
                return result;
            }
        }
        return compareLongs(o1.getStandingNo(), o2.getStandingNo(), ascending);
    }

    /**
     * NaN counts as unknown and sorts last in both directions.
     */
    public static int compareDoubles(double a, double b, boolean ascending)
    {
        if (Double.isNaN(a) || Double.isNaN(b))
        {
            // Non-NaN sorts before NaN, and two NaNs are equal, whatever ascending is.
            return Boolean.compare(Double.isNaN(a), Double.isNaN(b));
        }
        return ascending ? Double.compare(a, b) : Double.compare(b, a);
    }

    public static int compareLongs(long a, long b, boolean ascending)
    {
        // Long.compare rather than subtraction, which could overflow.
        return ascending ? Long.compare(a, b) : Long.compare(b, a);
    }
}
