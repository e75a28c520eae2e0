package com.model;

/**
 * One RGB setting: b, c, d and e are red, green, blue and level (0..254, or 255 for "leave as
 * is"); a is how the request gave them: 1 queried ("?"), 2 values, 3 empty, -1 invalid.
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

	public int a() {
		return form;
	}

	public void a(int form) {
		this.form = form;
	}

	public int b() {
		return red;
	}

	public void b(int red) {
		this.red = red;
	}

	public int c() {
		return green;
	}

	public void c(int green) {
		this.green = green;
	}

	public int d() {
		return blue;
	}

	public void d(int blue) {
		this.blue = blue;
	}

	public int e() {
		return level;
	}

	public void e(int level) {
		this.level = level;
	}
}
