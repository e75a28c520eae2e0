/*
 * Holds eight float readings, a p and an e value for each of four spans named 8hour, 1day, 1week
 * and 1month, each with a plain getter and setter.
 */
package in.org.garnoria.slbus.model;

import java.io.Serializable;

public class EData implements Serializable{

    /**
     * Being primitive floats, unset fields read as 0.0f rather than null, so a caller cannot tell
     * a missing value from a real zero.
     */
    private float p1month;
    private float e1month;
    private float e8hour;
    private float e1week;
    /**
     * p1day and e1day share one declaration but are separate fields with their own accessors.
     */
    private float p1day,e1day;
    private float p1week;
    private float p8hour;


    public float getP8hour() {
        return p8hour;
    }

    public void setP8hour(float p8hour) {
        this.p8hour = p8hour;
    }

    public float getE8hour() {
        return e8hour;
    }

    public void setE8hour(float e8hour) {
        this.e8hour = e8hour;
    }

    public float getP1day() {
        return p1day;
    }

    public void setP1day(float p1day) {
        this.p1day = p1day;
    }

    public float getE1day() {
        return e1day;
    }

    public void setE1day(float e1day) {
        this.e1day = e1day;
    }

    public float getP1week() {
        return p1week;
    }

    public void setP1week(float p1week) {
        this.p1week = p1week;
    }

    public float getE1week() {
        return e1week;
    }

    public void setE1week(float e1week) {
        this.e1week = e1week;
    }

    public float getP1month() {
        return p1month;
    }

    public void setP1month(float p1month) {
        this.p1month = p1month;
    }

    public float getE1month() {
        return e1month;
    }

    public void setE1month(float e1month) {
        this.e1month = e1month;
    }
}
