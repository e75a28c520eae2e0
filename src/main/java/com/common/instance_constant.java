package com.common;

/**
 * Names of the DALI commands an instance (a sensor's presence/absence action, a switch key's
 * press) can send. The index is the command byte on the bus: 0..8 the arc power commands, 9..15
 * reserved, 16..31 go to scene 0..15. Bytes from 32 up are not instance commands.
 */
public class instance_constant {

	public static final String[] commandNames = new String[256];

	static {
		String[] arc = {"off", "up", "down", "step_up", "step_down", "recall_max", "recall_min",
				"step_down_off", "on_step_up"};
		for (int i = 0; i < commandNames.length; i++) {
			if (i < arc.length)
				commandNames[i] = arc[i];
			else if (i < 16)
				commandNames[i] = "reserved";
			else if (i < 32)
				commandNames[i] = "scene" + (i - 16);
			else
				commandNames[i] = "UNKNOWN";
		}
	}
}
