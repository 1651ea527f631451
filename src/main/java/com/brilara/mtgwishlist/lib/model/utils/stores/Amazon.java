/*
 * Gives the shared Amazon link logic the application context by overriding getContext.
 */
package com.brilara.mtgwishlist.lib.model.utils.stores;

import android.content.Context;

import com.brilara.mtgwishlist.lib.MTGWishlist;
import com.brilara.tcgutils.stores.link.TcgAmazon;

public class Amazon extends TcgAmazon {
	@Override
	public Context getContext() {
		return MTGWishlist.getAppContext();
	}
}
