package com.common;

/**
 * Air conditioner modes and fan speeds as written in a request; the index is the value sent on
 * the bus (the modes in the order of the DALICMD106_MODE_ values).
 */
public class ac_constants {

	public static final String[] AC_CONTROL_PARM_COM_MODE = {"turbo", "auto", "cool", "dry", "eco", "fan",
			"icool", "custom", "heat", "weather"};

	public static final String[] AC_CONTROL_PARM_FAN_STATE = {"auto", "low", "medium", "high", "max"};
}
