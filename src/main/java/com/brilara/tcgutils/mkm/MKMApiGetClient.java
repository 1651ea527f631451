/*
 * Sends signed HTTP requests to the card market API and turns the XML replies into objects. Every
 * request gets an OAuth Authorization header built from the app's consumer key and secret in
 * resources. The user's access token and secret come from the shared MagicCardMarketAPI instance,
 * while the authentication call uses the request token instead. Replies are parsed by
 * PojoXmlParser into instances of T, or, for authentication, searched for token values. The
 * response stream is closed in every case.
 */
package com.brilara.tcgutils.mkm;

import android.content.Context;

import com.brilara.exception.DeviceNotOnlineException;
import com.brilara.tcgutils.R;
import com.brilara.tcgutils.mkm.entities.AuthDetails;
import com.brilara.tcgutils.mkm.entities.BasePojo;
import com.brilara.tcgutils.mkm.entities.Response;
import com.brilara.tcgutils.mkm.exception.InvalidURLExcepton;
import com.brilara.tcgutils.mkm.utils.PojoXmlParser;
import com.brilara.utils.TextUtils;
import com.brilara.utils.io.IOUtils;
import com.brilara.utils.io.URLUtils;
import com.brilara.utils.log.UtilsLogger;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MKMApiGetClient<T> {

	private MagicCardMarketAPI mkmApi;
	private Context context;

	/**
	 * Only the tag name and closing bracket are kept, so indexOf finds the opening tag and
	 * lastIndexOf finds the closing tag.
	 */
	private static final String OAUTH_TOKEN_TAG = "oauth_token>";
	private static final String OAUTH_TOKEN_SECRET_TAG = "oauth_token_secret>";
	protected static String TAG = MKMApiGetClient.class.getName();

	public MKMApiGetClient(final Context context, final MagicCardMarketAPI mkm_api) {
		this.context = context;
		mkmApi = mkm_api;
	}

	/**
	 * Returns the parsed list. A FileNotFoundException becomes InvalidURLExcepton. Any other
	 * failure is logged and gives whatever list was built, normally empty.
	 */
	public List<T> getListFromUrl(final String url, final Class<T> listClass, final boolean isPublic) throws InvalidURLExcepton {
		List<T> results = new ArrayList<T>();
		InputStream resultStream = null;
		try {
			//{ Start: Generate OAuth header
			String accessToken = isPublic ? "" : mkmApi.getAccesKey();
			String tokenSecret = isPublic ? "" : mkmApi.getAccessSecret();
			Map<String, String> parameters = new HashMap<String, String>();
			parameters.put("Authorization", URLUtils.getOAuthHeader(url, "GET", context.getString(R.string.mkm_oauth_consumer_key),
					context.getString(R.string.mkm_oauth_appsecret), accessToken, tokenSecret));
			//} End: Generate OAuth header
			resultStream = URLUtils.downloadUrl(url, parameters, context);

			//{ Start: Parse XML to object list
			PojoXmlParser<T> pojoParser = new PojoXmlParser<T>(resultStream, listClass);
			results = pojoParser.parseXML();

			for (T el : results) {
				boolean isPojo = el instanceof BasePojo;
			}
			//} End: Parse XML to object list
		} catch (FileNotFoundException e) {
			throw new InvalidURLExcepton("Invalid URL for " + listClass.getSimpleName(), e);
		} catch (Exception e) {
			UtilsLogger.warning(TAG, "MKMGetClient error: " + e.getMessage(), e);
		} finally {
			IOUtils.closeSilently(resultStream);
		}
		return results;
	}

	/**
	 * @param pojo pojo to be posted
	 * @throws com.brilara.exception.DeviceNotOnlineException
	 * @throws java.io.IOException
	 */
	@SuppressWarnings("unchecked")
	public List<T> getListFromPostUrl(final String url, final T pojo) throws DeviceNotOnlineException, IOException {
		// The online check runs before anything else, so an offline device throws
		// DeviceNotOnlineException and sends no request.
		List<T> results = new ArrayList<T>();

		if (!URLUtils.isOnline(context))
			throw new DeviceNotOnlineException();

		InputStream resultStream = null;
		try {
			//{ Start: Generate POST Request XML body
			HashMap<String, String> parameters = null;
			// Only BasePojo instances supply an XML body; any other object is posted with an empty
			// body.
			String requestString = pojo instanceof BasePojo ? ((BasePojo) pojo).getCreationRequestXml() : "";
			//} End: Generate POST Request XML body

			//{ Start: Generate OAuth header
			parameters = new HashMap<String, String>();
			parameters.put("Authorization", URLUtils.getOAuthHeader(url, "POST", context.getString(R.string.mkm_oauth_consumer_key),
					context.getString(R.string.mkm_oauth_appsecret), mkmApi.getAccesKey(), mkmApi.getAccessSecret()));
			//} End: Generate OAuth header
			resultStream = URLUtils.postRequest(url, requestString, parameters, null, context);

			//{ Start: Parse XML to object list
			PojoXmlParser<T> pojoParser = new PojoXmlParser<T>(resultStream, (Class<T>) pojo.getClass());
			results = pojoParser.parseXML();
			for (T el : results) {
				boolean isPojo = el instanceof BasePojo;
			}
			//} End: Parse XML to object list
		}  catch (IOException e) {
			throw e;
		} catch (Exception e) {
			UtilsLogger.warning(TAG, "MKMGetClient getListFromPostUrl error: " + e.getMessage(), e);
		} finally {
			IOUtils.closeSilently(resultStream);
		}
		return results;
	}

	/**
	 * Get OAuth access token and token secret based on request token and app settings.
	 *
	 * @throws com.brilara.exception.DeviceNotOnlineException
	 * @throws java.io.IOException
	 */
	public Response authenticate(final String url, final String requestToken) throws DeviceNotOnlineException, IOException {

		if (!URLUtils.isOnline(context))
			throw new DeviceNotOnlineException();

		Response authResponse = new Response();
		InputStream resultStream = null;
		try {
			//{ Start: Generate Authentication request XML body
			AuthDetails authDetails = new AuthDetails();
			authDetails.setApp_key(context.getString(R.string.mkm_oauth_consumer_key));
			authDetails.setRequest_token(requestToken);
			String requestString = authDetails.getCreationRequestXml();
			//} End: Generate Authentication request XML body

			//{ Start: Generate OAuth header
			HashMap<String, String> parameters = new HashMap<String, String>();
			// This request is signed with the request token and an empty token secret, because no
			// access token exists yet.
			parameters.put("Authorization", URLUtils.getOAuthHeader(url, "POST", context.getString(R.string.mkm_oauth_consumer_key),
					context.getString(R.string.mkm_oauth_appsecret), requestToken, ""));
			//} End: Generate OAuth header
			resultStream = URLUtils.postRequest(url, requestString, parameters, null, context);

			//{ Start: Parse Authentication result parameters
			String resultString = TextUtils.getStringFromStream(resultStream);
			UtilsLogger.debug(TAG, "MKM Auth response received");

			// If the reply is empty or cannot be parsed, the Response is returned as constructed,
			// without the token fields set.
			if (!TextUtils.isEmpty(resultString)) {
				// For "<oauth_token>abc</oauth_token>" the start is 1 + 12 = 13, and the end is 18
				// - 2 = 16, stepping back over "</", so the substring is "abc".
				int tokenStart = resultString.indexOf(OAUTH_TOKEN_TAG) + OAUTH_TOKEN_TAG.length();
				int tokenEnd = resultString.lastIndexOf(OAUTH_TOKEN_TAG) - 2;
				int tokenSecretStart = resultString.indexOf(OAUTH_TOKEN_SECRET_TAG) + OAUTH_TOKEN_SECRET_TAG.length();
				int tokenSecretEnd = resultString.lastIndexOf(OAUTH_TOKEN_SECRET_TAG) - 2;
				// A missing tag gives a start of -1 plus the tag length, which is still positive,
				// so it is the end check (-1 - 2 = -3) that skips parsing.
				if (tokenStart > 0 && tokenEnd > 0 && tokenSecretStart > 0 && tokenSecretEnd > 0) {
					String token = resultString.substring(tokenStart, tokenEnd).trim();
					String secret = resultString.substring(tokenSecretStart, tokenSecretEnd).trim();

					authResponse.oauth_token = token;
					authResponse.oauth_token_secret = secret;
				}
			}
			//} End: Parse Authentication result parameters
		} catch (IOException e) {
			throw e;
		} catch (Exception e) {
			UtilsLogger.warning(TAG, "MKMGetClient getListFromPostUrl error: " + e.getMessage(), e);
		} finally {
			IOUtils.closeSilently(resultStream);
		}
		return authResponse;
	}
}
