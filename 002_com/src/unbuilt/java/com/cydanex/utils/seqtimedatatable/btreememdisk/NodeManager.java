package com.cydanex.utils.seqtimedatatable.btreememdisk;

import com.cydanex.autolog.Logger;
import com.cydanex.utils.priorityqueue.PriorityQueue;
import com.cydanex.utils.seqtimedatatable.DataItem;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

/**
 * Keeps up to maxMemoryNodes nodes in memory and spills the rest to one file per node, evicting
 * the least recently used unlocked node first.
 */
public class NodeManager implements INodeManager {

    private static final Logger logger = Logger.getLogger(NodeManager.class);

    private final Map<Integer, Node> nodesInMemory = new HashMap<Integer, Node>();
    /**
     * Holds only in-memory nodes with ref_count 0; locked nodes are kept out so they cannot be
     * evicted.
     */
    private final PriorityQueue<Node> removableNodes = new PriorityQueue<Node>();
    /**
     * Refs of freed nodes are reused before nextRef grows.
     */
    private final LinkedList<Integer> reusableRefs = new LinkedList<Integer>();

    private final File directory;
    private final int maxMemoryNodes;
    private final int maxNodeSize;

    private int nextRef = 0;
    // for access_value
    protected int access_value_counter = 0;

    public NodeManager(File directory, int maxMemoryNodes, int maxNodeSize) {
        this.directory = directory;
        this.maxMemoryNodes = maxMemoryNodes;
        this.maxNodeSize = maxNodeSize;
    }

    /**
     * Two-digit uppercase hex of one byte; valid for 0 to 255 only.
     */
    private static String toHex(int i) {
        return "000102030405060708090A0B0C0D0E0F101112131415161718191A1B1C1D1E1F202122232425262728292A2B2C2D2E2F303132333435363738393A3B3C3D3E3F404142434445464748494A4B4C4D4E4F505152535455565758595A5B5C5D5E5F606162636465666768696A6B6C6D6E6F707172737475767778797A7B7C7D7E7F808182838485868788898A8B8C8D8E8F909192939495969798999A9B9C9D9E9FA0A1A2A3A4A5A6A7A8A9AAABACADAEAFB0B1B2B3B4B5B6B7B8B9BABBBCBDBEBFC0C1C2C3C4C5C6C7C8C9CACBCCCDCECFD0D1D2D3D4D5D6D7D8D9DADBDCDDDEDFE0E1E2E3E4E5E6E7E8E9EAEBECEDEEEFF0F1F2F3F4F5F6F7F8F9FAFBFCFDFEFF".substring(i * 2, 2 * (i + 1));
    }

    /**
     * Get file of a node with reference id
     */
    private File nodeFile(int node_ref) {
        // Splits the ref into base-256 digits: the low bytes become nested directories and the
        // high byte starts the name. For example ref 258 (0x0102) gives directory 02 and file
        // N0102.mtc.
        File dir = directory;
        String ext = ".mtc";
        int c = node_ref;
        while (c >= 256) {
            String hex = toHex(c % 256);
            ext = hex + ext;
            dir = new File(dir, hex);
            c /= 256;
        }
        String name = "N" + toHex(c) + ext;
        return new File(dir, name);
    }

    /**
     * Remove nodes from memory until nodesInMemory.size() < maxMemoryNodes,
     * saving modified nodes to file
     */
    private void evictExcessNodes() throws IOException {
        // remove excess nodes
        while (nodesInMemory.size() >= maxMemoryNodes) {
            // find position to remove
            if (removableNodes.isEmpty()) {
                logger.warn("Unable to remove node from memory");
                break;  // return if no more removable nodes
            }
            Node node = removableNodes.poll();
            nodesInMemory.remove(node.this_node_ref);
            // save if modified
            if (node.modified) {
                File file = nodeFile(node.this_node_ref);
                FileOutputStream fileOutputStream;
                try {
                    fileOutputStream = new FileOutputStream(file);
                } catch (FileNotFoundException ex) {
                    File mkdir = file.getParentFile();
                    if (mkdir.mkdirs() == false) {
                        throw new IOException("Could not create " + mkdir);
                    }
                    fileOutputStream = new FileOutputStream(file);
                }
                DataOutputStream dataOutputStream = new DataOutputStream(fileOutputStream);
                try {
                    node.toDataOutput(dataOutputStream);
                } finally {
                    dataOutputStream.close();
                }
                fileOutputStream.close();
            }
        }
    }

    /**
     * Load a node from file
     */
    private Node loadNode(int node_ref) throws IOException {
        File file = nodeFile(node_ref);
        DataInputStream dataInputStream = null;
        try {
            dataInputStream = new DataInputStream(new FileInputStream(file));
            return Node.createFrom(node_ref, dataInputStream);
        } finally {
            if (dataInputStream != null) {
                dataInputStream.close();
            }
        }
    }

    private int allocateRef() throws IOException {
        // throw out excess nodes
        evictExcessNodes();
        // get reference for the node to be created
        if (reusableRefs.isEmpty() == false) {
            return reusableRefs.removeFirst();
        } else {
            return nextRef++;   // get next node ref
        }
    }

    /**
     * @return the maxNodeSize
     */
    public int getMaxNodeSize() {
        return maxNodeSize;
    }

    /**
     * Create a new data node from items(list)
     */
    public synchronized DataNode createDataNode(ArrayList<DataItem> items) throws IOException {
        int node_ref = allocateRef();
        DataNode newNode = new DataNode(node_ref, items);
        // lock on creation
        newNode.ref_count += 1;
        // A new node has no file yet, so it must be written on eviction.
        newNode.modified = true;
        newNode.access_value = access_value_counter++;
        nodesInMemory.put(node_ref, newNode);
        return newNode;
    }

    /**
     * Create a new link node from items(list)
     */
    public synchronized LinkNode createLinkNode(ArrayList<LinkItem> items) throws IOException {
        int node_ref = allocateRef();
        LinkNode newNode = new LinkNode(node_ref, items);
        // lock on creation
        newNode.ref_count += 1;
        newNode.modified = true;
        newNode.access_value = access_value_counter++;
        nodesInMemory.put(node_ref, newNode);
        return newNode;
    }

    /**
     * Get a node with reference id
     */
    public synchronized Node getNode(int node_ref) throws IOException {
        Node node = nodesInMemory.get(node_ref);
        if (node == null) {
            // throw out excess nodes
            evictExcessNodes();
            // load node
            node = loadNode(node_ref);
            node.access_value = access_value_counter++;
            // add node to containers
            nodesInMemory.put(node_ref, node);
            removableNodes.add(node);
        } else {
            // set access value so as to give priority to this node
            node.access_value = access_value_counter++;
            // Only unlocked nodes are in the queue, so only they need to be re-ordered after the
            // access value changes.
            if (node.ref_count == 0) {
                removableNodes.changed(node);
            }
        }
        return node;
    }

    /**
     * Get node with reference id and increase ref_count for node so that it cannot be removed from memory
     */
    public synchronized Node lockNode(int node_ref) throws IOException {
        Node node = nodesInMemory.get(node_ref);
        if (node == null) {
            // throw out excess nodes
            evictExcessNodes();
            // load node
            node = loadNode(node_ref);
            // add node to containers
            nodesInMemory.put(node_ref, node);
        } else {
            if (node.ref_count == 0) {
                // A locked node must leave the queue so eviction cannot pick it.
                removableNodes.remove(node);
            }
        }
        node.ref_count += 1;
        node.access_value = access_value_counter++;
        return node;
    }

    /**
     * Decrease ref_count for node so that it can be removed from memory
     */
    public synchronized void unlockNode(Node node) {
        node.ref_count -= 1;
        // At zero the node becomes a candidate for eviction again.
        if (node.ref_count == 0) {
            removableNodes.add(node);
        }
    }

    /**
     * Free a node ref, remove node from memory and delete its file
     */
    public synchronized void freeNode(Node node) {
        // Locked nodes are refused so a node in use is never dropped from memory.
        if (node.ref_count != 0) {
            logger.error("Trying to free node with ref_count != 0");
            return;
        }
        removableNodes.remove(node);
        nodesInMemory.remove(node.this_node_ref);
        reusableRefs.addLast(node.this_node_ref);
        nodeFile(node.this_node_ref).delete();
    }

    public synchronized String statusString() {
        // Total nodes counts refs handed out minus those waiting to be reused.
        return "NodeManager total nodes " + (nextRef - reusableRefs.size()) + ", memory nodes " + nodesInMemory.size() + ", removable nodes " + removableNodes.size() + ", reusable nodes " + reusableRefs.size();
    }
}
