/*
 * Stand-in for achartengine (org.achartengine), which is not served on Maven Central: only the
 * members this app uses. Titles, legend, grid, zoom and pan are not drawn or handled.
 */
package org.achartengine.renderer;

import android.graphics.Color;
import android.graphics.Paint;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/** The chart's axes, labels, margins and colours, and one renderer per series. */
public class XYMultipleSeriesRenderer {

    public final List<XYSeriesRenderer> seriesRenderers = new ArrayList<>();
    public final Map<Double, String> xTextLabels = new TreeMap<>();
    /**
     * The axis bounds start at a fixed 0..10 in this stub, unlike achartengine, where an unset
     * bound is worked out from the data.
     */
    public double xMin, xMax = 10, yMin, yMax = 10;
    public int yLabels = 5;
    public Paint.Align yLabelsAlign = Paint.Align.CENTER;
    public int[] margins = {20, 30, 10, 20};
    public int axesColor = Color.LTGRAY, labelsColor = Color.LTGRAY, marginsColor, backgroundColor = Color.BLACK;
    public boolean showAxes = true, applyBackgroundColor;
    public float labelsTextSize = 10;
    public int selectableBuffer = 15;

    public void addSeriesRenderer(XYSeriesRenderer renderer) {
        seriesRenderers.add(renderer);
    }

    public void addXTextLabel(double x, String text) {
        xTextLabels.put(x, text);
    }

    public void setXAxisMin(double min) {
        xMin = min;
    }

    public void setXAxisMax(double max) {
        xMax = max;
    }

    public void setYAxisMin(double min) {
        yMin = min;
    }

    public void setYAxisMax(double max) {
        yMax = max;
    }

    public void setYLabels(int yLabels) {
        this.yLabels = yLabels;
    }

    public void setYLabelsAlign(Paint.Align align) {
        yLabelsAlign = align;
    }

    /** Margins in pixels: top, left, bottom, right. */
    public void setMargins(int[] margins) {
        this.margins = margins;
    }

    public void setAxesColor(int color) {
        axesColor = color;
    }

    public void setShowAxes(boolean showAxes) {
        this.showAxes = showAxes;
    }

    public void setLabelsColor(int color) {
        labelsColor = color;
    }

    public void setLabelsTextSize(float textSize) {
        labelsTextSize = textSize;
    }

    public void setMarginsColor(int color) {
        marginsColor = color;
    }

    public void setBackgroundColor(int color) {
        backgroundColor = color;
    }

    public void setApplyBackgroundColor(boolean apply) {
        applyBackgroundColor = apply;
    }

    /** How far (pixels) around a bar a touch still selects it. */
    public void setSelectableBuffer(int buffer) {
        selectableBuffer = buffer;
    }

    public void setClickEnabled(boolean enabled) {
    }

    public void setAxisTitleTextSize(float textSize) {
    }

    public void setChartTitleTextSize(float textSize) {
    }

    public void setLegendTextSize(float textSize) {
    }

    public void setFitLegend(boolean fit) {
    }

    public void setGridColor(int color) {
    }

    public void setShowGridX(boolean showGrid) {
    }

    public void setZoomEnabled(boolean enabled) {
    }

    public void setZoomEnabled(boolean x, boolean y) {
    }

    public void setPanEnabled(boolean enabled) {
    }
}
