/*
 * Checks the chart end to end under Robolectric: axis layout, series bucket geometry, hit testing,
 * drawn pixels, missing and dense data, trendlines, animation, window clamping and panning, slots
 * and palettes, axis events and labelling, and setter validation. setUp builds a fixed chart with
 * a category x axis and a numeric y axis over six months of data. add binds a series to both axes.
 * settle draws, advances the paused main looper past the 1000 ms linear transition and draws
 * again, so frames read afterwards hold their final values. Most assertions read the current
 * CategoryFrame's flat x, min, max triples directly.
 */
package com.norvania.controls;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.norvania.controls.axes.AxisFrame;
import com.norvania.controls.axes.CategoryAxis;
import com.norvania.controls.axes.CategoryXAxis;
import com.norvania.controls.axes.NumericAxis;
import com.norvania.controls.axes.NumericYAxis;
import com.norvania.controls.axes.ScaleType;
import com.norvania.controls.category.CategoryFrame;
import com.norvania.controls.valuecategory.AreaSeries;
import com.norvania.controls.valuecategory.ColumnSeries;
import com.norvania.controls.valuecategory.ValueCategorySeries;
import com.norvania.graphics.Brush;
import com.norvania.graphics.SolidColorBrush;
import com.norvania.motionframwork.IMotionFramework.InterpolationState;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DataChartTest {

    /**
     * Row type for the data sources; the member names passed to add, "Value" and "Other", match
     * its getters.
     */
    public static class Month {
        private final String label;
        private final float value;
        private final float other;

        Month(String label, float value, float other) {
            this.label = label;
            this.value = value;
            this.other = other;
        }

        public String getLabel() { return label; }
        public float getValue() { return value; }
        public float getOther() { return other; }
        public String toString() { return label; }
    }

    DataChart chart;
    CategoryXAxis x;
    NumericYAxis y;
    List<Month> months;

    /**
     * A 401 x 301 chart whose 40 px axes leave a plot from 40 to 400 across and 0 to 260 down:
     * six categories of 60 px.
     */
    @Before
    public void setUp() {
        // Value runs from 10 to 50 and Other from 5 to 35, which sets the ranges the assertions
        // below expect.
        months = new ArrayList<Month>(Arrays.asList(
            new Month("Jan", 10, 5), new Month("Feb", 20, 15), new Month("Mar", 40, 25),
            new Month("Apr", 30, 15), new Month("May", 50, 35), new Month("Jun", 45, 35)));
        chart = new DataChart(RuntimeEnvironment.getApplication());
        // A linear interpolator over 1000 ms puts a check made at 500 ms half way between the old
        // and new values.
        chart.setInterpolator(new LinearInterpolator());
        chart.setInterpolationDuration(1000);
        x = new CategoryXAxis();
        x.setSize(40);
        x.setDataSource(months);
        y = new NumericYAxis();
        y.setSize(40);
        chart.scales().add(x);
        chart.scales().add(y);
        // Measuring and laying out here fixes the plot area before any test runs.
        chart.measure(View.MeasureSpec.makeMeasureSpec(401, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(301, View.MeasureSpec.EXACTLY));
        chart.layout(0, 0, 401, 301);
    }

    <T extends ValueCategorySeries> T add(T series, String member) {
        // Setting the axes registers the series with them through CategorySeries.onPropertyUpdate.
        series.setCategoryAxis(x);
        series.setValueAxis(y);
        series.setDataSource(months);
        series.setValueMember(member);
        chart.series().add(series);
        return series;
    }

    Canvas canvas = new Canvas(Bitmap.createBitmap(401, 301, Bitmap.Config.ARGB_8888));

    /** Draws, lets the transitions run to their end on the paused looper, and draws again. */
    void settle() {
        chart.draw(canvas);
        // 1100 ms outlasts the 1000 ms interpolation duration, so every transition has finished.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        chart.draw(canvas);
    }

    static float[] buckets(Series series) {
        // Assumes the series' current frame is a CategoryFrame, which holds for the category
        // series used here.
        return ((CategoryFrame)series.currFrame).buckets;
    }

    @Test
    public void axesTakeTheirRoomFromThePlotArea() {
        // The y axis takes the 40 px on the left, and the x axis takes 260 to 300 below the plot.
        assertEquals(new RectF(40, 0, 400, 260), chart.plotAreaRect());
        assertEquals(new RectF(0, 0, 40, 260), y.labelAreaRect);
        assertEquals(new RectF(40, 260, 400, 300), x.labelAreaRect);

        // An inside axis lies over the plot without shrinking it.
        y.setPosition(AxisPositionType.INSIDE_END);
        // The y axis is set back at its own index after its position changed, before the new
        // rectangles are checked.
        chart.scales().set(1, y);
        assertEquals(new RectF(0, 0, 400, 260), chart.plotAreaRect());
        assertEquals(new RectF(360, 0, 400, 260), y.labelAreaRect);
    }

    @Test
    public void columnSeriesStandSideBySideFromTheZeroLine() {
        // A fixed minimum of 0 makes the columns rise from the zero line; the maximum of 50 comes
        // from the data.
        y.setMinimumValue(0);
        ColumnSeries a = add(new ColumnSeries(), "Value");
        ColumnSeries b = add(new ColumnSeries(), "Other");
        settle();
        assertEquals(50, y.actualMaximumValue(), 0);

        // Gap 0.2 and overlap 0.2 put the two groups at 0.3 and 0.7 of a category.
        float[] columns = buckets(a);
        // Triple 4 is May: its x is 40 + 240 + 18 = 298, and the top pixel is 0 because 50 is the
        // axis maximum.
        assertEquals(40 + 4 * 60 + 18, columns[3 * 4], 1e-3);
        assertEquals(0, columns[3 * 4 + 1], 1e-3);
        assertEquals(40 + 4 * 60 + 42, buckets(b)[3 * 4], 1e-3);
        // Other is 35 for May, so the top of its column lies at 260 * 0.3 = 78.
        assertEquals(260 * (1 - 35 / 50f), buckets(b)[3 * 4 + 1], 1e-3);
        // Two groups share the 60 px category, so each is 30 px wide.
        assertEquals(30, x.groupSize(chart.getWindow(), chart.plotAreaRect()), 1e-3);

        // Taken off the axis, a series no longer counts among its groups: one group is centred.
        b.setCategoryAxis(null);
        // With only one series left on the axis, group 0 sits at the middle of the category.
        assertEquals(30, x.groupCenter(0, chart.getWindow(), chart.plotAreaRect()), 1e-3);
    }

    @Test
    public void dataPointFindsTheItemDrawnAtAPixel() {
        y.setMinimumValue(0);
        ColumnSeries column = new ColumnSeries();
        // Before it is added to a chart the series has no chart, so nearestItem returns -1.
        assertEquals(-1, column.dataPoint(new PointF(130, 200)));
        add(column, "Value");
        AreaSeries area = add(new AreaSeries(), "Value");
        settle();
        // Categories of 60 px with both centred at 30: Feb's column spans 103..157 across and
        // 156..260 down, and the area's points stand at 70, 130, 190 ...
        assertEquals(1, column.dataPoint(new PointF(130, 200)));
        // Pixel 100 across is above 156, the top of Feb's column (260 * (1 - 20 / 50)), so it
        // misses.
        assertEquals(-1, column.dataPoint(new PointF(130, 100)));
        // x 100 lies left of the column edge at 103, so it misses even though it is near Feb.
        assertEquals(-1, column.dataPoint(new PointF(100, 200)));
        // (155 - 70) / 60 is about 1.42, which rounds to item 1.
        assertEquals(1, area.dataPoint(new PointF(155, 10)));
        // (399 - 70) / 60 is about 5.48, which rounds to 5, the last item.
        assertEquals(5, area.dataPoint(new PointF(399, 10)));
        // (405 - 70) / 60 is about 5.58, which rounds to 6 and falls outside the six items.
        assertEquals(-1, area.dataPoint(new PointF(405, 10)));
    }

    /**
     * Native graphics mode renders real pixels, so colours can be read back from the bitmap.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aDrawnChartShowsColumnsInTheirPaletteColours() {
        y.setMinimumValue(0);
        add(new ColumnSeries(), "Value");
        add(new ColumnSeries(), "Other");
        Bitmap bitmap = Bitmap.createBitmap(401, 301, Bitmap.Config.ARGB_8888);
        canvas = new Canvas(bitmap);
        settle();
        // May's columns, in the solid upper half of the palette gradients.
        assertEquals(0xff50a8be, bitmap.getPixel(290, 100));
        // x 290 falls in May's first column, centred at 298, and x 330 in the second, centred at
        // 322.
        assertEquals(0xfffc6754, bitmap.getPixel(330, 100));
        // The grid line at 30 lies behind the columns, or over them when the grid is in front.
        assertEquals(0xff50a8be, bitmap.getPixel(290, 104));
        // Row 104 is the grid line for 30, at 260 * (1 - 30 / 50); in the back mode the column
        // colour covers it there.
        chart.setGridDisplayType(GridDisplayType.FRONT);
        chart.draw(canvas);
        assertEquals(0xff404040, bitmap.getPixel(290, 104));
    }

    @Test
    public void areaSeriesLeavesAGapForAMissingValue() {
        // A NaN value for Mar exercises the GAP handling of missing values.
        months.set(2, new Month("Mar", Float.NaN, 25));
        AreaSeries area = add(new AreaSeries(), "Value");
        settle();
        // Alone on the axis the area is numeric: points on the categories, 72 px apart.
        float[] points = buckets(area);
        // Six points of three floats each; they stand 72 px apart because 360 px holds five
        // intervals.
        assertEquals(18, points.length);
        assertEquals(40 + 72, points[3], 1e-3);
        assertTrue(Float.isNaN(points[3 * 2 + 1]));
        // Without an explicit minimum the axis ranges from the data, from 10 to 50.
        assertEquals(10, y.actualMinimumValue(), 0);
        assertEquals(50, y.actualMaximumValue(), 0);
        // Feb's 20 on a range from 10 to 50 gives 260 * (1 - 10 / 40) = 195.
        assertEquals(260 * (1 - (20 - 10) / 40f), points[3 * 1 + 1], 1e-3);
    }

    @Test
    public void manyPointsToAPixelBecomeMinMaxBands() {
        List<Month> many = new ArrayList<Month>();
        // 600 categories over 360 px give 0.6 px each, so several alternating 0 and 50 values
        // share a bucket.
        for (int i = 0; i < 600; i++)
            many.add(new Month("", i % 2 == 0 ? 0 : 50, 0));
        // The x axis takes the same 600 items so that its categories match the series.
        x.setDataSource(many);
        AreaSeries area = new AreaSeries();
        area.setCategoryAxis(x);
        area.setValueAxis(y);
        area.setDataSource(many);
        area.setValueMember("Value");
        chart.series().add(area);
        settle();
        CategoryFrame frame = (CategoryFrame)area.currFrame;
        assertTrue(frame.bucketSize > 1);
        assertTrue(frame.bucketsChunky);
        // Each bucket then spans both values: the min pixel is 260 for value 0 and the max pixel
        // is 0 for value 50.
        assertEquals(260, frame.buckets[1], 1e-3);
        assertEquals(0, frame.buckets[2], 1e-3);
    }

    @Test
    public void trendlinesFollowTheirFit() {
        // Values of 10, 20 and so on up to 60 lie on a straight line, and with a minimum of 0 the
        // axis runs from 0 to 60.
        for (int i = 0; i < months.size(); i++)
            months.set(i, new Month("", 10 * (i + 1), 0));
        y.setMinimumValue(0);
        AreaSeries area = add(new AreaSeries(), "Value");
        area.setTrendlineType(TrendlineType.LINEARFIT);
        settle();
        // y = 10 x from the first category to the last, on an axis from 0 to 60.
        float[] line = trendline(area);
        // The fit runs from (40, 216.7) at 10 up to (400, 0) at 60.
        assertArrayEquals(new float[] { 40, 260 * (1 - 10 / 60f), 400, 0 }, line, 1e-2f);

        // Other fits are sampled every resolution unit, 3 px.
        area.setTrendlineType(TrendlineType.QUADRATICFIT);
        settle();
        line = trendline(area);
        // 360 px sampled every 3 px gives 120 points of two floats each.
        assertEquals(2 * 120, line.length);
        assertEquals(260 * (1 - 10 / 60f), line[1], 1e-2);
        assertEquals(0, line[line.length - 1], 1e-2);

        // Without their brushes the outline and the trendline are left out.
        area.setOutline(null);
        // This only checks that drawing succeeds with both brushes removed.
        area.setTrendlineBrush(null);
        settle();
    }

    static float[] trendline(Series series) {
        try {
            // getField finds a public field by name on the runtime frame class, so the helper
            // works for any frame that has one.
            java.lang.reflect.Field field = series.currFrame.getClass().getField("trendlineBuckets");
            return (float[])field.get(series.currFrame);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void dataChangesAnimateOverTheInterpolationDuration() {
        y.setMinimumValue(0);
        AreaSeries area = add(new AreaSeries(), "Value");
        settle();
        // Mar's 40 on an axis from 0 to 50 sits at 260 * 0.2 = 52.
        assertEquals(260 * (1 - 40 / 50f), buckets(area)[3 * 2 + 1], 1e-3);

        months.set(2, new Month("Mar", 20, 0));
        // Tells the series that the single item at index 2 changed.
        area.notifyDataUpdate(2, 1);
        chart.draw(canvas);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // At 500 ms the value is near 30, half way from 40 to 20, within 5% of the plot height.
        assertEquals(260 * (1 - 30 / 50f), buckets(area)[3 * 2 + 1], 260 * 0.05);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        chart.draw(canvas);
        assertEquals(260 * (1 - 20 / 50f), buckets(area)[3 * 2 + 1], 1e-3);
    }

    @Test
    public void theWindowIsClampedAndMapsPixelsBothWays() {
        // A one-element array lets the anonymous listener count calls.
        final int[] heard = { 0 };
        chart.addWindowListener(new DataChart.WindowListener() {
            public void onWindowChanging(DataChart c) { }
            public void onWindowChanged(DataChart c) { heard[0]++; }
        });
        // A window starting at -0.1 is shifted to 0 with its width of 0.5 kept, and NaN edges give
        // 0 and 1.
        chart.suggestWindow(new RectF(-0.1f, 0, 0.4f, 1));
        assertEquals(new RectF(0, 0, 0.5f, 1), chart.getWindow());
        chart.suggestWindow(new RectF(0.75f, Float.NaN, 1.25f, Float.NaN));
        assertEquals(new RectF(0.5f, 0, 1, 1), chart.getWindow());
        // Wider than the whole, it is cut to the whole.
        chart.suggestWindow(new RectF(0.2f, 0, 2, 1));
        assertEquals(new RectF(0, 0, 1, 1), chart.getWindow());

        chart.setWindow(new RectF(0.2f, 0, 0.6f, 1));
        // The window 0.2 to 0.6 is 0.4 wide; pixel 130 is (130 - 40) / 360 = 0.25 across the plot,
        // which gives 0.2 + 0.25 * 0.4 = 0.3. Pixel 65 down is 65 / 260 = 0.25.
        PointF world = chart.pixelToWorld(new PointF(130, 65));
        assertEquals(0.3f, world.x, 1e-6);
        assertEquals(0.25f, world.y, 1e-6);
        PointF pixel = chart.worldToPixel(world);
        assertEquals(130, pixel.x, 1e-3);
        assertEquals(65, pixel.y, 1e-3);
        // Neither suggestWindow nor setWindow called onWindowChanged in this test.
        assertEquals(0, heard[0]);
    }

    @Test
    public void aScrollPansTheZoomedWindowAndTheSeriesFollow() {
        AreaSeries area = add(new AreaSeries(), "Value");
        chart.setWindow(new RectF(0, 0, 0.5f, 1));
        settle();
        float before = xOf(area, 3);
        final int[] heard = { 0 };
        chart.addWindowListener(new DataChart.WindowListener() {
            public void onWindowChanging(DataChart c) { }
            public void onWindowChanged(DataChart c) { heard[0]++; }
        });

        // Without zoom enabled the window stays.
        drag(300, 100);
        // A leftward drag from 300 to 100 moves nothing while horizontal zoom is off.
        assertEquals(0, chart.getWindow().left, 0);

        chart.setHorizontalZoomEnabled(true);
        drag(300, 100);
        RectF window = chart.getWindow();
        // With zoom on, the drag moves the window right, and the width of 0.5 is kept.
        assertTrue(window.left > 0.1f);
        assertEquals(0.5f, window.width(), 1e-6);
        assertTrue(heard[0] > 0);
        chart.draw(canvas);
        // After a redraw, item 3 stands more than 50 px further left.
        assertTrue(xOf(area, 3) < before - 50);
    }

    /** The visible buckets start at first. */
    static float xOf(Series series, int item) {
        CategoryFrame frame = (CategoryFrame)series.currFrame;
        // Subtracting first turns the item index into a bucket index; first is clamped because it
        // can be negative at the left edge.
        return frame.buckets[3 * (item - Math.max(frame.first, 0))];
    }

    void drag(float fromX, float toX) {
        long t = SystemClock.uptimeMillis();
        // The drag is a down, four moves 20 ms apart, and an up at 100 ms, all at y 100.
        chart.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 100, 0));
        for (int i = 1; i <= 4; i++) {
            float px = fromX + (toX - fromX) * i / 4;
            chart.onTouchEvent(MotionEvent.obtain(t, t + 20 * i, MotionEvent.ACTION_MOVE, px, 100, 0));
        }
        chart.onTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, toX, 100, 0));
    }

    @Test
    public void seriesKeepTheirSlotsAndPaletteBrushes() {
        ColumnSeries a = add(new ColumnSeries(), "Value");
        ColumnSeries b = add(new ColumnSeries(), "Value");
        ColumnSeries c = add(new ColumnSeries(), "Value");
        chart.series().remove(b);
        // A removed series loses its slot and its chart, while c keeps slot 2, so slots are not
        // renumbered.
        assertEquals(-1, b.slot());
        assertNull(b.dataChart());
        assertEquals(2, c.slot());

        AreaSeries d = add(new AreaSeries(), "Value");
        // The new series takes the free slot 1 and palette entry 1 with it.
        assertEquals(1, d.slot());
        assertSame(chart.getPalette().get(1).getShader(), d.brushPaint().getShader());

        chart.series().set(0, b);
        assertEquals(0, b.slot());
        // Setting b at index 0 replaces a, which loses its slot.
        assertEquals(-1, a.slot());
        assertSame(chart, b.dataChart());

        // A new palette redraws the series.
        settle();
        assertEquals(InterpolationState.IDLE, d.interpolationState);
        chart.setPalette(Brush.createPalette(new SolidColorBrush(0xffff0000), new SolidColorBrush(0xff0000ff), 2));
        // A new palette moves the series from IDLE to IMMEDIATE.
        assertEquals(InterpolationState.IMMEDIATE, d.interpolationState);
    }

    @Test
    public void axesTellTheirListenersAndPickBrushes() {
        final List<String> heard = new ArrayList<String>();
        x.addPropertyChangeListener(new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent event) {
                heard.add(event.getPropertyName());
            }
        });
        x.setGap(0.5f);
        x.setInverted(true);
        // Listeners hear the property names in the order of the setter calls.
        assertEquals(Arrays.asList("gap", "inverted"), heard);

        y.setBrushes(Arrays.<Brush>asList(new SolidColorBrush(0xffff0000), new SolidColorBrush(0xff0000ff)));
        // The brush at 0.5 is checked against an exact colour.
        assertEquals(0xffff00ff, y.brush(0.5f).getColor());
    }

    @Test
    public void categoryAxisLabelsAndGrid() {
        final List<Object> labelled = new ArrayList<Object>();
        x.setLabelFormatter(new CategoryAxis.LabelFormatter() {
            public String format(CategoryAxis axis, Object item) {
                labelled.add(item);
                return ((Month)item).getLabel();
            }
        });
        add(new ColumnSeries(), "Value");
        settle();
        // 60 px categories are under 128 px, so a major line stands every third category.
        AxisFrame frame = (AxisFrame)x.currFrame;
        // Major lines every third category put labels on items 0 and 3, Jan and Apr; a set is
        // compared because the formatter may run more than once.
        assertEquals(3, frame.majorSep, 0);
        assertEquals(0, frame.majorFirst);
        assertEquals(2, frame.majorLast);
        assertEquals(new HashSet<Object>(Arrays.asList(months.get(0), months.get(3))), new HashSet<Object>(labelled));

        x.setInverted(true);
        // Inverted, category 0 sits at the right edge, and pixel 340 is (400 - 340) / 60 = 1
        // category in.
        assertEquals(400, x.scaledPosition(0, chart.getWindow(), chart.plotAreaRect()), 1e-3);
        assertEquals(1, x.unscaledPosition(340, chart.getWindow(), chart.plotAreaRect()), 1e-3);
    }

    @Test
    public void numericAxisRangesTicksAndLabels() {
        months.set(0, new Month("Jan", 3.2f, 0));
        months.set(4, new Month("May", 47, 0));
        add(new AreaSeries(), "Value");
        final List<Integer> precisions = new ArrayList<Integer>();
        y.setLabelFormatter(new NumericAxis.LabelFormatter() {
            public String format(NumericAxis axis, float item, int precision) {
                precisions.add(precision);
                return null;
            }
        });
        settle();
        // Data from 3.2 to 47 widen to the range 0 to 50, with a separation of 5 and no decimals.
        assertEquals(0, y.actualMinimumValue(), 0);
        assertEquals(50, y.actualMaximumValue(), 0);
        AxisFrame frame = (AxisFrame)y.currFrame;
        assertEquals(5, frame.majorSep, 0);
        assertEquals(0, frame.majorPrecision);
        assertFalse(precisions.isEmpty());
        // 25 is half of 50, so it sits at 130, half way down the 260 px plot.
        assertEquals(130, y.scaledPosition(25, chart.getWindow(), chart.plotAreaRect()), 1e-3);
        assertEquals(25, y.unscaledPosition(130, chart.getWindow(), chart.plotAreaRect()), 1e-3);
        Typeface bold = Typeface.create(Typeface.MONOSPACE, Typeface.BOLD);
        y.setLabelTypeface(bold);
        // The typeface is applied to the paint returned by labelPaint.
        assertSame(bold, y.labelPaint().getTypeface());

        // Explicit bounds are the bounds; a small span gives decimals.
        y.setMinimumValue(0);
        y.setMaximumValue(1);
        settle();
        frame = (AxisFrame)y.currFrame;
        assertEquals(1, y.actualMaximumValue(), 0);
        // A span of 1 gives a separation of 0.1 and one decimal.
        assertEquals(0.1f, frame.majorSep, 1e-6);
        assertEquals(1, frame.majorPrecision);
    }

    @Test
    public void aLogarithmicAxisRangesToDecades() {
        add(new AreaSeries(), "Value");
        final List<Float> labelled = new ArrayList<Float>();
        y.setLabelFormatter(new NumericAxis.LabelFormatter() {
            public String format(NumericAxis axis, float item, int precision) {
                labelled.add(item);
                return null;
            }
        });
        y.setScaleType(ScaleType.LOGARITHMIC);
        settle();
        // Data from 10 to 50 give 10 to 100, with 10 ^ 1.5 half way up.
        assertEquals(10, y.actualMinimumValue(), 1e-4);
        // On this range 10 ^ 1.5 lies half way up, at pixel 130.
        assertEquals(100, y.actualMaximumValue(), 1e-4);
        assertEquals(130, y.scaledPosition((float)Math.pow(10, 1.5), chart.getWindow(), chart.plotAreaRect()), 1e-2);
        // Labels stand at the decades.
        assertTrue(labelled.contains(10f));
        assertTrue(labelled.contains(100f));

        // An explicit bound is the bound.
        y.setMaximumValue(1000);
        // The explicit maximum is read back at once, without drawing.
        assertEquals(1000, y.actualMaximumValue(), 0);
    }

    @Test
    public void settersRejectOrTakeWhatTheyShould() {
        ColumnSeries series = add(new ColumnSeries(), "Value");
        series.setDashes(new float[] { 4, 2 });
        series.setDashes(null);
        // Passing null clears the dashes.
        assertNull(series.getDashes());
        // Without a value member the series gives its axis no range and draws nothing.
        series.setValueMember(null);
        // The series gives the y axis no range, and after drawing its frame holds no buckets.
        assertNull(series.range(y));
        settle();
        assertEquals(0, buckets(series).length);

        chart.setResolution(2);
        chart.setResolution(1);
        chart.setResolution(4);
        // Resolutions of 1, 2 and 4 are accepted, and the last one set is kept.
        assertEquals(4, chart.getResolution(), 0);
        try {
            chart.setResolution(0.5f);
            fail();
        } catch (IllegalArgumentException expected) {
        }
        try {
            y.setPosition(AxisPositionType.CROSSING);
            fail();
        } catch (IllegalArgumentException expected) {
        }
    }
}
