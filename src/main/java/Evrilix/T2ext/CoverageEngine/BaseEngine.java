package Evrilix.T2ext.CoverageEngine;

import Evrilix.T2.BaseDomain0;
import Evrilix.T2.Engines.Util;
import Evrilix.T2.Seq.Trace;
import Evrilix.T2.Seq.TraceStep;
import Evrilix.T2ext.Analyzer.CoverageResult;
import Evrilix.T2ext.Analyzer.Pair;
import Evrilix.T2ext.Analyzer.PathDistanceCalculator;
import Evrilix.T2ext.Analyzer.T2TraceFileCoverageAnalyzer;
import Evrilix.T2ext.Analyzer.T2TraceFileCoverageResult;
import Evrilix.T2ext.Instrumenter.CFG;
import Evrilix.T2ext.Instrumenter.Node;
import Evrilix.T2ext.Instrumenter.Sensor;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * A coverage engine looks for traces whose replay covers its target path directly, starting from
 * the tester's traces. It replays its candidates through the analyzer that it is given.
 */
public abstract class BaseEngine {
    protected T2TraceFileCoverageResult result;
    protected T2TraceFileCoverageAnalyzer analz;
    protected LinkedList<Node> targetPath;
    /** The CFG that holds the target path. */
    protected CFG cfg;
    /** The domain that mutated argument values come from. */
    protected BaseDomain0 domain;
    protected Random rnd = new Random();
    /** The distance of each replayed trace from the target path; 0 when it covers it directly. */
    protected Map<Trace,Integer> distance = new HashMap<Trace,Integer>();
    protected LinkedList<Trace> generatedTraces = new LinkedList<Trace>();
    private PathDistanceCalculator calculator = new PathDistanceCalculator();

    protected BaseEngine(T2TraceFileCoverageResult result, T2TraceFileCoverageAnalyzer analz, LinkedList targetPath, String domainClass) {
	this.result = result;
	this.analz = analz;
	this.targetPath = targetPath;
	for (CFG g : analz.getCOVanalyzer().getCFGs().cfgs)
	    if (g.getTargetPaths().contains(targetPath)) cfg = g;
	domain = (BaseDomain0) Util.mkAnInstance(domainClass);
    }

    /**
     * Looks for traces that cover the target path directly and keeps them as the generated ones.
     */
    public abstract void generateTraces();

    /**
     * Replays the generated traces, prints the coverage that they give the target path's method
     * and returns it.
     */
    public CoverageResult testGeneratedTraces() {
	T2TraceFileCoverageResult r = replay(generatedTraces);
	CoverageResult cres = r.totCoverage.get(cfg);
	cres.simplePrint(r.observedpaths);
	return cres;
    }

    /**
     * Replays the traces through the analyzer in place of its trace file's own.
     */
    private T2TraceFileCoverageResult replay(List<Trace> traces) {
	LinkedList<Trace> own = analz.tracefile.traces;
	analz.tracefile.traces = new LinkedList<Trace>(traces);
	T2TraceFileCoverageResult r = analz.calculateCoverage();
	analz.tracefile.traces = own;
	return r;
    }

    /**
     * Replays the traces, notes each one's distance from the target path (the least over its runs
     * of the path's method) and returns the n closest, closest first.
     */
    protected List<Trace> closest(List<Trace> traces, int n) {
	T2TraceFileCoverageResult r = replay(traces);
	LinkedList<Integer> target = CoverageResult.convertToIntList(targetPath);
	for (Trace t : traces) distance.put(t, Integer.MAX_VALUE);
	for (Long run : Sensor.getObservationGroups().getOrDefault(cfg.getMethodName(), new LinkedList<Long>())) {
	    // The run belongs to the last trace whose replay started at or before it.
	    Trace owner = null;
	    for (Pair<Long,Trace> p : r.runIdTableLevel1)
		if (p.first <= run) owner = p.second;
	    int d = calculator.directCoveragePathDistance(r.observedpaths.get(run).getNodes(), target);
	    distance.put(owner, Math.min(distance.get(owner), d));
	}
	List<Trace> sorted = new ArrayList<Trace>(traces);
	sorted.sort(Comparator.comparing(distance::get));
	return sorted.subList(0, Math.min(n, sorted.size()));
    }

    /**
     * Returns a copy of the trace in which one argument value of one step is drawn anew from the
     * domain.
     */
    protected Trace mutate(Trace t) {
	Trace c = copy(t, t.trace);
	int k = rnd.nextInt(c.trace.size() + 1);
	TraceStep step = k == c.trace.size() ? c.creation : c.trace.get(k);
	if (step.args.length == 0) return c;
	Object[] args = step.args.clone();
	int i = rnd.nextInt(args.length);
	args[i] = domain.rndElem(step.paramTypes[i]);
	step = new TraceStep(step.methodName, step.paramTypes, args);
	if (k == c.trace.size()) c.creation = step;
	else c.trace.set(k, step);
	return c;
    }

    /**
     * A trace with the creation of t and the given steps. Steps are shared, never changed: a
     * mutation replaces one.
     */
    protected static Trace copy(Trace t, List<TraceStep> steps) {
	Trace c = new Trace();
	c.creation = t.creation;
	c.trace.addAll(steps);
	c.indexOfTargetObj = t.indexOfTargetObj;
	c.diverging = t.diverging;
	return c;
    }
}
