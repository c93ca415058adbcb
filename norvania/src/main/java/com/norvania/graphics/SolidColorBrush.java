/*
 * A Brush of one color; the no-argument form keeps the color Brush starts with.
 */
package com.norvania.graphics;

/**
 * A brush of one flat color. It has no shader, so the Paint takes the color alone.
 */
public class SolidColorBrush extends Brush {
    public SolidColorBrush() {
    }

    public SolidColorBrush(int color) {
        setColor(color);
    }
}
