/*
 * Holds a product with its category, expansion, reprint, price guide and localized names, all as
 * public fields for BasePojo.
 */
package com.brilara.tcgutils.mkm.entities;

import java.util.HashSet;
import java.util.Set;

public class Product extends BasePojo {

    public String idProduct;
    public String idMetaproduct;
    /**
     * Starts empty and grows through addName. Neither Localization nor BasePojo overrides equals,
     * so equal-looking names are all kept; toXml writes this set as an empty names element.
     */
    public Set<Localization> names = new HashSet<Localization>();
    public String countArticles;
    public String countFoils;
    public Category category;
    public Expansion expansion;
    public String expansionName;
    public String expansionIcon;
    public Reprint reprint;
    public String image;
    public String rarity;
    public String number;
    public PriceGuide priceGuide;
    public Localization localization;

    public void addName(Localization name) {
        names.add(name);
    }
}
