/*
 * Pairs a category id with its name.
 */
package com.brilara.tcgutils.mkm.entities;

public class Category extends BasePojo {

	public String idCategory;
	public String categoryName;

}
