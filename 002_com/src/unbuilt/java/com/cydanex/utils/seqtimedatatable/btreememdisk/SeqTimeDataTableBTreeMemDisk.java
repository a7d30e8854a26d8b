/*
 * Implements the sequence/time table as a B-tree whose nodes are held by a node manager that keeps
 * some in memory and the rest on disk. The table keeps only the root reference; insert locks the
 * root for the duration of the change and, when the root splits, creates a new link node over the
 * two halves so the tree grows at the top. Queries fetch the root without locking and delegate to
 * it, returning null on an empty table. IOExceptions from the manager are rewrapped as
 * SeqTimeDataTableException carrying only the message.
 */
package com.cydanex.utils.seqtimedatatable.btreememdisk;

import com.cydanex.autolog.Logger;
import com.cydanex.utils.Pair;
import com.cydanex.utils.seqtimedatatable.DataItem;
import com.cydanex.utils.seqtimedatatable.ISeqTimeDataTable;
import com.cydanex.utils.seqtimedatatable.SeqTimeDataTableException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Stores data items ordered by sequence and time. It uses memory and disk to keep data items.
 * Items can be found based on sequence and/or time.
 */
public class SeqTimeDataTableBTreeMemDisk implements ISeqTimeDataTable {

    private static final Logger logger = Logger.getLogger("BTreeMemDisk");
    private final INodeManager nodeManager;
    /**
     * -1 marks an empty table; every public method checks it before touching the manager.
     */
    private int rootRef = -1;

    public SeqTimeDataTableBTreeMemDisk(INodeManager nodeManager) {
        this.nodeManager = nodeManager;
    }

    @Override
    public void insert(DataItem item) throws SeqTimeDataTableException {
        try {
            Node rootNode;
            if (rootRef < 0) {
                // createDataNode returns the node already locked, so both branches leave the root
                // holding one lock, released once after the insert.
                rootNode = nodeManager.createDataNode(new ArrayList<DataItem>());
                rootRef = rootNode.this_node_ref;
            } else {
                rootNode = nodeManager.lockNode(rootRef);
            }

            Pair<LinkItem, LinkItem> result = rootNode.insert(nodeManager, item);
            // Released before a new root is made, so the old root becomes evictable again; it
            // stays reachable through the new root's first link.
            nodeManager.unlockNode(rootNode);

            if (result != null) {
                // root was split, so a new root links to both halves
                ArrayList<LinkItem> items = new ArrayList<LinkItem>();
                items.add(result.first());
                items.add(result.second());
                // The new root has exactly two links, one to the old root's kept half and one to
                // its split-off half.
                rootNode = nodeManager.createLinkNode(items);
                rootRef = rootNode.this_node_ref;
                // Unlocked straight away, since the root is only locked while an insert is in
                // progress.
                nodeManager.unlockNode(rootNode);
            }
        } catch (IOException ex) {
            throw new SeqTimeDataTableException(ex.getMessage());
        }

    }

    private Node getRootNode() throws IOException {
        // getNode raises the node's access value but adds no lock, so the root may be evicted
        // after later calls.
        return nodeManager.getNode(rootRef);
    }

    @Override
    public List<DataItem> find(int lower_sequence, int upper_sequence, int max_results) throws SeqTimeDataTableException {
        try {
            if (rootRef < 0) {
                return null;
            }
            return getRootNode().find(nodeManager, lower_sequence, upper_sequence, max_results);
        } catch (IOException ex) {
            throw new SeqTimeDataTableException(ex.getMessage());
        }
    }

    @Override
    public DataItem findFirst() throws SeqTimeDataTableException {
        try {
            if (rootRef < 0) {
                return null;
            }
            return getRootNode().findFirst(nodeManager);
        } catch (IOException ex) {
            throw new SeqTimeDataTableException(ex.getMessage());
        }
    }

    @Override
    public DataItem findLast() throws SeqTimeDataTableException {
        try {
            if (rootRef < 0) {
                return null;
            }
            return getRootNode().findLast(nodeManager);
        } catch (IOException ex) {
            throw new SeqTimeDataTableException(ex.getMessage());
        }
    }

    @Override
    public DataItem findFirstNotBefore(long time) throws SeqTimeDataTableException {
        try {
            if (rootRef < 0) {
                return null;
            }
            return getRootNode().findFirstNotBefore(nodeManager, time);
        } catch (IOException ex) {
            throw new SeqTimeDataTableException(ex.getMessage());
        }
    }

    @Override
    public DataItem findLastNotAfter(long time) throws SeqTimeDataTableException {
        try {
            if (rootRef < 0) {
                return null;
            }
            return getRootNode().findLastNotAfter(nodeManager, time);
        } catch (IOException ex) {
            throw new SeqTimeDataTableException(ex.getMessage());
        }
    }

    @Override
    public String toString() {
        try {
            if (rootRef < 0) {
                return "[]";
            }
            return getRootNode().toStringIndent(nodeManager, "");
        } catch (IOException ex) {
            // A read failure gives null here because toString cannot throw a checked exception.
            return null;
        }
    }

    @Override
    public void clear() throws SeqTimeDataTableException {
        try {
            if (rootRef < 0) {
                return;
            }
            Node rootNode = getRootNode();
            // Clears and frees every node below the root, returning a count that includes the root
            // itself.
            int count = rootNode.clear(nodeManager);
            // The root was fetched with getNode, which adds no lock, so freeNode's zero ref_count
            // check can pass.
            nodeManager.freeNode(rootNode);
            // Resetting to -1 makes the next insert build a fresh data node as root.
            rootRef = -1;
            logger.debug("Freed " + count + " nodes");
        } catch (IOException ex) {
            throw new SeqTimeDataTableException(ex.getMessage());
        }
    }
}
