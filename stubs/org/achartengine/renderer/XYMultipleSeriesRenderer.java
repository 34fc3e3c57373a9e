/*
 * Stand-in for AChartEngine (org.achartengine), which no registry serves; written from the app's
 * calls (HistoryActivity).
 */
package org.achartengine.renderer;

import android.graphics.Color;
import android.graphics.Paint;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * How an x/y chart is drawn. An axis bound left unset (NaN) follows the data. Legend and zoom
 * settings are kept but the stand-in draws no legend and does not zoom.
 */
public class XYMultipleSeriesRenderer {
    private final List<SimpleSeriesRenderer> seriesRenderers = new ArrayList<SimpleSeriesRenderer>();
    private final Map<Double, String> textLabels = new LinkedHashMap<Double, String>();
    private int marginsColor = Color.TRANSPARENT;
    private String chartTitle = "";
    private float chartTitleTextSize = 15;
    private String xTitle = "";
    private String yTitle = "";
    private float axisTitleTextSize = 12;
    private int xLabelsColor = Color.LTGRAY;
    private int yLabelsColor = Color.LTGRAY;
    private int axesColor = Color.LTGRAY;
    private int labelsColor = Color.LTGRAY;
    private float labelsTextSize = 10;
    private double xAxisMin = Double.NaN;
    private double xAxisMax = Double.NaN;
    private double yAxisMin = Double.NaN;
    private double yAxisMax = Double.NaN;
    private int[] margins = {20, 30, 10, 20};
    private boolean displayChartValues;
    private float chartValuesTextSize = 10;
    private float legendTextSize = 12;
    private boolean showLegend = true;
    /**
     * Only the x pair is read, by GraphicalView, while AChartEngine also bounds y panning with the
     * y pair.
     */
    private double[] panLimits;
    private boolean showGrid;
    private boolean panXEnabled = true;
    /**
     * Stored but never read, since GraphicalView pans only x, unlike AChartEngine, which pans y as
     * well when this is on.
     */
    private boolean panYEnabled = true;
    private boolean zoomXEnabled = true;
    private boolean zoomYEnabled = true;
    private int xLabels = 5;
    private Paint.Align yLabelsAlign = Paint.Align.CENTER;
    private double barSpacing;

    public void addSeriesRenderer(SimpleSeriesRenderer renderer) {
        seriesRenderers.add(renderer);
    }

    public SimpleSeriesRenderer getSeriesRendererAt(int index) {
        return seriesRenderers.get(index);
    }

    public int getSeriesRendererCount() {
        return seriesRenderers.size();
    }

    public void setMarginsColor(int color) { marginsColor = color; }
    public int getMarginsColor() { return marginsColor; }

    public void setChartTitle(String title) { chartTitle = title; }
    public String getChartTitle() { return chartTitle; }

    public void setChartTitleTextSize(float size) { chartTitleTextSize = size; }
    public float getChartTitleTextSize() { return chartTitleTextSize; }

    public void setXTitle(String title) { xTitle = title; }
    public String getXTitle() { return xTitle; }

    public void setYTitle(String title) { yTitle = title; }
    public String getYTitle() { return yTitle; }

    public void setAxisTitleTextSize(float size) { axisTitleTextSize = size; }
    public float getAxisTitleTextSize() { return axisTitleTextSize; }

    public void setXLabelsColor(int color) { xLabelsColor = color; }
    public int getXLabelsColor() { return xLabelsColor; }

    /** One y scale only: scale is ignored. */
    public void setYLabelsColor(int scale, int color) { yLabelsColor = color; }
    public int getYLabelsColor() { return yLabelsColor; }

    public void setAxesColor(int color) { axesColor = color; }
    public int getAxesColor() { return axesColor; }

    public void setLabelsColor(int color) { labelsColor = color; }
    public int getLabelsColor() { return labelsColor; }

    public void setLabelsTextSize(float size) { labelsTextSize = size; }
    public float getLabelsTextSize() { return labelsTextSize; }

    public void setXAxisMin(double min) { xAxisMin = min; }
    public double getXAxisMin() { return xAxisMin; }

    public void setXAxisMax(double max) { xAxisMax = max; }
    public double getXAxisMax() { return xAxisMax; }

    public void setYAxisMin(double min) { yAxisMin = min; }
    public double getYAxisMin() { return yAxisMin; }

    public void setYAxisMax(double max) { yAxisMax = max; }
    public double getYAxisMax() { return yAxisMax; }

    /** {top, left, bottom, right} in pixels. */
    public void setMargins(int[] margins) { this.margins = margins; }
    public int[] getMargins() { return margins; }

    public void setDisplayChartValues(boolean display) { displayChartValues = display; }
    public boolean isDisplayChartValues() { return displayChartValues; }

    public void setChartValuesTextSize(float size) { chartValuesTextSize = size; }
    public float getChartValuesTextSize() { return chartValuesTextSize; }

    public void setLegendTextSize(float size) { legendTextSize = size; }

    public void setShowLegend(boolean show) { showLegend = show; }

    /** {x min, x max, y min, y max} that panning stays within. */
    public void setPanLimits(double[] limits) { panLimits = limits; }
    public double[] getPanLimits() { return panLimits; }

    public void setShowGrid(boolean show) { showGrid = show; }
    public boolean isShowGrid() { return showGrid; }

    public void setPanEnabled(boolean enabledX, boolean enabledY) {
        panXEnabled = enabledX;
        panYEnabled = enabledY;
    }
    public boolean isPanXEnabled() { return panXEnabled; }

    public void setZoomEnabled(boolean enabledX, boolean enabledY) {
        zoomXEnabled = enabledX;
        zoomYEnabled = enabledY;
    }

    /** How many numeric x labels to draw; 0 leaves only the text labels. */
    public void setXLabels(int count) { xLabels = count; }
    public int getXLabels() { return xLabels; }

    public void setYLabelsAlign(Paint.Align align) { yLabelsAlign = align; }
    public Paint.Align getYLabelsAlign() { return yLabelsAlign; }

    public void addTextLabel(double x, String text) { textLabels.put(x, text); }
    public Map<Double, String> getTextLabels() { return textLabels; }

    /** Gap between bars, as a share of a bar's width. */
    public void setBarSpacing(double spacing) { barSpacing = spacing; }
    public double getBarSpacing() { return barSpacing; }
}
