/*
 * Carries the login name and password for a login call.
 */
package com.brilara.mtgwishlist.model.json;

public class DTLoginRequest {
	public String login;
	public String password;
}
