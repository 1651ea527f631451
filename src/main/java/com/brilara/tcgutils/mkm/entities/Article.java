/*
 * Describes one article offered for sale; language and seller nest as their own elements when
 * toXml runs.
 */
package com.brilara.tcgutils.mkm.entities;

public class Article extends BasePojo {
	
	public String idArticle;
	public String idProduct;
	public String condition;
	public String comments;
	public Language language;
	public String price;
	public String isFoil;
	public String isSigned;
	public String isPlayset;
	public String isAltered;
	public String lastEdited;
	public String count;
	public User seller;
	
}
