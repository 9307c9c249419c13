package Evrilix.T2ext.Instrumenter;

/**
 * A directed edge between two vertices.
 */
public class Edge<T> {
    public T from;
    public T to;

    public Edge(T from, T to) {
	this.from = from;
	this.to = to;
    }
}
