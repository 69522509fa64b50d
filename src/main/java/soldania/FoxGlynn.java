package soldania;

public class FoxGlynn {

	public static int getLineNumber() {
		final int calleeOffset = 2;
		// Stack element 0 is getStackTrace and 1 is this method, so 2 yields the caller's line
		// number.
		return Thread.currentThread().getStackTrace()[calleeOffset].getLineNumber();
	}

	public static class FoxGlynnDist {
		public int left;
		public int right;
		public double total_weight;
		public double[] weights;
	}

	private final static double lambda_25 = 25.0;
	private final static double lambda_400 = 400.0;
	private final static double underflow = Double.MIN_VALUE;
	private final static double overflow = Double.MAX_VALUE;

	/**
	 * Computes the left and right truncation points of the Poisson distribution,
	 * stores them in FG and returns the initial weight of the mode.
	 * 
	 * @param m mode of the distribution
	 * @param lambda Poisson parameter
	 * @param tau underflow threshold
	 * @param omega overflow threshold
	 * @param epsilon accuracy
	 * @param FG distribution receiving the truncation points
	 * @return the initial weight of the mode
	 */
	public static double finder(int m, double lambda, double tau, double omega, double epsilon, FoxGlynnDist FG)
			throws Exception {

		// store weights pre-calculation
		final double sqrt_2_pi = Math.sqrt(2.0 * Math.PI);
		final double sqrt_2 = Math.sqrt(2.0);
		final double sqrt_lambda = Math.sqrt(lambda);

		// right truncation point in standard deviations
		double k_rtp;

		// A zero lambda would divide by zero in 1 / lambda below, and epsilon must be at least the
		// underflow threshold tau.
		if (lambda == 0 || epsilon < tau) {
			throw (new Exception("ERROR: (FoxGlynn:" + getLineNumber() + ") lambda = 0 or epsilon < tau !"));
		}

		k_rtp = Double.MAX_VALUE;

		FG.left = 0;
		double lambda_max = lambda;
		double bl = (1 + 1 / lambda) * Math.exp(1 / (8 * lambda));
		// The right tail bound is computed for at least 400, so smaller lambda gets a wider right
		// cut.
		if (lambda < lambda_400) {
			lambda_max = lambda_400;
		}
		double k = 4.0;

		// increase k until the bound on the right tail drops below epsilon / 2
		double al = (1 + 1 / lambda_max) * Math.exp(1.0 / 16.0) * sqrt_2;
		double dkl = Math.exp(-2.0 / 9.0 * (k * Math.sqrt(2 * lambda_max) + 1.5));
		dkl = 1 / (1 - dkl);
		// k grows in whole steps from 4 until the tail bound is at most epsilon / 2.
		while ((epsilon / 2) < ((al * (dkl) * (Math.exp(-(k * k) / 2))) / (k * sqrt_2_pi))) {

			++k;
			dkl = Math.exp(-2.0 / 9.0 * (k * sqrt_2 * Math.sqrt(lambda_max) + 1.5));
			dkl = 1 / (1 - dkl);
		}

		k_rtp = k;
		// For example, m = 10 and lambda below 400 with k = 4 gives ceil(10 + 4 * 28.284 + 1.5) =
		// ceil(124.637) = 125.
		FG.right = (int) Math.ceil(m + k_rtp * sqrt_2 * Math.sqrt(lambda_max) + 1.5);

		// the left truncation point is only computed for larger lambda
		if (lambda > lambda_25) {

			k = 4.0;

			while ((epsilon / 2.0) < ((bl * (Math.exp(-(k * k) / 2.0))) / (k * sqrt_2_pi))) {
				++k;
			}

			// Clamped at 0; for lambda of 25 or less left stays 0.
			FG.left = (int) Math.floor(m - k * sqrt_lambda - 1.5);
			if (FG.left < 0) {
				FG.left = 0;
			}
		}

		// right always exceeds m, which is at least left, so the divisor is positive. The mode
		// weight is only a starting scale; total_weight records the sum for normalising.
		return (omega / (1E10 * (FG.right - FG.left)));
	}

	public static FoxGlynnDist createDistribution(double lambda, double epsilon) throws Exception {

		FoxGlynnDist FG = new FoxGlynnDist();

		// store weights pre-calculation
		final int m = (int) Math.floor(lambda); // m is set / initialized to mode
		double w_m = 0; // weight of the mode
		final double tau = Double.MIN_VALUE; // change this according to requirements of underflow
		final double omega = Double.MAX_VALUE; // change this according to requirements of overflow

		// The FG.left and FG.right parameters wil be initialized by finder
		w_m = finder(m, lambda, tau, omega, epsilon, FG);

		// Slot j - left holds the weight of j, covering left through right inclusive.
		FG.weights = new double[FG.right - FG.left + 1];

		// Calculate the weights to the left of the mode
		FG.weights[m - FG.left] = w_m;

		for (int j = m; j > FG.left; --j) {
			// Uses the Poisson ratio p(j-1) = (j / lambda) * p(j).
			FG.weights[j - FG.left - 1] = (j / lambda) * FG.weights[j - FG.left];
		}

		// Calculate the weights to the right of the mode
		int j;
		if (lambda < lambda_400) {
			for (j = m; j < FG.right; ++j) {
				double q = lambda / (j + 1);
				// The next weight q * w would fall below tau, so right shrinks to j and later
				// slots stay 0.
				if (FG.weights[j - FG.left] > (tau / q)) {
					FG.weights[j - FG.left + 1] = q * FG.weights[j - FG.left];
				} else {
					FG.right = j;
					break;
				}
			}
		} else {
			// we need this only when lambda is sufficiently large
			for (j = m; j < FG.right; ++j) {
				FG.weights[j - FG.left + 1] = (lambda / (j + 1)) * FG.weights[j - FG.left];
			}
		}

		FG.total_weight = 0;

		int s = FG.left;
		int t = FG.right;
		// sum the weights from both ends, adding the smaller one first
		while (s < t) {
			if (FG.weights[s - FG.left] <= FG.weights[t - FG.left]) {
				FG.total_weight += FG.weights[s - FG.left];
				++s;
			} else {
				FG.total_weight += FG.weights[t - FG.left];
				--t;
			}
		}
		FG.total_weight += FG.weights[s - FG.left];

		return FG;

	}

}
