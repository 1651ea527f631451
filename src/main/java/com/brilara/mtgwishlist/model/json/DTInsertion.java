/*
 * Holds the fields of one card listing carried inside an insertion request.
 */
package com.brilara.mtgwishlist.model.json;

import java.util.Collection;

public class DTInsertion {
	public String subtitle;
	public String sku;
	public int lot;
	public String condition;
	public Collection<String> attrs;
	public String type;
	public String language;
	public String card;
	public String price;
	public int quantity;
}
