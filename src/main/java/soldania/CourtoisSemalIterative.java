/*
 * Bounds each state's steady-state probability by retargeting the column -1 entries of uctmc to
 * each border state in turn. Each retargeted copy is solved by the power method, and per-state
 * minima and maxima are kept.
 */
package soldania;

import java.util.HashSet;

public class CourtoisSemalIterative implements CourtoisSemal
{
	public Configuration 	config = null;
	public DTMC			uctmc = null;
	public DTMC			ructmc = null;
	
	public void redirect(int to)
	{
		// uctmc is never changed, so its -1 entries still mark which indices of ructmc to retarget
		// on each call; this relies on copy() keeping entry order.
		for (int i=0;i<uctmc.nonZeros.size();i++)
		{
			if (uctmc.nonZeros.get(i).col == -1)			
				ructmc.nonZeros.get(i).col = to;
		}
	}
	
	public boolean progress(int current, int total, int levels)
	{
		// With total 100 and levels 50, d is 2: current 2 gives floors 1 and 0 so a dot prints,
		// current 3 gives 1 and 1 so none.
		double d = total / (double)levels;

		double c = (current / d);
		double bc = ((current - 1) / d);
		if (Math.floor(c) != Math.floor(bc))
		{
			return true;
		}
		else
		{
			return false;
		}
	}
	
	private double[] 	pmin = null;
	private double[] 	pmax = null;
	
	public void calculateBounds(Configuration config, DTMC uctmc, HashSet<Integer> borderStates)
	{
		this.config = config;
		this.uctmc = uctmc;
		this.ructmc = uctmc.copy();
		
		double[] p = new double[uctmc.diagonal.length];
		pmin = new double[uctmc.diagonal.length];
		pmax = new double[uctmc.diagonal.length];
		
		for (int i=0;i<p.length;i++)
		{
			pmin[i] = 1.0;
			pmax[i] = 0.0;
			p[i] = 1.0 / p.length;
		}
		
		System.out.println("[                                                    ]");

		
		System.out.print("[ ");
		int done = 0;
		for (int to: borderStates)
		{
			redirect (to);
			
			ructmc.steadyState(p, config.precision, DTMC.Solver.POWER, 1.0);
			
			for (int i = 0; i < p.length; i++)
			{
				if (p[i] < pmin[i])
					pmin[i] = p[i];
				if (p[i] > pmax[i])
					pmax[i] = p[i];
			}
			
			if (progress(++done, borderStates.size(), 50))
				System.out.print(".");
		}

		System.out.println(" ]");

	}

	@Override
	public double[] getPmax()
	{
		return pmax;
	}
	
	@Override
	public double[] getPmin()
	{
		return pmin;
	}
	
	
}
