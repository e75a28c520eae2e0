/*
 * Single-method interface through which an object reports a text message, passing a sender object
 * along with it.
 */
package in.org.garnoria.buscom.model;

public interface CallBack {
    void onCallback(Object sender, String message);
}
