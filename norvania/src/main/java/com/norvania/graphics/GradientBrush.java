/*
 * Adds stop colors, stop positions and a tile mode to a brush; changing any of them clears the
 * cached shader and notifies listeners so the next getShader rebuilds it.
 */
package com.norvania.graphics;

import android.graphics.Shader;

public class GradientBrush extends Brush {
    public GradientBrush() {
    }

    /**
     * Compared by reference, so editing the current array in place and setting it again neither
     * clears the shader nor notifies; pass a new array.
     */
    public void setPositions(float[] value) {
        if (positions != value) {
            Object oldValue = positions;
            positions = value;
            onPropertyUpdate(positionsPropertyName, oldValue, value);
        }
    }

    public float[] getPositions() {
        return positions;
    }

    private float[] positions;
    protected static final String positionsPropertyName = "Positions";

    public void setColors(int[] value) {
        if (colors != value) {
            Object oldValue = colors;
            colors = value;
            onPropertyUpdate(colorsPropertyName, oldValue, value);
        }
    }

    public int[] getColors() {
        return colors;
    }

    private int[] colors;
    protected static final String colorsPropertyName = "Colors";

    public void setTileMode(Shader.TileMode value) {
        if (tileMode != value) {
            Object oldValue = tileMode;
            tileMode = value;
            onPropertyUpdate(tileModePropertyName, oldValue, value);
        }
    }

    public Shader.TileMode getTileMode() {
        return tileMode;
    }

    /**
     * CLAMP by default; the linear and radial shaders pass it on.
     */
    private Shader.TileMode tileMode = Shader.TileMode.CLAMP;
    protected static final String tileModePropertyName = "TileMode";

    @Override
    protected void onPropertyUpdate(String propertyName, Object oldValue, Object newValue) {
        // super runs first so a color change still notifies; color is not fed to the shaders, so
        // it leaves the cached one in place.
        super.onPropertyUpdate(propertyName, oldValue, newValue);

        if (propertyName == positionsPropertyName) {
            shader = null;
            this.notifyListeners();
        }

        if (propertyName == colorsPropertyName) {
            shader = null;
            this.notifyListeners();
        }

        if (propertyName == tileModePropertyName) {
            shader = null;
            this.notifyListeners();
        }
    }
}
