/*
 * Stand-in for GraphView 3.x (com.jjoe64.graphview), which no registry serves; written from the
 * app's calls (HistoryActivity).
 */
package com.jjoe64.graphview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

/** Line graph; with setDrawBackground(true) the area under each line is filled. */
public class LineGraphView extends GraphView {
    private boolean drawBackground;

    public LineGraphView(Context context, String title) {
        super(context, title);
    }

    public void setDrawBackground(boolean drawBackground) {
        this.drawBackground = drawBackground;
        invalidate();
    }

    @Override
    protected void drawSeries(Canvas canvas, float[] xs, float[] ys, int count, GraphViewSeries.GraphViewSeriesStyle style, float bottom) {
        if (drawBackground && count > 1) {
            Path area = new Path();
            area.moveTo(xs[0], bottom);
            for (int i = 0; i < count; i++) {
                area.lineTo(xs[i], ys[i]);
            }
            area.lineTo(xs[count - 1], bottom);
            area.close();
            Paint fill = new Paint(Paint.ANTI_ALIAS_FLAG);
            // The fill is the series colour at quarter opacity, unlike GraphView 3.x, whose
            // LineGraphView fills with its own colour set by setBackgroundColor.
            fill.setColor((style.color & 0x00ffffff) | 0x40000000);
            canvas.drawPath(area, fill);
        }
        super.drawSeries(canvas, xs, ys, count, style, bottom);
    }
}
