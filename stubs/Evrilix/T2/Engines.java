/*
 * Stand-in for the random tester Evrilix.T2, which no registry serves: only the members that
 * this project calls.
 */
package Evrilix.T2;

import java.lang.reflect.Method;

public class Engines {
    public static class Util {
	/**
	 * Makes an instance of the named class with its no-argument constructor; null if that fails.
	 */
	public static Object mkAnInstance(String className) {
	    try {
		return Class.forName(className).getConstructor().newInstance();
	    } catch (Exception e) {
		return null;
	    }
	}

	/**
	 * Returns the class invariant of C, its method boolean classinv(), or null if it has none.
	 */
	public static Method getClassINV(Class C) {
	    try {
		Method m = C.getDeclaredMethod("classinv");
		m.setAccessible(true);
		return m;
	    } catch (NoSuchMethodException e) {
		return null;
	    }
	}
    }
}
