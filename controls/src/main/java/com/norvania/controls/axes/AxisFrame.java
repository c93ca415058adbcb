/*
 * Carries the grid-line layout an axis works out for one frame: the major spacing in categories,
 * the first and last major line indices and the number of minor divisions.
 */
package com.norvania.controls.axes;

import com.norvania.motionframwork.IFrame;

public class AxisFrame implements IFrame {
	public float majorSep;
	public int majorPrecision;
	public int majorFirst;
	public int majorLast;
	public int minorDivisor;
	@Override
	public int size() {
		return 0;
	}
	@Override
	public void add(int start, int amount) {
	}
	@Override
	public void remove(int start, int amount) {
	}
	@Override
	public void lerp(IFrame from, IFrame to, float progress) {
		// Values are taken from the target frame rather than interpolated
		AxisFrame v1 = (AxisFrame)to;
		this.majorSep       = v1.majorSep;
		this.majorPrecision = v1.majorPrecision;
		this.majorFirst     = v1.majorFirst;
		this.majorLast      = v1.majorLast;
		this.minorDivisor   = v1.minorDivisor;
	}
}
