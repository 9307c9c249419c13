package Evrilix.T2ext;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import Evrilix.T2ext.Instrumenter.CFG;
import Evrilix.T2ext.Instrumenter.CFGBunchFile;
import Evrilix.T2ext.Instrumenter.Sensor;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import org.junit.Test;

public class InstrumenterTest {
    /** A run of an instrumented method leaves in Sensor the CFG path that its input takes. */
    @Test
    public void probesReportThePathOfARun() throws Exception {
	CFG classify = Example.cfg(Example.cfgs(), "classify_int_boolean");
	Class c = Class.forName(Example.NAME);
	Object o = c.getConstructor(int.class).newInstance(5);
	c.getMethod("classify", int.class, boolean.class).invoke(o, 3, false);
	List<Long> runs = Sensor.getObservationGroups().get(classify.getMethodName());
	List<Integer> path = Sensor.getObservedPaths().get(runs.get(runs.size() - 1)).getNodes();
	assertEquals(List.of(0, 1, 3), path);
	assertTrue(Example.ids(classify.getTargetPaths()).contains(path));
    }

    /** An if/else gives a path for each branch; a loop gives its cycles; no path is part of another. */
    @Test
    public void targetPathsArePrimePaths() throws Exception {
	CFGBunchFile cfgs = Example.cfgs();
	assertEquals(Set.of(List.of(0, 4), List.of(0, 1, 2), List.of(0, 1, 3)),
		new HashSet<>(Example.ids(Example.cfg(cfgs, "classify_int_boolean").getTargetPaths())));
	assertEquals(Set.of(List.of(0, 1, 2), List.of(0, 1, 3), List.of(1, 2, 1), List.of(2, 1, 2), List.of(2, 1, 3)),
		new HashSet<>(Example.ids(Example.cfg(cfgs, "sum_int").getTargetPaths())));
    }
}
