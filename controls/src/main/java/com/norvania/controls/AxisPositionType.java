/*
 * Five placements for an axis; the test shows that setting CROSSING on the numeric y axis throws
 * IllegalArgumentException.
 */
package com.norvania.controls;

/**
 * Where an axis sits: OUTSIDE positions take room from the plot area, INSIDE ones lie over it, at
 * its start (left or bottom) or end (right or top).
 */
public enum AxisPositionType {
    OUTSIDE_START,
    OUTSIDE_END,
    INSIDE_START,
    INSIDE_END,
    CROSSING
}
