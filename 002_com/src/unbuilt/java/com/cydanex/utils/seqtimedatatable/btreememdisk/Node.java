/*
 * Defines the shared contract of the tree's leaf and inner nodes and the bookkeeping the node
 * manager keeps on each. createFrom reads the leading signature byte written by toDataOutput and
 * dispatches to the matching subclass constructor, which reads the rest. compareTo orders nodes by
 * access_value, which the manager sets from an increasing counter on every access, so less
 * recently used nodes compare smaller. insert returns a pair of link items when the node split and
 * null otherwise.
 */
package com.cydanex.utils.seqtimedatatable.btreememdisk;

import com.cydanex.utils.Pair;
import com.cydanex.utils.priorityqueue.PriorityQueueObject;
import com.cydanex.utils.seqtimedatatable.DataItem;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.List;

/**
 * Base class for tree nodes
 * Derived classes: DataNode and LinkNode
 */
public abstract class Node extends PriorityQueueObject<Node> {

    // sub classes write these signatures first so stored nodes can be told apart
    protected static final byte DataNodeSignature = (byte) 'D'; // for DataNode
    protected static final byte LinkNodeSignature = (byte) 'L'; // for LinkNode

    /**
     * Fixed for the node's lifetime; the manager derives the node's file name from it and may hand
     * it out again after the node is freed.
     */
    protected final int this_node_ref;  // reference to this node
    protected boolean modified = false; // flag as modified
    // used by the NodeManager
    protected int ref_count = 0;
    protected int access_value = 0;

    public Node(int this_node_ref) {
        this.this_node_ref = this_node_ref;
    }

    public static Node createFrom(int this_node_ref, DataInput dataInput) throws IOException {
        byte s = dataInput.readByte();
        if (s == DataNodeSignature) {
            return new DataNode(this_node_ref, dataInput);
        } else if (s == LinkNodeSignature) {
            return new LinkNode(this_node_ref, dataInput);
        } else {
            // An unrecognised first byte yields null instead of an exception.
            return null;
        }
    }

    public int compareTo(Node node) {
        return access_value - node.access_value;
    }

    public abstract Pair<LinkItem, LinkItem> insert(INodeManager nodeManager, DataItem item) throws IOException;

    public abstract List<DataItem> find(INodeManager nodeManager, int lower_sequence, int upper_sequence, int max_results) throws IOException;

    public abstract DataItem findFirst(INodeManager nodeManager) throws IOException;

    public abstract DataItem findLast(INodeManager nodeManager) throws IOException;

    public abstract DataItem findFirstNotBefore(INodeManager nodeManager, long time) throws IOException;

    public abstract DataItem findLastNotAfter(INodeManager nodeManager, long time) throws IOException;

    public abstract void toDataOutput(DataOutput dataOutput) throws IOException;

    public abstract String toStringIndent(INodeManager nodeManager, String indent) throws IOException;

    public abstract int clear(INodeManager nodeManager) throws IOException;
}
