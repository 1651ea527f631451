/*
 * Fetches card price data from several online stores and writes it into WishlistItem objects,
 * doing the network work in Android AsyncTasks. A shared abstract task downloads a store URL,
 * parses the response into entries, and copies the matching values onto the card in handleList.
 * When a fetch is empty or fails, it resets the card's store fields with a negative result code,
 * and onPostExecute redraws the detail fragment only when values changed. Each store subclass
 * supplies its URL, the name variants tried for double cards, its parser and its view update.
 * AllGetterAsyncTask refreshes many items across every StoreMode, saving each through the data
 * source and publishing progress to the UI thread, while static helpers cover online checks,
 * downloads, analytics links and English-name lookup.
 */
package com.brilara.mtgwishlist.model.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.brilara.exception.DeviceNotOnlineException;
import com.brilara.mtgwishlist.MTGWishlist;
import com.brilara.mtgwishlist.model.CardHolder;
import com.brilara.mtgwishlist.model.DTSearchNameEntry;
import com.brilara.mtgwishlist.model.ExpansionSetHolder;
import com.brilara.mtgwishlist.model.Language;
import com.brilara.mtgwishlist.model.StoreMode;
import com.brilara.mtgwishlist.model.WishlistItem;
import com.brilara.mtgwishlist.model.sql.WishlistCardsDataSource;
import com.brilara.mtgwishlist.model.utils.log.LoggerMTGWishlist;
import com.brilara.mtgwishlist.model.utils.stores.BlackBorder;
import com.brilara.tcgutils.exception.TCGWishlistException;
import com.brilara.tcgutils.mkm.utils.TCGWishlistPreferenceUtils;
import com.brilara.tcgutils.model.CardStore;
import com.brilara.tcgutils.model.TCGWishlistItem;
import com.brilara.tcgutils.model.utils.TCGFragmentUtils;
import com.brilara.tcgutils.model.utils.TCGImageUtils;
import com.brilara.tcgutils.stores.entities.BBEntry;
import com.brilara.tcgutils.stores.entities.DTEntry;
import com.brilara.tcgutils.stores.entities.MKMEntry;
import com.brilara.tcgutils.stores.entities.MOTLEntry;
import com.brilara.tcgutils.stores.entities.TCGPEntry;
import com.brilara.tcgutils.utils.TCGXMLUtils;
import com.brilara.tcgutils.utils.interfaces.TCGDetailActivity;
import com.brilara.tcgutils.utils.interfaces.TCGDetailFragment;
import com.brilara.tcgutils.utils.interfaces.TCGMasterActivity;
import com.brilara.tcgutils.utils.interfaces.TCGMasterDetailActivity;
import com.brilara.tcgutils.utils.interfaces.TCGMasterFragment;
import com.brilara.tcgutils.utils.interfaces.TCGStoreMode;
import com.brilara.utils.TextUtils;
import com.brilara.utils.io.IOUtils;
import com.brilara.utils.io.URLUtils;
import com.brilara.utils.log.UtilsLogger;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.lang.reflect.Type;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/**
 * Static-only holder; the private constructor below makes it impossible to instantiate, so every
 * member is used through the class name.
 */
public class MTGURLHelper {

    protected static final String TAG = MTGURLHelper.class.getName();

    /**
     * Throwing here also blocks creation through reflection, not just through ordinary code in
     * this file.
     */
    private MTGURLHelper() {
        throw new AssertionError();
    }
    
	/**
	 * Format template with one %s for the card name, filled by MOTLGetterAsyncTask.getURL.
	 */
	private static final String MOLT_URL_SINGLE_QUERY = "http://classic.magictraders.com/cgi-bin/query.cgi?list=magic&target=%s&field=0&operator=re";
	/**
	 * Format template whose two %s slots take the card name and then the expansion's DT code, in
	 * that order.
	 */
	private static final String DT_URL_WS = "http://decktutor.com/ws/search/card?game=mtg&name=%s&set=%s";
	/**
	 * Format template whose three %s slots take a partner key, the set description and the card
	 * name, in that order.
	 */
	private static final String TCGP_URL = "http://partner.tcgplayer.com/x3/phl.asmx/p?pk=%s&s=%s&p=%s";
	
	/**
	 * Used as a prefix: the card name is concatenated directly after it, with no encoding step
	 * here.
	 */
	private static final String DT_URL_SEARCH_FOREIGN = "http://ws.decktutor.com/app/v1/search/card/name?game=mtg&query=";	
	
	protected static final String URL_PARAM_STARTER = "?";
	protected static final String URL_PARAM_SEPARATOR = "&";
	/**
	 * Fixed query arguments that are already percent-encoded, so they can be appended to a link
	 * without further encoding.
	 */
	protected static final String GOOGLE_ANALYTICS_ARGS = "utm_source=MTG%2BWishlist&utm_medium=Android&utm_campaign=Sample%2BStudio";

	/**
	 * Strips every apostrophe, acute accent and hyphen, e.g. "Will-o'-the-Wisp" becomes
	 * "WillotheWisp". replaceAll takes a regex, but these three characters are literal outside a
	 * character class. A null argument throws NullPointerException on the first call.
	 */
	public static String cleanString(String tempString){

		//1) Apertura plica
    	tempString = tempString.replaceAll("'", "");
		tempString = tempString.replaceAll("´", "");
		tempString = tempString.replaceAll("-", "");
		return tempString;
    }
	
	/**
	 * Passes null as the middle argument and always uses the application context, so callers need
	 * no Activity.
	 */
	public static Document getDocumentFromUrl(String pUrl) throws DeviceNotOnlineException, IOException{
		return URLUtils.getDocumentFromUrl(pUrl, null, MTGWishlist.getAppContext());
	}

    /**
     * Starts the task and returns at once, so the card's store values are not yet set when this
     * method returns. The task writes into card from its background thread and holds cwr only
     * weakly.
     */
    public static void setBlackBorderData(Context cwr, WishlistItem card, ExpansionSetHolder expansionSet){
    	//Versione async
		new BlackBorderGetterAsyncTask(cwr, card, expansionSet).execute();
    }
    
    /**
     * Same fire-and-forget pattern as setBlackBorderData, with the store fields filled later on a
     * background thread.
     */
    public static void setMagicCardMarketData(Context cwr, WishlistItem card, ExpansionSetHolder expansionSet){
    	//Versione async
		new MagicCardMarketGetterAsyncTask(cwr, card, expansionSet).execute();
    }
    
    /**
     * Same fire-and-forget pattern; the TCGP fields are filled once the task finishes its
     * download.
     */
    public static void setTCGPlayerData(Context cwr, WishlistItem card, ExpansionSetHolder expansionSet){
    	//Versione async
		new TCGPlayerGetterAsyncTask(cwr, card, expansionSet).execute();
    }
    
    /**
     * Same fire-and-forget pattern; the MOTL fields are filled once the task finishes its
     * download.
     */
    public static void setMOTLData(Context cwr, WishlistItem card, ExpansionSetHolder expansionSet){
    	//Versione async
		new MOTLGetterAsyncTask(cwr, card, expansionSet).execute();
    }
    
    /**
     * Template for one store lookup. doInBackground builds the URL, getListFromURL downloads it
     * and parses it through handleInputStream, and handleList copies matches onto card and sets
     * isChanged. onPostExecute then calls updateViewState on the UI thread. T is the store's entry
     * type, and the String execute arguments are ignored.
     */
    static abstract class StoreGetterAsyncTask<T> extends AsyncTask<String, Void, List<T>> {

        /**
         * Weak so a closed activity can be collected while the download runs; onPostExecute
         * returns silently once it is cleared.
         */
        protected WeakReference<Context> c;
        /**
         * Mutated from the background thread by handleList and the reset calls, and read later on
         * the UI thread.
         */
        protected WishlistItem card;
        protected ExpansionSetHolder expansionSet;
        /**
         * Set only by subclass handleList code; onPostExecute reads it to decide whether to
         * redraw.
         */
        protected boolean isChanged;
        /**
         * Stays 0 until a failure or empty response, when getListFromURL or a subclass sets a
         * negative code that is then passed to the card's reset methods. Locals and parameters
         * named result shadow it, so this.result is written where the field is meant.
         */
        protected double result;

        public StoreGetterAsyncTask(Context context, WishlistItem card, ExpansionSetHolder expansionSet) {
            this.c = new WeakReference<Context>(context);
            this.card = card;
            this.expansionSet = expansionSet;
            this.isChanged = false;
            this.result = 0;
        }

        protected abstract TCGXMLUtils.MTGXmlParser<T> getParser();
        protected abstract void handleList(List<T> result);
        protected abstract void updateViewState(TCGDetailFragment fragment);

        public abstract String getCardName();
        protected abstract String getSplitCardName();
        protected abstract String getTwoFaceCardName();
        protected abstract StoreMode getStore();
        public abstract String getURL(String cardName);

        /**
         * Takes the text before the first "/" of the store name, e.g. "Fire/Ice" gives "Fire"; no
         * subclass overrides it.
         */
        protected String getFlipCardName(){
            return getLeftPart(getCardName(), "/");
        }

        /**
         * Uses the store-specific main name; the name variants go through getURL(String) directly
         * from doInBackground.
         */
        protected String getURL(){
            return getURL(getCardName());
        }

        protected final String getStoreName(){
            return getStore().name();
        }

        /**
         * Returns the text before the first occurrence of element, trying the raw separator first
         * and then its URL-encoded form. For example "Fire%2FIce" with "/" misses the raw search,
         * finds "%2F" at index 4, and gives "Fire". A null text becomes "". When the separator is
         * absent or sits at index 0, the text is returned unchanged.
         */
        protected String getLeftPart(String text, String element) {
            if (text == null) {
                text = "";
            } else if (element != null && element.length() != 0) {
                int index = text.indexOf(element);
                if (index < 0 ){
                    try {
                        // UTF-8 is a charset every Java platform must support, so the catch below
                        // only logs and leaves index at -1.
                        index = text.indexOf(URLEncoder.encode(element, "UTF-8"));
                    } catch (UnsupportedEncodingException e) {
                        LoggerMTGWishlist.debug("Error encoding element", e);
                    }
                }
                if (index > 0) {
                    text = text.substring(0, index);
                }
            }
            return text;
        }

        /**
         * Default path hands the raw stream to the store's XML parser; DTGetterAsyncTask overrides
         * this to read JSON instead.
         */
        protected List<T> handleInputStream(InputStream is) throws IOException, TCGWishlistException {
            TCGXMLUtils.MTGXmlParser<T> xmlParser = getParser();
            return xmlParser.parse(is);
        }

        /**
         * When offline, it returns an empty list without touching the card. Otherwise it tries the
         * main name; for a double card with no results it tries the two-face, split and flip
         * variants in that order and returns the first non-empty list. If all variants are empty,
         * the flip attempt's empty list is returned. Each empty attempt also resets the card
         * inside getListFromURL, so a later success overwrites an earlier reset.
         */
        @Override
        protected List<T> doInBackground(String... params) {
            List<T> result;
            if (!isOnline()){
                result = new ArrayList<T>();
            } else {
                result = getListFromURL(getURL());
                if (result.size() == 0 && card.isDoubleCard()){
                    // For MagicCardMarketGetterAsyncTask with "Fire/Ice" these are "Fire",
                    // "Fire+//+Ice" and "Fire".
                    String[] cardNames = new String[] {getTwoFaceCardName(), getSplitCardName(), getFlipCardName()};
                    for (int i = 0; i < cardNames.length; i++) {
                        result = getListFromURL(getURL(cardNames[i]));
                        if (result.size() > 0){
                            return result;
                        }
                    }
                }
            }
            return result;
        }

        /**
         * Downloads with one retry, parses the response, records -4.0 for an empty parse, and
         * passes the list to handleList. Each catch records its own result code, and the stream is
         * closed on every path. If the final list is empty, card.resetValues receives the recorded
         * code and this store.
         */
        protected List<T> getListFromURL(String url){
            List<T> returnList = new ArrayList<T>();
            Date startDate = new Date();
            InputStream in = null;
            try {
                // Caught by the TCGWishlistException handler below, which records -2.0.
                if (!isOnline()){
                    throw new TCGWishlistException("Device not Online");
                }
                // Inner try: a FileNotFoundException is retried once while still online, and a
                // second one propagates to the outer FileNotFoundException handler.
                try {
                    in = downloadUrl(url);
                } catch (FileNotFoundException fnfe) {
                    //Proviamo una seconda volta a scaricare l'url
                    if (isOnline()){
                        LoggerMTGWishlist.debug("FileNotFoundException catched, retrying: " + url);
                        in = downloadUrl(url);
                    }
                } catch (Exception genericException) {
                    if (genericException.getCause() != null){
                        //Problemi di timeout
                        if (isOnline() && genericException.getCause() instanceof java.net.SocketTimeoutException){
                            //Lo riprovo una volta di più
                            LoggerMTGWishlist.debug("TimeoutException catched, retrying: " + url);
                            in = downloadUrl(url);
                        }
                    }
                    throw genericException;
                }
                returnList = handleInputStream(in);
                LoggerMTGWishlist.debug("List size: " + returnList.size() + " for: " + url);
                // handleList still runs with the empty list, so subclasses can reset their own
                // fields using this -4.0 code.
                if (returnList.size() == 0){
                    this.result = -4.0;
                }
                handleList(returnList);
            } catch (TCGWishlistException mtgwle) {
                // Covers the offline check above and parser failures, including the exceptions
                // DTGetterAsyncTask throws for bad JSON.
                this.result = -2.0;
                LoggerMTGWishlist.debug(mtgwle);
            } catch (FileNotFoundException e) {
                // Reaching this handler means the retry also failed. DT records -4.0, the same
                // code as an empty response, while other stores record -2.0.
                if (getStore() == StoreMode.DT){
                    this.result = -4.0;
                } else {
                    this.result = -2.0;
                }
                LoggerMTGWishlist.warning("2nd FileNotFoundException catched on: " + getURL());
            } catch (SocketException se) {
                this.result = -2.0;
                LoggerMTGWishlist.debug(se);
            } catch (Exception e) {
                // Handles a timeout thrown directly or wrapped as a cause, and logs the elapsed
                // whole seconds; e.g. 12500 ms between the two dates logs "12 secs" through
                // integer division.
                if (e instanceof SocketTimeoutException || (e.getCause() != null && e.getCause() instanceof SocketTimeoutException)){
                    Date endDate = new Date();
                    SocketTimeoutException sste = (SocketTimeoutException) (e instanceof SocketTimeoutException ? e : e.getCause());
                    LoggerMTGWishlist.warning("2nd TimeoutException on Store: " + getStoreName() + ". It took : " + Long.toString((endDate.getTime() - startDate.getTime()) / 1000) + " secs", card, sste);
                } else if (e instanceof RuntimeException && e.getCause()!= null && e.getCause() instanceof TCGWishlistException) {
                    //if debug if off, because it's a know error
                    LoggerMTGWishlist.debug(e);
                } else {
                    LoggerMTGWishlist.error("Generic Exception on Store: "+ getStoreName(), card, e);
                }
                // Every exception in this handler, whatever its kind, ends with -2.0.
                this.result = -2.0;
            } finally {
                // Runs whether parsing succeeded or threw, so the connection stream is released on
                // every path.
                IOUtils.closeSilently(in);
            }
            // On the success path with an empty list, handleList has already seen the list and
            // this generic reset runs after it.
            if (returnList == null || returnList.size() == 0){
                card.resetValues(this.result, getStore());
            }
            return returnList;
        }

        /**
         * Runs on the UI thread and redraws only when the context is a TCGMasterActivity and
         * handleList set isChanged.
         */
        @Override
        protected void onPostExecute(List<T> result) {
            Context context = c.get();
            if (context == null){
                return;
            }
            if (context instanceof TCGMasterActivity){
                if (isChanged) {
                    TCGMasterActivity masterActivity = (TCGMasterActivity) context;
                    updateViewState(masterActivity.getDetailFragmentImpl());
                }
            }
        }

    }

    /**
     * DT lookup: reads a JSON response into one DTEntry and copies prices, identifiers, localized
     * names and an image link onto the card.
     */
    public static class DTGetterAsyncTask extends StoreGetterAsyncTask<DTEntry> {

        public DTGetterAsyncTask(Context cwr,  WishlistItem pCard, ExpansionSetHolder pExpansionSet) {
            super(cwr, pCard, pExpansionSet);
        }

        /**
         * Replaces XML parsing: reads the whole stream into a string, converts it with Gson into a
         * single DTEntry, calls initPrices, and returns a one-element list. A null result or any
         * parse error sets -2.0 and throws TCGWishlistException, which getListFromURL also maps to
         * -2.0.
         */
        @Override
        protected List<DTEntry> handleInputStream(InputStream is) throws TCGWishlistException {
            List<DTEntry> dtList = new ArrayList<DTEntry>();
            String string = TextUtils.getStringFromStream(is);
            Gson gson = new Gson();
            try {
                DTEntry dtCard = gson.fromJson(string, DTEntry.class);
                if (dtCard == null ){
                    result = -2.0;
                    // Thrown inside the try, so the catch below rewraps it with the raw JSON text
                    // in the message.
                    throw new TCGWishlistException("DTEntry is empty for card: "+ card.getCardName() + " " +card.getExpansion());
                }
                dtCard.initPrices();
                dtList.add(dtCard);
            } catch (Exception e) {
                result = -2.0;
                throw new TCGWishlistException("Error parsing JSON: "+string, e);
            }
            return dtList;
        }

        @Override
        public String getURL(String cardName) {
            // cardName is inserted as given, with no encoding here, followed by the expansion's DT
            // code.
            return String.format(DT_URL_WS, cardName, expansionSet.getDTCode());
        }

        @Override
        public String getCardName() {
            return card.getCardNameDT();
        }

        @Override
        protected String getSplitCardName() {
            // The split variant equals the main name, so for DT the split retry repeats the main
            // request.
            return getCardName();
        }

        @Override
        protected String getTwoFaceCardName() {
            return card.getCardNameTwoFaceDT();
        }

        @Override
        protected TCGXMLUtils.MTGXmlParser<DTEntry> getParser() {
            return new TCGXMLUtils.DeckTutorXmlParser();
        }

        /**
         * Copies values only when exactly one entry arrives, which is always the case on the JSON
         * path above. An empty list resets the DT fields with the current code; other sizes leave
         * the card unchanged and isChanged false.
         */
        @Override
        protected void handleList(List<DTEntry> result) {
            if (result.size() == 1){
                DTEntry dtCard = result.get(0);
                card.setDtAvgPrice(dtCard.getDtAvgPrice());
                card.setDtAvgPriceFoil(dtCard.getDtAvgPriceFoil());
                card.setDtAvgPriceJakoru(dtCard.getDtAvgPriceJakoru());
                card.setDtAvgPriceJakoruFoil(dtCard.getDtAvgPriceJakoruFoil());
                card.setDtLink(dtCard.getUrl());
                card.setDtLowPrice(dtCard.getDtLowPrice());
                card.setDtId(dtCard.getId());
                card.setDtLowPriceFoil(dtCard.getDtLowPriceFoil());
                card.setDtLowPriceJakoru(dtCard.getDtLowPriceJakoru());
                card.setDtLowPriceJakoruFoil(dtCard.getDtLowPriceJakoruFoil());
                // getLocalizedName is dereferenced for each language; any exception here reaches
                // getListFromURL's generic handler, which logs it and records -2.0.
                card.setCardNameDe(dtCard.getLocalizedName().getDe());
                card.setCardNameEs(dtCard.getLocalizedName().getEs());
                card.setCardNameFr(dtCard.getLocalizedName().getFr());
                card.setCardNameIt(dtCard.getLocalizedName().getIt());
                card.setCardNameJa(dtCard.getLocalizedName().getJa());
                card.setCardNamePt(dtCard.getLocalizedName().getPt());
                card.setCardNameRu(dtCard.getLocalizedName().getRu());
                card.setCardNameZh(dtCard.getLocalizedName().getZh());
                // The DT image link fills only an empty image link, so a link from another store
                // is kept.
                if (TextUtils.isEmpty(card.getCardImageLink())){
                    card.setCardImageLink(dtCard.getImage().getLarge());
                }
                this.isChanged = true;
            } else if (result.size() == 0){
                card.resetDTValues(this.result);
            }
        }

        /**
         * When the card's image is not the right one, it deletes the cached image file and reloads
         * it into the fragment's ImageView. It then redraws the DT section using the fragment's
         * own item, which is read from the fragment rather than taken from this task's card.
         */
        @Override
        protected void updateViewState(TCGDetailFragment fragment) {
            if (fragment != null){
                if (!card.isRightImage()){
                    MTGWishlist.getAppContext().deleteFile(card.getImgPath());
                    ImageView imgWizards = fragment.getImageView();
                    ImageUtils.setWizardsImg(card, imgWizards, TCGImageUtils.ImageType.DetailFragment);
                }
                FragmentUtils.updateActualWishlistViewDT(fragment.getView(), fragment, (WishlistItem) fragment.getItem());
            }
        }

        @Override
        protected StoreMode getStore() {
            return StoreMode.DT;
        }

    }
    
    /**
     * MKM lookup: scrapes an HTML result table instead of using the XML parser path, and matches
     * rows by expansion name.
     */
    public static class MagicCardMarketGetterAsyncTask extends StoreGetterAsyncTask<MKMEntry> {

        private static final String MKM_CGI_URL = "http://www.magiccardmarket.eu/webservice_itemquery.php?searchString=";

        public MagicCardMarketGetterAsyncTask(Context cwr, WishlistItem pCard, ExpansionSetHolder pExpansionSet) {
            super(cwr, pCard, pExpansionSet);
        }

        @Override
        public String getURL(String cardName) {
            // Plain concatenation; the name is appended without further encoding.
            return MKM_CGI_URL + cardName;
        }

        @Override
        public String getCardName() {
            return card.getCardNameMagicCardMarket();
        }

        @Override
        protected String getSplitCardName() {
            // replaceAll treats "/" as a literal, so "Fire/Ice" becomes "Fire+//+Ice".
            return getCardName().replaceAll("/", "+//+");
        }

        @Override
        protected String getTwoFaceCardName() {
            return getLeftPart(getCardName(), "/");
        }

        @Override
        protected TCGXMLUtils.MTGXmlParser<MKMEntry> getParser() {
            return new TCGXMLUtils.MKMXmlParser();
        }

        /**
         * The first entry whose set equals the expansion's MKM name wins, and the loop stops
         * there. If no entry matches, or a setter fails, the card is reset with the current code
         * and isChanged is set so the reset is shown. An empty list only resets and leaves
         * isChanged false.
         */
        @Override
        protected void handleList(List<MKMEntry> result) {
            if (result.size() > 0){
                for (MKMEntry entry : result) {
                    if (entry.getExpansionSet().equals(expansionSet.getMkmName())){
                        try {
                            card.setMkmLowPrice(entry.getLowPrice());
                            card.setMkmEstimatedFoilPrice(entry.getFoilAvg());
                            this.isChanged = true;
                        } catch (NumberFormatException nfe){
                            this.isChanged = false;
                            this.result = -2.0;
                        }
                        break;
                    }
                }
                if (!isChanged){
                    card.resetMKMValues(this.result);
                    this.isChanged = true;
                }
            } else {
                card.resetMKMValues(this.result);
            }
        }

        @Override
        protected void updateViewState(TCGDetailFragment fragment) {
            if (fragment != null){
                FragmentUtils.updateActualWishlistViewMKM(fragment.getView(), (WishlistItem) fragment.getItem());
            }
        }

        /**
         * Overrides the download path entirely: it fetches the page as a Jsoup Document, retrying
         * once when the result is null. It turns each table row into an MKMEntry, records -3.0
         * when no row qualifies, and calls handleList itself. Exceptions record -2.0 but do not
         * reset the card, because the base class's resetValues call is not part of this override.
         */
        @Override
        protected List<MKMEntry> getListFromURL(String url){
            List<MKMEntry> returnList = new ArrayList<MKMEntry>();
            try {
                if (!isOnline()){
                    throw new DeviceNotOnlineException("Device not Online");
                }
                Document doc = getDocumentFromUrl(url);
                if (doc == null){
                    doc = getDocumentFromUrl(url);
                }
                if (doc != null) {
                    // Attribute matching is by substring, so any class value containing "row_"
                    // qualifies; the tag check below keeps only tr elements.
                    Elements rows = doc.getElementsByAttributeValueContaining("class", "row_");
                    for (int j = 0; j < rows.size(); j++){
                        Element row = rows.get(j);
                        if (row.tagName().equals("tr")){
                            Elements cols = row.getElementsByAttributeValueContaining("class", "col_");
                            // Rows with fewer than six columns are skipped; columns are read as
                            // name, set, price, low price, foil low and foil average, and extra
                            // columns are ignored.
                            if (cols.size() >= 6){
                                String name = cols.get(0).text();
                                String set = cols.get(1).text();
                                String price = cols.get(2).text();
                                String priceLow = cols.get(3).text();
                                String foilPriceLow = cols.get(4).text();
                                String foilPriceAvg = cols.get(5).text();

                                MKMEntry entry = new MKMEntry(name, set, price, priceLow, foilPriceLow, foilPriceAvg);
                                returnList.add(entry);
                            }
                        }
                    }
                    // -3.0 marks a page that loaded but yielded no usable row; handleList still
                    // runs and resets the MKM fields with that code.
                    if (returnList.size() == 0){
                    	this.result = -3.0;
                    }
                    this.handleList(returnList);
                } else {
                	this.result = -2.0;
                }
            } catch (IOException e) {
                LoggerMTGWishlist.debug(e.getMessage());
                this.result = -2.0;
            } catch (DeviceNotOnlineException dno){
                LoggerMTGWishlist.debug(dno);
                this.result = -2.0;
            } catch (Exception ex){
                LoggerMTGWishlist.error("Error getting MKM Values", ex);
                this.result = -2.0;
            }
            return returnList;
        }

        @Override
        protected StoreMode getStore() {
            return StoreMode.MKM;
        }
    }
    
    /**
     * TCGP lookup: parses an XML price response and copies a single matching entry onto the card.
     */
    public static class TCGPlayerGetterAsyncTask extends StoreGetterAsyncTask<TCGPEntry> {

        public TCGPlayerGetterAsyncTask(Context cwr, WishlistItem pCard, ExpansionSetHolder pExpansionSet) {
            super(cwr, pCard, pExpansionSet);
        }

        /**
         * Basic lands in the UNH and UGL sets get the set description appended, e.g. "Island" with
         * description D becomes "Island - D". The name, key and description are then formatted
         * into the template, and only spaces are replaced by %20; other characters pass through
         * unencoded.
         */
        @Override
        public String getURL(String cardName) {
            String name = cardName;
            //Added text in case of UH and UGL Bug
            if (("UNH".equals(expansionSet.getNewCode()) || "UGL".equals(expansionSet.getNewCode())) && TextUtils.isInStringList(name, "Island", "Forest", "Plains", "Swamp", "Mountain")){
            	name = name + " - " + expansionSet.getTcgpDescription(); 
            }
            String url = String.format(TCGP_URL, "YOUR_TCGP_PARTNER_KEY", expansionSet.getTcgpDescription(), name);
            url = url.replace(" ", "%20");
            return url;
        }

        @Override
        public String getCardName() {
            return card.getCardNameTCGPlayer();
        }

        @Override
        protected String getSplitCardName() {
            // replaceAll treats "/" literally, so "Fire/Ice" becomes "Fire%20//%20Ice".
            return getCardName().replaceAll("/", "%20//%20");
        }

        @Override
        protected String getTwoFaceCardName() {
            return getLeftPart(getCardName(), "/");
        }

        @Override
        protected TCGXMLUtils.MTGXmlParser<TCGPEntry> getParser() {
            return new TCGXMLUtils.TCGPlayerXmlParser();
        }

        /**
         * Exactly one entry copies the prices, id and link. An empty list resets the TCGP fields
         * and still marks the card changed so the reset is drawn. Two or more entries change
         * nothing and leave isChanged false.
         */
        @Override
        protected void handleList(List<TCGPEntry> result) {
            if (result.size() == 1){
                TCGPEntry tcgpCard = result.get(0);
                card.setTcgpAvgPrice(tcgpCard.getAvgPrice());
                card.setTcgpLowPrice(tcgpCard.getLowPrice());
                card.setTcgpHighPrice(tcgpCard.getHiPrice());
                card.setTcgpId(tcgpCard.getId());
                card.setTcgpLink(tcgpCard.getLink());
                card.setTCGPAvgFoilPrice(tcgpCard.getAvgFoilPrice());
                this.isChanged = true;
            } else if (result.size() == 0){
                LoggerMTGWishlist.debug("TCGP result: "+ this.result);
                card.resetTCGPValues(this.result);
                this.isChanged = true;
            }
        }

        @Override
        protected void updateViewState(TCGDetailFragment fragment) {
            if (fragment != null){
                FragmentUtils.updateActualWishlistViewTCGP(fragment.getView(), (WishlistItem) fragment.getItem());
            }
        }

        @Override
        protected StoreMode getStore() {
            return StoreMode.TCGP;
        }
    }
    
    /**
     * MOTL lookup: matches XML entries against the card's comparable name, preferring an entry
     * tagged with the expansion.
     */
    public static class MOTLGetterAsyncTask extends StoreGetterAsyncTask<MOTLEntry> {

        public MOTLGetterAsyncTask(Context cwr, WishlistItem pCard, ExpansionSetHolder pExpansionSet) {
            super(cwr, pCard, pExpansionSet);
        }

        @Override
        public String getURL(String cardName) {
            // The card name is the template's only slot.
            return String.format(MOLT_URL_SINGLE_QUERY, cardName);
        }

        @Override
        public String getCardName() {
            return card.getCardNameMOTL();
        }

        @Override
        protected String getSplitCardName() {
            return getCardName();
        }

        @Override
        protected String getTwoFaceCardName() {
            return getLeftPart(getCardName(), "/");
        }

        @Override
        protected TCGXMLUtils.MTGXmlParser<MOTLEntry> getParser() {
            return new TCGXMLUtils.MOTLXmlParser();
        }

        /**
         * Both names are lowercased with Locale.ENGLISH, and entry names have runs of spaces
         * collapsed and are trimmed. An entry matches when it equals the card name, carries the
         * expansion tag, or, for a double card, appears inside the card name. Each match
         * overwrites the values, so the last match wins unless an expansion-tagged match stops the
         * loop. E.g. card "lightning bolt" with MOTL set "M10" and entry "Lightning  Bolt (M10)"
         * normalizes to "lightning bolt (m10)" and breaks out at once.
         */
        @Override
        protected void handleList(List<MOTLEntry> result) {
            String cardName = card.getCardNameMOTLComparable();
            cardName = cardName.toLowerCase(Locale.ENGLISH);
            for (MOTLEntry motlCard : result) {
                LoggerMTGWishlist.debug("MOTL: " + motlCard.getName());
                String motlCardName = motlCard.getName().replaceAll(" +", " ").trim();
                motlCardName = motlCardName.toLowerCase(Locale.ENGLISH);
                if (motlCardName.equals(cardName) || isExpansionMatched(motlCardName, cardName, expansionSet) || (card.isDoubleCard() && cardName.contains(motlCardName))){
                    card.setMotlAvg(motlCard.getAverage());
                    card.setMotlChange(motlCard.getChange());
                    card.setMotlHigh(motlCard.getHigh());
                    card.setMotlLow(motlCard.getLow());
                    card.setMotlPrice(motlCard.getPrice());
                    card.setMotlStDev(motlCard.getStdDev());
                    this.isChanged = true;
                    if (isExpansionMatched(motlCardName, cardName, expansionSet)){
                        break;
                    }
                }
            }
            // Resets when nothing matched; isChanged stays false then, so onPostExecute does not
            // redraw.
            if (result.size() == 0 || !this.isChanged){
                card.resetMOTLValues(this.result);
            }
        }

        /**
         * True when the entry name starts with "name (set)" using the lowercased MOTL set name, so
         * text after the closing parenthesis is allowed. A null or empty MOTL set name always
         * returns false.
         */
        private boolean isExpansionMatched(String motlCardName, String cardName, ExpansionSetHolder expansionSet) {
            String motlExpansion = expansionSet.getMotlName();
            if (motlExpansion != null && motlExpansion.length() > 0){
                return motlCardName.startsWith(cardName + " (" + motlExpansion.toLowerCase(Locale.ENGLISH) + ")");
            } else {
                return false;
            }
        }

        @Override
        protected void updateViewState(TCGDetailFragment fragment) {
            if (fragment != null){
                FragmentUtils.updateActualWishlistViewMOTL(fragment.getView(), (WishlistItem) fragment.getItem());
            }
        }

        @Override
        protected StoreMode getStore() {
            return StoreMode.MOTL;
        }
    }
    
    /**
     * BB lookup: parses XML entries and fills regular and foil price and stock by comparing each
     * entry's set with the expansion's descriptions.
     */
    public static class BlackBorderGetterAsyncTask extends StoreGetterAsyncTask<BBEntry> {

        private static final String BLACK_BORDER_CGI_URL = "http://www.blackborder.com/cgi-bin/customscripts/chrome/mtgwishlist.cgi?from=YOUR_BB_AFFILIATE_ID&cname=";

        public BlackBorderGetterAsyncTask(Context cwr, WishlistItem pCard, ExpansionSetHolder pExpansionSet) {
            super(cwr, pCard, pExpansionSet);
        }

        @Override
        public String getURL(String cardName) {
            // Plain concatenation of the name onto the query string.
            return BLACK_BORDER_CGI_URL + cardName;
        }

        @Override
        public String getCardName() {
            return card.getCardNameBlackBorder();
        }

        @Override
        protected String getSplitCardName() {
            // "Fire/Ice" becomes "Fire%20/%20Ice"; the slash in the pattern is literal.
            return getCardName().replaceAll("/", "%20/%20");
        }

        @Override
        protected String getTwoFaceCardName() {
            return getLeftPart(getCardName(), "/");
        }

        @Override
        protected TCGXMLUtils.MTGXmlParser<BBEntry> getParser() {
            return new TCGXMLUtils.BBXmlParser();
        }

        /**
         * The regular set is matched case-sensitively and the foil set case-insensitively, and the
         * foil set only counts when the expansion has foils. Later matching entries overwrite
         * earlier ones. With entries but no match, the BB fields are reset and isChanged is set so
         * the reset is drawn. An empty list is left to the base class's resetValues call.
         */
        @Override
        protected void handleList(List<BBEntry> result) {
            String bbDescription = expansionSet.getBbDescription();
            String bbFoilDescription = expansionSet.getBbFoilDescription();
            if (result.size() > 0){
                for(BBEntry bbCard: result){
                    if (bbCard.getSet().equals(bbDescription)){
                        card.setBbPrice(bbCard.getPrice());
                        card.setBbStock(bbCard.getStock());
                        this.isChanged = true;
                    } else if (expansionSet.hasFoil() && bbCard.getSet().equalsIgnoreCase(bbFoilDescription)){
                        card.setBbFoilPrice(bbCard.getPrice());
                        card.setBbFoilStock(bbCard.getStock());
                        this.isChanged = true;
                    }
                }
                if (!isChanged){
                    card.resetBBValues(this.result);
                    this.isChanged = true;
                }
            }
        }

        @Override
        protected void updateViewState(TCGDetailFragment fragment) {
            if (fragment != null){
                FragmentUtils.updateActualWishlistViewBB(fragment.getView(),  (WishlistItem) fragment.getItem());
            }
        }

        @Override
        protected StoreMode getStore() {
            return StoreMode.BB;
        }
    }
    
    /**
     * Uses the application context, so it can be called from background threads and from static
     * helpers that have no Activity.
     */
    public static boolean isOnline(){
        Context cwr = MTGWishlist.getAppContext();
        return URLUtils.isOnline(cwr);
    }


    /**
     * Refreshes every store for each passed item on a background thread. It saves the item after
     * each store and publishes a CardStore so the UI can redraw that store's section. The String
     * result is the card name for a single-item refresh and is "" otherwise.
     */
    public static class AllGetterAsyncTask extends AsyncTask<TCGWishlistItem, CardStore, String>{

        protected WeakReference<Context> cwr;
        protected boolean isChanged;
        protected ExpansionSetHolder expansionSet;
        /**
         * Captured at the start of doInBackground; the refresh returns early when it is false.
         */
        private boolean isOnline;
        /**
         * Set true in onPreExecute and cleared in onPostExecute or onCancelled; isRunning()
         * combines it with the task status.
         */
        private boolean isRunning;
        /**
         * Obtained in doInBackground and used there and in publishProgressHelper to save each item
         * after every store.
         */
        private WishlistCardsDataSource dataSource;

        public AllGetterAsyncTask(Context cwr) {
            this.cwr = new WeakReference<Context>(cwr);
            this.isChanged = false;
            this.dataSource = null;
            this.isOnline = true;
        }

        /**
         * Disables the activity's refresh control before any work starts; isRunning is set in
         * finally, so it becomes true even if that step fails.
         */
        @Override
        protected void onPreExecute() {
            try {
                UtilsLogger.debug(TAG, "AllGetterAsyncTask onPreExecute");
                Context c = this.cwr.get();
                if (c instanceof TCGMasterDetailActivity){
                    TCGMasterDetailActivity activity = (TCGMasterDetailActivity) c;
                    activity.setRefreshEnabled(false);
                }
                super.onPreExecute();
            } catch (Exception e) {
                LoggerMTGWishlist.error("Error on PreAllGetterAsyncTask", e);
            } finally {
                this.isRunning = true;
            }
        }

        /**
         * Re-enables refresh and tells a master activity that items changed, so rows updated
         * before the cancel are redrawn.
         */
        @Override
        protected void onCancelled() {
            try {
                UtilsLogger.debug(TAG, "AllGetterAsyncTask onCancelled");
                Context c = this.cwr.get();
                if (c == null){
                    return;
                }
                if (c instanceof TCGMasterDetailActivity){
                    TCGMasterDetailActivity activity = (TCGMasterDetailActivity) c;
                    activity.setRefreshEnabled(true);
                }
                if (c instanceof TCGMasterActivity){
                    TCGMasterActivity masterActivity = (TCGMasterActivity) c;
                    masterActivity.notifyItemChanged();
                }
                if (this.dataSource != null){
                    this.dataSource.isOpen();
                }
            } catch (Exception ex){
                LoggerMTGWishlist.warning("Error onCancelled", ex);
            }
            this.isRunning = false;
            LoggerMTGWishlist.warning("Refresh operation cancelled");
            super.onCancelled();
        }

        /**
         * Returns "DeviceNotOnline" when offline and "ContextNull" when the activity is gone. For
         * each item it may swap in an English version, looks up the expansion by the item's MWS
         * code, and runs every StoreMode synchronously through StoreUtils.setStoreValues. It
         * publishes progress after each store and republishes BB when a product id turns up.
         */
        @Override
        protected String doInBackground(TCGWishlistItem... params) {
            String result = "";
            this.dataSource = WishlistCardsDataSource.getInstance(false);
            this.isOnline = isOnline();
            if (!this.isOnline){
                result = "DeviceNotOnline";
                return result;
            }
            // 1-based counter used only for the "n of total" log line; skipped items do not
            // advance it.
            int cont = 1;
            try {
                Context c = this.cwr.get();
                if (c == null) {
                    return "ContextNull";
                }
                UtilsLogger.debug(TAG,"AllGetterAsyncTask doInBackground: "+params);
                boolean isCheckedLocal = TCGWishlistPreferenceUtils.isLocalNameChecked(MTGWishlist.getAppContext());
                for(TCGWishlistItem itemI : params){
                    WishlistItem item = (WishlistItem) itemI;
                    // Null items, and all items once the data source is missing or closed, are
                    // skipped without stopping the loop.
                    if (this.dataSource == null || !this.dataSource.isOpen() || item == null){
                        continue;
                    }
                    // With the local-name preference on, a name absent from the card database is
                    // treated as localized and replaced by the English item; later store calls and
                    // the CardStore use that replacement.
                    if (isCheckedLocal){
                        List<CardHolder> cardList = this.dataSource.getCardHolderListFromAllCards(item.getCardName());
                        //Check if in database we have cards with this name
                        if (cardList == null || cardList.size() == 0){
                            item = ActivityUtils.getEnglishItemFromLocale(item);
                        }
                    }
                    ExpansionSetHolder local = this.dataSource.getExpansionFromMWSCode(item.getExpansion());
                    // Text for the log line only; a missing expansion still goes on to the store
                    // calls as null.
                    String expCode = local != null ? local.getExpansionCode()  : "empty expansion";
                    LoggerMTGWishlist.debug("Refresh of card: " + item.getCardName() + "(" + expCode +")"+ " " + cont + " of " + params.length );
                    cont++;
                    // One CardStore is reused for all stores of this item; setStore changes it
                    // before each publish.
                    CardStore cardStore = new CardStore(item, StoreMode.TCGP);
                    String originalUrl = item.getCardImageLink();
                    boolean isOriginalEmpty = false;
                    if (TextUtils.isEmpty(originalUrl)){
                        isOriginalEmpty = true;
                    }
                    // True only for the store after which an empty image link first becomes
                    // non-empty, so the image is downloaded once. For example, with an empty
                    // original link, store 1 leaves it empty and gives false, store 2 sets it and
                    // gives true, and store 3 finds the flag already true and falls to false.
                    boolean isImAlreadyPopulated = false;
                    for(StoreMode storeMode: StoreMode.values()){
                        UtilsLogger.debug(TAG, "AllGetterAsyncTask doInBackground storeMode: "+storeMode.name());
                        StoreUtils.setStoreValues(c, item, local, storeMode);
                        cardStore.setStore(storeMode);
                        if (!isImAlreadyPopulated && isOriginalEmpty && !TextUtils.isEmpty(item.getCardImageLink())) {
                            isImAlreadyPopulated = true;
                        } else {
                            isImAlreadyPopulated = false;
                        }
                        cardStore.setUpdateImage(isImAlreadyPopulated);
                        if (isImAlreadyPopulated){
                            // Writes the image file, then loads it as a bitmap that
                            // publishProgressHelper shows in the detail view on the UI thread.
                            ImageUtils.downloadImageAndWrite(item, local);
                            Bitmap localBitmap = TCGImageUtils.getBitmapFromFile(c, item, true, TCGImageUtils.ImageType.DetailFragment);
                            cardStore.setBitmap(localBitmap);
                        } else {
                            cardStore.setBitmap(null);
                        }
                        publishProgressHelper(cardStore);
                    }
                    //Publish the BB store again when a product id has been found for it
                    try {
                        // When the item had no BB product id and BlackBorder.getProductId now
                        // returns a non-zero one, the BB section is published a second time;
                        // errors are only logged.
                        if (item.getBbProductId() == 0 && BlackBorder.getProductId(item, local) != 0) {
                            cardStore.setStore(StoreMode.BB);
                            publishProgressHelper(cardStore);
                        }
                    } catch (Exception e) {
                        LoggerMTGWishlist.warning("Error getting productId", item, e);
                    }
                }
            } catch (Exception e) {
                LoggerMTGWishlist.error(e);
            }
            // A single-item refresh returns that card's name, which onPostExecute treats as a
            // signal to update the detail fragment; a multi-item run returns "".
            if (params != null && params.length == 1){
                result = params[0].getCardName();
            }
            return result;
        }

        /**
         * Runs on the background thread. When the image changed and the item has an image path, it
         * posts a runnable that puts the bitmap into the detail fragment's ImageView, checking
         * both detail and master activities, with the master's fragment winning if both apply. It
         * then saves the item and publishes the CardStore.
         */
        protected void publishProgressHelper(CardStore cardStore){
            if (cardStore == null){
                return;
            }
            final Context context = this.cwr.get();
            if (context == null){
                return;
            }
            final TCGWishlistItem item = cardStore.getItem();
            UtilsLogger.debug(TAG, "publishProgressHelper - publishProgressHelper: "+cardStore.getStore().name());
            if (cardStore.getUpdateImage() && item != null && !TextUtils.isEmpty(item.getImgPath())){
                final Bitmap bitmap = cardStore.getBitmap();
                if (context instanceof Activity){
                    Activity activity = (Activity) context;
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ImageView imgWizards = null;
                            if (context instanceof TCGDetailActivity){
                                TCGDetailFragment detailFragment = ((TCGDetailActivity) context).getDetailFragmentImpl();
                                if (detailFragment != null){
                                    imgWizards = detailFragment.getImageView();
                                }
                            }
                            if (context instanceof TCGMasterActivity){
                                TCGMasterActivity masterActivity = (TCGMasterActivity) context;
                                TCGDetailFragment detailFragment = masterActivity.getDetailFragmentImpl();
                                if (detailFragment != null){
                                    imgWizards = detailFragment.getImageView();
                                }
                            }
                            if (imgWizards != null && bitmap != null){
                                imgWizards.setImageBitmap(bitmap);
                            }
                        }
                    });
                }
            }
            // Saved after every store, so values already fetched persist even if a later store
            // call aborts the loop.
            this.dataSource.updateWishlistItemNonEditable(cardStore.getItem());
            try {
                // publishProgress hands the CardStore to onProgressUpdate on the UI thread;
                // failures are only logged.
                publishProgress(cardStore);
            } catch (Exception e) {
                LoggerMTGWishlist.debug(e);
            }
        }

        /**
         * Uses only values[0]. For master-detail contexts it redraws the published store's section
         * and sets the fragment's item. A master activity also gets notified and has its list
         * footer refreshed. A context that is not a TCGMasterActivity is cast to
         * TCGDetailActivity.
         */
        @Override
        protected void onProgressUpdate(CardStore... values) {
            CardStore cardStore = null;
            try {
                if (values != null && values.length != 0){
                    Context context = this.cwr.get();
                    cardStore = values[0];
                    TCGStoreMode store = cardStore.getStore();
                    if (context instanceof TCGMasterDetailActivity) {
                        TCGDetailFragment detailFragment = null;
                        if (context instanceof TCGMasterActivity) {
                            TCGMasterActivity masterActivity = (TCGMasterActivity) context;
                            detailFragment = masterActivity.getDetailFragmentImpl();
                        } else {
                            TCGDetailActivity detailActivity = (TCGDetailActivity) context;
                            detailFragment = detailActivity.getDetailFragmentImpl();
                        }
                        if (detailFragment != null) {
                            FragmentUtils.updateActualWishlistView(detailFragment.getView(), (WishlistItem) cardStore.getItem(), detailFragment, (StoreMode) store);
                            detailFragment.setItem(cardStore.getItem());
                        }
                        if (context instanceof TCGMasterActivity) {
                            TCGMasterActivity masteractivity = (TCGMasterActivity) context;
                            masteractivity.notifyItemChanged();
                            TCGMasterFragment masterfragment = masteractivity.getMasterFragmentImpl();
                            if (masterfragment != null) {
                                try {
                                    FragmentUtils.refreshFooter(masterfragment, masterfragment.getListView());
                                } catch (IllegalStateException e) {
                                    LoggerMTGWishlist.debug(e);
                                }
                            }
                        }
                    }
                }
            } catch (Exception e) {
                LoggerMTGWishlist.error("Error updating progress " +(cardStore != null ? cardStore.getStore().getLabel() : ""), e);
            } finally {
                super.onProgressUpdate(values);
            }
        }

        /**
         * Any non-empty cardNo, including "DeviceNotOnline" and "ContextNull", refreshes the
         * detail fragment's localized name and update date. The refresh control is re-enabled for
         * every master-detail context, and isRunning is cleared in finally even on errors.
         */
        @Override
        protected void onPostExecute(String cardNo) {
            try {
                Context c = this.cwr.get();
                if (c instanceof TCGMasterDetailActivity){
                    TCGDetailFragment detailFragment = null;
                    if (c instanceof TCGMasterActivity){
                        TCGMasterActivity masterActivity = (TCGMasterActivity)c;
                        detailFragment = masterActivity.getDetailFragmentImpl();
                    } else {
                        TCGDetailActivity detailActivity = (TCGDetailActivity) c;
                        detailFragment = detailActivity.getDetailFragmentImpl();
                    }
                    if (detailFragment != null && cardNo.length() > 0){
                        if (c instanceof TCGMasterActivity){
                            TCGMasterActivity master = (TCGMasterActivity) c;
                            master.notifyItemChanged();
                        }
                        detailFragment.initLocalizedName();
                        TCGFragmentUtils.updateActualUpdateDate(detailFragment.getView(), detailFragment.getItem());
                    }
                    TCGMasterDetailActivity masterDetailActivity =(TCGMasterDetailActivity)c;
                    masterDetailActivity.setRefreshEnabled(true);
                }
                super.onPostExecute(cardNo);
            } catch (Exception e) {
                LoggerMTGWishlist.error("Error on PostAllGetterAsyncTask", e);
            } finally {
                this.isRunning = false;
            }
        }

        /**
         * True while the status is not FINISHED, which includes a task that has been created but
         * not yet executed, or while the flag is still set.
         */
        public boolean isRunning(){
            return super.getStatus() != Status.FINISHED || this.isRunning;
        }

    }

    /**
     * Returns "" when the store has no link for the item; otherwise the link with analytics
     * arguments added through URLUtils.
     */
    public static String getMTGLinkByStoreCodeResourceIdWithAnalytics(int storeCodeId, WishlistItem item){
        String result = "";
        String link = StoreUtils.getMTGLinkByStoreCodeResourceId(storeCodeId, item);
        if (link != null && link.length() > 0){
            result = URLUtils.getLinkWithAnalytics(MTGWishlist.getAppContext(), link);
        }
        return result;
    }

    /**
     * Opens the link first and then records the link event, so tracking runs after the open call
     * returns.
     */
    public static void openLink(Activity activity, String link){
        URLUtils.openLink(activity, link);
        GoogleAnalyticsMTGWishlistUtils.trackLinkEvent(activity, link);
    }

    /**
     * Appends the DT name to the search prefix and sends the locale's language code as
     * Accept-Language, e.g. "it" for Locale.ITALY. It parses the JSON array into DTSearchNameEntry
     * objects; the TypeToken keeps the generic element type that erasure would drop. It returns
     * null when the stream is null and throws IOException from the download.
     */
    public static Collection<DTSearchNameEntry> getDTEnglishNameFromLocale(WishlistItem card, Locale locale) throws IOException {
        String cardName = card.getCardNameDT();
        Map<String, String> propertyMap = new HashMap<String, String>();
        Collection<DTSearchNameEntry> result = null;
        String localeCode = locale.getLanguage();
        String url = DT_URL_SEARCH_FOREIGN + cardName;
        propertyMap.put("Accept-Language", localeCode);
        InputStream is = downloadUrl(url, propertyMap);
        if (is != null){
            String parsed = TextUtils.getStringFromStream(is);
            UtilsLogger.debug(String.format("DeckTutor Parsed response for locale %s (%s) is: %s", localeCode, url, parsed));
            Gson gson = new Gson();
            Type collectionType = new TypeToken<Collection<DTSearchNameEntry>>() {}.getType();
            result = gson.fromJson(parsed, collectionType);
        } else {
            LoggerMTGWishlist.debug("InputStream is null for card "+ cardName);
        }
        return result;
    }

    /**
     * Returns the English name of the entry whose display_name matches the card name ignoring
     * case, or "" when offline, unmatched or failing. A null collection from Gson throws in the
     * loop, which the generic handler logs as a warning. When a collection was returned and the
     * card's language is EMPTY, the language is set from the default locale even if nothing
     * matched.
     */
    public static String getDTEnglishNameFromLocale(WishlistItem card) {
        String englishName = "";
        if (isOnline()){
            Collection<DTSearchNameEntry> searchNames = null;
            Locale local = Locale.getDefault();
            try {
                searchNames = getDTEnglishNameFromLocale(card, local);
                String currentName = card.getCardName().toLowerCase(local);
                for (DTSearchNameEntry entry : searchNames) {
                    if (currentName.equalsIgnoreCase(entry.display_name)) {
                        englishName = entry.name;
                        break;
                    }
                }
            } catch (IOException e) {
                LoggerMTGWishlist.debug("Error searching in DT", e);
            } catch (Exception e) {
                LoggerMTGWishlist.warning("Error searching for English name in DT", e);
            } finally {
                if (searchNames != null && card.getLanguage() == Language.EMPTY){
                    try {
                        card.setLanguage(Language.getLanguageFromLocale(local));
                    } catch (Exception ex){
                        LoggerMTGWishlist.debug("Error getting languageFromCode: "+ex.getMessage(), ex);
                    }
                }
            }
        }
        return englishName;
    }

    /**
     * Overload that forwards request headers such as Accept-Language; used only by
     * getDTEnglishNameFromLocale.
     */
    private static InputStream downloadUrl(String url, Map<String, String> propertyMap) throws IOException {
        return URLUtils.downloadUrl(url, propertyMap, MTGWishlist.getAppContext());
    }

    /**
     * Header-free download with the application context; both the store tasks and outside callers
     * use it.
     */
    public static InputStream downloadUrl(String url) throws IOException {
        return URLUtils.downloadUrl(url, MTGWishlist.getAppContext());
    }

}
