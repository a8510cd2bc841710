// Stand-in for GraphView 3.x's GraphViewStyle (com.jjoe64:graphview 3.x, not served here; only
// 4.x with another API is): colours of the grid and labels and the label text size in pixels.
package com.jjoe64.graphview;

import android.graphics.Color;

public class GraphViewStyle {

    private int gridColor = Color.DKGRAY;
    private int horizontalLabelsColor = Color.WHITE;
    private int verticalLabelsColor = Color.WHITE;
    private float textSize = 24f;

    public void setGridColor(int color) {
        gridColor = color;
    }

    public void setHorizontalLabelsColor(int color) {
        horizontalLabelsColor = color;
    }

    public void setVerticalLabelsColor(int color) {
        verticalLabelsColor = color;
    }

    public float getTextSize() {
        return textSize;
    }

    int getGridColor() {
        return gridColor;
    }

    int getHorizontalLabelsColor() {
        return horizontalLabelsColor;
    }

    int getVerticalLabelsColor() {
        return verticalLabelsColor;
    }
}
