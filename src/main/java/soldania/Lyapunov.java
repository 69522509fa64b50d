package soldania;

import soldania.parser.GuardedCommand;
import soldania.parser.Model;
import soldania.parser.expression.Add;
import soldania.parser.expression.Expression;
import soldania.parser.expression.Mul;
import soldania.parser.expression.Sub;
import soldania.parser.expression.Value;
import soldania.parser.expression.Variable;
import soldania.polynomial.Polynomial;

import java.io.FileWriter;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;

import calmenix.CourtoisSemalCalmenix;

/**
 * Computes the steady state region by means of Lyapunov functions.
 * 
 * To compute a steady state region for a model, call computeSteadyStateRegion().
 *  
 * Different types of Lyapunov functions can be selected:
 * 		
 *  LF_L1_NORM          		: L1 norm (sum of values)
 *  LF_SQUARED_L2_NORM  		: Squared L2 norm (sum of squared values)
 *  LF_CUBIC_L3_NORM    		: Cubic L3 norm (sum of cubed values)
 *  LF_USER     				: User defined (Expression Tree)
 *  
 * After computing the steady state region with computeSteadyStateRegion()
 * the corresponding states are stored in indexToState.
 */
public class Lyapunov {

	/**
	 * Lyapunov function types
	 */
	public enum LyapunovFunction {
		LF_L1_NORM, 				// L1 norm (sum of values)
		LF_SQUARED_L2_NORM, 	// Squared L2 norm (sum of squared values)
		LF_CUBIC_L3_NORM, 		// Cubic L3 norm (sum of cubed values)
		LF_USER 	// User defined (Expression Tree)
	}

	// configuration object
	private Configuration config = null;

	// model to compute the steady state region for
	private Model model = null;

	// expression tree of Lyapunov function
	private Expression lyapunovFunction = null;

	/**
	 * Creates a new Lyapunov object.
	 * 
	 * @param config Configuration object.
	 * @param model Model used to compute the steady state region.
	 * @param lf Lyapunov function type.
	 */
	public Lyapunov(Configuration config, Model model, LyapunovFunction lf) {
		this.config = config;
		this.model = model;

		// set Lyapunov function

		switch (lf) {
		case LF_L1_NORM:
			setL1Norm();
			break;
		case LF_SQUARED_L2_NORM:
			setSquaredL2Norm();
			break;
		case LF_CUBIC_L3_NORM:
			setCubicL3Norm();
			break;
		case LF_USER:
			// This tree is shared with the model; getDriftPolynomial clones it before substituting
			// variables.
			lyapunovFunction = model.userLfunction;
			break;
		default:
			setSquaredL2Norm();
			break;
		}
	}

	/**
	 * Sets the Lyapunov function to a L1 norm (sum of values).
	 */
	private void setL1Norm() {
		// With no variables the function stays null.
		if (model.getNrVariables() < 1) {
			return;
		}

		lyapunovFunction = new Variable(0, false);

		for (int v = 1; v < model.getNrVariables(); v++) {
			// Builds x(n-1) + (... + (x1 + x0)).
			lyapunovFunction = new Add(new Variable(v, false), lyapunovFunction);
		}
	}

	/**
	 * Sets the Lyapunov function to a squared euclidean norm (sum of squared values).
	 */
	private void setSquaredL2Norm() {
		if (model.getNrVariables() < 1) {
			return;
		}

		lyapunovFunction = new Mul(new Variable(0, false), new Variable(0, false));

		for (int v = 1; v < model.getNrVariables(); v++) {
			lyapunovFunction = new Add(new Mul(new Variable(v, false), new Variable(v, false)),
					lyapunovFunction);
		}
	}

	/**
	 * Sets the Lyapunov function to a cubic L3 norm (sum of cubed values).
	 */
	private void setCubicL3Norm() {
		if (model.getNrVariables() < 1) {
			return;
		}

		lyapunovFunction = new Mul(new Variable(0, false), new Mul(new Variable(0, false), 
				new Variable(0, false)));

		for (int v = 1; v < model.getNrVariables(); v++) {
			lyapunovFunction = new Add(new Mul(new Variable(v, false), new Mul(new Variable(v, 
					false), new Variable(v, false))), lyapunovFunction);
		}
	}

	/**
	 * Gets the drift polynomial based on the current Lyapunov function and the
	 * guarded commands of the model provided to the constructor.
	 * 
	 * @return
	 * 		The drift polynomial.
	 */
	public Polynomial getDriftPolynomial() throws Exception {
		Expression drift = null;

		// Without guarded commands the drift is an empty polynomial.
		if (model.guardedCommands.size() < 1) {
			return new Polynomial();
		}

		// Separate copies let the substitution into after leave before as V(x). after is wrapped
		// because a bare Variable root (L1 of one variable) cannot substitute itself.
		Expression before = lyapunovFunction.clone();
		Expression after = new Add(lyapunovFunction.clone(), new Value(0));

		int[] cv = model.guardedCommands.get(0).getChangeVector(model.getNrVariables());

		for (int v = 0; v < cv.length; v++) {
			// after becomes V(x + cv); the drift term is propensity * (V(x + cv) - V(x)). For
			// example, V = x0 * x0 and cv = +1 give 2 * x0 + 1.
			after.substituteVariable(v, new Add(new Variable(v, false), new Value(cv[v])));
		}

		drift = new Mul(model.guardedCommands.get(0).propensityExpression, new Sub(after, before));

		for (int gcn = 1; gcn < model.guardedCommands.size(); gcn++) {

			before = lyapunovFunction.clone();
			after = new Add(lyapunovFunction.clone(), new Value(0));

			// create update assignments based on change vector
			cv = model.guardedCommands.get(gcn).getChangeVector(model.getNrVariables());

			for (int v = 0; v < cv.length; v++) {
				after.substituteVariable(v, new Add(new Variable(v, false), new Value(cv[v])));
			}

			drift = new Add(drift, new Mul(model.guardedCommands.get(gcn).propensityExpression,
					new Sub(after, before)));
		}

		return drift.toPolynomial(model.getNrVariables());
	}

	public Polynomial scaledDriftPolynomial = null;

	public LinkedList<MaximizerHOM4PS2.Point> extrema = null;

	public double epsilon;


	/**
	 * Computes the scaled drift polynomial from the drift polynomial based on the 
	 * model, the Lyapunov function and the given epsilon, as well as the extrema
	 * of the drift polynomial.
	 * 
	 * @param epsilon
	 * 		Epsilon used to scale the drift polynomial.
	 */
	public void computeScaledDriftPolynomialAndExtrema(double epsilon) throws Exception {
		// create maximizer
		MaximizerHOM4PS2 maximizer = new MaximizerHOM4PS2(config, model);

		this.epsilon = epsilon;

		// get drift polynomial
		Polynomial driftPolynomial = getDriftPolynomial();

		// Returns -1 when the drift diverges, otherwise the index of an offending variable.
		// Divergence keeps the set where the drift exceeds -1 + epsilon finite, which explore
		// relies on to end.
		int v = driftPolynomial.divergesToMinusInfinity(model.getNrVariables());

		if (v != -1) {
			throw new Exception("Lyapunov : Drift function does not diverge to minus infinity [ x" + v
					+ " ]!");
		}

		// All false, so no variable starts fixed to zero.
		boolean[] setZero = new boolean[model.getNrVariables()];

		// get all extrema

		extrema = maximizer.getAllExtrema(driftPolynomial, setZero, 0);

		// get maximum value

		double maxDrift = maximizer.getMaximum(driftPolynomial, extrema);

		System.out.println();
		System.out.print("Extrema : ");
		System.out.println(extrema);
		System.out.println();
		System.out.println("Global Maximum Drift : " + maxDrift);
		System.out.println();

		// scale

		scaledDriftPolynomial = driftPolynomial;
		// This aliases the drift polynomial. For example, a maximum drift of 50 with epsilon 0.1
		// gives the factor 0.002, so the scaled maximum equals epsilon.
		scaledDriftPolynomial.scale(epsilon / maxDrift);

		System.out.print("Scaled Drift Polynomial : ");
		System.out.println(scaledDriftPolynomial);
		System.out.println();
	}

	public ArrayList<State> indexToState = new ArrayList<State>();

	public HashMap<State, Integer> stateToIndex = new HashMap<State, Integer>();

	public CTMC ctmc = new CTMC();
	
	public DTMC uctmc = new DTMC();

	public boolean stateSatInvariants(State state) {
		for (Expression invariant : model.invariants) {
			// An invariant evaluating to 0 is false; any other value counts as satisfied.
			if (invariant.evaluate(state, null) == 0) {
				return false;
			}
		}

		return true;
	}

	/**
	 * Returns all variants of the state obtained by setting its boolean variables
	 * (from position pos on) to 0 or 1, keeping only those satisfying the invariants.
	 */
	public HashSet<State> getBooleanVersions(State state, int pos) {
		HashSet<State> ret = new HashSet<State>();

		// Invariants are checked only once every position is decided. A state with b boolean
		// variables yields up to 2^b variants, whatever its own boolean values were.
		if (pos == state.var.length) {
			if (stateSatInvariants(state)) {
				ret.add(state);
			}
		} else if (model.isBool.get(pos)) {
			State state0 = new State(state);
			State state1 = new State(state);

			state0.var[pos] = 0;
			state1.var[pos] = 1;

			HashSet<State> set0 = getBooleanVersions(state0, pos + 1);
			HashSet<State> set1 = getBooleanVersions(state1, pos + 1);

			ret.addAll(set0);
			ret.addAll(set1);
		} else {
			ret = getBooleanVersions(state, pos + 1);
		}

		return ret;
	}

	/**
	 * Explores the region where the scaled drift exceeds -1 + epsilon starting
	 * from the given states and builds the transitions of the resulting CTMC.
	 */
	public void explore(LinkedList<State> toExplore, double epsilon) {
		HashSet<State> outside = new HashSet<State>();
		HashSet<State> inside = new HashSet<State>();

		long lastMessage = System.currentTimeMillis();

		while (!toExplore.isEmpty()) {
			State state = toExplore.removeFirst();

			for (Expression invariant : model.invariants) {
				if (invariant.evaluate(state, null) == 0) {
					outside.add(state);
					break;
				}
			}

			// Already classified states are skipped, so duplicates in the queue are harmless. A
			// state is inside when its scaled drift exceeds -1 + epsilon.
			if (!outside.contains(state) && !inside.contains(state) && !state.outsideQ1()) {
				if (scaledDriftPolynomial.evaluate(state) <= -1 + epsilon) {
					outside.add(state);
				} else {
					inside.add(state);

					// Progress is printed at most once per second.
					if (System.currentTimeMillis() - lastMessage > 1000) {
						lastMessage = System.currentTimeMillis();
						System.out.println(inside.size() + " states ... ");
					}

					// Boolean variables are flipped; other variables step by -1 and +1.
					for (int dim = 0; dim < model.getNrVariables(); dim++) {
						if (model.isBool.get(dim)) {
							State comp = new State(state);
							comp.var[dim] = 1 - comp.var[dim];
							toExplore.add(comp);
						} else {
							State left = new State(state);
							left.var[dim]--;

							State right = new State(state);
							right.var[dim]++;

							toExplore.add(left);
							toExplore.add(right);
						}
					}
				}
			}
		}

		// The hull adds every boolean variant of each inside state, including variants never
		// classified inside.
		HashSet<State> hull = new HashSet<State>();

		for (State state : inside) {
			hull.addAll(getBooleanVersions(state, 0));
		}

		// Indices follow HashSet iteration order; stateToIndex is the inverse of indexToState.
		for (State state : hull) {
			int index = indexToState.size();
			indexToState.add(state);
			stateToIndex.put(state, index);
		}

		for (int index = 0; index < indexToState.size(); index++) {
			State state = indexToState.get(index);

			for (Transition t : model.explore(state)) {
				// Transitions with non-positive rate are left out of the matrix.
				if (t.rate <= 0) {
					continue;
				}

				// -1 marks a target outside the indexed states; the rate is still recorded.
				int indexNext = -1;

				if (stateToIndex.containsKey(t.to)) {
					indexNext = stateToIndex.get(t.to);
				}

				SparseMatrixEntry entry = new SparseMatrixEntry(index, indexNext, t.rate);
				ctmc.nonZeros.add(entry);
			}
		}
	}

	/**
	 * Returns the integer states surrounding the given point (rounding each
	 * coordinate down and up) that lie inside the steady state region.
	 */
	public LinkedList<State> getRelevantNeighboringStates(MaximizerHOM4PS2.Point point, State state,
			int position, double epsilon) {
		// Only complete states that lie in the region and satisfy all invariants are returned.
		if (position == state.var.length) {
			LinkedList<State> list = new LinkedList<State>();

			if (scaledDriftPolynomial.evaluate(state) <= -1 + epsilon) {
				return list;
			}

			for (Expression invariant : model.invariants) {
				if (invariant.evaluate(state, null) == 0) {
					return list;
				}
			}

			list.add(state);
			return list;
		}

		State fstate = new State(state);
		State cstate = new State(state);

		// A point gives up to 2^n candidates; integral coordinates repeat states. For example,
		// (2.3, 5) yields (2,5), (3,5), (2,5), (3,5).
		fstate.var[position] = (int) Math.floor(point.x[position]);
		cstate.var[position] = (int) Math.ceil(point.x[position]);

		LinkedList<State> states = getRelevantNeighboringStates(point, fstate, position + 1, epsilon);

		states.addAll(getRelevantNeighboringStates(point, cstate, position + 1, epsilon));

		return states;
	}

	double[] pmin = null;

	double[] pmax = null;

	public void computeSteadyStateRegion(double epsilon, String outputFilename, boolean onlyWindow) throws Exception {
		System.out.println("Model : " + model.name);
		System.out.println("--------------------------------------------------------------------------------");
		model.print();
		System.out.println();

		System.out.println("Variable mapping :");
		for (int v = 0; v < model.getNrVariables(); v++) {
			System.out.println("x" + v + " : " + model.indexToVar.get(v)
					+ (model.isBool.get(v) ? " (bool)" : ""));
		}
		System.out.println("--------------------------------------------------------------------------------");
		System.out.println();

		System.out.println("Drift function : ");
		System.out.println(getDriftPolynomial());
		System.out.println();
		System.out.println("Computing extrema and scaled drift polynomial :");
		System.out.println();

		long windowStartTime = System.currentTimeMillis();
		computeScaledDriftPolynomialAndExtrema(epsilon);

		System.out.print("Building steady state region ... ");

		LinkedList<State> seeds = new LinkedList<State>();

		for (MaximizerHOM4PS2.Point extremum : extrema) {
			seeds.addAll(getRelevantNeighboringStates(extremum,
					new State(model.getNrVariables()), 0, epsilon));
		}

		explore(seeds, epsilon);
		
		long windowEndTime = System.currentTimeMillis();
		System.out.println("Window computation time : " + (windowEndTime-windowStartTime) + "msec");

		// The diagonal must be sized to the state count before uniformize.
		ctmc.diagonal = new double[indexToState.size()];

		ctmc.uniformize(uctmc);
		
		uctmc.order();
		
		if (onlyWindow) {
			// Replaces ".dat" with ".dtmc".
			uctmc.save(outputFilename.substring(0, outputFilename.length() - 4) + ".dtmc");
			return;
		}

		System.out.println(ctmc.getNumStates() + " states.");
		System.out.println();
		
		System.out.println("Computing lower and upper bounds on state-wise steady state probabilities ...");

		long boundStartTime = System.currentTimeMillis();

		// border states: states reachable from a state outside the region
		HashSet<Integer> borderStates = new HashSet<Integer>();

		for (int index = 0; index < indexToState.size(); index++) {
			for (GuardedCommand gc : model.guardedCommands) {
				int[] cv = gc.getChangeVector(model.getNrVariables());

				State state = indexToState.get(index);
				State prevState = new State(state);

				for (int i = 0; i < model.getNrVariables(); i++) {
					// The predecessor is this state minus the command's change vector.
					prevState.var[i] -= cv[i];
				}

				boolean valid = true;

				for (int i = 0; i < model.getNrVariables(); i++) {
					// A predecessor with a boolean variable outside 0..1 cannot exist.
					if (model.isBool.get(i) && (prevState.var[i] > 1 || prevState.var[i] < 0)) {
						valid = false;
						break;
					}
				}

				if (!valid) {
					continue;
				}

				// A border state has an unindexed predecessor that has a true guard and positive
				// propensity.
				if (!stateToIndex.containsKey(prevState) && !prevState.outsideQ1()
						&& gc.guardExpression.evaluate(prevState, null) == 1
						&& gc.propensityExpression.evaluate(prevState, null) > 0) {
					borderStates.add(index);
				}
			}
		}

		System.out.println(borderStates.size() + " border states found");
		
		CourtoisSemal cs;

        //choose implementation depending on the configuration
        if (Configuration.ITERATIVE.equals(config.courtoisSemalImpl)){
            cs = new CourtoisSemalIterative();
        } else if (Configuration.CALMENIX.equals(config.courtoisSemalImpl)) {
            CourtoisSemalCalmenix csCalmenix = new CourtoisSemalCalmenix();
            csCalmenix.setMaxSizeArrayB(config.memoryLimitCalmenixPartB);
            csCalmenix.setParallelThreads(config.countThreads);
            cs = csCalmenix;
        }  else {
            throw new RuntimeException("Unknown courtoisSemalImplementation: " + config.courtoisSemalImpl);
        }

		cs.calculateBounds(config, uctmc, borderStates);
		
		long boundEndTime = System.currentTimeMillis();
		System.out.println("Conditional bound computation time : " + (boundEndTime-boundStartTime) + "msec");
		
		
		pmin = cs.getPmin();
		pmax = cs.getPmax();

		double pDiff = 0;
		int n = Math.max(pmax.length, pmin.length);

		// calculate difference between pMin and pMax and maximum difference
		for (int i = 0; i < n; i++) {
			// Each index must have pmin no greater than pmax.
			double diffCur = pmax[i] - pmin[i];
			if (diffCur < 0) {
				throw new RuntimeException("ERR! Pmin > Pmax at index " + i + ".");
			}
			pDiff = Math.max(pDiff, diffCur);
		}
		System.out.println("Max Difference pMin and pMax = " + pDiff);

		// write data to file

		// open file
		FileWriter outFile = new FileWriter(outputFilename);
		PrintWriter out = new PrintWriter(outFile);

		// print output filename
		System.out.println();
		System.out.println("Output File : " + outputFilename);

		// write header
		for (String name : model.indexToVar) {
			out.print(name + " ");
		}

		out.println();

		// Each line holds the state, then pmin and pmax, tab-separated, under a header of variable
		// names.
		for (int s = 0; s < cs.getPmin().length; s++) {

			String line = indexToState.get(s) + "\t" + pmin[s] + " \t" + pmax[s];

			out.println(line);
		}

		// close file

		out.flush();

		out.close();
	}
}
