/*
 * The two drawing modes a view switches between.
 */
package com.norvania;

/**
 * QUALITY draws antialiased, for still frames; PERFORMANCE draws fast, while a transition runs.
 */
public enum RenderingHintType {
    QUALITY,
    PERFORMANCE
}
