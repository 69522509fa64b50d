/*
 * Reads and writes the list of border states, one integer per line.
 */
package calmenix;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.io.StreamTokenizer;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import util.FileUtil;

/**
 * 	 Format:
 * 	 one border state per line
 * 	 Example:
 *
 *   4
 *   6
 *   10
 *   15
 *
 *   relates to Nrhs = {4, 6, 10, 15}
 *
 */

public class Sludat {

	/**
	 * Package-private so CallablePartB can set and read it directly.
	 */
	int[] Nrhs;

	public void loadSLUDAT(String filename) throws Exception {
		FileReader filereader = new FileReader(filename);
		BufferedReader reader = new BufferedReader(filereader);
		StreamTokenizer tok = new StreamTokenizer(reader);
		List<Integer> list = new LinkedList<Integer>();
		// StreamTokenizer reads every number separated by whitespace, so line breaks do not
		// matter; each value is cast to int, which drops any fraction.
		while(tok.nextToken() != StreamTokenizer.TT_EOF) {
			list.add((int)tok.nval);
		}
		Nrhs = new int[list.size()];
		Iterator<Integer> it = list.iterator();
		for (int i = 0; i < Nrhs.length; i++) {
			Nrhs[i] = it.next();
		}
		reader.close();
	}

	/**
	 * Writes one value per line in array order, so loadSLUDAT reads back the same array.
	 */
	public void saveSLUDAT(String filename) throws Exception {
		FileUtil.checkBeforeSave(filename);
		FileWriter outFile = new FileWriter(filename);
		PrintWriter out = new PrintWriter(outFile);
		for (int i = 0; i < Nrhs.length; i++) {
			out.println(Nrhs[i]);
		}
		out.flush();
		out.close();
	}

}
