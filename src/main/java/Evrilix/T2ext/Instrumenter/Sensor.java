package Evrilix.T2ext.Instrumenter;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Receives the probes of instrumented classes. Each run of a method gets an id and an
 * ObservedPath, and the ids are grouped by method name.
 */
public class Sensor {
    private static long nextRunId = 0;
    private static Map<Long,ObservedPath> observedPaths = new HashMap<Long,ObservedPath>();
    private static Map<String,List<Long>> observationGroups = new HashMap<String,List<Long>>();

    /**
     * Called at a method's entry: starts a run of the method and returns its id.
     */
    public static long startRun(String methodName) {
	long id = nextRunId++;
	observedPaths.put(id, new ObservedPath());
	observationGroups.computeIfAbsent(methodName, k -> new LinkedList<Long>()).add(id);
	return id;
    }

    /**
     * Called at the start of each basic block: adds the block's node id to the run.
     */
    public static void visit(long runId, int nodeId) {
	observedPaths.get(runId).getNodes().add(nodeId);
    }

    /**
     * The id that the next run will get.
     */
    public static long currentRunId() {
	return nextRunId;
    }

    public static Map<Long,ObservedPath> getObservedPaths() {
	return observedPaths;
    }

    public static Map<String,List<Long>> getObservationGroups() {
	return observationGroups;
    }

    /**
     * Forgets all runs. The maps are cleared in place, so those who hold them see it.
     */
    public static void resetSensor() {
	observedPaths.clear();
	observationGroups.clear();
    }
}
