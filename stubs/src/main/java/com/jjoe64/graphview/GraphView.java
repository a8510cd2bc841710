// Stand-in for GraphView 3.x's GraphView (com.jjoe64:graphview 3.x, not served here; only 4.x
// with another API is): a horizontal LinearLayout whose first child draws the vertical labels and
// whose second child draws the title, grid, horizontal labels and the series. Labels come from
// the custom label formatter when it gives one. The viewport (start, size) picks the x range
// shown; without one the whole data range is shown. The graph is not scrolled or scaled by touch, so
// switching that has no effect.
package com.jjoe64.graphview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

public abstract class GraphView extends LinearLayout {

    public static class GraphViewData {
        public final double valueX;
        public final double valueY;

        public GraphViewData(double valueX, double valueY) {
            this.valueX = valueX;
            this.valueY = valueY;
        }
    }

    private static final int LABEL_COUNT = 5;
    private static final float PADDING = 10f;

    private final String title;
    private final List<GraphViewSeries> series = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final NumberFormat numberFormat = NumberFormat.getNumberInstance();
    private final VerLabelsView verLabelsView;
    private final ContentView contentView;
    private GraphViewStyle graphViewStyle = new GraphViewStyle();
    private CustomLabelFormatter customLabelFormatter;
    private double viewportStart;
    private double viewportSize;

    public GraphView(Context context, AttributeSet attrs) {
        this(context, attrs, null);
    }

    public GraphView(Context context, String title) {
        this(context, null, title);
    }

    private GraphView(Context context, AttributeSet attrs, String title) {
        super(context, attrs);
        this.title = title;
        numberFormat.setMaximumFractionDigits(2);
        setOrientation(HORIZONTAL);
        verLabelsView = new VerLabelsView(context);
        contentView = new ContentView(context);
        addView(verLabelsView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        addView(contentView, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
    }

    /**
     * Draws one series; points holds x, y pixel pairs within the content view, ordered by x.
     */
    protected abstract void drawSeries(Canvas canvas, float[] points, GraphViewSeries.GraphViewSeriesStyle style);

    public void addSeries(GraphViewSeries graphViewSeries) {
        graphViewSeries.addGraphView(this);
        series.add(graphViewSeries);
        redrawAll();
    }

    public void setGraphViewStyle(GraphViewStyle style) {
        graphViewStyle = style;
        redrawAll();
    }

    public GraphViewStyle getGraphViewStyle() {
        return graphViewStyle;
    }

    public void setCustomLabelFormatter(CustomLabelFormatter formatter) {
        customLabelFormatter = formatter;
        redrawAll();
    }

    public CustomLabelFormatter getCustomLabelFormatter() {
        return customLabelFormatter;
    }

    public void setScrollable(boolean scrollable) {
    }

    public void setScalable(boolean scalable) {
    }

    /**
     * Shows x from start to start + size; a size of 0 shows the whole data range.
     */
    public void setViewPort(double start, double size) {
        viewportStart = start;
        viewportSize = size;
        redrawAll();
    }

    public void redrawAll() {
        verLabelsView.requestLayout();
        verLabelsView.invalidate();
        contentView.invalidate();
    }

    protected double getMinX(boolean ignoreViewport) {
        if (!ignoreViewport && viewportSize != 0) {
            return viewportStart;
        }
        double min = Double.MAX_VALUE;
        for (GraphViewSeries s : series) {
            for (GraphViewData d : s.values) {
                min = Math.min(min, d.valueX);
            }
        }
        return min == Double.MAX_VALUE ? 0 : min;
    }

    protected double getMaxX(boolean ignoreViewport) {
        if (!ignoreViewport && viewportSize != 0) {
            return viewportStart + viewportSize;
        }
        double max = -Double.MAX_VALUE;
        for (GraphViewSeries s : series) {
            for (GraphViewData d : s.values) {
                max = Math.max(max, d.valueX);
            }
        }
        return max == -Double.MAX_VALUE ? 0 : max;
    }

    /** Smallest y among the points inside the shown x range. */
    protected double getMinY() {
        return getYBound(true);
    }

    /** Largest y among the points inside the shown x range. */
    protected double getMaxY() {
        return getYBound(false);
    }

    private double getYBound(boolean min) {
        double minX = getMinX(false);
        double maxX = getMaxX(false);
        double bound = min ? Double.MAX_VALUE : -Double.MAX_VALUE;
        for (GraphViewSeries s : series) {
            for (GraphViewData d : s.values) {
                if (d.valueX >= minX && d.valueX <= maxX) {
                    bound = min ? Math.min(bound, d.valueY) : Math.max(bound, d.valueY);
                }
            }
        }
        return Math.abs(bound) == Double.MAX_VALUE ? 0 : bound;
    }

    private String formatLabel(double value, boolean isValueX) {
        String label = customLabelFormatter != null ? customLabelFormatter.formatLabel(value, isValueX) : null;
        return label != null ? label : numberFormat.format(value);
    }

    /** Space above and below the plot, for the title and the horizontal labels. */
    private float border() {
        return graphViewStyle.getTextSize() + 2 * PADDING;
    }

    /** Label values of the y axis, from the top (largest) down. */
    private double[] verticalLabelValues() {
        double minY = getMinY();
        double maxY = getMaxY();
        double[] values = new double[LABEL_COUNT];
        for (int i = 0; i < LABEL_COUNT; i++) {
            values[i] = maxY - (maxY - minY) * i / (LABEL_COUNT - 1);
        }
        return values;
    }

    private class VerLabelsView extends View {

        VerLabelsView(Context context) {
            super(context);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            paint.setTextSize(graphViewStyle.getTextSize());
            float width = 0;
            for (double value : verticalLabelValues()) {
                width = Math.max(width, paint.measureText(formatLabel(value, false)));
            }
            setMeasuredDimension((int) Math.ceil(width + 2 * PADDING),
                    getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
        }

        @Override
        protected void onDraw(Canvas canvas) {
            float border = border();
            float graphHeight = getHeight() - 2 * border;
            paint.setTextSize(graphViewStyle.getTextSize());
            paint.setColor(graphViewStyle.getVerticalLabelsColor());
            paint.setTextAlign(Paint.Align.LEFT);
            double[] values = verticalLabelValues();
            // a label that would run into the one drawn above it is left out
            float lastY = -Float.MAX_VALUE;
            for (int i = 0; i < values.length; i++) {
                float y = border + graphHeight * i / (values.length - 1);
                if (y - lastY < paint.getTextSize()) {
                    continue;
                }
                canvas.drawText(formatLabel(values[i], false), PADDING, y + paint.getTextSize() / 3, paint);
                lastY = y;
            }
        }
    }

    private class ContentView extends View {

        ContentView(Context context) {
            super(context);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            float border = border();
            float graphWidth = getWidth();
            float graphHeight = getHeight() - 2 * border;
            double minX = getMinX(false);
            double maxX = getMaxX(false);
            double minY = getMinY();
            double maxY = getMaxY();
            double diffX = maxX - minX != 0 ? maxX - minX : 1;
            double diffY = maxY - minY != 0 ? maxY - minY : 1;

            paint.setTextSize(graphViewStyle.getTextSize());
            // grid and horizontal labels; a label that would run into the one drawn before it is left out
            float lastEnd = -Float.MAX_VALUE;
            paint.setTextAlign(Paint.Align.LEFT);
            for (int i = 0; i < LABEL_COUNT; i++) {
                float y = border + graphHeight * i / (LABEL_COUNT - 1);
                float x = graphWidth * i / (LABEL_COUNT - 1);
                paint.setColor(graphViewStyle.getGridColor());
                canvas.drawLine(0, y, graphWidth, y, paint);
                canvas.drawLine(x, border, x, border + graphHeight, paint);
                paint.setColor(graphViewStyle.getHorizontalLabelsColor());
                // the first label starts at its line, the last ends at it, the others are centred
                String label = formatLabel(minX + (maxX - minX) * i / (LABEL_COUNT - 1), true);
                float width = paint.measureText(label);
                float left = i == 0 ? x : i == LABEL_COUNT - 1 ? x - width : x - width / 2;
                if (left < lastEnd + PADDING) {
                    continue;
                }
                canvas.drawText(label, left, getHeight() - PADDING, paint);
                lastEnd = left + width;
            }
            if (title != null) {
                paint.setTextAlign(Paint.Align.CENTER);
                canvas.drawText(title, graphWidth / 2, border - PADDING, paint);
            }

            // series, clipped to the shown x range
            canvas.save();
            canvas.clipRect(0, 0, graphWidth, getHeight());
            for (GraphViewSeries s : series) {
                float[] points = new float[s.values.length * 2];
                for (int i = 0; i < s.values.length; i++) {
                    points[2 * i] = (float) ((s.values[i].valueX - minX) / diffX * graphWidth);
                    points[2 * i + 1] = (float) (border + graphHeight - (s.values[i].valueY - minY) / diffY * graphHeight);
                }
                drawSeries(canvas, points, s.getStyle());
            }
            canvas.restore();
        }
    }
}
