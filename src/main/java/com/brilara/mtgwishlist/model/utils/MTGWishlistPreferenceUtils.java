/*
 * Reads and writes app preferences through the application context: the cardshark-online flag, the
 * default store mode, the time the cardplace file was last refreshed, and whether an integrity
 * check should run.
 */
package com.brilara.mtgwishlist.model.utils;

import android.content.Context;

import com.brilara.mtgwishlist.MTGWishlist;
import com.brilara.mtgwishlist.R;
import com.brilara.mtgwishlist.model.StoreMode;
import com.brilara.mtgwishlist.model.sql.WishlistCardsDataSource;
import com.brilara.tcgutils.mkm.utils.TCGWishlistPreferenceUtils;
import com.brilara.utils.DateUtils;
import com.brilara.utils.PreferenceUtils;
import com.brilara.utils.VersionUtils;

import java.util.Date;

public class MTGWishlistPreferenceUtils {

    private MTGWishlistPreferenceUtils() {}

    public static boolean isCardSharkOnline() {
        Context c = MTGWishlist.getAppContext();
        return PreferenceUtils.getPreferenceBoolean(c, c.getString(R.string.key_preference_cardshark_online), c.getResources().getBoolean(R.bool.default_preference_cardshark_online));
    }

    public static StoreMode getDefaultStoreMode() {
        Context context = MTGWishlist.getAppContext();
        return StoreMode.getByLabel(PreferenceUtils.getPreferenceString(context,
                context.getString(R.string.key_preference_store_to_sort),
                context.getString(R.string.default_preference_store_to_sort)));
    }

    public static boolean isCardplaceFileOutdated() {
        // A missing timestamp reads as 0L, so until setCardplaceFileDate has run the age is
        // measured from the epoch.
        return DateUtils.isOutDated(PreferenceUtils.getPreferenceLong(MTGWishlist.getAppContext(), "KEY_CARDPLACE_DATE", 0L), TCGWishlistPreferenceUtils.getMillisCheckTimeInterval(MTGWishlist.getAppContext()));
    }

    public static void setCardplaceFileDate() {
        // Stores the current time in milliseconds under the same key that isCardplaceFileOutdated
        // reads.
        PreferenceUtils.putPreferenceLong(MTGWishlist.getAppContext(), "KEY_CARDPLACE_DATE", new Date().getTime());
    }

    public static boolean isCheckIntegrityNeeded() {
        // The check runs while the counter is at most 3 (a missing key reads as 0, so 0 to 3
        // qualify), the app was not just upgraded and the database helper is not running; nothing
        // here increments the counter.
        return PreferenceUtils.getPreferenceInt(MTGWishlist.getAppContext(), "KEY_INTEGRITY_CHECK", 0) <= 3 && !VersionUtils.isUpgrade(MTGWishlist.getAppContext()) && (!WishlistCardsDataSource.isDBHelperRunning());
    }

}
