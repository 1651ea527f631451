package com.brilara.tcgutils.mkm.api;

/**
 * First step of the login flow; its result is passed to Access.
 */
public interface Authenticate {

	/**
	 * Path of the authenticate call.
	 */
	public static final String AUTHENTICATE_PATH = "/authenticate";

	/**
	 * Authenticate at MKM.
	 * 
	 * @return	The authenticate token
	 */
	public String authenticate();
}
