package Evrilix.T2ext;

import static org.junit.Assert.assertEquals;

import Evrilix.T2.Seq.Trace;
import Evrilix.T2.Seq.TraceStep;
import Evrilix.T2.TrFile;
import Evrilix.T2ext.Analyzer.CoverageResult;
import Evrilix.T2ext.Analyzer.T2TraceFileCoverageAnalyzer;
import Evrilix.T2ext.Instrumenter.CFG;
import Evrilix.T2ext.Instrumenter.CFGBunchFile;
import Evrilix.T2ext.Instrumenter.Node;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import javax.tools.ToolProvider;

/**
 * The tests' input: the example class, compiled with --release 8 and instrumented once into
 * target/test-classes, where the tests' class loader finds it.
 */
public class Example {
    public static final String NAME = "Examples.SimpleConditionals";
    public static final String CFGS = "target/test-classes/Examples/SimpleConditionals.cfgs";
    private static boolean instrumented = false;

    public static void compile(File dir) {
	assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null,
		"--release", "8", "-d", dir.getPath(), "examples/Examples/SimpleConditionals.java"));
    }

    /** The example's CFGs, as the instrumenter saved them. */
    public static synchronized CFGBunchFile cfgs() throws Exception {
	if (!instrumented) {
	    compile(new File("target/test-classes"));
	    Evrilix.T2ext.Instrumenter.Main.main(new String[] {"target/test-classes", NAME});
	    instrumented = true;
	}
	return CFGBunchFile.load(CFGS);
    }

    /** The CFG of the example's method, e.g. "sum_int". */
    public static CFG cfg(CFGBunchFile bunch, String method) {
	for (CFG g : bunch.cfgs)
	    if (g.getMethodName().equals(NAME + "#" + method)) return g;
	return null;
    }

    /** The paths as lists of node ids. */
    public static List<List<Integer>> ids(List<LinkedList<Node>> paths) {
	List<List<Integer>> ids = new ArrayList<List<Integer>>();
	for (LinkedList<Node> p : paths) ids.add(CoverageResult.convertToIntList(p));
	return ids;
    }

    /** The target path of the CFG with the given node ids. */
    public static LinkedList<Node> path(CFG cfg, Integer... ids) {
	for (LinkedList<Node> p : cfg.getTargetPaths())
	    if (CoverageResult.convertToIntList(p).equals(List.of(ids))) return p;
	return null;
    }

    /** A trace: new SimpleConditionals(x), then one call of the method with int or boolean arguments. */
    public static Trace trace(int x, String method, Object... args) {
	Trace t = new Trace();
	t.creation = new TraceStep(null, new Class[] {int.class}, new Object[] {x});
	Class[] types = new Class[args.length];
	for (int i = 0; i < args.length; i++) types[i] = args[i] instanceof Boolean ? boolean.class : int.class;
	t.trace.add(new TraceStep(method, types, args));
	return t;
    }

    /** An analyzer of the given traces on the instrumented example. */
    public static T2TraceFileCoverageAnalyzer analyzer(Trace... traces) throws Exception {
	cfgs();
	TrFile f = new TrFile();
	f.CUTname = NAME;
	f.traces.addAll(List.of(traces));
	return new T2TraceFileCoverageAnalyzer(f, CFGS);
    }
}
