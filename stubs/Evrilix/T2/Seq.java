/*
 * Stand-in for the random tester Evrilix.T2, which no registry serves: only the members that
 * this project calls.
 */
package Evrilix.T2;

import java.io.Serializable;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.LinkedList;
import java.util.List;

public class Seq {
    /**
     * A call sequence: the creation of the target object, then calls of its methods.
     */
    public static class Trace implements Serializable {
	public TraceStep creation;
	public LinkedList<TraceStep> trace = new LinkedList<TraceStep>();
	public int indexOfTargetObj = 0;
	/** A diverging trace's last step is not run. */
	public boolean diverging = false;
    }

    /**
     * One call: the constructor (methodName null) or a method, with its argument values. A step
     * returns what it threw, or null when it passed.
     */
    public static class TraceStep implements Serializable {
	public String methodName;
	public Class[] paramTypes;
	public Object[] args;

	public TraceStep(String methodName, Class[] paramTypes, Object[] args) {
	    this.methodName = methodName;
	    this.paramTypes = paramTypes;
	    this.args = args;
	}

	/**
	 * Creates the target object, puts it in the pool and checks the class invariants on it.
	 */
	public Throwable MkTargetObject(Class C, Pool pool, List<Method> classinvs) {
	    try {
		Object target = C.getConstructor(paramTypes).newInstance(args);
		pool.put(target);
		return checkInvariants(target, classinvs);
	    } catch (InvocationTargetException e) {
		return e.getCause();
	    } catch (Exception e) {
		return e;
	    }
	}

	/**
	 * Calls the method on the target, then checks the class invariants.
	 */
	public Throwable exec(Class C, Pool pool, Object target, int stepNr, List<Method> classinvs) {
	    try {
		C.getMethod(methodName, paramTypes).invoke(target, args);
		return checkInvariants(target, classinvs);
	    } catch (InvocationTargetException e) {
		return e.getCause();
	    } catch (Exception e) {
		return e;
	    }
	}

	private static Throwable checkInvariants(Object target, List<Method> classinvs) throws Exception {
	    for (Method inv : classinvs)
		if (!(Boolean) inv.invoke(target)) return new AssertionError("class invariant violated");
	    return null;
	}
    }

    /**
     * Follows a trace's execution step by step.
     */
    public static class TraceExecInfo {
	public TraceExecInfo(Trace trace) {
	}

	/**
	 * Takes a step's outcome; true when the step passed and the trace goes on.
	 */
	public boolean update_with_step(Throwable outcome, int stepNr) {
	    return outcome == null;
	}
    }
}
