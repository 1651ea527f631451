/*
 * Holds price-guide figures as text, one field per price kind.
 */
package com.brilara.tcgutils.mkm.entities;

public class PriceGuide extends BasePojo {

	public String SELL;
	public String LOW;
	public String LOWEX;
	public String LOWFOIL;
	public String AVG;
	public String TREND;
}
