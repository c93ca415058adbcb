/*
 * Works in two steps. interpolatingSpline solves the second derivatives once for a list of values.
 * interpolateSpline then evaluates any piece between two neighbours from their values and those
 * derivatives. The spline is solved per run of non-NaN values, so gaps split it into independent
 * natural splines. A caller indexes the returned array from the same first offset it passed in.
 */
package com.norvania.math;

import java.util.List;

/**
 * Natural cubic splines through values at unit spacing.
 */
public class Interpolation {

	/**
	 * Fills spline with the second derivatives of the natural cubic spline through values, from
	 * index first on: spline[i] belongs to values.get(first + i). A NaN value breaks the spline in
	 * two and gets NaN itself; a run of one or two values is straight. For 0, 1, 0 the middle
	 * derivative is -3 and the ends 0.
	 * @param hasNanners false when no value is NaN, which skips the test
	 * @return spline, or a new array if it is null or too short
	 */
	public static float[] interpolatingSpline(float[] spline, List<Float> values, int first, boolean hasNanners) {
		// The values from first onward. If first equals the size, count is zero and the loop below
		// writes nothing.
		int count = values.size() - first;
		// A reused array may be longer than count, and only its first count entries are written.
		if (spline == null || spline.length < count)
			spline = new float[count];

		int start = 0;
		while (start < count) {
			if (hasNanners && Float.isNaN(values.get(first + start))) {
				spline[start++] = Float.NaN;
				continue;
			}
			int end = start;
			// Grows the run while the next value exists and is a number, so start..end is
			// inclusive and holds no NaN.
			while (end + 1 < count && !(hasNanners && Float.isNaN(values.get(first + end + 1))))
				++end;
			solveRun(spline, values, first, start, end);
			start = end + 1;
		}
		return spline;
	}

	/**
	 * Thomas algorithm on m[i - 1] + 4 m[i] + m[i + 1] = 6 (y[i + 1] - 2 y[i] + y[i - 1]), with
	 * m = 0 at both ends of the run.
	 */
	private static void solveRun(float[] spline, List<Float> values, int first, int start, int end) {
		// Natural ends. A run of one or two values has no inner unknowns, so n <= 0 and it stays a
		// straight line.
		spline[start] = 0;
		spline[end] = 0;
		int n = end - start - 1;
		if (n <= 0)
			return;

		double[] c = new double[n];
		double[] d = new double[n];
		for (int k = 0; k < n; ++k) {
			int i = first + start + 1 + k;
			double r = 6.0 * (values.get(i + 1) - 2.0 * values.get(i) + values.get(i - 1));
			// Forward elimination of the tridiagonal system. The sub-diagonal is 1, so each pivot
			// is 4 minus the previous c, and c and d keep the scaled upper coefficient and right
			// side.
			double denominator = 4.0 - (k > 0 ? c[k - 1] : 0.0);
			c[k] = 1.0 / denominator;
			d[k] = (r - (k > 0 ? d[k - 1] : 0.0)) / denominator;
		}
		// Back substitution starts from the last inner unknown, which needs no later value.
		double m = d[n - 1];
		spline[start + n] = (float)m;
		for (int k = n - 2; k >= 0; --k) {
			m = d[k] - c[k] * m;
			spline[start + 1 + k] = (float)m;
		}
	}

	/**
	 * The spline between two neighbouring values yi and yj, with second derivatives mi and mj, at
	 * t from 0 (yi) to 1 (yj).
	 */
	public static float interpolateSpline(float t, float yi, float mi, float yj, float mj) {
		float a = 1 - t;
		// At t = 0, a is 1 and both cubic terms vanish, which gives yi. At t = 1 it gives yj.
		// Between 0 (m 0) and 1 (m -3) at t = 0.5: 0.5 + (-0.375 * -3) / 6 = 0.6875.
		return a * yi + t * yj + ((a * a * a - a) * mi + (t * t * t - t) * mj) / 6;
	}
}
