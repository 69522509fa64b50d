/*
 * Discrete-time chain on a sparse matrix with a separate diagonal array. It offers forward
 * iteration of a distribution (transientSteps and the steady-state solvers) and backward iteration
 * of reachability values. Reachability applies makeAbsorbing to a copy, leaving this chain as it
 * was, while steadyStateSOR transposes and reorders this matrix itself.
 */
package soldania;

import java.util.Set;

public class DTMC extends SparseMatrix
{

	@Override
	public DTMC copy()
	{
		DTMC d = new DTMC();
		for (SparseMatrixEntry entry: nonZeros)
		{
			d.nonZeros.add(new SparseMatrixEntry(entry.row,entry.col,entry.val));
		}
		d.diagonal = new double[diagonal.length];
		for (int i=0;i<diagonal.length;i++)
		{
			d.diagonal[i] = diagonal[i];
		}
		return d;
	}
	
	public double maxRelDiff (double[] cur, double[] next)
	{
		double mrd = 0.0;
		for (int i=0;i<cur.length;i++)
		{
			// Change relative to next: cur 0.2 and next 0.25 give 0.2. Both 0 gives NaN, which
			// fails the comparison and is ignored; next 0 with cur nonzero gives infinity.
			double d = Math.abs(cur[i] - next[i]) / next[i];
			if (d > mrd)
				mrd = d;
		}
		return mrd;
	}

	public void transientSteps(double[] p, int steps, double precision) {
		
		double[] cur = new double[p.length];
		double[] next = new double[p.length];
	
		for (int i=0;i<cur.length;i++)
			cur[i] = p[i];
		
		for (int i=0;i<steps;i++)
		{
			multiplyVectorMatrix(cur, next);
			// Swap p and next
			double[] tmp = cur;
			cur = next;
			next = tmp;
			// The check runs after the swap, so it divides by the previous step's values; steps of
			// 0 or less leave p unchanged.
			if (maxRelDiff(cur, next) < precision)
				break;
		}
		
		for (int i=0;i<cur.length;i++)
			p[i] = cur[i];
	}

	public enum Solver {POWER, JACOBI, SOR};
	
	public void steadyStateSOR(double[] p, double precision, double omega)
	{
		double[] x = new double[p.length];
		double[] xn = new double[p.length];
		
		for (int i=0;i<p.length;i++)
			x[i] = p[i];
		
		// Row k of the transpose lists the coefficients of x in equation k of x(P - I) = 0; the
		// two loops below assume order() puts columns below k ahead of the rest of the row.
		transpose();
		order();
		
		double error;
		do
		{
			error = 0.0;

			int index = 0;
			
			for (int k=0;k<p.length;k++)
			{
				double sumbk = 0.0;
				double sumak = 0.0;
				if (index >= nonZeros.size() || nonZeros.get(index).row != k)
				{
					xn[k] = x[k];
				}
				else
				{
					while (index < nonZeros.size() && nonZeros.get(index).row == k && nonZeros.get(index).col < k)
					{
						sumbk += nonZeros.get(index).val * xn[nonZeros.get(index).col];
						index++;
					}					
					while (index < nonZeros.size() && nonZeros.get(index).row == k)
					{
						sumak += nonZeros.get(index).val * x[nonZeros.get(index).col];
						index++;
					}
					// Solving equation k for x_k gives minus the off-diagonal sum over (P_kk - 1),
					// blended with the old value by omega. Rows with no entries keep x[k] and add
					// nothing to error.
					xn[k] = (1 - omega) * x[k] + (omega / (diagonal[k] - 1)) * (-sumbk - sumak);
					error = Math.max(error, Math.abs(xn[k] - x[k]));
				}
			}
			
			// swap x and xn
			double[] tmp = x;
			x = xn;
			xn = tmp;
		}
		while (error >= precision);
		
		// normalize x;
		double sum = 0.0;
		for (int i=0;i<p.length;i++)
			sum +=  x[i];
		for (int i=0;i<p.length;i++)
			p[i] = x[i] / sum;
	}
	
	public void steadyState(double[] p, double precision, Solver solver, double alpha) 
	{
		double[] cur = new double[p.length];
		double[] next = new double[p.length];
	
		for (int i=0;i<cur.length;i++)
			cur[i] = p[i];
		
		double error = 0.0;
		
		switch (solver)
		{
		case POWER:
			do
			{
				multiplyVectorMatrix(cur, next);
				error = maxRelDiff(cur, next);
				// Swap p and next
				double[] tmp = cur;
				cur = next;
				next = tmp;
			} while (error > precision);
			break;
		case JACOBI:
			// x_j takes column j of the matrix, so the rows of a transposed copy are summed.
			DTMC t = copy();
			t.transpose();
			t.order();
			do
			{
				int index = 0;
				while (index < t.nonZeros.size())
				{
					int row = t.nonZeros.get(index).row;
					int to = index;
					double sigma = 0.0;
					while (to < t.nonZeros.size() && t.nonZeros.get(to).row == row)
					{
						SparseMatrixEntry e = t.nonZeros.get(to);
						sigma += e.val * cur[e.col];
						to++;
					}
					// Same update as SOR without the blend, using only old values, so the order
					// within a row does not matter.
					next[row] = - sigma / (diagonal[row] - 1);
					index = to;
				}

				error = maxRelDiff(cur, next);
				// Swap p and next
				double[] tmp = cur;
				cur = next;
				next = tmp;				
			} while (error > precision);
			break;
		case SOR:
			// steadyStateSOR already wrote its result into p
			steadyStateSOR(p, precision, alpha);
			return;
		default:
			break;
		}
		for (int i=0;i<cur.length;i++)
			p[i] = cur[i];
	}
	
	public void makeAbsorbing(Set<Integer> states) {
		if (states != null) {
			for (Integer state : states) {
				// Rows keep their entries with value 0 rather than losing them; a null set does
				// nothing.
				diagonal[state] = 1.0;
			}
			for (SparseMatrixEntry entry : nonZeros) {
				if (states.contains(entry.row)) {
					entry.val = 0.0;
				}
			}
		}
	}
	
	public void boundedReachability(double[] p, Set<Integer> goalStates, Set<Integer> absStates, int steps, double precision) 
	{
		double[] cur = new double[p.length];
		double[] next = new double[p.length];

		for (int i=0;i<cur.length;i++)
			cur[i] = 0.0;
		// goalStates must be non-null here, while absStates may be null since makeAbsorbing
		// ignores null.
		for (Integer goalState: goalStates)
			cur[goalState] = 1.0;
		
		DTMC copy = copy();
		copy.makeAbsorbing(goalStates);
		copy.makeAbsorbing(absStates);
		
		for (int i=0;i<steps;i++)
		{
			// After k steps cur[i] is the chance of reaching a goal within k steps from i: state 0
			// moving to goal 2 with 0.5 and staying with 0.5 gives 0.5, then 0.75.
			copy.multiplyMatrixVector(cur, next);
			
			// Swap cur and next
			double[] tmp = cur;
			cur = next;
			next = tmp;
			
			if (maxRelDiff(cur, next) < precision)
				break;
		}
		
		for (int i=0;i<cur.length;i++)
			p[i] = cur[i];
	}
	
	public void unboundedReachability(double[] p, Set<Integer> goalStates, Set<Integer> absStates, double precision) 
	{
		double[] cur = new double[p.length];
		double[] next = new double[p.length];

		for (int i=0;i<cur.length;i++)
			cur[i] = 0.0;
		for (Integer goalState: goalStates)
			cur[goalState] = 1.0;
		
		DTMC copy = copy();
		copy.makeAbsorbing(goalStates);
		copy.makeAbsorbing(absStates);
		
		// next starts at zeros, so any goal gives infinity and the loop starts. With no goal
		// states every ratio is NaN, and for positive precision p ends all zeros.
		while (maxRelDiff(cur, next) >= precision)
		{
			copy.multiplyMatrixVector(cur, next);

			for (Integer goalState: goalStates)
				next[goalState] = 1.0;

			// Swap cur and next
			double[] tmp = cur;
			cur = next;
			next = tmp;
		}
		
		for (int i=0;i<cur.length;i++)
			p[i] = cur[i];
	}

}
