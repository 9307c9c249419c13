/*
 * Checks the analyzer on the instrumented example. Replaying a trace that calls sum(2) must cover
 * sum's loop paths directly and its enter-and-leave path only with a detour. Path distances must
 * keep the calculator's rules. A single covered classify path must give the expected node and
 * branch percentages.
 */
package Evrilix.T2ext;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import Evrilix.T2ext.Analyzer.CoverageResult;
import Evrilix.T2ext.Analyzer.PathDistanceCalculator;
import Evrilix.T2ext.Analyzer.T2TraceFileCoverageAnalyzer;
import Evrilix.T2ext.Analyzer.T2TraceFileCoverageResult;
import Evrilix.T2ext.Instrumenter.CFG;
import Evrilix.T2ext.Instrumenter.CFGBunchFile;
import Evrilix.T2ext.Instrumenter.Node;

import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import org.junit.Test;

public class AnalyzerTest {
    /** sum(2) passes the loop's paths directly, and entering then leaving the loop only with a detour. */
    @Test
    public void replayedTracesCoverPathsDirectlyAndWithDetours() throws Exception {
	T2TraceFileCoverageAnalyzer analz = Example.analyzer(Example.trace(1, "sum", 2));
	T2TraceFileCoverageResult r = analz.calculateCoverage();
	CFGBunchFile cfgs = analz.getCOVanalyzer().getCFGs();
	CoverageResult sum = r.totCoverage.get(Example.cfg(cfgs, "sum_int"));
	assertEquals(Set.of(List.of(0, 1, 2), List.of(1, 2, 1), List.of(2, 1, 2), List.of(2, 1, 3)),
		new HashSet<>(Example.ids(sum.directlyCoveredPaths)));
	// [0,1,3] never appears contiguously in 0,1,2,1,2,1,3, because loop body 2 always lies between
	// entering at 1 and leaving to 3, so only a detour covers it.
	assertEquals(List.of(List.of(0, 1, 3)), Example.ids(sum.detourlyCoveredPaths));
	// The trace's runs: the constructor's, then sum's.
	long sumRun = r.runIdTableLevel1.getFirst().first + 1;
	// sum(2) enters the loop, runs body 2 for i = 0 and i = 1, then leaves to 3.
	assertEquals(List.of(0, 1, 2, 1, 2, 1, 3), r.observedpaths.get(sumRun).getNodes());
	LinkedList<Node> enterAndLeave = sum.detourlyCoveredPaths.getFirst();
	// The one sum run is the closest run to the detour-covered path under both measures.
	assertEquals(sumRun, (long) sum.directlyClosestPaths.get(enterAndLeave));
	assertEquals(sumRun, (long) sum.detourlyClosestPaths.get(enterAndLeave));
	CoverageResult classify = r.totCoverage.get(Example.cfg(cfgs, "classify_int_boolean"));
	// The trace never calls classify, so it has no run: nothing is covered and no closest run is
	// recorded.
	assertTrue(classify.directlyCoveredPaths.isEmpty() && classify.directlyClosestPaths.isEmpty());
    }

    /** The rules in PathDistanceCalculator's comments. */
    @Test
    public void pathDistances() {
	PathDistanceCalculator c = new PathDistanceCalculator();
	assertEquals(1, c.directCoveragePathDistance(new LinkedList<>(List.of(1, 2, 3, 5)), new LinkedList<>(List.of(2, 3, 4))));
	// The same run and path as the next line: a detour through 7 still covers [2,3] with distance
	// 0.
	assertEquals(0, c.detourCoveragePathDistance(new LinkedList<>(List.of(1, 2, 7, 3)), new LinkedList<>(List.of(2, 3))));
	// Directly, the 7 between 2 and 3 breaks the match, so the distance is 1.
	assertEquals(1, c.directCoveragePathDistance(new LinkedList<>(List.of(1, 2, 7, 3)), new LinkedList<>(List.of(2, 3))));
	// An empty run gives Integer.MAX_VALUE, the same value that BaseEngine.closest starts each
	// trace with.
	assertEquals(Integer.MAX_VALUE, c.directCoveragePathDistance(new LinkedList<>(), new LinkedList<>(List.of(2, 3))));
    }

    /** classify's path [0,1,3] alone passes 3 of its 5 nodes and 2 of its 4 branches. */
    @Test
    public void nodeAndBranchPercentages() throws Exception {
	CFG classify = Example.cfg(Example.cfgs(), "classify_int_boolean");
	List<LinkedList<Node>> covered = List.of(Example.path(classify, 0, 1, 3));
	assertEquals(60f, CoverageResult.calcNodeCoverage(classify.getTargetPaths(), covered), 0.01);
	assertEquals(50f, CoverageResult.calcBranchCoverage(CoverageResult.getPassedNodes(classify.getTargetPaths()),
		classify.getTargetPaths(), covered), 0.01);
    }
}
