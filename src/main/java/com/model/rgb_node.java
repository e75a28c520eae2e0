package com.model;

/**
 * One RGB setting: red, green, blue and level (0..254, or 255 for "leave as is"); form is how
 * the request gave them: 1 queried ("?"), 2 values, 3 empty, -1 invalid.
 */
public class rgb_node {

	private int form;
	private int red;
	private int green;
	private int blue;
	private int level;

	public rgb_node(int red, int green, int blue, int level) {
		this.red = red;
		this.green = green;
		this.blue = blue;
		this.level = level;
	}

	public int getForm() {
		return form;
	}

	public void setForm(int form) {
		this.form = form;
	}

	public int getRed() {
		return red;
	}

	public void setRed(int red) {
		this.red = red;
	}

	public int getGreen() {
		return green;
	}

	public void setGreen(int green) {
		this.green = green;
	}

	public int getBlue() {
		return blue;
	}

	public void setBlue(int blue) {
		this.blue = blue;
	}

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}
}
