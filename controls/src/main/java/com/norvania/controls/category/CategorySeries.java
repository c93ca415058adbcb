/*
 * Binds a series to a category x axis and a numeric value axis, and keeps that binding in step as
 * either axis changes. The setters call onPropertyUpdate only on a real change. That handler moves
 * the series' scale observer and its scaleable registration from the old axis to the new one, then
 * requests a redraw. Scale updates request a redraw with true, while plot-area, window and group
 * changes request one with false. Subclasses call prepareBucketInfo while preparing a frame and
 * nearestItem for hit testing; both give up while the chart or either axis is missing.
 */
package com.norvania.controls.category;

import android.graphics.RectF;

import com.norvania.controls.DataChart;
import com.norvania.controls.Series;
import com.norvania.controls.axes.CategoryXAxis;
import com.norvania.controls.axes.NumericAxis;
import com.norvania.scales.IScale;
import com.norvania.scales.Scale;

/**
 * A series placed along a category axis, with its values on a numeric axis.
 */
public abstract class CategorySeries extends Series {

    public abstract CategoryMode categoryMode();

    //-------------------------------------------------------------------
    // CategoryAxis property
    //-------------------------------------------------------------------

    protected static final String categoryAxisPropertyName = "CategoryAxis";

    private CategoryXAxis categoryAxis = null;

    public void setCategoryAxis(CategoryXAxis newValue) {
        // The comparison is by identity, so setting the same axis again fires nothing.
        if (categoryAxis != newValue) {
            Object oldValue = categoryAxis;
            categoryAxis = newValue;
            onPropertyUpdate(categoryAxisPropertyName, oldValue, newValue);
        }
    }

    public CategoryXAxis getCategoryAxis() { return categoryAxis; }

    //-------------------------------------------------------------------
    // ValueAxis property
    //-------------------------------------------------------------------

    protected static final String valueAxisPropertyName = "ValueAxis";

    private NumericAxis valueAxis = null;

    public void setValueAxis(NumericAxis newValue) {
        if (valueAxis != newValue) {
            Object oldValue = valueAxis;
            valueAxis = newValue;
            onPropertyUpdate(valueAxisPropertyName, oldValue, newValue);
        }
    }

    public NumericAxis getValueAxis() { return valueAxis; }

    //-------------------------------------------------------------------
    // Group property
    //-------------------------------------------------------------------

    //index among the SPREAD series of the category axis, -1 for none
    protected static final String groupPropertyName = "Group";

    private int group = -1;

    public void setGroup(int newValue) {
        if (group != newValue) {
            // The old int is boxed so that it can travel as an Object together with the new value.
            Object oldValue = group;
            group = newValue;
            onPropertyUpdate(groupPropertyName, oldValue, newValue);
        }
    }

    public int getGroup() { return group; }

    @Override
    protected void onPropertyUpdate(String propertyName, Object oldValue, Object newValue) {
        super.onPropertyUpdate(propertyName, oldValue, newValue);
        // Names are compared by reference, which works because the setters pass these same
        // constant strings.
        if (propertyName == categoryAxisPropertyName || propertyName == valueAxisPropertyName) {
            // The series leaves the old axis before it joins the new one, so the old axis no
            // longer ranges or numbers it.
            Scale oldAxis = (Scale)oldValue;
            // Both axis properties hold Scale subclasses; either side may be null when a series is
            // being attached or detached.
            Scale newAxis = (Scale)newValue;
            if (oldAxis != null) {
                oldAxis.removeObserver(scaleObserver);
                oldAxis.removeScaleable(this);
            }
            if (newAxis != null) {
                newAxis.addObserver(scaleObserver);
                newAxis.addScaleable(this);
            }
            requestRedraw(true);
        }
        if (propertyName == groupPropertyName) {
            // A group change redraws with false, as the plot-area and window handlers do.
            requestRedraw(false);
        }
    }

    @Override
    protected void onScaleUpdate(IScale scale) {
        // A change on either bound axis, such as a new range, requests a redraw with true.
        requestRedraw(true);
    }

    // Pixel positions follow the window and the plot area, so the frame is prepared again.
    @Override
    public void onPlotAreaUpdate(RectF oldPlotArea, RectF newPlotArea) {
        super.onPlotAreaUpdate(oldPlotArea, newPlotArea);
        requestRedraw(false);
    }

    @Override
    public void onWindowUpdate(RectF oldWindow, RectF newWindow) {
        super.onWindowUpdate(oldWindow, newWindow);
        requestRedraw(false);
    }

    /**
     * The item drawn nearest to pixel x: its category position plus this series' group centre.
     * -1 beyond half a category past either end, or while the chart or an axis is missing.
     */
    protected int nearestItem(float x) {
        DataChart dataChart = dataChart();
        if (dataChart == null || categoryAxis == null || valueAxis == null) {
            return -1;
        }
        RectF windowRect = dataChart.getWindow();
        RectF viewportRect = dataChart.plotAreaRect();
        // Subtracting the group centre gives the category's own position: with 60 px categories
        // starting at 40 and a centre of 30, x 130 becomes 100, which unscales to 1.0, that is
        // Feb.
        float offset = categoryAxis.groupCenter(group, windowRect, viewportRect);
        // Rounding gives each item the half category on either side of its centre.
        int index = Math.round(categoryAxis.unscaledPosition(x - offset, windowRect, viewportRect));
        // Indices outside the data source are rejected, which sets the limit at half a category
        // beyond either end.
        return index >= 0 && index < uniformDataSource.size() ? index : -1;
    }

    /**
     * Sets the frame's bucket size and visible buckets; false while the chart or an axis is
     * missing. A bucket holds at least one data point, and more once a category is narrower than
     * the chart's resolution: 2 px categories at resolution 3 give 1.5 points per bucket.
     */
    protected boolean prepareBucketInfo(CategoryFrame frame) {
        DataChart dataChart = dataChart();
        if (dataChart == null || categoryAxis == null || valueAxis == null) {
            return false;
        }
        RectF windowRect = dataChart.getWindow();
        RectF viewportRect = dataChart.plotAreaRect();
        float categorySize = categoryAxis.categorySize(windowRect, viewportRect);
        // With resolution 3 and 60 px categories the ratio is 0.05, which is raised to 1.
        frame.bucketSize = Math.max(1.0f, dataChart.getResolution() / categorySize);

        // The plot's left and right edges are converted to category positions; min and max below
        // handle an inverted axis, where the left edge maps to the larger position.
        float start = categoryAxis.unscaledPosition(viewportRect.left, windowRect, viewportRect);
        float end = categoryAxis.unscaledPosition(viewportRect.right, windowRect, viewportRect);
        // floor and ceil widen the span to whole buckets, so partly visible ones are kept:
        // positions 2.3 to 5.6 with buckets of 1 give first 2 and last 6.
        frame.first = (int)Math.floor(Math.min(start, end) / frame.bucketSize);
        frame.last = (int)Math.ceil(Math.max(start, end) / frame.bucketSize);
        return true;
    }
}
