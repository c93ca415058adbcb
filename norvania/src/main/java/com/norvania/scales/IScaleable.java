package com.norvania.scales;

/**
 * Represents an object whose values a scale must fit, such as a series or a view bound to data.
 */
public interface IScaleable {
	
	/**
	 * Gives the range of values this object holds along the given scale.
	 * @param scale The scale asking for the range
	 * @return {minimum, maximum}, or null if this object has no values along that scale
	 */
	float[] range(IScale scale);
}
