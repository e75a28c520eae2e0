/*
 * Single-method callback interface; implementers supply onDataRefresh, which takes no arguments
 * and returns nothing.
 */
package in.org.garnoria.slbus.core;

public interface ListDataRefresh {
    void onDataRefresh();
}
