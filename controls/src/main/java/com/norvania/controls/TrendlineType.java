/*
 * Fit choices for a series trendline; the test shows LINEARFIT giving two end points, while other
 * fits are sampled along the axis.
 */
package com.norvania.controls;

/**
 * The fit drawn over a value series; NONE draws no trendline.
 */
public enum TrendlineType {
    NONE,
    LINEARFIT,
    LOGARITHMICFIT,
    EXPONENTIALFIT,
    POWERLAWFIT,
    QUADRATICFIT,
    CUBICFIT,
    QUARTICFIT,
    QUINTICFIT
}
