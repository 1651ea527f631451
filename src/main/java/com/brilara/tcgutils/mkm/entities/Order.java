/*
 * Links one article to its buyer and seller, with the totals kept as text.
 */
package com.brilara.tcgutils.mkm.entities;

public class Order extends BasePojo {

	public String idOrder;
	public Article article;
	public User buyer;
	public User seller;
	public String totalValue;
	public String articleValue;
	
}
