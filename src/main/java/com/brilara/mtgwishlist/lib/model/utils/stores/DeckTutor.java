/*
 * Links to and queries another card store: it builds search links, scrapes a top-card list with
 * Jsoup, and talks to the store's JSON web API through Gson. getDTCardList drives the card lookup.
 * getDTResponse builds the version-search query and downloads pages through getDTResponseFromURL
 * while results.to is below results.total. getDTCardHoldersFromResponse then maps each returned
 * item to a CardHolder, resolving the expansion code through the local card database. login posts
 * a login request, runs a fixed version search and posts an insertion for the last hash returned.
 */
package com.brilara.mtgwishlist.lib.model.utils.stores;

import com.google.gson.Gson;
import com.brilara.exception.DeviceNotOnlineException;
import com.brilara.mtgwishlist.lib.MTGWishlist;
import com.brilara.mtgwishlist.lib.R;
import com.brilara.mtgwishlist.lib.model.CardHolder;
import com.brilara.mtgwishlist.lib.model.ExpansionSetHolder;
import com.brilara.mtgwishlist.lib.model.Rarity;
import com.brilara.mtgwishlist.lib.model.WishlistItem;
import com.brilara.mtgwishlist.lib.model.json.DTInsertion;
import com.brilara.mtgwishlist.lib.model.json.DTInsertionRequest;
import com.brilara.mtgwishlist.lib.model.json.DTItem;
import com.brilara.mtgwishlist.lib.model.json.DTLoginRequest;
import com.brilara.mtgwishlist.lib.model.json.DTLoginResponse;
import com.brilara.mtgwishlist.lib.model.json.DTVersionResponse;
import com.brilara.mtgwishlist.lib.model.sql.WishlistCardsDataSource;
import com.brilara.mtgwishlist.lib.model.utils.MTGURLHelper;
import com.brilara.mtgwishlist.lib.model.utils.log.LoggerMTGWishlist;
import com.brilara.tcgutils.model.TCGWishlistItem;
import com.brilara.utils.TextUtils;
import com.brilara.utils.io.URLUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class DeckTutor {

  private static final String DT_STRING_TO_MATCH = "decktutor";
  private static final String DT_API_ENDPOINT = "http://ws.decktutor.com/app/v1";
  /**
   * getLink fills %s with getCardNameDT() as it is, with no further encoding here.
   */
  public static final String DT_URL_LINK = "http://mtg.decktutor.com/search/version/category=cards/?q=%s&page=1";
  
  private static final String API_LOGIN = "/account/login";
  private static final String API_VERSION_SEARCH = "/search/card/version?game=mtg";
  private static final String API_INSERTIONS = "/insertions/create/mtg/cards";
  /**
   * Each fragment starts with "&" because it is appended after the game parameter already present
   * in API_VERSION_SEARCH.
   */
  private static final String ARG_NAME = "&name=%s";
  private static final String ARG_SET = "&set=%s";
  private static final String ARG_OFFSET = "&offset=%s";

  private DeckTutor() {
  }

  public static int getDetailLogoResourceId() {
    return R.id.detail_dtImage;
  }

  public static int getStoreCodeResourceId() {
    return R.string.storeCodeDT;
  }

  /**
   * A link stored on the item is preferred; a null or empty one falls back to the search link. The
   * cast accepts only WishlistItem.
   */
  public static String getLink(TCGWishlistItem tcgItem) {
    WishlistItem item = (WishlistItem) tcgItem;
    String stringUrl = item.getDtLink();
    if ((stringUrl == null) || (stringUrl.length() <= 0)) {
      stringUrl = String.format(DT_URL_LINK, item.getCardNameDT());
    }
    return stringUrl;
  }

  public static String getStringToMatch() {
    return DT_STRING_TO_MATCH;
  }

  /**
   * Fetches the home page with the caller's request headers and keeps every anchor whose href
   * contains "search/card/", turning its text into a new WishlistItem. Non-anchor elements that
   * match are only logged. Any failure returns the items collected so far.
   */
  public static List<WishlistItem> getTopCardList(Map<String, String> header) {
    List<WishlistItem> cardList = new ArrayList<WishlistItem>();
    try {
      String url = "http://decktutor.com/";
      Document document = URLUtils.getDocumentFromUrl(url, header, MTGWishlist.getAppContext());
      Elements aElements = document.getElementsByAttributeValueContaining("href","search/card/");
      LoggerMTGWishlist.debug("SellerList document: " + document);
      LoggerMTGWishlist.debug("SellerList size: " + aElements.size());
      for (Element aElement : aElements) {
        // Tag.toString() yields the tag name, so this comparison keeps only <a> elements.
        String aElementTag = aElement.tag().toString();
          if (aElementTag.equals("a")) {
          WishlistItem item = new WishlistItem(aElement.text());
          cardList.add(item);
        } else {
          LoggerMTGWishlist.debug("DT Element not A: " + aElement.tag());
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
   * Returns the parsed login response, or null when the body is empty. It also returns null
   * whenever the version search yields no results, even after a successful login. An IOException
   * returns whatever login response was parsed before it; Gson parse errors are runtime exceptions
   * and are not caught here.
   */
  public static DTLoginResponse login() {
    // POST to login
    
    DTLoginResponse responseObject = null;
    
    DTLoginRequest loginObj = new DTLoginRequest();
    loginObj.login = "";
    loginObj.password = "";
    Gson gson = new Gson();
    String json = gson.toJson(loginObj);
    LoggerMTGWishlist.debug("PostJson: " + json);

    try {
      String responseText = post(DT_API_ENDPOINT + API_LOGIN, json);
      LoggerMTGWishlist.debug("POST Response received");
      gson = new Gson();
      responseObject = gson.fromJson(responseText, DTLoginResponse.class);
      // errorMessage is checked before auth_token, so a response carrying both is logged as an
      // error.
      if (responseObject == null) {
        LoggerMTGWishlist.debug("POST empty response");
      } else if (!TextUtils.isEmpty(responseObject.errorMessage)) {
        LoggerMTGWishlist.debug("POST error: " + responseObject.errorMessage);
      } else if (!TextUtils.isEmpty(responseObject.auth_token)) {
        LoggerMTGWishlist.debug("POST auth_token received");
      } else {
        LoggerMTGWishlist.debug("POST unhandled error");
      }
      
      // API to get versions of the card
      InputStream is = MTGURLHelper.downloadUrl(DT_API_ENDPOINT + API_VERSION_SEARCH + "?game=mtg" + String.format(ARG_NAME, "tarmogoyf"));
      String versionResponse = TextUtils.getStringFromStream(is);
      LoggerMTGWishlist.debug("POST versionResponse: " + versionResponse);
      gson = new Gson();
      DTVersionResponse responseVersionObject = gson.fromJson(versionResponse, DTVersionResponse.class);
      if (responseVersionObject == null || responseVersionObject.results == null) {
        LoggerMTGWishlist.debug("POST versionResponse empty");
        return null;
      }
      
      // The insertion keeps the hash of the last listed version
      DTInsertion insertion = new DTInsertion();
      for (DTItem item : responseVersionObject.results.items) {
        LoggerMTGWishlist.debug("POST hash: " + item.hash);
        insertion.card = item.hash;
      }
      DTInsertionRequest insertionReq = new DTInsertionRequest();
      insertionReq.insertion = insertion;
      // The insertion JSON wraps the DTInsertion under the request object's insertion field.
      json = gson.toJson(insertionReq);
      LoggerMTGWishlist.debug("Post Insertion: " + post(DT_API_ENDPOINT + API_INSERTIONS, json));
    } catch (IOException e) {
      LoggerMTGWishlist.debug("PostError: " + e.getMessage(), e);
    }
    return responseObject;
  }
  
  /**
   * Sends the JSON body as a chunked POST (a chunk length of 0 selects the default size) and reads
   * the whole response as text. The finally block closes the output stream and disconnects even
   * when writing or reading throws, and the IOException still reaches the caller.
   */
  private static String post(String urlString, String json) throws IOException {
    URL url = new URL(urlString);
    HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
    urlConnection.setDoOutput(true);
    
    OutputStream out = null;
    String responseTxt;
    try {
      urlConnection.setDoOutput(true);
      urlConnection.setChunkedStreamingMode(0);
      urlConnection.setRequestMethod("POST");
      
      out = new BufferedOutputStream(urlConnection.getOutputStream());
      
      out.write(json.getBytes(), 0, json.length());
      out.flush();
      InputStream in = new BufferedInputStream(urlConnection.getInputStream());
      responseTxt = TextUtils.getStringFromStream(in);
    } finally {
      if (out != null) {
        out.close();
      }
      urlConnection.disconnect();
    }
    return responseTxt;
  }
  
  /**
   * Flattens every downloaded result page into CardHolders; the list is empty when the device is
   * offline, both arguments are empty, or the request fails.
   */
  public static List<CardHolder> getDTCardList(String cardName, String expansionSet) {
    List<CardHolder> returnList = new ArrayList<CardHolder>();
    List<DTVersionResponse> list = getDTResponse(cardName, expansionSet);
    for (DTVersionResponse versionResp : list) {
      returnList.addAll(getDTCardHoldersFromResponse(versionResp));
    }
    return returnList;
  }
  
  private static List<DTVersionResponse> getDTResponse(String cardName, String expansionSet) {
    String url = DT_API_ENDPOINT + API_VERSION_SEARCH;
    List<DTVersionResponse> responseList = new ArrayList<DTVersionResponse>();
    try {
      // At least one of name or set must be non-empty; with only a name, the url gains just the
      // encoded "&name=..." fragment.
      if (MTGURLHelper.isOnline() 
          && (!TextUtils.isEmpty(cardName) 
          || !TextUtils.isEmpty(expansionSet))) {
        if (!TextUtils.isEmpty(cardName)) {
          url += String.format(ARG_NAME, URLUtils.encodeUTF8(cardName));
        }
        if (!TextUtils.isEmpty(expansionSet)) {
          url += String.format(ARG_SET, URLUtils.encodeUTF8(expansionSet));
        }
        DTVersionResponse response = null;
        response = getDTResponseFromURL(url);
        if (response != null) {
          responseList.add(response);
        }
        // Follow the pages while there are more results
        while (response != null) {
          // If a page has no results object, the exception lands in the catch below and the pages
          // gathered so far are returned.
          if (response.results.to < response.results.total) {
            String newUrl = url + String.format(ARG_OFFSET, response.results.to);
            response = getDTResponseFromURL(newUrl);
            if (response != null) {
              responseList.add(response);
            }
          } else {
            break;
          }
        }
      }
    } catch (Exception e) {
      LoggerMTGWishlist.warning("Error getting DTResponse: " + e.getMessage(), e);
    }
    return responseList;
  }
  
  /**
   * Returns the parsed version response downloaded from the given url.
   * @param urlString url to download
   * @return the parsed response
   * @throws IOException 
   */
  private static DTVersionResponse getDTResponseFromURL(String urlString) throws IOException {
    InputStream is = MTGURLHelper.downloadUrl(urlString);
    String versionResponse = TextUtils.getStringFromStream(is);
    LoggerMTGWishlist.debug("POST versionResponse: " + versionResponse);
    Gson gson = new Gson();
    // Gson returns null for an empty body, and getDTResponse treats that as the end of paging.
    return gson.fromJson(versionResponse, DTVersionResponse.class);
  }
  
  /**
   * Resolves each item's expansion in order: by the new set code, then by the set name looked up
   * as an MKM code, then by a linear scan comparing the set code with each set's DT code. When
   * none match, the CardHolder is added without an expansion set.
   */
  private static List<CardHolder> getDTCardHoldersFromResponse(DTVersionResponse response) {
    List<CardHolder> returnList = new ArrayList<CardHolder>();
    WishlistCardsDataSource dataSource = WishlistCardsDataSource.getInstance(false);
    for (DTItem dtItem : response.results.items) {
      CardHolder item = new CardHolder();
      item.setArtist(dtItem.illustrator);
      item.setCardName(dtItem.name);
      item.setRarity(Rarity.getRarityFromDTDescription(dtItem.rarity).getRarityCode());
      ExpansionSetHolder exp = dataSource.getExpansionFromNewCode(dtItem.set.code);
      if (exp != null) {
        item.setExpansionSet(exp.getExpansionCode());
      } else {
        exp = dataSource.getExpansionFromMKMCode(dtItem.set.name);
        if (exp == null) {
          List<ExpansionSetHolder> expansionSets = dataSource.getExpansionSetsList();
          for (ExpansionSetHolder expansionSet : expansionSets) {
            if (dtItem.set.code.equals(expansionSet.getDTCode())) {
              item.setExpansionSet(expansionSet.getExpansionCode());
              // Only the first expansion set whose DT code matches is used.
              break;
            }
          }
        } else {
          item.setExpansionSet(exp.getExpansionCode());
        }
      }
      returnList.add(item);
    }
    return returnList;
  }
}
