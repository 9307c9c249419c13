/*
 * Stand-in for the maker's graph package Evrilix.Graph, which no registry serves: only the
 * members that this project calls.
 */
package Evrilix.Graph;

import java.io.Serializable;
import java.util.LinkedList;
import java.util.List;

/**
 * A vertex of a directed graph, with the vertices its edges lead to.
 */
public class Vertex implements Serializable {
    public List<Vertex> children = new LinkedList<Vertex>();
}
