/*
 * Saves and loads a class's CFGs with Java serialization: save writes the whole bunch as one
 * object, and load reads it back.
 */
package Evrilix.T2ext.Instrumenter;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.LinkedList;

/**
 * The CFGs of a class's methods, saved beside the class as "<class path>.cfgs".
 */
public class CFGBunchFile implements Serializable {
    public LinkedList<CFG> cfgs = new LinkedList<CFG>();

    public void save(String path) throws IOException {
	try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(path))) {
	    out.writeObject(this);
	}
    }

    public static CFGBunchFile load(String path) {
	try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(path))) {
	    return (CFGBunchFile) in.readObject();
	} catch (Exception e) {
	    // Any failure, such as a missing file or an unreadable object, stops the run with an Error
	    // instead of returning null.
	    throw new Error("## Fail to load the CFGs " + path + ".", e);
	}
    }
}
