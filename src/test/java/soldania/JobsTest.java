/*
 * Runs soldania.Soldania and calmenix.CallablePartB as child JVMs and checks their console output
 * and the files they write next to the model. The files are the PRISM export, the window chain,
 * the bounds table and PostScript plots, and the child solver's bounds and done marker. Error
 * messages for bad arguments, models and configuration are checked too. run ignores the exit code,
 * so every verdict comes from output text or files. copyClasses makes an edited copy of the
 * classes, so a config change leaves target/classes as it is.
 */
package soldania;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The jobs, started the way the README starts them: a JVM on target/classes, run from the project
 * root, reading the soldania.config beside the classes.
 */
public class JobsTest
{
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Arrivals at rate lambda = 2 and departures at rate x, so the stationary distribution is
	 * Poisson(2).
	 */
	static final String QUEUE = "var x;\nconst lambda = 2;\n lambda -> x'++;\nx -> x'--;\n";

	/**
	 * Arrivals to a at rate 4, a moves to b at rate 2a, b leaves at rate 3b: product form
	 * Poisson(4/2) x Poisson(4/3).
	 */
	static final String TANDEM = "var a;\nvar b;\n4 -> a'++;\n2 * a -> a'--, b'++;\n3 * b -> b'--;\n";

	static String run(String classes, String... args) throws Exception
	{
		List<String> command = new ArrayList<String>(Arrays.asList("java",
				"-Djava.library.path=" + System.getProperty("java.library.path"), "-cp", classes));
		command.addAll(Arrays.asList(args));
		// stderr is merged into stdout, so error messages appear in the returned text.
		ProcessBuilder builder = new ProcessBuilder(command).redirectErrorStream(true);
		Process process = builder.start();
		// Reading all output before waitFor keeps the pipe drained, so a child that prints a lot
		// cannot block on a full buffer.
		String output = new String(process.getInputStream().readAllBytes());
		process.waitFor();
		return output;
	}

	static String soldania(String... args) throws Exception
	{
		List<String> all = new ArrayList<String>(Arrays.asList("soldania.Soldania"));
		all.addAll(Arrays.asList(args));
		return run("target/classes", all.toArray(new String[0]));
	}

	String model(String name, String text) throws Exception
	{
		// Outputs are named after the model and land in the same folder, so read finds queue.sm,
		// queue.dat and the plots here.
		File file = new File(tmp.getRoot(), name);
		Files.writeString(file.toPath(), text);
		return file.getPath();
	}

	String read(String name) throws Exception
	{
		return Files.readString(new File(tmp.getRoot(), name).toPath());
	}

	/**
	 * The .dat lines below the header as {pmin, pmax} per state, by the state's text.
	 */
	static Map<String, double[]> bounds(String dat)
	{
		Map<String, double[]> map = new HashMap<String, double[]>();
		String[] lines = dat.split("\n");
		// Starts at 1 to skip the header line of variable names; columns are tab-separated: the
		// state's text (values joined by spaces, e.g. 2 1), then pmin, then pmax.
		for (int i = 1; i < lines.length; i++)
		{
			String[] parts = lines[i].split("\t");
			map.put(parts[0], new double[] { Double.parseDouble(parts[1].trim()), Double.parseDouble(parts[2].trim()) });
		}
		return map;
	}

	/**
	 * A copy of target/classes with one replacement made in its soldania.config.
	 */
	File copyClasses(String from, String to) throws Exception
	{
		File classes = tmp.newFolder("the classes");
		Path source = new File("target/classes").toPath();
		// Files.walk lists a directory before its contents, so each folder exists before files are
		// copied into it.
		try (var files = Files.walk(source))
		{
			for (var path : (Iterable<Path>) files::iterator)
			{
				Path target = classes.toPath().resolve(source.relativize(path));
				if (Files.isDirectory(path))
					Files.createDirectories(target);
				else
					Files.copy(path, target);
			}
		}
		File config = new File(classes, "soldania.config");
		// The search text includes its surrounding newlines, so only a whole line matches; if
		// nothing matches, the config is copied unchanged.
		Files.writeString(config.toPath(), Files.readString(config.toPath()).replace(from, to));
		return classes;
	}

	@Test
	public void exportWritesPrismModuleAndRejectsBadModel() throws Exception
	{
		String out = soldania("-e", model("queue.tcm", QUEUE));
		assertTrue(out, out.contains("Model successfully exported"));
		// The constant lambda is written out as 2.0 and the rate x as 1.0*x.
		assertEquals("ctmc\n\nmodule single_module\n  x : int;\n\n[] true -> 2.0 : (x' = x + 1);\n"
				+ "[] true -> 1.0*x : (x' = x - 1);\nendmodule\n", read("queue.sm"));

		// The update x++ lacks the prime used in the other models, so parsing must fail and the
		// parser's message must be printed.
		out = soldania("-e", model("bad.tcm", "var x;\n2 -> x++;\n"));
		assertTrue(out, out.contains("Failed to export model") && out.contains("Parser : "));
	}

	@Test
	public void windowJobFindsExtremaAndSavesWindowChain() throws Exception
	{
		String out = soldania(model("queue.tcm", QUEUE), "L2", "0.1");
		// drift -2x^2 + 5x + 2 has its maximum 5.125 at x = 1.25
		assertTrue(out, out.contains("-2.0*x0^2 + 5.0*x0^1 + 2.0"));
		assertTrue(out, out.contains("Global Maximum Drift : 5.125"));
		// the scaled drift exceeds -0.9 for x = 0..6
		String dtmc = read("queue.dtmc");
		// States 0..6: 7 up entries (the one from 6 leaves the window) plus 6 down entries make
		// 13, and the 7 diagonal lines bring it to 20.
		assertTrue(dtmc, dtmc.startsWith("STATES 7\nTRANSITIONS 20\n"));
	}

	@Test
	public void windowJobStopsWhenDriftDoesNotDiverge() throws Exception
	{
		String out = soldania(model("grow.tcm", "var x;\nx -> x'++;\n"), "L2", "0.1");
		// With x^2 the drift is x(2x + 1), which grows without bound.
		assertTrue(out, out.contains("Drift function does not diverge to minus infinity [ x0 ]"));
	}

	@Test
	public void boundsJobWritesTableAndPlots() throws Exception
	{
		// A variable name and a palette after epsilon start the bounds job and its plots.
		String out = soldania(model("queue.tcm", QUEUE), "L2", "0.1", "x", "COLOR");
		assertTrue(out, out.contains("1 border states found"));
		String dat = read("queue.dat");
		assertTrue(dat, dat.startsWith("x \n"));
		// one border state: the window's stationary distribution, Poisson(2) cut at 6
		double[] p0 = bounds(dat).get("0");
		// The terms are 2^k/k! for k = 0..6, summing to about 7.356, so p(0) is about 0.136.
		assertEquals(1 / (1 + 2 + 2 + 4 / 3.0 + 2 / 3.0 + 4 / 15.0 + 4 / 45.0), p0[0], 1e-6);
		// One file for each PlotType; a %!PS start shows gnuplot wrote PostScript.
		for (String suffix : new String[] { "_min", "_max", "_diff", "_win" })
		{
			assertTrue(suffix, read("queue" + suffix + ".ps").startsWith("%!PS"));
		}
	}

	@Test
	public void boundsJobDrawsMaps() throws Exception
	{
		String out = soldania(model("tandem.tcm", TANDEM), "L2", "0.1", "a", "b", "GRAY");
		assertTrue(out, out.contains("Output File"));
		// product form: Poisson(2) x Poisson(4/3) lies between the bounds
		double[] p = bounds(read("tandem.dat")).get("2 1");
		// P(a = 2) * P(b = 1) = e^-2 * 2^2/2! * e^-4/3 * 4/3.
		double exact = Math.exp(-2) * 2 * Math.exp(-4 / 3.0) * 4 / 3.0;
		assertTrue(p[0] + " " + exact + " " + p[1], p[0] <= exact && exact <= p[1]);
		for (String suffix : new String[] { "_min", "_max", "_diff", "_win" })
		{
			String ps = read("tandem" + suffix + ".ps");
			// PostScript writes text as (text), so (b) is the y-axis label of the two-variable
			// map.
			assertTrue(suffix, ps.startsWith("%!PS") && ps.contains("(b)"));
		}
	}

	@Test
	public void calmenixBoundsEqualIterativeBounds() throws Exception
	{
		// a copy of the classes whose soldania.config selects CALMENIX, under a path with a space
		File classes = copyClasses("\nITERATIVE\n", "\nCALMENIX\n");

		String tandem = model("tandem.tcm", TANDEM);
		String out = run(classes.getPath(), "soldania.Soldania", tandem, "L2", "0.1", "a", "COLOR");
		// The output must show that the child solver was started and that the job finished.
		assertTrue(out, out.contains("calmenix.CallablePartB -id") && out.contains("Job 1/1 done."));
		Map<String, double[]> calmenix = bounds(read("tandem.dat"));

		// This run writes over tandem.dat, which is why the CALMENIX table is read first.
		soldania(tandem, "L2", "0.1", "a", "COLOR");
		Map<String, double[]> iterative = bounds(read("tandem.dat"));

		assertEquals(iterative.keySet(), calmenix.keySet());
		for (String state : iterative.keySet())
		{
			assertEquals(iterative.get(state)[0], calmenix.get(state)[0], 1e-6);
			assertEquals(iterative.get(state)[1], calmenix.get(state)[1], 1e-6);
		}
	}

	@Test
	public void childSolverWritesBoundsAndDoneMarker() throws Exception
	{
		String usage = run("target/classes", "calmenix.CallablePartB");
		assertTrue(usage, usage.startsWith("usage: calmenix.CallablePartB -id <id>"));
		// Exact text: the unknown option is named without its dash.
		assertEquals("ERR. Unknown command: x\n", run("target/classes", "calmenix.CallablePartB", "-x", "1"));

		// 0 -> 1 -> 2 leaves the window, which re-enters at border state 0: uniform
		model("X.tra", "STATES 3\nTRANSITIONS 6\n0 1 0.5\n1 2 0.5\n2 -1 0.5\n0 0 0.5\n1 1 0.5\n2 2 0.5\n");
		model("X.sludat", "0\n");
		run("target/classes", "calmenix.CallablePartB", "-id", "X", "-d", tmp.getRoot().getPath());
		String third = Double.toString(1 / 3.0);
		// 0 -> 1 -> 2 and back to 0, each with 0.5, with 0.5 kept, so every state gets 1/3, and
		// pmin equals pmax as printed by Double.toString.
		assertEquals("STATES 3\n" + (third + " " + third + "\n").repeat(3), read("X.bp"));
		assertTrue(new File(tmp.getRoot(), "X.done").exists());

		// nothing leaves 0 <-> 1: the system is singular, and no bounds are written
		model("Y.tra", "STATES 2\nTRANSITIONS 2\n0 1 1.0\n1 0 1.0\n");
		model("Y.sludat", "0\n");
		String out = run("target/classes", "calmenix.CallablePartB", "-id", "Y", "-d", tmp.getRoot().getPath());
		// Info 2 is the same singular second pivot that CalmenixTest expects from dgssv.
		assertTrue(out, out.contains("dgssv failed with info = 2"));
		assertTrue(!new File(tmp.getRoot(), "Y.bp").exists() && !new File(tmp.getRoot(), "Y.done").exists());
	}

	@Test
	public void wrongArgumentsGiveTheProgramsMessages() throws Exception
	{
		String queue = model("queue.tcm", QUEUE);
		// Only a model file, with no Lyapunov type or epsilon, prints the usage line.
		assertTrue(soldania(queue).contains("Usage: soldania model.tcm {L1|L2|L3|USER} epsilon"));
		assertTrue(soldania(queue, "L4", "0.1").contains("Unknown Lyapunov function type \"L4\""));
		assertTrue(soldania(queue, "L2", "0.1", "x", "RED").contains("Unknown palette \"RED\""));
		// y is not a variable of the queue, so Plotter's lookup throws.
		String out = soldania(queue, "L2", "0.1", "y", "GRAY");
		assertTrue(out, out.contains("Plotter : Unknown variable y"));
		out = soldania(model("syntax.tcm", "var x;\n2 -> x' ++ 1;\n"), "L2", "0.1");
		assertTrue(out, out.contains("Parser : Expected ',' or ';'"));
		// Replaces the line holding 1e-8 with a non-number, so reading the config must fail.
		File broken = copyClasses("\n1e-8\n", "\nprecise\n");
		out = run(broken.getPath(), "soldania.Soldania", queue, "L2", "0.1");
		assertTrue(out, out.contains("Error: Can not parse soldania.config"));
	}
}
