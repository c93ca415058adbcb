package com.norvania.math.sequences;

/**
 * Represents a simple moving average with circular buffer. This moving average is evaluated
 * without mutation, while provision is made for "pushing" values to the buffer, meaning that
 * calling <code>evaluate(float)</code> achieves the same result, regardless of the number of
 * times it is called between push operations.
 */
public class SimpleMovingAverage implements MovingAverage {
	
	/**
	 * Creates a new <code>SimpleMovingAverage</code> object with the specified period and mode.
	 * @param period The period of the moving average. This should be greater than or equal to one.
	 * Attempting to evaluate the moving average prior to the pushing as many values to it will
	 * return a value that is inaccurate, but as the same inaccurate value will be returned between
	 * push operations, this does not hamper the usage of this algorithm.
	 * @param strict MA in strict mode performs a strict calculation of the simple moving average,
	 * only returning non-null values subsequent to the filling of the circular buffer. As a
	 * corollary, such a MA has a "lag" equal to the size of the period. Strict mode is typically
	 * only relevant to charting applications.
	 */
	public SimpleMovingAverage(int period, boolean strict) {
		this.strict = strict;
		// Holds period - 1 pushed values; the value passed to evaluate supplies the last one of
		// the period.
		buffer = new float[period - 1];
		for (int i = 0; i < buffer.length; ++i)
			buffer[i] = Float.NaN;
	}
	
	/**
	 * Returns the simple moving average of the given value and the data sequence contained in this
	 * object which represents a simple moving average. If the value is NaN, the value assigned to
	 * the data sequence will be NaN, leaving its average unaffected.
	 * @param value The next value in the sequence
	 * @return The resulting average
	 */
	public float evaluate(float value) {
		lastValue = value;
		// Outside strict mode this always divides by the period, even before the buffer fills:
		// period 3, one pushed 6, evaluate 3 gives (6 + 3) / 3 = 3. Strict mode gives NaN until
		// the buffer fills. Otherwise, for a NaN value, the mean of the pushed values is returned,
		// NaN while count is 0.
		if (!Float.isNaN(value) && (!strict || count >= buffer.length))
			return (sum + value) / (buffer.length + 1);
		else if (strict && count < buffer.length)
			return Float.NaN;
		else
			return sum / count;
	}
	
	/**
	 * Pushes the last unused value to the internal data sequence. If evaluate hasn't been run since
	 * the last push operation, this value is ignored.
	 */
	public void push() {
		// With period 1 the buffer is empty and evaluate's value is the whole period.
		if (!Float.isNaN(lastValue) && buffer.length > 0) {
			// A NaN slot has never held a value, so count grows; a filled slot's old value leaves
			// the sum instead.
			if (Float.isNaN(buffer[cursor]))
				count = Math.min(count + 1, buffer.length + 1);
			else
				sum -= buffer[cursor];
			buffer[cursor] = lastValue;
			cursor = (cursor + 1) % buffer.length;
			sum += lastValue;
			// Cleared so a second push without evaluate adds nothing.
			lastValue = Float.NaN;
		}
	}
	
	private final boolean strict;
	private final float[] buffer;
	private float lastValue = Float.NaN;
	private int cursor = 0;
	private int count = 0;
	private float sum = 0.0f;
}
