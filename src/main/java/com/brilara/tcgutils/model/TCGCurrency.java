/*
 * Converts prices between a fixed set of currencies and keeps the app's chosen custom currency and
 * its exchange rates in static state. Every rate is expressed per euro. The plain path looks up a
 * currency's rate attribute in a rates document stored in shared preferences under
 * SHARED_PREF_CURRENCY_FILE_TAG, and converts any non-euro pair by going through the euro. A
 * second mode, switched by the isCustomCurrencyNeeded flag, uses two cached divisors
 * (custom-per-euro and dollar-per-euro), which are persisted through PreferenceUtils and refreshed
 * from the stored document or from a web query. The static synchronized methods share the class
 * lock, so reads and writes of the cached divisors and the flag go through one monitor.
 * getCustomCurrency(Context), setCurrencyValuesFromStoredXref and setCurrencyValuesFromGoogleCGI
 * fill that state, and custom conversions use whatever is cached when they run.
 */
package com.brilara.tcgutils.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.preference.PreferenceManager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.brilara.tcgutils.R;
import com.brilara.tcgutils.exception.EmptyCurrencyFile;
import com.brilara.tcgutils.exception.TCGWishlistException;
import com.brilara.tcgutils.utils.async.CurrencySaver;
import com.brilara.utils.CompatibilityUtils;
import com.brilara.utils.PreferenceUtils;
import com.brilara.utils.TextUtils;
import com.brilara.utils.io.URLUtils;
import com.brilara.utils.log.UtilsLogger;

import java.io.InputStream;
import java.io.StringReader;
import java.lang.reflect.Type;
import java.util.Currency;
import java.util.Locale;

import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathFactory;

import org.xml.sax.InputSource;

public enum TCGCurrency {
	 /**
	  * Each constant carries a string resource for its ISO code, one for its display name, and
	  * appendRight; USD and GBP are the only constants with appendRight false. A constant's name
	  * need not equal its code: YEN takes its code from the currencyCodeJPY resource, so lookups
	  * must go through getCode rather than name().
	  */
	 USD(R.string.currencyCodeUSD, R.string.currencyUSD, false)
	,EUR(R.string.currencyCodeEUR, R.string.currencyEUR, true)
    ,YEN(R.string.currencyCodeJPY, R.string.currencyJPY, true)
    ,GBP(R.string.currencyCodeGBP, R.string.currencyGBP, false)
    ,BRL(R.string.currencyCodeBRL, R.string.currencyBRL, true)
    ,PHP(R.string.currencyCodePHP, R.string.currencyPHP, true)
    ,CNY(R.string.currencyCodeCNY, R.string.currencyCNY, true)
    ,RUB(R.string.currencyCodeRUB, R.string.currencyRUB, true)
    ,CAD(R.string.currencyCodeCAD, R.string.currencyCAD, true)
    ,CZK(R.string.currencyCodeCZK, R.string.currencyCZK, true)
    ,SGD(R.string.currencyCodeSGD, R.string.currencySGD, true)
    ,DKK(R.string.currencyCodeDKK, R.string.currencyDKK, true)
    ,AED(R.string.currencyCodeAED, R.string.currencyAED, true)
    ,AFN(R.string.currencyCodeAFN, R.string.currencyAFN, true)
    ,ALL(R.string.currencyCodeALL, R.string.currencyALL, true)
    ,AMD(R.string.currencyCodeAMD, R.string.currencyAMD, true)
    ,ANG(R.string.currencyCodeANG, R.string.currencyANG, true)
    ,AOA(R.string.currencyCodeAOA, R.string.currencyAOA, true)
    ,ARS(R.string.currencyCodeARS, R.string.currencyARS, true)
    ,AUD(R.string.currencyCodeAUD, R.string.currencyAUD, true)
    ,AWG(R.string.currencyCodeAWG, R.string.currencyAWG, true)
    ,AZN(R.string.currencyCodeAZN, R.string.currencyAZN, true)
    ,BAM(R.string.currencyCodeBAM, R.string.currencyBAM, true)
    ,BBD(R.string.currencyCodeBBD, R.string.currencyBBD, true)
    ,BDT(R.string.currencyCodeBDT, R.string.currencyBDT, true)
    ,BGN(R.string.currencyCodeBGN, R.string.currencyBGN, true)
    ,BHD(R.string.currencyCodeBHD, R.string.currencyBHD, true)
    ,BIF(R.string.currencyCodeBIF, R.string.currencyBIF, true)
    ,BMD(R.string.currencyCodeBMD, R.string.currencyBMD, true)
    ,BND(R.string.currencyCodeBND, R.string.currencyBND, true)
    ,BOB(R.string.currencyCodeBOB, R.string.currencyBOB, true)
    ,BOV(R.string.currencyCodeBOV, R.string.currencyBOV, true)
    ,BSD(R.string.currencyCodeBSD, R.string.currencyBSD, true)
    ,BTN(R.string.currencyCodeBTN, R.string.currencyBTN, true)
    ,BWP(R.string.currencyCodeBWP, R.string.currencyBWP, true)
    ,BYR(R.string.currencyCodeBYR, R.string.currencyBYR, true)
    ,BZD(R.string.currencyCodeBZD, R.string.currencyBZD, true)
    ,CDF(R.string.currencyCodeCDF, R.string.currencyCDF, true)
    ,CHF(R.string.currencyCodeCHF, R.string.currencyCHF, true)
    ,CLF(R.string.currencyCodeCLF, R.string.currencyCLF, true)
    ,CLP(R.string.currencyCodeCLP, R.string.currencyCLP, true)
    ,COP(R.string.currencyCodeCOP, R.string.currencyCOP, true)
    ,CRC(R.string.currencyCodeCRC, R.string.currencyCRC, true)
    ,CUC(R.string.currencyCodeCUC, R.string.currencyCUC, true)
    ,CUP(R.string.currencyCodeCUP, R.string.currencyCUP, true)
    ,CVE(R.string.currencyCodeCVE, R.string.currencyCVE, true)
    ,DJF(R.string.currencyCodeDJF, R.string.currencyDJF, true)
    ,DOP(R.string.currencyCodeDOP, R.string.currencyDOP, true)
    ,DZD(R.string.currencyCodeDZD, R.string.currencyDZD, true)
    ,EGP(R.string.currencyCodeEGP, R.string.currencyEGP, true)
    ,ERN(R.string.currencyCodeERN, R.string.currencyERN, true)
    ,FJD(R.string.currencyCodeFJD, R.string.currencyFJD, true)
    ,GEL(R.string.currencyCodeGEL, R.string.currencyGEL, true)
    ,GHS(R.string.currencyCodeGHS, R.string.currencyGHS, true)
    ,GIP(R.string.currencyCodeGIP, R.string.currencyGIP, true)
    ,GMD(R.string.currencyCodeGMD, R.string.currencyGMD, true)
    ,GNF(R.string.currencyCodeGNF, R.string.currencyGNF, true)
    ,GTQ(R.string.currencyCodeGTQ, R.string.currencyGTQ, true)
    ,GYD(R.string.currencyCodeGYD, R.string.currencyGYD, true)
    ,HKD(R.string.currencyCodeHKD, R.string.currencyHKD, true)
    ,HNL(R.string.currencyCodeHNL, R.string.currencyHNL, true)
    ,HRK(R.string.currencyCodeHRK, R.string.currencyHRK, true)
    ,HTG(R.string.currencyCodeHTG, R.string.currencyHTG, true)
    ,HUF(R.string.currencyCodeHUF, R.string.currencyHUF, true)
    ,IDR(R.string.currencyCodeIDR, R.string.currencyIDR, true)
    ,ILS(R.string.currencyCodeILS, R.string.currencyILS, true)
    ,INR(R.string.currencyCodeINR, R.string.currencyINR, true)
    ,IQD(R.string.currencyCodeIQD, R.string.currencyIQD, true)
    ,IRR(R.string.currencyCodeIRR, R.string.currencyIRR, true)
    ,ISK(R.string.currencyCodeISK, R.string.currencyISK, true)
    ,JMD(R.string.currencyCodeJMD, R.string.currencyJMD, true)
    ,JOD(R.string.currencyCodeJOD, R.string.currencyJOD, true)
    ,KES(R.string.currencyCodeKES, R.string.currencyKES, true)
    ,KHR(R.string.currencyCodeKHR, R.string.currencyKHR, true)
    ,KPW(R.string.currencyCodeKPW, R.string.currencyKPW, true)
    ,KRW(R.string.currencyCodeKRW, R.string.currencyKRW, true)
    ,KWD(R.string.currencyCodeKWD, R.string.currencyKWD, true)
    ,LAK(R.string.currencyCodeLAK, R.string.currencyLAK, true)
    ,LBP(R.string.currencyCodeLBP, R.string.currencyLBP, true)
    ,LKR(R.string.currencyCodeLKR, R.string.currencyLKR, true)
    ,LRD(R.string.currencyCodeLRD, R.string.currencyLRD, true)
    ,LTL(R.string.currencyCodeLTL, R.string.currencyLTL, true)
    ,LVL(R.string.currencyCodeLVL, R.string.currencyLVL, true)
    ,LYD(R.string.currencyCodeLYD, R.string.currencyLYD, true)
    ,MAD(R.string.currencyCodeMAD, R.string.currencyMAD, true)
    ,MDL(R.string.currencyCodeMDL, R.string.currencyMDL, true)
    ,MGA(R.string.currencyCodeMGA, R.string.currencyMGA, true)
    ,MKD(R.string.currencyCodeMKD, R.string.currencyMKD, true)
    ,MNT(R.string.currencyCodeMNT, R.string.currencyMNT, true)
    ,MRO(R.string.currencyCodeMRO, R.string.currencyMRO, true)
    ,MWK(R.string.currencyCodeMWK, R.string.currencyMWK, true)
    ,MXN(R.string.currencyCodeMXN, R.string.currencyMXN, true)
    ,MYR(R.string.currencyCodeMYR, R.string.currencyMYR, true)
    ,MZN(R.string.currencyCodeMZN, R.string.currencyMZN, true)
    ,NAD(R.string.currencyCodeNAD, R.string.currencyNAD, true)
    ,NGN(R.string.currencyCodeNGN, R.string.currencyNGN, true)
    ,NIO(R.string.currencyCodeNIO, R.string.currencyNIO, true)
    ,NOK(R.string.currencyCodeNOK, R.string.currencyNOK, true)
    ,NZD(R.string.currencyCodeNZD, R.string.currencyNZD, true)
    ,PAB(R.string.currencyCodePAB, R.string.currencyPAB, true)
    ,PEN(R.string.currencyCodePEN, R.string.currencyPEN, true)
    ,PKR(R.string.currencyCodePKR, R.string.currencyPKR, true)
    ,PLN(R.string.currencyCodePLN, R.string.currencyPLN, true)
    ,PYG(R.string.currencyCodePYG, R.string.currencyPYG, true)
    ,QAR(R.string.currencyCodeQAR, R.string.currencyQAR, true)
    ,RON(R.string.currencyCodeRON, R.string.currencyRON, true)
    ,RSD(R.string.currencyCodeRSD, R.string.currencyRSD, true)
    ,SAR(R.string.currencyCodeSAR, R.string.currencySAR, true)
    ,SDG(R.string.currencyCodeSDG, R.string.currencySDG, true)
    ,SEK(R.string.currencyCodeSEK, R.string.currencySEK, true)
    ,SOS(R.string.currencyCodeSOS, R.string.currencySOS, true)
    ,SYP(R.string.currencyCodeSYP, R.string.currencySYP, true)
    ,THB(R.string.currencyCodeTHB, R.string.currencyTHB, true)
    ,TND(R.string.currencyCodeTND, R.string.currencyTND, true)
    ,TRY(R.string.currencyCodeTRY, R.string.currencyTRY, true)
    ,TWD(R.string.currencyCodeTWD, R.string.currencyTWD, true)
    ,TZS(R.string.currencyCodeTZS, R.string.currencyTZS, true)
    ,UAH(R.string.currencyCodeUAH, R.string.currencyUAH, true)
    ,UGX(R.string.currencyCodeUGX, R.string.currencyUGX, true)
    ,UYU(R.string.currencyCodeUYU, R.string.currencyUYU, true)
    ,VEF(R.string.currencyCodeVEF, R.string.currencyVEF, true)
    ,VND(R.string.currencyCodeVND, R.string.currencyVND, true)
    ,XAF(R.string.currencyCodeXAF, R.string.currencyXAF, true)
    ,XCD(R.string.currencyCodeXCD, R.string.currencyXCD, true)
    ,XOF(R.string.currencyCodeXOF, R.string.currencyXOF, true)
    ,XPF(R.string.currencyCodeXPF, R.string.currencyXPF, true)
    ,YER(R.string.currencyCodeYER, R.string.currencyYER, true)
    ,ZAR(R.string.currencyCodeZAR, R.string.currencyZAR, true)
    ,ZMK(R.string.currencyCodeZMK, R.string.currencyZMK, true);

   /**
    * Resource ids are resolved against a Context at call time, so the code and name strings come
    * from the app's resources instead of being stored here.
    */
   private final int codeResId;
   private final int resourceId;
   /**
    * Only exposed through isAppendRight; nothing in this enum reads it.
    */
   private final boolean appendRight;
   /**
    * Selects fixed symbols in getSymbol and enables the cached-divisor conversions; every write
    * goes through setCustomCurrencyNeeded under the class lock.
    */
   private static boolean isCustomCurrencyNeeded;

   private static final String TAG = TCGCurrency.class.getName();
   /**
    * Each init flag is set once its getter has tried the preference. After that, while the cached
    * value stays non-positive, the getter re-reads the preference on every call instead of
    * refilling the cache.
    */
   private static boolean initFromCustomCurrencyToEuroDivisorCurrency=false;
   private static boolean initFromDollarToEuroDivisorCurrency=false;
   /**
    * -1, which is also the preference default, marks a missing divisor, and any value <= 0 is
    * treated as absent. Valid values are units of the custom currency, or of USD, per one euro.
    */
   private static double fromCustomCurrencyToEuroDivisorCurrency = -1;
   private static double fromDollarToEuroDivisorCurrency = -1;
   /**
    * Lazily filled by getCustomCurrency(Context); once non-null it is returned without rereading
    * preferences until setCustomCurrency replaces it.
    */
   private static TCGCurrency customCurrency = null;
   /**
    * Query template whose two %s slots getCurrencyRateFromGoogleCGI fills, in order, with the
    * source and target currency codes.
    */
   private static String GOOGLE_CURRENCY_CGI = "http://www.google.com/ig/calculator?hl=en&q=1%s=?%s";

   /**
    * Replaces the cached custom currency. Passing null makes the next getCustomCurrency(Context)
    * reload it from preferences and reapply the convert-all setting.
    */
   public static void setCustomCurrency(TCGCurrency customCurrency) {
		TCGCurrency.customCurrency = customCurrency;
	}

	private TCGCurrency(int codeResId, int resourceId, boolean appendRight) {
      this.codeResId = codeResId;
      this.resourceId = resourceId;
      this.appendRight = appendRight;
   }

   /**
    * In custom mode USD and EUR get fixed symbols. Every other case asks java.util.Currency, whose
    * getSymbol() depends on the default locale and whose getInstance throws
    * IllegalArgumentException for a code it does not recognise.
    */
   public String getSymbol(Context context) {

	   if (isCustomCurrencyNeeded()) {
		   if (this == USD) {
			   return "$";
		   } else if (this == EUR) {

			   return "\u20AC";
		   }
	   }

		return Currency.getInstance(getCode(context)).getSymbol();
   }

   /**
    * Despite the name, returns the localised display name string rather than the id; the
    * no-argument overload returns the raw id.
    */
   public String getResourceId(Context c) {
	   return c.getString(this.resourceId);
   }

   public int getResourceId() {
	   return this.resourceId;
   }

   public String getCode(Context c){
	  return c.getString(this.codeResId);
   }

   /**
    * Linear scan comparing resolved code strings, returning the first match. A null or unknown
    * code (e.g. "XYZ") matches nothing, is logged, and falls back to USD, so callers always get a
    * constant.
    */
   public static TCGCurrency getCurrencyFromCode(Context c, String currency){
	   for (TCGCurrency cur : TCGCurrency.values()) {
		   if (cur.getCode(c).equals(currency)) {
			   return cur;
		   }
	   }

	   UtilsLogger.error(TAG, "Invalid Currency: " + currency);
	   return USD;
   }
   
   /**
    * Synchronized lazy initialiser. On the first call, or after the cache is set to null, it reads
    * the custom currency from preferences. If the convert-all preference is on, it turns custom
    * mode on and then loads both divisors; each loader switches the mode back off when its stored
    * value is <= 0, so the flag ends true only when both divisors are positive.
    */
   public static synchronized TCGCurrency getCustomCurrency(Context c) {
	   
	   if ( customCurrency == null ) {
	   
		   SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(c);
		   customCurrency = getCustomCurrency(sp, c);
		   
		   if ( sp.getBoolean(c.getString (R.string.key_preference_convert_all_to_custom_currency ), 
				   c.getResources().getBoolean ( R.bool.default_preference_convert_all_to_custom_currency ) ) ) {
			   
			   setCustomCurrencyNeeded(true);
			   setFromCustomCurrencyToEuroDivisorCurrency(c);
			   setFromDollarToEuroDivisorCurrency(c);
		   }
	   }
	   
	   return customCurrency;
   }
   
   /**
    * Reads the preference with its resource default and maps it through getCurrencyFromCode, so an
    * unknown stored code yields USD. Unlike the Context-only overload, it neither caches nor
    * touches the flag.
    */
   public static TCGCurrency getCustomCurrency(SharedPreferences sp, Context c) {
	   
	   String customCurrencyString = sp.getString(c.getString(R.string.key_preference_custom_currency), 
			   c.getString(R.string.default_preference_custom_currency));
	   
	   return getCurrencyFromCode(c, customCurrencyString);
   }

	public boolean isAppendRight() {
		return appendRight;
	}
	
	/**
	 * Returns units of curr per euro from the stored rates document. The order matters: EUR
	 * short-circuits to 1 before the null and empty checks, so EUR works with no document at all.
	 * A null currency or an empty document throws EmptyCurrencyFile, which is rethrown as is so
	 * callers can tell missing data from a parse failure.
	 */
	public static double getCurrencyRateFromFile(Context context, String currencyFile, TCGCurrency curr)
        throws TCGWishlistException {

		try {
			double rate = 0.0;

			// Support for Euro
			if (curr == TCGCurrency.EUR) {
                return 1D;
            }

			if ( curr == null ) {

				throw new EmptyCurrencyFile();
			}

			if ( currencyFile != null && currencyFile.length() > 0 ) {

				String rateString = "N/A";

				// Uses XPath when the platform provides it; otherwise it falls back to a plain
				// string search.
				if ( CompatibilityUtils.isXPathFactoryAvailable() ) {

					XPath xpath =  XPathFactory.newInstance().newXPath();
					InputSource inputSource = new InputSource( new StringReader( currencyFile ) );

					// Matches the rate attribute of any element, anywhere in the document, whose
					// currency attribute equals the code; the string value of the first match is
					// used.
					String expression  = "//*[@currency='" + curr.getCode(context) + "']/@rate";
					// With no match XPath yields an empty string, and Double.valueOf("") below
					// then throws NumberFormatException, which is wrapped as a
					// TCGWishlistException.
					rateString = xpath.evaluate(expression,  inputSource);
					UtilsLogger.debug(TAG, "XPath Result=(" + rateString + ") for: " + expression);

				} else {
					rateString = getCurrencyFromFileFroyo ( context, currencyFile, curr );
				}

				// e.g. a rate string "1.25" for USD gives 1.25, meaning 1 EUR = 1.25 USD.
				rate = Double.valueOf( rateString );

			} else {

				throw new EmptyCurrencyFile("Empty currency String file");
			}

			return rate;

		} catch ( EmptyCurrencyFile e ) {

			// Kept separate from the general catch below so an EmptyCurrencyFile reaches the
			// caller unwrapped.
			throw e;

		} catch ( Exception e ) {

			throw new TCGWishlistException("CurrencyFromFileError for Currency: " + curr.getCode(context), e);

		} catch ( Error e ) {

			// Errors raised by the XML stack, not only Exceptions, are converted to the checked
			// exception as well.
			throw new TCGWishlistException("Error found", e);
		}
	}

	/**
	 * Manual parse for single-quoted attributes. It finds currency='CODE', then the next rate='
	 * after it, then the text between the following pair of quotes. Trace on "<x currency='USD'
	 * rate='1.25'/>": the start lands on currency=, rate=' is found, the quote after it plus one
	 * is where the value starts, and the next quote ends it, giving "1.25".
	 */
	private static String getCurrencyFromFileFroyo(Context context, String currencyFile, TCGCurrency curr)
        throws TCGWishlistException {

		int indexStart = currencyFile.indexOf("currency='" + curr.getCode(context) + "'");

		// A match at index 0 is handled the same as no match (-1), and both throw.
		if (! (indexStart > 0) ) {
            throw new TCGWishlistException("CurrencyFroyo " + curr.getCode(context) + " not found");
        }

		try {

			indexStart = currencyFile.indexOf("rate='", indexStart);
			indexStart = currencyFile.indexOf("'", indexStart) + 1;
			int indexStop = currencyFile.indexOf("'", indexStart);

			// If a closing quote is missing, substring can throw StringIndexOutOfBoundsException,
			// which is wrapped below.
			return currencyFile.substring(indexStart,  indexStop);

		} catch ( Exception e ) {

			throw new TCGWishlistException("CurrencyErrorFroyo", e);
		}
	}
	
	/**
	 * Converts with the euro as pivot. Converting to EUR divides by the source rate, converting
	 * from EUR multiplies by the target rate, and any other pair recurses once into EUR and once
	 * out of it, so recursion depth is at most two. Example with USD at 1.25 and GBP at 0.8: 10
	 * USD / 1.25 = 8 EUR, then 8 * 0.8 = 6.4 GBP.
	 */
	private static double getConvertedCurrency ( Context context, double amount, String currencyFile, 
				TCGCurrency currencyAmt, TCGCurrency currencyTarget ) throws
            TCGWishlistException {

		try {
			// Checked before currencyAmt, so EUR to EUR takes this branch and divides by 1.
			if ( currencyTarget == EUR ) { // Convert to Euro

				double divisor = getCurrencyRateFromFile (context, currencyFile, currencyAmt);
				UtilsLogger.debug(TAG, "currency: " + amount + currencyAmt.getSymbol(context) + " - " +
						(amount / divisor) + currencyTarget.getSymbol(context));
				return (amount / divisor);

			} else if ( currencyAmt == EUR ) { // Convert from Euro
				double divisor = getCurrencyRateFromFile (context, currencyFile, currencyTarget);
				UtilsLogger.debug(TAG, "currency: " + amount + currencyAmt.getSymbol(context) + " - " +
						(amount * divisor) + currencyTarget.getSymbol(context));
				return (amount * divisor);

			} else { // No Euro, do recursive

				// convert to Euro
				amount = getConvertedCurrency (context, amount, currencyFile, currencyAmt, EUR);

				// convert to currency
				return getConvertedCurrency (context, amount, currencyFile, EUR, currencyTarget);
			}

		} catch ( EmptyCurrencyFile e ) {

			throw e;

		} catch ( Exception e ) {

			// Any other failure is wrapped in a new TCGWishlistException.
			throw new TCGWishlistException(e);
		}
	}

	/**
	 * Public entry point that reads the rates document from preferences on every call. Identical
	 * currencies return the amount before preferences are touched. A missing document reads as ""
	 * and fails in the rate lookup; the failure is logged and rethrown with both currency codes.
	 */
	public static double getConvertedCurrency ( Context context, double amount, TCGCurrency currencyAmt, 
			TCGCurrency currencyTarget ) throws TCGWishlistException {
		
		if ( currencyAmt == currencyTarget ) { // Same currency, nothing to do

			return amount;
		}
		
		try {

			SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
			String currencyFile = sp.getString("SHARED_PREF_CURRENCY_FILE_TAG", "");
			
			return getConvertedCurrency(context, amount, currencyFile, currencyAmt, currencyTarget);

		} catch ( Exception e ) {
			UtilsLogger.warning(TAG, "XPath Error", e);
			throw new TCGWishlistException("Error converting from " + currencyAmt.getCode(context) + 
					" to " + currencyTarget.getCode(context), e);
		}
	}

	/**
	 * Conversion for custom mode, using the two cached divisors instead of the document. Zero or
	 * negative amounts and same-currency pairs come back unchanged. When one side is EUR, USD uses
	 * the dollar divisor and every other currency is given the custom divisor, whichever currency
	 * it is.
	 */
	public static double getConvertedCurrencyUsingCustom ( Context context, double amount, TCGCurrency currencyAmt,
			TCGCurrency currencyTarget ) throws TCGWishlistException {
		
		// Same currency, nothing to do
		if ( currencyAmt == currencyTarget ||
			 amount <= 0 ) {
			
			return amount;
		}

		try {
			
			// Read up front on every call, even when the branch taken uses the dollar divisor or
			// the document instead.
			double customDivisor = getFromCustomCurrencyToEuroDivisorCurrency(context);
			
			if ( currencyTarget == EUR ) { // Convert to Euro
				
				double divisor;
				
				if ( currencyAmt == USD  ) {
					
					divisor = getFromDollarToEuroDivisorCurrency(context);
				} else {
					
					divisor = customDivisor;
				}

				UtilsLogger.debug(TAG, "currency: " + amount + currencyAmt.getSymbol(context) + 
						" - " + (amount / divisor) + currencyTarget.getSymbol(context));
				
				// e.g. custom divisor 150: 300 units / 150 = 2 EUR.
				return (amount / divisor);

			} else if ( currencyAmt == EUR ) { // Convert from Euro
			
				double divisor;
				
				if ( currencyTarget == USD   ) {
					
					divisor = getFromDollarToEuroDivisorCurrency(context);
				} else {
					
					divisor = customDivisor;
				}
				
				UtilsLogger.debug(TAG, "currency: " + amount + currencyAmt.getSymbol(context) + 
						" - " + (amount * divisor) + currencyTarget.getSymbol(context));
				
				// e.g. dollar divisor 1.25: 2 EUR * 1.25 = 2.5 USD.
				return (amount * divisor);

			} else { // No Euro, do recursive

				// Only an amount already in the custom currency goes through the two cached
				// divisors; any other non-euro source, such as USD to the custom currency, uses
				// the document-based conversion. getCustomCurrency(context) may run its lazy
				// initialisation here.
				if ( currencyAmt.equals(getCustomCurrency(context)) ) {
					
					// convert to Euro
					double eur = getConvertedCurrencyUsingCustom (context, amount, currencyAmt, EUR);

					// convert to currency
					return getConvertedCurrencyUsingCustom (context, eur, EUR, currencyTarget);
					
				} else {
					
					return getConvertedCurrency (context, amount, currencyAmt, currencyTarget);
				}
			}

		} catch ( Exception e ) {
		
			throw new TCGWishlistException(e);
		}
	}

	/**
	 * Reloads the custom divisor from its preference into the cache. A missing or non-positive
	 * value (default -1) switches custom mode off; this method never switches it on and leaves the
	 * init flag alone.
	 */
	public synchronized static void setFromCustomCurrencyToEuroDivisorCurrency(Context c) {

		double value;

		value = PreferenceUtils.getPreferenceDouble(c, "KEY_CURRENCY_CUSTOM_EURO", Double.valueOf(-1));

		fromCustomCurrencyToEuroDivisorCurrency = value;
		
		if ( value <= 0 ) {
			
			setCustomCurrencyNeeded(false);
			UtilsLogger.debug(TAG, "setFromCustomCurrencyToEuroDivisorCurrency value: " + Double.toString(value));
		}
	}
	
	/**
	 * Persists and caches the value without validating it or touching the custom-mode flag; the
	 * refresh methods store fetched rates this way.
	 */
	public synchronized static void setFromCustomCurrencyToEuroDivisorCurrency(Context c, double value) {

		PreferenceUtils.putPreferenceDouble(c, "KEY_CURRENCY_CUSTOM_EURO", value);
		fromCustomCurrencyToEuroDivisorCurrency = value;
	}

	/**
	 * The first call without a usable cached value pulls the stored preference into the cache and
	 * sets the init flag. After that a positive cache is returned directly. A non-positive cache
	 * causes a fresh preference read on every call without caching the result, so -1 comes back
	 * while nothing valid is stored.
	 */
	public synchronized static double getFromCustomCurrencyToEuroDivisorCurrency(Context c) {
		
		if ( !initFromCustomCurrencyToEuroDivisorCurrency && fromCustomCurrencyToEuroDivisorCurrency <= 0 ) {

			// Not yet initted or is not valid, however, get stored value just in case
			fromCustomCurrencyToEuroDivisorCurrency = PreferenceUtils.getPreferenceDouble(c, "KEY_CURRENCY_CUSTOM_EURO", Double.valueOf(-1));
			initFromCustomCurrencyToEuroDivisorCurrency = true;
		}
		
		if ( fromCustomCurrencyToEuroDivisorCurrency > 0 ) {
			
			return fromCustomCurrencyToEuroDivisorCurrency;
			
		} else {

			return PreferenceUtils.getPreferenceDouble(c, "KEY_CURRENCY_CUSTOM_EURO", Double.valueOf(-1));
		}
	}
	
	/**
	 * Same lazy scheme as the custom divisor, using the KEY_CURRENCY_EURO_USD preference for
	 * dollars per euro.
	 */
	public synchronized static double getFromDollarToEuroDivisorCurrency(Context c) {
		
		if ( !initFromDollarToEuroDivisorCurrency && fromDollarToEuroDivisorCurrency <= 0 ) {

			// Not yet initted or is not valid, however, get stored value just in case
			fromDollarToEuroDivisorCurrency = PreferenceUtils.getPreferenceDouble(c, "KEY_CURRENCY_EURO_USD", Double.valueOf(-1));
			initFromDollarToEuroDivisorCurrency = true;
		}
		
		if ( fromDollarToEuroDivisorCurrency > 0 ) {
			
			return fromDollarToEuroDivisorCurrency;
			
		} else {

			return PreferenceUtils.getPreferenceDouble(c, "KEY_CURRENCY_EURO_USD", Double.valueOf(-1));
		}
	}
	
	/**
	 * Dollar counterpart of the custom loader: it caches the stored value and switches custom mode
	 * off when that value is missing or non-positive.
	 */
	public synchronized static void setFromDollarToEuroDivisorCurrency(Context c) {

		double value;

		value = PreferenceUtils.getPreferenceDouble ( c, "KEY_CURRENCY_EURO_USD", Double.valueOf(-1));

		fromDollarToEuroDivisorCurrency = value;

		if (value <= 0) {

            setCustomCurrencyNeeded(false);
            UtilsLogger.debug(TAG, "setFromDollarToEuroDivisorCurrency value: " + Double.toString(value));
        }
	}

	/**
	 * Persists and caches the dollar divisor without validation and without changing the
	 * custom-mode flag.
	 */
	public synchronized static void setFromDollarToEuroDivisorCurrency(Context c, double value) {

		PreferenceUtils.putPreferenceDouble(c, "KEY_CURRENCY_EURO_USD", value);
		fromDollarToEuroDivisorCurrency = value;
	}	                

	//
	// Always use synchronized methods when interacting with this value
	//
	public static synchronized boolean isCustomCurrencyNeeded() {
		
		return isCustomCurrencyNeeded;
	}
	
	public static synchronized void setCustomCurrencyNeeded(boolean needed) {
		
		UtilsLogger.debug(TAG, "setCustomCurrencyNeeded: " + needed);
		
		isCustomCurrencyNeeded = needed;
	}
	
	/**
	 * Fetches a single rate for one unit of curr expressed in targetCurr. Gson parses the response
	 * into GoogleCurrencyGsonEntry, and its rhs text is stripped to digits and dots before
	 * parsing, so "0.85 units" becomes "0.85". Any failure, including a null entry or rhs, is
	 * logged and rethrown with the raw response attached.
	 */
	private static synchronized double getCurrencyRateFromGoogleCGI ( Context c, TCGCurrency curr, 
			TCGCurrency targetCurr ) throws TCGWishlistException {

		// Locale.US keeps the format call independent of the device locale.
		String url = String.format(Locale.US, GOOGLE_CURRENCY_CGI, curr.getCode(c), 
				targetCurr.getCode(c));
		
		Double currencyValue;
		String jsonResponse = "";
		
		try {
			
			InputStream is = URLUtils.downloadUrl(url, c);

			jsonResponse = TextUtils.getStringFromStream(is);

			Gson gson = new Gson();
			
			Type listType = new TypeToken<GoogleCurrencyGsonEntry>() {}.getType();
			
			GoogleCurrencyGsonEntry entry = gson.fromJson(jsonResponse, listType);
			
			// Clean up non-numeric and non-decimal characters
			String value = entry.rhs.replaceAll("[^\\d.]", "").trim();
			
			UtilsLogger.debug(TAG, "Currency: " + value + " for " + targetCurr.getCode(c));			

			currencyValue = Double.valueOf(value);
			
		} catch (Exception e) {
			
			UtilsLogger.warning(TAG, "Error retrieving currency from Google CGI: " + e.getMessage() + ": " +
					curr.getCode(c) + " - " + targetCurr.getCode(c), e);
			
			throw new TCGWishlistException("Error retrieving from Google CGI: " + e.getMessage() + " - " + jsonResponse, e);
		} 
		
		return currencyValue;
	}
	
	/**
	 * Refreshes the divisors from the network and returns false when offline or on any exception.
	 * It stores the EUR-to-custom rate as the custom divisor first. It then fills the dollar
	 * divisor from the stored document, falling back to the web only if the divisor is still
	 * non-positive. Finally it turns custom mode on when convert-all is set and the dollar divisor
	 * is positive; it never turns the mode off. True means the custom rate was fetched, not that
	 * custom mode is on.
	 */
	public  static synchronized boolean setCurrencyValuesFromGoogleCGI (Context c) {
		
		Resources res;
		SharedPreferences sp;
		String currencyFile;
		TCGCurrency customCurr;
		boolean isConvertAllPrefOn;
		
		try {  
			
			if ( !URLUtils.isOnline(c)) {
			
				UtilsLogger.debug(TAG, "setCurrencyValuesFromGoogleCGI device is offline");
				return false;
			}
		
			sp = PreferenceManager.getDefaultSharedPreferences(c);
			res = c.getResources();
			customCurr = getCustomCurrency(sp, c);
			
			// Asking for one euro in the custom currency gives the custom-per-euro divisor
			// directly, e.g. 150.
			Double val = getCurrencyRateFromGoogleCGI (c, EUR, customCurr );
		
			// If successful, then store value
			setFromCustomCurrencyToEuroDivisorCurrency(c, val);

			isConvertAllPrefOn = sp.getBoolean(res.getString(R.string.key_preference_convert_all_to_custom_currency), 
					 res.getBoolean(R.bool.default_preference_convert_all_to_custom_currency));
			
			// An existing positive dollar divisor is kept, so only a missing one is looked up.
			if ( getFromDollarToEuroDivisorCurrency(c) <= 0 ) {
				
				currencyFile = sp.getString("SHARED_PREF_CURRENCY_FILE_TAG", "");
				try {
					// A failure here is only logged, so the web fallback below can still run.
					setFromDollarToEuroDivisorCurrency (c, 
							Double.valueOf(getCurrencyRateFromFile(c, currencyFile, TCGCurrency.USD)));
				} catch ( Exception e ) {
					UtilsLogger.debug(TAG, "Dollar rate not found in stored file: " + e.getMessage(), e);
				}
			} 
			
			if ( getFromDollarToEuroDivisorCurrency(c) <= 0 ) {
				
				double euro = getCurrencyRateFromGoogleCGI (c, EUR, USD );
				setFromDollarToEuroDivisorCurrency (c, euro);
			}
			
			if ( !isCustomCurrencyNeeded() && isConvertAllPrefOn && getFromDollarToEuroDivisorCurrency(c) > 0 ) {
				
				setCustomCurrencyNeeded(true);
			} 
			
			return true;
	    	     
        } catch ( Exception e ) {
        	
			UtilsLogger.debug(TAG, "Error setting values from Google CGI: " + e.getMessage(), e);
			return false;
		}
	}	    	

	/**
	 * Rebuilds state from the stored document only. It sets custom mode straight from the
	 * preference and caches the custom currency before any rate is read, so the flag stays as set
	 * even if the reads below fail. The dollar rate is stored before the custom rate, so a failed
	 * custom lookup leaves the dollar divisor already replaced. Returns the preference value on
	 * success and false on any failure.
	 */
	public  static synchronized boolean setCurrencyValuesFromStoredXref (Context c) {
		
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(c);
		Resources res = c.getResources();
		String currencyFile = sp.getString("SHARED_PREF_CURRENCY_FILE_TAG", "");
		boolean isConvertAllPrefOn = sp.getBoolean(res.getString(R.string.key_preference_convert_all_to_custom_currency), 
				 res.getBoolean(R.bool.default_preference_convert_all_to_custom_currency));
		
		setCustomCurrencyNeeded(isConvertAllPrefOn);

		TCGCurrency customCurr = getCustomCurrency(sp, c);
		
		setCustomCurrency(customCurr);
		
		try {  
			
			setFromDollarToEuroDivisorCurrency (c, 
					getCurrencyRateFromFile(c, currencyFile, TCGCurrency.USD));

			// If the custom currency is EUR, this stores 1 without reading the document.
			setFromCustomCurrencyToEuroDivisorCurrency(c, getCurrencyRateFromFile(c, currencyFile, customCurr));
			
			return isConvertAllPrefOn;
	    	     
        } catch ( EmptyCurrencyFile e ) {
        	
			UtilsLogger.debug(TAG, "Empty Currencies", e);
			
		} catch ( TCGWishlistException e ) {
			
			UtilsLogger.debug(TAG, "Error converting currencies: " + e.getMessage(), e);
			
		} catch (Throwable t) {
			
			UtilsLogger.error(TAG, "Error converting currencies", t);
		}
		
		return false;
	}

	/**
	 * Determines Locale of the device and sets the TCGCurrency to that, using a default if
	 * can't be determined
	 *
	 * @param c	Context
	 */
	public static void setCustomCurrencyFromLocale(Context c) {

		// The outer try keeps any failure from leaving this method; failures are only logged.
		try {
			String isoCurrencyCode;

			try {
				// Any failure getting the default locale's currency code falls back to the US
				// locale's code.
				isoCurrencyCode = Currency.getInstance(Locale.getDefault()).getCurrencyCode();
			} catch (Exception e) {
				UtilsLogger.error(TAG, "Locale error: " + Locale.getDefault().getISO3Country(), e);
				isoCurrencyCode = Currency.getInstance(Locale.US).getCurrencyCode();
			}
			// Codes that none of the constants use also end up as USD through getCurrencyFromCode.
			TCGCurrency currency = TCGCurrency.getCurrencyFromCode(c, isoCurrencyCode);

			PreferenceUtils.putPreferenceString(c, c.getString(R.string.key_preference_custom_currency), currency.getCode(c));

			// Also false when the convert-all preference is off, even if the stored rates loaded,
			// so the saver runs in that case too.
			boolean success = setCurrencyValuesFromStoredXref ( c );

			if ( !success ) {

				try {

					// Started with an empty argument array; this method does not wait for or check
					// its result.
					CurrencySaver currSaver = new CurrencySaver (c);
					currSaver.execute(new String[0]);

				} catch ( Exception e ) {
					UtilsLogger.error(TAG, "Error setting currencies: " + e.getMessage(), e);
				}
			}

		} catch (Exception e) {
			UtilsLogger.error(TAG, "Error setting default preferences: " + e.getMessage(), e);
		}
	}
}
