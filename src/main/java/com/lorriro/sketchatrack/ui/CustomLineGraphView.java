/*
 * Subclasses GraphView's LineGraphView and re-exposes its axis minimum and maximum values as
 * floats.
 */
package com.lorriro.sketchatrack.ui;

import android.content.Context;
import android.util.AttributeSet;

import com.jjoe64.graphview.LineGraphView;

/**
 * LineGraphView with access to getMin/...
 */
public class CustomLineGraphView extends LineGraphView {

    public CustomLineGraphView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomLineGraphView(Context context, String title) {
        super(context, title);
    }

    /**
     * ignoreViewport is passed straight through; the double result is narrowed to float, as in the
     * other three getters.
     */
    public float getMinXValue(boolean ignoreViewport) {
        return (float) getMinX(ignoreViewport);
    }

    public float getMaxXValue(boolean ignoreViewport) {
        return (float) getMaxX(ignoreViewport);
    }

    public float getMinYValue() {
        return (float) getMinY();
    }

    public float getMaxYValue() {
        return (float) getMaxY();
    }

}
