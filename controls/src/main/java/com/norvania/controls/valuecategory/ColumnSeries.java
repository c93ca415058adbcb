/*
 * Draws a value-category series as columns running from each value to the zero line, with an
 * optional trendline. When the bucket size exceeds 1 the series is drawn as an area path instead.
 * Hit testing finds the nearest item by x and then checks that the point lies inside that item's
 * column. Each draw rewinds the fill, line and trendline paths and rebuilds what it needs, so no
 * geometry is kept between draws. Each column uses three bucket floats, the first two being its
 * screen x and value y.
 */
package com.norvania.controls.valuecategory;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;

import com.norvania.controls.TrendlineType;
import com.norvania.controls.axes.CategoryXAxis;
import com.norvania.controls.category.CategoryMode;
import com.norvania.motionframwork.IFrame;

public final class ColumnSeries extends ValueCategorySeries
{
    //-----------------------------------------------------------------------
    // Updating Framework
    @Override
    public int dataPoint(PointF pt) {
        // Only the nearest item's column can hold the position; it runs from its value to the
        // zero line, half the group size either side of its centre, as onDrawFrame draws it.
        final int index = nearestItem(pt.x);
        // No nearest item or no value data means no hit.
        if (index < 0 || valueColumn == null) {
            return -1;
        }
        final RectF viewportRect = dataChart().plotAreaRect();
        final RectF windowRect = dataChart().getWindow();
        final CategoryXAxis categoryAxis = getCategoryAxis();
        // Column centre on screen: the series' group offset plus the item's category position.
        float x = categoryAxis.groupCenter(getGroup(), windowRect, viewportRect)
            + categoryAxis.scaledPosition(index, windowRect, viewportRect);
        float y0 = getValueAxis().scaledPosition(valueColumn.get(index), windowRect, viewportRect);
        float bottom = zero();
        // With a group size of 20 the point must lie within 10 pixels of the centre, and min/max
        // order the value and the zero line so columns on either side of zero are hit.
        boolean inside = Math.abs(pt.x - x) <= 0.5f*categoryAxis.groupSize(windowRect, viewportRect)
            && pt.y >= Math.min(y0, bottom) && pt.y <= Math.max(y0, bottom);
        return inside ? index : -1;
    }

    @Override
    public CategoryMode categoryMode() {
        return CategoryMode.SPREAD;
    }

    @Override
    public void prepareFrame(IFrame curr, IFrame next) {
        prepareValueFrame((ValueCategoryFrame)curr, (ValueCategoryFrame)next);
    }

    //-----------------------------------------------------------------------
    // Rendering
    @Override
    public void onDrawFrame(Canvas canvas)
    {
        ValueCategoryFrame frame = (ValueCategoryFrame)currFrame;

        // Rewinding first keeps geometry from the previous draw out of this one.
        fillPath.rewind();
        linePath.rewind();
        trendlinePath.rewind();
        // An empty frame draws nothing, trendline included.
        if (frame.buckets.length > 0)
        {
            Paint fillp = brushPaint();
            Paint linep = outlinePaint();

            // For a bucket size above 1 the outline paint fills and strokes the fill path, not the
            // line path, so both paints cover the same shape.
            if (frame.bucketSize > 1.0f) {
                validateAreaPaths(fillPath, linePath, frame);
                if (fillp != null) {
                    fillp.setStyle(Paint.Style.FILL);
                    canvas.drawPath(fillPath, fillp);
                }

                if (linep != null) {
                    linep.setStyle(Paint.Style.FILL_AND_STROKE);
                    canvas.drawPath(fillPath, linep);
                }
            }
            else if (fillp != null || linep != null)
            {   // render as rects
                final RectF viewportRect = dataChart().plotAreaRect();
                final RectF windowRect = dataChart().getWindow();
                final float columnWidth = getCategoryAxis().groupSize(windowRect, viewportRect);

                // Integer division drops any trailing remainder; 10 floats give 3 columns.
                final int columnCount = frame.buckets.length / 3;
                float bottom = zero();

                if (fillp != null) {
                    fillp.setStyle(Paint.Style.FILL);
                }
                if (linep != null) {
                    linep.setStyle(Paint.Style.STROKE);
                }
                for (int i = 0; i < columnCount; ++i)
                {
                    float x = frame.buckets[0 + i*3];
                    float y0 = frame.buckets[1 + i*3];
                                        
                    // Ordering by min/max lets one rect cover columns above or below zero.
                    float t = Math.min(y0, bottom);
                    float b = Math.max(y0, bottom);                    
                    
                    // Columns wholly outside the plot area are skipped; the rest are clamped to at
                    // most 5 pixels past its top and bottom, so a column from -300 to 200 in a
                    // plot from 0 to 400 is drawn from -5 to 200.
                    if (b > viewportRect.top && t < viewportRect.bottom)
                    {
                        t = Math.max(viewportRect.top-5, t);
                        b = Math.min(viewportRect.bottom+5, b);
                        
                        if (fillp != null)
                            canvas.drawRect(x - 0.5f*columnWidth, t, x + 0.5f*columnWidth, b, fillp);
                        if (linep != null)
                            canvas.drawRect(x - 0.5f*columnWidth, t, x + 0.5f*columnWidth, b, linep);
                    }
                }
            }

            if (getTrendlineType() != TrendlineType.NONE)
            {
                // Unlike the fill, the trendline path is rebuilt on every draw without a validity
                // check.
                validateTrendlinePath(trendlinePath, frame);

                Paint trendlinep = trendlinePaint();
                if (trendlinep != null) {
                    trendlinep.setStyle(Paint.Style.STROKE);
                    canvas.drawPath(trendlinePath, trendlinep);
                }
            }
        }
    }
}
