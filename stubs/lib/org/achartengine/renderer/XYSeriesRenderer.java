/*
 * Stand-in for achartengine (org.achartengine), which is not served on Maven Central: only the
 * members this app uses.
 */
package org.achartengine.renderer;

import android.graphics.Color;
import android.graphics.Paint;

/** How one series' bars look: a colour, or a gradient from a start value to a stop value. */
public class XYSeriesRenderer {

    public int color = Color.BLUE;
    public boolean displayChartValues;
    public float chartValuesTextSize = 10;
    public Paint.Align chartValuesTextAlign = Paint.Align.CENTER;
    public boolean gradientEnabled;
    public double gradientStartValue, gradientStopValue;
    public int gradientStartColor, gradientStopColor;

    public void setColor(int color) {
        this.color = color;
    }

    public void setDisplayChartValues(boolean display) {
        displayChartValues = display;
    }

    public void setChartValuesTextSize(float textSize) {
        chartValuesTextSize = textSize;
    }

    public void setChartValuesTextAlign(Paint.Align align) {
        chartValuesTextAlign = align;
    }

    public void setGradientEnabled(boolean enabled) {
        gradientEnabled = enabled;
    }

    public void setGradientStart(double start, int color) {
        gradientStartValue = start;
        gradientStartColor = color;
    }

    public void setGradientStop(double stop, int color) {
        gradientStopValue = stop;
        gradientStopColor = color;
    }
}
