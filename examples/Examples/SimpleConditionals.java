package Examples;

/**
 * The example class under test: nested conditions on int and boolean arguments, and a loop.
 * Compile it with javac --release 8.
 */
public class SimpleConditionals {
    private int x;

    public SimpleConditionals(int x) {
	this.x = x;
    }

    public int classify(int y, boolean flag) {
	if (y > 0) {
	    if (flag) return 1;
	    return 2;
	}
	return 3;
    }

    /**
     * Its first branch needs x to be 42 and y to be -7, which random values rarely give together.
     */
    public int narrow(int y) {
	if (x == 42) {
	    if (y == -7) return 1;
	    return 2;
	}
	return 3;
    }

    public int sum(int n) {
	int s = 0;
	for (int i = 0; i < n; i++) s += i;
	return s;
    }
}
