// Stand-in for GraphView 3.x's LineGraphView (com.jjoe64:graphview 3.x, not served here; only 4.x
// with another API is): draws each series as a polyline.
package com.jjoe64.graphview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

public class LineGraphView extends GraphView {

    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public LineGraphView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LineGraphView(Context context, String title) {
        super(context, title);
    }

    @Override
    protected void drawSeries(Canvas canvas, float[] points, GraphViewSeries.GraphViewSeriesStyle style) {
        linePaint.setColor(style.color);
        linePaint.setStrokeWidth(style.thickness);
        for (int i = 2; i + 1 < points.length; i += 2) {
            canvas.drawLine(points[i - 2], points[i - 1], points[i], points[i + 1], linePaint);
        }
    }
}
