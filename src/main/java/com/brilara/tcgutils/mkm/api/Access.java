package com.brilara.tcgutils.mkm.api;

import com.brilara.exception.DeviceNotOnlineException;
import com.brilara.tcgutils.mkm.entities.Response;

import java.io.IOException;

/**
 * Access step of the login flow; it trades the token from Authenticate for the OAuth token pair
 * used on later requests.
 */
public interface Access {

	/**
	 * Path appended to the API base for the access call.
	 */
	public static final String ACCESS_PATH = "/access";

	/**
	 * Enter your personal credentials to get the oauth_token and
	 * oauth_token_secret that you need to use for further requests.
	 *
	 * @param authorizationString	The valid login token. To get this string see Authenticate {@link Authenticate#authenticate()}
	 * @return	The response from the API
	 * @throws DeviceNotOnlineException If the device is not connected exception is thrown.
	 * @throws IOException If some IO error happens.
	 */
	public Response access(String authorizationString)
			throws DeviceNotOnlineException, IOException;
}
