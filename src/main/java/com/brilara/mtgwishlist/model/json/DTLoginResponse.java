/*
 * Holds a login result, which is either token data with the user or error fields, and builds
 * signed headers for later calls.
 */
package com.brilara.mtgwishlist.model.json;

import com.brilara.utils.TextUtils;

import java.util.HashMap;
import java.util.Map;

public class DTLoginResponse {
	public String auth_token;
	public int auth_sequence = 1;
	public String auth_token_expiration;
	public String auth_token_secret;
	public DTUser user;

	public String errorCode;
	public String errorMessage;
	public String errorName;
	public String result;

	/**
	 * Each call signs the current sequence number with the token secret as the MD5 of
	 * "sequence:secret" and then increments it. The first call sends 1 and the next sends 2, so
	 * two calls never return the same header.
	 */
	public Map<String, String> getHeader() {
		Map<String, String> header = new HashMap<String, String>();
		header.put("x-dt-Auth-Token", auth_token);
		header.put("x-dt-Sequence", Integer.toString(auth_sequence));
		header.put("x-dt-Signature", TextUtils.md5(auth_sequence + ":" + auth_token_secret));
		auth_sequence++;

		return header;
	}
}
