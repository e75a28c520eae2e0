package com.common;

/**
 * Curtain motor settings as written in a request. One bus byte holds both: the swing time index
 * in the low six bits and the start time index in the top two.
 */
public class curtain_constants {

	// "1s" .. "64s"
	public static final String[] swingTimes = new String[64];

	public static final String[] startTimes = {"0s", "1s", "2s", "3s"};

	static {
		for (int i = 0; i < swingTimes.length; i++)
			swingTimes[i] = (i + 1) + "s";
	}
}
