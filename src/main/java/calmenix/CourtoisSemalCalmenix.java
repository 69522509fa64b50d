package calmenix;

import soldania.Configuration;
import soldania.CourtoisSemal;
import soldania.DTMC;
import soldania.SparseMatrix;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 *   Approximate a probability vector using calmenix 
 *
 */
public class CourtoisSemalCalmenix implements CourtoisSemal {

	/**
	 * max probability vector for each state
	 */
	private double[] pMax;

	/**
	 * min probability vector for each state
	 */
	private double[] pMin;

	/**
	 * 2*1024*1024*4 = 8,388,608 doubles, about 64 MiB, for one B matrix.
	 */
	private long maxSizeArrayB = (2*1024*1024)*4L;
	private int parallelThreads = 1;

	private ExecutorService executor;

	@Override
	public void calculateBounds(Configuration config, DTMC uctmc, HashSet<Integer> borderStates) throws InterruptedException, ExecutionException {

		executor = Executors.newFixedThreadPool(this.parallelThreads);

		// Border states become right-hand sides in the set's iteration order.
		Integer[] borders = borderStates.toArray(new Integer[0]);

		SparseMatrix matrix = uctmc;
		// All jobs share this matrix, so it is ordered once here before any job is submitted.
		matrix.order();

		int n, m = n = matrix.getNumStates();

		pMin = new double[n];
		Arrays.fill(pMin, 2); // pMin_init > 1 always
		pMax = new double[n];
		Arrays.fill(pMax, -1); // pMax_init < 0 always

		// Nrhs - a row to remember in RHS matrix
		int iNrhsOld = 0, iNrhsCur = 0;
		int jobIndex = 0;
		List<Future<BoundProbability>> listFutures = new ArrayList<Future<BoundProbability>>();

		// Splits borders into consecutive chunks, one job each. The size check runs before each
		// row is added, so a chunk can exceed the limit by one row. Example: m = 1000 and a limit
		// of 2500 give 3 rows per chunk.
		while (true) {
			// take rows
			while ((iNrhsCur < borders.length)
					&& ((iNrhsCur - iNrhsOld) * m < maxSizeArrayB)) {
				++iNrhsCur;
			}

			// An empty borderStates also ends here, so it throws rather than returning bounds.
			if (iNrhsCur == iNrhsOld) {
				// if we are here, then there is no space to put even one row
				// in the matrix B.
				throw new RuntimeException(
						"Can not allocate for one row.. m=" + m
						+ ". MaxSizeArrayB=" + maxSizeArrayB);
			}

			int[] Nrhs = new int[iNrhsCur - iNrhsOld];

			int i = 0;
			for (int j = iNrhsOld; j < iNrhsCur; ++j, ++i) {
				Nrhs[i] = borders[j];
			}

			CallablePartB task = new CallablePartB("" + (++jobIndex), matrix,
					Nrhs);
			task.setDestroyNeeded(false);
			Future<BoundProbability> future = executor.submit(task);
			listFutures.add(future);
			iNrhsOld = iNrhsCur;

			// can we submit new job?
			if (iNrhsCur < borders.length)
				continue;

			// all jobs are submitted: collect the results
			System.out.println("Submitted " + listFutures.size() + " jobs "
					+ "in " + this.parallelThreads + " threads...");
			try {
				int size = listFutures.size();
				for (int i1 = 0; i1 < size; ++i1) {
					System.out.println("Waiting for " + (i1 + 1) + "/" + size
							+ " job...");

					// get tasks in the sequential order (not by time)
					BoundProbability result = listFutures.get(0).get();
					listFutures.remove(0);

					// The overall bounds are the widest over all jobs: the smallest pMin and the
					// largest pMax per state.
					for (int j = 0; j < n; j++) {
						pMin[j] = Math.min(pMin[j], result.pMin[j]);
						pMax[j] = Math.max(pMax[j], result.pMax[j]);
					}
					System.out.println("Job " + (i1 + 1) + "/" + size
							+ " done.");
				}
			} finally {
				// Runs even when a job fails, so the pool threads end once the queued tasks
				// finish.
				executor.shutdown();
			}
			break;
		}

	}




	public double[] getPmax() {
		return pMax;
	}

	public double[] getPmin() {
		return pMin;
	}

	public long getMaxSizeArrayB() {
		return maxSizeArrayB;
	}

	/**
	 * Set maximal standard size for B-matrix rhs
	 *
	 * @param maxSizeArrayB max length
	 */
	public void setMaxSizeArrayB(long maxSizeArrayB) {
		this.maxSizeArrayB = maxSizeArrayB;
	}

	/**
	 * @return the parallelThreads
	 */
	public int getParallelThreads() {
		return parallelThreads;
	}

	/**
	 * @param parallelThreads the parallelThreads to set
	 */
	public void setParallelThreads(int parallelThreads) {
		this.parallelThreads = parallelThreads;
	}
}
