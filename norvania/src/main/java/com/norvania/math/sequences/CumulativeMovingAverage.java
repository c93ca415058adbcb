package com.norvania.math.sequences;

/**
 * Represents a moving average with unbounded buffer size. The average relates to the entire
 * data range, not just a smaller subset.
 */
public class CumulativeMovingAverage implements MovingAverage {

	/**
	 * Pushes a value to the internal data sequence. If evaluate hasn't been run since the last
	 * push operation, this value is ignored.
	 */
	public void push() {
		// NaN marks that evaluate has not run since the last push, so a second push adds nothing.
		if (!Float.isNaN(lastValue)) {
			// Running mean: average 2 over two values, push 5, gives 2 + (5 - 2) / 3 = 3.
			cma += (lastValue - cma) / (count + 1);
			++count;
			lastValue = Float.NaN;
		}
	}
	
	/**
	 * Returns the cumulative moving average of the given value and the data sequence contained
	 * in this object which represents a moving average.
	 * @param value The next value in the sequence
	 * @return The resulting average
	 */
	public float evaluate(float value) {
		lastValue = value;
		// With nothing pushed, the value itself is the average, NaN included.
		if (count == 0)
			return value;
		
		if (!Float.isNaN(value))
			return cma + (value - cma) / (count + 1);
		else
			return cma;
	}
	
	private float lastValue = Float.NaN;
	private float cma = 0.0f;
	private int count = 0;

}
