/*
 * Checks the linear and logarithmic scales, run under Robolectric. A scale gathers value ranges
 * from its IScaleable sources, rounds them to nice bounds in doAutoRange, and maps a value to a
 * fraction from 0 to 1 with scaledValue and back with unscaledValue. Bounds that are set override
 * the data, setting NaN hands a bound back to the data, and observers are told only when the
 * bounds change. A scale also maps a fraction onto its brush list, blending colours by hue between
 * neighbouring brushes.
 */
package com.norvania.scales;

import static org.junit.Assert.*;

import com.norvania.graphics.Brush;
import com.norvania.graphics.SolidColorBrush;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ScalesTest {

	/**
	 * The stub reports the same minimum and maximum whatever scale asks.
	 */
	static IScaleable data(final float min, final float max) {
		return new IScaleable() {
			public float[] range(IScale scale) {
				return new float[] { min, max };
			}
		};
	}

	@Test
	public void linearScaleAutoRangesToNiceBoundsAndTellsObservers() {
		LinearScale scale = new LinearScale();
		// A one-element array lets the anonymous observer change the count, which a local int
		// captured by it could not.
		final int[] told = { 0 };
		scale.addObserver(new IScale.Observer() {
			public void update(IScale s, Object options) {
				told[0]++;
			}
		});
		scale.addScaleable(data(3.2f, 47));
		// Adding data leaves the auto range stale until doAutoRange runs.
		assertFalse(scale.autoRangeValid());

		assertTrue(scale.doAutoRange());
		assertEquals(0, scale.actualMinimumValue(), 0);
		assertEquals(50, scale.actualMaximumValue(), 0);
		// (25 - 0) / (50 - 0) = 0.5 once 3.2 to 47 has widened to 0 to 50.
		assertEquals(0.5f, scale.scaledValue(25), 1e-6);
		assertEquals(25, scale.unscaledValue(0.5f), 1e-6);
		assertEquals(1, told[0]);

		// Unchanged bounds tell nobody.
		assertFalse(scale.doAutoRange());
		assertEquals(1, told[0]);
	}

	@Test
	public void linearScaleSetBoundsAreTheActualBounds() {
		LinearScale scale = new LinearScale();
		scale.setMinimumValue(0);
		scale.setMaximumValue(100);
		// Both bounds set need no data: 50 / 100 = 0.5.
		assertEquals(0.5f, scale.scaledValue(50), 1e-6);

		// One bound set: the other is the set one plus a nice span of the data.
		LinearScale half = new LinearScale();
		half.addScaleable(data(10, 37));
		half.setMinimumValue(0);
		assertEquals(0, half.actualMinimumValue(), 0);
		// 0 + 50 covers the data maximum of 37.
		assertEquals(50, half.actualMaximumValue(), 0);

		// Back to NaN: the data decide again.
		half.setMinimumValue(Float.NaN);
		// The bounds are read without a doAutoRange call, and the data alone round 10 to 37 out to
		// 10 to 40.
		assertEquals(10, half.actualMinimumValue(), 0);
		assertEquals(40, half.actualMaximumValue(), 0);
	}

	@Test
	public void linearScaleWidensASingleValue() {
		LinearScale scale = new LinearScale();
		scale.addScaleable(data(3, 3));
		scale.doAutoRange();
		// A zero-width range widens by 0.5 on each side.
		assertEquals(2.5f, scale.actualMinimumValue(), 1e-5);
		assertEquals(3.5f, scale.actualMaximumValue(), 1e-5);
	}

	@Test
	public void logarithmicScaleRoundsToPowersOfTen() {
		LogarithmicScale scale = new LogarithmicScale();
		scale.addScaleable(data(0.231f, 4.2f));
		assertTrue(scale.doAutoRange());
		assertEquals(0.1f, scale.actualMinimumValue(), 1e-7);
		assertEquals(10, scale.actualMaximumValue(), 1e-5);
		// 0.231 and 4.2 round out to the decades 0.1 and 10, and 1 lies halfway between them in
		// log terms.
		assertEquals(0.5f, scale.scaledValue(1), 1e-6);

		LogarithmicScale set = new LogarithmicScale();
		set.setMinimumValue(1);
		set.setMaximumValue(16);
		// log(4) / log(16) = 2 / 4 = 0.5.
		assertEquals(0.5f, set.scaledValue(4), 1e-6);
		assertEquals(4, set.unscaledValue(0.5f), 1e-5);

		// Under a set maximum the data minimum lowers to a power of ten.
		LogarithmicScale top = new LogarithmicScale();
		top.addScaleable(data(3, 8));
		top.setMaximumValue(10);
		// The data minimum 3 lowers to 10^0 = 1.
		assertEquals(1, top.actualMinimumValue(), 0);

		// A single power of ten spans a decade each way.
		LogarithmicScale single = new LogarithmicScale();
		single.addScaleable(data(10, 10));
		single.doAutoRange();
		assertEquals(1, single.actualMinimumValue(), 0);
		assertEquals(100, single.actualMaximumValue(), 0);
	}

	@Test(expected = IllegalArgumentException.class)
	public void logarithmicScaleRejectsBoundsAtOrBelowZero() {
		// Zero has no logarithm, so setting it as a bound is rejected.
		new LogarithmicScale().setMinimumValue(0);
	}

	@Test
	public void scaleBrushesInterpolateAlongTheList() {
		LinearScale scale = new LinearScale();
		// With no brushes every fraction gives null.
		assertNull(scale.brush(0.5f));

		SolidColorBrush red = new SolidColorBrush(0xffff0000);
		SolidColorBrush blue = new SolidColorBrush(0xff0000ff);
		scale.setBrushes(Arrays.<Brush>asList(red, blue));
		assertEquals(0xffff0000, scale.brush(0).getColor());
		// The end of the range returns the last brush itself, not a copy.
		assertSame(blue, scale.brush(1));
		// Half way from hue 0 to 240 the short way round is 300.
		assertEquals(0xffff00ff, scale.brush(0.5f).getColor());
		// A NaN fraction has no place on the list and gives null.
		assertNull(scale.brush(Float.NaN));

		// A new list gives its own brushes, not the ones cached for the old list.
		SolidColorBrush green = new SolidColorBrush(0xff00ff00);
		scale.setBrushes(Arrays.<Brush>asList(green, green));
		assertEquals(0xff00ff00, scale.brush(0).getColor());
		// One brush serves the whole range.
		scale.setBrushes(Arrays.<Brush>asList(blue));
		assertSame(blue, scale.brush(0.25f));
	}
}
