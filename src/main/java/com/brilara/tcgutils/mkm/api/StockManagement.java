package com.brilara.tcgutils.mkm.api;

import com.brilara.exception.DeviceNotOnlineException;
import com.brilara.tcgutils.mkm.entities.Article;
import com.brilara.tcgutils.mkm.exception.InvalidURLExcepton;

import java.util.List;

/**
 * Read access to the stock of the logged-in user.
 */
public interface StockManagement {

	/**
	 * Path of the stock call.
	 */
	static final String URL_GET_STOCK = "/stock";
	
	/**
	 * This output action retrieves the current stock of the user.
	 * 
	 * @param startAt	used to define what is the first article you want the action to send back.
	 * 					E.g. you define startAt=1 and you will get data starting from the second article,
	 * 					as the array starts at 0.
	 * @return			The articles in stock
	 */
	public List<Article> getStock (int startAt) throws DeviceNotOnlineException, InvalidURLExcepton;
	
	
}
