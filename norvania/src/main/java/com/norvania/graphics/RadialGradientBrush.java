/*
 * Brush that lazily builds an Android RadialGradient from its center and radius plus the inherited
 * colors, positions and tile mode, clearing it when either changes.
 */
package com.norvania.graphics;

import android.graphics.PointF;
import android.graphics.RadialGradient;
import android.graphics.Shader;

public class RadialGradientBrush extends GradientBrush {
    public RadialGradientBrush() {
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

    /**
     * Only a changed radius clears the shader and notifies; RadialGradient requires a radius above
     * 0.
     */
    public void setRadius(float value) {
        if (radius != value) {
            Object oldValue = radius;
            radius = value;
            onPropertyUpdate(radiusPropertyName, oldValue, value);
        }
    }

    public float getRadius() {
        return radius;
    }

    private float radius = 0.5f;
    protected static final String radiusPropertyName = "Radius";

    @Override
    public Shader getShader() {
        // Cached until a setter clears it; colors need at least two entries and positions null or
        // the same length as colors.
        if (shader == null) {
            shader = new RadialGradient(center.x, center.y, radius, getColors(), getPositions(), getTileMode());
        }
        return shader;
    }

    @Override
    protected void onPropertyUpdate(String propertyName, Object oldValue, Object newValue) {
        super.onPropertyUpdate(propertyName, oldValue, newValue);

        if (propertyName == centerPropertyName) {
            shader = null;
            this.notifyListeners();
        }

        if (propertyName == radiusPropertyName) {
            shader = null;
            this.notifyListeners();
        }
    }
}
