package com.brilara.tcgutils.mkm.api;

import com.brilara.tcgutils.mkm.entities.Article;
import com.brilara.tcgutils.mkm.entities.Game;
import com.brilara.tcgutils.mkm.entities.Language;
import com.brilara.tcgutils.mkm.entities.Metaproduct;
import com.brilara.tcgutils.mkm.entities.Product;
import com.brilara.tcgutils.mkm.entities.User;
import com.brilara.tcgutils.mkm.exception.ElementNotFound;
import com.brilara.tcgutils.mkm.exception.InvalidURLExcepton;

import java.util.List;

/**
 * Gives access to the MarketPlace.
 */
public interface MarketPlace {

	/**
	 * Relative paths of the marketplace calls; those marked with a braced name take that value as
	 * a further path segment.
	 */
	static final String URL_GET_GAMES = "/games";
	static final String URL_FIND_METAPRODUCT = "/metaproducts/find";
	static final String URL_GET_METAPRODUCT = "/metaproducts";
	static final String URL_FIND_PRODUCTS = "/products/find";
	/**
	 * The product id is appended as the next path segment.
	 */
	static final String URL_GET_PRODUCT = "/products";//{idProduct}
	/**
	 * The product id is appended as the next path segment.
	 */
	static final String URL_GET_ARTICLES = "/articles";//{idProduct}
	/**
	 * Takes either the numeric user id or the username as the next segment, so callers need not
	 * resolve one into the other.
	 */
	static final String URL_GET_USER = "/user";//{idUser}|{username}

	/**
	 * Returns a list of games sold in the MKMarketplace.
	 * 
	 * @return		The list of games sold.
	 * @throws InvalidURLExcepton	If the URL entered is invalid
	 */
	List<Game> getGames() throws InvalidURLExcepton;

	/**
	 * Find products by name.
	 * 
	 * @param name
	 * @param exact
	 * @return		The products
	 * @throws InvalidURLExcepton	If the URL entered is invalid
	 */
	public List<Product> findProducts(String name, boolean exact)
			throws InvalidURLExcepton;
	
	/**
	 * Find products by name and language.
	 * 
	 * @param name
	 * @param language
	 * @param exact
	 * @return		The products
	 * @throws InvalidURLExcepton	If the URL entered is invalid
	 */
	public List<Product> findProducts(String name, Language language, boolean exact)
			throws InvalidURLExcepton;

	/**
	 * Find products by name, game and language.
	 * 
	 * @param name
	 * @param game
	 * @param language
	 * @param exact
	 * @return		The products
	 * @throws InvalidURLExcepton	If the URL entered is invalid
	 */

	public List<Product> findProducts(String name, Game game,
			Language language, boolean exact) throws InvalidURLExcepton;
	
	/**
	 * Find products by name, game and language.
	 * 
	 * @param name
	 * @param game
	 * @param language
	 * @param exact
	 * @param maxResults	The maximum number of results to be returned by the application.
	 * @return		The products
	 * @throws InvalidURLExcepton	If the URL entered is invalid
	 */
	public List<Product> findProducts(String name, Game game,
			Language language, boolean exact, long maxResults) throws InvalidURLExcepton;


	/**
	 * Find metaproduct by name.
	 * 
	 * @param name
	 * @return		The metaproduct
	 * @throws ElementNotFound 		If the metaproduct is not found
	 * @throws InvalidURLExcepton	If the URL entered is invalid
	 */
	public Metaproduct findMetaproduct(String name)
			throws ElementNotFound, InvalidURLExcepton;

	/**
	 * Find metaproduct by name, language and game.
	 * 
	 * @param name
	 * @param game
	 * @param language
	 * @return		The metaproduct
	 * @throws ElementNotFound					If the metaproduct is not found
	 * @throws InvalidURLExcepton	If the URL entered is invalid
	 */
	public Metaproduct findMetaproduct(String name, Game game,
			Language language) throws ElementNotFound, InvalidURLExcepton;

	/**
	 * Get all information about the metaproduct.
	 * 
	 * @param idMetaproduct
	 * @return	The metaproduct
	 * @throws ElementNotFound					If the metaproduct is not found
	 * @throws InvalidURLExcepton	If the URL entered is invalid
	 */
	public Metaproduct getMetaproduct(String idMetaproduct)
			throws ElementNotFound, InvalidURLExcepton;

	/**
	 * Get all information about the product.
	 * 
	 * @param idProduct
	 * @return		The product
	 * @throws ElementNotFound					If the product is not found
	 * @throws InvalidURLExcepton	If the URL entered is invalid
	 */
	public Product getProduct(String idProduct)
			throws ElementNotFound, InvalidURLExcepton;

	/**
	 * Get the list of articles available for this product
	 * 
	 * @param product
	 * @return		The list of articles
	 * @throws InvalidURLExcepton	If the URL entered is invalid
	 */
	public List<Article> getArticles(Product product)
			throws  InvalidURLExcepton;

	/**
	 * Get the list of articles available for this product
	 * 
	 * @param product
	 * @param startAt	used to define what is the first article you
	 * 					want the action to send back.
	 * 					E.g. you define startAt=1 and you will get data
	 * 					starting from the second article,
	 * 					as the array starts at 0.
	 * @return	The list of the articles
	 * @throws InvalidURLExcepton	If the URL entered is invalid
	 */
	public List<Article> getArticles(Product product, long startAt)
			throws InvalidURLExcepton;
	
	/**
	 * This output action returns all basic information about a user
	 * and his articles for sale in the MKMarketplace.
	 * 
	 * @param 	idUserName
	 * 			The idUser or username of the user you want information about.
	 * @return				The user
	 * @throws ElementNotFound 		if the user is not found
	 * @throws InvalidURLExcepton	If the URL entered is invalid
	 */
	public User getUser(String idUserName)
			throws ElementNotFound, InvalidURLExcepton;
	
	
	/**
	 * Builds the find-products URL for a given page; startAt is the zero-based index of the first
	 * result, so it counts results, not pages.
	 */
	String getFindProductsURL(String name, Game game, Language langu,
			boolean exact, long startAt);
	
	/**
	 * Tells whether the name is one the marketplace treats as a basic land.
	 */
	boolean isMkmBasicLand(String name);

}
