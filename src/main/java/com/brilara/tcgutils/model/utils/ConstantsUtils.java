/*
 * Holds app-wide constants in a class that cannot be instantiated. The top level has intent extra
 * keys, request and result code pairs, time intervals, price sentinels and CSV separators. Nested
 * interfaces group version thresholds, preference keys, extra keys, price error codes, usage
 * limits, expansion codes, currency defaults and a column name. Interface fields are implicitly
 * public static final, so callers read them as ConstantsUtils.Group.NAME with no instance. Some
 * names and values recur across groups with different meanings, so a caller must choose the right
 * qualifier and not just the simple name.
 */
package com.brilara.tcgutils.model.utils;

public class ConstantsUtils {

    /**
     * Throwing, rather than only hiding the constructor, also blocks creation through reflection;
     * the class exists only for its static members.
     */
    private ConstantsUtils() {
        throw new AssertionError("private constructor");
    }

    public static final String EXTRA_CHANGE_VIEW_NEEDED = "CHANGE_VIEW_NEEDED";
    public static final String EXTRA_IMAGE_DELETION_NEEDED = "IMAGE_DELETION_NEEDED";
    public static final String EXTRA_CHANGE_FOOTER = "EXTRA_CHANGE_FOOTER";
    public static final String EXTRA_CHANGE_AUTOCOMPLETE_NEEDED = "EXTRA_CHANGE_AUTOCOMPLETE_NEEDED";
    public static final String EXTRA_CHANGE_CURRENCY_NEEDED = "EXTRA_CHANGE_CURRENCY_NEEDED";
    public static final String EXTRA_CHANGE_CONSENT_INFO = "EXTRA_CHANGE_CONSENT_INFO";
    /**
     * Sentinel for the no-item case, typed as long so it compares directly with long ids without a
     * cast.
     */
    public static final long NO_ITEM_ID = -1L;
    public static final int MAX_LIST_COUNT = 4;
    /**
     * Request and result codes come in pairs (11/12, 22/23, 33/34), and no request code here
     * equals one in Extras (111, 222), so a single result handler can tell them apart.
     */
    public static final int REQUEST_CODE_WISHLIST_ITEM_DETAIL = 11;
    public static final int RESULT_CODE_WISHLIST_ITEM_DETAIL = 12;
    public static final int REQUEST_CODE_PREFERENCES = 22;
    public static final int RESULT_CODE_PREFERENCES = 23;
    public static final int SYNC_HOURS = 4;
    public static final int UPDATE_OUTDATE_HOURS = 24;
    /**
     * The int product is 86,400,000, which fits in an int before it widens to long.
     */
    public static final long TIME_INTERVAL_1_DAY_MILLIS = (1000 * 3600 * 24);
    /**
     * The 1000L literal forces long arithmetic: 1000 * 3600 * 24 * 30 = 2,592,000,000, which is
     * above Integer.MAX_VALUE (2,147,483,647) and would wrap if computed in int.
     */
    public static final long TIME_INTERVAL_30_DAYS_MILLIS = (1000L * 3600 * 24 * 30);
    public static int PRICE_DEFAULT = 0;
    /**
     * This top-level sentinel is -1 and PRICE_OUT_OF_STOCK is -2, while Prices.PRICE_NOT_FOUND is
     * -3.0, so the same simple name gives a different value depending on its qualifier.
     */
    public static int PRICE_NOT_FOUND = -1;
    public static final double PRICE_OUT_OF_STOCK = -2;
    public static final String RESULT_WISHLIST_ID = "RESULT_WISHLIST_ID";

    public static final int REQUEST_CODE_IMPORT = 33;
    public static final int RESULT_CODE_IMPORT = 34;
    /**
     * Field separators for the four CSV layouts: tab, pipe, tilde and comma. Each parser must use
     * its own format's character, because the characters cannot stand in for one another.
     */
    public static final char CSV_MAGICALBUM_SEPARATOR = '\t';
    public static final char YUGI_CSV_INSERT_SEPARATOR = '|';
    public static final char MTG_CSV_INSERT_SEPARATOR = '~';
    public static final char CSV_DECKBOX_SEPARATOR = ',';

    public interface VersionCode {
        int AUTO_CURRENCY_CONVERSION = 16;
        int DRAWER_LAYOUT = 26;
        int MTG_LANGUAGE_PREFERENCES = 86;
    }

    /**
     * Each value matches its constant name except KEY_SHARED_PREF_NUM_PAID_SET_IMPORTS_TAG, whose
     * value drops the KEY_ prefix. The values are lookup strings, so changing one stops it
     * matching anything saved under the old string.
     */
    public interface Preferences {
        int INTEGRITY_CHECK_MAX = 3;

        String KEY_SHARED_PREF_NUM_PAID_SET_IMPORTS_TAG = "SHARED_PREF_NUM_PAID_SET_IMPORTS_TAG";
        String KEY_CHECK_TOP_LIST_DATE = "KEY_CHECK_TOP_LIST_DATE";
        String KEY_CHECK_PRICE_THRESHOLD_DATE = "KEY_CHECK_PRICE_THRESHOLD_DATE";
        String KEY_COMPARATOR_SENSE = "KEY_COMPARATOR_SENSE";
        String KEY_COMPARATOR_CLASS_NAME = "KEY_COMPARATOR_CLASS_NAME";
        String KEY_INTEGRITY_CHECK = "KEY_INTEGRITY_CHECK";
        String KEY_MKM_TOP_LIST = "KEY_MKM_TOP_LIST";
        String KEY_TCGP_TOP_LIST = "KEY_TCGP_TOP_LIST";
        String KEY_BB_TOP_LIST = "KEY_BB_TOP_LIST";
        String SHARED_PREF_CURRENCY_FILE_TAG = "SHARED_PREF_CURRENCY_FILE_TAG";
        String KEY_CURRENCY_CHECKED = "KEY_CURRENCY_CHECKED";
        String KEY_CURRENCY_EURO_USD = "KEY_CURRENCY_EURO_USD";
        String KEY_CURRENCY_CUSTOM_EURO = "KEY_CURRENCY_CUSTOM_EURO";
        String SHARED_PREF_NUM_PAID_CLICKS_TAG = "SHARED_PREF_NUM_PAID_CLICKS_TAG";
        String SHARED_PREF_NUM_PAID_SEARCHES_TAG = "SHARED_PREF_NUM_PAID_SEARCHES_TAG";
        String SHARED_PREF_PAID_SEARCHES_TIMESTAMP = "SHARED_PREF_PAID_SEARCHES_TIMESTAMP";
        String SHARED_PREF_PAID_CLICKS_TIMESTAMP = "SHARED_PREF_PAID_CLICKS_TIMESTAMP";
        String KEY_PRO_LICENSE_CHECKED = "KEY_PRO_LICENSE_CHECKED";
        String KEY_PRO_LICENSE_CHECKED_TIMESTAMP = "KEY_PRO_LICENSE_CHECKED_TIMESTAMP";
        String KEY_MAGIC_MADHOUSE_DATE = "KEY_MAGIC_MADHOUSE_DATE";
        String KEY_CARDKINGDOM_DATE = "KEY_CARDKINGDOM_DATE";
        String KEY_CARDPLACE_DATE = "KEY_CARDPLACE_DATE";
        String KEY_DRAWER_VISITED = "KEY_DRAWER_VISITED";
        String KEY_WISHLIST_ROW = "KEY_WISHLIST_ROW";

        String SHARED_PREF_BB_CATEGORIES_TAG = "SHARED_PREF_BB_CATEGORIES_TAG";
        long BB_EXPANSION_TIMESTAMP = 0L;
    }

    /**
     * Two request codes followed by intent extra keys, where each key string equals its constant
     * name.
     */
    public interface Extras {
        int MKM_AUTH_REQUEST_CODE = 222;
        int PICKFILE_RESULT_CODE = 111;

        String MKM_ACCESS_KEY = "MKM_ACCESS_KEY";
        String MKM_ACCESS_SECRET_KEY = "MKM_ACCESS_SECRET_KEY";
        String MKM_SELLS = "MKM_SELLS";
        String MKM_WANTS = "MKM_WANTS";
        String MKM_REQUEST_TOKEN = "MKM_REQUEST_TOKEN";
        String MKM_AUTH_URL = "MKM_AUTH_URL";
        String IMPORT_EXPORT_MODE = "IMPORT_EXPORT_MODE";
        String CARD_ELEMENT_ADDED = "CARD_ELEMENT_ADDED";
        String CARD_HOLDER_ID = "CARD_HOLDER_ID";
        String LINK_URL = "LINK_URL";
        String OVERWRITE = "OVERWRITE";
        String CARD_EXPANSION_SET = "CARD_EXPANSION_SET";
        String INCLUDE_EXPANSION = "INCLUDE_EXPANSION";
        String CARD_TOP_LIST = "CARD_TOP_LIST";
        String CARD_NAME = "CARD_NAME";
        String CARD_FILTER_SEARCH = "CARD_FILTER_SEARCH";
    }

    /**
     * Price lookup error sentinels, each distinct (-2, -3, -4) and all negative, which keeps them
     * apart from any zero or positive price.
     */
    public interface Prices {
        double ERROR_GETTING_PRICE = -2.0D;
        double PRICE_NOT_FOUND = -3.0D;
        double CARD_NOT_FOUND = -4.0D;
    }

    /**
     * Paired DEFAULT and MAX values: each counter defaults to 0, against maximums of 15 clicks, 40
     * searches and 3 set imports.
     */
    public interface PaidCheckValues {
        int MAX_NUM_PAID_CLICKS = 15;
        int MAX_NUM_PAID_SEARCHES = 40;
        int DEFAULT_NUM_PAID_CLICKS = 0;
        int DEFAULT_NUM_PAID_SEARCHES = 0;
        int MAX_NUM_SET_IMPORTS = 3;
        int DEFAULT_NUM_SET_IMPORTS = 0;
    }

    /**
     * Set codes and names under several naming schemes, grouped by the inline comments. A string
     * can occur in more than one scheme: "CMA" is both COMMANDER_ARSENAL and
     * COMMANDER_ANTHOLOGY_DT. A reverse lookup by value alone therefore cannot tell which constant
     * was meant.
     */
    public interface MTGExpansions {
        /*Unglued*/
        String UNGLUED_CODE = "UGL";
        /*Unhinged*/
        String UNHINGED_CODE = "UNH";

        /*MWS Exclusive*/
        String TIMESPIRAL_MWS_CODE = "TSP";
        String PLANECHASE_2_MWS = "PC2";
        String ALPHA_MWS = "A";
        String BETA_MWS = "B";
        String DECKMASTERS_MWS = "DM";
        String FNM_MWS = "FNM";
        String ANTHOLOGY_MWS = "DD3";
        String HEROES_VS_MONSTERS_MWS = "DDL";
        String VENSER_VS_KOTH_MWS = "DDI";
        String DIVINE_VS_DEMONIC = "DDC";
        String GARRUK_VS_LILIANA = "DDD";
        String PHYREXIA_VS_COALITION = "DDE";
        String PRE_RELEASE_PROMO_MWS = "PRE";
        String GATEWAY_MWS = "GTW";
        String DUELS_OF_PLANESWALKERS_MWS = "DPA";
        String BEATDOWN_MWS_CODE = "BD";
        String COMMANDER_ARSENAL = "CMA";
        String COMMANDER_ANTHOLOGY = "CMA2";
        String COMMANDER_MWS = "CMD";
        String MODERN_MASTERS_MWS = "MM2";
        String TIMESPIRAL_TIMESHIFTED_MWS_CODE = "TSB";

        /*Deck Tutor Names*/
        String MODERN_MASTERS_DT = "MMA";
        String MAGIC_PLAYER_REWARDS_DT = "PMPR";
        String PROMO_DT_CODE = "PR";
        String TIMESPIRAL_REMASTERED_NEW_CODE = "TSR";
        String COMMANDER_ANTHOLOGY_DT = "CMA";
        String COMMANDER_ARSENAL_DT = "CM1";
        String COMMANDER_DT = "COM";
        String MAGIC_PLAYER_REWARDS_NEW_CODE = "MPR";
        String HEROES_VS_MONSTERS_DT = "HVM";
        String VENSER_VS_KOTH_DT = "VVK";
        String DIVINE_VS_DEMONIC_DT = "DVD";
        String GARRUK_VS_LILIANA_DT = "GVL";
        String PHYREXIA_VS_COALITION_DT = "PVC";
        String ANTHOLOGY_DT = "DDA";
        /**
         * Some entries are full set names rather than short codes, so they contain spaces, colons
         * and hyphens that a code-only parser would not expect.
         */
        String DECKMASTERS_CHF = "Gift Box: Deckmaster";
        String DUELS_OF_PLANESWALKERS_DT = "DD";
        String PLANECHASE_2_CHF = "Planechase Planes";
        String BEATDOWN_CHF = "Gift Box: Beatdown";
        String EXPEDITIONS_CODE = "EXP";
        String EXPEDITIONS_CHF = "Battle for Zendikar - Expeditions";

        /*Magic Keyword Names*/
        String TIMESPIRAL_MKM = "Time Spiral";
        String TIMESPIRAL_REMASTERED_MKM = "Time Spiral Remastered: Extras";

        /*Magic Alpha Card Shark Keyword*/
        String ALPHA_CARD_SHARK = "Limited Edition Alpha";
        String BETA_CARD_SHARK = "Limited Edition Beta";

        /*Common values*/
        int TIMESPIRAL_REMASTERED_OLD_FORMAT_START_NUMBER_INCLUSIVE = 290;
        String PROMO_BB_KEYWORD = "Promo";

    }

    /**
     * EMPTY_CURRENCY_VALUE is negative, which keeps the empty marker apart from any positive rate,
     * and CHECK_DAYS is typed long.
     */
    public interface Currency {
        double EMPTY_CURRENCY_VALUE = -1D;
        long CHECK_DAYS = 2L;
        String CURRENCY_FILE_DEFAULT = "";
    }

    public interface DataBase {
        String COLUMN_CARD_NAME_ALL_CARDS = "CARD_NAME";
    }
}
