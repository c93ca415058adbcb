/*
 * Stateless numeric helpers: clamping, rounding a range to a tidy step, and base-2 logarithms.
 */
package com.norvania.math;

/**
 * Small numeric helpers shared by the scales, brushes and axes.
 */
public class MathUtil {

	/**
	 * Limits value to min..max. NaN passes through unchanged.
	 */
	public static float clamp(float value, float min, float max) {
		// NaN fails both comparisons and comes back unchanged. If min exceeds max, anything below
		// min gets min.
		return value < min ? min : (value > max ? max : value);
	}

	/**
	 * The "nice" number of a range: 1, 2, 5 or 10 times a power of ten. When round is true the
	 * nearest one is taken, else the next one up: 0.13 gives 0.1 rounded and 0.2 not, 75 gives
	 * 100 either way.
	 */
	public static float niceNum(float range, boolean round) {
		// For 0.13 the exponent is -1 and the fraction 1.3. A zero range makes the fraction NaN,
		// falls to 10 and returns 0; a negative range returns NaN.
		double exponent = Math.floor(Math.log10(range));
		double fraction = range / Math.pow(10, exponent);
		double niceFraction;

		if (round) {
			// The rounded cut points are the midpoints between neighbouring choices, for example
			// 1.5 between 1 and 2.
			if (fraction < 1.5)
				niceFraction = 1;
			else if (fraction < 3)
				niceFraction = 2;
			else if (fraction < 7)
				niceFraction = 5;
			else
				niceFraction = 10;
		} else {
			// Not rounded means the smallest choice not below the fraction, so the step always
			// covers the range.
			if (fraction <= 1)
				niceFraction = 1;
			else if (fraction <= 2)
				niceFraction = 2;
			else if (fraction <= 5)
				niceFraction = 5;
			else
				niceFraction = 10;
		}

		return (float)(niceFraction * Math.pow(10, exponent));
	}

	/**
	 * Base 2 logarithm: 8 gives 3.
	 */
	public static float log2(float value) {
		return (float)(Math.log(value) / Math.log(2));
	}
}
