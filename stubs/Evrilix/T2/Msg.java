/*
 * Stand-in for the random tester Evrilix.T2, which no registry serves: only the members that
 * this project calls.
 */
package Evrilix.T2;

public class Msg {
    /**
     * A failure of the tester itself, such as a trace file that can't be read.
     */
    public static class T2Exception extends Exception {
	public T2Exception(String msg, Throwable cause) {
	    super(msg, cause);
	}
    }
}
