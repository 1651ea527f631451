/*
 * Keeps a zipped XML price catalogue from one store cached in the app's private storage, and fills
 * a wishlist item's store prices from it. checkFile deletes the cached zip or refreshes it,
 * depending on whether the store is displayed and whether preferences mark the file outdated.
 * setValues opens the XML entry through getCardplaceInputStream, which downloads the zip first
 * when it is absent, and streams it through parseXML. parseXML keeps only items whose English
 * title starts with the card's store name and whose set code matches. setValues then folds those
 * matches into up to two languages, each with a regular and a foil price, plus a store id, which
 * getPreferredValue and updateActualWishlistView later read back from the item.
 */
package com.brilara.mtgwishlist.lib.model.utils.stores;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.brilara.mtgwishlist.lib.MTGWishlist;
import com.brilara.mtgwishlist.lib.R;
import com.brilara.mtgwishlist.lib.model.ExpansionSetHolder;
import com.brilara.mtgwishlist.lib.model.StoreMode;
import com.brilara.mtgwishlist.lib.model.WishlistItem;
import com.brilara.mtgwishlist.lib.model.utils.FormatTypeUtils;
import com.brilara.mtgwishlist.lib.model.utils.FragmentUtils;
import com.brilara.mtgwishlist.lib.model.utils.MTGURLHelper;
import com.brilara.mtgwishlist.lib.model.utils.MTGWishlistPreferenceUtils;
import com.brilara.mtgwishlist.lib.model.utils.log.LoggerMTGWishlist;
import com.brilara.tcgutils.model.TCGExpansionSetHolder;
import com.brilara.tcgutils.model.TCGWishlistItem;
import com.brilara.tcgutils.model.utils.ConstantsUtils;
import com.brilara.tcgutils.model.utils.TCGFragmentUtils;
import com.brilara.tcgutils.utils.interfaces.TCGStoreMode;
import com.brilara.utils.TextUtils;
import com.brilara.utils.io.IOUtils;
import com.brilara.utils.io.URLUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Holds no instance state, so every value produced here is written to or read from the
 * WishlistItem passed in.
 */
public final class CardPlaceRu implements TCGStoreMode {

    /**
     * The downloaded zip is stored under this name in the app's private files directory, and the
     * parser reads only the entry named by the next constant.
     */
    private static final String CARDPLACE_LOCAL_FILENAME = "cardplace.zip";
    private static final String CARDPLACE_XML_FILENAME = "mtggoods.xml";
    private static final String CARDPLACE_ZIPFILE_LOCATION = "https://cardplace.ru/static/xml/mtggoods.zip";
    /**
     * Values of the feed's language element; getLocalizedLanguageFromCode maps these two to labels
     * and any other non-empty code to the foreign-language label.
     */
    private static final String LANGUAGE_RU = "670";
    private static final String LANGUAGE_EN = "677";
    private static final String RUSSIAN_ID_URL = "http://www.cardplace.ru/full_description/%s/";
    private static final String ENGLISH_ID_URL = "http://www.eng.cardplace.ru/full_description/%s/";
    private static final String RUSSIAN_SEARCH_URL = "http://www.cardplace.ru/directory/new_search/%s/all/0";
    private static final String ENGLISH_SEARCH_URL = "http://www.eng.cardplace.ru/directory/new_search/%s/all/0";
    private static final String RUSSIAN_URL = "http://www.cardplace.ru/";
    private static final String ENGLISH_URL = "http://www.eng.cardplace.ru/";
    /**
     * Returned by getStringToMatch.
     */
    private static final String CARDPLACE_STRING_TO_MATCH = "cardplace";

    /**
     * An empty code yields an empty string rather than a label, so a language slot that setValues
     * never filled gets no title text in the detail view.
     */
    public static String getLocalizedLanguageFromCode(String languageCode) {
        int valueId = R.string.languageForeign;
        if (!TextUtils.isEmpty(languageCode)) {
            if (LANGUAGE_RU.equals(languageCode)) {
                valueId = R.string.languageRussian;
            } else if (LANGUAGE_EN.equals(languageCode)) {
                valueId = R.string.languageEnglish;
            }

            return MTGWishlist.getAppContext().getString(valueId);
        }

        return "";
    }

    @Override
    public void checkFile() {
        try {
            // Deleting the zip while the store is hidden means the next setValues call finds no
            // file and downloads it again.
            if (!StoreMode.CARDPLACERU.isDisplayed()) {
                //delete file for saving storage space, ignore errors
                MTGWishlist.getAppContext().deleteFile(CARDPLACE_LOCAL_FILENAME);
            } else if (MTGWishlistPreferenceUtils.isCardplaceFileOutdated()) {
                downloadFile();
            }
        } catch (Exception e) {
            // Any exception here is only logged, so a failed check leaves whatever file was
            // already cached in place.
            LoggerMTGWishlist.warning("Error checking cardplace file: " + e.getMessage(), e);
        }
    }

    /**
     * Download the current cardplace file
     */
    public static void downloadFile() {
        LoggerMTGWishlist.debug("Downloading file: " + CARDPLACE_ZIPFILE_LOCATION);
        try {
            InputStream input = null;
            OutputStream output = null;

            final Context context = MTGWishlist.getAppContext();

            input = MTGURLHelper.downloadUrl(CARDPLACE_ZIPFILE_LOCATION);
            output = context.openFileOutput(CARDPLACE_LOCAL_FILENAME, Context.MODE_PRIVATE);

            IOUtils.copy(input, output);

            MTGWishlistPreferenceUtils.setCardplaceFileDate();
        } catch (Throwable e) {
            if (e instanceof OutOfMemoryError) {
                // Catching Throwable lets this also absorb OutOfMemoryError from a large download,
                // which other errors would not trigger.
                System.gc();
                //Don't download it now if there is an issue
                MTGWishlistPreferenceUtils.setCardplaceFileDate();
            } else {
                LoggerMTGWishlist.warning("Error copying cardplace file: " + e.getMessage(), e);
            }
        }
    }

    /**
     * Get the input stream for the cardplace xml that's contained in the zip file.
     * Does not close the zip input stream!
     */
    private InputStream getCardplaceInputStream() throws IOException {

        List<String> fileList = Arrays.asList(MTGWishlist.getAppContext().fileList());
        // The zip is only downloaded when it is missing entirely; an outdated but present file is
        // used as it is here.
        if (fileList != null && fileList.contains(CARDPLACE_LOCAL_FILENAME)) {
            LoggerMTGWishlist.debug("Cardplace file already existing: " + CARDPLACE_LOCAL_FILENAME);
        } else {
            downloadFile();
        }

        ZipInputStream is = new ZipInputStream(MTGWishlist.getAppContext().openFileInput(CARDPLACE_LOCAL_FILENAME));
        ZipEntry ze;
        // Skips any other entries until the expected XML name is found; entry names must match
        // exactly, including case.
        while ((ze = is.getNextEntry()) != null) {
            final String fileName = ze.getName();
            if (!CARDPLACE_XML_FILENAME.equals(fileName)) {
                LoggerMTGWishlist.debug("cardplace ignoring file: " + fileName);
            } else {
                LoggerMTGWishlist.debug("cardplace file found");
                return is;
            }
        }

        // With no matching entry, checkFile re-downloads only if the store is displayed and the
        // file is marked outdated, and null is still returned, which setValues turns into an error
        // price.
        LoggerMTGWishlist.debug("No cardplace file found, downloading");
        checkFile();

        return null;
    }

    /**
     * Streams the XML and builds one CardPlaceItem per item element. At each item end tag, the
     * item is kept only when isNameMatching accepts it. Child values are read with nextText, so
     * each field element must hold plain text.
     */
    private static ArrayList<CardPlaceItem> parseXML(XmlPullParser parser, WishlistItem wishlistItem, ExpansionSetHolder editionSetHolder)
            throws XmlPullParserException, IOException {
        ArrayList<CardPlaceItem> cardplaceItems = new ArrayList<>();
        CardPlaceItem currItem = null;
        int eventType = parser.getEventType();

        while (eventType != XmlPullParser.END_DOCUMENT) {
            switch (eventType) {
                case XmlPullParser.START_TAG:
                    final String name = parser.getName();
                    // An item start tag replaces currItem, so field elements that appear before
                    // the first item are ignored.
                    if (name.equals("item")) {
                        currItem = new CardPlaceItem();
                    } else if (currItem != null) {
                        if (name.equals("title_en")) {
                            currItem.title_en = parser.nextText();
                        } else if (name.equals("good_id")) {
                            currItem.good_id = parser.nextText();
                        } else if (name.equals("short_set")) {
                            currItem.short_set = parser.nextText();

                            //break if expansionSet has already been set and this item doesn't match
                            if (cardplaceItems.size() > 0 && !editionSetHolder.getCardplaceCode().equals(currItem.short_set)) {
                                return cardplaceItems;
                            }
                        } else if (name.equals("language")) {
                            currItem.language = parser.nextText();
                        } else if (name.equals("foil")) {
                            currItem.foil = parser.nextText();
                        } else if (name.equals("price")) {
                            currItem.price = parser.nextText();
                        }
                    }
                    break;

                case XmlPullParser.END_TAG:
                    // Name and set are checked only here, after every field of the item has been
                    // read.
                    if (parser.getName().equalsIgnoreCase("item") && null != currItem) {
                        if (isNameMatching(currItem, wishlistItem, editionSetHolder)) {
                            cardplaceItems.add(currItem);
                        }
                    }

                    break;
            }
            eventType = parser.next();
        }

        return cardplaceItems;
    }

    /**
     * Uses a prefix test, so the card name Fire would also accept a title starting with Fireball,
     * provided the set code is equal. Empty titles or set codes never match.
     */
    private static boolean isNameMatching(CardPlaceItem currItem, WishlistItem wishlistItem, ExpansionSetHolder editionSetHolder) {
        if (!TextUtils.isEmpty(currItem.title_en)
                && !TextUtils.isEmpty(currItem.short_set)
                && currItem.title_en.startsWith(wishlistItem.getCardNameCardplace())) {
            if (editionSetHolder.getCardplaceCode().equals(currItem.short_set)) {
                return true;
            } else {
                //name matches but edition doesn't
                LoggerMTGWishlist.debug("Cardplace name matches, but expansionSet no: " + currItem.short_set);

                return false;
            }
        }

        return false;
    }

    @Override
    public int getDetailLogoResourceId() {
        return R.id.detail_cardplaceImage;
    }

    @Override
    public int getStoreCodeResourceId() {
        return R.string.storeCodeCardPlaceRu;
    }

    @Override
    public int getDetailLogoDrawableId() {
        return R.drawable.ic_logo_cardplace;
    }

    @Override
    public String getLink(TCGWishlistItem wishlistItemTemp) {
        WishlistItem wishlistItem = (WishlistItem) wishlistItemTemp;
        final String cardplaceId = wishlistItem.getCardplaceId();
        String link = "";

        final Context context = MTGWishlist.getAppContext();

        String deviceLocale = context.getString(R.string.locale);
        String ruLocale = context.getString(R.string.locale_ru);

        //build the link to cardplace
        if (TextUtils.isEmpty(cardplaceId)) {
            //use search url if cardplaceId is unavailable
            String cardplaceSearchUrl = ruLocale.equals(deviceLocale) ? RUSSIAN_SEARCH_URL : ENGLISH_SEARCH_URL;

            // Locale.US keeps the formatting independent of the device locale.
            link = String.format(Locale.US, cardplaceSearchUrl, wishlistItem.getCardNameEncodedUTF8());
        } else {
            String cardplaceIdUrl = ruLocale.equals(deviceLocale) ? RUSSIAN_ID_URL : ENGLISH_ID_URL;

            link = String.format(Locale.US, cardplaceIdUrl, wishlistItem.getCardplaceId());
        }

        return link;
    }

    @Override
    public String getLinkWithAnalytics(TCGWishlistItem wishlistItem) {
        return URLUtils.getLinkWithAnalytics(MTGWishlist.getAppContext(), getLink(wishlistItem));
    }

    @Override
    public int getSeparatorPortraitResId() {
        return R.id.detailSeparatorPortraitCardPlace;
    }

    @Override
    public void setValues(TCGWishlistItem wishlistItemTemp, TCGExpansionSetHolder expansionSetHolderTemp) {
        WishlistItem wishlistItem = (WishlistItem) wishlistItemTemp;
        ExpansionSetHolder expansionSetHolder = (ExpansionSetHolder) expansionSetHolderTemp;
        wishlistItem.resetCardplaceValues(0);

        InputStream is = null;
        try {
            final XmlPullParserFactory factory = XmlPullParserFactory.newInstance();

            final XmlPullParser parser = factory.newPullParser();

            is = getCardplaceInputStream();
            if (null == is) {
                wishlistItem.resetCardplaceValues(ConstantsUtils.Prices.ERROR_GETTING_PRICE);
                LoggerMTGWishlist.debug("Empty cardplace inputStream");
                return;
            }

            // The feed's element names are compared without namespaces, so namespace processing is
            // switched off.
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
            parser.setInput(is, null);

            final ArrayList<CardPlaceItem> cardplaceItems = parseXML(parser, wishlistItem, expansionSetHolder);
            if (cardplaceItems != null && cardplaceItems.size() > 0) {
                String language1 = "";
                String language2 = "";
                boolean isFoil = false;

                // Assigns the two language slots in order of first appearance. Example: RU regular
                // 100, EN regular 50, RU foil 300 gives language1 RU with price1 100 and foil1
                // 300, and language2 EN with price2 50. Items in a third language match neither
                // slot, so they set no price.
                for (CardPlaceItem cardplaceItem : cardplaceItems) {
                    // A foil value that is not an integer throws, and the catch below marks the
                    // whole card as an error.
                    isFoil = Integer.parseInt(cardplaceItem.foil) > 0;

                    if (!TextUtils.isEmpty(cardplaceItem.language)) {
                        if (TextUtils.isEmpty(language1)) {
                            language1 = cardplaceItem.language;
                            wishlistItem.setCardplaceLanguage1(language1);
                        } else if (TextUtils.isEmpty(language2) && !language1.equals(cardplaceItem.language)) {
                            language2 = cardplaceItem.language;
                            wishlistItem.setCardplaceLanguage2(language2);
                        }
                    } else {
                        // Items with no language are skipped entirely, including their id.
                        continue;
                    }

                    //set foil price for the appropriate languages
                    if (isFoil) {
                        if (cardplaceItem.language.equals(language1)) {
                            wishlistItem.setCardplaceFoil1(Double.parseDouble(cardplaceItem.price));
                        } else if (cardplaceItem.language.equals(language2)) {
                            wishlistItem.setCardplaceFoil2(Double.parseDouble(cardplaceItem.price));
                        }

                        //set foilId if the store card is currently a foil
                        if (wishlistItem.isFoil()) {
                            // The id is overwritten by each later item with the same foil state as
                            // the wishlist card, so the last such item's id is kept, even one in a
                            // third language.
                            wishlistItem.setCardplaceId(cardplaceItem.good_id);
                        }
                    } else {    //set regular price for the appropriate languages
                        if (cardplaceItem.language.equals(language1)) {
                            wishlistItem.setCardplacePrice1(Double.parseDouble(cardplaceItem.price));
                        } else if (cardplaceItem.language.equals(language2)) {
                            wishlistItem.setCardplacePrice2(Double.parseDouble(cardplaceItem.price));
                        }

                        //set regularId if the store card is currently nonfoil
                        if (!wishlistItem.isFoil()) {
                            wishlistItem.setCardplaceId(cardplaceItem.good_id);
                        }
                    }
                }
            } else {
                wishlistItem.resetCardplaceValues(ConstantsUtils.Prices.CARD_NOT_FOUND);
                LoggerMTGWishlist.debug("No cardplace results");
            }
        } catch (Exception e) {
            wishlistItem.resetCardplaceValues(ConstantsUtils.Prices.ERROR_GETTING_PRICE);
            LoggerMTGWishlist.warning("cardplace parsing error: " + e.getMessage(), e);
        } finally {
            // Closes the zip stream opened by getCardplaceInputStream on every path, including the
            // early return for a null stream.
            IOUtils.closeSilently(is);
        }
    }

    @Override
    public void resetValue(TCGWishlistItem wishlistItem, Double defaultValue) {
        ((WishlistItem) wishlistItem).resetCardplaceValues(defaultValue);
    }

    @Override
    public int getPreferenceKeyShowResId() {
        return R.string.key_preference_show_cardplaceru;
    }

    @Override
    public int getLinearLayoutId() {
        return R.id.detailShowViewCardPlace;
    }

    @Override
    public double getPreferredValue(TCGWishlistItem wishlistItemTemp, boolean defaultCurrency) {
        WishlistItem wishlistItem = (WishlistItem) wishlistItemTemp;
        double price = 0;

        if (wishlistItem.isFoil()) {
            price = wishlistItem.getCardplaceFoil1();
            if (price <= 0) {
                price = wishlistItem.getCardplaceFoil2();
            }
        }

        if (!wishlistItem.isFoil() || price <= 0) {
            price = wishlistItem.getCardplacePrice1();
            if (price <= 0) {
                price = wishlistItem.getCardplacePrice2();
            }
        }

        return price;
    }

    @Override
    public void updateActualWishlistView(View cardplaceView, TCGWishlistItem wishlistItemTemp) {
        WishlistItem wishlistItem = (WishlistItem) wishlistItemTemp;

        final TextView cardplaceValue1 = (TextView) cardplaceView.findViewById(R.id.detailCardplacePrice1);
        cardplaceValue1.setText(FormatTypeUtils.getValueWithCurrency(wishlistItem.getCardplacePrice1(), StoreMode.CARDPLACERU));

        final TextView cardplaceFoilValue1 = (TextView) cardplaceView.findViewById(R.id.detailCardplaceFoilPrice1);
        cardplaceFoilValue1.setText(FormatTypeUtils.getValueWithCurrency(wishlistItem.getCardplaceFoil1(), StoreMode.CARDPLACERU));

        final TextView cardplaceValue2 = (TextView) cardplaceView.findViewById(R.id.detailCardplacePrice2);
        cardplaceValue2.setText(FormatTypeUtils.getValueWithCurrency(wishlistItem.getCardplacePrice2(), StoreMode.CARDPLACERU));

        final TextView cardplaceFoilValue2 = (TextView) cardplaceView.findViewById(R.id.detailCardplaceFoilPrice2);
        cardplaceFoilValue2.setText(FormatTypeUtils.getValueWithCurrency(wishlistItem.getCardplaceFoil2(), StoreMode.CARDPLACERU));

        final TextView cardplaceTitle1 = (TextView) cardplaceView.findViewById(R.id.detailCardplaceTitle1);
        // Each title pairs the language label with a condition label; the foil titles reuse the
        // same two language slots as the regular ones.
        TCGFragmentUtils.setTextViewConditionLabel(cardplaceTitle1, getLocalizedLanguageFromCode(wishlistItem.getCardplaceLanguage1()), R.string.label_advPriceCondition, R.string.label_advPrice);

        final TextView cardplaceTitle2 = (TextView) cardplaceView.findViewById(R.id.detailCardplaceTitle2);
        TCGFragmentUtils.setTextViewConditionLabel(cardplaceTitle2, getLocalizedLanguageFromCode(wishlistItem.getCardplaceLanguage2()), R.string.label_advPriceCondition, R.string.label_advPrice);

        final TextView cardplaceFoilTitle1 = (TextView) cardplaceView.findViewById(R.id.detailCardplaceFoilTitle1);
        TCGFragmentUtils.setTextViewConditionLabel(cardplaceFoilTitle1, getLocalizedLanguageFromCode(wishlistItem.getCardplaceLanguage1()), R.string.label_advFoilPriceCondition, R.string.label_advFoilPrice);

        final TextView cardplaceFoilTitle2 = (TextView) cardplaceView.findViewById(R.id.detailCardplaceFoilTitle2);
        TCGFragmentUtils.setTextViewConditionLabel(cardplaceFoilTitle2, getLocalizedLanguageFromCode(wishlistItem.getCardplaceLanguage2()), R.string.label_advFoilPriceCondition, R.string.label_advFoilPrice);

        FragmentUtils.setViewVisibilityBasedOnValue(cardplaceFoilValue1, cardplaceView.findViewById(R.id.detailCardplaceFoilRow), wishlistItem.getCardplaceFoil1(), StoreMode.CARDPLACERU);
        FragmentUtils.setViewVisibilityBasedOnValue(cardplaceFoilValue2, cardplaceView.findViewById(R.id.detailCardplaceFoil2Row), wishlistItem.getCardplaceFoil2(), StoreMode.CARDPLACERU);
        FragmentUtils.setViewVisibilityBasedOnValue(cardplaceValue2, cardplaceView.findViewById(R.id.detailCardplacePrice2Row), wishlistItem.getCardplacePrice2(), StoreMode.CARDPLACERU);
    }

    @Override
    public String getLabel() {
        // Fixed identifier for this store, independent of the device locale.
        return "cardplaceru";
    }

    @Override
    public String getStringToMatch() {
        return CARDPLACE_STRING_TO_MATCH;
    }

    /**
     * Raw strings from one item element. foil and price are parsed only in setValues, so a
     * malformed number there becomes a parsing error for the whole card.
     */
    static class CardPlaceItem {
        String title_en;
        String good_id;
        String short_set;
        String language;
        String foil;
        String price;
    }
}
