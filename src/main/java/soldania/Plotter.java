package soldania;

import soldania.parser.Model;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.util.TreeMap;

/**
 * Draws the bounds of the window states with gnuplot into PostScript files, over one variable or
 * as a map over two.
 */
public class Plotter
{
	public enum PlotType
	{
		PLOT_MIN, PLOT_MAX, PLOT_DIFF, PLOT_WINDOW
	}

	/**
	 * The value a state contributes: its lower bound, its upper bound, their difference, or 1 for
	 * window membership.
	 */
	private static double value(Lyapunov lyapunov, int index, PlotType type)
	{
		switch (type)
		{
		case PLOT_MIN:
			return lyapunov.pmin[index];
		case PLOT_MAX:
			return lyapunov.pmax[index];
		case PLOT_DIFF:
			return lyapunov.pmax[index] - lyapunov.pmin[index];
		default:
			return 1.0;
		}
	}

	private static int variable(Model model, String name) throws Exception
	{
		if (!model.varToIndex.containsKey(name))
		{
			throw new Exception("Plotter : Unknown variable " + name);
		}
		return model.varToIndex.get(name);
	}

	/**
	 * Plots the value over var1, summed over the states with the same value of var1.
	 */
	public static void plot(Configuration config, Lyapunov lyapunov, Model model, String file, String var1,
			PlotType type) throws Exception
	{
		int v1 = variable(model, var1);

		TreeMap<Integer, Double> sums = new TreeMap<Integer, Double>();
		for (int i = 0; i < lyapunov.indexToState.size(); i++)
		{
			int x = lyapunov.indexToState.get(i).var[v1];
			sums.put(x, sums.getOrDefault(x, 0.0) + value(lyapunov, i, type));
		}

		File data = dataFile(config, file);
		PrintWriter out = new PrintWriter(new FileWriter(data));
		for (Integer x : sums.keySet())
		{
			out.println(x + " " + sums.get(x));
		}
		out.close();

		run(config, file, "set xlabel \"" + var1 + "\"\n"
				+ "plot \"" + data.getAbsolutePath() + "\" using 1:2 with boxes title \"" + type + "\"\n");
	}

	/**
	 * Plots a map over var1 x var2 of the value, summed over the states with the same values of
	 * var1 and var2; gray selects a gray palette, otherwise a colour one.
	 */
	public static void plot(Configuration config, Lyapunov lyapunov, Model model, String file, String var1,
			String var2, PlotType type, boolean gray) throws Exception
	{
		int v1 = variable(model, var1);
		int v2 = variable(model, var2);

		int minX = Integer.MAX_VALUE, maxX = Integer.MIN_VALUE;
		int minY = Integer.MAX_VALUE, maxY = Integer.MIN_VALUE;
		for (State state : lyapunov.indexToState)
		{
			minX = Math.min(minX, state.var[v1]);
			maxX = Math.max(maxX, state.var[v1]);
			minY = Math.min(minY, state.var[v2]);
			maxY = Math.max(maxY, state.var[v2]);
		}

		double[][] sums = new double[maxX - minX + 1][maxY - minY + 1];
		for (int i = 0; i < lyapunov.indexToState.size(); i++)
		{
			State state = lyapunov.indexToState.get(i);
			sums[state.var[v1] - minX][state.var[v2] - minY] += value(lyapunov, i, type);
		}

		File data = dataFile(config, file);
		PrintWriter out = new PrintWriter(new FileWriter(data));
		for (int x = 0; x < sums.length; x++)
		{
			for (int y = 0; y < sums[x].length; y++)
			{
				out.println((x + minX) + " " + (y + minY) + " " + sums[x][y]);
			}
			out.println();
		}
		out.close();

		run(config, file, (gray ? "set palette gray\n" : "set palette rgbformulae 33,13,10\n")
				+ "set xlabel \"" + var1 + "\"\nset ylabel \"" + var2 + "\"\n"
				+ "plot \"" + data.getAbsolutePath() + "\" using 1:2:3 with image title \"" + type + "\"\n");
	}

	private static File dataFile(Configuration config, String file)
	{
		File tmpDir = new File(config.tmpPath);
		tmpDir.mkdirs();
		return new File(tmpDir, new File(file).getName() + ".data").getAbsoluteFile();
	}

	/**
	 * Writes the gnuplot script into the temp directory and runs gnuplot on it.
	 */
	private static void run(Configuration config, String file, String commands) throws Exception
	{
		File script = new File(config.tmpPath, new File(file).getName() + ".gp").getAbsoluteFile();
		PrintWriter out = new PrintWriter(new FileWriter(script));
		out.println("set terminal postscript color noenhanced");
		out.println("set output \"" + new File(file).getAbsolutePath() + "\"");
		out.print(commands);
		out.close();

		ProcessBuilder builder = new ProcessBuilder(config.gnuplotPath, script.getPath());
		builder.inheritIO();
		if (builder.start().waitFor() != 0)
		{
			throw new Exception("Plotter : gnuplot failed on " + script.getPath());
		}
	}
}
