package soldania;

import soldania.parser.Model;
import soldania.polynomial.Polynomial;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;

/**
 * Finds the critical points of a polynomial in the closed non-negative orthant with the outside
 * solver HOM4PS-2.0, one face of the orthant at a time.
 */
public class MaximizerHOM4PS2
{
	/**
	 * A point with one coordinate per model variable.
	 */
	public static class Point
	{
		public double[] x;

		public Point(int nrVariables)
		{
			x = new double[nrVariables];
		}

		@Override
		public String toString()
		{
			return Arrays.toString(x);
		}
	}

	// Imaginary parts and negative coordinates up to this size count as zero.
	private static final double TOLERANCE = 1e-8;

	private Configuration config = null;

	private Model model = null;

	public MaximizerHOM4PS2(Configuration config, Model model)
	{
		this.config = config;
		this.model = model;
	}

	/**
	 * Returns the critical points of p on every face of the orthant. From position on, each
	 * variable is either free or fixed at zero; the fixed coordinates of a point are 0.
	 */
	public LinkedList<Point> getAllExtrema(Polynomial p, boolean[] setZero, int position) throws Exception
	{
		if (position < setZero.length)
		{
			LinkedList<Point> points = new LinkedList<Point>();
			setZero[position] = false;
			points.addAll(getAllExtrema(p, setZero, position + 1));
			setZero[position] = true;
			points.addAll(getAllExtrema(p, setZero, position + 1));
			setZero[position] = false;
			return points;
		}

		Polynomial projected = p;
		for (int v = 0; v < setZero.length; v++)
		{
			if (setZero[v])
				projected = projected.projectToPlane(v);
		}

		ArrayList<Polynomial> equations = new ArrayList<Polynomial>();
		for (int v = 0; v < setZero.length; v++)
		{
			if (!setZero[v])
			{
				Polynomial derivative = projected.partialDerivative(v);
				// A non-zero constant derivative never vanishes: no critical point on this face.
				if (derivative.isConstantNeqZero())
					return new LinkedList<Point>();
				equations.add(derivative);
			}
		}

		if (equations.isEmpty())
		{
			LinkedList<Point> origin = new LinkedList<Point>();
			origin.add(new Point(setZero.length));
			return origin;
		}

		return solve(equations);
	}

	/**
	 * The largest value of p over the points.
	 */
	public double getMaximum(Polynomial p, LinkedList<Point> extrema)
	{
		double max = Double.NEGATIVE_INFINITY;
		for (Point point : extrema)
		{
			max = Math.max(max, p.evaluate(point.x));
		}
		return max;
	}

	/**
	 * Solves the square system with HOM4PS-2.0 and returns its real solutions with no negative
	 * coordinate.
	 */
	private LinkedList<Point> solve(ArrayList<Polynomial> equations) throws Exception
	{
		File tmpDir = new File(config.tmpPath);
		tmpDir.mkdirs();
		File input = new File(tmpDir, "hom4ps2.in").getAbsoluteFile();

		PrintWriter out = new PrintWriter(new FileWriter(input));
		out.println("{");
		for (Polynomial equation : equations)
		{
			out.println(equation.toString(model.indexToVar) + ";");
		}
		out.println("}");
		out.close();

		File homDir = new File(config.homPath).getAbsoluteFile();
		File roots = new File(homDir, "data.roots");
		roots.delete();

		ProcessBuilder builder = new ProcessBuilder(new File(homDir, "hom4ps2").getPath(), input.getPath());
		builder.directory(homDir);
		builder.redirectOutput(ProcessBuilder.Redirect.DISCARD);
		builder.redirectError(ProcessBuilder.Redirect.INHERIT);
		Process process = builder.start();
		// HOM4PS-2.0 asks which kind of system it solves; 1 is the real one.
		OutputStream answer = process.getOutputStream();
		answer.write("1\n".getBytes());
		answer.close();
		if (process.waitFor() != 0 || !roots.exists())
		{
			throw new Exception("MaximizerHOM4PS2 : HOM4PS-2.0 failed on " + input.getPath());
		}

		// Collect the roots, each a list of (re, im) pairs, then the variable order.
		ArrayList<ArrayList<double[]>> solutions = new ArrayList<ArrayList<double[]>>();
		ArrayList<double[]> current = new ArrayList<double[]>();
		ArrayList<String> names = new ArrayList<String>();
		boolean readingNames = false;

		BufferedReader reader = new BufferedReader(new FileReader(roots));
		String line;
		while ((line = reader.readLine()) != null)
		{
			line = line.trim();
			if (readingNames)
			{
				if (line.length() > 0)
					names.add(line);
			}
			else if (line.startsWith("The order of variables"))
			{
				readingNames = true;
			}
			else if (line.startsWith("("))
			{
				String[] parts = line.replace("(", "").replace(")", "").split(",");
				current.add(new double[] { Double.parseDouble(parts[0].trim()), Double.parseDouble(parts[1].trim()) });
			}
			else if (line.startsWith("-") && !current.isEmpty())
			{
				solutions.add(current);
				current = new ArrayList<double[]>();
			}
		}
		reader.close();
		if (!current.isEmpty())
			solutions.add(current);

		LinkedList<Point> points = new LinkedList<Point>();
		for (ArrayList<double[]> solution : solutions)
		{
			Point point = new Point(model.getNrVariables());
			boolean keep = true;
			for (int i = 0; i < names.size(); i++)
			{
				double[] value = solution.get(i);
				if (Math.abs(value[1]) > TOLERANCE || value[0] < -TOLERANCE)
					keep = false;
				point.x[model.varToIndex.get(names.get(i))] = Math.max(0.0, value[0]);
			}
			if (keep)
				points.add(point);
		}
		return points;
	}
}
