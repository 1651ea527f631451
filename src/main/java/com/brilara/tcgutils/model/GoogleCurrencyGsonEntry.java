/*
 * Data holder with public fields: two side strings, an error text and a flag.
 */
package com.brilara.tcgutils.model;

public class GoogleCurrencyGsonEntry {
	
	public String lhs;
	public String rhs;
	public String error;
	public boolean icc;
	
}
