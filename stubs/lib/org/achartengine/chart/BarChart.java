/*
 * Stand-in for achartengine (org.achartengine), which is not served on Maven Central: only the
 * members this app uses.
 */
package org.achartengine.chart;

public class BarChart {

    public enum Type {
        DEFAULT
    }
}
