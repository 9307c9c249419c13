package Evrilix.T2ext.Instrumenter;

import Evrilix.T2ext.util.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.bcel.Const;
import org.apache.bcel.classfile.ClassParser;
import org.apache.bcel.classfile.Method;
import org.apache.bcel.generic.ATHROW;
import org.apache.bcel.generic.BranchInstruction;
import org.apache.bcel.generic.ClassGen;
import org.apache.bcel.generic.CodeExceptionGen;
import org.apache.bcel.generic.GotoInstruction;
import org.apache.bcel.generic.Instruction;
import org.apache.bcel.generic.InstructionFactory;
import org.apache.bcel.generic.InstructionHandle;
import org.apache.bcel.generic.InstructionList;
import org.apache.bcel.generic.InstructionTargeter;
import org.apache.bcel.generic.MethodGen;
import org.apache.bcel.generic.PUSH;
import org.apache.bcel.generic.RET;
import org.apache.bcel.generic.ReturnInstruction;
import org.apache.bcel.generic.Select;
import org.apache.bcel.generic.Type;

/**
 * The instrumenter. For each method with code it builds the CFG of its basic blocks and puts a
 * Sensor probe at the start of each block; it writes the class back in place and the CFGs beside
 * it as "<class path>.cfgs".
 * Usage: Main <root folder> <class name>
 */
public class Main {

    public static void main(String[] args) throws Exception {
	String path = args[0] + "/" + args[1].replace('.', '/');
	ClassGen cg = new ClassGen(new ClassParser(path + ".class").parse());
	InstructionFactory factory = new InstructionFactory(cg);
	CFGBunchFile bunch = new CFGBunchFile();
	for (Method m : cg.getMethods()) {
	    if (m.getCode() == null) continue;
	    MethodGen mg = new MethodGen(m, cg.getClassName(), cg.getConstantPool());
	    String name = util.completeMethodName(cg.getClassName() + "#" + m.getName(), m.getArgumentTypes());
	    CFG cfg = instrument(mg, name, factory);
	    cg.replaceMethod(m, mg.getMethod());
	    bunch.cfgs.add(cfg);
	}
	// BCEL does not rebuild StackMapTable frames: version 50 lets the JVM verify without them.
	cg.setMajor(50);
	cg.setMinor(0);
	cg.getJavaClass().dump(path + ".class");
	bunch.save(path + ".cfgs");
	System.out.println("Instrumented " + path + ".class; CFGs saved to " + path + ".cfgs");
    }

    /**
     * Splits the method into basic blocks, numbered from 0, links them and inserts the probes: one
     * at the entry that starts a Sensor run and keeps its id in a new local, and one at each
     * block's start that reports the block's id to that run.
     */
    private static CFG instrument(MethodGen mg, String name, InstructionFactory f) {
	InstructionList il = mg.getInstructionList();
	InstructionHandle[] handles = il.getInstructionHandles();
	// A block starts at the first instruction, at a jump or handler target, and after a jump,
	// return or throw.
	Set<InstructionHandle> leaders = new HashSet<InstructionHandle>();
	leaders.add(il.getStart());
	for (InstructionHandle ih : handles) {
	    Instruction i = ih.getInstruction();
	    if (i instanceof BranchInstruction) leaders.add(((BranchInstruction) i).getTarget());
	    if (i instanceof Select) for (InstructionHandle t : ((Select) i).getTargets()) leaders.add(t);
	    if ((i instanceof BranchInstruction || endsFlow(i)) && ih.getNext() != null) leaders.add(ih.getNext());
	}
	for (CodeExceptionGen h : mg.getExceptionHandlers()) leaders.add(h.getHandlerPC());

	List<Node> nodes = new ArrayList<Node>();
	Map<InstructionHandle,Node> block = new HashMap<InstructionHandle,Node>();
	for (InstructionHandle ih : handles) {
	    if (leaders.contains(ih)) nodes.add(new Node(nodes.size()));
	    block.put(ih, nodes.get(nodes.size() - 1));
	}
	for (InstructionHandle ih : handles) {
	    Instruction i = ih.getInstruction();
	    if (ih.getNext() != null && leaders.contains(ih.getNext()) && !endsFlow(i))
		link(block.get(ih), block.get(ih.getNext()));
	    if (i instanceof BranchInstruction) link(block.get(ih), block.get(((BranchInstruction) i).getTarget()));
	    if (i instanceof Select) for (InstructionHandle t : ((Select) i).getTargets()) link(block.get(ih), block.get(t));
	}
	for (CodeExceptionGen h : mg.getExceptionHandlers())
	    for (InstructionHandle ih = h.getStartPC(); ih != h.getEndPC().getNext(); ih = ih.getNext())
		link(block.get(ih), block.get(h.getHandlerPC()));

	int runId = mg.getMaxLocals();
	for (InstructionHandle ih : handles) {
	    if (!leaders.contains(ih)) continue;
	    InstructionList probe = new InstructionList();
	    probe.append(InstructionFactory.createLoad(Type.LONG, runId));
	    probe.append(new PUSH(mg.getConstantPool(), block.get(ih).getId()));
	    probe.append(f.createInvoke(Sensor.class.getName(), "visit", Type.VOID, new Type[] {Type.LONG, Type.INT}, Const.INVOKESTATIC));
	    InstructionHandle start = il.insert(ih, probe);
	    // Jumps and handlers that led to the block now lead to its probe.
	    for (InstructionTargeter t : ih.getTargeters()) {
		if (t instanceof BranchInstruction) t.updateTarget(ih, start);
		if (t instanceof CodeExceptionGen && ((CodeExceptionGen) t).getHandlerPC() == ih) ((CodeExceptionGen) t).setHandlerPC(start);
	    }
	}
	InstructionList entry = new InstructionList();
	entry.append(new PUSH(mg.getConstantPool(), name));
	entry.append(f.createInvoke(Sensor.class.getName(), "startRun", Type.LONG, new Type[] {Type.STRING}, Const.INVOKESTATIC));
	entry.append(InstructionFactory.createStore(Type.LONG, runId));
	il.insert(entry);
	mg.setMaxLocals();
	mg.setMaxStack();
	mg.removeCodeAttributes();
	CFG cfg = new CFG(name, nodes);
	System.out.println(name + ": " + nodes.size() + " nodes, " + cfg.getTargetPaths().size() + " target paths");
	return cfg;
    }

    /**
     * True for an instruction after which control never falls through: a goto, return, throw,
     * switch or subroutine return.
     */
    private static boolean endsFlow(Instruction i) {
	return i instanceof GotoInstruction || i instanceof ReturnInstruction || i instanceof ATHROW || i instanceof Select || i instanceof RET;
    }

    private static void link(Node from, Node to) {
	if (!from.children.contains(to)) from.children.add(to);
    }
}
