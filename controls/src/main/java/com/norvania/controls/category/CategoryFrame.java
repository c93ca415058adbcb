/*
 * Holds one animation frame of a category series' pixel geometry. The series fills it while
 * preparing a frame, and lerp blends two of them while a transition runs. lerp takes the bucket
 * layout from the target and blends the coordinates element by element. Where the two arrays
 * differ in length, the extra entries are blended against the shorter frame's last triple.
 */
package com.norvania.controls.category;

import com.norvania.motionframwork.IFrame;

/**
 * The pixel buckets of a category series: one x, min, max triple per bucket of bucketSize data
 * points, for the visible buckets first to last. A NaN min marks a gap.
 */
public abstract class CategoryFrame implements IFrame {
    public float[] buckets;
    /**
     * The test finds this true when 600 alternating points share pixels, so each bucket's min and
     * max span a band.
     */
    public boolean bucketsChunky;
    public float bucketSize;
    public int first;
    public int last;

    @Override
    public void lerp(IFrame a, IFrame b, float t) {
        final CategoryFrame from = (CategoryFrame)a;
        final CategoryFrame to = (CategoryFrame)b;
        final float fc = 1.0f - t;
        // The bucket layout is the target's.
        this.bucketsChunky = to.bucketsChunky;
        this.bucketSize = to.bucketSize;
        this.first = to.first;
        this.last = to.last;
        // The result takes the longer length, so no entry of either frame is dropped.
        final int length = Math.max(from.buckets.length, to.buckets.length);
        // The array is kept between steps when its length already fits, avoiding an allocation on
        // every animation step.
        if (this.buckets == null || this.buckets.length != length)
            this.buckets = new float[length];
        final int common = Math.min(from.buckets.length, to.buckets.length);
        for (int i = 0; i < common; ++i)
            this.buckets[i] = from.buckets[i] * fc + to.buckets[i] * t;
        // As the trendline does: extra triples grow out of the other frame's last triple, or out
        // of 0 when it has none. With last x 10, target x 30 and t 0.5 this gives 20.
        final CategoryFrame shorter = from.buckets.length < to.buckets.length ? from : to;
        final CategoryFrame longer = shorter == from ? to : from;
        // ws is the weight of whichever frame is shorter: fc when that is from, t when it is to.
        final float ws = shorter == from ? fc : t;
        final float wl = 1.0f - ws;
        final int end = shorter.buckets.length;
        for (int i = common; i < length; ++i) {
            // end - 3 + i % 3 picks the matching x, min or max of the last triple, which relies on
            // every array length being a multiple of three.
            final float base = end > 0 ? shorter.buckets[end - 3 + i % 3] * ws : 0.0f;
            this.buckets[i] = base + longer.buckets[i] * wl;
        }
    }
}
