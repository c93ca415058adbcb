/*
 * Animation frame for value-category series that adds trendline points to the buckets of the
 * category frame. Size, add and remove do nothing, so arrays are replaced or blended as a whole
 * rather than edited per item. Blending interpolates shared trendline points pairwise and, when
 * the two frames differ in length, moves the extra points in or out from the shorter frame's last
 * point.
 */
package com.norvania.controls.valuecategory;

import com.norvania.controls.category.CategoryFrame;
import com.norvania.motionframwork.IFrame;

final class ValueCategoryFrame extends CategoryFrame {
    /**
     * Trendline points stored as flat x, y pairs.
     */
    public float[] trendlineBuckets = new float[0];

    ValueCategoryFrame() {
        // Buckets start empty, not null, so series code can test their length straight away.
        buckets = new float[0];
    }

    @Override
    public int size() { return 0; }

    @Override
    public void add(int offset, int amount) {
        // noop
    }

    @Override
    public void remove(int offset, int amount) {
        // noop
    }

    @Override
    public void lerp(IFrame a, IFrame b, float t) {
        super.lerp(a, b, t);
        final ValueCategoryFrame from = (ValueCategoryFrame)a;
        final ValueCategoryFrame to = (ValueCategoryFrame)b;
        final float fc = 1.0f - t;
        // The output array is reallocated only when its length must change, so repeated blends
        // reuse it.
        if (this.trendlineBuckets.length != Math.max(from.trendlineBuckets.length,to.trendlineBuckets.length))
            this.trendlineBuckets = new float[Math.max(from.trendlineBuckets.length,to.trendlineBuckets.length)];
        // Shared points blend linearly; an x of 10 going to 30 at t 0.25 gives 15.
        for (int i=0; i<Math.min(from.trendlineBuckets.length,to.trendlineBuckets.length); i+=2) {
            this.trendlineBuckets[0 + i] = from.trendlineBuckets[0 + i] * fc + to.trendlineBuckets[0 + i]*t;
            this.trendlineBuckets[1 + i] = from.trendlineBuckets[1 + i] * fc + to.trendlineBuckets[1 + i]*t;
        }
        if (to.trendlineBuckets.length > from.trendlineBuckets.length) {
            // Points only the target has start at the source's last point at t 0 and reach their
            // own place at t 1; with an empty source they grow out from zero.
            final float offset0x = from.trendlineBuckets.length > 0? from.trendlineBuckets[from.trendlineBuckets.length-2]*fc : 0.0f;
            final float offset0y = from.trendlineBuckets.length > 0? from.trendlineBuckets[from.trendlineBuckets.length-1]*fc : 0.0f;
            for (int i=from.trendlineBuckets.length; i<to.trendlineBuckets.length; i+=2) {
                this.trendlineBuckets[0 + i] = offset0x + to.trendlineBuckets[0 + i]*t;
                this.trendlineBuckets[1 + i] = offset0y + to.trendlineBuckets[1 + i]*t;
            }
        }
        if (from.trendlineBuckets.length > to.trendlineBuckets.length) {
            // Points only the source has shrink toward the target's last point, reached at t 1;
            // with an empty target they shrink toward zero.
            final float offsetNx = to.trendlineBuckets.length > 0? to.trendlineBuckets[to.trendlineBuckets.length-2]*t : 0.0f;
            final float offsetNy = to.trendlineBuckets.length > 0? to.trendlineBuckets[to.trendlineBuckets.length-1]*t : 0.0f;
            for (int i=to.trendlineBuckets.length; i<from.trendlineBuckets.length; i+=2) {
                this.trendlineBuckets[0 + i] = offsetNx + from.trendlineBuckets[0 + i]*fc;
                this.trendlineBuckets[1 + i] = offsetNy + from.trendlineBuckets[1 + i]*fc;
            }
        }
    }
}
