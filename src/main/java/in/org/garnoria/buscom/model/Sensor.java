/*
 * Holds a sensor's settings and readings: a name, tag, control key, instance index, a boxed type,
 * an enabled flag, current and lux values, and alert rules. The alerts are split into a minimum
 * side and a maximum side, each with a level string and four boolean channels: alarm, email,
 * notification and SMS. Both level strings start as "0", while every boolean starts false.
 */
package in.org.garnoria.buscom.model;

import java.io.Serializable;

public class Sensor implements Serializable
{

	/**
	 * There are eight alert flags, four per side, each read through an is-prefixed getter; adding
	 * a channel means adding a field and an accessor pair on both the minimum and the maximum
	 * side.
	 */
	private  boolean	alertMinAlarm;
	private  boolean	alertMinemail;
	private  boolean	alertMinNotification;
	private  boolean	alertMinSms;
	private  boolean	alertMaxAlarm;
	private  boolean	alertMaxemail;
	private  boolean	alertMaxNotification;
	private  boolean	alertMaxSms;
	private  int		luxValue;

	private int currentValue;
	/**
	 * The alert levels are strings initialised to "0", so they read null only if a caller sets
	 * null, and comparing one with currentValue needs a parse first.
	 */
	private String  alertMinLevel="0";
	private String  alertMaxLevel="0";
	
		
	
	/**
	 * Status is read through IsEnabled rather than a getter named after the field, is written by
	 * setStatus, and starts false.
	 */
	private boolean Status;
    private String Name;

    private int Control_key;

    private int Instance_index;

    private String Tag;

    /**
     * Type is a boxed Integer and can be null, unlike the int fields, which start at 0.
     */
    private Integer Type;
   
    public boolean IsEnabled()
    {
    	return Status;
    }

    public void setStatus(boolean alarm_status)
    {
    	Status=alarm_status;
    }

	public String getName() {
		return Name;
	}

	public void setName(String name) {
		Name = name;
	}

	public int getControl_key() {
		return Control_key;
	}

	public void setControl_key(int control_key) {
		Control_key = control_key;
	}

	public int getInstance_index() {
		return Instance_index;
	}

	public void setInstance_index(int instance_index) {
		Instance_index = instance_index;
	}

	public Integer getType() {
		return Type;
	}

	public void setType(Integer type) {
		Type = type;
	}

	public String getTag() {
		return Tag;
	}

	public void setTag(String tag) {
		Tag = tag;
	}

	/**
	 * currentValue and luxValue are separate ints, and setting one does not change the other.
	 */
	public int getCurrentValue() {
		return currentValue;
	}

	public void setCurrentValue(int currentValue) {
		this.currentValue = currentValue;
	}

	public boolean isAlertMinSms() {
		return alertMinSms;
	}

	public void setAlertMinSms(boolean alertMinSms) {
		this.alertMinSms = alertMinSms;
	}

	public boolean isAlertMinemail() {
		return alertMinemail;
	}

	public void setAlertMinemail(boolean alertMinemail) {
		this.alertMinemail = alertMinemail;
	}

	public boolean isAlertMinNotification() {
		return alertMinNotification;
	}

	public void setAlertMinNotification(boolean alertMinNotification) {
		this.alertMinNotification = alertMinNotification;
	}

	public boolean isAlertMinAlarm() {
		return alertMinAlarm;
	}

	public void setAlertMinAlarm(boolean alertMinAlarm) {
		this.alertMinAlarm = alertMinAlarm;
	}

	/**
	 * Returns the stored string as given, which is "0" until setAlertMinLevel runs.
	 */
	public String getAlertMinLevel() {
		return alertMinLevel;
	}

	public void setAlertMinLevel(String alertMinLevel) {
		this.alertMinLevel = alertMinLevel;
	}

	public boolean isAlertMaxSms() {
		return alertMaxSms;
	}

	public void setAlertMaxSms(boolean alertMaxSms) {
		this.alertMaxSms = alertMaxSms;
	}

	public boolean isAlertMaxemail() {
		return alertMaxemail;
	}

	public void setAlertMaxemail(boolean alertMaxemail) {
		this.alertMaxemail = alertMaxemail;
	}

	public boolean isAlertMaxNotification() {
		return alertMaxNotification;
	}

	public void setAlertMaxNotification(boolean alertMaxNotification) {
		this.alertMaxNotification = alertMaxNotification;
	}

	public boolean isAlertMaxAlarm() {
		return alertMaxAlarm;
	}

	public void setAlertMaxAlarm(boolean alertMaxAlarm) {
		this.alertMaxAlarm = alertMaxAlarm;
	}

	/**
	 * Returns the stored string as given, which is "0" until setAlertMaxLevel runs.
	 */
	public String getAlertMaxLevel() {
		return alertMaxLevel;
	}

	public void setAlertMaxLevel(String alertMaxLevel) {
		this.alertMaxLevel = alertMaxLevel;
	}

	public int getLuxValue() {
		return luxValue;
	}

	public void setLuxValue(int luxValue) {
		this.luxValue = luxValue;
	}   
   
}
