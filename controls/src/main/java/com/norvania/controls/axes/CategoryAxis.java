/*
 * Abstract category axis that maps item indices of a UniformDataSource to pixel positions and
 * plans where grid lines go. Data changes come in through the notifyData methods and reach
 * uniformDataSource, whose observer calls onDataUpdate to invalidate the auto range and request
 * redraws; doAutoRange then sets the range to 0..itemsCount. Only CategorySeries may be attached,
 * and each add, remove or explicit mode change reruns updateCategoryMode, which sets the actual
 * mode and numbers the spread series into groups for groupSize and groupCenter. Subclasses choose
 * the orientation by passing one window and viewport dimension to the protected transfer functions
 * and prepareFrame.
 */
package com.norvania.controls.axes;

import android.graphics.RectF;

import com.norvania.controls.Axis;
import com.norvania.controls.category.CategoryMode;
import com.norvania.controls.category.CategorySeries;
import com.norvania.data.UniformDataSource;
import com.norvania.scales.IScaleable;

import java.security.InvalidParameterException;
import java.util.Observable;

public abstract class CategoryAxis extends Axis {
    protected CategoryAxis() {
        // Every data source change reaches onDataUpdate, which invalidates the auto range for any
        // action other than an update.
        uniformDataSource.addObserver(new java.util.Observer() {
            @Override
            public void update(Observable observable, Object data) {
            	onDataUpdate((UniformDataSource.UpdateArgs)data);
            }
        });
    }
    
    /**
     * Anything that is not a CategorySeries is rejected with InvalidParameterException before it
     * reaches the base list, because updateCategoryMode casts every scaleable to CategorySeries.
     */
    @Override
    public void addScaleable(IScaleable scaleable) {
    	if (!(scaleable instanceof CategorySeries)) {
    		throw new InvalidParameterException();
    	}
        super.addScaleable(scaleable);
        updateCategoryMode();
    }

    /**
     * Applies the same type check as addScaleable. The groups are then renumbered, so the
     * remaining spread series are numbered again from 0.
     */
    public void removeScaleable(IScaleable scaleable) {
    	if (!(scaleable instanceof CategorySeries)) {
    		throw new InvalidParameterException();
    	}
        super.removeScaleable(scaleable);
        updateCategoryMode();
    }
    
    ////////// Data Source
    
    public void setDataSource(Iterable value) {
        // Sources are compared by reference. A changed source is stored and then passed through
        // onPropertyUpdate, which hands it to uniformDataSource.
        if (dataSource != value) {
            Iterable oldValue = dataSource;
            dataSource = value;
            onPropertyUpdate(dataSourcePropertyName, oldValue, value);
        }
    }
    protected static final String dataSourcePropertyName = "DataSource";
    /**
     * Reads the items source held by uniformDataSource rather than the dataSource field, so it
     * reflects what onPropertyUpdate passed on.
     */
    public Iterable getDataSource() {
        return uniformDataSource.getItemsSource();
    }
    private Iterable dataSource = null;
    
    /*
     * Called by data source when items are added
     */
    public void notifyDataAdd(int startPosition, int count)
    {
        uniformDataSource.insert(startPosition, count);
    }

    /*
     * Called by data source when items are removed
     */
    public void notifyDataRemove(int startPosition, int count)
    {
        uniformDataSource.remove(startPosition, count);
    }

    /*
     * Called by data source when items at a certain position have been updated
     */
    public void notifyDataUpdate(int atPosition, int count)
    {
    	uniformDataSource.update(atPosition, count);
    }

    /*
     * Called by the data source when the data source is completely different
     */
    public void notifyDataReset()
    {
        uniformDataSource.reset();
    }

    protected UniformDataSource uniformDataSource = new UniformDataSource();

    protected void onDataUpdate(UniformDataSource.UpdateArgs updateArgs) {
        // An update only needs a redraw. Every other action also clears autoRangeValid so
        // doAutoRange resets the range to 0..itemsCount.
        if (updateArgs.action() == UniformDataSource.ACTION_UPDATE) {
            requestRedraw(false);
        } else {
            autoRangeValid = false;
            requestRedraw(false);
        }
    }

    public int itemsCount() {
        return uniformDataSource.size();
    }
    
    ////////// Label Formatter
    
    public interface LabelFormatter {
    	public String format(CategoryAxis axis, Object item);
    }
    
    /**
     * When this is null, CategoryXAxis labels each item with its toString.
     */
    public void setLabelFormatter(LabelFormatter value) {
        if (labelFormatter != value) {
            Object oldValue = labelFormatter;
            labelFormatter = value;
            onPropertyUpdate(labelFormatterPropertyName, oldValue, value);
        }
    }
    public static final String labelFormatterPropertyName = "labelFormatter";
    public LabelFormatter getLabelFormatter() {
        return labelFormatter;
    }
    private LabelFormatter labelFormatter = null;
    
    ////////// Auto range

    /*
     * The range of a category axis always spans 0..itemsCount
     */
    @Override public boolean doAutoRange() {
        // The range is marked valid before the check, so a call that changes nothing still clears
        // the pending auto range. It returns false with no redraw or notification when the range
        // already matches, for example 0..5 with 5 items.
        autoRangeValid = true;
        if (actualMinimumValue == 0 && actualMaximumValue == itemsCount())
            return false;     
        setActualMinimumValue(0);
        setActualMaximumValue(itemsCount());
        requestRedraw(true);
        notifyObservers(null);
        return true;
    }
    
    ////////// Padding
    
    /*
     * Specifies the gap padding as a multiple of category size; must be non-negative
     */
    public void setGap(float value) {
        // NaN is tested separately because value < 0 is false for NaN and would let it through.
        if (value < 0 || Float.isNaN(value))
            throw new InvalidParameterException();
        if (gap != value) {
            Object oldValue = gap;
            gap = value;
            onPropertyUpdate(gapPropertyName, oldValue, value);
        }
    }
    protected static final String gapPropertyName = "gap";
    public float getGap() {
        return gap;
    }
    private float gap = 0.2f;
    
    /*
     * Specifies the distance that two adjacent groups will overlap as a multiple of the width of one group,
     * in the range -1..1
     */
    public void setOverlap(float value) {
        // The bound keeps the group-width divisor n - (n - 1) * overlap at 1 or more for n groups,
        // for example 3 - 2 * 0.2 = 2.6.
        if (value < -1 || value > 1 || Float.isNaN(value))
            throw new InvalidParameterException();
        if (overlap != value) {
            Object oldValue = overlap;
            overlap = value;
            onPropertyUpdate(overlapPropertyName, oldValue, value);
        }
    }
    protected static final String overlapPropertyName = "overlap";
    public float getOverlap() {
        return overlap;
    }
    private float overlap = 0.2f;
    
    ////////// Category Mode
    
    /*
     * Specifies whether the categories are numeric or discrete; SPREAD is not allowed
     */
    public void setCategoryMode(CategoryMode value) {
    	// Null leaves the mode to be derived from the series in updateCategoryMode.
    	if (value == CategoryMode.SPREAD) {
    		throw new IllegalArgumentException();
    	}
        if (categoryMode != value) {
            Object oldValue = categoryMode;
            categoryMode = value;
            onPropertyUpdate(categoryModePropertyName, oldValue, value);
        }
    }
    protected static final String categoryModePropertyName = "categoryMode";
    public CategoryMode getCategoryMode() {
        return categoryMode;
    }
    private CategoryMode categoryMode = null;
    
    /*
     * The category mode in effect, derived from the series when no mode has been set
     */
    protected static final String actualCategoryModePropertyName = "actualCategoryMode";
    public CategoryMode actualCategoryMode() {
        return actualCategoryMode;
    }
    private CategoryMode actualCategoryMode;

    /*
     * The number of spread groups among the series
     */
    protected static final String groupCountPropertyName = "groupCount";
    protected int groupCount() {
        return groupCount;
    }
    /**
     * Stays -1 until updateCategoryMode first runs; after that it is the number of SPREAD series,
     * which may be 0.
     */
    private int groupCount = -1;

    /*
     * Works out the actual category mode and assigns a group to each spread series
     */
    private void updateCategoryMode() {
    	CategoryMode categoryMode = getCategoryMode();
    	// With no explicit mode the axis is NUMERIC only if every series is NUMERIC; a single
    	// other series makes it DISCRETE.
    	if (categoryMode == null) {
    		categoryMode = CategoryMode.NUMERIC;
    		for (IScaleable scaleable : scaleables()) {
    			CategorySeries categorySeries = (CategorySeries)scaleable;
    			if (categorySeries.categoryMode() != CategoryMode.NUMERIC) {
    				categoryMode = CategoryMode.DISCRETE;
    			}
    		}
    	}
        // Spread series get consecutive groups in scaleables order and all others get -1; for
        // example [SPREAD, NUMERIC, SPREAD] get 0, -1, 1 and groupCount becomes 2.
        int group = 0;
        for (IScaleable scaleable : scaleables()) {
            CategorySeries categorySeries = (CategorySeries)scaleable;
            if (categorySeries.categoryMode() == CategoryMode.SPREAD) {
                categorySeries.setGroup(group++);
            } else {
                categorySeries.setGroup(-1);
            }
        }
        int groupCount = group;
        // Both fields are assigned together whenever either one differs.
        if (categoryMode != actualCategoryMode() || groupCount != groupCount()) {
        	this.groupCount = groupCount;
            actualCategoryMode = categoryMode;
        }
    }
    
    ////////// Transfer functions
    
    public abstract float categorySize(RectF windowRect, RectF viewportRect);
    protected float categorySize(float windowMinimum, float windowMaximum, 
    		float viewportMinimum, float viewportMaximum) {
        // Pixels per category are the viewport length divided by the item count times the window
        // span; for example 500 px, 10 items and window 0..0.5 give 500 / (10 * 0.5) = 100.
        // prepareFrame returns early on zero items before reaching this.
        return (viewportMaximum - viewportMinimum) / (itemsCount() * (windowMaximum - windowMinimum));
    }
    public abstract float groupSize(RectF windowRect, RectF viewportRect);
    protected float groupSize(float windowMinimum, float windowMaximum, 
    		float viewportMinimum, float viewportMaximum) {
        // Each category keeps 1 - gap/2 of its width for groups, and n overlapping groups fill n -
        // (n - 1) * overlap group widths; for example gap 0.2, 3 groups and overlap 0.2 give 0.9 /
        // 2.6, about 0.346 of a category.
        float categorySpace = 1.0f - 0.5f * gap;
        return categorySize(windowMaximum, windowMinimum, viewportMaximum, viewportMinimum) * categorySpace / (groupCount() - (groupCount() - 1) * overlap);
    }
    public abstract float groupCenter(int group, RectF windowRect, RectF viewportRect);
    /**
     * Returns a pixel offset from the category's start. NUMERIC returns 0 because its items sit on
     * the index position itself.
     */
    protected float groupCenter(int group, float windowMinimum, float windowMaximum, float viewportMinimum, float viewportMaximum) {
        if (actualCategoryMode() == CategoryMode.NUMERIC) {
            return 0.0f;
        }
        // With one group, or a negative group such as -1, the centre is mid-category. Otherwise,
        // with gap 0.2, 3 groups and overlap 0.2, the width is 0.346 and the separation is 0.277,
        // so group 1 lies at 0.05 + 0.173 + 0.277 = 0.5.
        float groupCenter = 0.5f;
        if (groupCount() > 1 && group >= 0) {
            float categorySpace = 1.0f - 0.5f * gap;
            float groupWidth = categorySpace / (groupCount() - (groupCount() - 1) * overlap);
            float groupSep = (categorySpace - groupWidth) / (groupCount() - 1);
            groupCenter = 0.25f * gap + 0.5f * groupWidth + group * groupSep;
        }
        return categorySize(windowMinimum, windowMaximum, viewportMinimum, viewportMaximum) * groupCenter;
    }
    
    public float scaledValue(float unscaledValue) {
    	// Normalises against the actual range; for example range 0..5 maps value 2 to 0.4.
    	return (unscaledValue - actualMinimumValue) / (actualMaximumValue - actualMinimumValue);
    }
    
    protected float scaledPosition(float unscaledValue, float windowMinimum, float windowMaximum, float viewportMinimum, float viewportMaximum) {
        // DISCRETE divides by itemsCount, so index k maps to its slot start k/n; NUMERIC divides
        // by itemsCount - 1, so the first and last items land on 0 and 1. With 4 discrete or 5
        // numeric items, index 2 maps to 0.5, and a lone numeric item (amax 0) is centred at 0.5.
        int amax = Math.max(0, actualCategoryMode() == CategoryMode.DISCRETE ? itemsCount() : itemsCount() - 1);
        float world;
        if (amax >= 1) {
            world = unscaledValue / amax;
        } else if (amax == 0) {
            world = 0.5f;
        } else {
            world = Float.NaN;
        }

        if (isInverted()) {
            world = 1.0f - world;
        }
        // Maps the window fraction into the viewport; for example window 0..0.5 over 0..500 px
        // puts world 0.25 at 250 px.
        return viewportMinimum + 
                (viewportMaximum - viewportMinimum) * (world - windowMinimum) / (windowMaximum - windowMinimum);
    }
    
    public float unscaledValue(float scaledValue) {
    	// Inverse of scaledValue: 0 gives the actual minimum and 1 gives the actual maximum.
    	return actualMinimumValue * (1 - scaledValue) + actualMaximumValue * scaledValue;
    }

    protected float unscaledPosition(float position, float windowMinimum, float windowMaximum, float viewportMinimum, float viewportMaximum) {
    	// Inverse of scaledPosition: the pixel goes back to a window fraction, inversion is undone
    	// and the result is multiplied by the same amax to give a fractional item index. For
    	// example 250 px in window 0..0.5 over 500 px, with 4 DISCRETE items, gives 0.25 * 4 =
    	// 1.0.
    	float unscaledValue = windowMinimum + ((position - viewportMinimum) * (windowMaximum - windowMinimum) / (viewportMaximum - viewportMinimum));
        if (isInverted()) {
            unscaledValue = 1 - unscaledValue;
        }
        int amax = Math.max(0, actualCategoryMode() == CategoryMode.DISCRETE ? itemsCount() : itemsCount() - 1);
        return unscaledValue * amax;
    }

    /////////////////////////////////////////////
    //
    // LOGIC FOR AUTOMATIC MAJOR AND MINOR LINE PLACEMENT
    //
    /////////////////////////////////////////////

    protected void prepareFrame(AxisFrame frame, float minCategoryPixelSize, float windowMinimum, float windowMaximum, 
    	float viewportMinimum, float viewportMaximum) {
        // With no items every field is 0, and a majorSep of 0 makes the drawing code return early.
        if (itemsCount() == 0) {
            frame.majorSep = 0;
            frame.majorFirst = 0;
            frame.majorLast = 0;
            frame.minorDivisor = 0;
            return;
        }

        float res = dataChart().getResolution();
        float categoryPixelSize = categorySize(windowMinimum, windowMaximum, viewportMinimum, viewportMaximum);

        // Every category gets a major line when categories are at least minCategoryPixelSize wide.
        // Otherwise minor lines are spaced at least 3 * res pixels apart, and major lines are placed
        // at the smallest multiple of the minor separation that is at least minCategoryPixelSize wide.

        int majorSep = 0;
        int minorDivisor = 0;
        if (categoryPixelSize < minCategoryPixelSize) {
            float minorPixelSep = 3.0f * res;
            int minorSep = (int)Math.ceil(minorPixelSep / categoryPixelSize);
            // The divisor starts at 0 and grows until the major interval reaches the minimum. For
            // example res 2, 4 px categories and a 128 px minimum give minorSep ceil(6 / 4) = 2
            // and divisor 16, so majorSep is 32 (16 * 2 * 4 = 128).
            while (minorSep * minorDivisor * categoryPixelSize < minCategoryPixelSize)
                ++minorDivisor;
            majorSep = minorSep * minorDivisor;
        } else {
            majorSep = 1;
            // In wide DISCRETE categories there is one minor line per spread group; NUMERIC gets
            // no minor lines.
            if (actualCategoryMode() == CategoryMode.DISCRETE) {
                minorDivisor = groupCount();
            } else {
                minorDivisor = 0;
            }
        }
        frame.majorSep = majorSep;
        // The visible item range is divided by majorSep and rounded outward so partly visible
        // lines are kept; for example indices 3.5..40.2 with majorSep 32 give 0..2.
        frame.majorFirst = (int)Math.floor(unscaledPosition(viewportMinimum, windowMinimum, windowMaximum, viewportMinimum, viewportMaximum) / majorSep);
        frame.majorLast = (int)Math.ceil(unscaledPosition(viewportMaximum, windowMinimum, windowMaximum, viewportMinimum, viewportMaximum) / majorSep);
        frame.minorDivisor = minorDivisor;
    }

    ////////// Base class for rendering
    
    protected LabelFormatter defaultLabelFormatter = new LabelFormatter() {
        @Override
        public String format(CategoryAxis axis, Object item) {
        	return item.toString();
        }
    };

    /**
     * Names are matched by reference against the constants, so only the setters' own constants
     * trigger this work. A new data source goes to uniformDataSource and stops there; a gap or
     * overlap change notifies observers; an explicit mode change reruns updateCategoryMode.
     */
    @Override
    public void onPropertyUpdate(String propertyName, Object oldValue, Object newValue) {
    	super.onPropertyUpdate(propertyName, oldValue, newValue);
        if (propertyName == dataSourcePropertyName) {
            uniformDataSource.setItemsSource(dataSource);
            return;
        }
        if (propertyName == overlapPropertyName || propertyName == gapPropertyName) {
            notifyObservers(null);
        }
        if (propertyName == categoryModePropertyName) {
            updateCategoryMode();
        }
    }
}
