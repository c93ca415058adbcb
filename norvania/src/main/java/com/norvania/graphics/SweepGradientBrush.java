package com.norvania.graphics;

import android.graphics.PointF;
import android.graphics.Shader;
import android.graphics.SweepGradient;

public class SweepGradientBrush extends GradientBrush {
    public SweepGradientBrush() {
    }

    public void setCenter(PointF value) {
        if (center != value) {
            Object oldValue = center;
            center = value;
            onPropertyUpdate(centerPropertyName, oldValue, value);
        }
    }

    public PointF getCenter() {
        return center;
    }

    private PointF center = new PointF(0.5f, 0.5f);
    protected static final String centerPropertyName = "Center";

    @Override
    public Shader getShader() {
        // Cached until a setter clears it. A sweep has no tile mode; it needs at least two colors,
        // with positions null or of equal length.
        if (shader == null) {
            shader = new SweepGradient(center.x, center.y, getColors(), getPositions());
        }
        return shader;
    }

    @Override
    protected void onPropertyUpdate(String propertyName, Object oldValue, Object newValue) {
        super.onPropertyUpdate(propertyName, oldValue, newValue);

        // Moving the center drops any cached shader and tells listeners, like the other gradient
        // properties; the PointF is compared by reference.
        if (propertyName == centerPropertyName) {
            shader = null;
            this.notifyListeners();
        }
    }
}
