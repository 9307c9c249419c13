/*
 * Stand-in for the random tester Evrilix.T2, which no registry serves: only the members that
 * this project calls.
 */
package Evrilix.T2;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.LinkedList;

/**
 * The traces saved from testing a class, with what a replay needs: the class, the pool class and
 * the owners of class invariants.
 */
public class TrFile implements Serializable {
    public String CUTname;
    public String poolClassName = Pool.class.getName();
    public LinkedList<String> classinvariantOwners = new LinkedList<String>();
    public LinkedList<Seq.Trace> traces = new LinkedList<Seq.Trace>();

    public void save(String path) throws IOException {
	try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(path))) {
	    out.writeObject(this);
	}
    }

    public static TrFile load(String path) throws Msg.T2Exception {
	try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(path))) {
	    return (TrFile) in.readObject();
	} catch (Exception e) {
	    throw new Msg.T2Exception("## Fail to load the trace file " + path + ".", e);
	}
    }
}
