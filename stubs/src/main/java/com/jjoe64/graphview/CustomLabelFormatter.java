// Stand-in for GraphView 3.x's CustomLabelFormatter (com.jjoe64:graphview 3.x, not served here;
// only 4.x with another API is): turns an axis value into its label text.
package com.jjoe64.graphview;

public interface CustomLabelFormatter {

    /**
     * Returns the label for value, or null for the default label.
     */
    String formatLabel(double value, boolean isValueX);
}
