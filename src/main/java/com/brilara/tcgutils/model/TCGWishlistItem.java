/*
 * Abstract base for one card entry in a wishlist. It keeps quantity, notes, identifiers, several
 * market prices, a user value and insertion and update timestamps. Several getters reshape the
 * card name for different uses, such as URL query text for store sites or a local image file name.
 * Subclasses supply the game, rarity, localized and display names, date text, a link and the
 * mapping to cursor columns. Items sort and hash by card name.
 */
package com.brilara.tcgutils.model;

import android.database.Cursor;

import com.brilara.tcgutils.enums.TcgGames;
import com.brilara.tcgutils.model.utils.TCGFormatTypeUtils;
import com.brilara.tcgutils.utils.interfaces.TCGRarity;
import com.brilara.utils.TextUtils;
import com.brilara.utils.log.UtilsLogger;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.util.Locale;

public abstract class TCGWishlistItem implements Comparable<TCGWishlistItem> {
	public static final int DEFAULT_CARD_QUANTITY = 1;
	public static final double DEFAULT_VALUE = 0.0;
    public static final String DEFAULT_NOTES = "";

    protected static final String TAG = TCGWishlistItem.class.getName();

	protected long id = -1;
	protected String cardName;
	protected String expansion = "";
	protected int tcgpid;
	protected double mkmlowprice = 0;
	protected double mkmLowExPrice = 0;
	protected double mkmestimatedprice = 0;
	protected double mkmAvgPrice = 0;
	protected double mkmSellPrice = 0;

    protected double value = DEFAULT_VALUE;
    private double magicMadhousePrice;
    protected long wishlistId;

	protected int qty = DEFAULT_CARD_QUANTITY;
    protected String notes = DEFAULT_NOTES;

	// Timestamp when the card was added to the list
	protected long insertionDate;

	// Timestamp when the card's value was last updated
	protected long updateDate;
	
	public String getCardName() {
		return (this.cardName==null?"":this.cardName);
	}

	public void setCardName(String cardName) {
		// Curly apostrophes become plain ones and the ends are trimmed, so "Urza’s Tower " is
		// stored as "Urza's Tower"; null stays null, and getCardName then reports "".
		this.cardName = (cardName==null?cardName:cardName.replaceAll("\u2019", "'").trim());
	}
	public void setQty(int qty){
		this.qty=qty;
	}

	public void setQty(String qty) {
		this.setQty(TCGFormatTypeUtils.setIntField(qty, this.qty));
	}

	public int getQty(){
		return this.qty;
	}
	
	public long getId() {
		return id;
	}
	public void setId(long id) {
		this.id = id;
	}

	public int getTcgpId() {
		return tcgpid;
	}
	public void setTcgpId(int tcgpid) {
		this.tcgpid = tcgpid;
	}
	public void setTcgpId(String tcgpid) {
		this.setTcgpId(TCGFormatTypeUtils.setIntField(tcgpid,this.tcgpid));
	}
	
	public String getCardNameMagicCardMarket() {
		// Removes curly apostrophes, turns acute accents into apostrophes, collapses runs of
		// spaces, joins words with '+' and writes "AE" as %C6; for example, "Aether  Vial" becomes
		// "%C6ther+Vial".
		return (cardName.replaceAll("\u2019", "").replace("\u00b4", "'").trim().replaceAll(" +", " ").replaceAll(" ", "+").replaceAll("AE", "%C6"));
	}
	
	public String getCardNameCardShark() {
		// Slashes become spaces and "AE" becomes the letter Æ, so "Fire/Ice" reads "Fire Ice".
		return (cardName.replaceAll("/", " ").replaceAll("AE", "\u00c6"));
	}
	
	public String getCardNameEncodedUTF8() {
		String encodedResult = "";
		try {
			// Form-encodes the raw name, so spaces become '+' and an apostrophe becomes %27; Java
			// always supports UTF-8, so the catch branch is a formality.
			encodedResult = URLEncoder.encode(cardName, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			UtilsLogger.error(TAG, "Error encoding Card Name for URL in UTF-8", e);
			encodedResult = getCardNameMagicCardMarket();
		}
		return encodedResult;
	}
	
	public String getCardNameTCGPlayer() {
		// Collapses runs of spaces, writes each space as %20 and drops double quotes; other
		// characters pass through unencoded.
		return cardName.trim().replaceAll(" +", " ").replaceAll(" ", "%20").replaceAll("\"", "");
	}
	
	public double getMkmLowPrice(){
		return mkmlowprice;
	}
	public void setMkmLowPrice(double value){
		mkmlowprice = value;
	}

	public double getMkmAvgPrice(){
		return mkmAvgPrice;
	}
	public void setMkmAvgPrice(double value){
		mkmAvgPrice = value;
	}

	public double getMkmSellPrice(){
		return mkmSellPrice;
	}
	public void setMkmSellPrice(double value){
		mkmSellPrice = value;
	}

	public double getMkmEstimatedPrice(){
		return mkmestimatedprice;
	}
	public void setMkmEstimatedPrice(double value){
		mkmestimatedprice = value;
	}

	public double getMkmLowExPrice(){
		return mkmLowExPrice;
	}
	public void setMkmLowExPrice(double value){
		mkmLowExPrice = value;
	}
	
	public abstract void resetTcgpValues(double resetValue);
	public void resetMKMValues(double resetValue){
		// All five market prices take the same value.
		setMkmEstimatedPrice(resetValue);
		setMkmLowPrice(resetValue);
		setMkmSellPrice(resetValue);
		setMkmAvgPrice(resetValue);
		setMkmLowExPrice(resetValue);
    }

    public void resetMagicMadhouseValues(double resetValue) {
        setMagicMadhousePrice(0);
    }

	public String getValueText(){
		// "#.##" keeps at most two decimals and drops trailing zeros, using the default locale's
		// separator, so 3.5 shows "3.5" and 2.0 shows "2".
		DecimalFormat form = new DecimalFormat("#.##");
		return form.format(value);
	}
	
	public double getValue(){
		return value;
	}
	public void setValue(double value){
		this.value = value;
	}

	public long getInsertionDate(){
		return insertionDate;
	}
	public abstract String getInsertionDateString();
	public void setInsertionDate(long value){
		this.insertionDate = value;
	}

	/**
	 * Raw stamp, 0 until set; unlike getUpdateDate, it can be earlier than the insertion date.
	 */
	public long getRealUpdateDate() {
		return updateDate;
	}

	/**
	 * Returns the later of the update and insertion dates.
     */
	public long getUpdateDate(){
		return Math.max(updateDate,insertionDate);
	}
	public abstract String getUpdateDateString();
	public void setUpdateDate(long value){
		this.updateDate = value;
	}

	public String getNotes() {
		return notes;
	}

	public void setNotes(String notes) {
		this.notes = notes;
	}

    public void addNotes(String notesToAdd) {

        if (TextUtils.isEmpty(notesToAdd)) {
            //Nothing to Add
            return;
        }

        String oldNotes = getNotes();

        if (TextUtils.isEmpty(oldNotes)) {
            setNotes(notesToAdd);
        } else {
            // New notes go on their own line after the existing ones, so "foil" then "mint" are
            // stored separated by a newline.
            setNotes(oldNotes + "\n" + notesToAdd);
        }

    }

    public String getImgPath() {
        // Lower-cased with the English locale so the result does not shift under locales such as
        // Turkish; for example, "Black Lotus" in set "LEA" gives "img_pic_black_lotus_lea.png".
        return ("img_pic_" + getCardNameLocalImage() + "_" + expansion + ".png").toLowerCase(Locale.ENGLISH);
    }

    public String getCardNameLocalImage() {
        // Spaces become '_', the path separator is replaced, and the final filter keeps only ASCII
        // letters, digits, '_' and '-'; for example, "Jace, the Mind Sculptor" gives
        // "Jace_the_Mind_Sculptor".
        return (cardName.trim().replaceAll(" +", " ").replaceAll(" ", "_").replaceAll(File.pathSeparator, "_").replaceAll("[^a-zA-Z0-9_-]", ""));
    }

	public String getExpansion() {
		return expansion;
	}

	public void setExpansion(String expansion) {
		this.expansion = expansion;
	}

	public long getWishlistId() {
		return wishlistId;
	}

	public void setWishlistId(long wishlistId) {
		this.wishlistId = wishlistId;
	}

	public abstract TcgGames getGame();

    @Override
    public String toString(){
		// Uses the raw field, so it throws when no name is set, unlike getCardName.
		return cardName.toLowerCase(Locale.US);
    }
	
	public abstract String getLocalizedName();

	public abstract String getTcgpLink();

	@Override
	public int hashCode(){
		// Hashes the raw name, so items with the same name share a hash; no name gives 0.
		return (cardName==null?0:cardName.hashCode());
	}

    @Override
    public int compareTo(TCGWishlistItem another) {
        int retorno = 0;

        // Case-sensitive ordering, so "Zombie" sorts before "angel". The other item's name goes
        // through getCardName (null becomes ""), but a null name here throws.
        retorno = cardName.compareTo(another.getCardName());

        return retorno;
    }

	public double getMagicMadhousePrice() {
		return magicMadhousePrice;
	}

	public void setMagicMadhousePrice(double magicMadhousePrice) {
		this.magicMadhousePrice = magicMadhousePrice;
	}

	public abstract Object getValueFromColumnName(String columnName);

	public abstract void setValueFromCursor(Cursor cursor, String columnName);

	public abstract TCGRarity getRarity();

	public abstract String getDisplayCardName();
}
