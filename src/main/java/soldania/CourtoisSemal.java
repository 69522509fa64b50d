/*
 * Interface for computing per-state minimum and maximum probability arrays, read through getPmin
 * and getPmax after calculateBounds.
 */
package soldania;

import java.util.HashSet;

public interface CourtoisSemal
{
	void calculateBounds(Configuration config, DTMC uctmc, HashSet<Integer> borderStates) throws Exception;
	
	public double[] getPmin();

	public double[] getPmax();
}
