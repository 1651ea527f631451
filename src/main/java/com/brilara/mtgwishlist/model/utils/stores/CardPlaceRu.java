/*
 * Keeps a cached zip of the store's XML product feed in app-private storage and scans it for
 * entries that match one wishlist card, writing prices, languages and a product id onto that item.
 * checkFile and downloadFile manage the cache: they delete it when the store is hidden, and
 * otherwise refresh it when a stored date says it is outdated. setStoreValues opens the feed's XML
 * entry through getCardplaceInputStream, collects matching records with parseXML and
 * isNameMatching, then spreads them over the item's two language slots. getLink builds either a
 * product page URL or a search URL on the Russian or English site.
 */
package com.brilara.mtgwishlist.model.utils.stores;

import android.content.Context;

import com.brilara.mtgwishlist.MTGWishlist;
import com.brilara.mtgwishlist.R;
import com.brilara.mtgwishlist.model.ExpansionSetHolder;
import com.brilara.mtgwishlist.model.StoreMode;
import com.brilara.mtgwishlist.model.WishlistItem;
import com.brilara.mtgwishlist.model.utils.MTGURLHelper;
import com.brilara.mtgwishlist.model.utils.MTGWishlistPreferenceUtils;
import com.brilara.mtgwishlist.model.utils.log.LoggerMTGWishlist;
import com.brilara.tcgutils.model.TCGWishlistItem;
import com.brilara.utils.TextUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.apache.commons.io.IOUtils;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

//http://cardplace.ru/static/xml/mtggoods.zip
public class CardPlaceRu {
	
	private static final String CARDPLACE_XML_FILENAME = "mtggoods.xml", CARDPLACE_STRING_TO_MATCH = "cardplace";
	private static final String CARDPLACE_LOCAL_FILENAME = "cardplace.zip";
	private static final String CARDPLACE_ZIPFILE_LOCATION = "http://cardplace.ru/static/xml/mtggoods.zip";

	private static final String ENGLISH_SEARCH_URL = "http://www.eng.cardplace.ru/directory/new_search/%s/all/0";
	private static final String RUSSIAN_SEARCH_URL = "http://www.cardplace.ru/directory/new_search/%s/all/0";
	private static final String RUSSIAN_URL = "http://www.cardplace.ru/";
	private static final String ENGLISH_URL = "http://www.eng.cardplace.ru/";
	private static final String ENGLISH_ID_URL = "http://www.eng.cardplace.ru/full_description/%s/";
	private static final String RUSSIAN_ID_URL = "http://www.cardplace.ru/full_description/%s/";
	
	private static final String LANGUAGE_RU = "670";
	private static final String LANGUAGE_EN = "677";
	
	private CardPlaceRu () {}
	
	public static int getDetailLogoResourceId() {
		return R.id.detail_cardplaceImage;
	}
	
	public static int getStoreCodeResourceId(){
		return R.string.storeCodeCardPlaceRu;
	}

	public static String getLink(TCGWishlistItem tcgItem) {
		WishlistItem item = (WishlistItem) tcgItem;
		// The English site is the default; the Russian templates are used only when the app's
		// locale string equals the Russian locale string.
		String link, id = item.getCardplaceId(), baseUrl = ENGLISH_ID_URL;
		Context c = MTGWishlist.getAppContext();
		String locale = c.getString(R.string.locale);
		String localeRu = c.getString(R.string.locale_ru);
		// With no stored product id, the link falls back to a name search on the site.
		if (TextUtils.isEmpty(id)){
			if (localeRu.equals(locale)) {
				baseUrl = RUSSIAN_SEARCH_URL;
			} else {
				baseUrl = ENGLISH_SEARCH_URL;
			}
			link = String.format(Locale.US, baseUrl, item.getCardNameEncodedUTF8());
		} else {
			if (localeRu.equals(locale)) {
				baseUrl = RUSSIAN_ID_URL;
			}
			link = String.format(Locale.US, baseUrl, item.getCardplaceId());
		}
		return link;
	}

	public static String getStringToMatch() {
		return CARDPLACE_STRING_TO_MATCH;
	}
	
	/**
	 * Returns an empty string for a null or empty code, Russian for "670", English for "677", and
	 * the foreign-language label for any other non-empty code.
	 */
	public static String getLocalizedLanguageFromCode(String code){
		String localized = "";
		if (!TextUtils.isEmpty(code)){
			int l = R.string.languageForeign;
			if (LANGUAGE_RU.equals(code)){
				l = R.string.languageRussian;
			}else if (LANGUAGE_EN.equals(code)){
				l = R.string.languageEnglish;
			}
			localized = MTGWishlist.getAppContext().getString(l);
		}
		return localized;
	}
	
	public static void checkFile(){
		// Any failure here is logged and swallowed, so callers never see an exception from the
		// cache check.
		try {
			if (!StoreMode.CARDPLACERU.isDisplayed()){
				MTGWishlist.getAppContext().deleteFile(CARDPLACE_LOCAL_FILENAME);
			}else{
				if (MTGWishlistPreferenceUtils.isCardplaceFileOutdated()){
					downloadFile();
				}
			}
		} catch (Exception e) {
			LoggerMTGWishlist.warning("Error checking cardplace file: " 
					+ e.getMessage(), e);
		}
	}
	
	public static void downloadFile(){
		LoggerMTGWishlist.debug("Downloading file: " + CARDPLACE_ZIPFILE_LOCATION);
		try {
			Context c = MTGWishlist.getAppContext();
			// Mode 0 opens the private file for overwrite, so a new download replaces the old zip;
			// the date is recorded only after the copy returns.
			IOUtils.copy(
					MTGURLHelper.downloadUrl(CARDPLACE_ZIPFILE_LOCATION), 
					c.openFileOutput(CARDPLACE_LOCAL_FILENAME, 0));
			MTGWishlistPreferenceUtils.setCardplaceFileDate();
		} catch (Throwable e) {
			// On OutOfMemoryError the date is still recorded, just as on success; any other
			// failure is logged and leaves the date unchanged.
			if (e instanceof OutOfMemoryError) {
				System.gc();
				MTGWishlistPreferenceUtils.setCardplaceFileDate();
			} else {
				LoggerMTGWishlist.warning("Error copying cardplace file: " 
						+ e.getMessage(), e);
			}
		}
	}
	
	private static InputStream getCardplaceInputStream() throws IOException{
		// Open an InputStream positioned at the xml entry inside the zip.
		Context c = MTGWishlist.getAppContext();
		InputStream inputStream;
		// The zip is downloaded only if it is absent from the app's file list; an outdated file is
		// left to checkFile.
		String[] fileList = c.fileList();
		List<String> list = Arrays.asList(fileList);
		if (list != null 
				&& list.contains(CARDPLACE_LOCAL_FILENAME)) {
			LoggerMTGWishlist.debug("Cardplace file already existing: " + CARDPLACE_LOCAL_FILENAME);
		} else {
			downloadFile();
		}
		ZipInputStream inzip = 
				new ZipInputStream(MTGWishlist.getAppContext().openFileInput(CARDPLACE_LOCAL_FILENAME));
		boolean gotCardplaceFile = false;
		ZipEntry zipEntry;
		String filename;
		inputStream = null;
		// The ZipInputStream itself is returned once it is positioned at the mtggoods.xml entry,
		// so reads give only that entry's bytes and closing it closes the whole zip.
		while ((zipEntry = inzip.getNextEntry()) != null) {
			filename = zipEntry.getName();
			if (CARDPLACE_XML_FILENAME.equals(filename)){
				gotCardplaceFile = true;
				LoggerMTGWishlist.debug("cardplace file found");
				inputStream = inzip;
				break;
			}
		}
		// If no entry has that name, null is returned and setStoreValues turns that into the -2
		// reset.
		if (!gotCardplaceFile) {
			LoggerMTGWishlist.debug("No cardplace file found, downloading");
		}
		return inputStream;
	}

	public static void setStoreValues(WishlistItem item, ExpansionSetHolder setHolder) {
		InputStream inputStream = null;
		// Clearing to 0 first means values from an earlier run never survive a later lookup.
		item.resetCardplaceValues(0);
		
		try {
			XmlPullParserFactory pullParserFactory; 
			pullParserFactory = XmlPullParserFactory.newInstance();
			XmlPullParser parser = pullParserFactory.newPullParser();
			inputStream = getCardplaceInputStream();
			if (inputStream == null) {
				item.resetCardplaceValues(-2);
				LoggerMTGWishlist.debug("Empty cardplace inputStream");
				return;
			}
			
			// Encoding is passed as null so the parser picks it from the XML declaration or its
			// default.
			parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
			parser.setInput(inputStream, null);
			ArrayList<CardPlaceItem> list = parseXML(parser, item, setHolder);
			if (list != null && list.size() > 0){
				boolean isFoil;
				String lang1 = "", lang2 = "";
				// The first non-empty language seen takes slot 1 and the next different one takes
				// slot 2. A third language fills no slot, and records with an empty language are
				// skipped. For example, records (en, non-foil, 10), (ru, non-foil, 8), (en, foil,
				// 30) give price1=10, price2=8 and foil1=30.
				for (CardPlaceItem i : list){
					// A foil value above 0 marks a foil record; a non-numeric foil or price throws
					// NumberFormatException, which the catch below turns into the -2 reset.
					isFoil = Integer.parseInt(i.foil) > 0;
					if (!TextUtils.isEmpty(i.language)){
						if (TextUtils.isEmpty(lang1)){
							lang1 = i.language;
							item.setCardplaceLanguage1(lang1);
						}else if (TextUtils.isEmpty(lang2) && !lang1.equals(i.language)){
							lang2 = i.language;
							item.setCardplaceLanguage2(lang2);
						}
						if (isFoil){
							//foil price
							if (i.language.equals(lang1)){
								item.setCardplaceFoil1(Double.parseDouble(i.price));
							}else if (i.language.equals(lang2)){
								item.setCardplaceFoil2(Double.parseDouble(i.price));
							}
							// The product id comes from the last record whose foil kind matches
							// the item's own foil flag.
							if (item.isFoil()){
								item.setCardplaceId(i.good_id);
							}
						}else{
							if (i.language.equals(lang1)){
								item.setCardplacePrice1(Double.parseDouble(i.price));
							}else if (i.language.equals(lang2)){
								item.setCardplacePrice2(Double.parseDouble(i.price));
							}
							if (!item.isFoil()){
								item.setCardplaceId(i.good_id);
							}
						}
					}
				}
			} else {
				// -4 marks a readable feed with no match, while -2 marks a read or parse failure.
				item.resetCardplaceValues(-4);
			LoggerMTGWishlist.debug("No cardplace results");
			}
		} catch (Exception e) {
			item.resetCardplaceValues(-2);
			LoggerMTGWishlist.warning("cardplace parsing error: " + e.getMessage(), e);
		}finally{
			com.brilara.utils.io.IOUtils.closeSilently(inputStream);
		}
	}
	
	/**
	 * Builds one CardPlaceItem per item element and keeps those that isNameMatching accepts when
	 * the element closes. Child tags seen before any item element are ignored because
	 * currentProduct is still null.
	 */
	private static ArrayList<CardPlaceItem> parseXML(XmlPullParser parser, WishlistItem item, ExpansionSetHolder exp) throws XmlPullParserException, IOException {
		ArrayList<CardPlaceItem> products = new ArrayList<CardPlaceItem>();
		int eventType = parser.getEventType();
		CardPlaceItem currentProduct = null;

		while (eventType != XmlPullParser.END_DOCUMENT){
			String name = null;
			switch (eventType){
				case XmlPullParser.START_TAG:
					name = parser.getName();
					
					if (name.equals("item")){
						currentProduct = new CardPlaceItem();
					} else if (currentProduct != null){
						if (name.equals("title_en")){
							currentProduct.title_en = parser.nextText();
						} else if (name.equals("good_id")){
							currentProduct.good_id = parser.nextText();
						} else if (name.equals("short_set")){
							currentProduct.short_set = parser.nextText();
							//end parsing if not expansion set you're looking for
							if (products.size() > 0 && !exp.getCardplaceCode().equals(currentProduct.short_set)){return products;}
						} else if (name.equals("language")){
							currentProduct.language = parser.nextText();
						} else if (name.equals("foil")){
							currentProduct.foil = parser.nextText();
						} else if (name.equals("price")){
							currentProduct.price = parser.nextText();
						}
					}
					break;
	                case XmlPullParser.END_TAG:
	                	//keep the finished item if name and expansion set match
	                 if (parser.getName().equalsIgnoreCase("item") && currentProduct != null){
	                	 // Only the closing tag adds an item, so every child field has been read
	                	 // before the match test.
	                	 if (isNameMatching(currentProduct, item, exp)) {
	                		 products.add(currentProduct);
	                	 }
	                 }
			}
			eventType = parser.next();
		}
		return products;
	}

	static class CardPlaceItem {
		String title_en;
		String good_id;
		String short_set;
		String language;
		String foil;
		String price;
	}

	/**
	 * True only when the title and set code are both non-empty, the title starts with the card's
	 * store name, and the set code equals the set's store code exactly. A prefix test means a
	 * title such as "Shock Trooper" also matches the name "Shock".
	 */
	private static boolean isNameMatching(CardPlaceItem cardPlaceItem,
			WishlistItem wishlistItem, ExpansionSetHolder exp) {
		boolean handledString = false;
		if (!TextUtils.isEmpty(cardPlaceItem.title_en) && !TextUtils.isEmpty(cardPlaceItem.short_set)){
			if (cardPlaceItem.title_en.startsWith(wishlistItem.getCardNameCardplace())){
				if (exp.getCardplaceCode().equals(cardPlaceItem.short_set)){
					handledString = true;
				}else{
					LoggerMTGWishlist.debug("Cardplace name matches, but expansionSet no: " + cardPlaceItem.short_set);
				}
			} 
		}
		return handledString;
	}
}
