/*
 * Checks the regression fits and moving averages of the math package against samples of known
 * formulas. The helper samples a function at x = 1 to count as floats, and each fit must recover
 * the formula's coefficients and extrapolate it at x = 10 through its evaluate method. Further
 * tests cover NaN handling, fits that return null or drop in degree when points run short, and the
 * moving averages, where evaluate previews a value and push commits it.
 */
package com.norvania.math;

import static org.junit.Assert.*;

import com.norvania.math.sequences.CumulativeMovingAverage;
import com.norvania.math.sequences.SimpleMovingAverage;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MathTest {

	/**
	 * Samples f at the whole numbers 1 to count inclusive and narrows each result to float; a
	 * count of 0 gives an empty list.
	 */
	static List<Float> values(int count, java.util.function.DoubleUnaryOperator f) {
		List<Float> y = new ArrayList<Float>();
		for (int x = 1; x <= count; x++)
			y.add((float)f.applyAsDouble(x));
		return y;
	}

	@Test
	public void regressionsRecoverExactData() {
		List<Float> x = values(6, v -> v);

		// Coefficients come back lowest order first, here intercept then slope, so evaluating at
		// 10 gives 1 + 2 * 10 = 21.
		double[] linear = LinearRegression.linearFit(x, values(6, v -> 1 + 2 * v), true);
		assertArrayEquals(new double[] { 1, 2 }, linear, 1e-4);
		assertEquals(21, LinearRegression.linearEvaluate(linear, 10), 1e-3);

		// No x list is passed, so the expected coefficients hold only if the fit places the
		// samples at x = 1 to 6, as values does.
		double[] log = LinearRegression.logarithmicFit(values(6, v -> 2 + 3 * Math.log(v)), true);
		assertArrayEquals(new double[] { 2, 3 }, log, 1e-4);
		assertEquals(2 + 3 * Math.log(10), LinearRegression.logarithmicEvaluate(log, 10), 1e-3);

		// The result is [a, b] for a * e^(b x); at x = 10 that is 2 * e^5, about 296.8.
		double[] exp = LinearRegression.exponentialFit(x, values(6, v -> 2 * Math.exp(0.5 * v)), true);
		assertArrayEquals(new double[] { 2, 0.5 }, exp, 1e-4);
		assertEquals(2 * Math.exp(5), LinearRegression.exponentialEvaluate(exp, 10), 1e-2);

		// 3 * 10^2 = 300.
		double[] power = LinearRegression.powerLawFit(values(6, v -> 3 * v * v), true);
		assertArrayEquals(new double[] { 3, 2 }, power, 1e-4);
		assertEquals(300, LinearRegression.powerLawEvaluate(power, 10), 1e-2);

		// 1 - 10 + 0.5 * 100 = 41; tolerances widen with the degree to absorb float rounding in
		// the samples.
		double[] quadratic = LinearRegression.quadraticFit(x, values(6, v -> 1 - v + 0.5 * v * v), true);
		assertArrayEquals(new double[] { 1, -1, 0.5 }, quadratic, 1e-3);
		assertEquals(41, LinearRegression.quadraticEvaluate(quadratic, 10), 1e-2);

		// 2 + 10^3 = 1002.
		double[] cubic = LinearRegression.cubicFit(values(6, v -> 2 + v * v * v), true);
		assertArrayEquals(new double[] { 2, 0, 0, 1 }, cubic, 1e-2);
		assertEquals(1002, LinearRegression.cubicEvaluate(cubic, 10), 0.5);

		// Eight points give the quartic and quintic fits more samples than coefficients; 1 + 10^4
		// / 100 = 101.
		List<Float> x8 = values(8, v -> v);
		double[] quartic = LinearRegression.quarticFit(x8, values(8, v -> 1 + Math.pow(v, 4) / 100), true);
		assertArrayEquals(new double[] { 1, 0, 0, 0, 0.01 }, quartic, 1e-2);
		assertEquals(101, LinearRegression.quarticEvaluate(quartic, 10), 0.5);

		// Only the length and the leading coefficient are checked; 10^5 / 1000 = 100.
		double[] quintic = LinearRegression.quinticFit(values(8, v -> Math.pow(v, 5) / 1000), true);
		assertEquals(6, quintic.length);
		assertEquals(0.001, quintic[5], 1e-4);
		assertEquals(100, LinearRegression.quinticEvaluate(quintic, 10), 1);
	}

	@Test
	public void regressionsSkipNaNsAndNeedEnoughPoints() {
		// The NaN keeps its place, so 3 and 7 stand at x = 1 and 3.
		double[] linear = LinearRegression.linearFit(Arrays.asList(3f, Float.NaN, 7f), false);
		assertArrayEquals(new double[] { 1, 2 }, linear, 1e-5);
		double[] given = LinearRegression.linearFit(
			Arrays.asList(1f, Float.NaN, 3f), Arrays.asList(3f, 5f, 7f), false);
		assertArrayEquals(new double[] { 1, 2 }, given, 1e-5);

		// Once the NaN is dropped a single point remains, too few for a line, so the fit gives
		// null.
		assertNull(LinearRegression.linearFit(Arrays.asList(1f, Float.NaN), false));
		// One point is too few for any of these fits.
		assertNull(LinearRegression.logarithmicFit(Arrays.asList(1f), true));
		assertNull(LinearRegression.exponentialFit(Arrays.asList(1f), true));
		assertNull(LinearRegression.powerLawFit(Arrays.asList(1f), true));
		assertNull(LinearRegression.quadraticFit(Arrays.asList(1f), true));

		// No more points than the degree: the fit drops to the degree they can hold.
		assertArrayEquals(new double[] { 1, 2 },
			LinearRegression.quadraticFit(Arrays.asList(1f, 2f), Arrays.asList(3f, 5f), false), 1e-5);
		// At x = 1, 2, 3 the values 2, 5, 10 are exactly 1 + x^2, so the cubic drops to a
		// quadratic with a zero linear term.
		assertArrayEquals(new double[] { 1, 0, 1 }, LinearRegression.cubicFit(Arrays.asList(2f, 5f, 10f), true), 1e-4);
	}

	@Test
	public void simpleMovingAverageInStrictAndLooseModes() {
		SimpleMovingAverage loose = new SimpleMovingAverage(3, false);
		// The result 2 is 6 divided by the period of 3.
		assertEquals(2, loose.evaluate(6), 0);
		// evaluate does not change the sequence until push.
		assertEquals(2, loose.evaluate(6), 0);
		loose.push();
		loose.push();
		// 3 equals (6 + 3) / 3, so the second push, with no evaluate between, added no second 6.
		assertEquals(3, loose.evaluate(3), 0);

		SimpleMovingAverage strict = new SimpleMovingAverage(3, true);
		float[] pushed = { 1, 2, 3, 4 };
		float last = Float.NaN;
		for (float v : pushed) {
			last = strict.evaluate(v);
			strict.push();
		}
		// The window is full: 2, 3 and the 4 last evaluated.
		assertEquals(3, last, 1e-6);
		// The window now slides to 3, 4 and 5.
		assertEquals(4, strict.evaluate(5), 1e-6);
		// Before the window fills, strict mode gives no average.
		SimpleMovingAverage young = new SimpleMovingAverage(3, true);
		young.evaluate(4);
		young.push();
		// Only one value is committed, so the strict window of 3 cannot fill.
		assertTrue(Float.isNaN(young.evaluate(10)));
		// NaN leaves the average alone.
		assertEquals(6, loose.evaluate(Float.NaN), 0);

		// A period of one is the value itself.
		SimpleMovingAverage one = new SimpleMovingAverage(1, false);
		assertEquals(5, one.evaluate(5), 0);
		one.push();
		assertEquals(7, one.evaluate(7), 0);
	}

	@Test
	public void cumulativeMovingAverageCoversTheWholeSequence() {
		CumulativeMovingAverage average = new CumulativeMovingAverage();
		assertEquals(1, average.evaluate(1), 0);
		average.push();
		assertEquals(2, average.evaluate(3), 0);
		average.push();
		average.push();
		// (1 + 3 + 5) / 3 = 3: the second push in a row added nothing.
		assertEquals(3, average.evaluate(5), 1e-6);
		// NaN is left out, leaving the committed 1 and 3, whose average is 2.
		assertEquals(2, average.evaluate(Float.NaN), 1e-6);
	}
}
