/*
 * Holds an inner node of the tree: an ordered list of link items, each giving a child's node
 * reference, the lowest sequence routed to it, and the minimum and maximum item time below it.
 * insert descends to the child covering the new sequence, then either absorbs a child split by
 * replacing one link with two, splitting itself in turn when too large, or widens that child's
 * time range. Searches route by lower sequence or by the time bounds and delegate to children
 * fetched through the node manager. clear frees the whole subtree below this node and returns how
 * many nodes it counted.
 */
package com.cydanex.utils.seqtimedatatable.btreememdisk;

import com.cydanex.utils.Pair;
import com.cydanex.utils.seqtimedatatable.DataItem;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class LinkNode extends Node {

    private final ArrayList<LinkItem> items;

    protected LinkNode(int this_node_ref, ArrayList<LinkItem> items) {
        super(this_node_ref);
        this.items = items;
    }

    protected LinkNode(int this_node_ref, DataInput dataInput) throws IOException {
        super(this_node_ref);
        int count = dataInput.readInt();
        items = new ArrayList<LinkItem>(count);
        while (count-- != 0) {
            int lowerSequence = dataInput.readInt();
            long minTime = dataInput.readLong();
            long maxTime = dataInput.readLong();
            int nodeRef = dataInput.readInt();
            items.add(new LinkItem(lowerSequence, minTime, maxTime, nodeRef));
        }
    }

    /**
     * Each link takes 24 bytes (4 + 8 + 8 + 4), the figure the split test in insert multiplies by.
     */
    public void toDataOutput(DataOutput dataOutput) throws IOException {
        dataOutput.writeByte(LinkNodeSignature);
        dataOutput.writeInt(items.size());
        for (LinkItem item : items) {
            dataOutput.writeInt(item.getLowerSequence());
            dataOutput.writeLong(item.getMinTime());
            dataOutput.writeLong(item.getMaxTime());
            dataOutput.writeInt(item.getNodeRef());
        }
    }

    /**
     * Requires at least one link; the first link's lower sequence becomes this node's, and the
     * times are the widest bounds over all children.
     */
    public LinkItem createLinkItemFromThis() {
        long minTime = Long.MAX_VALUE;
        long maxTime = Long.MIN_VALUE;
        for (LinkItem item : items) {
            if (item.getMinTime() < minTime) {
                minTime = item.getMinTime();
            }
            if (item.getMaxTime() > maxTime) {
                maxTime = item.getMaxTime();
            }
        }
        return new LinkItem(items.get(0).getLowerSequence(), minTime, maxTime, this_node_ref);
    }

    public Pair<LinkItem, LinkItem> insert(INodeManager nodeManager, DataItem new_item) throws IOException {
        // scan through for child
        int c = 0;
        // Picks the last child whose lower sequence is at or below the new sequence, or child 0 if
        // it is below all, e.g. lower sequences [0,50,100] and sequence 75 give c = 1.
        while (c + 1 < items.size() && new_item.getSequence() >= items.get(c + 1).getLowerSequence()) {
            ++c;
        }
        // find child
        LinkItem linkItem = items.get(c);
        // Locked rather than just fetched so that eviction triggered by nodes created during the
        // nested insert cannot drop the child while it is being changed.
        Node node = nodeManager.lockNode(linkItem.getNodeRef());
        // insert
        Pair<LinkItem, LinkItem> result = node.insert(nodeManager, new_item);
        nodeManager.unlockNode(node);
        // update
        if (result != null) {
            // The child split: its old link is replaced by the link for the kept half and the new
            // half's link follows, keeping links sorted by lower sequence; both were built from
            // the items, so they already include the new item's time.
            items.set(c, result.first());
            items.add(c + 1, result.second());
            modified = true;    // flag as modified
            // split node if necessary
            if (items.size() >= 2 && 4 + 24 * items.size() > nodeManager.getMaxNodeSize()) {
                int mid = items.size() / 2;
                // The moved links keep pointing at the same children; createLinkNode returns the
                // new node locked until its link item exists.
                LinkNode new_node = nodeManager.createLinkNode(new ArrayList<LinkItem>(items.subList(items.size() - mid, items.size())));
                while (mid-- != 0) {
                    items.remove(items.size() - 1);
                }
                LinkItem node0 = createLinkItemFromThis();
                LinkItem node1 = new_node.createLinkItemFromThis();
                nodeManager.unlockNode(new_node);
                return Pair.make(node0, node1);
            } else {
                return null;
            }
        } else {
            // update minTime and maxTime of child link if necessary
            if (new_item.getTime() < linkItem.getMinTime()) {
                linkItem.setMinTime(new_item.getTime());
                modified = true;    // flag as modified
            }
            if (new_item.getTime() > linkItem.getMaxTime()) {
                linkItem.setMaxTime(new_item.getTime());
                modified = true;    // flag as modified
            }
            return null;
        }
    }

    public List<DataItem> find(INodeManager nodeManager, int lower_sequence, int upper_sequence, int max_results) throws IOException {
        // scan through for first child
        int c = 0;
        // Starts at the child whose range covers lower_sequence, chosen the same way insert picks
        // a child.
        while (c + 1 < items.size() && lower_sequence >= items.get(c + 1).getLowerSequence()) {
            ++c;
        }
        // search the following children until items are found
        List<DataItem> found_items = null;
        // A child returns null when none of its items fall in range, so the search moves to the
        // next child; the result comes from the first child that has any.
        while ((found_items = nodeManager.getNode(items.get(c).getNodeRef()).find(nodeManager, lower_sequence, upper_sequence, max_results)) == null) {
            ++c;
            if (c >= items.size()) {
                break;
            }
        }
        return found_items;
    }

    public DataItem findFirst(INodeManager nodeManager) throws IOException {
        return nodeManager.getNode(items.get(0).getNodeRef()).findFirst(nodeManager);
    }

    public DataItem findLast(INodeManager nodeManager) throws IOException {
        return nodeManager.getNode(items.get(items.size() - 1).getNodeRef()).findLast(nodeManager);
    }

    public DataItem findFirstNotBefore(INodeManager nodeManager, long time) throws IOException {
        for (LinkItem item : items) {
            // The first child with an item at or after the given time holds the first such item.
            if (time <= item.getMaxTime()) {
                return nodeManager.getNode(item.getNodeRef()).findFirstNotBefore(nodeManager, time);
            }
        }
        return null;
    }

    public DataItem findLastNotAfter(INodeManager nodeManager, long time) throws IOException {
        for (int c = items.size() - 1; c >= 0; --c) {
            LinkItem item = items.get(c);
            // Same as findFirstNotBefore but scanning children from the last for an item at or
            // before the given time.
            if (time >= item.getMinTime()) {
                return nodeManager.getNode(item.getNodeRef()).findLastNotAfter(nodeManager, time);
            }
        }
        return null;
    }

    @Override
    public String toStringIndent(INodeManager nodeManager, String indent) throws IOException {
        String str = "LN[\n";
        String next_indent = indent + "  ";
        for (int c = 0; c < items.size(); ++c) {
            LinkItem item = items.get(c);
            if (c != 0) {
                // Each child after the first is preceded by its lower sequence, shown as the
                // boundary between neighbours.
                str += next_indent + "<" + item.getLowerSequence() + ">\n";
            }
            Node node = nodeManager.getNode(item.getNodeRef());
            str += next_indent + "(" + item.getMinTime() + "," + item.getMaxTime() + ") " + node.toStringIndent(nodeManager, next_indent);
        }
        str += indent + "]\n";
        return str;
    }

    /**
     * Counts this node plus every node below; each child is cleared before it is freed, and
     * freeing this node is left to the caller.
     */
    public int clear(INodeManager nodeManager) throws IOException {
        int count = 1;
        for (LinkItem item : items) {
            Node node = nodeManager.getNode(item.getNodeRef());
            count += node.clear(nodeManager);
            nodeManager.freeNode(node);
        }
        return count;
    }
}
