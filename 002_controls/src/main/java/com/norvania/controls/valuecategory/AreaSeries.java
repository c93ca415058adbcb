package com.norvania.controls.valuecategory;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;

import com.norvania.controls.Axis;
import com.norvania.controls.TrendlineType;
import com.norvania.controls.category.CategoryMode;
import com.norvania.motionframwork.IFrame;

/**
 * Draws a filled area with an outline and an optional trendline, reusing cached paths between
 * frames.
 */
public final class AreaSeries extends ValueCategorySeries {

    //-----------------------------------------------------------------------
    // Updating Framework
    @Override
    public int dataPoint(PointF pt) {
        Axis ax0 = getCategoryAxis();
        Axis ax1 = getValueAxis();
        if (ax0 != null && ax1 != null) {
            ax0.unscaledPosition(pt.x,
                    dataChart().getWindow(),
                    dataChart().plotAreaRect());
            ax1.unscaledPosition(pt.y,
                    dataChart().getWindow(),
                    dataChart().plotAreaRect());
        }
        return -1;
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
            // Paths are rebuilt only when flagged invalid; otherwise the previous paths are drawn
            // unchanged.
            validateAreaPaths(fillPath, linePath, frame);
        }

        Paint fillp = brushPaint();
        fillp.setStyle(Paint.Style.FILL);
        canvas.drawPath(fillPath, fillp);

        Paint linep = outlinePaint();
        // For chunky buckets the outline is filled as well as stroked, at half opacity (128 of
        // 255).
        linep.setAlpha(frame.bucketsChunky? 128 : 255);
        linep.setStyle(frame.bucketsChunky? Paint.Style.FILL_AND_STROKE : Paint.Style.STROKE);
        canvas.drawPath(linePath, linep);


        if (getTrendlineType() != TrendlineType.NONE) {
            if (!trendlinePathValid) {
                // The trendline path is cached the same way, under its own flag.
                validateTrendlinePath(trendlinePath, frame);
            }
            Paint trendlinep = trendlinePaint();
            canvas.drawPath(trendlinePath, trendlinep);
        }
    }
}
