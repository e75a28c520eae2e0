/*
 * Stand-in for achartengine (org.achartengine), which is not served on Maven Central: only the
 * members this app uses.
 */
package org.achartengine.model;

/** The bar under a touch: its series, its point in the series and its value. */
public class SeriesSelection {

    private final int seriesIndex;
    private final int pointIndex;
    private final double value;

    public SeriesSelection(int seriesIndex, int pointIndex, double value) {
        this.seriesIndex = seriesIndex;
        this.pointIndex = pointIndex;
        this.value = value;
    }

    public int getSeriesIndex() {
        return seriesIndex;
    }

    public int getPointIndex() {
        return pointIndex;
    }

    public double getValue() {
        return value;
    }
}
