package com.cydanex.utils.seqtimedatatable.btreememdisk;

/**
 * Used to map reference integers to nodes and is an integer to node map of a sort
 */
public class NodeMap {

    /**
     * Kept sorted by this_node_ref so lookups can use binary search; capacity doubles when full.
     */
    private Node[] nodes;
    private int count;

    public NodeMap() {
        nodes = new Node[4];
        count = 0;
    }
    // == Private
    // find index for given key in the range [l, h)

    private int findIndex(int key, int l, int h) {
        // base case
        if (l == h) {
            return l;
        }
        // find middle
        int m = (l + h) / 2;
        if (key < nodes[m].this_node_ref) {
            return findIndex(key, l, m);
        } else if (key > nodes[m].this_node_ref) {
            return findIndex(key, m + 1, h);
        } else {
            return m;
        }
    }

    // find index for given key using binary search
    private int findIndex(int key) {
        return findIndex(key, 0, count);
    }

    // == Public
    /**
     * If key does not exist, put new key,value and return null
     * If key exists, return associated value
     */
    public Node put(int key, Node value) {
        // find index by binary search
        int index = findIndex(key);
        // check if key exists
        if (index < count && nodes[index].this_node_ref == key) {
            return nodes[index];
        } else {    // insert value
            if (count == nodes.length) {
                Node[] new_nodes = new Node[nodes.length << 1];
                System.arraycopy(nodes, 0, new_nodes, 0, count);
                nodes = new_nodes;
            }
            // Shifts entries from index upward by one to open a slot.
            System.arraycopy(nodes, index, nodes, index + 1, count - index); // make space
            nodes[index] = value;   // put new value
            ++count;    // increase count
            return null;
        }
    }

    /**
     * If key exists, remove entry, return associated value
     * If key does not exist, return null
     */
    public Node remove(int key) {
        int index = findIndex(key);
        if (index < count && nodes[index].this_node_ref == key) {
            Node value = nodes[index];  // get return value
            --count;    // decrease count
            System.arraycopy(nodes, index + 1, nodes, index, count - index); // fill in freed space
            nodes[count] = null;    // help garbage collect
            return value;
        } else {
            return null;
        }
    }

    /**
     * Get node value with reference id
     */
    public Node get(int key) {
        int index = findIndex(key);
        if (index < count && nodes[index].this_node_ref == key) {
            return nodes[index];
        } else {
            return null;
        }
    }

    /**
     * @return number of entries in map
     */
    public int size() {
        return count;
    }

    /**
     * Check if key entries are sorted (for debugging)
     */
    protected boolean isSorted() {
        for (int c = 0; c < count - 1; ++c) {
            if (nodes[c].this_node_ref >= nodes[c + 1].this_node_ref) {
                return false;
            }
        }
        return true;
    }
}
