/*
 * Serializable holder for two address/command pairs, a value and a flag word whose low two bits
 * say which pair is enabled.
 */
package in.org.garnoria.buscom.model;

import java.io.Serializable;

public class Action implements Serializable {
    private int HighAdd, HighCmd, LowAdd, LowCmd;
    private int value;
    private int flag;

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
    }

    public int getHighAdd() {
        return HighAdd;
    }

    public void setHighAdd(int highAdd) {
        HighAdd = highAdd;
    }

    public int getHighCmd() {
        return HighCmd;
    }

    public void setHighCmd(int highCmd) {
        HighCmd = highCmd;
    }

    public int getLowAdd() {
        return LowAdd;
    }

    public void setLowAdd(int lowAdd) {
        LowAdd = lowAdd;
    }

    public int getLowCmd() {
        return LowCmd;
    }

    public void setLowCmd(int lowCmd) {
        LowCmd = lowCmd;
    }

    /**
     * Tests bit 0 of flag: flag 1 or 3 gives true and flag 2 gives false; higher bits are ignored.
     */
    public boolean isHighEnabled() {
        return (flag & 0x01) == 1;
    }

    /**
     * Tests bit 1 of flag: flag 2 or 3 gives true and flag 1 gives false.
     */
    public boolean isLowEnabled() {
        return (flag & 0x02) == 2;
    }

    /**
     * Stores the raw flag word; both enablement checks read it at call time, so a new flag changes
     * both results at once.
     */
    public void setFlag(int flag) {
        this.flag = flag;
    }

    public int getFlag() {
        return flag;
    }
}
