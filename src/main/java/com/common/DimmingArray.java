package com.common;

/**
 * The DALI logarithmic dimming curve: arc level n (1..254) gives 10^((n - 1) / (253 / 3) - 1)
 * percent of full light, so 1 is 0.1% and 254 is 100%; 0 is off.
 */
public class DimmingArray {

	// Percent 0..100 to the arc level whose light output is nearest: 50 gives 229, 100 gives 254.
	public static final int[] dimmingLevels = new int[101];

	// Arc level 0..255 back to whole percent (255, the DALI mask value, reads as 100).
	public static final int[] percentages = new int[256];

	static {
		for (int p = 1; p <= 100; p++)
			dimmingLevels[p] = (int) Math.round(1 + 253.0 / 3 * (Math.log10(p) + 1));
		for (int n = 1; n <= 255; n++)
			percentages[n] = (int) Math.min(100, Math.round(Math.pow(10, (n - 1) * 3.0 / 253 - 1)));
	}
}
