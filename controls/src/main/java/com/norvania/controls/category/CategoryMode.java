/*
 * Placement modes for category series; in the test a lone area series sits on the categories and
 * columns spread.
 */
package com.norvania.controls.category;

/**
 * NUMERIC puts points on the categories themselves, DISCRETE in slots between them; SPREAD series
 * (columns) sit side by side in groups within a discrete slot.
 */
public enum CategoryMode {
    NUMERIC,
    DISCRETE,
    SPREAD
}
