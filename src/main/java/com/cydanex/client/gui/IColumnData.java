package com.cydanex.client.gui;

import com.cydanex.client.data.IResultItem;

import javax.swing.table.TableColumn;

/**
 * One column of a result table or map popup: header, value per result row, alignment and the
 * Swing column set-up. Sortable columns override canSort and compare.
 */
public abstract class IColumnData
{
    /**
     * Ascending until setSortAscending is called. compare implementations read it to pick the
     * direction.
     */
    private boolean sortAscending = true;

    public abstract Object getHeader();

    public abstract Object getValue(IResultItem item);

    /**
     * @return a SwingConstants alignment
     */
    public abstract int getHorizontalAlignment();

    public abstract void updateColumnModel(TableColumn column);

    public abstract void setWidth(int width);

    /**
     * Sortable columns override this together with compare.
     */
    public boolean canSort()
    {
        return false;
    }

    /**
     * Compares two rows by this column in the direction of getSortAscending; only used when canSort
     * is true.
     */
    public int compare(IResultItem o1, IResultItem o2)
    {
        // The default ranks every pair as equal.
        return 0;
    }

    public boolean getSortAscending()
    {
        return sortAscending;
    }

    public void setSortAscending(boolean sortAscending)
    {
        this.sortAscending = sortAscending;
    }
}
