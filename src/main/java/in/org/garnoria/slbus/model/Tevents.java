package in.org.garnoria.slbus.model;

import java.io.Serializable;

/**
 * One timer event of the device's table, as read from {"tinfo":{"tevents":[{"hr","min","sec","byte1","byte2","tflg"},…]}}.
 * The id is the event's slot in that table; the list screens set it from the position.
 */
public class Tevents implements Serializable {

    private static final long serialVersionUID = 1L;

    private int id;
    private int hr;
    private int min;
    private int byte1;
    private int byte2;
    private int tflg;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getHr() {
        return hr;
    }

    public int getMin() {
        return min;
    }

    public int getByte1() {
        return byte1;
    }

    public int getByte2() {
        return byte2;
    }

    public int getTflg() {
        return tflg;
    }
}
