/*
 * Tests brushes. Listeners hear only real changes, colors and palettes blend in AHSV, and gradient
 * shaders are cached until a property changes. Blending between brushes is checked for gradients
 * of the same kind, between a gradient and a solid brush, and for pairs of kinds that switch over
 * at the halfway point.
 */
package com.norvania.graphics;

import static org.junit.Assert.*;

import android.graphics.LinearGradient;
import android.graphics.PointF;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.graphics.SweepGradient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BrushTest {

	@Test
	public void listenersHearEachChange() {
		SolidColorBrush brush = new SolidColorBrush(0xff000000);
		final int[] heard = { 0 };
		brush.addListener(new Brush.Listener() {
			public void onUpdate() {
				heard[0]++;
			}
		});
		brush.setColor(0xff000000);
		// Setting the color it already has is not a change and tells no one.
		assertEquals(0, heard[0]);
		brush.setColor(0xffffffff);
		assertEquals(1, heard[0]);
		// A solid brush has no shader.
		assertNull(brush.getShader());
	}

	@Test
	public void colorsInterpolateInAHSV() {
		// Hues 350 and 10 meet at 0 the short way round, not at 180.
		int from = android.graphics.Color.HSVToColor(new float[] { 350, 1, 1 });
		int to = android.graphics.Color.HSVToColor(new float[] { 10, 1, 1 });
		// Hues 350 and 10 lie 20 degrees apart across 0; halfway is hue 0, pure red.
		assertEquals(0xffff0000, Brush.fromAHSVInterpolation(from, to, 0.5f));
		// A grey takes the other color's hue; alpha blends linearly and truncates.
		assertEquals(0x7f808080, Brush.fromAHSVInterpolation(0xff808080, 0x00808080, 0.5f));
		// p is clamped.
		assertEquals(0xff0000ff, Brush.fromAHSVInterpolation(0xffff0000, 0xff0000ff, 2));
	}

	@Test
	public void createPaletteRunsFromFirstToLast() {
		List<Brush> palette = Brush.createPalette(
			new SolidColorBrush(0xffff0000), new SolidColorBrush(0xff0000ff), 3);
		assertEquals(3, palette.size());
		assertEquals(0xffff0000, palette.get(0).getColor());
		// Red (hue 0) to blue (240) goes the short way through 300, so the middle entry is
		// magenta.
		assertEquals(0xffff00ff, palette.get(1).getColor());
		assertEquals(0xff0000ff, palette.get(2).getColor());
		// Zero entries gives an empty palette; one entry is the first brush's color.
		assertTrue(Brush.createPalette(palette.get(0), palette.get(2), 0).isEmpty());
		assertEquals(0xffff0000, Brush.createPalette(palette.get(0), palette.get(2), 1).get(0).getColor());
	}

	@Test
	public void gradientShadersAreCachedAndRebuiltOnChange() {
		LinearGradientBrush linear = new LinearGradientBrush();
		linear.setColors(new int[] { 0xffff0000, 0xff0000ff });
		Shader shader = linear.getShader();
		assertTrue(shader instanceof LinearGradient);
		// Built once and then reused while nothing changes.
		assertSame(shader, linear.getShader());
		final int[] heard = { 0 };
		linear.addListener(new Brush.Listener() {
			public void onUpdate() {
				heard[0]++;
			}
		});
		linear.setEndPoint(new PointF(1, 0));
		// The change tells listeners once and drops the cached shader.
		assertEquals(1, heard[0]);
		assertNotSame(shader, linear.getShader());

		RadialGradientBrush radial = new RadialGradientBrush();
		radial.setColors(new int[] { 0xffff0000, 0xff0000ff });
		assertTrue(radial.getShader() instanceof RadialGradient);

		SweepGradientBrush sweep = new SweepGradientBrush();
		sweep.setColors(new int[] { 0xffff0000, 0xff0000ff });
		Shader sweepShader = sweep.getShader();
		assertTrue(sweepShader instanceof SweepGradient);
		assertSame(sweepShader, sweep.getShader());
		sweep.setCenter(new PointF(0, 0));
		// A sweep brush rebuilds its shader after setCenter in the same way.
		assertNotSame(sweepShader, sweep.getShader());
	}

	@Test
	public void gradientBrushesInterpolate() {
		LinearGradientBrush a = new LinearGradientBrush();
		a.setColors(new int[] { 0xffff0000, 0xffff0000 });
		a.setPositions(new float[] { 0, 1 });
		LinearGradientBrush b = new LinearGradientBrush();
		b.setColors(new int[] { 0xff0000ff, 0xff0000ff, 0xff0000ff });
		b.setPositions(new float[] { 0, 0.5f, 1 });
		b.setEndPoint(new PointF(0, 3));

		LinearGradientBrush mid = (LinearGradientBrush)Brush.fromAHSVInterpolation(a, b, 0.5f);
		// At 0.5 the blend has three stops with the middle position at 0.75.
		assertArrayEquals(new float[] { 0, 0.75f, 1 }, mid.getPositions(), 1e-6f);
		assertEquals(3, mid.getColors().length);
		// Red and blue meet at magenta.
		assertEquals(0xffff00ff, mid.getColors()[0]);
		// The end point's y is blended halfway to 3.
		assertEquals(2, mid.getEndPoint().y, 1e-6);

		// Towards a solid brush the gradient fades its stops; at the end it is the solid brush.
		SolidColorBrush solid = new SolidColorBrush(0xff0000ff);
		// At p 1 the result is the solid brush object itself.
		assertSame(solid, Brush.fromAHSVInterpolation(a, solid, 1));
		GradientBrush fading = (GradientBrush)Brush.fromAHSVInterpolation(solid, a, 0.5f);
		// Halfway from blue to red is magenta.
		assertEquals(0xffff00ff, fading.getColors()[1]);

		SweepGradientBrush s1 = new SweepGradientBrush();
		SweepGradientBrush s2 = new SweepGradientBrush();
		s2.setCenter(new PointF(1.5f, 0.5f));
		// The center's x is blended halfway to 1.5.
		assertEquals(1, ((SweepGradientBrush)Brush.fromAHSVInterpolation(s1, s2, 0.5f)).getCenter().x, 1e-6);

		// Unset positions stay unset, evenly spaced, on the way to a solid brush.
		LinearGradientBrush even = new LinearGradientBrush();
		even.setColors(new int[] { 0xffff0000, 0xff0000ff });
		// Null positions mean evenly spaced stops, and they stay null through the blend.
		assertNull(((GradientBrush)Brush.fromAHSVInterpolation(even, solid, 0.5f)).getPositions());
		SweepGradientBrush sweep = new SweepGradientBrush();
		sweep.setColors(even.getColors());
		assertNull(((GradientBrush)Brush.createPalette(solid, sweep, 3).get(1)).getPositions());

		// Pairs with no blend of their own snap over at one half.
		RadialGradientBrush radial = new RadialGradientBrush();
		// Linear and radial brushes don't blend, so 0.4 gives the first brush and 0.6 the second.
		assertSame(a, Brush.fromAHSVInterpolation(a, radial, 0.4f));
		assertSame(radial, Brush.fromAHSVInterpolation(a, radial, 0.6f));
	}
}
