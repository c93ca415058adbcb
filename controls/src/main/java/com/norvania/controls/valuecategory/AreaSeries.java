/*
 * Draws a value-category series as a filled area with an outline, plus an optional trendline, from
 * the current animation frame. Hit testing matches the nearest item by x, and frame preparation
 * uses the shared value-frame logic. The area and trendline paths are rebuilt only while their
 * validity flags are false, so the same paths are redrawn otherwise.
 */
package com.norvania.controls.valuecategory;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;

import com.norvania.controls.TrendlineType;
import com.norvania.controls.category.CategoryMode;
import com.norvania.motionframwork.IFrame;

public final class AreaSeries extends ValueCategorySeries {

    //-----------------------------------------------------------------------
    // Updating Framework
    @Override
    public int dataPoint(PointF pt) {
        // Only the x coordinate is used, so any point in the item's vertical strip counts as a
        // hit.
        return nearestItem(pt.x);
    }

    @Override
    public CategoryMode categoryMode() {
        return CategoryMode.NUMERIC;
    }

    @Override
    public void prepareFrame(IFrame curr, IFrame next) {
        prepareValueFrame((ValueCategoryFrame)curr, (ValueCategoryFrame)next);
    }

    //-----------------------------------------------------------------------
    // Rendering
    @Override
    public void onDrawFrame(Canvas canvas) {
        ValueCategoryFrame frame = (ValueCategoryFrame)currFrame;

        // Area Fill
        if (!pathsValid) {
            validateAreaPaths(fillPath, linePath, frame);
        }

        Paint fillp = brushPaint();
        fillp.setStyle(Paint.Style.FILL);
        canvas.drawPath(fillPath, fillp);

        Paint linep = outlinePaint();
        if (linep != null) {
            // Chunky buckets get a half-transparent outline (alpha 128 of 255) that is filled as
            // well as stroked.
            linep.setAlpha(frame.bucketsChunky? 128 : 255);
            linep.setStyle(frame.bucketsChunky? Paint.Style.FILL_AND_STROKE : Paint.Style.STROKE);
            canvas.drawPath(linePath, linep);
        }


        if (getTrendlineType() != TrendlineType.NONE) {
            if (!trendlinePathValid) {
                // The trendline is computed only when a trendline type is set and its cached path
                // is invalid.
                validateTrendlinePath(trendlinePath, frame);
            }
            Paint trendlinep = trendlinePaint();
            if (trendlinep != null) {
                canvas.drawPath(trendlinePath, trendlinep);
            }
        }
    }
}
