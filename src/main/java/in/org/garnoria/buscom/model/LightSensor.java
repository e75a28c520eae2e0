/*
 * Serializable holder of light-sensor settings whose mode and inversion words can be set as raw
 * ints but are read back only through boolean bit tests.
 */
package in.org.garnoria.buscom.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class LightSensor implements Serializable {
    private int mode_status;
    private int threshold_count, arc_power_add,inversion;
    private List<Threshold> thresholds = new ArrayList<Threshold>();

    public int getThreshold_count() {
        return threshold_count;
    }

    /**
     * threshold_count is stored independently of the thresholds list, and nothing checks it
     * against the list's size.
     */
    public void setThreshold_count(int threashold_count) {
        this.threshold_count = threashold_count;
    }

    public int getArc_power_add() {
        return arc_power_add;
    }

    public void setArc_power_add(int arc_power_add) {
        this.arc_power_add = arc_power_add;
    }

    /**
     * True only when the low byte of inversion is all ones: 255 or 511 gives true and 254 gives
     * false.
     */
    public Boolean Inversion_Enabled() {
        return (inversion & 0xFF )== 0xFF;
    }

    /**
     * Tests bit 1 of mode_status: 2 or 3 gives true and 1 gives false.
     */
    public Boolean Threshold_Mode_Enabled() {
        return (mode_status & 0x02) == 2;
    }
/**
 * Tests bit 0 of mode_status, so a value of 3 enables both this check and threshold mode.
 */
public Boolean Arc_Mode_Enabled()
{
    return (mode_status & 0x01) ==1;
}
    public List<Threshold> getThresholds() {
        return thresholds;
    }

    public void setThresholds(List<Threshold> thresholds) {
        this.thresholds = thresholds;
    }

    public void setModeStatus(int mode_status) {
        this.mode_status = mode_status;
    }

    public void setInversion(int inversion) {
        this.inversion = inversion;
    }
}
