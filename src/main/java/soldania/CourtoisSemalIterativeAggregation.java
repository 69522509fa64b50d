/*
 * Builds bounds for a window chain whose column -1 entries are routed through one added dummy
 * state. calculateBounds adds the dummy, solves the steady state once and records renormalized
 * bounds, then calls computeOneRedirection for each other target. That method rewires the dummy's
 * exit, gathers the states near the target via model.explore, and reorders the chain with those
 * states first before splitting it into blocks.
 */
package soldania;

import soldania.parser.Model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

public class CourtoisSemalIterativeAggregation
{
	public Configuration 	config;
	public Model model;
	public HashMap<State, Integer> stateToIndex;
	public ArrayList<State> indexToState;
	public DTMC 			window;
	public double[] 		pmin;
	public double[] 		pmax;

	public int levels = 3;

	public CourtoisSemalIterativeAggregation(Configuration config, DTMC window, Model model, HashMap<State, Integer> stateToIndex, ArrayList<State> indexToState)
	{
		this.config = config;
		this.window = window;
		this.model = model;
		this.stateToIndex = stateToIndex;
		this.indexToState = indexToState;
		int nrStates = window.getNumStates();
		pmin = new double[nrStates];
		pmax = new double[nrStates];
		for (int i=0;i<nrStates;i++)
		{
			pmin[i] = 1.0;
			pmax[i] = 0.0;
		}
	}
	
	public void adjustBounds(double[] dist)
	{
		// Drops the dummy's share and renormalizes the rest: dist [0.3, 0.5, 0.2] gives factor
		// 1.25 and values 0.375 and 0.625.
		double nc = 1.0 / ( 1.0 - dist[dist.length-1]);
		for (int i=0;i<dist.length-1;i++)
		{
			pmin[i] = Math.min(pmin[i], dist[i]*nc);
			pmax[i] = Math.max(pmax[i], dist[i]*nc);
		}
	}
	
	/**
	 * Returns start plus every window state reachable within levels positive-rate transitions. New
	 * states are gathered in toAdd because G cannot change while it is being iterated.
	 */
	public HashSet<State> computeG(int start)
	{
		HashSet<State> G = new HashSet<State>();
		G.add(indexToState.get(start));
		for (int i=0;i<levels;i++)
		{
			HashSet<State> toAdd = new HashSet<State>();
			for (State state: G)
			{
				for (Transition to: model.explore(state))
				{
					if (to.rate > 0.0 && stateToIndex.containsKey(to.to))
						toAdd.add(to.to);
				}
			}
			G.addAll(toAdd);
		}
		return G;
	}
	
	public void computeOneRedirection(int to, double[] phi)
	{
		int sizeG = 0;
		int sizeNG = 0;
		
		// The last entry is the dummy row appended by calculateBounds, which must run first; its
		// target is moved to the state to.
		window.nonZeros.lastElement().col = to;

		HashSet<State> statesG = computeG(to);
		
		ArrayList<Integer> pToWindow = new ArrayList<Integer>();
		HashMap<Integer, Integer> windowToP = new HashMap<Integer, Integer>();
		for (State state: statesG)
		{
			sizeG++;
			pToWindow.add(stateToIndex.get(state));
			windowToP.put(stateToIndex.get(state), pToWindow.size()-1);
		}
		
		// G states take indices 0 to sizeG - 1 in HashSet order and the other window states
		// follow, so startNG equals sizeG.
		int startNG = pToWindow.size();
		for (State state: indexToState)
		{
			if (!statesG.contains(state))
			{
				sizeNG++;
				pToWindow.add(stateToIndex.get(state));
				windowToP.put(stateToIndex.get(state), pToWindow.size()-1);
			}
		}
		// The dummy state of calculateBounds keeps the last index.
		pToWindow.add(window.diagonal.length-1);
		windowToP.put(window.diagonal.length-1, pToWindow.size()-1);

		DTMC P = window.copy();
		for (SparseMatrixEntry e: P.nonZeros)
		{
			e.row = windowToP.get(e.row);
			e.col = windowToP.get(e.col);
		}
		for (int i=0;i<P.diagonal.length;i++)
		{
			P.diagonal[i] = window.diagonal[pToWindow.get(i)];
		}
		
//		J = (1, 2, ..., N_g)
//		K = (N_g + 1, ..., N_k)
		
		double[] s = new double[sizeG+sizeNG];
		double se= 0.0;
		for (int i=0;i<sizeG;i++)
			s[i] = 0.0;
		for (int i=0;i<sizeNG;i++)
		{
			// s is phi restricted to states outside G and scaled to sum 1, with zeros on G: values
			// 0.1 and 0.3 become 0.25 and 0.75.
			s[i+startNG] = phi[pToWindow.get(i+startNG)];
			se += s[i+startNG];
		}
		for (int i=0;i<sizeNG;i++)
			s[i+startNG] /= se;
		
		DTMC A = new DTMC();
		for (SparseMatrixEntry e: P.nonZeros)
		{
			if (e.row < startNG && e.col < startNG)
				A.nonZeros.add(e);
		}
		A.diagonal = new double[sizeG+1];
		for (int i=0;i<sizeG;i++)
		{
			A.diagonal[i] = P.diagonal[i];
		}
		double[] p12e = new double[sizeG];
		for (int i=0;i<sizeG;i++)
			p12e[i] = 0.0;
		for (SparseMatrixEntry e: A.nonZeros)
		{
			p12e[e.row] += e.val;
		}
		for (int i=0;i<sizeG;i++)
		{
			// What a G row does not spend inside G goes to the extra column sizeG: diagonal 0.2
			// and in-G entries 0.5 give 0.3.
			p12e[i] = 1.0 - (p12e[i] + A.diagonal[i]);
			if (p12e[i] > 0.0)
				A.nonZeros.add(new SparseMatrixEntry(i, sizeG, p12e[i]));
		}
		
		DTMC p21 = new DTMC();
		for (SparseMatrixEntry e: P.nonZeros)
		{
			// Collects entries from rows outside G, the dummy row included, that lead into G.
			if (e.row >= startNG && e.col < startNG)
				p21.nonZeros.add(e);
		}

		double error = 0.0;
		while (error >= config.precision)
		{
			
		}
	}
	
	public void calculateBounds()
	{
		// window is changed in place: column -1 becomes the new dummy index, which then returns to
		// state 0 with probability 1 and has diagonal 0.
		int dummy = window.diagonal.length;
		for (SparseMatrixEntry e: window.nonZeros)
		{
			if (e.col == -1)
				e.col = dummy;
		}
		window.nonZeros.add(new SparseMatrixEntry(dummy, 0, 1.0));
		
		double[] windowDiagonal = new double[dummy+1];
		for (int i=0;i<dummy;i++)
			windowDiagonal[i] = window.diagonal[i];
		windowDiagonal[dummy] = 0.0;
		window.diagonal = windowDiagonal;

		double[] phi = new double[window.diagonal.length];
		for (int i=0;i<phi.length;i++)
		{
			phi[i] = 1.0 / phi.length;
		}
		window.steadyState(phi, config.precision, DTMC.Solver.POWER, 0.0);
		adjustBounds(phi);
		
		// State 0 is skipped because the dummy already points to it when the first steady state is
		// solved.
		for (int to = 1;to < dummy; to++)
		{
			computeOneRedirection(to, phi);
		}
	}
}
