/*
 * Opens an Amazon search for the card's text instead of the plain link, and falls back to the
 * parent's URL handling when that can't be done.
 */
package com.brilara.mtgwishlist.listener;

import android.app.Activity;
import android.view.View;

import com.brilara.tcgutils.stores.link.Amazon;
import com.brilara.utils.TextUtils;
import com.brilara.utils.io.URLUtils;

public class AmazonSearchOnClickListener extends OpenURLOnClickListener {

    protected String searchString;

    public AmazonSearchOnClickListener(Activity activity, String url, String searchString) {
        super(activity, url);
        this.searchString = searchString;
    }

    @Override
    public void onClick(View view) {

        // The checks short-circuit, so the search call runs only when there is text and the URL
        // matches Amazon.
        if (TextUtils.isEmpty(this.searchString) || !url.contains(Amazon.getStringToMatch()) ||
                !URLUtils.openAmazonSearch(activity, "ToysAndGames", searchString)) {
            super.onClick(view);
        }
    }
}
