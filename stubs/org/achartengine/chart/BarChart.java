/*
 * Stand-in for AChartEngine (org.achartengine), which no registry serves; written from the app's
 * calls (HistoryActivity).
 */
package org.achartengine.chart;

/** Bar chart kinds; the stand-in draws every kind as plain side-by-side bars. */
public class BarChart {
    public enum Type {
        /**
         * Only DEFAULT exists here, unlike AChartEngine, which also has STACKED.
         */
        DEFAULT
    }
}
