package calmenix;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.util.Arrays;
import java.util.StringTokenizer;

import util.FileUtil;

/**
 * Describes the bounds on the probability vector.
 */
public class BoundProbability {

	/**
	 * Array of min values for each state
	 */
	public double[] pMin;

	/**
	 * Array of max values for each state
	 */
	public double[] pMax;

	/**
	 * Loads bound probability from file. Format should be following:
	 * 1-st line - "STATES n", where n is a number of states.
	 * 2-nd..n+1st lines - pair of double describes probability bound for i-th
	 * state: "<pMin> <pMax>"
	 *
	 * @param filename
	 *            Name of the file.
	 * @throws Exception
	 *             if the file cannot be read or has a wrong format
	 */
	public void load(String filename) throws Exception {
		// Lines are read in order. The header fixes the array sizes, then exactly numStates bound
		// lines are read, and any further lines are ignored.
		FileReader filereader = new FileReader(filename);
		BufferedReader reader = new BufferedReader(filereader);

		String line;

		int numLine = 0;
		int numStates = -1;

		line = reader.readLine();
		numLine++;

		if (!line.startsWith("STATES ")) {
			reader.close();
			throw new Exception("ERROR: (BOUNDS File Loader) Line " + numLine
					+ "- Expected 'STATES <number of states>' in file "
					+ filename + " !");
		}

		// Index 7 is the length of "STATES ", so "STATES 3" gives 3 states. A count that is not an
		// integer surfaces as NumberFormatException.
		numStates = Integer.parseInt(line.substring(7));
		this.pMin = new double[numStates];
		this.pMax = new double[numStates];

		for (int i = 0; i < numStates; i++) {
			line = reader.readLine();
			numLine++;

			// Only number-format errors are rethrown with the line number. A line with fewer than
			// two tokens ends in NoSuchElementException instead.
			try {
				StringTokenizer tok = new StringTokenizer(line, " ");
				pMin[i] = Double.parseDouble(tok.nextToken());
				pMax[i] = Double.parseDouble(tok.nextToken());
			} catch (NumberFormatException e) {
				reader.close();
				throw new Exception("ERROR: (BOUNDS File Loader) Line "
						+ numLine + "- Expected <pMin[i]> <pMax[i]>");
			}
		}

		reader.close();
	}

	/**
	 * Saves bound probability in the file. Format is described
	 * in the doc of {@link #load(String)}.
	 *
	 * @param filename
	 *            Name of the file
	 * @throws Exception
	 *             if the file cannot be written
	 */
	public void save(String filename) throws Exception {
		FileUtil.checkBeforeSave(filename);
		FileWriter outFile = new FileWriter(filename);
		PrintWriter out = new PrintWriter(outFile);

		// Writes the header that load expects, using pMin's length as the state count, so pMax
		// must have the same length.
		out.println("STATES " + pMin.length);

		for (int i = 0; i < pMin.length; i++) {
			out.print(pMin[i]);
			out.print(' ');
			out.print(pMax[i]);
			out.println();
		}

		out.flush();
		outFile.close();
	}

	@Override
	public String toString() {
		return "BoundProbability [pMax=" + Arrays.toString(pMax) + ", pMin="
				+ Arrays.toString(pMin) + "]";
	}
}
