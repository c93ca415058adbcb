/*
 * Brush that lazily builds an Android LinearGradient from its start and end points plus the
 * inherited colors, positions and tile mode, and rebuilds it after any of them changes.
 */
package com.norvania.graphics;

import android.graphics.LinearGradient;
import android.graphics.PointF;
import android.graphics.Shader;

public class LinearGradientBrush extends GradientBrush {
    public LinearGradientBrush() {
    }

    public void setStartPoint(PointF value) {
        if (startPoint != value) {
            Object oldValue = startPoint;
            startPoint = value;
            onPropertyUpdate(startPointPropertyName, oldValue, value);
        }
    }

    public PointF getStartPoint() {
        return startPoint;
    }

    /**
     * Defaults run from (0, 0) to (0, 1); setters compare by reference, so editing the held PointF
     * in place leaves the cached shader unchanged.
     */
    private PointF startPoint = new PointF(0, 0);
    protected static final String startPointPropertyName = "StartPoint";

    public void setEndPoint(PointF value) {
        if (endPoint != value) {
            Object oldValue = endPoint;
            endPoint = value;
            onPropertyUpdate(endPointPropertyName, oldValue, value);
        }
    }

    public PointF getEndPoint() {
        return endPoint;
    }

    private PointF endPoint = new PointF(0, 1);
    protected static final String endPointPropertyName = "EndPoint";

    @Override
    public Shader getShader() {
        // Built on first call and reused until a setter clears shader; LinearGradient needs at
        // least two colors and positions either null or of the same length.
        if (shader == null) {
            shader = new LinearGradient(startPoint.x, startPoint.y, endPoint.x, endPoint.y, getColors(), getPositions(), getTileMode());
        }
        return shader;
    }

    @Override
    protected void onPropertyUpdate(String propertyName, Object oldValue, Object newValue) {
        super.onPropertyUpdate(propertyName, oldValue, newValue);

        if (propertyName == startPointPropertyName) {
            shader = null;
            this.notifyListeners();
        }

        if (propertyName == endPointPropertyName) {
            shader = null;
            this.notifyListeners();
        }
    }
}
