package com.brilara.utils.listener;

import android.app.Activity;
import android.view.View;

import com.brilara.utils.TextUtils;
import com.brilara.utils.io.URLUtils;

/**
 * On click listener that opens given url.
 * 
 */
public class OpenAmazonLinkListener extends OpenURLOnClickListener {
	
	protected static final String TAG = OpenAmazonLinkListener.class.getName();
	
	public OpenAmazonLinkListener(Activity activity, String url) {
		super(activity, url);
	}

	/**
	 * If URL contains string "amazon" opens link as Amazon Webstore.
	 * ".pro" in URL is used to differentiate between PRO and free versions
	 */
	@Override
	public void onClick(View v) {
		// Falls back to the plain URL open when the URL is empty, has no "amazon", or the Amazon
		// webstore open reports failure; the ".pro" check only picks which webstore listing to
		// open.
		if (TextUtils.isEmpty(url) || !url.contains("amazon")
				|| !URLUtils.openAmazonWebstoreLink(activity, url.contains(".pro"))) {
			super.onClick(v);
		}
	}

}
