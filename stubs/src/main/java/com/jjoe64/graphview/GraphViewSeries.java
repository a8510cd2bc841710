// Stand-in for GraphView 3.x's GraphViewSeries (com.jjoe64:graphview 3.x, not served here; only
// 4.x with another API is): the data points of one line and its style; new data redraws the
// graphs that show it.
package com.jjoe64.graphview;

import android.graphics.Color;

import java.util.ArrayList;
import java.util.List;

public class GraphViewSeries {

    public static class GraphViewSeriesStyle {
        public int color = Color.rgb(0, 119, 204);
        public int thickness = 3;
    }

    private final GraphViewSeriesStyle style = new GraphViewSeriesStyle();
    private final List<GraphView> graphViews = new ArrayList<>();
    GraphView.GraphViewData[] values;

    public GraphViewSeries(GraphView.GraphViewData[] values) {
        this.values = values;
    }

    public GraphViewSeriesStyle getStyle() {
        return style;
    }

    public void resetData(GraphView.GraphViewData[] values) {
        this.values = values;
        for (GraphView graphView : graphViews) {
            graphView.redrawAll();
        }
    }

    void addGraphView(GraphView graphView) {
        graphViews.add(graphView);
    }
}
