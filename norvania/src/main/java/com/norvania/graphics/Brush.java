/*
 * Defines an observable brush with a color, a cached Shader slot and a listener list, plus static
 * helpers that blend two brushes. Setters store a changed value and pass its property name to
 * onPropertyUpdate, which subclasses extend to clear the cached shader and call notifyListeners.
 * fromAHSVInterpolation(Brush, Brush, float) dispatches on runtime types to an overload that mixes
 * colors in HSV with linear alpha and, for gradients, stop arrays and geometry; createPalette
 * calls it once per step.
 */
package com.norvania.graphics;

import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.Shader;

import com.norvania.math.MathUtil;

import java.util.ArrayList;
import java.util.List;

public abstract class Brush {
    /**
     * Returns count brushes with p running evenly from 0 to 1, e.g. count 5 gives p 0, 0.25, 0.5,
     * 0.75 and 1. A count of one gives p 0 alone, and zero or less an empty list.
     */
    public static List<Brush> createPalette(Brush first, Brush last, int count) {
        List<Brush> palette = new ArrayList<Brush>();

        for (int i = 0; i < count; i++) {
            float p = count > 1 ? (float)i / (float)(count - 1) : 0;
            // An entry can be first or last itself rather than a new brush, e.g. a gradient first
            // and solid last returns last at the final step, p 1.
            palette.add(fromAHSVInterpolation(first, last, p));
        }

        return palette;
    }

    protected Brush() {
    }

    public interface Listener {
        void onUpdate();
    }

    /**
     * Duplicates are skipped by equals, so a listener added twice is still called once per update.
     */
    public void addListener(Listener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(Listener listener) {
        listeners.remove(listener);
    }

    /**
     * onUpdate must not add or remove listeners on this brush, since the loop walks the live
     * ArrayList.
     */
    protected void notifyListeners() {
        for (Listener listener : listeners) {
            listener.onUpdate();
        }
    }

    private List<Listener> listeners = new ArrayList<Listener>();

    /**
     * Setting the current color again neither stores, notifies nor calls onPropertyUpdate.
     */
    public void setColor(int value) {
        if (color != value) {
            Object oldValue = color;
            color = value;
            onPropertyUpdate(colorPropertyName, oldValue, value);
        }
    }

    public int getColor() {
        return color;
    }

    private int color = 0xffffffff;
    /**
     * onPropertyUpdate matches names with ==, which holds because setters pass this very constant;
     * a name built at run time with equal text would not match.
     */
    protected static final String colorPropertyName = "Color";

    /**
     * Filled by the gradient subclasses' getShader and set back to null when a property that feeds
     * it changes; Brush itself never builds one.
     */
    protected Shader shader;
    public Shader getShader() {
        return shader;
    }

    /**
     * A solid from with any other to is swapped and p replaced by 1 - p, so solid-to-linear at p
     * 0.25 runs as linear-to-solid at 0.75. Pairs with no blend, such as linear with radial, snap:
     * from below p 0.5, to from 0.5 up.
     */
    public static Brush fromAHSVInterpolation(Brush from, Brush to, float p) {
        if (from instanceof SolidColorBrush) {
            if (to instanceof SolidColorBrush) {
                return Brush.fromAHSVInterpolation((SolidColorBrush)from, (SolidColorBrush)to, p);
            } else {
                return Brush.fromAHSVInterpolation(to, from, 1.0f - p);
            }
        }

        if (from instanceof LinearGradientBrush) {
            if (to instanceof LinearGradientBrush) {
                return Brush.fromAHSVInterpolation((LinearGradientBrush)from, (LinearGradientBrush)to, p);
            } else if (to instanceof SolidColorBrush) {
                return Brush.fromAHSVInterpolation((LinearGradientBrush)from, (SolidColorBrush)to, p);
            }
        }

        if (from instanceof RadialGradientBrush) {
            if (to instanceof RadialGradientBrush) {
                return Brush.fromAHSVInterpolation((RadialGradientBrush)from, (RadialGradientBrush)to, p);
            } else if (to instanceof SolidColorBrush) {
                return Brush.fromAHSVInterpolation((RadialGradientBrush)from, (SolidColorBrush)to, p);
            }
        }

        if (from instanceof SweepGradientBrush) {
            if (to instanceof SweepGradientBrush) {
                return Brush.fromAHSVInterpolation((SweepGradientBrush)from, (SweepGradientBrush)to, p);
            } else if (to instanceof SolidColorBrush) {
                return Brush.fromAHSVInterpolation((SweepGradientBrush)from, (SolidColorBrush)to, p);
            }
        }

        return p < 0.5 ? from : to;
    }

    public static Brush fromAHSVInterpolation(SolidColorBrush from, SolidColorBrush to, float p) {
        SolidColorBrush ret = new SolidColorBrush();
        ret.setColor(fromAHSVInterpolation(from.getColor(), to.getColor(), p));
        return ret;
    }

    /**
     * Colors and positions go through the array helpers, which pad the shorter array; points are
     * mixed with p unclamped, so p 1.5 places them past to's points while colors stop at to's.
     */
    public static Brush fromAHSVInterpolation(LinearGradientBrush from, LinearGradientBrush to, float p) {
        LinearGradientBrush ret = new LinearGradientBrush();
        ret.setColor(fromAHSVInterpolation(from.getColor(), to.getColor(), p));
        ret.setColors(interpolateColors(from.getColors(), to.getColors(), p));
        ret.setPositions(interpolatePositions(from.getPositions(), to.getPositions(), p));
        ret.setStartPoint(new PointF((from.getStartPoint().x * (1 - p)) + (to.getStartPoint().x * p), (from.getStartPoint().y * (1 - p)) + (to.getStartPoint().y * p)));
        ret.setEndPoint(new PointF((from.getEndPoint().x * (1 - p)) + (to.getEndPoint().x * p), (from.getEndPoint().y * (1 - p)) + (to.getEndPoint().y * p)));
        return ret;
    }

    public static Brush fromAHSVInterpolation(LinearGradientBrush from, SolidColorBrush to, float p) {
        // At p 1 or above the solid brush itself is returned, not a copy; below that the gradient
        // keeps from's shape and each stop color moves toward to's color.
        if (p >= 1) {
            return to;
        }
        LinearGradientBrush ret = new LinearGradientBrush();
        ret.setColor(fromAHSVInterpolation(from.getColor(), to.getColor(), p));
        ret.setColors(interpolateColors(from.getColors(), to.getColor(), p));
        // Positions and points are copied, so the result shares no array or PointF with from,
        // whose setters compare by reference. from must have colors set; unset positions stay
        // unset (evenly spaced).
        ret.setPositions(from.getPositions() != null ? from.getPositions().clone() : null);
        ret.setStartPoint(new PointF(from.getStartPoint().x, from.getStartPoint().y));
        ret.setEndPoint(new PointF(from.getEndPoint().x, from.getEndPoint().y));
        return ret;
    }

    /**
     * Same scheme as the linear pair; center and radius are mixed unclamped, e.g. radius 0.2 to
     * 0.6 at p 0.5 gives 0.4.
     */
    public static Brush fromAHSVInterpolation(RadialGradientBrush from, RadialGradientBrush to, float p) {
        RadialGradientBrush ret = new RadialGradientBrush();
        ret.setColor(fromAHSVInterpolation(from.getColor(), to.getColor(), p));
        ret.setColors(interpolateColors(from.getColors(), to.getColors(), p));
        ret.setPositions(interpolatePositions(from.getPositions(), to.getPositions(), p));
        ret.setCenter(new PointF((from.getCenter().x * (1 - p)) + (to.getCenter().x * p), (from.getCenter().y * (1 - p)) + (to.getCenter().y * p)));
        ret.setRadius((from.getRadius() * (1 - p)) + (to.getRadius() * p));
        return ret;
    }

    /**
     * As in the linear-to-solid case, p 1 or above returns to itself; otherwise center and radius
     * stay as from's.
     */
    public static Brush fromAHSVInterpolation(RadialGradientBrush from, SolidColorBrush to, float p) {
        if (p >= 1) {
            return to;
        }
        RadialGradientBrush ret = new RadialGradientBrush();
        ret.setColor(fromAHSVInterpolation(from.getColor(), to.getColor(), p));
        ret.setColors(interpolateColors(from.getColors(), to.getColor(), p));
        ret.setPositions(from.getPositions() != null ? from.getPositions().clone() : null);
        ret.setCenter(new PointF(from.getCenter().x, from.getCenter().y));
        ret.setRadius(from.getRadius());
        return ret;
    }

    public static Brush fromAHSVInterpolation(SweepGradientBrush from, SweepGradientBrush to, float p) {
        SweepGradientBrush ret = new SweepGradientBrush();
        ret.setColor(fromAHSVInterpolation(from.getColor(), to.getColor(), p));
        ret.setColors(interpolateColors(from.getColors(), to.getColors(), p));
        ret.setPositions(interpolatePositions(from.getPositions(), to.getPositions(), p));
        ret.setCenter(new PointF((from.getCenter().x * (1 - p)) + (to.getCenter().x * p), (from.getCenter().y * (1 - p)) + (to.getCenter().y * p)));
        return ret;
    }

    public static Brush fromAHSVInterpolation(SweepGradientBrush from, SolidColorBrush to, float p) {
        if (p >= 1) {
            return to;
        }
        SweepGradientBrush ret = new SweepGradientBrush();
        ret.setColor(fromAHSVInterpolation(from.getColor(), to.getColor(), p));
        ret.setColors(interpolateColors(from.getColors(), to.getColor(), p));
        ret.setPositions(from.getPositions() != null ? from.getPositions().clone() : null);
        ret.setCenter(new PointF(from.getCenter().x, from.getCenter().y));
        return ret;
    }

    /**
     * Blends stop positions index by index, padding the shorter array with its last entry; the
     * swap with s keeps the longer array as max without changing the weights. Example: {0, 1} and
     * {0, 0.5, 1} at p 0.5 give {0, 0.75, 1}. A null or empty side pads with 0, so null and {0.2,
     * 1} at p 0.5 give {0.1, 0.5}; both empty gives null, leaving stops evenly spaced.
     */
    private static float[] interpolatePositions(final float[] min, final float[] max, final float p) {
        int minLength = min != null ? min.length : 0;
        int maxLength = max != null ? max.length : 0;

        if (minLength == 0 && maxLength == 0) {
            return null;
        }

        final float s = 1 - p;

        if (maxLength < minLength) {
            return interpolatePositions(max, min, s);
        } else {
            float[] ret = new float[maxLength];

            for (int i = 0; i < minLength; i++) {
                ret[i] = min[i] * s + max[i] * p;
            }

            final float min0 = minLength > 0 ? min[minLength - 1] : 0;

            for (int i = minLength; i < maxLength; i++) {
                ret[i] = min0 * s + max[i] * p;
            }

            return ret;
        }
    }

    /**
     * Moves every stop color toward one solid color; the result keeps min's stop count.
     */
    private static int[] interpolateColors(final int[] min, final int max, final float p) {
        int[] ret = new int[min.length];

        for (int i = 0; i < min.length; i++) {
            ret[i] = Brush.fromAHSVInterpolation(min[i], max, p);
        }

        return ret;
    }

    /**
     * Same padding as interpolatePositions: extra stops on the longer side blend against the
     * shorter side's last color, or against color 0 when that side is null or empty.
     */
    private static int[] interpolateColors(final int[] min, final int[] max, final float p) {
        int minLength = min != null ? min.length : 0;
        int maxLength = max != null ? max.length : 0;

        if (minLength == 0 && maxLength == 0) {
            return null;
        }

        final float s = 1 - p;

        if (maxLength < minLength) {
            return interpolateColors(max, min, s);
        } else {
            int[] ret = new int[maxLength];

            for (int i = 0; i < minLength; i++) {
                ret[i] = Brush.fromAHSVInterpolation(min[i], max[i], p);
            }

            final int min0 = minLength > 0 ? min[minLength - 1] : 0;

            for (int i = minLength; i < maxLength; i++) {
                ret[i] = Brush.fromAHSVInterpolation(min0, max[i], p);
            }

            return ret;
        }
    }

    /**
     * Clamps p to 0..1, mixes hue, saturation and value linearly in HSV and alpha linearly with
     * truncation, e.g. alpha 255 and 0 at p 0.5 give 127.
     */
    public static int fromAHSVInterpolation(int from, int to, float p) {
        p = MathUtil.clamp(p, 0, 1);

        float q = 1 - p;

        float[] b = new float[3]; // HSV in start color
        float[] e = new float[3]; // HSV in end color

        Color.colorToHSV(from, b);
        Color.colorToHSV(to, e);

        // A color without saturation takes its hue from the other color
        float b0 = b[1] > 0 ? b[0] : e[0]; // Start hue
        float e0 = e[1] > 0 ? e[0] : b[0]; // End hue

        // Example: hues 350 and 10 differ by 340, so 10 becomes 370 and p 0.5 gives 360, which
        // wraps to 0 below.
        if (b[1] > 0 && e[1] > 0 && Math.abs(e0 - b0) > 180) {
            if (e0 > b0) {
                b0 += 360; // Interpolate the short way around the hue circle
            } else {
                e0 += 360; // Interpolate the short way around the hue circle
            }
        }

        float[] hsv = new float[] {
                ( (b0 * q) + (e0 * p) ) % 360, // Wrap hue back into 0..360
                (b[1] * q) + (e[1] * p),
                (b[2] * q) + (e[2] * p) };

        return  Color.HSVToColor((int)((Color.alpha(from) * (1.0 - p)) + (Color.alpha(to) * p)), hsv);
    }

    /**
     * Only the color name notifies here, and it leaves the shader alone; subclasses call super
     * first and add their own names.
     */
    protected void onPropertyUpdate(String propertyName, Object oldValue, Object newValue) {
        if (propertyName == colorPropertyName) {
            notifyListeners();
        }
    }
}
