/*
 * Each test builds its model by scanning and parsing a short text, then checks the polynomials and
 * points computed from it. The tests cover the drift that Lyapunov derives for every function
 * kind, that add and clone leave their operands unchanged, and that the maximizer locates a
 * maximum on a boundary face of the nonnegative orthant.
 */
package soldania;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.util.LinkedList;

import org.junit.Test;

import soldania.parser.Model;
import soldania.parser.Parser;
import soldania.polynomial.Polynomial;

/**
 * The drift polynomial of each Lyapunov function and the face rule of the extrema search.
 */
public class LyapunovTest
{
	static Model model(String text) throws Exception
	{
		Model model = new Model();
		Parser parser = new Parser();
		// Scan turns the text into tokens and parse fills the given model in place, so each call
		// starts from an empty Model.
		parser.parse(parser.scan(text), model);
		return model;
	}

	@Test
	public void driftOfEachLyapunovFunction() throws Exception
	{
		Model queue = model("var x; lfunction 2 * x * x; 2 -> x'++; x -> x'--;");
		assertEquals("-1.0*x0^1 + 2.0",
				new Lyapunov(null, queue, Lyapunov.LyapunovFunction.LF_L1_NORM).getDriftPolynomial().toString());
		assertEquals("-2.0*x0^2 + 5.0*x0^1 + 2.0",
				new Lyapunov(null, queue, Lyapunov.LyapunovFunction.LF_SQUARED_L2_NORM).getDriftPolynomial().toString());
		assertEquals("-3.0*x0^3 + 9.0*x0^2 + 5.0*x0^1 + 2.0",
				new Lyapunov(null, queue, Lyapunov.LyapunovFunction.LF_CUBIC_L3_NORM).getDriftPolynomial().toString());
		// The user function 2x² gives 2·2((x+1)²−x²) + x·2((x−1)²−x²) = 8x+4 − 4x²+2x, which is
		// the expected −4x²+10x+4.
		assertEquals("-4.0*x0^2 + 10.0*x0^1 + 4.0",
				new Lyapunov(null, queue, Lyapunov.LyapunovFunction.LF_USER).getDriftPolynomial().toString());

		// the two drifts cancel: no term is left, so the drift does not diverge
		Model still = model("var x; x -> x'++; x -> x'--;");
		Polynomial drift = new Lyapunov(null, still, Lyapunov.LyapunovFunction.LF_L1_NORM).getDriftPolynomial();
		assertEquals("0.0", drift.toString());
		assertEquals(0, drift.divergesToMinusInfinity(1));
	}

	@Test
	public void sumsAndCopiesLeaveTheirPolynomialsAlone() throws Exception
	{
		Model model = model("var x;");
		Parser parser = new Parser();
		Polynomial p = parser.parseExpression(parser.scan("x + 1"), model).toPolynomial(1);
		assertEquals("2.0*x0^1 + 2.0", Polynomial.add(p, p).toString());
		// The scaled copy is discarded, so the check shows that scaling a clone does not reach p.
		p.clone().scale(3);
		assertEquals("1.0*x0^1 + 1.0", p.toString());
	}

	@Test
	public void maximumOnABoundaryFace() throws Exception
	{
		Configuration config = new Configuration();
		config.homPath = "stubs";
		config.tmpPath = "target/tmp";
		Model model = model("var x; var y;");
		Parser parser = new Parser();
		// the free maximum (-1, 1) lies outside the orthant; on the face x = 0 it is (0, 1)
		Polynomial p = parser.parseExpression(parser.scan("0 - x*x - y*y - 2*x + 2*y"), model).toPolynomial(2);

		MaximizerHOM4PS2 maximizer = new MaximizerHOM4PS2(config, model);
		LinkedList<MaximizerHOM4PS2.Point> extrema = maximizer.getAllExtrema(p, new boolean[2], 0);
		assertEquals(2, extrema.size());
		assertArrayEquals(new double[] { 0, 1 }, extrema.get(0).x, 1e-9);
		assertArrayEquals(new double[] { 0, 0 }, extrema.get(1).x, 0);
		// The value at (0, 1) is 0−0−1−0+2 = 1, which beats the origin's 0.
		assertEquals(1.0, maximizer.getMaximum(p, extrema), 1e-12);
	}
}
