/*
 * Base view that draws a list of float values taken from a data source and animates between data
 * states through three reusable frames. Every setter stores its value and calls onPropertyUpdate,
 * which fires a property change and, for the data source, value member and value scale, rewires
 * the data source, its value column or the scale hooks. Data changes arrive in onDataUpdate, which
 * resizes the frames, refreshes the scale's auto range and requests a redraw. onDraw then runs a
 * small state machine that prepares frames, while a Ticker steps the interpolation. Subclasses
 * supply newFrame, prepareFrame and onDrawFrame, and must call ctor before any setter or listener
 * method.
 */
package com.norvania;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Interpolator;
import android.view.animation.OvershootInterpolator;

import com.norvania.data.FloatColumn;
import com.norvania.data.UniformDataSource;
import com.norvania.graphics.Brush;
import com.norvania.graphics.SolidColorBrush;
import com.norvania.motionframwork.IFrame;
import com.norvania.motionframwork.IMotionFramework.InterpolationState;
import com.norvania.scales.IScale;
import com.norvania.scales.IScaleable;
import com.norvania.scales.Scale;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.Observable;
import java.util.Observer;

/**
 * None of the constructors calls ctor, so a subclass must call it itself, after its own fields are
 * ready, because newFrame is called from there.
 */
public abstract class ValueListView extends View {
    ///////////////////////////////////////////////////////////////////
    public ValueListView(Context context) {
        super(context);
    }

    public ValueListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ValueListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    //! Constructor
    /*!
     * Sets up property change support, the animation frames and the
     * data source observer.
     *
     * @param context   The view context
     * @param attrs     The view attributes
     */
    protected void ctor(Context context, AttributeSet attrs) {
        // Until this runs, propertyChangeSupport is null, and every setter and listener method
        // would throw a NullPointerException.
        propertyChangeSupport = new PropertyChangeSupport(this);

        // newFrame is abstract, so the frame type is chosen by the subclass; onDataUpdate skips
        // frames that are still null.
        prevFrame = newFrame();
        currFrame = newFrame();
        nextFrame = newFrame();

        // forward data source changes to the view
        //
        uniformDataSource.addObserver(new Observer() {
            @Override
            public void update(Observable observable, Object o) {
                // The argument is cast without a check, so the data source is expected to send
                // UpdateArgs with every notification.
                onDataUpdate((UniformDataSource.UpdateArgs) o);
            }
        });
    }

    ///////////////////////////////////////////////////////////////////
    public void setInterpolator(Interpolator value) {
        if (interpolator != value) {
            Object oldValue = interpolator;

            interpolator = value;

            onPropertyUpdate(interpolatorPropertyName, oldValue, value);
        }
    }

    public Interpolator getInterpolator() { return interpolator; }

    // private data
    private Interpolator interpolator = new OvershootInterpolator(); //!< The cached interpolator
    /**
     * onPropertyUpdate compares property names by reference, so callers must pass these constants
     * (or equal literals, which Java interns).
     */
    protected static final String interpolatorPropertyName = "interpolator";

    ///////////////////////////////////////////////////////////////////
    //!< The duration of data interpolation in milliseconds.

    public void setInterpolationDuration(long value) {
        // A negative duration would make t negative in the ticker; zero is allowed, and then any
        // elapsed time divides to Infinity, clamps to 1 and ends the transition on the first tick.
        if (value < 0) {
            throw new IllegalArgumentException();
        }

        if (interpolationDuration != value) {
            Object oldValue = interpolationDuration;

            interpolationDuration = value;

            onPropertyUpdate(interpolationDurationPropertyName, oldValue, value);
        }
    }

    public long getInterpolationDuration() { return interpolationDuration; }

    // private data
    /*!
     * @brief The duration of data interpolation in milliseconds.
     *
     * Each animation frame will be interpolated over a duration that is
     * controlled by this property.
     */
    private long interpolationDuration = 1500; //!< For internal use only

    protected static final String interpolationDurationPropertyName = "interpolationDuration";

    ///////////////////////////////////////////////////////////////////
    public static final String brushPropertyName = "Brush";

    public void setBrush(Brush value) {
        if (brush != value) {
            Object oldValue = brush;

            brush = value;

            onPropertyUpdate(brushPropertyName, oldValue, value);
        }
    }

    public Brush getBrush() { return brush; }

    // private data
    private Brush brush = null; //!< The cached brush

    ///////////////////////////////////////////////////////////////////
    public static final String outlinePropertyName = "Outline";

    public void setOutline(Brush value) {
        if (outline != value) {
            Object oldValue = outline;

            outline = value;

            onPropertyUpdate(outlinePropertyName, oldValue, value);
        }
    }

    public Brush getOutline() { return outline; }

    // private data
    private Brush outline = new SolidColorBrush(Color.WHITE); //!< The cached outline brush.

    ///////////////////////////////////////////////////////////////////
    public static final String thicknessPropertyName = "thickness";

    public void setThickness(float value) {
        // Infinity passes this check, unlike in setLabelTextSize, which also rejects infinite
        // values.
        if ((value < 0.0) || Float.isNaN(value)) {
            throw new IllegalArgumentException();
        }

        if (thickness != value) {
            Object oldValue = thickness;

            thickness = value;

            onPropertyUpdate(thicknessPropertyName, oldValue, value);
        }
    }

    public float getThickness() { return thickness; }

    // private data
    private float thickness = 2.0f; //!< Cached thickness

    ///////////////////////////////////////////////////////////////////
    protected static final String labelTextSizePropertyName = "LabelTextSize";

    public void setLabelTextSize(float value) {
        if ((Float.isNaN(value)) || (Float.isInfinite(value)) || (value < 0.0f)) {
            throw new IllegalArgumentException();
        }

        if (labelTextSize != value) {
            Object oldValue = labelTextSize;

            labelTextSize = value;

            onPropertyUpdate(labelTextSizePropertyName, oldValue, value);
        }
    }

    public float getLabelTextSize() { return labelTextSize; }

    // private data
    private float labelTextSize = 14.0f; //!< Cached text size

    ///////////////////////////////////////////////////////////////////
    protected static final String labelTypefacePropertyName = "LabelTypeface";

    public void setLabelTypeface(Typeface value) {
        // Null is rejected here, while a null brush or formatter is accepted by the other setters.
        if (value == null) {
            throw new IllegalArgumentException();
        }

        if (labelTypeface != value) {
            Object oldValue = labelTypeface;

            labelTypeface = value;

            onPropertyUpdate(labelTypefacePropertyName, oldValue, value);
        }
    }

    public Typeface getLabelTypeface() { return labelTypeface; }

    private Typeface labelTypeface = Typeface.DEFAULT; //!< The cached typeface.

    ///////////////////////////////////////////////////////////////////
    protected static final String labelBrushPropertyName = "LabelBrush";

    public void setLabelBrush(Brush value) {
        if (labelBrush != value) {
            Object oldValue = labelBrush;

            labelBrush = value;

            onPropertyUpdate(labelBrushPropertyName, oldValue, value);
        }
    }

    public Brush getLabelBrush() { return labelBrush; }

    private Brush labelBrush = new SolidColorBrush(Color.WHITE); //!< The cached label brush

    ///////////////////////////////////////////////////////////////////
    //!< Establishes the view data source.

    public void setDataSource(Iterable value) {
        if (dataSource != value) {
            // The old value reported to listeners is read from the uniform data source, not from
            // the cached field, so it is the source actually in use.
            Iterable oldValue = uniformDataSource.getItemsSource();

            dataSource = value;

            onPropertyUpdate(dataSourcePropertyName, oldValue, value);
        }
    }

    public Iterable getDataSource() {
        return uniformDataSource.getItemsSource();
    }

    private Iterable dataSource = null; //!< The cached data source
    private static final String dataSourcePropertyName = "DataSource";

    ///////////////////////////////////////////////////////////////////

    public void setValueMember(String value) {
        // Strings are compared by reference, so an equal but distinct string still counts as a
        // change and re-registers the value column.
        if (value != valueMember) {
            String oldValue = valueMember;

            valueMember = value;

            onPropertyUpdate(valueMemberPropertyName, oldValue, value);
        }
    }

    public String getValueMember() { return valueMember; }


    ///////////////////////////////////////////////////////////////////
    public void setValueScale(Scale value) {
        if (valueScale != value) {
            Object oldValue = valueScale;

            valueScale = value;

            onPropertyUpdate(valueScalePropertyName, oldValue, value);
        }
    }

    public Scale getValueScale() { return valueScale; }


    ///////////////////////////////////////////////////////////////////

    public static final String labelFormatterPropertyName = "labelFormatter";

    public static interface LabelFormatter {
        String format(ValueListView vlv, Object o);
    }

    public void setLabelFormatter(LabelFormatter value) {
        if (labelFormatter != value) {
            Object oldValue = labelFormatter;

            labelFormatter = value;

            onPropertyUpdate(labelFormatterPropertyName, oldValue, value);
        }
    }

    public LabelFormatter getLabelFormatter() { return labelFormatter; }

    // private data
    private LabelFormatter labelFormatter = null;


    ///////////////////////////////////////////////////////////////////////
    // IScale-related things

    protected final IScale.Observer scaleObserver = new IScale.Observer() {
        public void update(IScale scale, Object o) {
            onScaleUpdate(scale);
        }
    };

    protected void onScaleUpdate(IScale scale) {}

    protected final IScaleable scaleable = new IScaleable() {
        // Scales call this to learn the extent of the data this view contributes.
        @Override
        public float[] range(IScale scale) {
            return onScaleRange(scale);
        }
    };

    protected float[] onScaleRange(IScale scale) {
        // Only the value scale gets a range, the value column's minimum and maximum; any other
        // scale, or no value member, yields null, which subclasses with more scales can extend by
        // overriding.
        return ((scale == valueScale) && (valueColumn != null) ?
            new float[] { valueColumn.minimum(), valueColumn.maximum() } : null);
    }


    //////////////////////////////////////////////////////////////////
    // Presentation data issues
    public void notifyDataAdd(int position, int count) {
        // These methods only update the uniform data source; the view reacts to them through the
        // observer that ctor registered.
        uniformDataSource.insert(position, count);
    }

    public void notifyDataRemove(int position, int count) {
        uniformDataSource.remove(position, count);
    }

    public void notifyDataUpdate(int position, int count) {
        uniformDataSource.update(position, count);
    }

    public void notifyDataReset() {
        uniformDataSource.reset();
    }

    protected final UniformDataSource uniformDataSource = new UniformDataSource();
    protected FloatColumn valueColumn;

    private PropertyChangeSupport propertyChangeSupport;


    public void addPropertyChangeListener(PropertyChangeListener listener) {
        propertyChangeSupport.addPropertyChangeListener(listener);
    }

    public void addPropertyChangeListener(String propertyName, PropertyChangeListener listener) {
        propertyChangeSupport.addPropertyChangeListener(propertyName, listener);
    }

    public void removePropertyChangeListener(PropertyChangeListener listener) {
        propertyChangeSupport.removePropertyChangeListener(listener);
    }

    public void removePropertyChangeListener(String propertyName, PropertyChangeListener listener) {
        propertyChangeSupport.removePropertyChangeListener(propertyName, listener);
    }

    /**
     * The change is broadcast before the view reacts, so listeners see the new value while the
     * data source, column and scale hooks are still wired to the old one.
     */
    protected void onPropertyUpdate(String propertyName, Object oldValue, Object newValue) {
        propertyChangeSupport.firePropertyChange(propertyName, oldValue, newValue);

        if (propertyName == dataSourcePropertyName) {
            uniformDataSource.setItemsSource(dataSource);
            return;
        }

        if (propertyName == valueMemberPropertyName) {
            // The old column is dropped before the new one is registered, so a view never reads
            // two value columns; a null member leaves valueColumn null, and onScaleRange then
            // gives no range.
            uniformDataSource.deregisterColumn(valueColumn);
            valueColumn = null;

            if (valueMember != null) {
                valueColumn = uniformDataSource.registerFloatColumn(valueMember);
            }

            // Synthesized update (a reset resizes the frames)
            //
            onDataUpdate(new UniformDataSource.UpdateArgs(UniformDataSource.ACTION_RESET, 0, 0));
            return;
        }

        if (propertyName == valueScalePropertyName) {
            Scale oldScale = (Scale) oldValue;
            Scale newScale = (Scale) newValue;

            // The observer and the scaleable move together, so the old scale stops both notifying
            // this view and asking it for a range.
            if (oldScale != null) {
                oldScale.removeObserver(scaleObserver);
                oldScale.removeScaleable(scaleable);
            }

            if (newScale != null) {
                newScale.addObserver(scaleObserver);
                newScale.addScaleable(scaleable);
            }

            return;
        }
    }

    private String valueMember;
    private static final String valueMemberPropertyName = "ValueMember";
    private Scale valueScale = null; //!< The cached value scale.
    protected static final String valueScalePropertyName = "ValueScale";

    protected void onDataUpdate(UniformDataSource.UpdateArgs updateArgs) {
        // Resize modifiable frames on 'reset'.

        switch (updateArgs.action()) {
            case UniformDataSource.ACTION_RESET:
                if (prevFrame != null) {
                    // Each frame is brought to the source size by trimming or padding at index 0;
                    // for a frame of 5 and a source of 3 this removes 2 and adds 0, and for a
                    // frame of 2 and a source of 6 it removes 0 and adds 4.
                    prevFrame.remove(0, Math.max(0, prevFrame.size() - uniformDataSource.size()));
                    prevFrame.add(0, Math.max(0, uniformDataSource.size() - prevFrame.size()));
                }

                if (currFrame != null) {
                    currFrame.remove(0, Math.max(0, currFrame.size() - uniformDataSource.size()));
                    currFrame.add(0, Math.max(0, uniformDataSource.size() - currFrame.size()));
                }

                if (nextFrame != null) {
                    nextFrame.remove(0, Math.max(0, nextFrame.size() - uniformDataSource.size()));
                    nextFrame.add(0, Math.max(0, uniformDataSource.size() - nextFrame.size()));
                }
                break;

            case UniformDataSource.ACTION_INSERT:
                // Inserts and removes are applied to every frame at the same position, so items
                // stay aligned across prev, curr and next for interpolation.
                if (prevFrame != null) prevFrame.add(updateArgs.position(), updateArgs.count());
                if (currFrame != null) currFrame.add(updateArgs.position(), updateArgs.count());
                if (nextFrame != null) nextFrame.add(updateArgs.position(), updateArgs.count());
                break;

            case UniformDataSource.ACTION_REMOVE:
                if (prevFrame != null) prevFrame.remove(updateArgs.position(), updateArgs.count());
                if (currFrame != null) currFrame.remove(updateArgs.position(), updateArgs.count());
                if (nextFrame != null) nextFrame.remove(updateArgs.position(), updateArgs.count());
                break;

            default:
                // No action required
                break;
        }

        // Recompute the value scale's auto range
        if (valueScale != null) {
            // The range is recomputed after the frames are resized, so the scale reflects the new
            // data before the transition is drawn.
            valueScale.doAutoRange();
        }

        requestRedraw(true);
    }


    ///////////////////////////////////////////////////////////////////
    protected void requestRedraw(boolean useTransitions) {
        if (useTransitions) {
            // While a request is pending, further requests leave the start time alone, so a burst
            // of data changes becomes one transition; a request made during an ACTIVE transition
            // restarts the clock.
            if (interpolationState != InterpolationState.REQUESTED) {
                interpolationStart = System.currentTimeMillis();
                interpolationState = InterpolationState.REQUESTED;

                postInvalidate();
            }
        } else {
            // An immediate request replaces any pending or running transition state; onDraw then
            // fills the current frame directly.
            interpolationState = InterpolationState.IMMEDIATE;

            postInvalidate();
        }
    }

    public abstract IFrame newFrame();

    /**
     * The ticker fires about every 100 ms and only does work while ACTIVE; onDraw is what switches
     * it on and off.
     */
    private final Ticker interpolationTicker = new Ticker(new Ticker.Listener() {
        public void onTick(float dt) {
            long now = System.currentTimeMillis();

            if (interpolationState == InterpolationState.ACTIVE) {
                // t is the elapsed share of the duration, capped at 1; with 1500 ms and 750 ms
                // elapsed, t is 0.5, and p is the interpolator's value for t, or t itself when no
                // interpolator is set.
                float t = Math.min((float) (now - interpolationStart) / interpolationDuration, 1.0f);
                float p = (interpolator != null ? interpolator.getInterpolation(t) : t);

                // The state becomes IDLE before the last step, so the redraw this tick posts draws
                // in QUALITY mode and disables the ticker.
                if (t == 1.0f) {
                    interpolationState = InterpolationState.IDLE;
                }

                onInterpolateFrame(p, t == 1.0f);

                postInvalidate();
            }
        }
    });

    private void onPrepareFrame(boolean useTransitions) {
        // Frames are reused by rotation rather than reallocated

        if (useTransitions) {
            // After this rotation prev holds the frame on screen, curr is scratch for the blend,
            // and next, the oldest frame, is refilled as the target by prepareFrame.
            IFrame tmp = prevFrame;

            prevFrame = currFrame;
            currFrame = nextFrame;
            nextFrame = tmp;

            prepareFrame(prevFrame, nextFrame);
            // Starting at p = 0 makes curr match prev, so the first drawn frame continues from
            // what was on screen.
            onInterpolateFrame(0.0f, false);
        } else {
            // Without a transition the current frame is filled in place, and prev and next are
            // left as they were.
            prepareFrame(prevFrame, currFrame);
        }
    }

    protected abstract void prepareFrame(IFrame prev, IFrame curr);

    public void onInterpolateFrame(float p, boolean isLast) {
        // On the last step the target frame becomes current by rotation instead of a blend, so the
        // final picture is exact whatever the interpolator returns at 1.
        if (isLast) {
            // Rotate the frames once interpolation has finished
            IFrame tmp = prevFrame;
            prevFrame = currFrame;
            currFrame = nextFrame;
            nextFrame = tmp;
        } else {
            // Interpolate current frame wrt previous and next
            currFrame.lerp(prevFrame, nextFrame, p);
        }
    }

    public abstract void onDrawFrame(Canvas canvas);

    protected InterpolationState interpolationState = InterpolationState.IDLE;
    protected long interpolationStart;
    protected IFrame prevFrame;
    protected IFrame currFrame;
    protected IFrame nextFrame;

    /**
     * The hint changes without a property-change event; onDraw sets it to PERFORMANCE while
     * animating and back to QUALITY otherwise.
     */
    public void setRenderingHint(RenderingHintType value) { renderingHint = value; }
    public RenderingHintType getRenderingHint() { return renderingHint; }

    private RenderingHintType renderingHint = RenderingHintType.QUALITY;

    //!< Called when the view is invalidated.
    /*!
     * This method uses a simple state machine to drive the rendering process.
     *
     * The \a interpolationState state variable can have the following values:
     * - \c REQUESTED indicating that an animation frame has been \a requested.
     * - \c ACTIVE indicating that an animation frame is being \a interpolated and \a rendered.
     * - \c IMMEDIATE indicating that an animation frame is being \a rendered immediately.
     * - \c IDLE indicating that no animation frame is being \a rendered and no current animation.
     */


    @Override
    protected void onDraw(Canvas canvas) {
        // A scale whose auto range has gone stale is brought up to date before any frame is
        // prepared or drawn.
        if ((valueScale != null) && !valueScale.autoRangeValid()) {
            valueScale.doAutoRange();
        }

        if (interpolationState == InterpolationState.REQUESTED) {
            setRenderingHint(RenderingHintType.PERFORMANCE);

            // Moving to ACTIVE before preparing means the same call draws the first interpolated
            // frame below.
            interpolationState = InterpolationState.ACTIVE;

            onPrepareFrame(true); // Apply request as data transition
        }

        if (interpolationState == InterpolationState.ACTIVE) {
            onDrawFrame(canvas); // The current interpolated frame
        } else {
            if (interpolationState == InterpolationState.IMMEDIATE) {
                onPrepareFrame(false); // Apply request as data reset
                interpolationState = InterpolationState.IDLE;
            }

            setRenderingHint(RenderingHintType.QUALITY);

            onDrawFrame(canvas); // Apply request as update in place
        }

        // setEnabled does nothing when the value is unchanged, so calling it on every draw only
        // starts or stops the ticker when ACTIVE begins or ends.
        interpolationTicker.setEnabled(interpolationState == InterpolationState.ACTIVE);
    }
}
