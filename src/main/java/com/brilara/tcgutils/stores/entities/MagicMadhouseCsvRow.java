/*
 * Maps one CSV line, already split into columns, onto five named fields by fixed column position.
 * Instances come only from fromCsvLine, since the constructor is private.
 */
package com.brilara.tcgutils.stores.entities;

public class MagicMadhouseCsvRow
{
	/**
	 * Zero-based column positions; columns not listed here are skipped.
	 */
	private static final int	TITLE_INDEX	= 1;
	private static final int	LINK_INDEX	= 3;
	private static final int	PRICE_INDEX	= 7;
	private static final int	BRAND_INDEX	= 12;
	private static final int	MPN_INDEX	= 14;

	private String				title;
	private String				price;
	private String				link;
	private String				brand;
	private String				mpn;

	private MagicMadhouseCsvRow()
	{
		// private constructor
	}

	public String getTitle()
	{
		return title;
	}

	public String getPrice()
	{
		return price;
	}

	public String getLink()
	{
		return link;
	}

	public String getBrand()
	{
		return brand;
	}
	
	public String getMpn()
	{
		return mpn;
	}

	/**
	 * The array needs at least 15 entries because MPN_INDEX is 14; a shorter array throws
	 * ArrayIndexOutOfBoundsException. Values are stored as given, with no trimming or parsing.
	 */
	public static MagicMadhouseCsvRow fromCsvLine(String[] columns)
	{
		MagicMadhouseCsvRow row = new MagicMadhouseCsvRow();
		row.title = columns[TITLE_INDEX];
		row.price = columns[PRICE_INDEX];
		row.link = columns[LINK_INDEX];
		row.brand = columns[BRAND_INDEX];
		row.mpn = columns[MPN_INDEX];

		return row;
	}
}
