/*
 * Robolectric tests of three core pieces. Ticker calls its listener on the main looper at a fixed
 * period while enabled. ObservableList reports each change. ValueListView, through the BarsView
 * subclass, animates its frames from old values to new ones. The tests advance the main looper's
 * clock with idleFor, so ticks and transitions happen at chosen times without real waiting.
 */
package com.norvania;

import static org.junit.Assert.*;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.animation.LinearInterpolator;

import com.norvania.motionframwork.IFrame;
import com.norvania.scales.LinearScale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CoreViewTest {

    @Test
    public void tickerTicksWhileEnabledOnItsLooper() {
        // 350 ms yields three ticks of 0.1 s each, so the period is 100 ms and dt is in seconds.
        final List<Float> ticks = new ArrayList<Float>();
        final Ticker ticker = new Ticker(new Ticker.Listener() {
            public void onTick(float dt) {
                // Ticks arrive on the main looper's thread.
                assertSame(Looper.getMainLooper().getThread(), Thread.currentThread());
                ticks.add(dt);
            }
        });
        ticker.setEnabled(true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(350));
        assertEquals(3, ticks.size());
        assertEquals(0.1f, ticks.get(0), 1e-6);

        ticker.setEnabled(false);
        // Once disabled, another 500 ms brings no tick.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(3, ticks.size());

        // Disabled from its own tick and enabled again, it keeps to one tick a period.
        final Ticker[] self = { null };
        self[0] = new Ticker(new Ticker.Listener() {
            public void onTick(float dt) {
                ticks.add(dt);
                if (ticks.size() == 4)
                    self[0].setEnabled(false);
            }
        });
        self[0].setEnabled(true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150));
        self[0].setEnabled(true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(320));
        // Tick four comes at 100 ms and disables the ticker. Enabled again, it ticks at 100, 200
        // and 300 ms of the next 320 ms: 4 + 3 = 7. A second pending callback would give more.
        assertEquals(7, ticks.size());
    }

    @Test
    public void observableListTellsOfEachChange() {
        ObservableList<String> list = new ObservableList<String>();
        final List<ObservableList.CollectionChangedArgs> told = new ArrayList<ObservableList.CollectionChangedArgs>();
        list.addObserver(new Observer() {
            public void update(Observable o, Object arg) {
                told.add((ObservableList.CollectionChangedArgs)arg);
            }
        });
        list.add("a");
        list.add("b");
        list.set(0, "c");
        // remove("b") goes through AbstractList to remove(int); clear then removes "c" through the
        // same path.
        list.remove("b");
        list.clear();
        assertTrue(list.isEmpty());

        int[] actions = new int[told.size()];
        for (int i = 0; i < actions.length; i++)
            actions[i] = told.get(i).action;
        // add a, add b, set c over a, remove b, and clear removing c.
        assertArrayEquals(new int[] { 1, 1, 3, 2, 2 }, actions);
        assertEquals("a", told.get(2).oldItem);
        assertEquals("c", told.get(2).newItem);
        // Notice four is the remove that clear made.
        assertEquals("c", told.get(4).oldItem);
    }

    /** One value per item; lerp blends them. */
    static class Frame implements IFrame {
        final List<Float> values = new ArrayList<Float>();

        public int size() { return values.size(); }
        public void add(int offset, int count) {
            for (int i = 0; i < count; i++) values.add(offset, 0f);
        }
        public void remove(int offset, int count) {
            for (int i = 0; i < count; i++) values.remove(offset);
        }
        public void lerp(IFrame src, IFrame dst, float p) {
            for (int i = 0; i < size(); i++)
                values.set(i, ((Frame)src).values.get(i) * (1 - p) + ((Frame)dst).values.get(i) * p);
        }
    }

    /** The caller's part: the frames and the drawing. */
    static class BarsView extends ValueListView {
        final List<Float> drawn = new ArrayList<Float>();

        BarsView(Context context) {
            super(context);
            ctor(context, null);
        }

        public IFrame newFrame() { return new Frame(); }

        /**
         * Writes each item's value, mapped through the value scale, into curr. prev is not read
         * here.
         */
        protected void prepareFrame(IFrame prev, IFrame curr) {
            for (int i = 0; i < curr.size(); i++)
                ((Frame)curr).values.set(i, getValueScale().scaledValue(valueColumn.get(i)));
        }

        public void onDrawFrame(Canvas canvas) {
            drawn.clear();
            // Keeps a copy of the drawn frame's values for the assertions.
            drawn.addAll(((Frame)currFrame).values);
        }
    }

    @Test
    public void valueListViewAnimatesADataChangeToItsEnd() {
        BarsView view = new BarsView(RuntimeEnvironment.getApplication());
        // A linear interpolator over 1000 ms makes progress equal the elapsed fraction.
        view.setInterpolator(new LinearInterpolator());
        view.setInterpolationDuration(1000);
        LinearScale scale = new LinearScale();
        // With the minimum at 0 and an actual maximum of 10, each value scales to value / 10: 2, 4
        // and 8 become 0.2, 0.4 and 0.8.
        scale.setMinimumValue(0);
        view.setValueScale(scale);
        List<Float> data = new ArrayList<Float>(Arrays.asList(2f, 4f, 8f));
        // An empty member reads each item itself as the value.
        view.setValueMember("");
        view.setDataSource(data);
        // Setting the data source sizes the frames at once, one value per item.
        assertEquals(3, view.currFrame.size());
        assertEquals(10, scale.actualMaximumValue(), 0);

        Canvas canvas = new Canvas(Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888));
        // The first draw starts the transition, so the view draws fast meanwhile.
        view.draw(canvas);
        assertEquals(RenderingHintType.PERFORMANCE, view.getRenderingHint());
        // The first frame starts from nothing.
        assertEquals(Arrays.asList(0f, 0f, 0f), view.drawn);

        // Half way through.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        view.draw(canvas);
        // Half of 0.8 at 500 ms. The tolerance allows for where the tick falls.
        assertEquals(0.4f, view.drawn.get(2), 0.05f);

        // 1100 ms passes the 1000 ms duration, so the values are exact and the view draws in
        // quality again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        view.draw(canvas);
        assertEquals(Arrays.asList(0.2f, 0.4f, 0.8f), view.drawn);
        assertEquals(RenderingHintType.QUALITY, view.getRenderingHint());

        // An inserted item grows every frame and starts another transition.
        data.add(1f);
        // The caller adds to the list first, then reports the position and count.
        view.notifyDataAdd(3, 1);
        assertEquals(4, view.currFrame.size());
        view.draw(canvas);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        view.draw(canvas);
        // 1 / 10 after the new transition has finished.
        assertEquals(0.1f, view.drawn.get(3), 1e-6);
    }

    @Test(expected = IllegalArgumentException.class)
    public void valueListViewRejectsNegativeDurations() {
        // A negative duration is refused at once.
        new BarsView(RuntimeEnvironment.getApplication()).setInterpolationDuration(-1);
    }
}
