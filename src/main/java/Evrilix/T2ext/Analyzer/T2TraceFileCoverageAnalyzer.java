/*
 * Replays every trace of a T2 trace file against the class under test while the Sensor records
 * observed paths, then hands them to CoverageAnalyzer. initializeDerivedData turns the names
 * stored in the file into the target class, a pool instance and class-invariant methods. Replay
 * needs all three. During replay, each trace and each executed step is paired with the Sensor's
 * current run id. These pairs go into the result's two tables, so observed runs can be traced back
 * to the trace and step that produced them.
 */
package Evrilix.T2ext.Analyzer;

import Evrilix.T2.Msg.T2Exception;
import Evrilix.T2.Pool;
import Evrilix.T2.Seq.Trace;
import Evrilix.T2.Seq.TraceExecInfo;
import Evrilix.T2.Seq.TraceStep;
import Evrilix.T2.TrFile;
import Evrilix.T2ext.Instrumenter.Sensor;

import java.lang.reflect.Method;
import java.util.LinkedList;

public class T2TraceFileCoverageAnalyzer {
    public TrFile tracefile;
    Class C;
    Pool pool;
    java.util.List<java.lang.reflect.Method> classinvs;
    CoverageAnalyzer COVanalyzer;

    public boolean debug = false;

    public T2TraceFileCoverageAnalyzer(TrFile f, String cfgs_path) {
	this.tracefile = f;
	this.COVanalyzer = new CoverageAnalyzer(cfgs_path);
	initializeDerivedData();
    }

    /**
     * A trace file that fails to load is rethrown as an Error, as are all setup failures here.
     */
    public T2TraceFileCoverageAnalyzer(String trfile, String cfgs_path) {
	try {
	    this.tracefile = TrFile.load(trfile);
	} catch (T2Exception e) {throw new java.lang.Error(e);};
	this.COVanalyzer = new CoverageAnalyzer(cfgs_path);
	initializeDerivedData();
    }

    /**
     * Any failure to resolve the class, pool or invariant owners stops with an Error rather than a
     * checked exception.
     */
    private void initializeDerivedData() {
	try {C = Class.forName(tracefile.CUTname);}
		catch (java.lang.ClassNotFoundException e)
		  {throw new java.lang.Error("## Fail to obtain the target class "+tracefile.CUTname+".",e);}
	pool = (Pool)Evrilix.T2.Engines.Util.mkAnInstance(tracefile.poolClassName);
	if (pool==null) throw new java.lang.Error("## Fail to instantiate the pool " + tracefile.poolClassName+".");;
	classinvs = new java.util.LinkedList();
	try{
	    for(String s : tracefile.classinvariantOwners) {
		classinvs.add(Evrilix.T2.Engines.Util.getClassINV(Class.forName(s)));
	    }
	} catch (java.lang.Exception e) { throw new java.lang.Error("## Fail to load the class invariant(s).",e); };
    }

    /**
     * Step 0 is object creation; each later step records its run id before it runs. Replay stops
     * at the first invalid step, and for a diverging trace the last step is not executed.
     */
    void analyzeTrace(Trace trace, LinkedList<Pair<Long,Trace>> traceRuns, LinkedList<Pair<Long,Integer>> stepRuns){
	pool.reset();
	TraceExecInfo result = new TraceExecInfo(trace);
	Object target = null;
	traceRuns.add(new Pair<Long,Trace>(Sensor.currentRunId(),trace));
	stepRuns.add(new Pair<Long,Integer>(Sensor.currentRunId(),0));
	boolean valid_step = result.update_with_step(trace.creation.MkTargetObject(C, pool, classinvs),0);
	if (!valid_step) return;
	target = pool.get(trace.indexOfTargetObj);
	int num_of_steps = 1 /* for init steps */;
	for (TraceStep step : trace.trace) {
	    if(trace.diverging == false || step != trace.trace.getLast()) {
		stepRuns.add(new Pair<Long,Integer>(Sensor.currentRunId(),num_of_steps));
		valid_step = result.update_with_step(step.exec(C, pool, target, num_of_steps, classinvs),num_of_steps);
		if (!valid_step) {
		    return;
		};
	    }else {
		return;
	    }
	    num_of_steps++;
	};
    };

    /**
     * The Sensor is reset before replay, so the recorded runs start fresh for this file's traces.
     */
    public T2TraceFileCoverageResult calculateCoverage() {
	T2TraceFileCoverageResult result = new T2TraceFileCoverageResult();
	result.trfile = tracefile;
	Sensor.resetSensor();
	for(Trace t : tracefile.traces) {
	    analyzeTrace(t,result.runIdTableLevel1,result.runIdTableLevel2);
	}

	result.observedpaths = Sensor.getObservedPaths();
	// The debug flag is copied so the inner analyzer prints only when this one does.
	COVanalyzer.debug = debug;
	result.totCoverage = COVanalyzer.calculateCoverage();

	if(debug) result.simplePrint();

	return result;
    }

    public Class getC() {
    	return this.C;
    }

    public Pool getPool() {
    	return this.pool;
    }

    public java.util.List<Method> getClassinvs() {
    	return this.classinvs;
    }

    public CoverageAnalyzer getCOVanalyzer() {
    	return this.COVanalyzer;
    }
}
