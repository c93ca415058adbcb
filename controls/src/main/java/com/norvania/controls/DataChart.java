/*
 * Draws a list of series against a list of scales through a viewing window, which is a
 * sub-rectangle of the unit square 0..1 in world coordinates. Scroll and pinch build a new window
 * and pass it to suggestWindow, which fits it into the unit square; setWindow then tells each
 * series and Axis and requests a redraw. A fling starts a ticker that moves the window's centre
 * with an exponentially decaying velocity. layout cuts axis label strips off the view bounds to
 * get the plot area. onDraw auto-ranges the scales, draws series and axes in the order the grid
 * setting picks, and keeps the interpolation ticker running while any series or axis animates.
 */
package com.norvania.controls;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.animation.Interpolator;
import android.view.animation.OvershootInterpolator;

import com.norvania.ObservableList;
import com.norvania.ObservableList.CollectionChangedArgs;
import com.norvania.RenderingHintType;
import com.norvania.Ticker;
import com.norvania.data.UniformDataSource;
import com.norvania.graphics.Brush;
import com.norvania.graphics.GradientBrush;
import com.norvania.graphics.LinearGradientBrush;
import com.norvania.motionframwork.IMotionFramework.InterpolationState;
import com.norvania.scales.IScale;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

public final class DataChart extends View {
    /**
     * Listeners get onWindowChanged after each scroll or pinch step that moves the window and
     * after each fling tick; the list allows duplicates, so a listener added twice is called
     * twice.
     */
    private List<WindowListener> windowListeners = new ArrayList<DataChart.WindowListener>();

    public void addWindowListener(WindowListener value) {
        windowListeners.add(value);
    }

    public void removeWindowListener(WindowListener value) {
        windowListeners.remove(value);
    }

    public static interface WindowListener {
        public void onWindowChanging(DataChart chart);
        public void onWindowChanged(DataChart chart);
    }

    public DataChart(Context context) {
        super(context);

        ctor(context, null);
    }

    public DataChart(Context context, AttributeSet attrs) {
        super(context, attrs);

        ctor(context, attrs);
    }

    public DataChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        ctor(context, attrs);
    }

    /**
     * Shared by all three constructors; field initializers have already run, so gestureListener,
     * scaleGestureListener and both observable lists exist here.
     */
    private void ctor(Context context, AttributeSet attrs) {
        gestureDetector = new GestureDetector(context, gestureListener);
        scaleGestureDetector = new ScaleGestureDetector(context, scaleGestureListener);

        // ARGB base colours, each turned into one gradient brush of the default palette.
        int[] colors = new int[] {
	        0xff50a8be,
	        0xfffc6754,
	        0xffedb22c,
	        0xff3c6399,
	        0xff91af49,
	        0xff91af49
        };
        
        // Must be created before setPalette below, because every setter reports its change through
        // onPropertyUpdate, which uses this object.
        propertyChangeSupport = new PropertyChangeSupport(this);

        // Each add, remove or replace in the series list goes to onSeriesUpdate, which hands out
        // slot numbers and attaches the chart.
        series.addObserver(new Observer() {
			@Override
			public void update(Observable observable, Object data) {
				onSeriesUpdate((CollectionChangedArgs)data);
			}
		});
        scales.addObserver(new Observer() {
			@Override
			public void update(Observable observable, Object data) {
				onScalesUpdate((CollectionChangedArgs)data);
			}
		});

        List<Brush> palette = new ArrayList<Brush>();
        for (int color : colors) {
        	GradientBrush brush = new LinearGradientBrush();
        	// The third stop keeps the RGB bits and sets alpha to 0x20, so 0xff50a8be fades to
        	// 0x2050a8be, a mostly transparent copy of the same colour.
        	brush.setColors(new int[] {
    			color,
    			color,
    			color & 0x00ffffff | 0x20000000
        	});
        	palette.add(brush);
        }
        // Uses the setter so the change is reported; the series list is still empty, so no series
        // is asked to redraw.
        setPalette(palette);
	}

    /**
     * Finds how far the pixel lies across the plot area, then blends between the window edges by
     * that fraction: with a plot area from 0 to 200 and a window from 0.2 to 0.6, x = 150 gives
     * 0.75, so 0.2 * 0.25 + 0.6 * 0.75 = 0.5. It needs plotAreaRect, which only layout sets, and y
     * is not flipped.
     */
    public PointF pixelToWorld(PointF pixel) {
    	float x_plot = (pixel.x - plotAreaRect.left) / (plotAreaRect.right - plotAreaRect.left);
    	float y_plot = (pixel.y - plotAreaRect.top) / (plotAreaRect.bottom - plotAreaRect.top);

        return new PointF(
    		window.left * (1 - x_plot) + window.right * x_plot,
    		window.top * (1 - y_plot) + window.bottom * y_plot
		);
    }
    /**
     * The inverse of pixelToWorld: with a plot area from 0 to 200 and a window from 0.2 to 0.6,
     * x = 0.3 gives 50.
     */
    public PointF worldToPixel(PointF world) {
    	// A window with zero width or height makes this fraction infinite or NaN.
    	float x_plot = (world.x - window.left) / (window.right - window.left);
    	float y_plot = (world.y - window.top) / (window.bottom - window.top);

        return new PointF(
    		plotAreaRect.left * (1 - x_plot) + plotAreaRect.right * x_plot,
    		plotAreaRect.top * (1 - y_plot) + plotAreaRect.bottom * y_plot
		);
    }

    private ObservableList<Series> series = new ObservableList<Series>();
    /**
     * Indexed by slot number. A removed series leaves a null hole that the next insert reuses, so
     * the other series keep their slot numbers.
     */
    private List<Series> slots = new ArrayList<Series>();

    public List<Series> series() {
        return series;
    }

    private void onSeriesUpdate(CollectionChangedArgs args) {
    	Series oldSeries = (Series)args.oldItem;
    	Series newSeries = (Series)args.newItem;

        switch (args.action) {
        // A reset notification is rejected with UnsupportedOperationException.
        case UniformDataSource.ACTION_RESET:
        	throw new UnsupportedOperationException();
        case UniformDataSource.ACTION_INSERT:
        {
        	// Takes the lowest free hole: slots [A, null, C] give the new series slot 1, while [A,
        	// B] append it as slot 2.
        	int slot = slots.indexOf(null);
        	if (slot == -1) {
        		slot = slots.size();
        		slots.add(newSeries);
        	}
        	else {
        		slots.set(slot, newSeries);
        	}
    		newSeries.setSlot(slot);
    		newSeries.setChart(this);
    	  	break;
        }
        case UniformDataSource.ACTION_REMOVE:
        {
        	// Uses the slot stored in the series instead of searching, and leaves a null so that
        	// later slots do not shift.
        	int slot = oldSeries.slot();
        	slots.set(slot, null);
        	oldSeries.setSlot(-1);
        	oldSeries.setChart(null);
        	break;
        }
        case UniformDataSource.ACTION_UPDATE:
        {
        	// The slot is looked up before the old series is detached, and the new series takes
        	// over the same index.
        	int slot = slots.indexOf(oldSeries);
    		oldSeries.setSlot(-1);
    		oldSeries.setChart(null);
    		newSeries.setSlot(slot);
    		newSeries.setChart(this);
        	slots.set(slot, newSeries);
        	break;
        }
        }
    }

    private ObservableList<IScale> scales = new ObservableList<IScale>();

    public List<IScale> scales() {
        return scales;
    }

    private void onScalesUpdate(CollectionChangedArgs args) {
    	// Only Axis instances get a chart view; other scale kinds stay in the list but are not
    	// attached.
    	Axis oldItem = args.oldItem instanceof Axis ? (Axis)args.oldItem : null;
    	Axis newItem = args.newItem instanceof Axis ? (Axis)args.newItem : null;

        switch (args.action) {
        case UniformDataSource.ACTION_RESET:
        	throw new UnsupportedOperationException();
        case UniformDataSource.ACTION_INSERT:
            if (newItem != null) {
                newItem.setChartView(this);
            }
        	break;
        case UniformDataSource.ACTION_REMOVE:
            if (oldItem != null) {
                oldItem.setChartView(null);
            }
        	break;
        case UniformDataSource.ACTION_UPDATE:
            if (oldItem != null) {
                oldItem.setChartView(null);
            }
            if (newItem != null) {
                newItem.setChartView(this);
            }
        	break;
        }

        // Any scale change runs layout again, because axes take space away from the plot area.
        layout();

        postInvalidate();
    }

    /**
     * onPropertyUpdate compares these names by identity, so setters must pass these constants.
     */
    protected final static String interpolatorPropertyName = "interpolator";
    /**
     * May be set to null; onInterpolate then uses the linear time fraction as the progress.
     */
    private Interpolator interpolator = new OvershootInterpolator();
    public void setInterpolator(Interpolator value) {
    	if (interpolator != value) {
    		Object oldValue = interpolator;
    		interpolator = value;
    		onPropertyUpdate(interpolatorPropertyName, oldValue, value);
    	}
    }
    public Interpolator getInterpolator() {
    	return interpolator;
    }
    protected final static String interpolationDurationPropertyName = "interpolationDuration";
    /**
     * Milliseconds, since onInterpolate divides a difference of currentTimeMillis values by it;
     * negative values are rejected.
     */
    private long interpolationDuration = 1500;
    public void setInterpolationDuration(long value) {
    	if (value < 0) {
    		throw new IllegalArgumentException();
    	}
    	if (interpolationDuration != value) {
    		Object oldValue = interpolationDuration;
    		interpolationDuration = value;
    		onPropertyUpdate(interpolationDurationPropertyName, oldValue, value);
    	}
    }
    public long getInterpolationDuration() {
    	return interpolationDuration;
    }
    protected final static String palettePropertyName = "palette";
    /**
     * Stored as given, not copied; any change asks every series to redraw.
     */
    private List<Brush> palette;
	public void setPalette(List<Brush> value) {
		if (palette != value) {
			Object oldValue = palette;
			palette = value;
			onPropertyUpdate(palettePropertyName, oldValue, value);
		}
	}
	public List<Brush> getPalette() {
		return palette;
	}
    protected final static String horizontalZoomEnabledPropertyName = "HorizontalZoomEnabled";
	/**
	 * The two zoom flags also gate panning and flinging along their axis, not just pinching.
	 */
	private boolean horizontalZoomEnabled = false;
	public void setHorizontalZoomEnabled(boolean value) {
		if (horizontalZoomEnabled != value) {
			Object oldValue = horizontalZoomEnabled;
			horizontalZoomEnabled = value;
			onPropertyUpdate(horizontalZoomEnabledPropertyName, oldValue, value);
		}
	}
	public boolean getHorizontalZoomEnabled() {
		return horizontalZoomEnabled;
	}
    protected final static String verticalZoomEnabledPropertyName = "VerticalZoomEnabled";
	private boolean verticalZoomEnabled = false;
	public void setVerticalZoomEnabled(boolean value) {
		if (verticalZoomEnabled != value) {
			Object oldValue = verticalZoomEnabled;
			verticalZoomEnabled = value;
			onPropertyUpdate(verticalZoomEnabledPropertyName, oldValue, value);
		}
	}
	public boolean getVerticalZoomEnabled() {
		return verticalZoomEnabled;
	}
    protected final static String resolutionPropertyName = "Resolution";
	/**
	 * Values below 1 are rejected; a change here only triggers a redraw.
	 */
	private float resolution = 3;
	public void setResolution(float value) {
		if (value < 1.0f) {
			throw new IllegalArgumentException();
		}
		if (resolution != value) {
			Object oldValue = resolution;
			resolution = value;
			onPropertyUpdate(resolutionPropertyName, oldValue, value);
		}
	}
	public float getResolution() {
		return resolution;
	}
    protected final static String gridDisplayTypePropertyName = "gridDisplayType";
	/**
	 * BACK draws axes before series, FRONT after them, and NONE draws only the series.
	 */
	private GridDisplayType gridDisplayType = GridDisplayType.BACK;
	public void setGridDisplayType(GridDisplayType value) {
		if (gridDisplayType != value) {
			Object oldValue = gridDisplayType;
			gridDisplayType = value;
			onPropertyUpdate(gridDisplayTypePropertyName, oldValue, value);
		}
	}
	public GridDisplayType getGridDisplayType() {
		return gridDisplayType;
	}

	/**
	 * Lets the anonymous listeners below pass the chart itself, since this inside them refers to
	 * the listener.
	 */
	private DataChart dataChart() {
		return this;
	}
	
	private GestureDetector gestureDetector;
	private GestureDetector.OnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {
		// Returning true claims the gesture so that GestureDetector goes on to report scrolls and
		// flings.
		@Override public boolean onDown(MotionEvent e) {
			return true;
		}

		@Override public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			RectF window = getWindow();

			// Turns pixels per second into window units per second, negated so the content follows
			// the finger. A window 0.5 wide, 1000 px/s and a 500 px view give vx = -1. An axis
			// already showing the full range gets 0.
			float vx = horizontalZoomEnabled && window.width() < 1 ?
				-window.width() * velocityX / getWidth() : 0;
			float vy = verticalZoomEnabled && window.height() < 1 ?
				-window.height() * velocityY / getHeight() : 0;

			if (vx != 0 || vy != 0) {
				flingWindow(vx, vy);
			}

			return true;
		}

		@Override public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			RectF window = getWindow();

			// distanceX is the previous minus the current position, so the window moves against
			// the finger: a window 0.5 wide, a 400 px view and distanceX 40 give dx = 0.05.
			float dx = horizontalZoomEnabled && window.width() < 1 ?
				window.width() * (distanceX / getWidth()) : 0;
			float dy = verticalZoomEnabled && window.height() < 1 ?
				window.height() * (distanceY / getHeight()) : 0;

			if (dx != 0 || dy != 0) {
				// The result is fitted into the unit square, and listeners are called even when
				// fitting leaves the window as it was.
				suggestWindow(new RectF(
					window.left + dx, window.top + dy, window.right + dx, window.bottom + dy
				));
				
				for (WindowListener windowListener : windowListeners) {
    				windowListener.onWindowChanged(dataChart());
				}

				return true;
			}

			return true;
		}
	};

	private ScaleGestureDetector scaleGestureDetector;
	private ScaleGestureDetector.OnScaleGestureListener scaleGestureListener = new ScaleGestureDetector.SimpleOnScaleGestureListener() {
		public boolean onScale(ScaleGestureDetector detector) {
			RectF window = getWindow();

			// The focus point is turned into world units and each edge's distance from it is
			// divided by the factor, so the point under the fingers stays put: window 0..1, focus
			// 0.4, factor 2 give 0.2..0.7.
			PointF c = pixelToWorld(new PointF(detector.getFocusX(), detector.getFocusY()));

			float sx = horizontalZoomEnabled ? detector.getScaleFactor() : 1;
			float sy = verticalZoomEnabled ? detector.getScaleFactor() : 1;

			if (sx != 1 || sy != 1) {
				float left = (c.x - window.left) / sx;
				float right = (window.right - c.x) / sx;

				float top = (c.y - window.top) / sy;
				float bottom = (window.bottom - c.y) / sy;

				suggestWindow(new RectF(
					c.x - left, c.y - top, c.x + right, c.y + bottom
				));
				
				for (WindowListener windowListener : windowListeners) {
    				windowListener.onWindowChanged(dataChart());
				}
				
				return true;
			}

			return true;
		}
	};

	public boolean onTouchEvent(MotionEvent motionEvent) {
		// Every event goes to both detectors, and returning true keeps the whole touch stream for
		// this view.
		scaleGestureDetector.onTouchEvent(motionEvent);
		gestureDetector.onTouchEvent(motionEvent);

		return true;
	}

    /**
     * EXACTLY and AT_MOST both take the full size offered. An unspecified width becomes 100, and
     * an unspecified height copies the final width, so a fully unspecified view is 100 by 100.
     */
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    	int width = MeasureSpec.getSize(widthMeasureSpec);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
    	int height = MeasureSpec.getSize(heightMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);

        switch (widthMode) {
        case MeasureSpec.UNSPECIFIED:
        	width = 100;
        	break;
        }
        switch (heightMode) {
        case MeasureSpec.UNSPECIFIED:
        	height = width;
        	break;
        }
        
    	setMeasuredDimension(width, height);
    }

    @Override protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        layout();
    }

    /**
     * Pass one lets OUTSIDE axes shrink the plot area. An axis with a finite nominal width takes a
     * strip on the left (START) or right (END), one with a finite height takes the bottom (START)
     * or top (END), and NaN means no space in that direction. Pass two stacks INSIDE axes inward
     * over the final plot area without shrinking it. In a 400 by 300 view, one OUTSIDE_START axis
     * 40 wide gets label area 0..40 by 0..299 and the plot area starts at 40.
     */
    private void layout() {
    	// Minus one makes right and bottom the last pixel inside the view.
    	RectF plotArea = new RectF(0, 0, getWidth() - 1, getHeight() - 1);

    	for (IScale scale : scales()) {
    		if (scale instanceof Axis) {
    			Axis axis = (Axis)scale;
    	    	float axis_width = axis.nominalWidth();
    	    	float axis_height = axis.nominalHeight();
    	    	AxisPositionType axis_position = axis.getPosition();

    	    	if (!Float.isNaN(axis_width)) {
    	    		if (axis_position == AxisPositionType.OUTSIDE_START) {
	    	    		axis.labelAreaRect.left = plotArea.left;
	    	    		plotArea.left += axis_width;
    	    		}
    	    		if (axis_position == AxisPositionType.OUTSIDE_END) {
	    	    		plotArea.right -= axis_width;
	    	    		axis.labelAreaRect.left = plotArea.right;
    	    		}
    	    	}
    	    	if (!Float.isNaN(axis_height)) {
    	    		if (axis_position == AxisPositionType.OUTSIDE_START) {
	    	    		plotArea.bottom -= axis_height;
	    	    		axis.labelAreaRect.top = plotArea.bottom;
    	    		}
    	    		if (axis_position == AxisPositionType.OUTSIDE_END) {
	    	    		axis.labelAreaRect.top = plotArea.top;
	    	    		plotArea.top += axis_height;
    	    		}
    	    	}
    		}
    	}

    	// Working copies let INSIDE axes stack inward while plotArea itself stays fixed.
    	float left = plotArea.left;
    	float top = plotArea.top;
    	float right = plotArea.right;
    	float bottom = plotArea.bottom;

    	for (IScale scale : scales()) {
    		if (scale instanceof Axis) {
    			Axis axis = (Axis)scale;

    	    	float axis_width = axis.nominalWidth();
    	    	float axis_height = axis.nominalHeight();
    	    	AxisPositionType axis_position = axis.getPosition();

    	    	if (!Float.isNaN(axis_width)) {
    	    		if (axis_position == AxisPositionType.INSIDE_START) {
	    	    		axis.labelAreaRect.left = left;
	    	    		left += axis_width;
    	    		}
    	    		if (axis_position == AxisPositionType.INSIDE_END) {
	    	    		right -= axis_width;
	    	    		axis.labelAreaRect.left = right;
    	    		}

    	    		// Completes the rectangle partly set in pass one: vertical strips span the
    	    		// plot area's height and get the axis width.
    	    		axis.labelAreaRect.top = plotArea.top;
    	    		axis.labelAreaRect.bottom = plotArea.bottom;
    	    		axis.labelAreaRect.right = axis.labelAreaRect.left + axis_width;
    	    	}
    	    	if (!Float.isNaN(axis_height)) {
    	    		if (axis_position == AxisPositionType.INSIDE_START) {
	    	    		axis.labelAreaRect.top = top;
	    	    		top += axis_height;
    	    		}
    	    		if (axis_position == AxisPositionType.INSIDE_END) {
	    	    		bottom -= axis_height;
	    	    		axis.labelAreaRect.top = bottom;
    	    		}

    	    		axis.labelAreaRect.bottom = axis.labelAreaRect.top + axis_height;
    	    		axis.labelAreaRect.left = plotArea.left;
    	    		axis.labelAreaRect.right = plotArea.right;
    	    	}
    		}
    	}

    	// plotArea is a new object each time, so the identity check in setPlotAreaRect passes and
    	// series and axes are always told.
    	setPlotAreaRect(plotArea);
    }
    
    private RectF plotAreaRect;
    public RectF plotAreaRect() {
    	return plotAreaRect;
    }
    private void setPlotAreaRect(RectF value) {
    	if (plotAreaRect != value) {
    		RectF oldValue = plotAreaRect;
    		plotAreaRect = value;
    		onPlotAreaUpdate(oldValue, value);
    	}
    }

    /**
     * Drives onFlingTick until the fling reaches an edge of the unit square or runs out of time.
     */
    private final Ticker flingTicker = new Ticker(new Ticker.Listener() {
		@Override
		public void onTick(float dt) {
			onFlingTick(dt);
		}
	});

    private PointF flingVelocity;
    private PointF flingStartPosition;
    private long flingStartTime;
    private float flingEndTime;
    /**
     * Decay time constant in seconds: the fling velocity drops by a factor of e every 0.1 s.
     */
    float tau = 0.1f;

	public void flingWindow(float vx, float vy) {
		// time until the decaying velocity drops below vf1 on either axis
		float vf1 = 0.0001f;
		// For |v| = 1 this is 0.1 * ln(10000), about 0.92 s. A zero velocity gives a term of minus
		// infinity, so the other axis decides.
		float t1 = (float)Math.max(-tau * Math.log(vf1 / Math.abs(vx)), -tau * Math.log(vf1 / Math.abs(vy)));

		flingStartTime = System.currentTimeMillis();
		flingEndTime = t1;
		// Only the centre is stored; the window size is read again on each tick.
		flingStartPosition = new PointF(window.centerX(), window.centerY());
		flingVelocity = new PointF(vx, vy);
		flingTicker.setEnabled(true);
	}

	private void onFlingTick(float dt) {
		// dx = vx0 * tau * (1 - exp(-t / tau));
		float t = (System.currentTimeMillis() - flingStartTime) / 1000.0f;
		float v0x = flingVelocity.x;
		// Integral of v0 * exp(-t / tau), so the total travel tends to v0 * tau: v0x = -1 gives
		// 0.1 window units overall and about 0.063 after 0.1 s.
		double ix = v0x * tau * (1 - Math.exp(-t / tau));

		float cx = flingStartPosition.x + (float)ix;
		// Only horizontal motion is animated; the vertical centre stays where the fling started.
		float cy = flingStartPosition.y;
		float w = getWindow().width();
		float h = getWindow().height();

		// Stops at the edge of the unit square: a window 0.5 wide moving right stops with its
		// centre at 0.75.
		if (v0x > 0 && cx + 0.5f * w >= 1) {
			cx = 1 - 0.5f * w;
			flingTicker.setEnabled(false);
		}
		if (v0x < 0 && cx - 0.5f * w <= 0) {
			cx = 0.5f * w;
			flingTicker.setEnabled(false);
		}
		// Calls setWindow directly, not suggestWindow; the two edge checks above keep x within
		// 0..1.
		setWindow(new RectF(cx - 0.5f * w, cy - 0.5f * h, cx + 0.5f * w, cy + 0.5f * h));
		
		for (WindowListener windowListener : windowListeners) {
			windowListener.onWindowChanged(dataChart());
		}
		
		// Also stops once the time computed in flingWindow has passed.
		if (t >= flingEndTime) {
			flingTicker.setEnabled(false);
		}
	}
	
	/**
	 * A NaN edge keeps the current value, so callers can change some edges only. A span wider than
	 * 1 is re-centred to width 1, then shifted inside 0..1: left -0.1 and right 0.4 become 0..0.5,
	 * and 0.8..1.3 becomes 0.5..1.
	 */
	public void suggestWindow(RectF value) {
		if (value == null) {
			throw new IllegalArgumentException();
		}

		float left = !Float.isNaN(value.left) ?
			value.left : window.left;
		float top = !Float.isNaN(value.top) ?
			value.top : window.top;
		float right = !Float.isNaN(value.right) ?
			value.right : window.right;
		float bottom = !Float.isNaN(value.bottom) ?
			value.bottom : window.bottom;

		float width = right - left;
		if (width > 1) {
			float cx = 0.5f * (left + right);
			left = cx - 0.5f;
			right = cx + 0.5f;
		}
		if (left < 0) {
			right -= left;
			left = 0;
		}
		if (right > 1) {
			left -= right - 1;
			right = 1;
		}
		float height = bottom - top;
		if (height > 1) {
			float cy = 0.5f * (bottom + top);
			top = cy - 0.5f;
			bottom = cy + 0.5f;
		}
		if (top < 0) {
			bottom -= top;
			top = 0;
		}
		if (bottom > 1) {
			top -= bottom - 1;
			bottom = 1;
		}

		// When no edge changes, setWindow is not called, so nothing is notified or redrawn.
		if (left != window.left || top != window.top || right != window.right || bottom != window.bottom) {
			setWindow(new RectF(left, top, right, bottom));
		}
	}

    /**
     * Starts as the full unit square. setWindow does no fitting and compares by identity, so any
     * new RectF notifies, even one with equal edges.
     */
    private RectF window = new RectF(0, 0, 1, 1);
	public void setWindow(RectF value) {
		if (value == null) {
			throw new IllegalArgumentException();
		}

		if (value != window) {
			RectF oldValue = window;
			window = value;
			onWindowUpdate(oldValue, value);
		}
	}
	public RectF getWindow() {
		return window;
	}

    /**
     * Used only to copy cached series bitmaps onto the canvas.
     */
    private Paint paint = new Paint();

    final private Ticker interpolationTicker = new Ticker(new Ticker.Listener() {
		@Override
		public void onTick(float dt) {
			onInterpolate();
		}
	});

	/**
	 * Progress is elapsed time over the duration, capped at 1, then passed through the
	 * interpolator: 750 ms of 1500 gives 0.5. The default overshoot interpolator can go above 1
	 * before settling at 1. The state becomes IDLE before the last frame call, which is flagged
	 * with true.
	 */
	protected void onInterpolate() {
        long now = System.currentTimeMillis();

        for (Series series : series()) {
            if (series.interpolationState == InterpolationState.ACTIVE) {
                float linear = Math.min((float)(now - series.interpolationStart) / interpolationDuration, 1.0f);
                float progress = interpolator != null ? interpolator.getInterpolation(linear) : linear;
                
                if (linear == 1) {
                    series.interpolationState = InterpolationState.IDLE;
                }
                
                series.onInterpolateFrame(progress, linear == 1);
            }
        }

        for (IScale scale : scales()) {
            if (scale instanceof Axis) {
            	Axis axis = (Axis)scale;
                if (axis.interpolationState == InterpolationState.ACTIVE) {
                    float linear = Math.min(
                		(float)(now - axis.interpolationStart) / interpolationDuration, 1.0f
            		);
                    float progress = interpolator != null ? interpolator.getInterpolation(linear) : linear;
                    
                    if (linear == 1) {
                    	axis.interpolationState = InterpolationState.IDLE;
                    }
                    
                    axis.onInterpolateFrame(progress, linear == 1);
                }
            }
        }

        // The redraw lets onDraw show the new frame and decide whether the ticker keeps running.
        postInvalidate();
	}
    
    /**
     * REQUESTED series are prepared with animation and become ACTIVE. ACTIVE series are redrawn
     * live on every frame at PERFORMANCE hint, and IMMEDIATE ones are prepared without animation
     * and become IDLE. While any series animates, each idle series is drawn once at QUALITY into a
     * view-sized bitmap and that bitmap is reused. On the first frame without transitions the
     * cache is drawn one last time and then dropped.
     */
    private void drawSeries(Canvas canvas, boolean activeTransitions) {
        canvas.save();
        // The clip keeps series inside the plot area, and restore removes it before the axes are
        // drawn.
        canvas.clipRect(plotAreaRect.left, plotAreaRect.top, plotAreaRect.right, plotAreaRect.bottom);
        for (Series series : series()) {
        	if (series.interpolationState == InterpolationState.REQUESTED) {
        		series.setRenderingHint(RenderingHintType.PERFORMANCE);
        		series.bitmap = null;
        		series.interpolationState = InterpolationState.ACTIVE;
        		series.onPrepareFrame(true);
        	}
        	if (series.interpolationState == InterpolationState.ACTIVE) {
        		series.bitmap = null;
        		series.onDrawFrame(canvas);
                continue;
        	}
        	else if (series.interpolationState == InterpolationState.IMMEDIATE) {
        		series.onPrepareFrame(false);
        		series.interpolationState = InterpolationState.IDLE;
        	}

        	if (activeTransitions) {
                if (series.bitmap == null) {
            		series.setRenderingHint(RenderingHintType.QUALITY);
            		// The bitmap covers the whole view and is drawn at 0,0, so the series'
            		// coordinates line up with the canvas.
            		series.bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
            		Canvas tmp = new Canvas();
            		tmp.setBitmap(series.bitmap);
            		series.onDrawFrame(tmp);
                }
        		canvas.drawBitmap(series.bitmap, 0, 0, paint);
        	}
        	else {
	            if (series.bitmap != null) {
	        		canvas.drawBitmap(series.bitmap, 0, 0, paint);
	            	series.bitmap = null;
	            }
	            else {
            		series.setRenderingHint(RenderingHintType.QUALITY);
            		series.onDrawFrame(canvas);
	            }
        	}
        }
        canvas.restore();
    }

    /**
     * Same state steps as drawSeries, but axes are always drawn straight onto the canvas with no
     * bitmap cache.
     */
    private void drawAxes(Canvas canvas, boolean activeTransitions) {
        for (IScale scale : scales()) {
        	if (scale instanceof Axis) {
        		Axis axis = (Axis)scale;

        		if (axis.interpolationState == InterpolationState.REQUESTED) {
            		axis.interpolationState = InterpolationState.ACTIVE;
            		axis.onPrepareFrame(true);
            	}
            	if (axis.interpolationState == InterpolationState.ACTIVE) {
            		axis.onDrawFrame(canvas);
                    continue;
            	}
            	else if (axis.interpolationState == InterpolationState.IMMEDIATE) {
            		axis.onPrepareFrame(false);
            		axis.interpolationState = InterpolationState.IDLE;
            	}

        		axis.onDrawFrame(canvas);
        	}
        }
    }

    public void onDraw(Canvas canvas) {
    	// Auto-ranging runs first so that every scale has a valid range before anything is drawn
    	// with it.
    	for (IScale scale : scales()) {
    		if (!scale.autoRangeValid()) {
    			scale.doAutoRange();
    		}
    	}

    	// Series states decide whether transitions are active. The ticker also runs while an axis
    	// animates, or the axis would stay at its first frame.
    	boolean activeTransitions = false;
    	for (Series series : series()) {
    		if (series.interpolationState == InterpolationState.REQUESTED ||
    			series.interpolationState == InterpolationState.ACTIVE) {
    			activeTransitions = true;
    			break;
    		}
    	}
    	boolean activeAxes = false;
    	for (IScale scale : scales()) {
    		if (scale instanceof Axis && (((Axis)scale).interpolationState == InterpolationState.REQUESTED ||
    			((Axis)scale).interpolationState == InterpolationState.ACTIVE)) {
    			activeAxes = true;
    			break;
    		}
    	}

    	switch (gridDisplayType) {
    	case NONE:
            drawSeries(canvas, activeTransitions);
    		break;
    	case BACK:
    		drawAxes(canvas, activeTransitions);
            drawSeries(canvas, activeTransitions);
    		break;
    	case FRONT:
            drawSeries(canvas, activeTransitions);
    		drawAxes(canvas, activeTransitions);
    		break;
    	}

    	// Once every series and axis is back to IDLE, the next draw turns the ticker off.
    	interpolationTicker.setEnabled(activeTransitions || activeAxes);
    }

    /**
     * Series and axes recompute their geometry for the new plot area, then the view redraws.
     */
    protected void onPlotAreaUpdate(RectF oldPlotArea, RectF newPlotArea) {
        for (Series series : series()) {
            series.onPlotAreaUpdate(oldPlotArea, newPlotArea);
        }

        for (IScale scale : scales) {
        	if (scale instanceof Axis) {
        		((Axis)scale).onPlotAreaUpdate(oldPlotArea, newPlotArea);
        	}
        }

        postInvalidate();
    }

    /**
     * Series and axes follow the new window, then the view redraws.
     */
    protected void onWindowUpdate(RectF oldWindow, RectF newWindow) {
        for (Series series : series()) {
            series.onWindowUpdate(oldWindow, newWindow);
        }

        for (IScale scale : scales) {
        	if (scale instanceof Axis) {
        		((Axis)scale).onWindowUpdate(oldWindow, newWindow);
        	}
        }

        postInvalidate();
    }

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
     * PropertyChangeSupport does not fire when the old and new values are equal and non-null.
     * Interpolator, duration and the zoom flags need no action, since they are read when next
     * used.
     */
    protected void onPropertyUpdate(String propertyName, Object oldValue, Object newValue) {
        propertyChangeSupport.firePropertyChange(propertyName, oldValue, newValue);

        // Matches by reference, so a string equal to a constant but built elsewhere falls through
        // every branch.
        if (propertyName == interpolatorPropertyName || propertyName == interpolationDurationPropertyName) {
        }
        else if (propertyName == resolutionPropertyName) {
            postInvalidate();
        }
        else if (propertyName == gridDisplayTypePropertyName) {
            postInvalidate();
        }
        else if (propertyName == palettePropertyName) {
            // A palette change makes every attached series redraw.
            for (Series series : series()) {
            	series.requestRedraw(false);
            }
        }
    }
}
