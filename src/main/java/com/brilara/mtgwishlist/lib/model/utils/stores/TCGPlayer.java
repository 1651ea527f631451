/*
 * Connects the wishlist to the TCGPlayer store: setValues fills an item's prices through
 * MTGURLHelper's task, getPreferredValue picks a foil, low or average price from them, and
 * updateActualWishlistView shows them and wires the logo to the store link. getTopCardList stands
 * apart: it scrapes a top-sellers page into new WishlistItem objects holding a name and a value,
 * converted to the user's custom currency when one is needed. Context lookup and link opening go
 * to the application context and MTGURLHelper.
 */
package com.brilara.mtgwishlist.lib.model.utils.stores;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.brilara.exception.DeviceNotOnlineException;
import com.brilara.mtgwishlist.lib.MTGWishlist;
import com.brilara.mtgwishlist.lib.R;
import com.brilara.mtgwishlist.lib.listener.OpenURLOnClickListener;
import com.brilara.mtgwishlist.lib.model.ExpansionSetHolder;
import com.brilara.mtgwishlist.lib.model.StoreMode;
import com.brilara.mtgwishlist.lib.model.WishlistItem;
import com.brilara.mtgwishlist.lib.model.utils.FormatTypeUtils;
import com.brilara.mtgwishlist.lib.model.utils.FragmentUtils;
import com.brilara.mtgwishlist.lib.model.utils.MTGURLHelper;
import com.brilara.mtgwishlist.lib.model.utils.log.LoggerMTGWishlist;
import com.brilara.tcgutils.exception.TCGWishlistException;
import com.brilara.tcgutils.model.TCGCurrency;
import com.brilara.tcgutils.model.TCGExpansionSetHolder;
import com.brilara.tcgutils.model.TCGWishlistItem;
import com.brilara.tcgutils.model.utils.TCGFormatTypeUtils;
import com.brilara.tcgutils.stores.link.TcgPlayer;

import java.util.ArrayList;
import java.util.List;

import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/**
 * Store used to link from WishlistItem detail
 */
public class TCGPlayer extends TcgPlayer {
    /**
     * The page getTopCardList scrapes; its parsing expects a store element, table cells with the
     * heading text and anchors of the form name, dash, price.
     */
    private final static String TOP_SELLERS = "http://magic.tcgplayer.com/?partner=MTGWSHLST&utm_campaign=affiliate&utm_medium=MTGWSHLST&utm_source=MTGWSHLST";

    public TCGPlayer() {
    }

    @Override
    protected String getGenericSearchUrlToBeFormatted() {
        // Four %s placeholders, with productname first.
        return "http://store.tcgplayer.com/magic/product/show?productname=%s&partner=%s&utm_campaign=affiliate&utm_medium=%s&utm_source=%s";
    }

    @Override
    public void setValues(TCGWishlistItem item, TCGExpansionSetHolder expansion) {
        WishlistItem cardModel = (WishlistItem) item;
        // doInBackground is called directly, so the lookup runs on the calling thread; the casts
        // require the concrete WishlistItem and ExpansionSetHolder types.
        new MTGURLHelper.TCGPlayerGetterAsyncTask(MTGWishlist.getAppContext(), cardModel, (ExpansionSetHolder) expansion).doInBackground();
    }

    /**
     * @return tcgp_foil_price for foil items when available, otherwise tcgp_low_price or tcgp_avg_price
     */
    @Override
    public double getPreferredValue(TCGWishlistItem item, boolean switchPricing) {
        WishlistItem cardModel = (WishlistItem) item;
        // Example: a foil item with foil average 0 and switchPricing true gets the low price; for
        // a non-foil item the foil price is never read.
        double tcgpAvgFoilPrice = cardModel.isFoil() ? cardModel.getTCGPAvgFoilPrice() : 0;
        return cardModel.isFoil() && tcgpAvgFoilPrice > 0 ? tcgpAvgFoilPrice : (switchPricing ? cardModel.getTcgpLowPrice() : cardModel.getTcgpAvgPrice());
    }

    @Override
    public void updateActualWishlistView(View cardView, TCGWishlistItem item) {
        WishlistItem cardModel = (WishlistItem) item;

        ((TextView) cardView.findViewById(R.id.detail_tcgpLowTitle)).setText(FormatTypeUtils.getValueWithCurrency(cardModel.getTcgpLowPrice(), StoreMode.TCGP));
        ((TextView) cardView.findViewById(R.id.detail_tcgpAvgTitle)).setText(FormatTypeUtils.getValueWithCurrency(cardModel.getTcgpAvgPrice(), StoreMode.TCGP));
        ((TextView) cardView.findViewById(R.id.detail_tcgpHighTitle)).setText(FormatTypeUtils.getValueWithCurrency(cardModel.getTcgpHighPrice(), StoreMode.TCGP));
        // The foil row's visibility is derived from the foil average price, whereas low, average
        // and high texts are always written.
        FragmentUtils.setViewVisibilityBasedOnValue((TextView) cardView.findViewById(R.id.detail_tcgpAvgFoilTitle), cardView.findViewById(R.id.detail_tcgpFoilPriceRow), cardModel.getTCGPAvgFoilPrice(), StoreMode.TCGP);

        // Opening the link needs an Activity, so when the view's context is any other kind of
        // context the logo gets no click listener.
        if (cardView.getContext() instanceof Activity) {
            Activity activity = (Activity) cardView.getContext();
            cardView.findViewById(R.id.detail_tcgpImage).setOnClickListener(new OpenURLOnClickListener(activity, StoreMode.TCGP.getLinkWithAnalytics(cardModel)));
        }
    }

    @Override
    protected Context getContext() {
        return MTGWishlist.getAppContext();
    }

    @Override
    protected void openUrl(Activity activity, String url) {
        MTGURLHelper.openLink(activity, url);
    }

    /**
     * Retrieve info for top 10 sellers HTML page.
     */
    public static List<WishlistItem> getTopCardList() {
        List<WishlistItem> topSellersTCGPList = new ArrayList<>();
        try {
            // DeviceNotOnlineException and any other exception from here on are caught below, so
            // the method returns an empty or partial list instead of throwing.
            Document doc = MTGURLHelper.getDocumentFromUrl(TOP_SELLERS);
            Element storeDiv = doc.getElementById("store");
            // If the page has no element with id "store", storeDiv is null and the resulting
            // NullPointerException is caught below, returning an empty list.
            Elements tdElements = storeDiv.getElementsByTag("td");
            for (Element e : tdElements) {
                // jsoup matches the cell itself or any descendant, ignoring case; cells without
                // the heading are skipped.
                Elements list = e.getElementsContainingText("TOP 10 SELLERS");
                if (list.size() == 0) {
                    continue;
                }
                Elements aElements = e.getElementsByTag("a");
                for (Element link : aElements) {
                    String elementText = link.text();
                    int lastDashPos;
                    // The last dash splits name from price, so names containing dashes keep them;
                    // a link whose only dash is at index 0, or that has no dash, is skipped.
                    if ((lastDashPos = elementText.lastIndexOf("-")) > 0) {
                        final WishlistItem item = new WishlistItem(elementText.substring(0, lastDashPos).trim());
                        // The substring starts after the dash, so "Shock - $1.50" passes "1.50" to
                        // setDoubleField.
                        double value = TCGFormatTypeUtils.setDoubleField(elementText.substring(lastDashPos + 1, elementText.length()).replace("$", "").trim());
                        // A failed conversion is only logged, so the item keeps the value in the
                        // store's own currency.
                        if (TCGCurrency.isCustomCurrencyNeeded()) {
                            TCGCurrency customCurrency = TCGCurrency.getCustomCurrency(MTGWishlist.getAppContext());
                            try {
                                value = TCGCurrency.getConvertedCurrencyUsingCustom(MTGWishlist.getAppContext(), value, StoreMode.TCGP.getCurrency(), customCurrency);
                            } catch (TCGWishlistException e1) {
                                LoggerMTGWishlist.warning("Error converting Currencies: " + e1.getMessage(), e1);
                            }
                        }
                        item.setValue(value);
                        // Each qualifying anchor adds one item in page order; repeated names are
                        // not merged.
                        topSellersTCGPList.add(item);

                        LoggerMTGWishlist.debug("TopSeller (TCGP): " + link.text());
                    }
                }
            }
        } catch (DeviceNotOnlineException e) {
            // Being offline is logged at debug level only, and the list gathered so far is
            // returned.
            LoggerMTGWishlist.debug("Device offline");
        } catch (Exception e) {
            LoggerMTGWishlist.debug("Error getting topSellerList", e);
        }
        return topSellersTCGPList;
    }
}
