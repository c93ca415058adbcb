package com.norvania.scales;

import com.norvania.graphics.Brush;
import com.norvania.math.MathUtil;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.List;

/**
 * Represents a scale which, given an unscaled value, returns a scaled value. This scale represents a
 * visual or transform scale. In other words,
 * the purpose of objects of this class are to map a value along one axis to a value along another.
 * Examples of the implementation of this class are the <code>LinearScale</code> and
 * <code>LogarithmicScale</code> classes. A scale may also carry a list of brushes from which
 * interpolated brushes are returned for scaled values.
 * @see LinearScale
 */
public abstract class Scale implements IScale {

	/**
	 * Invalidates the auto-range of this <code>Scale</code> object.
	 */
	public void invalidateAutoRange() {
		autoRangeValid = false;
	}
	
	/**
	 * Determines whether the auto-range of this <code>Scale</code> object is valid.
	 */
	public boolean autoRangeValid() {
		return autoRangeValid;
	}
	
	/**
	 * Adds an <code>IScaleable</code> object which can be used to determine the range of values to
	 * which this scale must fit.
	 * @param scaleable The raw values.
	 */
	public void addScaleable(IScaleable scaleable) {
		// Duplicates are ignored. The range is only marked invalid; doAutoRange must be run to
		// recompute it.
		if (scaleables.contains(scaleable))
			return;
		scaleables.add(scaleable);
		invalidateAutoRange();
	}
	
	/**
	 * Removes an <code>IScaleable</code> object from the scale.
	 * @param scaleable The raw values.
	 */
	public void removeScaleable(IScaleable scaleable) {
		// Only a present scaleable invalidates the range.
		if (scaleables.contains(scaleable)) {
			scaleables.remove(scaleable);
			invalidateAutoRange();
		}
	}
	
	protected List<IScaleable> scaleables() {
		return scaleables;
	}
	
	/**
	 * Adds a <code>IScale.Observer</code> object to the observers of this scale.
	 * @param observer The observer to add
	 */
	public void addObserver(IScale.Observer observer) {
		if (observers.contains(observer))
			return;
		observers.add(observer);
	}
	
	/**
	 * Removes a <code>IScale.Observer</code> object from the observers of this scale.
	 * @param observer The observer to remove
	 */
	public void removeObserver(IScale.Observer observer) {
		if (observers.contains(observer))
			observers.remove(observer);
	}
	
	protected void notifyObservers(Object data) {
		// Iterates the live list, so an observer must not add or remove observers from update; the
		// ArrayList iterator would throw ConcurrentModificationException.
		for (IScale.Observer observer : observers)
			observer.update(this, data);
	}
	
	protected boolean autoRangeValid = true;
	protected List<IScaleable> scaleables = new ArrayList<IScaleable>();
	protected List<IScale.Observer> observers = new ArrayList<IScale.Observer>();
	
	/**
	 * The "actual" minimum value of the scale being used. Consult subclasses of this object to
	 * determine when it may differ from the minimum value of the scale in question.
	 */
	protected float actualMinimumValue;
	protected final static String actualMinimumValuePropertyName = "actualMinimumValue";
	
	protected void setActualMinimumValue(float value) {
		// NaN never equals itself, so setting NaN always counts as a change.
		if (value != actualMinimumValue) {
			Object oldValue = actualMinimumValue;
			// Assigned before onPropertyUpdate so overrides reading actualMinimumValue() there see
			// the new value.
			actualMinimumValue = value;
			onPropertyUpdate(actualMinimumValuePropertyName, oldValue, Float.valueOf(value));
		}
	}
	
	/**
	 * Gets the "actual" minimum scaled value. This may differ from the minimum value specified in
	 * the scale if the far extent of the range requires adjusting based on the implementation (e.g.
	 * <code>LogarithmicScale</code> may get a minimum value of 0.231 and lower it to 0.1 if that is
	 * the nearest power of 10. This value is the value actually used by the <code>Scale</code>
	 * object for internal evaluations.
	 */
	public float actualMinimumValue() {
		return actualMinimumValue;
	}
	
	/**
	 * The "actual" maximum value of the scale being used. Consult subclasses of this object to
	 * determine when it may differ from the maximum value of the scale in question.
	 */
	protected float actualMaximumValue;
	protected final static String actualMaximumValuePropertyName = "actualMaximumValue";
	
	protected void setActualMaximumValue(float value) {
		if (value != actualMaximumValue) {
			Object oldValue = actualMaximumValue;
			// Assigned before onPropertyUpdate for the same reason as the minimum.
			actualMaximumValue = value;
			onPropertyUpdate(actualMaximumValuePropertyName, oldValue, Float.valueOf(value));
		}
	}
	
	/**
	 * Gets the "actual" maximum scaled value. This may differ from the maximum value specified in
	 * the scale if the far extent of the range requires adjusting based on the implementation (e.g.
	 * <code>LogarithmicScale</code> may get a maximum value of 4.2 and raise it to 10.0 if that is
	 * the nearest power of 10. This value is the value actually used by the <code>Scale</code>
	 * object for internal evaluations.
	 */
	public float actualMaximumValue() {
		return actualMaximumValue;
	}
	
	/**
	 * Scales the given value.
	 * @param value The value to scale
	 * @return The scaled value
	 */
	abstract public float scaledValue(float value);
	
	/**
	 * Recovers the given scaled value.
	 * @param value The value to unscale
	 * @return The unscaled value
	 */
	abstract public float unscaledValue(float value);
	
	/**
	 * Calibrates the auto-range as necessary.
	 */
	abstract public boolean doAutoRange();
	
	private List<Brush> brushes;
	protected final static String brushesPropertyName = "brushes";
	
	public List<Brush> getBrushes() {
		return brushes;
	}
	
	public void setBrushes(List<Brush> value) {
		if (brushes != value) {
			Object oldValue = brushes;
			brushes = value;
			onPropertyUpdate(brushesPropertyName, oldValue, value);
		}
	}
	
	/**
	 * 256 slots filled lazily, one brush per slot, shared by every value landing in that slot.
	 */
	private Brush[] interpolatedBrushes = null;
	
	/**
	 * Retrieves the appropriate <code>Brush</code> object, given a scaled, non-NaN value along
	 * the range of 0.0 to 1.0. If the scale has no brushes, this method returns null.
	 * @param value The value for which to return a <code>Brush</code> object
	 * @return The appropriate <code>Brush</code> object for the given value.
	 */
	public Brush brush(float value) {
		// Null when no brush list is set, or for NaN.
		if (interpolatedBrushes == null || interpolatedBrushes.length <= 0 || Double.isNaN(value))
			return null;
		// The clamped value picks a slot: 0.5 gives floor(0.5 * 255) = 127.
		int position = (int)Math.floor(MathUtil.clamp(value, 0, 1) * (interpolatedBrushes.length - 1));
		Brush brush = interpolatedBrushes[position];
		if (brush == null) {
			// The last slot maps exactly to the last brush, avoiding a lookup past the end of the
			// list, and a list of one brush has no pair to interpolate.
			if (position == interpolatedBrushes.length - 1 || brushes.size() == 1) {
				brush = brushes.get(brushes.size() - 1);
			} else {
				// Picks the neighbouring pair and the fraction between them: three brushes and
				// 0.75 give i = 1 and f = 0.5.
				int i = (int)Math.floor(MathUtil.clamp(value, 0, 1) * (brushes.size() - 1));
				float f = MathUtil.clamp(value, 0, 1) * (brushes.size() - 1) - i;
				brush = Brush.fromAHSVInterpolation(brushes.get(i), brushes.get(i + 1), f);
			}
			// Later values in this slot reuse this brush, even if they would interpolate slightly
			// differently.
			interpolatedBrushes[position] = brush;
		}
		return brush;
	}
	
	private PropertyChangeSupport propertyChangeSupport = new PropertyChangeSupport(this);

	/**
	 * Adds a listener notified of changes to any property.
	 */
	public void addPropertyChangeListener(PropertyChangeListener listener) {
		propertyChangeSupport.addPropertyChangeListener(listener);
	}

	/**
	 * Adds a listener notified of changes to the named property.
	 */
	public void addPropertyChangeListener(String propertyName, PropertyChangeListener listener) {
		propertyChangeSupport.addPropertyChangeListener(propertyName, listener);
	}

	/**
	 * Removes a listener registered for all properties.
	 */
	public void removePropertyChangeListener(PropertyChangeListener listener) {
		propertyChangeSupport.removePropertyChangeListener(listener);
	}

	/**
	 * Removes a listener registered for the named property.
	 */
	public void removePropertyChangeListener(String propertyName, PropertyChangeListener listener) {
		propertyChangeSupport.removePropertyChangeListener(propertyName, listener);
	}

	protected void onPropertyUpdate(String propertyName, Object oldValue, Object value) {

		// notify property change listeners
		propertyChangeSupport.firePropertyChange(propertyName, oldValue, value);

		if (propertyName == brushesPropertyName) {
			// A null or empty list drops the cache, so brush() returns null; a new list starts an
			// empty one.
			if (brushes == null || brushes.size() == 0)
				interpolatedBrushes = null;
			else
				interpolatedBrushes = new Brush[256];
		}
	}
}
