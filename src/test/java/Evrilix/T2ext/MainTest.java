/*
 * Runs Main as a separate JVM in a fresh temporary folder and checks its exit code, printed output
 * and written files. The first test compiles the example there and expects CFG and path-count
 * lines, a .cfgs and a .tr file, and a covered count that does not drop. The second checks that a
 * class of 2000 private methods finishes within a minute.
 */
package Evrilix.T2ext;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.tools.ToolProvider;
import org.junit.Test;

public class MainTest {
    /** The README's class path, from a folder that holds the compiled class. */
    private static final String CP = ".:" + new File("target/classes").getAbsolutePath() + ":" + new File("target/lib").getAbsolutePath() + "/*";

    /** The whole program, started as the README says in a folder that holds the compiled example. */
    @Test
    public void mainInstrumentsTestsAnalyzesAndCovers() throws Exception {
	File dir = Files.createTempDirectory("t2ext").toFile();
	Example.compile(dir);
	Process p = new ProcessBuilder("java", "-ea", "-cp", CP, "Evrilix.T2ext.Main", Example.NAME)
		.directory(dir).redirectErrorStream(true).start();
	// Reads all output before waitFor, so the child never blocks on a full pipe.
	String out = new String(p.getInputStream().readAllBytes());
	assertEquals(out, 0, p.waitFor());
	assertTrue(new File(dir, "Examples/SimpleConditionals.cfgs").exists() && new File(dir, "Examples.SimpleConditionals.tr").exists());
	assertTrue(out, out.contains("CFG of Examples.SimpleConditionals#sum_int") && out.contains("Method: Examples.SimpleConditionals#narrow_int")
		&& out.contains("Target Path Count        : 3"));
	// Expects 12 target paths in all and captures the covered counts before and after.
	Matcher m = Pattern.compile("Total Target Path Count        : 12\\s+Total Covered Path Count before: (\\d+)\\s+"
		+ "Total Covered Path Count after : (\\d+)").matcher(out);
	assertTrue(out, m.find());
	assertTrue(out, Integer.parseInt(m.group(2)) >= Integer.parseInt(m.group(1)));
    }

    /** The instrumenter prints a line per method, more than a pipe holds here; the _ga methods are skipped later. */
    @Test
    public void mainDoesNotStallOnALongInstrumenterOutput() throws Exception {
	File dir = Files.createTempDirectory("t2ext").toFile();
	StringBuilder src = new StringBuilder("public class Big {");
	for (int i = 0; i < 2000; i++) src.append("private void method" + i + "_ga() {}");
	Files.writeString(new File(dir, "Big.java").toPath(), src + "}");
	// The compiler's run returns 0 on success.
	assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, "--release", "8", "-d", dir.getPath(), dir + "/Big.java"));
	File out = new File(dir, "out.txt");
	// Output goes to a file rather than a pipe, so no buffer fills.
	Process p = new ProcessBuilder("java", "-ea", "-cp", CP, "Evrilix.T2ext.Main", "Big").directory(dir).redirectErrorStream(true).redirectOutput(out).start();
	boolean done = p.waitFor(60, TimeUnit.SECONDS);
	// Ends the child if it is still running after the timeout.
	p.destroyForcibly();
	assertTrue(done && Files.readString(out.toPath()).contains("Total Covered Path Count after : 1"));
    }
}
