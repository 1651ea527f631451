/*
 * Plain public-field holder for one listing: identifiers, price as text, integer quantity and lot,
 * attribute strings, condition and language.
 */
package com.brilara.mtgwishlist.lib.model.json;

import java.util.Collection;

public class DTInsertion {
    public String sku;
    public String card;
    public String subtitle;
    public String type;
    public String price;
    public int quantity;
    public int lot;
    public Collection<String> attrs;
    public String condition;
    public String language;
}
