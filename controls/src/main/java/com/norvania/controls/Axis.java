package com.norvania.controls;

import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PathEffect;
import android.graphics.RectF;
import android.graphics.Typeface;

import com.norvania.controls.axes.AxisFrame;
import com.norvania.graphics.Brush;
import com.norvania.graphics.SolidColorBrush;
import com.norvania.motionframwork.IFrame;
import com.norvania.motionframwork.IMotionFramework;
import com.norvania.scales.Scale;

/** An abstract class representing the main shared key features of all classes that display axis information on or around a 2D canvas. */
public abstract class Axis extends Scale implements IMotionFramework {

    /** Creates a new {@link Axis} instance */
    protected Axis() {
        // currFrame exists from construction, so onPrepareFrame(false) and drawing have a frame
        // before any transition has run.
        currFrame = newFrame();
    }

    /**
     * Sets the relative location which an axis is drawn.
     * 
     * @param value The new location type for this axis
     */
    public void setPosition(AxisPositionType value) throws IllegalArgumentException {
        if (value == null)
            throw new IllegalArgumentException();
        // An axis can only take one of the relative positions. CROSSING is refused along with
        // null.
        if (value == AxisPositionType.CROSSING)
            throw new IllegalArgumentException();
        // The property event fires only on an actual change, so setting the current value again
        // causes no redraw or listener churn.
        if (axisPosition != value) {
            Object oldValue = axisPosition;
            axisPosition = value;
            onPropertyUpdate(axisPositionPropertyName, oldValue, value);
        }
    }

    /**
     * Gets the relative location which to draw this axis.
     * 
     * @return The location type for this axis
     */
    public AxisPositionType getPosition() {
        return axisPosition;
    }

    private AxisPositionType axisPosition = AxisPositionType.OUTSIDE_START;
    public static final String axisPositionPropertyName = "axisPosition";

    /** Gets the nomimal width needed to draw this axis excluding labels */
    public abstract float nominalWidth();

    /** Gets the nomimal height needed to draw this axis excluding labels */
    public abstract float nominalHeight();

    public RectF labelAreaRect = new RectF();

    /**
     * Sets the size of this axis area dimension if it measures the orthogonal dimension.
     * 
     * @param value The size for the orthogonal dimension.
     */
    public void setSize(float value) throws IllegalArgumentException {
        // Zero is accepted, while negative, NaN and infinite sizes are refused, which keeps the
        // stored size a finite value of 0 or more.
        if (value < 0 || Float.isNaN(value) || Float.isInfinite(value))
            throw new IllegalArgumentException();
        if (size != value) {
            Object oldValue = size;
            size = value;
            onPropertyUpdate(SizePropertyName, oldValue, value);
        }
    }

    /**
     * Gets the size of this axis area dimension if it measures the orthogonal dimension.
     * 
     * @return The size for the orthogonal dimension.
     */
    public float getSize() {
        return size;
    }

    private float size = 32;
    public final static String SizePropertyName = "Size";

    /**
     * Sets the visibility (View.VISIBLE, View.INVISIBLE, View.GONE) of this axis.
     * 
     * @param value The visibility for this axis.
     */
    public void setVisibility(int value) throws IllegalArgumentException {
        // Only the three View visibility constants are accepted. Any other int throws, and the
        // value is left unchanged.
        if (value != android.view.View.VISIBLE && value != android.view.View.INVISIBLE
                && value != android.view.View.GONE)
            throw new IllegalArgumentException();

        if (visibility != value) {
            Object oldValue = visibility;
            visibility = value;
            onPropertyUpdate(visibilityPropertyName, oldValue, value);
        }
    }

    /**
     * Gets the visibility (View.VISIBLE, View.INVISIBLE, View.GONE) of this axis.
     * 
     * @return The visibility for this axis.
     */
    public int getVisibility() {
        return visibility;
    }

    private int visibility = android.view.View.VISIBLE;
    public final static String visibilityPropertyName = "visibility";

    /**
     * Sets the {@link Brush} used to fill area segments between {@link Strip} end points.
     * 
     * @param value The new fill {@link Brush} for {@link Strip}'s.
     */
    public void setStripBrush(Brush value) {
        // Null is allowed and hides the strips, because stripPaint() then returns null. The same
        // holds for the other brushes.
        if (stripBrush != value) {
            Object oldValue = stripBrush;
            stripBrush = value;
            onPropertyUpdate(stripBrushPropertyName, oldValue, value);
        }
    }

    /**
     * Gets the {@link Brush} used to fill area segments between {@link Strip} end points.
     * 
     * @return The current fill {@link Brush} for {@link Strip}'s.
     */
    public Brush getStripBrush() {
        return stripBrush;
    }

    private Brush stripBrush = new SolidColorBrush(0x10FFFFFF);
    protected final static String stripBrushPropertyName = "StripBrush";

    /**
     * Sets the {@link Brush} used to draw {@link Tick}'s and gridlines for major measurements along this axis.
     * 
     * @param value The new stroke {@link Brush} for major {@link Tick}'s.
     */
    public void setMajorBrush(Brush value) {
        if (majorBrush != value) {
            Object oldValue = majorBrush;
            majorBrush = value;
            onPropertyUpdate(majorBrushPropertyName, oldValue, value);
        }
    }

    /**
     * Gets the {@link Brush} used to draw {@link Tick}'s and gridlines for major measurements along this axis.
     * 
     * @return The current stroke {@link Brush} for major {@link Tick}'s.
     */
    public Brush getMajorBrush() {
        return majorBrush;
    }

    private Brush majorBrush = new SolidColorBrush(0xFF404040);
    protected final static String majorBrushPropertyName = "majorBrush";

    /**
     * Sets the thickness of the stroke that will be used to draw the {@link Tick}'s for major measurements along this axis.
     * 
     * @param value The new stroke thickness to draw {@link Tick}'s.
     */
    public void setMajorThickness(float value) throws IllegalArgumentException {
        // Zero is accepted and hides major ticks through majorPaint(). Negative, NaN and infinite
        // thicknesses throw.
        if (Float.isNaN(value) || Float.isInfinite(value) || value < 0)
            throw new IllegalArgumentException();
        if (majorThickness != value) {
            Object oldValue = majorThickness;
            majorThickness = value;
            onPropertyUpdate(majorThicknessPropertyName, oldValue, value);
        }
    }

    /**
     * Gets the thickness of the stroke that will be used to draw the {@link Tick}'s for major measurements along this axis.
     * 
     * @return The current stroke thickness to draw {@link Tick}'s.
     */
    public float getMajorThickness() {
        return majorThickness;
    }

    private float majorThickness = 2;
    protected final static String majorThicknessPropertyName = "majorThickness";

    /**
     * Sets an array of dash lengths representing an alternating pattern of on/off used to draw {@link Tick}'s and gridlines along
     * this axis for major measurements.
     * 
     * @param value The new dash lengths for major {@link Tick}'s and gridline cross-sections.
     */
    public void setMajorDashes(float[] value) {
        // Only a different array reference counts as a change and rebuilds the dash effect.
        if (majorDashes != value) {
            Object oldValue = majorDashes;
            majorDashes = value;
            onPropertyUpdate(majorDashesPropertyName, oldValue, value);
        }
    }

    /**
     * Gets an array of dash lengths representing an alternating pattern of on/off used to draw {@link Tick}'s and gridlines along
     * this axis for major measurements.
     * 
     * @return The current dash lengths for major {@link Tick}'s and gridline cross-sections.
     */
    public float[] getMajorDashes() {
        return majorDashes;
    }

    private float[] majorDashes;
    protected final static String majorDashesPropertyName = "MajorDashes";

    /**
     * Sets the {@link Brush} used to draw {@link Tick}'s and gridlines for minor measurements along this axis.
     * 
     * @param value The new stroke {@link Brush} for minor {@link Tick}'s.
     */
    public void setMinorBrush(Brush value) {
        if (minorBrush != value) {
            Object oldValue = minorBrush;
            minorBrush = value;
            onPropertyUpdate(minorBrushPropertyName, oldValue, value);
        }
    }

    /**
     * Gets the {@link Brush} used to draw {@link Tick}'s and gridlines for minor measurements along this axis.
     * 
     * @return The current stroke {@link Brush} for minor {@link Tick}'s.
     */
    public Brush getMinorBrush() {
        return minorBrush;
    }

    private Brush minorBrush = new SolidColorBrush(0xFF202020);
    protected final static String minorBrushPropertyName = "MinorBrush";

    /**
     * Sets the thickness of the stroke that will be used to draw the {@link Tick}'s and gridlines for minor measurements along this
     * axis.
     * 
     * @param value The new stroke thickness to draw {@link Tick}'s .
     */
    public void setMinorThickness(float value) throws IllegalArgumentException {
        if (Float.isNaN(value) || Float.isInfinite(value) || value < 0)
            throw new IllegalArgumentException();
        if (minorThickness != value) {
            Object oldValue = minorThickness;
            minorThickness = value;
            onPropertyUpdate(minorThicknessPropertyName, oldValue, value);
        }
    }

    /**
     * Gets the thickness of the stroke that will be used to draw the {@link Tick}'s and gridlines for minor measurements along this
     * axis.
     * 
     * @return The current stroke thickness to draw {@link Tick}'s.
     */
    public float getMinorThickness() {
        return minorThickness;
    }

    private float minorThickness = 1;
    protected final static String minorThicknessPropertyName = "MinorThickness";

    /**
     * Sets an array of dash lengths representing an alternating pattern of on/off used to draw {@link Tick}'s and gridlines along
     * this axis for minor measurements.
     * 
     * @param value The new dash lengths for minor {@link Tick}'s and gridlines cross-sections.
     */
    public void setMinorDashes(float[] value) {
        if (minorDashes != value) {
            Object oldValue = minorDashes;
            minorDashes = value;
            onPropertyUpdate(minorDashesPropertyName, oldValue, value);
        }
    }

    /**
     * Gets an array of dash lengths representing an alternating pattern of on/off used to draw {@link Tick}'s and gridlines along
     * this axis for minor measurements.
     * 
     * @return The current dash lengths for minor {@link Tick}'s and gridlines cross-sections.
     */
    public float[] getMinorDashes() {
        return minorDashes;
    }

    private float[] minorDashes = null;
    protected final static String minorDashesPropertyName = "MinorDashes";

    /**
     * Sets the text size in pixels units used to draw labels for each major {@link Tick} measurement along this axis.
     * 
     * @param value The new text size to use when drawing measurement labels in pixel units.
     */
    public void setLabelTextSize(float value) throws IllegalArgumentException {
        // A size of 0 is accepted and hides labels through labelPaint().
        if (Float.isNaN(value) || Float.isInfinite(value) || value < 0)
            throw new IllegalArgumentException();
        if (labelTextSize != value) {
            Object oldValue = labelTextSize;
            labelTextSize = value;
            onPropertyUpdate(labelTextSizePropertyName, oldValue, value);
        }
    }

    /**
     * Gets the text size in pixels units used to draw labels for each major {@link Tick} measurement along this axis.
     * 
     * @return The current text size to use when drawing measurement labels in pixel units.
     */
    public float getLabelTextSize() {
        return labelTextSize;
    }

    private float labelTextSize = 14;
    protected final static String labelTextSizePropertyName = "LabelTextSize";

    /**
     * Sets the typeface used to draw labels for each major {@link Tick} measurement along this axis.
     * 
     * @param value The new typeface to use when drawing measurement labels.
     */
    public void setLabelTypeface(Typeface value) {
        // Unlike the brushes, the typeface cannot be null, so getLabelTypeface() never returns
        // null.
        if (value == null)
            throw new IllegalArgumentException();
        if (labelTypeface != value) {
            Object oldValue = labelTypeface;
            labelTypeface = value;
            onPropertyUpdate(labelTypefacePropertyName, oldValue, value);
        }
    }

    /**
     * Gets the typeface used to draw labels for each major {@link Tick} measurement along this axis.
     * 
     * @return The current typeface to use when drawing measurement labels.
     */
    public Typeface getLabelTypeface() {
        return labelTypeface;
    }

    protected final static String labelTypefacePropertyName = "LabelTypeface";
    private Typeface labelTypeface = Typeface.DEFAULT;

    /**
     * Sets the {@link Brush} used to draw labels for each major {@link Tick} measurement along this axis.
     * 
     * @param value The new {@link Brush} to use when drawing measurement labels.
     */
    public void setLabelBrush(Brush value) {
        if (labelBrush != value) {
            Object oldValue = labelBrush;
            labelBrush = value;
            onPropertyUpdate(labelBrushPropertyName, oldValue, value);
        }
    }

    /**
     * Gets the {@link Brush} used to draw labels for each major {@link Tick} measurement along this axis.
     * 
     * @return The current {@link Brush} to use when drawing measurement labels.
     */
    public Brush getLabelBrush() {
        return labelBrush;
    }

    private Brush labelBrush = new SolidColorBrush(0xFFFFFFFF);
    protected final static String labelBrushPropertyName = "LabelBrush";

    /**
     * Sets the gravity of labels for major tick measurements along this axis. This value determines where to draw the label rect
     * relative to the major tick location.
     * 
     * @param value The new gravity type.
     */
    public void setLabelGravity(AxisLabelGravityType value) {
        if (labelGravity != value) {
            Object oldValue = labelGravity;
            labelGravity = value;
            onPropertyUpdate(labelGravityPropertyName, oldValue, value);
        }
    }

    /**
     * Gets the gravity of labels for major tick measurements along this axis. This value determines where to draw the label rect
     * relative to the major tick location.
     * 
     * @return The current gravity type.
     */
    public AxisLabelGravityType getLabelGravity() {
        return labelGravity;
    }

    private AxisLabelGravityType labelGravity = AxisLabelGravityType.CENTER;
    protected final static String labelGravityPropertyName = "labelGravity";

    /**
     * Sets whether the measurements along this axis will appear increasing in the opposite direction.
     * 
     * @param value The new inverted state to set for this axis.
     */
    public void setInverted(boolean value) {
        if (value != inverted) {
            Object oldValue = inverted;
            inverted = value;
            onPropertyUpdate(invertedPropertyName, oldValue, value);
        }
    }

    /**
     * Gets whether the measurements along this axis will appear increasing in the opposite direction.
     * 
     * @return The current inverted state set for this axis.
     */
    public boolean isInverted() {
        return inverted;
    }

    private boolean inverted = false;
    protected final static String invertedPropertyName = "inverted";

    /**
     * The chart set here is the one that requestRedraw invalidates and whose plot area positions
     * the shaders. Brush shaders need it to be non-null.
     */
    protected void setChartView(DataChart value) {
        if (dataChart != value) {
            Object oldValue = dataChart;
            dataChart = value;
            onPropertyUpdate(chartViewPropertyName, oldValue, value);
        }
    }

    public DataChart dataChart() {
        return dataChart;
    }

    private DataChart dataChart = null;
    protected final static String chartViewPropertyName = "DataChart";

    /**
     * Scales a value within the data value range to a pixel position relative to the plot area along this axis.
     * 
     * @param value The data value to be scaled to a pixel position.
     * @param plotAreaRect The pixel area to draw the scaled pixel position within.
     * @param canvasRect The canvas rect of the {@link DataChart} being drawn.
     * @return The scaled pixel position of the data value.
     */
    public abstract float scaledPosition(float value, RectF plotAreaRect, RectF canvasRect);

    /**
     * Scales a value within the data value range to a pixel position relative to the plot area along this axis.
     * 
     * @param value The data value to be scaled to a pixel position.
     * @return The scaled pixel position of the data value.
     */
    public abstract float scaledValue(float value);

    /**
     * Scales a relative pixel position along this axis to a value within the data value range of this axis.
     * 
     * @param pos The relative pixel position to be scaled to a relative value.
     * @param plotAreaRect The pixel area relative to this axis to scale within.
     * @param canvasRect The canvas rect of the {@link DataChart} being drawn.
     * @return The relative value corresponding to the relative pixel position.
     */
    public abstract float unscaledPosition(float pos, RectF plotAreaRect, RectF canvasRect);

    /**
     * Scales a relative pixel position along this axis to a value within the data value range of this axis.
     * 
     * @param pos The relative pixel position to be scaled to a relative value.
     * @return The relative value corresponding to the relative pixel position.
     */
    public abstract float unscaledValue(float pos);

    /** Change the value range of this axis to cause {@link com.norvania.scales.IScaleable} series to be visible. */
    public abstract boolean doAutoRange();

    /** ********* External callbacks that must be called from underlying view ** */

    public void onPlotAreaUpdate(RectF oldPlotArea, RectF newPlotArea) {
        // A plot area change redraws at once, without a transition.
        requestRedraw(false);
    }

    public void onWindowUpdate(RectF oldWindow, RectF newWindow) {
        requestRedraw(false);
    }

    /**
     * An immediate request marks the state and posts an invalidate. Without an attached chart,
     * only the state changes and no redraw is scheduled until a chart is set.
     */
    protected void requestRedraw(boolean useTransition) {
        useTransition = false;
        if (useTransition) {
            // A pending transition is not restarted, so repeated requests keep the first start
            // time.
            if (interpolationState != InterpolationState.REQUESTED) {
                interpolationStart = System.currentTimeMillis();
                interpolationState = InterpolationState.REQUESTED;
                if (dataChart != null)
                    dataChart.postInvalidate();
            }
        } else {
            interpolationState = InterpolationState.IMMEDIATE;
            if (dataChart != null)
                dataChart.postInvalidate();
        }
    }

    /**
     * The transition state and start time are written by requestRedraw. The three frames are
     * rotated by onPrepareFrame and onInterpolateFrame.
     */
    protected InterpolationState interpolationState = InterpolationState.IDLE;
    protected long interpolationStart = 0;
    protected IFrame prevFrame = null;
    protected IFrame currFrame = null;
    protected IFrame nextFrame = null;

    /** ********* Callbacks from transition start ************ */

    public void onPrepareFrame(boolean inTransition) {
        // A transition keeps the old frame as the start and prepares a fresh target frame.
        // currFrame becomes a third frame that is blended between the two, so prevFrame and
        // nextFrame are never drawn directly.
        if (inTransition) {
            prevFrame = currFrame;
            currFrame = newFrame();
            nextFrame = newFrame();
            //prepare the next frame
            prepareFrame(nextFrame);
            // A blend at t = 0 makes currFrame match the old state, so the first drawn transition
            // frame shows no jump.
            onInterpolateFrame(0.0f, false);

        } else {
            // Without a transition, the current frame is refilled in place, and prevFrame and
            // nextFrame are left as they are.
            prepareFrame(currFrame);
        }
    }

    protected abstract void prepareFrame(IFrame next);

    /** ********* Callbacks from transition ************ */

    public void onInterpolateFrame(float t, boolean done) {
        // done swaps the target in as the current frame and drops both ends. A call with done
        // false is only meaningful after onPrepareFrame(true), which sets prevFrame and nextFrame.
        if (done) {
            prevFrame = null;
            currFrame = nextFrame;
            nextFrame = null;
        } else {
            currFrame.lerp(prevFrame, nextFrame, t);
        }
    }

    /** ********* Callbacks from draw transform ************ */
    public abstract void onDrawFrame(Canvas canvas);

    /**
     * Subclasses may override this to supply their own frame type. Every frame slot is created
     * through it.
     */
    protected IFrame newFrame() {
        return new AxisFrame();
    }

    protected void onPropertyUpdate(String name, Object oldValue, Object newValue) {
        super.onPropertyUpdate(name, oldValue, newValue);
        // Property names are compared by reference, so this matches only when callers pass these
        // constant fields themselves, not equal strings built elsewhere. Every setter in this
        // class passes its own constant.
        if (name == stripBrushPropertyName || name == majorBrushPropertyName || name == minorBrushPropertyName
            || name == labelBrushPropertyName) {
            // The shared listener moves from the replaced brush to the new one. Later edits to the
            // current brush then trigger a redraw, and a discarded brush no longer does. A null on
            // either side is skipped, because null brushes are allowed.
            Brush oldBrush = (Brush)oldValue;
            Brush newBrush = (Brush)newValue;
            if (oldBrush != null)
                oldBrush.removeListener(brushListener);
            if (newBrush != null)
                newBrush.addListener(brushListener);
            requestRedraw(false);
        }

        if (name == majorDashesPropertyName) {
            // The dash effect is built once, when the array reference changes. Editing the same
            // array in place after setting it leaves the old effect in use, because the setter's
            // reference check sees no change. A null array turns dashing off.
            majorPathEffect = (majorDashes != null) ? new DashPathEffect(majorDashes, 0) : null;
            requestRedraw(false);
        }

        if (name == minorDashesPropertyName) {
            // Like the major dashes, the effect only follows a new array reference. A null array
            // gives solid minor strokes.
            minorPathEffect = (minorDashes != null) ? new DashPathEffect(minorDashes, 0) : null;
            requestRedraw(false);
        }

        if (name == majorThicknessPropertyName || name == minorThicknessPropertyName) {
            requestRedraw(false);
        }

        if (name == labelTypefacePropertyName || name == labelTextSizePropertyName) {
            requestRedraw(false);
        }
    }

    /**
     * A single listener instance is kept so that removeListener receives the same object that
     * addListener registered.
     */
    private Brush.Listener brushListener = new Brush.Listener() {
        @Override
        public void onUpdate() {
            requestRedraw(false);
        }
    };

    /**
     * One matrix is shared by all paint methods and overwritten on each use.
     */
    protected Matrix matrix = new Matrix();

    /**
     * Returns a single reused Paint that is reconfigured on each call, so a caller must finish
     * with it before the next call. Null means no strip brush is set and nothing should be filled.
     */
    protected Paint stripPaint() {

        if (stripBrush != null) {
            stripPaint.setColor(stripBrush.getColor());
            stripPaint.setShader(stripBrush.getShader());
            stripPaint.setStrokeCap(Paint.Cap.BUTT);
            stripPaint.setStrokeJoin(Paint.Join.BEVEL);
            stripPaint.setStyle(Paint.Style.FILL);

            // The shared matrix is recomputed before each use, because all four paint methods
            // write into it.
            if (stripPaint.getShader() != null) {
                // The shader's local matrix maps the unit square onto the plot area, so shader
                // coordinates 0..1 span the plot area. With a plot area of (10, 20, 110, 220), the
                // point (0.5, 0.5) lands at (60, 120). A shader brush needs dataChart to be set,
                // because dataChart is dereferenced here.
                matrix.setRectToRect(new RectF(0, 0, 1, 1), dataChart.plotAreaRect(), Matrix.ScaleToFit.FILL);
                stripPaint.getShader().setLocalMatrix(matrix);
            }

            return stripPaint;
        }
        return null;
    }

    /**
     * The paint instances are final and reused, so the paint methods allocate no new Paint per
     * draw.
     */
    private final Paint stripPaint = new Paint();

    protected Paint majorPaint() {

        // Null is returned for a missing brush or a zero thickness, and callers skip the strokes.
        // On Android a stroke width of 0 draws a hairline, so this check makes 0 hide major ticks
        // instead.
        if (majorBrush != null && majorThickness > 0) {
            majorPaint.setColor(majorBrush.getColor());
            majorPaint.setShader(majorBrush.getShader());
            majorPaint.setStrokeWidth(majorThickness);
            majorPaint.setPathEffect(majorPathEffect);
            majorPaint.setStrokeCap(Paint.Cap.BUTT);
            majorPaint.setStrokeJoin(Paint.Join.BEVEL);
            majorPaint.setStyle(Paint.Style.STROKE);

            if (majorPaint.getShader() != null) {
                matrix.setRectToRect(new RectF(0, 0, 1, 1), dataChart.plotAreaRect(), Matrix.ScaleToFit.FILL);
                majorPaint.getShader().setLocalMatrix(matrix);
            }
            return majorPaint;
        }
        return null;
    }

    private final Paint majorPaint = new Paint();
    protected PathEffect majorPathEffect = null;

    protected Paint minorPaint() {

        // The same rules as for the major paint apply: a null brush or a thickness of 0 yields
        // null, so minor ticks and gridlines are skipped.
        if (minorBrush != null && minorThickness > 0) {
            minorPaint.setColor(minorBrush.getColor());
            minorPaint.setShader(minorBrush.getShader());
            minorPaint.setStrokeWidth(minorThickness);
            minorPaint.setPathEffect(minorPathEffect);
            minorPaint.setStrokeCap(Paint.Cap.BUTT);
            minorPaint.setStrokeJoin(Paint.Join.BEVEL);
            minorPaint.setStyle(Paint.Style.STROKE);

            if (minorPaint.getShader() != null) {
                matrix.setRectToRect(new RectF(0, 0, 1, 1), dataChart.plotAreaRect(), Matrix.ScaleToFit.FILL);
                minorPaint.getShader().setLocalMatrix(matrix);
            }

            return minorPaint;
        }
        return null;
    }

    protected PathEffect minorPathEffect = null;
    private final Paint minorPaint = new Paint();

    protected Paint labelPaint() {

        // A null label brush or a text size of 0 yields null, which hides the labels.
        if (labelBrush != null && labelTextSize > 0) {
            textPaint.setColor(labelBrush.getColor());
            textPaint.setShader(labelBrush.getShader());
            textPaint.setTextSize(labelTextSize);
            textPaint.setTypeface(labelTypeface);
            // The text paint keeps a fixed stroke width of 1, regardless of the tick thickness
            // settings.
            textPaint.setStrokeWidth(1);

            if (textPaint.getShader() != null) {
                matrix.setRectToRect(new RectF(0, 0, 1, 1), dataChart.plotAreaRect(), Matrix.ScaleToFit.FILL);
                textPaint.getShader().setLocalMatrix(matrix);
            }

            return textPaint;
        }
        return null;
    }

    private final Paint textPaint = new Paint();
}
