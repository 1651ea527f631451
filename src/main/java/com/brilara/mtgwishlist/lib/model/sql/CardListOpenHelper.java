/*
 * Creates, migrates and bulk-loads the app's SQLite card database. The helper defines three
 * tables: expansion sets, the catalogue of all cards, and wishlist entries. It also creates the
 * per-list table from WishlistTable. onCreate builds the schema, while onUpgrade walks the stored
 * version through a chain of threshold blocks that add columns and correct data. Both then queue
 * CSV asset files and hand them to the inner CardLoader, which inserts them in one background
 * transaction while a progress dialog shows. The shared isRunning flag stops a second load from
 * starting and makes close() wait, and in every load path the expansion-set files are queued
 * before the card files.
 */
package com.brilara.mtgwishlist.lib.model.sql;

import android.app.ProgressDialog;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.os.AsyncTask;
import android.provider.BaseColumns;
import android.view.WindowManager;

import com.brilara.mtgwishlist.lib.MTGWishlist;
import com.brilara.mtgwishlist.lib.R;
import com.brilara.mtgwishlist.lib.model.comparator.WishlistItemCardTypeComparator;
import com.brilara.mtgwishlist.lib.model.comparator.WishlistItemColorComparator;
import com.brilara.mtgwishlist.lib.model.comparator.WishlistItemExpansionSetComparator;
import com.brilara.mtgwishlist.lib.model.comparator.WishlistItemPriceComparator;
import com.brilara.mtgwishlist.lib.model.io.CsvReaderInsertFile;
import com.brilara.mtgwishlist.lib.model.utils.log.LoggerMTGWishlist;
import com.brilara.tcgutils.exception.TCGWishlistException;
import com.brilara.tcgutils.mkm.utils.TCGWishlistPreferenceUtils;
import com.brilara.tcgutils.model.comparator.WishlistItemCardNameComparator;
import com.brilara.tcgutils.model.comparator.WishlistItemInsertTimeComparator;
import com.brilara.tcgutils.model.comparator.WishlistItemNotesComparator;
import com.brilara.tcgutils.model.comparator.WishlistItemRarityComparator;
import com.brilara.tcgutils.model.comparator.WishlistItemUpdateTimeComparator;
import com.brilara.tcgutils.model.sql.WishlistTable;
import com.brilara.utils.CompatibilityUtils;
import com.brilara.utils.PreferenceUtils;
import com.brilara.utils.interfaces.ProgressBarCreateDB;
import com.brilara.utils.io.GoogleAnalyticsUtils;
import com.brilara.utils.io.IOUtils;
import com.brilara.utils.log.UtilsLogger;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

/**
 * The helper keeps one database file whose schema version is DATABASE_VERSION. SQLiteOpenHelper
 * calls onCreate when the file has no version yet, and onUpgrade when the stored version is lower,
 * passing that stored version as oldVersion.
 */
public class CardListOpenHelper extends android.database.sqlite.SQLiteOpenHelper {

	/**
	 * Spliced verbatim after DEFAULT when the DT_ID column is added during an upgrade, so it must
	 * stay a valid SQL literal, quotes included.
	 */
	public static final String DEFAULT_DT_ID = "''";
	/**
	 * Asset with the initial expansion-set rows. Every full load puts it first so set rows are
	 * inserted before the cards that name them, and processCSVInsertFile routes it by this prefix
	 * to the expansion-set reader.
	 */
	public static final String INSERT_EXPANSION_SET_FILE = "InitialExpansionSet_int.csv";
	/**
	 * Upgrades from any version below this add the two BB category columns to expansion_sets and
	 * BB_PRODUCT_ID to wishlist_cards.
	 */
	public static final int BLACK_BORDER_PRODUCT_ID_VERSION = 6;
	/**
	 * Case-insensitive index on all_cards.CARD_NAME, matching that column's nocase collation so
	 * comparisons that ignore case can use it. It must be created after the table, which is the
	 * order createTables follows.
	 */
	private static final String ALL_CARDS_TABLE_INDEX = "CREATE INDEX card_name_index ON " + AllCardsColumns.TABLE_ALL_CARDS + "(" + AllCardsColumns.CARD_NAME + " collate nocase);";
	private static final String INDEX_CARD_NAME = "card_name_index";

	protected static final String TAG = SQLiteOpenHelper.class.getName();
	/**
	 * Each of these version constants is a threshold: onUpgrade runs the block guarded by it only
	 * when oldVersion is below it. For example, upgrading from 30 runs the blocks for 31, 37, 39
	 * and upward, but skips those for 29 and 30.
	 */
	private static final int COMPARATOR_FIX = 29;
	private static final int COMPARATOR_FIX2 = 40;
	private static final int JOU_FIX = 30;

	private static final int ASIAN_LANGS = 31;
	private static final int LANGUAGES_FIX = 42;

	/**
	 * Databases below this version get expansion_sets rebuilt and the whole catalogue reloaded by
	 * recreateExpansionSets, instead of applying the per-version upgrade files.
	 */
	private static final int AUTOMATED_RELEASE = 68;
	public static final String WISHLIST_ID="MTG_WISHLIST_ID";

	private static final int WISHLIST_TABLE_VERSION_INTRODUCTION=11;
	private static final int WISHLIST_DT_ID_VERSION_INTRODUCTION=12;
	private static final int WISHLIST_CARDSHARK_ONLINE_VERSION_INTRODUCTION=13;
	private static final int DECKMASTERS_FIX=25;
	private static final int MKM_SELLS_ADITION=24;
	private static final int CARDPLACE_INTRODUCTION=20;
	private static final int MILLENNIAL_FIX=22;
	private static final int JVV_FIX=28;
	private static final int OATH_GATEWATCH = 41;
	private static final int DUEL_DECKS_FIX=27;
	private static final int DUEL_DECKS_TCG_FIX=37;
	private static final int DUEL_DECKS_ANTHOLOGY = 39;
	private static final int MKM_LOW_EX_FIX=26;
	private static final int FORMAT_FIX=17;
	private static final int ARTIST_FIX=19;
	private static final int MAGIC_MADHOUSE_FIX = 72;
	private static final int MPS_FIX_2 = 48;
	private static final int MKM_MM3_FIX = 49;
	private static final int MPS_FIX = 46;
	private static final int CARDKINGDOM_FIX = 55;

	private static final String DATABASE_NAME = "wishlist.db";
	/**
	 * Raising this value is what makes SQLiteOpenHelper call onUpgrade on existing installs. It
	 * also bounds the numbered upgrade files onUpgrade probes for, which run from oldVersion up to
	 * this value minus one.
	 */
	private static final int DATABASE_VERSION = 79;

	/**
	 * These defaults are spliced as text after DEFAULT, both in the CREATE statements and in the
	 * upgrade ALTERs, so they must stay SQL literals.
	 */
	private static final String COLUMN_FOIL_FLAG_DEFAULT = "0";
	private static final String COLUMN_QUANTITY_DEFAULT = "1";
	private static final String COLUMN_RARITY_DEFAULT = "''";
	private static final String COLUMN_ZERO_DEFAULT = "0";

	/**
	 * Creation assets are named base + ".csv." + a three-digit part number counting up from 000;
	 * getFileFormatNames and getCreationScriptFileNames build and probe these names.
	 */
	private static final String COMPRESSED_ASSET_EXTENSION = ".csv";
	private static final String CREATION_INSERT_FILE_NAME_WITHOUT_EXTENSION = "insert_all_cards";
	private static final String CREATION_INSERT_FILE_NAME_REPRINT_CARDS_WITHOUT_EXTENSION = "insert_all_cards_reprint";
	/**
	 * Per-version upgrade assets carry a three-digit suffix equal to a version being upgraded
	 * from. For example, upgrade.csv.070 is picked when oldVersion is at most 70 and newVersion is
	 * above 70, unless the full rebuild below AUTOMATED_RELEASE replaces it.
	 */
	private static final String UPGRADE_FILE = "upgrade.csv";
	private static final String UPGRADE_EXPANSION_SET_FILE = "upgrade_set.csv";

	/**
	 * Column names and DDL for expansion_sets, one row per set. MWS and NEW_CODE each identify a
	 * set and SET_ORDER fixes its sort position; all three must be unique.
	 */
	public static final class ExpansionSetColumns implements BaseColumns{
		
		public static final String TABLE_EXPANSION_SETS="expansion_sets";
		public static final String MWS="MWS";
		public static final String BB_DESCRIPTION="BB_DESC";
		public static final String NEW="NEW_CODE";
		public static final String WIZARDS_IMAGE="WIZARDS_IMAGE";
		public static final String TCGP_DESCRIPTION="TCGP_DESC";
		public static final String NAME_EN="EXPANSION_NAME_EN";
		public static final String NAME_PT="EXPANSION_NAME_PT";
		public static final String NAME_ES="EXPANSION_NAME_ES";
		public static final String NAME_FR="EXPANSION_NAME_FR";
		public static final String NAME_IT="EXPANSION_NAME_IT";
		public static final String NAME_DE="EXPANSION_NAME_DE";
		public static final String NAME_JA = "EXPANSION_NAME_JA";
		public static final String NAME_RU = "EXPANSION_NAME_RU";
		public static final String NAME_KO = "EXPANSION_NAME_KO";
		public static final String NAME_ZH = "EXPANSION_NAME_ZH";		
		public static final String NAME_ZH_TW = "EXPANSION_NAME_ZH_TW";
		public static final String MKM_CODE="MKM_CODE";
		public static final String MOTL_CODE="MOTL_CODE";
		public static final String BB_CATEGORY_ID = "BB_CATEGORY_ID";
		public static final String BB_CATEGORY_ID_FOIL = "BB_CATEGORY_ID_FOIL";

		/**
		 * Column used to order the expansion set table 
		 */
		public static final String ORDER = "SET_ORDER";

		/**
		 * Projection list in query order, which differs from the DDL column order. The version-17
		 * block walks this list to clean every set column, so it also reaches columns that are
		 * only added by later blocks; its per-column catch absorbs those.
		 */
		public static final String[] ALL_COLUMNS_TABLE=new String[]{
			_ID,
			MWS,
			BB_DESCRIPTION,
			NEW,
			WIZARDS_IMAGE,
			TCGP_DESCRIPTION,
			NAME_ES,
			NAME_IT,
			NAME_EN,
			NAME_PT,
			NAME_FR,
			NAME_DE,
			MKM_CODE,
			MOTL_CODE,
			ORDER,
			BB_CATEGORY_ID,
			BB_CATEGORY_ID_FOIL,
			NAME_JA,
			NAME_RU,
			NAME_KO,
			NAME_ZH,
			NAME_ZH_TW
		};
		 /**
		  * UNIQUE ... ON CONFLICT FAIL makes an insert with a repeated MWS, NEW_CODE or SET_ORDER
		  * fail that statement without rolling back the surrounding transaction. Reloading the
		  * same set file therefore needs the table emptied first; recreateExpansionSets drops it.
		  */
		 protected static final String EXPANSION_TABLE_CREATE = String.format("create table %s (", TABLE_EXPANSION_SETS)
	       		 + _ID + " integer primary key autoincrement, "
	       		 + MWS + " TEXT, "
	       		 + NEW + " TEXT, "
	       		 + BB_DESCRIPTION+ " TEXT, "
	       		 + WIZARDS_IMAGE + " TEXT, "
	       		 + TCGP_DESCRIPTION + " TEXT, "
	       		 + NAME_ES + " TEXT, "
	       		 + NAME_IT + " TEXT, "
	       		 + NAME_EN + " TEXT, "
	       		 + NAME_FR + " TEXT, "
	       		 + NAME_DE + " TEXT, "
	       		 + NAME_PT + " TEXT, "
	       		 + MKM_CODE + " TEXT, "
	       		 + MOTL_CODE + " TEXT, "
	       		 + ORDER + " INTEGER, "
	       		 + BB_CATEGORY_ID + " INTEGER, "
	       		 + BB_CATEGORY_ID_FOIL + " INTEGER, "
	       		 + NAME_JA + " TEXT, "
	       		 + NAME_RU + " TEXT, "
	       		 + NAME_KO + " TEXT, "
	       		 + NAME_ZH + " TEXT, "
	       		 + NAME_ZH_TW + " TEXT, "
	       		 + "UNIQUE(" + MWS + ") ON CONFLICT FAIL,"
	       		 + "UNIQUE(" + NEW + ") ON CONFLICT FAIL,"
	       		 + "UNIQUE(" + ORDER + ") ON CONFLICT FAIL"
	       		 + ");";
	}

	
	/**
	 * Column names and DDL for all_cards, the catalogue of known cards, with one row per card name
	 * per set.
	 */
	public static final class AllCardsColumns implements BaseColumns{
		
		public static final String TABLE_ALL_CARDS="all_cards";
		public static final String EXPANSION_SET="EXPANSION_SET";
		public static final String CARD_NAME="CARD_NAME";
		/**
		 * Card name to display.
		 */
		public static final String DISPLAY_NAME="DISPLAY_NAME";
		public static final String RARITY="RARITY";
		public static final String COLOR="COLOR";
		public static final String COST="COST";
		public static final String PT="PT";
		public static final String TYPE="TYPE";
		public static final String TEXT="TEXT";
		public static final String ARTIST="ARTIST";
		public static final String CARD_NAME_DE="CARD_NAME_DE";
		public static final String CARD_NAME_ES="CARD_NAME_ES";
		public static final String CARD_NAME_FR="CARD_NAME_FR";
		public static final String CARD_NAME_IT="CARD_NAME_IT";
		public static final String CARD_NAME_JA="CARD_NAME_JA";
		public static final String CARD_NAME_KO="CARD_NAME_KO";
		public static final String CARD_NAME_PT="CARD_NAME_PT";
		public static final String CARD_NAME_RU="CARD_NAME_RU";
		public static final String CARD_NAME_ZH="CARD_NAME_ZH";
		public static final String CARD_NAME_ZHT="CARD_NAME_ZHT";
		public static final String CARD_NUMBER="CARD_NUMBER";
		public static final String MULTIVERSE_ID="MULTIVERSE_ID";
		
		/**
		 * Projection for catalogue queries, returned by getCardHolderAllColumns. It omits
		 * DISPLAY_NAME, which is not a column in the CREATE statement below.
		 */
		public static final String[] ALL_COLUMNS_TABLE=new String[]{
			_ID,
			CARD_NAME,
			EXPANSION_SET,
			RARITY,
			COLOR,
			COST,
			PT,
			TEXT,
			TYPE,
			ARTIST,
			CARD_NAME_DE,
			CARD_NAME_ES,
			CARD_NAME_FR,
			CARD_NAME_IT,
			CARD_NAME_JA,
			CARD_NAME_KO,
			CARD_NAME_PT,
			CARD_NAME_RU,
			CARD_NAME_ZH,
			CARD_NAME_ZHT,
			CARD_NUMBER,
			MULTIVERSE_ID
		};
		/**
		 * CARD_NAME uses nocase collation, so the UNIQUE(CARD_NAME, EXPANSION_SET) pair ignores
		 * letter case. Inserting 'abc' into a set that already holds 'ABC' violates it.
		 * EXPANSION_SET names a value of expansion_sets.MWS, which is unique there.
		 */
		protected static final String ALL_CARDS_TABLE_CREATE = String.format("create table %s (", TABLE_ALL_CARDS)
       		 + _ID + " integer primary key autoincrement, "
       		 + CARD_NAME + " TEXT collate nocase, "
       		 + EXPANSION_SET + " TEXT, "
       		 + RARITY+ " TEXT, "
       		 + COLOR + " TEXT, "
       		 + COST + " TEXT, "
       		 + PT + " TEXT, "
       		 + TYPE + " TEXT, "
       		 + TEXT + " TEXT, "
       		 + ARTIST + " TEXT, "
       		 + CARD_NAME_DE + " TEXT, "
       		 + CARD_NAME_ES + " TEXT, "
       		 + CARD_NAME_FR + " TEXT, "
       		 + CARD_NAME_IT + " TEXT, "
       		 + CARD_NAME_JA + " TEXT, "
       		 + CARD_NAME_KO + " TEXT, "
       		 + CARD_NAME_PT + " TEXT, "
       		 + CARD_NAME_RU + " TEXT, "
       		 + CARD_NAME_ZH + " TEXT, "
       		 + CARD_NAME_ZHT + " TEXT, "
       		 + CARD_NUMBER + " TEXT, "
       		 + MULTIVERSE_ID + " TEXT, "
       		 + " FOREIGN KEY (EXPANSION_SET) REFERENCES expansion_sets (MWS),"
       		 + "UNIQUE(" + CARD_NAME + " , " + EXPANSION_SET + ")"
       		 + ");";

	}
	
	
	/**
	 * Column names and DDL for wishlist_cards: one row per listed card, holding the user's own
	 * fields (quantity, condition, notes, foil flag) and cached prices from several sources. Every
	 * column in the CREATE text must also be added by some onUpgrade block, and the reverse also
	 * holds, so fresh and upgraded databases end with the same columns.
	 */
	public static final class WishlistColumns implements BaseColumns{
		
		public static final String TABLE_WISHLIST="wishlist_cards";
		public static final String CARD_NAME="CARD_NAME";
		public static final String RARITY="RARITY";
		public static final String VALUE="VALUE";
		public static final String QUANTITY="QUANTITY";
		public static final String NOTES="NOTES";
		public static final String EXPANSION_SET="EXPANSION_SET";
		private static final String BB_PRICE = "BB_PRICE";
		private static final String BB_STOCK = "BB_STOCK";
		private static final String BB_FOIL_PRICE = "BB_FOIL_PRICE";
		private static final String BB_FOIL_STOCK = "BB_FOIL_STOCK";
		
		public static final String TCGP_LOW_PRICE="TCGP_LOW_PRICE";
		public static final String TCGP_AVG_PRICE="TCGP_AVG_PRICE";
		public static final String TCGP_HIGH_PRICE="TCGP_HIGH_PRICE";
		public static final String TCGP_ID="TCGP_ID";
		public static final String TCGP_LINK="TCGP_LINK";
		
		public static final String MKM_PRICE="MKM_PRICE";
		public static final String MKM_ESTIMATED_PRICE="MKM_ESTIMATED_PRICE";
		public static final String MKM_FOIL_PRICE="MKM_FOIL_PRICE";
		public static final String MKM_FOIL_ESTIMATED_PRICE="MKM_FOIL_ESTIMATED_PRICE";
		
		public static final String FOIL_FLAG="FOIL";
		
		private static final String MOTL_PRICE="MOTL_PRICE";
		private static final String MOTL_STDEV="MOTL_STDEV";
		private static final String MOTL_AVG="MOTL_AVG";
		private static final String MOTL_HIGH="MOTL_HIGH";
		private static final String MOTL_LOW="MOTL_LOW";
		private static final String MOTL_CHANGE="MOTL_CHANGE";
		public static final String CONDITION = "CONDITION";
		public static final String SIGNED = "SIGNED";
		public static final String ALTERED = "ALTERED";
		public static final String INSERTION_DATE = "INSERTION_DATE";
		public static final String CARD_NAME_DE="CARD_NAME_DE";
		public static final String CARD_NAME_ES="CARD_NAME_ES";
		public static final String CARD_NAME_FR="CARD_NAME_FR";
		public static final String CARD_NAME_IT="CARD_NAME_IT";
		public static final String CARD_NAME_JA="CARD_NAME_JA";
		public static final String CARD_NAME_PT="CARD_NAME_PT";
		public static final String CARD_NAME_RU="CARD_NAME_RU";
		public static final String CARD_NAME_ZH="CARD_NAME_ZH";
		public static final String CARD_IMAGE_LINK="CARD_IMAGE_LINK";
		
		private static final String DT_LOW_PRICE_STANDARD="DT_LOW_PRICE_STANDARD";
		private static final String DT_AVG_PRICE_STANDARD="DT_AVG_PRICE_STANDARD";
		private static final String DT_LOW_PRICE_STANDARD_JAKORU="DT_LOW_PRICE_STANDARD_JAKORU";
		private static final String DT_AVG_PRICE_STANDARD_JAKORU="DT_AVG_PRICE_STANDARD_JAKORU";
		private static final String DT_LOW_PRICE_STANDARD_FOIL="DT_LOW_PRICE_STANDARD_FOIL";
		private static final String DT_AVG_PRICE_STANDARD_FOIL="DT_AVG_PRICE_STANDARD_FOIL";
		private static final String DT_LOW_PRICE_STANDARD_JAKORU_FOIL="DT_LOW_PRICE_STANDARD_JAKORU_FOIL";
		private static final String DT_AVG_PRICE_STANDARD_JAKORU_FOIL="DT_AVG_PRICE_STANDARD_JAKORU_FOIL";
		private static final String DT_CARD_LINK="DT_CARD_LINK";
		public static final String DT_ID ="DT_ID";

		public static final String CHF_CARD_LINK="CHF_CARD_LINK";
		
		public static final String CHF_CHEAP_PRICE="CHF_CHEAP_PRICE";
		public static final String CHF_CHEAP_CONDITION="CHF_CHEAP_CONDITION";
		
		public static final String CHF_EXPENSIVE_PRICE="CHF_EXPENSIVE_PRICE";
		public static final String CHF_EXPENSIVE_CONDITION="CHF_EXPENSIVE_CONDITION";
		
		public static final String CHF_FOIL_CARD_LINK="CHF_FOIL_CARD_LINK";
		
		public static final String CHF_FOIL_CHEAP_PRICE="CHF_FOIL_CHEAP_PRICE";
		public static final String CHF_FOIL_CHEAP_CONDITION="CHF_FOIL_CHEAP_CONDITION";
		
		public static final String CHF_FOIL_EXPENSIVE_PRICE="CHF_FOIL_EXPENSIVE_PRICE";
		public static final String CHF_FOIL_EXPENSIVE_CONDITION="CHF_FOIL_EXPENSIVE_CONDITION";
		
		private static final String ADVO_LINK = "ADVO_LINK";
		private static final String ADVO_FOIL_LINK = "ADVO_FOIL_LINK";
		
		private static final String ADVO_CONDITION_1 = "ADVO_CONDITION_1";
		private static final String ADVO_CONDITION_2 = "ADVO_CONDITION_2";
		
		private static final String ADVO_PRICE_1 = "ADVO_PRICE_1";
		private static final String ADVO_PRICE_2 = "ADVO_PRICE_2";
		
		private static final String ADVO_FOIL_PRICE_1 = "ADVO_FOIL_PRICE_1";
		private static final String ADVO_FOIL_PRICE_2 = "ADVO_FOIL_PRICE_2";
		
		private static final String ADVO_FOIL_CONDITION_1 = "ADVO_FOIL_CONDITION_1";
		private static final String ADVO_FOIL_CONDITION_2 = "ADVO_FOIL_CONDITION_2";

		public static final String CARD_SHARK_PRICE = "CARD_SHARK_PRICE";
		public static final String CARD_SHARK_FOIL_PRICE = "CARD_SHARK_FOIL_PRICE";
		public static final String CARD_SHARK_LINK = "CARD_SHARK_LINK";
		public static final String UPDATE_DATE = "UPDATE_DATE";
		public static final String TCGP_AVG_FOIL_PRICE = "TCGP_AVG_FOIL_PRICE";
		public static final String CARD_LANGUAGE = "CARD_LANGUAGE";
		public static final String ONLINE_FLAG = "ONLINE_FLAG";
		public static final String WISHLIST_LIST_FK = "WISHLIST_LIST_FK";
		public static final String CARD_SHARK_ONLINE_PRICE = "CARD_SHARK_ONLINE_PRICE";
		public static final String CARD_SHARK_FOIL_ONLINE_PRICE = "CARD_SHARK_FOIL_ONLINE_PRICE";
		public static final String CARD_SHARK_ONLINE_LINK = "CARD_SHARK_ONLINE_LINK";




		public static final String CARDPLACE_PRICE1 = "CARDPLACE_PRICE1";
		public static final String CARDPLACE_FOIL_PRICE1 = "CARDPLACE_FOIL_PRICE1";
		public static final String CARDPLACE_LANGUAGE1 = "CARDPLACE_LANGUAGE1";
		public static final String CARDPLACE_ID1 = "CARDPLACE_ID1";
		public static final String CARDPLACE_PRICE2 = "CARDPLACE_PRICE2";
		public static final String CARDPLACE_FOIL_PRICE2 = "CARDPLACE_FOIL_PRICE2";
		public static final String CARDPLACE_LANGUAGE2 = "CARDPLACE_LANGUAGE2";
		public static final String CARDPLACE_ID2 = "CARDPLACE_ID2";
		public static final String MKM_SELL_PRICE = "MKM_SELL_PRICE";
		public static final String MKM_AVG_PRICE = "MKM_AVG_PRICE";
		public static final String MKM_LOW_EX_PRICE = "MKM_LOW_EX_PRICE";

		private static final String BB_PRODUCT_ID = "BB_PRODUCT_ID";

		public static final String CARDKINGDOM_PRICE = "CARDKINGDOM_PRICE";
		public static final String CARDKINGDOM_PRICE_SELL = "CARDKINGDOM_PRICE_SELL";
		public static final String CARDKINGDOM_PRICE_FOIL = "CARDKINGDOM_PRICE_FOIL";
		public static final String CARDKINGDOM_PRICE_FOIL_SELL = "CARDKINGDOM_PRICE_FOIL_SELL";

		public static final String CARDKINGDOM_PRICE_QTY = "CARDKINGDOM_PRICE_QTY";
		public static final String CARDKINGDOM_PRICE_SELL_QTY = "CARDKINGDOM_PRICE_SELL_QTY";
		public static final String CARDKINGDOM_PRICE_FOIL_QTY = "CARDKINGDOM_PRICE_FOIL_QTY";
		public static final String CARDKINGDOM_PRICE_FOIL_SELL_QTY = "CARDKINGDOM_PRICE_FOIL_SELL_QTY";


        public static final String MAGIC_MADHOUSE_PRICE = "MAGIC_MADHOUSE_PRICE";
        public static final String MAGIC_MADHOUSE_PRICE_FOIL = "MAGIC_MADHOUSE_PRICE_FOIL";
        public static final String MAGIC_MADHOUSE_LINK = "MAGIC_MADHOUSE_LINK";

		/**
		 * Full projection for wishlist queries. _ID must stay at index zero because
		 * getAllColumnsWithoutId drops element zero.
		 */
		private static String[] ALL_COLUMNS_TABLE=new String[]{
			_ID,
			CARD_NAME,
			RARITY,
			QUANTITY,
			VALUE,
			NOTES,
			EXPANSION_SET,
			BB_PRICE,
			BB_STOCK,
			BB_FOIL_PRICE,
			BB_FOIL_STOCK,
			TCGP_LOW_PRICE,
			TCGP_AVG_PRICE,
			TCGP_HIGH_PRICE,
			TCGP_ID,
			TCGP_LINK,
			MKM_PRICE,
			MKM_ESTIMATED_PRICE,
			MKM_FOIL_PRICE,
			MKM_FOIL_ESTIMATED_PRICE,
			FOIL_FLAG,
			MOTL_PRICE,
			MOTL_STDEV,
			MOTL_AVG,
			MOTL_HIGH,
			MOTL_LOW,
			MOTL_CHANGE,
			CONDITION,
			SIGNED,
			ALTERED,
			INSERTION_DATE,
			CARD_NAME_DE,
			CARD_NAME_ES,
			CARD_NAME_FR,
			CARD_NAME_IT,
			CARD_NAME_JA,
			CARD_NAME_PT,
			CARD_NAME_RU,
			CARD_NAME_ZH,
			CARD_IMAGE_LINK,
			DT_LOW_PRICE_STANDARD,
			DT_AVG_PRICE_STANDARD,
			DT_LOW_PRICE_STANDARD_JAKORU,
			DT_AVG_PRICE_STANDARD_JAKORU,
			DT_LOW_PRICE_STANDARD_FOIL,
			DT_AVG_PRICE_STANDARD_FOIL,
			DT_LOW_PRICE_STANDARD_JAKORU_FOIL,
			DT_AVG_PRICE_STANDARD_JAKORU_FOIL,
			DT_CARD_LINK,
			CHF_CARD_LINK,
			CHF_CHEAP_PRICE,
			CHF_CHEAP_CONDITION,
			CHF_EXPENSIVE_PRICE,
			CHF_EXPENSIVE_CONDITION,
			CHF_FOIL_CARD_LINK,
			CHF_FOIL_CHEAP_PRICE,
			CHF_FOIL_CHEAP_CONDITION,
			CHF_FOIL_EXPENSIVE_PRICE,
			CHF_FOIL_EXPENSIVE_CONDITION,
			ADVO_LINK,
			ADVO_FOIL_LINK,
			ADVO_CONDITION_1,
			ADVO_CONDITION_2,
			ADVO_PRICE_1,
			ADVO_PRICE_2,
			ADVO_FOIL_PRICE_1,
			ADVO_FOIL_PRICE_2,
			ADVO_FOIL_CONDITION_1,
			ADVO_FOIL_CONDITION_2,
			BB_PRODUCT_ID,
			CARD_SHARK_PRICE,
			CARD_SHARK_FOIL_PRICE,
			CARD_SHARK_LINK,
			UPDATE_DATE,
			TCGP_AVG_FOIL_PRICE,
			CARD_LANGUAGE,
			ONLINE_FLAG,
			WISHLIST_LIST_FK,
			CARD_SHARK_ONLINE_PRICE,
			CARD_SHARK_FOIL_ONLINE_PRICE,
			CARD_SHARK_ONLINE_LINK,
			DT_ID,
			CARDPLACE_PRICE1,
			CARDPLACE_FOIL_PRICE1,
			CARDPLACE_LANGUAGE1,
			CARDPLACE_ID1,
			CARDPLACE_PRICE2,
			CARDPLACE_FOIL_PRICE2,
			CARDPLACE_LANGUAGE2,
			CARDPLACE_ID2,
			MKM_SELL_PRICE,
			MKM_AVG_PRICE,
			MKM_LOW_EX_PRICE,
			CARDKINGDOM_PRICE,
			CARDKINGDOM_PRICE_FOIL,
			CARDKINGDOM_PRICE_SELL,
			CARDKINGDOM_PRICE_FOIL_SELL,
			CARDKINGDOM_PRICE_QTY,
			CARDKINGDOM_PRICE_FOIL_QTY,
			CARDKINGDOM_PRICE_SELL_QTY,
			CARDKINGDOM_PRICE_FOIL_SELL_QTY,
            MAGIC_MADHOUSE_PRICE,
            MAGIC_MADHOUSE_PRICE_FOIL,
            MAGIC_MADHOUSE_LINK
		};

		/**
		 * Columns returned by getAllEditableColumns: the fields of a wishlist row the user sets.
		 * The array object itself is handed out, so callers share it.
		 */
		private static String[] ALL_COLUMNS_EDITABLE_TABLE=new String[]{
			_ID,
			RARITY,
			QUANTITY,
			VALUE,
			NOTES,
			EXPANSION_SET,
			FOIL_FLAG,
			CONDITION,
			SIGNED,
			ALTERED,
            CARD_IMAGE_LINK,
            UPDATE_DATE,
			CARD_LANGUAGE,
			ONLINE_FLAG
		};
		
		/**
		 * Columns returned by getAllNonEditableColumns: card name, localized names, links and
		 * source prices. Like the other lists, it is handed out as a shared array.
		 */
		private static String[] ALL_COLUMNS_NON_EDITABLE_TABLE=new String[]{
			_ID,
			CARD_NAME,
			TCGP_LOW_PRICE,
			TCGP_AVG_PRICE,
			TCGP_HIGH_PRICE,
			TCGP_ID,
			TCGP_LINK,
			MKM_PRICE,
			MKM_ESTIMATED_PRICE,
			MKM_FOIL_PRICE,
			MKM_FOIL_ESTIMATED_PRICE,
			CARD_IMAGE_LINK,
			CARD_NAME_DE,
			CARD_NAME_ES,
			CARD_NAME_FR,
			CARD_NAME_IT,
			CARD_NAME_JA,
			CARD_NAME_PT,
			CARD_NAME_RU,
			CARD_NAME_ZH,
			CARD_IMAGE_LINK,
			CHF_CARD_LINK,
			CHF_CHEAP_PRICE,
			CHF_CHEAP_CONDITION,
			CHF_EXPENSIVE_PRICE,
			CHF_EXPENSIVE_CONDITION,
			CHF_FOIL_CARD_LINK,
			CHF_FOIL_CHEAP_PRICE,
			CHF_FOIL_CHEAP_CONDITION,
			CHF_FOIL_EXPENSIVE_PRICE,
			CHF_FOIL_EXPENSIVE_CONDITION,
			CARD_SHARK_PRICE,
			CARD_SHARK_FOIL_PRICE,
			CARD_SHARK_LINK,
			UPDATE_DATE,
			TCGP_AVG_FOIL_PRICE,
			CARD_LANGUAGE,
			WISHLIST_LIST_FK,
			CARD_SHARK_ONLINE_PRICE,
			CARD_SHARK_FOIL_ONLINE_PRICE,
			CARD_SHARK_ONLINE_LINK,
			CARDPLACE_PRICE1,
			CARDPLACE_FOIL_PRICE1,
			CARDPLACE_LANGUAGE1,
			CARDPLACE_ID1,
			CARDPLACE_PRICE2,
			CARDPLACE_FOIL_PRICE2,
			CARDPLACE_LANGUAGE2,
			CARDPLACE_ID2,
			MKM_SELL_PRICE,
			MKM_AVG_PRICE,
			MKM_LOW_EX_PRICE,
			CARDKINGDOM_PRICE,
			CARDKINGDOM_PRICE_FOIL,
			CARDKINGDOM_PRICE_SELL,
			CARDKINGDOM_PRICE_FOIL_SELL,
			CARDKINGDOM_PRICE_QTY,
			CARDKINGDOM_PRICE_FOIL_QTY,
			CARDKINGDOM_PRICE_SELL_QTY,
			CARDKINGDOM_PRICE_FOIL_SELL_QTY,
            MAGIC_MADHOUSE_PRICE,
            MAGIC_MADHOUSE_PRICE_FOIL,
            MAGIC_MADHOUSE_LINK
		};
		
		/**
		 * Fresh-install schema. Rows inserted without these columns get the defaults: QUANTITY 1,
		 * FOIL 0, most prices 0 and WISHLIST_LIST_FK 1. CARD_NAME is NOT NULL, so every insert
		 * must supply it.
		 */
		protected static final String LISTED_CARDS_TABLE_CREATE = String.format("create table %s (", TABLE_WISHLIST)
		 + _ID + " integer primary key autoincrement, "
		 + CARD_NAME + " TEXT NOT NULL, "
		 + QUANTITY + " INTEGER DEFAULT " + COLUMN_QUANTITY_DEFAULT + ", "
		 + RARITY + " TEXT DEFAULT " + COLUMN_RARITY_DEFAULT + ", "
		 + VALUE + " REAL, "
		 + NOTES + " TEXT, "
		 + EXPANSION_SET + " TEXT, "
		 + BB_PRICE + " REAL, "
		 + BB_STOCK + " INTEGER, "
		 + BB_FOIL_PRICE + " REAL, "
		 + BB_FOIL_STOCK + " INTEGER, "
		 + TCGP_LOW_PRICE + " REAL, "
		 + TCGP_AVG_PRICE+ " REAL, "
		 + TCGP_HIGH_PRICE+ " REAL, "
		 + TCGP_ID+ " INTEGER, "
		 + TCGP_LINK + " TEXT, "
		 + MKM_PRICE+ " REAL, "
		 + MKM_ESTIMATED_PRICE+ " REAL, "
		 + MKM_FOIL_PRICE + " REAL, "
		 + MKM_FOIL_ESTIMATED_PRICE+ " REAL, "
		 + FOIL_FLAG + " INTEGER DEFAULT " + COLUMN_FOIL_FLAG_DEFAULT + ", "
		 + MOTL_PRICE + " REAL DEFAULT " + COLUMN_ZERO_DEFAULT + ", "
		 + MOTL_STDEV + " REAL DEFAULT " + COLUMN_ZERO_DEFAULT + ", "
		 + MOTL_AVG + " REAL DEFAULT " + COLUMN_ZERO_DEFAULT + ", "
		 + MOTL_HIGH + " REAL DEFAULT " + COLUMN_ZERO_DEFAULT + ", "
		 + MOTL_LOW + " REAL DEFAULT " + COLUMN_ZERO_DEFAULT + ", "
		 + MOTL_CHANGE + " REAL DEFAULT " + COLUMN_ZERO_DEFAULT + ", "
		 + CONDITION + " TEXT, "
		 + SIGNED + " INTEGER DEFAULT " + COLUMN_ZERO_DEFAULT + ", "
		 + ALTERED + " INTEGER DEFAULT " + COLUMN_ZERO_DEFAULT + ", "
		 + INSERTION_DATE + " INTEGER DEFAULT " + COLUMN_ZERO_DEFAULT + ", "
		 + CARD_NAME_DE + " TEXT, "
		 + CARD_NAME_ES + " TEXT, "
		 + CARD_NAME_FR + " TEXT, "
		 + CARD_NAME_IT + " TEXT, "
		 + CARD_NAME_JA + " TEXT, "
		 + CARD_NAME_PT + " TEXT, "
		 + CARD_NAME_RU + " TEXT, "
		 + CARD_NAME_ZH+ " TEXT, "
		 + CARD_IMAGE_LINK+ " TEXT, "
		 
		 + DT_LOW_PRICE_STANDARD+ " REAL, "
		 + DT_AVG_PRICE_STANDARD+" REAL, "
		 + DT_LOW_PRICE_STANDARD_JAKORU+" REAL, "
		 + DT_AVG_PRICE_STANDARD_JAKORU+" REAL, "
		 + DT_LOW_PRICE_STANDARD_FOIL+" REAL, "
		 + DT_AVG_PRICE_STANDARD_FOIL+" REAL, "
		 + DT_LOW_PRICE_STANDARD_JAKORU_FOIL+" REAL, "
		 + DT_AVG_PRICE_STANDARD_JAKORU_FOIL+" REAL, "
		 + DT_CARD_LINK+" TEXT, "
		 
		 + CHF_CARD_LINK + " TEXT, "
		 + CHF_CHEAP_PRICE + " REAL DEFAULT " + COLUMN_ZERO_DEFAULT + ", "
		 + CHF_CHEAP_CONDITION + " TEXT, "
		 + CHF_EXPENSIVE_PRICE + " REAL DEFAULT " + COLUMN_ZERO_DEFAULT + ", "
		 + CHF_EXPENSIVE_CONDITION + " TEXT, "
		 
		 + CHF_FOIL_CARD_LINK + " TEXT, "
		 + CHF_FOIL_CHEAP_PRICE + " REAL DEFAULT " + COLUMN_ZERO_DEFAULT + ", "
		 + CHF_FOIL_CHEAP_CONDITION + " TEXT, "
		 + CHF_FOIL_EXPENSIVE_PRICE + " REAL DEFAULT " + COLUMN_ZERO_DEFAULT + ", "
		 + CHF_FOIL_EXPENSIVE_CONDITION + " TEXT, "
		 + ADVO_LINK + " TEXT, "
		 + ADVO_FOIL_LINK + " TEXT, "
		 
		 + ADVO_CONDITION_1 + " TEXT, "
		 + ADVO_CONDITION_2 + " TEXT, "
		 
		 + ADVO_FOIL_CONDITION_1 + " TEXT, "
		 + ADVO_FOIL_CONDITION_2 + " TEXT, "
		 
		 + ADVO_PRICE_1+ " REAL DEFAULT " + COLUMN_ZERO_DEFAULT + ", "
		 + ADVO_PRICE_2+ " REAL DEFAULT " + COLUMN_ZERO_DEFAULT + ", "
		 
		 + ADVO_FOIL_PRICE_1 + " REAL DEFAULT " + COLUMN_ZERO_DEFAULT + ", "
		 + ADVO_FOIL_PRICE_2 + " REAL DEFAULT " + COLUMN_ZERO_DEFAULT + ", "
		 
		 + BB_PRODUCT_ID + " INTEGER DEFAULT " + COLUMN_ZERO_DEFAULT + ", "
		 
		 + CARD_SHARK_PRICE + " REAL DEFAULT " + COLUMN_ZERO_DEFAULT + ", "
		 + CARD_SHARK_FOIL_PRICE + " REAL DEFAULT " + COLUMN_ZERO_DEFAULT + ", "
		 + CARD_SHARK_LINK+" TEXT, "
		 + UPDATE_DATE + " INTEGER DEFAULT " + COLUMN_ZERO_DEFAULT + ", "
		 + TCGP_AVG_FOIL_PRICE+ " REAL, "
		 + CARD_LANGUAGE + " TEXT, "
		 + ONLINE_FLAG + " INTEGER DEFAULT " + COLUMN_ZERO_DEFAULT + ", "
		 + WISHLIST_LIST_FK + " INTEGER DEFAULT " + "1" + ", "
		 + CARD_SHARK_ONLINE_PRICE + " REAL DEFAULT " + COLUMN_ZERO_DEFAULT + ", "
		 + CARD_SHARK_FOIL_ONLINE_PRICE + " REAL DEFAULT " + COLUMN_ZERO_DEFAULT + ", "
		 + CARD_SHARK_ONLINE_LINK+" TEXT, "
		 
		 + DT_ID + " TEXT, "
		 
		 + CARDPLACE_PRICE1 + " REAL DEFAULT " + COLUMN_ZERO_DEFAULT + ", "
		 + CARDPLACE_FOIL_PRICE1 + " REAL DEFAULT " + COLUMN_ZERO_DEFAULT + ", "
		 + CARDPLACE_LANGUAGE1 + " TEXT, "
		 + CARDPLACE_ID1 + " TEXT, "

		 + CARDPLACE_PRICE2 + " REAL DEFAULT " + COLUMN_ZERO_DEFAULT + ", "
		 + CARDPLACE_FOIL_PRICE2 + " REAL DEFAULT " + COLUMN_ZERO_DEFAULT + ", "
		 + CARDPLACE_LANGUAGE2 + " TEXT, "
		 + CARDPLACE_ID2 + " TEXT, "
		 
		 + MKM_AVG_PRICE+ " TEXT, "
		 + MKM_SELL_PRICE+ " TEXT, "
		 + MKM_LOW_EX_PRICE+ " TEXT, "
		 
		 + CARDKINGDOM_PRICE+ " REAL, "
		 + CARDKINGDOM_PRICE_FOIL+ " REAL, "
		 + CARDKINGDOM_PRICE_SELL+ " REAL, "
		 + CARDKINGDOM_PRICE_FOIL_SELL+ " REAL, "

		 + CARDKINGDOM_PRICE_QTY + " INTEGER, "
		 + CARDKINGDOM_PRICE_FOIL_QTY + " INTEGER, "
		 + CARDKINGDOM_PRICE_SELL_QTY + " INTEGER, "
		 + CARDKINGDOM_PRICE_FOIL_SELL_QTY + " INTEGER, "

         + MAGIC_MADHOUSE_PRICE + " REAL, "
         + MAGIC_MADHOUSE_PRICE_FOIL + " REAL, "
         + MAGIC_MADHOUSE_LINK + " TEXT"

         + ");";
	}
	
	/**
	 * Context used to list assets during an upgrade, and as the fallback host for a loader's
	 * dialog.
	 */
	private Context context;
	/**
	 * Held weakly so the helper does not keep the dialog's host context from being collected. Each
	 * load falls back to context once this reference has been cleared.
	 */
	private WeakReference<Context> cardLoaderContext; 
	/**
	 * True from when a CardLoader is started until its onPostExecute. While it is set, onCreate
	 * and recreateExpansionSets refuse to start another load and close() is deferred. Both the
	 * helper and the loader write it.
	 */
	private boolean isRunning;
	/**
	 * Set by close() while a load is running; onPostExecute then closes the loader's database
	 * itself.
	 */
	private boolean isToClose;
	
	/**
	 * Builds the whole current schema. It creates the WishlistTable table and its first row from
	 * getTableFirstInsert, then expansion_sets, all_cards and wishlist_cards, and finally the name
	 * index, which must follow all_cards. It is synchronized on the helper, as close() is.
	 */
	private synchronized void createTables(SQLiteDatabase db){
		db.execSQL(WishlistTable.TABLE_CREATE);
		String firstInsert = WishlistTable.getTableFirstInsert(MTGWishlist.getAppContext());
		db.execSQL(firstInsert);
		db.execSQL(ExpansionSetColumns.EXPANSION_TABLE_CREATE);
		db.execSQL(AllCardsColumns.ALL_CARDS_TABLE_CREATE);
		db.execSQL(WishlistColumns.LISTED_CARDS_TABLE_CREATE);
		db.execSQL(ALL_CARDS_TABLE_INDEX);
	}
	
	/**
	 * cardLoaderContext hosts the progress dialog of any load this helper starts, and context is
	 * the fallback when it is gone. Nothing is opened here; SQLiteOpenHelper opens the file on the
	 * first getReadableDatabase or getWritableDatabase call.
	 */
	public CardListOpenHelper(Context context,Context cardLoaderContext) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		this.context=context;
		this.cardLoaderContext = new WeakReference<Context>(cardLoaderContext);
		this.isRunning = false;
		this.isToClose = false;
	}
	
	/**
	 * Upgrade step for databases below version 2. It adds the ten CHF link, price and condition
	 * columns to wishlist_cards, with the prices defaulting to 0. It runs inside onUpgrade's
	 * transaction, so a failed ALTER is rolled back with everything else.
	 */
	private static void upgradeScript2(SQLiteDatabase db){
		LoggerMTGWishlist.debug("Upgrading database 2");
		String[] columnsToAdd=new String[]{
				 WishlistColumns.CHF_CARD_LINK + " TEXT",
				 WishlistColumns.CHF_CHEAP_PRICE  + " REAL DEFAULT " + COLUMN_ZERO_DEFAULT,
				 WishlistColumns.CHF_CHEAP_CONDITION  + " TEXT",
				 WishlistColumns.CHF_EXPENSIVE_PRICE  + " REAL DEFAULT " + COLUMN_ZERO_DEFAULT,
				 WishlistColumns.CHF_EXPENSIVE_CONDITION  + " TEXT",
				 
				 WishlistColumns.CHF_FOIL_CARD_LINK + " TEXT",
				 WishlistColumns.CHF_FOIL_CHEAP_PRICE  + " REAL DEFAULT " + COLUMN_ZERO_DEFAULT,
				 WishlistColumns.CHF_FOIL_CHEAP_CONDITION  + " TEXT",
				 WishlistColumns.CHF_FOIL_EXPENSIVE_PRICE  + " REAL DEFAULT " + COLUMN_ZERO_DEFAULT,
				 WishlistColumns.CHF_FOIL_EXPENSIVE_CONDITION  + " TEXT"
		};
		// SQLite's ALTER TABLE ADD COLUMN takes one column per statement, hence one execSQL per
		// column. Adding a column that already exists throws.
		String template = "ALTER TABLE %s ADD COLUMN %s";
		for (int i = 0; i < columnsToAdd.length; i++) {
			 String columnSql = columnsToAdd[i];
			 db.execSQL(String.format(template, WishlistColumns.TABLE_WISHLIST,columnSql));
		}

	}

	/**
	 * Returns the two creation name patterns, full cards first and reprints second, each with a
	 * %03d slot for the part number. For example, insert_all_cards.csv.%03d with 0 gives
	 * insert_all_cards.csv.000.
	 */
	private static List<String> getFileFormatNames(){
		List<String> fileFormats = new ArrayList<String>();
		fileFormats.add(CREATION_INSERT_FILE_NAME_WITHOUT_EXTENSION + COMPRESSED_ASSET_EXTENSION + ".%03d");
		fileFormats.add(CREATION_INSERT_FILE_NAME_REPRINT_CARDS_WITHOUT_EXTENSION + COMPRESSED_ASSET_EXTENSION + ".%03d");
		return fileFormats;
	}

	/**
	 * Lists the numbered creation assets that exist, in pattern order and then part order. For
	 * each pattern it formats 000, 001, and so on, and stops at the first number with no asset, so
	 * a gap ends that pattern. With parts 000, 001 and 003 present, only 000 and 001 are returned.
	 * Reprint parts are listed too, but processCSVInsertFile skips them.
	 */
	public static List<String> getCreationScriptFileNames() throws IOException {
		String[] files=MTGWishlist.getAppContext().getAssets().list("");
		// Arrays.binarySearch below only gives correct answers on a sorted array, so the asset
		// listing is sorted first; a non-negative index means an exact name match.
		Arrays.sort(files);
		List<String> uncompressedAssetFileNames = new ArrayList<String>();

		List<String> fileFormats = getFileFormatNames();

		for (String fileName : fileFormats) {
			int fileNumber = 0;

			// This loop ends only when a formatted name is missing from the assets.
			while (true) {
				String actual = String.format(fileName, fileNumber);
				LoggerMTGWishlist.debug(actual, null);

				int index = Arrays.binarySearch(files, actual);

				if (index >= 0) {
					uncompressedAssetFileNames.add(actual);
					fileNumber++;
				} else {
					break;
				}
			}
		}

		return uncompressedAssetFileNames;
	}

    /**
     * Builds, shows and returns a horizontal, non-cancelable progress dialog on the given context.
     * Title, message, indeterminate mode and maximum are set only when setTitle is true; otherwise
     * ProgressDialog's own values stay. The maximum equals CardLoader's total.
     */
    protected ProgressDialog createProgressBar(Context context,boolean setTitle){
    	ProgressDialog creationDialog = new ProgressDialog(context);
        if(setTitle){
	    	creationDialog.setTitle(context.getString(R.string.progressCreateDatabaseTitle));
	    	creationDialog.setMessage(context.getString(R.string.progressCreateDatabaseMessage));
	    	creationDialog.setIndeterminate(false);
	    	creationDialog.setMax(42387);
        }
    	creationDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
    	creationDialog.setCancelable(false);
    	creationDialog.show();
    	return creationDialog;
    }
    
	 /**
	 * Inserts the rows of the given asset file into the database.
	 * @param db database to insert into
	 * @param file asset file name
	 * @return the amount of inserted elements
	 */
	public static long processCSVInsertFile(SQLiteDatabase db, String file,int databaseVersion) throws TCGWishlistException, IOException{
		// Chooses a reader by the file-name prefix and returns the row count that reader reports;
		// any other name returns 0 without opening anything. For example, 'upgrade_set.csv.070'
		// takes the expansion-set branch and 'insert_all_cards.csv.002' takes the card branch.
		LoggerMTGWishlist.debug("Opening file: " + file);
		long ammount = 0;
		// The reprint prefix must be tested first: 'insert_all_cards_reprint...' also starts with
		// 'insert_all_cards', so the next branch would otherwise load it as ordinary cards.
		if(file.startsWith(CREATION_INSERT_FILE_NAME_REPRINT_CARDS_WITHOUT_EXTENSION)){
			// Reprint files are not inserted
		}
		else if(file.startsWith(CREATION_INSERT_FILE_NAME_WITHOUT_EXTENSION) || file.startsWith(UPGRADE_FILE)){
			// A new reader is made for each file. The stream comes from the APK assets and is
			// passed with the caller's database, on which runCreationScripts already holds a
			// transaction.
			CsvReaderInsertFile csvReaderInsertFile = new CsvReaderInsertFile(MTGWishlist.getAppContext());
            InputStream fileInputStream = MTGWishlist.getAppContext().getAssets().open(file);
			ammount += csvReaderInsertFile.executeInsertFullCardsFromCSV(fileInputStream, db);
		}
		else if(file.startsWith(INSERT_EXPANSION_SET_FILE ) || file.startsWith(UPGRADE_EXPANSION_SET_FILE)){
			CsvReaderInsertFile csvReaderInsertFile = new CsvReaderInsertFile(MTGWishlist.getAppContext());
            InputStream expansionSetFileInputStream = MTGWishlist.getAppContext().getAssets().open(file);
			ammount += csvReaderInsertFile.executeInsertExpansionSetsFromCSV(expansionSetFileInputStream, db);
		}
		// The chosen reader's row count, or 0 for skipped files; runCreationScripts adds it to a
		// running total for the progress display.
		return ammount;
	}
	    
	/**
	 * 
	 * @param db database to create
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		// Tables are created before anything that can fail. Because onCreate never throws, the
		// schema exists and SQLiteOpenHelper records the new version even if the load below never
		// starts.
		this.createTables(db);
		
		try {
			// Stops a second loader from starting on the same helper. The exception is caught
			// below and only logged, which leaves the tables empty.
			if(this.isRunning){
				throw new TCGWishlistException("onCreate method called twice");
			}
			List<String> creationScriptFiles = getCreationScriptFileNames();
			// Expansion sets go to the front so their rows exist before the card rows that refer
			// to them.
			creationScriptFiles.add(0,INSERT_EXPANSION_SET_FILE);

			// The weakly held loader context may have been collected; in that case the helper's
			// own context hosts the dialog.
			Context ctx = this.cardLoaderContext.get();
			if(ctx == null){
				ctx = this.context;
			}
			// Set before execute so a close() right after onCreate is already deferred;
			// onPreExecute sets it again.
			this.isRunning = true;
			// execute hands the load to a background thread and returns at once, so onCreate
			// finishes before the catalogue is filled. creation=true makes a failed load delete
			// the database file so it is rebuilt on the next open.
			new CardLoader(ctx, db, true).execute(creationScriptFiles.toArray(new String[creationScriptFiles.size()]));
		} catch (Exception e) {
			// Any failure here, missing assets included, is only logged; the database is kept with
			// whatever the tables hold.
			LoggerMTGWishlist.error(e);
		} 
	}
	
	
	/**
	 * Applies each block whose threshold exceeds oldVersion, in source order, then queues asset
	 * files and starts a CardLoader. All DDL and data changes share one transaction, which is
	 * marked successful only after the loader is launched. Any exception is logged and rethrown as
	 * a RuntimeException, so endTransaction rolls back every change and SQLiteOpenHelper does not
	 * store the new version.
	 */
	@Override
	public void onUpgrade(final SQLiteDatabase db, final int oldVersion, final int newVersion) {
		LoggerMTGWishlist.debug("Upgrading from " + oldVersion + " to " + newVersion);
		// This transaction nests inside the one SQLiteOpenHelper already holds during an upgrade.
		// If this inner one ends without being marked successful, the outer one rolls back as
		// well.
		db.beginTransaction();
		try{
			// For example, a database at version 1 runs this block and every later one, while one
			// at version 6 starts with the block for 7.
			if(oldVersion<2){
				CardListOpenHelper.upgradeScript2(db);
			}
			/**
			 * Cambio de CFX por CON y nuevas columnas ADVO_*
			 */
			if(oldVersion<4){
				// Rewrites one set's NEW_CODE, selected by its MWS, then adds the ten ADVO columns
				// one ALTER at a time, with the prices defaulting to 0.
				db.execSQL("update " + ExpansionSetColumns.TABLE_EXPANSION_SETS + " set NEW_CODE='CON' where MWS='CFX'"); 
				db.execSQL(String.format(Locale.US, "ALTER TABLE %s ADD COLUMN %s",WishlistColumns.TABLE_WISHLIST,WishlistColumns.ADVO_LINK + " TEXT"));
				db.execSQL(String.format(Locale.US, "ALTER TABLE %s ADD COLUMN %s",WishlistColumns.TABLE_WISHLIST,WishlistColumns.ADVO_CONDITION_1 + " TEXT"));
				db.execSQL(String.format(Locale.US, "ALTER TABLE %s ADD COLUMN %s",WishlistColumns.TABLE_WISHLIST,WishlistColumns.ADVO_CONDITION_2 + " TEXT"));
				db.execSQL(String.format(Locale.US, "ALTER TABLE %s ADD COLUMN %s",WishlistColumns.TABLE_WISHLIST,WishlistColumns.ADVO_FOIL_LINK + " TEXT"));
				db.execSQL(String.format(Locale.US, "ALTER TABLE %s ADD COLUMN %s",WishlistColumns.TABLE_WISHLIST,WishlistColumns.ADVO_FOIL_CONDITION_1 + " TEXT"));
				db.execSQL(String.format(Locale.US, "ALTER TABLE %s ADD COLUMN %s",WishlistColumns.TABLE_WISHLIST,WishlistColumns.ADVO_FOIL_CONDITION_2 + " TEXT"));
				db.execSQL(String.format(Locale.US, "ALTER TABLE %s ADD COLUMN %s",WishlistColumns.TABLE_WISHLIST,WishlistColumns.ADVO_PRICE_1 + " REAL DEFAULT " + COLUMN_ZERO_DEFAULT));
				db.execSQL(String.format(Locale.US, "ALTER TABLE %s ADD COLUMN %s",WishlistColumns.TABLE_WISHLIST,WishlistColumns.ADVO_PRICE_2 + " REAL DEFAULT " + COLUMN_ZERO_DEFAULT));
				db.execSQL(String.format(Locale.US, "ALTER TABLE %s ADD COLUMN %s",WishlistColumns.TABLE_WISHLIST,WishlistColumns.ADVO_FOIL_PRICE_1 + " REAL DEFAULT " + COLUMN_ZERO_DEFAULT));
				db.execSQL(String.format(Locale.US, "ALTER TABLE %s ADD COLUMN %s",WishlistColumns.TABLE_WISHLIST,WishlistColumns.ADVO_FOIL_PRICE_2 + " REAL DEFAULT " + COLUMN_ZERO_DEFAULT));
			}
			
			// The final statement fills BB_DESCRIPTION for one set, matched by MWS; the version-11
			// block repeats the same update.
			if(oldVersion < BLACK_BORDER_PRODUCT_ID_VERSION){
				db.execSQL(String.format(Locale.US, "ALTER TABLE %s ADD COLUMN %s",ExpansionSetColumns.TABLE_EXPANSION_SETS,ExpansionSetColumns.BB_CATEGORY_ID + " INTEGER DEFAULT " + COLUMN_ZERO_DEFAULT));
				db.execSQL(String.format(Locale.US, "ALTER TABLE %s ADD COLUMN %s",ExpansionSetColumns.TABLE_EXPANSION_SETS,ExpansionSetColumns.BB_CATEGORY_ID_FOIL + " INTEGER DEFAULT " + COLUMN_ZERO_DEFAULT));
				db.execSQL(String.format(Locale.US, "ALTER TABLE %s ADD COLUMN %s",WishlistColumns.TABLE_WISHLIST,WishlistColumns.BB_PRODUCT_ID + " INTEGER DEFAULT " + COLUMN_ZERO_DEFAULT));
				db.execSQL("update " + ExpansionSetColumns.TABLE_EXPANSION_SETS + " set " + ExpansionSetColumns.BB_DESCRIPTION + "='Beatdown Box Set' where "+ ExpansionSetColumns.MWS + "='BD'"); 
			}
			// 07 is an octal literal in Java and equals 7 only because its digits are below 8, so
			// this block runs for databases below version 7.
			if(oldVersion < 07)
			{
				db.execSQL(String.format(Locale.US, "ALTER TABLE %s ADD COLUMN %s",WishlistColumns.TABLE_WISHLIST,WishlistColumns.UPDATE_DATE + " INTEGER DEFAULT " + COLUMN_ZERO_DEFAULT));
			}
			if(oldVersion < 9)
			{
				// The column is added with DEFAULT 0, so existing rows read 0 rather than NULL.
				db.execSQL(String.format(Locale.US, "ALTER TABLE %s ADD COLUMN %s",WishlistColumns.TABLE_WISHLIST,WishlistColumns.TCGP_AVG_FOIL_PRICE + " REAL DEFAULT " + COLUMN_ZERO_DEFAULT));
				// Name corrections are applied to both all_cards and wishlist_cards, so a listed
				// card keeps matching its catalogue row by name.
				db.execSQL("update " + AllCardsColumns.TABLE_ALL_CARDS + " set "+ AllCardsColumns.CARD_NAME+ "='Balustrade Spy' where " + AllCardsColumns.CARD_NAME + "='Baulstrade Spy'"); 
				db.execSQL("update " + WishlistColumns.TABLE_WISHLIST + " set "+ WishlistColumns.CARD_NAME+ "='Balustrade Spy' where " + WishlistColumns.CARD_NAME + "='Baulstrade Spy'"); 
			}
            if(oldVersion < 10)
            {
                // CARD_LANGUAGE is added without a default, so existing rows read NULL there.
                db.execSQL(String.format(Locale.US, "ALTER TABLE %s ADD COLUMN %s",WishlistColumns.TABLE_WISHLIST,WishlistColumns.CARD_LANGUAGE + " TEXT"));
                db.execSQL("update " + ExpansionSetColumns.TABLE_EXPANSION_SETS
                        + " set "+ ExpansionSetColumns.MKM_CODE+ "='Prerelease Promos'"
                        + " where " + ExpansionSetColumns.MWS + "='PRE'"); 
            }
            // For databases made before the per-list table existed, this creates it with its first
            // row, then adds WISHLIST_LIST_FK with default 1. Every existing wishlist row
            // therefore gets key 1. ONLINE_FLAG defaults to 0.
            if(oldVersion < WISHLIST_TABLE_VERSION_INTRODUCTION){
            	db.execSQL(WishlistTable.TABLE_CREATE);
            	String firstInsert = WishlistTable.getTableFirstInsert(MTGWishlist.getAppContext());
            	db.execSQL(firstInsert);
            	db.execSQL(String.format(Locale.US, "ALTER TABLE %s ADD COLUMN %s",WishlistColumns.TABLE_WISHLIST
            			,WishlistColumns.WISHLIST_LIST_FK + " INTEGER DEFAULT " + "1"));
            	db.execSQL(String.format(Locale.US, "ALTER TABLE %s ADD COLUMN %s",WishlistColumns.TABLE_WISHLIST
            			,WishlistColumns.ONLINE_FLAG + " INTEGER DEFAULT " + COLUMN_ZERO_DEFAULT));
            	// Repeats the BB_DESCRIPTION update made by the version-6 block.
            	db.execSQL(String.format(Locale.US, "update %s set %s where %s",ExpansionSetColumns.TABLE_EXPANSION_SETS
            			,ExpansionSetColumns.BB_DESCRIPTION + "='Beatdown Box Set'"
            			,ExpansionSetColumns.MWS + "= 'BD'"));
            	db.execSQL(String.format(Locale.US, "update %s set %s where %s",ExpansionSetColumns.TABLE_EXPANSION_SETS
            			,ExpansionSetColumns.MWS + "='DDG'"
            			,ExpansionSetColumns.TCGP_DESCRIPTION + "= 'Duel Decks: Knights vs Dragons'"));
            }
            // Existing rows get DEFAULT_DT_ID as their DT_ID rather than NULL.
            if(oldVersion < WISHLIST_DT_ID_VERSION_INTRODUCTION){
                db.execSQL(String.format(Locale.US, "ALTER TABLE %s ADD COLUMN %s",WishlistColumns.TABLE_WISHLIST
                		,WishlistColumns.DT_ID + " TEXT DEFAULT " + DEFAULT_DT_ID));
            }
            // Adds the three online price and link columns, then trims a trailing space from one
            // card name in both tables. The match is exact, so only names ending in exactly one
            // space change.
            if(oldVersion < WISHLIST_CARDSHARK_ONLINE_VERSION_INTRODUCTION){
                db.execSQL(String.format(Locale.US, "ALTER TABLE %s ADD COLUMN %s",WishlistColumns.TABLE_WISHLIST
                		,WishlistColumns.CARD_SHARK_ONLINE_PRICE + " REAL DEFAULT " + COLUMN_ZERO_DEFAULT));
                db.execSQL(String.format(Locale.US, "ALTER TABLE %s ADD COLUMN %s",WishlistColumns.TABLE_WISHLIST
                		,WishlistColumns.CARD_SHARK_FOIL_ONLINE_PRICE + " REAL DEFAULT " + COLUMN_ZERO_DEFAULT));
                db.execSQL(String.format(Locale.US, "ALTER TABLE %s ADD COLUMN %s",WishlistColumns.TABLE_WISHLIST
                		,WishlistColumns.CARD_SHARK_ONLINE_LINK + " TEXT"));
                db.execSQL("update " + AllCardsColumns.TABLE_ALL_CARDS + " set "+ AllCardsColumns.CARD_NAME+ "='Countryside Crusher' where " + AllCardsColumns.CARD_NAME + "='Countryside Crusher '"); 
				db.execSQL("update " + WishlistColumns.TABLE_WISHLIST + " set "+ WishlistColumns.CARD_NAME+ "='Countryside Crusher' where " + WishlistColumns.CARD_NAME + "='Countryside Crusher '"); 
            }
            // Version-17 changes. One set code is remapped in expansion_sets (MWS, NEW_CODE and
            // image together) and in both card tables. Colour tags are stripped from artist names,
            // doubled quotes in every set column are collapsed, and another code is renamed
            // through updateExpansionCode. Three price and link columns are added, and a failure
            // adding them is tolerated.
            if(oldVersion<FORMAT_FIX){
            	db.execSQL(String.format(Locale.US, "update %s set %s where %s",ExpansionSetColumns.TABLE_EXPANSION_SETS
            			,ExpansionSetColumns.WIZARDS_IMAGE + "='mma', " + ExpansionSetColumns.MWS + "= 'MMA', "+ExpansionSetColumns.NEW + "= 'MMA'"
            			,ExpansionSetColumns.MWS + "= 'MM2'"));
                db.execSQL(String.format(Locale.US, "update %s set %s where %s",WishlistColumns.TABLE_WISHLIST
            			,WishlistColumns.EXPANSION_SET + "='MMA'"
            			,WishlistColumns.EXPANSION_SET + "= 'MM2'"));
                db.execSQL(String.format(Locale.US, "update %s set %s where %s",AllCardsColumns.TABLE_ALL_CARDS
            			,AllCardsColumns.EXPANSION_SET + "='MMA'"
            			,AllCardsColumns.EXPANSION_SET + "= 'MM2'"));
                // For each tag, every occurrence is removed from the ARTIST of rows containing it,
                // so 'Name--VERDES' becomes 'Name'. The LIKE only limits which rows are rewritten.
                String[] tagsToDelete=new String[]{
                		"--DORADAS","--VERDES","--AZULES","--ROJAS","--NEGRAS"
                };
                for (int i = 0; i < tagsToDelete.length; i++) {
                	String actualTag=tagsToDelete[i];
                    db.execSQL(String.format(Locale.US, "update %s set %s where %s",AllCardsColumns.TABLE_ALL_CARDS
                    		,AllCardsColumns.ARTIST + "=REPLACE("+AllCardsColumns.ARTIST+", '"+actualTag+"', '')"
                    		,AllCardsColumns.ARTIST + " like '%"+actualTag+"%'"));
				}
                // In SQL text, '''''' is a string of two quote characters and '''' is a single
                // quote, so doubled quotes are collapsed: a value a''b becomes a'b. The LIKE picks
                // only values that contain two quotes in a row.
                for (String field : ExpansionSetColumns.ALL_COLUMNS_TABLE) {
                	// Columns listed in ALL_COLUMNS_TABLE but added by later blocks do not exist
                	// yet at this point. Their statements fail and are caught here, one column at
                	// a time, and the loop goes on.
                	try{
                        db.execSQL(String.format(Locale.US, "update %s set %s where %s",ExpansionSetColumns.TABLE_EXPANSION_SETS
                        		,field + "=REPLACE("+field+", '''''', '''')"
                        		,field + " like '%''''%'"));
                    }
                    catch (Exception e) {
                        UtilsLogger.debug(TAG,"There may be new columns here, be careful"	,e);
                    }
                }
                // Moves set code HVM to DDL in expansion_sets and in both card tables.
                updateExpansionCode(db, "HVM", "DDL");
                // These three ALTERs share one try: if the first fails, the other two are skipped,
                // but the upgrade still continues.
                try{
                    db.execSQL(String.format(Locale.US, "ALTER TABLE %s ADD COLUMN %s"
                    		,WishlistColumns.TABLE_WISHLIST,WishlistColumns.CARD_SHARK_PRICE + " REAL DEFAULT " + COLUMN_ZERO_DEFAULT));
                    db.execSQL(String.format(Locale.US, "ALTER TABLE %s ADD COLUMN %s"
                    		,WishlistColumns.TABLE_WISHLIST,WishlistColumns.CARD_SHARK_FOIL_PRICE + " REAL DEFAULT " + COLUMN_ZERO_DEFAULT));
                    db.execSQL(String.format(Locale.US, "ALTER TABLE %s ADD COLUMN %s"
                    		,WishlistColumns.TABLE_WISHLIST,WishlistColumns.CARD_SHARK_LINK + " TEXT"));
                }
                catch (Throwable t){
                    // Failures adding these columns do not stop the upgrade
                }
            }
            // Sets two image names in expansion_sets, then corrects artist spellings in all_cards.
            // Most statements match the wrong spelling, while a few set ARTIST by CARD_NAME. The
            // values are inline literals, so any quote inside them is doubled, as in the statement
            // that strips a stray quote and parenthesis.
            if(oldVersion<ARTIST_FIX){
            	String ARTIST_UPDATE="update %s set %s where %s";
            	db.execSQL(String.format(Locale.US, ARTIST_UPDATE, ExpansionSetColumns.TABLE_EXPANSION_SETS, ExpansionSetColumns.WIZARDS_IMAGE + "='m12'", ExpansionSetColumns.WIZARDS_IMAGE + "= 'Magic 2012'"));
            	db.execSQL(String.format(Locale.US, ARTIST_UPDATE, ExpansionSetColumns.TABLE_EXPANSION_SETS, ExpansionSetColumns.WIZARDS_IMAGE + "='cma'", ExpansionSetColumns.MWS + "= 'CMA'"));
            	db.execSQL(String.format(Locale.US, ARTIST_UPDATE, AllCardsColumns.TABLE_ALL_CARDS, AllCardsColumns.ARTIST + "=''", AllCardsColumns.ARTIST + "= ');'"));
            	db.execSQL(String.format(Locale.US, ARTIST_UPDATE, AllCardsColumns.TABLE_ALL_CARDS, AllCardsColumns.ARTIST + "='Anthony S. Waters'", AllCardsColumns.ARTIST + "= 'Anthony S. Waters'')'"));
            	db.execSQL(String.format(Locale.US, ARTIST_UPDATE, AllCardsColumns.TABLE_ALL_CARDS, AllCardsColumns.ARTIST + "='Chris Rahn'", AllCardsColumns.ARTIST + "= 'Chris Rahm'"));
            	db.execSQL(String.format(Locale.US, ARTIST_UPDATE, AllCardsColumns.TABLE_ALL_CARDS, AllCardsColumns.ARTIST + "='Christopher Moeller'", AllCardsColumns.ARTIST + "= 'Christopher Mueller'"));
            	db.execSQL(String.format(Locale.US, ARTIST_UPDATE, AllCardsColumns.TABLE_ALL_CARDS, AllCardsColumns.ARTIST + "='Dan Scott'", AllCardsColumns.ARTIST + "= 'Dan Scottt'"));
            	db.execSQL(String.format(Locale.US, ARTIST_UPDATE, AllCardsColumns.TABLE_ALL_CARDS, AllCardsColumns.ARTIST + "='Darrell Riche'", AllCardsColumns.ARTIST + "= 'Darrel Riche'"));
            	db.execSQL(String.format(Locale.US, ARTIST_UPDATE, AllCardsColumns.TABLE_ALL_CARDS, AllCardsColumns.ARTIST + "='David Palumbo'", AllCardsColumns.ARTIST + "= 'David Paumbo'"));
            	db.execSQL(String.format(Locale.US, ARTIST_UPDATE, AllCardsColumns.TABLE_ALL_CARDS, AllCardsColumns.ARTIST + "='Eric Velhagen'", AllCardsColumns.ARTIST + "= 'Eric Volhagen'"));
            	db.execSQL(String.format(Locale.US, ARTIST_UPDATE, AllCardsColumns.TABLE_ALL_CARDS, AllCardsColumns.ARTIST + "='Jason Felix'", AllCardsColumns.CARD_NAME + "= 'Temple of Triumph'"));
            	db.execSQL(String.format(Locale.US, ARTIST_UPDATE, AllCardsColumns.TABLE_ALL_CARDS, AllCardsColumns.ARTIST + "='Karl Kopinski'", AllCardsColumns.CARD_NAME + "= 'Temple of Silence'"));
            	db.execSQL(String.format(Locale.US, ARTIST_UPDATE, AllCardsColumns.TABLE_ALL_CARDS, AllCardsColumns.ARTIST + "='Kev Walker'", AllCardsColumns.ARTIST + "= 'Kev Walke'"));
            	db.execSQL(String.format(Locale.US, ARTIST_UPDATE, AllCardsColumns.TABLE_ALL_CARDS, AllCardsColumns.ARTIST + "='Matt Stewart'", AllCardsColumns.ARTIST + "= 'Matt Steward'"));
            	db.execSQL(String.format(Locale.US, ARTIST_UPDATE, AllCardsColumns.TABLE_ALL_CARDS, AllCardsColumns.ARTIST + "='Mike Bierek'", AllCardsColumns.CARD_NAME + "= 'Temple of Abandon'"));
            	db.execSQL(String.format(Locale.US, ARTIST_UPDATE, AllCardsColumns.TABLE_ALL_CARDS, AllCardsColumns.ARTIST + "='Nils Hamm'", AllCardsColumns.ARTIST + "= 'Nils Hanim'"));
            	db.execSQL(String.format(Locale.US, ARTIST_UPDATE, AllCardsColumns.TABLE_ALL_CARDS, AllCardsColumns.ARTIST + "='Noah Bradley'", AllCardsColumns.CARD_NAME + "= 'Temple of Mystery'"));
            	db.execSQL(String.format(Locale.US, ARTIST_UPDATE, AllCardsColumns.TABLE_ALL_CARDS, AllCardsColumns.ARTIST + "='Peter Mohrbacher'", AllCardsColumns.ARTIST + "= 'Peter Morbacher'"));
            	db.execSQL(String.format(Locale.US, ARTIST_UPDATE, AllCardsColumns.TABLE_ALL_CARDS, AllCardsColumns.ARTIST + "='Raymond Swanland'", AllCardsColumns.ARTIST + "= 'Raymand Swanland'"));
            	db.execSQL(String.format(Locale.US, ARTIST_UPDATE, AllCardsColumns.TABLE_ALL_CARDS, AllCardsColumns.ARTIST + "='Raymond Swanland'", AllCardsColumns.CARD_NAME + "= 'Temple of Deceit'"));
            	db.execSQL(String.format(Locale.US, ARTIST_UPDATE, AllCardsColumns.TABLE_ALL_CARDS, AllCardsColumns.ARTIST + "='Richard Kane Ferguson'", AllCardsColumns.ARTIST + "= 'Richard Kane-Ferguson'"));
            	db.execSQL(String.format(Locale.US, ARTIST_UPDATE, AllCardsColumns.TABLE_ALL_CARDS, AllCardsColumns.ARTIST + "='rk post'", AllCardsColumns.ARTIST + "= 'Rk post'"));
            	db.execSQL(String.format(Locale.US, ARTIST_UPDATE, AllCardsColumns.TABLE_ALL_CARDS, AllCardsColumns.ARTIST + "='Ryan Barger'", AllCardsColumns.ARTIST + "= 'Ryan Burger'"));
            	db.execSQL(String.format(Locale.US, ARTIST_UPDATE, AllCardsColumns.TABLE_ALL_CARDS, AllCardsColumns.ARTIST + "='Scott M. Fischer'", AllCardsColumns.ARTIST + "= 'Scott M. Fisher'"));
            	db.execSQL(String.format(Locale.US, ARTIST_UPDATE, AllCardsColumns.TABLE_ALL_CARDS, AllCardsColumns.ARTIST + "='Trevor Claxton'", AllCardsColumns.ARTIST + "= 'Jarreau Wimberley'"));
            	db.execSQL(String.format(Locale.US, ARTIST_UPDATE, AllCardsColumns.TABLE_ALL_CARDS, AllCardsColumns.ARTIST + "='Sam Burley'", AllCardsColumns.ARTIST + "= 'Sam Burby'"));
            	db.execSQL(String.format(Locale.US, ARTIST_UPDATE, AllCardsColumns.TABLE_ALL_CARDS, AllCardsColumns.ARTIST + "='Seb McKinnon'", AllCardsColumns.ARTIST + "= 'Seth McKinnon'"));
            	db.execSQL(String.format(Locale.US, ARTIST_UPDATE, AllCardsColumns.TABLE_ALL_CARDS, AllCardsColumns.ARTIST + "='Shelly Wan'", AllCardsColumns.ARTIST + "= 'Shelley Wan'"));
            	// One correct name can replace several wrong spellings, through OR here and
            	// through IN further down.
            	db.execSQL(String.format(Locale.US, ARTIST_UPDATE, AllCardsColumns.TABLE_ALL_CARDS, AllCardsColumns.ARTIST + "='Slawomir Maniak'", AllCardsColumns.ARTIST + "= 'Slavomir Maniak' OR " + AllCardsColumns.ARTIST + "='Slawomir Manlak'"));
            	db.execSQL(String.format(Locale.US, ARTIST_UPDATE, AllCardsColumns.TABLE_ALL_CARDS, AllCardsColumns.ARTIST + "='Steve Argyle'", AllCardsColumns.ARTIST + "= 'Steve Agryle'"));
            	db.execSQL(String.format(Locale.US, ARTIST_UPDATE, AllCardsColumns.TABLE_ALL_CARDS, AllCardsColumns.ARTIST + "='Svetlin Velinov'", AllCardsColumns.ARTIST + "= 'Svetlin Vellinov'"));
            	db.execSQL(String.format(Locale.US, ARTIST_UPDATE, AllCardsColumns.TABLE_ALL_CARDS, AllCardsColumns.ARTIST + "='Tyler Jacobson'", AllCardsColumns.ARTIST + "= 'Tyler Jacobsen'"));
            	db.execSQL(String.format(Locale.US, ARTIST_UPDATE, AllCardsColumns.TABLE_ALL_CARDS, AllCardsColumns.ARTIST + "='Veronique Meignaud'", AllCardsColumns.ARTIST + "= 'V\u00e9ronique Meignaud'"));
            	db.execSQL(String.format(Locale.US, ARTIST_UPDATE, AllCardsColumns.TABLE_ALL_CARDS, AllCardsColumns.ARTIST + "='Winona Nelson'", AllCardsColumns.ARTIST + "= 'Winomu Nelson'"));
            	db.execSQL(String.format(Locale.US, ARTIST_UPDATE, AllCardsColumns.TABLE_ALL_CARDS, AllCardsColumns.ARTIST + "='Yeong-Hao Han'", AllCardsColumns.ARTIST + " IN ('Yeong Hao-Han','Yeong-Hau Han')"));
            }
            // The local aliases only rename the eight column constants. Each column is added with
            // one ALTER: the prices default to 0, and the language and id columns are TEXT.
            if(oldVersion<CARDPLACE_INTRODUCTION){
				String CARDPLACE_PRICE1_NEW = WishlistColumns.CARDPLACE_PRICE1;
				String CARDPLACE_FOIL_PRICE1_NEW = WishlistColumns.CARDPLACE_FOIL_PRICE1;
				String CARDPLACE_LANGUAGE1_NEW = WishlistColumns.CARDPLACE_LANGUAGE1;
				String CARDPLACE_ID1_NEW = WishlistColumns.CARDPLACE_ID1;
				String CARDPLACE_PRICE2_NEW = WishlistColumns.CARDPLACE_PRICE2;
				String CARDPLACE_FOIL_PRICE2_NEW = WishlistColumns.CARDPLACE_FOIL_PRICE2;
				String CARDPLACE_LANGUAGE2_NEW = WishlistColumns.CARDPLACE_LANGUAGE2;
				String CARDPLACE_ID2_NEW = WishlistColumns.CARDPLACE_ID2;

				db.execSQL(String.format(Locale.US, "ALTER TABLE %s ADD COLUMN %s"
                		,WishlistColumns.TABLE_WISHLIST,CARDPLACE_PRICE1_NEW + " REAL DEFAULT " + COLUMN_ZERO_DEFAULT));
                db.execSQL(String.format(Locale.US, "ALTER TABLE %s ADD COLUMN %s"
                		,WishlistColumns.TABLE_WISHLIST,CARDPLACE_FOIL_PRICE1_NEW + " REAL DEFAULT " + COLUMN_ZERO_DEFAULT));
                db.execSQL(String.format(Locale.US, "ALTER TABLE %s ADD COLUMN %s"
                		,WishlistColumns.TABLE_WISHLIST,CARDPLACE_LANGUAGE1_NEW + " TEXT"));
                db.execSQL(String.format(Locale.US, "ALTER TABLE %s ADD COLUMN %s"
                		,WishlistColumns.TABLE_WISHLIST,CARDPLACE_ID1_NEW + " TEXT"));
                db.execSQL(String.format(Locale.US, "ALTER TABLE %s ADD COLUMN %s"
                		,WishlistColumns.TABLE_WISHLIST,CARDPLACE_PRICE2_NEW + " REAL DEFAULT " + COLUMN_ZERO_DEFAULT));
                db.execSQL(String.format(Locale.US, "ALTER TABLE %s ADD COLUMN %s"
                		,WishlistColumns.TABLE_WISHLIST,CARDPLACE_FOIL_PRICE2_NEW + " REAL DEFAULT " + COLUMN_ZERO_DEFAULT));
                db.execSQL(String.format(Locale.US, "ALTER TABLE %s ADD COLUMN %s"
                		,WishlistColumns.TABLE_WISHLIST,CARDPLACE_LANGUAGE2_NEW + " TEXT"));
                db.execSQL(String.format(Locale.US, "ALTER TABLE %s ADD COLUMN %s"
                		,WishlistColumns.TABLE_WISHLIST,CARDPLACE_ID2_NEW + " TEXT"));
			}
            // Uses the bound-parameter helpers, so names with quotes or accents need no escaping.
            // Card names are corrected in all_cards (name and rules text) and in wishlist_cards;
            // artist names only in all_cards.
            if(oldVersion<MILLENNIAL_FIX){
				Map<String, String> millennialCardsFix = new HashMap<String, String>();
				millennialCardsFix.put("Millenial Gargoyle", "Millennial Gargoyle");
				millennialCardsFix.put("Asphoedel Wanderer", "Asphodel Wanderer");
				
				correctCardName(millennialCardsFix,db);
				
				Map<String, String> millennialArtistsFix = new HashMap<String, String>();
				millennialArtistsFix.put("Franz Wohwinkel", "Franz Vohwinkel");
				millennialArtistsFix.put("JOCK", "Jock");
				millennialArtistsFix.put("Jean-Sebastien Rossbach", "Jean-S\u00e9bastien Rossbach");
				millennialArtistsFix.put("Naciej Kuciara", "Maciej Kuciara");
				millennialArtistsFix.put("Ryan Barget", "Ryan Barger");
				millennialArtistsFix.put("Veronique Meignaud", "V\u00e9ronique Meignaud");
				millennialArtistsFix.put("Volkan baga", "Volkan Baga");
				millennialArtistsFix.put("William Murai", "Willian Murai");
				
				correctArtistName(millennialArtistsFix,db);
				
				String WRONG_CARD_DELETE="delete from %s where %s";
        		// Removes catalogue rows with exactly this card name, in any set; wishlist rows
        		// are not touched.
        		db.execSQL(String.format(Locale.US, WRONG_CARD_DELETE,AllCardsColumns.TABLE_ALL_CARDS,AllCardsColumns.CARD_NAME + "='Angelic'"));

			}
            // Both columns are declared TEXT, here and in the CREATE statement, so these prices
            // are stored with text affinity.
            if(oldVersion<MKM_SELLS_ADITION){
                db.execSQL(String.format(Locale.US, "ALTER TABLE %s ADD COLUMN %s"
                		,WishlistColumns.TABLE_WISHLIST,WishlistColumns.MKM_AVG_PRICE + " TEXT"));
                db.execSQL(String.format(Locale.US, "ALTER TABLE %s ADD COLUMN %s"
                		,WishlistColumns.TABLE_WISHLIST,WishlistColumns.MKM_SELL_PRICE + " TEXT"));
			}
            if(oldVersion<DECKMASTERS_FIX){
				db.execSQL(String.format(Locale.US, "update %s set %s where %s"
						,ExpansionSetColumns.TABLE_EXPANSION_SETS
						,ExpansionSetColumns.TCGP_DESCRIPTION + "='Deckmasters Garfield vs. Finkel'"
						,ExpansionSetColumns.MWS + "= 'DM'"));
			}
            // Adds MKM_LOW_EX_PRICE and corrects two card names in both tables, keeping wishlist
            // rows in step with the catalogue.
            if(oldVersion<MKM_LOW_EX_FIX){
                db.execSQL(String.format(Locale.US, "ALTER TABLE %s ADD COLUMN %s"
                		,WishlistColumns.TABLE_WISHLIST,WishlistColumns.MKM_LOW_EX_PRICE + " TEXT"));
                db.execSQL(String.format(Locale.US, "update %s set %s where %s",WishlistColumns.TABLE_WISHLIST
                		,WishlistColumns.CARD_NAME + "='"  + "Prescient Chimera" + "'"
                		,WishlistColumns.CARD_NAME + "= 'Priscient Chimera'"));
                db.execSQL(String.format(Locale.US, "update %s set %s where %s",AllCardsColumns.TABLE_ALL_CARDS
                		,AllCardsColumns.CARD_NAME + "='"  + "Prescient Chimera" + "'"
                		,AllCardsColumns.CARD_NAME + "= 'Priscient Chimera'"));
                db.execSQL(String.format(Locale.US, "update %s set %s where %s",WishlistColumns.TABLE_WISHLIST
                		,WishlistColumns.CARD_NAME + "='"  + "Haazda Snare Squad" + "'"
                		,WishlistColumns.CARD_NAME + "= 'Haazda Snare Guard'"));
                db.execSQL(String.format(Locale.US, "update %s set %s where %s",AllCardsColumns.TABLE_ALL_CARDS
                		,AllCardsColumns.CARD_NAME + "='"  + "Haazda Snare Squad" + "'"
                		,AllCardsColumns.CARD_NAME + "= 'Haazda Snare Guard'"));
			}
            // Normalizes duel-deck descriptions, sets one image name and corrects a hyphenated
            // card name in both tables. It also deletes the catalogue rows of five set codes. Any
            // database below 27 is also below AUTOMATED_RELEASE, so the full reload at the end
            // restores those rows.
            if(oldVersion<DUEL_DECKS_FIX){
            	// Remove "vs."
            	String[] vsToVs = new String[]{
						"JVV",
                        "DDM",
						"DDL",
						"DDK",
						"DDJ",
						"DDI",
						"DDF",
						"DDE",
						"DVD",
						"DDD",
						"DDC",
						"EVG",
						"JVC"
				};                			
	        	String UPDATE_DUEL_DECK_NAME="update %s set %s where %s";
	        	// Each listed code's TCGP_DESC loses 'vs.' and then 'Vs.', both becoming 'vs', so
	        	// 'A Vs. B' becomes 'A vs B'. The version-37 block later turns ' vs ' into ' vs. '
	        	// for every set, so a database below 27 ends up with 'A vs. B'.
	        	String UPDATE_TCGP_DESC_SET="TCGP_DESC=replace(TCGP_DESC,'vs.','vs')";
	        	String WHERE = ExpansionSetColumns.NEW + " = '%s'";
	        	String UPDATE_TCGP_V_TO_CAP_DESC_SET="TCGP_DESC=replace(TCGP_DESC,'Vs.','vs')";
	        	String DuelDeckUpdate;
	        	String actualWhere;
				// SQLite's REPLACE is case-sensitive, which is why the capital-V pass runs
				// separately after the lower-case one.
				for (int i = 0; i < vsToVs.length; i++) {
					actualWhere = String.format(WHERE,vsToVs[i]); 
					DuelDeckUpdate=String.format(Locale.US, UPDATE_DUEL_DECK_NAME, ExpansionSetColumns.TABLE_EXPANSION_SETS, UPDATE_TCGP_DESC_SET, actualWhere);
					db.execSQL(DuelDeckUpdate);
					DuelDeckUpdate=String.format(Locale.US, UPDATE_DUEL_DECK_NAME, ExpansionSetColumns.TABLE_EXPANSION_SETS, UPDATE_TCGP_V_TO_CAP_DESC_SET, actualWhere);
					db.execSQL(DuelDeckUpdate);
				}
				// DDL is also in the list above, so its description is already normalized; only
				// its image name is set here.
				actualWhere = String.format(WHERE,"DDL"); 
				DuelDeckUpdate=String.format(Locale.US, UPDATE_DUEL_DECK_NAME, ExpansionSetColumns.TABLE_EXPANSION_SETS, ExpansionSetColumns.WIZARDS_IMAGE + "='ddl'", actualWhere);
				db.execSQL(DuelDeckUpdate);
				db.execSQL(String.format(Locale.US, "update %s set %s where %s",AllCardsColumns.TABLE_ALL_CARDS
                		,AllCardsColumns.CARD_NAME + "='Elspeth, Knight-Errant'"
                		,AllCardsColumns.CARD_NAME + "= 'Elspeth, Knight Errant'"));
				db.execSQL(String.format(Locale.US, "update %s set %s where %s",WishlistColumns.TABLE_WISHLIST
                		,WishlistColumns.CARD_NAME + "='Elspeth, Knight-Errant'"
                		,WishlistColumns.CARD_NAME + "= 'Elspeth, Knight Errant'"));
				// Deleting by set code removes every catalogue row of those sets, while wishlist
				// rows naming them stay.
				db.execSQL(String.format(Locale.US, "delete from %s where %s"
						,AllCardsColumns.TABLE_ALL_CARDS
						,AllCardsColumns.EXPANSION_SET + " IN " + "('JOU','CNS','M15','KTK','C14')"));

			}
			if(oldVersion<JVV_FIX){
				// Rows already using DDM are left alone; only rows with JVV are moved.
				updateExpansionCode(db, "JVV","DDM");
			}
			// Repeats the duel-deck block's set deletion, then rewrites the stored comparator
			// preference. The old class name is matched by substring and replaced with the full
			// name of the current class. Only the first matching branch writes; an empty or
			// unmatched value stays as it is.
			if(oldVersion<COMPARATOR_FIX){
				db.execSQL(String.format(Locale.US, "delete from %s where %s"
						,AllCardsColumns.TABLE_ALL_CARDS
						,AllCardsColumns.EXPANSION_SET + " IN " + "('JOU','CNS','M15','KTK','C14')"));
				String comparatorClassName = PreferenceUtils.getPreferenceString(MTGWishlist.getAppContext(),"KEY_COMPARATOR_CLASS_NAME", "");
				if(comparatorClassName.length()>0){
					String newComparatorClassName = "";
					if(comparatorClassName.contains("wishlist.model.comparator.WishlistItemCardNameComparator")){
						newComparatorClassName = WishlistItemCardNameComparator.class.getName();
						PreferenceUtils.putPreferenceString(MTGWishlist.getAppContext(), "KEY_COMPARATOR_CLASS_NAME", newComparatorClassName);
					}
					else if(comparatorClassName.contains("wishlist.model.comparator.WishlistItemInsertTimeComparator")){
						newComparatorClassName = WishlistItemInsertTimeComparator.class.getName();
						PreferenceUtils.putPreferenceString(MTGWishlist.getAppContext(), "KEY_COMPARATOR_CLASS_NAME", newComparatorClassName);
					}
					else if(comparatorClassName.contains("wishlist.model.comparator.WishlistItemNotesComparator")){
						newComparatorClassName = WishlistItemNotesComparator.class.getName();
						PreferenceUtils.putPreferenceString(MTGWishlist.getAppContext(), "KEY_COMPARATOR_CLASS_NAME", newComparatorClassName);
					}
					else if(comparatorClassName.contains("wishlist.model.comparator.WishlistItemRarityComparator")){
						newComparatorClassName = WishlistItemRarityComparator.class.getName();
						PreferenceUtils.putPreferenceString(MTGWishlist.getAppContext(), "KEY_COMPARATOR_CLASS_NAME", newComparatorClassName);
					}
					else if(comparatorClassName.contains("wishlist.model.comparator.WishlistItemUpdateTimeComparator")){
						newComparatorClassName = WishlistItemUpdateTimeComparator.class.getName();
						PreferenceUtils.putPreferenceString(MTGWishlist.getAppContext(), "KEY_COMPARATOR_CLASS_NAME", newComparatorClassName);
					}
				}
			}
			// This block runs before the version-30 block despite its higher number. The two touch
			// different data, so their order does not change the result. It maps four more
			// comparator names by simple class name and sets MKM_CODE for the set whose NEW_CODE
			// is GP.
			if(oldVersion<COMPARATOR_FIX2){
				String comparatorClassName = PreferenceUtils.getPreferenceString(MTGWishlist.getAppContext(),"KEY_COMPARATOR_CLASS_NAME", "");
				if(comparatorClassName.length()>0){
					String newComparatorClassName = "";
					// contains matches anywhere in the stored name, so any package prefix is
					// accepted. The checks run in this order and the first hit wins.
					if(comparatorClassName.contains("WishlistItemCardTypeComparator")){
						newComparatorClassName = WishlistItemCardTypeComparator.class.getName();
						PreferenceUtils.putPreferenceString(MTGWishlist.getAppContext(), "KEY_COMPARATOR_CLASS_NAME", newComparatorClassName);
					}
					else if(comparatorClassName.contains("WishlistItemColorComparator")){
						newComparatorClassName = WishlistItemColorComparator.class.getName();
						PreferenceUtils.putPreferenceString(MTGWishlist.getAppContext(), "KEY_COMPARATOR_CLASS_NAME", newComparatorClassName);
					}
					else if(comparatorClassName.contains("WishlistItemExpansionSetComparator")){
						newComparatorClassName = WishlistItemExpansionSetComparator.class.getName();
						PreferenceUtils.putPreferenceString(MTGWishlist.getAppContext(), "KEY_COMPARATOR_CLASS_NAME", newComparatorClassName);
					}
					else if(comparatorClassName.contains("WishlistItemPriceComparator")){
						newComparatorClassName = WishlistItemPriceComparator.class.getName();
						PreferenceUtils.putPreferenceString(MTGWishlist.getAppContext(), "KEY_COMPARATOR_CLASS_NAME", newComparatorClassName);
					}
				}
				
				// Built from three format arguments, in order: the table, the SET clause and the
				// WHERE on NEW_CODE.
				String UPDATE_MKM_CODE_GP_PROMOS="update %s set %s where %s";
	        	String UPDATE_MKM_CODE_TO_GP_PROMOS="MKM_CODE='Grand Prix Promos'";
	        	String WHERE_TO_GP_PROMOS = ExpansionSetColumns.NEW + "='GP'";
	        	String updateGPPromos=String.format(Locale.US, UPDATE_MKM_CODE_GP_PROMOS, ExpansionSetColumns.TABLE_EXPANSION_SETS, UPDATE_MKM_CODE_TO_GP_PROMOS, WHERE_TO_GP_PROMOS);
				db.execSQL(updateGPPromos);

				
			}
			// Deletes the catalogue rows of four set codes. Every database that runs this is below
			// AUTOMATED_RELEASE, so the reload at the end restores them.
			if(oldVersion<JOU_FIX){
				db.execSQL(String.format(Locale.US, "delete from %s where %s"
						,AllCardsColumns.TABLE_ALL_CARDS
						,AllCardsColumns.EXPANSION_SET + " IN " + "('JOU','CNS','M15','C14')"));
			}
            // Empties expansion_sets entirely ('1=1' matches every row), removes one set's cards
            // and adds five localized set-name columns. The set rows come back from the
            // expansion-set file in the full reload that every database below 68 gets.
            if(oldVersion<ASIAN_LANGS){
				db.execSQL(String.format(Locale.US, "delete from %s where %s"
						,ExpansionSetColumns.TABLE_EXPANSION_SETS
						,"1=1"));
				db.execSQL(String.format(Locale.US, "delete from %s where %s"
						,AllCardsColumns.TABLE_ALL_CARDS
						,AllCardsColumns.EXPANSION_SET + "='DDN'"));
				db.execSQL(String.format(Locale.US, "ALTER TABLE %s ADD COLUMN %s"
	            		,ExpansionSetColumns.TABLE_EXPANSION_SETS,ExpansionSetColumns.NAME_JA + " TEXT"));
	            db.execSQL(String.format(Locale.US, "ALTER TABLE %s ADD COLUMN %s"
	            		,ExpansionSetColumns.TABLE_EXPANSION_SETS,ExpansionSetColumns.NAME_RU + " TEXT"));
	            db.execSQL(String.format(Locale.US, "ALTER TABLE %s ADD COLUMN %s"
	            		,ExpansionSetColumns.TABLE_EXPANSION_SETS,ExpansionSetColumns.NAME_KO + " TEXT"));
	            db.execSQL(String.format(Locale.US, "ALTER TABLE %s ADD COLUMN %s"
	            		,ExpansionSetColumns.TABLE_EXPANSION_SETS,ExpansionSetColumns.NAME_ZH + " TEXT"));
	            db.execSQL(String.format(Locale.US, "ALTER TABLE %s ADD COLUMN %s"
	            		,ExpansionSetColumns.TABLE_EXPANSION_SETS,ExpansionSetColumns.NAME_ZH_TW + " TEXT"));
			}
            if(oldVersion<DUEL_DECKS_TCG_FIX){
				String UPDATE_DECK_CODE="update %s set %s where %s";
            	// With WHERE 1=1, every set's ' vs ' (spaces on both sides) becomes ' vs. '.
            	// Descriptions that already hold ' vs. ' contain no ' vs ' and stay unchanged.
            	String UPDATE_DEFINITIVE="TCGP_DESC=replace(TCGP_DESC,' vs ','"+ " vs. " + "')";
	        	String WHERE = "1=1";
    			String DuelDeckUpdate=String.format(Locale.US, UPDATE_DECK_CODE, ExpansionSetColumns.TABLE_EXPANSION_SETS, UPDATE_DEFINITIVE, WHERE);
				db.execSQL(DuelDeckUpdate);
			}
            if(oldVersion<DUEL_DECKS_ANTHOLOGY){
				// Moves only catalogue rows to the new set code; wishlist rows keep theirs. Then
				// one set's MKM_CODE is set by MWS.
				String CARD_UPDATE="update " + AllCardsColumns.TABLE_ALL_CARDS + " set "+ AllCardsColumns.EXPANSION_SET  + "='DD3' where " + AllCardsColumns.EXPANSION_SET + "='DDA'";
    			db.execSQL(CARD_UPDATE);
				db.execSQL("update " + ExpansionSetColumns.TABLE_EXPANSION_SETS+ " set "+ ExpansionSetColumns.MKM_CODE+ "='Release Promos'"
                        + " where " + ExpansionSetColumns.MWS + "='REL'"); 
			}
            // Trims a trailing space from one card name and corrects another spelling, each in
            // both tables with exact matches.
            if(oldVersion<OATH_GATEWATCH){
				String correctTitle="Orzhov Guildgate";
				db.execSQL(String.format(Locale.US, "update %s set %s where %s",AllCardsColumns.TABLE_ALL_CARDS
                		,AllCardsColumns.CARD_NAME + "='"  + correctTitle + "'"
                		,AllCardsColumns.CARD_NAME + "= '" + correctTitle + " '"));
				db.execSQL(String.format(Locale.US, "update %s set %s where %s",WishlistColumns.TABLE_WISHLIST
                		,WishlistColumns.CARD_NAME + "='"  + correctTitle + "'"
                		,WishlistColumns.CARD_NAME + "= '" + correctTitle + " '"));
				String flickerWhisp="Flickerwisp";
				String flickerWhispWrong="Flickerwhisp";
				db.execSQL(String.format(Locale.US, "update %s set %s where %s",AllCardsColumns.TABLE_ALL_CARDS
                		,AllCardsColumns.CARD_NAME + "='"  + flickerWhisp + "'"
                		,AllCardsColumns.CARD_NAME + "= '" + flickerWhispWrong + "'"));
				db.execSQL(String.format(Locale.US, "update %s set %s where %s",WishlistColumns.TABLE_WISHLIST
                		,WishlistColumns.CARD_NAME + "='"  + flickerWhisp + "'"
                		,WishlistColumns.CARD_NAME + "= '" + flickerWhispWrong + "'"));
            }
            // Adds twelve catalogue columns (ten localized names, card number and multiverse id),
            // then renames sixteen wishlist card names. The catalogue itself is emptied and
            // reloaded further down, so only wishlist rows need renaming here.
            if(oldVersion<LANGUAGES_FIX){
				db.execSQL(String.format(Locale.US, "ALTER TABLE %s ADD COLUMN %s"
	            		,AllCardsColumns.TABLE_ALL_CARDS,AllCardsColumns.CARD_NAME_DE + " TEXT"));
	            db.execSQL(String.format(Locale.US, "ALTER TABLE %s ADD COLUMN %s"
	            		,AllCardsColumns.TABLE_ALL_CARDS,AllCardsColumns.CARD_NAME_ES + " TEXT"));
	            db.execSQL(String.format(Locale.US, "ALTER TABLE %s ADD COLUMN %s"
	            		,AllCardsColumns.TABLE_ALL_CARDS,AllCardsColumns.CARD_NAME_FR + " TEXT"));
	            db.execSQL(String.format(Locale.US, "ALTER TABLE %s ADD COLUMN %s"
	            		,AllCardsColumns.TABLE_ALL_CARDS,AllCardsColumns.CARD_NAME_IT + " TEXT"));
	            db.execSQL(String.format(Locale.US, "ALTER TABLE %s ADD COLUMN %s"
	            		,AllCardsColumns.TABLE_ALL_CARDS,AllCardsColumns.CARD_NAME_JA + " TEXT"));
	            db.execSQL(String.format(Locale.US, "ALTER TABLE %s ADD COLUMN %s"
	            		,AllCardsColumns.TABLE_ALL_CARDS,AllCardsColumns.CARD_NAME_KO + " TEXT"));
	            db.execSQL(String.format(Locale.US, "ALTER TABLE %s ADD COLUMN %s"
	            		,AllCardsColumns.TABLE_ALL_CARDS,AllCardsColumns.CARD_NAME_PT + " TEXT"));
	            db.execSQL(String.format(Locale.US, "ALTER TABLE %s ADD COLUMN %s"
	            		,AllCardsColumns.TABLE_ALL_CARDS,AllCardsColumns.CARD_NAME_RU + " TEXT"));
	            db.execSQL(String.format(Locale.US, "ALTER TABLE %s ADD COLUMN %s"
	            		,AllCardsColumns.TABLE_ALL_CARDS,AllCardsColumns.CARD_NAME_ZH + " TEXT"));
	            db.execSQL(String.format(Locale.US, "ALTER TABLE %s ADD COLUMN %s"
	            		,AllCardsColumns.TABLE_ALL_CARDS,AllCardsColumns.CARD_NAME_ZHT + " TEXT"));
	            db.execSQL(String.format(Locale.US, "ALTER TABLE %s ADD COLUMN %s"
	            		,AllCardsColumns.TABLE_ALL_CARDS,AllCardsColumns.CARD_NUMBER + " TEXT"));
	            db.execSQL(String.format(Locale.US, "ALTER TABLE %s ADD COLUMN %s"
	            		,AllCardsColumns.TABLE_ALL_CARDS,AllCardsColumns.MULTIVERSE_ID + " TEXT"));

				// TreeMap iterates in sorted key order, so the renames always run in the same
				// sequence. No value equals another entry's key, so that order does not change the
				// outcome.
				Map<String, String> mtgsalvationToScryfall = new TreeMap<String, String>();
                mtgsalvationToScryfall.put("Ass Whuppin","Ass Whuppin'");
                mtgsalvationToScryfall.put("Benethic Giant","Benthic Giant");
                mtgsalvationToScryfall.put("Archer's Parapet","Archers' Parapet");
                mtgsalvationToScryfall.put("Brush With Death","Brush with Death");
                mtgsalvationToScryfall.put("Fellhide Minotaur","Felhide Minotaur");
                mtgsalvationToScryfall.put("Gravesifter","Grave Sifter");
                mtgsalvationToScryfall.put("Grimi Backwoods","Grim Backwoods");
                mtgsalvationToScryfall.put("Jugan, The Rising Star","Jugan, the Rising Star");
                mtgsalvationToScryfall.put("Nessian Demlock","Nessian Demolok");
                mtgsalvationToScryfall.put("Ogre Slum Lord","Ogre Slumlord");
                mtgsalvationToScryfall.put("Pharika's Curse","Pharika's Cure");
                mtgsalvationToScryfall.put("Question Elemental","Question Elemental?");
                mtgsalvationToScryfall.put("Siren of Silent Song","Siren of the Silent Song");
                mtgsalvationToScryfall.put("Stalking Vegeance","Stalking Vengeance");
                mtgsalvationToScryfall.put("Unravel the Aether","Unravel the AEther");
                mtgsalvationToScryfall.put("Warrior's Lesson","Warriors' Lesson");

				for(String key : mtgsalvationToScryfall.keySet()){
					// Quotes are doubled so the names fit inside the SQL literals; a name X's is
					// written X''s.
					String card_name = key.replaceAll("'", "''");
					String new_card_name = mtgsalvationToScryfall.get(key).replaceAll("'", "''");
					String query = String.format(Locale.US, "update %s set %s where %s"
							, WishlistColumns.TABLE_WISHLIST
							, WishlistColumns.CARD_NAME + "='"  + new_card_name + "'"
							, WishlistColumns.CARD_NAME + "='" + card_name + "'");
					db.execSQL(query);
				}
			}
            if(oldVersion<MPS_FIX){
            	String MPS_DELETE="delete from %s where %s";
        		// Deletes the set row whose MWS is MPS.
        		db.execSQL(String.format(Locale.US, MPS_DELETE,ExpansionSetColumns.TABLE_EXPANSION_SETS,ExpansionSetColumns.MWS + "='MPS'"));
			}
            if(oldVersion<MPS_FIX_2){
            	String MPS_UPDATE="update %s set %s where %s";
        		// Sets the TCGP description of the set row whose MWS is MPS.
        		db.execSQL(String.format(Locale.US, MPS_UPDATE,ExpansionSetColumns.TABLE_EXPANSION_SETS,ExpansionSetColumns.TCGP_DESCRIPTION + "='Masterpiece Series: Kaladesh Inventions'",ExpansionSetColumns.MWS + "='MPS'"));
			}              
            if(oldVersion<MKM_MM3_FIX){
            	String MKM_MM3_NAME_FIX="update %s set %s where %s";
        		// Sets MKM_CODE for the set row whose MWS is MM3.
        		db.execSQL(String.format(Locale.US, MKM_MM3_NAME_FIX,ExpansionSetColumns.TABLE_EXPANSION_SETS,ExpansionSetColumns.MKM_CODE + "='Modern Masters 2017'",ExpansionSetColumns.MWS + "='MM3'"));
			}
            if(oldVersion<CARDKINGDOM_FIX){
                // Adds the eight price and quantity columns without defaults, so existing rows
                // read NULL in them.
                db.execSQL(String.format(Locale.US, "ALTER TABLE %s ADD COLUMN %s"
                		,WishlistColumns.TABLE_WISHLIST,WishlistColumns.CARDKINGDOM_PRICE + " REAL"));
                db.execSQL(String.format(Locale.US, "ALTER TABLE %s ADD COLUMN %s"
                		,WishlistColumns.TABLE_WISHLIST,WishlistColumns.CARDKINGDOM_PRICE_FOIL + " REAL"));
                db.execSQL(String.format(Locale.US, "ALTER TABLE %s ADD COLUMN %s"
                		,WishlistColumns.TABLE_WISHLIST,WishlistColumns.CARDKINGDOM_PRICE_SELL + " REAL"));
                db.execSQL(String.format(Locale.US, "ALTER TABLE %s ADD COLUMN %s"
                		,WishlistColumns.TABLE_WISHLIST,WishlistColumns.CARDKINGDOM_PRICE_FOIL_SELL + " REAL"));

                db.execSQL(String.format(Locale.US, "ALTER TABLE %s ADD COLUMN %s"
                		,WishlistColumns.TABLE_WISHLIST,WishlistColumns.CARDKINGDOM_PRICE_QTY + " INTEGER"));
                db.execSQL(String.format(Locale.US, "ALTER TABLE %s ADD COLUMN %s"
                		,WishlistColumns.TABLE_WISHLIST,WishlistColumns.CARDKINGDOM_PRICE_FOIL_QTY + " INTEGER"));
                db.execSQL(String.format(Locale.US, "ALTER TABLE %s ADD COLUMN %s"
                		,WishlistColumns.TABLE_WISHLIST,WishlistColumns.CARDKINGDOM_PRICE_SELL_QTY + " INTEGER"));
                db.execSQL(String.format(Locale.US, "ALTER TABLE %s ADD COLUMN %s"
                		,WishlistColumns.TABLE_WISHLIST,WishlistColumns.CARDKINGDOM_PRICE_FOIL_SELL_QTY + " INTEGER"));
            }

            // Newest schema block: it adds three price and link columns without defaults. A new
            // schema change follows the same pattern: a higher threshold constant, a block here,
            // the same column in the CREATE text and the column arrays, and a raised
            // DATABASE_VERSION.
            if(oldVersion<MAGIC_MADHOUSE_FIX) {
                db.execSQL(String.format(Locale.US, "ALTER TABLE %s ADD COLUMN %s"
                        , WishlistColumns.TABLE_WISHLIST, WishlistColumns.MAGIC_MADHOUSE_PRICE + " REAL"));
                db.execSQL(String.format(Locale.US, "ALTER TABLE %s ADD COLUMN %s", WishlistColumns.TABLE_WISHLIST, WishlistColumns.MAGIC_MADHOUSE_PRICE_FOIL + " REAL"));
                db.execSQL(String.format(Locale.US, "ALTER TABLE %s ADD COLUMN %s", WishlistColumns.TABLE_WISHLIST, WishlistColumns.MAGIC_MADHOUSE_LINK + " TEXT"));
            }
            
			// The asset list is needed to find numbered upgrade files; it is sorted because
			// binarySearch requires that.
			String[] files=this.context.getAssets().list("");
			Arrays.sort(files);
			List<String> filesToInsert = new ArrayList<String>(); 
			
			// Expansion-set files are collected before card files, so new sets are inserted before
			// cards that name them. With oldVersion 70 and newVersion 79, this probes
			// upgrade_set.csv.070 through .078, then upgrade.csv.070 through .078, keeping the
			// files that exist.
			for (String fileName : new String []{UPGRADE_EXPANSION_SET_FILE,UPGRADE_FILE}) {
				for (int i = oldVersion; i < newVersion; i++) {
					// A fixed locale keeps %03d in ASCII digits, so the formatted names match the
					// asset names whatever the device locale.
					String versionFile = String.format(Locale.UK, fileName + ".%03d",i); 
					int index = Arrays.binarySearch(files, versionFile);
					if(index >= 0){
						filesToInsert.add(versionFile);
					}
				}
			}
			
			// Empties all_cards and queues every creation file. Any database below this threshold
			// is also below AUTOMATED_RELEASE, so the next step replaces this queue with the
			// reload in recreateExpansionSets.
			if(oldVersion < LANGUAGES_FIX){
				db.execSQL(String.format(Locale.US, "delete from %s where %s",AllCardsColumns.TABLE_ALL_CARDS,"1=1"));
				filesToInsert.addAll(getCreationScriptFileNames());
			}	
			// Databases below 68 get the set table rebuilt and the whole catalogue reloaded by a
			// loader started inside recreateExpansionSets.
			if(oldVersion < AUTOMATED_RELEASE){
				recreateExpansionSets(db, oldVersion);
				// The full reload already covers the queued files, so none are loaded again.
				filesToInsert.clear();
			}
			// Only databases at 68 or newer reach this point with a non-empty queue; an empty
			// queue means no loader and no dialog.
			if(filesToInsert.size()>0){
				Context ctx = this.cardLoaderContext.get();
				if(ctx == null){
					ctx = this.context;
				}
				// Marked before execute so a close() made after onUpgrade returns waits for the
				// load.
				this.isRunning = true;
				new CardLoader(ctx, db, false).execute(filesToInsert.toArray(new String[filesToInsert.size()]));					
			}
			// Marked right after the loader is launched, before any of its inserts run. The loader
			// writes its rows in its own transaction on a background thread.
			db.setTransactionSuccessful();
		}
		catch(Exception e){
			// Rethrowing makes the failure reach the caller that asked SQLiteOpenHelper for the
			// database.
			LoggerMTGWishlist.warning("Error upgrading db from " + oldVersion + " to " + newVersion,e);
			throw new RuntimeException(e);
		}
		finally{
			db.endTransaction();
			// Runs whether the upgrade succeeded or not, after the transaction has ended.
			TCGWishlistPreferenceUtils.resetIntegrity(MTGWishlist.getAppContext());
		}
	}

    /**
     * Drops and recreates the expansion set table and reloads all the cards.
     * @param db database to update
     * @throws IOException
     * @throws TCGWishlistException
     */
    void recreateExpansionSets(SQLiteDatabase db, int oldVersion) throws IOException, TCGWishlistException {
        // Dropping the table discards its old schema and rows. The new one therefore has every
        // current column, and the unique codes cannot clash with old rows when the set file is
        // reloaded. The drop and the delete below run inside onUpgrade's transaction.
        db.execSQL("DROP TABLE " + ExpansionSetColumns.TABLE_EXPANSION_SETS);
        db.execSQL(ExpansionSetColumns.EXPANSION_TABLE_CREATE);
        // Refuses to start a second loader; the exception reaches onUpgrade, which rolls back the
        // drop and everything before it.
        if(this.isRunning){
            throw new TCGWishlistException("onCreate method called twice");
        }
        List<String> creationScriptFiles = new ArrayList<String>();
        // The catalogue is emptied too, so the reload does not collide with UNIQUE(CARD_NAME,
        // EXPANSION_SET) against old rows.
        db.execSQL(String.format(Locale.US, "delete from %s where %s",AllCardsColumns.TABLE_ALL_CARDS,"1=1"));
        creationScriptFiles.addAll(getCreationScriptFileNames());
        // The expansion-set file goes ahead of the card parts, as in onCreate.
        creationScriptFiles.add(0,INSERT_EXPANSION_SET_FILE);

        Context ctx = this.cardLoaderContext.get();
        if(ctx == null){
            ctx = this.context;
        }
        this.isRunning = true;
        // creation=false: a failed reload rolls back its inserts but keeps the database file and
        // the user's wishlist.
        new CardLoader(ctx, db, false).execute(creationScriptFiles.toArray(new String[creationScriptFiles.size()]));
    }

	/**
	 * Renames cards from the wrong name (key) to the right one (value). Both statements are
	 * compiled once and rebound for each pair, with bound parameters so quotes need no escaping.
	 * In all_cards only a row with exactly the wrong name changes, and old text inside that row's
	 * TEXT is replaced too. For example, the pair (Old Name, New Name) renames that row and
	 * rewrites 'Old Name' in its rules text.
	 */
	private void correctCardName(Map<String, String> millennialCardsFix, SQLiteDatabase db) {
		String Update_SQL="update %s set %s where %s";
		// Placeholders in order: the two REPLACE arguments for the name, the two for the text,
		// then the WHERE name. The binds below follow the same order, 1 to 5.
		String Properties=AllCardsColumns.CARD_NAME + "=REPLACE(" + AllCardsColumns.CARD_NAME + ", ?, ?), " + AllCardsColumns.TEXT + "=REPLACE(" + AllCardsColumns.TEXT + ", ?, ?)";
    	String Where=AllCardsColumns.CARD_NAME + " = ?";
    	String updateAllCardsSql=String.format(Locale.US, Update_SQL, AllCardsColumns.TABLE_ALL_CARDS, Properties, Where);
    	// Update_SQL is reused to hold the formatted wishlist statement. Its three placeholders
    	// are the old name, the new name, then the WHERE name.
    	Update_SQL=String.format(Locale.US, Update_SQL, WishlistColumns.TABLE_WISHLIST,WishlistColumns.CARD_NAME + "=REPLACE(" + WishlistColumns.CARD_NAME + ", ?, ?)" , WishlistColumns.CARD_NAME + " = ?");
		SQLiteStatement updateAllCards = null;
		SQLiteStatement updateWishlist = null;
		try
		{
			updateAllCards = db.compileStatement(updateAllCardsSql);	
			updateWishlist = db.compileStatement(Update_SQL);
			for (String badCardName : millennialCardsFix.keySet()) {
				String goodCardName = millennialCardsFix.get(badCardName);
				updateAllCards.bindString(1, badCardName);
				updateAllCards.bindString(2, goodCardName);
				updateAllCards.bindString(3, badCardName);
				updateAllCards.bindString(4, goodCardName);
				updateAllCards.bindString(5, badCardName);
				// executeUpdateDelete is used when CompatibilityUtils reports it available, and
				// plain execute otherwise. Either way the update runs and the returned row count
				// is not used.
				if(CompatibilityUtils.isUpdateOrDeleteAvailable()){
					updateAllCards.executeUpdateDelete();
				}
				else{
					updateAllCards.execute();
				}

				updateWishlist.bindString(1, badCardName);
				updateWishlist.bindString(2, goodCardName);
				updateWishlist.bindString(3, badCardName);
				if(CompatibilityUtils.isUpdateOrDeleteAvailable()){
					updateWishlist.executeUpdateDelete();
				}
				else{
					updateWishlist.execute();
				}
			}			
		}
		finally
		{
			// Both statements are released even when a bind or an execute throws; the exception
			// still propagates to onUpgrade.
			IOUtils.closeSilently(updateAllCards);
			IOUtils.closeSilently(updateWishlist);
		}
	}

	/**
	 * Replaces artist names in all_cards only, by exact match. HashMap order is unspecified, which
	 * does not matter here because no new name is another entry's old name.
	 */
	private void correctArtistName(Map<String, String> millennialArtistsFix, SQLiteDatabase db) {
		String Update_SQL="update %s set %s where %s";
		Update_SQL=String.format(Locale.US, Update_SQL, AllCardsColumns.TABLE_ALL_CARDS,AllCardsColumns.ARTIST + "=?" , AllCardsColumns.ARTIST + "= ?");
		SQLiteStatement updateArtist = null;
		try
		{
			updateArtist = db.compileStatement(Update_SQL);
			for (String badArtistName : millennialArtistsFix.keySet()) {
				String goodArtistName = millennialArtistsFix.get(badArtistName);
				// The bind order is the reverse of correctCardName: index 1 is the new name in SET
				// and index 2 the old name in WHERE.
				updateArtist.bindString(1, goodArtistName);
				updateArtist.bindString(2, badArtistName);
				if(CompatibilityUtils.isUpdateOrDeleteAvailable()){
					updateArtist.executeUpdateDelete();
				}
				else{
					updateArtist.execute();
				}
			}			
		}
		finally
		{
			IOUtils.closeSilently(updateArtist);
		}
	}

	@Override
	public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		LoggerMTGWishlist.debug("Downgrading from " + oldVersion + " to " + newVersion);
		 // SQLiteOpenHelper's default onDowngrade throws, so opening a file with a higher stored
		 // version than DATABASE_VERSION fails after this log line.
		 super.onDowngrade(db, oldVersion, newVersion);
	}

	/**
	 * Lets callers check whether a CardLoader started by this helper is still unfinished.
	 */
	public boolean isRunning() {
		return this.isRunning;
	}

	/**
	 * While a load runs, closing is deferred: the flag makes onPostExecute close the loader's
	 * database when it finishes. Otherwise the helper closes immediately through SQLiteOpenHelper.
	 */
	@Override
	public synchronized void close(){
		if(this.isRunning){
			this.isToClose = true;
		}
		else{
			super.close();
		}
	}

    /**
     * Passes the open database's path to Context.deleteDatabase. The method is static
     * synchronized, so it locks the class, not a helper instance.
     */
    public synchronized static void deleteDatabase(SQLiteDatabase db){
        MTGWishlist.getAppContext().deleteDatabase(db.getPath());
    }

    /**
     * These getters return the static arrays themselves, not copies, so changing an element
     * changes it for every later caller.
     */
    public static String[] getAllColumns(){
        return WishlistColumns.ALL_COLUMNS_TABLE;
    }

    public static String[] getAllNonEditableColumns(){
    	return WishlistColumns.ALL_COLUMNS_NON_EDITABLE_TABLE;
    }

    public static String[] getAllEditableColumns(){
    	return WishlistColumns.ALL_COLUMNS_EDITABLE_TABLE;
    }
    
    public static String[] getCardHolderAllColumns(){
    	return AllCardsColumns.ALL_COLUMNS_TABLE;
    }    

    /**
     * Copies every wishlist column except the first, relying on _ID being at index zero. An array
     * of length n gives n - 1 names, with element i taken from index i + 1. A new array is built
     * on each call.
     */
    public static String[] getAllColumnsWithoutId(){
        String [] allColumnsWithoutId = new String [WishlistColumns.ALL_COLUMNS_TABLE.length - 1];
        for (int i = 0; i < allColumnsWithoutId.length; i++) {
            allColumnsWithoutId[i] = WishlistColumns.ALL_COLUMNS_TABLE[i + 1];
        }
        return allColumnsWithoutId;
    }

	/**
	 * Checks only that a file exists at the database path; it does not open the file or look at
	 * its version or contents.
	 */
	public static boolean isDatabaseExists() {
		return MTGWishlist.getAppContext().getDatabasePath(DATABASE_NAME).exists();
	}

    /**
     * Renames set code fromCode to toCode in three places. The expansion_sets row whose NEW_CODE
     * is fromCode gets both MWS and NEW_CODE set to toCode. Then wishlist rows and catalogue rows
     * with EXPANSION_SET equal to fromCode move to toCode. The codes are spliced into the SQL, so
     * they must not contain quotes.
     */
    private static void updateExpansionCode(SQLiteDatabase db,String fromCode, String toCode){
        String UPDATE_EXPANSION_CODE="update %s set %s where %s";
        // If another set row already holds toCode in MWS or NEW_CODE, the UNIQUE ... ON CONFLICT
        // FAIL constraints make this statement throw.
        String UPDATE_EXPANSION_CODE_PROPERTY=ExpansionSetColumns.MWS + "='"+ toCode +"', "+ExpansionSetColumns.NEW + "='" + toCode+"'";
        String WHERE = ExpansionSetColumns.NEW + " = '%s'";
        String actualWhere = String.format(WHERE,fromCode);
        String DuelDeckUpdate=String.format(Locale.US, UPDATE_EXPANSION_CODE, ExpansionSetColumns.TABLE_EXPANSION_SETS, UPDATE_EXPANSION_CODE_PROPERTY, actualWhere);
        db.execSQL(DuelDeckUpdate);
        String DECK_PARAMETER_UPDATE="update %s set %s where %s";
        String UPDATE_DEFINITIVE_DECK_EDITION="EXPANSION_SET='" + toCode +"'";
        String WHERE_DECK = WishlistColumns.EXPANSION_SET + " = '%s'";
        actualWhere = String.format(WHERE_DECK,fromCode);
        DuelDeckUpdate=String.format(Locale.US, DECK_PARAMETER_UPDATE, WishlistColumns.TABLE_WISHLIST, UPDATE_DEFINITIVE_DECK_EDITION, actualWhere);
        db.execSQL(DuelDeckUpdate);
        String CARD_UPDATE="update %s set %s where %s";
        String UPDATE_DEFINITIVE_CARD_EDITION="EXPANSION_SET='" + toCode+"'";
        String WHERE_CARD = AllCardsColumns.EXPANSION_SET + " = '%s'";
        actualWhere = String.format(WHERE_CARD,fromCode);
        DuelDeckUpdate=String.format(Locale.US, CARD_UPDATE, AllCardsColumns.TABLE_ALL_CARDS, UPDATE_DEFINITIVE_CARD_EDITION, actualWhere);
        db.execSQL(DuelDeckUpdate);
    }

    /**
     * Inner AsyncTask that inserts a list of asset files. Its params are file names, each progress
     * value is the cumulative row count as a decimal string, and the result is always null. It
     * reads and writes the outer helper's isRunning and isToClose fields.
     */
    class CardLoader extends AsyncTask<String, String, String>
	{		
		/**
		 * May be null when building the dialog failed; every use checks for that.
		 */
		private ProgressDialog bar;	
		private SQLiteDatabase db;
		private Context context;
        /**
         * Progress maximum. ProgressBar clamps progress to its maximum, so a larger count just
         * shows a full bar.
         */
        private int total = 42387;
        /**
         * Taken at construction, so each reported timing includes the wait before doInBackground
         * starts.
         */
        private long startTime;
        private boolean creation;

		public CardLoader(Context context,SQLiteDatabase database,boolean creation)
        {
			this.context = context;
			this.db = database;
            this.creation = creation;
            this.startTime = new Date().getTime();
		}
		
		/**
		 * Swaps in another dialog, cancelling the current one first. A failure while cancelling is
		 * logged, and the swap still happens.
		 */
		protected void setProgressBar(ProgressDialog pDialog){
            try {
                if (this.bar != null) {
                    this.bar.cancel();
                }
            }
            catch (Exception e){
                LoggerMTGWishlist.debug("SetProgressBar error: " + e, e);
            }
			this.bar = pDialog;
		}
        
		/**
		 * Runs on the main thread before doInBackground. The dialog is built on the loader's
		 * context with message, maximum and horizontal style, and gets a title only for a first
		 * creation. Failures such as BadTokenException, thrown when that context's window is no
		 * longer valid, are caught, so the load proceeds even without a dialog.
		 */
		@Override
        public void onPreExecute() {
            super.onPreExecute();
            try {
                LoggerMTGWishlist.debug("onPreExecute: " + this.context.getClass().getName());
                bar = new ProgressDialog(context);
                if(creation){
                    bar.setTitle(context.getString(R.string.progressCreateDatabaseTitle));
                }
                bar.setMessage(context.getString(R.string.progressCreateDatabaseMessage));
                bar.setIndeterminate(false);
                bar.setMax(total);
                bar.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                bar.setCancelable(false);
                bar.show();
            }
            catch (IllegalStateException e1){
                LoggerMTGWishlist.debug("IllegalStateException Error onCreationDBPreExectue: " + e1.getMessage(), e1);
            }
            catch (WindowManager.BadTokenException e){
                LoggerMTGWishlist.warning("BadTokenException Error onCreationDBPreExectue: " + e.getMessage(), e);
            }
            catch (Exception e){
                LoggerMTGWishlist.error("Error onCreationDBPreExectue: " + e.getMessage(), e);
            }
            // Set after the try, so it holds even when the dialog could not be shown.
            isRunning = true;
		}

		/**
		 * Runs on a background thread. All work is in runCreationScripts, which catches every
		 * Throwable, so nothing leaves this method.
		 */
		@Override
		protected String doInBackground(String... params) {
			runCreationScripts(this.db, params);
			return null;
		}

		/**
		 * Runs on the main thread for each publishProgress call. values[0] is the cumulative
		 * count; parseInt throws NumberFormatException for a count beyond int range, and the last
		 * catch logs it. A dialog that is not showing, for example one whose first show failed, is
		 * shown again here.
		 */
		@Override
	    protected void onProgressUpdate(String... values) {
	        try{
		        LoggerMTGWishlist.debug("onProgressUpdate: " + this.context.getClass().getName() + " bar!=null" + " " + bar + " progress: " + values[0]);
	        	if(bar!=null){
	        		bar.setProgress(Integer.parseInt(values[0]));
	                if (!bar.isShowing()) {
	                    bar.show();
	                }
	        	}
	        }
	        catch (IllegalStateException e1){
	        	LoggerMTGWishlist.debug("IllegalStateException Error onCreationDBPreExectue: " + e1.getMessage(), e1);
	        }
	        catch (WindowManager.BadTokenException e){
	        	LoggerMTGWishlist.warning("BadTokenException Error onCreationDBPreExectue: " + e.getMessage(), e);
	        }
	        catch (Exception e){
	        	LoggerMTGWishlist.error("Error onCreationDBPreExectue: " + e.getMessage(), e);
	        }
	    }
	    /**
	     * Runs on the main thread after doInBackground. It dismisses the dialog, notifies a
	     * ProgressBarCreateDB context that loading has ended, clears isRunning, and closes the
	     * loader's database if close() was called in the meantime. The dismiss has its own try, so
	     * a failed dismiss does not skip the remaining steps.
	     */
	    @Override
	    protected void onPostExecute(String result) {
	    	LoggerMTGWishlist.debug("onPostExecute");
	        try{            
	        	if (bar != null && bar.isShowing()) {      		
	        		try{
	        			bar.dismiss();
	        		}
	        		catch(Exception ex){
	        			LoggerMTGWishlist.warning("Error dismissing creationDialog",ex);
	        		}
	            }
	        	
	            // Only a context that implements ProgressBarCreateDB is notified; any other
	            // context gets no callback.
	            if (this.context instanceof ProgressBarCreateDB) {
	            	((ProgressBarCreateDB)this.context).onCreateDBFinished();
	            }
	            // This is the only place the shown code clears the flag, and clearing it is what
	            // allows a new loader and a direct close() again.
	            isRunning = false;
                if(isToClose){
                    IOUtils.closeSilently(db);
                }
	        }
	        catch (IllegalStateException e1){
	        	LoggerMTGWishlist.debug("IllegalStateException Error onCreationDBPreExectue: " + e1.getMessage(), e1);
	        }
	        catch (WindowManager.BadTokenException e){
	        	LoggerMTGWishlist.warning("BadTokenException Error onCreationDBPreExectue: " + e.getMessage(), e);
	        }
	        catch (Exception e){
	        	LoggerMTGWishlist.error("Error onCreationDBPreExectue: " + e.getMessage(), e);
	        }
	    }
	    
	    /**
	     * Runs instead of onPostExecute when the task is cancelled. For a first creation the
	     * database is closed and its file deleted, so the next open builds it again; an upgrade
	     * load leaves the file in place.
	     */
	    @Override
	    protected void onCancelled() {
	    	LoggerMTGWishlist.warning("Card Load canceled");
        	try{
                if(creation) {
                    IOUtils.closeSilently(db);
                    deleteDatabase(this.db);
                }
	        }
	        catch (IllegalStateException e1){
	        	LoggerMTGWishlist.debug("IllegalStateException Error onCreationDBPreExectue: " + e1.getMessage(), e1);
	        }
	        catch (WindowManager.BadTokenException e){
	        	LoggerMTGWishlist.warning("BadTokenException Error onCreationDBPreExectue: " + e.getMessage(), e);
	        }
	        catch (Exception e){
	        	LoggerMTGWishlist.error("Error onCreationDBPreExectue: " + e.getMessage(), e);
	        }
	    }

		/**
		 * Runs the creation scripts one by one and inserting the needed data in one batch
		 */
		private synchronized void runCreationScripts(SQLiteDatabase db,String... params) {
			// Inserts the files in the given order inside one transaction, synchronized on the
			// loader instance. Because expansion-set files come first in every list, set rows are
			// inserted before the cards that name them.
			try
			{
				Date dateStart = new Date();
				try
				{
					// One transaction covers all files: either every file's rows are kept or,
					// after any failure that reaches the catch below, none are.
					db.beginTransaction();
					long ammount = 0;
					for (String fileName : params) {
						LoggerMTGWishlist.debug("Opening file: " + fileName);
						try {
							// A file's rows count toward the total only when processCSVInsertFile
							// returns normally.
							long rowsInserted = processCSVInsertFile(db, fileName, params.length);
							ammount += rowsInserted;
						}
						catch(Exception e){
							// A failure is rethrown, ending the loop, unless it comes from that
							// one named upgrade file. That file's failure is ignored and the
							// remaining files still load.
							if(!fileName.equals("upgrade_set.csv.022")){
								throw e;
							}
						}
						try {
							// Progress is the running total: files of 1000 and 500 rows publish
							// '1000' and then '1500'. The timing is the time since the loader was
							// built, sent to analytics under 'creation' or 'upgrade' with the
							// database version. Failures here are only logged and never stop the
							// load.
							this.publishProgress(Long.toString(ammount));
	                        long executionUpgradeTime = new Date().getTime() - startTime;
	                        LoggerMTGWishlist.debug("DB Execution millis: " + executionUpgradeTime);
	                        GoogleAnalyticsUtils.trackTime(context,"card_loader", creation?"creation":"upgrade", Integer.toString(db.getVersion()), executionUpgradeTime);
						}
						catch (Exception efft1){
							LoggerMTGWishlist.error("Error publishing progress on CardLoader", efft1);
						}
					}
					// Reached only when every file succeeded, or failed in the one tolerated way.
					db.setTransactionSuccessful();
				}
				catch(Exception e)
				{
					LoggerMTGWishlist.error("Error creating database",e);
	                // An error in a creation load deletes the database file, so it is rebuilt on the
	                // next open; an upgrade load keeps the user's lists. The endTransaction in
	                // finally still runs first and, without setTransactionSuccessful, rolls back the
	                // partial inserts.
	                if (creation) {
	                    MTGWishlist.getAppContext().deleteDatabase(DATABASE_NAME);
	                }
	            }
				finally
				{
					// Always ends the transaction: it commits when marked successful and rolls
					// back otherwise.
					db.endTransaction();
				}
				
				// In debug builds only, logs the start and end times and the duration in whole
				// seconds; for example, 12500 ms prints 12.
				if(MTGWishlist.isDebug()){
					Date dateFinish = new Date();	
					DateFormat dateFormatter = DateFormat.getInstance();
					Calendar calendar = Calendar.getInstance();
					dateFormatter.setCalendar(calendar);
					LoggerMTGWishlist.debug("dates: " + dateFormatter.format(dateStart) + "--" + dateFormatter.format(dateFinish));
					LoggerMTGWishlist.debug("dates (seconds): " + Long.toString((dateFinish.getTime()-dateStart.getTime())/1000L));					
				}
			}
			catch(Exception e){
				// Exceptions, and below any other Throwable such as an Error, are only logged. The
				// task then finishes normally and onPostExecute still runs.
				LoggerMTGWishlist.error(e);
			}
			catch(Throwable t){
				LoggerMTGWishlist.error("Throwable catched",t);
			}
		}

	}
}
