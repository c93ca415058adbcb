/*
 * Four numeric mappings; the test shows LOGARITHMIC ranging data out to whole decades.
 */
package com.norvania.controls.axes;

/**
 * The mapping of a numeric axis; each has its own strategy in NumericAxis.
 */
public enum ScaleType {
    LINEAR,
    LOGARITHMIC,
    EXPONENTIAL,
    PRICE
}
