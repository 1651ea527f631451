/*
 * Lists the card stores that the wishlist can price and link against, each tied to a currency and
 * a short label that getByLabel and getStoreTitle match on. Every per-store lookup (link builder,
 * logo view, logo drawable, store-code string, layout, separator and visibility preference key) is
 * a switch on the constant, so a new constant needs a case in each switch or it silently gets that
 * method's starting value. Several methods fetch the application context statically through
 * MTGWishlist.getAppContext(), so that context must be available before they run. The two static
 * list builders give fixed subsets of stores for checkout and the top list.
 */
package com.brilara.mtgwishlist.model;

import android.content.Context;
import android.content.res.Resources;

import com.brilara.mtgwishlist.MTGWishlist;
import com.brilara.mtgwishlist.R;
import com.brilara.mtgwishlist.model.utils.MTGWishlistPreferenceUtils;
import com.brilara.mtgwishlist.model.utils.log.LoggerMTGWishlist;
import com.brilara.mtgwishlist.model.utils.stores.AdventuresOn;
import com.brilara.mtgwishlist.model.utils.stores.BlackBorder;
import com.brilara.mtgwishlist.model.utils.stores.CardPlaceRu;
import com.brilara.mtgwishlist.model.utils.stores.CardShark;
import com.brilara.mtgwishlist.model.utils.stores.ChannelFireball;
import com.brilara.mtgwishlist.model.utils.stores.DeckTutor;
import com.brilara.mtgwishlist.model.utils.stores.MagicCardMarket;
import com.brilara.mtgwishlist.model.utils.stores.TCGPlayer;
import com.brilara.tcgutils.model.TCGCurrency;
import com.brilara.tcgutils.model.TCGWishlistItem;
import com.brilara.tcgutils.utils.interfaces.TCGStoreMode;
import com.brilara.utils.PreferenceUtils;
import com.brilara.utils.io.URLUtils;

import java.util.ArrayList;

/**
 * Labels must stay unique, because getByLabel returns the first match. They must also appear in
 * R.array.storesValues, or getStoreTitle finds no title.
 */
public enum StoreMode implements TCGStoreMode {
    TCGP(TCGCurrency.USD, "tcgp"),
    MKM(TCGCurrency.EUR, "mkm"),
    ADVO(TCGCurrency.USD, "advo"),
    DT(TCGCurrency.EUR, "dt"),
    BB(TCGCurrency.USD, "bb"),
    CARDSHARK(TCGCurrency.USD, "cardshark"),
    CARDPLACERU(TCGCurrency.USD, "cardplaceru"),
    CHF(TCGCurrency.USD, "chf"),
    MOTL(TCGCurrency.USD, "motl"),
    CUSTOM(TCGCurrency.EUR, "custom");

    /**
     * Fixed per constant at construction; getCurrency returns it for every store except CUSTOM.
     */
    private final TCGCurrency currency;
    private final String label;


    StoreMode(TCGCurrency currency, String label) {
        this.currency = currency;
        this.label = label;
    }

    public TCGCurrency getCurrency() {
        // CUSTOM asks TCGCurrency.getCustomCurrency with the app context on every call instead of
        // using the constructor value, so its currency follows whatever that method reports at
        // call time.
        if(StoreMode.this.equals(CUSTOM))
        {
            return TCGCurrency.getCustomCurrency(MTGWishlist.getAppContext());
        }
        return currency;
    }

    @Override
    public String getLabel() {
        return label;
    }

    /**
     * Linear search over values() with case-sensitive equals: "mkm" gives MKM, but "MKM" or null
     * finds nothing and throws RuntimeException, so callers passing a stored label must expect
     * that failure.
     */
    public static StoreMode getByLabel(String label)
    {
        for (StoreMode store: StoreMode.values())
        {
            if (store.getLabel().equals(label)) return store;
        }
        throw new RuntimeException("Invalid Store: " + label);
    }

    @Override
    public String getStoreTitle() {
        // Stays "" when this label is not found in storesValues.
        String title = "";
        Context context = MTGWishlist.getAppContext();
        Resources resources = context.getResources();
        // storesValues and storesOptions are read as parallel arrays: if "mkm" sits at index 1 of
        // storesValues, the title is storesOptions[1]. Reordering one array without the other
        // gives the wrong title.
        String[] storeTitleValues = resources.getStringArray(R.array.storesValues);
        for (int i = 0; i < storeTitleValues.length ; i++)
        {
            if(storeTitleValues[i].equals(this.label))
            {
                // The options array is fetched only on a match, and break stops the loop at the
                // first one.
                title = resources.getStringArray(R.array.storesOptions)[i];
                break;
            }
        }
        return title;
    }

    @Override
    public String getLinkWithAnalytics(TCGWishlistItem item) {
        Context context = MTGWishlist.getAppContext();
        // Wraps whatever getLink returns, so for CUSTOM the empty string from getLink is what gets
        // passed to URLUtils.
        return URLUtils.getLinkWithAnalytics(context, getLink(item));
    }

    @Override
    public String getLink(TCGWishlistItem item) {
        // CUSTOM has no case and goes through default, so it returns this empty string.
        String url = "";
        switch (StoreMode.this)
        {
            case TCGP:
                url = TCGPlayer.getLink(item);
                break;
            case MKM:
                url = MagicCardMarket.getLink(item);
                break;
            case ADVO:
                url = AdventuresOn.getLink(item);
                break;
            case DT:
                url = DeckTutor.getLink(item);
                break;
            case BB:
                url = BlackBorder.getLink(item);
                break;
            case CARDSHARK:
                url = CardShark.getLink(item);
                break;
            case CARDPLACERU:
                url = CardPlaceRu.getLink(item);
                break;
            case CHF:
                url = ChannelFireball.getLink(item);
                break;
            // The store class of the same name is called by its full package path, as the comment
            // below notes; removing the package would not resolve to that class.
            case MOTL:
                // Fully qualified: the store class shares its name with this enum constant
                url = com.brilara.mtgwishlist.model.utils.stores.MOTL.getLink(item);
                break;
            default:
                break;
        }
        return url;
    }

    @Override
    public int getDetailLogoResourceId()
    {
        // CUSTOM keeps this no-image view id, as would any constant without a case.
        int logoImageViewResourceId = R.id.detail_NoImage;
        switch (StoreMode.this)
        {
            case TCGP:
                logoImageViewResourceId = R.id.detail_tcgpImage;
                break;
            case MKM:
                logoImageViewResourceId = R.id.detail_mkmImage;
                break;
            case ADVO:
                logoImageViewResourceId = R.id.detail_advoImage;
                break;
            case DT:
                logoImageViewResourceId = R.id.detail_dtImage;
                break;
            case BB:
                logoImageViewResourceId = R.id.detail_bbImage;
                break;
            case CARDSHARK:
                logoImageViewResourceId = R.id.detail_CardSharkImage;
                break;
            case CARDPLACERU:
                logoImageViewResourceId = R.id.detail_cardplaceImage;
                break;
            case CHF:
                logoImageViewResourceId = R.id.detail_chfImage;
                break;
            case MOTL:
                logoImageViewResourceId = R.id.detail_motlImage;
                break;
            case CUSTOM:
                break;
        }
        return logoImageViewResourceId;
    }

    @Override
    public int getDetailLogoDrawableId() {
        // Starts from the same no-image id used by getDetailLogoResourceId; only CUSTOM keeps it,
        // and every other store replaces it with an R.drawable id.
        int storeLogoDrawable = R.id.detail_NoImage;
        switch (StoreMode.this)
        {
            case TCGP:
                storeLogoDrawable = R.drawable.ic_logo_tcgplayer;
                break;
            case MKM:
                storeLogoDrawable = R.drawable.ic_logo_magiccardmarket;
                break;
            case ADVO:
                storeLogoDrawable = R.drawable.ic_logo_adventureson;
                break;
            case DT:
                storeLogoDrawable = R.drawable.ic_logo_decktutor;
                break;
            case BB:
                storeLogoDrawable = R.drawable.ic_logo_blackborder;
                break;
            case CARDSHARK:
                storeLogoDrawable = R.drawable.ic_logo_cardshark;
                break;
            case CARDPLACERU:
                storeLogoDrawable = R.drawable.ic_logo_cardplace;
                break;
            case CHF:
                storeLogoDrawable = R.drawable.ic_logo_channelfireball;
                break;
            case MOTL:
                storeLogoDrawable = R.drawable.ic_logo_motl;
                break;
            case CUSTOM:
                break;
        }
        return storeLogoDrawable;
    }

    @Override
    public int getStoreCodeResourceId()
    {
        // CUSTOM sets the same value it started with, so any constant left out of the switch also
        // reads as the custom store code.
        int codeStoreResourceId = R.string.storeCodeCustom;
        switch (StoreMode.this)
        {
            case TCGP:
                codeStoreResourceId = R.string.storeCodeTCGP;
                break;
            case MKM:
                codeStoreResourceId = R.string.storeCodeMKM;
                break;
            case ADVO:
                codeStoreResourceId = R.string.storeCodeADVO;
                break;
            case DT:
                codeStoreResourceId = R.string.storeCodeDT;
                break;
            case BB:
                codeStoreResourceId = R.string.storeCodeBlackBorder;
                break;
            case CARDSHARK:
                codeStoreResourceId = R.string.storeCodeCardShark;
                break;
            case CARDPLACERU:
                codeStoreResourceId = R.string.storeCodeCardPlaceRu;
                break;
            case CHF:
                codeStoreResourceId = R.string.storeCodeCHF;
                break;
            case MOTL:
                codeStoreResourceId = R.string.storeCodeMOTL;
                break;
            case CUSTOM:
                codeStoreResourceId = R.string.storeCodeCustom;
                break;
        }
        return codeStoreResourceId;
    }

    public int getLinearLayoutId()
    {
        // Each store maps to its own view id; CUSTOM and any constant without a case give
        // detailLinearLayoutCustom.
        int linearLayoutresourceId = R.id.detailLinearLayoutCustom;
        switch (StoreMode.this)
        {
            case TCGP:
                linearLayoutresourceId = R.id.detailShowViewTCGP;
                break;
            case MKM:
                linearLayoutresourceId = R.id.detailShowViewMKM;
                break;
            case ADVO:
                linearLayoutresourceId = R.id.detailShowViewADVO;
                break;
            case DT:
                linearLayoutresourceId = R.id.detailLinearLayoutDT;
                break;
            case BB:
                linearLayoutresourceId = R.id.detailShowViewBB;
                break;
            case CARDSHARK:
                linearLayoutresourceId = R.id.detailShowViewCardShark;
                break;
            case CARDPLACERU:
                linearLayoutresourceId = R.id.detailShowViewCardPlace;
                break;
            case CHF:
                linearLayoutresourceId = R.id.detailShowViewCHF;
                break;
            case MOTL:
                linearLayoutresourceId = R.id.detailShowViewMOTL;
                break;
            case CUSTOM:
                linearLayoutresourceId = R.id.detailLinearLayoutCustom;
                break;
        }
        return linearLayoutresourceId;
    }

    private int getPreferenceKeyShowResId()
    {
        // All ten constants have a case below, so this starting view id is always replaced and the
        // method always returns an R.string preference key. isDisplayed relies on that when it
        // calls context.getString on the result.
        int preferenceKeyValueResId = R.id.detailLinearLayoutCustom;
        switch (StoreMode.this)
        {
            case TCGP:
                preferenceKeyValueResId = R.string.key_preference_show_tcgp;
                break;
            case MKM:
                preferenceKeyValueResId = R.string.key_preference_show_mkm;
                break;
            case ADVO:
                preferenceKeyValueResId = R.string.key_preference_show_adventureson;
                break;
            case DT:
                preferenceKeyValueResId = R.string.key_preference_show_dt;
                break;
            case BB:
                preferenceKeyValueResId = R.string.key_preference_show_bb;
                break;
            case CARDSHARK:
                preferenceKeyValueResId = R.string.key_preference_show_cardshark;
                break;
            case CARDPLACERU:
                preferenceKeyValueResId = R.string.key_preference_show_cardplaceru;
                break;
            case CHF:
                preferenceKeyValueResId = R.string.key_preference_show_chf;
                break;
            case MOTL:
                preferenceKeyValueResId = R.string.key_preference_show_motl;
                break;
            case CUSTOM:
                preferenceKeyValueResId = R.string.key_preference_show_custom;
                break;
        }
        return preferenceKeyValueResId;
    }

    @Override
    public int getSeparatorPortraitResId()
    {
        // CUSTOM and any constant without a case give the custom separator id.
        int separatorPortraitId = R.id.detailSeparatorPortraitCustom;
        switch (StoreMode.this)
        {
            case TCGP:
                separatorPortraitId = R.id.detailSeparatorPortraitTCGP;
                break;
            case MKM:
                separatorPortraitId = R.id.detailSeparatorPortraitMKM;
                break;
            case ADVO:
                separatorPortraitId = R.id.detailSeparatorPortraitADVO;
                break;
            case DT:
                separatorPortraitId = R.id.detailSeparatorPortraitDT;
                break;
            case BB:
                separatorPortraitId = R.id.detailSeparatorPortraitBB;
                break;
            case CARDSHARK:
                separatorPortraitId = R.id.detailSeparatorPortraitCardShark;
                break;
            case CARDPLACERU:
                separatorPortraitId = R.id.detailSeparatorPortraitCardPlace;
                break;
            case CHF:
                separatorPortraitId = R.id.detailSeparatorPortraitCHF;
                break;
            case MOTL:
                separatorPortraitId = R.id.detailSeparatorPortraitMOTL;
                break;
            case CUSTOM:
                separatorPortraitId = R.id.detailSeparatorPortraitCustom;
                break;
        }
        return separatorPortraitId;
    }

    @Override
    public boolean isDisplayed() {
        int preferencesKeyResId = getPreferenceKeyShowResId();
        // True is both the default passed to the preference lookup and the value kept if the
        // lookup throws. A store with no saved preference, or one whose read fails, is therefore
        // shown.
        boolean displayed = true;

        try{
            Context context = MTGWishlist.getAppContext();
            displayed =
                    PreferenceUtils.getPreferenceBoolean(context, context.getString(preferencesKeyResId), true);
        }catch (Exception e){
            LoggerMTGWishlist.warning(e);
        }
        return displayed;
    }

    @Override
    public boolean isDisplayedOrCustom() {
        // Also true for a hidden store when it is the default store mode from
        // MTGWishlistPreferenceUtils, so the default store stays listed. Because of short-circuit
        // evaluation, the default store is looked up only when isDisplayed returns false.
        return isDisplayed()
                || MTGWishlistPreferenceUtils.getDefaultStoreMode() == StoreMode.this;
    }

    public static ArrayList<TCGStoreMode> getCheckOutStores()
    {
        // Builds a new list on each call, so a caller that changes the returned list does not
        // affect later calls. Order is TCGP, BB, CARDSHARK.
        ArrayList<TCGStoreMode> checkoutStores = new ArrayList<>();
        checkoutStores.add(TCGP);
        checkoutStores.add(BB);
        checkoutStores.add(CARDSHARK);
        return checkoutStores;
    }

    public static ArrayList<TCGStoreMode> getTopListStoreModes()
    {
        // A new list each call, holding TCGP then MKM.
        ArrayList<TCGStoreMode> topListStoreModes = new ArrayList<>();
        topListStoreModes.add(TCGP);
        topListStoreModes.add(MKM);
        return topListStoreModes;
    }
}
