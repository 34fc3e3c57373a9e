/*
 * Stand-in for AChartEngine (org.achartengine), which no registry serves; written from the app's
 * calls (HistoryActivity).
 */
package org.achartengine;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

import java.util.Map;

/**
 * Draws the dataset as bars inside the renderer's margins, with axes, y labels, the x text labels
 * and optionally grid lines and values. One line of x labels is kept below the bottom margin.
 * When x panning is on, dragging sideways moves the x range within the pan limits.
 */
public class GraphicalView extends View {
    private static final int Y_LABELS = 5;
    private final XYMultipleSeriesDataset dataset;
    private final XYMultipleSeriesRenderer renderer;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float left, top, right, bottom;
    private double xMin, xMax, yMin, yMax;
    private float lastTouchX;

    /**
     * Here the view draws from the dataset and renderer itself and the constructor is
     * package-private, unlike AChartEngine, where a public GraphicalView wraps a chart object.
     */
    GraphicalView(Context context, XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer) {
        super(context);
        this.dataset = dataset;
        this.renderer = renderer;
    }

    private static String format(double v) {
        return v == Math.rint(v) ? String.valueOf((long) v) : String.format("%.1f", v);
    }

    private float px(double x) {
        return (float) (left + (x - xMin) / (xMax - xMin) * (right - left));
    }

    private float py(double y) {
        return (float) (bottom - (y - yMin) / (yMax - yMin) * (bottom - top));
    }

    /** The renderer's axis bounds, with unset ones taken from the data. */
    private void computeBounds() {
        double dxMin = 0, dxMax = 1, dyMax = 1;
        for (int s = 0; s < dataset.getSeriesCount(); s++) {
            XYSeries series = dataset.getSeriesAt(s);
            for (int i = 0; i < series.getItemCount(); i++) {
                dxMin = Math.min(dxMin, series.getX(i) - 0.5);
                dxMax = Math.max(dxMax, series.getX(i) + 0.5);
                dyMax = Math.max(dyMax, series.getY(i));
            }
        }
        xMin = Double.isNaN(renderer.getXAxisMin()) ? dxMin : renderer.getXAxisMin();
        xMax = Double.isNaN(renderer.getXAxisMax()) ? dxMax : renderer.getXAxisMax();
        yMin = Double.isNaN(renderer.getYAxisMin()) ? 0 : renderer.getYAxisMin();
        yMax = Double.isNaN(renderer.getYAxisMax()) ? dyMax : renderer.getYAxisMax();
        if (xMax <= xMin) {
            xMax = xMin + 1;
        }
        if (yMax <= yMin) {
            yMax = yMin + 1;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int[] m = renderer.getMargins();
        float labelSize = renderer.getLabelsTextSize();
        left = m[1];
        top = m[0];
        right = getWidth() - m[3];
        bottom = getHeight() - m[2] - labelSize * 1.5f;
        computeBounds();
        canvas.drawColor(renderer.getMarginsColor());

        paint.setColor(renderer.getLabelsColor());
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(renderer.getChartTitleTextSize());
        canvas.drawText(renderer.getChartTitle(), getWidth() / 2f, renderer.getChartTitleTextSize(), paint);
        paint.setTextSize(renderer.getAxisTitleTextSize());
        canvas.drawText(renderer.getXTitle(), (left + right) / 2, getHeight() - 2, paint);
        paint.setTextAlign(Paint.Align.LEFT);
        canvas.drawText(renderer.getYTitle(), 2, top - 4, paint);

        // y labels and grid
        Paint.Align align = renderer.getYLabelsAlign();
        paint.setTextAlign(align);
        paint.setTextSize(labelSize);
        float labelX = align == Paint.Align.RIGHT ? left - 4 : align == Paint.Align.LEFT ? 2 : left / 2;
        for (int i = 0; i < Y_LABELS; i++) {
            double v = yMin + (yMax - yMin) * i / (Y_LABELS - 1);
            if (renderer.isShowGrid()) {
                paint.setColor((renderer.getAxesColor() & 0x00ffffff) | 0x40000000);
                canvas.drawLine(left, py(v), right, py(v), paint);
            }
            paint.setColor(renderer.getYLabelsColor());
            canvas.drawText(format(v), labelX, py(v) + labelSize / 3, paint);
        }

        // x labels: numeric ones, then the text labels inside the shown range
        paint.setColor(renderer.getXLabelsColor());
        paint.setTextAlign(Paint.Align.CENTER);
        int n = renderer.getXLabels();
        for (int i = 0; i < n; i++) {
            double v = n == 1 ? xMin : xMin + (xMax - xMin) * i / (n - 1);
            canvas.drawText(format(v), px(v), bottom + labelSize * 1.2f, paint);
        }
        for (Map.Entry<Double, String> label : renderer.getTextLabels().entrySet()) {
            if (label.getKey() >= xMin && label.getKey() <= xMax) {
                canvas.drawText(label.getValue(), px(label.getKey()), bottom + labelSize * 1.2f, paint);
            }
        }

        // bars, side by side when there are several series
        canvas.save();
        canvas.clipRect(left, top, right, bottom);
        int count = dataset.getSeriesCount();
        float barWidth = (float) ((right - left) / (xMax - xMin) / (1 + renderer.getBarSpacing()) / Math.max(count, 1));
        float base = py(Math.max(yMin, 0));
        paint.setTextSize(renderer.getChartValuesTextSize());
        for (int s = 0; s < count; s++) {
            XYSeries series = dataset.getSeriesAt(s);
            // When there are fewer renderers than series, the renderers are reused in turn, while
            // AChartEngine's ChartFactory refuses such a mismatch with IllegalArgumentException.
            paint.setColor(renderer.getSeriesRendererAt(s % renderer.getSeriesRendererCount()).getColor());
            for (int i = 0; i < series.getItemCount(); i++) {
                float x = px(series.getX(i)) - barWidth * count / 2 + barWidth * s;
                float y = py(series.getY(i));
                canvas.drawRect(x, Math.min(y, base), x + barWidth, Math.max(y, base), paint);
                if (renderer.isDisplayChartValues()) {
                    canvas.drawText(format(series.getY(i)), x + barWidth / 2,
                            Math.max(y - 4, top + renderer.getChartValuesTextSize()), paint);
                }
            }
        }
        canvas.restore();

        paint.setColor(renderer.getAxesColor());
        canvas.drawLine(left, bottom, right, bottom, paint);
        canvas.drawLine(left, top, left, bottom, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!renderer.isPanXEnabled() || right <= left) {
            return super.onTouchEvent(event);
        }
        // Only x moves and two fingers do not zoom, unlike AChartEngine's GraphicalView, which
        // also pans y when that is enabled and zooms on a pinch.
        if (event.getAction() == MotionEvent.ACTION_MOVE) {
            double shift = -(event.getX() - lastTouchX) / (right - left) * (xMax - xMin);
            double[] limits = renderer.getPanLimits();
            // Only the x pair of the limits is applied, while AChartEngine also keeps y panning
            // within the y pair.
            if (limits != null && limits[1] > limits[0]) {
                shift = Math.max(limits[0] - xMin, Math.min(shift, limits[1] - xMax));
            }
            renderer.setXAxisMin(xMin + shift);
            renderer.setXAxisMax(xMax + shift);
            invalidate();
        }
        getParent().requestDisallowInterceptTouchEvent(true);
        lastTouchX = event.getX();
        return true;
    }
}
