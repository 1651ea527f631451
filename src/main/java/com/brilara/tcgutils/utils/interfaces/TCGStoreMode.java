package com.brilara.tcgutils.utils.interfaces;

import android.app.Activity;
import android.view.View;

import com.brilara.tcgutils.model.SiteLink;
import com.brilara.tcgutils.model.TCGCardHolder;
import com.brilara.tcgutils.model.TCGExpansionSetHolder;
import com.brilara.tcgutils.model.TCGWishlistItem;

import java.util.List;

/**
 * A store that can price wishlist items and update their views, extending SiteLink. Default
 * methods mark the store as displayed, make file checks and checkout no-ops, and name it "CUSTOM",
 * so an implementer only needs the abstract members.
 */
public interface TCGStoreMode extends SiteLink {

	int getLinearLayoutId();

	String getLabel();

	String getLinkWithAnalytics(TCGWishlistItem item);

	int getPreferenceKeyShowResId();

	double getPreferredValue(final TCGWishlistItem item, final boolean isCustomCurrency);

	void resetValue(final TCGWishlistItem item, final Double retVal);

	int getSeparatorPortraitResId();

    default boolean isDisplayed() {
        return true;
    }
    default boolean isDisplayedOrCustom() {
        return true;
    }

    /**
     * By default the card is ignored and the call goes to the two-argument setValues.
     */
    default void setValues(final TCGWishlistItem item, final TCGExpansionSetHolder expansion, final TCGCardHolder card) {
        setValues(item, expansion);
    }

    void setValues(final TCGWishlistItem item, final TCGExpansionSetHolder expansion);

    void updateActualWishlistView(final View view, final TCGWishlistItem item);

    /**
     * Does nothing by default.
     */
    default void checkFile() {}

    default void checkout(final Activity activity, final List<TCGWishlistItem> items) {}

    default String getStoreTitle() {
        return "CUSTOM";
    }

    /**
     * Matches the signature of Enum.name, so an enum implementing this interface reports its own
     * constant name instead of "CUSTOM".
     */
    default String name() {
        return "CUSTOM";
    }
}
