/*
 * Maps values to vertical pixels and back, and draws the horizontal grid, alternating strips and
 * tick labels of a numeric axis. scaledValue gives the value's fraction of the actual range;
 * scaledPosition flips it so larger values rise, then maps it through the chart window onto the
 * plot area, and unscaledPosition undoes both steps. prepareFrame hands the axis strategy the
 * plot's bottom and top, so that it fills the AxisFrame with the tick range, separation, minor
 * divisor and precision. onDrawFrame reads that current frame, so a frame must have been prepared
 * before anything is drawn.
 */
package com.norvania.controls.axes;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;

import com.norvania.controls.DataChart;
import com.norvania.motionframwork.IFrame;

/**
 * Vertical numeric axis. It uses the top and bottom edges of the window and the plot area, with
 * larger values higher up unless inverted.
 */
public final class NumericYAxis extends NumericAxis {
    /**
     * The axis claims its size as width beside the plot; the test's size of 40 gives a label
     * column from 0 to 40.
     */
    @Override
    public float nominalWidth() {
        return getSize();
    }

    @Override
    public float nominalHeight() {
        // Height is NaN; only the width comes from getSize().
        return java.lang.Float.NaN;
    }

    /**
     * The window runs from 0 at the top of the plot to 1 at its bottom, so the world position is
     * 1 - scaledValue. With actual bounds 0..100, window 0..1 and a plot from 0 to 200, 25 gives
     * 150.
     */
    @Override
    public float scaledPosition(float value, RectF windowRect, RectF viewportRect) {
        // Inverted, the fraction is used as is, so larger values sit lower down.
        float world = isInverted() ? scaledValue(value) : 1.0f - scaledValue(value);
        // The world position is mapped linearly from the window's top-to-bottom span onto the
        // viewport's top-to-bottom span.
        return viewportRect.top +
                (viewportRect.bottom - viewportRect.top) * (world - windowRect.top) / (windowRect.bottom - windowRect.top);
    }

    @Override
    public float unscaledPosition(float position, RectF windowRect, RectF viewportRect) {
        // Undoes the viewport-to-window step; with the whole window and a plot from 0 to 260,
        // pixel 130 gives world 0.5, which is 25 on an axis from 0 to 50.
        float world = windowRect.top +
                (position - viewportRect.top) * (windowRect.bottom - windowRect.top) / (viewportRect.bottom - viewportRect.top);
        // The flip is undone before unscaledValue, so this stays the inverse of scaledPosition in
        // both orientations.
        return unscaledValue(isInverted() ? world : 1.0f - world);
    }

    @Override
    protected void prepareFrame(IFrame frame) {
        RectF viewportRect = dataChart().plotAreaRect();
        // The smallest visible value is at the bottom.
        strategy.prepareFrame((AxisFrame)frame, viewportRect.bottom, viewportRect.top);
    }

    /**
     * Tick i stands at the tick multiple at or below the actual minimum, plus i ticks. A
     * logarithmic frame counts decades instead: tick 2 stands at 100.
     */
    private float tickValue(AxisFrame frame, float i) {
        if (getScaleType() == ScaleType.LOGARITHMIC) {
            // Indices are exponents here, so a fractional minor index such as 1.5 lands between
            // decades, at about 31.6.
            return (float)Math.pow(10, i);
        }
        // Flooring min / majorSep anchors tick 0 on a multiple of the separation: a minimum of 3.2
        // with separation 5 gives 0, so tick 2 stands at 10. Fractional i gives the minor
        // positions.
        return ((float)Math.floor(actualMinimumValue() / frame.majorSep) + i) * frame.majorSep;
    }

    @Override
    public void onDrawFrame(Canvas canvas) {
        // A hidden axis draws neither its grid nor its labels.
        if (getVisibility() != View.VISIBLE) {
            return;
        }

        AxisFrame frame = (AxisFrame)currFrame;
        // Because the test is negated, a NaN separation skips drawing just as zero or a negative
        // one does.
        if (!(frame.majorSep > 0)) {
            return;
        }

        DataChart dataChart = dataChart();
        RectF windowRect = dataChart.getWindow();
        RectF gridAreaRect = dataChart.plotAreaRect();

        Paint stripPaint = stripPaint();
        Paint majorPaint = majorPaint();
        Paint minorPaint = minorPaint();
        // Each paint getter may return null, and that layer is then left out; the clip is set up
        // only when at least one grid layer is drawn.
        if (stripPaint != null || majorPaint != null || minorPaint != null) {
            canvas.save();
            // The clip keeps strips and lines from reaching the label areas around the plot.
            canvas.clipRect(gridAreaRect.left, gridAreaRect.top, gridAreaRect.right, gridAreaRect.bottom);
            for (int i = frame.majorFirst; i <= frame.majorLast; ++i) {
                float py = scaledPosition(tickValue(frame, i), windowRect, gridAreaRect);
                // Even ticks fill up to the next one, giving alternating strips.
                if (stripPaint != null && (i & 1) == 0) {
                    float py1 = scaledPosition(tickValue(frame, i + 1), windowRect, gridAreaRect);
                    // min and max order the two edges, because the next tick lies above the
                    // current one unless the axis is inverted.
                    canvas.drawRect(gridAreaRect.left, Math.min(py, py1), gridAreaRect.right, Math.max(py, py1), stripPaint);
                }
                if (majorPaint != null) {
                    canvas.drawLine(gridAreaRect.left, py, gridAreaRect.right, py, majorPaint);
                }
                // Minor lines divide the step to the next tick, skipping the major line itself.
                if (minorPaint != null) {
                    // With a divisor of 5, j runs from 1 to 4 and places lines at i + 0.2 to i +
                    // 0.8; a divisor of 1 or less draws no minor lines.
                    for (int j = 1; j < frame.minorDivisor; ++j) {
                        py = scaledPosition(tickValue(frame, i + (float)j / frame.minorDivisor), windowRect, gridAreaRect);
                        canvas.drawLine(gridAreaRect.left, py, gridAreaRect.right, py, minorPaint);
                    }
                }
            }
            canvas.restore();
        }

        Paint labelPaint = labelPaint();
        if (labelPaint != null) {
            LabelFormatter labelFormatter = getLabelFormatter();
            // A single Rect is reused for the text bounds of every label.
            Rect bounds = new Rect();
            canvas.save();
            // Labels are clipped to the axis's own label area.
            canvas.clipRect(labelAreaRect.left, labelAreaRect.top, labelAreaRect.right, labelAreaRect.bottom);
            for (int i = frame.majorFirst; i <= frame.majorLast; ++i) {
                float value = tickValue(frame, i);
                float py = scaledPosition(value, windowRect, gridAreaRect);
                // A formatter set on the axis takes precedence over the strategy's own formatting.
                String label = labelFormatter != null ?
                        labelFormatter.format(this, value, frame.majorPrecision) :
                        strategy.format(this, value, frame.majorPrecision);
                // A formatter returning null suppresses that label.
                if (label != null) {
                    labelPaint.getTextBounds(label, 0, label.length(), bounds);
                    // Centred in the label area and on the tick.
                    canvas.drawText(label, labelAreaRect.centerX() - 0.5f * bounds.width(),
                            py + 0.5f * bounds.height(), labelPaint);
                }
            }
            canvas.restore();
        }
    }
}
