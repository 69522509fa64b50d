/*
 * Continuous-time chain held as a sparse rate matrix plus a separate diagonal, analysed by turning
 * it into a DTMC. embed divides each row by its rate sum for unboundedReachability. uniformize
 * scales all rates by one value just above the largest exit rate, and transientStep, steadyState
 * and boundedReachability iterate that chain. The timed methods weight step k by a Fox-Glynn
 * Poisson weight and divide by the total weight.
 */
package soldania;

import java.util.Set;

public class CTMC extends SparseMatrix
{

	@Override
	public CTMC copy()
	{
		CTMC c = new CTMC();
		for (SparseMatrixEntry entry: nonZeros)
		{
			c.nonZeros.add(new SparseMatrixEntry(entry.row,entry.col,entry.val));
		}
		c.diagonal = new double[diagonal.length];
		for (int i=0;i<diagonal.length;i++)
		{
			c.diagonal[i] = diagonal[i];
		}
		return c;
	}

	/**
	 * Rates 2 and 3 leaving one state become 0.4 and 0.6; a state with no entries keeps diagonal
	 * 1.0 and so becomes absorbing.
	 */
	public DTMC embed ()
	{
		DTMC edtmc = new DTMC();
		
		edtmc.diagonal = new double[diagonal.length];
		for (int i=0;i<edtmc.diagonal.length;i++)
			edtmc.diagonal[i]= 1.0;
		
		order();
		int index = 0;
		while (index < nonZeros.size())
		{
			int row = nonZeros.get(index).row;
			int to = index;
			double rowsum = 0.0;
			while (to < nonZeros.size() && nonZeros.get(to).row == row)
			{
				rowsum += nonZeros.get(to).val;
				to++;
			}
			for (int i=index;i<to;i++)
			{
				SparseMatrixEntry e = nonZeros.get(i);
				edtmc.nonZeros.add(new SparseMatrixEntry(e.row,e.col,e.val/rowsum));
			}
			
			if (rowsum > 0.0)
				edtmc.diagonal[row] = 0.0;
			
			index = to;
		}
		
		return edtmc;
	}
	
	/**
	 * Fills uctmc with off-diagonal rates divided by urate and diagonals 1 - rowsum/urate, then
	 * returns urate. Example: the only row has rates 2 and 3, so urate is 5.1, the entries become
	 * about 0.392 and 0.588 and the diagonal about 0.0196.
	 */
	public double uniformize(DTMC uctmc)
	{
		double urate = 0.0;
		order();
		uctmc.nonZeros.clear();
		uctmc.diagonal = new double[diagonal.length];
		for (int i=0;i<uctmc.diagonal.length;i++)
			uctmc.diagonal[i]= 1.0;
		
		
		/* 
		 * determine sum outgoing rate for each row
		 */
		int index = 0;
		while (index < nonZeros.size())
		{
			int row = nonZeros.get(index).row;
			int to = index;
			double rowsum = 0.0;
			while (to < nonZeros.size() && nonZeros.get(to).row == row)
			{
				if (nonZeros.get(to).col != row)
					rowsum += nonZeros.get(to).val;
				to++;
			}
			uctmc.diagonal[row] = -rowsum;
			if (rowsum > urate)
				urate = rowsum;
			for (int i=index;i<to;i++)
			{
				SparseMatrixEntry e = nonZeros.get(i);
				if (e.col != row)
					uctmc.nonZeros.add(new SparseMatrixEntry(e.row,e.col,e.val));
			}
			index = to;
		}
			
		// The 1.02 factor puts urate above every exit rate, so even the fastest state keeps
		// self-loop probability 1 - 1/1.02.
		urate = 1.02 * urate;
		
		for (int i = 0; i < uctmc.diagonal.length; i++)
		{
			if (uctmc.diagonal[i] != 1.0)
			{
				uctmc.diagonal[i] /= urate;
				uctmc.diagonal[i] += 1.0;	
			}
		}
		
		
		for (SparseMatrixEntry e: uctmc.nonZeros)
		{
			e.val /= urate;
		}
		
		return urate;
	}
	
	public void transientStep(double[] p, double t, double precision) 
	{
		if (t == 0.0)
			return;

		DTMC uctmc = new DTMC();
		FoxGlynn.FoxGlynnDist fg = null;
		double[] sol = null;
		
		double urate = uniformize(uctmc);
		try
		{
			fg = FoxGlynn.createDistribution(urate * t, 1e-10);
		}
		catch (Exception e)
		{
			return;
		}
		
		sol = new double[p.length];
		for (int i = 0; i < sol.length; i++)
		{
			sol[i] = (0 != fg.left)? 0.0 : fg.weights[0] * p[i];
		}

		// This moves p to step left - 1 so the first pass below lands on step left, whose weight
		// is weights[0]; with left 0 the count is -1 and nothing runs.
		uctmc.transientSteps(p, fg.left - 1, precision);

		int left = (0 == fg.left)? 1 : fg.left;
		for (int i = left; i <= fg.right; i++)
		{
			uctmc.transientSteps(p, 1, precision);
			for (int j = 0; j < sol.length; j++)
			{
				sol[j] += fg.weights[i - fg.left] * p[j];
			}
		}

		for (int i = 0; i < sol.length; i++)
		{
			p[i] = sol[i] / fg.total_weight;
		}
	}

	public void steadyState(double[] p, double precision)
	{
		DTMC uctmc = new DTMC();
		uniformize(uctmc);
		uctmc.steadyState(p, precision, DTMC.Solver.POWER, 0.0);
	}
	
	public void boundedReachability(double[] p, Set<Integer> goalStates, Set<Integer> absStates, double t, double precision) {
		// ret keeps the caller's array, because the swaps below make p point at either buffer; the
		// result is copied into ret at the end.
		double[] ret = p;
		// Perform uniformization method
		DTMC uctmc = new DTMC();
		FoxGlynn.FoxGlynnDist fg = null;
		double[] sol = null;
		double urate = uniformize(uctmc);
		
		// Make sure we make goalStates and absorbing states absorbing
		uctmc.makeAbsorbing(goalStates);
		uctmc.makeAbsorbing(absStates);
		
		for (int i = 0; i < p.length; i++) {
			if (goalStates.contains(i))
				p[i] = 1.0;
			else
				p[i] = 0.0;
		}
		
		if (t == 0.0)
			return;
		
		try {
			fg = FoxGlynn.createDistribution(urate * t, 1e-10);
		} catch (Exception e) {
			return;
		}
		
		sol = new double[p.length];
		for (int i = 0; i < sol.length; i++)
			sol[i] = (0 != fg.left)? 0.0 : fg.weights[0] * p[i];

		double[] next = new double[p.length];
		// Compute initial step(s), storing it in 'p'
		for (int k = 1; k < fg.left; k++){
			uctmc.multiplyMatrixVector(p, next);
			// Swap p and next;
			double[] tmp = p;
			p = next;
			next = tmp;
		}
		
		// Update all steps we need to compute, storing it in 'p'.
		int left = (0 == fg.left)? 1 : fg.left;
		for (int i = left; i <= fg.right; i++)
		{
			uctmc.multiplyMatrixVector(p, next);
			// Swap p and next;
			double[] tmp = p;
			p = next;
			next = tmp;
			// Add the appropriate contributions to the result
			for (int j = 0; j < sol.length; j++)
			{
				sol[j] += fg.weights[i - fg.left] * p[j];
			}
		}

		for (int i = 0; i < sol.length; i++)
			ret[i] = sol[i] / fg.total_weight;
	}

	public void unboundedReachability(double[] p, Set<Integer> goalStates, Set<Integer> absStates, double precision)
	{
		DTMC edtmc = embed();
		edtmc.unboundedReachability(p, goalStates, absStates, precision);
	}
}
