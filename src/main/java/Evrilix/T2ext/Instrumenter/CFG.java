package Evrilix.T2ext.Instrumenter;

import Evrilix.Graph.PathUtil;
import Evrilix.Graph.Vertex;

import java.io.Serializable;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * The control-flow graph of one method: its basic blocks, and its prime paths as the target
 * paths.
 */
public class CFG implements Serializable {
    private String methodName;
    private List<Node> nodes;
    private LinkedList<LinkedList<Node>> targetPaths = new LinkedList<LinkedList<Node>>();
    private LinkedList<LinkedList<Node>> directlyUnfeasibleTargetPaths = new LinkedList<LinkedList<Node>>();

    public CFG(String methodName, List<Node> nodes) {
	this.methodName = methodName;
	this.nodes = nodes;
	findPrimePaths();
    }

    /**
     * A prime path is a simple path, or a loop whose first and last node are the same, that is
     * no part of a longer one.
     */
    private void findPrimePaths() {
	LinkedList<LinkedList<Node>> simple = new LinkedList<LinkedList<Node>>();
	LinkedList<LinkedList<Node>> todo = new LinkedList<LinkedList<Node>>();
	for (Node n : nodes) todo.add(new LinkedList<Node>(List.of(n)));
	while (!todo.isEmpty()) {
	    LinkedList<Node> p = todo.removeFirst();
	    simple.add(p);
	    if (p.size() > 1 && p.getFirst() == p.getLast()) continue;
	    for (Vertex child : p.getLast().children) {
		if (child != p.getFirst() && p.contains(child)) continue;
		LinkedList<Node> longer = new LinkedList<Node>(p);
		longer.add((Node) child);
		todo.add(longer);
	    }
	}
	for (LinkedList<Node> p : simple) {
	    boolean prime = true;
	    for (LinkedList<Node> q : simple)
		if (q.size() > p.size() && Collections.indexOfSubList(q, p) >= 0) prime = false;
	    if (prime) targetPaths.add(p);
	}
    }

    public String getMethodName() {
	return methodName;
    }

    public LinkedList<LinkedList<Node>> getTargetPaths() {
	return targetPaths;
    }

    public LinkedList<LinkedList<Node>> getDirectlyUnfeasibleTargetPaths() {
	return directlyUnfeasibleTargetPaths;
    }

    /**
     * Prints the method name, each node with its children, and the target paths.
     */
    public void simplePrint() {
	System.out.println("CFG of " + methodName + ":");
	for (Node n : nodes) System.out.println("   " + n + " -> " + PathUtil.pathSimpleShow(n.children));
	System.out.println("Target paths:");
	for (LinkedList<Node> p : targetPaths) System.out.println("   " + PathUtil.pathSimpleShow(p));
    }
}
