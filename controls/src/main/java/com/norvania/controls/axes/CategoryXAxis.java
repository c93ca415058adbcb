/*
 * Horizontal category axis: it passes the left and right edges of the chart window and plot area
 * into the transfer functions inherited from CategoryAxis, and draws vertical grid lines,
 * alternating strips and item labels. prepareFrame fills an AxisFrame using a 128-pixel minimum
 * major interval. onDrawFrame reads that layout from currFrame, draws lines clipped to the plot
 * area, then draws labels taken from uniformDataSource at the major indices, clipped to
 * labelAreaRect.
 */
package com.norvania.controls.axes;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;

import com.norvania.controls.DataChart;
import com.norvania.controls.category.CategoryMode;
import com.norvania.motionframwork.IFrame;

public final class CategoryXAxis extends CategoryAxis {
    @Override	
    public float nominalWidth() {
        return java.lang.Float.NaN;
    }
    
    @Override
    public float nominalHeight() {
        return getSize();
    }
    
    @Override
    public float categorySize(RectF windowRect, RectF viewportRect) {
        return categorySize(windowRect.left, windowRect.right, viewportRect.left, viewportRect.right);
    }
    
    @Override
    public float groupSize(RectF windowRect, RectF viewportRect) {
        return groupSize(windowRect.left, windowRect.right, viewportRect.left, viewportRect.right);
    }
    
    @Override
    public float groupCenter(int group, RectF windowRect, RectF viewportRect) {
        return groupCenter(group, windowRect.left, windowRect.right, viewportRect.left, viewportRect.right);
    }
    
    @Override
    public float scaledPosition(float value, RectF windowRect, RectF viewportRect) {
        return scaledPosition(value, windowRect.left, windowRect.right, viewportRect.left, viewportRect.right);
    }
    
    @Override
    public float unscaledPosition(float position, RectF windowRect, RectF viewportRect) {
        return unscaledPosition(position, windowRect.left, windowRect.right, viewportRect.left, viewportRect.right);
    }

    @Override
    protected void prepareFrame(IFrame frame) {
        RectF windowRect = dataChart().getWindow();
        RectF viewportRect = dataChart().plotAreaRect();
        prepareFrame((AxisFrame)frame, 128, windowRect.left, windowRect.right, viewportRect.left, viewportRect.right);
    }
    
    @Override
    public void onDrawFrame(Canvas canvas) {
    	if (getVisibility() != View.VISIBLE) {
    		return;
    	}
    	// majorSep = data sep between major grid lines (same value used for labels)
    	// majorFirst = index of the first major line
    	// majorLast = index of the last major line
    	// minorDivisor = number of minor grid lines to draw between major lines

        AxisFrame frame = (AxisFrame)currFrame;
        // A majorSep of 0 means there are no items, so neither lines nor labels are drawn.
        if (frame.majorSep <= 0) {
            return;
        }

        DataChart dataChart = dataChart();
        RectF windowRect = dataChart.getWindow();
        RectF gridAreaRect = dataChart.plotAreaRect();

        // Drawing

        Paint stripPaint = stripPaint();
        Paint majorPaint = majorPaint();
        Paint minorPaint = minorPaint();
        if (stripPaint != null || majorPaint != null || minorPaint != null) {
            canvas.save();
            canvas.clipRect(gridAreaRect.left, gridAreaRect.top, gridAreaRect.right, gridAreaRect.bottom);
            for(int i = frame.majorFirst; i <= frame.majorLast; ++i) {
                // Major line i sits at category i * majorSep; the float spacing always holds an
                // integer set by prepareFrame, so the cast loses nothing.
                int category = i * (int)frame.majorSep;
                float px = scaledPosition(category, windowRect, gridAreaRect);
                // Strips fill every other major interval, starting from even indices, so with
                // majorSep 32 they cover 0..32, 64..96 and so on.
                if (stripPaint != null && (i & 1) == 0) {
                    int category1 = (i + 1) * (int)frame.majorSep;
                    float px1 = scaledPosition(category1, windowRect, gridAreaRect);
                    canvas.drawRect(px, gridAreaRect.top, px1, gridAreaRect.bottom, stripPaint);
                }
                if (majorPaint != null) {
                    canvas.drawLine(px, gridAreaRect.bottom, px, gridAreaRect.top, majorPaint);
                }
                if (minorPaint != null && frame.minorDivisor > 0) {
                    // With the 128 px minimum, majorSep is 1 only on the wide-category branch,
                    // where minorDivisor is the group count.
                    if (frame.majorSep == 1) {
                        for(int j = 0; j < frame.minorDivisor; ++j) {
                            // Minor lines mark the center of each group within the category
                            px = scaledPosition(i * frame.majorSep, windowRect, gridAreaRect) + groupCenter(j, windowRect, gridAreaRect);
                            canvas.drawLine(px, gridAreaRect.bottom, px, gridAreaRect.top, minorPaint);                        	
                        }
                    } else {
                        // minor lines are evenly spaced between major lines
                        int minorSep = (int)(frame.majorSep / frame.minorDivisor);
                        for(int j = 1; j < frame.minorDivisor; ++j) {
                            px = scaledPosition(i * frame.majorSep + j * minorSep, windowRect, gridAreaRect);
                            canvas.drawLine(px, gridAreaRect.bottom, px, gridAreaRect.top, minorPaint);
                        }
                    }
                }
            }            
            canvas.restore();
        }

        Paint labelPaint = labelPaint();
        if (labelPaint != null) {
            LabelFormatter labelFormatter = getLabelFormatter();
            float offset;
            // DISCRETE labels are shifted half a category to centre them in their slot; NUMERIC
            // labels sit on the line.
            if (actualCategoryMode() == CategoryMode.DISCRETE) {
                offset = 0.5f * categorySize(windowRect, gridAreaRect);
            } else {
                offset = 0.0f;
            }
            Rect bounds = new Rect();
            canvas.save();
            canvas.clipRect(labelAreaRect.left, labelAreaRect.top, labelAreaRect.right, labelAreaRect.bottom);
            for(int i = frame.majorFirst; i <= frame.majorLast; ++i) {
                int index = i * (int)frame.majorSep;
                float px = scaledPosition(index, windowRect, gridAreaRect);
                // Indices outside the data, produced by the outward rounding of majorFirst and
                // majorLast, get grid lines but no label.
                if (index >= 0 && index < uniformDataSource.size()) {
                    Object item = uniformDataSource.get(index);
                    String label;
                    if (labelFormatter != null) {
                    	label = labelFormatter.format(this, item);
                    } else {
                    	label = item.toString();                    	
                    }
                    // A formatter may return null to skip a label. The text is centred
                    // horizontally on px + offset, with its baseline on the bottom of the label
                    // area.
                    if (label != null) {
                    	labelPaint.getTextBounds(label, 0, label.length(), bounds);
	                    float width = bounds.width();
                        canvas.drawText(label, px + offset - 0.5f * width, labelAreaRect.bottom, labelPaint);	                	
	                }
                }
            }
            canvas.restore();
        }
    }
}
