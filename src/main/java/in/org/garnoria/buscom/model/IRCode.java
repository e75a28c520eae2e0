package in.org.garnoria.buscom.model;

import java.io.Serializable;

/**
 * One IR code slot of an IR blaster: its index, its time in a key sequence, and whether a code is
 * programmed in it.
 */
public class IRCode implements Serializable {
    private int code_index;
    private int time;
    private boolean programmed;

    public void setCode_index(int code_index) {
        this.code_index = code_index;
    }

    public void setTime(int time) {
        this.time = time;
    }

    public void MakeProgrammed() {
        programmed = true;
    }

    public void MakeEmpty() {
        programmed = false;
    }
}
