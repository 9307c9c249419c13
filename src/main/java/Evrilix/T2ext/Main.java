/*
 * Runs the full pipeline for one class named on the command line. The instrumenter runs in a child
 * JVM, T2 runs in this JVM with fixed options, and the analyzer reads the resulting .tr and .cfgs
 * files. A coverage engine then runs on each target path still uncovered. The steps share state
 * through fields: analyze sets analz and result, and runT2 sets t2Args. Both must run before a
 * coverage method reads them.
 */
package Evrilix.T2ext;

import Evrilix.T2ext.Analyzer.CoverageResult;
import Evrilix.T2ext.Analyzer.T2TraceFileCoverageAnalyzer;
import Evrilix.T2ext.Analyzer.T2TraceFileCoverageResult;
import Evrilix.T2ext.CoverageEngine.BaseEngine;
import Evrilix.T2ext.CoverageEngine.Engine_10;
import Evrilix.T2ext.CoverageEngine.ga.GAEngine;
import Evrilix.T2ext.Instrumenter.CFG;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;

/**
 * A utility program which invokes the instrumenter, T2, 
 * and the analyzer in sequence.
 * 
 */
public class Main {

    private T2TraceFileCoverageAnalyzer analz;
    private T2TraceFileCoverageResult result;

    /**
     * Set by runT2 and passed unchanged to each GAEngine.
     */
    private String[] t2Args;

    /**
     * Prints the usage.
     */
    private static void usage(){
	System.out.println("Runs the instrumenter, T2 and the analyzer on a class.\n");
	System.out.println("Example:");
	System.out.println("  java -ea -cp .:../libs/bcel-5.2.jar:../libs/TT.2.1.4.3.jar Evrilix.T2ext.Main Examples.SimpleConditionals\n");
	System.exit(1);
    }


    /**
     * Runs the instrumenter.
     */
    private static void instrument(String classname){
        System.out.println("===");
	System.out.println("=== Starting the instrumenter");
        System.out.println("===");
	try {
	    // The child JVM reuses this process's class path and is given "." and the class name as
	    // arguments.
	    Process proc = new ProcessBuilder("java", "-cp", System.getProperty("java.class.path"),
		"Evrilix.T2ext.Instrumenter.Main", ".", classname).redirectErrorStream(true).start();
	    // The child's standard error joins its standard output, which is printed while the child
	    // runs, so a full pipe never stalls it; a failed child stops the program.
	    String s;
	    BufferedReader reader = new BufferedReader(new InputStreamReader(proc.getInputStream()));
	    while ((s=reader.readLine()) != null) System.out.println(s);
	    reader.close();
	    BufferedReader error_reader = new BufferedReader(new InputStreamReader(proc.getErrorStream()));
	    while ((s=error_reader.readLine()) != null) System.out.println(s);
	    error_reader.close();
	    // Waiting only after the output is drained; a non-zero exit code ends this program with
	    // status 1.
	    if (proc.waitFor() != 0) System.exit(1);
	} catch (Exception e){
	    e.printStackTrace();
	    System.exit(1);
	}
	System.out.println();
    }


    /**
     * Runs T2 on the class-under-test. 
     */
    private void runT2(String[] args){
        System.out.println("===");
	System.out.println("=== Starting T2");
        System.out.println("===");

	// Slot 0 keeps the class name and slots 1 to 4 hold fixed T2 options, so the caller's
	// remaining arguments start at index 5. For example, {"A","x"} becomes {"A","--nmax=10000","
	// ","--savegoodtr=1000","--bdomain=Evrilix.T2.BaseDomain0","x"}, which has length 6.
	int len = 4;
	String[] myargs = new String[args.length+len];
	myargs[0] = args[0];
       	myargs[1] = "--nmax=10000";
       	myargs[2] = " ";
       	myargs[3] = "--savegoodtr=1000";
	myargs[4] = "--bdomain=Evrilix.T2.BaseDomain0";
	// Starts at 1 because the class name already sits in slot 0.
	for (int i=1; i<args.length; i++) {
	  myargs[i+len] = args[i];
	}
	this.t2Args = myargs;

        Evrilix.T2.Main.main(myargs);
    }


    /**
     * Runs the analyzer.
     */
    private void analyze(String targetClassName){
        System.out.println("===");
	System.out.println("=== Starting the analyzer");
        System.out.println("===");
	// For "Examples.SimpleConditionals" this reads "Examples.SimpleConditionals.tr" and
	// "Examples/SimpleConditionals.cfgs", relative to the working directory.
	analz = new T2TraceFileCoverageAnalyzer(
		    targetClassName+".tr",
		    targetClassName.replace('.','/')+".cfgs");
	analz.debug = true;
	result = analz.calculateCoverage();
    }
    

    /**
     * Applies the coverage engine to each method.
     */
    private void cover() {
        System.out.println("===");
	System.out.println("=== Calling the Coverage Engine");
        System.out.println("===");

	int total_target_path_cnt = 0;
	int total_covered_path_cnt_before = 0;
	int total_covered_path_cnt_after = 0;
	
	// Debug output is turned off so the engines' reruns of the analyzer stay quiet.
	analz.debug = false;
	// Iterates over a copy of the entries, so changes to the map during the loop do not affect it;
	// each CoverageResult is read before any engine runs.
	for (Map.Entry e : (new LinkedList<Map.Entry>(result.totCoverage.entrySet()))){
	    CFG cfg = (CFG) e.getKey();
	    CoverageResult cres = (CoverageResult) e.getValue();

	    System.out.println("Method: "+cfg.getMethodName());
	    // Methods with these name endings are skipped and left out of all totals.
	    if(cfg.getMethodName().endsWith("customTraceDirector") ||
		    (cfg.getMethodName().endsWith("_gen")) ||
		    (cfg.getMethodName().endsWith("_ga"))) {
		System.out.println("Skipped this method.\n");
		continue;
	    }

	    int target_path_cnt = cfg.getTargetPaths().size();
	    total_target_path_cnt += target_path_cnt;

	    int covered_path_cnt_before = cres.directlyCoveredPaths.size();
	    total_covered_path_cnt_before += covered_path_cnt_before;

	    int covered_path_cnt_after;
	    // Starts from the paths already covered and merges every engine's newly covered paths; the
	    // set counts each equal path once. With {P1} before, an engine for P2 covering P2 and P3
	    // gives 3, and a later one covering only P3 still leaves 3.
	    Set covered_path_set = new HashSet(cres.directlyCoveredPaths);
	    for (LinkedList target_path : cfg.getTargetPaths()){
	        // Only paths not yet directly covered get an engine.
	        if (cres.directlyCoveredPaths.contains(target_path)) continue;

	        Engine_10 engine = new Engine_10(result, analz, target_path);
	        engine.generateTraces();

		System.out.println("\n===== The coverage of the newly-generated traces:\n");

		CoverageResult add_cres = engine.testGeneratedTraces();
	        covered_path_set.addAll(add_cres.directlyCoveredPaths);
	    }
	    covered_path_cnt_after = covered_path_set.size();
	    total_covered_path_cnt_after += covered_path_cnt_after;

	    System.out.println("Target Path Count        : "+target_path_cnt);
	    System.out.println("Covered Path Count before: "+covered_path_cnt_before);
	    System.out.println("Covered Path Count after : "+covered_path_cnt_after);
	    System.out.println();
	}
	System.out.println("------------");
	System.out.println("Total Target Path Count        : "+total_target_path_cnt);
	System.out.println("Total Covered Path Count before: "+total_covered_path_cnt_before);
	System.out.println("Total Covered Path Count after : "+total_covered_path_cnt_after);
	System.out.println();
    }
    

    /**
     * Applies the GA's coverage engine to each method.
     */
    private void coverGA() {
        System.out.println("===");
	System.out.println("=== Calling the GA Coverage Engine");
        System.out.println("===");

	int total_target_path_cnt = 0;
	int total_covered_path_cnt_before = 0;
	int total_covered_path_cnt_after = 0;

        // Same flow as cover, but each uncovered path gets a GAEngine built with the stored T2
        // arguments.
        analz.debug = false;
	for (Map.Entry e : (new LinkedList<Map.Entry>(result.totCoverage.entrySet()))){
	    CFG cfg = (CFG) e.getKey();
	    CoverageResult cres = (CoverageResult) e.getValue();

	    System.out.println("Method: "+cfg.getMethodName());
	    if(cfg.getMethodName().endsWith("customTraceDirector") ||
		    (cfg.getMethodName().endsWith("_gen")) ||
		    (cfg.getMethodName().endsWith("_ga"))) {
		System.out.println("Skipped this method.\n");
		continue;
	    }

	    int target_path_cnt = cfg.getTargetPaths().size();
	    total_target_path_cnt += target_path_cnt;

	    int covered_path_cnt_before = cres.directlyCoveredPaths.size();
	    total_covered_path_cnt_before += covered_path_cnt_before;

	    int covered_path_cnt_after;
	    Set covered_path_set = new HashSet(cres.directlyCoveredPaths);
	    for (LinkedList target_path : cfg.getTargetPaths()){
	        if (cres.directlyCoveredPaths.contains(target_path)) continue;

	        // Uses t2Args, so runT2 must have run first.
	        BaseEngine engine = new GAEngine(result, analz, target_path, t2Args);
	        engine.generateTraces();

		System.out.println("\n===== The coverage of the newly-generated traces:\n");

		CoverageResult add_cres = engine.testGeneratedTraces();
	        covered_path_set.addAll(add_cres.directlyCoveredPaths);

		System.out.println();
	    }
	    covered_path_cnt_after = covered_path_set.size();
	    total_covered_path_cnt_after += covered_path_cnt_after;

	    System.out.println("Target Path Count        : "+target_path_cnt);
	    System.out.println("Covered Path Count before: "+covered_path_cnt_before);
	    System.out.println("Covered Path Count after : "+covered_path_cnt_after);
	    System.out.println();
	}
	System.out.println("------------");
	System.out.println("Total Target Path Count        : "+total_target_path_cnt);
	System.out.println("Total Covered Path Count before: "+total_covered_path_cnt_before);
	System.out.println("Total Covered Path Count after : "+total_covered_path_cnt_after);
	System.out.println();
    }


    public void run(String[] args) {
	// With no class name, usage prints help and exits before any step runs.
	if (args.length < 1) usage();
	String classname = args[0];

	instrument(classname);
	runT2(args);
	analyze(classname);
	// The GA engine is the coverage step used here.
	coverGA();
    }


    public static void main(String args[]) {
        new Main().run(args);
    }
}
