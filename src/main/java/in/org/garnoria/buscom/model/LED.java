/*
 * Serializable pair of ints, OffValue and OnValue, both 0 until set. Controller and Node each hold
 * one of these.
 */
package in.org.garnoria.buscom.model;

import java.io.Serializable;

public class LED implements Serializable {
    private int OffValue, OnValue;

    public int getOffValue() {
        return OffValue;
    }

    public void setOffValue(int offValue) {
        OffValue = offValue;
    }

    public int getOnValue() {
        return OnValue;
    }

    public void setOnValue(int onValue) {
        OnValue = onValue;
    }
}
