package com.norvania.scales;

import com.norvania.graphics.Brush;

import java.util.List;

/**
 * Represents a visual or transform scale which, given an unscaled value, returns a scaled value.
 * The function of objects implementing this interface is to provide a mapping from a value along
 * one axis to a value along another. This may be used, for example, in control situations where a
 * coordinate must be mapped to an index value, or in custom GUI widgets to map a display to a grid.
 */
public interface IScale {
	
	/**
	 * Scales the given value.
	 * @param value The value to scale
	 * @return The scaled value
	 */
	float scaledValue(float value);
	
	/**
	 * Recovers the given scaled value.
	 * @param value The value to unscale
	 * @return The unscaled value
	 */
	float unscaledValue(float value);
	
	/**
	 * Gets the brushes associated with the scale.
	 */
	List<Brush> getBrushes();
	
	/**
	 * Sets the brushes associated with the scale.
	 */
	void setBrushes(List<Brush> brushes);
	
	/**
	 * Returns the appropriate <code>Brush</code> object for the given value. If the scale does not
	 * have a built-in brush list, this function returns null.
	 * @param value The value for which to return a <code>Brush</code> object
	 * @return The appropriate <code>Brush</code> object for the given value.
	 */
	Brush brush(float value);
	
	/**
	 * Invalidates the auto-range of this <code>Scale</code> object.
	 */
	void invalidateAutoRange();
	
	/**
	 * Determines whether the auto-range of this <code>Scale</code> object is valid.
	 */
	boolean autoRangeValid();
	
	/**
	 * Calibrates the auto-range as necessary.
	 */
	boolean doAutoRange();
	
	/**
	 * Gets the "actual" minimum scaled value. This may differ from the minimum value specified in
	 * the scale if the far extent of the range requires adjusting based on the implementation (e.g.
	 * <code>LogarithmicScale</code> may get a minimum value of 0.231 and lower it to 0.1 if that is
	 * the nearest power of 10. This value is the value actually used by the <code>Scale</code>
	 * object for internal evaluations.
	 */
	float actualMinimumValue();
	
	/**
	 * Gets the "actual" maximum scaled value. This may differ from the maximum value specified in
	 * the scale if the far extent of the range requires adjusting based on the implementation (e.g.
	 * <code>LogarithmicScale</code> may get a maximum value of 4.2 and raise it to 10.0 if that is
	 * the nearest power of 10. This value is the value actually used by the <code>Scale</code>
	 * object for internal evaluations.
	 */
	float actualMaximumValue();
	
	/**
	 * Adds an <code>IScaleable</code> object which can be used to determine the range of values to
	 * which this scale must fit.
	 * @param scaleable The raw values.
	 */
	void addScaleable(IScaleable scaleable);
	
	/**
	 * Removes an <code>IScaleable</code> object from the scale.
	 * @param scaleable The raw values.
	 */
	void removeScaleable(IScaleable scaleable);
	
	/**
	 * Adds a <code>IScale.Observer</code> object to the observers of this scale.
	 * @param observer The observer to add
	 */
	void addObserver(IScale.Observer observer);
	
	/**
	 * Removes a <code>IScale.Observer</code> object from the observers of this scale.
	 * @param observer The observer to remove
	 */
	void removeObserver(IScale.Observer observer);
	
	/**
	 * Represents an object that observes an <code>IScale</code> object to detect changes in the
	 * linear or non-linear transformations it represents.
	 */
	public static interface Observer {
		/**
		 * Updates the <code>Observer</code> that the scale has been modified.
		 * @param scale The scale that has been updated.
		 * @param options An object with observer-specific options to resolve the update of the
		 * scale.
		 */
		void update(IScale scale, Object options);
	}
}
