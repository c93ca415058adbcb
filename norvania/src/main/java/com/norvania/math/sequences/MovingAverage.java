package com.norvania.math.sequences;

/**
 * Represents an object that computes a moving average.
 */
public interface MovingAverage {
	
	/**
	 * Pushes the last unused value to the internal data sequence. If evaluate hasn't been run since
	 * the last push operation, the value is ignored.
	 */
	void push();
	
	/**
	 * Returns the moving average of the given value and the data sequence contained in this
	 * object which represents a moving average.
	 * @param value The next value in the sequence
	 * @return The resulting average
	 */
	float evaluate(float value);
}
