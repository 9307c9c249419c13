/*
 * Measures how far an observed trace of node ids is from covering a target path, with 0 meaning
 * covered. Both methods copy their lists before consuming them, leaving the caller's lists
 * unchanged. Both read the target's first element, so the target must be non-empty.
 */
package Evrilix.T2ext.Analyzer;

import java.util.LinkedList;

public class PathDistanceCalculator {
    private boolean isCyclic(LinkedList<Integer> l) {
        if(l.getFirst() == l.getLast()) return true;
	else return false;
    }
    
    /**
     * At each place in the trace where the target's first node occurs, counts how much of the
     * target follows unbroken. The result is the target length minus the longest such match. For
     * trace [1,2,3,1,2,4] and target [1,2,4] the first start matches 2 (distance 1) and the second
     * matches 3, giving 0. An empty trace returns MAX_VALUE.
     */
    public int directCoveragePathDistance(LinkedList<Integer> trace, LinkedList<Integer> pathTg) {
	int element;
	int pos;
	int tmpDistance = Integer.MAX_VALUE;

	trace = new LinkedList<Integer>(trace);
	pathTg = new LinkedList<Integer>(pathTg);

	while(!trace.isEmpty()) {
	    pos = 0;
	    element = pathTg.getFirst();
	    while(!trace.isEmpty() && element != trace.getFirst()) {
	        trace.removeFirst();
	    }

	    // length of the common prefix of the remaining trace and the target path
	    while(pos < trace.size() && pos < pathTg.size()
		    && trace.get(pos).intValue() == pathTg.get(pos).intValue()) {
		pos++;
	    }

	    tmpDistance = java.lang.Math.min(tmpDistance,pathTg.size()-pos);
	    // Dropping the current start moves the next search to a later occurrence and ensures the
	    // loop ends.
	    if(!trace.isEmpty()) trace.removeFirst();
	}

	return tmpDistance;
    }

    /**
     * From the first occurrence of the target's start, matches target nodes in order while
     * skipping other trace nodes, then returns how many stay unmatched. For trace [1,5,2,6,4] and
     * target [1,2,4] the result is 0.
     */
    public int detourCoveragePathDistance(LinkedList<Integer> trace, LinkedList<Integer> pathTg) {
	int tg;
	trace = new LinkedList<Integer>(trace);
	pathTg = new LinkedList<Integer>(pathTg);

        tg = pathTg.getFirst();
        while(!trace.isEmpty() && tg != trace.getFirst()) {
            trace.removeFirst();
        }

	while ((!trace.isEmpty()) && (!pathTg.isEmpty())){
	    if(trace.getFirst().intValue() == pathTg.getFirst().intValue()) {
		trace.removeFirst();
		pathTg.removeFirst();
	    } else {
		trace.removeFirst();
	    }
	}

	return pathTg.size();
    }
}
