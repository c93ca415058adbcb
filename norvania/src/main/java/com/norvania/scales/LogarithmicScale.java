package com.norvania.scales;

/**
 * A <code>Scale</code> object representing a logarithmic relationship between its scaled and
 * unscaled values. In other words, an unscaled value of 1.0 will yield a normalized value of 0.0,
 * and an unscaled value of 4.0, will yield a normalized value of 0.5 given the
 * <code>minimumValue</code> and <code>maximumValue</code> properties are initialized to 1 and 16,
 * respectively.
 */
public class LogarithmicScale extends Scale {
	
	/**
	 * The minimum value at which the range of the scale will begin unless constrained by a less
	 * representative far extent. This must be greater than zero, as this scale is logarithmic.
	 * While it is unset (<code>Float.NaN</code>), the minimum value is determined by the data.
	 */
	public float getMinimumValue() {
		return minimumValue;
	}
	
	public void setMinimumValue(float value) {
		// NaN is rejected, so once set a bound can never return to data-driven mode.
		if (value <= 0 || Float.isNaN(value) || Float.isInfinite(value))
			throw new IllegalArgumentException();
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
	 * representative far extent. This must be greater than zero, as this scale is logarithmic.
	 * While it is unset (<code>Float.NaN</code>), the maximum value is determined by the data.
	 */
	public float getMaximumValue() {
		return maximumValue;
	}
	
	public void setMaximumValue(float value) {
		if (value <= 0 || Float.isNaN(value) || Float.isInfinite(value))
			throw new IllegalArgumentException();
		if (maximumValue.floatValue() != value) {
			Object oldValue = maximumValue;
			maximumValue = value;
			onPropertyUpdate(maximumValuePropertyName, oldValue, Float.valueOf(value));
		}
	}
	
	private Float maximumValue = Float.NaN;
	protected final static String maximumValuePropertyName = "maximumValue";
	
	/**
	 * Logarithmically scales the given value.
	 * @param value The value to scale
	 * @return The scaled value
	 */
	public float scaledValue(float value) {
		// With actual bounds 1 and 16, 4 gives log10 4 / log10 16 = 0.5. Zero gives negative
		// infinity and negative values give NaN.
		return (float)((Math.log10(value) - logActualMinimumValue)
					/ (logActualMaximumValue - logActualMinimumValue));
	}
	
	/**
	 * Retrieves the unscaled value that was logarithmically scaled downward.
	 * @param value The value to unscale
	 * @return The unscaled value
	 */
	public float unscaledValue(float value) {
		// Inverse of scaledValue: with bounds 1 and 16, 0.5 gives 10 ^ (0.5 * log10 16) = 4.
		return (float) Math.pow(10.0, value
					* (logActualMaximumValue - logActualMinimumValue)
					+ logActualMinimumValue);
	}
	
	/**
	 * Cached logs read by scaledValue and unscaledValue; NaN until the matching actual bound is
	 * first set.
	 */
	private double logActualMinimumValue = Double.NaN;
	private double logActualMaximumValue = Double.NaN;
	
	/**
	 * Calibrates the auto-range as necessary.
	 */
	public boolean doAutoRange() {
		autoRangeValid = true;
		
		float minimum = getMinimumValue();
		float maximum = getMaximumValue();
		if (Float.isNaN(minimum) || Float.isNaN(maximum)) {
			float autoMinimum = Float.NaN;
			float autoMaximum = Float.NaN;
			for (IScaleable scaleable : scaleables) {
				float[] range = scaleable.range(this);
				if (range != null) {
					autoMinimum = Float.isNaN(autoMinimum) ? range[0] : Math.min(autoMinimum, range[0]);
					autoMaximum = Float.isNaN(autoMaximum) ? range[1] : Math.max(autoMaximum, range[1]);
				}
			}
			if (!Float.isNaN(minimum)) {
				// The span is rounded up to a power of ten: minimum 2 and data maximum 40 give
				// log10 38 = 1.58, rounded to 2, so the maximum is 2 + 100 = 102.
				float range = (float)Math.pow(10, Math.ceil(Math.log10(autoMaximum - minimum)));
				maximum = minimum + range;
	        } else if (!Float.isNaN(maximum)) {
	        	// Taking a span off the maximum could reach zero or below, which has no log: the
	        	// data minimum lowers to a power of ten instead, 3 to 1 under a maximum of 10.
	            minimum = (float)Math.pow(10, Math.floor(Math.log10(autoMinimum)));
			} else {
				// Both bounds unset: 0.231 lowers to 0.1 and 4.2 raises to 10.
				minimum = (float)Math.pow(10, Math.floor(Math.log10(autoMinimum)));
				maximum = (float)Math.pow(10, Math.ceil(Math.log10(autoMaximum)));
				// A single power of ten spans a decade each way: 10 gives 1 to 100.
				if (minimum == maximum) {
					minimum /= 10;
					maximum *= 10;
				}
			}
		}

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
		if (propertyName == minimumValuePropertyName || propertyName == maximumValuePropertyName)
			doAutoRange();
		// The log caches must follow every actual bound change, since the scaling methods read
		// only the caches; the field is already assigned when this runs.
		if (propertyName == actualMinimumValuePropertyName)
			logActualMinimumValue = Math.log10(actualMinimumValue());
		if (propertyName == actualMaximumValuePropertyName)
			logActualMaximumValue = Math.log10(actualMaximumValue());
	}
}
