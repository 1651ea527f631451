/*
 * Holds one wishlisted card: its name, quantity, rarity, condition and flags, plus groups of
 * prices, links and condition texts kept per store prefix (bb, tcgp, mkm, dt, chf, advo, motl,
 * cardShark, cardplace). getValueFromColumnName and setValueFromCursor share one set of column
 * names, so a row is written from and read back into an item column by column, and a new field
 * needs a branch in both chains under the same name. The getCardName... methods turn the single
 * stored name into the spellings and URL encodings that each lookup expects. The reset methods,
 * dispatched by StoreMode through resetValues, clear one store's group at a time. Parceling
 * carries only a subset of fields, and localized names, condition labels and dates are resolved
 * through the application context.
 */
package com.brilara.mtgwishlist.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;
import android.preference.PreferenceManager;

import com.brilara.mtgwishlist.MTGWishlist;
import com.brilara.mtgwishlist.R;
import com.brilara.mtgwishlist.model.utils.log.LoggerMTGWishlist;
import com.brilara.tcgutils.enums.TcgGames;
import com.brilara.tcgutils.model.TCGWishlistItem;
import com.brilara.tcgutils.model.utils.TCGFormatTypeUtils;
import com.brilara.utils.TextUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Fields such as id, cardName, qty, value, notes, expansion, tcgpid, mkmlowprice and wishlistId
 * are used here without being declared, so they come from TCGWishlistItem. The getters and setters
 * here hold no logic beyond the cases commented below.
 */
public class WishlistItem extends TCGWishlistItem implements Parcelable {

	/*DEFAULT VALUES*/
	public static final int DEFAULT_TCGP_ID=-1;
    /**
     * Non-null on purpose: setTcgpLink ignores null, so resetTCGPValues needs an empty string here
     * to actually clear the link.
     */
    public static final String DEFAULT_TCGP_LINK = "";
    public static final String DEFAULT_ADVENTURES_ON_LINK = "";
    /**
     * The chf and advo defaults are empty strings, so getChfCondition returns them unchanged
     * without reaching for the application context.
     */
    public static final String DEFAULT_CHF_LINK= "";
    public static final String DEFAULT_CHF_CONDITION= "";
    public static final String DEFAULT_ADVENTURES_ON_CONDITION = "";
    public static final String DEFAULT_EXPANSION_SET = "";
    public static final int DEFAULT_BB_STOCK = 0;
    public static final CardCondition DEFAULT_CONDITION=CardCondition.MINT;
    public static final Rarity DEFAULT_RARITY = Rarity.EMPTY;

	
	/**
	 * The bb group: resetBBValues sets both prices to its argument and both stocks to 0, and it
	 * leaves bbProductId alone.
	 */
	private double bbprice;
	private double bbFoilPrice;
	private int bbstock;

	/**
	 * Localized names stay null until set; getLocalizedName turns a null for the current locale
	 * into an empty string.
	 */
	private String cardNameDe;
	private String cardNameEs;
	private String cardNameFr;
	private String cardNameIt;
	private String cardNameJa;
	private String cardNamePt;
	private String cardNameRu;
	private String cardNameZh;

	/**
	 * The chf condition strings pass through getChfCondition when set through their setters, which
	 * also happens when they are read from a cursor. The constructor assigns the defaults
	 * directly.
	 */
	private String chfNormalLink, chfNormalCheapCondition, chfNormalExpensiveCondition;
	private double chfNormalCheapPrice, chfNormalExpensivePrice;
	private String chfFoilLink, chfFoilCheapCondition, chfFoilExpensiveCondition;
	private double chfFoilCheapPrice, chfFoilExpensivePrice;
	
	/**
	 * Advo conditions, unlike the chf ones, are stored as given, with no translation.
	 */
	private String advoLink, advoFoilLink, advoCondition1, advoCondition2, advoFoilCondition1, advoFoilCondition2;
	
	private double advoPrice1, advoPrice2, advoFoilPrice1, advoFoilPrice2;

	private double cardSharkPrice, cardSharkFoilPrice, cardSharkPriceOnline, cardSharkFoilPriceOnline;
	
	/**
	 * cardSharkLinkOnline is not set by the constructor and stays null until it is set, and
	 * resetCardSharkValues does not touch it.
	 */
	private String cardSharkLink, cardSharkLinkOnline;
	
	/**
	 * Left null by every constructor; getCondition reports a null condition as MINT, so callers
	 * never see the null.
	 */
	private CardCondition condition;
	/**
	 * All eight dt prices are cleared together by resetDTValues.
	 */
	private double dtLowPrice, dtLowPriceFoil, dtLowPriceJakoru, dtLowPriceJakoruFoil;
	private double dtAvgPrice, dtAvgPriceFoil, dtAvgPriceJakoru, dtAvgPriceJakoruFoil;	
	private String cardImageLink;
	private double motlLow;

	private double motlHigh;

	private double motlAvg;

	private double motlStDev;

	private double motlPrice;

	private double motlChange;
	/**
	 * Set to true by the main constructor. An item built from a Parcel skips that constructor and
	 * starts with false.
	 */
	private boolean cardNameExists;
	private String dtId;
	private String dtLink;
	/**
	 * writeToParcel calls rarity.name(), so rarity must be non-null before an item is parceled;
	 * the same holds for getValueFromColumnName("RARITY").
	 */
	private Rarity rarity;

	private boolean isRightImage;
	private boolean signed;
	private boolean altered;
	private boolean foil;
	private boolean online;
		
	private double mkmLowFoilPrice;
	private double mkmEstimatedFoilPrice;
	private double tcgpAvgFoilPrice;

	private int bbFoilStock;
	private double cardplaceFoil1;
	private double cardplaceFoil2;	
	/**
	 * The cardplace fields pair up as slot 1 and slot 2, each with a price, a foil price and a
	 * language, and all of them share one cardplaceId.
	 */
	private double cardplacePrice1, cardplacePrice2, tcgplowprice, tcgpavgprice, tcgphighprice;
	private String cardplaceLanguage1, cardplaceLanguage2, tcgplink,cardplaceId;
	
	private int bbProductId;

	/**
	 * Set to Language.EMPTY by the main constructor. getLanguage maps only null, not EMPTY, to
	 * ENGLISH.
	 */
	private Language language;
	
	/**
	 * Turns the stored single-slash form into the spaced double-slash form, e.g. "Fire/Ice"
	 * becomes "Fire // Ice". setCardNameCockatrice does the reverse.
	 */
	public String getCardNameCockatrice(){
		return getCardName().replaceAll("/", " // ");
	}
	
	public String getCardNameDeckbox(){
		String deckboxCardName = getCardName().replaceAll("/", " // ");
		// A name with a comma is wrapped in double quotes so that it stays one field in
		// comma-separated text, e.g. a name "A, B" is returned as "\"A, B\"".
		if(deckboxCardName.indexOf(',')>=0){
			deckboxCardName="\""+deckboxCardName+"\"";
		}
		return deckboxCardName;
	}
	
	public void setCardNameCockatrice(String cardName){
		// Null or empty input stores an empty name rather than null, so the name methods below
		// that call cardName.replaceAll do not meet a null.
		if (!TextUtils.isEmpty(cardName)){
			setCardName(cardName.replaceAll(" // ", "/"));
		} else {
			setCardName("");
		}
	}
	
	public Rarity getRarity() {
		return rarity;
	}
	
	public void setRarity(Rarity rarity) {
		this.rarity = rarity;
	}
	
	public void setValue(String strValue){
		// Unlike the single-argument price parsers below, this passes the current value to
		// TCGFormatTypeUtils.setDoubleField as a second argument.
		setValue(TCGFormatTypeUtils.setDoubleField(strValue,value));
	}
	
	
	public void setExpansion(ExpansionSetHolder expansionSet) {
		// Only the expansion code is kept; no other data from the holder is stored on the item.
		this.expansion = expansionSet.getExpansionCode();
	}
	
	public double getBbPrice() {
		return bbprice;
	}
	
	public void setBbPrice(double bbprice) {
		this.bbprice = bbprice;
	}
	
	public double getBbFoilPrice() {
		return bbFoilPrice;
	}
	
	public void setBbFoilPrice(double bbFoilPrice) {
		this.bbFoilPrice = bbFoilPrice;
	}
	
	/**
	 * The String overloads parse the text with TCGFormatTypeUtils and then go through the double
	 * setter, so both paths end in the same field.
	 */
	public void setBbFoilPrice(String strBbprice){
		setBbFoilPrice(TCGFormatTypeUtils.setDoubleField(strBbprice));
	}
	
	public void setBbPrice(String strBbprice){
		setBbPrice(TCGFormatTypeUtils.setDoubleField(strBbprice));
	}
	
	public int getBbStock() {
		return bbstock;
	}
	
	public void setBbStock(int bbstock) {
		this.bbstock = bbstock;
	}
	
	public void setBbStock(String strBbStock){
		// As with setValue(String), the current stock is handed to the parser along with the text.
		setBbStock(TCGFormatTypeUtils.setIntField(strBbStock,bbstock));
	}
	public void setBbFoilStock(String strBbStock){
		setBbFoilStock(TCGFormatTypeUtils.setIntField(strBbStock,bbFoilStock));
	}
	
	public int getBbFoilStock() {
		return bbFoilStock;
	}

	public void setBbFoilStock(int bbFoilStock) {
		this.bbFoilStock = bbFoilStock;
	}
	
	public int getBbProductId() {
		return bbProductId;
	}

	public void setBbProductId(int bbProductId) {
		this.bbProductId = bbProductId;
	}

	public double getTcgpLowPrice() {
		return tcgplowprice;
	}
	
	public void setTcgpLowPrice(double tcgplowprice) {
		this.tcgplowprice = tcgplowprice;
	}
	
	public void setTcgpLowPrice(String strTcgpLowprice){
		setTcgpLowPrice(TCGFormatTypeUtils.setDoubleField(strTcgpLowprice));
	}
	
	public double getTcgpAvgPrice() {
		return tcgpavgprice;
	}
	
	public void setTcgpAvgPrice(double tcgpavgprice) {
		this.tcgpavgprice = tcgpavgprice;
	}
	
	public void setTcgpAvgPrice(String strTcgpavgprice){
		setTcgpAvgPrice(TCGFormatTypeUtils.setDoubleField(strTcgpavgprice));
	}
	
	public double getTcgpHighPrice() {
		return tcgphighprice;
	}
	
	public void setTcgpHighPrice(double tcgphighprice) {
		this.tcgphighprice = tcgphighprice;
	}
	
	public void setTcgpHighPrice(String strTcgphighprice){
		setTcgpHighPrice(TCGFormatTypeUtils.setDoubleField(strTcgphighprice));
	}
	
	public double getTCGPAvgFoilPrice() {
		return this.tcgpAvgFoilPrice;
	}
	
	public void setTCGPAvgFoilPrice(double tcgpAvgFoilPrice) {
		this.tcgpAvgFoilPrice = tcgpAvgFoilPrice;
	}
	
	public void setTCGPAvgFoilPrice(String tcgpAvgFoilPrice) {
		this.setTCGPAvgFoilPrice(TCGFormatTypeUtils.setDoubleField(tcgpAvgFoilPrice));
	}
	
	public String getTcgpLink() {
		return tcgplink;
	}
	
	public void setTcgpLink(String tcgplink) {
		// A null link is ignored and the previous link is kept; this also applies to a null
		// TCGP_LINK read from a cursor.
		if(tcgplink!=null){
			this.tcgplink = tcgplink;
		}
	}
	
	/**
	 * String overloads for the mkm prices stored in the superclass, parsed the same way as the
	 * other price strings.
	 */
	public void setMkmLowPrice(String strMkmlowprice){
		setMkmLowPrice(TCGFormatTypeUtils.setDoubleField(strMkmlowprice));
	}
	
	public void setMkmLowExPrice(String strMkmLowExPrice){
		setMkmLowExPrice(TCGFormatTypeUtils.setDoubleField(strMkmLowExPrice));
	}
	
	public void setMkmLowFoilPrice(String strMkmLowFoilPrice){
		setMkmLowFoilPrice(TCGFormatTypeUtils.setDoubleField(strMkmLowFoilPrice));
	}
	
	public void setMkmEstimatedFoilPrice(String strMkmEstimatedFoilPrice){
		setMkmEstimatedFoilPrice(TCGFormatTypeUtils.setDoubleField(strMkmEstimatedFoilPrice));
	}

	public void setMkmEstimatedPrice(String estimatedPrice){
		setMkmEstimatedPrice(TCGFormatTypeUtils.setDoubleField(estimatedPrice));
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
	 * Starts with quantity 1, rarity EMPTY, value 0 and empty notes and expansion.
	 */
	public WishlistItem(String cardName){
		this(cardName,1, DEFAULT_RARITY, 0,"","");
	}
	
	
	/**
	 * Every store price starts at 0, tcgpid at DEFAULT_TCGP_ID and the tcgp link empty.
	 */
	public WishlistItem(String cardName, int qty, Rarity rarity, double value, String notes, String expansion) {
		this(cardName, qty, rarity, value, notes, expansion, 0, 0,
				0, 0, 0, DEFAULT_TCGP_ID, "", 0, 0);
	}

	/**
	 * Sets every store default in one place. Fields it does not touch keep Java defaults:
	 * condition and the localized names null (getCondition and getLocalizedName cover that), dtId
	 * null (getDtId returns ""), and the cardplace strings and cardSharkLinkOnline null.
	 */
	public WishlistItem(String cardName, int qty, Rarity rarity, double value, String notes, String expansion, 
			double bbprice, int bbstock, double tcgplowprice, double tcgpavgprice, double tcgphighprice, int tcgpid, String tcgplink, 
			double mkmlowprice, double mkmestimatedprice) {
		super();
		setCardName(cardName);
		this.qty=qty;
		this.rarity = rarity;
		this.value=value;
		this.notes=notes;
		this.expansion=expansion;
		this.bbprice=bbprice;
		this.bbstock=bbstock;
		this.tcgplowprice=tcgplowprice;
		this.tcgpavgprice=tcgpavgprice;
		this.tcgphighprice=tcgphighprice;
		this.tcgpid=tcgpid;
		this.tcgplink=tcgplink;
		this.mkmlowprice=mkmlowprice;
		this.mkmestimatedprice=mkmestimatedprice;
		this.cardNameExists=true;
		this.dtLink="";
		this.isRightImage = true;
		// Goes through the boolean setFoil overload; the int overload treats any positive number
		// as foil.
		this.setFoil(false);
        this.chfNormalLink=DEFAULT_CHF_LINK;
        chfNormalCheapCondition=DEFAULT_CHF_CONDITION;
        chfNormalExpensiveCondition=DEFAULT_CHF_CONDITION;
        chfFoilLink=DEFAULT_CHF_LINK;
        chfFoilCheapCondition=DEFAULT_CHF_CONDITION;
        chfFoilExpensiveCondition=DEFAULT_CHF_CONDITION;
        advoLink=DEFAULT_ADVENTURES_ON_LINK;
        advoFoilLink=DEFAULT_ADVENTURES_ON_LINK;
        advoCondition1=DEFAULT_ADVENTURES_ON_CONDITION;
        advoCondition2=DEFAULT_ADVENTURES_ON_CONDITION;
        advoPrice1 = 0d;
        advoPrice2 = 0d;
        
        advoFoilCondition1=DEFAULT_ADVENTURES_ON_CONDITION;
        advoFoilCondition2=DEFAULT_ADVENTURES_ON_CONDITION;
        advoFoilPrice1 = 0d;
        advoFoilPrice2 = 0d;
        this.setCardSharkPrice(0.0);
        this.setCardSharkFoilPrice(0.0);
        this.setCardSharkLink("");
        language = Language.EMPTY;
        // -1 for the wishlist foreign key until setWishlistId or the WISHLIST_LIST_FK column gives
        // a real one.
        wishlistId = -1;
        cardImageLink="";
	}
	
	public String getCardNameWizardsImage(){
		return getCardNameWizardsImage(cardName);
	}
	
	/**
	 * Each step depends on the order. Apostrophes are removed, and commas and hyphens become
	 * spaces before the trim and the space collapse, so they never leave double underscores. For
	 * example "Jace, the Mind-Sculptor" becomes "Jace  the Mind Sculptor", then "Jace the Mind
	 * Sculptor", then "Jace_the_Mind_Sculptor". Exclamation marks and quotes are dropped and "/"
	 * becomes "_" after the collapse.
	 */
	private String getCardNameWizardsImage(String cardName){
		return cardName.replaceAll("’","").replaceAll("´","").replaceAll("'", "").replaceAll(",", " ").replaceAll("-", " ").trim().replaceAll(" +", " ")
		.replaceAll(" ", "_").replaceAll("!", "").replaceAll("\"", "").replaceAll("/", "_");
	}
	
	public String getCardNameWizardsImageSplit(){
		// The slash is doubled into "__" before the shared formatting, and that formatting leaves
		// underscores untouched, so "Fire/Ice" becomes "Fire__Ice" instead of "Fire_Ice".
		return getCardNameWizardsImage(cardName.replaceAll("/","__"));
	}
	
	public String getCardNameWizardsImageAE(){
		// Runs after the shared formatting, so "AEther Vial" becomes "AEther_Vial" and then
		// "Æther_Vial".
		return getCardNameWizardsImage().replaceAll("AE", "Æ");
	}
	
	public String getCardNameBlackBorder(){
		// Curly apostrophes and acute accents become straight apostrophes, and only spaces are
		// percent-encoded ("%20"); no other character is escaped.
		return cardName.replaceAll("’","'").replaceAll("´","'").trim().replaceAll(" +", " ").replaceAll(" ", "%20");
	}
	
	
	public String getCardNameMOTL(){
		// Right single quotes are removed, but acute accents become straight apostrophes; replace
		// is a literal replacement while replaceAll takes a regex, and for these characters both
		// give the same result. Spaces become "+".
		return cardName.replaceAll("’","").replace("´","'").trim().replaceAll(" +", " ").replaceAll(" ", "+");
	}
	
	public String getCardNameMOTLComparable(){
		// The same normalization as getCardNameMOTL without the "+" step, so the name can be
		// compared with plain text.
		return cardName.replaceAll("’","").replace("´","'").trim().replaceAll(" +", " ");
	}
	
	public String getCardNameCHF(){
		// Produces the same text as getCardNameMOTL.
		return cardName.replaceAll("’","").replace("´","'").trim().replaceAll(" +", " ").replaceAll(" ", "+");
	}
	
	public String getCardNameMagicCardMarketApi(){
		String cardNameApi = "";
		try {
			// URLEncoder writes spaces as "+" and a literal plus as "%2B", so the final replace
			// turns only former spaces into "%20". For example "AEther Vial" becomes "Æther Vial",
			// then "%C3%86ther+Vial", then "%C3%86ther%20Vial".
			cardNameApi=URLEncoder.encode(cardName.replaceAll("’","").replace("´","'").trim().replaceAll(" +", " ").replaceAll("AE", "Æ"),"UTF-8").replace("+", "%20");
		} catch (UnsupportedEncodingException e) {
			LoggerMTGWishlist.error("Error encoding Card Name for URL in UTF-8", e);
			cardNameApi = getCardNameMagicCardMarket();
		}
		return cardNameApi;
	}
	
	public String getCardNameCardplace(){
		return getCardName();
	}

	
	public String getCardNameDT(){
		String DTcardNameUrl="";
		try{
			// Curly apostrophes become straight and "AE" becomes "Æ" before form encoding, so
			// spaces come out as "+" here, not "%20".
			DTcardNameUrl=URLEncoder.encode(
					cardName.replaceAll("’","'").replaceAll("AE", "Æ"),"UTF-8");
		}catch(UnsupportedEncodingException e){
			LoggerMTGWishlist.error("Error encoding Card Name for URL in UTF-8", e);
			DTcardNameUrl = getCardNameEncodedUTF8();
		} 
		return DTcardNameUrl;
	}
	
	public String getCardNameAdventuresOn(){
		return getCardNameEncodedUTF8();
	}
	
	public String getCardNameSCG(){
		return getCardNameEncodedUTF8();
	}

	/**
	 * URLEncoder escapes both the slash and the spaces, so "Fire/Ice" becomes "Fire // Ice", then
	 * "Fire+%2F%2F+Ice".
	 */
	public String getCardNameTwoFaceDT(){
		String twoFaceDtUrl="";
		try{
			twoFaceDtUrl=URLEncoder.encode(cardName.replaceAll("/", " // "),"UTF-8");
		}catch(UnsupportedEncodingException e){
			LoggerMTGWishlist.error("Error encoding Card Name for DT Url in UTF-8", e);
			twoFaceDtUrl = getCardNameMagicCardMarket();
		}
		return twoFaceDtUrl;
	}
	
	public String getCardNameTwoFaceLeftSide(){
		// Needs a "/" in the name, as isDoubleCard checks. Without one, indexOf returns -1 and
		// substring throws StringIndexOutOfBoundsException. "Fire/Ice" gives "Fire".
		return cardName.substring(0, cardName.indexOf("/")).trim();
	}
	
	public String getCardNameGatherer(){
		// Spaces become "+" and double quotes are dropped; no other character is encoded.
		return cardName.trim().replaceAll(" +", " ").replaceAll(" ", "+").replaceAll("\"", "");
	}
	

	public boolean isFoil() {
		return foil;
	}

	public void setFoil(boolean foil) {
		this.foil = foil;
	}
	
	/**
	 * The int forms of the foil, signed, altered and online flags are what the column mapping
	 * stores: true is 1 and false is 0. On reading, any value above 0 counts as true, so 0 and
	 * negative numbers read as false.
	 */
	public int getFoil() {
		return foil ? 1 : 0;
	}
	
	public void setFoil(int foil) {
		this.foil = foil > 0 ;
	}

	public void setSigned(int signed) {
		this.signed = signed > 0;
	}
	
	public int getSigned() {
		return signed ? 1 : 0;
	}

	public void setAltered(int altered) {
		this.altered = altered > 0;
	}
	
	public int getAltered() {
		return altered ? 1 : 0;
	}
	
	

	public int getOnline() {
		return online ?1:0;
	}

	public void setOnline(int online) {
		this.online = online > 0;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		// Writes only these 16 values; foil, condition, language, localized names and every other
		// store group are not parceled. The read order in WishlistItem(Parcel) must match this
		// write order exactly, type by type.
		out.writeLong(id);
		out.writeString(cardName);
		out.writeInt(qty);
		out.writeString(rarity.name());
		out.writeDouble(value);
		out.writeString(notes);
		out.writeString(expansion);
		out.writeDouble(bbprice);
		out.writeInt(bbstock);
		out.writeDouble(tcgplowprice);
		out.writeDouble(tcgpavgprice);
		out.writeDouble(tcgphighprice);
		out.writeInt(tcgpid);
		out.writeString(tcgplink);
		out.writeDouble(mkmlowprice);
		out.writeDouble(mkmestimatedprice);
	}
	
	/**
	 * Android requires a public static CREATOR to rebuild Parcelable objects; it delegates to the
	 * private Parcel constructor.
	 */
	public static final Parcelable.Creator<WishlistItem> CREATOR = new Parcelable.Creator<WishlistItem>() {
	    public WishlistItem createFromParcel(Parcel in) {
	    	
	        return new WishlistItem(in);
	    }

	    public WishlistItem[] newArray(int size) {
	        return new WishlistItem[size];
	    }
	};
	
	/**
	 * Does not chain to the main constructor, so fields it sets are left at Java defaults here:
	 * dtLink and the chf and advo strings null, cardNameExists and isRightImage false, and
	 * language null, which getLanguage shows as ENGLISH.
	 */
	private WishlistItem(Parcel in) {
		id=in.readLong();
		cardName=in.readString();
		qty=in.readInt();
		// Rarity.valueOf throws IllegalArgumentException for a name that is not a Rarity constant.
		rarity = Rarity.valueOf(in.readString());
		value=in.readDouble();
		notes=in.readString();
		expansion=in.readString();
		bbprice=in.readDouble();
		bbstock=in.readInt();
		tcgplowprice=in.readDouble();
		tcgpavgprice=in.readDouble();
		tcgphighprice=in.readDouble();
		tcgpid=in.readInt();
		tcgplink=in.readString();
		mkmlowprice=in.readDouble();
		mkmestimatedprice=in.readDouble();
	}
	@Override
	public boolean equals(Object obj) {
		boolean isEqual = false;
		if(obj instanceof WishlistItem){
			WishlistItem item = (WishlistItem)obj;
			// Two items match if their ids are equal, or if they have the same expansion
			// (case-sensitive) and the same name ignoring case. For example, ids 5 and 7 that both
			// hold "Fire/Ice" in the same expansion are equal. This item's expansion and cardName
			// must be non-null to reach the second test.
			if(item.getId()==id || ((expansion.equals(item.getExpansion())) && (cardName.equalsIgnoreCase(item.getCardName())))){
				isEqual=true;
			}
		}
		return isEqual;
	}

	public double getMotlPrice() {
		return motlPrice;
	}



	public double getMotlStDev() {
		return motlStDev;
	}

	public double getMotlAvg() {
		return motlAvg;
	}



	public double getMotlHigh() {
		return motlHigh;
	}



	public double getMotlLow() {
		return motlLow;
	}



	public double getMotlChange() {
		return motlChange;
	}

	public CardCondition getCondition() {
		// A null condition is reported as MINT, which is also what
		// getValueFromColumnName("CONDITION") writes.
		return condition == null ? CardCondition.MINT : condition;
	}

	public boolean isSigned() {
		return signed;
	}

	public boolean isAltered() {
		return altered;
	}

	public void setMotlPrice(double motlPrice) {
		this.motlPrice = motlPrice;
	}

	public void setMotlStDev(double motlStDev) {
		this.motlStDev = motlStDev;
	}

	public void setMotlAvg(double motlAvg) {
		this.motlAvg = motlAvg;
	}

	public void setMotlHigh(double motlHigh) {
		this.motlHigh = motlHigh;
	}

	public void setMotlLow(double motlLow) {
		this.motlLow = motlLow;
	}

	public void setMotlChange(double motlChange) {
		this.motlChange = motlChange;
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

	public String getCardNameRu() {
		return cardNameRu;
	}

	public String getCardNameZh() {
		return cardNameZh;
	}

	public String getCardImageLink() {
		return cardImageLink;
	}

	public double getDtLowPrice() {
		return dtLowPrice;
	}

	public double getDtAvgPrice() {
		return dtAvgPrice;
	}

	public double getDtLowPriceFoil() {
		return dtLowPriceFoil;
	}

	public double getDtAvgPriceFoil() {
		return dtAvgPriceFoil;
	}

	public double getDtLowPriceJakoru() {
		return dtLowPriceJakoru;
	}

	public double getDtAvgPriceJakoru() {
		return dtAvgPriceJakoru;
	}

	public double getDtLowPriceJakoruFoil() {
		return dtLowPriceJakoruFoil;
	}

	public double getDtAvgPriceJakoruFoil() {
		return dtAvgPriceJakoruFoil;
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

	public void setCardNameRu(String cardNameRu) {
		this.cardNameRu = cardNameRu;
	}

	public void setCardNameZh(String cardNameZh) {
		this.cardNameZh = cardNameZh;
	}

	public void setCardImageLink(String cardImageLink) {
		this.cardImageLink = cardImageLink;
	}

	public void setDtLowPrice(double tdLowPrice) {
		this.dtLowPrice = tdLowPrice;
	}

	public void setDtAvgPrice(double tdAvgPrice) {
		this.dtAvgPrice = tdAvgPrice;
	}

	public void setDtLowPriceFoil(double tdLowPriceFoil) {
		this.dtLowPriceFoil = tdLowPriceFoil;
	}

	public void setDtAvgPriceFoil(double tdAvgPriceFoil) {
		this.dtAvgPriceFoil = tdAvgPriceFoil;
	}

	public void setDtLowPriceJakoru(double tdLowPriceJakoru) {
		this.dtLowPriceJakoru = tdLowPriceJakoru;
	}

	public void setDtAvgPriceJakoru(double tdAvgPriceJakoru) {
		this.dtAvgPriceJakoru = tdAvgPriceJakoru;
	}

	public void setDtLowPriceJakoruFoil(double tdLowPriceJakoruFoil) {
		this.dtLowPriceJakoruFoil = tdLowPriceJakoruFoil;
	}

	public void setDtAvgPriceJakoruFoil(double tdAvgPriceJakoruFoil) {
		this.dtAvgPriceJakoruFoil = tdAvgPriceJakoruFoil;
	}

	public String getDtLink() {
		return dtLink;
	}

	public void setDtLink(String dtLink) {
		this.dtLink = dtLink;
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
		// The four chf condition setters store the translated text produced by getChfCondition,
		// not the raw input.
		this.chfNormalCheapCondition = getChfCondition(chfNormalCheapCondition);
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

	public String getAdvoLink() {
		return advoLink;
	}

	public String getAdvoFoilLink() {
		return advoFoilLink;
	}

	public String getAdvoCondition1() {
		return advoCondition1;
	}

	public String getAdvoCondition2() {
		return advoCondition2;
	}

	public double getAdvoPrice1() {
		return advoPrice1;
	}

	public double getAdvoPrice2() {
		return advoPrice2;
	}

	public String getAdvoFoilCondition1() {
		return advoFoilCondition1;
	}

	public String getAdvoFoilCondition2() {
		return advoFoilCondition2;
	}

	public double getAdvoFoilPrice1() {
		return advoFoilPrice1;
	}

	public double getAdvoFoilPrice2() {
		return advoFoilPrice2;
	}

	public void setAdvoLink(String advoLink) {
		this.advoLink = advoLink;
	}

	public void setAdvoFoilLink(String advoFoilLink) {
		this.advoFoilLink = advoFoilLink;
	}

	public void setAdvoCondition1(String advoCondition1) {
		this.advoCondition1 = advoCondition1;
	}

	public void setAdvoCondition2(String advoCondition2) {
		this.advoCondition2 = advoCondition2;
	}

	public void setAdvoPrice1(double advoPrice1) {
		this.advoPrice1 = advoPrice1;
	}

	public void setAdvoPrice2(double advoPrice2) {
		this.advoPrice2 = advoPrice2;
	}

	public void setAdvoFoilCondition1(String advoFoilCondition1) {
		this.advoFoilCondition1 = advoFoilCondition1;
	}

	public void setAdvoFoilCondition2(String advoFoilCondition2) {
		this.advoFoilCondition2 = advoFoilCondition2;
	}

	public void setAdvoFoilPrice1(double advoFoilPrice1) {
		this.advoFoilPrice1 = advoFoilPrice1;
	}

	public void setAdvoFoilPrice2(double advoFoilPrice2) {
		this.advoFoilPrice2 = advoFoilPrice2;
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

	public void setCardNameExists(boolean cardNameExists) {
		this.cardNameExists = cardNameExists;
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
	 * Reads the language through getLanguage(), so a null language is shown as ENGLISH.
	 */
	public String getDescribedItem() {
		return "Name: "+cardName+" Notes: "+getNotes()+" Value: "+getValue()
		+" Foil: "+isFoil()+" Exp: "+getExpansion()+" Qty: "+getQty()+" Notes: "+getNotes()+" Language: "+getLanguage().name();
	}
	
	@Override
	public Object getValueFromColumnName(String columnName) {
		// Each column name maps to one getter, and any other name returns null. Flags come back as
		// 0 or 1 ints, and rarity, condition and language come back as their enum constant names,
		// so setValueFromCursor can read them back with valueOf. Primitive results are boxed into
		// the returned Object.
		return columnName.equals("_id") ? getId() : 
				columnName.equals("CARD_NAME") ? getCardName() :
				columnName.equals("BB_PRICE") ? getBbPrice() :
				columnName.equals("BB_STOCK") ? getBbStock() :	
				columnName.equals("EXPANSION_SET") ? getExpansion() :
				columnName.equals("MKM_ESTIMATED_PRICE") ? getMkmEstimatedPrice() :
				columnName.equals("MKM_PRICE") ? getMkmLowPrice() :
				columnName.equals("NOTES") ? getNotes() :
				columnName.equals("QUANTITY") ? getQty() :
				columnName.equals("RARITY") ? getRarity().name() :
				columnName.equals("TCGP_AVG_PRICE") ? getTcgpAvgPrice() :
				columnName.equals("TCGP_HIGH_PRICE") ? getTcgpHighPrice() :
				columnName.equals("TCGP_AVG_FOIL_PRICE") ? getTCGPAvgFoilPrice() :
				columnName.equals("TCGP_ID") ? getTcgpId() :
				columnName.equals("TCGP_LINK") ? getTcgpLink() :
				columnName.equals("TCGP_LOW_PRICE") ? getTcgpLowPrice() :
				columnName.equals("VALUE") ? getValue() :
				columnName.equals("FOIL") ? getFoil() :
				columnName.equals("BB_FOIL_PRICE") ? getBbFoilPrice() :
				columnName.equals("BB_FOIL_STOCK") ? getBbFoilStock() :
				columnName.equals("MOTL_PRICE") ? getMotlPrice() :
				columnName.equals("MOTL_AVG") ? getMotlAvg() :
				columnName.equals("MOTL_STDEV") ? getMotlStDev() :
				columnName.equals("MOTL_HIGH") ? getMotlHigh() :
				columnName.equals("MOTL_LOW") ? getMotlLow() :
				columnName.equals("MOTL_CHANGE") ? getMotlChange() :
				columnName.equals("SIGNED") ? getSigned() :
				columnName.equals("ALTERED") ? getAltered() :
				columnName.equals("CONDITION") ? getCondition().name() :
				columnName.equals("INSERTION_DATE") ? getInsertionDate() :
				columnName.equals("CARD_NAME_DE") ? getCardNameDe() :
				columnName.equals("CARD_NAME_ES") ? getCardNameEs() :
				columnName.equals("CARD_NAME_FR") ? getCardNameFr() :
				columnName.equals("CARD_NAME_IT") ? getCardNameIt() :
				columnName.equals("CARD_NAME_JA") ? getCardNameJa() :
				columnName.equals("CARD_NAME_PT") ? getCardNamePt() :
				columnName.equals("CARD_NAME_RU") ? getCardNameRu() :
				columnName.equals("CARD_NAME_ZH") ? getCardNameZh() :
				columnName.equals("CARD_IMAGE_LINK") ? getCardImageLink() :
				columnName.equals("DT_AVG_PRICE_STANDARD") ? getDtAvgPrice() :
				columnName.equals("DT_AVG_PRICE_STANDARD_FOIL") ? getDtAvgPriceFoil():
				columnName.equals("DT_AVG_PRICE_STANDARD_JAKORU") ? getDtAvgPriceJakoru():
				columnName.equals("DT_AVG_PRICE_STANDARD_JAKORU_FOIL") ? getDtAvgPriceJakoruFoil() :
				columnName.equals("DT_LOW_PRICE_STANDARD") ? getDtLowPrice() :
				columnName.equals("DT_LOW_PRICE_STANDARD_FOIL") ? getDtLowPriceFoil() :
				columnName.equals("DT_LOW_PRICE_STANDARD_JAKORU") ? getDtLowPriceJakoru() :
				columnName.equals("DT_LOW_PRICE_STANDARD_JAKORU_FOIL") ? getDtLowPriceJakoruFoil() :
				columnName.equals("DT_CARD_LINK") ? getDtLink() :
				columnName.equals("MKM_FOIL_ESTIMATED_PRICE") ? getMkmEstimatedFoilPrice() :
				columnName.equals("MKM_FOIL_PRICE") ? getMkmLowFoilPrice() :
				columnName.equals("MKM_SELL_PRICE") ? getMkmSellPrice() :
				columnName.equals("MKM_AVG_PRICE") ? getMkmAvgPrice() :
				columnName.equals("MKM_LOW_EX_PRICE") ? getMkmLowExPrice() :
				columnName.equals("CHF_CARD_LINK") ? getChfNormalLink() :
				columnName.equals("CHF_CHEAP_CONDITION") ? getChfNormalCheapCondition() :
				columnName.equals("CHF_CHEAP_PRICE") ? getChfNormalCheapPrice() :
				columnName.equals("CHF_EXPENSIVE_PRICE") ? getChfNormalExpensivePrice() :
				columnName.equals("CHF_EXPENSIVE_CONDITION") ? getChfNormalExpensiveCondition() :
				columnName.equals("CHF_FOIL_CARD_LINK") ? getChfFoilLink() :
				columnName.equals("CHF_FOIL_CHEAP_PRICE") ? getChfFoilCheapPrice() :
				columnName.equals("CHF_FOIL_CHEAP_CONDITION") ? getChfFoilCheapCondition() :
				columnName.equals("CHF_FOIL_EXPENSIVE_PRICE") ? getChfFoilExpensivePrice() :
				columnName.equals("CHF_FOIL_EXPENSIVE_CONDITION") ? getChfFoilExpensiveCondition() :
				columnName.equals("ADVO_CONDITION_1") ? getAdvoCondition1() :
				columnName.equals("ADVO_CONDITION_2") ? getAdvoCondition2() :
				columnName.equals("ADVO_FOIL_CONDITION_1") ? getAdvoFoilCondition1() :
				columnName.equals("ADVO_FOIL_CONDITION_2") ? getAdvoFoilCondition2() :
				columnName.equals("ADVO_FOIL_LINK") ? getAdvoFoilLink() :
				columnName.equals("ADVO_FOIL_PRICE_1") ? getAdvoFoilPrice1() :
				columnName.equals("ADVO_FOIL_PRICE_2") ? getAdvoFoilPrice2() :
				columnName.equals("ADVO_LINK") ? getAdvoLink() :
				columnName.equals("ADVO_PRICE_1") ? getAdvoPrice1() :
				columnName.equals("ADVO_PRICE_2") ? getAdvoPrice2() :
				columnName.equals("BB_PRODUCT_ID") ? getBbProductId() :
				columnName.equals("CARD_SHARK_PRICE") ? getCardSharkPrice() :
				columnName.equals("CARD_SHARK_FOIL_PRICE") ? getCardSharkFoilPrice() :
				columnName.equals("CARD_SHARK_LINK") ? getCardSharkLink() :
				columnName.equals("CARD_SHARK_ONLINE_PRICE") ? getCardSharkPriceOnline() :
				columnName.equals("CARD_SHARK_FOIL_ONLINE_PRICE") ? getCardSharkFoilPriceOnline() :
				columnName.equals("CARD_SHARK_ONLINE_LINK") ? getCardSharkLinkOnline() :
				columnName.equals("UPDATE_DATE") ? getRealUpdateDate() :
				columnName.equals("CARD_LANGUAGE") ? getLanguage().name() :
				columnName.equals("ONLINE_FLAG") ? getOnline() :
				columnName.equals("WISHLIST_LIST_FK") ? getWishlistId() :
				columnName.equals("DT_ID") ? getDtId() :
				columnName.equals("CARDPLACE_FOIL_PRICE1") ? getCardplaceFoil1() :
				columnName.equals("CARDPLACE_ID1") ? getCardplaceId() :
				columnName.equals("CARDPLACE_LANGUAGE1") ? getCardplaceLanguage1() :
				columnName.equals("CARDPLACE_PRICE1") ? getCardplacePrice1() :
				columnName.equals("CARDPLACE_FOIL_PRICE2") ? getCardplaceFoil2() :
				columnName.equals("CARDPLACE_LANGUAGE2") ? getCardplaceLanguage2() :
				columnName.equals("CARDPLACE_PRICE2") ? getCardplacePrice2() : 					
				null;
			
	}
	

	@Override
	public void setValueFromCursor(Cursor cursor, String columnName) {
		int columnIndex;
		try {
			// Any exception from the index lookup is logged at debug level and the item is left
			// unchanged.
			columnIndex = cursor.getColumnIndex(columnName);
		} catch (Exception e) {
			LoggerMTGWishlist.debug("Column Index not exists on cursor: "+columnName);
			return;
		}
		
		// Dispatches on the same names that getValueFromColumnName uses; a name with no branch
		// changes nothing.
		if(columnName.equals("_id")){
			setId(cursor.getInt(columnIndex));
		} else if(columnName.equals("CARD_NAME")){
			setCardName(cursor.getString(columnIndex));
		} else if( columnName.equals("BB_PRICE")){
			setBbPrice(cursor.getDouble(columnIndex));
		} else if( columnName.equals("BB_STOCK")){
			setBbStock(cursor.getInt(columnIndex));		
		} else if( columnName.equals("EXPANSION_SET")){
			// Uses the String setExpansion overload, which stores the text as is, not the
			// ExpansionSetHolder overload.
			setExpansion(cursor.getString(columnIndex));
		} else if( columnName.equals("MKM_ESTIMATED_PRICE")){
			setMkmEstimatedPrice(cursor.getDouble(columnIndex));
		} else if( columnName.equals("MKM_LOW_EX_PRICE")){
			setMkmLowExPrice(cursor.getDouble(columnIndex));
		} else if( columnName.equals("MKM_PRICE")){
			setMkmLowPrice(cursor.getDouble(columnIndex));
		} else if( columnName.equals("NOTES")){
			setNotes(cursor.getString(columnIndex));
		} else if( columnName.equals("QUANTITY")){
			setQty(cursor.getInt(columnIndex));
		} else if( columnName.equals("RARITY")){
			// Enum valueOf throws for a null or unknown stored name; among the enum columns, only
			// CARD_LANGUAGE catches that and falls back.
			setRarity(Rarity.valueOf(cursor.getString(columnIndex)));
		} else if( columnName.equals("TCGP_AVG_PRICE")){
			setTcgpAvgPrice(cursor.getDouble(columnIndex));
		} else if( columnName.equals("TCGP_HIGH_PRICE")){
			setTcgpHighPrice(cursor.getDouble(columnIndex));
		} else if( columnName.equals("TCGP_AVG_FOIL_PRICE")){
			setTCGPAvgFoilPrice(cursor.getDouble(columnIndex));
		} else if( columnName.equals("TCGP_ID")){
			setTcgpId(cursor.getInt(columnIndex));
		} else if( columnName.equals("TCGP_LINK")){
			// Goes through setTcgpLink, so a null link in the row keeps the link the item already
			// had.
			setTcgpLink(cursor.getString(columnIndex));
		} else if( columnName.equals("TCGP_LOW_PRICE")){
			setTcgpLowPrice(cursor.getDouble(columnIndex));
		} else if( columnName.equals("VALUE")){
			setValue(cursor.getDouble(columnIndex));
		} else if( columnName.equals("FOIL")){
			setFoil(cursor.getInt(columnIndex));
		} else if( columnName.equals("BB_FOIL_PRICE")){
			setBbFoilPrice(cursor.getDouble(columnIndex));
		} else if( columnName.equals("BB_FOIL_STOCK")){
			setBbFoilStock(cursor.getInt(columnIndex));
		} else if( columnName.equals("MOTL_PRICE")){
			setMotlPrice(cursor.getDouble(columnIndex));
		} else if( columnName.equals("MOTL_AVG")){
			setMotlAvg(cursor.getDouble(columnIndex));
		} else if( columnName.equals("MOTL_STDEV")){
			setMotlStDev(cursor.getDouble(columnIndex));
		} else if( columnName.equals("MOTL_HIGH")){
			setMotlHigh(cursor.getDouble(columnIndex));
		} else if( columnName.equals("MOTL_LOW")){
			setMotlLow(cursor.getDouble(columnIndex));
		} else if( columnName.equals("MOTL_CHANGE")){
			setMotlChange(cursor.getDouble(columnIndex));
		} else if( columnName.equals("SIGNED")){
			setSigned(cursor.getInt(columnIndex));
		} else if( columnName.equals("ALTERED")){
			setAltered(cursor.getInt(columnIndex));
		} else if( columnName.equals("CONDITION")){
			// CardCondition.valueOf throws for a null or unknown name, so rows with no stored
			// condition break this read even though getCondition treats a null condition as MINT.
			setCondition(CardCondition.valueOf(cursor.getString(columnIndex)));
		} else if( columnName.equals("INSERTION_DATE")){
			setInsertionDate(cursor.getLong(columnIndex));
		} else if( columnName.equals("CARD_NAME_DE")){
			setCardNameDe(cursor.getString(columnIndex));
		} else if( columnName.equals("CARD_NAME_ES")){
			setCardNameEs(cursor.getString(columnIndex));
		} else if( columnName.equals("CARD_NAME_FR")){
			setCardNameFr(cursor.getString(columnIndex));
		} else if( columnName.equals("CARD_NAME_IT")){
			setCardNameIt(cursor.getString(columnIndex));
		} else if( columnName.equals("CARD_NAME_JA")){
			setCardNameJa(cursor.getString(columnIndex));
		} else if( columnName.equals("CARD_NAME_PT")){
			setCardNamePt(cursor.getString(columnIndex));
		} else if( columnName.equals("CARD_NAME_RU")){
			setCardNameRu(cursor.getString(columnIndex));
		} else if( columnName.equals("CARD_NAME_ZH")){
			setCardNameZh(cursor.getString(columnIndex));
		} else if( columnName.equals("CARD_IMAGE_LINK")){
			setCardImageLink(cursor.getString(columnIndex));
		} else if( columnName.equals("DT_AVG_PRICE_STANDARD")){
			setDtAvgPrice(cursor.getDouble(columnIndex));
		} else if( columnName.equals("DT_AVG_PRICE_STANDARD_FOIL")){
			setDtAvgPriceFoil(cursor.getDouble(columnIndex));
		} else if( columnName.equals("DT_AVG_PRICE_STANDARD_JAKORU")){
			setDtAvgPriceJakoru(cursor.getDouble(columnIndex));
		} else if( columnName.equals("DT_AVG_PRICE_STANDARD_JAKORU_FOIL")){
			setDtAvgPriceJakoruFoil(cursor.getDouble(columnIndex));
		} else if( columnName.equals("DT_LOW_PRICE_STANDARD")){
			setDtLowPrice(cursor.getDouble(columnIndex));
		} else if( columnName.equals("DT_LOW_PRICE_STANDARD_FOIL")){
			setDtLowPriceFoil(cursor.getDouble(columnIndex));
		} else if( columnName.equals("DT_LOW_PRICE_STANDARD_JAKORU")){
			setDtLowPriceJakoru(cursor.getDouble(columnIndex));
		} else if( columnName.equals("DT_LOW_PRICE_STANDARD_JAKORU_FOIL")){
			setDtLowPriceJakoruFoil(cursor.getDouble(columnIndex));
		} else if( columnName.equals("DT_CARD_LINK")){
			setDtLink(cursor.getString(columnIndex));
		} else if( columnName.equals("MKM_FOIL_ESTIMATED_PRICE")){
			setMkmEstimatedFoilPrice(cursor.getDouble(columnIndex));
		} else if( columnName.equals("MKM_FOIL_PRICE")){
			setMkmLowFoilPrice(cursor.getDouble(columnIndex));
		} else if( columnName.equals("MKM_SELL_PRICE")){
			setMkmSellPrice(cursor.getDouble(columnIndex));
		} else if( columnName.equals("MKM_AVG_PRICE")){
			setMkmAvgPrice(cursor.getDouble(columnIndex));
		} else if( columnName.equals("CHF_CARD_LINK")){
			setChfNormalLink(cursor.getString(columnIndex));
		} else if( columnName.equals("CHF_CHEAP_CONDITION")){
			// The chf condition columns go through the translating setters, so the labels are
			// localized again on each read.
			setChfNormalCheapCondition(cursor.getString(columnIndex));
		} else if( columnName.equals("CHF_CHEAP_PRICE")){
			setChfNormalCheapPrice(cursor.getDouble(columnIndex));
		} else if( columnName.equals("CHF_EXPENSIVE_PRICE")){
			setChfNormalExpensivePrice(cursor.getDouble(columnIndex));
		} else if( columnName.equals("CHF_EXPENSIVE_CONDITION")){
			setChfNormalExpensiveCondition(cursor.getString(columnIndex));
		} else if( columnName.equals("CHF_FOIL_CARD_LINK")){
			setChfFoilLink(cursor.getString(columnIndex));
		} else if( columnName.equals("CHF_FOIL_CHEAP_PRICE")){
			setChfFoilCheapPrice(cursor.getDouble(columnIndex));
		} else if( columnName.equals("CHF_FOIL_CHEAP_CONDITION")){
			setChfFoilCheapCondition(cursor.getString(columnIndex));
		} else if( columnName.equals("CHF_FOIL_EXPENSIVE_PRICE")){
			setChfFoilExpensivePrice(cursor.getDouble(columnIndex));
		} else if( columnName.equals("CHF_FOIL_EXPENSIVE_CONDITION")){
			setChfFoilExpensiveCondition(cursor.getString(columnIndex));
		} else if( columnName.equals("ADVO_CONDITION_1")){
			setAdvoCondition1(cursor.getString(columnIndex));
		} else if( columnName.equals("ADVO_CONDITION_2")){
			setAdvoCondition2(cursor.getString(columnIndex));
		} else if( columnName.equals("ADVO_FOIL_CONDITION_1")){
			setAdvoFoilCondition1(cursor.getString(columnIndex));
		} else if( columnName.equals("ADVO_FOIL_CONDITION_2")){
			setAdvoFoilCondition2(cursor.getString(columnIndex));
		} else if( columnName.equals("ADVO_FOIL_LINK")){
			setAdvoFoilLink(cursor.getString(columnIndex));
		} else if( columnName.equals("ADVO_FOIL_PRICE_1")){
			setAdvoFoilPrice1(cursor.getDouble(columnIndex));
		} else if( columnName.equals("ADVO_FOIL_PRICE_2")){
			setAdvoFoilPrice2(cursor.getDouble(columnIndex));
		} else if( columnName.equals("ADVO_LINK")){
			setAdvoLink(cursor.getString(columnIndex));
		} else if( columnName.equals("ADVO_PRICE_1")){
			setAdvoPrice1(cursor.getDouble(columnIndex));
		} else if( columnName.equals("ADVO_PRICE_2")){
			setAdvoPrice2(cursor.getDouble(columnIndex));
		} else if( columnName.equals("BB_PRODUCT_ID")){
			setBbProductId(cursor.getInt(columnIndex));
		} else if( columnName.equals("CARD_SHARK_PRICE")){
			setCardSharkPrice(cursor.getDouble(columnIndex));
		} else if( columnName.equals("CARD_SHARK_FOIL_PRICE")){
			setCardSharkFoilPrice(cursor.getDouble(columnIndex));
		} else if( columnName.equals("CARD_SHARK_LINK")){
			setCardSharkLink(cursor.getString(columnIndex));
		} else if( columnName.equals("CARD_SHARK_ONLINE_PRICE")){
			setCardSharkPriceOnline(cursor.getDouble(columnIndex));
		} else if( columnName.equals("CARD_SHARK_FOIL_ONLINE_PRICE")){
			setCardSharkFoilPriceOnline(cursor.getDouble(columnIndex));
		} else if( columnName.equals("CARD_SHARK_ONLINE_LINK")){
			setCardSharkLinkOnline(cursor.getString(columnIndex));
		} else if( columnName.equals("UPDATE_DATE")){
			setUpdateDate(cursor.getLong(columnIndex));
		} else if( columnName.equals("CARD_LANGUAGE")){
			// An unreadable or unknown language name falls back to ENGLISH instead of throwing,
			// unlike RARITY and CONDITION.
			try{
				Language languageEnum = Language.valueOf(cursor.getString(columnIndex));
				setLanguage(languageEnum);
			} catch(Exception e){
				setLanguage(Language.ENGLISH);
			}
		} else if( columnName.equals("ONLINE_FLAG")){
			setOnline(cursor.getInt(columnIndex));
		} else if( columnName.equals("WISHLIST_LIST_FK")){
			setWishlistId(cursor.getInt(columnIndex));
		} else if( columnName.equals("DT_ID")){
			setDtId(cursor.getString(columnIndex));
		} else if( columnName.equals("CARDPLACE_FOIL_PRICE1")){
			setCardplaceFoil1(cursor.getDouble(columnIndex));
		} else if( columnName.equals("CARDPLACE_ID1")){
			setCardplaceId(cursor.getString(columnIndex));
		} else if( columnName.equals("CARDPLACE_LANGUAGE1")){
			setCardplaceLanguage1(cursor.getString(columnIndex));
		} else if( columnName.equals("CARDPLACE_PRICE1")){
			setCardplacePrice1(cursor.getDouble(columnIndex));
		} else if( columnName.equals("CARDPLACE_FOIL_PRICE2")){
			setCardplaceFoil2(cursor.getDouble(columnIndex));
		} else if( columnName.equals("CARDPLACE_LANGUAGE2")){
			setCardplaceLanguage2(cursor.getString(columnIndex));
		} else if( columnName.equals("CARDPLACE_PRICE2")){
			setCardplacePrice2(cursor.getDouble(columnIndex));
		}
	}


	@Override
	public String getLocalizedName() {
		String localizedName="";
		try{
			// The app's current locale string is compared with each language's locale string; the
			// first match picks that language's stored name.
			Context c = MTGWishlist.getAppContext();
			String currentLocale = c.getString(R.string.locale);

			// A locale with no branch here leaves the result empty, so getDisplayCardName then
			// shows the stored name.
			if(currentLocale.equals(c.getString(R.string.locale_de))){
				localizedName=cardNameDe;
			}else if(currentLocale.equals(c.getString(R.string.locale_es))){
				localizedName=cardNameEs;
			}else if(currentLocale.equals(c.getString(R.string.locale_fr))){
				localizedName=cardNameFr;
			}else if(currentLocale.equals(c.getString(R.string.locale_it))){
				localizedName=cardNameIt;
			}else if(currentLocale.equals(c.getString(R.string.locale_ja))){
				localizedName=cardNameJa;
			}else if(currentLocale.equals(c.getString(R.string.locale_pt))){
				localizedName=cardNamePt;
			}else if(currentLocale.equals(c.getString(R.string.locale_ru))){
				localizedName=cardNameRu;
			}else if(currentLocale.equals(c.getString(R.string.locale_zh))){
				localizedName=cardNameZh;
			}
			// A language that matched but has no stored name gives "" rather than null, so callers
			// can test length() safely.
			if(localizedName==null){
				localizedName="";
			}


		} catch(Exception e){
			LoggerMTGWishlist.error("Error gettingLocalizedName: " + e.getMessage(), e);
			localizedName="";
		}
		return localizedName;
	}
	
	@Override
	public String getDisplayCardName(){
		Context c = MTGWishlist.getAppContext();
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(c);
		// The preference default comes from a boolean resource, so an unset preference follows
		// that resource value.
		boolean showLocalized = sp.getBoolean(c.getString(R.string.key_preference_show_localized_name), c.getResources().getBoolean(R.bool.default_preference_show_localized_name));
		// Falls back to the stored name when localized names are turned off or none is stored for
		// the current locale; getLocalizedName runs a second time to produce the returned value.
		if(showLocalized && getLocalizedName().length()>0){
			return getLocalizedName();
		} else {
			return getCardName();
		}
	}
	
	@Override
	public String getInsertionDateString(){
		 // Both date strings are formatted through TCGFormatTypeUtils with the application
		 // context.
		 return TCGFormatTypeUtils.getFormattedDate(insertionDate,MTGWishlist.getAppContext());
	}	
	
	@Override
	public String getUpdateDateString(){
		return TCGFormatTypeUtils.getFormattedDate(getUpdateDate(),MTGWishlist.getAppContext());
	}

	public void resetTCGPValues(){
		// Resets with -3.0, while the other no-argument reset methods use 0.
		resetTCGPValues(-3.0);
	}

	public void resetTCGPValues(double resetValue) {
		setTcgpAvgPrice(resetValue);
		setTcgpLowPrice(resetValue);
		setTcgpHighPrice(resetValue);
		setTCGPAvgFoilPrice(resetValue);
		// The id and link go back to their defaults whatever resetValue is passed; the link
		// default is an empty string, so setTcgpLink accepts it.
		setTcgpId(DEFAULT_TCGP_ID);
		setTcgpLink(DEFAULT_TCGP_LINK);
	}
	
	public void resetMKMValues(){
		resetMKMValues(0);
	}
	
	@Override
	public void resetMKMValues(double resetValue) {
		// The superclass resets its own mkm fields, and the two foil prices stored in this class
		// are cleared after it.
		super.resetMKMValues(resetValue);
		setMkmEstimatedFoilPrice(resetValue);
		setMkmLowFoilPrice(resetValue);
	}
	
	public void resetCardSharkValues(double resetValue){
		// Only the regular prices and link are reset; the online prices and cardSharkLinkOnline
		// keep their values.
		setCardSharkFoilPrice(resetValue);
		setCardSharkPrice(resetValue);
		setCardSharkLink("");
	}
	
	public void resetCardplaceValues(double resetValue){
		// Prices take resetValue, while the languages and the shared id become empty strings.
		setCardplacePrice1(resetValue);
		setCardplaceFoil1(resetValue);
		setCardplaceLanguage1("");
		setCardplacePrice2(resetValue);
		setCardplaceFoil2(resetValue);
		setCardplaceLanguage2("");
		setCardplaceId("");
	}
	
	public void resetDTValues(){
		resetDTValues(0);
	}
	
	public void resetDTValues(double resetValue) {
		setDtLowPrice(resetValue);
		setDtLowPriceFoil(resetValue);
		setDtLowPriceJakoru(resetValue);
		setDtLowPriceJakoruFoil(resetValue);
		setDtAvgPrice(resetValue);
		setDtAvgPriceFoil(resetValue);
		setDtAvgPriceJakoru(resetValue);
		setDtAvgPriceJakoruFoil(resetValue);
	}
	
	public void resetCardplaceValues(){
		resetCardplaceValues(0);
	}
	
	public void resetBBValues(){
		resetBBValues(0);
	}
	
	public void resetBBValues(double resetValue) {
		setBbPrice(resetValue);
		// Stocks go to 0 no matter what resetValue is, and bbProductId is kept.
		setBbStock(0);
		setBbFoilPrice(resetValue);
		setBbFoilStock(0);
	}
	
	public void resetMOTLValues(double resetValue) {
		setMotlAvg(resetValue);
		setMotlChange(resetValue);
		setMotlHigh(resetValue);
		setMotlLow(resetValue);
		setMotlPrice(resetValue);
		setMotlStDev(resetValue);
	}
	
	public void resetMOTLValues(){
		resetMOTLValues(0);
	}
	
	public void resetCHFValues(){
		resetCHFValues(0);
	}
	
	public void resetCHFValues(double resetValue) {
		// The condition defaults pass through getChfCondition, which returns "" for empty input
		// without using the application context.
		setChfNormalLink(DEFAULT_CHF_LINK);
		setChfNormalCheapPrice(resetValue);
		setChfNormalCheapCondition(DEFAULT_CHF_CONDITION);
		setChfNormalExpensivePrice(resetValue);
		setChfNormalExpensiveCondition(DEFAULT_CHF_CONDITION);
		setChfFoilLink(DEFAULT_CHF_LINK);
		setChfFoilCheapPrice(resetValue);
		setChfFoilCheapCondition(DEFAULT_CHF_CONDITION);
		setChfFoilExpensivePrice(resetValue);
		setChfFoilExpensiveCondition(DEFAULT_CHF_CONDITION);
	}
	
	public void resetAdventuresOnValues(){
		resetAdventuresOnValues(0);
	}
	
	public void resetAdventuresOnValues(double resetValue) {
		// Conditions and links go back to their empty defaults; only the four prices take
		// resetValue.
		setAdvoCondition1(DEFAULT_ADVENTURES_ON_CONDITION);
		setAdvoCondition2(DEFAULT_ADVENTURES_ON_CONDITION);
		setAdvoFoilCondition1(DEFAULT_ADVENTURES_ON_CONDITION);
		setAdvoFoilCondition2(DEFAULT_ADVENTURES_ON_CONDITION);
		setAdvoFoilLink(DEFAULT_ADVENTURES_ON_LINK);
		setAdvoFoilPrice1(resetValue);
		setAdvoFoilPrice2(resetValue);
		setAdvoLink(DEFAULT_ADVENTURES_ON_LINK);
		setAdvoPrice1(resetValue);
		setAdvoPrice2(resetValue);
	}
	
	public boolean isDoubleCard(){
		// Any "/" marks a double card, which is the case getCardNameTwoFaceLeftSide needs.
		return cardName.contains("/");
	}
	
	public void resetValues(double price, StoreMode priceType) {
		// Switching on a null priceType throws NullPointerException. A mode with no case here
		// changes nothing, since there is no default branch. For example, resetValues(0, BB) sets
		// both bb prices and both stocks to 0.
		switch(priceType){
		case TCGP:
			resetTCGPValues(price);
			break;
		case MKM:
			resetMKMValues(price);
			break;
		case ADVO:
			resetAdventuresOnValues(price);
			break;
		case DT:
			resetDTValues(price);
			break;
		case BB:
			resetBBValues(price);
			break;
		case CARDSHARK:
			resetCardSharkValues(price);
			break;
		case CARDPLACERU:
			resetCardplaceValues(price);
			break;
		case CHF:
			resetCHFValues(price);
            break;
		case MOTL:
			resetMOTLValues(price);
			break;
		case CUSTOM:
			// For CUSTOM, price becomes the item's own value, not a store price.
			setValue(price);
			break;
		}		
	}

	public Language getLanguage() {
		// Only null maps to ENGLISH; EMPTY, which the main constructor sets, is returned as is.
		return language == null ? Language.ENGLISH : language;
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

	public String getDtId() {
		// Never returns null, so callers and the DT_ID column get "" for a missing id.
		return dtId!=null? dtId: "";
	}

	public void setDtId(String dtId) {
		this.dtId = dtId;
	}

	@Override
	public TcgGames getGame() {
		return TcgGames.MTG;
	}


	public void setMkmAvgPrice(String strMkmAvgPrice) {
		setMkmAvgPrice(TCGFormatTypeUtils.setDoubleField(strMkmAvgPrice));
	}

	public void setMkmSellPrice(String strMkmSellPrice){
		setMkmSellPrice(TCGFormatTypeUtils.setDoubleField(strMkmSellPrice));
	}

	/**
	 * Null or empty input returns "" before the application context is used.
	 */
	private String getChfCondition(String value){
		String returnValue = "";
		if (!TextUtils.isEmpty(value)) {
			returnValue = value;
			Context c = MTGWishlist.getAppContext();
			// Each language code except EMPTY's is replaced by that language's localized string
			// before the condition phrases are handled. replaceAll treats both the code and the
			// localized text by regex rules.
			for (Language lang : Language.values()) {
				if (lang != Language.EMPTY) {
					returnValue = returnValue.replaceAll(lang.getLanguageCode(), c.getString(lang.getStringId()));
				}
			}

			// "Slightly Played" and "Heavily Played" must be replaced before the bare "Played".
			// Otherwise "Slightly Played" would become "Slightly " followed by the played label
			// instead of the excellent label.
			returnValue = returnValue.replaceAll("Slightly Played", c.getString(R.string.conditionExcellentLabel));
			returnValue = returnValue.replaceAll("Heavily Played", c.getString(R.string.conditionPoorLabel));
			returnValue = returnValue.replaceAll("Damaged", c.getString(R.string.conditionPoorLabel));
			returnValue = returnValue.replaceAll("Played", c.getString(R.string.conditionPlayedLabel));
			returnValue = returnValue.replaceAll("NM-Mint", c.getString(R.string.conditionMintLabel));
		}
		return returnValue;
	}
}
