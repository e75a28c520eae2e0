/*
 * Describes mode settings through four nested enums listing the allowed values, sixteen boolean
 * flags recording which features and AC modes are available, and four fields holding the currently
 * selected value of each enum. The flags and the selections are independent: nothing here checks a
 * selection against its flag, so setAcMode(HEAT) succeeds even when acmode_heat_supported is
 * false.
 */
package in.org.garnoria.slbus.model;

public class ModeType {

    // enumerating an AC MODE
    public enum AcMode {
        /**
         * Ten constants, in declaration order, so ordinal() and values() follow this order and
         * reordering shifts them. name() returns ICOOl exactly as spelled, so string comparisons
         * must use that spelling. ICOOl and CUSTOM have no acmode_*_supported flag below.
         */
        TURBO, AUTO, COOL, DRY, ECO, FAN, ICOOl, CUSTOM, HEAT, WTHER
    }

    // enumerating an FAN MODE
    public enum FanMode {
        /**
         * AUTO here is a separate constant from AcMode.AUTO and SwingMode.AUTO; valueOf("AUTO") on
         * each enum returns only its own type's constant.
         */
        AUTO, LOW, MEDIUM, HIGH, MAX;
    }

    // enumerating an SWING MODE
    public enum SwingMode {
        /**
         * AUTO comes after the five positions, so its ordinal is 5 while POS1 has ordinal 0.
         */
        POS1,POS2,POS3,POS4,POS5,AUTO
    }

    public enum SleepMode {
        /**
         * The trailing comma is allowed by Java and adds no constant; there are three values.
         */
        SLEEP1,SLEEP2,SLEEP3,
    }

    /**
     * Every flag starts true, so a feature counts as supported until a setter turns it off; a
     * fresh ModeType reports all features available.
     */
    private boolean  mode_supported=true,fanspeed_supported=true,pos_supported=true,fav_supported=true,timers_supported=true,smart_supported=true,
            roomtmpor_supported=true,settmr_supported=true;

    /**
     * One flag each for TURBO, COOL, ECO, DRY, AUTO, FAN, HEAT and WTHER; these too default to
     * true.
     */
    private boolean acmode_turbo_supported=true,acmode_cool_supported=true,acmode_eco_supported=true,acmode_dry_supported=true,acmode_auto_supported=true
            ,acmode_fan_supported=true,acmode_heat_supported=true,acmode_wthr_supported=true;

    public boolean isAcmode_turbo_supported() {
        return acmode_turbo_supported;
    }

    public void setAcmode_turbo_supported(boolean acmode_turbo_supported) {
        this.acmode_turbo_supported = acmode_turbo_supported;
    }

    public boolean isAcmode_cool_supported() {
        return acmode_cool_supported;
    }

    public void setAcmode_cool_supported(boolean acmode_cool_supported) {
        this.acmode_cool_supported = acmode_cool_supported;
    }

    public boolean isAcmode_eco_supported() {
        return acmode_eco_supported;
    }

    public void setAcmode_eco_supported(boolean acmode_eco_supported) {
        this.acmode_eco_supported = acmode_eco_supported;
    }

    public boolean isAcmode_dry_supported() {
        return acmode_dry_supported;
    }

    public void setAcmode_dry_supported(boolean acmode_dry_supported) {
        this.acmode_dry_supported = acmode_dry_supported;
    }

    public boolean isAcmode_auto_supported() {
        return acmode_auto_supported;
    }

    public void setAcmode_auto_supported(boolean acmode_auto_supported) {
        this.acmode_auto_supported = acmode_auto_supported;
    }

    public boolean isAcmode_fan_supported() {
        return acmode_fan_supported;
    }

    public void setAcmode_fan_supported(boolean acmode_fan_supported) {
        this.acmode_fan_supported = acmode_fan_supported;
    }

    public boolean isAcmode_heat_supported() {
        return acmode_heat_supported;
    }

    public void setAcmode_heat_supported(boolean acmode_heat_supported) {
        this.acmode_heat_supported = acmode_heat_supported;
    }

    public boolean isAcmode_wthr_supported() {
        return acmode_wthr_supported;
    }

    public void setAcmode_wthr_supported(boolean acmode_wthr_supported) {
        this.acmode_wthr_supported = acmode_wthr_supported;
    }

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

    /**
     * Unlike the flags, the current selections start null, so callers must handle an unset mode
     * before using it, for example in a switch, which throws NullPointerException on null.
     */
    private AcMode acMode;
    private FanMode fanMode;
    private SwingMode swingMode;
    private SleepMode sleepMode;

    public AcMode getAcMode() {
        return acMode;
    }

    public void setAcMode(AcMode acMode) {
        this.acMode = acMode;
    }

    public FanMode getFanMode() {
        return fanMode;
    }

    public void setFanMode(FanMode fanMode) {
        this.fanMode = fanMode;
    }

    public SwingMode getSwingMode() {
        return swingMode;
    }

    public void setSwingMode(SwingMode swingMode) {
        this.swingMode = swingMode;
    }

    public SleepMode getSleepMode() {
        return sleepMode;
    }

    public void setSleepMode(SleepMode sleepMode) {
        this.sleepMode = sleepMode;
    }
}
