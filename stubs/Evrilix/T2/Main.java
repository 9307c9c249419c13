/*
 * Stand-in for the random tester Evrilix.T2, which no registry serves. It really tests: it makes
 * random call sequences on the class, runs them as they are made and saves the good ones.
 */
package Evrilix.T2;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Random;

/**
 * Runs random traces on a class: a public constructor, then a few of its public methods, with
 * arguments from the value domain. A trace whose steps all pass is good; the good ones are saved
 * to "<class>.tr".
 */
public class Main {
    /**
     * Args: the class name, then --nmax= (steps in all), --savegoodtr= (most traces saved) and
     * --bdomain= (the value domain class); other words are ignored.
     */
    public static void main(String[] args) {
	int nmax = 10000;
	int savegoodtr = 1000;
	String bdomain = BaseDomain0.class.getName();
	for (String a : args) {
	    if (a.startsWith("--nmax=")) nmax = Integer.parseInt(a.substring(7));
	    if (a.startsWith("--savegoodtr=")) savegoodtr = Integer.parseInt(a.substring(13));
	    if (a.startsWith("--bdomain=")) bdomain = a.substring(10);
	}
	try {
	    Class C = Class.forName(args[0]);
	    BaseDomain0 domain = (BaseDomain0) Engines.Util.mkAnInstance(bdomain);
	    List<Constructor> constructors = new ArrayList<Constructor>();
	    for (Constructor k : C.getConstructors())
		if (rndArgs(domain, k.getParameterTypes()) != null) constructors.add(k);
	    List<Method> methods = new ArrayList<Method>();
	    for (Method m : C.getDeclaredMethods())
		if (Modifier.isPublic(m.getModifiers()) && rndArgs(domain, m.getParameterTypes()) != null) methods.add(m);

	    TrFile file = new TrFile();
	    file.CUTname = C.getName();
	    List<Method> classinvs = new LinkedList<Method>();
	    Method inv = Engines.Util.getClassINV(C);
	    if (inv != null) {
		classinvs.add(inv);
		file.classinvariantOwners.add(C.getName());
	    }
	    Pool pool = new Pool();
	    Random rnd = new Random();
	    int steps = 0;
	    int traces = 0;
	    while (steps < nmax) {
		Seq.Trace t = new Seq.Trace();
		Constructor k = constructors.get(rnd.nextInt(constructors.size()));
		t.creation = new Seq.TraceStep(null, k.getParameterTypes(), rndArgs(domain, k.getParameterTypes()));
		pool.reset();
		Seq.TraceExecInfo info = new Seq.TraceExecInfo(t);
		boolean ok = info.update_with_step(t.creation.MkTargetObject(C, pool, classinvs), 0);
		steps++;
		int length = methods.isEmpty() ? 0 : 1 + rnd.nextInt(5);
		for (int i = 1; ok && i <= length && steps < nmax; i++) {
		    Method m = methods.get(rnd.nextInt(methods.size()));
		    Seq.TraceStep step = new Seq.TraceStep(m.getName(), m.getParameterTypes(), rndArgs(domain, m.getParameterTypes()));
		    t.trace.add(step);
		    ok = info.update_with_step(step.exec(C, pool, pool.get(t.indexOfTargetObj), i, classinvs), i);
		    steps++;
		}
		traces++;
		if (ok && file.traces.size() < savegoodtr) file.traces.add(t);
	    }
	    file.save(C.getName() + ".tr");
	    System.out.println("T2: " + traces + " traces of " + steps + " steps run; "
		    + file.traces.size() + " good traces saved to " + C.getName() + ".tr");
	} catch (Exception e) {
	    throw new Error(e);
	}
    }

    /**
     * Random values for the parameter types, or null when the domain lacks one of them.
     */
    private static Object[] rndArgs(BaseDomain0 domain, Class[] types) {
	Object[] values = new Object[types.length];
	for (int i = 0; i < types.length; i++) {
	    values[i] = domain.rndElem(types[i]);
	    if (values[i] == null) return null;
	}
	return values;
    }
}
