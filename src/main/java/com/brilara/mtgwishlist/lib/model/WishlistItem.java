/*
 * Holds one wishlist card entry: its name, quantity, rarity, condition flags, language, translated
 * names, and price, stock and link figures for several stores. Fields not declared here, such as
 * id, cardName, qty, value, notes, expansion, tcgpid, the base mkm prices, the dates and
 * wishlistId, are inherited from TCGWishlistItem. Data comes in through the constructors, the
 * string and numeric setters, setValueFromCursor (one column key per call) or the Parcel
 * constructor. It goes out through the getters, through getValueFromColumnName (which uses the
 * same column keys) and through writeToParcel. The getCardName* family rewrites the stored name
 * into the spelling that each search or URL expects, and the reset*Values methods clear one
 * store's group of fields at a time. Localized lookups call MTGWishlist.getAppContext().
 */
package com.brilara.mtgwishlist.lib.model;

import android.content.Context;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.brilara.mtgwishlist.lib.MTGWishlist;
import com.brilara.mtgwishlist.lib.R;
import com.brilara.mtgwishlist.lib.model.utils.log.LoggerMTGWishlist;
import com.brilara.tcgutils.enums.TcgGames;
import com.brilara.tcgutils.mkm.utils.TCGWishlistPreferenceUtils;
import com.brilara.tcgutils.model.TCGWishlistItem;
import com.brilara.tcgutils.model.utils.ConstantsUtils;
import com.brilara.tcgutils.model.utils.TCGFormatTypeUtils;
import com.brilara.utils.TextUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class WishlistItem extends TCGWishlistItem implements Parcelable {
	
	/**
	 * Defaults used by the shorter constructors and the reset methods. DEFAULT_TCGP_ID of -1 is
	 * also what resetTcgpValues writes, and getCondition falls back to MINT, the same value as
	 * DEFAULT_CONDITION, when no condition is set.
	 */
	public static final int DEFAULT_BB_STOCK = 0;
	public static final String DEFAULT_CHF_CONDITION = "";
	public static final String DEFAULT_CHF_LINK = "";
	public static final String DEFAULT_EXPANSION_SET = "";
	public static final int DEFAULT_TCGP_ID = -1;
	public static final String DEFAULT_TCGP_LINK = "";
	public static final Rarity DEFAULT_RARITY = Rarity.EMPTY;
	public static final CardCondition DEFAULT_CONDITION = CardCondition.MINT;
	
	/**
	 * rarity goes into a Parcel through rarity.name(), so it must be non-null whenever
	 * writeToParcel runs.
	 */
	private Rarity rarity;
	private boolean signed;
	private double tcgplowprice;
	private double tcgpavgprice;
	private double tcgphighprice;
	private double cardKingdomPrice;
	private double cardKingdomPriceFoil;
	private String multiverseId;
	private int cardKingdomQty;
	private int cardKingdomQtyFoil;
	private int cardKingdomQtySell;
	private int cardKingdomQtySellFoil;
	private double tcgpAvgFoilPrice;
	private String tcgplink;
	private boolean foil;
	private CardCondition condition;
	private boolean altered;
	/**
	 * Set to true by the full constructor. It is changed only through setCardNameExists.
	 */
	private boolean cardNameExists;
	private String cardNameDe;
	/**
	 * getCardNameZhT falls back to cardNameZh while this is null or empty.
	 */
	private String cardNameZhT;
	private String cardNameEs;
	private String cardNameFr;
	private String cardNameIt;
	private String cardNameKo;
	private String cardNameJa;
	private String cardNamePt;
	private String cardNameRu;
	private String cardNameZh;
	private String cardImageLink;

	/**
	 * These foil prices sit alongside the inherited base mkm prices. Only the Parcel omits them;
	 * resetMKMValues clears them together with the base ones.
	 */
	private double mkmLowFoilPrice;
	private double mkmEstimatedFoilPrice;

	/**
	 * The CHF condition strings are stored after getChfCondition has translated them, so they hold
	 * localized labels, not the raw store text.
	 */
	private String chfNormalLink;
	private double chfNormalCheapPrice;
	private String chfNormalCheapCondition;
	private double chfNormalExpensivePrice;
	private String chfNormalExpensiveCondition;
	private String chfFoilLink;
	private double chfFoilCheapPrice;
	private String chfFoilCheapCondition;
	private double chfFoilExpensivePrice;
	private String chfFoilExpensiveCondition;

	private double cardSharkPrice;
	private double cardSharkFoilPrice;
	private double cardSharkPriceOnline;
	private double cardSharkFoilPriceOnline;
	private String cardSharkLink;
	private String cardSharkLinkOnline;
	/**
	 * Starts as true in the full constructor and changes only through setRightImage.
	 */
	private boolean isRightImage;
	/**
	 * May be null after the Parcel constructor or after setLanguage(null). getLanguage then
	 * returns ENGLISH, so readers never see null.
	 */
	private Language language;
	private double cardplacePrice1;
	private String cardplaceLanguage1;
	private double cardplaceFoil1;
	private String cardplaceId;
	private double cardplacePrice2;
	private String cardplaceLanguage2;
	private double cardplaceFoil2;
	private double cardKingdomPriceSell;
	private double cardKingdomPriceFoilSell;
	private boolean online;
	private double magicMadhousePriceFoil;
	private String magicMadhouseLink;

	/**
	 * Gives qty 1, value 0.0, empty notes, and the default rarity and expansion. Every price is
	 * 0.0 through the bare-bones constructor.
	 */
	public WishlistItem(String cardName) {
		this(cardName,1,DEFAULT_RARITY,0.0,"",DEFAULT_EXPANSION_SET);
	}
	
	/**
	 * Bare-bones constructor, without prices, ID or links.
	 */
	public WishlistItem(String cardName, int qty, Rarity rarity, double value, String notes,
						String expansion) {
		// Passes zeros for all prices, DEFAULT_TCGP_ID and DEFAULT_TCGP_LINK into the full
		// constructor, so every construction path shares its initialisation.
		this(cardName,qty,rarity,value,notes,expansion,0.0,DEFAULT_BB_STOCK,0.0,0.0,0.0,DEFAULT_TCGP_ID,DEFAULT_TCGP_LINK,0.0,0.0);
	}
	
	/**
	 * Full constructor
	 * 
	 * @param tcgplowprice TCGPlayer low price
	 * @param tcgpavgprice TCGPlayer avg price
	 * @param tcgphighprice TCGPlayer high price
	 * @param tcgpid TCGPlayer id
	 * @param tcgplink TCGPlayer link for this card
	 */
	public WishlistItem(String cardName, int qty, Rarity rarity, double value, String notes,
						String expansion, double bbstock, int chfId, double tcgplowprice, double tcgpavgprice, double tcgphighprice, int tcgpid, String tcgplink, double mkmlowprice, double mkmestimatedprice) {
		setCardName(cardName);
		this.qty = qty;
		this.rarity = rarity;
		this.value = value;
		this.notes = notes;
		this.expansion = expansion;
		
		this.tcgplowprice = tcgplowprice;
		this.tcgpavgprice = tcgpavgprice;
		this.tcgphighprice = tcgphighprice;
		this.tcgpid = tcgpid;
		this.tcgplink = tcgplink;
		
		this.mkmlowprice = mkmlowprice;
		this.mkmestimatedprice = mkmestimatedprice;
		
		// New items start as having a known name; cursor loading does not touch this flag.
		this.cardNameExists = true;
		
		this.isRightImage = true;
		
		// The CHF link and condition strings and the card shark link start as "" so their getters
		// return empty text instead of null. The cardplace and Card Kingdom fields keep Java
		// defaults (0, 0.0 or null).
		this.setFoil(false);
		
		this.chfNormalLink = "";
		this.chfNormalCheapCondition = "";
		this.chfNormalExpensiveCondition = "";
		this.chfFoilLink = "";
		this.chfFoilCheapCondition = "";
		this.chfFoilExpensiveCondition = "";
		this.setCardSharkPrice(0);
		this.setCardSharkFoilPrice(0);
		this.setCardSharkLink("");
		
		// Language.EMPTY here differs from the Parcel path, where language stays null and reads
		// back as ENGLISH.
		language = Language.EMPTY;
		
		// -1 until setWishlistId or a WISHLIST_LIST_FK column assigns a list.
		wishlistId = -1;
		cardImageLink = "";
	}
	
	/**
	 * Turns the compact split-card form into the spaced one. For example "Fire/Ice" becomes "Fire
	 * // Ice"; setCardNameCockatrice reverses this.
	 */
	public String getCardNameCockatrice() {
		return getCardName().replaceAll("/"," // ");
	}
	
	/**
	 * Uses the same spaced split form, then wraps the name in double quotes when it contains a
	 * comma, so "A, B" becomes "\"A, B\"" and stays one field in comma-separated text.
	 */
	public String getCardNameDeckbox() {
		String cdn_str = getCardName().replaceAll("/"," // ");
		if ( cdn_str.indexOf(',') >= 0 ) {
			cdn_str = "\"" + cdn_str + "\"";
		}
		return cdn_str;
	}
	
	/**
	 * Turns " // " back into "/". Null or empty input stores "" instead of null.
	 */
	public void setCardNameCockatrice(String cdn_str) {
		if(!TextUtils.isEmpty(cdn_str)) {
			setCardName(cdn_str.replaceAll(" // ","/"));
		}
		else {
			setCardName("");
		}
	}

	@Override
	public Rarity getRarity() {
		return rarity;
	}

	public void setRarity(Rarity rarity) {
		this.rarity = rarity;
	}
	
    /**
     * Unlike the other string setters, this one passes the current value as a second argument to
     * setDoubleField before delegating to the numeric setValue.
     */
    public void setValue(String value) {
    	 setValue(TCGFormatTypeUtils.setDoubleField(value,this.value));
    }

	/**
	 * Stores only the holder's expansion code; nothing else from the holder is kept.
	 */
	public void setExpansion(ExpansionSetHolder expansionHolder) {
		expansion = expansionHolder.getExpansionCode();
	}
	
	public double getTcgpLowPrice() {
		return tcgplowprice;
	}

	public void setTcgpLowPrice(double tcgplowprice) {
		this.tcgplowprice = tcgplowprice;
	}
	
	/**
	 * The string overloads of the price setters parse through TCGFormatTypeUtils.setDoubleField
	 * and then delegate to the matching double setter.
	 */
	public void setTcgpLowPrice(String tcgplowprice) {
		setTcgpLowPrice(TCGFormatTypeUtils.setDoubleField(tcgplowprice));
	}
	
	public double getTcgpAvgPrice() {
		return tcgpavgprice;
	}

	public void setTcgpAvgPrice(double tcgpavgprice) { 
		this.tcgpavgprice = tcgpavgprice;
	}
	
	public void setTcgpAvgPrice(String tcgpavgprice_str) {
		setTcgpAvgPrice(TCGFormatTypeUtils.setDoubleField(tcgpavgprice_str));
	}
	
	public double getTcgpHighPrice() {
		return tcgphighprice;
	}

	public void setTcgpHighPrice(double tcgphighprice) {
		this.tcgphighprice = tcgphighprice;
	}
	
	public void setTcgpHighPrice(String tcgphighprice_str) {
		setTcgpHighPrice(TCGFormatTypeUtils.setDoubleField(tcgphighprice_str));
	}
	
	public double getTCGPAvgFoilPrice() {
		return tcgpAvgFoilPrice;
	}

	public void setTCGPAvgFoilPrice(double tcgpAvgFoilPrice) {
		this.tcgpAvgFoilPrice = tcgpAvgFoilPrice;
	}
	
	public void setTCGPAvgFoilPrice(String tcgpavgpricefoil_str) {
		setTCGPAvgFoilPrice(TCGFormatTypeUtils.setDoubleField(tcgpavgpricefoil_str));
	}
	
	@Override
	public String getTcgpLink() {
		return tcgplink;
	}

	/**
	 * A null argument is ignored and the previous link stays. Because of this, resetTcgpValues
	 * passes "" to clear the link.
	 */
	public void setTcgpLink(String tcgplink) {
		if ( tcgplink != null ) {
			this.tcgplink = tcgplink;
		}
	}
	
	/**
	 * Each of these string overloads parses with setDoubleField and hands the result to the double
	 * setter of the same name. Several of those double setters are inherited.
	 */
	public void setMkmLowPrice(String mkmLowPrice_str) {
		setMkmLowPrice(TCGFormatTypeUtils.setDoubleField(mkmLowPrice_str));
	}
	
	public void setMkmLowExPrice(String mkmLowExPrice_str) {
		setMkmLowExPrice(TCGFormatTypeUtils.setDoubleField(mkmLowExPrice_str));
	}
	
	public void setMkmLowFoilPrice(String mkmLowFoilPrice_str) {
		setMkmLowFoilPrice(TCGFormatTypeUtils.setDoubleField(mkmLowFoilPrice_str));
	}
	
	public void setMkmEstimatedFoilPrice(String mkmEstimatedFoilPrice_str) {
		setMkmEstimatedFoilPrice(TCGFormatTypeUtils.setDoubleField(mkmEstimatedFoilPrice_str));
	}
	
	public void setMkmEstimatedPrice(String mkmEstimatedPrice_str) {
		setMkmEstimatedPrice(TCGFormatTypeUtils.setDoubleField(mkmEstimatedPrice_str));
	}
	
	public double getMkmLowFoilPrice() {
		return mkmLowFoilPrice;
	}

	public void setMkmLowFoilPrice(double mkmLowFoilPrice) {
		this.mkmLowFoilPrice = mkmLowFoilPrice;
	}
	
	public double getMkmEstimatedFoilPrice() {
		return mkmEstimatedFoilPrice;
	}

	public void setMkmEstimatedFoilPrice(double mkmEstimatedFoilPrice) {
		this.mkmEstimatedFoilPrice = mkmEstimatedFoilPrice;
	}
	
	/**
	 * Returns the card name cleaned for use in Wizards image names.
	 */
	public String getCardNameWizardsImage() {
		return getCardNameWizardsImage(cardName);
	}
	
	/**
	 * The order matters. Commas and hyphens become spaces before the trim and the collapse of
	 * repeated spaces, so they never leave doubled underscores. "/" is replaced last. Example:
	 * "Jace, the Mind-Sculptor" becomes "Jace  the Mind Sculptor", then "Jace the Mind Sculptor",
	 * then "Jace_the_Mind_Sculptor".
	 */
	private String getCardNameWizardsImage(String name_str) {
		return name_str
			.replaceAll("\u2019","")
			.replaceAll("\u00b4","")
			.replaceAll("'","")
			.replaceAll(",", " ")
			.replaceAll("-", " ")
			.trim()
			.replaceAll(" +", " ")
			.replaceAll(" ", "_")
			.replaceAll("!", "")
			.replaceAll("\"", "")
			.replaceAll("/", "_");
	}
	
	/**
	 * Turns "/" into "__" before the shared cleaning. For example "Fire/Ice" yields "Fire__Ice",
	 * and the final "/" step then finds nothing to replace.
	 */
	public String getCardNameWizardsImageSplit() {
		return getCardNameWizardsImage(cardName.replaceAll("/", "__"));
	}
	
	/**
	 * Runs the ordinary cleaning first and then swaps "AE" for the Æ letter, so "AEther Vial"
	 * becomes "Æther_Vial". The swap also hits any other uppercase "AE" in the name.
	 */
	public String getCardNameWizardsImageAE() {
		return getCardNameWizardsImage().replaceAll("AE", "\u00c6");
	}
	
	/**
	 * Returns the card name cleaned for use with the BlackBorder card
	 * search engine.
	 */
	public String getCardNameBlackBorder() {
		// Both apostrophe variants become a straight apostrophe, and spaces become "%20" by hand.
		// No other characters are escaped, so "Fire // Ice" becomes "Fire%20//%20Ice".
		return cardName
				.replaceAll("\u2019", "\'")
				.replaceAll("\u00b4", "\'")
				.trim()
				.replaceAll(" +", " ")
				.replaceAll(" ", "%20");
	}
	
	/**
	 * Drops the curly apostrophe U+2019 but turns the acute accent U+00B4 into a straight one. It
	 * then joins words with "+", so "Lim-Dûl's  Vault" becomes "Lim-Dûl's+Vault".
	 */
	public String getCardNameMOTL() {
		return cardName
				.replaceAll("\u2019","")
				.replace("\u00b4", "'")
				.trim()
				.replaceAll(" +", " ")
				.replaceAll(" ", "+");
	}
	
	/**
	 * Same cleaning as getCardNameMOTL but keeps single spaces instead of "+". This gives a
	 * readable form for comparing names, not one for a URL.
	 */
	public String getCardNameMOTLComparable() {
		return cardName
				.replaceAll("\u2019","")
				.replace("\u00b4", "'")
				.trim()
				.replaceAll(" +", " ");
	}
	
	/**
	 * Produces exactly the same text as getCardNameMOTL.
	 */
	public String getCardNameCHF() {
		return cardName
				.replaceAll("\u2019","")
				.replace("\u00b4", "'")
				.trim()
				.replaceAll(" +", " ")
				.replaceAll(" ", "+");
	}
	
	/**
	 * Starts from the inherited getCardNameMagicCardMarket, or from the left face for split names.
	 * It then cleans the text, maps "%C6" and "AE" to Æ, UTF-8 encodes it, and replaces the "+"
	 * that URLEncoder writes for spaces with "%20". Example: "AEther Vial" becomes "Æther Vial",
	 * then "%C3%86ther+Vial", then "%C3%86ther%20Vial". A literal "+" in a name was already
	 * encoded as "%2B", so it is not affected.
	 */
	public String getCardNameMagicCardMarketApi () {
		String cardName_str = getCardNameMagicCardMarket();
		try {
			if ( isTwoFaceCard() ) {
				cardName_str = getCardNameTwoFaceLeftSide();
			}
			cardName_str = URLEncoder.encode(cardName_str
					.replaceAll("\u2019","")
					.replace("\u00b4", "'")
					.trim()
					.replaceAll(" +", " ")
					.replaceAll("%C6", "\u00c6")
					.replaceAll("AE", "\u00c6"),"UTF-8"
					).replace("+", "%20");
		} catch (UnsupportedEncodingException e) {
			// If the encoding fails, the method returns the unencoded text chosen before the try,
			// which may be the left face.
			LoggerMTGWishlist.error("Error encoding Card Name for URL in UTF-8", e );
		}
		return cardName_str;
	}
	
	public String getCardNameCardplace() {
		return getCardName();
	}
	
	/**
	 * Split names such as "Fire/Ice" give only the left face, "Fire"; all other names pass through
	 * unchanged. getCardNameCardHoarder follows the same rule.
	 */
	public String getCardNameCardKingdom() {
		return (isTwoFaceCard())? getCardNameTwoFaceLeftSide():getCardName();
	}
	
	public String getCardNameCardHoarder() {
		return (isTwoFaceCard())? getCardNameTwoFaceLeftSide():getCardName();
	}
	
	/**
	 * Normalises the curly apostrophe to a straight one and then form-encodes the name, so spaces
	 * become "+". If UTF-8 is unavailable, it falls back to the inherited getCardNameEncodedUTF8.
	 */
	public String getCardNameDT() {
		try {
			return URLEncoder.encode(cardName.replaceAll("\u2019", "\'"), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			LoggerMTGWishlist.error("Error encoding Card Name for URL in UTF-8", e );
			return getCardNameEncodedUTF8();
		}
	}
	
	public String getCardNameAdventuresOn() {
		return getCardNameEncodedUTF8();
	}
	
	public String getCardNameSCG() {
		return getCardNameEncodedUTF8();
	}
	
	/**
	 * Spaces out the split marker and then encodes, so "Fire/Ice" becomes "Fire+%2F%2F+Ice",
	 * because URLEncoder encodes "/" as %2F.
	 */
	public String getCardNameTwoFaceDT() {
		try {
			return URLEncoder.encode(cardName.replaceAll("/", " // "), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			LoggerMTGWishlist.error("Error encoding Card Name for DT Url in UTF-8", e );
			return getCardNameMagicCardMarket();
		}
	}
	
	/**
	 * Precondition: the name must contain "/", otherwise indexOf returns -1 and substring throws.
	 * Callers in this class check isTwoFaceCard first. Example: "Fire / Ice" gives "Fire".
	 */
	public String getCardNameTwoFaceLeftSide() {
		return cardName.substring(0,cardName.indexOf("/")).trim();
	}
	
	/**
	 * The check is > 0, not >= 0, so a name that starts with "/" is not treated as two-faced. That
	 * guarantees getCardNameTwoFaceLeftSide gets at least one character. isDoubleCard, by
	 * contrast, counts a leading "/".
	 */
	public boolean isTwoFaceCard() {
		return cardName.indexOf("/") > 0;
	}
	
	/**
	 * Collapses whitespace, joins words with "+" and strips double quotes. No percent-encoding is
	 * done.
	 */
	public String getCardNameGatherer() {
		return cardName.trim().replaceAll(" +", " ").replaceAll(" ", "+").replaceAll("\"","");
	}
	
	public boolean isFoil() {
		return foil;
	}
	
	public void setFoil(boolean foil) {
		this.foil = foil;
	}
	
	/**
	 * The int forms of foil, signed, altered and online match how the database columns hold them:
	 * getters return 1 or 0, and setters treat any positive number as true and zero or negatives
	 * as false.
	 */
	public int getFoil() {
        return (foil)? 1:0;
    }
	
	public void setFoil(int foil) {
        this.foil = foil>0?true:false;
    }
	
	public void setSigned(int signed) {
		this.signed = signed>0?true:false;
	}
	
	public int getSigned() {
		return (signed)?1:0;
	}
	
	public void setAltered(int altered) {
		this.altered = altered>0?true:false;
	}
	
	public int getAltered() {
		return (altered)?1:0;
	}

	public int getOnline() {
		return (online)?1:0;
	}

	public void setOnline(int online) {
		this.online = online>0?true:false;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
        // Writes only identity, name, quantity, rarity, value, notes, expansion, the tcgp fields
        // and the base mkm prices. The write order must match the Parcel constructor exactly.
        // Foil, condition, language, translated names and all other store fields are not carried
        // across.
        dest.writeLong(id);
        dest.writeString(cardName);
        dest.writeInt(qty);
        dest.writeString(rarity.name());
        dest.writeDouble(value);
        dest.writeString(notes);
        dest.writeString(expansion);
        
        dest.writeDouble(tcgplowprice);
		dest.writeDouble(tcgpavgprice);
		dest.writeDouble(tcgphighprice);
		
		dest.writeInt(tcgpid);
		dest.writeString(tcgplink);
		
		dest.writeDouble(mkmlowprice);
		dest.writeDouble(mkmestimatedprice);
	}

	/**
	 * Android uses this static CREATOR to rebuild items from a Parcel through the private Parcel
	 * constructor.
	 */
	public static final Parcelable.Creator<WishlistItem> CREATOR = new Parcelable.Creator<WishlistItem>() {
		@Override
		public WishlistItem createFromParcel(Parcel in) {
			return new WishlistItem(in);
		}
		@Override
		public WishlistItem[] newArray(int size) {
			return new WishlistItem[size];
		}
	};
	
	/**
	 * Reads the fields in the same order writeToParcel wrote them. Fields that are not read keep
	 * Java defaults: the CHF strings stay null instead of "", language stays null (reads as
	 * ENGLISH), and condition stays null (reads as MINT).
	 */
	private WishlistItem(Parcel in) {
		id = in.readLong();
		cardName = in.readString();
		qty = in.readInt();
		// Rarity.valueOf throws IllegalArgumentException if the written name is not a current
		// Rarity constant.
		rarity = Rarity.valueOf(in.readString());
		value = in.readDouble();
		notes = in.readString();
		expansion = in.readString();
		
		tcgplowprice = in.readDouble();
		tcgpavgprice = in.readDouble();
		tcgphighprice = in.readDouble();

		tcgpid = in.readInt();
		tcgplink = in.readString();
		
		mkmlowprice = in.readDouble();
		mkmestimatedprice = in.readDouble();
	}


	@Override
	public boolean equals(Object o) {
		boolean b = false;
		if ( o instanceof WishlistItem ) {
			WishlistItem wl = (WishlistItem) o;
			if ( wl.getId() == id ) {
				b = true;
			}
			else if (   expansion.equals(wl.getExpansion()) && 
					cardName.equalsIgnoreCase(wl.getCardName())) {
				b = true;
			}
        }
		return b;
	}

	/**
	 * A null condition, as after unparcelling, reads as MINT.
	 */
	public CardCondition getCondition() {
		return (condition==null)?CardCondition.MINT:condition;
	}
	
	public boolean isSigned() {
		return signed;
	}

	public boolean isAltered() {
		return altered;
	}

	public void setCondition(CardCondition condition) {
		this.condition = condition;
	}

	public void setSigned(boolean signed) {
		this.signed = signed;
	}

	public void setAltered(boolean altered) {
		this.altered = altered;
	}

	public boolean isCardNameExists() {
		return cardNameExists;
	}

	public String getCardNameDe() {
		return cardNameDe;
	}

	public String getCardNameEs() {
		return cardNameEs;
	}
	
	public String getCardNameFr() {
		return cardNameFr;
	}
	
	public String getCardNameIt() {
		return cardNameIt;
	}
	
	public String getCardNameJa() {
		return cardNameJa;
	}

	public String getCardNamePt() {
		return cardNamePt;
	}
	
	public String getCardNameKo() {
		return cardNameKo;
	}
	
	public String getCardNameRu() {
		return cardNameRu;
	}
	
	public String getCardNameZh() {
		return cardNameZh;
	}

	/**
	 * Traditional Chinese falls back to the simplified name when no traditional one is stored.
	 */
	public String getCardNameZhT() {
		return TextUtils.isEmpty(cardNameZhT)?cardNameZh:cardNameZhT;
	}
	
	public String getCardImageLink() {
		return cardImageLink;
	}

	public void setCardNameDe(String cardNameDe) {
		this.cardNameDe = cardNameDe;
	}
	
	public void setCardNameEs(String cardNameEs) {
		this.cardNameEs = cardNameEs;
	}
	
	public void setCardNameFr(String cardNameFr) {
		this.cardNameFr = cardNameFr;
	}
	
	public void setCardNameIt(String cardNameIt) {
		this.cardNameIt = cardNameIt;
	}
	
	public void setCardNameJa(String cardNameJa) {
		this.cardNameJa = cardNameJa;
	}
	
	public void setCardNamePt(String cardNamePt) {
		this.cardNamePt = cardNamePt;
	}
	
	public void setCardNameKo(String cardNameKo) {
		this.cardNameKo = cardNameKo;
	}
	
	public void setCardNameRu(String cardNameRu) {
		this.cardNameRu = cardNameRu;
	}
	
	public void setCardNameZh(String cardNameZh) {
		this.cardNameZh = cardNameZh;
	}

	public void setCardNameZhT(String cardNameZhT) {
		this.cardNameZhT = cardNameZhT;
	}
	
	public void setCardImageLink(String cardImageLink) {
		this.cardImageLink = cardImageLink;
	}

	public String getChfNormalLink() {
		return chfNormalLink;
	}

	public double getChfNormalCheapPrice() {
		return chfNormalCheapPrice;
	}

	public String getChfNormalCheapCondition() {
		return chfNormalCheapCondition;
	}

	public double getChfNormalExpensivePrice() {
		return chfNormalExpensivePrice;
	}
	
	public String getChfNormalExpensiveCondition() {
		return chfNormalExpensiveCondition;
	}

	public String getChfFoilLink() {
		return chfFoilLink;
	}

	public double getChfFoilCheapPrice() {
		return chfFoilCheapPrice;
	}

	public String getChfFoilCheapCondition() {
		return chfFoilCheapCondition;
	}

	public double getChfFoilExpensivePrice() {
		return chfFoilExpensivePrice;
	}

	public String getChfFoilExpensiveCondition() {
		return chfFoilExpensiveCondition;
	}
	
	public void setChfNormalLink(String chfNormalLink) {
		this.chfNormalLink = chfNormalLink;
	}

	public void setChfNormalCheapPrice(double chfNormalCheapPrice) {
		this.chfNormalCheapPrice = chfNormalCheapPrice;
	}
	
	public void setChfNormalCheapCondition(String chfNormalCheapCondition) {
		this.chfNormalCheapCondition = getChfCondition(chfNormalCheapCondition);
	}
	
	/**
	 * Translates the language codes and condition names into the app's localized labels.
	 */
	private String getChfCondition(String condition_str) {
		if(!TextUtils.isEmpty(condition_str)) {
			Context context = MTGWishlist.getAppContext();
			for(Language language:Language.values()) {
				if(language != Language.EMPTY) {
					condition_str = condition_str.replaceAll(language.getLanguageCode(), context.getString(language.getStringId()));
				}
			}
			// Example: "NM-Mint" becomes the mint label, and "Damaged" and "Heavily Played" both
			// become the poor label.
			condition_str = condition_str
					.replaceAll("Slightly Played", context.getString(R.string.conditionExcellentLabel))
					.replaceAll("Heavily Played", context.getString(R.string.conditionPoorLabel))
					.replaceAll("Damaged", context.getString(R.string.conditionPoorLabel))
					.replaceAll("Played", context.getString(R.string.conditionPlayedLabel))
					.replaceAll("NM-Mint", context.getString(R.string.conditionMintLabel));
		}
		else {
			condition_str = "";
		}
		return condition_str;
	}

	public void setChfNormalExpensivePrice(double chfNormalExpensivePrice) {
		this.chfNormalExpensivePrice = chfNormalExpensivePrice;
	}
	
	public void setChfNormalExpensiveCondition(String chfNormalExpensiveCondition) {
		this.chfNormalExpensiveCondition = getChfCondition(chfNormalExpensiveCondition);
	}

	public void setChfFoilLink(String chfFoilLink) {
		this.chfFoilLink = chfFoilLink;
	}

	public void setChfFoilCheapPrice(double chfFoilCheapPrice) {
		this.chfFoilCheapPrice = chfFoilCheapPrice;
	}
	
	public void setChfFoilCheapCondition(String chfFoilCheapCondition) {
		this.chfFoilCheapCondition = getChfCondition(chfFoilCheapCondition);
	}

	public void setChfFoilExpensivePrice(double chfFoilExpensivePrice) {
		this.chfFoilExpensivePrice = chfFoilExpensivePrice;
	}
	
	public void setChfFoilExpensiveCondition(String chfFoilExpensiveCondition) {
		this.chfFoilExpensiveCondition = getChfCondition(chfFoilExpensiveCondition);
	}

	public double getCardSharkPrice() {
		return cardSharkPrice;
	}

	public void setCardSharkPrice(double cardSharkPrice) {
		this.cardSharkPrice = cardSharkPrice;
	}

	public double getCardSharkFoilPrice() {
		return cardSharkFoilPrice;
	}

	public void setCardSharkFoilPrice(double cardSharkFoilPrice) {
		this.cardSharkFoilPrice = cardSharkFoilPrice;
	}

	public double getCardSharkPriceOnline() {
		return cardSharkPriceOnline;
	}

	public void setCardSharkPriceOnline(double cardSharkPriceOnline) {
		this.cardSharkPriceOnline = cardSharkPriceOnline;
	}

	public double getCardSharkFoilPriceOnline() {
		return cardSharkFoilPriceOnline;
	}

	public void setCardSharkFoilPriceOnline(double cardSharkFoilPriceOnline) {
		this.cardSharkFoilPriceOnline = cardSharkFoilPriceOnline;
	}

	public void setCardNameExists(boolean b) {
		this.cardNameExists = b;
	}

	public String getCardSharkLink() {
		return cardSharkLink;
	}

	public void setCardSharkLink(String cardSharkLink) {
		this.cardSharkLink = cardSharkLink;
	}

	public String getCardSharkLinkOnline() {
		return cardSharkLinkOnline;
	}

	public void setCardSharkLinkOnline(String cardSharkLinkOnline) {
		this.cardSharkLinkOnline = cardSharkLinkOnline;
	}

	public double getCardplacePrice1() {
		return cardplacePrice1;
	}

	public void setCardplacePrice1(double cardplacePrice1) {
		this.cardplacePrice1 = cardplacePrice1;
	}

	public String getCardplaceLanguage1() {
		return cardplaceLanguage1;
	}

	public void setCardplaceLanguage1(String cardplaceLanguage1) {
		this.cardplaceLanguage1 = cardplaceLanguage1;
	}

	public double getCardplaceFoil1() {
		return cardplaceFoil1;
	}

	public void setCardplaceFoil1(double cardplaceFoil1) {
		this.cardplaceFoil1 = cardplaceFoil1;
	}

    public String getCardplaceId() {
        return cardplaceId;
    }

	public void setCardplaceId(String cardplaceId) {
		this.cardplaceId = cardplaceId;
	}

	public double getCardplacePrice2() {
		return cardplacePrice2;
	}

	public void setCardplacePrice2(double cardplacePrice2) {
		this.cardplacePrice2 = cardplacePrice2;
	}

	public String getCardplaceLanguage2() {
		return cardplaceLanguage2;
	}

	public void setCardplaceLanguage2(String cardplaceLanguage2) {
		this.cardplaceLanguage2 = cardplaceLanguage2;
	}

	public double getCardplaceFoil2() {
		return cardplaceFoil2;
	}

	public void setCardplaceFoil2(double cardplaceFoil2) {
		this.cardplaceFoil2 = cardplaceFoil2;
	}
	
	public boolean isRightImage() {
		return isRightImage;
	}

	public void setRightImage(boolean isRightImage) {
		this.isRightImage = isRightImage;
	}
	
	/**
	 * A one-line text description for logging. getLanguage keeps language from printing as null.
	 */
	public String getDescribedItem() {
		return "Name: " + cardName + " Notes: " + getNotes() + " Value: " + getValue() + 
				" Foil: " + isFoil() + " Exp: " + getExpansion() + " Qty: " + getQty() + " Notes: " + getNotes() + " Language: " + getLanguage().name();
	}

	/**
	 * Copies one cursor column into the matching field, chosen by column key. Callers loop over
	 * the columns and call this once per key. Keys it does not know are silently ignored.
	 */
	@Override
	public void setValueFromCursor(Cursor cursor, String key) {
		int index = 0;
		// If looking up the index throws, the key is logged at debug level and the item is left
		// unchanged.
		try {
			index = cursor.getColumnIndex(key);
		} catch (Exception e) {
			LoggerMTGWishlist.debug("Column Index not exists on cursor: " + key);
			return;
		}
		if(key.equals("_id")) {
			setId(cursor.getInt(index));
		}
		else if(key.equals("CARD_NAME")) {
			setCardName(cursor.getString(index));
		}
		else if(key.equals("EXPANSION_SET")) {
			setExpansion(cursor.getString(index));
		}
		else if(key.equals("MKM_ESTIMATED_PRICE")) {
			setMkmEstimatedPrice(cursor.getDouble(index));
		}
		else if(key.equals("MKM_LOW_EX_PRICE")) {
			setMkmLowExPrice(cursor.getDouble(index));
		}
		else if(key.equals("MKM_PRICE")) {
			setMkmLowPrice(cursor.getDouble(index));
		}
		else if(key.equals("NOTES")) {
			setNotes(cursor.getString(index));
		}
		else if(key.equals("QUANTITY")) {
			setQty(cursor.getInt(index));
		}
		else if(key.equals("RARITY")) {
			// RARITY and CONDITION go through enum valueOf without a guard, so an unknown or null
			// stored name throws from here.
			setRarity(Rarity.valueOf(cursor.getString(index)));
		}
		else if(key.equals("TCGP_AVG_PRICE")) {
			setTcgpAvgPrice(cursor.getDouble(index));
		}
		else if(key.equals("TCGP_HIGH_PRICE")) {
			setTcgpHighPrice(cursor.getDouble(index));
		}
		else if(key.equals("TCGP_AVG_FOIL_PRICE")) {
			setTCGPAvgFoilPrice(cursor.getDouble(index));
		}
		else if(key.equals("TCGP_ID")) {
			setTcgpId(cursor.getInt(index));
		}
		else if(key.equals("TCGP_LINK")) {
			setTcgpLink(cursor.getString(index));
		}
		else if(key.equals("TCGP_LOW_PRICE")) {
			setTcgpLowPrice(cursor.getDouble(index));
		}
		else if(key.equals("VALUE")) {
			setValue(cursor.getDouble(index));
		}
		else if(key.equals("FOIL")) {
			setFoil(cursor.getInt(index));
		}
		else if(key.equals("SIGNED")) {
			setSigned(cursor.getInt(index));
		}
		else if(key.equals("ALTERED")) {
			setAltered(cursor.getInt(index));
		}
		else if(key.equals("CONDITION")) {
			setCondition(CardCondition.valueOf(cursor.getString(index)));
		}
		else if(key.equals("INSERTION_DATE")) {
			setInsertionDate(cursor.getLong(index));
		}
		else if(key.equals("CARD_NAME_DE")) {
			setCardNameDe(cursor.getString(index));
		}
		else if(key.equals("CARD_NAME_ES")) {
			setCardNameEs(cursor.getString(index));
		}
		else if(key.equals("CARD_NAME_FR")) {
			setCardNameFr(cursor.getString(index));
		}
		else if(key.equals("CARD_NAME_IT")) {
			setCardNameIt(cursor.getString(index));
		}
		else if(key.equals("CARD_NAME_JA")) {
			setCardNameJa(cursor.getString(index));
		}
		else if(key.equals("CARD_NAME_PT")) {
			setCardNamePt(cursor.getString(index));
		}
		else if(key.equals("CARD_NAME_RU")) {
			setCardNameRu(cursor.getString(index));
		}
		else if(key.equals("CARD_NAME_ZH")) {
			setCardNameZh(cursor.getString(index));
		}
		else if(key.equals("CARD_IMAGE_LINK")) {
			setCardImageLink(cursor.getString(index));
		}
		else if(key.equals("MKM_FOIL_ESTIMATED_PRICE")) {
			setMkmEstimatedFoilPrice(cursor.getDouble(index));
		}
		else if(key.equals("MKM_FOIL_PRICE")) {
			setMkmLowFoilPrice(cursor.getDouble(index));
		}
		else if(key.equals("MKM_SELL_PRICE")) {
			setMkmSellPrice(cursor.getDouble(index));
		}
		else if(key.equals("MKM_AVG_PRICE")) {
			setMkmAvgPrice(cursor.getDouble(index));
		}
		else if(key.equals("CHF_CARD_LINK")) {
			setChfNormalLink(cursor.getString(index));
		}
		else if(key.equals("CHF_CHEAP_CONDITION")) {
			// Stored CHF condition text goes through getChfCondition again when loaded, so it is
			// translated on every read.
			setChfNormalCheapCondition(cursor.getString(index));
		}
		else if(key.equals("CHF_CHEAP_PRICE")) {
			setChfNormalCheapPrice(cursor.getDouble(index));
		}
		else if(key.equals("CHF_EXPENSIVE_PRICE")) {
			setChfNormalExpensivePrice(cursor.getDouble(index));
		}
		else if(key.equals("CHF_EXPENSIVE_CONDITION")) {
			setChfNormalExpensiveCondition(cursor.getString(index));
		}
		else if(key.equals("CHF_FOIL_CARD_LINK")) {
			setChfFoilLink(cursor.getString(index));
		}
		else if(key.equals("CHF_FOIL_CHEAP_PRICE")) {
			setChfFoilCheapPrice(cursor.getDouble(index));
		}
		else if(key.equals("CHF_FOIL_CHEAP_CONDITION")) {
			setChfFoilCheapCondition(cursor.getString(index));
		}
		else if(key.equals("CHF_FOIL_EXPENSIVE_PRICE")) {
			setChfFoilExpensivePrice(cursor.getDouble(index));
		}
		else if(key.equals("CHF_FOIL_EXPENSIVE_CONDITION")) {
			setChfFoilExpensiveCondition(cursor.getString(index));
		}
		else if(key.equals("CARD_SHARK_PRICE")) {
			setCardSharkPrice(cursor.getDouble(index));
		}
		else if(key.equals("CARD_SHARK_FOIL_PRICE")) {
			setCardSharkFoilPrice(cursor.getDouble(index));
		}
		else if(key.equals("CARD_SHARK_LINK")) {
			setCardSharkLink(cursor.getString(index));
		}
		else if(key.equals("CARD_SHARK_ONLINE_PRICE")) {
			setCardSharkPriceOnline(cursor.getDouble(index));
		}
		else if(key.equals("CARD_SHARK_FOIL_ONLINE_PRICE")) {
			setCardSharkFoilPriceOnline(cursor.getDouble(index));
		}
		else if(key.equals("CARD_SHARK_ONLINE_LINK")) {
			setCardSharkLinkOnline(cursor.getString(index));
		}
		else if(key.equals("UPDATE_DATE")) {
			setUpdateDate(cursor.getLong(index));
		}
		else if(key.equals("CARD_LANGUAGE")) {
			// The language is the only enum read that is guarded. An unknown name, or a null that
			// makes valueOf throw, becomes ENGLISH.
			try {
				setLanguage(Language.valueOf(cursor.getString(index)));
			} catch (Exception e) {
				setLanguage(Language.ENGLISH);
			}
		}
		else if(key.equals("ONLINE_FLAG")) {
			setOnline(cursor.getInt(index));
		}
		else if(key.equals("WISHLIST_LIST_FK")) {
			setWishlistId(cursor.getInt(index));
		}
		else if(key.equals("CARDPLACE_PRICE1")) {
			setCardplacePrice1(cursor.getDouble(index));
		}
		else if(key.equals("CARDPLACE_ID1")) {
			setCardplaceId(cursor.getString(index));
		}
		else if(key.equals("CARDPLACE_LANGUAGE1")) {
			setCardplaceLanguage1(cursor.getString(index));
		}
		else if(key.equals("CARDPLACE_FOIL_PRICE1")) {
			setCardplaceFoil1(cursor.getDouble(index));
		}
		else if(key.equals("CARDPLACE_PRICE2")) {
			setCardplacePrice2(cursor.getDouble(index));
		}
		else if(key.equals("CARDPLACE_LANGUAGE2")) {
			setCardplaceLanguage2(cursor.getString(index));
		}
		else if(key.equals("CARDPLACE_FOIL_PRICE2")) {
			setCardplaceFoil2(cursor.getDouble(index));
		}
		else if(key.equals("CARDKINGDOM_PRICE")) {
			setCardKingdomPrice(cursor.getDouble(index));
		}
		else if(key.equals("CARDKINGDOM_PRICE_FOIL")) {
			setCardKingdomPriceFoil(cursor.getDouble(index));
		}
		else if(key.equals("CARDKINGDOM_PRICE_SELL")) {
			setCardKingdomPriceSell(cursor.getDouble(index));
		}
		else if(key.equals("CARDKINGDOM_PRICE_FOIL_SELL")) {
			setCardKingdomPriceFoilSell(cursor.getDouble(index));
		}
		else if(key.equals("CARDKINGDOM_PRICE_QTY")) {
			setCardKingdomQty(cursor.getInt(index));
		}
		else if(key.equals("CARDKINGDOM_PRICE_FOIL_QTY")) {
			setCardKingdomQtyFoil(cursor.getInt(index));
		}
		else if(key.equals("CARDKINGDOM_PRICE_SELL_QTY")) {
			setCardKingdomQtySell(cursor.getInt(index));
		}
		else if(key.equals("CARDKINGDOM_PRICE_FOIL_SELL_QTY")) {
			setCardKingdomQtySellFoil(cursor.getInt(index));
		}
		else if(key.equals("MAGIC_MADHOUSE_PRICE")) {
			setMagicMadhousePrice(cursor.getDouble(index));
		}
		else if(key.equals("MAGIC_MADHOUSE_PRICE_FOIL")) {
			setMagicMadhousePriceFoil(cursor.getDouble(index));
		}
		else if(key.equals("MAGIC_MADHOUSE_LINK")) {
			setMagicMadhouseLink(cursor.getString(index));
		}

	}

	@Override
	public Object getValueFromColumnName(String column) {
		// The inverse of setValueFromCursor, used to fill database values by column key. Enums
		// come back as name() strings, booleans as 1 or 0 ints, and unknown columns as null.
		if ( column.equals("_id")) {
			return getId();
		}
		if ( column.equals("CARD_NAME")) {
			return getCardName();
		}
		if ( column.equals("EXPANSION_SET")) {
			return getExpansion();
		}
		if ( column.equals("MKM_ESTIMATED_PRICE")) {
			return getMkmEstimatedPrice();
		}
		if ( column.equals("MKM_PRICE")) {
			return getMkmLowPrice();
		}
		if ( column.equals("NOTES")) {
			return getNotes();
		}
		if ( column.equals("QUANTITY")) {
			return getQty();
		}
		if ( column.equals("RARITY")) {
			return getRarity().name();
		}
		if ( column.equals("TCGP_AVG_PRICE")) {
			return getTcgpAvgPrice();
		}
		if ( column.equals("TCGP_HIGH_PRICE")) {
			return getTcgpHighPrice();
		}
		if ( column.equals("TCGP_AVG_FOIL_PRICE")) {
			return getTCGPAvgFoilPrice();
		}
		if ( column.equals("TCGP_ID")) {
			return getTcgpId();
		}
		if ( column.equals("TCGP_LINK")) {
			return getTcgpLink();
		}
		if ( column.equals("TCGP_LOW_PRICE")) {
			return getTcgpLowPrice();
		}
		if ( column.equals("VALUE")) {
			return getValue();
		}
		if ( column.equals("FOIL")) {
			return getFoil();
		}
		if ( column.equals("SIGNED")) {
			return getSigned();
		}
		if ( column.equals("ALTERED")) {
			return getAltered();
		}
		if ( column.equals("CONDITION")) {
			return getCondition().name();
		}
		if ( column.equals("INSERTION_DATE")) {
			return getInsertionDate();
		}
		if ( column.equals("CARD_NAME_DE")) {
			return getCardNameDe();
		}
		if ( column.equals("CARD_NAME_ES")) {
			return getCardNameEs();
		}
		if ( column.equals("CARD_NAME_FR")) {
			return getCardNameFr();
		}
		if ( column.equals("CARD_NAME_IT")) {
			return getCardNameIt();
		}
		if ( column.equals("CARD_NAME_JA")) {
			return getCardNameJa();
		}
		if ( column.equals("CARD_NAME_PT")) {
			return getCardNamePt();
		}
		if ( column.equals("CARD_NAME_RU")) {
			return getCardNameRu();
		}
		if ( column.equals("CARD_NAME_ZH")) {
			return getCardNameZh();
		}
		if ( column.equals("CARD_IMAGE_LINK")) {
			return getCardImageLink();
		}
		if ( column.equals("MKM_FOIL_ESTIMATED_PRICE")) {
			return getMkmEstimatedFoilPrice();
		}
		if ( column.equals("MKM_FOIL_PRICE")) {
			return getMkmLowFoilPrice();
		}
		if ( column.equals("MKM_SELL_PRICE")) {
			return getMkmSellPrice();
		}
		if ( column.equals("MKM_AVG_PRICE")) {
			return getMkmAvgPrice();
		}
		if ( column.equals("MKM_LOW_EX_PRICE")) {
			return getMkmLowExPrice();
		}
		if ( column.equals("CHF_CARD_LINK")) {
			return getChfNormalLink();
		}
		if ( column.equals("CHF_CHEAP_CONDITION")) {
			return getChfNormalCheapCondition();
		}
		if ( column.equals("CHF_CHEAP_PRICE")) {
			return getChfNormalCheapPrice();
		}
		if ( column.equals("CHF_EXPENSIVE_PRICE")) {
			return getChfNormalExpensivePrice();
		}
		if ( column.equals("CHF_EXPENSIVE_CONDITION")) {
			return getChfNormalExpensiveCondition();
		}
		if ( column.equals("CHF_FOIL_CARD_LINK")) {
			return getChfFoilLink();
		}
		if ( column.equals("CHF_FOIL_CHEAP_PRICE")) {
			return getChfFoilCheapPrice();
		}
		if ( column.equals("CHF_FOIL_CHEAP_CONDITION")) {
			return getChfFoilCheapCondition();
		}
		if ( column.equals("CHF_FOIL_EXPENSIVE_PRICE")) {
			return getChfFoilExpensivePrice();
		}
		if ( column.equals("CHF_FOIL_EXPENSIVE_CONDITION")) {
			return getChfFoilExpensiveCondition();
		}
		if ( column.equals("CARD_SHARK_PRICE")) {
			return getCardSharkPrice();
		}
		if ( column.equals("CARD_SHARK_FOIL_PRICE")) {
			return getCardSharkFoilPrice();
		}
		if ( column.equals("CARD_SHARK_LINK")) {
			return getCardSharkLink();
		}
		if ( column.equals("CARD_SHARK_ONLINE_PRICE")) {
			return getCardSharkPriceOnline();
		}
		if ( column.equals("CARD_SHARK_FOIL_ONLINE_PRICE")) {
			return getCardSharkFoilPriceOnline();
		}
		if ( column.equals("CARD_SHARK_ONLINE_LINK")) {
			return getCardSharkLinkOnline();
		}
		if ( column.equals("UPDATE_DATE")) {
			// Uses getRealUpdateDate rather than getUpdateDate, which is the date
			// getUpdateDateString formats for display.
			return getRealUpdateDate();
		}
		if ( column.equals("CARD_LANGUAGE")) {
			return getLanguage().name();
		}
		if ( column.equals("ONLINE_FLAG")) {
			return getOnline();
		}
		if ( column.equals("WISHLIST_LIST_FK")) {
			return getWishlistId();
		}
		if ( column.equals("CARDPLACE_FOIL_PRICE1")) {
			return getCardplaceFoil1();
		}
		if ( column.equals("CARDPLACE_ID1")) {
			return getCardplaceId();
		}
		if ( column.equals("CARDPLACE_LANGUAGE1")) {
			return getCardplaceLanguage1();
		}
		if ( column.equals("CARDPLACE_PRICE1")) {
			return getCardplacePrice1();
		}
		if ( column.equals("CARDPLACE_FOIL_PRICE2")) {
			return getCardplaceFoil2();
		}
		if ( column.equals("CARDPLACE_LANGUAGE2")) {
			return getCardplaceLanguage2();
		}
		if ( column.equals("CARDPLACE_PRICE2")) {
			return getCardplacePrice2();
		}
		if ( column.equals("CARDKINGDOM_PRICE")) {
			return getCardKingdomPrice();
		}
		if ( column.equals("CARDKINGDOM_PRICE_FOIL")) {
			return getCardKingdomPriceFoil();
		}
		if ( column.equals("CARDKINGDOM_PRICE_SELL")) {
			return getCardKingdomPriceSell();
		}
		if ( column.equals("CARDKINGDOM_PRICE_FOIL_SELL")) {
			return getCardKingdomPriceFoilSell();
		}
		if ( column.equals("CARDKINGDOM_PRICE_QTY")) {
			return getCardKingdomQty();
		}
		if ( column.equals("CARDKINGDOM_PRICE_FOIL_QTY")) {
			return getCardKingdomQtyFoil();
		}
		if ( column.equals("CARDKINGDOM_PRICE_SELL_QTY")) {
			return getCardKingdomQtySell();
		}
		if ( column.equals("CARDKINGDOM_PRICE_FOIL_SELL_QTY")) {
			return getCardKingdomQtySellFoil();
		}
		if ( column.equals("MAGIC_MADHOUSE_PRICE")) {
			return getMagicMadhousePrice();
		}
		if ( column.equals("MAGIC_MADHOUSE_PRICE_FOIL")) {
			return getMagicMadhousePriceFoil();
		}
		if ( column.equals("MAGIC_MADHOUSE_LINK")) {
			return getMagicMadhouseLink();
		}
		return null;
	}
	
	@Override
	public String getLocalizedName() {
		try {
			Context context = MTGWishlist.getAppContext();
			String localeSelected = context.getString(R.string.locale);
            String localizedString = "";
			if ( localeSelected.equals(context.getString(R.string.locale_de))) {
				localizedString = getCardNameDe();
			}
			else if ( localeSelected.equals(context.getString(R.string.locale_es))) {
				localizedString = getCardNameEs();
			}
			else if ( localeSelected.equals(context.getString(R.string.locale_fr))) {
				localizedString = getCardNameFr();
			}
			else if ( localeSelected.equals(context.getString(R.string.locale_it))) {
				localizedString = getCardNameIt();
			}
			else if ( localeSelected.equals(context.getString(R.string.locale_ja))) {
				localizedString = getCardNameJa();
			}
			else if ( localeSelected.equals(context.getString(R.string.locale_pt))) {
				localizedString = getCardNamePt();
			}
			else if ( localeSelected.equals(context.getString(R.string.locale_ru))) {
				localizedString = getCardNameRu();
			}
			else if ( localeSelected.equals(context.getString(R.string.locale_zh))) {
				localizedString = getCardNameZh();
			}
			else if ( localeSelected.equals(context.getString(R.string.locale_zht))) {
				localizedString = getCardNameZhT();
			}
			else if ( localeSelected.equals(context.getString(R.string.locale_ko))) {
				localizedString = getCardNameKo();
			}
			return (localizedString!=null)?localizedString:"";
		} catch (Exception e) {
			LoggerMTGWishlist.error("Error gettingLocalizedName: " + e.getMessage(),e );
		}
		return "";
	}

	@Override
	public String getDisplayCardName() {
		boolean isShowLocalizedName = TCGWishlistPreferenceUtils.isShowLocalizedName(MTGWishlist.getAppContext());
		String localizedName = getLocalizedName();
		if(!isShowLocalizedName || TextUtils.isEmpty(localizedName)) {
			localizedName = getCardName();
		}
		return localizedName;
	}
	
	@Override
	public String getInsertionDateString() {
		return TCGFormatTypeUtils.getFormattedDate(insertionDate, MTGWishlist.getAppContext());
	}

	@Override
	public String getUpdateDateString() {
		return TCGFormatTypeUtils.getFormattedDate(getUpdateDate(), MTGWishlist.getAppContext());
	}
	
	/**
	 * The no-argument tcgp reset uses ConstantsUtils.Prices.PRICE_NOT_FOUND, while the other
	 * no-argument resets use 0.0.
	 */
	public void resetTcgpValues() {
		resetTcgpValues(ConstantsUtils.Prices.PRICE_NOT_FOUND);
	}
	
	@Override
	public void resetTcgpValues(double defaultValue) {
		setTcgpAvgPrice(defaultValue);
		setTcgpLowPrice(defaultValue);
		setTcgpHighPrice(defaultValue);
		setTCGPAvgFoilPrice(defaultValue);
		setTcgpId(DEFAULT_TCGP_ID);
		setTcgpLink("");
	}
	
	public void resetMKMValues() {
		resetMKMValues(0.0);
	}
	
	@Override
	public void resetMKMValues(double defaultValue) {
		// The superclass clears the base mkm prices; the two foil prices declared here are cleared
		// after it.
		super.resetMKMValues(defaultValue);
		setMkmEstimatedFoilPrice(defaultValue);
		setMkmLowFoilPrice(defaultValue);
	}
	
	public void resetCardSharkValues(double defaultValue) {
		// Clears only the regular prices and link; the online card shark prices and link keep
		// their values.
		setCardSharkFoilPrice(defaultValue);
		setCardSharkPrice(defaultValue);
		setCardSharkLink("");
	}
	
	public void resetCardplaceValues(double defaultValue) {
		setCardplacePrice1(defaultValue);
		setCardplaceFoil1(defaultValue);
		setCardplaceLanguage1("");
		setCardplacePrice2(defaultValue);
		setCardplaceFoil2(defaultValue);
		setCardplaceLanguage2("");
		setCardplaceId("");
	}
	
	/**
	 * Quantities always go to 0, whatever defaultValue is; only the four prices take defaultValue.
	 */
	public void resetCardKingdomValues(double defaultValue) {
		setCardKingdomPrice(defaultValue);
		setCardKingdomPriceSell(defaultValue);
		setCardKingdomPriceFoilSell(defaultValue);
		setCardKingdomPriceFoil(defaultValue);
		setCardKingdomQty(0);
		setCardKingdomQtySell(0);
		setCardKingdomQtyFoil(0);
		setCardKingdomQtySellFoil(0);
	}
	
	public void resetCardKingdomValues() {
		resetCardKingdomValues(0.0);
	}
	
	@Override
	public void resetMagicMadhouseValues(double defaultValue) {
		// The superclass clears the base madhouse price; this adds the foil price and the link.
		super.resetMagicMadhouseValues(defaultValue);
		setMagicMadhousePriceFoil(defaultValue);
		setMagicMadhouseLink("");
	}
	
	public void resetMagicMadhouseValues() {
		resetMagicMadhouseValues(0.0);
	}
	
	public void resetCardplaceValues() {
		resetCardplaceValues(0.0);
	}
	
	public void resetCHFValues() {
		resetCHFValues(0.0);
	}
	
	public void resetCHFValues(double defaultValue) {
		// Empty condition strings pass through getChfCondition and come out as "", so this reset
		// never needs the app Context.
		setChfNormalLink("");
		setChfNormalCheapPrice(defaultValue);
		setChfNormalCheapCondition("");
		setChfNormalExpensivePrice(defaultValue);
		setChfNormalExpensiveCondition("");
		setChfFoilLink("");
		setChfFoilCheapPrice(defaultValue);
		setChfFoilCheapCondition("");
		setChfFoilExpensivePrice(defaultValue);
		setChfFoilExpensiveCondition("");
	}

	/**
	 * Counts a "/" anywhere, including at index 0, unlike isTwoFaceCard.
	 */
	public boolean isDoubleCard() {
		return cardName.contains("/");
	}
	
	/**
	 * Lets the StoreMode decide which store group to clear, usually through one of the
	 * reset*Values methods above.
	 */
	public void resetValues(double defaultValue, StoreMode storeMode) {
		storeMode.resetValue(this, defaultValue);
	}

	public Language getLanguage() {
		// Never returns null; an unset language reads as ENGLISH.
		return language == null ? Language.ENGLISH:language;
	}

	public void setLanguage(Language language) {
		this.language = language;
	}

	public boolean isOnline() {
		return online;
	}

	public void setOnline(boolean online) {
		this.online = online;
	}

	@Override
	public TcgGames getGame() {
		return TcgGames.MTG;
	}
	
	public void setMkmAvgPrice(String mkmAvgPrice_str) {
		setMkmAvgPrice(TCGFormatTypeUtils.setDoubleField(mkmAvgPrice_str));
	}
	
	public void setMkmSellPrice(String mkmSellPrice_str) {
		setMkmSellPrice(TCGFormatTypeUtils.setDoubleField(mkmSellPrice_str));
	}

	public String getMultiverseId() {
		return multiverseId;
	}

	public void setMultiverseId(String multiverseId) {
		this.multiverseId = multiverseId;
	}

	public double getCardKingdomPriceSell() {
		return cardKingdomPriceSell;
	}

	public void setCardKingdomPriceSell(double cardKingdomPriceSell) {
		this.cardKingdomPriceSell = cardKingdomPriceSell;
	}

	public double getCardKingdomPriceFoilSell() {
		return cardKingdomPriceFoilSell;
	}

	public void setCardKingdomPriceFoilSell(double cardKingdomPriceFoilSell) {
		this.cardKingdomPriceFoilSell = cardKingdomPriceFoilSell;
	}

	public int getCardKingdomQty() {
		return cardKingdomQty;
	}

	public void setCardKingdomQty(int cardKingdomQty) {
		this.cardKingdomQty = cardKingdomQty;
	}

	public int getCardKingdomQtyFoil() {
		return cardKingdomQtyFoil;
	}

	public void setCardKingdomQtyFoil(int cardKingdomQtyFoil) {
		this.cardKingdomQtyFoil = cardKingdomQtyFoil;
	}

	public int getCardKingdomQtySell() {
		return cardKingdomQtySell;
	}

	public void setCardKingdomQtySell(int cardKingdomQtySell) {
		this.cardKingdomQtySell = cardKingdomQtySell;
	}

	public int getCardKingdomQtySellFoil() {
		return cardKingdomQtySellFoil;
	}

	public void setCardKingdomQtySellFoil(int cardKingdomQtySellFoil) {
		this.cardKingdomQtySellFoil = cardKingdomQtySellFoil;
	}

	public double getCardKingdomPrice() {
		return cardKingdomPrice;
	}

	public void setCardKingdomPrice(double cardKingdomPrice) {
		this.cardKingdomPrice = cardKingdomPrice;
	}

	public double getCardKingdomPriceFoil() {
		return cardKingdomPriceFoil;
	}

	public void setCardKingdomPriceFoil(double cardKingdomPriceFoil) {
		this.cardKingdomPriceFoil = cardKingdomPriceFoil;
	}

	public double getMagicMadhousePriceFoil() {
		return magicMadhousePriceFoil;
	}

	public void setMagicMadhousePriceFoil(double magicMadhousePriceFoil) {
		this.magicMadhousePriceFoil = magicMadhousePriceFoil;
	}

	public String getMagicMadhouseLink() {
		return magicMadhouseLink;
	}

	public void setMagicMadhouseLink(String magicMadhouseLink) {
		this.magicMadhouseLink = magicMadhouseLink;
	}

}
