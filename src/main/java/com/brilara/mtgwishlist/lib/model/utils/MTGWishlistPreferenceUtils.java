/*
 * Static accessors over the app's shared preferences, each obtaining its Context from
 * MTGWishlist.getAppContext() so callers need none. Most keys and defaults come from string and
 * bool resources. The Cardplace and Card Kingdom file timestamps and the integrity-check counter
 * use literal keys instead. Each set*FileDate method stores the current time in milliseconds, and
 * the matching is*FileOutdated method passes that stored value to DateUtils.isOutDated together
 * with the interval from TCGWishlistPreferenceUtils.
 */
package com.brilara.mtgwishlist.lib.model.utils;

import android.content.Context;

import com.brilara.mtgwishlist.lib.MTGWishlist;
import com.brilara.mtgwishlist.lib.R;
import com.brilara.mtgwishlist.lib.model.Language;
import com.brilara.mtgwishlist.lib.model.StoreMode;
import com.brilara.mtgwishlist.lib.model.sql.WishlistCardsDataSource;
import com.brilara.tcgutils.mkm.utils.TCGWishlistPreferenceUtils;
import com.brilara.utils.DateUtils;
import com.brilara.utils.PreferenceUtils;
import com.brilara.utils.VersionUtils;

import java.util.Date;

public class MTGWishlistPreferenceUtils {

	/**
	 * Only static members are exposed, so no instances are created.
	 */
	private MTGWishlistPreferenceUtils() {}

	public static boolean isCardSharkOnline() {
		Context context = MTGWishlist.getAppContext();
		return PreferenceUtils.getPreferenceBoolean(context, context.getString(R.string.key_preference_cardshark_online), 
					context.getResources().getBoolean(R.bool.default_preference_cardshark_online));
	}
	
	public static StoreMode getDefaultStoreMode() {
		Context context = MTGWishlist.getAppContext();
		// The preference holds a store label rather than an enum name, so StoreMode.getByLabel
		// maps it back to a StoreMode. The default label comes from a resource when nothing is
		// stored.
		return StoreMode.getByLabel(PreferenceUtils.getPreferenceString(context, context.getString(R.string.key_preference_store_to_sort), 
					context.getString(R.string.default_preference_store_to_sort)));
	}

	public static boolean isCardplaceFileOutdated() {
		// A date that was never stored reads as 0L. The interval is read on every call, so a
		// change to the check-interval setting takes effect immediately.
		return DateUtils.isOutDated(PreferenceUtils.getPreferenceLong(MTGWishlist.getAppContext(), "KEY_CARDPLACE_DATE", 0L),
 				TCGWishlistPreferenceUtils.getMillisCheckTimeInterval(MTGWishlist.getAppContext()));
	}

	public static void setCardplaceFileDate() {
		PreferenceUtils.putPreferenceLong(MTGWishlist.getAppContext(), "KEY_CARDPLACE_DATE",
				new Date().getTime());
	}

	public static void setCardKingdomFileDate() {
		// This key must stay identical to the one read in isCardKingdomFileOutdated, or the stored
		// date is never seen.
		PreferenceUtils.putPreferenceLong(MTGWishlist.getAppContext(), "KEY_CARDKINGDOM_DATE", 
				new Date().getTime());
	}

	public static boolean isCardKingdomFileOutdated() {
		return DateUtils.isOutDated(PreferenceUtils.getPreferenceLong(MTGWishlist.getAppContext(), "KEY_CARDKINGDOM_DATE", 0L),
				TCGWishlistPreferenceUtils.getMillisCheckTimeInterval(MTGWishlist.getAppContext()));
	}

	//Check integrity at most 3 times, and not during an app upgrade or while the database helper is running
	public static boolean isCheckIntegrityNeeded() {
		// The counter test passes for stored values 0, 1, 2 and 3. This method only reads
		// KEY_INTEGRITY_CHECK and never increments it.
		return (PreferenceUtils.getPreferenceInt(MTGWishlist.getAppContext(), "KEY_INTEGRITY_CHECK", 0) <= 3)
					&& (!VersionUtils.isUpgrade(MTGWishlist.getAppContext()))
					&& !(WishlistCardsDataSource.isDBHelperRunning());
	}
	
	public static boolean isCheckLanguageEnabled(Language language) {
		Context context = MTGWishlist.getAppContext();
		// Both the key and its default resource id come from the Language itself, so each language
		// has its own independent toggle.
		return PreferenceUtils.getPreferenceBoolean(context, context.getString(language.getCheckPreferenceKeyId()), context.getResources().getBoolean(language.getCheckPreferenceDefaultId()));
	}

	public static void setCheckLanguageEnabled(Language language, boolean enabled) {
		Context context = MTGWishlist.getAppContext();
		// Writes under the same language-specific key that isCheckLanguageEnabled reads.
		PreferenceUtils.putPreferenceBoolean(context, context.getString(language.getCheckPreferenceKeyId()), enabled);
	}
}
