/*
 * Runs the example activity under Robolectric with native graphics and saves its chart as a PNG.
 * The test reaches the chart through the content view and checks that all three series are
 * present. It draws once to start the chart's transitions, then advances the main looper's clock
 * two seconds so they finish. Finally it lays the chart out again and draws the final state over a
 * cleared black bitmap.
 */
package com.norvania.example;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.norvania.controls.DataChart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;

/**
 * The example's run: starts ChartActivity as Android would, lets its transitions finish, and
 * draws its chart at 800 x 480 on a black ground into target/chart.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChartActivityTest {

    /**
     * Forces an exact 800 x 480 size and position, so the chart draws to match the bitmap. It is
     * called again before the second draw.
     */
    static void layOut(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 800, 480);
    }

    @Test
    public void showsTheChart() throws Exception {
        // setup() takes the activity through create, start and resume, so onCreate has already set
        // the chart as content.
        ChartActivity activity = Robolectric.buildActivity(ChartActivity.class).setup().get();
        ViewGroup content = (ViewGroup)activity.findViewById(android.R.id.content);
        // setContentView placed the chart as the only child of the content frame.
        DataChart chart = (DataChart)content.getChildAt(0);
        assertEquals(3, chart.series().size());

        Bitmap bitmap = Bitmap.createBitmap(800, 480, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        layOut(chart);
        // This first draw starts the transitions; its pixels are painted over below.
        chart.draw(canvas);
        // Two seconds on the main looper's clock lets the running transitions reach their end
        // without real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        layOut(chart);
        // Clears the first draw's pixels, so only the final frame is saved.
        canvas.drawColor(Color.BLACK);
        chart.draw(canvas);

        // An absolute path, so the printed location holds whatever working directory the test ran
        // in.
        File file = new File("target/chart.png").getAbsoluteFile();
        try (OutputStream out = new FileOutputStream(file)) {
            // compress returns false if the PNG can't be written, and the test fails there.
            assertTrue(bitmap.compress(Bitmap.CompressFormat.PNG, 100, out));
        }
        System.out.println("The example's chart: " + file);
    }
}
