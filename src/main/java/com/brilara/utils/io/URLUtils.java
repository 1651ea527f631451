package com.brilara.utils.io;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.amazon.device.associates.AssociatesAPI;
import com.amazon.device.associates.NotInitializedException;
import com.amazon.device.associates.OpenProductPageRequest;
import com.amazon.device.associates.OpenSearchPageRequest;
import com.brilara.exception.DeviceNotOnlineException;
import com.brilara.utils.CompatibilityUtils;
import com.brilara.utils.EncodingUtils;
import com.brilara.utils.R;
import com.brilara.utils.TextUtils;
import com.brilara.utils.log.UtilsLogger;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.stream.Collectors;

import org.jsoup.Connection;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

/**
 * Utility class to handle downloading and validation of URL-based data.
 *
 */
public class URLUtils {
	protected static String TAG = URLUtils.class.getName();
	/**
	 * Default user agent string for GET Requests.
	 */
	protected static final String DEFAULT_USER_AGENT="Mozilla/5.0 (Macintosh; Intel Mac OS X 10_6_8) AppleWebKit/534.30 (KHTML, like Gecko) Chrome/12.0.742.122 Safari/534.30";
	
	private static final String KEY_CUSTOM_TABS_PENDING_INTENT = "android.support.customtabs.customaction.PENDING_INTENT";
	private static final String KEY_CUSTOM_TABS_ICON = "android.support.customtabs.customaction.ICON";
	private static final String EXTRA_CUSTOM_TABS_ACTION_BUTTON_BUNDLE = "android.support.customtabs.extra.ACTION_BUNDLE_BUTTON";
	private static final String EXTRA_CUSTOM_TABS_SESSION = "android.support.customtabs.extra.SESSION"; // Actually a binder
	private static final String EXTRA_CUSTOM_TABS_TOOLBAR_COLOR = "android.support.customtabs.extra.TOOLBAR_COLOR";
	/**
	 * System property naming a base URL (e.g. "http://127.0.0.1:8080") that every request is sent to
	 * instead, with the original host kept as the first path segment. Empty by default.
	 */
	public static final String URL_BASE_PROPERTY = "mtgwishlist.url.base";
	
	private URLUtils() {
	}

	/**
	 * Returns the URL to connect to: the given one, or, when {@link #URL_BASE_PROPERTY} is set,
	 * https://host/path?query becomes base/host/path?query.
	 */
	private static String getRequestUrl(String urlString) {
		String base = System.getProperty(URL_BASE_PROPERTY, "");
		if (TextUtils.isEmpty(base)) {
			return urlString;
		}
		return base + "/" + urlString.substring(urlString.indexOf("://") + 3);
	}

	/**
	 * This operation checks the current network status and determines whether
	 * a network connection is established.  It also checks the user's settings
	 * for data loading restrictions.
	 *
	 * It returns false if the user has selected "Load Data via WIFI Only" and
	 * there is no WIFI connection.
	 * @param context Context
	 * @return true if the device is online
	 */
	public static boolean isOnline(Context context) {
		return isOnline(context, true);
	}

	/**
	 * This operation checks the current network status and determines whether
	 * a network connection is established.
	 * @param context Context
	 * @param checkWifiOnly if this method should check the "Load Data through Wifi Only" setting
	 * @return true if the device is online
	 */
	public static boolean isOnline(Context context, boolean checkWifiOnly) {
		if (context==null) {
			return false; //so this doesn't return an NPE
		}

		ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();

		// A connecting network counts as online here, but the Wi-Fi-only branch requires Wi-Fi to
		// be fully connected.
		if (networkInfo!=null && networkInfo.isConnectedOrConnecting()) { //any network connection is good enough by default
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
			if (checkWifiOnly) {
				// If the preference was never set, the resource default is used.
				boolean onlyWifi = prefs.getBoolean(context.getString(R.string.key_preference_load_data_wifi), context.getResources().getBoolean(R.bool.default_preference_load_data_wifi));

				//If the load data only over Wi-Fi setting is disabled, then any connection is fine, else check if WIFI is connected
				if (!onlyWifi) {
					return true;
				} else {
					NetworkInfo wifiNetworkInfo = connMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
					return wifiNetworkInfo!=null && wifiNetworkInfo.isConnected();
				}
			}
			else {
				return true;
			}
		}

		return false;
	}

	/**
	 * Adds the Google Analytics tracking parameters to the link, unless they are already present
	 * @param context Context
	 * @param url original URL
	 * @return String with the tracking parameters added
	 */
	public static String getLinkWithAnalytics(Context context, String url) {
		if (TextUtils.isEmpty(url)) {
			return "";
		}

		//If the tracking parameters are already in the url
		if (url.contains(context.getString(R.string.analytics_params_check))) {
			return url;
		}

		String analParams = context.getString(R.string.analytics_params);
		
		return url + (url.contains("?") ? "&" : "?") + analParams;
	}
	
	public static void openLink(final Activity activity, final String link) {

		String theLink = link;
		
		if (!theLink.startsWith("http://") && !theLink.startsWith("https://") && !theLink.startsWith("market://") && !theLink.startsWith("amzn://") && !theLink.startsWith("samsungapps://")) {
			theLink = "http://" + theLink;
		}
		
		// Resolving first avoids ActivityNotFoundException from startActivity; the user gets a
		// toast instead.
		if (!isUriAvailable(activity, theLink)) {
			TextUtils.showToast(activity, R.string.errorIntentNotAvailable);
		}
		else {
			final Uri uri = Uri.parse( theLink );
			final Intent intent = new Intent( Intent.ACTION_VIEW, uri );
			final Bundle extras = new Bundle();
			
			if (CompatibilityUtils.isChromeTabsAvailable()) {
				// A null session binder in this extra lets Chrome open the link as a Custom Tab
				// without a bound session.
				extras.putBinder(EXTRA_CUSTOM_TABS_SESSION, null);
			}
			
			//Add the toolbar color for Chrome Tabs
			extras.putInt(EXTRA_CUSTOM_TABS_TOOLBAR_COLOR, 0xFF000000);
			
			intent.putExtras(extras);
			activity.startActivity(intent);
		}

	}
	
	
	/**
	 * Encodes the string in UTF8 charset
	 * @param s String to be encoded
	 * @return encoded String
	 */
	public static String encodeUTF8(String s) {
		try {
			return URLEncoder.encode(s, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			UtilsLogger.warning(TAG, "Error encoding url: " + s);
			return s;
		}
	}
	
	/**
	 * Gets the Webstore link for the current app package
	 * @param context Context
	 * @return String with the market link
	 */
	public static String getWebstoreLink(Context context, boolean getSchemeLink) {
		return getWebstoreLink(context, context.getPackageName(), getSchemeLink);
	}

	/**
	 * Gets the Webstore link for the given package
	 * @param context Context
	 * @param packageName package name to generate the link
	 * @return String with the market link
	 */
	public static String getWebstoreLink(Context context, String packageName, boolean getSchemeLink) {
		final String webstoreCode = context.getString(R.string.webstore_code);
		String retorno;
		
		if (TextUtils.isEmpty(packageName)) {
			return "";
		}
		
		//If the package is for the test version, we take the link of the normal version
		if (packageName.endsWith(".test")) {
			// Cuts at the first ".test", which for "a.b.test" gives "a.b". The endsWith check
			// ensures a match exists, but an earlier ".test" inside the name would cut there
			// instead.
			packageName = packageName.substring(0, packageName.indexOf(".test"));
		}
		
		int linkID = R.string.url_place_holder_google_browser; //Default to Google
		if ("amazon".equals(webstoreCode)) {
			linkID = getSchemeLink ? R.string.url_place_holder_amazon_internal : R.string.url_place_holder_amazon_browser;
		}
		else if ("samsung".equals(webstoreCode)) {
			linkID = getSchemeLink ? R.string.url_place_holder_samsung_internal : R.string.url_place_holder_samsung_browser;
		}
		else if ("xiaomi".equals(webstoreCode)) {
			linkID = getSchemeLink ? R.string.url_place_holder_xiaomi_internal : R.string.url_place_holder_xiaomi_browser;
		}
		else {
			linkID = getSchemeLink ? R.string.url_place_holder_google_internal : R.string.url_place_holder_google_browser;
		}
		
		retorno = context.getString(linkID, packageName);
		
		//Si el enlace correspondiente no está disponible pero debíamos devolver el link de Esquema, devolvemos el de Navegador
		if (!isUriAvailable(context, retorno) && getSchemeLink) {
			retorno = getWebstoreLink(context, packageName, false);
		}
		
		return retorno;
	}
	
	/**
	 * Checks if there is an Activity capable of handling the given URI 
	 * @param context Context 
	 * @param uri String URI
	 * @return ture if the URI can be handled by the device
	 */
	public static boolean isUriAvailable(Context context, String uri) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
		return isIntentAvailable(context, intent);
	}
	/**
	 * Checks if there is an Activity capable of handling the given Intent 
	 * @param context Context 
	 * @param intent Intent to check
	 * @return true if the Intent can be handled by the device
	 */
	public static boolean isIntentAvailable(Context context, Intent intent) {
		// Any exception from resolving is treated as "not available".
		boolean retorno = false;
		try {
			PackageManager pm = context.getPackageManager();
			ResolveInfo ri = pm.resolveActivity(intent, 0);
			retorno = ri!=null;
		}
		catch (Exception e) {
			retorno = false;
		}

		return retorno;
	}

	/**
	 * Attemps to connect to the given URL.  If there is an <code>IOException</code>
	 * on first try, it will retry once.
	 * @param urlString URL of the remote service/XML document
	 * @param headers HTTP headers we want to send
	 * @param context Context
	 * @return InputStream for the remote connection
	 * @throws IOException if URL can't be loaded
	 */
	public static InputStream downloadUrl(String urlString, Map<String,String> headers, Context context) throws IOException {
		return downloadUrl(urlString, false, headers, "GET", null, context);
	}
	
	/**
	 * Attemps to connect to the given URL. If there is an <code>IOException</code>
	 * on first try, it will retry once.
	 * @param urlString URL of the remote service/XML document
	 * @return InputStream for the remote connection
	 * @throws IOException if URL can't be loaded
	 */
	public static InputStream downloadUrl(String urlString, Context context) throws IOException {
		return downloadUrl(urlString, false, new HashMap<String,String>(), "GET", null, context);
	}
	
	/**
	 * Starts connection to the given URL.  This provides a new <code>InputStream</code>
	 * that is set to the remote URL.  If there is an
	 * IOException on first try, it will retry once and return the result of the retry.
	 *
	 * @param urlString URL of the remote service/XML document
	 * @param retry A boolean flag that keeps this method from recursively retrying.
	 * @param headers HTTP Headers to send with the request
	 * @param method HTTP method name
	 * @param body Body of the requests (if the method is POST)
	 * @param context Context
	 * @return InputStream for remote connection.
	 * @throws IOException if read error from InputStream.
	 */
	private static InputStream downloadUrl(String urlString, boolean retry, Map<String,String> headers, String method, String body, Context context) throws IOException {

		InputStream stream;
		URL url=new URL(getRequestUrl(urlString));
		HttpURLConnection conn=(HttpURLConnection)url.openConnection();

		int responseCode = 0;

		// openConnection does not return null for http URLs; for a non-HTTP URL, the cast above
		// throws ClassCastException before this point.
		if (conn==null) {
			throw new IOException("Error trying to connect to: " + urlString);
		}

		//Set the HTTP headers to the connection
		for (String headerName : headers.keySet()) {
			String headerValue = headers.get(headerName);
			UtilsLogger.debug(TAG, "HTTP Header: [" + headerName + " - " + headerValue + "]");
			conn.setRequestProperty(headerName, headerValue);
		}

		//Wait 10 seconds to receive data after connected, and 15 seconds to actually connect.
		conn.setReadTimeout(10000);
		conn.setConnectTimeout(15000);

		conn.setRequestMethod(method);
		conn.setDoInput(true);

		// Body write failures are swallowed here, so a failed upload surfaces only through the
		// response code or the read below. Redirects are turned off for requests with a body, so a
		// 3xx reply is not followed.
		if (body!=null) { //Send the body to the remote API
			DataOutputStream wr = null;

			try {
				conn.setDoOutput(true);
				conn.setInstanceFollowRedirects(false);
				wr = new DataOutputStream(conn.getOutputStream());
				wr.write(body.getBytes("UTF-8"));
				wr.flush();
			} catch (Exception e) {
				//Do nothing, swallow exception
			} finally {
				IOUtils.closeSilently(wr);
			}
		}

		// A 404 makes the connection throw FileNotFoundException, which is rethrown without a
		// retry. Other IOExceptions get one retry only if this call is not already a retry, the
		// device is online and the code is not 404. Otherwise null is returned, so callers must
		// handle a null stream as well as an exception.
		try {
			conn.connect();
			try {
				responseCode = conn.getResponseCode();
			} catch (IOException e) {
				//Retry reading the response code once
				responseCode = conn.getResponseCode();
			}
			// A non-200 code only logs the error body; getInputStream below still runs and throws
			// for error codes, which sends control to the catch blocks.
			if (responseCode!=200) {
				InputStream errorStream = conn.getErrorStream();
				if (errorStream!=null) {
					BufferedReader br = new BufferedReader(new InputStreamReader(errorStream));
					StringBuffer sb = new StringBuffer();
					String line;
					while ((line=br.readLine())!=null) {
						sb.append(line);
					}
					String errorMessage = sb.toString();
					UtilsLogger.debug(TAG, "Error downloading " + url + ":" + errorMessage);
				}
			}
			stream = conn.getInputStream();
			
		} catch (java.io.FileNotFoundException fnfe) {
			//If a file can't be found, a retry isn't necessary
			throw fnfe;
		} catch (IOException e) {
			if (retry || !isOnline(context) || responseCode == HttpURLConnection.HTTP_NOT_FOUND) {
				stream = null;
			}
			else {
				// The retry passes retry=true, so recursion stops after one extra attempt. It
				// resends the same headers and body over a new connection.
				stream = downloadUrl(urlString, true, headers, method, body, context);
			}
		} catch (IllegalStateException e) {
			if (retry || !isOnline(context)) {
				stream = null;
			}
			else {
				try {
					stream = downloadUrl(urlString, true, headers, method, body, context);
				} catch (IllegalStateException e1) {
					if (CompatibilityUtils.isIOExceptionAvailable()) {
						throw new IOException("Exception while downloading URL: " + e1.getMessage(), e1);
					}
					throw new IOException(e1);
				}
			}
		}
		return stream; 
	}
	
	/**
	 * Posts the given <code>body</code> to the given <code>urlString</code>
	 *
	 * @param urlString URL to post the contents
	 * @param body String body to post in the POST request
	 * @param headers HTTP headers to include in the request
	 * @param contentType Content Type. If empty, application/xml will be used
	 * @param context Context
	 * @return InputStream with the result of the request
	 * @throws IOException if read error from InputStream.
	 */
	public static InputStream postRequest(String urlString, String body, HashMap<String, String> headers, String contentType, Context context) throws IOException {
		return httpRequest(urlString, body, headers, contentType, "POST", context);
	}

	/**
	 * Sends a PUT request
	 *
	 * @param urlString URL to post the contents
	 * @param body String body to post in the POST request
	 * @param headers HTTP headers to include in the request
	 * @param contentType Content Type. If empty, application/xml will be used
	 * @param context Context
	 * @return InputStream with the result of the request
	 * @throws IOException if read error from InputStream.
	 */
	public static InputStream putRequest(String urlString, String body, HashMap<String, String> headers, String contentType, Context context) throws IOException {
		return httpRequest(urlString, body, headers, contentType, "PUT", context);
	}

	/**
	 * Sends a HTTP POST or PUT request, depending on the <code>method</code> given
	 *
	 * @param urlString URL to post the contents
	 * @param body String body to post in the POST request
	 * @param headers HTTP headers to include in the request
	 * @param contentType Content Type. If empty, application/xml will be used
	 * @param method HTTP method "POST" or "PUT"
	 * @param context Context
	 * @return InputStream with the result of the request
	 * @throws IOException if read error from InputStream.
	 */
	public static InputStream httpRequest(String urlString, String body, HashMap<String, String> headers, String contentType, String method, Context context) throws IOException {
		HashMap<String,String> headersToSend = headers!=null ? headers : new HashMap<String,String>();

		//Add content-type, if any
		headersToSend.put("Content-Type", TextUtils.isEmpty(contentType) ? "application/xml" : contentType);
		// Content-Length counts the UTF-8 bytes of the body, which is also written as UTF-8.
		// A null body throws NullPointerException here, and the caller's map is
		// modified in place.
		headersToSend.put("Content-Length", Integer.toString(body.getBytes("UTF-8").length));
		headersToSend.put("charset", "utf-8");

		//Send Request
		return downloadUrl(urlString, false, headersToSend, method, body, context);
	}

	/**
	 * Attemps to connect to the given URL, using a <code>BufferedInputStream</code>
	 *
	 * @param urlString URL of the remote service/XML document
	 * @return InputStream for the remote connection.
	 * @throws IOException if read error from InputStream.
	 */
	public static InputStream downloadBufferedUrl(String urlString) throws IOException {
		if (TextUtils.isEmpty(urlString)) {
			throw new IOException("Empty URL");
		}
		URL url=new URL(getRequestUrl(urlString));
		HttpURLConnection conn=(HttpURLConnection)url.openConnection();
		try {
			// No timeouts are set on this connection, unlike downloadUrl.
			return new java.io.BufferedInputStream(conn.getInputStream());
		} catch (Exception e) {
			if (CompatibilityUtils.isIOExceptionAvailable()) {
				throw new IOException("Error parsing URL " + url, e);
			}
			throw new IOException("Error parsing URL " + url + e.getMessage());
		} 
	}

	/**
	 * Converts the given URL into a <code>Document</code> object
	 * @param urlString URL to parse
	 * @param headers HTTP headers to send with the request
	 * @param context Context
	 * @return org.jsoup.nodes.Document
	 * @throws DeviceNotOnlineException
	 */
	public static Document getDocumentFromUrl (String urlString, Map<String,String> headers, Context context) throws DeviceNotOnlineException, IOException {
		// IOExceptions reach the caller, while other exceptions and Errors are logged and give a
		// null document.
		Document doc = null;

		if (!isOnline(context)) {
			throw new DeviceNotOnlineException("Device Not Online");
		}

		try {
			// A browser user agent and a 30 second timeout are used for Jsoup fetches.
			Connection conn = Jsoup.connect(getRequestUrl(urlString)).timeout(30000).userAgent(DEFAULT_USER_AGENT);

			if (headers!=null) {
				for (String headerName : headers.keySet()) {
					conn = conn.header(headerName, headers.get(headerName));
				}
			}

			doc = conn.get();
		} catch (IOException ioe) {
			throw ioe;
		} catch (Exception e) {
			UtilsLogger.warning(TAG, "Error connecting to: " + urlString, e);
			doc = null;
		}
		catch (java.lang.Error e) {
			UtilsLogger.warning(TAG, "Error on getDocumentFromUrl: " + e.getMessage());
			doc = null;
		}
		return doc;
	}
	
	/**
	 * Generates a proper UTF-8 encoded URL
	 * @param theUrl src URL
	 * @return URL with the URL encoded
	 */
	public static String getUTF8Url(String theUrl) {
		try {
			return URLEncoder.encode(theUrl, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return theUrl;
		}
	}

	/**
	 * Gets the OAuth Header for the given parameters
	 * @param originalUrl URL to fetch
	 * @param httpMethod one of "POST", "GET", "PUT"
	 * @param consumerKey OAuth consumer key
	 * @param consumerSecret OAuth consumer secret
	 * @param token OAuth Token
	 * @param tokenSecret OAuth Token Secret
	 * @return OAuth header for the parameters
	 * @throws InvalidKeyException
	 * @throws NoSuchAlgorithmException
	 * @throws UnsupportedEncodingException
	 */
	public static String getOAuthHeader(String originalUrl, String httpMethod, String consumerKey, String consumerSecret, String token, String tokenSecret) throws InvalidKeyException, NoSuchAlgorithmException, UnsupportedEncodingException {
		// The signature base uses the URL without its query; the query pairs are added to the
		// signed parameters below. The check uses indexOf > 0, so a '?' at index 0 is treated as
		// having no query.
		String url = originalUrl.indexOf("?") > 0 ? originalUrl.substring(0, originalUrl.indexOf("?")) : originalUrl;
		
		long oauth_timestamp = (new Date().getTime()) / 1000;
		// The nonce is a random value, so each signature gets its own.
		String oauth_nonce = UUID.randomUUID().toString().replace("-", "");
		
		//Generate signature
		String baseString = httpMethod + "&" + EncodingUtils.getRawUrlEncode(url) + "&";
		UtilsLogger.debug(TAG, "Plain baseString: " + baseString);
		
		Map<String, String> params = new TreeMap<String, String>();
		params.put("oauth_consumer_key", consumerKey);
		params.put("oauth_nonce", oauth_nonce);
		params.put("oauth_signature_method", "HMAC-SHA1");
		params.put("oauth_timestamp", Long.toString(oauth_timestamp));
		params.put("oauth_token", token);
		params.put("oauth_version", "1.0");
		//Add the query parameters of the URL
		if (originalUrl.indexOf("?") > 0) {
			// Each query pair must contain '='; a pair without one makes substring throw. A key
			// repeated in the query makes toMap throw IllegalStateException. A query key equal to
			// an oauth_* key overwrites it.
			params.putAll(
					Arrays.stream(originalUrl.substring(originalUrl.indexOf("?") + 1).split("&")).collect(Collectors.toMap(k -> k.substring(0, k.indexOf("=")), v -> v.substring(v.indexOf("=") + 1)))
			);
		}

		//Concat all OAuth paameters + extra params
		String paramString = params.entrySet().stream().map(e -> e.getKey() + "=" + e.getValue()).sorted().collect(Collectors.joining("&"));
		UtilsLogger.debug(TAG, "paramString: " + paramString);

		baseString += EncodingUtils.getRawUrlEncode(paramString);
		UtilsLogger.debug(TAG, "Encoded baseString: " + baseString);
		
		// The signing key is encodedConsumerSecret + "&" + encodedTokenSecret, and the "&" is kept
		// even when the token secret is empty.
		String signingKey = EncodingUtils.getRawUrlEncode(consumerSecret) + "&" + EncodingUtils.getRawUrlEncode(tokenSecret);
		
		byte[] signatureBytes = EncodingUtils.getHashHmac(baseString, signingKey);
		String signature = EncodingUtils.encodeBase64(signatureBytes);
		UtilsLogger.debug(TAG, "rawSignature: " + signatureBytes);
		UtilsLogger.debug(TAG, "signature: " + signature);

		//Add the header
		String authorization = "OAuth realm" + String.format("=\"%s\"", url);

		// The signature is added after signing so it is not part of the signed string. Because
		// params is a TreeMap, the header lists the keys in sorted order, query parameters
		// included.
		params.put("oauth_signature", signature.trim());
		for (String k : params.keySet()) {
			authorization += ", " + k + String.format("=\"%s\"", params.get(k));
		}
		
		UtilsLogger.debug(TAG, "OAuth header: " + signature);
		
		return authorization;
		
	}
	
	/**
	 * Opens an Amazon Associates web page using the Amazon API.
	 * @return true on success
	 */
	public static boolean openAmazonWebstoreLink(Context context, boolean openProApp) {
		// Success means only that the request was handed to the Associates service without
		// throwing.
		boolean retorno = false;
		
		try {
			String asin = context.getString(openProApp ? R.string.amazon_asin_pro : R.string.amazon_asin);
			OpenProductPageRequest opreq = new OpenProductPageRequest(asin);
			AssociatesAPI.getLinkService().openRetailPage(opreq);
			retorno = true;
			GoogleAnalyticsUtils.trackEvent(context, "open_link", "amazon_associates", "webstore", null);
		} 
		catch (NotInitializedException e) {
			UtilsLogger.debug(TAG, "Error opening Amazon link not initialized", e);
			retorno = false;
		}
		catch (Exception e) {
			UtilsLogger.warning(TAG, "Error opening Amazon link " + e.getMessage(), e);
		}
		
		return retorno;
	}
	
	/**
	 * Opens an Amazon Associates search page using the Amazon API.
	 * @param category Category where we want to search the query
	 * @param query Search query
	 * @return true on success
	 */
	public static boolean openAmazonSearch(Context context, String category, String query) {
		boolean retorno = false;
		
		try {
			OpenSearchPageRequest opreq = new OpenSearchPageRequest(category, query);
			AssociatesAPI.getLinkService().openRetailPage(opreq);
			retorno = true;
			UtilsLogger.debug(TAG, "Opened Amazon search link for: " + query);
			GoogleAnalyticsUtils.trackEvent(context, "open_link", "amazon_associates", "search: " + query, null);
		} 
		catch (NotInitializedException e) {
			UtilsLogger.debug(TAG, "Error opening Amazon link not initialized", e);
			retorno = false;
		}
		catch (Exception e) {
			UtilsLogger.warning(TAG, "Error opening Amazon link for category " + category + " search " + query + ": " + e.getMessage(), e);
		}
		
		return retorno;
	}

	/**
	 * Sends an email with the given parameters
	 * @param subject Email Subject
	 * @param text Email Text
	 * @param emailAddress Email Recipient
	 * @param activity Activity
	 */
	public static void sendEmail(String subject, String text, String emailAddress, Activity activity) {
		Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
		emailIntent.setType("text/plain");
		emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{emailAddress});
		emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
		emailIntent.putExtra(Intent.EXTRA_TEXT, text);
		// The second setType replaces "text/plain", so the chooser targets message/rfc822
		// handlers.
		emailIntent.setType("message/rfc822");
		activity.startActivity(Intent.createChooser(emailIntent, activity.getString(R.string.email_choose)));
	}
	
	/**
	 * Sets the Connection reuse property for the device if it's needed
	 */
	public static void disableConnectionReuseIfNecessary() {
		if (CompatibilityUtils.isConnectionRefuseDisableNeeded()) {
			System.setProperty("http.keepAlive", "false");
		}
	}
	
	/**
	 * Enables the HTTP Response Cache for the HttpUrlConnection, if the platform provides it
	 * @param context Application Context
	 */
	public static void enableHttpResponseCache(Context context) {
		try {
		   // 10 * 1024 * 1024 = 10485760 bytes, which is 10 MiB.
		   long httpCacheSize = 10 * 1024 * 1024; // 10 MiB
		   File httpCacheDir = new File(context.getCacheDir(), "http");
		   // Reflection lets this run where the class is absent; the failure is only logged.
		   Class.forName("android.net.http.HttpResponseCache")
		       .getMethod("install", File.class, long.class)
		       .invoke(null, httpCacheDir, httpCacheSize);
		} catch (Exception httpResponseCacheNotAvailable) {
			UtilsLogger.debug(TAG, "httpResponseCacheNotAvailable: " + httpResponseCacheNotAvailable.getMessage());
		}
	}
	
}
