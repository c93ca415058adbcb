package com.norvania.scales;

import com.norvania.math.MathUtil;

/**
 * A <code>Scale</code> object representing a linear relationship between its scaled and unscaled
 * values. In other words, an unscaled value of 0.5 will yield a normalized value of 0.5, given
 * the <code>minimumValue</code> and <code>maximumValue</code> properties initialized to 0 and
 * 1, respectively.
 */
public class LinearScale extends Scale {
	
	/**
	 * The minimum value at which the range of the scale will begin unless constrained by a less
	 * representative far extent. If the value <code>Float.NaN</code> is specified, the minimum value
	 * is determined by the data.
	 */
	public float getMinimumValue() {
		return minimumValue;
	}
	
	public void setMinimumValue(float value) {
		// NaN never equals NaN, so setting NaN always fires an update and reruns auto-range, even
		// when already NaN.
		if (minimumValue.floatValue() != value) {
			Object oldValue = minimumValue;
			minimumValue = value;
			onPropertyUpdate(minimumValuePropertyName, oldValue, Float.valueOf(value));
		}
	}
	
	private Float minimumValue = Float.NaN;
	protected final static String minimumValuePropertyName = "minimumValue";
	
	/**
	 * The maximum value at which the range of the scale will end unless constrained by a less
	 * representative far extent. If the value <code>Float.NaN</code> is specified, the maximum value
	 * is determined by the data.
	 */
	public float getMaximumValue() {
		return maximumValue;
	}
	
	public void setMaximumValue(float value) {
		if (maximumValue.floatValue() != value) {
			Object oldValue = maximumValue;
			maximumValue = value;
			onPropertyUpdate(maximumValuePropertyName, oldValue, Float.valueOf(value));
		}
	}
	
	private Float maximumValue = Float.NaN;
	protected final static String maximumValuePropertyName = "maximumValue";
	
	/**
	 * Linearly scales the given value.
	 * @param value The value to scale
	 * @return The scaled value
	 */
	public float scaledValue(float value) {
		// Maps the actual minimum to 0 and the actual maximum to 1: with 0 and 200, 50 gives 0.25.
		return (value - actualMinimumValue) / (actualMaximumValue - actualMinimumValue);
	}
	
	/**
	 * Retrieves the unscaled value that was linearly scaled downward.
	 * @param value The value to unscale
	 * @return The unscaled value
	 */
	public float unscaledValue(float value) {
		// Inverse of scaledValue: with 0 and 200, 0.25 gives 50.
		return actualMinimumValue * (1.0f - value) + actualMaximumValue * value;
	}
	
	/**
	 * Calibrates the auto-range as necessary.
	 */
	public boolean doAutoRange() {
		// Set first, so the range counts as valid even when this returns false.
		autoRangeValid = true;
		
		float minimum = getMinimumValue();
		float maximum = getMaximumValue();
		// Data is consulted only while at least one bound is unset.
		if (Float.isNaN(minimum) || Float.isNaN(maximum)) {
			float autoMinimum = Float.NaN;
			float autoMaximum = Float.NaN;
			for (IScaleable scaleable : scaleables) {
				float[] range = scaleable.range(this);
				if (range != null) {
					// The first non-null range seeds both extremes; with none, both stay NaN.
					autoMinimum = Float.isNaN(autoMinimum) ? range[0] : Math.min(autoMinimum, range[0]);
					autoMaximum = Float.isNaN(autoMaximum) ? range[1] : Math.max(autoMaximum, range[1]);
				}
			}

			// A single-valued range is widened to one unit centred on it: 3 becomes 2.5 to 3.5.
			if (autoMaximum == autoMinimum) {
				autoMaximum = autoMinimum + 0.5f;
				autoMinimum = autoMaximum - 1.0f;
			}

			// get a "nice" number to represent the range of the scale
			if (!Float.isNaN(minimum)) {
				float range = MathUtil.niceNum(autoMaximum - minimum, false);
				maximum = minimum + range;
			} else if (!Float.isNaN(maximum)) {
				float range = MathUtil.niceNum(maximum - autoMinimum, false);
				minimum = maximum - range;
			} else {
				// Both bounds unset: ends are moved outward to multiples of a tick spacing of
				// about a tenth of the range.
				float range = MathUtil.niceNum(autoMaximum - autoMinimum, false);
				float tickSpacing = MathUtil.niceNum(range / 10.0f, true);
				minimum = (float) Math.floor(autoMinimum / tickSpacing) * tickSpacing;
				maximum = (float) Math.ceil(autoMaximum / tickSpacing) * tickSpacing;
			}
		}

		// No change means observers are not notified.
		if (minimum == actualMinimumValue() && maximum == actualMaximumValue())
			return false;
		
		setActualMinimumValue(minimum);
		setActualMaximumValue(maximum);
		
		// notify observers of change
		notifyObservers(null);
		return true;
	}
	
	@Override
	protected void onPropertyUpdate(String propertyName, Object oldValue, Object value) {
		super.onPropertyUpdate(propertyName, oldValue, value);
		// Compared by identity, so callers must pass these constants rather than equal strings.
		if (propertyName == minimumValuePropertyName || propertyName == maximumValuePropertyName)
			doAutoRange();
	}
}
