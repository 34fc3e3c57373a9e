/*
 * Stand-in for GraphView 3.x (com.jjoe64.graphview), which no registry serves; written from the
 * app's calls (HistoryActivity).
 */
package com.jjoe64.graphview;

/** Gives the text of an axis label; null means the default label. */
public interface CustomLabelFormatter {
    String formatLabel(double value, boolean isValueX);
}
