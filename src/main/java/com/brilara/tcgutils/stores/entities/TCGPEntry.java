/*
 * Carries one product's id, low, high and average prices, link and foil average, all as strings.
 * Every field except avgFoilPrice is fixed after construction; only that one has a setter, so it
 * can be replaced later.
 */
package com.brilara.tcgutils.stores.entities;

public class TCGPEntry
{
	private String id;
	private String lowPrice;
	private String hiPrice;
	private String avgPrice;
	private String link;
	private String avgFoilPrice;

	public String getId()
	{
		return id;
	}

	public String getLowPrice()
	{
		return lowPrice;
	}

	public String getHiPrice()
	{
		return hiPrice;
	}

	public String getAvgPrice()
	{
		return avgPrice;
	}

	public String getLink()
	{
		return link;
	}

	/**
	 * Arguments are stored as given, with no null or format checks.
	 */
	public TCGPEntry(String id, String lowPrice, String hiPrice,
			String avgPrice, String link, String avgFoilPrice)
	{
		this.id = id;
		this.lowPrice = lowPrice;
		this.hiPrice = hiPrice;
		this.avgPrice = avgPrice;
		this.link = link;
		this.avgFoilPrice = avgFoilPrice;
	}

	public String getAvgFoilPrice()
	{
		return avgFoilPrice;
	}

	public void setAvgFoilPrice(String avgFoilPrice)
	{
		this.avgFoilPrice = avgFoilPrice;
	}

}
