/*
 * Stand-in for the maker's graph package Evrilix.Graph, which no registry serves: only the
 * members that this project calls.
 */
package Evrilix.Graph;

import java.util.List;

public class PathUtil {
    /**
     * Shows a path as its elements in order, e.g. [0, 1, 3].
     */
    public static String pathSimpleShow(List path) {
	return path.toString();
    }
}
