/*
 * Reads store metadata from store classes by reflection. Each helper looks up a public static
 * method by name, invokes it with a null receiver and casts the result. On failure it logs a
 * warning and returns a default: a no-image view id, an empty string, or true for the paid check.
 */
package com.brilara.tcgutils.model.utils;

import android.content.Context;

import com.brilara.tcgutils.R;
import com.brilara.tcgutils.model.TCGWishlistItem;
import com.brilara.utils.log.UtilsLogger;

import java.lang.reflect.Method;

public class TCGStoreUtils {
    protected static final String TAG = TCGStoreUtils.class.getName();

    public static int getDetailLogoResourceIdFromClass(
            Class<?> tcgWishlistActivityClass) {
        Integer iconResourceId = R.id.detail_NoImage;

        try {
            Method getDetailLogoResourceIdMethod =
                    tcgWishlistActivityClass.getMethod("getDetailLogoResourceId");
            // The null receiver needs a static method; an instance method makes invoke throw,
            // which the catch turns into the default id.
            iconResourceId = (Integer) getDetailLogoResourceIdMethod.invoke
                    (null);
        } catch (Exception e) {
            UtilsLogger.warning(TAG, "Error retrieving " +
                    tcgWishlistActivityClass.getName(), e);
        }

        return iconResourceId;
    }

    public static String getStringToMatchFromClass(Class<?>
            tcgWishlistActivityClass) {
        // Stays empty if the class has no public static getStringToMatch or the call fails.
        String strinToMatch = "";

        try {
            Method getStringToMatchMethod =
                    tcgWishlistActivityClass.getMethod("getStringToMatch");
            strinToMatch = (String) getStringToMatchMethod.invoke(null);
        } catch (Exception e) {
            UtilsLogger.warning(TAG,
                    "Error retrieving " + tcgWishlistActivityClass.getName(),
                    e);
        }


        return strinToMatch;
    }

    /**
     * Tries getLink(TCGWishlistItem) first, and only when that signature is absent tries
     * getLink(Context, TCGWishlistItem), so a store may declare either form. MagicEvolution, with
     * the one-argument form, is served by the first lookup.
     */
    public static String getLinkFromClass(Context context, Class<?>
            tcgWishlistActivityClass, TCGWishlistItem tcgWishlistItem) {
        String linkString = "";

        try {
            Method getLinkMethod =
                    tcgWishlistActivityClass.getMethod("getLink",
                            TCGWishlistItem.class);
            linkString = (String) getLinkMethod.invoke(null,
                    tcgWishlistItem);
        } catch (NoSuchMethodException nsme) {
            try {
                Method getLinkMethod =
                        tcgWishlistActivityClass.getMethod("getLink", Context
                                        .class,
                                TCGWishlistItem.class);
                linkString = (String) getLinkMethod.invoke(null,
                        context,
                        tcgWishlistItem);
            } catch (Exception e) {
                UtilsLogger.warning(TAG, "Error retrieving with context " + tcgWishlistActivityClass.getName() + " for item: " + tcgWishlistItem.getCardName(),
                        e);
            }
        } catch (Exception e) {
            // Other failures, such as an exception thrown inside getLink, skip the context
            // fallback and leave the link empty.
            UtilsLogger.warning(TAG, "Error retrieving " + tcgWishlistActivityClass.getName() + " for item: " + tcgWishlistItem.getCardName(),
                    e);
        }

        return linkString;
    }

    /**
     * Defaults to true, so a class without a public static isPaid, or whose call fails, counts as
     * paid.
     */
    private static boolean isPaidStore(Class<?> tcgWishlistActivityClass,
                                       TCGWishlistItem tcgWishlistItem) {
        boolean isPaidStore = true;

        try {
            Method isPaidMethod =
                    tcgWishlistActivityClass.getMethod("isPaid");
            isPaidStore = (Boolean) isPaidMethod.invoke(null);
        } catch (Exception e) {
            UtilsLogger.warning(TAG, "Error retrieving " + tcgWishlistActivityClass.getName() + " for item: " + tcgWishlistItem.getCardName(),
                    e);
        }

        return isPaidStore;
    }
}
