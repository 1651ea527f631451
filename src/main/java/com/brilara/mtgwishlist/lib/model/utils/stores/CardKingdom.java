/*
 * Runs the Card Kingdom store mode. It keeps a gzip price file in app-private storage, downloads
 * it as base64 text from a cloud function, and reads it with a streaming JSON reader to fill a
 * wishlist card's prices and stock by edition and foil. checkFile deletes the file when the store
 * is hidden and refreshes it when the stored date is outdated. setValues opens the file through
 * getCardKingdomInputStream, which downloads it if it is absent, then keeps only rows for the
 * card's name via createFromJSON and copies the rows for the card's edition. The class also builds
 * search and bulk checkout links and fills the detail view from the stored values.
 */
package com.brilara.mtgwishlist.lib.model.utils.stores;

import static com.brilara.mtgwishlist.lib.model.utils.log.LoggerMTGWishlist.debug;
import static com.brilara.mtgwishlist.lib.model.utils.log.LoggerMTGWishlist.error;
import static com.brilara.mtgwishlist.lib.model.utils.log.LoggerMTGWishlist.warning;

import android.app.Activity;
import android.content.Context;
import android.util.Base64;
import android.view.View;
import android.widget.TextView;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.brilara.mtgwishlist.lib.MTGWishlist;
import com.brilara.mtgwishlist.lib.R;
import com.brilara.mtgwishlist.lib.model.ExpansionSetHolder;
import com.brilara.mtgwishlist.lib.model.StoreMode;
import com.brilara.mtgwishlist.lib.model.WishlistItem;
import com.brilara.mtgwishlist.lib.model.json.cardkingdom.Data;
import com.brilara.mtgwishlist.lib.model.json.cardkingdom.DataItem;
import com.brilara.mtgwishlist.lib.model.utils.FormatTypeUtils;
import com.brilara.mtgwishlist.lib.model.utils.FragmentUtils;
import com.brilara.mtgwishlist.lib.model.utils.MTGURLHelper;
import com.brilara.mtgwishlist.lib.model.utils.MTGWishlistPreferenceUtils;
import com.brilara.mtgwishlist.lib.model.utils.stores.clients.CardKingdomCloudFactory;
import com.brilara.tcgutils.model.TCGExpansionSetHolder;
import com.brilara.tcgutils.model.TCGWishlistItem;
import com.brilara.tcgutils.utils.interfaces.TCGStoreMode;
import com.brilara.utils.TextUtils;
import com.brilara.utils.io.IOUtils;
import com.brilara.utils.io.URLUtils;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.EOFException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.zip.GZIPInputStream;

public final class CardKingdom implements TCGStoreMode {
	
	private static final String CARDKINGDOM_LOCAL_FILENAME = "cardkingdom_singles_prices.json";
	private static final String CARDKINGDOM_LOCAL_ZIP_FILENAME = "cardkingdom.gz";
	private static final String CARDKINGDOM_FILE_LOCATION = "";
	
	/**
	 * Placeholders in order: encoded card name as filter, partner key, partner args.
	 */
	private static final String CARD_KINGDOM_SEARCH_LINK = "http://www.cardkingdom.com/catalog/search?filter[name]=%s&partner=%s&partner_args=%s&utm_source=mtgwishlist&utm_medium=affiliate&utm_campaign=mtgwishlist";
	/**
	 * Placeholders in order: partner key, partner args, then the URL-encoded card list as
	 * parameter c.
	 */
	private static final String CHECKOUT_URL = "https://www.cardkingdom.com/builder?submit=1&partner=%s&partner_args=%s&c=%s&autofill_lp=1&std_only=0&NM=1&EX=1&VG=1&G=1&utm_source=mtgwishlist&utm_medium=affiliate&utm_campaign=mtgwishlist";
	private static final String CARD_KINGDOM_PARTNER_KEY = "mtgwishlist";
	private static final String CARD_KINGDOM_ANALYTICS_PARAMS = "&utm_source=mtgwishlist&utm_medium=affiliate&utm_campaign=mtgwishlist";
	
	private static final String CARD_KINGDOM_PARTNER_CHECKOUT = "checkout";
	private static final String CARD_KINGDOM_STRING_TO_MATCH = "cardkingdom";
	
	/**
	 * A hidden store has its file deleted so stale prices are not kept; otherwise the download
	 * runs only when the preferences report the file as outdated. Any failure becomes a warning,
	 * so the caller never sees an exception.
	 */
	@Override
	public void checkFile() {
		try {
			if (!StoreMode.CARDKINGDOM.isDisplayed())
				MTGWishlist.getAppContext().deleteFile(CARDKINGDOM_LOCAL_ZIP_FILENAME);
			else if (MTGWishlistPreferenceUtils.isCardKingdomFileOutdated())
				downloadFile();
		} catch (Exception e) {
			warning("Error checking CardKingdom file: " + e.getMessage(), e);
		}
	}
	
	
	/**
	 * Blocking call to the cloud function; the returned text is the base64 form of the gzip file
	 * that downloadFile saves.
	 */
	private static String getBase64FileAwsLambda() {
		debug("getBase64FileAwsLambda start");
		String result = new CardKingdomCloudFactory().getFunctionInstance().cardKingdomJsonRetrieval();
		debug("getBase64FileAwsLambda end");
		return result;
	}
	
	/**
	 * Overwrites the private zip file with the freshly decoded payload and records the file date
	 * only after the copy finishes. On OutOfMemoryError the date is still recorded, so checkFile
	 * does not try again until the date is outdated once more. Other failures leave the date
	 * unchanged, so the next checkFile retries.
	 */
	public static void downloadFile() {
		debug("Downloading CardKingdom file: " + CARDKINGDOM_LOCAL_ZIP_FILENAME);
		InputStream in = null;
		FileOutputStream out = null;
		try {
			String b64 = getBase64FileAwsLambda();
			// The whole payload is held in memory twice, first as the string and then as the
			// decoded bytes.
			byte[] decoded = Base64.decode(b64, Base64.DEFAULT);
			in = new ByteArrayInputStream(decoded);
			out = MTGWishlist.getAppContext().openFileOutput(CARDKINGDOM_LOCAL_ZIP_FILENAME, Context.MODE_PRIVATE);			
			IOUtils.copy(in, out);
			MTGWishlistPreferenceUtils.setCardKingdomFileDate();
			debug("Downloaded CardKingdom file: " + CARDKINGDOM_LOCAL_ZIP_FILENAME);
		} catch (Throwable e) {
			if (e instanceof OutOfMemoryError) {
				System.gc();
				MTGWishlistPreferenceUtils.setCardKingdomFileDate();
			} else {
				warning("Error copying CardKingdom file: " + e.getMessage(), e);
			}
		} finally {
			// Both streams are closed whether or not the copy succeeded.
			IOUtils.closeSilently(in);
			IOUtils.closeSilently(out);
		}	
	}
	
	/**
	 * Makes sure the file exists, downloading it if absent, then opens it as gzip. If the download
	 * failed, openFileInput throws an IOException to the caller. A truncated or empty file fails
	 * on the gzip header with EOFException; the file is then deleted so the next call downloads it
	 * again.
	 */
	private static InputStream getCardKingdomInputStream() throws IOException {
		InputStream stream;
		List<String> listFiles = Arrays.asList(MTGWishlist.getAppContext().fileList());
		if (listFiles == null || !listFiles.contains(CARDKINGDOM_LOCAL_ZIP_FILENAME)) {
			downloadFile();
		} else 
			debug("CardKingdom file already existing: " + CARDKINGDOM_LOCAL_ZIP_FILENAME);
		
		try {
			stream = new GZIPInputStream(MTGWishlist.getAppContext().openFileInput(CARDKINGDOM_LOCAL_ZIP_FILENAME));
		} catch (EOFException eof) {
			debug("CardKingdom deleting: " + CARDKINGDOM_LOCAL_ZIP_FILENAME + " length: " + CARDKINGDOM_LOCAL_ZIP_FILENAME.length(), eof);
			MTGWishlist.getAppContext().deleteFile(CARDKINGDOM_LOCAL_ZIP_FILENAME);
			throw new IOException("CardKingdom file not found: " + CARDKINGDOM_LOCAL_ZIP_FILENAME);
		}
		return stream;
	}
	
	/**
	 * Expects a top-level object and reads only its "data" array, skipping every other member
	 * whole. Items are kept when their name equals cardName ignoring case. Example: "data" holding
	 * names "Shock" and "Opt" with cardName "shock" keeps one item. A null "data" gives an empty
	 * list. Any parse error is logged and the items collected so far are returned.
	 */
	public static Data createFromJSON(JsonReader reader, String cardName) {
		Data data = new Data();
		data.dataItems = new ArrayList<DataItem>();
		
		try {
			reader.beginObject();		
		    while (reader.hasNext()) {
		      String name = reader.nextName();
		      // A null "data" value takes the skipValue branch, which consumes the null.
		      boolean isNull = reader.peek() == JsonToken.NULL;
		      if (name.equals("data") && !isNull) {
		    	  reader.beginArray();
		    	  
		    	  while (reader.hasNext()) {
		    		  DataItem dataItem = getDataItemFromJSONReader(reader);
		    		  if (cardName.equalsIgnoreCase(dataItem.name))
		    			  data.dataItems.add(dataItem);
		    	  }
		    	  reader.endArray();
		      } else {
		    	  reader.skipValue();
		      }
		    }
		    reader.endObject();
		} catch (Exception e) {
		    error("Error on CardKingdom createFromJSON: " + e.getMessage(), e);
		}
		
		return data;    
	}
	
	/**
	 * A null array element is consumed and returns an empty item. Only whitelisted names
	 * with string or number values are kept. Numbers are read with nextInt, so a fractional price
	 * makes it throw.
	 */
	private static DataItem getDataItemFromJSONReader(JsonReader reader) throws IOException {
		DataItem dataItem = new DataItem();
		boolean isNull = reader.peek() == JsonToken.NULL;
		if (!isNull) {
			reader.beginObject();
			while (reader.hasNext()) {
				String name = reader.nextName();
				JsonToken jsonToken = reader.peek();
				
				// Names outside DataItem.validNames, and values that are objects, arrays, booleans
				// or null, are skipped whole so the reader stays on the next name.
				boolean validName = DataItem.validNames.contains(name);
				if (validName && jsonToken == JsonToken.STRING) {
					dataItem.setValue(name, reader.nextString());
				} else if (validName && jsonToken == JsonToken.NUMBER) {
					// The number is stored as its decimal string because setValue takes strings.
					dataItem.setValue(name, Integer.toString(reader.nextInt()));
				} else {
					reader.skipValue();
				}
			}
			reader.endObject();
		} else {
			reader.nextNull();
		}
		return dataItem;
	}
	
	/**
	 * Builds one "qty name" line per item, URL-encodes the list and opens the builder page.
	 * Example: 4 Shock and 1 Opt become "4 Shock\n1 Opt\n", encoded as "4+Shock%0A1+Opt%0A". Every
	 * item must be a WishlistItem, because of the cast below.
	 */
	@Override
	public void checkout(Activity detailActivity, List<TCGWishlistItem> listWishlistItem) {
		String links = "";
		for (TCGWishlistItem item: listWishlistItem) {
			WishlistItem card = (WishlistItem) item;
			links = links + item.getQty() + " " + card.getCardNameCardKingdom() + "\n";
		}
		
		try {
			// If encoding fails, the error is logged and the raw unencoded text goes into the URL.
			links = URLEncoder.encode(links, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			error("CardKingdom Encoding Error: " + e.getMessage(), e);
		}
		String cardKingdomURL = String.format(Locale.US, CHECKOUT_URL, CARD_KINGDOM_PARTNER_KEY, CARD_KINGDOM_PARTNER_CHECKOUT, links);
		MTGURLHelper.openLink(detailActivity, cardKingdomURL);
	}
	
	
	@Override
	public int getDetailLogoResourceId() {
		return R.id.detail_cardKingdomImage;
	}

	@Override
	public int getStoreCodeResourceId() {
		return R.string.storeCodeCardKingdom;
	}

	@Override
	public int getDetailLogoDrawableId() {
		return R.drawable.ic_logo_cardkingdom;
	}

	@Override
	public String getLink(TCGWishlistItem card) {
		// The encoded name is used twice: as the search filter and as the partner args.
		return String.format(Locale.US, CARD_KINGDOM_SEARCH_LINK, card.getCardNameEncodedUTF8(), CARD_KINGDOM_PARTNER_KEY, card.getCardNameEncodedUTF8());
	}
	
	@Override
	public String getLinkWithAnalytics(TCGWishlistItem card) {
		return URLUtils.getLinkWithAnalytics(MTGWishlist.getAppContext(), getLink(card));
	}
	
	@Override
	public int getSeparatorPortraitResId() {
		return R.id.detailSeparatorPortraitCardKingdom;
	}
	
	/**
	 * Does nothing while the store is hidden. Otherwise it resets the card's values to 0.00 first,
	 * so a card missing from the file shows zeros. For each row whose edition matches the
	 * expansion's Card Kingdom description (ignoring case), is_foil "false" fills the regular
	 * fields and "true" fills the foil fields; rows with any other is_foil value are ignored. Each
	 * field is set only when its text parses, and a later row for the same edition and finish
	 * overwrites an earlier one.
	 */
	@Override
	public void setValues(TCGWishlistItem item, TCGExpansionSetHolder set) {
		WishlistItem card = (WishlistItem) item;
		ExpansionSetHolder expansion = (ExpansionSetHolder) set;
		InputStream stream = null;
		
		if (!StoreMode.CARDKINGDOM.isDisplayed())
			return;
		
		card.resetCardKingdomValues(0.00);
		
		try {
			stream = getCardKingdomInputStream();
			JsonReader jsonReader = new JsonReader(new BufferedReader(new InputStreamReader(stream)));
			// Name filtering happens while parsing, so only this card's rows are held in memory.
			Data data = createFromJSON(jsonReader, card.getCardNameCardKingdom());
			
			for (DataItem dataItem: data.dataItems) {
				debug("CardKingdom setStoreValues: " + expansion.getCardKingdomDescription() + " - " + dataItem.edition);
				if (expansion.getCardKingdomDescription().equalsIgnoreCase(dataItem.edition)) {
					if ("false".equals(dataItem.is_foil)) {
						int quantity;
						if (TextUtils.isDouble(dataItem.price_retail))
							card.setCardKingdomPrice(Double.valueOf(dataItem.price_retail));
						if (TextUtils.isDouble(dataItem.price_buy))
							card.setCardKingdomPriceSell(Double.valueOf(dataItem.price_buy));
						if (TextUtils.isInteger(dataItem.qty_retail)) {
							quantity = Integer.valueOf(dataItem.qty_retail);
							card.setCardKingdomQty(quantity);
						}
						if (TextUtils.isInteger(dataItem.qty_buying)) {
							quantity = Integer.valueOf(dataItem.qty_buying);
							card.setCardKingdomQtySell(quantity);
						}
					} else if ("true".equals(dataItem.is_foil)) {
						if (TextUtils.isDouble(dataItem.price_retail))
							card.setCardKingdomPriceFoil(Double.valueOf(dataItem.price_retail));
						if (TextUtils.isDouble(dataItem.price_buy))
							card.setCardKingdomPriceFoilSell(Double.valueOf(dataItem.price_buy));
						
						int quantity;
						if (TextUtils.isInteger(dataItem.qty_retail)) {
							quantity = Integer.valueOf(dataItem.qty_retail);
							card.setCardKingdomQtyFoil(quantity);
						}
						if (TextUtils.isInteger(dataItem.qty_buying)) {
							quantity = Integer.valueOf(dataItem.qty_buying);
							card.setCardKingdomQtySellFoil(quantity);
						}
					}
				}
			}
		} catch (IOException e) {
			error("Error on CardKingdom setStoreValues: " + e.getMessage(), e);
		} finally {
			// Runs even when parsing fails, so the file handle is always released.
			IOUtils.closeSilently(stream);
		}
	}
	
	@Override
	public void resetValue(TCGWishlistItem item, Double value) {
		WishlistItem card = (WishlistItem) item;
		card.resetCardKingdomValues(value);
	}
	
	@Override
	public int getPreferenceKeyShowResId() {
		return R.string.key_preference_show_cardkingdom;
	}
	
	@Override
	public int getLinearLayoutId() {
		return R.id.detailShowViewCardKingdom;
	}
	
	/**
	 * A foil card with a positive foil price returns that price; otherwise the regular price is
	 * returned. Example: a foil card with foil price 0 and regular price 2.5 returns 2.5.
	 */
	@Override
	public double getPreferredValue(TCGWishlistItem item, boolean cheapest) {
		WishlistItem card = (WishlistItem) item;
	    double cardKingdomPriceFoil = 0.00;
	    if (card.isFoil()) {
	        cardKingdomPriceFoil = card.getCardKingdomPriceFoil();
	    }
	        
		return card.isFoil() && cardKingdomPriceFoil > 0 ? cardKingdomPriceFoil : card.getCardKingdomPrice();
	}
	
	@Override
	public void updateActualWishlistView(View vStore, TCGWishlistItem item) {
		// Each price is passed only when its matching quantity is positive; otherwise -1.0 is
		// passed in its place. The regular price is always written, while the foil and buy values
		// go to FragmentUtils together with their rows.
		WishlistItem card = (WishlistItem) item;
		double value;
		((TextView) vStore.findViewById(R.id.detailCardKingdomPrice)).setText(FormatTypeUtils.getValueWithCurrency(card.getCardKingdomQty() > 0 ? card.getCardKingdomPrice() : -1.0, StoreMode.CARDKINGDOM));
		value = card.getCardKingdomQtyFoil() > 0 ? card.getCardKingdomPriceFoil() : -1.0;
        FragmentUtils.setViewVisibilityBasedOnValue((TextView) vStore.findViewById(R.id.detailCardKingdomFoilPrice), vStore.findViewById(R.id.detailCardKingdomFoilRow), value, StoreMode.CARDKINGDOM); 
        value = card.getCardKingdomQtySell() > 0 ? card.getCardKingdomPriceSell() : -1.0;
        FragmentUtils.setViewVisibilityBasedOnValue((TextView) vStore.findViewById(R.id.detailCardKingdomBuyPrice), vStore.findViewById(R.id.detailCardKingdomBuyPriceRow), value, StoreMode.CARDKINGDOM); 
		value = card.getCardKingdomQtySellFoil() > 0 ? card.getCardKingdomPriceFoilSell() : -1.0;
		FragmentUtils.setViewVisibilityBasedOnValue((TextView) vStore.findViewById(R.id.detailCardKingdomBuyFoilPrice), vStore.findViewById(R.id.detailCardKingdomBuyPriceFoilRow), value, StoreMode.CARDKINGDOM);
	}
	
	/**
	 * Short store label "ck".
	 */
	@Override
	public String getLabel() {
		return "ck";
	}

	/**
	 * Text "cardkingdom" returned as this store's match string.
	 */
	@Override
	public String getStringToMatch() {
		return CARD_KINGDOM_STRING_TO_MATCH;
	}
	
	
}
