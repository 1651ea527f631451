/*
 * Holds one row of the CardKingdom price data, with every value kept as a raw string in a public
 * field. A parser can fill it key by key through setValue. validNames lists field names that
 * setValue can set.
 */
package com.brilara.mtgwishlist.lib.model.json.cardkingdom;

import com.brilara.mtgwishlist.lib.model.utils.log.LoggerMTGWishlist;

import java.util.HashSet;
import java.util.Set;

public class DataItem {
    public String id;
    public String url;
    public String name;
    public String variation;
    public String edition;
    public String language;
    public String is_foil;
    public String price_retail;
    public String qty_retail;
    public String price_buy;
    public String qty_buying;
    public String image;

    /**
     * Shared static set filled once when the class loads; it does not include "image".
     */
    public static Set<String> validNames;

    static {
        validNames = new HashSet<>();
        validNames.add("id");
        validNames.add("url");
        validNames.add("name");
        validNames.add("variation");
        validNames.add("edition");
        validNames.add("language");
        validNames.add("is_foil");
        validNames.add("price_retail");
        validNames.add("qty_retail");
        validNames.add("price_buy");
        validNames.add("qty_buying");
    }


    // Sets the public field with the given name via reflection
    public void setValue(String name, String value) {
        try {
            // getField only finds public fields. An unknown name throws NoSuchFieldException,
            // which is logged below, and the item is left unchanged.
            DataItem.class.getField(name).set(this, value);
        } catch (Exception e) {
            LoggerMTGWishlist.error("DataItem error " + e.getMessage(), e);
        }
    }
}
