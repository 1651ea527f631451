/*
 * Wraps the DeckTutor site and web service as a static-only helper. It builds card search links,
 * scrapes card names from the site's home page, and queries the service's card-version search. The
 * search flow runs getDTCardList, then getDTResponse, then getDTResponseFromURL once per page,
 * then getDTCardHoldersFromResponse, which turns each item into a CardHolder whose expansion is
 * resolved against the local expansion table. login posts JSON credentials through post, runs one
 * version search and posts an insertion built from it. No state is kept between calls; each
 * request builds its own Gson and HTTP objects.
 */
package com.brilara.mtgwishlist.model.utils.stores;

import com.google.gson.Gson;
import com.brilara.exception.DeviceNotOnlineException;
import com.brilara.mtgwishlist.MTGWishlist;
import com.brilara.mtgwishlist.R;
import com.brilara.mtgwishlist.model.CardHolder;
import com.brilara.mtgwishlist.model.ExpansionSetHolder;
import com.brilara.mtgwishlist.model.Rarity;
import com.brilara.mtgwishlist.model.WishlistItem;
import com.brilara.mtgwishlist.model.json.DTInsertion;
import com.brilara.mtgwishlist.model.json.DTInsertionRequest;
import com.brilara.mtgwishlist.model.json.DTItem;
import com.brilara.mtgwishlist.model.json.DTLoginRequest;
import com.brilara.mtgwishlist.model.json.DTLoginResponse;
import com.brilara.mtgwishlist.model.json.DTVersionResponse;
import com.brilara.mtgwishlist.model.sql.WishlistCardsDataSource;
import com.brilara.mtgwishlist.model.utils.MTGURLHelper;
import com.brilara.mtgwishlist.model.utils.log.LoggerMTGWishlist;
import com.brilara.tcgutils.model.TCGWishlistItem;
import com.brilara.utils.TextUtils;
import com.brilara.utils.io.URLUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class DeckTutor {

    /**
     * The private constructor prevents instances, since every member is static.
     */
    private DeckTutor() {
    }

    private static final String DT_STRING_TO_MATCH = "decktutor";
    //http://mtg.decktutor.com/search/version/category=cards/?q=
    public static final String DT_URL_LINK = "http://mtg.decktutor.com/search/version/category=cards/?q=%s&page=1";

    //http://ws.decktutor.com/app/v1/search/card/version?game=mtg
    private static final String DT_API_ENDPOINT = "http://ws.decktutor.com/app/v1";
    private static final String API_LOGIN = "/account/login";
    private static final String API_INSERTIONS = "/insertions/create/mtg/cards";
    private static final String API_VERSION_SEARCH = "/search/card/version?game=mtg";

    //Arguments for card search
    private static final String ARG_NAME = "&name=%s";
    private static final String ARG_SET = "&set=%s";
    /**
     * Added once per extra page in getDTResponse, filled with the previous page's results.to
     * value.
     */
    private static final String ARG_OFFSET = "&offset=%s";

    public static int getDetailLogoResourceId() {
        return R.id.detail_dtImage;
    }

    public static int getStoreCodeResourceId() {
        return R.string.storeCodeDT;
    }

    /**
     * Prefers the DeckTutor link stored on the item; a null or empty one falls back to the search
     * URL filled with getCardNameDT. The item must be a WishlistItem or the cast throws
     * ClassCastException.
     */
    public static String getLink(TCGWishlistItem item) {
        WishlistItem shopItem = (WishlistItem) item;
        String url = shopItem.getDtLink();
        if (url == null || url.length() <= 0) {
            url = String.format(DT_URL_LINK, shopItem.getCardNameDT());
        }
        return url;
    }

    public static String getStringToMatch() {
        return DT_STRING_TO_MATCH;
    }

    /**
     * Fetches the home page with the given headers and turns the text of every anchor whose href
     * contains search/card/ into a WishlistItem holding only a name. Matching elements that are
     * not anchors are logged and skipped. Being offline, or any other failure, is logged rather
     * than thrown, and the list gathered so far is returned, so callers get a possibly empty list
     * and never null.
     */
    public static List<WishlistItem> getTopCardList(Map<String,String> headerInfo) {
        List<WishlistItem> cardList = new ArrayList<WishlistItem>();
        String urlLink = "http://decktutor.com/";
        try {
            Document doc = URLUtils.getDocumentFromUrl(urlLink, headerInfo, MTGWishlist.getAppContext());
            Elements elems = doc.getElementsByAttributeValueContaining("href", "search/card/");
            LoggerMTGWishlist.debug("SellerList document: " + doc);
            LoggerMTGWishlist.debug("SellerList size: " + elems.size());
            for (Element elem : elems) {
                if (elem.tag().toString().equals("a")) {
                    WishlistItem cardItem = new WishlistItem(elem.text());
                    cardList.add(cardItem);
                } else {
                    LoggerMTGWishlist.debug("DT Element not A: " + elem.tag());
                }
            }
        } catch (DeviceNotOnlineException e) {
            LoggerMTGWishlist.debug("Device offline");
        } catch (Exception e) {
            LoggerMTGWishlist.debug("Error getting topSellerList: " + e.getMessage(), e);
        }

        return cardList;
    }

    /**
     * Returns the parsed login response, or null when an IOException occurs or the version search
     * yields no results object. A response that
     * parsed but carries neither an error nor a token is still returned.
     */
    public static DTLoginResponse login() {
        // The parsed login result; it is returned at the end only if the version search that
        // follows finds results and no IOException is raised.
        DTLoginResponse returnObject = null;
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        DTLoginRequest login = new DTLoginRequest();
        login.login = "";
        login.password = "";
        Gson gson = new Gson();
        // The credentials object serialized as JSON is the body posted to the login path.
        String postJson = gson.toJson(login);
        LoggerMTGWishlist.debug("PostJson: " + postJson);
        BasicNameValuePair nvp = new BasicNameValuePair("data", postJson);
        nameValuePairs.add(nvp);

        try{
            String loginString = DT_API_ENDPOINT + API_LOGIN;
            String ResponseString = post(loginString, postJson);
            LoggerMTGWishlist.debug("POST Response: " + ResponseString);
            Gson returnGson = new Gson();
            // If the body is empty, Gson yields null, which is logged and left as the result.
            returnObject = returnGson.fromJson(ResponseString, DTLoginResponse.class);
            // These branches only log; every outcome, including an error message, leaves
            // returnObject as Gson parsed it.
            if (returnObject == null) {
                LoggerMTGWishlist.debug("POST empty response");
            } else if (!TextUtils.isEmpty(returnObject.errorMessage)) {
                LoggerMTGWishlist.debug("POST error: " + returnObject.errorMessage);
            } else if (!TextUtils.isEmpty(returnObject.auth_token)){
                LoggerMTGWishlist.debug("POST auth_token received");
            } else {
                LoggerMTGWishlist.debug("POST unhandled error");
            }
            // The insertion is filled from the version search below and posted whether or not the
            // login produced a token.
            DTInsertion insertion = new DTInsertion();
            InputStream in = MTGURLHelper.downloadUrl(DT_API_ENDPOINT + API_VERSION_SEARCH + "?game=mtg&name=tarmogoyf");
            String versionResponse = TextUtils.getStringFromStream(in);
            LoggerMTGWishlist.debug("POST versionResponse: " + versionResponse);
            Gson versionGson = new Gson();
            DTVersionResponse responseVersionObject = versionGson.fromJson(versionResponse, DTVersionResponse.class);
            if (responseVersionObject == null || responseVersionObject.results == null) {
                LoggerMTGWishlist.debug("POST versionResponse empty");
                return null;
            }
            // Each item overwrites insertion.card, so with several results the last item's hash is
            // the one posted; with no items the card field stays as DTInsertion leaves it.
            for (DTItem item : responseVersionObject.results.items) {
                LoggerMTGWishlist.debug("POST hash: " + item.hash);
                insertion.card = item.hash;
            }
            DTInsertionRequest insertionReq = new DTInsertionRequest();
            insertionReq.insertion = insertion;

            postJson = versionGson.toJson(insertionReq);
            // The insertion reply is only logged; its outcome does not change what login returns.
            LoggerMTGWishlist.debug("Post Insertion: " + post(DT_API_ENDPOINT + API_INSERTIONS, postJson));
        } catch(IOException e) {
            LoggerMTGWishlist.debug("PostError: " + e.getMessage(), e);
            returnObject = null;
        }
        return returnObject;
    }

    /**
     * Sends json as the entity of a POST to url through a new DefaultHttpClient and reads the
     * whole reply body as a string. A missing response or entity gives an empty string rather than
     * null; network failures propagate as IOException.
     */
    private static String post(String url, String json) throws IOException {
        HttpClient httpClient = new DefaultHttpClient();

        HttpPost post = new HttpPost(url);
        StringEntity se = new StringEntity(json);

        post.setEntity(se);

        HttpResponse response = httpClient.execute(post);
        String ResponseString = "";
        if (response != null && response.getEntity() != null) {
            InputStream is = response.getEntity().getContent();
            ResponseString = TextUtils.getStringFromStream(is);
        }
        return ResponseString;
    }

    /**
     * Flattens every fetched page into one list of CardHolders in page order; an empty list comes
     * back when nothing could be fetched.
     */
    public static List<CardHolder> getDTCardList(String cardName, String expansionSet) {
        List<CardHolder> returnList = new ArrayList<CardHolder>();
        List<DTVersionResponse> list = getDTResponse(cardName, expansionSet);
        for (DTVersionResponse versionResp : list) {
            returnList.addAll(getDTCardHoldersFromResponse(versionResp));
        }
        return returnList;
    }

    /**
     * Fetches nothing unless the device is online and at least one of cardName and expansionSet is
     * non-empty. Each non-empty argument is URL-encoded and appended separately. Any exception is
     * logged as a warning, and the pages collected before it are still returned.
     */
    private static List<DTVersionResponse> getDTResponse(String cardName, String expansionSet) {
        String url = DT_API_ENDPOINT + API_VERSION_SEARCH;
        List<DTVersionResponse> responseList = new ArrayList<DTVersionResponse>();
        DTVersionResponse response = null;
        try {
            if (MTGURLHelper.isOnline() && !(TextUtils.isEmpty(cardName) && TextUtils.isEmpty(expansionSet))) {
                if (!TextUtils.isEmpty(cardName)) {
                    url += String.format(ARG_NAME, URLUtils.encodeUTF8(cardName));
                }
                if (!TextUtils.isEmpty(expansionSet)) {
                    url += String.format(ARG_SET, URLUtils.encodeUTF8(expansionSet));
                }
                response = getDTResponseFromURL(url);
                if (response != null) {
                    responseList.add(response);
                }
                // Fetch the remaining pages, starting where the previous one ended
                while (response != null && response.results.to < response.results.total) {
                    DTVersionResponse previous = response;
                    // Worked example: with total 45 and pages ending at 20, 40 and 45, the extra
                    // requests use offset 20 and then 40, and the loop stops once to reaches 45. A
                    // null page also ends the loop, because the while condition checks it.
                    response = getDTResponseFromURL(url + String.format(ARG_OFFSET, previous.results.to));
                    if (response != null) {
                        if (response.results.to <= previous.results.to) {
                            // The page did not move past the previous one; stop paging
                            break;
                        }
                        responseList.add(response);
                    }
                }
            }
        } catch (Exception e) {
            LoggerMTGWishlist.warning("Error getting DTResponse: " + e.getMessage(), e);
        }
        return responseList;
    }

    /**
     * Downloads one page, logs the raw body and parses it. Gson returns null for an empty body,
     * which getDTResponse treats as the end of paging.
     */
    private static DTVersionResponse getDTResponseFromURL(String url) throws IOException {
        InputStream is = MTGURLHelper.downloadUrl(url);
        String versionResponse = TextUtils.getStringFromStream(is);
        LoggerMTGWishlist.debug("POST versionResponse: " + versionResponse);
        Gson gson = new Gson();
        return gson.fromJson(versionResponse, DTVersionResponse.class);
    }

    /**
     * Maps each item to a CardHolder carrying artist, name and a rarity code converted from the
     * DeckTutor rarity text.
     */
    private static List<CardHolder> getDTCardHoldersFromResponse(DTVersionResponse responseVersionObject) {
        List<CardHolder> returnList = new ArrayList<CardHolder>();
        WishlistCardsDataSource ds = WishlistCardsDataSource.getInstance(false);
        for (DTItem item : responseVersionObject.results.items) {
            CardHolder cardHolder = new CardHolder();
            cardHolder.setArtist(item.illustrator);
            cardHolder.setCardName(item.name);
            cardHolder.setRarity(Rarity.getRarityFromDTDescription(item.rarity).getRarityCode());

            // The expansion is looked up with three keys in turn: the set code as a new code, the
            // set name as an MKM code, then a scan of every expansion set for a matching DT code.
            // If none matches, the holder is still added, without an expansion set.
            ExpansionSetHolder expansion = ds.getExpansionFromNewCode(item.set.code);
            if (expansion != null)
                cardHolder.setExpansionSet(expansion.getExpansionCode());
            else {
                expansion = ds.getExpansionFromMKMCode(item.set.name);//test against name
                if (expansion != null) {
                    cardHolder.setExpansionSet(expansion.getExpansionCode());
                } else {
                    List<ExpansionSetHolder> expansionSetList = ds.getExpansionSetsList();
                    for (ExpansionSetHolder expansionSet : expansionSetList) {
                        // Calling equals on item.set.code means an expansion whose DT code is null
                        // never matches.
                        if (item.set.code.equals(expansionSet.getDTCode())) {
                            cardHolder.setExpansionSet(expansionSet.getExpansionCode());
                            break;
                        }
                    }
                }
            }
            returnList.add(cardHolder);
        }
        return returnList;
    }
}
