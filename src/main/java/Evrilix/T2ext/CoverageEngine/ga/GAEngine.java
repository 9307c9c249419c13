package Evrilix.T2ext.CoverageEngine.ga;

import Evrilix.T2.Seq.Trace;
import Evrilix.T2.Seq.TraceStep;
import Evrilix.T2ext.Analyzer.T2TraceFileCoverageAnalyzer;
import Evrilix.T2ext.Analyzer.T2TraceFileCoverageResult;
import Evrilix.T2ext.CoverageEngine.BaseEngine;

import java.util.LinkedList;
import java.util.List;

/**
 * A genetic search. The first population is the tester's traces closest to the target path; each
 * generation adds children made by crossover of step sequences and mutation of argument values,
 * and keeps the closest.
 */
public class GAEngine extends BaseEngine {
    private static final int POPULATION = 20;
    private static final int GENERATIONS = 100;

    /**
     * The value domain is the one that --bdomain= names in the tester's arguments.
     */
    public GAEngine(T2TraceFileCoverageResult result, T2TraceFileCoverageAnalyzer analz, LinkedList targetPath, String[] t2Args) {
	super(result, analz, targetPath, domainOf(t2Args));
    }

    private static String domainOf(String[] t2Args) {
	String domain = null;
	for (String a : t2Args)
	    if (a.startsWith("--bdomain=")) domain = a.substring(10);
	return domain;
    }

    public void generateTraces() {
	List<Trace> population = closest(result.trfile.traces, POPULATION);
	for (int g = 0; g < GENERATIONS && distance.get(population.get(0)) > 0; g++) {
	    List<Trace> next = new LinkedList<Trace>(population);
	    for (int i = 0; i < POPULATION; i++) next.add(mutate(crossover(pick(population), pick(population))));
	    population = closest(next, POPULATION);
	}
	generatedTraces.add(population.get(0));
    }

    /**
     * Picks a parent, the closer ones more often: the population is sorted closest first.
     */
    private Trace pick(List<Trace> population) {
	return population.get(Math.min(rnd.nextInt(population.size()), rnd.nextInt(population.size())));
    }

    /**
     * The creation and first steps of one trace, then the last steps of the other.
     */
    private Trace crossover(Trace a, Trace b) {
	List<TraceStep> steps = new LinkedList<TraceStep>(a.trace.subList(0, rnd.nextInt(a.trace.size() + 1)));
	steps.addAll(b.trace.subList(rnd.nextInt(b.trace.size() + 1), b.trace.size()));
	return copy(a, steps);
    }
}
