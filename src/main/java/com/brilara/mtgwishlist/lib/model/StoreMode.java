/*
 * Lists the price stores and makes each one a TCGStoreMode by forwarding nearly every interface
 * call to a delegate built once per constant. On top of the delegate it adds a currency, a display
 * check read from preferences, and a localized title found through two matching resource arrays.
 * It also offers lookup by label and two fixed store lists. Several methods read the global
 * application context from MTGWishlist, so that context must be available before they run.
 */
package com.brilara.mtgwishlist.lib.model;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.view.View;

import com.brilara.mtgwishlist.lib.MTGWishlist;
import com.brilara.mtgwishlist.lib.R;
import com.brilara.mtgwishlist.lib.model.utils.MTGWishlistPreferenceUtils;
import com.brilara.mtgwishlist.lib.model.utils.log.LoggerMTGWishlist;
import com.brilara.mtgwishlist.lib.model.utils.stores.CardKingdom;
import com.brilara.mtgwishlist.lib.model.utils.stores.CardPlaceRu;
import com.brilara.mtgwishlist.lib.model.utils.stores.CardShark;
import com.brilara.mtgwishlist.lib.model.utils.stores.Cardhoarder;
import com.brilara.mtgwishlist.lib.model.utils.stores.ChannelFireball;
import com.brilara.mtgwishlist.lib.model.utils.stores.MagicCardMarket;
import com.brilara.mtgwishlist.lib.model.utils.stores.MagicMadhouse;
import com.brilara.mtgwishlist.lib.model.utils.stores.TCGPlayer;
import com.brilara.tcgutils.model.TCGCurrency;
import com.brilara.tcgutils.model.TCGExpansionSetHolder;
import com.brilara.tcgutils.model.TCGWishlistItem;
import com.brilara.tcgutils.stores.link.Custom;
import com.brilara.tcgutils.utils.interfaces.TCGStoreMode;
import com.brilara.utils.PreferenceUtils;
import com.brilara.utils.log.UtilsLogger;


import java.util.Arrays;
import java.util.List;
import java.util.function.Supplier;

public enum StoreMode implements TCGStoreMode {

    TCGP(TCGCurrency.USD, TCGPlayer::new),
    MKM(TCGCurrency.EUR, MagicCardMarket::new),
    CARDKINGDOM(TCGCurrency.USD, CardKingdom::new),
    MAGICMADHOUSE(TCGCurrency.GBP, MagicMadhouse::new),
    CARDSHARK(TCGCurrency.USD, CardShark::new),
    CARDPLACERU(TCGCurrency.USD, CardPlaceRu::new),
    CHF(TCGCurrency.USD,ChannelFireball::new),
    CARDHOARDER(TCGCurrency.USD, Cardhoarder::new),
    CUSTOM(TCGCurrency.EUR, Custom::new);

    /**
     * Fixed currency for each constant; CUSTOM's stored EUR is bypassed by getCurrency.
     */
    private final TCGCurrency currency;
    private final TCGStoreMode tcgStoreMode;

    /**
     * Calls the supplier once per constant during enum initialization; every forwarded call
     * afterwards hits that single delegate.
     */
    StoreMode(TCGCurrency currency, Supplier<TCGStoreMode> supplier) {
        this.currency = currency;
        this.tcgStoreMode = supplier.get();
    }

    public TCGCurrency getCurrency() {
        // CUSTOM's currency is resolved on every call through the application context, so it
        // tracks the current setting rather than the declared EUR.
        if (this.equals(CUSTOM)) {
            return TCGCurrency.getCustomCurrency(MTGWishlist.getAppContext());
        }
        return currency;
    }

    @Override
    public String getLabel() {
        return tcgStoreMode.getLabel();
    }

    @Override
    public String getLinkWithAnalytics(TCGWishlistItem item) {
        return tcgStoreMode.getLinkWithAnalytics(item);
    }

    @Override
    public String getLink(TCGWishlistItem item) {
        return tcgStoreMode.getLink(item);
    }

    @Override
    public void resetValue(TCGWishlistItem item, Double newValue) {
        tcgStoreMode.resetValue(item, newValue);
    }

    @Override
    public int getPreferenceKeyShowResId() {
        return tcgStoreMode.getPreferenceKeyShowResId();
    }

    @Override
    public void setValues(TCGWishlistItem item, TCGExpansionSetHolder tcgExpansionSetHolder) {
        // Hidden stores are skipped. Any exception from the delegate is logged at debug level and
        // dropped, so it never reaches the caller.
        if (this.isDisplayed()) {
            try {
                tcgStoreMode.setValues(item, tcgExpansionSetHolder);
            } catch (Exception e) {
                UtilsLogger.debug(TAG, e);
            }
        }
    }

    @Override
    public int getDetailLogoResourceId() {
        return tcgStoreMode.getDetailLogoResourceId();
    }

    @Override
    public int getDetailLogoDrawableId() {
        return tcgStoreMode.getDetailLogoDrawableId();
    }

    @Override
    public String getStringToMatch() {
        return tcgStoreMode.getStringToMatch();
    }

    @Override
    public int getStoreCodeResourceId() {
        return tcgStoreMode.getStoreCodeResourceId();
    }

    @Override
    public int getLinearLayoutId() {
        return tcgStoreMode.getLinearLayoutId();
    }

    @Override
    public double getPreferredValue(TCGWishlistItem item, boolean lowestPrices) {
        return tcgStoreMode.getPreferredValue(item, lowestPrices);
    }

    @Override
    public void updateActualWishlistView(View v, TCGWishlistItem item) {
        tcgStoreMode.updateActualWishlistView(v, item);
    }

    @Override
    public int getSeparatorPortraitResId() {
        return tcgStoreMode.getSeparatorPortraitResId();
    }

    @Override
    public String getStoreTitle() {
        final Resources res = MTGWishlist.getAppContext().getResources();
        final String label = this.getLabel();
        // storesValues and storesOptions are used as parallel arrays: if the label sits at index 2
        // of storesValues, the title is storesOptions[2]. No match returns an empty string.
        final String[] storesNames = res.getStringArray(R.array.storesValues);
        for (int i = 0; i < storesNames.length; i++) {
            if (storesNames[i].equals(label)) {
                return res.getStringArray(R.array.storesOptions)[i];
            }
        }

        return "";
    }

    @Override
    public boolean isDisplayed() {
        // Starts at true, so if reading the preference throws, the warning is logged and the store
        // still counts as displayed.
        boolean res = true;
        try {
            final Context context = MTGWishlist.getAppContext();
            // CARDHOARDER is always reported hidden, whatever its preference says.
            if (this == CARDHOARDER) {
                res = false;
            }
            else res = PreferenceUtils.getPreferenceBoolean(context, context.getString(tcgStoreMode.getPreferenceKeyShowResId()), true);
        } catch (Exception e) {
            LoggerMTGWishlist.warning(e);
        }

        return res;
    }

    @Override
    public boolean isDisplayedOrCustom() {
        // Also true when this constant is the one getDefaultStoreMode returns, even if its show
        // preference is off.
        return this.isDisplayed() || MTGWishlistPreferenceUtils.getDefaultStoreMode() == this;
    }

    @Override
    public void checkout(Activity activity, List<TCGWishlistItem> tcgWishlistItems) {
        this.tcgStoreMode.checkout(activity, tcgWishlistItems);
    }

    public TCGStoreMode getTcgStoreMode() {
        return this.tcgStoreMode;
    }

    private static final String TAG = StoreMode.class.getName();

    public static StoreMode getByLabel(String storeName) {
        // Matches on the delegate's label and returns the first hit; an unknown or null name
        // throws a RuntimeException carrying the name.
        return Arrays.stream(values()).filter(storeMode -> storeMode.getLabel().equals(storeName)).findFirst().orElseThrow(() -> new RuntimeException("Invalid Store: " + storeName));
    }

    public static List<TCGStoreMode> getCheckOutStores() {
        // Arrays.asList gives a fixed-size list, so callers cannot add or remove entries.
        return Arrays.asList(TCGP, CARDKINGDOM, CARDSHARK, CARDHOARDER);
    }

    public static List<TCGStoreMode> getTopListStoreModes() {
        return Arrays.asList(TCGP, MKM);
    }
}
