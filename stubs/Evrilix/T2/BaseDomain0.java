/*
 * Stand-in for the random tester Evrilix.T2, which no registry serves: its base value domain.
 */
package Evrilix.T2;

import java.util.Random;

/**
 * Gives random argument values for the parameter types that the tester handles.
 */
public class BaseDomain0 {
    private Random rnd = new Random();

    /**
     * Returns a random value of the type: an int from -100 to 100 or a boolean; null for any
     * other type.
     */
    public Object rndElem(Class type) {
	if (type == int.class || type == Integer.class) return rnd.nextInt(201) - 100;
	if (type == boolean.class || type == Boolean.class) return rnd.nextBoolean();
	return null;
    }
}
