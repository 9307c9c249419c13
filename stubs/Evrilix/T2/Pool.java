/*
 * Stand-in for the random tester Evrilix.T2, which no registry serves: only the members that
 * this project calls.
 */
package Evrilix.T2;

import java.util.ArrayList;

/**
 * Holds the objects that a trace makes, by index.
 */
public class Pool {
    private ArrayList<Object> objects = new ArrayList<Object>();

    public void reset() {
	objects.clear();
    }

    public Object get(int index) {
	return objects.get(index);
    }

    /**
     * Adds an object; its index is the number of objects put in before it.
     */
    public void put(Object o) {
	objects.add(o);
    }
}
