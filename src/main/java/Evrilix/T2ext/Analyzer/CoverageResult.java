/*
 * Holds one method's coverage outcome and offers static helpers that measure node and branch
 * coverage of one set of paths against another. The two lists keep the target paths covered
 * directly or by detour. The two maps link a target path to the id of the observed path nearest to
 * covering it. Those ids index the Sensor's observed-path map, which simplePrint needs to show
 * each nearest trace.
 */
package Evrilix.T2ext.Analyzer;

import Evrilix.Graph.PathUtil;
import Evrilix.Graph.Vertex;
import Evrilix.T2ext.Instrumenter.Edge;
import Evrilix.T2ext.Instrumenter.Node;
import Evrilix.T2ext.Instrumenter.ObservedPath;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class CoverageResult {

    /**
     * As filled by CoverageAnalyzer, a path appears in at most one of these two lists.
     */
    public LinkedList<LinkedList<Node>> directlyCoveredPaths = new LinkedList<LinkedList<Node>>();
    public LinkedList<LinkedList<Node>> detourlyCoveredPaths = new LinkedList<LinkedList<Node>>();

    /**
     * Keys are target paths; values are observed-path ids to be looked up in Sensor's
     * observed-path map.
     */
    public Map<LinkedList<Node>,Long> directlyClosestPaths = new HashMap<LinkedList<Node>,Long>();
    public Map<LinkedList<Node>,Long> detourlyClosestPaths = new HashMap<LinkedList<Node>,Long>();

    /**
     * Prints covered paths, then each uncovered path beside its closest trace. Entries for paths
     * already covered in the matching sense are skipped.
     */
    public void simplePrint(Map<Long,ObservedPath> observedpaths)  {
	assert observedpaths != null;

	System.out.println("Directly covered paths:");
	for(LinkedList<Node> p : directlyCoveredPaths) 
	    System.out.println("   "+PathUtil.pathSimpleShow(p));
	
	System.out.println("Detourly covered paths:");
	for(LinkedList<Node> p : detourlyCoveredPaths) 
	    System.out.println("   "+PathUtil.pathSimpleShow(p));
	
	System.out.println("Closest directly covering paths:");
	for(Map.Entry e :  directlyClosestPaths.entrySet()) {
	    LinkedList<Node> target = (LinkedList<Node>)e.getKey();
	    if(directlyCoveredPaths.contains(target)) continue;
	    System.out.print("   "+PathUtil.pathSimpleShow(target));
	    System.out.print("  <===  ");
	    ObservedPath obspath = observedpaths.get(e.getValue());
	    assert obspath != null;
	    System.out.println(PathUtil.pathSimpleShow(obspath.getNodes()));
	}

	System.out.println("Closest detourly covering paths:");
	for(Map.Entry e :  detourlyClosestPaths.entrySet()) {
	    LinkedList<Node> target = (LinkedList<Node>)e.getKey();
	    if(directlyCoveredPaths.contains(target)) continue;
	    if(detourlyCoveredPaths.contains(target)) continue;
	    System.out.print("   "+PathUtil.pathSimpleShow(target));
	    System.out.print("  <===  ");
	    ObservedPath obspath = observedpaths.get(e.getValue());
	    assert obspath != null;
	    System.out.println(PathUtil.pathSimpleShow(obspath.getNodes()));
	}
    }

    public static LinkedList<Integer> convertToIntList(LinkedList<Node> l) {
        LinkedList<Integer> result = new LinkedList<Integer>();
        for(Node n : l)
            result.add(n.getId());
        return result;
    }

    /**
     * Collects distinct nodes in first-seen order; duplicates are detected with contains, so Node
     * equality decides them and the cost grows quadratically.
     */
    public static List<Node> getPassedNodes(List<LinkedList<Node>> lstpaths) {
	List<Node> tmp = new LinkedList<Node>();
	for(LinkedList<Node> path: lstpaths) {
	 for(Node n : path) {
	     if(!tmp.contains(n)) tmp.add(n);
	 }
      }	
      return tmp;
    }

    /**
     * Counts distinct nodes in each list and passes the lstpaths count, then the paths count, in
     * that order, to calcPercentage.
     */
    public static float calcNodeCoverage(List<LinkedList<Node>> paths, List<LinkedList<Node>> lstpaths) {
	List<Node> tmp = getPassedNodes(paths);
        List<Node> tmp2 = getPassedNodes(lstpaths);
        return T2TraceFileCoverageResult.calcPercentage(tmp2.size(),tmp.size());
    }
	
    /**
     * A branch is an edge from a node with at least two children to one child. It is kept only if
     * some path in lstpaths walks that edge.
     */
    public static List<Edge<Node>> getPassedBranches(List<Node> target_nodes, List<LinkedList<Node>> lstpaths) {	
	List<Edge<Node>> tmp = new LinkedList<Edge<Node>>();
	for(Node n : target_nodes) {
	    if(n.children.size()>=2){
		for(Vertex child : n.children) {
		    Node nchild = (Node) child;
		    Edge<Node> e = new Edge<Node>(n,nchild);
		    if(occurInTargetPath(e,lstpaths)) tmp.add(e);
		}
	    }
	}
	return tmp;
    }

    /**
     * Nodes are compared by reference, so the edge must use the same Node objects as the paths. A
     * path with fewer than two nodes has no edges; for [a,b,c] the pairs (a,b) and (b,c) are
     * checked.
     */
    private static boolean occurInTargetPath(Edge<Node> e , List<LinkedList<Node>> paths) {
	Iterator<Node> itr = null;
	for(LinkedList<Node> path: paths) {
	    if(path.size()<2) continue;
	    itr=path.iterator();
	    Node from = null;
	    Node to = itr.next();
	    for(int i=1; i<path.size(); i++) {
		 from = to;
		 to = itr.next();
		 if(e.from == from && e.to == to) return true;
	    }
	}
	return false;
    }

    /**
     * Both counts are taken over the same branching nodes, so only which paths walk each branch
     * differs.
     */
    public static float calcBranchCoverage(List<Node> target_nodes, List<LinkedList<Node>> paths, List<LinkedList<Node>> lstpaths) {
	List<Edge<Node>> tmp = getPassedBranches(target_nodes,paths);
	List<Edge<Node>> tmp2 = getPassedBranches(target_nodes,lstpaths);
	return T2TraceFileCoverageResult.calcPercentage(tmp2.size(),tmp.size());
    }
}
