/*
 * One policy for NaN values; the area test shows GAP leaving a NaN bucket minimum.
 */
package com.norvania.controls;

/**
 * How a series shows a missing (NaN) value: GAP leaves the point out.
 */
public enum MissingValueType {
    GAP
}
