/*
 * Scrapes the ChannelFireball store search page for a wishlist card and writes its cheapest and
 * most expensive normal and foil offers, with conditions and links, back onto the WishlistItem.
 * fillCHFData is the entry point: getCHFEntryListFromCardName fetches and parses the page into
 * CHFEntry objects, and handleCHFList matches them by card name and expansion before calling the
 * item's setters. Failures are recorded on the card instead of being thrown, except
 * DeviceNotOnlineException. getLink builds a product URL from stored links or falls back to the
 * search URL.
 */
package com.brilara.mtgwishlist.model.utils.stores;

import com.brilara.exception.DeviceNotOnlineException;
import com.brilara.mtgwishlist.R;
import com.brilara.mtgwishlist.model.ExpansionSetHolder;
import com.brilara.mtgwishlist.model.StoreMode;
import com.brilara.mtgwishlist.model.WishlistItem;
import com.brilara.mtgwishlist.model.utils.MTGURLHelper;
import com.brilara.mtgwishlist.model.utils.log.LoggerMTGWishlist;
import com.brilara.tcgutils.model.TCGWishlistItem;
import com.brilara.tcgutils.model.utils.TCGFormatTypeUtils;
import com.brilara.utils.TextUtils;

import java.io.IOException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class ChannelFireball {
	public static final String CHF_EMPTY_CONDITION = "empty_condition";
	private static final String CHF_STRING_TO_MATCH = "store.channelfireball";
	private static final String CHF_START_URL = "http://store.channelfireball.com";
	private static final String CHF_URL = CHF_START_URL + "/products/search?q=%s&section=store";
	private static final String ATTRIBUTE_NAME_CLASS = "class";
	private static final String ATTRIBUTE_VALUE_INFO_ROW = "info-row";
	private static final String ATTRIBUTE_VALUE_MAIN_INFO = "main-info";
	private static final String ATTRIBUTE_VALUE_TITLE = "title";
	private static final String TAG_NAME_ARTICLE = "article";
	private static final String ATTRIBUTE_VALUE_PRICING = "pricing";
	private static final String ENGLISH_LANGUAGE = "English";
	private static final String ATTRIBUTE_NAME_HREF = "href";
	private static final String ATTRIBUTE_VALUE_SINGLES = "singles";
	private static final String ATTRIBUTE_VALUE_PRODUCT = "product";
	private static final String TITLE_VALUE_FOIL = " - foil";


	private ChannelFireball() {
	}


	public static int getDetailLogoResourceId() {
		return R.id.detail_chfImage;
	}
	
	
	public static int getStoreCodeResourceId() {
		return R.string.storeCodeCHF;
	}
	
	
	/**
	 * Prefers the stored foil link for a foil item when one is set, otherwise uses the normal
	 * link. A relative link is made absolute: "/products/1" or "products/1" both become
	 * CHF_START_URL + "/products/1". A null or empty link falls back to the search URL built from
	 * the card's CHF name.
	 */
	public static String getLink(TCGWishlistItem tcgItem) {
		WishlistItem item = (WishlistItem) tcgItem;
		String link;
		if (item.isFoil() && !TextUtils.isEmpty(item.getChfFoilLink()))
			link = item.getChfFoilLink();
		else
			link = item.getChfNormalLink();
		
		
		if (link!=null && link.length()>0 && !link.startsWith(CHF_START_URL)) {
			if (link.startsWith("/"))
				link = CHF_START_URL + link;
			else
				link = CHF_START_URL + "/" + link;
		}
		
		if (link==null || link.length()<=0)
			link = String.format(Locale.US, CHF_URL, item.getCardNameCHF());
		
		return link;
	}


	public static String getStringToMatch() {
		return CHF_STRING_TO_MATCH;
	}


	/**
	 * An empty or null list resets CHF values with -4, and so does a non-empty list in which no
	 * entry matches. An entry matches when its title starts with the lowercased card name, or, for
	 * double cards, contains the left-side name. The text after the matched name must then overlap
	 * the expansion's CHF description in either direction. For example, the title "tarmogoyf
	 * future sight" with the name "tarmogoyf" leaves "future sight" for that comparison, after
	 * cleanString.
	 */
	private static void handleCHFList(List<CHFEntry> listCHF,
			WishlistItem card, ExpansionSetHolder expansionSet) {
		if (listCHF == null || listCHF.size() == 0) {
			card.resetCHFValues(-4D);
		} else {

			boolean cardFound = false;
			// Both a normal and a foil entry can match, so the reset must not run again for the
			// second one and wipe what the first wrote. A later matching entry of the same foil
			// type still overwrites the earlier one's values.
			boolean chfValuesReset = false;
			for (CHFEntry entry : listCHF) {
				String cardName = card.getCardName().toLowerCase(Locale.US);
				if (entry.title.startsWith(cardName) || (card.isDoubleCard() && entry.title.contains(card.getCardNameTwoFaceLeftSide().toLowerCase(Locale.US)))) {
					String matchedName = entry.title.startsWith(cardName) ? cardName : card.getCardNameTwoFaceLeftSide().toLowerCase(Locale.US);
					String tempExp = MTGURLHelper.cleanString(entry.title.substring(entry.title.indexOf(matchedName) + matchedName.length(), entry.title.length()).trim());
					String expansionLower = MTGURLHelper.cleanString(expansionSet.getChannelFireballLowerDescription().toLowerCase(Locale.US));
					if (expansionLower.contains(tempExp) || tempExp.contains(expansionLower)) {
						cardFound = true;
						List<CHFEntry.CHFMainInfo> stateList = entry.stateList;
						if (stateList.size() > 0) {
							// Clears earlier CHF values once, before the first matching entry's prices are written.
							if (!chfValuesReset) {
								card.resetCHFValues();
								chfValuesReset = true;
							}
							// Strict < and > keep the earliest row on ties. When all rows share
							// one price, cheapest and expensive stay the same object, and the
							// expensive slot is then filled with CHF_EMPTY_CONDITION and 0.
							CHFEntry.CHFMainInfo cheapest = stateList.get(0);
							CHFEntry.CHFMainInfo expensive = stateList.get(0);
							for (CHFEntry.CHFMainInfo mainInfo : stateList) {
								double price = TCGFormatTypeUtils.setDoubleField(mainInfo.price);
								if (price < TCGFormatTypeUtils.setDoubleField(cheapest.price))
									cheapest = mainInfo;

								if (price > TCGFormatTypeUtils.setDoubleField(expensive.price))
									expensive = mainInfo;
							}


							//Language is only appended to the condition when it isn't English
							String cheapLanguage = getLanguage(cheapest.language);
							String expensiveLanguage = getLanguage(expensive.language);
							String cheapCondition;
							String expensiveCondition;

							if (isEnglishCondition(cheapLanguage))
								cheapCondition = cheapest.condition;
							else
								cheapCondition = cheapest.condition + ", " + cheapLanguage;

							if (isEnglishCondition(expensiveLanguage))
								expensiveCondition = expensive.condition;
							else
								expensiveCondition = expensive.condition + ", " + expensiveLanguage;
							//Foil
							if (entry.foil) {
								card.setChfFoilLink(entry.link);
								card.setChfFoilCheapCondition(cheapCondition);
								card.setChfFoilCheapPrice(TCGFormatTypeUtils.setDoubleField(cheapest.price));

								if (cheapest != expensive) {
									card.setChfFoilExpensiveCondition(expensiveCondition);
									card.setChfFoilExpensivePrice(TCGFormatTypeUtils.setDoubleField(expensive.price));
								} else {
									card.setChfFoilExpensiveCondition(ChannelFireball.CHF_EMPTY_CONDITION);
									card.setChfFoilExpensivePrice(0D);
								}

							}
							//Normal
							else {
								card.setChfNormalLink(entry.link);
								card.setChfNormalCheapCondition(cheapCondition);
								card.setChfNormalCheapPrice(TCGFormatTypeUtils.setDoubleField(cheapest.price));

								if (cheapest != expensive) {
									card.setChfNormalExpensiveCondition(expensiveCondition);
									card.setChfNormalExpensivePrice(TCGFormatTypeUtils.setDoubleField(expensive.price));
								} else {
									card.setChfNormalExpensiveCondition(ChannelFireball.CHF_EMPTY_CONDITION);
									card.setChfNormalExpensivePrice(0D);
								}
							}
						}
					}
				}

			}

			if (!cardFound)
				card.resetValues(-4D, StoreMode.CHF);
		}
	}
	
	
	/**
	 * Keeps only the last space-separated word. For example, "Near Mint English" gives "English".
	 * A string with no space, or whose only space is at index 0, is returned unchanged, and null
	 * passes through.
	 */
	private static String getLanguage(String language) {
		if (language!=null && language.length()!=0) {
			int lastIndex = language.lastIndexOf(" ");
			if (lastIndex>0) {
				language = language.substring(lastIndex, language.length()).trim();
			}
		}	
		return language;
	}


	/**
	 * A DeviceNotOnlineException goes to the caller. An IOException or any other exception during
	 * fetch or matching is logged and resets the CHF values with -2, so callers only have to
	 * handle the offline case.
	 */
	public static void fillCHFData(WishlistItem card, ExpansionSetHolder expansionSet) throws DeviceNotOnlineException {
		List<CHFEntry> list;
		try {
			list = getCHFEntryListFromCardName(card);
			handleCHFList(list, card, expansionSet);
		} catch (DeviceNotOnlineException dnoe) {
			throw dnoe;
		} catch (IOException ioe) {
			LoggerMTGWishlist.debug("IOException filling CHF: " + ioe.getLocalizedMessage());
			card.resetCHFValues(-2D);
		} catch (Exception e) {
			LoggerMTGWishlist.warning("Error filling CHF: " + e.getMessage(), e);
			card.resetCHFValues(-2D);
		}

	}


	/**
	 * Null, empty or "English" (in any case) all count as English, so no language suffix is added
	 * to the condition.
	 */
	private static boolean isEnglishCondition(String language) {
		return language == null || language.length() == 0
				|| language.equalsIgnoreCase(ENGLISH_LANGUAGE);
	}

	//<editor-fold desc="***** CHFEntry class *****">

	protected static class CHFEntry {
		boolean foil;
		String title;
		String link;
		List<CHFMainInfo> stateList = new ArrayList<CHFMainInfo>();

		protected static class CHFMainInfo {
			String condition;
			/**
			 * Kept as page text with its first character stripped, and parsed into a double only
			 * when compared or stored.
			 */
			String price;
			String language;
		}
	}
	//</editor-fold desc="***** CHFEntry class *****">


	private static List<CHFEntry> getCHFEntryListFromCardName(WishlistItem card) throws DeviceNotOnlineException, IOException {
		Document doc = null;
		List<CHFEntry> list = new ArrayList<CHFEntry>();

		try {
			doc = MTGURLHelper.getDocumentFromUrl(String.format(CHF_URL, card.getCardNameCHF()));
		} catch (IOException e) {
			if (e instanceof SocketTimeoutException
					|| e instanceof SocketException) {
				if (MTGURLHelper.isOnline()) {
					try {
						doc = MTGURLHelper.getDocumentFromUrl(String.format(CHF_URL, card.getCardNameCHF()));
					} catch (IOException e2) {
						throw e2;
					}
				} else {
					throw e;
				}
			} else {
				throw e;
			}
		}

		if (doc != null) {
			Elements articleList = doc.getElementsByTag(TAG_NAME_ARTICLE);
			// Only articles whose class attribute contains "product" are parsed. Each one becomes
			// a CHFEntry even when it has no title, link or info rows.
			for (int i = 0; i < articleList.size(); i++) {
				Element article = articleList.get(i);
				article.className();
				String classAttribute = article.attr(ATTRIBUTE_NAME_CLASS);
				if (!classAttribute.contains(ATTRIBUTE_VALUE_PRODUCT))
					continue;


				CHFEntry tempEntry = new CHFEntry();
				LoggerMTGWishlist.debug("CHF Article(" + i + ")");

				//getting title
				Elements titles = article.getElementsByAttributeValueContaining(ATTRIBUTE_NAME_CLASS, ATTRIBUTE_VALUE_TITLE);
				if (titles.size() > 0) {
					String tempTitle = titles.get(0).text().toLowerCase(Locale.ENGLISH);
					if (tempTitle.contains(TITLE_VALUE_FOIL)) {
						tempEntry.foil = true;
						tempTitle = tempTitle.replaceAll(TITLE_VALUE_FOIL, "");
					} else
						tempEntry.foil = false;
					tempEntry.title = tempTitle;
					LoggerMTGWishlist.debug("CHF Title:" + tempEntry.title);
				}
				//Getting link
				Elements links = article.getElementsByTag("a");
				// Every anchor whose href contains "singles" is checked, so the last such anchor
				// in the article becomes the entry's link.
				for (int j = 0; j < links.size(); j++) {
					if (links.get(j).attr(ATTRIBUTE_NAME_HREF).contains(ATTRIBUTE_VALUE_SINGLES)) {
						LoggerMTGWishlist.debug("CHF Link(" + j + "): " + links.get(j).attr(ATTRIBUTE_NAME_HREF) + " - " + links.get(j).text());
						tempEntry.link = links.get(j).attr(ATTRIBUTE_NAME_HREF);
					}
				}
				//getting condition, language & price
				Elements infos = article.getElementsByAttributeValueContaining(ATTRIBUTE_NAME_CLASS, ATTRIBUTE_VALUE_INFO_ROW);
				for (int k = 0; k < infos.size(); k++) {
					CHFEntry.CHFMainInfo infoItem = new CHFEntry.CHFMainInfo();
					Element info = infos.get(k);
					//condition & language
					Elements mainInfo = info.getElementsByAttributeValueContaining(ATTRIBUTE_NAME_CLASS, ATTRIBUTE_VALUE_MAIN_INFO);
					if (mainInfo.size() > 0) {
						// Text like "English, Near Mint" puts the first part into language and the
						// second into condition. Text without a comma becomes the condition, and
						// the language defaults to English.
						String[] splitString = mainInfo.get(0).text().split(",");
						if (splitString.length >= 2) {
							infoItem.condition = splitString[1].trim();
							infoItem.language = splitString[0].trim();
						} else {
							infoItem.condition = mainInfo.get(0).text();
							infoItem.language = ENGLISH_LANGUAGE;
						}
						LoggerMTGWishlist.debug("CHF Info Row (" + k + ")MainInfo (condition): " + infoItem.condition +
								" CHF MainInfo (language): " + infoItem.language);
					}
					//price
					Elements prices = info.getElementsByAttributeValueContaining(ATTRIBUTE_NAME_CLASS, ATTRIBUTE_VALUE_PRICING);
					if (prices.size() > 0) {
						String tempString = prices.get(0).text();
						if (!TextUtils.isEmpty(tempString))
							tempString = tempString.substring(1);
						infoItem.price = tempString;
						LoggerMTGWishlist.debug("CHF Price: " + tempString);
					}

					tempEntry.stateList.add(infoItem);
				}

				list.add(tempEntry);
			}
		}


		return list;
	}
}
