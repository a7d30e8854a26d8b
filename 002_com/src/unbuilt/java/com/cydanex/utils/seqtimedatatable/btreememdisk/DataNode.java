/*
 * Holds a leaf of the tree: a list of data items kept in strictly increasing sequence order, with
 * no duplicates. insert places an item and, once the serialized size passes the manager's limit,
 * moves the upper half into a new node and returns link items for both halves so the parent can
 * record the split. find scans linearly and returns null when nothing is in range, which the
 * parent link node relies on to move to its next child. modified is set on every change so the
 * manager writes the node back on eviction.
 */
package com.cydanex.utils.seqtimedatatable.btreememdisk;

import com.cydanex.utils.Pair;
import com.cydanex.utils.seqtimedatatable.DataItem;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class DataNode extends Node {

    private final ArrayList<DataItem> items;
    /**
     * Kept equal to the sum over items of 16 bytes (4 sequence, 8 time, 4 length) plus the data
     * length; insert and the split adjust it incrementally.
     */
    private int dataSize; // accounting for sequence, time, length and data in bytes

    protected DataNode(int this_node_ref, ArrayList<DataItem> items) {
        super(this_node_ref);
        this.items = items;
        updateDataSize();
    }

    protected DataNode(int this_node_ref, DataInput dataInput) throws IOException {
        super(this_node_ref);
        int count = dataInput.readInt();
        items = new ArrayList<DataItem>(count);
        while (count-- != 0) {
            int sequence = dataInput.readInt();
            long time = dataInput.readLong();
            byte[] data = new byte[dataInput.readInt()];
            dataInput.readFully(data);
            items.add(new DataItem(sequence, time, data));
        }
        updateDataSize();
    }

    private void updateDataSize() {
        dataSize = 0;
        for (DataItem item : items) {
            dataSize += 16 + item.getBytes().length;
        }
    }

    /**
     * The layout matches the reading constructor once Node.createFrom has consumed the signature
     * byte: count, then per item sequence, time, data length and data.
     */
    public void toDataOutput(DataOutput dataOutput) throws IOException {
        dataOutput.writeByte(DataNodeSignature);
        dataOutput.writeInt(items.size());
        for (int i = 0; i < items.size(); i++) {
            DataItem item = items.get(i);
            dataOutput.writeInt(item.getSequence());
            dataOutput.writeLong(item.getTime());
            dataOutput.writeInt(item.getBytes().length);
            dataOutput.write(item.getBytes());
        }
    }

    /**
     * Requires at least one item; items.get(0) has the lowest sequence because the list is sorted,
     * while times are scanned since they need not follow sequence order.
     */
    public LinkItem createLinkItemFromThis() {
        long minTime = Long.MAX_VALUE;
        long maxTime = Long.MIN_VALUE;
        for (DataItem item : items) {
            if (item.getTime() < minTime) {
                minTime = item.getTime();
            }
            if (item.getTime() > maxTime) {
                maxTime = item.getTime();
            }
        }
        return new LinkItem(items.get(0).getSequence(), minTime, maxTime, this_node_ref);
    }

    public Pair<LinkItem, LinkItem> insert(INodeManager nodeManager, DataItem new_item) throws IOException {
        // scan through for insert position
        int c = 0;
        // Stops at the first item whose sequence is not below the new one, e.g. sequences [3,7,9]
        // and new 8 give c = 2.
        while (c < items.size() && new_item.getSequence() > items.get(c).getSequence()) {
            ++c;
        }
        if (c != items.size() && new_item.getSequence() >= items.get(c).getSequence()) {
            return null;    // do not insert duplicate
        }

        items.add(c, new_item); // insert
        modified = true;
        dataSize += 16 + new_item.getBytes().length;

        // The 4 bytes cover the stored count. With a limit of 100 and 10-byte payloads, four items
        // give 4 + 4*26 = 108, so the node splits two and two; requiring two items keeps both
        // halves non-empty.
        if (items.size() >= 2 && 4 + dataSize > nodeManager.getMaxNodeSize()) {
            int mid = items.size() / 2;
            // The new node gets the upper mid items, e.g. 5 items give mid 2, leaving 3 here; the
            // manager returns it locked, so it stays in memory until its link item is built.
            DataNode new_node = nodeManager.createDataNode(new ArrayList<DataItem>(items.subList(items.size() - mid, items.size())));
            while (mid-- != 0) {
                items.remove(items.size() - 1);
            }
            // The new node's constructor already summed the moved items, so subtracting that
            // leaves this node's own total.
            dataSize -= new_node.dataSize;
            LinkItem node0 = createLinkItemFromThis();
            LinkItem node1 = new_node.createLinkItemFromThis();
            nodeManager.unlockNode(new_node);
            return Pair.make(node0, node1);
        } else {
            return null;
        }
    }

    public List<DataItem> find(INodeManager nodeManager, int lower_sequence, int upper_sequence, int max_results) {
        // scan through for lower item
        int first = 0;
        while (first < items.size() && items.get(first).getSequence() < lower_sequence) {
            ++first;
        }
        // scan though for last item
        int last = first;
        // Stops at the end of the list, after max_results items, or at the first sequence above
        // upper_sequence; a max_results of 0 or less yields nothing.
        while (last < items.size() && last - first < max_results && items.get(last).getSequence() <= upper_sequence) {
            ++last;
        }
        // return sublist of items if there is any
        if (first < last) {
            return new ArrayList<DataItem>(items.subList(first, last));
        } else {
            return null;
        }
    }

    @Override
    public DataItem findFirst(INodeManager nodeManager) {
        return items.get(0);
    }

    @Override
    public DataItem findLast(INodeManager nodeManager) {
        return items.get(items.size() - 1);
    }

    @Override
    public DataItem findFirstNotBefore(INodeManager nodeManager, long time) {
        // Returns the lowest-sequence item with a time at or after the given time, since items are
        // ordered by sequence, not time.
        for (DataItem item : items) {
            if (item.getTime() >= time) {
                return item;
            }
        }
        return null;
    }

    @Override
    public DataItem findLastNotAfter(INodeManager nodeManager, long time) {
        for (int c = items.size() - 1; c >= 0; --c) {
            if (items.get(c).getTime() <= time) {
                return items.get(c);
            }
        }
        return null;
    }

    @Override
    public String toStringIndent(INodeManager nodeManager, String indent) {
        return this.toString() + "\n";
    }

    public String toString() {
        String str = "DN[";
        for (int c = 0; c < items.size(); ++c) {
            if (c != 0) {
                str += ",";
            }
            str += items.get(c);
        }
        return str += "]";
    }

    /**
     * Counts only this leaf; freeing it is left to the caller.
     */
    public int clear(INodeManager nodeManager) {
        return 1;
    }
}
