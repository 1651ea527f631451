/*
 * Links wishlist items to TCGplayer and sends a whole wishlist to its checkout page. A single item
 * uses its stored TCGplayer link, or else a search URL made from a subclass-supplied format
 * string. Checkout joins all items into one URL-encoded list and passes the resulting URL to the
 * subclass's openUrl.
 */
package com.brilara.tcgutils.stores.link;

import android.app.Activity;
import android.content.Context;

import com.brilara.tcgutils.R;
import com.brilara.tcgutils.model.TCGWishlistItem;
import com.brilara.tcgutils.utils.interfaces.TCGStoreMode;
import com.brilara.utils.io.URLUtils;
import com.brilara.utils.log.UtilsLogger;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;
import java.util.stream.Collectors;

public abstract class TcgPlayer implements TCGStoreMode {
    public static final String TCGP_PK = "PARTNER_KEY";
    private static final String TCGP_DECKS_STRING_TO_MATCH = "tcgplayer";
    private static final String CHECKOUT_LINK = "http://store.tcgplayer.com/list/selectproductmagic.aspx?partner=%s&utm_campaign=affiliate&utm_medium=%s&utm_source=%s&c=%s";
    private static final String CHECKOUT_SEPARATOR = "||";
    private static final String TAG = TcgPlayer.class.getName();

    protected abstract Context getContext();

    protected abstract void openUrl(Activity activity, String link);

    protected abstract String getGenericSearchUrlToBeFormatted();

    @Override
    public String getLabel() {
        return "tcgp";
    }

    @Override
    public void resetValue(TCGWishlistItem item, Double value) {
        item.resetTcgpValues(value);
    }

    /**
     * Will return the current link from TCGPlayer.com
     *
     * @return Link for item passed in as an argument
     */
    @Override
    public String getLink(TCGWishlistItem item) {
        // If the link is present then use it otherwise create a new search query
        String link = item.getTcgpLink();
        // A null or empty stored link falls back to the format string, which receives the card
        // name followed by the partner key three times, so it must take its %s placeholders in
        // that order.
        return ((link == null) || link.length() == 0) ? String.format(getGenericSearchUrlToBeFormatted(),
                item.getCardNameTCGPlayer(),
                TCGP_PK,
                TCGP_PK,
                TCGP_PK) : link;
    }

    @Override
    public String getStringToMatch() {
        return TCGP_DECKS_STRING_TO_MATCH;
    }

    @Override
    public int getDetailLogoResourceId() {
        return R.id.detail_tcgpImage;
    }

    @Override
    public int getStoreCodeResourceId() {
        return R.string.storeCodeTCGP;
    }

    @Override
    public int getDetailLogoDrawableId() {
        return R.drawable.ic_logo_tcgplayer;
    }

    @Override
    public String getLinkWithAnalytics(TCGWishlistItem item) {
        // The analytics step is delegated to URLUtils and applied to whichever link getLink chose.
        return URLUtils.getLinkWithAnalytics(getContext(), getLink(item));
    }

    @Override
    public int getSeparatorPortraitResId() {
        return R.id.detailSeparatorPortraitTCGP;
    }

    @Override
    public int getPreferenceKeyShowResId() {
        return R.string.key_preference_show_tcgp;
    }

    @Override
    public int getLinearLayoutId() {
        return R.id.detailShowViewTCGP;
    }

    /**
     * Checkout the given wishlist items
     */
    @Override
    public void checkout(Activity activity, final List<TCGWishlistItem> wishlist) {
        // For example, two of "Lightning%20Bolt" and one "Island" join to "2 Lightning Bolt||1
        // Island", which URL-encoding below turns into "2+Lightning+Bolt%7C%7C1+Island". An empty
        // wishlist gives an empty list string.
        String encodedLink = wishlist.stream()
                .map(item -> item.getQty() + " " + item.getCardNameTCGPlayer().replaceAll("%20", " "))
                .collect(Collectors.joining(CHECKOUT_SEPARATOR));

        try {
            // If encoding throws, the error is logged and the unencoded list is used in the link.
            encodedLink = URLEncoder.encode(encodedLink, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            UtilsLogger.error(TAG, "TCGP Encoding Error: " + e.getMessage(), e);
        }

        // The partner key fills partner, utm_medium and utm_source, and the encoded list becomes
        // the c parameter.
        String link = String.format(CHECKOUT_LINK, TCGP_PK, TCGP_PK, TCGP_PK, encodedLink);

        openUrl(activity, link);
    }

    public static String getTopListPreferenceKey() {
        return "KEY_TCGP_TOP_LIST";
    }
}
