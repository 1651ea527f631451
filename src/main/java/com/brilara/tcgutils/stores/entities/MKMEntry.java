/*
 * Card price record set through the constructor and read through getters. Prices stay strings
 * exactly as passed, so any number parsing or formatting is left to the caller.
 */
package com.brilara.tcgutils.stores.entities;

public class MKMEntry {
    String cardName;
    String expansionSet;
    String lowPrice;
    String estimatedPrice;
    String foilLowPrice;
    String foilAvg;

    /**
     * Argument order matters: the low and estimated prices come before the foil low and foil
     * average pair, and all are untyped strings.
     */
    public MKMEntry(String cardName,
                    String expansionSet,
                    String lowPrice, String estimatedPrice,
                    String foilLowPrice, String foilAvg) {
        this.cardName = cardName;
        this.expansionSet = expansionSet;
        this.lowPrice = lowPrice;
        this.estimatedPrice = estimatedPrice;
        this.foilLowPrice = foilLowPrice;
        this.foilAvg = foilAvg;
    }

    public String getFoilLowPrice() {
        return foilLowPrice;
    }

    public String getFoilAvg() {
        return foilAvg;
    }

    public String getCardName() {
        return cardName;
    }

    public String getExpansionSet() {
        return expansionSet;
    }

    public String getLowPrice() {
        return lowPrice;
    }

    public String getEstimatedPrice() {
        return estimatedPrice;
    }
}
