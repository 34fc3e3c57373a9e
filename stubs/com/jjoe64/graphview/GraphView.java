/*
 * Stand-in for GraphView 3.x (com.jjoe64.graphview), which no registry serves; written from the
 * app's calls (HistoryActivity).
 */
package com.jjoe64.graphview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Draws its series as lines over a grid, with labels on both axes. The x range shown is the
 * view port; when scalable, dragging sideways moves it within the data.
 */
public class GraphView extends View {

    public static class GraphViewData {
        public final double valueX;
        public final double valueY;

        public GraphViewData(double valueX, double valueY) {
            this.valueX = valueX;
            this.valueY = valueY;
        }
    }

    private final String title;
    private final GraphViewStyle style = new GraphViewStyle();
    private final List<GraphViewSeries> series = new ArrayList<GraphViewSeries>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private double viewportStart;
    private double viewportSize;
    private boolean scalable;
    private boolean manualYAxis;
    private double manualMaxY;
    private double manualMinY;
    private CustomLabelFormatter labelFormatter;
    private float lastTouchX;

    public GraphView(Context context, String title) {
        super(context);
        this.title = title == null ? "" : title;
    }

    public GraphViewStyle getGraphViewStyle() {
        return style;
    }

    public void addSeries(GraphViewSeries s) {
        series.add(s);
        invalidate();
    }

    public void setViewPort(double start, double size) {
        viewportStart = start;
        viewportSize = size;
        invalidate();
    }

    public void setScalable(boolean scalable) {
        // In this stub, scalable only lets a drag move the view port sideways, and only once a
        // view port size is set. In GraphView 3.x, setScalable(true) also turns on scrolling and
        // pinch zoom.
        this.scalable = scalable;
    }

    public void setManualYAxisBounds(double max, double min) {
        manualMaxY = max;
        manualMinY = min;
        manualYAxis = true;
        invalidate();
    }

    public void setCustomLabelFormatter(CustomLabelFormatter formatter) {
        labelFormatter = formatter;
        invalidate();
    }

    /** {min x, max x, min y, max y} over all non-null points; null when there is none. */
    private double[] dataBounds() {
        double[] b = null;
        for (GraphViewSeries s : series) {
            for (GraphViewData d : s.values) {
                if (d == null) {
                    continue;
                }
                if (b == null) {
                    b = new double[] {d.valueX, d.valueX, d.valueY, d.valueY};
                }
                b[0] = Math.min(b[0], d.valueX);
                b[1] = Math.max(b[1], d.valueX);
                b[2] = Math.min(b[2], d.valueY);
                b[3] = Math.max(b[3], d.valueY);
            }
        }
        return b;
    }

    private String label(double value, boolean isValueX) {
        String text = labelFormatter == null ? null : labelFormatter.formatLabel(value, isValueX);
        if (text != null) {
            return text;
        }
        return value == Math.rint(value) ? String.valueOf((long) value) : String.format("%.1f", value);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        double[] b = dataBounds();
        double minX = viewportSize > 0 ? viewportStart : (b == null ? 0 : b[0]);
        double sizeX = viewportSize > 0 ? viewportSize : (b == null ? 1 : Math.max(b[1] - b[0], 1));
        double minY = manualYAxis ? manualMinY : (b == null ? 0 : b[2]);
        double maxY = manualYAxis ? manualMaxY : (b == null ? 1 : b[3]);
        double sizeY = maxY > minY ? maxY - minY : 1;

        float textSize = style.textSize;
        float left = style.verticalLabelsWidth;
        float top = textSize * (title.length() > 0 ? 2 : 1);
        float right = getWidth() - textSize;
        float bottom = getHeight() - textSize * 1.5f;
        paint.setTextSize(textSize);
        paint.setStrokeWidth(1);
        if (title.length() > 0) {
            paint.setColor(style.horizontalLabelsColor);
            paint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(title, getWidth() / 2f, textSize, paint);
        }

        int nv = Math.max(style.numVerticalLabels, 2);
        paint.setTextAlign(Paint.Align.RIGHT);
        for (int i = 0; i < nv; i++) {
            float y = bottom - (bottom - top) * i / (nv - 1);
            paint.setColor(style.gridColor);
            canvas.drawLine(left, y, right, y, paint);
            paint.setColor(style.verticalLabelsColor);
            canvas.drawText(label(minY + sizeY * i / (nv - 1), false), left - 4, y + textSize / 3, paint);
        }
        int nh = Math.max(style.numHorizontalLabels, 2);
        paint.setTextAlign(Paint.Align.CENTER);
        for (int i = 0; i < nh; i++) {
            float x = left + (right - left) * i / (nh - 1);
            paint.setColor(style.gridColor);
            canvas.drawLine(x, top, x, bottom, paint);
            paint.setColor(style.horizontalLabelsColor);
            canvas.drawText(label(minX + sizeX * i / (nh - 1), true), x, bottom + textSize * 1.2f, paint);
        }

        canvas.save();
        canvas.clipRect(left, top, right, bottom);
        for (GraphViewSeries s : series) {
            float[] xs = new float[s.values.length];
            float[] ys = new float[s.values.length];
            int count = 0;
            for (GraphViewData d : s.values) {
                if (d == null) {
                    continue;
                }
                xs[count] = (float) (left + (d.valueX - minX) / sizeX * (right - left));
                ys[count] = (float) (bottom - (d.valueY - minY) / sizeY * (bottom - top));
                count++;
            }
            drawSeries(canvas, xs, ys, count, s.style, bottom);
        }
        canvas.restore();
    }

    /** Draws the first count points of one series as a line. */
    protected void drawSeries(Canvas canvas, float[] xs, float[] ys, int count, GraphViewSeries.GraphViewSeriesStyle seriesStyle, float bottom) {
        // This stub draws every series as straight lines between its points, and GraphView itself
        // can be created. In GraphView 3.x, GraphView is abstract and leaves drawSeries to
        // subclasses such as LineGraphView and BarGraphView.
        paint.setColor(seriesStyle.color);
        paint.setStrokeWidth(seriesStyle.thickness);
        for (int i = 1; i < count; i++) {
            canvas.drawLine(xs[i - 1], ys[i - 1], xs[i], ys[i], paint);
        }
        paint.setStrokeWidth(1);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        double[] b = dataBounds();
        if (!scalable || viewportSize <= 0 || b == null) {
            return super.onTouchEvent(event);
        }
        if (event.getAction() == MotionEvent.ACTION_MOVE) {
            float width = getWidth() - style.verticalLabelsWidth - style.textSize;
            double start = viewportStart - (event.getX() - lastTouchX) / width * viewportSize;
            viewportStart = Math.max(b[0], Math.min(start, b[1] - viewportSize));
            invalidate();
        }
        getParent().requestDisallowInterceptTouchEvent(true);
        lastTouchX = event.getX();
        return true;
    }
}
