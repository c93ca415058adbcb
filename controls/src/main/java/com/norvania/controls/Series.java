package com.norvania.controls;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;

import com.norvania.RenderingHintType;
import com.norvania.data.UniformDataSource;
import com.norvania.graphics.Brush;
import com.norvania.graphics.SolidColorBrush;
import com.norvania.motionframwork.IFrame;
import com.norvania.motionframwork.IMotionFramework;
import com.norvania.scales.IScale;
import com.norvania.scales.IScaleable;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

public abstract class Series implements IScaleable, IMotionFramework
{

    protected Series() {
        // This runs before any subclass field initializers, so newFrame must not depend on
        // subclass fields. uniformDataSource is already set, because this class's field
        // initializers run before the constructor body.
        currFrame = newFrame();
        //forward data source changes to the derived class
        uniformDataSource.addObserver(new Observer() {
            @Override
            public void update(Observable observable, Object data) {
                // The data source is expected to pass UpdateArgs, and any other payload fails this
                // cast.
                onDataUpdate((UniformDataSource.UpdateArgs) data);
            }
        });
    }

    //-------------------------------------------------------------------
    // Brush property
    //-------------------------------------------------------------------

    //this marks the brush that defines the plot color of the series 
    //that has been set explicitly by the caller
    //if none has been set explicitly it is null
    private Brush brush = null;

    public static final String brushPropertyName = "Brush";

    public void setBrush(Brush newValue) {
        if (brush != newValue) {
            Object oldValue = brush;
            brush = newValue;
            onPropertyUpdate(brushPropertyName, oldValue, newValue);
        }
    }

    public Brush getBrush() {
        return brush;
    }

    //-------------------------------------------------------------------
    // Thickness property
    //-------------------------------------------------------------------

    //this is in pixels
    private float thickness = 2f;

    public static final String thicknessPropertyName = "thickness";

    public void setThickness(float newValue) {
        // NaN needs its own check because NaN < 0 is false. Zero and positive infinity are
        // accepted.
        if (newValue < 0 || Float.isNaN(newValue))
            throw new IllegalArgumentException();
        if (thickness != newValue) {
            Object oldValue = thickness;
            thickness = newValue;
            onPropertyUpdate(thicknessPropertyName, oldValue, newValue);
        }
    }

    public float getThickness() { return thickness; }

    //-------------------------------------------------------------------
    // Dashes property
    //-------------------------------------------------------------------
    
    /**
     * array of intervals for dashes
     * the first number is the length of the dash
     * the next number is the length of the space
     */
    private float[] dashes = null;
    
    public static final String dashesPropertyName = "Dashes";
    
    public void setDashes(float[] newValue) {
        if (dashes != newValue) {
            Object oldValue = dashes;
            dashes = newValue;
            onPropertyUpdate(dashesPropertyName, oldValue, newValue);
        }
    }

    public float[] getDashes() { return dashes; }

    private DashPathEffect dashPathEffect = null;
    
    //-------------------------------------------------------------------
    // Outline property
    //-------------------------------------------------------------------

    public static final String outlinePropertyName = "Outline";

    //defaults to white
    private Brush outline = new SolidColorBrush(Color.WHITE);

    public void setOutline(Brush newValue) {
        if (outline != newValue) {
            Object oldValue = outline;
            outline = newValue;
            onPropertyUpdate(outlinePropertyName, oldValue, newValue);
        }
    }

    public Brush getOutline() {
        return outline;
    }

    //-------------------------------------------------------------------
    // TrendlineType property
    //-------------------------------------------------------------------

    public static final String trendlineTypePropertyName = "trendlineType";

    protected TrendlineType trendlineType = TrendlineType.NONE;

    public void setTrendlineType(TrendlineType newValue) {
        // Unlike the other properties, null is rejected here; NONE is the way to turn the
        // trendline off.
        if (newValue == null)
            throw new IllegalArgumentException();
        if (trendlineType != newValue) {
            Object oldValue = trendlineType;
            trendlineType = newValue;
            onPropertyUpdate(trendlineTypePropertyName, oldValue, newValue);
        }
    }

    public TrendlineType getTrendlineType() {return trendlineType;}

    //-------------------------------------------------------------------
    // TrendlineBrush property
    //-------------------------------------------------------------------

    public static final String trendlineBrushPropertyName = "trendlineBrush";

    private Brush trendlineBrush = new SolidColorBrush(Color.WHITE);

    public void setTrendlineBrush(Brush newValue) {
        if (trendlineBrush != newValue) {
            Object oldValue = trendlineBrush;
            trendlineBrush = newValue;
            onPropertyUpdate(trendlineBrushPropertyName, oldValue, newValue);
        }
    }

    public Brush getTrendlineBrush() {return trendlineBrush;}

    //-------------------------------------------------------------------
    // TrendlineThickness property
    //-------------------------------------------------------------------

    public static final String trendlineThicknessPropertyName = "trendlineThickness";

    private float trendlineThickness = 2f;

    public void setTrendlineThickness(float newValue) {
        if (newValue < 0 || Float.isNaN(newValue))
            throw new IllegalArgumentException();
        if (trendlineThickness != newValue) {
            Object oldValue = trendlineThickness;
            trendlineThickness = newValue;
            onPropertyUpdate(trendlineThicknessPropertyName, oldValue, newValue);
        }
    }

    public float getTrendlineThickness() { return trendlineThickness; }

    //-------------------------------------------------------------------
    // TrendlineDashes property
    //-------------------------------------------------------------------
    
    /**
     * array of intervals for dashes
     * the first number is the length of the dash
     * the next number is the length of the space
     */
    private float[] trendlineDashes = null;
    
    public static final String trendlineDashesPropertyName = "trendlineDashes";
    
    public void setTrendlineDashes(float[] newValue) {
        if (trendlineDashes != newValue) {
            Object oldValue = trendlineDashes;
            trendlineDashes = newValue;
            onPropertyUpdate(trendlineDashesPropertyName, oldValue, newValue);
        }
    }

    public float[] getTrendlineDashes() { return trendlineDashes; }

    private DashPathEffect trendlineDashPathEffect = null;
    
    //-------------------------------------------------------------------
    // MarkerBrush property
    //-------------------------------------------------------------------

    public static final String markerBrushPropertyName = "markerBrush";

    //this marks the brush that defines the marker color of the series
    //that has been set explicitly by the caller
    //if none has been set explicitly it is null
    private Brush markerBrush = null;

    public void setMarkerBrush(Brush newValue) {
        if (markerBrush != newValue) {
            Object oldValue = markerBrush;
            markerBrush = newValue;
            onPropertyUpdate(markerBrushPropertyName, oldValue, newValue);
        }
    }

    public Brush getMarkerBrush() {return markerBrush;}

    //-------------------------------------------------------------------
    // MarkerOutline property
    //-------------------------------------------------------------------

    public static final String markerOutlinePropertyName = "markerOutline";

    //defaults to black
    private Brush markerOutline = new SolidColorBrush(Color.BLACK);

    public void setMarkerOutline(Brush newValue) {
        if (markerOutline != newValue) {
            Object oldValue = markerOutline;
            markerOutline = newValue;
            onPropertyUpdate(markerOutlinePropertyName, oldValue, newValue);
        }
    }

    public Brush getMarkerOutline() {return markerOutline; }

    //-------------------------------------------------------------------
    // DataSource property
    //-------------------------------------------------------------------

    protected static final String dataSourcePropertyName = "DataSource";

    private Iterable dataSource = null;

    //the datasource for this series.
    // If set, the series will set its own data source as well.
    public void setDataSource(Iterable newValue) {
        if (dataSource != newValue) {
            // The change check uses the local field, but the old value reported is the one held by
            // the uniform data source. The new value reaches the uniform data source in
            // onPropertyUpdate, after the listeners are told.
            Iterable oldValue = uniformDataSource.getItemsSource();
            dataSource = newValue;
            onPropertyUpdate(dataSourcePropertyName, oldValue, newValue);
        }
    }
    /**
     * Returns the uniform data source's items source, not the field set above.
     */
    public Iterable getDataSource() {
        return uniformDataSource.getItemsSource();
    }

    public void notifyDataAdd(int position, int count) {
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

    //-------------------------------------------------------------------
    // MissingValueType property
    //-------------------------------------------------------------------

    protected static final String missingValueTypePropertyName = "MissingValueType";

    private MissingValueType missingValueType = MissingValueType.GAP;

    public void setMissingValueType(MissingValueType newValue) {
        if (missingValueType != newValue) {
            Object oldValue = missingValueType;
            missingValueType = newValue;
            onPropertyUpdate(missingValueTypePropertyName, oldValue, newValue);
        }
    }
    public MissingValueType getMissingValueType() { return missingValueType; }

    //-------------------------------------------------------------------
    // DataChart property
    //-------------------------------------------------------------------

    protected static final String chartViewPropertyName = "DataChart";

    void setChart(DataChart newValue) {
        if (dataChart != newValue) {
            DataChart oldValue = dataChart;
            dataChart = newValue;
            onPropertyUpdate(chartViewPropertyName, oldValue, newValue);
        }
    }

    public DataChart dataChart() {
        return dataChart;
    }

    private DataChart dataChart;

    //-------------------------------------------------------------------
    // Slot property
    //-------------------------------------------------------------------

    //index of this series in the chart, used to pick a brush from the palette
    protected static final String slotPropertyName = "Slot";

    /**
     * -1 means no slot has been assigned yet, which leaves brushPaint without a palette colour.
     */
    private int slot = -1;

    void setSlot(int newValue) {
        if (slot != newValue) {
            Object oldValue = slot;
            slot = newValue;
            onPropertyUpdate(slotPropertyName, oldValue, newValue);
        }
    }

    public int slot() {
        return slot;
    }

    //-------------------------------------------------------------------
    // methods for derived classes
    //-------------------------------------------------------------------

    public abstract int dataPoint(PointF position);

    protected abstract void onScaleUpdate(IScale scale);
    /**
     * Kept in a final field so the same instance can later be used to unregister from a scale.
     */
    final protected IScale.Observer scaleObserver = new IScale.Observer() {
        @Override
        public void update(IScale scale, Object data) {
            onScaleUpdate(scale);
        }
    };

    protected abstract void onDataUpdate(UniformDataSource.UpdateArgs updateArgs);

    protected UniformDataSource uniformDataSource = new UniformDataSource();

    //-------------------------------------------------------------------
    // DataChart called when window changes
    //-------------------------------------------------------------------

    public void onPlotAreaUpdate(RectF oldPlotArea, RectF newPlotArea) {
        // Only the shader mapping is recomputed here; no redraw is requested.
        updateShaderMatrix();
    }

    public void onWindowUpdate(RectF oldWindow, RectF newWindow) {
        updateShaderMatrix();
    }

    //-------------------------------------------------------------------
    // property change listeners
    //-------------------------------------------------------------------

    private PropertyChangeSupport propertyChangeSupport =  new PropertyChangeSupport(this);

    /**
     * Registers a {@code PropertyChangeListener} to be notified of change events on all properties.
     */
    public void addPropertyChangeListener(PropertyChangeListener propertyChangeListener) {
        propertyChangeSupport.addPropertyChangeListener(propertyChangeListener);
    }

    /**
     * Registers a {@code PropertyChangeListener} to be notified of change events on a specific property.
     *
     * @param propertyName The property to be notified of.
     * @param propertyChangeListener The object to be notified.
     */
    public void addPropertyChangeListener(String propertyName, PropertyChangeListener propertyChangeListener) {
        propertyChangeSupport.addPropertyChangeListener(propertyName, propertyChangeListener);
    }

    /**
     * Unregisters a {@code PropertyChangeListener} from receiving notifications of change events on the property.
     *
     * @param propertyChangeListener The object to be unregistered.
     */
    public void removePropertyChangeListener(PropertyChangeListener propertyChangeListener) {
        propertyChangeSupport.removePropertyChangeListener(propertyChangeListener);
    }

    /**
     * Unregisters a {@code PropertyChangeListener} from receiving notifications of change events on a specific property.
     *
     * @param propertyName The property to be notified of.
     * @param propertyChangeListener The object to be unregistered.
     */
    public void removePropertyChangeListener(String propertyName, PropertyChangeListener propertyChangeListener) {
        propertyChangeSupport.removePropertyChangeListener(propertyName, propertyChangeListener);
    }

    //-------------------------------------------------------------------
    //handle property change
    //-------------------------------------------------------------------
    protected void onPropertyUpdate(final String propertyName, Object oldValue, Object newValue) {
        // Listeners are told first, so at that moment the items source, the dash effects and the
        // shader matrix still hold their old state.
        propertyChangeSupport.firePropertyChange(propertyName, oldValue, newValue);
        // Property names are compared by reference, so only the static name constants match here.
        // An equal string built elsewhere falls through every branch and only reaches the
        // listeners.
        if (propertyName == dataSourcePropertyName) {
            uniformDataSource.setItemsSource((Iterable)newValue);
        }
        if (propertyName == chartViewPropertyName) {
            updateShaderMatrix();
            requestRedraw(false);
        }
        if (propertyName == slotPropertyName) {
            requestRedraw(false);
        }
        // The listener moves from the old brush to the new one, so a replaced brush no longer
        // triggers redraws of this series.
        if (propertyName == brushPropertyName || propertyName == outlinePropertyName) {
            Brush oldBrush = (Brush) oldValue;
            Brush newBrush = (Brush) newValue;
            if (oldBrush != null) {
                oldBrush.removeListener(brushListener);
            }
            if (newBrush != null) {
                newBrush.addListener(brushListener);
            }
            requestRedraw(false);
        }
        if (propertyName == thicknessPropertyName) {
            requestRedraw(false);
        }
        if (propertyName == dashesPropertyName) {
            // A null array clears the dash effect, which gives a solid line.
            dashPathEffect = dashes != null ? new DashPathEffect(dashes, 0f) : null;
            requestRedraw(false);
        }
        if (propertyName == trendlineThicknessPropertyName) {
            requestRedraw(false);
        }
        if (propertyName == trendlineDashesPropertyName) {
            // A null array clears the trendline dash effect, which gives a solid trendline.
            trendlineDashPathEffect = trendlineDashes != null ? new DashPathEffect(trendlineDashes, 0f) : null;
            requestRedraw(false);
        }
    }

    //schedules a redraw of the owning chart
    protected void requestRedraw(boolean useTransitions) {
        //ignore requests to redraw if we are already waiting for one
        if (useTransitions) {
            // A redraw already waiting for a transition keeps its original start time, so repeated
            // requests do not restart the animation clock.
            if (interpolationState != InterpolationState.REQUESTED) {
                interpolationStart = System.currentTimeMillis();
                interpolationState = InterpolationState.REQUESTED;
                if (dataChart != null) {
                    dataChart.postInvalidate();
                }
            }
        } else {
            // An immediate request overrides a pending transition. Without a chart the state still
            // changes but nothing is invalidated.
            interpolationState = InterpolationState.IMMEDIATE;
            if (dataChart != null) {
                dataChart.postInvalidate();
            }
        }
    }

    protected InterpolationState interpolationState = InterpolationState.IDLE;
    protected long interpolationStart = 0;

    //-------------------------------------------------------------------
    //IMotionFramework methods
    //-------------------------------------------------------------------
    protected IFrame prevFrame;
    protected IFrame currFrame;
    protected IFrame nextFrame;

    public void onPrepareFrame(boolean forInterpolation) {
        if (forInterpolation) {
            prevFrame = currFrame;  //this becomes the prev position we lerp from
            currFrame = newFrame(); //receives the interpolated frame
            nextFrame = newFrame(); //now has the final snapshot for the current data
            prepareFrame(prevFrame, nextFrame);
            // Fills currFrame for the start of the interpolation before any step arrives.
            onInterpolateFrame(0, false);
        } else {
            // prevFrame is null at first and after a finished interpolation, so prepareFrame must
            // accept a null prev.
            prepareFrame(prevFrame, currFrame);
        }
    }

    protected Bitmap bitmap = null;

    protected abstract IFrame newFrame();
    protected abstract void prepareFrame(IFrame prev, IFrame next);

    //steps through the interpolation
    //p tells how much of the way we are through the interpolation
    public void onInterpolateFrame(float p, boolean doneInterpolation) {
        // Once done, the final snapshot becomes current and the other two frames are dropped.
        // Because prevFrame and nextFrame are then null, another lerp needs onPrepareFrame(true)
        // first.
        if (doneInterpolation) {
            prevFrame = null;
            currFrame = nextFrame;
            nextFrame = null;
        } else {
            currFrame.lerp(prevFrame, nextFrame, p);
        }
    }

    public abstract void onDrawFrame(Canvas canvas);

    //-------------------------------------------------------------------
    // RenderingHintType property
    //-------------------------------------------------------------------
    private RenderingHintType renderingHintType = RenderingHintType.QUALITY;

    /**
     * Sends no property event and requests no redraw; the hint is applied when a paint is next
     * built. Any value other than QUALITY, null included, turns antialiasing off.
     */
    public void setRenderingHint(RenderingHintType renderingHintType) {
        this.renderingHintType = renderingHintType;
    }

    //-------------------------------------------------------------------
    // set up all the paints we need to use
    //-------------------------------------------------------------------

    //this gets called when the bound brush changes
    private Brush.Listener brushListener = new Brush.Listener() {
        @Override
        public void onUpdate() {
            // Changes to a bound brush redraw immediately, without a transition.
            requestRedraw(false);
        }
    };

    /**
     * maps the unit square of the chart window onto the plot area for the shaders
     */
    private void updateShaderMatrix() {
        // Both rectangles are read from the owning chart; a series taken off its chart keeps the
        // matrix as it was.
        if (dataChart() == null) {
            return;
        }
        RectF bounds = dataChart().getWindow();
        RectF plotRect = dataChart().plotAreaRect();
        // An empty or missing window or plot area leaves the matrix as it was, which is identity
        // until the first successful update. This also avoids dividing by a zero width or height.
        if (bounds != null && !bounds.isEmpty() && plotRect != null && !plotRect.isEmpty()) {
            //create a canonical rectangle to scale up
            RectF baseRect = new RectF(0f, 0f, 1f, 1f);
            // Worked example: take a window with left 0.25, top 0, width 0.5 and height 1, on a
            // 400 by 300 plot area at 0,0. The X scale is 800 and the Y scale 300, so the unit
            // square maps to x -200..600 and y 0..300. Only the 0.25..0.75 span of a shader then
            // lands inside the plot area.
            float canonicalXScale = plotRect.width() / bounds.width();
            float canonicalYScale = plotRect.height() / bounds.height();
            //where the unit square of the window lands in plot area coordinates
            float canonicalXDisplacement = plotRect.left + (0 - bounds.left) * canonicalXScale;
            float canonicalYDisplacement = plotRect.top + (0 - bounds.top) * canonicalYScale;
            float baseXDisplacement = plotRect.left + (1 - bounds.left) * canonicalXScale;
            float baseYDisplacement = plotRect.top + (1 - bounds.top) * canonicalYScale;
            RectF canonizedMapRect = new RectF(canonicalXDisplacement,
                                               canonicalYDisplacement,
                                               baseXDisplacement,
                                               baseYDisplacement);
            //and now we know the transformation between this new rect and baseRect
            shaderMatrix.setRectToRect(baseRect, canonizedMapRect, Matrix.ScaleToFit.FILL);
        }
    }

    //This matrix is used to convert ('unroll') the shader into the current coordinate system
    //for the current scale, so gradients follow the values on the axes.
    private final Matrix shaderMatrix = new Matrix();

    //uses the brush if set, otherwise the palette entry for this slot
    protected Paint brushPaint() {
        Brush brush = getBrush();
        if (brush == null) {
            //reference to the owning datachart
            DataChart dataChart = dataChart();
            //the colors to soak up
            List<Brush> palette = dataChart.getPalette();
            //the offset determines where we start using the color list
            int slot = slot();
            // Without an explicit brush, the slot picks a palette entry and wraps around: slot 5
            // with three palette brushes uses index 2. Slot -1 (the unassigned default) and an
            // empty palette give no brush.
            if (palette == null || palette.size() <= 0 || slot < 0)
                brush = null;
            else
                brush = palette.get(slot() % palette.size());
        }
        // With no brush, the shared paint is returned untouched and keeps whatever settings the
        // last call left on it.
        if (brush != null) {
            brushPaint.setColor(brush.getColor());
            brushPaint.setShader(brush.getShader());
            brushPaint.setStrokeWidth(thickness);
            brushPaint.setAntiAlias(renderingHintType == RenderingHintType.QUALITY);
            brushPaint.setPathEffect(dashPathEffect);
            brushPaint.setStrokeCap(Paint.Cap.BUTT);
            brushPaint.setStrokeJoin(Paint.Join.BEVEL);
            if (brushPaint.getShader() != null) {
                brushPaint.getShader().setLocalMatrix(shaderMatrix);
            }
        }
        return brushPaint;
    }
    /**
     * One Paint is reused and rewritten on every call, so callers should not keep it across calls
     * and expect its settings to stay.
     */
    private Paint brushPaint = new Paint();

    //this is pure derived from outline
    protected Paint outlinePaint() {
        // Returns null when no outline brush is set, so callers must check before drawing.
        Brush outline = getOutline();
        if (outline != null) {
            outlinePaint.setColor(outline.getColor());
            outlinePaint.setShader(outline.getShader());
            // The outline uses the series thickness and dash pattern, so it follows the main
            // line's stroke.
            outlinePaint.setStrokeWidth(thickness);
            outlinePaint.setAntiAlias(renderingHintType == RenderingHintType.QUALITY);
            outlinePaint.setPathEffect(dashPathEffect);
            outlinePaint.setStrokeCap(Paint.Cap.BUTT);
            outlinePaint.setStrokeJoin(Paint.Join.BEVEL);
            if (outlinePaint.getShader() != null) {
                outlinePaint.getShader().setLocalMatrix(shaderMatrix);
            }
            return  outlinePaint;
        } else {
            return null;
        }
    }
    private Paint outlinePaint = new Paint();

    //null when no trendline brush is set
    protected Paint trendlinePaint() {
        Brush trendlineBrush = getTrendlineBrush();
        if (trendlineBrush != null) {
            trendlinePaint.setColor(trendlineBrush.getColor());
            trendlinePaint.setShader(trendlineBrush.getShader());
            trendlinePaint.setStrokeWidth(trendlineThickness);
            trendlinePaint.setAntiAlias(renderingHintType == RenderingHintType.QUALITY);
            trendlinePaint.setPathEffect(trendlineDashPathEffect);
            trendlinePaint.setStrokeCap(Paint.Cap.BUTT);
            trendlinePaint.setStrokeJoin(Paint.Join.BEVEL);
            // Only the trendline paint forces stroke style. brushPaint and outlinePaint leave the
            // style as the caller set it, which is FILL on a fresh Paint.
            trendlinePaint.setStyle(Paint.Style.STROKE);
            if (trendlinePaint.getShader() != null) {
                trendlinePaint.getShader().setLocalMatrix(shaderMatrix);
            }
            return trendlinePaint;
        } else {
            return null;
        }
    }
    private Paint trendlinePaint = new Paint();

}
