/*
 * Carries the OAuth token pair, which starts empty rather than null, plus the account details.
 */
package com.brilara.tcgutils.mkm.entities;

/**
 * The Class Response.
 */
public class Response extends BasePojo {

    public String oauth_token = "";
    public String oauth_token_secret = "";
    public Account account;

}
