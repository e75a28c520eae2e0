/*
 * Holds one switch key's configuration as plain int fields with getters and setters and no checks,
 * so any value range is up to the code that fills and sends it.
 */
package com.model;

/**
 * One switch key's settings: the short and long press each send up to two commands to an address
 * byte; bit 0 of instanceMask enables the short press, bit 1 the long press.
 */
public class switchEvent {

	private int keyId;
	private int shortPressAddress;
	/**
	 * The command fields hold command bytes as named by instance_constant.commandNames: 5 is
	 * recall_max, and 18 recalls scene 2.
	 */
	private int shortPressCmd1;
	private int shortPressCmd2;
	private int longPressAddress;
	private int longPressCmd1;
	private int longPressCmd2;
	/**
	 * 3 enables both presses, 1 only the short press, 2 only the long press, and 0 neither.
	 */
	private int instanceMask;

	public int getKeyId() {
		return keyId;
	}

	public void setKeyId(int keyId) {
		this.keyId = keyId;
	}

	public int getShortPressAddress() {
		return shortPressAddress;
	}

	public void setShortPressAddress(int shortPressAddress) {
		this.shortPressAddress = shortPressAddress;
	}

	public int getShortPressCmd1() {
		return shortPressCmd1;
	}

	public void setShortPressCmd1(int shortPressCmd1) {
		this.shortPressCmd1 = shortPressCmd1;
	}

	public int getShortPressCmd2() {
		return shortPressCmd2;
	}

	public void setShortPressCmd2(int shortPressCmd2) {
		this.shortPressCmd2 = shortPressCmd2;
	}

	public int getLongPressAddress() {
		return longPressAddress;
	}

	public void setLongPressAddress(int longPressAddress) {
		this.longPressAddress = longPressAddress;
	}

	public int getLongPressCmd1() {
		return longPressCmd1;
	}

	public void setLongPressCmd1(int longPressCmd1) {
		this.longPressCmd1 = longPressCmd1;
	}

	public int getLongPressCmd2() {
		return longPressCmd2;
	}

	public void setLongPressCmd2(int longPressCmd2) {
		this.longPressCmd2 = longPressCmd2;
	}

	public int getInstanceMask() {
		return instanceMask;
	}

	public void setInstanceMask(int instanceMask) {
		this.instanceMask = instanceMask;
	}
}
