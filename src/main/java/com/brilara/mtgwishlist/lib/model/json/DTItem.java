/*
 * Plain public-field holder for one item: game, set, name, serial number and hash, small, medium
 * and large image references, prices, currency, availability, illustrator and rarity.
 */
package com.brilara.mtgwishlist.lib.model.json;

public class DTItem {
    public String   game;
    public DTSet    set; // Aqui sera un objeto con nombre de set
    public String   name;
    public String   serial_number;
    public String   hash;
    public String   image_small;
    public String   image_medium;
    public String   image_large;
    /**
     * Prices are doubles here, while DTInsertion keeps its price as a String.
     */
    public double   lowest_price;
    public double   average_price;
    public String   currency;
    public int      availability;
    public String   illustrator;
    public String   rarity;
}
