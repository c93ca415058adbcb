/*
 * Holds a single placement choice, so every axis label is centred on its tick.
 */
package com.norvania.controls;

/**
 * Where a label sits relative to its tick.
 */
public enum AxisLabelGravityType {
    CENTER
}
