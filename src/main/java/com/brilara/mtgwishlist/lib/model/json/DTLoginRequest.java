/*
 * Holds a login and password as plain public fields.
 */
package com.brilara.mtgwishlist.lib.model.json;

public class DTLoginRequest {
    public String login;
    public String password;
}
