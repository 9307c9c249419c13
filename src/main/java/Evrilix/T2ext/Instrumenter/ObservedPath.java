package Evrilix.T2ext.Instrumenter;

import java.util.LinkedList;

/**
 * The node ids that one run of a method passed, in order.
 */
public class ObservedPath {
    private LinkedList<Integer> nodes = new LinkedList<Integer>();

    public LinkedList<Integer> getNodes() {
	return nodes;
    }
}
