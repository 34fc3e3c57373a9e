/*
 * Stand-in for AChartEngine (org.achartengine), which no registry serves; written from the app's
 * calls (HistoryActivity).
 */
package org.achartengine;

import android.content.Context;

import org.achartengine.chart.BarChart;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

/** Makes chart views. */
public class ChartFactory {

    public static GraphicalView getBarChartView(Context context, XYMultipleSeriesDataset dataset,
            XYMultipleSeriesRenderer renderer, BarChart.Type type) {
        // The type is ignored and nothing checks the series counts, unlike AChartEngine, which
        // throws IllegalArgumentException when the dataset and renderer are null or hold different
        // numbers of series.
        return new GraphicalView(context, dataset, renderer);
    }
}
