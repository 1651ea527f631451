/*
 * Holds the app key and the request token, which must be set before use, and writes them from
 * getCreationXml as two XML elements in that order.
 */
package com.brilara.tcgutils.mkm.entities;

/**
 * Body of the access request that trades the app key and the request token from the
 * authentication callback for an access token.
 */
public class AuthDetails extends BasePojo {

	private String app_key;
	private String request_token;

	public void setApp_key(String app_key) {
		this.app_key = app_key;
	}

	public void setRequest_token(String request_token) {
		this.request_token = request_token;
	}

	@Override
	protected String getCreationXml() {
		StringBuilder builder = new StringBuilder();
		// An unset field is appended by StringBuilder as the text null.
		builder.append("<app_key>").append(app_key).append("</app_key>");
		builder.append("<request_token>").append(request_token).append("</request_token>");
		return builder.toString();
	}

}
