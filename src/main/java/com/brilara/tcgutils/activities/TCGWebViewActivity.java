/*
 * Shows the link from the LINK_URL extra in a WebView. Inside the view it only follows links to
 * the original link's host and three fixed store hosts; any other address is handed to an external
 * ACTION_VIEW app. The first navigation to either mobile store host reloads the original link
 * once, and the reloaded flag records that this has happened. Missing extras leave the activity
 * open with no layout; an empty link or a setup failure finishes it.
 */
package com.brilara.tcgutils.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.brilara.tcgutils.R;
import com.brilara.utils.log.UtilsLogger;

public class TCGWebViewActivity extends TCGActivity {
	private static final String TAG = TCGWebViewActivity.class.getName();

	private static final String MKM_HOST = "m.magiccardmarket.eu";
	private static final String YKM_HOST = "m.yugiohcardmarket.eu";
	private static final String TCGP_HOST = "shop.tcgplayer.com";


	/**
	 * Host of the original link, set in onCreate and compared against by trustedHost.
	 */
	private String host = "";
	private String linkUrl = "";
	private boolean reloaded = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		final Bundle extras = getIntent().getExtras();
		if (extras == null) {
			return;
		}

		linkUrl = extras.getString("LINK_URL");

		if (TextUtils.isEmpty(linkUrl)) {
			finish();
		}

		try {
			setContentView(R.layout.webview_frame);

			host = Uri.parse(linkUrl).getHost();

			final WebView myWebView = (WebView) findViewById(R.id.url_webview);

			myWebView.setWebViewClient(new WebViewClient() {

						@Override
						public boolean shouldOverrideUrlLoading(WebView view, String url) {
							try {
								// This local shadows the field; the field is reached through
								// TCGWebViewActivity.this.host.
								final String host = Uri.parse(url).getHost();
								if (trustedHost(host)) {
									// Only the first visit to a mobile store host triggers the
									// reload; after that, reloaded stays true and these hosts load
									// normally.
									if (YKM_HOST.equals(host) || MKM_HOST.equals(host)) {
										if (!reloaded) {
											UtilsLogger.warning(TAG, "MKM mobile host: " + host + " host: " + TCGWebViewActivity.this.host + " reloaded: " + reloaded);
											reloaded = true;
											myWebView.loadUrl(linkUrl);
										}
									}
									// Returning false lets the WebView load the trusted URL
									// itself.
									return false;
								} else {
									UtilsLogger.warning(TAG, "Untrusted host: " + host + " host: " + TCGWebViewActivity.this.host);
								}
							} catch (Exception e) {
								// Here host means the field, because the local is scoped to the
								// try block; returning true blocks the navigation without opening
								// anything else.
								UtilsLogger.warning(TAG, "Error comparing host: " + url + " host: " + host);
								return true;
							}

							// Untrusted hosts reach this point: the URL goes to whichever app
							// handles ACTION_VIEW, and the WebView does not load it.
							final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
							if (intent.resolveActivity(getPackageManager()) != null) {
								startActivity(intent);
							} else {
								UtilsLogger.error(TAG, "ACTION_VIEW intent not found for displaying detail item");
							}
							return true;
						}
					}
			);

			myWebView.loadUrl(linkUrl);
			UtilsLogger.debug(TAG, "Loading url on webview: " + linkUrl + " host: " + host);
		} catch (Exception e) {
			UtilsLogger.warning(TAG, "Error opening URL");
			finish();
		}
	}

	/**
	 * Uri.getHost can return null, and a null field makes equals throw; the caller's catch then
	 * blocks the navigation.
	 */
	private boolean trustedHost(final String host) {
		return this.host.equals(host)
				|| TCGP_HOST.equals(host)
				|| YKM_HOST.equals(host)
				|| MKM_HOST.equals(host);
	}
}
