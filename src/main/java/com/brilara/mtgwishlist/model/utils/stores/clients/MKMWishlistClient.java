/*
 * Bridges the app's local wishlists and the card market's wants lists, stock and product catalogue
 * through three API helpers that share one token and secret. Reading runs from a want or stock
 * article, through a product or metaproduct lookup, to a WishlistItem. Along the way, prices are
 * converted from the market currency into a custom currency when one is needed, and playsets are
 * expanded to four copies. Writing runs the other way in sendWishlist, which finds or creates the
 * remote wants list, optionally clears it, then adds each local card as a product entry or,
 * failing that, a metaproduct entry. Products and expansions are matched by name text, so lookups
 * depend on names agreeing on both sides.
 */
package com.brilara.mtgwishlist.model.utils.stores.clients;

import com.brilara.exception.DeviceNotOnlineException;
import com.brilara.mtgwishlist.MTGWishlist;
import com.brilara.mtgwishlist.model.CardCondition;
import com.brilara.mtgwishlist.model.ExpansionSetHolder;
import com.brilara.mtgwishlist.model.Language;
import com.brilara.mtgwishlist.model.StoreMode;
import com.brilara.mtgwishlist.model.WishlistItem;
import com.brilara.mtgwishlist.model.sql.WishlistCardsDataSource;
import com.brilara.mtgwishlist.model.utils.stores.MagicCardMarket;
import com.brilara.tcgutils.enums.TcgGames;
import com.brilara.tcgutils.mkm.MagicCardMarketAPI;
import com.brilara.tcgutils.mkm.api.MarketPlace;
import com.brilara.tcgutils.mkm.api.WantsListAPI;
import com.brilara.tcgutils.mkm.entities.Article;
import com.brilara.tcgutils.mkm.entities.Game;
import com.brilara.tcgutils.mkm.entities.Metaproduct;
import com.brilara.tcgutils.mkm.entities.Name;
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
     * Used to list wants lists, read their wants, create lists and add or remove wants.
     */
    private WantsListAPI wantsListApi;

    /**
     * Catalogue lookups: single products, metaproducts, name searches and the basic-land check.
     */
    private MarketPlace marketPlaceApi;

    /**
     * Source of the user's stock articles read by getSellsStock.
     */
    StockManagementImpl stockApi;

    /**
     * All three helpers get the same token, secret and application context as the base API, so
     * they act with one set of credentials.
     */
    public MKMWishlistClient(String appToken, String appSecret)
            throws MagicCardMarketMissingCredentials {
        super(appToken, appSecret, MTGWishlist.getAppContext());
        wantsListApi = new WantsListImpl(appToken, appSecret,
                MTGWishlist.getAppContext());
        marketPlaceApi = new MarketPlaceImpl(appToken, appSecret,
                MTGWishlist.getAppContext());
        stockApi = new StockManagementImpl(appToken, appSecret,
                MTGWishlist.getAppContext());
    }

    /**
     * Takes the first wants list whose name matches ignoring case and turns each of its wants into
     * a WishlistItem; an unknown name gives an empty list rather than an error.
     */
    public List<WishlistItem> getWishlistItemsFromWishlistName(
            String wishlistName) throws InvalidURLExcepton {
        List<WishlistItem> returnList = new ArrayList<WishlistItem>();
        String wantListId = "";
        List<WantsList> wantsLists = wantsListApi.getWantLists();
        for (WantsList wantsList : wantsLists) {
            if (wishlistName.equalsIgnoreCase(wantsList.name)) {
                wantListId = wantsList.idWantsList;
                break;
            }
        }
        if (TextUtils.isEmpty(wantListId)) {
            return returnList;
        }
        List<Want> wants = wantsListApi.getWantsList(wantListId);
        for (Want want : wants) {
            // A want whose product cannot be resolved is logged and skipped, so the result can be
            // shorter than the remote list.
            try {
                WishlistItem item = getWishlistItemFromWant(want);
                returnList.add(item);
            } catch (ElementNotFound e) {
                UtilsLogger.debug(TAG, "MKM Want not found: " + wantListId);
            }
        }
        return returnList;
    }

    /**
     * Keeps only lists tagged with the default game's market id; lists with no game are skipped.
     */
    public List<WishlistRow> getWishlists() throws InvalidURLExcepton {
        List<WishlistRow> returnList = new ArrayList<WishlistRow>();
        for (WantsList wantsList : wantsListApi.getWantLists()) {
            if (wantsList.game != null && TcgGames.getDefaultGame(MTGWishlist.getAppContext()).getMkmId()
                    .equals(wantsList.game.idGame))
                returnList.add(getWishlistFromWantsList(wantsList));
        }
        return returnList;
    }

    /**
     * Reuses the locally stored row with the same name so its stored data carries over; otherwise
     * returns a new row holding only the name, which is not saved here.
     */
    public static WishlistRow getWishlistFromWantsList(WantsList wantsList) {
        WishlistRow row = WishlistCardsDataSource.getInstance(false)
                .getWishlistRowFromName(wantsList.name);
        if (row == null) {
            row = new WishlistRow();
            row.setName(wantsList.name);
        }
        return row;
    }

    /**
     * Resolves the want's metaproduct or product in the catalogue, then lays the want's own flags,
     * quantity, price, condition and language over the catalogue data. A want that is neither
     * kind, or whose lookup gives no item, raises ElementNotFound.
     */
    private WishlistItem getWishlistItemFromWant(Want want)
            throws ElementNotFound, InvalidURLExcepton {
        WishlistItem item = null;
        if (want.isMetaproduct()) {
            item = getWishlistItemFromMetaproduct(marketPlaceApi.getMetaproduct(want.idMetaproduct));
        } else if (want.isProduct()) {
            item = getWishlistItemFromProduct(marketPlaceApi.getProduct(want.idProduct));
        }
        if (item == null) {
            throw new ElementNotFound("Want not found: " + want.idWant);
        }
        item.setAltered(TextUtils.parseBoolean(want.isAltered));
        item.setFoil(TextUtils.parseBoolean(want.isFoil));
        item.setSigned(TextUtils.parseBoolean(want.isSigned));
        item.setQty(want.count);
        // A wish price that fails to parse or convert is only logged; the item keeps whatever
        // value it already had.
        try {
            double value = Double.valueOf(want.wishPrice);
            // Market prices are in the store's currency; when the user has set a custom currency
            // the value is converted into it.
            if (TCGCurrency.isCustomCurrencyNeeded()) {
                value = TCGCurrency.getConvertedCurrency(
                        MTGWishlist.getAppContext(), value,
                        StoreMode.MKM.getCurrency(), TCGCurrency
                                .getCustomCurrency(MTGWishlist.getAppContext()));
            }
            item.setValue(value);
        } catch (Exception e) {
            UtilsLogger.debug(TAG, "Error setting the value: " + e.getMessage(), e);
        }
        // Playset wants count sets of four, so a count of 2 becomes a quantity of 8; the wish
        // price is left as given.
        if (TextUtils.parseBoolean(want.isPlayset)) {
            item.setQty(item.getQty() * 4);
        }
        item.setCondition(CardCondition.getConditionFromMKMApiValue(want.minCondition));
        // With no language on the want, the item keeps its default language.
        if (want.language != null)
            item.setLanguage(Language.getLanguageFromLanguageName(want.language.langName));
        return item;
    }

    /**
     * Starts from an item named after the metaproduct and, when it lists products, replaces it
     * with the item built from the first product; an empty list or a failed lookup keeps the
     * name-only item.
     */
    private WishlistItem getWishlistItemFromMetaproduct(Metaproduct metaproduct)
            throws InvalidURLExcepton {
        List<String> productList = metaproduct.products;
        WishlistItem item = new WishlistItem(MagicCardMarket.unescapeMKMString(metaproduct.name.metaproductName));
        if (productList.size() > 0) {
            try {
                item = getWishlistItemFromProduct(marketPlaceApi
                        .getProduct(productList.get(0)));
            } catch (ElementNotFound e) {
                UtilsLogger.debug(TAG,
                        "metaproduct not found: " + metaproduct.name.metaproductName, e);
            }
        }
        return item;
    }

    /**
     * Builds a new item named after the product's unescaped name and fills it from the product.
     */
    private static WishlistItem getWishlistItemFromProduct(Product product) {
        return getWishlistItemFromProduct(new WishlistItem(MagicCardMarket.unescapeMKMString(product.name.productName)), product);
    }

    /**
     * Fills the given item in place with expansion, rarity, the six price-guide figures, version
     * notes, image and localized names, and returns that same item.
     */
    private static WishlistItem getWishlistItemFromProduct(WishlistItem item, Product product) {
        MagicCardMarket.setWishlistItemExpansion(product.expansion, item);
        MagicCardMarket.setRarity(item, product.rarity);
        item.setMkmLowPrice(product.priceGuide.LOW);
        item.setMkmLowExPrice(product.priceGuide.LOWEX);
        item.setMkmAvgPrice(product.priceGuide.AVG);
        item.setMkmSellPrice(product.priceGuide.SELL);
        item.setMkmLowFoilPrice(product.priceGuide.LOWFOIL);
        item.setMkmEstimatedPrice(product.priceGuide.TREND);
        // A name like "Island (Version 2)" yields the notes "Version 2": the cut starts at
        // "version" and drops the last character, the closing parenthesis.
        if (product.name.productName.toLowerCase(Locale.US).contains("(version")) {
            item.setNotes(product.name.productName.substring(product.name.productName.toLowerCase(Locale.US).indexOf("version"),
                    product.name.productName.length() - 1).trim());
        }
        String image = product.image;
        // Only an empty image link is filled, so an image already on the item wins. The first
        // character of the relative path is dropped before the host is prepended, e.g.
        // "./img/a.jpg" becomes "/img/a.jpg".
        if (!TextUtils.isEmptyTrim(image) && TextUtils.isEmpty(item.getCardImageLink())) {
            item.setCardImageLink("https://www.mkmapi.eu" + image.substring(1, image.length()));
        }

        // Languages with no name entry end up as empty strings, which overwrite any localized
        // names already on the item.
        String espName = "";
        String frName = "";
        String gerName = "";
        String itaName = "";

        // Language ids 2, 4, 3 and 5 fill the French, Spanish, German and Italian names; any other
        // id is ignored.
        for (Name name : product.names) {
            if (name.idLanguage.equals("2")) {
                frName = name.productName;
            } else if (name.idLanguage.equals("4")) {
                espName = name.productName;
            } else if (name.idLanguage.equals("3")) {
                gerName = name.productName;
            } else if (name.idLanguage.equals("5")) {
                itaName = name.productName;
            }
        }

        item.setCardNameEs(espName);
        item.setCardNameFr(frName);
        item.setCardNameDe(gerName);
        item.setCardNameIt(itaName);

        return item;
    }

    /**
     * Searches the catalogue by the item's market name and fills the item from a product in the
     * given expansion, compared ignoring case. Because the item is filled in place, returnItem is
     * the passed item itself; ElementNotFound is thrown only when no product shares the expansion.
     */
    public WishlistItem getWishlistItemFromItem(WishlistItem item, ExpansionSetHolder expansionSetHolder) throws InvalidURLExcepton, ElementNotFound {
        String productName = item.getCardNameMagicCardMarketApi();
        String notes = item.getNotes();
        // Basic lands with notes have several versions per set, so the notes pick the product;
        // without notes the first product of the set is used.
        boolean isBasicLand = marketPlaceApi.isMkmBasicLand(productName) && !TextUtils.isEmpty(notes);
        List<Product> productList = marketPlaceApi.findProducts(
                productName, true);
        WishlistItem returnItem = null;
        for (Product product : productList) {
            if (!expansionSetHolder.getMkmName().equalsIgnoreCase(product.expansion)) {
                continue;
            }
            // Each product in the expansion is applied before the notes test, so if no basic-land
            // version matches, the item keeps the data of the last product of that set.
            returnItem = getWishlistItemFromProduct(item, product);

            if (!isBasicLand || product.name.productName.contains(notes)) {
                String image = product.image;
                // The chosen version's image replaces any earlier link, since the in-place fill
                // only sets an empty link.
                if (isBasicLand && !TextUtils.isEmptyTrim(image)) {
                    item.setCardImageLink("https://www.mkmapi.eu" + image.substring(1, image.length()));
                }
                break;
            }
        }
        if (returnItem == null) {
            throw new ElementNotFound("Product not found: " + productName);
        }
        return returnItem;
    }

    /**
     * Builds a product want for the first search hit whose expansion name matches exactly, case
     * included. Quantity is sent as a plain count with the playset flag false, so 8 cards stay a
     * count of 8. No match raises ElementNotFound naming the card and the English expansion name.
     */
    private WantsListProduct getWantProduct(WishlistItem item, ExpansionSetHolder expansion)
            throws ElementNotFound, InvalidURLExcepton {
        List<Product> products = marketPlaceApi.findProducts(item.getCardNameMagicCardMarketApi(), true);
        WantsListProduct wantsProduct = null;
        for (Product product : products) {
            if (expansion.getMkmName().equals(product.expansion)) {
                wantsProduct = new WantsListProduct();
                wantsProduct.count = Integer.toString(item.getQty());
                wantsProduct.idProduct = product.idProduct;
                wantsProduct.minCondition = item.getCondition().getCardConditionMKMApi();
                wantsProduct.wishPrice = Double.toString(item.getValue());
                wantsProduct.idLanguage = item.getLanguage().getMkmId();
                wantsProduct.isAltered = Boolean.toString(item.isAltered());
                wantsProduct.isFoil = Boolean.toString(item.isFoil());
                wantsProduct.isPlayset = Boolean.toString(false);
                wantsProduct.isSigned = Boolean.toString(item.isSigned());
                wantsProduct.isFirstEd = Boolean.toString(false);
                break;
            }
        }
        if (wantsProduct == null)
            throw new ElementNotFound("WantProduct: " + item.getCardName()
                    + " exp: " + expansion.getNameEnglish());
        return wantsProduct;
    }

    /**
     * Builds a metaproduct want from a name lookup, carrying over quantity, language, flags,
     * condition and price; playset and first edition are always sent as false.
     */
    private WantsListMetaproduct getWantMetaProduct(
            WishlistItem item) throws ElementNotFound,
            InvalidURLExcepton {
        WantsListMetaproduct wantsMetaproduct = new WantsListMetaproduct();
        Metaproduct metaproduct = marketPlaceApi.findMetaproduct(item.getCardNameMagicCardMarketApi());
        wantsMetaproduct.count = Integer.toString(item.getQty());
        wantsMetaproduct.idMetaproduct = metaproduct.idMetaproduct;
        wantsMetaproduct.idLanguage = item.getLanguage().getMkmId();
        wantsMetaproduct.isAltered = Boolean.toString(item.isAltered());
        wantsMetaproduct.isFoil = Boolean.toString(item.isFoil());
        wantsMetaproduct.isPlayset = Boolean.toString(false);
        wantsMetaproduct.isSigned = Boolean.toString(item.isSigned());
        wantsMetaproduct.isFirstEd = Boolean.toString(false);
        wantsMetaproduct.minCondition = item.getCondition().getCardConditionMKMApi();
        wantsMetaproduct.wishPrice = Double.toString(item.getValue());
        return wantsMetaproduct;
    }

    /**
     * Pushes a local wishlist to the market: it finds the remote list by exact, case-sensitive
     * name, creates or clears it, then adds each card. With isProduct, each card is first tried as
     * an exact product in its expansion and falls back to a metaproduct entry; without it, only
     * metaproducts are sent. The results record each added card as processed and each card that
     * fails both ways as errored.
     */
    public ImportExportResults sendWishlist(WishlistRow wishlistRow, boolean isProduct, boolean sync)
            throws DeviceNotOnlineException, IOException, InvalidURLExcepton {
        String wishlistName = wishlistRow.getName();
        WantsList wantsListMkm = null;
        ImportExportResults exportResults = new ImportExportResults();
        for (WantsList wantsList : wantsListApi.getWantLists()) {
            if (wishlistName.equals(wantsList.name)) {
                wantsListMkm = wantsList;
                break;
            }
        }
        String defaultGameId = TcgGames.getDefaultGame(MTGWishlist.getAppContext()).getMkmId();
        // If no list is found, or the one found has no game tag, a list with the same name is
        // created. A list found under another game is left alone and the new list gets "MTG"
        // appended, so "Wants" becomes "WantsMTG".
        if (wantsListMkm == null || wantsListMkm.game == null || !defaultGameId.equals(wantsListMkm.game.idGame)) {
            //If we need a new wantslist or the wantslist is for a different game, create a new one with MTG appended to the name
            Game game = new Game();
            game.idGame = defaultGameId;
            if (wantsListMkm != null && wantsListMkm.game != null && !defaultGameId.equals(wantsListMkm.game.idGame)) {
                wishlistName = wishlistName + "MTG";
            }
            wantsListMkm = wantsListApi.createWantsList(game, wishlistName);
        } else if (sync) {
            List<Want> wants = wantsListApi.getWantsList(wantsListMkm.idWantsList);
            for (Want want : wants) {
                UtilsLogger.debug(TAG, "MKM Removing want " + want.idWant);
                wantsListApi.removeWant(wantsListMkm, want);
            }
        }

        if (wantsListMkm != null) {
            WishlistCardsDataSource dataSource = WishlistCardsDataSource.getInstance(false);
            // Items are loaded from the local database by row id; the cast expects every stored
            // item to be a WishlistItem.
            List<TCGWishlistItem> items = dataSource.getWishlistCardsFromWishlistRowId(wishlistRow.getId());
            for (TCGWishlistItem tcgItem : items) {
                boolean failedProduct = false;
                WishlistItem item = (WishlistItem) tcgItem;

                if (isProduct) {
                    // The local expansion code is mapped to a set holder whose market name then
                    // picks the product.
                    ExpansionSetHolder expansionSetHolder = dataSource.getExpansionFromMWSCode(item.getExpansion());
                    try {
                        WantsListProduct wantProduct = getWantProduct(item, expansionSetHolder);
                        wantsListApi.addToWantsList(wantsListMkm, wantProduct);
                        exportResults.addProcessedItem(item);
                    } catch (ElementNotFound e) {
                        failedProduct = true;
                        UtilsLogger.debug(TAG, "MKM Product not found " + e.getMessage(), e);
                    } catch (InvalidURLExcepton e) {
                        failedProduct = true;
                        UtilsLogger.debug(TAG, "MKM MetaProduct not found " + e.getMessage(), e);
                    }
                }
                // Runs in metaproduct mode or after the product attempt failed, so a card already
                // added as a product is not added again as a metaproduct.
                if (!isProduct || failedProduct) {
                    try {
                        WantsListMetaproduct wantMetaProduct = getWantMetaProduct(item);
                        wantsListApi.addToWantsList(wantsListMkm, wantMetaProduct);
                        exportResults.addProcessedItem(item);
                    } catch (ElementNotFound e) {
                        exportResults.addErroredItem(item);
                        UtilsLogger.debug(TAG, "MKM MetaProduct not found " + e.getMessage(), e);
                    } catch (InvalidURLExcepton e) {
                        exportResults.addErroredItem(item);
                        UtilsLogger.debug(TAG, "MKM MetaProduct not found " + e.getMessage(), e);
                    }
                }
            }
            return exportResults;
        }
        return exportResults;
    }

    /**
     * Reads the user's stock starting at startCount and converts each article; articles whose
     * product cannot be resolved are logged as warnings and dropped.
     */
    public List<WishlistItem> getSellsStock(int startCount)
            throws DeviceNotOnlineException, InvalidURLExcepton {
        List<WishlistItem> items = new ArrayList<WishlistItem>();
        List<Article> articles = stockApi.getStock(startCount);
        for (Article article : articles) {
            try {
                items.add(getWishlistItemFromArticle(article));
            } catch (ElementNotFound enf) {
                UtilsLogger.warning(TAG, "MKM Article not found: " + enf.getMessage(), enf);
            }
        }
        return items;
    }

    /**
     * Follows the same steps as the want conversion but reads a stock article, and also adds the
     * article's comments to the item's notes.
     */
    private WishlistItem getWishlistItemFromArticle(Article article) throws ElementNotFound, InvalidURLExcepton {
        Product product = marketPlaceApi.getProduct(article.idProduct);
        WishlistItem item = getWishlistItemFromProduct(product);
        if (item == null) {
            throw new ElementNotFound("Null product for " + article.idProduct);
        }
        item.addNotes(article.comments);
        item.setAltered(TextUtils.parseBoolean(article.isAltered));
        item.setFoil(TextUtils.parseBoolean(article.isFoil));
        item.setSigned(TextUtils.parseBoolean(article.isSigned));
        item.setQty(article.count);
        try {
            double value = Double.valueOf(article.price);
            if (TCGCurrency.isCustomCurrencyNeeded()) {
                value = TCGCurrency.getConvertedCurrency(
                        MTGWishlist.getAppContext(), value,
                        StoreMode.MKM.getCurrency(), TCGCurrency
                                .getCustomCurrency(MTGWishlist.getAppContext()));
            }
            item.setValue(value);
        } catch (Exception e) {
            UtilsLogger.debug(TAG, "Error setting the value: " + e.getMessage(), e);
        }
        // A playset article is priced for four cards, so a price of 10 with count 2 becomes a
        // quantity of 8 at 2.5 each, with "Playset" added to the notes.
        if (TextUtils.parseBoolean(article.isPlayset)) {
            item.setQty(item.getQty() * 4);
            item.setValue(item.getValue() / 4.0);
            item.addNotes("Playset");
        }
        item.setCondition(CardCondition.getConditionFromMKMApiValue(article.condition));
        if (article.language != null)
            item.setLanguage(Language.getLanguageFromLanguageName(article.language.languageName));
        return item;
    }
}
