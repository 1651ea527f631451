package com.brilara.tcgutils.mkm.api;

/**
 * Gives access to the ShoppingCart.
 */
public interface ShoppingCart {

}
