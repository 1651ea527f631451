package com.brilara.mtgwishlist.lib.model.sql;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.CursorIndexOutOfBoundsException;
import android.database.MergeCursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteFullException;
import android.database.sqlite.SQLiteStatement;
import android.preference.PreferenceManager;
import android.provider.BaseColumns;

import com.brilara.lang.StringCollatorComparator;
import com.brilara.mtgwishlist.lib.MTGWishlist;
import com.brilara.mtgwishlist.lib.R;
import com.brilara.mtgwishlist.lib.model.CardHolder;
import com.brilara.mtgwishlist.lib.model.ExpansionSetHolder;
import com.brilara.mtgwishlist.lib.model.Language;
import com.brilara.mtgwishlist.lib.model.WishlistItem;
import com.brilara.mtgwishlist.lib.model.utils.MTGWishlistPreferenceUtils;
import com.brilara.mtgwishlist.lib.model.utils.log.LoggerMTGWishlist;
import com.brilara.mtgwishlist.lib.view.WishlistItemArrayAdapter;
import com.brilara.tcgutils.exception.EmptyCursorException;
import com.brilara.tcgutils.exception.TCGWishlistException;
import com.brilara.tcgutils.mkm.utils.TCGWishlistPreferenceUtils;
import com.brilara.tcgutils.model.TCGCardHolder;
import com.brilara.tcgutils.model.TCGWishlistItem;
import com.brilara.tcgutils.model.WishlistRow;
import com.brilara.tcgutils.model.sql.WishlistTable;
import com.brilara.tcgutils.model.utils.GoogleAnalyticsTCGUtils;
import com.brilara.utils.PreferenceUtils;
import com.brilara.utils.TextUtils;
import com.brilara.utils.io.IOUtils;
import com.brilara.utils.log.UtilsLogger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

/**
 * Public class that wraps SQLite queries used to obtain, create and delete
 * wish list items from the card db.
 */
public class WishlistCardsDataSource {

    protected static final String TAG = WishlistCardsDataSource.class.getName();
    /**
     * Shared singleton instance.
     */
    private static WishlistCardsDataSource dataSource = null;
    private Context context;
    protected CardListOpenHelper dbHelper;
    protected SQLiteDatabase database;
    private SharedPreferences sp;
    private Resources res;
    private String autoCompleteNum;


    /**
     * The first caller creates the instance, and its openDb flag decides whether the database is
     * opened eagerly. Later calls return the same instance and ignore both arguments until
     * deleteDatabase clears it.
     */
    public static synchronized WishlistCardsDataSource getInstance(Context context, boolean openDb) {
        if (dataSource == null) {
            dataSource = new WishlistCardsDataSource(context);
            if (openDb) {
                try {
                    // If opening fails, the instance is still kept and returned. getDataBase will
                    // try to open it again on the next use.
                    dataSource.open();
                } catch (SQLException e) {
                    LoggerMTGWishlist.error("Database Couldn't Open", e);
                    try {
                        TextUtils.showToast(context, e.getMessage());
                    } catch (Exception e1) {
                        LoggerMTGWishlist.warning("Error displaying toast" + e1.getMessage(), e1);
                    }
                }
            }
        }

        return dataSource;
    }

    public static synchronized boolean isDBHelperRunning() {
        boolean isRunning = false;
        if (dataSource != null) {
            isRunning = dataSource.isCreating();
        }
        return isRunning;
    }

    public static synchronized WishlistCardsDataSource getInstance(boolean openDb) {
        return getInstance(MTGWishlist.getAppContext(), openDb);
    }

    /**
     * Constructor takes a context to use for the {@link CardListOpenHelper}.
     *
     * @param context The context to use to create the {@link CardListOpenHelper}.
     */
    private WishlistCardsDataSource(Context context) {
        // The application context is always stored, whatever context is passed, so the singleton
        // does not keep an activity alive. The passed context goes to the helper only.
        this.context = MTGWishlist.getAppContext();
        dbHelper = new CardListOpenHelper(this.context, context);
        sp = PreferenceManager.getDefaultSharedPreferences(this.context);
        String autoNum = this.context.getString(R.string.autoCompleteNum);
        res = this.context.getResources();
        try {
            // This parse only checks that the resource holds an integer. It is still passed as a
            // string, because the query limit argument is a string; anything else falls back to
            // "8".
            Integer.valueOf(autoNum);
            autoCompleteNum = autoNum;
        } catch (NumberFormatException e) {
            autoCompleteNum = "8";
        }
    }

    /**
     * Opens a new or existing writable database.
     */
    private synchronized void open() throws SQLException {
        if (dbHelper != null && !isOpen()) {
            try {
                // A failed open is retried exactly once. The second failure is not caught, so it
                // reaches the caller.
                this.database = dbHelper.getWritableDatabase();
            } catch (Exception e) {
                LoggerMTGWishlist.warning("Retrying to open db", e);
                this.database = dbHelper.getWritableDatabase();
            }
        }
    }

    /**
     * Closes database connections.
     */
    public synchronized void close() {
        if (dbHelper != null) {
            dbHelper.close();
        }
    }

    /**
     * Errors from the helper are treated as not running.
     */
    public synchronized boolean isCreating() {
        boolean isCreating = false;
        try {
            isCreating = dbHelper.isRunning();
        } catch (Exception e) {
            LoggerMTGWishlist.warning("Error on isCreating: " + e.getMessage(), e);
        }
        return isCreating;
    }

    private synchronized SQLiteDatabase getDataBase() {
        if (!isOpen()) {
            this.open();
        }
        return database;
    }

    /**
     * Creates a new card from the provided item.
     *
     * @param item The card to be added to the database
     * @return Returns the newly inserted {@link WishlistItem}.
     */
    public synchronized WishlistItem createWishlistItem(WishlistItem item) {
        long wishlistId = item.getWishlistId();
        // A negative wishlist id means the item has no list yet. It is placed in the list stored
        // under the KEY_WISHLIST_ROW preference, which defaults to 1.
        if (wishlistId < 0) {
            wishlistId = PreferenceUtils.getPreferenceLong(MTGWishlist.getAppContext(), "KEY_WISHLIST_ROW", WishlistTable.DEFAULT_WISHLIST_ID);
            item.setWishlistId(wishlistId);
        }

        ContentValues values = getContentValues(item);
        LoggerMTGWishlist.debug("Inserting " + item.getCardName());
        try {
            // insert returns -1 on failure, and that value is stored as the item id. Only a full
            // database is reported to the user and rethrown.
            final long insertId = getDataBase().insert("wishlist_cards", null, values);
            //Setting the id to the item
            item.setId(insertId);
        } catch (SQLiteFullException e) {
            TextUtils.showToast(MTGWishlist.getAppContext(), e.getMessage());
            throw e;
        }

        return item;


    }


    public static synchronized List<String> getWishlistIds() {
        // This always returns a single entry, the share list title string.
        return Arrays.asList(MTGWishlist.getAppContext().getString(R.string.shareListTitle));
    }


    private ContentValues getContentValues(TCGWishlistItem item) {
        return this.getContentValues(item, CardListOpenHelper.getAllColumns());
    }

    private ContentValues getNonEditableContentValues(TCGWishlistItem item) {
        return this.getContentValues(item, CardListOpenHelper.getAllNonEditableColumns());
    }

    private ContentValues getEditableContentValues(TCGWishlistItem item) {
        return this.getContentValues(item, CardListOpenHelper.getAllEditableColumns());
    }

    private ContentValues getContentValues(TCGWishlistItem item, String[] columns) {
        ContentValues values = new ContentValues();
        if (item == null) {
            return values;
        }

        for (String column : columns) {

            Object value = item.getValueFromColumnName(column);
            if (value != null) {
                if (value instanceof String) {
                    values.put(column, (String) value);
                } else if (value instanceof Long) {
                    // _id is never written, so SQLite assigns it on insert and updates never
                    // change an existing row's id. Values of any type other than String, Long,
                    // Integer or Double, and null values, are left out.
                    if (!column.equals(BaseColumns._ID)) {
                        values.put(column, (Long) value);
                    }
                } else if (value instanceof Integer) {
                    values.put(column, (Integer) value);
                } else if (value instanceof Double) {
                    values.put(column, (Double) value);
                }
            }
        }

        return values;
    }

    /**
     * Gets a specific {@link WishlistItem}.
     *
     * @param id The id to get the card for
     * @return Returns a {@link WishlistItem}
     * if it is found in the db, returns null otherwise
     */
    public synchronized WishlistItem getWishlistItem(long id) {
        Cursor cursor = null;
        WishlistItem item = null;
        try {
            String[] args = new String[]{Long.toString(id)};
            cursor = getDataBase().query("wishlist_cards", CardListOpenHelper.getAllColumns(),
                    BaseColumns._ID + " = ?", args,
                    null, null, null);

            if (cursor.moveToFirst()) {
                item = cursorToWishlistItem(cursor);
            } else {
                LoggerMTGWishlist.warning("Empty cursor getWishlistItem(id): " + id, new EmptyCursorException("wishlist_cards", null, null));
            }

        } catch (TCGWishlistException e) {
            LoggerMTGWishlist.warning(e);
        } catch (Exception e) {
            LoggerMTGWishlist.error(e);
        } finally {
            IOUtils.closeSilently(cursor);
        }
        return item;
    }


    /**
     * Gets a specific list of {@link WishlistItem} from a wishlist card
     *
     * @param item The card to get
     * @return Returns a {@link List} of {@link WishlistItem}
     * found in the db, an empty list otherwise
     */
    public List<WishlistItem> getWishlistItemList(WishlistItem item) {
        // The item is looked up in the current list, which is the KEY_WISHLIST_ROW preference with
        // a default of 1.
        long wishlistId = PreferenceUtils.getPreferenceLong(MTGWishlist.getAppContext(), "KEY_WISHLIST_ROW", WishlistTable.DEFAULT_WISHLIST_ID);
        return getWishlistItemList(wishlistId, item);
    }

    public List<String> getAllArtistList() {
        Set<String> items = new TreeSet<String>();
        Cursor cursor = null;
        try {
            // The query is distinct. Names are trimmed and kept in a TreeSet, which removes
            // entries that differ only by surrounding spaces, and they are then sorted by
            // collator.
            cursor = getDataBase().query(true,
                    "all_cards", new String[]{"ARTIST"},
                    null,
                    null, null, null, null, null);

            boolean isCursor = cursor.moveToFirst();
            // The column index is taken even when the cursor is empty, because the cursor always
            // carries the requested column.
            int index = cursor.getColumnIndex("ARTIST");
            if (isCursor) {
                while (!cursor.isAfterLast()) {
                    String artist = cursor.getString(index);
                    if (artist != null) {
                        items.add(artist.trim());
                    }
                    cursor.moveToNext();
                }
            }
        } catch (Exception e) {
            LoggerMTGWishlist.error(e);
        } finally {
            IOUtils.closeSilently(cursor);
        }

        List<String> list = new ArrayList<String>(items);
        Collections.sort(list, StringCollatorComparator.getInstance());
        return list;
    }

    /**
     * Gets a specific list of {@link WishlistItem} from a wishlist card
     *
     * @param item The card to get
     * @return Returns a {@link List} of {@link WishlistItem}
     * found in the db, an empty list otherwise
     */
    public List<WishlistItem> getWishlistItemList(long wishlistId, WishlistItem item) {
        List<WishlistItem> list = new ArrayList<WishlistItem>();
        // The item must not be null, because its name is read before the try block.
        LoggerMTGWishlist.debug("getWishlistItemList: " + item.getCardName() + " - " + item.getExpansion());
        Cursor cursor = null;
        try {
            String[] args = new String[]{item.getCardName(), item.getExpansion(), Long.toString(wishlistId)};
            String condition = "CARD_NAME = ? AND EXPANSION_SET = ? AND WISHLIST_LIST_FK = ?";
            cursor = getDataBase().query("wishlist_cards", CardListOpenHelper.getAllColumns(),
                    condition, args,
                    null, null, null);

            if (cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {
                    WishlistItem iterationItem = cursorToWishlistItem(cursor);
                    list.add(iterationItem);
                    cursor.moveToNext();
                }
            } else {
                LoggerMTGWishlist.debug("Empty cursor getWishlistItemList(item)", new EmptyCursorException("wishlist_cards", condition, args));
            }

        } catch (TCGWishlistException e) {
            LoggerMTGWishlist.debug(e);
        } catch (Exception e) {
            LoggerMTGWishlist.error(e);
        } finally {
            IOUtils.closeSilently(cursor);
        }
        return list;
    }


    /**
     * Updates a {@link WishlistItem} in the data source.
     *
     * @param item the card to update
     */
    public synchronized void insertOrUpdateWishlistItem(WishlistItem item, boolean update) {
        // The update matches on every identifying attribute, not on the id. An identical card
        // already in the list is therefore updated in place, and any other card becomes a new row.
        int rowsAffected = updateWishlistItemNonIdBased(item, update);
        if (rowsAffected == 0) {
            item.setUpdateDate(0);
            // An insertion date of 1000 or less counts as unset and is replaced with the current
            // time.
            if (item.getInsertionDate() <= 1000) {
                item.setInsertionDate(new Date().getTime());
            }
            createWishlistItem(item);
        }
    }

    /**
     * Updates a {@link WishlistItem} in the data source using common values to all versions.
     *
     * @param item the card to update
     */
    public synchronized int updateWishlistItemNonIdBased(WishlistItem item, boolean allColumns) {
        if (item == null) {
            return 0;
        }

        int rowsAffected;
        StringBuilder whereBuffer = new StringBuilder();
        // The order of these arguments must match the nine placeholders added below. NOTES is
        // compared with "=", so a null note gives no match.
        String[] args = new String[]{item.getCardName(),
                item.getExpansion(),
                Long.toString(item.getWishlistId()),
                Integer.toString(item.getFoil()),
                item.getCondition().name(),
                item.getLanguage().name(),
                Integer.toString(item.getAltered()),
                item.getNotes(),
                Integer.toString(item.getSigned())
        };

        whereBuffer.append("CARD_NAME").append(" = ?");
        whereBuffer.append(" AND ").append("EXPANSION_SET").append(" = ?");
        whereBuffer.append(" AND ").append("WISHLIST_LIST_FK").append(" = ?");
        whereBuffer.append(" AND ").append("FOIL").append(" = ?");
        whereBuffer.append(" AND ").append("CONDITION").append(" = ?");
        whereBuffer.append(" AND ").append("CARD_LANGUAGE").append(" = ?");
        whereBuffer.append(" AND ").append("ALTERED").append(" = ?");
        whereBuffer.append(" AND ").append("NOTES").append(" = ?");
        whereBuffer.append(" AND ").append("SIGNED").append(" = ?");
        // The update date is set before the values are built, so UPDATE_DATE is written with them.
        // When allColumns is false, only the columns listed in getUpdateColumns are changed.
        item.setUpdateDate(new Date().getTime());
        ContentValues values = allColumns ? getContentValues(item) : getContentValues(item, getUpdateColumns());

        try {
            rowsAffected = getDataBase().update("wishlist_cards", values, whereBuffer.toString(), args);
        } catch (Exception e) {
            rowsAffected = 0;
            LoggerMTGWishlist.error("Error updating" + item.getCardName(), e);
        }

        return rowsAffected;
    }

    /**
     * Updates a {@link WishlistItem} in the data source.
     *
     * @param item the card to update
     */
    public synchronized int updateWishlistItemNonEditable(TCGWishlistItem item) {
        if (item == null) {
            return 0;
        }

        int rowsAffected = 0;

        item.setUpdateDate(new Date().getTime());

        ContentValues values = getNonEditableContentValues(item);

        try {
            // Here the row is matched by id, and only the non-editable columns are written.
            rowsAffected = getDataBase().update("wishlist_cards", values, BaseColumns._ID + " = " + item.getId(), null);
        } catch (SQLiteFullException e) {
            handleSQLiteException(e);
        } catch (Exception e) {
            UtilsLogger.error(TAG, "Error updating" + item.getCardName(), e);
        }

        return rowsAffected;
    }

    /**
     * Updates a {@link WishlistItem} in the data source.
     *
     * @param item the card to update
     */
    public synchronized int updateWishlistItemEditable(TCGWishlistItem item) {
        if (item == null) {
            UtilsLogger.warning(TAG, "updateWishlistItemEditable: Updating empty item");
            return 0;
        }
        UtilsLogger.debug(TAG, "updateWishlistItemEditable: Updating " + item.getCardName() + "-" + item.getExpansion());
        int rowsAffected = 0;

        item.setUpdateDate(new Date().getTime());

        ContentValues values = getEditableContentValues(item);

        try {
            // Only the editable columns are written, for the row with this id.
            rowsAffected = getDataBase().update("wishlist_cards", values, BaseColumns._ID + " = " + item.getId(), null);
        } catch (SQLiteFullException e) {
            handleSQLiteException(e);
        } catch (Exception e) {
            UtilsLogger.error(TAG, "Error updating" + item.getCardName(), e);
        }

        return rowsAffected;
    }

    public synchronized int updateExpansionSetBB(String expansionName, int bbCategoryId) {
        if (expansionName == null || expansionName.length() == 0) {
            return 0;
        }
        int rowsAffected = 0;

        try {
            ContentValues values = new ContentValues();
            String expansionFinalName = expansionName;
            String categoryColumnName;
            // The " Foil" suffix selects the foil category column, and it is removed from the name
            // before matching. For example, "Alpha Foil" sets BB_CATEGORY_ID_FOIL on the row whose
            // BB_DESC is "Alpha".
            if (expansionName.endsWith(" Foil")) {
                categoryColumnName = "BB_CATEGORY_ID_FOIL";
                expansionFinalName = expansionName.substring(0, expansionName.lastIndexOf(" Foil"));
            } else {
                categoryColumnName = "BB_CATEGORY_ID";
                expansionFinalName = expansionName;
            }

            values.put(categoryColumnName, bbCategoryId);
            // Quotes are doubled so the name can be embedded as an SQL literal
            expansionFinalName = "'" + expansionFinalName.replace("'", "''") + "'";
            // BB_DESC is matched without regard to case. All matching expansion rows are updated.
            String whereClause = "BB_DESC = " + expansionFinalName + " COLLATE NOCASE";
            rowsAffected = getDataBase().update("expansion_sets", values, whereClause, null);
        } catch (SQLiteFullException e) {
            handleSQLiteException(e);
        } catch (Exception e) {
            LoggerMTGWishlist.error("Error updating " + expansionName, e);
        }

        return rowsAffected;
    }

    /**
     * Closes and deletes the database and drops the shared instance.
     */
    public synchronized void deleteDatabase() {
        try {
            // The database is not deleted while the helper is still running. Clearing the
            // singleton makes the next getInstance build a fresh connection.
            if (dbHelper != null && !dbHelper.isRunning()) {
                IOUtils.closeSilently(database);
                CardListOpenHelper.deleteDatabase(database);
                //Deleting reference to start a new instance of the data base connection.
                dataSource = null;
            }
        } catch (Exception e) {
            LoggerMTGWishlist.error("Error deleting database", e);
        }
    }

    /**
     * Removes the {@link WishlistItem} from the data source
     *
     * @param item The card to delete from the data source
     */
    public synchronized void deleteWishlistItem(TCGWishlistItem item) {
        long id = -1;
        try {
            id = item.getId();
            LoggerMTGWishlist.debug("Item deleted with id: " + id);
            getDataBase().delete("wishlist_cards",
                    BaseColumns._ID + " = " + id, null);
        } catch (Exception e) {
            LoggerMTGWishlist.error("Error deleting item with id: " + id);
        }
    }

    public synchronized int deleteWishlistItemsByTableIdNotIn(Set<Long> wishlistIdsToSave) {
        String idsToStr = "";
        try {
            // A null or empty set deletes nothing and returns 0. Without this check the clause
            // would be "NOT IN ()", and every item would be removed.
            if (wishlistIdsToSave != null && wishlistIdsToSave.size() > 0) {
                for (Long id : wishlistIdsToSave) {
                    idsToStr += "," + Long.toString(id);
                }
                // Each id is written with a leading comma, so the first character is dropped. For
                // example, {3, 7} gives ",3,7", which becomes "3,7".
                idsToStr = idsToStr.length() > 0 ? idsToStr.substring(1) : idsToStr;
                String sql = "WISHLIST_LIST_FK NOT IN (" + idsToStr + ")";
                LoggerMTGWishlist.debug("Cleaning: " + sql);
                return getDataBase().delete("wishlist_cards", sql, null);
            }
        } catch (Exception e) {
            LoggerMTGWishlist.error("Error deleting items");
        }

        return 0;
    }

    /**
     * Removes the {@link WishlistItem} from the data source
     *
     * @param wishlistRowId The card's tablle id to delete from the data source
     */
    public synchronized int deleteWishlistItemsByTableId(long wishlistRowId) {
        try {
            LoggerMTGWishlist.debug("Item deleted with id: " + wishlistRowId);
            return getDataBase().delete("wishlist_cards",
                    "WISHLIST_LIST_FK = " + wishlistRowId, null);

        } catch (Exception e) {
            LoggerMTGWishlist.error("Error deleting item with id: " + wishlistRowId);
        }

        return 0;
    }

    /**
     * Removes the {@link WishlistRow} and its items from the data source
     *
     * @param row The row to delete from the data source
     */
    public synchronized int deleteWishlistRow(WishlistRow row) {
        long id = -1;
        int deletionRows = 0;
        try {
            id = row.getId();
            // The items are deleted before the row itself. The returned count adds both, so
            // removing a list with 4 cards returns 5.
            deletionRows += deleteWishlistItemsByTableId(id);
            LoggerMTGWishlist.debug(deletionRows + " Items deleted for id: " + id);

            deletionRows += getDataBase().delete("WISHLIST_ROWS",
                    BaseColumns._ID + " = " + id, null);


        } catch (Exception e) {
            LoggerMTGWishlist.error("Error deleting item with id: " + id);
            // Any failure reports 0, even if the items were already deleted before the row
            // deletion failed.
            deletionRows = 0;
        }

        return deletionRows;
    }

    /**
     * Updates a {@link WishlistRow} in the data source.
     *
     * @param row the row to update
     */
    public synchronized int updateWishlistRow(WishlistRow row) {
        long id = -1;
        int rowsAffected;
        try {
            id = row.getId();
            ContentValues values = new ContentValues();

            // Only the name of a list can be changed.
            values.put("NAME", row.getName());

            try {
                rowsAffected = getDataBase().update("WISHLIST_ROWS", values, BaseColumns._ID + " = " + row.getId(), null);
            } catch (SQLiteFullException e) {
                rowsAffected = 0;
                handleSQLiteException(e);
            }

        } catch (Exception e) {
            rowsAffected = 0;
            LoggerMTGWishlist.error("Error updating row with id: " + id);
        }

        return rowsAffected;
    }

    /**
     * Removes all the items from the data source
     */
    public synchronized void deleteAllWishlistItems() {
        try {
            LoggerMTGWishlist.debug("Item deleted with all items");
            // Passing a null clause removes the items of every list, not only the current one.
            getDataBase().delete("wishlist_cards",
                    null, null);
        } catch (Exception e) {
            LoggerMTGWishlist.error("Error deleting all items");
        }
    }


    /**
     * Gets a specific {@link CardHolder}.
     *
     * @param id The id to get the card for
     * @return Returns a {@link CardHolder}
     * if it is found in the db, returns null otherwise
     */
    public synchronized CardHolder getCardHolder(long id) {
        Cursor cursor = null;
        CardHolder cardHolder = null;
        try {
            // Unlike other lookups, query errors here are not caught and reach the caller. A
            // missing id returns null.
            cursor = getDataBase().query("all_cards",
                    CardListOpenHelper.getCardHolderAllColumns(),
                    BaseColumns._ID + " = " + id,
                    null, null, null, null);

            if (cursor.moveToFirst()) {
                cardHolder = cursorToCardHolder(cursor);
            } else {
                LoggerMTGWishlist.warning("Empty cursor getCardHolder(id)", new EmptyCursorException("all_cards", null, null));
            }
        } finally {
            IOUtils.closeSilently(cursor);
        }
        return cardHolder;
    }

    /**
     * Gets a {@link List} of {@link CardHolder}.
     *
     * @param cardName The card name to get the cards for
     * @return Returns a {@link List} of {@link CardHolder}
     * found in the db, an empty list otherwise
     */
    public List<CardHolder> getCardHolderListFromAllCards(String cardName) {
        Object object = getCardFromAllCards("CARD_NAME", cardName);
        List<CardHolder> cardHolderList = new ArrayList<CardHolder>();
        if (object instanceof CardHolder) {
            cardHolderList.add((CardHolder) object);
        } else if (object instanceof List<?>) {
            // The list returned here is the one built by the query, not a copy.
            cardHolderList = (List<CardHolder>) object;
        }
        return cardHolderList;
    }


    public List<CardHolder> getCardHolderListFromMWSExpansion(String expansionCode) {
        Object object = getCardFromAllCards("EXPANSION_SET", expansionCode);
        List<CardHolder> cardHolderList = new ArrayList<CardHolder>();
        if (object instanceof CardHolder) {
            cardHolderList.add((CardHolder) object);
        } else if (object instanceof List<?>) {
            cardHolderList = (List<CardHolder>) object;
        }
        return cardHolderList;
    }

    /**
     * Gets a {@link List} of {@link CardHolder}.
     *
     * @param filterHolder The filter criteria to get the cards for
     * @return Returns a {@link List} of {@link CardHolder}
     * found in the db, an empty list otherwise
     */
    public List<? extends CardHolder> getCardHolderListFromFilterHolder(WishlistItemArrayAdapter.FilterHolder filterHolder) {
        List<CardHolder> cardHolderList = new ArrayList<CardHolder>();
        if (filterHolder == null) {
            return cardHolderList;
        }
        Context context = MTGWishlist.getAppContext();
        Map<String, String> filterCriteria = new HashMap<String, String>();
        if (!context.getString(R.string.filterAnyArtist).equals(filterHolder.artist)) {
            filterCriteria.put("ARTIST", filterHolder.artist);
        }
        if (!TextUtils.isEmpty(filterHolder.cardType) && !context.getString(R.string.cardTypeAny).equals(filterHolder.cardType)) {
            filterCriteria.put("TYPE", filterHolder.cardType);
        }
        if (!TextUtils.isEmpty(filterHolder.color) && !context.getString(R.string.cardColorAny).equals(filterHolder.color)) {
            filterCriteria.put("COLOR", filterHolder.color);
        }
        if (!TextUtils.isEmpty(filterHolder.expansionSet) && !context.getString(R.string.filterAnySet).equals(filterHolder.expansionSet)) {
            filterCriteria.put("EXPANSION_SET", filterHolder.expansionSet);
        }
        if (!TextUtils.isEmpty(filterHolder.rarity) && !context.getString(R.string.filterAnyRarity).equals(filterHolder.rarity)) {
            filterCriteria.put("RARITY", filterHolder.rarity);
        }

        Object object = getCardFromAllCards(filterCriteria);
        if (object instanceof CardHolder) {
            cardHolderList.add((CardHolder) object);
        } else if (object instanceof List<?>) {
            cardHolderList = (List<CardHolder>) object;
        }
        return cardHolderList;
    }

    private Object getCardFromAllCards(String key, String value) {
        Map<String, String> data = new HashMap<String, String>();
        data.put(key, value);
        return getCardFromAllCards(data);
    }

    public static ArrayList<? extends TCGWishlistItem> getWishlistItemListFromCardHolderList(List<? extends TCGCardHolder> cardHolderList) {
        ArrayList<WishlistItem> wishlistItemList = new ArrayList<WishlistItem>();
        for (TCGCardHolder childHolder : cardHolderList) {
            if (childHolder instanceof CardHolder) {
                CardHolder cardHolder = (CardHolder) childHolder;
                WishlistItem wishlistItem = new WishlistItem(cardHolder.getCardName());
                wishlistItem.setExpansion(cardHolder.getExpansionSet());
                cardHolder.setWishlistItemValues(wishlistItem);
                wishlistItemList.add(wishlistItem);
            }
        }

        return wishlistItemList;
    }

    /**
     * Queries all_cards with the given column/value pairs.
     *
     * @return Returns null for no criteria, a single {@link CardHolder} for one match,
     * or a {@link List} of {@link CardHolder} for several matches
     */
    private Object getCardFromAllCards(Map<String, String> keyValues) {
        Object object = null;
        Cursor cursor = null;
        List<CardHolder> cardList = new ArrayList<CardHolder>();
        List<String> args = new ArrayList<String>();
        String selection = "";
        // With no criteria, the method returns null instead of querying the whole table. Callers
        // then produce an empty list.
        if (keyValues == null || keyValues.size() == 0) {
            return null;
        }
        for (String key : keyValues.keySet()) {
            if (args.size() > 0) {
                selection += " AND ";
            }
            if ("TYPE".equals(key)) {
                // TYPE is matched as a substring, so "Creature" also finds "Legendary Creature".
                // Every other criterion must match exactly.
                selection += key + " LIKE '%'||?||'%'";
            } else {
                selection += key + " = ?";
            }
            args.add(keyValues.get(key));
        }
        String[] queryArgs = args.toArray(new String[args.size()]);

        try {
            cursor = getDataBase().query("all_cards",
                    CardListOpenHelper.AllCardsColumns.ALL_COLUMNS_TABLE,
                    selection,
                    queryArgs, null, null, null);

            cursor.moveToFirst();
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
            }

            // Several matches come back as a list, and incomplete entries in it are filled in from
            // a complete printing. A single match comes back as one holder, and no match gives
            // null.
            if (cursor.getCount() > 1) {
                while (!cursor.isAfterLast()) {
                    CardHolder cardHolder = cursorToCardHolder(cursor);
                    cardList.add(cardHolder);

                    cursor.moveToNext();
                }
                fillCardHolderList(cardList);
            } else if (cursor.getCount() == 1) {
                CardHolder cardHolder = cursorToCardHolder(cursor);
                object = cardHolder;
            }
        } finally {
            IOUtils.closeSilently(cursor);
        }

        if (cardList.size() > 0) {
            object = cardList;
        }
        return object;
    }

    private static boolean isUncompleteCardHolder(CardHolder cardHolder) {
        return cardHolder.getColor() == null || cardHolder.getColor().length() == 0;
    }

    /**
     * A holder without a color counts as incomplete. Every incomplete holder copies its rules
     * fields from the last complete holder in the list. If no holder is complete, nothing changes.
     */
    private static void fillCardHolderList(List<CardHolder> cardHolderList) {
        Set<CardHolder> uncompleteCardHolders = new HashSet<CardHolder>();
        CardHolder completeCardHolder = null;
        for (CardHolder holder : cardHolderList) {
            if (isUncompleteCardHolder(holder)) {
                uncompleteCardHolders.add(holder);
            } else {
                completeCardHolder = holder;
            }
        }

        for (CardHolder uncompleteHolder : uncompleteCardHolders) {
            fillCardHolder(uncompleteHolder, completeCardHolder);
        }

    }

    private static void fillCardHolder(CardHolder uncompleteHolder, CardHolder completeCardHolder) {
        if (uncompleteHolder == null || completeCardHolder == null) {
            return;
        }
        uncompleteHolder.setColor(completeCardHolder.getColor());
        uncompleteHolder.setCost(completeCardHolder.getCost());
        uncompleteHolder.setPt(completeCardHolder.getPt());
        uncompleteHolder.setText(completeCardHolder.getText());
        uncompleteHolder.setType(completeCardHolder.getType());
        uncompleteHolder.setCardNameKo(completeCardHolder.getCardNameKo());
        uncompleteHolder.setCardNameZhT(completeCardHolder.getCardNameZhT());
    }

    /**
     * Gets a {@link List} of {@link ExpansionSetHolder}.
     *
     * @param cardHolderList The {@link List} of {@link CardHolder} to get the expansions for
     * @return Returns a {@link List} of {@link ExpansionSetHolder}, sorted in reverse order
     */
    public synchronized List<ExpansionSetHolder> getExpansionListFromCardList(List<CardHolder> cardHolderList) {
        List<ExpansionSetHolder> expansionSetList = new ArrayList<ExpansionSetHolder>();

        for (CardHolder cardHolder : cardHolderList) {
            if (cardHolder.getExpansionSet() != null) {
                ExpansionSetHolder expansionSetHolder = getExpansionFromMWSCode(cardHolder.getExpansionSet());
                expansionSetList.add(expansionSetHolder);
            }
        }
        // The list is sorted in natural order and then reversed. Duplicates are kept here, unlike
        // in getExpansionFromWishlistItemList, which collects into a set.
        Collections.sort(expansionSetList);
        Collections.reverse(expansionSetList);
        return expansionSetList;
    }

    /**
     * Gets a {@link List} of {@link ExpansionSetHolder}.
     *
     * @param cardname The cardname to get the expansions for
     * @return Returns a {@link List} of {@link ExpansionSetHolder}, sorted in reverse order
     */
    public synchronized List<ExpansionSetHolder> getExpansionListFromCardName(String cardname) {
        return getExpansionListFromCardList(getCardHolderListFromAllCards(cardname));
    }

    /**
     * Gets the sorted artists of all the printings of the given cards.
     *
     * @param wishlistItemList The cards to get the artists for
     * @return Returns a sorted {@link List} of artist names
     */
    public List<String> getArtistSetFromWishlistItemList(List<? extends TCGWishlistItem> wishlistItemList) {
        Set<String> artists = new HashSet<String>();
        for (TCGWishlistItem wi : wishlistItemList) {
            List<CardHolder> cardHolderList = getCardHolderListFromAllCards(wi.getCardName());

            for (CardHolder holder : cardHolderList) {
                String artist = holder.getArtist();
                if (!TextUtils.isEmpty(artist)) {
                    artists.add(artist);
                }
            }
        }
        List<String> artistList = new ArrayList<String>(artists);
        Collections.sort(artistList);
        return artistList;
    }

    /**
     * Gets a {@link List} of {@link ExpansionSetHolder}.
     *
     * @param wishlistItemList The cards to get the expansions for
     * @return Returns a {@link List} of {@link ExpansionSetHolder}, sorted in reverse order
     */
    public synchronized List<ExpansionSetHolder> getExpansionFromWishlistItemList(List<? extends TCGWishlistItem> wishlistItemList) {
        List<ExpansionSetHolder> expansionList = new ArrayList<ExpansionSetHolder>();
        Set<ExpansionSetHolder> expansionSet = new HashSet<ExpansionSetHolder>();
        for (TCGWishlistItem wi : wishlistItemList) {
            List<CardHolder> cardHolderList = getCardHolderListFromAllCards(wi.getCardName());

            for (CardHolder holder : cardHolderList) {
                ExpansionSetHolder expansionSetHolder = getExpansionFromMWSCode(holder.getExpansionSet());

                // An empty name means the expansion code was not found. That case is logged, but
                // the empty holder is still added to the set.
                if (expansionSetHolder.toString().equals("")) {
                    LoggerMTGWishlist.error(new TCGWishlistException(holder.getExpansionSet() + " - " + expansionSetHolder.getExpansionCode() + "- " + expansionSetHolder.getNewCode()));
                }
                expansionSet.add(expansionSetHolder);
            }
        }

        expansionList = new ArrayList<ExpansionSetHolder>(expansionSet);
        Collections.sort(expansionList);
        Collections.reverse(expansionList);
        return expansionList;
    }

    /**
     * Gets a {@link List} of {@link WishlistRow}.
     *
     * @return Returns a {@link List} of all {@link WishlistRow}
     * if they are found in the db, returns an empty list otherwise
     */
    public synchronized List<WishlistRow> getWishlistRows() {
        return getWishlistRows(-1);
    }


    public synchronized WishlistRow getWishlistRowFromName(String name) {
        // The first row with exactly this name is returned, compared case-sensitively, or null if
        // none matches.
        for (WishlistRow row : getWishlistRows(-1)) {
            if (row.getName().equals(name)) {
                return row;
            }
        }
        return null;
    }

    public synchronized WishlistRow getWishlistRowFromId(long wishlistRowId) {
        List<WishlistRow> wishlistRows = getWishlistRows(wishlistRowId);
        return wishlistRows != null && wishlistRows.size() > 0 ? wishlistRows.get(0) : null;
    }

    public synchronized WishlistRow getWishlistRowDefault() {
        long wishlistId = PreferenceUtils.getPreferenceLong(MTGWishlist.getAppContext(), "KEY_WISHLIST_ROW", WishlistTable.DEFAULT_WISHLIST_ID);
        return getWishlistRowFromId(wishlistId);
    }

    public synchronized long insertWishlistRow(String name) {
        final ContentValues values = new ContentValues();
        values.put("NAME", name);
        LoggerMTGWishlist.debug("Inserting " + name);
        for (Map.Entry<String, Object> entry : values.valueSet()) {
            LoggerMTGWishlist.debug("KeyValue: " + entry.getKey() + "-" + entry.getValue());
        }
        // This returns the new row id, or -1 if the insert fails.
        return getDataBase().insert("WISHLIST_ROWS", null, values);
    }

    /**
     * Gets a {@link List} of {@link WishlistRow}.
     *
     * @param wishlistRowId The id to get the row for, or a negative value for all rows.
     * @return Returns a {@link List} with the {@link WishlistRow}
     * if it is found in the db, returns an empty list otherwise.
     */
    private synchronized List<WishlistRow> getWishlistRows(long wishlistRowId) {
        List<WishlistRow> wishlistRows = new ArrayList<WishlistRow>();
        Cursor cursor = null;
        try {

            if (wishlistRowId < 0) {
                cursor = getDataBase().query("WISHLIST_ROWS",
                        WishlistTable.ALL_COLUMNS_TABLE, null,
                        null, null, null, null);
            } else {
                String[] args = new String[]{Long.toString(wishlistRowId)};
                cursor = getDataBase().query("WISHLIST_ROWS",
                        WishlistTable.ALL_COLUMNS_TABLE, BaseColumns._ID + " = ?", args,
                        null, null, null);
            }

            // The loop runs only when moveToFirst succeeds, so an empty result gives an empty
            // list.
            if (cursor != null && cursor.moveToFirst()) {
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                }
                while (!cursor.isAfterLast()) {
                    WishlistRow row = cursorToWishlistRow(cursor);
                    wishlistRows.add(row);
                    cursor.moveToNext();
                }
            }
        } catch (Exception e) {
            LoggerMTGWishlist.error("Error retrieving wishlist rows " + e.getMessage(), e);
        } finally {
            IOUtils.closeSilently(cursor);
        }
        return wishlistRows;
    }


    /**
     * Gets the expansion set for this MWS code.
     *
     * @param expansionSetName the name of the expansion set to be queried on MWS column from the DB
     * @return Returns an {@link ExpansionSetHolder}
     * if the expansion set name is found, returns an empty {@link ExpansionSetHolder} otherwise
     */
    public synchronized ExpansionSetHolder getExpansionFromMWSCode(String expansionSetName) {
        return getExpansionFromExpansionCriteria("MWS", expansionSetName);
    }

    /**
     * Gets the expansion set for this new code.
     *
     * @param expansionCode the code to be queried on NEW_CODE column from the DB
     * @return Returns an {@link ExpansionSetHolder}
     * if the expansion set is found, returns an empty {@link ExpansionSetHolder} otherwise
     */
    public synchronized ExpansionSetHolder getExpansionFromNewCode(String expansionCode) {
        return getExpansionFromExpansionCriteria("NEW_CODE", expansionCode);
    }

    /**
     * Gets the expansion set for this MKM code.
     *
     * @param mkmCriteria the code to be queried on MKM_CODE column from the DB
     * @return Returns an {@link ExpansionSetHolder}
     * if the expansion set is found, returns an empty {@link ExpansionSetHolder} otherwise
     */
    public synchronized ExpansionSetHolder getExpansionFromMKMCode(String mkmCriteria) {
        return getExpansionFromExpansionCriteria("MKM_CODE", mkmCriteria);
    }

    private synchronized ExpansionSetHolder getExpansionFromExpansionCriteria(String column, String criteria) {
        ExpansionSetHolder expansionSetHolder = null;
        Cursor cursor = null;
        String[] args = new String[]{criteria};
        // A null or empty criterion gives an empty holder without querying. When several rows
        // match, only the first is used.
        if (criteria == null || criteria.length() == 0) {
            return new ExpansionSetHolder();
        }
        try {
            cursor = getDataBase().query("expansion_sets",
                    CardListOpenHelper.ExpansionSetColumns.ALL_COLUMNS_TABLE,
                    column + " = ?", args,
                    null, null, null);
            cursor.moveToFirst();

            // No match also gives an empty holder, so callers never receive null from this method.
            if (cursor.getCount() == 0) {
                LoggerMTGWishlist.debug(new TCGWishlistException("Expansion Set Criteria not satisfied: " + column + "=" + criteria));
                expansionSetHolder = new ExpansionSetHolder();
            } else {
                expansionSetHolder = cursorToExpansionSetHolder(cursor);
            }

        } finally {
            IOUtils.closeSilently(cursor);
        }
        return expansionSetHolder;
    }

    /**
     * Gets a {@link List} of {@link WishlistItem}.
     *
     * @return Returns a {@link List} of all {@link WishlistItem}
     * if they are found in the db, returns an empty list otherwise
     */
    public synchronized ArrayList<TCGWishlistItem> getAllWishlistCards() {
        return getWishlistCards(CardListOpenHelper.getAllColumns(), -1);
    }

    /**
     * Counts the cards in the all_cards table.
     *
     * @return Returns the number of cards, or 0 on error
     */
    public synchronized long getCountAllDBCards() {
        long count = 0;
        SQLiteStatement statement = null;
        try {
            // COUNT(*) always returns exactly one row, so simpleQueryForLong has a value to read.
            // Any error yields 0.
            statement = getDataBase().compileStatement("SELECT COUNT(*) FROM all_cards");
            count = statement.simpleQueryForLong();
        } catch (Exception e) {
            LoggerMTGWishlist.warning("Error on getCountAllDBCards: " + e.getMessage(), e);
        } finally {
            IOUtils.closeSilently(statement);
        }

        return count;
    }

    public synchronized void checkAllCardsIntegrity() {
        try {
            // The check is skipped when it is not due or when the database was never opened. It
            // does not open the database itself.
            if (!MTGWishlistPreferenceUtils.isCheckIntegrityNeeded() || database == null) {
                LoggerMTGWishlist.debug("Checking integrity not needed");
                return;
            }

            long countDBCards = getCountAllDBCards();
            long countFileCards = getCountAllFileCards();

            // Card rows are filled in again only when the table holds fewer cards than the
            // expected total. The loop stops as soon as the count catches up, so files after that
            // point are not processed.
            if (countDBCards < countFileCards) {
                GoogleAnalyticsTCGUtils.trackDataIntegrity(MTGWishlist.getAppContext(), countDBCards, countFileCards);
                LoggerMTGWishlist.debug("Checking integrity for " + countDBCards + " < " + countFileCards);
                List<String> csvFilesForExpansionsSingle = CardListOpenHelper.getCreationScriptFileNames();
                for (String fileName : csvFilesForExpansionsSingle) {
                    CardListOpenHelper.processCSVInsertFile(database, fileName, csvFilesForExpansionsSingle.size());
                    countDBCards = getCountAllDBCards();
                    if (countDBCards >= countFileCards) {
                        break;
                    }
                }
            } else {
                // When the card count is already complete, the integrity counter is raised by 3 on
                // top of the single increment below.
                TCGWishlistPreferenceUtils.incrementIntegrityCheck(MTGWishlist.getAppContext(), 3);
                LoggerMTGWishlist.debug("Checking integrity not needed for " + countDBCards + " >= " + countFileCards);

            }
            // The counter is raised once after every check that runs, whether or not rows were
            // filled in.
            TCGWishlistPreferenceUtils.incrementIntegrityCheck(MTGWishlist.getAppContext());
        } catch (Exception e) {
            LoggerMTGWishlist.debug("Error checking integrity: " + e.getMessage(), e);
        }


    }


    public static synchronized long getCountAllFileCards() {
        // This is the expected number of cards in all_cards. The integrity check compares the
        // database count against it, so it must change whenever the bundled card data changes.
        long countFileCards = 42387;
        return countFileCards;
    }

    /**
     * Gets a {@link List} of {@link WishlistItem}.
     *
     * @return Returns a {@link List} of all {@link WishlistItem}
     * if they are found in the db, returns an empty list otherwise
     */
    public synchronized ArrayList<TCGWishlistItem> getWishlistCards() {
        return getWishlistCardsFromWishlistRowId(PreferenceUtils.getPreferenceLong(MTGWishlist.getAppContext(), "KEY_WISHLIST_ROW", WishlistTable.DEFAULT_WISHLIST_ID));
    }

    /**
     * Gets a {@link List} of {@link WishlistItem} from a wishlist row id.
     *
     * @param wishlistRowId The wish list id to get the items for.
     * @return Returns a {@link List} of all {@link WishlistItem}
     * if they are found in the db, returns an empty list otherwise
     */
    public synchronized ArrayList<TCGWishlistItem> getWishlistCardsFromWishlistRowId(long wishlistRowId) {
        return getWishlistCards(CardListOpenHelper.getAllColumns(), wishlistRowId);
    }

    /**
     * Gets a {@link List} of {@link WishlistItem} using only the given columns.
     *
     * @param columns The columns to return for the cards
     * @return Returns a {@link List} of all {@link WishlistItem}
     * if they are found in the db, returns an empty list otherwise
     */
    private synchronized ArrayList<TCGWishlistItem> getWishlistCards(String[] columns, long wishlistRowId) {
        ArrayList<TCGWishlistItem> items = new ArrayList<TCGWishlistItem>();
        Cursor cursor = null;
        try {

            String[] args = new String[]{Long.toString(wishlistRowId)};
            String where = null;
            String[] whereArgs = null;
            // A negative row id disables the filter, so every list's items are returned.
            if (wishlistRowId >= 0) {
                where = "WISHLIST_LIST_FK = ?";
                whereArgs = args;
            }

            cursor = getDataBase().query("wishlist_cards", columns,
                    where,
                    whereArgs, null, null, null);

            if (cursor != null) {
                // If the cursor is empty, it stays before the first row, where isAfterLast is also
                // true, so the loop does not run.
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                }
                while (!cursor.isAfterLast()) {
                    WishlistItem item = cursorToWishlistItem(cursor);
                    items.add(item);
                    cursor.moveToNext();
                }
            }
        } catch (TCGWishlistException e) {
            LoggerMTGWishlist.warning(e);
        } catch (SQLiteException e) {
            try {
                String message = e.getMessage();
                // A missing CARD_LANGUAGE or TCGP_AVG_FOIL_PRICE column is added here, but only
                // once the schema version is at least 10 or 9. The failed query is not retried, so
                // this call still returns an empty list and the next call sees the new column.
                if (message.contains("no such column: CARD_LANGUAGE") && getDataBase().getVersion() >= 10) {
                    LoggerMTGWishlist.debug("no such column: CARD_LANGUAGE, executing statement");
                    getDataBase().execSQL("ALTER TABLE wishlist_cards ADD COLUMN CARD_LANGUAGE TEXT;");
                } else if (message.contains("no such column: TCGP_AVG_FOIL_PRICE") && getDataBase().getVersion() >= 9) {
                    LoggerMTGWishlist.debug("no such column: TCGP_AVG_FOIL_PRICE, executing statement");
                    getDataBase().execSQL("ALTER TABLE wishlist_cards ADD COLUMN TCGP_AVG_FOIL_PRICE REAL;");
                }
            } catch (Exception e1) {
                LoggerMTGWishlist.error(e1);
            }

        } catch (Exception e) {
            LoggerMTGWishlist.error(e);
        } finally {
            IOUtils.closeSilently(cursor);
        }
        return items;
    }

    public synchronized Cursor getExpansionSetsCursor() {
        Cursor cursor = getDataBase().query("expansion_sets",
                CardListOpenHelper.ExpansionSetColumns.ALL_COLUMNS_TABLE, null,
                null, null, null,
                "SET_ORDER DESC");
        // The cursor is returned positioned on its first row, and the caller owns it and must
        // close it. getExpansionSetsList relies on that starting position.
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
        }
        return cursor;
    }

    /**
     * Gets a {@link List} of {@link ExpansionSetHolder}.
     *
     * @return Returns a {@link List} of all {@link ExpansionSetHolder}
     * if they are found in the db, returns an empty list otherwise
     */
    public synchronized List<ExpansionSetHolder> getExpansionSetsList() {
        List<ExpansionSetHolder> expansionSets = new ArrayList<ExpansionSetHolder>();
        Cursor cursor = null;
        try {
            cursor = getExpansionSetsCursor();
            // The cursor is already on its first row, so reading starts there. An empty cursor is
            // past its end at once.
            while (!cursor.isAfterLast()) {
                ExpansionSetHolder expansionSetHolder = cursorToExpansionSetHolder(cursor);
                expansionSets.add(expansionSetHolder);
                cursor.moveToNext();
            }
        } finally {
            IOUtils.closeSilently(cursor);
        }
        return expansionSets;
    }


    /**
     * Converts a {@link Cursor} instance into a {@link CardHolder}.
     *
     * @param cursor A {@link Cursor} instance positioned at the row to read
     * @return Returns a {@link CardHolder}
     * with values for the current row
     */
    private CardHolder cursorToCardHolder(Cursor cursor) {
        CardHolder cardHolder = new CardHolder();

        // A column missing from the cursor gives index -1, and reading it throws. The projection
        // must therefore include every column read here.
        cardHolder.setId(cursor.getInt(cursor.getColumnIndex("_id")));
        cardHolder.setCardName(cursor.getString(cursor.getColumnIndex("CARD_NAME")));
        cardHolder.setArtist(cursor.getString(cursor.getColumnIndex("ARTIST")));
        cardHolder.setExpansionSet(cursor.getString(cursor.getColumnIndex("EXPANSION_SET")));
        cardHolder.setRarity(cursor.getString(cursor.getColumnIndex("RARITY")));
        cardHolder.setColor(cursor.getString(cursor.getColumnIndex("COLOR")));
        cardHolder.setCost(cursor.getString(cursor.getColumnIndex("COST")));
        cardHolder.setPt(cursor.getString(cursor.getColumnIndex("PT")));
        cardHolder.setType(cursor.getString(cursor.getColumnIndex("TYPE")));
        cardHolder.setText(cursor.getString(cursor.getColumnIndex("TEXT")));

        cardHolder.setCardNameDe(cursor.getString(cursor.getColumnIndex("CARD_NAME_DE")));
        cardHolder.setCardNameEs(cursor.getString(cursor.getColumnIndex("CARD_NAME_ES")));
        cardHolder.setCardNameFr(cursor.getString(cursor.getColumnIndex("CARD_NAME_FR")));
        cardHolder.setCardNameIt(cursor.getString(cursor.getColumnIndex("CARD_NAME_IT")));
        cardHolder.setCardNameJa(cursor.getString(cursor.getColumnIndex("CARD_NAME_JA")));
        cardHolder.setCardNameKo(cursor.getString(cursor.getColumnIndex("CARD_NAME_KO")));
        cardHolder.setCardNamePt(cursor.getString(cursor.getColumnIndex("CARD_NAME_PT")));
        cardHolder.setCardNameRu(cursor.getString(cursor.getColumnIndex("CARD_NAME_RU")));
        cardHolder.setCardNameZh(cursor.getString(cursor.getColumnIndex("CARD_NAME_ZH")));
        cardHolder.setCardNameZhT(cursor.getString(cursor.getColumnIndex("CARD_NAME_ZHT")));

        cardHolder.setCardNumber(cursor.getString(cursor.getColumnIndex("CARD_NUMBER")));
        cardHolder.setMultiverseId(cursor.getString(cursor.getColumnIndex("MULTIVERSE_ID")));

        return cardHolder;
    }

    /**
     * Converts a {@link Cursor} instance into a {@link ExpansionSetHolder}.
     *
     * @param cursor A {@link Cursor} instance positioned at the row to read
     * @return Returns a {@link ExpansionSetHolder}
     * with values for the current row
     */
    private ExpansionSetHolder cursorToExpansionSetHolder(Cursor cursor) {
        ExpansionSetHolder expansionSetHolder = new ExpansionSetHolder();
        String columnName = res.getString(R.string.expansionSetDescriptionColumn);
        int columnIndex;
        String expansionName = "";
        // The localized expansion name is used only when the preference is on and the cursor has
        // that column. An empty localized name falls back to the default description column.
        if (sp.getBoolean(context.getString(R.string.key_preference_show_localized_name), res.getBoolean(R.bool.default_preference_show_localized_name)) && (columnIndex = cursor.getColumnIndex(res.getString(R.string.expansionSetLocalizedColumn))) >= 0) {
            expansionName = cursor.getString(columnIndex);
        }

        if (TextUtils.isEmpty(expansionName)) {
            expansionName = cursor.getString(cursor.getColumnIndex(columnName));
        }

        expansionSetHolder.setNameEnglish(cursor.getString(cursor.getColumnIndex("EXPANSION_NAME_EN")));
        expansionSetHolder.setId(cursor.getInt(cursor.getColumnIndex("_id")));
        expansionSetHolder.setExpansionName(expansionName);
        expansionSetHolder.setExpansionCode(cursor.getString(cursor.getColumnIndex("MWS")));
        expansionSetHolder.setNewCode(cursor.getString(cursor.getColumnIndex("NEW_CODE")));
        expansionSetHolder.setBbDescription(cursor.getString(cursor.getColumnIndex("BB_DESC")));
        expansionSetHolder.setWizardsImage(cursor.getString(cursor.getColumnIndex("WIZARDS_IMAGE")));
        expansionSetHolder.setTcgpDescription(cursor.getString(cursor.getColumnIndex("TCGP_DESC")));
        expansionSetHolder.setOrder(cursor.getInt(cursor.getColumnIndex("SET_ORDER")));
        expansionSetHolder.setMkmName(cursor.getString(cursor.getColumnIndex("MKM_CODE")));
        expansionSetHolder.setMotlName(cursor.getString(cursor.getColumnIndex("MOTL_CODE")));

        expansionSetHolder.setBbCategoryId(cursor.getInt(cursor.getColumnIndex("BB_CATEGORY_ID")));
        expansionSetHolder.setBbCategoryIdFoil(cursor.getInt(cursor.getColumnIndex("BB_CATEGORY_ID_FOIL")));

        return expansionSetHolder;
    }

    /**
     * Converts a {@link Cursor} instance into a {@link WishlistItem}.
     *
     * @param cursor A {@link Cursor} instance positioned at the row to read
     * @return Returns a {@link WishlistItem}
     * with values for the current row
     */
    private WishlistItem cursorToWishlistItem(Cursor cursor) throws TCGWishlistException {
        try {
            // The item is built from the card name column first. Then every column in the cursor
            // is copied in through the item's own column mapping.
            WishlistItem item = new WishlistItem(cursor.getString(cursor.getColumnIndex(context.getString(R.string.column_card_name_list))));
            // Parsing the attributes according to the needed tranformation
            String[] columnNames = cursor.getColumnNames();
            for (String columnName : columnNames) {
                item.setValueFromCursor(cursor, columnName);
            }
            return item;
        } catch (CursorIndexOutOfBoundsException e) {
            throw new TCGWishlistException("Error getting value from cursor, columns: " + cursor.getColumnCount() + " rows: " + cursor.getCount(), e);
        }
    }

    private WishlistRow cursorToWishlistRow(Cursor cursor) throws TCGWishlistException {
        try {
            WishlistRow row = new WishlistRow();

            for (String columnName : cursor.getColumnNames()) {
                row.setValueFromCursor(cursor, columnName);
            }
            return row;
        } catch (CursorIndexOutOfBoundsException e) {
            throw new TCGWishlistException("Error getting value from cursor, columns: " + cursor.getColumnCount() + " rows: " + cursor.getCount(), e);
        }
    }

    /**
     * Get a {@link Cursor} to for all of the possible autocomplete results
     * for the search phrase.  The results are restricted to {@link #autoCompleteNum}.
     *
     * @param filter  The search phrase to get the results for
     * @param fromStart {@link boolean} that determines whether the search phrase should
     *                be compared using a wildcard at the begining or at the end of the string
     * @return Returns a {@link Cursor} that contains the top matches for a search phrase.
     */
    public synchronized Cursor getCardNameCursorAsId(String filter, boolean fromStart) {
    	
		/* Telling the results to use a column called "_id" as that is required for a CursorAdapter */
        String[] projection = {"CARD_NAME as _id",
                "CARD_NAME as CARD_NAME",
                "CARD_NAME as DISPLAY_NAME"};
        String[] args = {filter};

        // The filter is bound as a parameter and wrapped in SQL wildcards. With fromStart the
        // pattern is "filter%"; without it the pattern is "%filter%". LIKE in SQLite ignores case
        // for ASCII letters.
        String where = "CARD_NAME" + " like '" + (fromStart ? "" : "%") + "' || ? || '%'";

        return getDataBase().query(true,
                "all_cards",
                projection,
                where,
                args, null, null, "CARD_NAME", autoCompleteNum);
    }

    public synchronized boolean isOpen() {
        return database != null && database.isOpen();
    }

    public static String getColor(String cardName) {
        // This static helper uses the shared instance directly, so getInstance must already have
        // been called. It returns the color of the first printing, or an empty string if there is
        // none.
        List<CardHolder> cardHolderList = dataSource.getCardHolderListFromAllCards(cardName);
        String color = "";
        if (cardHolderList.size() > 0) {
            color = cardHolderList.get(0).getColor();
        }
        return color;
    }

    /**
     * Gets the the card type for the passed in card name.
     *
     * @param cardName The card name to get the type of
     * @return Returns a {@link String} of the card type for the card,
     * or an empty string if the card is not found
     */
    public static String getCardType(String cardName) {
        // This also relies on the shared instance already existing. It returns the type of the
        // first printing found.
        List<CardHolder> cardHolderList = dataSource.getCardHolderListFromAllCards(cardName);
        String cardType = "";
        if (cardHolderList.size() > 0) {
            cardType = cardHolderList.get(0).getType();
        }
        return cardType;
    }

    public int getVersion() {
        // The result is -1 when no database has been opened.
        return database != null ? database.getVersion() : -1;
    }


    /**
     * A message that cannot be shown is only logged, so callers continue and report 0 rows.
     */
    private void handleSQLiteException(SQLiteException e) {
        try {
            TextUtils.showToast(MTGWishlist.getAppContext(), e.getMessage());
        } catch (Exception e1) {
            LoggerMTGWishlist.debug("Error on SQLite", e1);
        }
    }


    /**
     * Get a {@link Cursor} to for all of the possible autocomplete results
     * for the search phrase.  The results are restricted to {@link #autoCompleteNum}.
     *
     * @param filter  The search phrase to get the results for
     * @param fromStart {@link boolean} that determines whether the search phrase should
     *                be compared using a wildcard at the begining or at the end of the string
     * @param localNames localized card name columns to search as well
     * @return Returns a {@link Cursor} that contains the top matches for a search phrase.
     */
    public synchronized Cursor getCardNameCursorAsId(String filter, boolean fromStart, String... localNames) {

		/* Telling the results to use a column called "_id" as that is required for a CursorAdapter */
        String[] projection = getCardNameQueryColumns("CARD_NAME");
        String[] args = {filter};

        String likeClause = " like '" + (fromStart ? "" : "%") + "' || ? || '%'";
        String where = "CARD_NAME" + likeClause;

        Cursor englishCursor = getDataBase().query(true,
                "all_cards",
                projection,
                where,
                args, null, null, "CARD_NAME", autoCompleteNum);


        // Each localized query excludes rows where the local name equals CARD_NAME. Those rows are
        // already in the English results, so the merged list shows them only once.
        String localizedWhere = likeClause + " AND CARD_NAME != ";
        // With no local columns, only the English cursor is returned, limited to autoCompleteNum
        // rows. With local columns, each cursor applies that limit on its own, so the merged total
        // can reach autoCompleteNum times (localNames.length + 1).
        if (localNames == null) {
            return englishCursor;
        }
        Cursor[] cursors = new Cursor[localNames.length + 1];
        // The English results come first in the merged cursor, followed by each localized column
        // in the order given.
        cursors[0] = englishCursor;

        for (int i = 0; i < localNames.length; i++) {
            String localName = localNames[i];
            String[] localizedProjection = getCardNameQueryColumns(localName);
            Cursor localizedCursor = getDataBase().query(true,
                    "all_cards",
                    localizedProjection,
                    localName + localizedWhere + localName,
                    args, null, null, "CARD_NAME", autoCompleteNum);

            cursors[i + 1] = localizedCursor;
        }

        // The merged cursor owns every sub-cursor, so the caller must close it. It starts before
        // the first row, which is why the caller below iterates with moveToNext.
        return new MergeCursor(cursors);
    }

    private static String[] getCardNameQueryColumns(String cardNameColumn) {
		/* Telling the results to use a column called "_id" as that is required for a CursorAdapter */
        return new String[]{"CARD_NAME as _id",
                "CARD_NAME as CARD_NAME",
                cardNameColumn + " as DISPLAY_NAME"};
    }

    public String getEnglishCardNameByLocalItem(TCGWishlistItem wishlistItem) {
        List<?> preferredLanguageList = Language.getPreferredLanguageList();
        int preferredLanguageListSize = preferredLanguageList.size();

        if (preferredLanguageListSize > 0) {
            // The typed name is matched as a prefix against each preferred language column. An
            // English name is returned only on a case-insensitive full match of the displayed
            // local name; otherwise the result is an empty string.
            Cursor cardNameCursorAsId = dataSource.getCardNameCursorAsId(wishlistItem.getCardName(), true, preferredLanguageList.toArray(new String[preferredLanguageListSize]));
            try {
                int displayNameIndex = cardNameCursorAsId.getColumnIndexOrThrow("DISPLAY_NAME");
                while (cardNameCursorAsId.moveToNext()) {
                    String localName = cardNameCursorAsId.getString(displayNameIndex);
                    if (wishlistItem.getCardName().equalsIgnoreCase(localName)) {
                        return cardNameCursorAsId.getString(cardNameCursorAsId.getColumnIndexOrThrow("CARD_NAME"));
                    }
                }
            } finally {
                IOUtils.closeSilently(cardNameCursorAsId);
            }
        }

        return "";
    }


    public int moveWishlistItems(List<TCGWishlistItem> wishlistCards, WishlistRow newWishlistRow) {
        if (newWishlistRow == null) {
            return 0;
        }
        long wishlistRowId = newWishlistRow.getId();
        int rowsAffected = 0;

        for (TCGWishlistItem wishlistItem : wishlistCards) {
            wishlistItem.setWishlistId(wishlistRowId);
            // Only the list foreign key is written, so each moved row keeps all its other values.
            // The count rises for every update call that does not throw, even when no row matched
            // that id.
            ContentValues values = getContentValues((WishlistItem) wishlistItem, new String[]{"WISHLIST_LIST_FK"});

            try {
                getDataBase().update("wishlist_cards", values, BaseColumns._ID + " = " + wishlistItem.getId(), null);
                rowsAffected++;
            } catch (SQLiteFullException e) {
                handleSQLiteException(e);
            } catch (Exception e) {
                UtilsLogger.error(TAG, "Error updating" + wishlistItem.getCardName(), e);
            }
        }

        return rowsAffected;
    }

    public int copyWishlistItems(List<TCGWishlistItem> wishlistCards, WishlistRow newWishlistRow) {
        if (newWishlistRow == null) {
            return 0;
        }
        long wishlistRowId = newWishlistRow.getId();
        int rowsAffected = 0;

        for (TCGWishlistItem wishlistItem : wishlistCards) {
            final long sourceId = wishlistItem.getId(), sourceWishlistId = wishlistItem.getWishlistId();
            wishlistItem.setWishlistId(wishlistRowId);
            ContentValues values = getContentValues((WishlistItem) wishlistItem, new String[]{"WISHLIST_LIST_FK"});

            try {
                // A copy goes through insertOrUpdate under the new list id, so a matching card
                // already in the target list is updated instead of duplicated. The item object
                // passed in gets its own id and list back afterwards, as it still shows the original.
                insertOrUpdateWishlistItem((WishlistItem) wishlistItem, false);
                rowsAffected += 1;
            } catch (SQLiteFullException e) {
                handleSQLiteException(e);
            } catch (Exception e) {
                UtilsLogger.error(TAG, "Error updating" + wishlistItem.getCardName(), e);
            }
            wishlistItem.setId(sourceId);
            wishlistItem.setWishlistId(sourceWishlistId);
        }

        return rowsAffected;
    }

    private String[] getUpdateColumns() {
        return new String[]{
                "ALTERED",
                "CARD_LANGUAGE",
                "CONDITION",
                "FOIL",
                "NOTES",
                "QUANTITY",
                "RARITY",
                "SIGNED",
                "UPDATE_DATE",
                "VALUE",
                "WISHLIST_LIST_FK"
        };
    }

}
