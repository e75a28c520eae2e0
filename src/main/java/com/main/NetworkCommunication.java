package com.main;

/**
 * The transport BusCom sends through (in.org.garnoria.slbus.Communicator in the app). Both forms
 * return the reply body as text; an implementation reports a failed request by its reply text
 * (Communicator returns "") rather than by an exception.
 */
public interface NetworkCommunication {

	// GET: used for the local /sys lookup.
	String sendRequestToServer(String url);

	// POST of a JSON body: every account call and every bus command.
	String sendRequestToServer(String url, String body);
}
