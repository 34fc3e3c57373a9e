/*
 * Stand-in for AChartEngine (org.achartengine), which no registry serves; written from the app's
 * calls (HistoryActivity).
 */
package org.achartengine.model;

import java.util.ArrayList;
import java.util.List;

/** A titled list of values, one per category. */
public class CategorySeries {
    private final String title;
    private final List<Double> values = new ArrayList<Double>();

    public CategorySeries(String title) {
        this.title = title;
    }

    public void add(double value) {
        values.add(value);
    }

    /** The n-th value added (from 1) becomes the point (n, value). */
    public XYSeries toXYSeries() {
        XYSeries series = new XYSeries(title);
        for (int i = 0; i < values.size(); i++) {
            series.add(i + 1, values.get(i));
        }
        return series;
    }
}
