/*
 * Supplies the Amazon search link, detail logo view id, store code string id and match key for a
 * wishlist item through static methods only.
 */
package com.brilara.tcgutils.stores.link;

import android.content.Context;

import com.brilara.tcgutils.R;
import com.brilara.tcgutils.model.TCGWishlistItem;

public class Amazon {
    private Amazon() {
    }

    public static int getDetailLogoResourceId() {
        return R.id.detail_AmazonImage;
    }

    public static int getStoreCodeResourceId() {
        return R.string.storeCodeAmazon;
    }

    /**
     * The URL template is a string resource, so a Context is needed to format it with the item's
     * encoded card name.
     */
    public static String getLink(Context c, TCGWishlistItem item) {
        return c.getString(R.string.amazon_url, item.getCardNameEncodedUTF8());
    }

    public static String getStringToMatch() {
        return "amazon";
    }
}
