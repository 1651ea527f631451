/*
 * Connects wishlist cards to this store only through browser links. getLink builds a card search
 * and checkout uploads the whole wishlist as a deck, both carrying the affiliate id and tracking
 * parameters. No prices are fetched or stored, so setValues, resetValue and
 * updateActualWishlistView do nothing and getPreferredValue always returns 0.
 */
package com.brilara.mtgwishlist.lib.model.utils.stores;

import android.app.Activity;
import android.view.View;

import com.brilara.mtgwishlist.lib.MTGWishlist;
import com.brilara.mtgwishlist.lib.R;
import com.brilara.mtgwishlist.lib.model.WishlistItem;
import com.brilara.mtgwishlist.lib.model.utils.MTGURLHelper;
import com.brilara.mtgwishlist.lib.model.utils.log.LoggerMTGWishlist;
import com.brilara.tcgutils.model.TCGExpansionSetHolder;
import com.brilara.tcgutils.model.TCGWishlistItem;
import com.brilara.tcgutils.utils.interfaces.TCGStoreMode;
import com.brilara.utils.io.URLUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;
import java.util.Locale;

public final class Cardhoarder implements TCGStoreMode {

	private static final String CARDHOARDER_AFFILIATE_ID = "YOUR_CARDHOARDER_AFFILIATE_ID";
	private static final String CARDHOARDER_ANALYTICS_SOURCE = "mtgwishlist";

	/**
	 * Four %s slots in order: search term, utm_source, utm_medium and ref; getLink passes "card"
	 * and "link" for the last two.
	 */
	private static final String CARHOARDER_LINK = "https://www.cardhoarder.com/cards?data[search]=%s&affiliate_id=" + CARDHOARDER_AFFILIATE_ID + "&utm_campaign=affiliate&utm_source=%s&utm_medium=%s&ref=%s&hide_filters=1";
	/**
	 * Same slot order with the deck first; checkout passes "deck" and "checkout" as medium and
	 * ref.
	 */
	private static final String CHECKOUT_URL = "https://www.cardhoarder.com/decks/upload?affiliate_id=" + CARDHOARDER_AFFILIATE_ID + "&deck=%s&utm_campaign=affiliate&utm_source=%s&utm_medium=%s&ref=%s"; 
	
	/**
	 * Each item adds "qty name||" with a double bar, e.g. 2 Forest and 1 Island give "2 Forest||1
	 * Island||", then the whole string is URL-encoded. The cast requires every entry to be a
	 * WishlistItem, or it throws ClassCastException. An encoding failure leaves the string
	 * unencoded.
	 */
	@Override
	public void checkout(Activity activity, List<TCGWishlistItem> wishlist) {
		String deckString = "";
		for (TCGWishlistItem tcgWishlistItem : wishlist) {
			deckString +=tcgWishlistItem.getQty() + " " + ((WishlistItem)tcgWishlistItem).getCardNameCardHoarder() + "||";
		}
		try {
			deckString = URLEncoder.encode(deckString, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			LoggerMTGWishlist.error(Cardhoarder.class.getName() + " Encoding Error: " + e.getMessage(), e);
		}
		MTGURLHelper.openLink(activity, String.format(Locale.US, CHECKOUT_URL, deckString, CARDHOARDER_ANALYTICS_SOURCE, "deck", "checkout"));
	}
	@Override
	public int getDetailLogoResourceId() {
		return R.id.detail_cardhoarderImage;
	}
	@Override
	public int getStoreCodeResourceId() {
		return R.string.storeCodeCardhoarder;
	}
	@Override
	public int getDetailLogoDrawableId() {
		return R.drawable.ic_logo_cardhoarder;
	}
	/**
	 * Uses the item's generic encoded name rather than the store-specific name that checkout uses.
	 */
	@Override
	public String getLink(TCGWishlistItem item) {
		return String.format(Locale.US, CARHOARDER_LINK, item.getCardNameEncodedUTF8(), CARDHOARDER_ANALYTICS_SOURCE, "card", "link");
	}
	@Override
	public String getLinkWithAnalytics(TCGWishlistItem item) {
		return URLUtils.getLinkWithAnalytics(MTGWishlist.getAppContext(), getLink(item));
	}
	@Override
	public int getSeparatorPortraitResId() {
		return R.id.detailSeparatorPortraitCustom;
	}

	@Override
	public void resetValue(TCGWishlistItem item, Double errorCode) {
	}
	@Override
	public String getLabel() {
		return "Cardhoarder";
	}
	@Override
	public int getPreferenceKeyShowResId() {
		return R.id.detailLinearLayoutCustom;
	}
	@Override
	public int getLinearLayoutId() {
		return R.id.detailLinearLayoutCustom;
	}
	@Override
	public double getPreferredValue(TCGWishlistItem item, boolean showMTGO) {
		return 0;
	}
	@Override
	public String getStringToMatch() {
		return "cardhoarder";
	}
	@Override
	public void setValues(TCGWishlistItem item, TCGExpansionSetHolder expansionHolder) {
		//Nothing to do here
	}
	@Override
	public void updateActualWishlistView(View view, TCGWishlistItem item) {
		//Nothing to show: no prices are stored for Cardhoarder.
	}

}
