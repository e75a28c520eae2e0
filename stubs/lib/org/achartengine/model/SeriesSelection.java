/*
 * Stand-in for achartengine (org.achartengine), which is not served on Maven Central: only the
 * members this app uses.
 */
package org.achartengine.model;

/** The bar under a touch; the app only asks whether there is one. */
public class SeriesSelection {
}
