/*
 * Plugs the app-wide Android context into the eBay link behaviour inherited from TcgEbay.
 */
package com.brilara.mtgwishlist.lib.model.utils.stores;

import android.content.Context;

import com.brilara.mtgwishlist.lib.MTGWishlist;
import com.brilara.tcgutils.stores.link.TcgEbay;

public class Ebay extends TcgEbay {

    @Override
    public Context getContext() {
        return MTGWishlist.getAppContext();
    }
}
