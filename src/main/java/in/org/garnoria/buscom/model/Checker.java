/*
 * Holds three strings fixed at construction. The class offers getters but no setters, so the
 * values cannot be changed through its API after the object is created.
 */
package in.org.garnoria.buscom.model;

import java.io.Serializable;

public class Checker implements Serializable {
    private String tag, check, extra;

    public Checker(String tag, String check, String extra) {
        this.tag = tag;
        this.check = check;
        this.extra = extra;
    }

    public String getTag() {
        return tag;
    }

    public String getCheck() {
        return check;
    }

    public String getExtra() {
        return extra;
    }
}
