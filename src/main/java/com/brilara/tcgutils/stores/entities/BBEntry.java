/*
 * Holds a set, a price and a stock value as raw strings; nothing is parsed or checked, and only
 * getters are exposed.
 */
package com.brilara.tcgutils.stores.entities;

public class BBEntry
{
	String set;
	String price;
	String stock;
	public BBEntry(String set, String price, String stock)
	{
		this.set = set;
		this.price = price;
		this.stock = stock;
	}
	public String getSet()
	{
		return set;
	}
	public String getPrice()
	{
		return price;
	}
	public String getStock()
	{
		return stock;
	}
}
