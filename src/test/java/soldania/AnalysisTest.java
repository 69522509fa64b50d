/*
 * Runs the sparse matrix products, the DTMC and CTMC solvers, the aggregation bounds, Tarjan's
 * components and the Fox-Glynn weights on chains of two to four states. The expected answers are
 * worked out in comments. The helper matrix fills any SparseMatrix subclass from a diagonal and
 * {row, col, value} triples, so each chain is built inline. The helper set builds target and avoid
 * sets.
 */
package soldania;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import soldania.parser.Model;

/**
 * The analysis calls on small chains whose results are worked out by hand.
 */
public class AnalysisTest
{
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * The type parameter returns the caller's subclass, so DTMC and CTMC can be built the same
	 * way; the diagonal array is assigned, not copied, and the casts turn a column of -1 into a
	 * leaving entry.
	 */
	static <M extends SparseMatrix> M matrix(M m, double[] diagonal, double[]... entries)
	{
		m.diagonal = diagonal;
		for (double[] e : entries)
			m.nonZeros.add(new SparseMatrixEntry((int) e[0], (int) e[1], e[2]));
		return m;
	}

	static Set<Integer> set(Integer... states)
	{
		return new HashSet<Integer>(Arrays.asList(states));
	}

	@Test
	public void traRoundTripKeepsLeavingEntriesAndProductsSkipThem() throws Exception
	{
		// M is [[0.7, 0.3], [0, 0.8]] plus 0.2 leaving from state 1; with x = (1, 1), x * M gives
		// (0.7, 0.8 + 0.3) and M * x gives (0.7 + 0.3, 0.8), and the leaving 0.2 counts in
		// neither.
		SparseMatrix m = matrix(new SparseMatrix(), new double[] { 0.7, 0.8 },
				new double[] { 0, 1, 0.3 }, new double[] { 1, -1, 0.2 });
		String file = new File(tmp.getRoot(), "m.tra").getPath();
		m.save(file);

		SparseMatrix loaded = new SparseMatrix();
		loaded.loadTRA(file);
		assertEquals(2, loaded.getNumStates());
		assertArrayEquals(new double[] { 0.7, 0.8 }, loaded.diagonal, 0);
		// save writes the entries before the diagonal, and loadTRA puts the two i i lines back
		// into the diagonal, so the off-diagonal entries keep their order and the leaving one is
		// at index 1.
		assertEquals(2, loaded.nonZeros.size());
		SparseMatrixEntry leaving = loaded.nonZeros.get(1);
		assertEquals("1 -1 0.2", leaving.row + " " + leaving.col + " " + leaving.val);

		double[] y = new double[2];
		loaded.multiplyVectorMatrix(new double[] { 1, 1 }, y);
		assertArrayEquals(new double[] { 0.7, 1.1 }, y, 1e-12);
		loaded.multiplyMatrixVector(new double[] { 1, 1 }, y);
		assertArrayEquals(new double[] { 1.0, 0.8 }, y, 1e-12);

		try
		{
			// A second save to the same path must be refused with an already exists message.
			m.save(file);
			fail("saved over an existing file");
		}
		catch (Exception e)
		{
			assertTrue(e.getMessage(), e.getMessage().contains("already exists"));
		}
	}

	@Test
	public void solversAgreeOnSteadyState()
	{
		// a lazy random walk on 0..2: stationary (1/4, 1/2, 1/4)
		double[] expected = { 0.25, 0.5, 0.25 };
		// Balance check: 0.25 = 0.5 * 0.25 + 0.25 * 0.5 for state 0; p starts away from the answer
		// and is read back as the result.
		for (DTMC.Solver solver : new DTMC.Solver[] { DTMC.Solver.POWER, DTMC.Solver.SOR })
		{
			DTMC d = matrix(new DTMC(), new double[] { 0.5, 0.5, 0.5 }, new double[] { 0, 1, 0.5 },
					new double[] { 1, 0, 0.25 }, new double[] { 1, 2, 0.25 }, new double[] { 2, 1, 0.5 });
			double[] p = { 0.6, 0.3, 0.1 };
			d.steadyState(p, 1e-12, solver, 1.0);
			assertArrayEquals(solver.toString(), expected, p, 1e-8);
		}

		// 1 only leaves, to 0; 0 -> 2 -> 3 -> 0 or 2: stationary (1/5, 0, 2/5, 2/5)
		expected = new double[] { 0.2, 0, 0.4, 0.4 };
		// Every solver runs on this chain; state 1 has no incoming entry, so its mass must drain
		// to 0; check: 0.4 = 0.5 * 0.4 + 0.5 * 0.4 for state 3.
		for (DTMC.Solver solver : DTMC.Solver.values())
		{
			DTMC d = matrix(new DTMC(), new double[] { 0.5, 0.5, 0.5, 0.5 }, new double[] { 0, 2, 0.5 },
					new double[] { 1, 0, 0.5 }, new double[] { 2, 3, 0.5 }, new double[] { 3, 0, 0.25 },
					new double[] { 3, 2, 0.25 });
			double[] p = { 0.3, 0, 0.3, 0.4 };
			d.steadyState(p, 1e-12, solver, 1.0);
			assertArrayEquals(solver.toString(), expected, p, 1e-8);
		}
	}

	@Test
	public void aggregationBoundsTheWindowAndKeepsItsEntries() throws Exception
	{
		// queue states x = 0..2; 2 also leaves the window
		Model queue = LyapunovTest.model("var x; 2 -> x'++; x -> x'--;");
		HashMap<State, Integer> stateToIndex = new HashMap<State, Integer>();
		ArrayList<State> indexToState = new ArrayList<State>();
		// Each state's index equals its x value, so stateToIndex and indexToState agree.
		for (int x = 0; x < 3; x++)
		{
			State state = new State(1);
			state.var[0] = x;
			stateToIndex.put(state, x);
			indexToState.add(state);
		}
		DTMC window = matrix(new DTMC(), new double[] { 0.5, 0.5, 0.5 }, new double[] { 0, 1, 0.5 },
				new double[] { 1, 0, 0.25 }, new double[] { 1, 2, 0.25 }, new double[] { 2, 1, 0.25 },
				new double[] { 2, -1, 0.25 });
		Configuration config = new Configuration();
		config.precision = 1e-12;
		CourtoisSemalIterativeAggregation cs = new CourtoisSemalIterativeAggregation(config, window, queue,
				stateToIndex, indexToState);
		// calculateBounds changes the window matrix it was given, which is what the entry check
		// below reads.
		cs.calculateBounds();

		// leaving goes to the dummy state 3, which returns to the last redirection target
		String entries = "";
		for (SparseMatrixEntry e : window.nonZeros)
			entries += e.row + "" + e.col + " ";
		// Row and column are joined without a separator, so the pair 2, 3 shows the leaving entry
		// was redirected to state 3 rather than left at -1.
		assertEquals("01 10 12 21 23 32 ", entries);
		// the stationary (3/4, 1, 1/2, 1/8) without the dummy
		assertArrayEquals(new double[] { 1 / 3.0, 4 / 9.0, 2 / 9.0 }, cs.pmin, 1e-8);
		// Tolerance 0: here the lower and upper bounds must come out identical.
		assertArrayEquals(cs.pmin, cs.pmax, 0);
	}

	@Test
	public void dtmcReachabilityInGamblersRuin()
	{
		// 0 and 3 absorb; 1 and 2 step down or up with 1/2
		DTMC d = matrix(new DTMC(), new double[] { 1, 0, 0, 1 }, new double[] { 1, 0, 0.5 },
				new double[] { 1, 2, 0.5 }, new double[] { 2, 1, 0.5 }, new double[] { 2, 3, 0.5 });
		double[] p = new double[4];
		// Within 2 steps: state 2 goes up with 0.5; state 1 needs two steps up, 0.5 * 0.5 = 0.25;
		// state 0 is avoided, so it stays 0.
		d.boundedReachability(p, set(3), set(0), 2, 1e-12);
		assertArrayEquals(new double[] { 0, 0.25, 0.5, 1 }, p, 1e-12);
		d.unboundedReachability(p, set(3), set(0), 1e-12);
		assertArrayEquals(new double[] { 0, 1 / 3.0, 2 / 3.0, 1 }, p, 1e-9);
	}

	@Test
	public void ctmcTransientAndBoundedReachabilityOfOneJump()
	{
		// 0 jumps to 1 with rate 1: by time 1 it has jumped with probability 1 - e^-1
		double jumped = 1 - Math.exp(-1);
		// The diagonal is all zero; the only rate is the entry 0 -> 1.
		CTMC c = matrix(new CTMC(), new double[2], new double[] { 0, 1, 1.0 });
		double[] p = { 1, 0 };
		c.transientStep(p, 1.0, 1e-12);
		assertArrayEquals(new double[] { 1 - jumped, jumped }, p, 1e-8);

		p = new double[2];
		// Target state 1 counts as reached at time 0, so it gets 1.
		c.boundedReachability(p, set(1), set(), 1.0, 1e-12);
		assertArrayEquals(new double[] { jumped, 1 }, p, 1e-8);
	}

	@Test
	public void ctmcSteadyStateAndUnboundedReachability()
	{
		CTMC c = matrix(new CTMC(), new double[2], new double[] { 0, 1, 2.0 }, new double[] { 1, 0, 1.0 });
		double[] p = { 0.5, 0.5 };
		// Balance 2 * p0 = 1 * p1 gives (1/3, 2/3).
		c.steadyState(p, 1e-12);
		assertArrayEquals(new double[] { 1 / 3.0, 2 / 3.0 }, p, 1e-8);

		// the race of rates 1 and 3 out of 0 is won by 1 with probability 1/4
		c = matrix(new CTMC(), new double[3], new double[] { 0, 1, 1.0 }, new double[] { 0, 2, 3.0 });
		p = new double[3];
		// State 2 is absorbing and not a target, so it stays 0.
		c.unboundedReachability(p, set(1), set(), 1e-12);
		assertArrayEquals(new double[] { 0.25, 1, 0 }, p, 1e-9);
	}

	@Test
	public void tarjanFindsComponentsAndIgnoresLeavingEntries()
	{
		// The entry 2 -> -1 must be skipped, so state 2 has no successor and forms a component
		// alone.
		CTMC c = matrix(new CTMC(), new double[3], new double[] { 0, 1, 1 }, new double[] { 1, 0, 1 },
				new double[] { 1, 2, 1 }, new double[] { 2, -1, 1 });
		ArrayList<HashSet<Integer>> scc = new Tarjan(c, 3).getSCC();
		assertEquals(2, scc.size());
		// a component comes after every component it reaches
		assertEquals(set(2), scc.get(0));
		assertEquals(set(0, 1), scc.get(1));
	}

	@Test
	public void foxGlynnWeightsArePoissonProbabilities() throws Exception
	{
		FoxGlynn.FoxGlynnDist fg = FoxGlynn.createDistribution(2.0, 1e-10);
		assertEquals(0, fg.left);
		double poisson = Math.exp(-2);
		// Poisson(2) starts at e^-2, about 0.135; the update p(k + 1) = p(k) * 2 / (k + 1) gives
		// 2e^-2 for k = 1, and each weight divided by total_weight must match.
		for (int k = 0; k <= 5; k++)
		{
			assertEquals(poisson, fg.weights[k] / fg.total_weight, 1e-9);
			poisson *= 2.0 / (k + 1);
		}
	}
}
