/*
 * Supports the Cardmarket store. It builds a product search link for a wishlist item and finds a
 * seller's numeric id by fetching the user search page with jsoup and scanning its links. It also
 * holds URL templates, table column positions, condition and expansion names and price-string
 * helpers that subclasses share. The user lookup and the analytics link both depend on the
 * subclass's getContext. Failures during the lookup reach callers only as IOException.
 */
package com.brilara.tcgutils.stores.link;

import android.content.Context;

import com.brilara.exception.DeviceNotOnlineException;
import com.brilara.tcgutils.R;
import com.brilara.tcgutils.enums.TcgGames;
import com.brilara.tcgutils.model.TCGWishlistItem;
import com.brilara.tcgutils.utils.interfaces.TCGStoreMode;
import com.brilara.utils.CompatibilityUtils;
import com.brilara.utils.io.URLUtils;
import com.brilara.utils.log.UtilsLogger;

import java.io.IOException;

import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public abstract class TcgMagicCardMarket implements TCGStoreMode {

	private static final String TAG = TcgMagicCardMarket.class.getName();

	/**
	 * Appended as the referrer query value to every Cardmarket URL template below.
	 */
	protected static final String MKM_REFERRER = "SampleReferrer";
	protected static final String NOTES_SEPARATOR = " ";

	/**
	 * Placeholders in order: the game's link text, the user name and the results page number.
	 */
	protected static final String MKM_USER_CARD_LIST = "https://www.cardmarket.com/en/%s/Users/%s/Offers/Singles&resultsPage=%s&referrer=" + MKM_REFERRER;
	protected static final String MKM_TOP_ITEMS = "https://www.cardmarket.com/en/%s?referrer=" + MKM_REFERRER;

	private static final String MKM_CGI_SHOW_FRAME_URL = "https://www.cardmarket.com/en/%s/Products/Search?searchString=[%s]&referrer=" + MKM_REFERRER;
	private static final String MKM_USER_SEARCH = "https://www.cardmarket.com/en/%s/Users/%s?referrer=" + MKM_REFERRER;
	/**
	 * A user's link is recognised by this text in its href; the id is whatever follows the
	 * prefix's length.
	 */
	private static final String MKM_USER_HREF_PREFIX = "/?mainPage=showSellerChart&idInfoUser=";
	protected static final String WRAPPING_FUNCTION = "showMsgBox('";

	protected static final int COLUMN_INDEX_CARD_NAME = 2;
	protected static final int COLUMN_INDEX_CARD_SET = 3;
	protected static final int COLUMN_INDEX_CARD_RARITY = 4;
	protected static final int COLUMN_INDEX_CARD_LANGUAGE = 5;
	protected static final int COLUMN_INDEX_CARD_CONDITION = 6;
	protected static final int COLUMN_INDEX_CARD_SPECIAL = 7;
	protected static final int COLUMN_INDEX_CARD_COMMENTS = 8;
	protected static final int COLUMN_INDEX_CARD_PRICE = 9;
	protected static final int COLUMN_INDEX_CARD_QTY = 10;

	public static final String CONDITION_MINT = "Mint";
	public static final String CONDITION_NEAR_MINT = "Near Mint";
	public static final String CONDITION_EXCELLENT = "Excellent";
	public static final String CONDITION_LIGHT_PLAYED = "Light Played";
	public static final String CONDITION_PLAYED = "Played";
	public static final String CONDITION_POOR = "Poor";
	public static final String CONDITION_GOOD = "Good";

	/**
	 * Short codes paired with the full condition names above; Mint has no short code here.
	 */
	public static final String CONDITION_API_NEAR_MINT = "NM";
	public static final String CONDITION_API_GOOD = "GD";
	public static final String CONDITION_API_EXCELLENT = "EX";
	public static final String CONDITION_API_LIGHT_PLAYED = "LP";
	public static final String CONDITION_API_PLAYED = "PL";
	public static final String CONDITION_API_POOR = "PO";

	public final static String EXPANSION_SET_RELEASE = "Release Promos";
	public final static String EXPANSION_SET_PRE_RELEASE = "Prerelease Promos";
	public final static String EXPANSION_SET_BLACK_BORDER = "Foreign Black Bordered";
	public final static String EXPANSION_SET_WHITE_BORDER = "Foreign White Bordered";
	public final static String EXPANSION_SET_FOURTH = "Fourth Edition";
	/**
	 * Resolves to "Fourth Edition: Black Bordered".
	 */
	public final static String EXPANSION_SET_FOURTH_BB = EXPANSION_SET_FOURTH + ": Black Bordered";
	public static final String SPECIAL_FOIL = "Foil";
	public static final String SPECIAL_PLAYSET = "Playset";
	public static final String SPECIAL_SIGNED = "Signed";
	public static final String SPECIAL_ALTERED = "Altered";

	@Override
	public int getPreferenceKeyShowResId() {
		return R.string.key_preference_show_mkm;
	}

	@Override
	public int getLinearLayoutId() {
		return R.id.detailShowViewMKM;
	}

	@Override
	public int getSeparatorPortraitResId() {
		return R.id.detailSeparatorPortraitMKM;
	}

	@Override
	public String getLabel() {
		return "mkm";
	}

	@Override
	public int getDetailLogoResourceId() {
		return R.id.detail_mkmImage;
	}

	@Override
	public int getStoreCodeResourceId() {
		return R.string.storeCodeMKM;
	}

	@Override
	public int getDetailLogoDrawableId() {
		return R.drawable.ic_logo_magiccardmarket;
	}

	@Override
	public String getLink(final TCGWishlistItem wishlistItem) {
		final String gameName = wishlistItem.getGame().getMkmLinkText();

		// Every "%C6" in the Cardmarket card name is replaced with "%C3%A6" before it is placed
		// inside the square brackets of the search string. For example "X%C6Y" becomes "X%C3%A6Y".
		return String.format(MKM_CGI_SHOW_FRAME_URL, gameName, wishlistItem.getCardNameMagicCardMarket().replaceAll("%C6", "%C3%A6"));
	}

	@Override
	public String getLinkWithAnalytics(final TCGWishlistItem wishlistItem) {
		// Wraps the plain link built by getLink through URLUtils, which also receives the
		// subclass's Context.
		return URLUtils.getLinkWithAnalytics(getContext(), getLink(wishlistItem));
	}

	@Override
	public String getStringToMatch() {
		return MKM_STRING_TO_MATCH;
	}

	/**
	 * Declared after its use in getStringToMatch, which is fine for a static constant.
	 */
	private static final String MKM_STRING_TO_MATCH = "cardmarket";

	/**
	 * Looks up the cardmarket user id for a user name via the user search page.
	 * 
	 * @param username
	 *            User name to look up
	 * @return String that represents the user Id, empty if not found
	 * @throws IOException
	 */
	public String getUserIdFromUserName(final String username) throws IOException {
		// Uses the default game's link text rather than any item's game, and inserts the user name
		// as given, without encoding.
		final String mkmUrl = String.format(MKM_USER_SEARCH, TcgGames.getDefaultGame(getContext()).getMkmLinkText(), username);
		Document doc;
		try {
			UtilsLogger.debug(TAG, "getUserIdFromUserName: " + mkmUrl);
			doc = URLUtils.getDocumentFromUrl(mkmUrl, null, getContext());
			// Gathers every element whose href contains the user-link prefix; the name check
			// happens in the loop below.
			final Elements userNameLinks = doc.getElementsByAttributeValueContaining("href", MKM_USER_HREF_PREFIX);
			String userId = "";

			// Name comparison ignores case, and the loop never breaks, so if several links match,
			// the last one's id is returned; with none, the empty string stays.
			for (Element userNameLink : userNameLinks) {
				if (userNameLink.text().equalsIgnoreCase(username)) {
					final String href = userNameLink.attr("href");
					if (href.contains(MKM_USER_HREF_PREFIX)) {
						userId = href.substring(MKM_USER_HREF_PREFIX.length(), href.length());
					}
				}

			}

			return userId;

		} catch (DeviceNotOnlineException e) {
			// no network
			UtilsLogger.debug(TAG, "ImportMkm Device not online");
			throw new IOException("Device not online");
		} catch (IOException e) {
			UtilsLogger.debug(TAG, "ImportMkm IOException error " + e.getMessage(), e);
			throw e;
		} catch (Exception e) {
			UtilsLogger.warning(TAG, "ImportMkm Error gettingCardlistFromPage " + e.getMessage(), e);
			if (CompatibilityUtils.isIOExceptionAvailable()) {
				throw new IOException(e);
			} else {
				throw new IOException(e.getMessage());
			}
		}
	}

	protected abstract Context getContext();

	/**
	 * Drops the first five characters and the last one, then trims. Example: "abcde12,00X" gives
	 * "12,00". Input shorter than six characters throws StringIndexOutOfBoundsException.
	 */
	protected String getPriceWithoutPPU(final String price) {
		return price.substring(5, price.length() - 1).trim();
	}

	/**
	 * Drops only the final character, then trims. Example: "1,50€" gives "1,50"; an empty string
	 * throws.
	 */
	protected String removeCurrency(final String price) {
		return price.substring(0, price.length() - 1).trim();
	}

	@Override
	public void resetValue(TCGWishlistItem item, Double val) {
		item.resetMKMValues(val);
	}
}
