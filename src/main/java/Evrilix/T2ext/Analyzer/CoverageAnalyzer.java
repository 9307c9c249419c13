/*
 * Works out, for each method's CFG, which of its target paths the Sensor's recorded observed paths
 * cover. For each CFG it takes the ids grouped under the method's name, turns every target path
 * into node ids and asks PathDistanceCalculator for a direct and a detour distance per trace. A
 * distance of zero marks the path as covered. Otherwise the trace with the smallest distance is
 * stored as the closest one. Observed paths and groups are fetched from Sensor in each constructor
 * and reused by every later calculateCoverage call.
 */
package Evrilix.T2ext.Analyzer;

import Evrilix.T2ext.Instrumenter.CFG;
import Evrilix.T2ext.Instrumenter.CFGBunchFile;
import Evrilix.T2ext.Instrumenter.Node;
import Evrilix.T2ext.Instrumenter.ObservedPath;
import Evrilix.T2ext.Instrumenter.Sensor;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

/**
 * This is a class coverage analyzer.
 * It works with a set of .cfgs (CFGBunchFile) and the execution trace of a class-under-test.
 * The execution trace includes a set of observed paths (ObservedPaths), which are returned by Sensor.getObservedPaths().
 */                   
public class CoverageAnalyzer {

    //The set of CFGs
    CFGBunchFile CFGs;

    //The observed paths
    Map<Long, ObservedPath> observedpaths;
    /**
     * Maps a method name to the ids of the observed paths recorded for it; keys are matched
     * against CFG.getMethodName().
     */
    Map<String,java.util.List<Long>> observationGroups;

    //The result
    public Map<CFG,CoverageResult> result = new HashMap<CFG,CoverageResult>();

    private PathDistanceCalculator calculator;

    public boolean debug = false;

    /**
     * Loads the CFG bunch from the given file path; the other constructor takes an already loaded
     * bunch.
     */
    public CoverageAnalyzer(String cfgs_path) {
	calculator = new PathDistanceCalculator();
        CFGs = CFGBunchFile.load(cfgs_path);
	this.observedpaths = Sensor.getObservedPaths();
	this.observationGroups = Sensor.getObservationGroups();
    }

    public CoverageAnalyzer(CFGBunchFile cfgs) {
	calculator = new PathDistanceCalculator();
        CFGs = cfgs;
	this.observedpaths = Sensor.getObservedPaths();
	this.observationGroups = Sensor.getObservationGroups();
    }

    /**
     * Clears and refills the single result field and returns that same map, so a map returned by
     * an earlier call changes with each new call.
     */
    public Map<CFG,CoverageResult> calculateCoverage() {
	result.clear();
	for(CFG g : CFGs.cfgs) {
	    CoverageResult cres = calculateMethodCoverage(g);
	    result.put(g,cres);
	    if(debug) {
		g.simplePrint();
		cres.simplePrint(observedpaths);
	    }
	}
	return result;
    }

    /**
     * Each target path is scored against every trace grouped under this method. The minimum direct
     * and detour distances decide coverage, and the trace that gives each minimum is remembered.
     */
    public CoverageResult calculateMethodCoverage(CFG g) {
	CoverageResult result = new CoverageResult();

	String methodname = g.getMethodName();

	for(LinkedList target_path : g.getTargetPaths()) {
	    LinkedList<Integer> intpath = convertToIntList(target_path);

	    // MAX_VALUE acts as "nothing seen yet"; a trace whose distance is also MAX_VALUE fails the
	    // strict test, so its closest id stays null.
	    int directly_min_distance = Integer.MAX_VALUE;
	    int detourly_min_distance = Integer.MAX_VALUE;
	    Long directly_closest_trace = null;
	    Long detourly_closest_trace = null;

	    java.util.List<Long> group = observationGroups.get(methodname);
	    // A method with no recorded traces gets an empty group, so none of its paths is covered
	    // and no closest entries are stored.
	    if(group == null)
		group = new LinkedList<Long>();

	    for (Long l : group) {
		ObservedPath obsv = observedpaths.get(l);
		LinkedList nodes = obsv.getNodes();

		int directly_distance = calculator.directCoveragePathDistance(nodes,intpath);
		int detourly_distance = calculator.detourCoveragePathDistance(nodes,intpath);

		if(directly_distance < directly_min_distance) {
		    directly_min_distance = directly_distance;
		    directly_closest_trace = l;
		}

		if(detourly_distance < detourly_min_distance) {
		    detourly_min_distance = detourly_distance;
		    detourly_closest_trace = l;
		}

		// Once a trace covers the path directly, later traces are not scanned, so the detour
		// minimum reflects only traces up to this one.
		if(directly_distance == 0) break;
	    }

	    if(directly_min_distance == 0)
		result.directlyCoveredPaths.add(target_path);
	    // A path counts as detourly covered only when it is not directly covered, so the two lists
	    // never share a path.
	    if(detourly_min_distance == 0 && directly_min_distance > 0)
		result.detourlyCoveredPaths.add(target_path);

	    // Paths the CFG lists as directly unfeasible get no directly-closest entry, though a
	    // detourly-closest one may still be stored.
	    if(directly_closest_trace != null && !g.getDirectlyUnfeasibleTargetPaths().contains(target_path))
		result.directlyClosestPaths.put(target_path,directly_closest_trace);
	    if(detourly_closest_trace != null)
		result.detourlyClosestPaths.put(target_path,detourly_closest_trace);
	}

	return result;
    }

    /**
     * Distances compare node ids, not Node objects, so target paths are reduced to their ids.
     */
    private LinkedList<Integer> convertToIntList(LinkedList<Node> l) {
	LinkedList<Integer> result = new LinkedList<Integer>();
	for(Node n : l) 
	    result.add(n.getId());
	return result;
    }

    public CFGBunchFile getCFGs(){
    	return this.CFGs;
    }
}
