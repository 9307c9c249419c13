/*
 * Checks that each coverage engine, starting from one replayed trace that misses classify's path
 * [0,1,3], generates a trace whose replay covers that path directly. The setup replays the given
 * trace first and hands its result and analyzer to the engine.
 */
package Evrilix.T2ext;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import Evrilix.T2ext.Analyzer.T2TraceFileCoverageAnalyzer;
import Evrilix.T2ext.Analyzer.T2TraceFileCoverageResult;
import Evrilix.T2ext.CoverageEngine.BaseEngine;
import Evrilix.T2ext.CoverageEngine.Engine_10;
import Evrilix.T2ext.CoverageEngine.ga.GAEngine;
import Evrilix.T2ext.Instrumenter.CFG;
import Evrilix.T2ext.Instrumenter.Node;

import java.util.LinkedList;
import org.junit.Before;
import org.junit.Test;

/** Given only classify(-5, true), an engine looks for classify's path [0,1,3]: y > 0 and flag false. */
public class EngineTest {
    private T2TraceFileCoverageAnalyzer analz;
    private T2TraceFileCoverageResult result;
    private LinkedList<Node> target;

    @Before
    public void replayTheGivenTrace() throws Exception {
	analz = Example.analyzer(Example.trace(5, "classify", -5, true));
	result = analz.calculateCoverage();
	CFG classify = Example.cfg(analz.getCOVanalyzer().getCFGs(), "classify_int_boolean");
	target = Example.path(classify, 0, 1, 3);
	// y = -5 skips the y > 0 block, so the path is uncovered before the search; this keeps the
	// test from passing trivially.
	assertFalse(result.totCoverage.get(classify).directlyCoveredPaths.contains(target));
    }

    @Test
    public void gaEngineCoversAMissedPath() {
	// Only the --bdomain= argument matters to GAEngine; it names the domain that mutated arguments
	// come from.
	assertCovers(new GAEngine(result, analz, target, new String[] {Example.NAME, "--bdomain=Evrilix.T2.BaseDomain0"}));
    }

    @Test
    public void engine10CoversAMissedPath() {
	assertCovers(new Engine_10(result, analz, target));
    }

    private void assertCovers(BaseEngine engine) {
	engine.generateTraces();
	// testGeneratedTraces replays only the generated trace, so this sees that trace's coverage
	// alone.
	assertTrue(engine.testGeneratedTraces().directlyCoveredPaths.contains(target));
    }
}
