/*
 * Mutable bean of catalogue card fields, filled one by one through setters. The row id has a
 * setter but no getter, so only subclasses and same-package code can read it, through the
 * protected field.
 */
package com.brilara.tcgutils.model;

/**
 * One card of the catalogue, shared by every game: name, expansion set, rarity, collector number
 * and rules text, with the row id it was read from.
 */
public class TCGCardHolder {
    /**
     * Stays 0 until setId is called.
     */
    protected int id;
    protected String cardName;
    protected String expansionSet;
    protected String rarity;
    protected String cardNumber;
    protected String text;

    /**
     * Leaves every string null; callers fill each field through its setter.
     */
    public TCGCardHolder() {
        super();
    }

    public String getCardName() {
        return cardName;
    }

    public String getExpansionSet() {
        return expansionSet;
    }

    public String getRarity() {
        return rarity;
    }

    public String getCardNumber() {
        return cardNumber;
    }

    public String getText() {
        return text;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setCardName(String cardName) {
        this.cardName = cardName;
    }

    public void setExpansionSet(String expansionSet) {
        this.expansionSet = expansionSet;
    }

    public void setRarity(String rarity) {
        this.rarity = rarity;
    }

    public void setCardNumber(String cardNumber) {
        this.cardNumber = cardNumber;
    }

    public void setText(String text) {
        this.text = text;
    }

}
