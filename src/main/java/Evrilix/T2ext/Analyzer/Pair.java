/*
 * Holds two public, mutable values as one object; equality stays identity.
 */
package Evrilix.T2ext.Analyzer;

/**
 * Two values kept together.
 */
public class Pair<A,B> {
    public A first;
    public B second;

    public Pair(A first, B second) {
	this.first = first;
	this.second = second;
    }
}
