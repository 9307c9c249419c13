package Evrilix.T2ext.Instrumenter;

import Evrilix.Graph.Vertex;

/**
 * A basic block of a method's CFG. Its id is the number that the block's probe reports.
 */
public class Node extends Vertex {
    private int id;

    public Node(int id) {
	this.id = id;
    }

    public int getId() {
	return id;
    }

    public String toString() {
	return "" + id;
    }
}
