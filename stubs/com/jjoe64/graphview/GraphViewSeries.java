/*
 * Stand-in for GraphView 3.x (com.jjoe64.graphview), which no registry serves; written from the
 * app's calls (HistoryActivity).
 */
package com.jjoe64.graphview;

/** One line of a graph: its style and its points (null points are skipped). */
public class GraphViewSeries {
    final String description;
    final GraphViewSeriesStyle style;
    final GraphView.GraphViewData[] values;

    public GraphViewSeries(String description, GraphViewSeriesStyle style, GraphView.GraphViewData[] values) {
        this.description = description;
        this.style = style;
        this.values = values;
    }

    public static class GraphViewSeriesStyle {
        final int color;
        final int thickness;

        public GraphViewSeriesStyle(int color, int thickness) {
            this.color = color;
            this.thickness = thickness;
        }
    }
}
