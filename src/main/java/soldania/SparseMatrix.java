package soldania;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.util.Collections;
import java.util.StringTokenizer;
import java.util.Vector;

import util.FileUtil;

/**
 * Square sparse matrix: off-diagonal entries in nonZeros, the diagonal kept separately. An entry
 * with col -1 marks a transition that leaves the window; the products skip it.
 */
public class SparseMatrix
{
	public Vector<SparseMatrixEntry> nonZeros = new Vector<SparseMatrixEntry>();

	public double[] diagonal = new double[0];

	public int getNumStates()
	{
		return diagonal.length;
	}

	/**
	 * Sorts the entries by row, and by column inside a row.
	 */
	public void order()
	{
		Collections.sort(nonZeros, (a, b) -> a.row != b.row ? Integer.compare(a.row, b.row)
				: Integer.compare(a.col, b.col));
	}

	public SparseMatrix copy()
	{
		SparseMatrix m = new SparseMatrix();
		for (SparseMatrixEntry entry : nonZeros)
		{
			m.nonZeros.add(new SparseMatrixEntry(entry.row, entry.col, entry.val));
		}
		m.diagonal = diagonal.clone();
		return m;
	}

	/**
	 * Swaps row and column of every entry in place; the diagonal stays.
	 */
	public void transpose()
	{
		for (SparseMatrixEntry entry : nonZeros)
		{
			int row = entry.row;
			entry.row = entry.col;
			entry.col = row;
		}
	}

	/**
	 * y = x * M
	 */
	public void multiplyVectorMatrix(double[] x, double[] y)
	{
		for (int i = 0; i < y.length; i++)
			y[i] = diagonal[i] * x[i];
		for (SparseMatrixEntry e : nonZeros)
		{
			if (e.col >= 0)
				y[e.col] += x[e.row] * e.val;
		}
	}

	/**
	 * y = M * x
	 */
	public void multiplyMatrixVector(double[] x, double[] y)
	{
		for (int i = 0; i < y.length; i++)
			y[i] = diagonal[i] * x[i];
		for (SparseMatrixEntry e : nonZeros)
		{
			if (e.col >= 0)
				y[e.row] += e.val * x[e.col];
		}
	}

	/**
	 * Writes "STATES n", "TRANSITIONS m", then one "row col value" line per entry and one
	 * "i i value" line per diagonal element, the format loadTRA reads.
	 */
	public void save(String filename) throws Exception
	{
		FileUtil.checkBeforeSave(filename);
		FileWriter outFile = new FileWriter(filename);
		PrintWriter out = new PrintWriter(outFile);

		out.println("STATES " + diagonal.length);
		out.println("TRANSITIONS " + (nonZeros.size() + diagonal.length));
		for (SparseMatrixEntry e : nonZeros)
		{
			out.println(e.row + " " + e.col + " " + e.val);
		}
		for (int i = 0; i < diagonal.length; i++)
		{
			out.println(i + " " + i + " " + diagonal[i]);
		}

		out.flush();
		outFile.close();
	}

	/**
	 * Reads the format written by save. Lines with row == col go into the diagonal.
	 */
	public void loadTRA(String filename) throws Exception
	{
		BufferedReader reader = new BufferedReader(new FileReader(filename));

		String line = reader.readLine();
		if (line == null || !line.startsWith("STATES "))
		{
			reader.close();
			throw new Exception("ERROR: (TRA File Loader) Line 1- Expected 'STATES <number of states>' in file " + filename + " !");
		}
		diagonal = new double[Integer.parseInt(line.substring(7).trim())];

		line = reader.readLine();
		if (line == null || !line.startsWith("TRANSITIONS "))
		{
			reader.close();
			throw new Exception("ERROR: (TRA File Loader) Line 2- Expected 'TRANSITIONS <number of transitions>' in file " + filename + " !");
		}
		int transitions = Integer.parseInt(line.substring(12).trim());

		nonZeros.clear();
		for (int i = 0; i < transitions; i++)
		{
			StringTokenizer tok = new StringTokenizer(reader.readLine(), " ");
			int row = Integer.parseInt(tok.nextToken());
			int col = Integer.parseInt(tok.nextToken());
			double val = Double.parseDouble(tok.nextToken());
			if (row == col)
				diagonal[row] += val;
			else
				nonZeros.add(new SparseMatrixEntry(row, col, val));
		}

		reader.close();
	}
}
