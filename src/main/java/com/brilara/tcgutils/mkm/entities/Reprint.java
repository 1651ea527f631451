/*
 * Points to a reprint by product id, together with its expansion name and icon.
 */
package com.brilara.tcgutils.mkm.entities;

public class Reprint extends BasePojo {

	public String idProduct;
	public String expansion;
	public String expIcon;
	
}
