/*
 * Creates the SQLite file holding expansion sets, the card catalogue and the user's listed cards,
 * and migrates older copies of it. SQLiteOpenHelper calls onCreate for a new file, which creates
 * the tables and passes the numbered asset CSV names to the inner CardLoader. For an older file it
 * calls onUpgrade, which runs every guarded step above the stored version in one transaction and
 * then passes the numbered upgrade CSVs to a CardLoader. CardLoader shows a progress dialog, feeds
 * each file to processCSVInsertFile on a worker thread and reports running row counts. The shared
 * isRunning and isToClose flags hold back close() until a load ends.
 */
package com.brilara.mtgwishlist.model.sql;

import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.AssetManager;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.os.AsyncTask;
import android.os.Build;
import android.provider.BaseColumns;
import android.view.WindowManager;

import com.brilara.mtgwishlist.MTGWishlist;
import com.brilara.mtgwishlist.R;
import com.brilara.mtgwishlist.model.io.CsvReaderInsertFile;
import com.brilara.mtgwishlist.model.utils.log.LoggerMTGWishlist;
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

import java.io.File;
import java.io.IOException;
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

/**
 * Creates and upgrades the expansion_sets, all_cards and wishlist tables.
 * 
 */
public class CardListOpenHelper extends SQLiteOpenHelper {

	/**
	 * Tag passed to UtilsLogger in the expansion-set column loop of onUpgrade; its value is the
	 * name of SQLiteOpenHelper itself.
	 */
	protected static final String TAG = SQLiteOpenHelper.class.getName();

	/**
	 * Schema version given to the superclass. Opening a file stored with a lower number calls
	 * onUpgrade with that number as oldVersion, and every guarded step above it runs. Raising this
	 * value is what makes a newly added step run on existing installs. A file stored with a higher
	 * number reaches onDowngrade instead.
	 */
	private static final int DATABASE_VERSION = 39;
	/**
	 * File name inside the app's database directory; isDatabaseExists and the failure path of
	 * runCreationScripts also look the file up by this name.
	 */
	private static final String DATABASE_NAME = "wishlist.db";
	/**
	 * Asset that fills expansion_sets on first creation. onCreate puts it at the head of the load
	 * list so that set rows exist before the card rows whose EXPANSION_SET refers to an MWS code.
	 */
	private static final String INSERT_EXPANSION_SET_FILE = "InitialExpansionSet_int.csv";
	/**
	 * Prefix of the numbered assets that add expansion-set rows during an upgrade, such as
	 * upgrade_set.csv.031; processCSVInsertFile routes these names to
	 * executeInsertExpansionSetsFromCSV.
	 */
	private static final String UPGRADE_EXPANSION_SET_FILE = "upgrade_set.csv";
	/**
	 * Prefix of the numbered assets that add card rows during an upgrade. No upgrade_set.csv name
	 * starts with it, because the two strings differ at the eighth character, so set files never
	 * reach the card branch.
	 */
	private static final String UPGRADE_FILE = "upgrade.csv";

	/***************************
	 * BEGIN UPGRADDE VERSIONS *
	 ***************************/

	private static final int WISHLIST_TABLE_VERSION_INTRODUCTION = 11;
	/**
	 * Each constant here is the version at which a step of onUpgrade starts. The step runs when
	 * the stored oldVersion is lower, so a database at 20 runs every step guarded by 22 and above.
	 * Guards compare only with oldVersion, so a step tied to a value above DATABASE_VERSION would
	 * run again on the later upgrade that passes that value.
	 */
	private static final int WISHLIST_DT_ID_VERSION_INTRODUCTION = 12;
	private static final int WISHLIST_CARDSHARK_ONLINE_VERSION_INTRODUCTION = 13;
	private static final int FORMAT_FIX = 17;
	private static final int ARTIST_FIX = 19;
	private static final int CARDPLACE_INTRODUCTION = 20;
	private static final int MILLENNIAL_FIX = 22;
	private static final int MKM_SELLS_ADITION = 24;
	private static final int DECKMASTERS_FIX = 25;
	private static final int MKM_LOW_EX_FIX = 26;
	private static final int DUEL_DECKS_FIX = 27;
	private static final int JVV_FIX = 28;
	private static final int COMPARATOR_FIX = 29;
	private static final int JOU_FIX = 30;
	private static final int ASIAN_LANGS = 31;
	/**
	 * Versions 32 to 36 and 38 have no step in onUpgrade. An upgrade across them only gets the
	 * numbered upgrade assets that exist for those numbers.
	 */
	private static final int DUEL_DECKS_TCG_FIX = 37;
	private static final int DUEL_DECKS_ANTHOLOGY = 39;

	/*************************
	 * END UPGRADDE VERSIONS *
	 *************************/

	private static final String ALL_CARDS_TABLE_INDEX = "CREATE INDEX card_name_index ON all_cards(CARD_NAME collate nocase);";

	/**
	 * Literal defaults spliced into the wishlist CREATE after DEFAULT. They are SQL text, so
	 * COLUMN_RARITY_DEFAULT carries its own quotes to form a string literal.
	 */
	private static final String COLUMN_ZERO_DEFAULT = "0";
	private static final String COLUMN_QUANTITY_DEFAULT = "1";
	private static final String COLUMN_RARITY_DEFAULT = "''";
	private static final String COLUMN_FOIL_FLAG_DEFAULT = "0";

	/**
	 * Default for DT_ID in the ALTER TABLE that adds it. Like the defaults above, it is an SQL
	 * literal that keeps its quotes.
	 */
	public static final String DEFAULT_DT_ID = "''";

	/**
	 * Name of the case-insensitive index that ALL_CARDS_TABLE_INDEX builds on all_cards.CARD_NAME.
	 */
	private static final String INDEX_CARD_NAME = "card_name_index";
	/**
	 * A numbered creation asset with a second use. When a CardLoader gets this name alone,
	 * processCSVInsertFile updates artists from it instead of inserting cards. Inside a full
	 * creation batch with several files, it is inserted like any other card file.
	 */
	private static final String FILE_FIRST_WITH_SHORT_ENTRY = "insert_all_cards.csv.005";
	/**
	 * Base names of the numbered creation assets. getFileFormatNames appends the .csv part and the
	 * numbered suffix to form patterns such as insert_all_cards.csv.%03d.
	 */
	private static final String CREATION_INSERT_FILE_NAME_WITHOUT_EXTENSION = "insert_all_cards";
	private static final String CREATION_INSERT_FILE_NAME_REPRINT_CARDS_WITHOUT_EXTENSION = "insert_all_cards_reprint";
	/**
	 * Placed between the base name and the zero-padded number, so file 7 becomes
	 * insert_all_cards.csv.007 and file 22 becomes insert_all_cards.csv.022.
	 */
	private static final String COMPRESSED_ASSET_EXTENSION = ".csv";

	// Numbered suffix of the asset files
	private static final String CARD_LIST_COMPRESSION_EXTENSION = ".%03d";

	/**
	 * Preference key, read and written through PreferenceUtils, whose string value is a comparator
	 * class name; the version-29 step rewrites it when it still holds a name from the old package.
	 */
	private static final String KEY_COMPARATOR_CLASS_NAME = "KEY_COMPARATOR_CLASS_NAME";

	// SQL building blocks
	private static final String ALTER_TABLE_ADD_COLUMN = "ALTER TABLE %s ADD COLUMN %s";
	/**
	 * Format for UPDATE, taking table, SET clause and WHERE clause. Both clauses are pasted in as
	 * text, so any literal inside them must double its single quotes. A WHERE of 1=1 updates every
	 * row.
	 */
	private static final String UPDATE_STATEMENT = "update %s set %s where %s";
	/**
	 * Format for DELETE, taking table and WHERE clause; onUpgrade passes 1=1 to empty
	 * expansion_sets.
	 */
	private static final String DELETE_STATEMENT = "delete from %s where %s";
	/**
	 * Opening of a CREATE TABLE. Each column class appends the column definitions, the
	 * constraints, the closing parenthesis and the semicolon.
	 */
	private static final String CREATE_STATEMENT = "create table %s (";
	/**
	 * Follows the _ID column name in each CREATE, which makes _id the autoincrement integer key of
	 * every table built here.
	 */
	private static final String INTEGER_PRIMARY_KEY_AUTOINCREMENT_COMMA = " integer primary key autoincrement, ";
	private static final String SINGLE_SPACE = " ";
	private static final String COMMA = ", ";
	private static final String STRING_TYPE = "TEXT";
	private static final String INTEGER_TYPE = "INTEGER";
	private static final String REAL_TYPE = "REAL";
	private static final String DEFAULT = " DEFAULT ";
	private static final String NOT_NULL = "NOT NULL";
	/**
	 * Declared on all_cards.CARD_NAME, so equality tests and the UNIQUE(CARD_NAME, EXPANSION_SET)
	 * constraint ignore ASCII case.
	 */
	private static final String COLLATE_NOCASE = "collate nocase";
	private static final String UNIQUE = "UNIQUE";
	private static final String LEFT_PARENTESIS = "(";
	private static final String RIGHT_PARENTESIS = ")";
	private static final String END_SENTENCE = ";";

	public static final String WISHLIST_ID = "MTG_WISHLIST_ID";

	/**
	 * Context used for assets and as the fallback dialog host. It is held strongly for the
	 * helper's whole lifetime.
	 */
	private Context context;
	/**
	 * Weak reference to the screen that should host the loading dialog, so the helper does not
	 * keep that screen alive. When the screen has been collected, the loaders fall back to
	 * context.
	 */
	private WeakReference<Context> cardLoaderContext;
	/**
	 * True from just before a CardLoader is started until its onPostExecute. While it is set,
	 * onCreate refuses a second load and close() defers.
	 */
	private boolean isRunning;
	/**
	 * Set by close() while a load runs. onPostExecute then closes the database handle it loaded
	 * into.
	 */
	private boolean isToClose;

	/**
	 * In onUpgrade this guards the step that adds the two BB category columns and BB_PRODUCT_ID.
	 */
	public static final int BLACK_BORDER_PRODUCT_ID_VERSION = 6;

	/**
	 * @param context the context
	 * @param cardLoaderContext the context used to show the card loading progress
	 */
	public CardListOpenHelper(Context context, Context cardLoaderContext) {
		// The null factory selects the default cursor factory. DATABASE_VERSION decides whether
		// onCreate, onUpgrade or onDowngrade runs when the file is first opened.
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		this.context = context;
		this.cardLoaderContext = new WeakReference<Context>(cardLoaderContext);
		this.isRunning = false;
		this.isToClose = false;
	}

	/******************************************
	 * BEGIN POPULATE LIBRARY METHODS *
	 ******************************************/

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Tables are created synchronously and outside the try, so a failure here propagates to
		// the caller. A failure in the loading steps below is only logged, and the tables then
		// stay.
		createTables(db);
		try {
			// A second onCreate while a load is running is refused. The exception is caught below
			// and only logged, so no second loader starts.
			if (isRunning) {
				throw new TCGWishlistException("onCreate method called twice");
			}
			// Collects the gap-free insert_all_cards.csv.NNN files and then the reprint files from
			// the assets.
			List<String> fileList = getCreationScriptFileNames();

			// The expansion-set file goes first, so every set row is present before the card rows
			// that name its MWS code.
			fileList.add(0, INSERT_EXPANSION_SET_FILE);
			// Prefers the screen passed at construction as dialog host. If it was collected, the
			// constructor's context is used, and a failure to show the dialog there is caught
			// inside CardLoader.
			Context contextToUse = cardLoaderContext.get();
			if (contextToUse == null) {
				contextToUse = context;
			}

			// Set before execute so that close() and a repeated onCreate see the load as running
			// from this point on; onPreExecute sets it again.
			isRunning = true;
			// execute returns at once. The rows are inserted later on a worker thread inside
			// CardLoader's own transaction, so onCreate returns with the tables created but still
			// empty.
			new CardLoader(contextToUse, db, true).execute(fileList.toArray(new String[fileList
			        .size()]));
		} catch (Exception e) {
			// Only logged, so onCreate returns normally with the tables created and no loader to
			// fill them.
			LoggerMTGWishlist.error(e);
		}
	}

	/**
	 * Brings a database from oldVersion to newVersion in two phases inside one transaction. First
	 * every block whose threshold is above oldVersion runs in ascending order; from 28 to 39 that
	 * is 29, 30, 31, 37 and 39. Then the numbered upgrade assets for versions oldVersion to
	 * newVersion-1 go to a background CardLoader. Any exception rolls back the first phase and is
	 * rethrown as a RuntimeException.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

		LoggerMTGWishlist.debug("Upgrading from " + oldVersion + " to " + newVersion);
		// One transaction covers all steps. Either every schema and data change of the first phase
		// is kept, or, when a step throws, none is.
		db.beginTransaction();
		try {
			// The blocks are independent ifs, not else-ifs, so one upgrade across many versions
			// runs every block it passes.
			if (oldVersion < 2) {
				upgradeScript2(db);
			}
			// CON replaces CFX as NEW_CODE on the set row whose MWS is CFX. The ten ADVO columns
			// follow; the price ones default to 0, so existing rows read 0 rather than NULL.
			if (oldVersion < 4) {
				// rename cfx to con
				db.execSQL("update expansion_sets set NEW_CODE='CON' where MWS='CFX'");

				db.execSQL(String.format(Locale.US, ALTER_TABLE_ADD_COLUMN, WishlistColumns.TABLE_WISHLIST,
				        "ADVO_LINK TEXT"));
				db.execSQL(String.format(Locale.US, ALTER_TABLE_ADD_COLUMN, WishlistColumns.TABLE_WISHLIST,
				        "ADVO_CONDITION_1 TEXT"));
				db.execSQL(String.format(Locale.US, ALTER_TABLE_ADD_COLUMN, WishlistColumns.TABLE_WISHLIST,
				        "ADVO_CONDITION_2 TEXT"));
				db.execSQL(String.format(Locale.US, ALTER_TABLE_ADD_COLUMN, WishlistColumns.TABLE_WISHLIST,
				        "ADVO_FOIL_LINK TEXT"));
				db.execSQL(String.format(Locale.US, ALTER_TABLE_ADD_COLUMN, WishlistColumns.TABLE_WISHLIST,
				        "ADVO_FOIL_CONDITION_1 TEXT"));
				db.execSQL(String.format(Locale.US, ALTER_TABLE_ADD_COLUMN, WishlistColumns.TABLE_WISHLIST,
				        "ADVO_FOIL_CONDITION_2 TEXT"));
				db.execSQL(String.format(Locale.US, ALTER_TABLE_ADD_COLUMN, WishlistColumns.TABLE_WISHLIST,
				        "ADVO_PRICE_1 REAL DEFAULT 0"));
				db.execSQL(String.format(Locale.US, ALTER_TABLE_ADD_COLUMN, WishlistColumns.TABLE_WISHLIST,
				        "ADVO_PRICE_2 REAL DEFAULT 0"));
				db.execSQL(String.format(Locale.US, ALTER_TABLE_ADD_COLUMN, WishlistColumns.TABLE_WISHLIST,
				        "ADVO_FOIL_PRICE_1 REAL DEFAULT 0"));
				db.execSQL(String.format(Locale.US, ALTER_TABLE_ADD_COLUMN, WishlistColumns.TABLE_WISHLIST,
				        "ADVO_FOIL_PRICE_2 REAL DEFAULT 0"));
			}
			// Adds the two BB category id columns to expansion_sets and BB_PRODUCT_ID to
			// wishlist_cards, all defaulting to 0, and then rewrites BB_DESC on the BD row.
			if (oldVersion < BLACK_BORDER_PRODUCT_ID_VERSION) {
				db.execSQL(String.format(Locale.US, ALTER_TABLE_ADD_COLUMN, ExpansionSetColumns.TABLE_EXPANSION_SETS,
				        ExpansionSetColumns.BB_CATEGORY_ID + " INTEGER DEFAULT 0"));
				db.execSQL(String.format(Locale.US, ALTER_TABLE_ADD_COLUMN, ExpansionSetColumns.TABLE_EXPANSION_SETS,
				        ExpansionSetColumns.BB_CATEGORY_ID_FOIL + " INTEGER DEFAULT 0"));
				db.execSQL(String.format(Locale.US, ALTER_TABLE_ADD_COLUMN, WishlistColumns.TABLE_WISHLIST,
				        WishlistColumns.BB_PRODUCT_ID + " INTEGER DEFAULT 0"));
				// We set to correct the Beatdown expansion set
				db.execSQL("update expansion_sets set BB_DESC='Beatdown Box Set' where MWS='BD'");
			}
			// UPDATE_DATE is added with default 0, so rows already listed read 0 rather than NULL.
			if (oldVersion < 7) {
				db.execSQL(String.format(Locale.US, ALTER_TABLE_ADD_COLUMN, WishlistColumns.TABLE_WISHLIST,
				        "UPDATE_DATE INTEGER DEFAULT 0"));
			}
			// The card rename is applied to both all_cards and wishlist_cards, so listed cards
			// keep the same exact CARD_NAME as their catalogue rows.
			if (oldVersion < 9) {
				db.execSQL(String.format(Locale.US, ALTER_TABLE_ADD_COLUMN, WishlistColumns.TABLE_WISHLIST,
				        "TCGP_AVG_FOIL_PRICE REAL DEFAULT 0"));
				db.execSQL("update all_cards set CARD_NAME='Balustrade Spy' where CARD_NAME='Baulstrade Spy'");
				db.execSQL("update wishlist_cards set CARD_NAME='Balustrade Spy' where CARD_NAME='Baulstrade Spy'");
			}
			// Adds CARD_LANGUAGE to listed cards and sets the MKM code of the PRE set row.
			if (oldVersion < 10) {
				db.execSQL(String.format(Locale.US, ALTER_TABLE_ADD_COLUMN, WishlistColumns.TABLE_WISHLIST,
				        "CARD_LANGUAGE TEXT"));
				db.execSQL("update expansion_sets set MKM_CODE='Prerelease Promos' where MWS='PRE'");
			}
			// Creates the lists table through WishlistTable and inserts its first row. It then
			// adds WISHLIST_LIST_FK with default 1, so every card already listed gets list key 1,
			// and ONLINE_FLAG with default 0.
			if (oldVersion < WISHLIST_TABLE_VERSION_INTRODUCTION) {
				db.execSQL(WishlistTable.TABLE_CREATE);

				db.execSQL(WishlistTable.getTableFirstInsert(MTGWishlist.getAppContext()));

				db.execSQL(String.format(Locale.US, ALTER_TABLE_ADD_COLUMN, WishlistColumns.TABLE_WISHLIST,
				        WishlistColumns.WISHLIST_LIST_FK + " INTEGER DEFAULT 1"));
				db.execSQL(String.format(Locale.US, ALTER_TABLE_ADD_COLUMN, WishlistColumns.TABLE_WISHLIST,
				        WishlistColumns.ONLINE_FLAG + " INTEGER DEFAULT 0"));
				db.execSQL(String.format(Locale.US, UPDATE_STATEMENT, ExpansionSetColumns.TABLE_EXPANSION_SETS,
				        ExpansionSetColumns.BB_DESCRIPTION + "='Beatdown Box Set'", ExpansionSetColumns.MWS + "= 'BD'"));
				// Sets the MWS code to DDG on the set row matched by its TCGP description, not by
				// its code.
				db.execSQL(String.format(Locale.US, UPDATE_STATEMENT, ExpansionSetColumns.TABLE_EXPANSION_SETS,
				        ExpansionSetColumns.MWS + "='DDG'",
				        ExpansionSetColumns.TCGP_DESCRIPTION + "= 'Duel Decks: Knights vs Dragons'"));
			}
			// The default comes from DEFAULT_DT_ID, a quoted SQL literal, which gives DEFAULT ''
			// in the statement.
			if (oldVersion < WISHLIST_DT_ID_VERSION_INTRODUCTION) {
				db.execSQL(String.format(Locale.US, ALTER_TABLE_ADD_COLUMN, WishlistColumns.TABLE_WISHLIST,
				        WishlistColumns.DT_ID + " TEXT DEFAULT " + DEFAULT_DT_ID));
			}
			// Besides the three online CARD_SHARK columns, this removes a trailing space from one
			// card name in both card tables. The WHERE matches the exact value that has the space,
			// so names already without it stay as they are.
			if (oldVersion < WISHLIST_CARDSHARK_ONLINE_VERSION_INTRODUCTION) {
				db.execSQL(String.format(Locale.US, ALTER_TABLE_ADD_COLUMN, WishlistColumns.TABLE_WISHLIST,
				        WishlistColumns.CARD_SHARK_ONLINE_PRICE + " REAL DEFAULT 0"));
				db.execSQL(String.format(Locale.US, ALTER_TABLE_ADD_COLUMN, WishlistColumns.TABLE_WISHLIST,
				        WishlistColumns.CARD_SHARK_FOIL_ONLINE_PRICE + " REAL DEFAULT 0"));
				db.execSQL(String.format(Locale.US, ALTER_TABLE_ADD_COLUMN, WishlistColumns.TABLE_WISHLIST,
				        WishlistColumns.CARD_SHARK_ONLINE_LINK + " TEXT"));
				db.execSQL("update all_cards set CARD_NAME='Countryside Crusher' where CARD_NAME='Countryside Crusher '");
				db.execSQL("update wishlist_cards set CARD_NAME='Countryside Crusher' where CARD_NAME='Countryside Crusher '");
			}
			// Folds set code MM2 into MMA across expansion_sets, wishlist_cards and all_cards. It
			// then cleans artist and set texts, moves HVM to DDL everywhere and adds the
			// CARD_SHARK price columns.
			if (oldVersion < FORMAT_FIX) {
				// Move the MM2 expansion code to MMA
				db.execSQL(String
				        .format(Locale.US, UPDATE_STATEMENT, ExpansionSetColumns.TABLE_EXPANSION_SETS,
				                "WIZARDS_IMAGE='mma', MWS= 'MMA', NEW_CODE= 'MMA'",
				                "MWS= 'MM2'"));
				db.execSQL(String.format(Locale.US, UPDATE_STATEMENT, WishlistColumns.TABLE_WISHLIST,
				        WishlistColumns.EXPANSION_SET + "='MMA'", WishlistColumns.EXPANSION_SET + "= 'MM2'"));
				db.execSQL(String.format(Locale.US, UPDATE_STATEMENT, AllCardsColumns.TABLE_ALL_CARDS,
				        AllCardsColumns.EXPANSION_SET + "='MMA'", AllCardsColumns.EXPANSION_SET + "= 'MM2'"));

				// Correct weird artist names
				String[] commentArray = new String[] { "--DORADAS", "--VERDES", "--AZULES",
				        "--ROJAS", "--NEGRAS" };
				// Removes each marker wherever it occurs in ARTIST, and the LIKE clause limits the
				// update to rows that contain it. Example: a value Name--VERDES becomes Name.
				for (String comment : commentArray) {
					db.execSQL(String.format(
					        Locale.US,
					        UPDATE_STATEMENT,
					        AllCardsColumns.TABLE_ALL_CARDS,
					        AllCardsColumns.ARTIST + "=REPLACE(" + AllCardsColumns.ARTIST
					                + ", '" + comment + "', '')",
					        AllCardsColumns.ARTIST + " like " + "'%" + comment + "%'"));
				}

				// Correct doubled quotes in the expansion set columns
				for (String expansionSetColumn : ExpansionSetColumns.ALL_COLUMNS_TABLE) {
					// In SQL the literal '''''' is two quote characters and '''' is one, so this
					// turns doubled quotes into single ones: A''B becomes A'B. The pattern
					// '%''''%' selects only rows that contain a doubled quote.
					try {
						db.execSQL(String.format(
						        Locale.US,
						        UPDATE_STATEMENT,
						        ExpansionSetColumns.TABLE_EXPANSION_SETS,
						        expansionSetColumn + "=REPLACE(" + expansionSetColumn
						                + ", '''''', '''')",
						        expansionSetColumn + " like " + "'%''''%'"));
					} catch (Exception e) {
						// When the upgrade starts below 17, the NAME_JA to NAME_ZH_TW columns in
						// ALL_COLUMNS_TABLE are only added by the version-31 step further down.
						// Their updates therefore fail here, are logged, and the loop goes on with
						// the next column.
						UtilsLogger.debug(TAG, "There may be new columns here, be careful", e);
						// It may due to columns that has been added to ExpansionSetColumns but not to database
					}
				}

				// The set with NEW_CODE HVM gets DDL as both MWS and NEW_CODE, and the same code
				// moves in both card tables so their EXPANSION_SET values still match.
				db.execSQL(String.format(Locale.US, UPDATE_STATEMENT, ExpansionSetColumns.TABLE_EXPANSION_SETS,
				        "MWS='DDL', NEW_CODE='DDL'", "NEW_CODE = 'HVM'"));
				db.execSQL(String.format(Locale.US, UPDATE_STATEMENT, WishlistColumns.TABLE_WISHLIST,
				        WishlistColumns.EXPANSION_SET + "='DDL'", WishlistColumns.EXPANSION_SET + " = 'HVM'"));
				db.execSQL(String.format(Locale.US, UPDATE_STATEMENT, AllCardsColumns.TABLE_ALL_CARDS,
				        AllCardsColumns.EXPANSION_SET + "='DDL'", AllCardsColumns.EXPANSION_SET
				                + " = 'HVM'"));
				// Any failure while adding these three columns, for example a column that already
				// exists, is swallowed so the rest of the upgrade still runs.
				try {
					db.execSQL(String.format(Locale.US, ALTER_TABLE_ADD_COLUMN, WishlistColumns.TABLE_WISHLIST,
					        WishlistColumns.CARD_SHARK_PRICE + " REAL DEFAULT 0"));
					db.execSQL(String.format(Locale.US, ALTER_TABLE_ADD_COLUMN, WishlistColumns.TABLE_WISHLIST,
					        WishlistColumns.CARD_SHARK_FOIL_PRICE + " REAL DEFAULT 0"));
					db.execSQL(String.format(Locale.US, ALTER_TABLE_ADD_COLUMN, WishlistColumns.TABLE_WISHLIST,
					        WishlistColumns.CARD_SHARK_LINK + " TEXT"));
				} catch (Throwable t) {

				}
			}
			// Starts a separate loader with only the .005 creation file. With a one-element list,
			// processCSVInsertFile takes its artist-update branch. This method does not wait for
			// that loader: the statements below run at once in this method's transaction, while
			// the loader works on its own thread.
			if (oldVersion < ARTIST_FIX) {
				Context contextToUse = cardLoaderContext.get();
				if (contextToUse == null) {
					contextToUse = context;
				}
				new CardLoader(contextToUse, db, false).execute(FILE_FIRST_WITH_SHORT_ENTRY);
				db.execSQL(String.format(Locale.US, UPDATE_STATEMENT, ExpansionSetColumns.TABLE_EXPANSION_SETS,
				        ExpansionSetColumns.WIZARDS_IMAGE + "='m12'", ExpansionSetColumns.WIZARDS_IMAGE
				                + "= 'Magic 2012'"));
				db.execSQL(String.format(Locale.US, UPDATE_STATEMENT, ExpansionSetColumns.TABLE_EXPANSION_SETS,
				        ExpansionSetColumns.WIZARDS_IMAGE + "='cma'", ExpansionSetColumns.MWS + "= 'CMA'"));
				// Correct every weird artist name
				db.execSQL(String.format(Locale.US, UPDATE_STATEMENT, AllCardsColumns.TABLE_ALL_CARDS,
				        AllCardsColumns.ARTIST + "=''", AllCardsColumns.ARTIST + "= ');'"));
				// From here on, each statement rewrites one exact ARTIST value to another. A few
				// match on CARD_NAME instead, and two fold several variants at once through OR or
				// IN.
				db.execSQL(String.format(Locale.US, UPDATE_STATEMENT, AllCardsColumns.TABLE_ALL_CARDS,
				        AllCardsColumns.ARTIST + "='Anthony S. Waters'", AllCardsColumns.ARTIST
				                + "= 'Anthony S. Waters'')'"));
				db.execSQL(String.format(Locale.US, UPDATE_STATEMENT, AllCardsColumns.TABLE_ALL_CARDS,
				        AllCardsColumns.ARTIST + "='Chris Rahn'", AllCardsColumns.ARTIST + "= 'Chris Rahm'"));
				db.execSQL(String.format(Locale.US, UPDATE_STATEMENT, AllCardsColumns.TABLE_ALL_CARDS,
				        AllCardsColumns.ARTIST + "='Christopher Moeller'", AllCardsColumns.ARTIST
				                + "= 'Christopher Mueller'"));
				db.execSQL(String.format(Locale.US, UPDATE_STATEMENT, AllCardsColumns.TABLE_ALL_CARDS,
				        AllCardsColumns.ARTIST + "='Dan Scott'", AllCardsColumns.ARTIST + "= 'Dan Scottt'"));
				db.execSQL(String.format(Locale.US, UPDATE_STATEMENT, AllCardsColumns.TABLE_ALL_CARDS,
				        AllCardsColumns.ARTIST + "='Darrell Riche'", AllCardsColumns.ARTIST + "= 'Darrel Riche'"));
				db.execSQL(String.format(Locale.US, UPDATE_STATEMENT, AllCardsColumns.TABLE_ALL_CARDS,
				        AllCardsColumns.ARTIST + "='David Palumbo'", AllCardsColumns.ARTIST + "= 'David Paumbo'"));
				db.execSQL(String.format(Locale.US, UPDATE_STATEMENT, AllCardsColumns.TABLE_ALL_CARDS,
				        AllCardsColumns.ARTIST + "='Eric Velhagen'", AllCardsColumns.ARTIST + "= 'Eric Volhagen'"));
				// This and the other statements that match on CARD_NAME set ARTIST on every
				// all_cards row with that name, whatever its set.
				db.execSQL(String.format(Locale.US, UPDATE_STATEMENT, AllCardsColumns.TABLE_ALL_CARDS,
				        AllCardsColumns.ARTIST + "='Jason Felix'", AllCardsColumns.CARD_NAME
				                + "= 'Temple of Triumph'"));
				db.execSQL(String.format(Locale.US, UPDATE_STATEMENT, AllCardsColumns.TABLE_ALL_CARDS,
				        AllCardsColumns.ARTIST + "='Karl Kopinski'", AllCardsColumns.CARD_NAME
				                + "= 'Temple of Silence'"));
				db.execSQL(String.format(Locale.US, UPDATE_STATEMENT, AllCardsColumns.TABLE_ALL_CARDS,
				        AllCardsColumns.ARTIST + "='Kev Walker'", AllCardsColumns.ARTIST + "= 'Kev Walke'"));
				db.execSQL(String.format(Locale.US, UPDATE_STATEMENT, AllCardsColumns.TABLE_ALL_CARDS,
				        AllCardsColumns.ARTIST + "='Matt Stewart'", AllCardsColumns.ARTIST + "= 'Matt Steward'"));
				db.execSQL(String.format(Locale.US, UPDATE_STATEMENT, AllCardsColumns.TABLE_ALL_CARDS,
				        AllCardsColumns.ARTIST + "='Mike Bierek'", AllCardsColumns.CARD_NAME
				                + "= 'Temple of Abandon'"));
				db.execSQL(String.format(Locale.US, UPDATE_STATEMENT, AllCardsColumns.TABLE_ALL_CARDS,
				        AllCardsColumns.ARTIST + "='Nils Hamm'", AllCardsColumns.ARTIST + "= 'Nils Hanim'"));
				db.execSQL(String.format(Locale.US, UPDATE_STATEMENT, AllCardsColumns.TABLE_ALL_CARDS,
				        AllCardsColumns.ARTIST + "='Noah Bradley'", AllCardsColumns.CARD_NAME
				                + "= 'Temple of Mystery'"));
				db.execSQL(String.format(Locale.US, UPDATE_STATEMENT, AllCardsColumns.TABLE_ALL_CARDS,
				        AllCardsColumns.ARTIST + "='Peter Mohrbacher'", AllCardsColumns.ARTIST
				                + "= 'Peter Morbacher'"));
				db.execSQL(String.format(Locale.US, UPDATE_STATEMENT, AllCardsColumns.TABLE_ALL_CARDS,
				        AllCardsColumns.ARTIST + "='Raymond Swanland'", AllCardsColumns.ARTIST
				                + "= 'Raymand Swanland'"));
				db.execSQL(String.format(Locale.US, UPDATE_STATEMENT, AllCardsColumns.TABLE_ALL_CARDS,
				        AllCardsColumns.ARTIST + "='Raymond Swanland'", AllCardsColumns.CARD_NAME
				                + "= 'Temple of Deceit'"));
				db.execSQL(String.format(Locale.US, UPDATE_STATEMENT, AllCardsColumns.TABLE_ALL_CARDS,
				        AllCardsColumns.ARTIST + "='Richard Kane Ferguson'", AllCardsColumns.ARTIST
				                + "= 'Richard Kane-Ferguson'"));
				db.execSQL(String.format(Locale.US, UPDATE_STATEMENT, AllCardsColumns.TABLE_ALL_CARDS,
				        AllCardsColumns.ARTIST + "='rk post'", AllCardsColumns.ARTIST + "= 'Rk post'"));
				db.execSQL(String.format(Locale.US, UPDATE_STATEMENT, AllCardsColumns.TABLE_ALL_CARDS,
				        AllCardsColumns.ARTIST + "='Ryan Barger'", AllCardsColumns.ARTIST + "= 'Ryan Burger'"));
				db.execSQL(String.format(Locale.US, UPDATE_STATEMENT, AllCardsColumns.TABLE_ALL_CARDS,
				        AllCardsColumns.ARTIST + "='Scott M. Fischer'", AllCardsColumns.ARTIST
				                + "= 'Scott M. Fisher'"));
				db.execSQL(String.format(Locale.US, UPDATE_STATEMENT, AllCardsColumns.TABLE_ALL_CARDS,
				        AllCardsColumns.ARTIST + "='Trevor Claxton'", AllCardsColumns.ARTIST
				                + "= 'Jarreau Wimberley'"));
				db.execSQL(String.format(Locale.US, UPDATE_STATEMENT, AllCardsColumns.TABLE_ALL_CARDS,
				        AllCardsColumns.ARTIST + "='Sam Burley'", AllCardsColumns.ARTIST + "= 'Sam Burby'"));
				db.execSQL(String.format(Locale.US, UPDATE_STATEMENT, AllCardsColumns.TABLE_ALL_CARDS,
				        AllCardsColumns.ARTIST + "='Seb McKinnon'", AllCardsColumns.ARTIST + "= 'Seth McKinnon'"));
				db.execSQL(String.format(Locale.US, UPDATE_STATEMENT, AllCardsColumns.TABLE_ALL_CARDS,
				        AllCardsColumns.ARTIST + "='Shelly Wan'", AllCardsColumns.ARTIST + "= 'Shelley Wan'"));
				// The OR folds two spellings into one value in a single update; the last statement
				// of this block does the same with IN.
				db.execSQL(String.format(Locale.US, UPDATE_STATEMENT, AllCardsColumns.TABLE_ALL_CARDS,
				        AllCardsColumns.ARTIST + "='Slawomir Maniak'", AllCardsColumns.ARTIST
				                + "= 'Slavomir Maniak' OR " + AllCardsColumns.ARTIST + "='Slawomir Manlak'"));
				db.execSQL(String.format(Locale.US, UPDATE_STATEMENT, AllCardsColumns.TABLE_ALL_CARDS,
				        AllCardsColumns.ARTIST + "='Steve Argyle'", AllCardsColumns.ARTIST + "= 'Steve Agryle'"));
				db.execSQL(String.format(Locale.US, UPDATE_STATEMENT, AllCardsColumns.TABLE_ALL_CARDS,
				        AllCardsColumns.ARTIST + "='Svetlin Velinov'", AllCardsColumns.ARTIST
				                + "= 'Svetlin Vellinov'"));
				db.execSQL(String.format(Locale.US, UPDATE_STATEMENT, AllCardsColumns.TABLE_ALL_CARDS,
				        AllCardsColumns.ARTIST + "='Tyler Jacobson'", AllCardsColumns.ARTIST
				                + "= 'Tyler Jacobsen'"));
				db.execSQL(String.format(
				        Locale.US,
				        UPDATE_STATEMENT,
				        AllCardsColumns.TABLE_ALL_CARDS,
				        AllCardsColumns.ARTIST + "='Veronique Meignaud'",
				        AllCardsColumns.ARTIST + "= 'V\u00ef\u00bf\u00bdronique Meignaud'"));
				db.execSQL(String.format(Locale.US, UPDATE_STATEMENT, AllCardsColumns.TABLE_ALL_CARDS,
				        AllCardsColumns.ARTIST + "='Winona Nelson'", AllCardsColumns.ARTIST + "= 'Winomu Nelson'"));
				db.execSQL(String.format(Locale.US, UPDATE_STATEMENT, AllCardsColumns.TABLE_ALL_CARDS,
				        AllCardsColumns.ARTIST + "='Yeong-Hao Han'", AllCardsColumns.ARTIST
				                + " IN ('Yeong Hao-Han','Yeong-Hau Han')"));
			}
			// Adds two parallel CARDPLACE groups, suffixed 1 and 2, each with price, foil price,
			// language and id. The price columns default to 0.
			if (oldVersion < CARDPLACE_INTRODUCTION) {
				db.execSQL(String.format(Locale.US, ALTER_TABLE_ADD_COLUMN, WishlistColumns.TABLE_WISHLIST,
				        WishlistColumns.CARDPLACE_PRICE1 + " REAL DEFAULT 0"));
				db.execSQL(String.format(Locale.US, ALTER_TABLE_ADD_COLUMN, WishlistColumns.TABLE_WISHLIST,
				        WishlistColumns.CARDPLACE_FOIL_PRICE1 + " REAL DEFAULT 0"));
				db.execSQL(String.format(Locale.US, ALTER_TABLE_ADD_COLUMN, WishlistColumns.TABLE_WISHLIST,
				        WishlistColumns.CARDPLACE_LANGUAGE1 + " TEXT"));
				db.execSQL(String.format(Locale.US, ALTER_TABLE_ADD_COLUMN, WishlistColumns.TABLE_WISHLIST,
				        WishlistColumns.CARDPLACE_ID1 + " TEXT"));

				db.execSQL(String.format(Locale.US, ALTER_TABLE_ADD_COLUMN, WishlistColumns.TABLE_WISHLIST,
				        WishlistColumns.CARDPLACE_PRICE2 + " REAL DEFAULT 0"));
				db.execSQL(String.format(Locale.US, ALTER_TABLE_ADD_COLUMN, WishlistColumns.TABLE_WISHLIST,
				        WishlistColumns.CARDPLACE_FOIL_PRICE2 + " REAL DEFAULT 0"));
				db.execSQL(String.format(Locale.US, ALTER_TABLE_ADD_COLUMN, WishlistColumns.TABLE_WISHLIST,
				        WishlistColumns.CARDPLACE_LANGUAGE2 + " TEXT"));
				db.execSQL(String.format(Locale.US, ALTER_TABLE_ADD_COLUMN, WishlistColumns.TABLE_WISHLIST,
				        WishlistColumns.CARDPLACE_ID2 + " TEXT"));
			}
			// Renames two cards through correctCardName, which also updates their rules text and
			// the listed cards. It then rewrites artist names through correctArtistName and drops
			// the all_cards rows whose name is exactly Angelic.
			if (oldVersion < MILLENNIAL_FIX) {
				Map<String, String> replaceMap = new HashMap<String, String>();

				replaceMap.put("Millenial Gargoyle", "Millennial Gargoyle");
				replaceMap.put("Asphoedel Wanderer", "Asphodel Wanderer");

				correctCardName(replaceMap, db);

				replaceMap = new HashMap<String, String>();
				replaceMap.put("Franz Wohwinkel", "Franz Vohwinkel");
				replaceMap.put("JOCK", "Jock");
				replaceMap.put("Jean-Sebastien Rossbach", "Jean-S\u00ef\u00bf\u00bdbastien Rossbach");
				replaceMap.put("Naciej Kuciara", "Maciej Kuciara");
				replaceMap.put("Ryan Barget", "Ryan Barger");
				replaceMap.put("Veronique Meignaud", "V\u00ef\u00bf\u00bdronique Meignaud");
				replaceMap.put("Volkan baga", "Volkan Baga");
				replaceMap.put("William Murai", "Willian Murai");

				correctArtistName(replaceMap, db);

				db.execSQL(String.format(Locale.US, DELETE_STATEMENT, AllCardsColumns.TABLE_ALL_CARDS, AllCardsColumns.CARD_NAME + "='Angelic'"));
			}
			// The MKM average and sell prices are added as TEXT columns with no default.
			if (oldVersion < MKM_SELLS_ADITION) {
				db.execSQL(String.format(Locale.US, ALTER_TABLE_ADD_COLUMN, WishlistColumns.TABLE_WISHLIST,
				        WishlistColumns.MKM_AVG_PRICE + " TEXT"));
				db.execSQL(String.format(Locale.US, ALTER_TABLE_ADD_COLUMN, WishlistColumns.TABLE_WISHLIST,
				        WishlistColumns.MKM_SELL_PRICE + " TEXT"));
			}
			if (oldVersion < DECKMASTERS_FIX) {
				db.execSQL(String.format(
				        Locale.US,
				        UPDATE_STATEMENT,
				        ExpansionSetColumns.TABLE_EXPANSION_SETS,
				        ExpansionSetColumns.TCGP_DESCRIPTION + "='Deckmasters Garfield vs. Finkel'",
				        ExpansionSetColumns.MWS + "= 'DM'"));
			}
			// Adds MKM_LOW_EX_PRICE, then applies two card renames to all_cards and wishlist_cards
			// alike, so listed cards keep the exact names the catalogue uses.
			if (oldVersion < MKM_LOW_EX_FIX) {
				db.execSQL(String.format(Locale.US, ALTER_TABLE_ADD_COLUMN, WishlistColumns.TABLE_WISHLIST,
				        WishlistColumns.MKM_LOW_EX_PRICE + " TEXT"));

				db.execSQL(String.format(Locale.US, UPDATE_STATEMENT, AllCardsColumns.TABLE_ALL_CARDS,
				        AllCardsColumns.CARD_NAME + "='Prescient Chimera'", AllCardsColumns.CARD_NAME
				                + "= 'Priscient Chimera'"));
				db.execSQL(String.format(Locale.US, UPDATE_STATEMENT, WishlistColumns.TABLE_WISHLIST,
				        WishlistColumns.CARD_NAME + "='Prescient Chimera'", WishlistColumns.CARD_NAME
				                + "= 'Priscient Chimera'"));

				db.execSQL(String.format(Locale.US, UPDATE_STATEMENT, AllCardsColumns.TABLE_ALL_CARDS,
				        AllCardsColumns.CARD_NAME + "='Haazda Snare Squad'", AllCardsColumns.CARD_NAME
				                + "= 'Haazda Snare Guard'"));
				db.execSQL(String.format(Locale.US, UPDATE_STATEMENT, WishlistColumns.TABLE_WISHLIST,
				        WishlistColumns.CARD_NAME + "='Haazda Snare Squad'", WishlistColumns.CARD_NAME
				                + "= 'Haazda Snare Guard'"));
			}
			// For each listed code, the row whose NEW_CODE matches has 'vs.' and then 'Vs.'
			// replaced by 'vs' in TCGP_DESC. SQLite's REPLACE is case-sensitive, which is why
			// there are two passes. Example: A Vs. B becomes A vs B. When the same upgrade also
			// crosses 37, that later step turns ' vs ' into ' vs. '.
			if (oldVersion < DUEL_DECKS_FIX) {
				String[] duelDecksArray = new String[] { "JVV", "DDM", "DDL", "DDK", "DDJ", "DDI",
				        "DDF", "DDE", "DVD", "DDD", "DDC", "EVG", "JVC" };

				for (String duelDeckCode : duelDecksArray) {
					db.execSQL(String.format(
					        Locale.US,
					        UPDATE_STATEMENT,
					        ExpansionSetColumns.TABLE_EXPANSION_SETS,
					        ExpansionSetColumns.TCGP_DESCRIPTION + "=replace("
					                + ExpansionSetColumns.TCGP_DESCRIPTION + ",'vs.','vs')",
					        ExpansionSetColumns.NEW + " = '" + duelDeckCode + "'"));

					db.execSQL(String.format(
					        Locale.US,
					        UPDATE_STATEMENT,
					        ExpansionSetColumns.TABLE_EXPANSION_SETS,
					        ExpansionSetColumns.TCGP_DESCRIPTION + "=replace("
					                + ExpansionSetColumns.TCGP_DESCRIPTION + ",'Vs.','vs')",
					        ExpansionSetColumns.NEW + " = '" + duelDeckCode + "'"));
				}

				// Sets WIZARDS_IMAGE for DDL and renames one card in both card tables. It then
				// removes every all_cards row of the five listed set codes.
				db.execSQL(String.format(Locale.US, UPDATE_STATEMENT, ExpansionSetColumns.TABLE_EXPANSION_SETS,
				        ExpansionSetColumns.WIZARDS_IMAGE + "='ddl'", ExpansionSetColumns.NEW + " = 'DDL'"));

				db.execSQL(String.format(Locale.US, UPDATE_STATEMENT, AllCardsColumns.TABLE_ALL_CARDS,
				        AllCardsColumns.CARD_NAME + "='Elspeth, Knight-Errant'", AllCardsColumns.CARD_NAME
				                + "= 'Elspeth, Knight Errant'"));
				db.execSQL(String.format(Locale.US, UPDATE_STATEMENT, WishlistColumns.TABLE_WISHLIST,
				        WishlistColumns.CARD_NAME + "='Elspeth, Knight-Errant'", WishlistColumns.CARD_NAME
				                + "= 'Elspeth, Knight Errant'"));

				db.execSQL(String.format(Locale.US, DELETE_STATEMENT, AllCardsColumns.TABLE_ALL_CARDS,
				        AllCardsColumns.EXPANSION_SET + " IN ('JOU','CNS','M15','KTK','C14')"));
			}
			// Moves code JVV to DDM in all three tables through updateExpansionCode.
			if (oldVersion < JVV_FIX) {
				updateExpansionCode(db, "JVV", "DDM");
			}

			// Repeats the delete of the five set codes and then rewrites the stored comparator
			// class name.
			if (oldVersion < COMPARATOR_FIX) {
				db.execSQL(String.format(Locale.US, DELETE_STATEMENT, AllCardsColumns.TABLE_ALL_CARDS, AllCardsColumns.EXPANSION_SET + " IN ('JOU','CNS','M15','KTK','C14')"));

				// A missing preference reads as the empty default, so when no comparator name was
				// ever stored nothing is rewritten.
				String comparatorClassName = PreferenceUtils.getPreferenceString(MTGWishlist.getAppContext(),
				        KEY_COMPARATOR_CLASS_NAME,
				        "");

				// Map the stored comparator class name to its current package
				if (comparatorClassName.length() > 0) {
					// Each branch looks for the old package path followed by one comparator class,
					// and stores that class's current fully qualified name. Names already in the
					// current package do not contain this path, so they stay as they are, and so
					// do unknown names. Example: a value ending in
					// .wishlist.model.comparator.WishlistItemRarityComparator becomes
					// WishlistItemRarityComparator.class.getName().
					if (comparatorClassName.contains("wishlist.model.comparator.WishlistItemCardNameComparator")) {
						comparatorClassName = WishlistItemCardNameComparator.class.getName();
						PreferenceUtils.putPreferenceString(MTGWishlist.getAppContext(),
						        KEY_COMPARATOR_CLASS_NAME,
						        comparatorClassName);
					}
					else if(comparatorClassName.contains("wishlist.model.comparator.WishlistItemInsertTimeComparator")) {
						comparatorClassName = WishlistItemInsertTimeComparator.class.getName();
						PreferenceUtils.putPreferenceString(MTGWishlist.getAppContext(),
						        KEY_COMPARATOR_CLASS_NAME,
						        comparatorClassName);
					}
					
					else if(comparatorClassName.contains("wishlist.model.comparator.WishlistItemNotesComparator")) {
						comparatorClassName = WishlistItemNotesComparator.class.getName();
						PreferenceUtils.putPreferenceString(MTGWishlist.getAppContext(),
						        KEY_COMPARATOR_CLASS_NAME,
						        comparatorClassName);
					}
					
					else if(comparatorClassName.contains("wishlist.model.comparator.WishlistItemRarityComparator")) {
						comparatorClassName = WishlistItemRarityComparator.class.getName();
						PreferenceUtils.putPreferenceString(MTGWishlist.getAppContext(),
						        KEY_COMPARATOR_CLASS_NAME,
						        comparatorClassName);
					}
					
					else if(comparatorClassName.contains("wishlist.model.comparator.WishlistItemUpdateTimeComparator")) {
						comparatorClassName = WishlistItemUpdateTimeComparator.class.getName();
						PreferenceUtils.putPreferenceString(MTGWishlist.getAppContext(),
						        KEY_COMPARATOR_CLASS_NAME,
						        comparatorClassName);
					}
				}
			}

			// Removes the card rows of four set codes; KTK is not in this list.
			if (oldVersion < JOU_FIX) {
				db.execSQL(String.format(Locale.US, DELETE_STATEMENT, AllCardsColumns.TABLE_ALL_CARDS, AllCardsColumns.EXPANSION_SET + " IN ('JOU','CNS','M15','C14')"));
			}
			
			// Empties expansion_sets entirely, since 1=1 matches every row, and removes the DDN
			// cards. It then adds five localized set-name columns. Within this method, only the
			// upgrade_set assets loaded at the end can put set rows back.
			if(oldVersion < ASIAN_LANGS){
				db.execSQL(String.format(Locale.US, DELETE_STATEMENT, ExpansionSetColumns.TABLE_EXPANSION_SETS, "1=1"));
				db.execSQL(String.format(Locale.US, DELETE_STATEMENT, AllCardsColumns.TABLE_ALL_CARDS, AllCardsColumns.EXPANSION_SET + "='DDN'"));
				
				db.execSQL(String.format(Locale.US, ALTER_TABLE_ADD_COLUMN, ExpansionSetColumns.TABLE_EXPANSION_SETS,
		        		ExpansionSetColumns.NAME_JA + " TEXT"));
				db.execSQL(String.format(Locale.US, ALTER_TABLE_ADD_COLUMN, ExpansionSetColumns.TABLE_EXPANSION_SETS,
		        		ExpansionSetColumns.NAME_RU + " TEXT"));
				db.execSQL(String.format(Locale.US, ALTER_TABLE_ADD_COLUMN, ExpansionSetColumns.TABLE_EXPANSION_SETS,
		        		ExpansionSetColumns.NAME_KO + " TEXT"));
				db.execSQL(String.format(Locale.US, ALTER_TABLE_ADD_COLUMN, ExpansionSetColumns.TABLE_EXPANSION_SETS,
		        		ExpansionSetColumns.NAME_ZH + " TEXT"));
				db.execSQL(String.format(Locale.US, ALTER_TABLE_ADD_COLUMN, ExpansionSetColumns.TABLE_EXPANSION_SETS,
		        		ExpansionSetColumns.NAME_ZH_TW + " TEXT"));
			}
			
			// In every set row, ' vs ' with its surrounding spaces becomes ' vs. '. The spaces
			// keep words that merely contain vs untouched. Example: A vs B becomes A vs. B, while
			// A vs. B has no ' vs ' and stays the same.
			if(oldVersion < DUEL_DECKS_TCG_FIX){
				db.execSQL(String.format(
		        Locale.US,
		        UPDATE_STATEMENT,
		        ExpansionSetColumns.TABLE_EXPANSION_SETS,
		        ExpansionSetColumns.TCGP_DESCRIPTION + "=replace(" + ExpansionSetColumns.TCGP_DESCRIPTION
		                + ",' vs ',' vs. ')",
		        "1=1"));
			}
			
			// Moves card rows from set code DDA to DD3 and sets the MKM code of the REL set row.
			// The codes in expansion_sets and wishlist_cards are not changed here.
			if(oldVersion < DUEL_DECKS_ANTHOLOGY){
				db.execSQL(String.format(Locale.US, UPDATE_STATEMENT, AllCardsColumns.TABLE_ALL_CARDS,
		                AllCardsColumns.EXPANSION_SET + "='DD3'", AllCardsColumns.EXPANSION_SET
		                        + "= 'DDA'"));
				db.execSQL(String.format(
				        Locale.US,
				        UPDATE_STATEMENT,
				        ExpansionSetColumns.TABLE_EXPANSION_SETS,
				        ExpansionSetColumns.MKM_CODE + "='Release Promos'", ExpansionSetColumns.MWS
				                + "= 'REL'"));
			}
			/******
			 * Update from files section
			 */
			AssetManager assetManager = context.getAssets();
			// Sorting is needed because Arrays.binarySearch below gives undefined results on an
			// unsorted array.
			String[] files = assetManager.list("");
			Arrays.sort(files);

			List<String> fileList = new ArrayList<String>();

			// All set files, across every version, are gathered before any card file, so the
			// loader inserts new sets before the cards that name them.
			String[] upgradeFileNames = new String[] { UPGRADE_EXPANSION_SET_FILE, UPGRADE_FILE };

			for (String upgradeFileName : upgradeFileNames) {
				// Probes versions oldVersion up to newVersion-1. Example: from 30 to 39 it looks
				// up upgrade_set.csv.030 to upgrade_set.csv.038, then upgrade.csv.030 to
				// upgrade.csv.038, and keeps only those present in the assets, in that order.
				// Locale.UK keeps ASCII digits in the padded number.
				for (int i = oldVersion; i < newVersion; i++) {
					String fileName = String.format(Locale.UK, upgradeFileName
					        + CARD_LIST_COMPRESSION_EXTENSION, i);
					if (Arrays.binarySearch(files, fileName) >= 0) {
						fileList.add(fileName);
					}
				}
			}
			// When no asset matches, no loader starts and isRunning stays as it was.
			if (fileList.size() > 0) {
				Context contextToUse = cardLoaderContext.get();
				if (contextToUse == null) {
					contextToUse = context;
				}
				// isRunning makes close() wait. The files are then loaded by the loader in its own
				// transaction, begun from its worker thread.
				isRunning = true;
				new CardLoader(contextToUse, db, false).execute(fileList
				        .toArray(new String[fileList.size()]));
			}
			// Reached only when no step threw; it marks the first phase to be committed.
			db.setTransactionSuccessful();
		} catch (Exception e) {
			LoggerMTGWishlist.warning("Error upgrading db from " + oldVersion + " to " + newVersion, e);
			// Rethrown so the open that triggered the upgrade fails rather than returning a
			// half-migrated database. The finally block runs first and rolls back the transaction.
			throw new RuntimeException(e);
		} finally {
			// Ends the transaction on both paths: commits after setTransactionSuccessful and rolls
			// back otherwise. The integrity reset after it also runs on both paths.
			db.endTransaction();
			TCGWishlistPreferenceUtils.resetIntegrity(MTGWishlist.getAppContext());
		}
	}

	/**
	 * Adds the CHF columns to the wishlist table.
	 * 
	 * @param db the database
	 */
	private static void upgradeScript2(SQLiteDatabase db) {
		LoggerMTGWishlist.debug("Upgrading database 2");

		// Ten column definitions, each applied with its own ALTER TABLE. The price columns default
		// to 0, and the others are NULL on existing rows.
		String[] arrayCols = new String[] { "CHF_CARD_LINK TEXT", "CHF_CHEAP_PRICE REAL DEFAULT 0",
		        "CHF_CHEAP_CONDITION TEXT", "CHF_EXPENSIVE_PRICE REAL DEFAULT 0",
		        "CHF_EXPENSIVE_CONDITION TEXT", "CHF_FOIL_CARD_LINK TEXT",
		        "CHF_FOIL_CHEAP_PRICE REAL DEFAULT 0", "CHF_FOIL_CHEAP_CONDITION TEXT",
		        "CHF_FOIL_EXPENSIVE_PRICE REAL DEFAULT 0",
		        "CHF_FOIL_EXPENSIVE_CONDITION TEXT" };

		for (int i = 0; i < arrayCols.length; i++) {
			db.execSQL(String.format(ALTER_TABLE_ADD_COLUMN, WishlistColumns.TABLE_WISHLIST, arrayCols[i]));
		}
	}

	/**
	 * @return the fileFormat names of the files that will be processed to create or upgrade the database
	 */
	private static List<String> getFileFormatNames() {
		// The main card pattern comes before the reprint pattern, and getCreationScriptFileNames
		// keeps this order in the list it returns. Each entry is a format string with a %03d slot.
		List<String> fileFormat = new ArrayList<String>();
		fileFormat.add(CREATION_INSERT_FILE_NAME_WITHOUT_EXTENSION
		        + COMPRESSED_ASSET_EXTENSION
		        + CARD_LIST_COMPRESSION_EXTENSION);
		fileFormat.add(CREATION_INSERT_FILE_NAME_REPRINT_CARDS_WITHOUT_EXTENSION
		        + COMPRESSED_ASSET_EXTENSION
		        + CARD_LIST_COMPRESSION_EXTENSION);
		return fileFormat;
	}

	/**
	 * Returns all the file names that contain script creations for the db.
	 * 
	 * @return the file names that contain script creations for the db
	 * @throws IOException if the assets cannot be listed
	 */
	public static List<String> getCreationScriptFileNames() throws IOException {

		String[] files = MTGWishlist.getAppContext().getAssets().list("");

		// Sorting is required for the binarySearch lookups below.
		Arrays.sort(files);

		List<String> fileList = new ArrayList<String>();

		List<String> fileNamesToBeFormatted = getFileFormatNames();

		for (String fileNameToBeFormatted : fileNamesToBeFormatted) {
			// Numbers are probed from 1, and the loop stops at the first missing one, so the files
			// must be numbered without gaps. With .001, .002 and .004 present, only .001 and .002
			// are returned. The asset count is the upper bound, since no more files than that can
			// match.
			for (int i = 1; i <= files.length; i++) {
				String fileName = String.format(fileNameToBeFormatted, i);
				// Logs every probed name, including the first missing one that ends the loop.
				LoggerMTGWishlist.debug(fileName, null);
				if (Arrays.binarySearch(files, fileName) >= 0) {
					fileList.add(fileName);
				} else {
					break;
				}
			}
		}
		// Holds creation files only; onCreate puts the expansion-set file in front. The list is
		// empty when not even number 001 exists for either pattern.
		return fileList;
	}

	/**
	 * Builds and shows a horizontal dialog that cannot be cancelled. For creation it also sets a
	 * title, a message and a maximum equal to the count_cards resource, so progress values are
	 * card counts. It builds the same dialog as CardLoader.onPreExecute. Showing it can throw when
	 * the context cannot host a window, and nothing here catches that.
	 */
	protected ProgressDialog createProgressBar(Context context, boolean creation) {
		ProgressDialog bar = new ProgressDialog(context);

		if (creation) {
			bar.setTitle(context.getString(R.string.progressCreateDatabaseTitle));
			bar.setMessage(context.getString(R.string.progressCreateDatabaseMessage));
			bar.setIndeterminate(false);

			bar.setMax(MTGWishlist.getAppContext().getResources()
			        .getInteger(R.integer.count_cards));
		}
		bar.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		bar.setCancelable(false);
		bar.show();
		return bar;
	}

	/**
	 * Processes one asset file, choosing the kind of load by its name.
	 * 
	 * @param db the database
	 * @param fileName the asset file name
	 * @param filesLength the number of files being processed
	 * @return the count returned by the loader
	 */
	public static long processCSVInsertFile(SQLiteDatabase db, String fileName, int filesLength)
	        throws TCGWishlistException, IOException {
		// Stays 0 for reprint files and for any name that matches no branch.
		int executed = 0;
		LoggerMTGWishlist.debug("Opening file: " + fileName);
		CsvReaderInsertFile csv = null;

		// The order of the tests matters. The .005 name also starts with insert_all_cards, so its
		// artist branch must come first, and it is taken only when that file is the whole batch;
		// inside a creation batch the same name falls through to the full insert. The reprint test
		// must come before the insert_all_cards test, because reprint names start with that prefix
		// too.
		if (fileName.equals(FILE_FIRST_WITH_SHORT_ENTRY) && filesLength == 1) {
			csv = new CsvReaderInsertFile(MTGWishlist.getAppContext());
			executed += csv.executeUpdateArtistCardsFromCSV(
			        MTGWishlist.getAppContext().getAssets().open(fileName), db);
		}
		else if (fileName.startsWith(CREATION_INSERT_FILE_NAME_REPRINT_CARDS_WITHOUT_EXTENSION)) {
			// Reprint files are not loaded
		}
		else if (fileName.startsWith(CREATION_INSERT_FILE_NAME_WITHOUT_EXTENSION)
		        || fileName.startsWith(UPGRADE_FILE)) {
			// The numbered upgrade.csv card files take the same full-insert path as the creation
			// files.
			csv = new CsvReaderInsertFile(MTGWishlist.getAppContext());
			executed += csv.executeInsertFullCardsFromCSV(
			        MTGWishlist.getAppContext().getAssets().open(fileName), db);
		}
		else if (fileName.startsWith(INSERT_EXPANSION_SET_FILE) || 
						fileName.startsWith(UPGRADE_EXPANSION_SET_FILE)) {
			// Matches both the creation set file, by its exact name, and the numbered
			// upgrade_set.csv files by prefix.
			csv = new CsvReaderInsertFile(MTGWishlist.getAppContext());

			executed += csv.executeInsertExpansionSetsFromCSV(
					MTGWishlist.getAppContext().getAssets().open(fileName), db);
		}
		return executed;
	}

	
	/******************************************
	 * END POPULATE LIBRARY METHODS *
	 ******************************************/
	private void correctCardName(Map<String, String> replaceMap, SQLiteDatabase db) {
		// Renames cards from an old name to a new one. In all_cards, rows whose CARD_NAME equals
		// the old name exactly get the old text replaced by the new in both CARD_NAME and TEXT; in
		// wishlist_cards, rows with that name get the new name. Both statements are compiled once
		// and rebound for each map entry, and an empty map runs no update.
		SQLiteStatement statementAllCards = null;
		SQLiteStatement statementWishlistCards = null;
		try {
			statementAllCards = db.compileStatement(String.format(
					Locale.US,
					UPDATE_STATEMENT,
					AllCardsColumns.TABLE_ALL_CARDS,
					AllCardsColumns.CARD_NAME + "=REPLACE(" + AllCardsColumns.CARD_NAME + ", ?, ?), "
					        + AllCardsColumns.TEXT + "=REPLACE(" + AllCardsColumns.TEXT + ", ?, ?)",
					AllCardsColumns.CARD_NAME + " = ?"));
			statementWishlistCards = db.compileStatement(String.format(
					Locale.US,
					UPDATE_STATEMENT,
					WishlistColumns.TABLE_WISHLIST,
					WishlistColumns.CARD_NAME + "=REPLACE(" + WishlistColumns.CARD_NAME + ", ?, ?)",
					WishlistColumns.CARD_NAME + " = ?"));
			for (String toBeReplacedStr : replaceMap.keySet()) {
				String replaceStr = replaceMap.get(toBeReplacedStr);

				// Parameters bind in the order they appear: 1 and 2 feed the CARD_NAME REPLACE, 3
				// and 4 the TEXT REPLACE, and 5 the WHERE. Example: a row named exactly Old Name
				// gets New Name and every Old Name in its own TEXT rewritten; the text of other
				// cards stays as it is.
				statementAllCards.bindString(1, toBeReplacedStr);
				statementAllCards.bindString(2, replaceStr);
				statementAllCards.bindString(3, toBeReplacedStr);
				statementAllCards.bindString(4, replaceStr);
				statementAllCards.bindString(5, toBeReplacedStr);
				// executeUpdateDelete is used when CompatibilityUtils reports it available, and
				// execute is the fallback. The count of changed rows is not used either way.
				if (CompatibilityUtils.isUpdateOrDeleteAvailable()) {
					statementAllCards.executeUpdateDelete();
				} else {
					statementAllCards.execute();
				}
				// Rebinding replaces the previous entry's values, which is what lets the compiled
				// statement be reused for every entry.
				statementWishlistCards.bindString(1, toBeReplacedStr);
				statementWishlistCards.bindString(2, replaceStr);
				statementWishlistCards.bindString(3, toBeReplacedStr);
				if (CompatibilityUtils.isUpdateOrDeleteAvailable()) {
					statementWishlistCards.executeUpdateDelete();
				} else {
					statementWishlistCards.execute();
				}
			}
		} finally {
			// Both statements are released even when an update throws. The exception still
			// propagates to onUpgrade, which rolls back.
			IOUtils.closeSilently(statementAllCards);
			IOUtils.closeSilently(statementWishlistCards);
		}
	}
	
	private void correctArtistName(Map<String, String> replaceMap, SQLiteDatabase db) {
		// Sets ARTIST to the new value on rows whose ARTIST equals the old one exactly. HashMap
		// iteration order is unspecified, so if one entry's new value were another entry's old
		// value, the result would depend on that order.
		SQLiteStatement statement = null;
		try {
			statement = db.compileStatement(String.format(
					Locale.US,
					UPDATE_STATEMENT,
					AllCardsColumns.TABLE_ALL_CARDS,
					AllCardsColumns.ARTIST + "=?",
					AllCardsColumns.ARTIST + "= ?"));

			for (String toBeReplacedStr : replaceMap.keySet()) {
				String replaceStr = replaceMap.get(toBeReplacedStr);

				// Parameter 1 is the SET value and parameter 2 the WHERE value, in the order they
				// appear in the SQL.
				statement.bindString(1, replaceStr);
				statement.bindString(2, toBeReplacedStr);
				if (CompatibilityUtils.isUpdateOrDeleteAvailable()) {
					statement.executeUpdateDelete();
				} else {
					statement.execute();
				}
			}
		} finally {
			IOUtils.closeSilently(statement);
		}
	}
	
	/**
	 * Logs and then defers to the framework, whose default onDowngrade throws, so opening a file
	 * written with a higher version fails. The method exists only from API 11, as the TargetApi
	 * annotation records.
	 */
	@Override
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		LoggerMTGWishlist.debug("Downgrading from " + oldVersion + " to " + newVersion);
		super.onDowngrade(db, oldVersion, newVersion);
	}

	/**
	 * Loads a list of asset files into the database off the main thread. onPreExecute shows a
	 * dialog, doInBackground runs runCreationScripts, onProgressUpdate moves the bar to the
	 * running row total, and onPostExecute dismisses it, notifies the host and carries out a
	 * pending close. Parameters are file names, progress values are counts as strings, and the
	 * result is unused. The creation flag picks the dialog texts and whether a failure deletes the
	 * database.
	 */
	class CardLoader extends AsyncTask<String, String, String> {
		/**
		 * Read once for each task from the count_cards resource, and used as the dialog maximum
		 * for a creation load.
		 */
		private int total = MTGWishlist.getAppContext().getResources()
		        .getInteger(R.integer.count_cards);
		private Context context;
		private SQLiteDatabase db;
		private boolean creation;
		private ProgressDialog bar;
		/**
		 * Taken at construction, so the times reported by runCreationScripts include any wait
		 * before the task actually starts.
		 */
		private long startTime;

		public CardLoader(Context context, SQLiteDatabase db, boolean creation) {
			this.context = context;
			this.db = db;
			this.creation = creation;
			this.startTime = new Date().getTime();
		}
		
		/**
		 * Replaces the dialog and cancels the previous one first. An error from that cancel is
		 * only logged, so the new dialog is still stored.
		 */
		protected void setProgressBar(ProgressDialog bar){
			try {
				if(this.bar != null){
					this.bar.cancel();
				}
			} catch (Exception e) {
				LoggerMTGWishlist.debug("SetProgressBar error: " + e, e);
			}
			this.bar = bar;
		}
		
		/**
		 * Runs from execute before the background work. The dialog is built on the loader's
		 * context; when that context cannot host a window, show() throws BadTokenException, which
		 * is logged, and loading goes on without a visible dialog. isRunning is set after the try,
		 * so it holds whatever happened to the dialog.
		 */
		@Override
		public void onPreExecute() {
			super.onPreExecute();
			try {
				 LoggerMTGWishlist.debug("onPreExecute: " +
						 context.getClass().getName());
				// Even if show() fails below, bar keeps this dialog, so onProgressUpdate will try
				// to show it again.
				bar = new ProgressDialog(context);
				if (creation) {
					bar.setTitle(context.getString(R.string.progressCreateDatabaseTitle));
					bar.setMessage(context.getString(R.string.progressCreateDatabaseMessage));
					bar.setIndeterminate(false);
					bar.setMax(total);
				}
				bar.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
				bar.setCancelable(false);
				bar.show();
			}
			catch(IllegalStateException e){
				LoggerMTGWishlist.debug("IllegalStateException Error onCreationDBPreExectue: "
						+ e.getMessage(), e);
			}
			catch(WindowManager.BadTokenException e){
				LoggerMTGWishlist.warning("BadTokenException Error onCreationDBPreExectue: "
						+ e.getMessage(), e);
			}
			catch (Exception e) {
				LoggerMTGWishlist.error("Error onCreationDBPreExectue: " + e.getMessage(), e);
			}
			isRunning = true;
		}

		/**
		 * Runs on a worker thread. All loading and its transaction happen in runCreationScripts,
		 * and the null result is ignored.
		 */
		@Override
		protected String doInBackground(String... scriptFileNames) {
			runCreationScripts(db, scriptFileNames);
			return null;
		}

		/**
		 * progress[0] is the cumulative row count. If the dialog is hidden or failed to show
		 * earlier, another show is attempted at each update. Errors are logged and never stop the
		 * load.
		 */
		@Override
		protected void onProgressUpdate(String... progress) {
			try {
				LoggerMTGWishlist.debug("onProgressUpdate: " +
						 context.getClass().getName()
						 + " bar!=null " + bar
						 + " progress: " + progress[0]);
				if (bar != null) {
					// Example: after two files that added 1200 and 800 rows, the value set here is
					// 2000.
					bar.setProgress(Integer.parseInt(progress[0]));
					if(!bar.isShowing()){
						bar.show();
					}
				}
			}catch(IllegalStateException e){
				LoggerMTGWishlist.debug("IllegalStateException Error onCreationDBPreExectue: "
						+ e.getMessage(), e);
			}
			catch(WindowManager.BadTokenException e){
				LoggerMTGWishlist.warning("BadTokenException Error onCreationDBPreExectue: "
						+ e.getMessage(), e);
			}
			catch (Exception e) {
				LoggerMTGWishlist.error("Error onCreationDBPreExectue: " + e.getMessage(), e);
			}
		}

		/**
		 * Runs once the background work ends, whether or not it succeeded, since
		 * runCreationScripts catches every error itself.
		 */
		@Override
		protected void onPostExecute(String unused) {
			LoggerMTGWishlist.debug("onPostExecute");
			try {
				if (bar != null && bar.isShowing()) {
					try {
						bar.dismiss();
					} catch (Exception e) {
						LoggerMTGWishlist.warning("Error dismissing creationDialog", e);
					}
				}
				
				// A host that implements ProgressBarCreateDB is told the load has ended; other
				// contexts get no callback.
				if(context instanceof ProgressBarCreateDB){
					((ProgressBarCreateDB)context).onCreateDBFinished();
				}
				
				// isRunning is cleared before the pending close, so any close() that comes after
				// this goes straight to the superclass.
				isRunning = false;
				if(isToClose){
					// Closes the database handle this task loaded into, which close() had left
					// open while the load ran.
					IOUtils.closeSilently(db);
				}
			} catch (IllegalStateException e) {
				LoggerMTGWishlist.debug(
						"IllegalStateException Error onCreationDBPreExectue: "
								+ e.getMessage(), e);
			} catch(WindowManager.BadTokenException e){
				LoggerMTGWishlist.warning("BadTokenException Error onCreationDBPreExectue: "
						+ e.getMessage(), e);
			}catch (Exception e) {
				LoggerMTGWishlist
						.error("Error onCreationDBPreExectue: "
								+ e.getMessage(), e);
			}
		}

		/**
		 * A cancelled creation removes the database: the handle is closed and the file at its path
		 * is deleted, so the next open builds it again through onCreate. A cancelled upgrade keeps
		 * the file.
		 */
		@Override
		protected void onCancelled() {
			LoggerMTGWishlist.warning("Card Load canceled");
			try {
				if (creation) {
					IOUtils.closeSilently(db);
					deleteDatabase(db);
				}
			} catch (IllegalStateException e) {
				LoggerMTGWishlist.debug(
						"IllegalStateException Error onCreationDBPreExectue: "
								+ e.getMessage(), e);
			} catch(WindowManager.BadTokenException e){
				LoggerMTGWishlist.warning("BadTokenException Error onCreationDBPreExectue: "
						+ e.getMessage(), e);
			}catch (Exception e) {
				LoggerMTGWishlist
						.error("Error onCreationDBPreExectue: "
								+ e.getMessage(), e);
			}
		}

		/**
		 * Loads every file in one transaction and sums the rows each one reports. A failure on any
		 * file except the single name tested below ends the loop, rolls back every file of the
		 * batch and, for creation, deletes the database file so the next open starts over; the
		 * error is only logged. Example: with files A, B and C where B fails, no rows from A or B
		 * remain.
		 */
		private synchronized void runCreationScripts(SQLiteDatabase db, String... fileNames) {
			try {
				Date date = new Date();

				try {
					db.beginTransaction();
					int executed = 0;
					for (String fileName : fileNames) {
						LoggerMTGWishlist.debug("Opening file: " + fileName);
						try {
							// filesLength lets processCSVInsertFile tell the one-file artist
							// update apart from the same file inside a creation batch.
							executed += CardListOpenHelper.processCSVInsertFile(db, fileName, fileNames.length);
						} catch (Exception e) {
							// An error on this one name is dropped, and the loop moves on to the
							// next file.
							if(! fileName.equals("upgrade_set.csv.022")){		
								throw e;
							}
						}
						try {
							// Progress and timing are sent after each file, and their errors are
							// caught here so they cannot end the load. The time sent is
							// milliseconds since the task was built, labelled creation or upgrade
							// and tagged with the database version.
							publishProgress(Integer.toString(executed));
							long millis = new Date().getTime() - startTime;
							LoggerMTGWishlist.debug("DB Execution millis: " + millis);
							GoogleAnalyticsUtils.trackTime(context,
									"card_loader", (creation ? "creation" : "upgrade"), Integer.toString(db.getVersion()), millis);
						} catch (Exception e) {
							LoggerMTGWishlist.error("Error publishing progress on CardLoader", e);
						}
					}
					// Reached only after every file was processed. Without it, endTransaction in
					// the finally block discards every insert.
					db.setTransactionSuccessful();
				} catch (Exception e) {
					// Any failure during a creation load deletes the database file by name. The next
					// open starts again from onCreate.
					LoggerMTGWishlist.error("Error creating database", e);
					// Only a creation failure deletes the file. After an upgrade failure, the
					// changes committed by onUpgrade stay, and only this batch is lost.
					if (creation) {
						MTGWishlist.getAppContext().deleteDatabase(DATABASE_NAME);
					}
				} finally {
					db.endTransaction();
				}
				// Debug builds log the start and end times and the elapsed whole seconds. Integer
				// division drops the remainder, so 2750 ms logs as 2.
				if (MTGWishlist.isDebug()) {
					Date dateEnd = new Date();

					DateFormat fd = DateFormat.getInstance();

					Calendar c = Calendar.getInstance();

					fd.setCalendar(c);
					LoggerMTGWishlist.debug("dates: " + fd.format(date) + "--"
					        + fd.format(dateEnd));
					LoggerMTGWishlist.debug("dates (seconds): "
					        + Long.toString((dateEnd.getTime() - date.getTime()) / 1000));
				}
			} catch (Exception e) {
				// These outer handlers keep any error, including an Error thrown during the load,
				// from escaping the worker thread.
				LoggerMTGWishlist.error(e);
			} catch (Throwable t) {
				LoggerMTGWishlist.error("Throwable catched", t);
			}
		}
	}


	/***************************
	 * BEGIN TABLE METHODS *
	 ***************************/

	public static final class ExpansionSetColumns implements BaseColumns {
		/**
		 * Column names and CREATE statement of expansion_sets, one row per set. The CREATE expands
		 * to create table expansion_sets (_id integer primary key autoincrement, MWS TEXT,
		 * NEW_CODE TEXT, ..., UNIQUE(MWS) ON CONFLICT FAIL, UNIQUE(NEW_CODE) ON CONFLICT FAIL,
		 * UNIQUE(SET_ORDER) ON CONFLICT FAIL);. A row that repeats any of these three values makes
		 * its statement fail.
		 */
		public static final String TABLE_EXPANSION_SETS = "expansion_sets";

		/**
		 * The set code that all_cards.EXPANSION_SET refers to. It is unique, and
		 * updateExpansionCode rewrites it together with NEW_CODE.
		 */
		public static final String MWS = "MWS";
		public static final String NEW = "NEW_CODE";
		public static final String BB_DESCRIPTION = "BB_DESC";
		public static final String WIZARDS_IMAGE = "WIZARDS_IMAGE";
		public static final String TCGP_DESCRIPTION = "TCGP_DESC";
		public static final String MKM_CODE = "MKM_CODE";

		public static final String NAME_EN = "EXPANSION_NAME_EN";
		public static final String NAME_ES = "EXPANSION_NAME_ES";
		public static final String NAME_DE = "EXPANSION_NAME_DE";
		public static final String NAME_FR = "EXPANSION_NAME_FR";
		public static final String NAME_IT = "EXPANSION_NAME_IT";
		public static final String NAME_PT = "EXPANSION_NAME_PT";
		
		/**
		 * Added to existing databases by the version-31 step and written directly into the CREATE
		 * for new ones.
		 */
		public static final String NAME_JA = "EXPANSION_NAME_JA";
		public static final String NAME_RU = "EXPANSION_NAME_RU";
		public static final String NAME_KO = "EXPANSION_NAME_KO";
		public static final String NAME_ZH = "EXPANSION_NAME_ZH";
		public static final String NAME_ZH_TW = "EXPANSION_NAME_ZH_TW";

		public static final String MOTL_CODE = "MOTL_CODE";
		/**
		 * Integer columns that default to 0 when added by the version-6 step; the CREATE gives
		 * them no default.
		 */
		public static final String BB_CATEGORY_ID = "BB_CATEGORY_ID";
		public static final String BB_CATEGORY_ID_FOIL = "BB_CATEGORY_ID_FOIL";
		/**
		 * SET_ORDER is an INTEGER column that must be unique across sets.
		 */
		public static final String ORDER = "SET_ORDER";

		/**
		 * The order here is independent of the CREATE statement. The version-17 step loops over
		 * this array, so the update for a column listed here but not yet in the table fails and is
		 * skipped.
		 */
		public static final String[] ALL_COLUMNS_TABLE = new String[] { _ID, MWS, BB_DESCRIPTION,
		        NEW, WIZARDS_IMAGE, TCGP_DESCRIPTION, NAME_ES, NAME_IT, NAME_EN, NAME_PT, NAME_FR,
		        NAME_DE, MKM_CODE, MOTL_CODE, ORDER, BB_CATEGORY_ID, BB_CATEGORY_ID_FOIL, NAME_JA,
		        NAME_RU, NAME_KO, NAME_ZH, NAME_ZH_TW};

		/** * CREATION OF THE TABLE ** */
		protected static final String EXPANSION_TABLE_CREATE = String.format(CREATE_STATEMENT,
		        TABLE_EXPANSION_SETS)
		        + _ID
		        + INTEGER_PRIMARY_KEY_AUTOINCREMENT_COMMA
		        + MWS
		        + SINGLE_SPACE
		        + STRING_TYPE
		        + COMMA
		        + NEW
		        + SINGLE_SPACE
		        + STRING_TYPE
		        + COMMA
		        + BB_DESCRIPTION
		        + SINGLE_SPACE
		        + STRING_TYPE
		        + COMMA
		        + WIZARDS_IMAGE
		        + SINGLE_SPACE
		        + STRING_TYPE
		        + COMMA
		        + TCGP_DESCRIPTION
		        + SINGLE_SPACE
		        + STRING_TYPE
		        + COMMA
		        + NAME_ES
		        + SINGLE_SPACE
		        + STRING_TYPE
		        + COMMA
		        + NAME_IT
		        + SINGLE_SPACE
		        + STRING_TYPE
		        + COMMA
		        + NAME_EN
		        + SINGLE_SPACE
		        + STRING_TYPE
		        + COMMA
		        + NAME_FR
		        + SINGLE_SPACE
		        + STRING_TYPE
		        + COMMA
		        + NAME_DE
		        + SINGLE_SPACE
		        + STRING_TYPE
		        + COMMA
		        + NAME_PT
		        + SINGLE_SPACE
		        + STRING_TYPE
		        + COMMA
		        + MKM_CODE
		        + SINGLE_SPACE
		        + STRING_TYPE
		        + COMMA
		        + MOTL_CODE
		        + SINGLE_SPACE
		        + STRING_TYPE
		        + COMMA
		        + ORDER
		        + SINGLE_SPACE
		        + INTEGER_TYPE
		        + COMMA
		        + BB_CATEGORY_ID
		        + SINGLE_SPACE
		        + INTEGER_TYPE
		        + COMMA
		        + BB_CATEGORY_ID_FOIL
		        + SINGLE_SPACE
		        + INTEGER_TYPE
		        + COMMA
		        + NAME_JA
		        + SINGLE_SPACE
		        + STRING_TYPE
		        + COMMA
		        + NAME_RU
		        + SINGLE_SPACE
		        + STRING_TYPE
		        + COMMA
		        + NAME_KO
		        + SINGLE_SPACE
		        + STRING_TYPE
		        + COMMA
		        + NAME_ZH
		        + SINGLE_SPACE
		        + STRING_TYPE
		        + COMMA
		        + NAME_ZH_TW
		        + SINGLE_SPACE
		        + STRING_TYPE
		        + COMMA
		        + UNIQUE
		        + LEFT_PARENTESIS
		        + MWS
		        + RIGHT_PARENTESIS + " ON CONFLICT FAIL,"
		        + UNIQUE
		        + LEFT_PARENTESIS
		        + NEW
		        + RIGHT_PARENTESIS + " ON CONFLICT FAIL,"
		        + UNIQUE
		        + LEFT_PARENTESIS
		        + ORDER
		        + RIGHT_PARENTESIS + " ON CONFLICT FAIL"
		        + RIGHT_PARENTESIS + END_SENTENCE;
	}

	public static final class AllCardsColumns implements BaseColumns {
		/**
		 * all_cards holds one row per card and set. The CREATE gives CARD_NAME NOCASE collation, a
		 * foreign key from EXPANSION_SET to expansion_sets.MWS, and UNIQUE(CARD_NAME,
		 * EXPANSION_SET). Because of the collation, names that differ only in ASCII case count as
		 * duplicates within one set. The separate card_name_index also uses NOCASE.
		 */
		public static final String TABLE_ALL_CARDS = "all_cards";

		public static final String CARD_NAME = "CARD_NAME";
		public static final String EXPANSION_SET = "EXPANSION_SET";
		public static final String RARITY = "RARITY";
		public static final String COLOR = "COLOR";
		public static final String COST = "COST";
		public static final String PT = "PT";
		/**
		 * Rules text; correctCardName rewrites the old card name inside it together with
		 * CARD_NAME.
		 */
		public static final String TEXT = "TEXT";
		public static final String TYPE = "TYPE";
		/**
		 * Most upgrade-time data corrections match exact values of this column.
		 */
		public static final String ARTIST = "ARTIST";

		/**
		 * Column list returned by getCardHolderAllColumns, with _ID first.
		 */
		public static final String[] ALL_COLUMNS_TABLE = new String[] { _ID, CARD_NAME,
		        EXPANSION_SET, RARITY, COLOR, COST, PT, TEXT, TYPE, ARTIST };

		/** * CREATION OF THE TABLE ** */
		protected static final String ALL_CARDS_TABLE_CREATE = String.format(CREATE_STATEMENT,
		        TABLE_ALL_CARDS)
		        + _ID
		        + INTEGER_PRIMARY_KEY_AUTOINCREMENT_COMMA
		        + CARD_NAME
		        + SINGLE_SPACE
		        + STRING_TYPE
		        + SINGLE_SPACE
		        + COLLATE_NOCASE
		        + COMMA
		        + EXPANSION_SET
		        + SINGLE_SPACE + STRING_TYPE
		        + COMMA
		        + RARITY
		        + SINGLE_SPACE + STRING_TYPE + COMMA + COLOR + SINGLE_SPACE + STRING_TYPE + COMMA
		        + COST
		        + SINGLE_SPACE + STRING_TYPE + COMMA + PT + SINGLE_SPACE + STRING_TYPE + COMMA
		        + TYPE
		        + SINGLE_SPACE
		        + STRING_TYPE + COMMA + TEXT + SINGLE_SPACE + STRING_TYPE + COMMA + ARTIST
		        + SINGLE_SPACE + STRING_TYPE + COMMA
		        + " FOREIGN KEY "
		        + LEFT_PARENTESIS
		        + EXPANSION_SET
		        + RIGHT_PARENTESIS + " REFERENCES " + ExpansionSetColumns.TABLE_EXPANSION_SETS
		        + " "
		        + LEFT_PARENTESIS
		        + ExpansionSetColumns.MWS + RIGHT_PARENTESIS + "," +
		        UNIQUE + LEFT_PARENTESIS + CARD_NAME + " , "
		        + EXPANSION_SET + RIGHT_PARENTESIS + RIGHT_PARENTESIS + END_SENTENCE;
	}

	/**
	 * Columns of the wishlist cards table.
	 * 
	 */
	public static final class WishlistColumns implements BaseColumns {
		/**
		 * wishlist_cards holds the user's listed cards: the chosen card, set, quantity, condition
		 * and flags, plus price, stock and link columns for each source.
		 */
		public static final String TABLE_WISHLIST = "wishlist_cards";
		
		/**
		 * The rename steps in onUpgrade rewrite this column and all_cards.CARD_NAME with the same
		 * values.
		 */
		public static final String CARD_NAME = "CARD_NAME";
		/**
		 * Defaults to 1 in the CREATE.
		 */
		public static final String QUANTITY = "QUANTITY";
		public static final String RARITY = "RARITY";
		public static final String VALUE = "VALUE";
		public static final String NOTES = "NOTES";
		public static final String EXPANSION_SET = "EXPANSION_SET";
		public static final String BB_PRICE = "BB_PRICE";
		public static final String BB_STOCK = "BB_STOCK";
		public static final String BB_PRODUCT_ID = "BB_PRODUCT_ID";
		public static final String BB_FOIL_PRICE = "BB_FOIL_PRICE";
		public static final String BB_FOIL_STOCK = "BB_FOIL_STOCK";
		public static final String TCGP_LOW_PRICE = "TCGP_LOW_PRICE";
		public static final String TCGP_AVG_PRICE = "TCGP_AVG_PRICE";
		public static final String TCGP_AVG_FOIL_PRICE = "TCGP_AVG_FOIL_PRICE";
		public static final String TCGP_HIGH_PRICE = "TCGP_HIGH_PRICE";
		public static final String TCGP_ID = "TCGP_ID";
		public static final String TCGP_LINK = "TCGP_LINK";
		public static final String DT_ID = "DT_ID";
		public static final String DT_AVG_PRICE_STANDARD_JAKORU = "DT_AVG_PRICE_STANDARD_JAKORU";
		public static final String DT_LOW_PRICE_STANDARD_JAKORU = "DT_LOW_PRICE_STANDARD_JAKORU";
		public static final String DT_AVG_PRICE_STANDARD = "DT_AVG_PRICE_STANDARD";
		public static final String DT_LOW_PRICE_STANDARD = "DT_LOW_PRICE_STANDARD";
		public static final String DT_AVG_PRICE_STANDARD_JAKORU_FOIL = "DT_AVG_PRICE_STANDARD_JAKORU_FOIL";
		public static final String DT_LOW_PRICE_STANDARD_JAKORU_FOIL = "DT_LOW_PRICE_STANDARD_JAKORU_FOIL";
		public static final String DT_AVG_PRICE_STANDARD_FOIL = "DT_AVG_PRICE_STANDARD_FOIL";
		public static final String DT_LOW_PRICE_STANDARD_FOIL = "DT_LOW_PRICE_STANDARD_FOIL";
		public static final String DT_CARD_LINK = "DT_CARD_LINK";
		public static final String MKM_PRICE = "MKM_PRICE";
		public static final String MKM_SELL_PRICE = "MKM_SELL_PRICE";
		public static final String MKM_AVG_PRICE = "MKM_AVG_PRICE";
		public static final String MKM_LOW_EX_PRICE = "MKM_LOW_EX_PRICE";
		public static final String MKM_ESTIMATED_PRICE = "MKM_ESTIMATED_PRICE";
		public static final String MKM_FOIL_PRICE = "MKM_FOIL_PRICE";
		public static final String MKM_FOIL_ESTIMATED_PRICE = "MKM_FOIL_ESTIMATED_PRICE";
		public static final String MOTL_PRICE = "MOTL_PRICE";
		public static final String MOTL_STDEV = "MOTL_STDEV";
		public static final String MOTL_AVG = "MOTL_AVG";
		public static final String MOTL_HIGH = "MOTL_HIGH";
		public static final String MOTL_LOW = "MOTL_LOW";
		public static final String MOTL_CHANGE = "MOTL_CHANGE";
		/**
		 * Named FOIL in SQL, with default 0.
		 */
		public static final String FOIL_FLAG = "FOIL";
		public static final String CONDITION = "CONDITION";
		public static final String SIGNED = "SIGNED";
		public static final String ALTERED = "ALTERED";
		public static final String CARD_NAME_ES = "CARD_NAME_ES";
		public static final String CARD_NAME_DE = "CARD_NAME_DE";
		public static final String CARD_NAME_FR = "CARD_NAME_FR";
		public static final String CARD_NAME_IT = "CARD_NAME_IT";
		public static final String CARD_NAME_PT = "CARD_NAME_PT";
		public static final String CARD_NAME_RU = "CARD_NAME_RU";
		public static final String CARD_NAME_JA = "CARD_NAME_JA";
		public static final String CARD_NAME_ZH = "CARD_NAME_ZH";
		public static final String CARD_IMAGE_LINK = "CARD_IMAGE_LINK";
		public static final String INSERTION_DATE = "INSERTION_DATE";
		public static final String UPDATE_DATE = "UPDATE_DATE";
		public static final String CHF_CARD_LINK = "CHF_CARD_LINK";
		public static final String CHF_CHEAP_PRICE = "CHF_CHEAP_PRICE";
		public static final String CHF_CHEAP_CONDITION = "CHF_CHEAP_CONDITION";
		public static final String CHF_EXPENSIVE_PRICE = "CHF_EXPENSIVE_PRICE";
		public static final String CHF_EXPENSIVE_CONDITION = "CHF_EXPENSIVE_CONDITION";
		public static final String CHF_FOIL_CARD_LINK = "CHF_FOIL_CARD_LINK";
		public static final String CHF_FOIL_CHEAP_PRICE = "CHF_FOIL_CHEAP_PRICE";
		public static final String CHF_FOIL_CHEAP_CONDITION = "CHF_FOIL_CHEAP_CONDITION";
		public static final String CHF_FOIL_EXPENSIVE_PRICE = "CHF_FOIL_EXPENSIVE_PRICE";
		public static final String CHF_FOIL_EXPENSIVE_CONDITION = "CHF_FOIL_EXPENSIVE_CONDITION";
		public static final String CARD_SHARK_PRICE = "CARD_SHARK_PRICE";
		public static final String CARD_SHARK_FOIL_PRICE = "CARD_SHARK_FOIL_PRICE";
		public static final String CARD_SHARK_LINK = "CARD_SHARK_LINK";
		public static final String CARD_SHARK_ONLINE_PRICE = "CARD_SHARK_ONLINE_PRICE";
		public static final String CARD_SHARK_FOIL_ONLINE_PRICE = "CARD_SHARK_FOIL_ONLINE_PRICE";
		public static final String CARD_SHARK_ONLINE_LINK = "CARD_SHARK_ONLINE_LINK";
		public static final String ADVO_LINK = "ADVO_LINK";
		public static final String ADVO_FOIL_LINK = "ADVO_FOIL_LINK";
		public static final String ADVO_CONDITION_1 = "ADVO_CONDITION_1";
		public static final String ADVO_CONDITION_2 = "ADVO_CONDITION_2";
		public static final String ADVO_PRICE_1 = "ADVO_PRICE_1";
		public static final String ADVO_PRICE_2 = "ADVO_PRICE_2";
		public static final String ADVO_FOIL_PRICE_1 = "ADVO_FOIL_PRICE_1";
		public static final String ADVO_FOIL_PRICE_2 = "ADVO_FOIL_PRICE_2";
		public static final String ADVO_FOIL_CONDITION_1 = "ADVO_FOIL_CONDITION_1";
		public static final String ADVO_FOIL_CONDITION_2 = "ADVO_FOIL_CONDITION_2";
		public static final String CARD_LANGUAGE = "CARD_LANGUAGE";
		public static final String ONLINE_FLAG = "ONLINE_FLAG";
		/**
		 * Defaults to 1 both in the CREATE and in the version-11 step that adds it.
		 */
		public static final String WISHLIST_LIST_FK = "WISHLIST_LIST_FK";
		public static final String CARDPLACE_PRICE1 = "CARDPLACE_PRICE1";
		public static final String CARDPLACE_FOIL_PRICE1 = "CARDPLACE_FOIL_PRICE1";
		public static final String CARDPLACE_LANGUAGE1 = "CARDPLACE_LANGUAGE1";
		public static final String CARDPLACE_ID1 = "CARDPLACE_ID1";
		public static final String CARDPLACE_PRICE2 = "CARDPLACE_PRICE2";
		public static final String CARDPLACE_FOIL_PRICE2 = "CARDPLACE_FOIL_PRICE2";
		public static final String CARDPLACE_LANGUAGE2 = "CARDPLACE_LANGUAGE2";
		/**
		 * A column added to this class needs both an entry in the CREATE below, for new files, and
		 * an ALTER TABLE in a new onUpgrade step, for existing files, because onCreate never runs
		 * on a file that already exists.
		 */
		public static final String CARDPLACE_ID2 = "CARDPLACE_ID2";
		public static final String VALUE_PLACEHOLDER_UNUSED = null;

		/**
		 * Full column list returned by getAllColumns. _ID must stay first, because
		 * getAllColumnsWithoutId drops index 0.
		 */
		private static String[] ALL_COLUMNS_TABLE = new String[] { _ID, CARD_NAME, RARITY,
		        QUANTITY, VALUE, NOTES, EXPANSION_SET, BB_PRICE, BB_STOCK, BB_FOIL_PRICE, BB_FOIL_STOCK,
		        TCGP_LOW_PRICE, TCGP_AVG_PRICE, TCGP_HIGH_PRICE, TCGP_ID, TCGP_LINK, MKM_PRICE,
		        MKM_ESTIMATED_PRICE,
		        MKM_FOIL_PRICE, MKM_FOIL_ESTIMATED_PRICE, FOIL_FLAG, MOTL_PRICE, MOTL_STDEV,
		        MOTL_AVG, MOTL_HIGH, MOTL_LOW, MOTL_CHANGE,
		        CONDITION, SIGNED, ALTERED, INSERTION_DATE, CARD_NAME_DE, CARD_NAME_ES, CARD_NAME_FR,
		        CARD_NAME_IT, CARD_NAME_JA, CARD_NAME_PT, CARD_NAME_RU, CARD_NAME_ZH, CARD_IMAGE_LINK,
		        DT_LOW_PRICE_STANDARD, DT_AVG_PRICE_STANDARD,
		        DT_LOW_PRICE_STANDARD_JAKORU, DT_AVG_PRICE_STANDARD_JAKORU,
		        DT_LOW_PRICE_STANDARD_FOIL, DT_AVG_PRICE_STANDARD_FOIL,
		        DT_LOW_PRICE_STANDARD_JAKORU_FOIL, DT_AVG_PRICE_STANDARD_JAKORU_FOIL,
		        DT_CARD_LINK, CHF_CARD_LINK, CHF_CHEAP_PRICE,
		        CHF_CHEAP_CONDITION, CHF_EXPENSIVE_PRICE, CHF_EXPENSIVE_CONDITION, CHF_FOIL_CARD_LINK,
		        CHF_FOIL_CHEAP_PRICE,
		        CHF_FOIL_CHEAP_CONDITION, CHF_FOIL_EXPENSIVE_PRICE, CHF_FOIL_EXPENSIVE_CONDITION,
		        ADVO_LINK, ADVO_FOIL_LINK, ADVO_CONDITION_1,
		        ADVO_CONDITION_2, ADVO_PRICE_1, ADVO_PRICE_2, ADVO_FOIL_PRICE_1, ADVO_FOIL_PRICE_2,
		        ADVO_FOIL_CONDITION_1, ADVO_FOIL_CONDITION_2,
		        BB_PRODUCT_ID, CARD_SHARK_PRICE, CARD_SHARK_FOIL_PRICE, CARD_SHARK_LINK,
		        UPDATE_DATE, TCGP_AVG_FOIL_PRICE,
		        CARD_LANGUAGE, ONLINE_FLAG, WISHLIST_LIST_FK, CARD_SHARK_ONLINE_PRICE,
		        CARD_SHARK_FOIL_ONLINE_PRICE, CARD_SHARK_ONLINE_LINK,
		        DT_ID, CARDPLACE_PRICE1, CARDPLACE_FOIL_PRICE1, CARDPLACE_LANGUAGE1, CARDPLACE_ID1,
		        CARDPLACE_PRICE2, CARDPLACE_FOIL_PRICE2,
		        CARDPLACE_LANGUAGE2, CARDPLACE_ID2, MKM_SELL_PRICE, MKM_AVG_PRICE, MKM_LOW_EX_PRICE 
		};

		/**
		 * Columns returned by getAllEditableColumns, also led by _ID.
		 */
		private static String[] ALL_COLUMNS_EDITABLE_TABLE = new String[] { _ID, RARITY, QUANTITY,
		        VALUE, NOTES, EXPANSION_SET, FOIL_FLAG, CONDITION,
		        SIGNED, ALTERED, CARD_IMAGE_LINK, UPDATE_DATE,
		        CARD_LANGUAGE, ONLINE_FLAG };


		/**
		 * Columns returned by getAllNonEditableColumns, also led by _ID.
		 */
		private static String[] ALL_COLUMNS_NON_EDITABLE_TABLE = new String[] { _ID, CARD_NAME,
		        BB_PRICE, BB_STOCK, BB_FOIL_PRICE, BB_FOIL_STOCK, TCGP_LOW_PRICE, TCGP_AVG_PRICE,
		        TCGP_HIGH_PRICE,
		        TCGP_ID, TCGP_LINK, MKM_PRICE, MKM_ESTIMATED_PRICE, MKM_FOIL_PRICE,
		        MKM_FOIL_ESTIMATED_PRICE, MOTL_PRICE, MOTL_STDEV, MOTL_AVG, MOTL_HIGH, MOTL_LOW,
		        MOTL_CHANGE, CARD_IMAGE_LINK, CARD_NAME_DE, CARD_NAME_ES, CARD_NAME_FR, CARD_NAME_IT,
		        CARD_NAME_JA, CARD_NAME_PT, CARD_NAME_RU, CARD_NAME_ZH, CARD_IMAGE_LINK,
		        DT_LOW_PRICE_STANDARD, DT_AVG_PRICE_STANDARD,
		        DT_LOW_PRICE_STANDARD_JAKORU, DT_AVG_PRICE_STANDARD_JAKORU,
		        DT_LOW_PRICE_STANDARD_FOIL, DT_AVG_PRICE_STANDARD_FOIL,
		        DT_LOW_PRICE_STANDARD_JAKORU_FOIL, DT_AVG_PRICE_STANDARD_JAKORU_FOIL,
		        DT_CARD_LINK, CHF_CARD_LINK, CHF_CHEAP_PRICE,
		        CHF_CHEAP_CONDITION, CHF_EXPENSIVE_PRICE, CHF_EXPENSIVE_CONDITION, CHF_FOIL_CARD_LINK,
		        CHF_FOIL_CHEAP_PRICE,
		        CHF_FOIL_CHEAP_CONDITION, CHF_FOIL_EXPENSIVE_PRICE, CHF_FOIL_EXPENSIVE_CONDITION,
		        ADVO_LINK, ADVO_FOIL_LINK, ADVO_CONDITION_1,
		        ADVO_CONDITION_2, ADVO_PRICE_1, ADVO_PRICE_2, ADVO_FOIL_PRICE_1, ADVO_FOIL_PRICE_2,
		        ADVO_FOIL_CONDITION_1, ADVO_FOIL_CONDITION_2,
		        BB_PRODUCT_ID, CARD_SHARK_PRICE, CARD_SHARK_FOIL_PRICE, CARD_SHARK_LINK,
		        UPDATE_DATE, TCGP_AVG_FOIL_PRICE,
		        CARD_LANGUAGE, WISHLIST_LIST_FK, CARD_SHARK_ONLINE_PRICE,
		        CARD_SHARK_FOIL_ONLINE_PRICE, CARD_SHARK_ONLINE_LINK,
		        DT_ID, CARDPLACE_PRICE1, CARDPLACE_FOIL_PRICE1, CARDPLACE_LANGUAGE1, CARDPLACE_ID1,
		        CARDPLACE_PRICE2, CARDPLACE_FOIL_PRICE2,
		        CARDPLACE_LANGUAGE2, CARDPLACE_ID2, MKM_SELL_PRICE, MKM_AVG_PRICE, MKM_LOW_EX_PRICE };

		/** * CREATION OF THE TABLE ** */
		protected static final String LISTED_CARDS_TABLE_CREATE = String.format(CREATE_STATEMENT, TABLE_WISHLIST)
		        + _ID
		        + INTEGER_PRIMARY_KEY_AUTOINCREMENT_COMMA
		        + CARD_NAME
		        + SINGLE_SPACE + STRING_TYPE
		        + SINGLE_SPACE + NOT_NULL
		        + COMMA
		        + QUANTITY
		        + SINGLE_SPACE + INTEGER_TYPE + DEFAULT + COLUMN_QUANTITY_DEFAULT
		        + COMMA
		        + RARITY
		        + SINGLE_SPACE + STRING_TYPE + DEFAULT + COLUMN_RARITY_DEFAULT + COMMA + VALUE
		        + SINGLE_SPACE + REAL_TYPE + COMMA + NOTES + SINGLE_SPACE + STRING_TYPE + COMMA
		        + EXPANSION_SET
		        + SINGLE_SPACE + STRING_TYPE
		        + COMMA + BB_PRICE + SINGLE_SPACE + REAL_TYPE + COMMA + BB_STOCK + SINGLE_SPACE
		        + INTEGER_TYPE + COMMA + BB_FOIL_PRICE + SINGLE_SPACE + REAL_TYPE + COMMA
		        + BB_FOIL_STOCK + SINGLE_SPACE + INTEGER_TYPE + COMMA + TCGP_LOW_PRICE
		        + SINGLE_SPACE + REAL_TYPE + COMMA + TCGP_AVG_PRICE + SINGLE_SPACE + REAL_TYPE + COMMA
		        + TCGP_HIGH_PRICE
		        + SINGLE_SPACE + REAL_TYPE + COMMA + TCGP_ID + SINGLE_SPACE + INTEGER_TYPE + COMMA
		        + TCGP_LINK
		        + SINGLE_SPACE + STRING_TYPE + COMMA + MKM_PRICE + SINGLE_SPACE + REAL_TYPE + COMMA
		        + MKM_ESTIMATED_PRICE + SINGLE_SPACE + REAL_TYPE + COMMA + MKM_FOIL_PRICE
		        + SINGLE_SPACE + REAL_TYPE + COMMA + MKM_FOIL_ESTIMATED_PRICE + SINGLE_SPACE + REAL_TYPE
		        + COMMA + FOIL_FLAG + SINGLE_SPACE + INTEGER_TYPE + DEFAULT + COLUMN_FOIL_FLAG_DEFAULT
		        + COMMA + MOTL_PRICE
		        + SINGLE_SPACE + REAL_TYPE + DEFAULT + COLUMN_ZERO_DEFAULT + COMMA + MOTL_STDEV
		        + SINGLE_SPACE + REAL_TYPE + DEFAULT + COLUMN_ZERO_DEFAULT + COMMA + MOTL_AVG
		        + SINGLE_SPACE + REAL_TYPE + DEFAULT + COLUMN_ZERO_DEFAULT + COMMA + MOTL_HIGH
		        + SINGLE_SPACE + REAL_TYPE + DEFAULT + COLUMN_ZERO_DEFAULT + COMMA + MOTL_LOW
		        + SINGLE_SPACE + REAL_TYPE + DEFAULT + COLUMN_ZERO_DEFAULT + COMMA + MOTL_CHANGE
		        + SINGLE_SPACE + REAL_TYPE + DEFAULT + COLUMN_ZERO_DEFAULT + COMMA + CONDITION
		        + SINGLE_SPACE + STRING_TYPE + COMMA + SIGNED + SINGLE_SPACE + INTEGER_TYPE + DEFAULT
		        + COLUMN_ZERO_DEFAULT + COMMA + ALTERED
		        + SINGLE_SPACE + INTEGER_TYPE + DEFAULT + COLUMN_ZERO_DEFAULT + COMMA
		        + INSERTION_DATE
		        + SINGLE_SPACE + INTEGER_TYPE + DEFAULT + COLUMN_ZERO_DEFAULT + COMMA + CARD_NAME_DE
		        + SINGLE_SPACE + STRING_TYPE + COMMA + CARD_NAME_ES + SINGLE_SPACE + STRING_TYPE + COMMA
		        + CARD_NAME_FR
		        + SINGLE_SPACE + STRING_TYPE + COMMA + CARD_NAME_IT + SINGLE_SPACE + STRING_TYPE + COMMA
		        + CARD_NAME_JA
		        + SINGLE_SPACE + STRING_TYPE + COMMA + CARD_NAME_PT + SINGLE_SPACE + STRING_TYPE + COMMA
		        + CARD_NAME_RU
		        + SINGLE_SPACE + STRING_TYPE + COMMA + CARD_NAME_ZH + SINGLE_SPACE + STRING_TYPE + COMMA
		        + CARD_IMAGE_LINK
		        + SINGLE_SPACE + STRING_TYPE + COMMA + DT_LOW_PRICE_STANDARD + SINGLE_SPACE + REAL_TYPE
		        + COMMA + DT_AVG_PRICE_STANDARD + SINGLE_SPACE + REAL_TYPE + COMMA
		        + DT_LOW_PRICE_STANDARD_JAKORU + SINGLE_SPACE + REAL_TYPE + COMMA
		        + DT_AVG_PRICE_STANDARD_JAKORU + SINGLE_SPACE + REAL_TYPE + COMMA
		        + DT_LOW_PRICE_STANDARD_FOIL
		        + SINGLE_SPACE + REAL_TYPE + COMMA + DT_AVG_PRICE_STANDARD_FOIL + SINGLE_SPACE + REAL_TYPE
		        + COMMA + DT_LOW_PRICE_STANDARD_JAKORU_FOIL + SINGLE_SPACE + REAL_TYPE + COMMA
		        + DT_AVG_PRICE_STANDARD_JAKORU_FOIL + SINGLE_SPACE + REAL_TYPE + COMMA + DT_CARD_LINK
		        + SINGLE_SPACE + STRING_TYPE + COMMA + CHF_CARD_LINK + SINGLE_SPACE + STRING_TYPE + COMMA
		        + CHF_CHEAP_PRICE
		        + SINGLE_SPACE + REAL_TYPE + DEFAULT + COLUMN_ZERO_DEFAULT + COMMA
		        + CHF_CHEAP_CONDITION
		        + SINGLE_SPACE + STRING_TYPE + COMMA + CHF_EXPENSIVE_PRICE + SINGLE_SPACE + REAL_TYPE
		        + DEFAULT + COLUMN_ZERO_DEFAULT + COMMA + CHF_EXPENSIVE_CONDITION + SINGLE_SPACE
		        + STRING_TYPE + COMMA + CHF_FOIL_CARD_LINK
		        + SINGLE_SPACE + STRING_TYPE + COMMA + CHF_FOIL_CHEAP_PRICE + SINGLE_SPACE + REAL_TYPE
		        + DEFAULT + COLUMN_ZERO_DEFAULT + COMMA + CHF_FOIL_CHEAP_CONDITION + SINGLE_SPACE
		        + STRING_TYPE + COMMA + CHF_FOIL_EXPENSIVE_PRICE
		        + SINGLE_SPACE + REAL_TYPE + DEFAULT + COLUMN_ZERO_DEFAULT + COMMA
		        + CHF_FOIL_EXPENSIVE_CONDITION
		        + SINGLE_SPACE + STRING_TYPE + COMMA + ADVO_LINK + SINGLE_SPACE + STRING_TYPE + COMMA
		        + ADVO_FOIL_LINK
		        + SINGLE_SPACE + STRING_TYPE + COMMA + ADVO_CONDITION_1 + SINGLE_SPACE + STRING_TYPE + COMMA
		        + ADVO_CONDITION_2
		        + SINGLE_SPACE + STRING_TYPE + COMMA + ADVO_FOIL_CONDITION_1 + SINGLE_SPACE + STRING_TYPE
		        + COMMA + ADVO_FOIL_CONDITION_2
		        + SINGLE_SPACE + STRING_TYPE + COMMA + ADVO_PRICE_1 + SINGLE_SPACE + REAL_TYPE + DEFAULT
		        + COLUMN_ZERO_DEFAULT + COMMA + ADVO_PRICE_2
		        + SINGLE_SPACE + REAL_TYPE + DEFAULT + COLUMN_ZERO_DEFAULT + COMMA + ADVO_FOIL_PRICE_1
		        + SINGLE_SPACE + REAL_TYPE + DEFAULT + COLUMN_ZERO_DEFAULT + COMMA + ADVO_FOIL_PRICE_2
		        + SINGLE_SPACE + REAL_TYPE + DEFAULT + COLUMN_ZERO_DEFAULT + COMMA + BB_PRODUCT_ID
		        + SINGLE_SPACE + INTEGER_TYPE + DEFAULT + COLUMN_ZERO_DEFAULT + COMMA
		        + CARD_SHARK_PRICE
		        + SINGLE_SPACE + REAL_TYPE + DEFAULT + COLUMN_ZERO_DEFAULT + COMMA
		        + CARD_SHARK_FOIL_PRICE
		        + SINGLE_SPACE + REAL_TYPE + DEFAULT + COLUMN_ZERO_DEFAULT + COMMA
		        + CARD_SHARK_LINK
		        + SINGLE_SPACE + STRING_TYPE + COMMA + UPDATE_DATE + SINGLE_SPACE + INTEGER_TYPE
		        + DEFAULT
		        + COLUMN_ZERO_DEFAULT + COMMA + TCGP_AVG_FOIL_PRICE + SINGLE_SPACE + REAL_TYPE + COMMA
		        + CARD_LANGUAGE
		        + SINGLE_SPACE + STRING_TYPE + COMMA + ONLINE_FLAG + SINGLE_SPACE + INTEGER_TYPE + DEFAULT
		        + COLUMN_ZERO_DEFAULT + COMMA + WISHLIST_LIST_FK + SINGLE_SPACE + INTEGER_TYPE + DEFAULT
		        + 1L + COMMA + CARD_SHARK_ONLINE_PRICE
		        + SINGLE_SPACE + REAL_TYPE + DEFAULT + COLUMN_ZERO_DEFAULT + COMMA
		        + CARD_SHARK_FOIL_ONLINE_PRICE
		        + SINGLE_SPACE + REAL_TYPE + DEFAULT + COLUMN_ZERO_DEFAULT + COMMA
		        + CARD_SHARK_ONLINE_LINK
		        + SINGLE_SPACE + STRING_TYPE + COMMA + DT_ID
		        + SINGLE_SPACE + STRING_TYPE + COMMA + CARDPLACE_PRICE1
		        + SINGLE_SPACE + REAL_TYPE + DEFAULT + COLUMN_ZERO_DEFAULT + COMMA
		        + CARDPLACE_FOIL_PRICE1
		        + SINGLE_SPACE + REAL_TYPE + DEFAULT + COLUMN_ZERO_DEFAULT + COMMA
		        + CARDPLACE_LANGUAGE1
		        + SINGLE_SPACE + STRING_TYPE + COMMA + CARDPLACE_ID1
		        + SINGLE_SPACE + STRING_TYPE + COMMA + CARDPLACE_PRICE2 + SINGLE_SPACE + REAL_TYPE
		        + DEFAULT + COLUMN_ZERO_DEFAULT + COMMA + CARDPLACE_FOIL_PRICE2 + SINGLE_SPACE + REAL_TYPE
		        + DEFAULT + COLUMN_ZERO_DEFAULT + COMMA + CARDPLACE_LANGUAGE2 + SINGLE_SPACE + STRING_TYPE
		        + COMMA + CARDPLACE_ID2 + SINGLE_SPACE + STRING_TYPE + COMMA + MKM_AVG_PRICE + SINGLE_SPACE
		        + STRING_TYPE + COMMA + MKM_SELL_PRICE + SINGLE_SPACE + STRING_TYPE + COMMA
		        + MKM_LOW_EX_PRICE + SINGLE_SPACE + STRING_TYPE + 
		        RIGHT_PARENTESIS + END_SENTENCE;
	}
	
	/**
	 * Returns the shared array itself, so a caller that writes into it changes the column list for
	 * every later caller.
	 */
	public static String[] getAllColumns() {
		return WishlistColumns.ALL_COLUMNS_TABLE;
	}

	/**
	 * Returns the shared array itself, not a copy.
	 */
	public static String[] getAllNonEditableColumns(){
		return WishlistColumns.ALL_COLUMNS_NON_EDITABLE_TABLE;
	}
	
	/**
	 * Returns the shared array itself, not a copy.
	 */
	public static String[] getAllEditableColumns(){
		return WishlistColumns.ALL_COLUMNS_EDITABLE_TABLE;
	}
	
	/**
	 * Returns the shared array itself, not a copy.
	 */
	public static String[] getCardHolderAllColumns() {
		return AllCardsColumns.ALL_COLUMNS_TABLE;
	}

	/**
	 * Returns the wishlist table columns without the id column.
	 * 
	 * @return the columns of the wishlist table except the id.
	 */
	public static String[] getAllColumnsWithoutId() {
		// Copies every entry after index 0. Example: an array of n names gives n-1 names, starting
		// with CARD_NAME.
		String[] array = new String[WishlistColumns.ALL_COLUMNS_TABLE.length - 1];
		for (int i = 0; i < array.length; i++) {
			array[i] = WishlistColumns.ALL_COLUMNS_TABLE[i + 1];
		}
		return array;
	}

	/**
	 * Creates all tables of a new file in dependency order: the lists table and its first row,
	 * then expansion_sets before all_cards, whose foreign key names it, then wishlist_cards, and
	 * last the index, which needs all_cards to exist. A failure propagates out of onCreate before
	 * any loader starts.
	 */
	private synchronized void createTables(SQLiteDatabase db){
		db.execSQL(WishlistTable.TABLE_CREATE);
		db.execSQL(WishlistTable.getTableFirstInsert(MTGWishlist.getAppContext()));
		db.execSQL(ExpansionSetColumns.EXPANSION_TABLE_CREATE);
		db.execSQL(AllCardsColumns.ALL_CARDS_TABLE_CREATE);
		db.execSQL(WishlistColumns.LISTED_CARDS_TABLE_CREATE);
		db.execSQL(ALL_CARDS_TABLE_INDEX);
	}
	
	/**
	 * Checks only that a file exists at the database path; it neither opens the file nor looks at
	 * its contents.
	 */
	public static boolean isDatabaseExists(){
		File database = MTGWishlist.getAppContext().getDatabasePath(
      	        DATABASE_NAME);
		return database.exists();
	}
	
	/**
	 * Deletes by the path of the open handle; onCancelled calls it when a creation load is
	 * cancelled.
	 */
	public static synchronized void deleteDatabase(SQLiteDatabase db) {
        MTGWishlist.getAppContext().deleteDatabase(db.getPath());
    }

	/******************************************
	 * END POPUlATE TABLE METHODS *
	 ******************************************/

	public boolean isRunning() {
		// Reports whether a load started by this helper lies between its start and its
		// onPostExecute.
		return isRunning;
	}
	
	/**
	 * If the card loader is running, the close is postponed to the end of its onPostExecute
	 */
	@Override
	public synchronized void close() {
		// Example: close() during a creation load only sets isToClose. onPostExecute later clears
		// isRunning and then closes the database handle.
		if (isRunning) {
			isToClose = true;
		} else {
			super.close();
		}
	}
	
	
	/**
	 * Moves a set from oldCode to newCode in all three tables. The set row matched by NEW_CODE
	 * gets the new code in both MWS and NEW_CODE, and then the listed and catalogue rows are
	 * recoded. The codes are pasted into SQL literals, so they must not contain single quotes. If
	 * a set row already has newCode, the first update breaks a UNIQUE constraint and throws, and
	 * onUpgrade rolls everything back.
	 */
	private static void updateExpansionCode(SQLiteDatabase db, String oldCode, String newCode){
		db.execSQL(String.format(Locale.US, UPDATE_STATEMENT, ExpansionSetColumns.TABLE_EXPANSION_SETS,
				ExpansionSetColumns.MWS + "='" + newCode + "', " + ExpansionSetColumns.NEW + "='" + newCode + "'",
				ExpansionSetColumns.NEW + " = '" + oldCode + "'"));
		db.execSQL(String.format(Locale.US, UPDATE_STATEMENT, WishlistColumns.TABLE_WISHLIST,
				WishlistColumns.EXPANSION_SET + "='" + newCode + "'", WishlistColumns.EXPANSION_SET
		        + " = '" + oldCode + "'"));
		db.execSQL(String.format(Locale.US, UPDATE_STATEMENT, AllCardsColumns.TABLE_ALL_CARDS,
		        AllCardsColumns.EXPANSION_SET + "='" + newCode + "'", AllCardsColumns.EXPANSION_SET
		                + " = '" + oldCode + "'"));
	}
}
