/*
 * Serializable holder for eleven string-valued parameters and eight capability flags, each read
 * and written only through its own getter and setter with no conversion or validation. Every
 * string starts null, while every *_supported flag starts true, so a feature reads as supported
 * until a caller clears it. NodeDetailsRequest creates an instance lazily the first time one is
 * asked for.
 */
package in.org.garnoria.buscom.model;

import java.io.Serializable;

public class AcParms implements Serializable {
    /**
     * All eleven values are kept as strings exactly as set, so callers must parse and format them
     * themselves; nothing here checks ranges or formats, and a value that was never set stays
     * null.
     */
    private String stemp, rtemp, mode, fan, swing, sleep, stby, error, offtime, ontime, ctemp;
    /**
     * Every capability flag defaults to true, so a freshly built instance reports all eight
     * features as supported; a caller that finds a feature absent must call the matching setter
     * with false.
     */
    private boolean mode_supported = true, fanspeed_supported = true, pos_supported = true, fav_supported = true, timers_supported = true, smart_supported = true, roomtmpor_supported = true, settmr_supported = true;

    public boolean isMode_supported() {
        return mode_supported;
    }

    public void setMode_supported(boolean mode_supported) {
        this.mode_supported = mode_supported;
    }

    public boolean isFanspeed_supported() {
        return fanspeed_supported;
    }

    public void setFanspeed_supported(boolean fanspeed_supported) {
        this.fanspeed_supported = fanspeed_supported;
    }

    public boolean isPos_supported() {
        return pos_supported;
    }

    public void setPos_supported(boolean pos_supported) {
        this.pos_supported = pos_supported;
    }

    public boolean isFav_supported() {
        return fav_supported;
    }

    public void setFav_supported(boolean fav_supported) {
        this.fav_supported = fav_supported;
    }

    public boolean isTimers_supported() {
        return timers_supported;
    }

    public void setTimers_supported(boolean timers_supported) {
        this.timers_supported = timers_supported;
    }

    public boolean isSmart_supported() {
        return smart_supported;
    }

    public void setSmart_supported(boolean smart_supported) {
        this.smart_supported = smart_supported;
    }

    public boolean isRoomtmpor_supported() {
        return roomtmpor_supported;
    }

    public void setRoomtmpor_supported(boolean roomtmpor_supported) {
        this.roomtmpor_supported = roomtmpor_supported;
    }

    public boolean isSettmr_supported() {
        return settmr_supported;
    }

    public void setSettmr_supported(boolean settmr_supported) {
        this.settmr_supported = settmr_supported;
    }

    public String getStemp() {
        return stemp;
    }

    public void setStemp(String stemp) {
        this.stemp = stemp;
    }

    public String getRtemp() {
        return rtemp;
    }

    public void setRtemp(String rtemp) {
        this.rtemp = rtemp;
    }

    public String getMode() {
        return mode;
    }

    public void setMode(String mode) {
        this.mode = mode;
    }

    public String getFan() {
        return fan;
    }

    public void setFan(String fan) {
        this.fan = fan;
    }

    public String getSwing() {
        return swing;
    }

    public void setSwing(String swing) {
        this.swing = swing;
    }

    public String getSleep() {
        return sleep;
    }

    public void setSleep(String sleep) {
        this.sleep = sleep;
    }

    public String getStby() {
        return stby;
    }

    public void setStby(String stby) {
        this.stby = stby;
    }

    public String getError() {
        return error;
    }

    public void setError(String error) {
        this.error = error;
    }

    /**
     * These accessors are spelled OnTime and OffTime but read and write the lowercase fields
     * ontime and offtime; the mixed case applies only to the method names.
     */
    public String getOnTime() {
        return ontime;
    }

    public void setOnTime(String ontime) {
        this.ontime = ontime;
    }

    public String getOffTime() {
        return offtime;
    }

    public void setOffTime(String offtime) {
        this.offtime = offtime;
    }

    public String getCtemp() {
        return ctemp;
    }

    public void setCtemp(String ctemp) {
        this.ctemp = ctemp;
    }
}
