/*
 * Chooses when the grid is painted; the test shows FRONT drawing a grid line over a column.
 */
package com.norvania.controls;

/**
 * Whether the axes and their grid are drawn behind the series (BACK), over them (FRONT), or not
 * at all (NONE).
 */
public enum GridDisplayType {
    NONE,
    BACK,
    FRONT
}
