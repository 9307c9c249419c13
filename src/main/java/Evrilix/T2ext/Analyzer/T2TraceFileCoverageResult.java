package Evrilix.T2ext.Analyzer;

import Evrilix.T2.Seq.Trace;
import Evrilix.T2.TrFile;
import Evrilix.T2ext.Instrumenter.CFG;
import Evrilix.T2ext.Instrumenter.ObservedPath;

import java.util.LinkedList;
import java.util.Map;

/**
 * The coverage that the traces of a trace file give, as T2TraceFileCoverageAnalyzer finds it.
 */
public class T2TraceFileCoverageResult {
    public TrFile trfile;
    /** For each trace replayed, the id of the first run its replay could make. */
    public LinkedList<Pair<Long,Trace>> runIdTableLevel1 = new LinkedList<Pair<Long,Trace>>();
    /** For each step replayed, the id of the first run it could make, and its index (0: creation). */
    public LinkedList<Pair<Long,Integer>> runIdTableLevel2 = new LinkedList<Pair<Long,Integer>>();
    public Map<Long,ObservedPath> observedpaths;
    public Map<CFG,CoverageResult> totCoverage;

    /**
     * Prints each method's target path count, its directly and detourly covered counts and its
     * node and branch coverage, then the totals.
     */
    public void simplePrint() {
	int paths = 0;
	int direct = 0;
	int detour = 0;
	for (Map.Entry<CFG,CoverageResult> e : totCoverage.entrySet()) {
	    CFG g = e.getKey();
	    CoverageResult cres = e.getValue();
	    System.out.println("Method " + g.getMethodName() + ": " + g.getTargetPaths().size() + " target paths, "
		    + cres.directlyCoveredPaths.size() + " directly covered, " + cres.detourlyCoveredPaths.size() + " detourly covered");
	    System.out.println("   node coverage: " + CoverageResult.calcNodeCoverage(g.getTargetPaths(), cres.directlyCoveredPaths)
		    + "%, branch coverage: " + CoverageResult.calcBranchCoverage(CoverageResult.getPassedNodes(g.getTargetPaths()),
			    g.getTargetPaths(), cres.directlyCoveredPaths) + "%");
	    paths += g.getTargetPaths().size();
	    direct += cres.directlyCoveredPaths.size();
	    detour += cres.detourlyCoveredPaths.size();
	}
	System.out.println("Total: " + runIdTableLevel1.size() + " traces; " + paths + " target paths, "
		+ direct + " directly covered, " + detour + " detourly covered");
    }

    /**
     * Returns covered as a percentage of total; 100 when there is nothing to cover.
     */
    public static float calcPercentage(int covered, int total) {
	if (total == 0) return 100;
	return 100f * covered / total;
    }
}
