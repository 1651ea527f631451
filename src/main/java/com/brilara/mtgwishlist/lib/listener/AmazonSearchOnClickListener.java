/*
 * Opens a store link, first trying an Amazon search for the stored text when the URL contains the
 * Amazon linked store's match string, and otherwise falling back to the parent's URL handling.
 */
package com.brilara.mtgwishlist.lib.listener;

import android.app.Activity;
import android.view.View;

import com.brilara.mtgwishlist.lib.model.LinkedStore;
import com.brilara.utils.TextUtils;
import com.brilara.utils.io.URLUtils;

public class AmazonSearchOnClickListener extends OpenURLOnClickListener {

	protected String searchString;

	public AmazonSearchOnClickListener(Activity activity, 
			String url,			
			String formattedString) {
		super(activity, url);
		this.searchString = formattedString;
	}

	@Override
	public void onClick(View v) { 
		// Stays false unless the Amazon search reports that it opened, so every other case reaches
		// the fallback below.
		boolean searchAmazon = false;
		if (!TextUtils.isEmpty(searchString) 
				&& url.contains(LinkedStore.AMAZON.getLinkedStore().getStringToMatch())) {
			searchAmazon = URLUtils.openAmazonSearch(activity, 
					"ToysAndGames", 
					searchString);
		}

		// A successful search skips the parent's onClick entirely, including its paid-click
		// counting.
		if (!searchAmazon) {
			super.onClick(v);
		}
	}
}
