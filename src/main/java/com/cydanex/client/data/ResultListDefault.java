/*
 * Holds one offset-based result item per competitor, in list order, all created with the same
 * direction and pointing back to this list. timeChanged first sorts the items by their own
 * compareTo to number standings from 1. It then re-sorts them with the supplied table comparator,
 * so the final vector order is the display order while standing numbers keep the offset ranking.
 */
package com.cydanex.client.data;

import com.cydanex.client.gui.IColumnData;
import com.cydanex.client.gui.TableRowComparator;

import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * A ResultList displaying the rowData for each competitor,
 * sorted by offset or GPS ID order.
 */
public class ResultListDefault implements IResultList {
    public enum ResultListDefaultType {
        OffsetIncreasing,
        OffsetDecreasing
    }
    
    private TableRowComparator comparator;
    
    Vector<IResultItem> _resultItems = new Vector<IResultItem>();
    
    public ResultListDefault(List<Competitor> compList,ResultListDefaultType type,TableRowComparator comparator) {
        switch(type) {
            case OffsetIncreasing:
                for(Iterator<Competitor> its=compList.iterator();its.hasNext();) {
                    Competitor c = its.next();
                    _resultItems.add(new ResultItemOffset(c,this,true));
                }
                break;
            case OffsetDecreasing:
                for(Iterator<Competitor> its=compList.iterator();its.hasNext();) {
                    Competitor c = its.next();
                    _resultItems.add(new ResultItemOffset(c,this,false));
                }
                break;
        }
        this.comparator=comparator;
    }
    
    public Vector<IResultItem> getResults() {
        return _resultItems;
    }
    
    public void timeChanged(int timemode, long timevalms) {
        // Natural ordering here is each item's compareTo, which ranks by offset in the direction
        // chosen at construction.
        Collections.sort(_resultItems);
        int i = 0;
        for(Iterator<IResultItem> its=_resultItems.iterator();its.hasNext();) {
            IResultItem ri = its.next();
            i++;
            ri.setStandingNo(i);
        }
        // The standing numbers are already set, so this second sort changes only the row order,
        // not the ranks.
        Collections.sort(_resultItems,comparator);
    }

    @Override
    public Comparator<IResultItem> getComparator() {
        return comparator;
    }

    @Override
    public Vector<IColumnData> getColumnData() {
        throw new UnsupportedOperationException("Not supported yet.");
    }
}
