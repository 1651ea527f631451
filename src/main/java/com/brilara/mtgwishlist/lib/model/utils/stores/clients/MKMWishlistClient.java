/*
 * Moves wishlist data between the app's local wishlists and remote wants lists, and reads the
 * account's stock, through three API helpers created with the same token and secret. Reading goes
 * from a list name to its id, then resolves each want to a product or metaproduct through
 * marketPlaceApi. getWishlistItemFromProduct then fills in expansion, rarity, prices, version
 * notes, image and localized names. sendWishlist goes the other way: it finds or creates the
 * remote list, can empty it first, then pushes each local card as a product want, falls back to a
 * metaproduct want, and records each outcome in ImportExportResults.
 */
package com.brilara.mtgwishlist.lib.model.utils.stores.clients;

import com.brilara.exception.DeviceNotOnlineException;
import com.brilara.mtgwishlist.lib.MTGWishlist;
import com.brilara.mtgwishlist.lib.model.CardCondition;
import com.brilara.mtgwishlist.lib.model.ExpansionSetHolder;
import com.brilara.mtgwishlist.lib.model.Language;
import com.brilara.mtgwishlist.lib.model.StoreMode;
import com.brilara.mtgwishlist.lib.model.WishlistItem;
import com.brilara.mtgwishlist.lib.model.sql.WishlistCardsDataSource;
import com.brilara.mtgwishlist.lib.model.utils.stores.MagicCardMarket;
import com.brilara.tcgutils.enums.TcgGames;
import com.brilara.tcgutils.mkm.MagicCardMarketAPI;
import com.brilara.tcgutils.mkm.api.MarketPlace;
import com.brilara.tcgutils.mkm.api.WantsListAPI;
import com.brilara.tcgutils.mkm.entities.Article;
import com.brilara.tcgutils.mkm.entities.Game;
import com.brilara.tcgutils.mkm.entities.Localization;
import com.brilara.tcgutils.mkm.entities.Metaproduct;
import com.brilara.tcgutils.mkm.entities.Product;
import com.brilara.tcgutils.mkm.entities.Want;
import com.brilara.tcgutils.mkm.entities.WantsList;
import com.brilara.tcgutils.mkm.entities.WantsListMetaproduct;
import com.brilara.tcgutils.mkm.entities.WantsListProduct;
import com.brilara.tcgutils.mkm.exception.ElementNotFound;
import com.brilara.tcgutils.mkm.exception.InvalidURLExcepton;
import com.brilara.tcgutils.mkm.exception.MagicCardMarketMissingCredentials;
import com.brilara.tcgutils.mkm.impl.MarketPlaceImpl;
import com.brilara.tcgutils.mkm.impl.StockManagementImpl;
import com.brilara.tcgutils.mkm.impl.WantsListImpl;
import com.brilara.tcgutils.model.ImportExportResults;
import com.brilara.tcgutils.model.TCGCurrency;
import com.brilara.tcgutils.model.TCGWishlistItem;
import com.brilara.tcgutils.model.WishlistRow;
import com.brilara.utils.TextUtils;
import com.brilara.utils.log.UtilsLogger;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class MKMWishlistClient extends MagicCardMarketAPI {

	private static final String TAG = MKMWishlistClient.class.getName();

	/**
	 * wantsListApi handles the remote lists and their wants, marketPlaceApi handles product and
	 * metaproduct lookups, and stockApi reads the account's articles. All three are created in the
	 * constructor and never replaced.
	 */
	private WantsListAPI wantsListApi;

	private MarketPlace marketPlaceApi;  

	StockManagementImpl stockApi;

	/**
	 * The base class and all three helpers share the token, secret and application context. The
	 * declared MagicCardMarketMissingCredentials propagates to the caller.
	 */
	public MKMWishlistClient(String strAppToken, String strAppSecret) throws MagicCardMarketMissingCredentials{
		super(strAppToken,strAppSecret, MTGWishlist.getAppContext());
		this.wantsListApi = new WantsListImpl(strAppToken,strAppSecret, MTGWishlist.getAppContext());
		this.marketPlaceApi = new MarketPlaceImpl(strAppToken, strAppSecret, MTGWishlist.getAppContext());
		this.stockApi = new StockManagementImpl(strAppToken, strAppSecret, MTGWishlist.getAppContext());
	}

	/**
	 * Get the list of items compatible with WishlistItem for a given wishlist
	 */
	public List<WishlistItem> getWishlistItemsFromWishlistName(String strWishListName) throws InvalidURLExcepton{
		List<WishlistItem> items = new ArrayList<WishlistItem>();
		List<WantsList> wantsLists = wantsListApi.getWantLists();
		// Stays empty when no list name matches. The isEmpty check below then skips the second
		// request and returns an empty list.
		String idWantsList = "";
		for(WantsList wantsList : wantsLists){
			// Matching ignores case, and the first match wins. Unlike getWishlists, the list's
			// game is not checked here.
			if(strWishListName.equalsIgnoreCase(wantsList.name)){
				idWantsList = wantsList.idWantsList;
				break;
			}
		}
		if(!TextUtils.isEmpty(idWantsList)){
			List<Want> wantsListItems = wantsListApi.getWantsList(idWantsList);
			for(Want want : wantsListItems){
				// A want that cannot be resolved is logged and skipped, so the result can be
				// shorter than the remote list. The log shows the list id, not the want's id.
				try {
					items.add(getWishlistItemFromWant(want));
				} catch (ElementNotFound e) {
					UtilsLogger.debug(TAG, "MKM Want not found: " + idWantsList);
				}
			}
		}
		return items;
	}

	public List<WishlistRow> getWishlists() throws InvalidURLExcepton{
		List<WishlistRow> lstWishLists = new ArrayList<WishlistRow>();
		List<WantsList> wantsLists = wantsListApi.getWantLists();
		for(WantsList wantsList : wantsLists){
			// Only lists whose game id equals the default game's market id are returned. Lists
			// with no game are skipped.
			if(wantsList.game != null && TcgGames.getDefaultGame(MTGWishlist.getAppContext()).getMkmId().equals(wantsList.game.idGame)){
				WishlistRow wishlist = getWishlistFromWantsList(wantsList);
				lstWishLists.add(wishlist);
			}
		}
		return lstWishLists;
	}

	/**
	 * Reuses the local row with the same name when one exists, so its stored fields come with it.
	 * Otherwise it returns a new row with only the name set.
	 */
	public static WishlistRow getWishlistFromWantsList(WantsList wantsList){
		WishlistCardsDataSource dataSource = WishlistCardsDataSource.getInstance(false);
		WishlistRow wishlist = dataSource.getWishlistRowFromName(wantsList.name);
		if(wishlist == null){
			wishlist = new WishlistRow();
			wishlist.setName(wantsList.name);
		}
		return wishlist;
	}

	/**
	 * Metaproduct wants are checked before product wants. A want that is neither leaves item null
	 * and ends in ElementNotFound. The lookups may also throw ElementNotFound themselves.
	 */
	private WishlistItem getWishlistItemFromWant(Want want) throws ElementNotFound, InvalidURLExcepton{
		WishlistItem item = null;
		if(want.isMetaproduct()){
			Metaproduct product = marketPlaceApi.getMetaproduct(want.idMetaproduct); 
			item = getWishlistItemFromMetaproduct(product);
		}else if(want.isProduct()){
			Product product = marketPlaceApi.getProduct(want.idProduct);
			item = getWishlistItemFromProduct(product);
		}
		if(item != null){
			item.setAltered(TextUtils.parseBoolean(want.isAltered));
			item.setFoil(TextUtils.parseBoolean(want.isFoil));
			item.setSigned(TextUtils.parseBoolean(want.isSigned));
			
			// The quantity is set before the playset check below multiplies it. For example, count
			// 2 with isPlayset true gives 8.
			item.setQty(want.count);
			try{
				// A missing or non-numeric wishPrice throws here and is only logged, so the item
				// keeps its previous value. When a custom currency is configured, the price is
				// converted from the MKM store currency into it.
				double wishPrice = Double.valueOf(want.wishPrice);
				if(TCGCurrency.isCustomCurrencyNeeded()){
					wishPrice = TCGCurrency.getConvertedCurrency(MTGWishlist.getAppContext(), wishPrice, StoreMode.MKM.getCurrency(), TCGCurrency.getCustomCurrency(MTGWishlist.getAppContext()));
				}
				item.setValue(wishPrice);
			}catch(Exception ex){
				UtilsLogger.debug(TAG, "Error setting the value: " + ex.getMessage(), ex);
			}
			// Unlike getWishlistItemFromArticle, the price is not divided by 4 here, so the wish
			// price stays as given for the whole playset.
			if(TextUtils.parseBoolean(want.isPlayset)){
				item.setQty(item.getQty() * 4);
			}
			item.setCondition(CardCondition.getConditionFromMKMApiValue(want.minCondition));
			if(want.language != null){
				item.setLanguage(Language.getLanguageFromLanguageName(want.language.langName));
			}
		}else{
			throw new ElementNotFound("Want not found: " + want.idWant);
		}

		return item;
	}

	/**
	 * Starts with an item named from the metaproduct's own localized name. If the metaproduct
	 * lists any products, the first one's full details replace it. If that product is not found,
	 * or the list is empty, only the name-only item is returned.
	 */
	private WishlistItem getWishlistItemFromMetaproduct(Metaproduct metaproduct) throws InvalidURLExcepton{
		List<String> metaproducts = metaproduct.products;

		WishlistItem wishlistItem = new WishlistItem(MagicCardMarket.unescapeMKMString(metaproduct.localization.name));
		if(metaproducts.size() > 0){
			try {
				Product product = marketPlaceApi.getProduct(metaproducts.get(0));
				wishlistItem = getWishlistItemFromProduct(product);
			} catch (ElementNotFound e) {
				UtilsLogger.debug(TAG, "metaproduct not found: " + metaproduct.localization.name, e);
			}
		}
		return wishlistItem;
	}

	/**
	 * Creates a new item named from the product's localized name, then fills it through the
	 * two-argument overload.
	 */
	private WishlistItem getWishlistItemFromProduct(Product product){
		WishlistItem wishlistItem = new WishlistItem(MagicCardMarket.unescapeMKMString(product.localization.name));
		return getWishlistItemFromProduct(wishlistItem, product);
	}

	/**
	 * Fills the given item in place and returns the same reference, so callers that pass an
	 * existing item see it changed.
	 */
	private WishlistItem getWishlistItemFromProduct(WishlistItem wishlistItem, Product product){
		MagicCardMarket.setWishlistItemExpansion(product.expansionName, wishlistItem);
		MagicCardMarket.setRarity(wishlistItem, product.rarity);

		// A product that arrives without a price guide is fetched again by id. Any failure is only
		// logged, and the price fields are then left as they were.
		if(product.priceGuide == null){
			try{
				Product productPrices = marketPlaceApi.getProduct(product.idProduct);
				product.priceGuide = productPrices.priceGuide;
			}catch(Exception ex){
				UtilsLogger.debug("Error setting price guide for product: " + product);
			}
		}

		if(product.priceGuide != null){
			wishlistItem.setMkmLowPrice(product.priceGuide.LOW);
			wishlistItem.setMkmLowExPrice(product.priceGuide.LOWEX);
			wishlistItem.setMkmAvgPrice(product.priceGuide.AVG);
			wishlistItem.setMkmSellPrice(product.priceGuide.SELL);
			wishlistItem.setMkmLowFoilPrice(product.priceGuide.LOWFOIL);
			wishlistItem.setMkmEstimatedPrice(product.priceGuide.TREND);
		}
		// Copies the version text into notes. For "Forest (Version 2)", "version" starts at index
		// 8, and the substring stops one character before the end (17), dropping the closing
		// bracket to give "Version 2".
		if(product.localization.name.toLowerCase(Locale.US).contains("(version")){
			wishlistItem.setNotes(product.localization.name.substring(product.localization.name.toLowerCase(Locale.US).indexOf("version"), product.localization.name.length() - 1).trim());
		}

		String image = product.image;
		// Only the https scheme is prepended, so the link is complete only when image starts with
		// "//".
		if(!TextUtils.isEmptyTrim(image)){
			wishlistItem.setCardImageLink("https:" + image);
		}
		
		// Each name defaults to empty. A language with no entry therefore overwrites any localized
		// name already on a reused item.
		String nameEs = "";
		String nameFr = "";
		String nameDe = "";
		String nameIt = "";
		// Only language ids 2 to 5 are used, as the branches show. If the same id appears twice,
		// the later entry wins.
		for(Localization localization : product.names){
			if(localization.idLanguage.equals("2")){
				nameFr = localization.productName;
			}else if(localization.idLanguage.equals("4")){
				nameEs = localization.productName;
			}else if(localization.idLanguage.equals("3")){
				nameDe = localization.productName;
			}else if(localization.idLanguage.equals("5")){
				nameIt = localization.productName;
			}
		}
		
		wishlistItem.setCardNameEs(nameEs);
		wishlistItem.setCardNameFr(nameFr);
		wishlistItem.setCardNameDe(nameDe);
		wishlistItem.setCardNameIt(nameIt);

		return wishlistItem;
	}

	/**
	 * Searches products by the item's market name and returns the first candidate that passes the
	 * name, expansion and version filters. The given mkmItem itself is filled and returned rather
	 * than a copy. Throws ElementNotFound when no candidate passes.
	 */
	public WishlistItem getWishlistItemFromItem(WishlistItem mkmItem, ExpansionSetHolder expasion) throws InvalidURLExcepton, ElementNotFound{
		WishlistItem item = null;
		String cardNameMKM = mkmItem.getCardNameMagicCardMarketApi();
		String notes = mkmItem.getNotes();
		boolean isTwoFaceCard = mkmItem.isTwoFaceCard();
		
		//If basic land, search will probably find lots, make sure the the notes/version matches with product name
		boolean isBasicLandVersion = marketPlaceApi.isMkmBasicLand(cardNameMKM) && !TextUtils.isEmpty(notes);

		// The second argument is false for two-face cards, and only their names are compared
		// below.
		List<Product> products = marketPlaceApi.findProducts(cardNameMKM, !isTwoFaceCard);
		for(Product product : products){
			//Check name for equality if "//"
			String cardName = mkmItem.getCardName();
			if(isTwoFaceCard){
				// Both names are brought to the same form before comparing. "Fire/Ice" and
				// "Fire//Ice" both become "Fire // Ice", and runs of spaces collapse to one.
				cardName = (cardName.contains("//") ? cardName.replace("//", " // ") : cardName.replace("/", " // ")).replaceAll(" +", " ");
				
				// A product with no localized name compares as an empty name and so never matches
				// a non-empty card name.
				String productName = product.localization != null && product.localization.name != null ? product.localization.name : "";
				productName = (productName.contains("//") ? productName.replace("//", " // ") : productName.replace("/", " // ")).replaceAll(" +", " ");
				
				UtilsLogger.debug("MKM getWishlistItemFromItem: comparing [" + cardName + "] - [" + productName + "]");
				if(!cardName.equalsIgnoreCase(productName)){
					continue;
				}
			}
			// The expansion comparison ignores case, unlike getWantProduct, which needs an exact
			// match.
			if(!expasion.getMkmName().equalsIgnoreCase(product.expansionName)){
				UtilsLogger.debug("MKM product name doesn't match: " + expasion.getMkmName() + " - " + product.expansionName);
				continue;
			}
			UtilsLogger.debug("MKM product name exact: " + product.localization.name + " - " + product.expansionName);
			item = getWishlistItemFromProduct(mkmItem, product);
			//If Basic Landes, check for version on product name
			if(isBasicLandVersion){
				if(!product.localization.name.contains(notes)){
					continue;
				}
			}
			String image = product.image;
			if(isBasicLandVersion){
				if(!TextUtils.isEmptyTrim(image)){
					// Drops the image path's first character and appends the rest to the API host.
					// This sets the link on the same object that is returned.
					mkmItem.setCardImageLink("https://api.cardmarket.com" + image.substring(1, image.length()));
				}
			}
			break;
		}
		if(item == null){
			throw new ElementNotFound("Product not found: " + cardNameMKM);
		}
		return item;
	}

	/**
	 * Uses the first product from the search whose expansion name matches exactly. It copies
	 * quantity, condition, price, language and flags into the want as strings. Throws
	 * ElementNotFound when no product in that expansion is found.
	 */
	private WantsListProduct getWantProduct(WishlistItem wishlistItem, ExpansionSetHolder expasion) throws ElementNotFound, InvalidURLExcepton{
		WantsListProduct wantProd = null;
		List<Product> products = marketPlaceApi.findProducts(wishlistItem.getCardNameMagicCardMarketApi(), true);
		for(Product prod : products){

			if(expasion.getMkmName().equals(prod.expansionName)){
				wantProd = new WantsListProduct();
				wantProd.count = Integer.toString(wishlistItem.getQty());
				wantProd.idProduct = prod.idProduct;
				wantProd.minCondition = wishlistItem.getCondition().getCardConditionMKMApi();
				wantProd.wishPrice = Double.toString(wishlistItem.getValue());
				wantProd.idLanguage = wishlistItem.getLanguage().getMkmId();
				wantProd.isAltered = Boolean.toString(wishlistItem.isAltered());
				wantProd.isFoil = Boolean.toString(wishlistItem.isFoil());
				
				// Playset and first-edition are always sent as "false", whatever the local item
				// says.
				wantProd.isPlayset = "false";
				wantProd.isSigned = Boolean.toString(wishlistItem.isSigned());
				wantProd.isFirstEd = "false";
				break;
			}
		}
		if(wantProd == null){
			throw new ElementNotFound("WantProduct: " + wishlistItem.getCardName() + " exp: " + expasion.getNameEnglish());
		}
		return wantProd;
	}

	/**
	 * Builds the same fields as getWantProduct, but keyed by metaproduct id and with no expansion
	 * filter, so it can succeed where a product lookup failed. A lookup that finds nothing
	 * surfaces through findMetaproduct's declared ElementNotFound.
	 */
	private WantsListMetaproduct getWantMetaProduct(WishlistItem wishlistItem) throws ElementNotFound, InvalidURLExcepton{
		WantsListMetaproduct wantMetaprod = new WantsListMetaproduct();
		Metaproduct metaProd = marketPlaceApi.findMetaproduct(wishlistItem.getCardNameMagicCardMarketApi());
		wantMetaprod.count = Integer.toString(wishlistItem.getQty());
		wantMetaprod.idMetaproduct = metaProd.idMetaproduct;
		wantMetaprod.idLanguage = wishlistItem.getLanguage().getMkmId();
		wantMetaprod.isAltered = Boolean.toString(wishlistItem.isAltered());
		wantMetaprod.isFoil = Boolean.toString(wishlistItem.isFoil());
		wantMetaprod.isPlayset = "false";
		wantMetaprod.isSigned = Boolean.toString(wishlistItem.isSigned());
		wantMetaprod.isFirstEd = "false";
		wantMetaprod.minCondition = wishlistItem.getCondition().getCardConditionMKMApi();
		wantMetaprod.wishPrice = Double.toString(wishlistItem.getValue());
		return wantMetaprod;
	}

	public ImportExportResults sendWishlist(WishlistRow wantsListToSend, boolean importAsProducts, boolean deleteWantsList) 
			throws DeviceNotOnlineException, IOException, InvalidURLExcepton{
		String wishlistName = wantsListToSend.getName();
		ImportExportResults importExportResults = new ImportExportResults();
		List<WantsList> wantsLists = wantsListApi.getWantLists();
		WantsList existingWantsList = null;
		// The name match here is exact and case-sensitive, unlike the case-insensitive match in
		// getWishlistItemsFromWishlistName.
		for(WantsList wantsList : wantsLists){
			if(wishlistName.equals(wantsList.name)){
				existingWantsList = wantsList;
				break;
			}
		}
		String gameMTG = TcgGames.getDefaultGame(MTGWishlist.getAppContext()).getMkmId();
		// An existing list for the default game is kept. With deleteWantsList set, each of its
		// wants is removed, one request per want, before the new cards are added.
		if(existingWantsList != null && existingWantsList.game != null && gameMTG.equals(existingWantsList.game.idGame)){
			if(deleteWantsList){
				List<Want> wantsListItems = wantsListApi.getWantsList(existingWantsList.idWantsList);
				for(Want want : wantsListItems){
					UtilsLogger.debug(TAG, "MKM Removing want " + want.idWant);
					wantsListApi.removeWant(existingWantsList, want);
				}
			}
		}else{
			Game game = new Game();
			game.idGame = gameMTG;
			// A same-named list that belongs to another game gets a new list with "MTG" appended,
			// so "Trades" becomes "TradesMTG". When no list exists, the name is used as it is.
			String newWishlistName = existingWantsList != null && existingWantsList.game != null && !gameMTG.equals(existingWantsList.game.idGame) ? wishlistName + "MTG" : wishlistName;  
			existingWantsList = wantsListApi.createWantsList(game, newWishlistName);
		}

		// Skips all cards when createWantsList returns no list, leaving the results empty.
		if(existingWantsList != null){
			WishlistCardsDataSource dataSource = WishlistCardsDataSource.getInstance(false);
			List<TCGWishlistItem> lstCards = dataSource.getWishlistCardsFromWishlistRowId(wantsListToSend.getId());
			for(TCGWishlistItem mwsItem : lstCards){
				// The cast requires every stored card to be a WishlistItem. Anything else throws
				// ClassCastException out of this method.
				WishlistItem mkmItem = (WishlistItem) mwsItem;
				boolean exported = false;
				if(importAsProducts){
					// Looks up the expansion from the card's stored code, so the product want can
					// be matched against the expansion's market name.
					ExpansionSetHolder expasion = dataSource.getExpansionFromMWSCode(mkmItem.getExpansion());
					try{
						// If the product path fails, either exception falls through to the
						// metaproduct path below. The card is counted once as processed, or as
						// errored only when the metaproduct path also fails.
						WantsListProduct wantProduct = getWantProduct(mkmItem, expasion);
						wantsListApi.addToWantsList(existingWantsList, wantProduct);
						importExportResults.addProcessedItem(mkmItem);
						exported = true;
					}catch(ElementNotFound ex){
						//Log error
						UtilsLogger.debug(TAG, "MKM Product not found " + ex.getMessage(), ex);
					} catch (InvalidURLExcepton ex) {
						UtilsLogger.debug(TAG, "MKM MetaProduct not found " + ex.getMessage(), ex);
					}
				}
				if(!importAsProducts || !exported){
					try{
						WantsListMetaproduct wantMetaProduct = getWantMetaProduct(mkmItem);
						wantsListApi.addToWantsList(existingWantsList, wantMetaProduct);
						importExportResults.addProcessedItem(mkmItem);
					}catch(ElementNotFound ex){
						importExportResults.addErroredItem(mkmItem);
						//Log error
						UtilsLogger.debug(TAG, "MKM MetaProduct not found " + ex.getMessage(), ex);
					} catch (InvalidURLExcepton ex) {
						importExportResults.addErroredItem(mkmItem);
						UtilsLogger.debug(TAG, "MKM MetaProduct not found " + ex.getMessage(), ex);
					}
				}
			}
		}
		return importExportResults;
	}



	public List<WishlistItem> getSellsStock(int maxresults) 
			throws DeviceNotOnlineException, InvalidURLExcepton{
		
		// Fetches at most maxresults articles. Articles that cannot be resolved are logged and
		// left out. InvalidURLExcepton propagates and discards the whole result.
		List<Article> articles = this.stockApi.getStock(maxresults);
		List<WishlistItem> lstProducts = new ArrayList<WishlistItem>();
		for(Article article : articles){
			try {
				lstProducts.add(getWishlistItemFromArticle(article));
			} catch (ElementNotFound e) {
				UtilsLogger.warning(TAG, "MKM Article not found: " + e.getMessage(), e);
			}
		}
		
		return lstProducts;
	}
	
	/**
	 * Converts a stock article the same way getWishlistItemFromWant converts a want. It also
	 * appends the article comments to the notes and uses the article's price as the value.
	 */
	private WishlistItem getWishlistItemFromArticle(Article article) throws ElementNotFound, InvalidURLExcepton{
		Product product = marketPlaceApi.getProduct(article.idProduct);
		WishlistItem item = getWishlistItemFromProduct(product);
		if(item == null){
			throw new ElementNotFound("Null product for " + article.idProduct);
		}
		
		item.addNotes(article.comments);
		item.setAltered(TextUtils.parseBoolean(article.isAltered));
		item.setFoil(TextUtils.parseBoolean(article.isFoil));
		item.setSigned(TextUtils.parseBoolean(article.isSigned));
		
		// The quantity and price are set first, so the playset branch below works on them.
		item.setQty(article.count);
		try{
			// A price that fails to parse leaves the value unchanged. A parsed price is converted
			// into the custom currency when one is needed.
			double wishPrice = Double.valueOf(article.price);
			if(TCGCurrency.isCustomCurrencyNeeded()){
				wishPrice = TCGCurrency.getConvertedCurrency(MTGWishlist.getAppContext(), wishPrice, StoreMode.MKM.getCurrency(), TCGCurrency.getCustomCurrency(MTGWishlist.getAppContext()));
			}
			item.setValue(wishPrice);
		}catch(Exception ex){
			UtilsLogger.debug(TAG, "Error setting the value: " + ex.getMessage(), ex);
		}
		// A playset is shown as single cards: quantity times 4 and value divided by 4. For
		// example, count 1 at 10.0 becomes quantity 4 at 2.5, with "Playset" added to the notes.
		if(TextUtils.parseBoolean(article.isPlayset)){
			item.setQty(item.getQty() * 4);
			item.setValue(item.getValue() / 4.0);
			item.addNotes("Playset");
		}
		// Condition and language are mapped from the article's own fields. The language is kept as
		// it was when the article has none.
		item.setCondition(CardCondition.getConditionFromMKMApiValue(article.condition));
		if(article.language != null){
			item.setLanguage(Language.getLanguageFromLanguageName(article.language.languageName));
		}
		return item;
	}

}
