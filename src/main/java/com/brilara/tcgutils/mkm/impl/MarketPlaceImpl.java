/*
 * Builds lookup URLs on the API base and fetches them through MKMApiGetClient, passing the
 * public-resource flag on every call. Single-item lookups return the first parsed element and
 * throw ElementNotFound when the list is null or empty. List lookups return the parsed list
 * unchanged. Overloads that omit the start offset, game or language delegate with getStart() or
 * nulls. Product searches share one URL builder that drops paging for the five basic land names.
 */
package com.brilara.tcgutils.mkm.impl;

import android.content.Context;

import com.brilara.tcgutils.mkm.MKMApiGetClient;
import com.brilara.tcgutils.mkm.MagicCardMarketAPI;
import com.brilara.tcgutils.mkm.api.MarketPlace;
import com.brilara.tcgutils.mkm.entities.Article;
import com.brilara.tcgutils.mkm.entities.Game;
import com.brilara.tcgutils.mkm.entities.Language;
import com.brilara.tcgutils.mkm.entities.Metaproduct;
import com.brilara.tcgutils.mkm.entities.Product;
import com.brilara.tcgutils.mkm.entities.User;
import com.brilara.tcgutils.mkm.exception.ElementNotFound;
import com.brilara.tcgutils.mkm.exception.InvalidURLExcepton;
import com.brilara.tcgutils.mkm.exception.MagicCardMarketMissingCredentials;
import com.brilara.utils.TextUtils;

import java.util.List;

/**
 * <p>
 * Represents the Market place API
 * </p>
 */
public class MarketPlaceImpl extends MagicCardMarketAPI implements MarketPlace {

    /**
     * Passed as true to every getListFromUrl call in this class; the wants-list requests pass
     * false.
     */
    private static final boolean IS_PUBLIC_RESOURCE = true;

    public MarketPlaceImpl(String consumerKey, String consumerSecret, Context context) throws MagicCardMarketMissingCredentials {
        super(consumerKey, consumerSecret, context);
    }

    @Override
    public List<Game> getGames() throws InvalidURLExcepton {
        String endPoint = getApiBase() + "/games";
        MKMApiGetClient<Game> listFetcher = new MKMApiGetClient<Game>(context, this);
        List<Game> out = listFetcher.getListFromUrl(endPoint, Game.class, IS_PUBLIC_RESOURCE);
        return out;
    }

    @Override
    public Metaproduct getMetaproduct(String idMetaProduct) throws ElementNotFound, InvalidURLExcepton {
        String endPoint = getApiBase() + "/metaproducts/" + idMetaProduct;

        MKMApiGetClient<Metaproduct> listFetcher = new MKMApiGetClient<Metaproduct>(context, this);
        List<Metaproduct> out = listFetcher.getListFromUrl(endPoint, Metaproduct.class, IS_PUBLIC_RESOURCE);
        // Null and empty results both mean not found; when the response lists several
        // metaproducts, only the first is returned.
        if (out == null || out.size() == 0) {
            throw new ElementNotFound("MKM getMetaproduct " + idMetaProduct);
        }
        return out.get(0);
    }

    @Override
    public Metaproduct findMetaproduct(String search) throws ElementNotFound, InvalidURLExcepton {
        // Delegates with null game and language, leaving their query values to getGame and
        // getLanguage.
        return findMetaproduct(search, null, null);
    }

    @Override
    public Metaproduct findMetaproduct(String search, Game game, Language language) throws ElementNotFound, InvalidURLExcepton {
        // Build search URL
        String endPoint = getApiBase() + "/metaproducts/find?search=" + search + "&exact=false&idGame=" + getGame(game, context)
                + "&idLanguage=" + getLanguage(language);

        MKMApiGetClient<Metaproduct> listFetcher = new MKMApiGetClient<Metaproduct>(context, this);
        List<Metaproduct> out = listFetcher.getListFromUrl(endPoint, Metaproduct.class, IS_PUBLIC_RESOURCE);
        // A non-exact search can match many metaproducts; only the first is returned, and the
        // search term goes into the ElementNotFound message.
        if (out == null || out.size() == 0) {
            throw new ElementNotFound("MKM findMetaproduct " + search);
        }
        return out.get(0);
    }

    @Override
    public Product getProduct(String idProduct) throws ElementNotFound, InvalidURLExcepton {
        String endPoint = getApiBase() + "/products/" + idProduct;

        MKMApiGetClient<Product> listFetcher = new MKMApiGetClient<Product>(context, this);
        List<Product> out = listFetcher.getListFromUrl(endPoint, Product.class, IS_PUBLIC_RESOURCE);
        if (out == null || out.size() == 0) {
            throw new ElementNotFound("MKM getProduct " + idProduct);
        }
        return out.get(0);
    }

    @Override
    public List<Product> findProducts(String search, Game game, Language language, boolean exact) throws InvalidURLExcepton {
        // The start offset comes from the base class's getStart().
        return findProducts(search, game, language, exact, getStart());
    }

    @Override
    public List<Product> findProducts(String search, Game game, Language language, boolean exact, long start) throws InvalidURLExcepton {
        // Build search URL
        String endPoint = getFindProductsURL(search, game, language, exact, start);

        MKMApiGetClient<Product> listFetcher = new MKMApiGetClient<Product>(context, this);
        // Unlike the single-item lookups, a null or empty list is passed back to the caller as is.
        List<Product> out = listFetcher.getListFromUrl(endPoint, Product.class, IS_PUBLIC_RESOURCE);
        return out;
    }

    @Override
    public List<Article> getArticles(Product product) throws InvalidURLExcepton {
        // Uses the same default offset from getStart() as the product search.
        return getArticles(product, getStart());
    }

    @Override
    public List<Article> getArticles(Product product, long start) throws InvalidURLExcepton {
        // Build search URL
        String endPoint = getApiBase() + "/articles/" + product + "?start=" + start;

        MKMApiGetClient<Article> listFetcher = new MKMApiGetClient<Article>(context, this);
        // The parsed list is returned without any check, so callers must handle null or empty
        // results.
        List<Article> out = listFetcher.getListFromUrl(endPoint, Article.class, IS_PUBLIC_RESOURCE);
        return out;
    }

    @Override
    public User getUser(String userName) throws ElementNotFound, InvalidURLExcepton {
        String endPoint = getApiBase() + "/user/" + userName;

        MKMApiGetClient<User> listFetcher = new MKMApiGetClient<User>(context, this);
        // Only the first parsed user is returned; a null or empty reply raises ElementNotFound
        // carrying the user name.
        List<User> out = listFetcher.getListFromUrl(endPoint, User.class, IS_PUBLIC_RESOURCE);
        if (out == null || out.size() == 0) {
            throw new ElementNotFound("MKM getUser " + userName);
        }
        return out.get(0);
    }

    @Override
    public List<Product> findProducts(String search, boolean exact) throws InvalidURLExcepton {
        // The short overloads route through the four-argument form, so the start offset again
        // comes from getStart() and missing game or language values are nulls.
        return findProducts(search, null, null, exact);
    }

    @Override
    public List<Product> findProducts(String search, Language language, boolean exact) throws InvalidURLExcepton {
        return findProducts(search, null, language, exact);
    }

    @Override
    public String getFindProductsURL(String search, Game game, Language language, boolean exact, long start) {
        // Pages hold at most 40 results; for example, start 80 yields "&start=80&maxResults=40".
        String paging = "&start=" + start + "&maxResults=40";
        // A basic land name drops paging entirely, so the server receives no start or maxResults
        // for that search.
        if (isMkmBasicLand(search)) {
            paging = "";
        }
        // Build search URL
        String url = getApiBase() + "/products/find?search=" + search + "&idGame=" + getGame(game, context) + "&idLanguage="
                + getLanguage(language) + "&exact=" + Boolean.toString(exact) + paging;
        // For search "Island" with exact true, the result is the base plus
        // "/products/find?search=Island&idGame=", the game value, "&idLanguage=", the language
        // value and "&exact=true", with no paging suffix.
        return url;
    }

    @Override
    public boolean isMkmBasicLand(String name) {
        // The match ignores case but not extra text or spaces, so "ISLAND" counts as a basic land
        // but " island" does not; a null name never matches any of the five literals.
        return !TextUtils.isEmpty(name)
                && ("island".equalsIgnoreCase(name)
                || "forest".equalsIgnoreCase(name)
                || "plains".equalsIgnoreCase(name)
                || "swamp".equalsIgnoreCase(name)
                || "mountain".equalsIgnoreCase(name));
    }
}
