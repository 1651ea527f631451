package com.brilara.mtgwishlist.lib.model.json.cardkingdom;

/**
 * Cardkingdom prices file.
 * Contains prices of cards of whole shop.
 *
 */
public class SinglesPricesFile {

    /**
     * Mirrors the two top-level sections of the prices file, so field names must match its keys.
     */
    public Meta meta;
    public Data data;


}
