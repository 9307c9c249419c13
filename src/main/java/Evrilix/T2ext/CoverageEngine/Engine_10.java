package Evrilix.T2ext.CoverageEngine;

import Evrilix.T2.BaseDomain0;
import Evrilix.T2.Seq.Trace;
import Evrilix.T2ext.Analyzer.T2TraceFileCoverageAnalyzer;
import Evrilix.T2ext.Analyzer.T2TraceFileCoverageResult;

import java.util.LinkedList;
import java.util.List;

/**
 * A simple search: from the tester's trace closest to the target path, it tries mutants of the
 * best trace so far, round by round, and keeps the closest when it is no farther.
 */
public class Engine_10 extends BaseEngine {
    private static final int ROUNDS = 100;
    private static final int MUTANTS = 20;

    public Engine_10(T2TraceFileCoverageResult result, T2TraceFileCoverageAnalyzer analz, LinkedList targetPath) {
	super(result, analz, targetPath, BaseDomain0.class.getName());
    }

    public void generateTraces() {
	Trace best = closest(result.trfile.traces, 1).get(0);
	for (int round = 0; round < ROUNDS && distance.get(best) > 0; round++) {
	    List<Trace> mutants = new LinkedList<Trace>();
	    for (int i = 0; i < MUTANTS; i++) mutants.add(mutate(best));
	    Trace m = closest(mutants, 1).get(0);
	    if (distance.get(m) <= distance.get(best)) best = m;
	}
	generatedTraces.add(best);
    }
}
