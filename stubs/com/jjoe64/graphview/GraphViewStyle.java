/*
 * Stand-in for GraphView 3.x (com.jjoe64.graphview), which no registry serves; written from the
 * app's calls (HistoryActivity).
 */
package com.jjoe64.graphview;

import android.graphics.Color;

/** Colours, label counts and sizes GraphView draws with. */
public class GraphViewStyle {
    int gridColor = Color.LTGRAY;
    int horizontalLabelsColor = Color.BLACK;
    int verticalLabelsColor = Color.BLACK;
    int numHorizontalLabels = 5;
    int numVerticalLabels = 5;
    float textSize = 20f;
    int verticalLabelsWidth = 60;

    public void setGridColor(int color) {
        gridColor = color;
    }

    public void setHorizontalLabelsColor(int color) {
        horizontalLabelsColor = color;
    }

    public void setVerticalLabelsColor(int color) {
        verticalLabelsColor = color;
    }

    public void setNumHorizontalLabels(int num) {
        numHorizontalLabels = num;
    }

    public void setNumVerticalLabels(int num) {
        numVerticalLabels = num;
    }

    public void setTextSize(float size) {
        textSize = size;
    }

    public void setVerticalLabelsWidth(int width) {
        verticalLabelsWidth = width;
    }
}
