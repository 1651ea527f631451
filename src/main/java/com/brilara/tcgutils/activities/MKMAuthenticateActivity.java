/*
 * Loads an authorization page, whose address comes from the launching intent, into a WebView and
 * inspects the URL of each finished page. When a URL starts with the callback URL from resources,
 * everything after that prefix is treated as a request token. The token is returned to the caller
 * as the activity result and, when non-empty, saved in preferences together with the access time.
 * The activity then closes.
 */
package com.brilara.tcgutils.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.brilara.tcgutils.R;
import com.brilara.tcgutils.mkm.utils.TCGWishlistPreferenceUtils;
import com.brilara.utils.log.UtilsLogger;

public class MKMAuthenticateActivity extends TCGActivity {
	private static final String TAG = MKMAuthenticateActivity.class.getName();
	private String mkmCallbackUrl = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		final String authUrl = getIntent().getExtras().getString("MKM_AUTH_URL");

		setContentView(R.layout.mkm_authenticate_frame);

		WebView myWebView = (WebView) findViewById(R.id.mkm_webview);

		mkmCallbackUrl = getString(R.string.mkm_callback_url);

		myWebView.setWebViewClient(new WebViewClient() {
			final Intent resultIntent = new Intent();

			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);

				UtilsLogger.debug(TAG, "MKM Auth Finished page: " + url);
				if (url.startsWith(mkmCallbackUrl)) {
					// replace strips every occurrence of the callback string, not only the leading
					// one; for example, with callback "cb:" the URL "cb:abc" yields "abc", and a
					// bare "cb:" yields an empty token.
					final String token = url.replace(mkmCallbackUrl, "");
					UtilsLogger.debug(TAG, "MKM Auth Request token received");
					resultIntent.putExtra("MKM_REQUEST_TOKEN", token);
					// RESULT_OK is set even when the token is empty, so callers must check the
					// extra themselves.
					setResult(RESULT_OK, resultIntent);

					if (!TextUtils.isEmpty(token)) {
						TCGWishlistPreferenceUtils.setMkmAccessKey(MKMAuthenticateActivity.this, token);
						TCGWishlistPreferenceUtils.setMKMAccessTime(MKMAuthenticateActivity.this);
					}

					// finish is requested only once, even if another callback page finishes
					// loading while the activity is already closing.
					if (!isFinishing()) {
						finish();
					}
				}
			}
		});

		myWebView.loadUrl(authUrl);
	}
}
