/*
 * Click listener that hands its stored activity and URL to URLUtils.openLink on each click; the
 * fields are protected so that subclasses such as OpenAmazonLinkListener can check the URL before
 * falling back to this behaviour.
 */
package com.brilara.utils.listener;

import android.app.Activity;
import android.view.View;

import com.brilara.utils.io.URLUtils;

/**
 * On click listener that opens given url.
 * 
 */
public class OpenURLOnClickListener implements View.OnClickListener {
	
	protected String url;
	protected Activity activity;

	public OpenURLOnClickListener(Activity activity, String url) {
		this.url = url;
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		URLUtils.openLink(activity, url);
	}

}
