package com.brilara.mtgwishlist.model.sql;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.CursorIndexOutOfBoundsException;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteFullException;
import android.database.sqlite.SQLiteStatement;
import android.preference.PreferenceManager;

import com.brilara.lang.StringCollatorComparator;
import com.brilara.mtgwishlist.MTGWishlist;
import com.brilara.mtgwishlist.R;
import com.brilara.mtgwishlist.model.CardHolder;
import com.brilara.mtgwishlist.model.ExpansionSetHolder;
import com.brilara.mtgwishlist.model.WishlistItem;
import com.brilara.mtgwishlist.model.utils.MTGWishlistPreferenceUtils;
import com.brilara.mtgwishlist.model.utils.log.LoggerMTGWishlist;
import com.brilara.mtgwishlist.view.WishlistItemArrayAdapter;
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

public class WishlistCardsDataSource {
	protected static final String TAG = WishlistCardsDataSource.class.getName();
	// Database fields
	protected SQLiteDatabase database;
	protected CardListOpenHelper dbHelper;
	private Context context = MTGWishlist.getAppContext();
	private SharedPreferences sp;
	private static WishlistCardsDataSource dataSource = null;
	private Resources res;
	private String autoCompleteNum;	
	
	/**
	 * This is a lazily created singleton. The context and opening flags matter only on the first
	 * call, and later calls return the same instance whatever they pass. If opening fails, the
	 * instance is still returned unopened, and getDataBase will try again later.
	 */
	public synchronized static WishlistCardsDataSource getInstance(Context context, boolean opening) {
		if(dataSource == null) {
			dataSource = new WishlistCardsDataSource(context);
			if(opening) {
				try {
					dataSource.open();
				} catch (SQLException sqle) {
					LoggerMTGWishlist.error("Database Couldn't Open", sqle);
					try{ 
						TextUtils.showToast(context, sqle.getMessage());
					} catch(Exception e) {
						LoggerMTGWishlist.warning("Error displaying toast" + e.getMessage(), e);
					}
				}
			}
		}
		return dataSource;
	}
	
	public synchronized static boolean isDBHelperRunning() {
		return (dataSource != null) ? dataSource.isCreating() : false;
	}

	public synchronized static WishlistCardsDataSource getInstance(boolean opening) {
		return getInstance(MTGWishlist.getAppContext(), opening);
	}

	/**
	 * Constructor, loads the helper
	 */
	private WishlistCardsDataSource(Context cardLoaderContext) {
		dbHelper = new CardListOpenHelper(context, cardLoaderContext);
		sp = PreferenceManager.getDefaultSharedPreferences(context);
		// Load preferences
		String autoCompleteNumTemp = context.getString(R.string.autoCompleteNum);
		res = context.getResources();
		// Integer.valueOf is called only to check that the string is numeric. The value is kept as
		// a String because SQLiteDatabase.query takes its LIMIT as a string; a value that is not a
		// number falls back to 8.
		try {
			Integer.valueOf(autoCompleteNumTemp);
			autoCompleteNum = autoCompleteNumTemp;
		} catch(NumberFormatException e) {
			autoCompleteNum = "8";
		}	
	}

	/**
	 * Open DB connection
	 * @throws SQLException
	 */
	private synchronized void open() throws SQLException {
		if(dbHelper != null && !isOpen()) {
			try {
				// One retry follows any failure of getWritableDatabase. An exception on the second
				// attempt propagates to the caller.
				database = dbHelper.getWritableDatabase();
			} catch(Exception e) {
				LoggerMTGWishlist.warning("Retrying to open db",e);
				database = dbHelper.getWritableDatabase();
			}
		}
	}
	
	/**
	 * Close DB connection
	 */
	public synchronized void close() {
		if(dbHelper != null) {
			dbHelper.close();
		}
	}
	
	/**
	 * Returns if the dbhelper is still generating the database
	 * @return true if the db is being generated
	 */
	public synchronized boolean isCreating() {
		boolean running = false;
		try {
			running = dbHelper.isRunning();
		} catch(Exception e) {
			LoggerMTGWishlist.warning("Error on isCreating: " + e.getMessage(), e);
		}
		return running;
	}

	
	/**
	 * Returns the database instance
	 * @return the database
	 */
	private synchronized SQLiteDatabase getDataBase() {
		// Every query goes through this method, so a database that was closed is reopened on its
		// next use.
		if(!isOpen()) {
			open();
		}
		return database;
	}

	/**
	 * Creates a WishlistItem, sets the id and returns it
	 * @param item The WishlistItem to create
	 * @return the WishlistItem
	 */
	public synchronized WishlistItem createWishlistItem(WishlistItem item) {
		// If the WishlistRow is -1 then set to default row
		if(item.getWishlistId() < 0) {
			item.setWishlistId(PreferenceUtils.getPreferenceLong(MTGWishlist.getAppContext(), "KEY_WISHLIST_ROW", 1));
		}
    	ContentValues values = getContentValues(item);
    	LoggerMTGWishlist.debug("Inserting "+ item.getCardName());
    	long insertId = -1;
    	try {
    		insertId = getDataBase().insert(
    				"wishlist_cards", null,
    				values);
    		// On an insert failure other than a full disk, SQLiteDatabase.insert returns -1, and
    		// that value becomes the item's id.
    		item.setId(insertId);
    	} catch(SQLiteFullException e) {
    		TextUtils.showToast(MTGWishlist.getAppContext(), e.getMessage());
    		// The user sees a toast, and the exception is still rethrown so that callers such as
    		// copyWishlistItems can count the failure.
    		throw e;
    	}
        return item;
	}

	/**
	 * Returns a List of Strings identifying each wishlist, to be used as tabtag
	 * @return a List of Strings identifying each wishlist
	 */
	public synchronized static List<String> getWishlistIds() {
		String[] wishlistIds = { 
			MTGWishlist.getAppContext().getString(R.string.shareListTitle)
		};
		List<String> wishlistIdList = Arrays.asList(wishlistIds);
		return wishlistIdList;
	}
	
	/**
	 * Returns a content values 
	 * @param item The WishlistItem to get values from
	 * @return the loaded ContentValues
	 */
	private ContentValues getContentValues(TCGWishlistItem item) {
		String[] columns = CardListOpenHelper.getAllColumns();
		return getContentValues(item, columns);
	}

	/**
	 * Returns a content values with only the non editable columns 
	 * @param item The WishlistItem to get values from
	 * @return the loaded ContentValues
	 */
	private ContentValues getNonEditableContentValues(TCGWishlistItem item) {
		String[] columns = CardListOpenHelper.getAllNonEditableColumns();
		return getContentValues(item, columns);
	}

	/**
	 * Returns a content values with only the editable columns 
	 * @param item The WishlistItem to get values from
	 * @return the loaded ContentValues
	 */
	private ContentValues getEditableContentValues(TCGWishlistItem item) {
		String[] columns = CardListOpenHelper.getAllEditableColumns();
		return getContentValues(item, columns);
	}

	/**
	 * Returns a content values 
	 * @param item The WishlistItem to get values from
	 * @param columns the names of the columns of the content values
	 * @return the loaded ContentValues
	 */
	private ContentValues getContentValues(TCGWishlistItem item, String[] columns) {
		ContentValues values = new ContentValues();
		if(item != null) {
			for (String key : columns) {
				Object columnValue = item.getValueFromColumnName(key);
				if(columnValue != null) {
					if(columnValue instanceof String) {
						values.put(key, (String)columnValue);
					} else if(columnValue instanceof Long) {
						// The _id column is skipped so that inserts let SQLite assign the key and
						// updates never rewrite it. Values of other types, and null values, are
						// left out entirely, so they keep their current column values.
						if(!key.equals("_id")) {
							values.put(key, (Long)columnValue);
						}
					} else if(columnValue instanceof Integer) {
						values.put(key, (Integer)columnValue);
					} else if(columnValue instanceof Double) {
						values.put(key, (Double)columnValue);
					}
				}				
			}
		}
		return values;
	}

	/**
	 * Returns the WishlistItem with the given id
	 * @param id The WishlistItem id
	 * @return the WishlistItem
	 */
	public synchronized WishlistItem getWishlistItem(long id) {
		WishlistItem newItem = null;
		Cursor cursor = null;
	    try {
			String selection = "_id = ?";
			String[] selectionArgs = { Long.toString(id) };
			cursor = getDataBase().query(
					"wishlist_cards", 
					CardListOpenHelper.getAllColumns(), selection,
					selectionArgs, null, null, null);
			boolean notEmpty = cursor.moveToFirst();
			if(notEmpty) {
				newItem = cursorToWishlistItem(cursor);
			} else {
				LoggerMTGWishlist.warning("Empty cursor getWishlistItem(id): "+id,
						new EmptyCursorException("wishlist_cards", null, null));
			}
	    } catch(TCGWishlistException e) { 
	    	LoggerMTGWishlist.warning(e);
	    } catch(Exception exc) {
	    	LoggerMTGWishlist.error(exc);
	    } finally {
	    	IOUtils.closeSilently(cursor);
	    }
        return newItem;
	}

	/**
	 * Returns a list of WishlistItem with the same properties from item
   	 * but selecting the wishlist list selected in the preferences
	 * @param item The WishlistItem with the properties to search
	 * @return the list of WishlistItem
	 */
	public List<WishlistItem> getWishlistItemList(WishlistItem item) {
		long wishlistRowId = PreferenceUtils.getPreferenceLong(MTGWishlist.getAppContext(), "KEY_WISHLIST_ROW", 1);
		return getWishlistItemList(wishlistRowId, item);
	}

	/**
	 * Returns a List of all distinct artist
	 * @return a list of String with all the artist stored in the database
	 */
	public List<String> getAllArtistList() {
		Set<String> returnSet = new TreeSet<String>();
		Cursor cursor = null;
		try {
			cursor = getDataBase().query(true,
					"all_cards", 
					new String[] {"ARTIST"}, null, null,
					null, null, null, null);
			boolean notEmpty = cursor.moveToFirst();
			int columnIndex = cursor.getColumnIndex("ARTIST");
			if(notEmpty) {
				while (!cursor.isAfterLast()) {
					String artist = cursor.getString(columnIndex);	
					if(artist != null) {
						returnSet.add(artist.trim());
					}
					cursor.moveToNext();
				} 
			}
	    } catch(Exception exc) {
	    	LoggerMTGWishlist.error(exc);
	    } finally {
	    	IOUtils.closeSilently(cursor);
	    }
		ArrayList<String> returnList = new ArrayList<String>(returnSet);
		// The TreeSet removes duplicates, and trimming before insertion merges names that differ
		// only by surrounding spaces. The final sort uses collation, not the TreeSet's own order.
		Collections.sort(returnList, StringCollatorComparator.getInstance());
		return returnList;
	}
	

	/**
	 * Returns a List of WishlistItem with the same properties from item, besides the wishlist id
	 * @param wishlistRowId the wishlist id
	 * @param itemToSearch The WishlistItem with the properties to search
	 * @return the list of WishlistItem
	 */
	public List<WishlistItem> getWishlistItemList(long wishlistRowId, WishlistItem itemToSearch) {
		List<WishlistItem> list = new ArrayList<WishlistItem>();

		WishlistItem item = itemToSearch;
    	LoggerMTGWishlist.debug("getWishlistItemList: "+ item.getCardName() + " - " + item.getExpansion());
		
		String selection = "CARD_NAME = ? AND EXPANSION_SET = ? AND WISHLIST_LIST_FK = ?";
		String[] selectionArgs = {
				item.getCardName(), 
				item.getExpansion(),
				Long.toString(wishlistRowId)
		};
		Cursor cursor = null;
	    try {
			cursor = getDataBase().query(
					"wishlist_cards", 
					CardListOpenHelper.getAllColumns(), 
					selection, selectionArgs, null, null, null);
			boolean notEmpty = cursor.moveToFirst();
			if(notEmpty) {
				while (!cursor.isAfterLast()) {
					item = cursorToWishlistItem(cursor);
					list.add(item);					
					cursor.moveToNext();
				} 
			} else {
				LoggerMTGWishlist.debug("Empty cursor getWishlistItemList(item)",
						new EmptyCursorException("wishlist_cards", selection, selectionArgs));
			}
	    } catch(TCGWishlistException e) { 
	    	LoggerMTGWishlist.debug(e);
	    } catch(Exception exc) {
	    	LoggerMTGWishlist.error(exc);
	    } finally {
	    	IOUtils.closeSilently(cursor);
	    }
        return list;
	}

	/**
	 * Computes the wishlistItem identifying the creation date and inserting time
	 * and inserts it if the wishlistItem doesn't exists or udates if it exists
	 * @param item The WishlistItem to insert or update
	 * @param allFields Indicates if all fields in the WishlistItem needs to be updated
	 */		
	public synchronized void insertOrUpdateWishlistItem(WishlistItem item, boolean allFields) {
		// The item is matched on every identifying attribute, not on _id. The insert happens only
		// when no row matched, so a second call with identical attributes updates the existing row
		// instead of duplicating it.
		int result = updateWishlistItemNonIdBased(item, allFields);
        if(result == 0) {
        	// This is the first insert or sync new, set updateDate to 0 to allow sync
    		item.setUpdateDate(0L);
    		// If the insertion date is not set then it needs to reset it
			if(item.getInsertionDate() <= 1000L) {
				item.setInsertionDate((new Date()).getTime());
			}
        	createWishlistItem(item);
        }
	}
  	
	/**
	 * Updates the fields of a WishlistItem with the same name, expansion, wishlist, foil, condition,
	 * language, altered, notes and signed values
	 * @param item The WishlistItem to insert or update
	 * @param allFields Indicates if all fields in the WishlistItem needs to be updated
	 * @return the number of rows affected
	 */		
	public synchronized int updateWishlistItemNonIdBased(WishlistItem item, boolean allFields) {
		int returnValue = 0;
		if(item != null) {
			String selection = "CARD_NAME = ? AND "
					+ "EXPANSION_SET = ? AND "
					+ "WISHLIST_LIST_FK = ? AND "
					+ "FOIL = ? AND " 
					+ "CONDITION = ? AND " 
					+ "CARD_LANGUAGE = ? AND " 
					+ "ALTERED = ? AND " 
					+ "NOTES = ? AND " 
					+ "SIGNED = ?";		
	    	String[] selectionArgs = { 
	    			item.getCardName(), 
	    			item.getExpansion(),
	    			Long.toString(item.getWishlistId()),
					Integer.toString(item.getFoil()),
	    			item.getCondition().name(),
	    			item.getLanguage().name(),
	    			Integer.toString(item.getAltered()),
	    			item.getNotes(),
	    			Integer.toString(item.getSigned()),
	    	};
			// The update date is stamped before the values are built, so the new time is written
			// with the row. This also changes the caller's item even when no row matches.
			item.setUpdateDate((new Date()).getTime());
			ContentValues values = null;
			if(allFields) {
				values = getContentValues(item);
			} else {
				// Without allFields, only these columns are written. Card name, expansion and
				// other columns keep their stored values.
				values = getContentValues(item, getUpdateColumns());
			}
    		try {
    			returnValue = getDataBase().update(
    					"wishlist_cards", values, selection,
    					selectionArgs);
    		} catch(Exception e) {
    			LoggerMTGWishlist.error("Error updating"+ item.getCardName(), e);
    		}
		}
		return returnValue;
	}	
			
	private String[] getUpdateColumns() {
		return new String[] {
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
				"WISHLIST_LIST_FK",
				};
	}

	/* TCGWishlistItem methods */
	/**
	 * Updates the wishlist item changing all the fields
	 * @param item The WishlistItem to update
	 * @return the number of rows affected
	 */	    
	public synchronized int updateWishlistItem(TCGWishlistItem item) {
		int returnValue = 0;
		if(item != null) {
			item.setUpdateDate((new Date()).getTime());
        	ContentValues values = getContentValues(item);
    		try {
    			returnValue = getDataBase().update(
    					"wishlist_cards", values, "_id = " + item.getId(),
    					null);
    		} catch(SQLiteFullException e) {
    			handleSQLiteException(e);
    		} catch(Exception e) {
        		LoggerMTGWishlist.error("Error updating"+ item.getCardName(), e);
    		}
		}
		return returnValue;
	}
	

	/**
	 * Updates the wishlist item only changing non editable fields 
	 * @param item The WishlistItem to update
	 * @return the number of rows affected
	 */	    
	public synchronized int updateWishlistItemNonEditable(TCGWishlistItem item) {
		int returnValue = 0;
		if(item != null) {
			item.setUpdateDate((new Date()).getTime());
        	ContentValues values = getNonEditableContentValues(item);
    		try {
    			returnValue = getDataBase().update(
    					"wishlist_cards", values, "_id = " + item.getId(),
    					null);
    		} catch(SQLiteFullException e) {
    			handleSQLiteException(e);
    		} catch(Exception e) {
        		UtilsLogger.error(TAG, "Error updating"+ item.getCardName(), e);
    		}
		}
		return returnValue;
	}

	/**
	 * Updates the wishlist item only changing editable fields
	 * @param item The WishlistItem to update
	 * @return the number of rows affected
	 */	    
	public synchronized int updateWishlistItemEditable(TCGWishlistItem item) {
		int returnValue = 0;
		if(item != null) {
			item.setUpdateDate((new Date()).getTime());
        	ContentValues values = getEditableContentValues(item);
    		try {
    			returnValue = getDataBase().update(
    					"wishlist_cards", values, "_id = " + item.getId(),
    					null);
    		} catch(SQLiteFullException e) {
    			handleSQLiteException(e);
    		} catch(Exception e) {
        		UtilsLogger.error(TAG, "Error updating"+ item.getCardName(), e);
    		}
		}
		return returnValue;
	}
	
	/**
	 * Updates the wishlist item only changing the product ID 
	 * @param item The WishlistItem to update
	 * @return the number of rows affected
	 */	    
	public synchronized int updateWishlistItemProductId(WishlistItem item) {
		int returnValue = 0;
		if(item != null) {
        	ContentValues values = new ContentValues();
        	values.put("BB_PRODUCT_ID", item.getBbProductId());
    		try {
    			returnValue = getDataBase().update(
    					"wishlist_cards", values, "_id = " + item.getId(),
    					null);
    		} catch(SQLiteFullException e) {
    			handleSQLiteException(e);
    		} catch(Exception e) {
        		LoggerMTGWishlist.error("Error updating"+ item.getCardName(), e);
    		}
		}
		return returnValue;
	}
	

	/* Expansion methods */
	/**
	 * Updates the BB category id of the expansion set with the given BB description
	 * @param expansionSetDesc The BB description of the expansion set to update, ending in " Foil" for the foil category
	 * @param catId The BB category id
	 * @return the number of rows affected
	 */	   
	public synchronized int updateExpansionSetBB(String expansionSetDesc, int catId) {
		int returnValue = 0;
		if(expansionSetDesc != null && expansionSetDesc.length() != 0) {
			try {
				ContentValues values = new ContentValues();
				String column = "BB_CATEGORY_ID";
				String compareString = expansionSetDesc;
				// A trailing " Foil" selects the foil category column and is removed before
				// matching. For example, "Tempest Foil" updates BB_CATEGORY_ID_FOIL where BB_DESC
				// is "Tempest".
				if(compareString.endsWith(" Foil")) {
					column = "BB_CATEGORY_ID_FOIL";
					compareString = compareString.substring(0, compareString.lastIndexOf(" Foil"));
				}
				values.put(column, catId);

				// Use the spelling stored in the DB
				if(compareString.contains("Judgement")) {
					compareString = compareString.replace("Judgement", "Judgment");
				}
					
				// Replace ' with '' to parse
				if(compareString.contains("'")) {
					compareString = compareString.replace("'", "''");
				}
				compareString = "'" + compareString + "'";
				returnValue = getDataBase().update(
						"expansion_sets", values, 
						"BB_DESC = " + compareString + " COLLATE NOCASE",
								null);
			} catch(SQLiteFullException e) {
				handleSQLiteException(e);
			} catch(Exception e) {
				LoggerMTGWishlist.error("Error updating "+ expansionSetDesc, e);
			}
		}
		return returnValue;
	}	

    /**
     * Delete the database
     */
	public synchronized void deleteDatabase(){
		try {
			if(dbHelper != null && !dbHelper.isRunning()) {
				IOUtils.closeSilently(database);
				// The reference is cleared only after the files are deleted, so the next
				// getInstance builds a new helper. Nothing happens while the helper is still
				// creating the database.
				CardListOpenHelper.deleteDatabase(database);
				dataSource = null;
			}
		} catch(Exception e) {
			LoggerMTGWishlist.error("Error deleting database", e);
		}
	}
	
	/**
	 * Deletes a TCGWishlistItem
	 * @param item  The TCGWishlistItem to delete
	 */
	public synchronized void deleteWishlistItem(TCGWishlistItem item) {
	    long id = -1;
		try {
			id = item.getId();
			LoggerMTGWishlist.debug("Item deleted with id: " + id);		
			getDataBase().delete("wishlist_cards", "_id = " + id, null);
		} catch(Exception e) {
			LoggerMTGWishlist.error("Error deleting item with id: " + id);		
		}
	} 

	/**
	 * Deletes all the items whose wishlistRow is not in the set
	 * @param tableIds The set with the ids to keep
	 * @return The number of rows deleted
	 */
	public synchronized int deleteWishlistItemsByTableIdNotIn(Set<Long> tableIds) {
		int returnValue = 0;
		try {
			if(tableIds != null && tableIds.size() > 0) {
				String idSelectionString = "";
				for(Long id : tableIds) {
					// This builds a comma-joined id list. For ids {1, 4}, the text ",1,4" becomes
					// "1,4" after the leading comma is cut. An empty or null set deletes nothing,
					// rather than deleting everything.
					idSelectionString += "," + Long.toString(id);
				}
				if(idSelectionString.length() > 0) {
					idSelectionString = idSelectionString.substring(1);
				}
				
				String selection = "WISHLIST_LIST_FK NOT IN ("
							+ idSelectionString + ")"; 
				LoggerMTGWishlist.debug("Cleaning: " + selection);
				returnValue = getDataBase().delete("wishlist_cards", selection, null);
			}
		} catch(Exception e) {
			LoggerMTGWishlist.error("Error deleting items");		
		}
		return returnValue;
	}
	
	/**
	 * Deletes all the items whose wishlistRow is the given id
	 * @param id The id of the wishlistRow
	 * @return The number of rows deleted
	 */
	public synchronized int deleteWishlistItemsByTableId(long id) {
		int returnValue = 0;
		try {
			LoggerMTGWishlist.debug("Item deleted with id: " + id);		
			returnValue = getDataBase().delete("wishlist_cards", 
					"WISHLIST_LIST_FK = " + id, null);
		} catch(Exception e) {
			LoggerMTGWishlist.error("Error deleting item with id: " + id);		
		}
		return returnValue;
	}

	/**
	 * Deletes a WishlistRow and all its items
	 * @param item  The WishlistRow to delete
	 * @return The number of rows affected
	 */
	public synchronized int deleteWishlistRow(WishlistRow item) {
	    long id = -1;
		int returnValue = 0;
		try {
			id = item.getId();
			// Items are deleted before their row. The total counts both, so a wishlist with 3
			// cards returns 4. Any exception makes the method report 0, even if some rows were
			// already deleted.
			returnValue = deleteWishlistItemsByTableId(id);
			LoggerMTGWishlist.debug(returnValue + " Items deleted for id: " + id);		
			returnValue += getDataBase().delete(
					"WISHLIST_ROWS", 
					"_id = " + id, null);
		} catch(Exception e) {
			LoggerMTGWishlist.error("Error deleting item with id: " + id);
			returnValue = 0;
		}
		return returnValue;
	} 

	/**
	 * Updates the name of the WishlistRow received as a parameter
	 * @param item  The WishlistRow to update
	 * @return The number of rows affected
	 */
	public synchronized int updateWishlistRow(WishlistRow item) {
	    long id = -1;
		int returnValue = 0;
		try {
			id = item.getId();
			ContentValues values = new ContentValues();
			values.put("NAME", item.getName());
			try {
				returnValue = getDataBase().update(
						"WISHLIST_ROWS", values, "_id = " + item.getId(),
						null);
			} catch(SQLiteFullException e) {
				handleSQLiteException(e);
			}
		} catch(Exception e) {
			LoggerMTGWishlist.error("Error updating row with id: " + id);		
		}
		return returnValue;
	} 

	/**
	 * Deletes all the WishlistItems
	 */
	public synchronized void deleteAllWishlistItems() {
		try {
			LoggerMTGWishlist.debug("Item deleted with all items");		
			getDataBase().delete("wishlist_cards", null, null);
		} catch(Exception e) {
			LoggerMTGWishlist.error("Error deleting all items");		
		}
	} 

	/**
	 * Get de CardHolder asociated to a DB id
	 * @param id the id of the CardHolder in the DB, not the MultiverseId
	 * @return the associated CardHolder
	 */
	public synchronized CardHolder getCardHolder(long id) {
		CardHolder cardHolder = null;
		Cursor cursor = null;
	    try {
			cursor = getDataBase().query(
					"all_cards", 
					CardListOpenHelper.getCardHolderAllColumns(), 
					"_id = " + id,
			        null, null, null, null);
			boolean notEmpty = cursor.moveToFirst();
			if(notEmpty) {
				cardHolder = cursorToCardHolder(cursor);
			} else {
				LoggerMTGWishlist.warning("Empty cursor getCardHolder(id)",
						new EmptyCursorException("all_cards", null, null));
			}
	    } finally {
	    	IOUtils.closeSilently(cursor);
	    }
		return cardHolder;
	}

	/**
	 * Returns the list of CardHolders with the given name from the table all_cards
	 * @param cardName The name of the card
	 * @return the List of CardHolder found
	 */
	public List<CardHolder> getCardHolderListFromAllCards(String cardName) {
		Object card = getCardFromAllCards("CARD_NAME", cardName);
		List<CardHolder> list = new ArrayList<CardHolder>();
		if(card instanceof CardHolder) {
			list.add((CardHolder)card);
		} else if(card instanceof List<?>) {
			list = (List<CardHolder>)card;
		}
		return list;
	}

	/**
	 * Returns the list of CardHolders of the given expansion set from the table all_cards
	 * @param mwsExpansion The MWS Expansion Set 
	 * @return the List of CardHolder found
	 */
	public List<CardHolder> getCardHolderListFromMWSExpansion(String mwsExpansion) {
		Object card = getCardFromAllCards("EXPANSION_SET", mwsExpansion);
		List<CardHolder> list = new ArrayList<CardHolder>();
		if(card instanceof CardHolder) {
			list.add((CardHolder)card);
		} else if(card instanceof List<?>) {
			list = (List<CardHolder>)card;
		}
		return list;
	}

	/**
	 * Returns a List<CardHolder> using a FilterHolder
	 * @param filterHolder the filters to apply
	 */	   
	public List<? extends CardHolder> getCardHolderListFromFilterHolder(WishlistItemArrayAdapter.FilterHolder filterHolder) {
		List<CardHolder> returnList = new ArrayList<CardHolder>();
		if(filterHolder != null) {
			Context context = MTGWishlist.getAppContext();
			Map<String, String> paramMap = new HashMap<String, String>();	
			// The artist is only compared with the "any" label and is not checked for emptiness,
			// so an empty or null artist is still added to the filter. The other fields skip empty
			// values.
			if(!context.getString(R.string.filterAnyArtist).equals(filterHolder.artist)) {
				paramMap.put("ARTIST", filterHolder.artist);
			}
			if(!TextUtils.isEmpty(filterHolder.cardType) 
					&& !context.getString(R.string.cardTypeAny).equals(filterHolder.cardType)) {
				paramMap.put("TYPE", filterHolder.cardType);
			}
			if(!TextUtils.isEmpty(filterHolder.color) 
					&& !context.getString(R.string.cardColorAny).equals(filterHolder.color)) {
				paramMap.put("COLOR", filterHolder.color);
			}
			if(!TextUtils.isEmpty(filterHolder.expansionSet) 
					&& !context.getString(R.string.filterAnySet).equals(filterHolder.expansionSet)) {
				paramMap.put("EXPANSION_SET", filterHolder.expansionSet);
			}
			if(!TextUtils.isEmpty(filterHolder.rarity) 
					&& !context.getString(R.string.filterAnyRarity).equals(filterHolder.rarity)) {
				paramMap.put("RARITY", filterHolder.rarity);
			}
			Object card = getCardFromAllCards(paramMap);
			if(card instanceof CardHolder) {
				returnList.add((CardHolder)card);
			} else if(card instanceof List<?>) {
				returnList = (List<CardHolder>)card;
			}
		}		
		return returnList;
	}

	/**
	 * Returns a CardHolder if there is one result or a list of CardHolders with more than one result from the table all_cards
	 * @param column the name of the column
	 * @param value The value to match in the column
	 * @return the CardHolder if there is one result only or the List of CardHolder with more than one result   
	 */
	private Object getCardFromAllCards(String column, String value) {
		Object returnValue = null;
		Map<String,String> valueMap = new HashMap<String, String>();
		valueMap.put(column, value);
		returnValue = getCardFromAllCards(valueMap);
		return returnValue;
	}

	/**
	 * Returns a list of WishlistItem with the name and expansion set of each CardHolder
	 * @param cardHolderList the list of cards
	 * @return the list of WishlistItem
	 */
	public static ArrayList<? extends TCGWishlistItem> getWishlistItemListFromCardHolderList(List<? extends TCGCardHolder> cardHolderList) {
		ArrayList<WishlistItem> wishlistItemList = new ArrayList<WishlistItem>();
		for (TCGCardHolder cardHolder : cardHolderList) {
			WishlistItem item = new WishlistItem(cardHolder.getCardName());
			item.setExpansion(cardHolder.getExpansionSet());
			wishlistItemList.add(item);
		}
		return wishlistItemList;
	}

	/**
	 * Returns a CardHolder if there is one result or a list of CardHolders with more than one result from the table all_cards
	 * @param selectionValueMap the value to match map
	 * @return the CardHolder if there is one result only or the List of CardHolder with more than one result   
	 */
	private Object getCardFromAllCards(Map<String,String> selectionValueMap) {
		String selection = "";
		Object returnValue = null;
		Cursor cursor = null;
		CardHolder newItem = null;
		List<CardHolder> result = new ArrayList<CardHolder>();
		List<String> selectionValues = new ArrayList<String>();
		// An empty or null map returns null without running a query, so callers receive an empty
		// list instead of every card.
		if(selectionValueMap == null || selectionValueMap.size() == 0) {
			return returnValue;
		}
		// Each map entry becomes one AND condition. TYPE uses a substring LIKE so that a type such
		// as "Creature" matches longer type lines, while every other column must match exactly.
		// Values are bound as arguments, never inlined.
		for (String key : selectionValueMap.keySet()) {
			if(selectionValues.size() > 0) {
				selection += " AND ";
			}
			if("TYPE".equals(key)) {
				selection += key + " LIKE '%'||?||'%'"; 
			} else {
				selection += key + " = ?"; 
			}
			selectionValues.add(selectionValueMap.get(key));
		}
		String[] selectionArgs = selectionValues.toArray(new String[selectionValues.size()]);
	    try {
			cursor = getDataBase().query(
					"all_cards", 
					CardListOpenHelper.AllCardsColumns.ALL_COLUMNS_TABLE,
			        selection, selectionArgs, null, null, null);
			// Moving to the first row before counting lets a single-row result be read right away;
			// the second move only repositions and changes nothing.
			cursor.moveToFirst();
			if(cursor.getCount() > 0) {
				cursor.moveToFirst();
			}
			if (cursor.getCount() > 1) {
				while (!cursor.isAfterLast()) {
					newItem = cursorToCardHolder(cursor);
					result.add(newItem);					
					cursor.moveToNext();
				} 

				// Rows that share a name can lack COLOR; these are filled from a complete row in
				// the same result. The loop runs only when more than one row matched.
				fillCardHolderList(result);
			} else if(cursor.getCount() == 1) {
				newItem = cursorToCardHolder(cursor);
			}
	    } finally {
	    	IOUtils.closeSilently(cursor);
	    }
		// The return type depends on the row count: a List when more than one row matched, a
		// single CardHolder for exactly one, and null for none. Callers must check with instanceof
		// before using it.
		returnValue = (result.size() > 0) ? result : newItem;
		return returnValue;				
	}

	/**
	 * Returns a true if the card in the context is missing keys to get information to search
	 * @param cardHolder card to check
	 * @return true if the card is incomplete
	 */
	private static boolean isUncompleteCardHolder(CardHolder cardHolder) {
		return (cardHolder.getColor() == null || 
				cardHolder.getColor().length() == 0);
	}

	/**
	 * Fill the missing parts of the CardHolders in the context of the complete cards
	 * @param cardHolderList the List of card holders to fill
	 */
	private static void fillCardHolderList(List<CardHolder> cardHolderList) {
		// The last complete item seen is used as the source for every incomplete one. If no item
		// in the list is complete, nothing is filled.
		CardHolder completeItem = null;
		Set<CardHolder> uncompleteItems = new HashSet<CardHolder>();
		for (CardHolder item : cardHolderList) {
			if(isUncompleteCardHolder(item)) {
				uncompleteItems.add(item);
			} else {
				completeItem = item;
			}
		}
		for (CardHolder item : uncompleteItems) {
			fillCardHolder(item, completeItem);
		}
	}


	/**
	 * Fill the missing parts of the cardHolders in the context of the complete cards
	 * @param uncompleteItem the card to complete
	 * @param completeItem the DB card with all the information
	 */
	private static void fillCardHolder(CardHolder uncompleteItem, CardHolder completeItem) {
		if(uncompleteItem != null && completeItem != null) {
			uncompleteItem.setColor(completeItem.getColor());
			uncompleteItem.setCost(completeItem.getCost());
			uncompleteItem.setPt(completeItem.getPt());
			uncompleteItem.setText(completeItem.getText());
			uncompleteItem.setType(completeItem.getType());
		}
	}

	/**
	 * Returns a List of ExpansionSet for each card in the list that appears in the DB 
	 * @param cardList The card list to get expansions
	 * @return the list of expansions
	 */
	public synchronized List<ExpansionSetHolder> getExpansionListFromCardList(List<CardHolder> cardList) {
		List<ExpansionSetHolder> expansionList = new ArrayList<ExpansionSetHolder>();
		for (CardHolder card : cardList) {
			if(card.getExpansionSet() != null) {
				expansionList.add(getExpansionFromMWSCode(card.getExpansionSet()));
			}
		}
		// Sorting and then reversing gives the reverse of ExpansionSetHolder's natural order.
		// Duplicates are kept in this method but removed in getExpansionFromWishlistItemList.
		Collections.sort(expansionList);
		Collections.reverse(expansionList);
		return expansionList;
	}
	
	/**
	 * Returns a List of ExpansionSet for each card that has the same name
	 * @param cardName The name of the card
	 * @return the list of expansions
	 */
	public synchronized List<ExpansionSetHolder> getExpansionListFromCardName(String cardName) {
		List<CardHolder> list = getCardHolderListFromAllCards(cardName);
		return getExpansionListFromCardList(list);
	}

	/**
	 * Returns a List of values of artists appearing in the WishlistItemList
	 * @param itemsInWishlist The list of item selected  in the current wishlist
	 * @return the list of artists
	 */
	public List<String> getArtistSetFromWishlistItemList(List<? extends TCGWishlistItem> itemsInWishlist) {
		Set<String> artistSet = new HashSet<String>();
		for (TCGWishlistItem item : itemsInWishlist) {			
			List<CardHolder> cardHolderList = getCardHolderListFromAllCards(item.getCardName());
			for (CardHolder tcgCardHolder : cardHolderList) {
				String artist = tcgCardHolder.getArtist();
				if(!TextUtils.isEmpty(artist)) {
					artistSet.add(artist);
				}
			}
		}
		List<String> returnList = new ArrayList<String>(artistSet);
		Collections.sort(returnList);
		return returnList;
	}
	
	
	/**
	 * Returns a List of ExpansionSet for each card name 
	 * @param itemsNotInWishlist The list of items whose card names are searched
	 * @return the list of expansions
	 */
	public synchronized List<ExpansionSetHolder> getExpansionFromWishlistItemList(List<? extends TCGWishlistItem> itemsNotInWishlist) {
		List<ExpansionSetHolder> returnList = new ArrayList<ExpansionSetHolder>();
		
		Set<ExpansionSetHolder> expansionSet = new HashSet<ExpansionSetHolder>();
		// Get all expansions of the card
		for (TCGWishlistItem item : itemsNotInWishlist) {
			List<CardHolder> cardList = getCardHolderListFromAllCards(item.getCardName());
			for (CardHolder card : cardList) {
				ExpansionSetHolder exp = getExpansionFromMWSCode(card.getExpansionSet());
				// An empty display string means the expansion code was not found. The lookup is
				// logged and the empty holder is still added to the set.
				if(exp.toString().equals("")) {
					LoggerMTGWishlist.error(new TCGWishlistException(card.getExpansionSet() + " - "+ exp.getExpansionCode() + "- " + exp.getNewCode()));
				}
				expansionSet.add(exp);
			}
		}
		returnList = new ArrayList<ExpansionSetHolder>(expansionSet);
		Collections.sort(returnList);
		Collections.reverse(returnList);
		return returnList;
	}
	

	public synchronized List<WishlistRow> getWishlistRows() {
		return getWishlistRows(-1);
	}

	/**
	 * Returns a WishlistRow from its name
	 * @param name name of the WishlistRow
	 * @return The WishlistRow 
	 */	   
	public synchronized WishlistRow getWishlistRowFromName(String name) {
		WishlistRow returnValue = null;
		List<WishlistRow> rowList = getWishlistRows(-1);
		for(WishlistRow row : rowList) {
			// Names are compared exactly and are case-sensitive. The first match wins if names
			// repeat.
			if(row.getName().equals(name)) {
				returnValue = row;
				break;
			}
		}
		return returnValue;
	}	

	/**
	 * Returns a WishlistRow from its id
	 * @param id id of the WishlistRow
	 * @return The WishlistRow 
	 */	   
	public synchronized WishlistRow getWishlistRowFromId(long id) {
		WishlistRow returnValue = null;
		List<WishlistRow> rowList = getWishlistRows(id);
		if(rowList != null && rowList.size() > 0) {					
			returnValue = rowList.get(0);
		}
		return returnValue;
	}	

	/**
	 * Returns the default WishlistRow
	 * @return The default WishlistRow 
	 */	   
	public synchronized WishlistRow getWishlistRowDefault() {
		long wishlistRowId = PreferenceUtils.getPreferenceLong(MTGWishlist.getAppContext(), "KEY_WISHLIST_ROW", 1);
		return getWishlistRowFromId(wishlistRowId);
	}	

	/**
	 * Creates a WishlistRow and returns its id
	 * @param name The name of the WishlistRow
	 * @return the id of the created Wishlist
	 */
	public synchronized long insertWishlistRow(String name) {
    	ContentValues values = new ContentValues();
    	values.put("NAME", name);
    	LoggerMTGWishlist.debug("Inserting "+ name);
    	for (Map.Entry<String, Object> key : values.valueSet()) {
    		LoggerMTGWishlist.debug("KeyValue: "+ key.getKey() + "-" + key.getValue());
		}
    	return getDataBase().insert(
				"WISHLIST_ROWS", null,
				values);
	}
	
	/**
	 * Returns the WishlistRows with the given id, or all of them if the id is negative
	 * @param id id of the WishlistRow
	 * @return The list of WishlistRow 
	 */	   
	private synchronized List<WishlistRow> getWishlistRows(long id) {
		List<WishlistRow> returnList = new ArrayList<WishlistRow>();
		Cursor cursor = null;
		try {
			// A negative id loads every wishlist row. A non-negative id loads at most the one row
			// with that _id.
			if(id < 0) {
				cursor = getDataBase().query("WISHLIST_ROWS",
						WishlistTable.ALL_COLUMNS_TABLE, null, null, null, null, null);
			} else {
				String selection = "_id = ?";
				String[] selectionArgs = { Long.toString(id) };
				cursor = getDataBase().query("WISHLIST_ROWS", 
						WishlistTable.ALL_COLUMNS_TABLE, selection,
						selectionArgs, null, null, null);
			}
			if(cursor != null && cursor.moveToFirst()) {
				if(cursor.getCount() > 0) {
					cursor.moveToFirst();
				}
				while (!cursor.isAfterLast()) {
					WishlistRow item = cursorToWishlistRow(cursor);
					returnList.add(item);					
					cursor.moveToNext();
				} 
			}
		} catch(Exception e) {
			LoggerMTGWishlist.error("Error retrieving wishlist rows " + e.getMessage(), e);
	    } finally {
	    	IOUtils.closeSilently(cursor);
	    }
		return returnList;
	}
	

	/**
	 * Returns the card expansion set from the MWS code
	 * @param mwsExpansionSet the MWS value to search
	 * @return The card expansion set from the MWS code 
	 */	   
	public synchronized ExpansionSetHolder getExpansionFromMWSCode(String mwsExpansionSet) {
		return getExpansionFromExpansionCriteria("MWS", mwsExpansionSet);
	}
	
	/**
	 * Returns the card expansion set from the new code
	 * @param newExpansionSet the new value to search
	 * @return The card expansion set from the new code 
	 */	   
	public synchronized ExpansionSetHolder getExpansionFromNewCode(String newExpansionSet) {
		return getExpansionFromExpansionCriteria("NEW_CODE", newExpansionSet);
	}	
	
	/**
	 * Returns the card expansion set from the MKM code
	 * @param mkmExpansionSet the MKM value to search
	 * @return The card expansion set from the MKM code 
	 */	   
	public synchronized ExpansionSetHolder getExpansionFromMKMCode(String mkmExpansionSet) {
		return getExpansionFromExpansionCriteria("MKM_CODE", mkmExpansionSet);
	}

	/**
	 * Retrieves the expansion set holder according to the criteria
	 * @param column the column to search
	 * @param criteria the value to search
	 * @return the ExpansionSetHolder if the is an expansion set with the criteria
	 */
	private synchronized ExpansionSetHolder getExpansionFromExpansionCriteria(String column, String criteria) {
		ExpansionSetHolder returnValue = null;
		String[] args = {criteria};
		Cursor cursor = null;
		// An empty or null code returns an empty holder instead of null, and so does a code that
		// is not found. Callers can therefore always call methods on the result.
		if(criteria == null || criteria.length() == 0) {
			return new ExpansionSetHolder();
		}
		try {
			cursor = getDataBase().query(
					"expansion_sets", CardListOpenHelper.ExpansionSetColumns.ALL_COLUMNS_TABLE,
					column+" = ?", args, null, null, null);
			cursor.moveToFirst();
			if (cursor.getCount() == 0) {
				LoggerMTGWishlist.debug(new TCGWishlistException("Expansion Set Criteria not satisfied: "+ column +"="+criteria));
				returnValue = new ExpansionSetHolder();
			} else {
				returnValue = cursorToExpansionSetHolder(cursor);
			}
		} finally {
			IOUtils.closeSilently(cursor);
		}
		return returnValue;
	}


	/**
	 * Get all the values from the tables wishlist_cards as WishlistItem objects
	 * @return the ArrayList with all the values in the table
	 */
	public synchronized ArrayList<TCGWishlistItem> getAllWishlistCards() {
		return getWishlistCards(CardListOpenHelper.getAllColumns(), -1);
	}

	/**
	 * Returns the count of all cards in DB
	 * @return the count of all cards in DB
	 */	    
	public synchronized long getCountAllDBCards() {
		long returnValue = 0;
        SQLiteStatement statement = null;		
		try {
			String sql = "SELECT COUNT(*) FROM all_cards";
			statement = getDataBase().compileStatement(sql);
            returnValue = statement.simpleQueryForLong();
		} catch(Exception e) {
    		LoggerMTGWishlist.warning("Error on getCountAllDBCards: " + e.getMessage(),e);
		} finally {
	    	IOUtils.closeSilently(statement);
	    }
		return returnValue;
	}

	/**
	 * Checks if the DB integrity is not compromised checking the length of the DB and
	 * the length of the resource count_cards
	 */	    
	public synchronized void checkAllCardsIntegrity() {
		try {
	        // Check the integrity if needed
			if(MTGWishlistPreferenceUtils.isCheckIntegrityNeeded()
					&& database != null) {
				long allDBCards = getCountAllDBCards();
				long allFileCards = getCountAllFileCards();
				// Only a shortfall triggers a reload. The CSV files are processed one at a time
				// until the count reaches the value in the count_cards resource, so a full set
				// stops early.
				if(allDBCards < allFileCards) {
					GoogleAnalyticsTCGUtils.trackDataIntegrity(MTGWishlist.getAppContext(), allDBCards, allFileCards);
					LoggerMTGWishlist.debug("Checking integrity for "+allDBCards+" < "+allFileCards);
					List<String> listFiles = CardListOpenHelper.getCreationScriptFileNames();
					for (String fileName : listFiles) {
						CardListOpenHelper.processCSVInsertFile(database, fileName, listFiles.size());
						allDBCards = getCountAllDBCards();
						if(allDBCards >= allFileCards) {
							break;
						}
					}
				} else {
					// When the data is complete, the integrity counter is incremented by 3 and
					// then by 1 more below, which pushes the next check further away than a repair
					// run would.
					TCGWishlistPreferenceUtils.incrementIntegrityCheck(MTGWishlist.getAppContext(), 3);
					LoggerMTGWishlist.debug("Checking integrity not needed for "+allDBCards+" >= "+allFileCards);
				}
				TCGWishlistPreferenceUtils.incrementIntegrityCheck(MTGWishlist.getAppContext());
			} else {
				LoggerMTGWishlist.debug("Checking integrity not needed");
			}
		} catch (Exception e) {
			LoggerMTGWishlist.debug("Error checking integrity: "+e.getMessage(),e);
		}
	}

	/**
	 * Returns the count of cards in the resource count_cards
	 * @return the count of all cards in the resource count_cards
	 */	    
	public synchronized static long getCountAllFileCards() {
		Context context = MTGWishlist.getAppContext();
		return context.getResources().getInteger(R.integer.count_cards);
	}

	/**
	 * Returns the cards appearing in the Wishlist selected in the preferences
	 * @return ArrayList with the cards appearing in a Wishlist
	 */
	public synchronized ArrayList<TCGWishlistItem> getWishlistCards() { // wishlists
    	long wishlistRowId = PreferenceUtils.getPreferenceLong(MTGWishlist.getAppContext(), "KEY_WISHLIST_ROW", 1);
    	return getWishlistCardsFromWishlistRowId(wishlistRowId);
	}

	/**
	 * Returns the cards appearing in a Wishlist
	 * @param wishlistRowId the wishlist id
	 * @return ArrayList with the cards appearing in a Wishlist
	 */
	public synchronized ArrayList<TCGWishlistItem> getWishlistCardsFromWishlistRowId(long wishlistRowId) { // wishlists
    	return getWishlistCards(CardListOpenHelper.getAllColumns(), wishlistRowId);
	}

	/**
	 * Returns the cards appearing in a Wishlist
	 * @param columns the name of the columns
	 * @param wishlistRowId the wishlist id, -1 if it selects all wishlist
	 * @return ArrayList with the cards appearing in a Wishlist
	 */
	private synchronized ArrayList<TCGWishlistItem> getWishlistCards(String[] columns, long wishlistRowId) { // wishlists
    	ArrayList<TCGWishlistItem> cards = new ArrayList<TCGWishlistItem>();
		Cursor cursor = null;
		try {
	    	String selection = null;
			String[] selectionArgs = { Long.toString(wishlistRowId) };
			// A negative id selects all wishlists. The arguments must then be null, because SQLite
			// rejects bound arguments that have no placeholder.
			if(wishlistRowId >= 0) {
				selection = "WISHLIST_LIST_FK = ?";
			} else {
				selectionArgs = null;
			}
			cursor = getDataBase().query("wishlist_cards",
					columns, selection, selectionArgs, null, null, null);
			// Moving to the first row only when rows exist leaves an empty cursor after its last
			// row, so the loop does not run.
			if(cursor != null) {
				if(cursor.getCount() > 0) {
					cursor.moveToFirst();
				}
				while (!cursor.isAfterLast()) {
					WishlistItem item = cursorToWishlistItem(cursor);
					cards.add(item);					
					cursor.moveToNext();
				} 
			}
	    } catch(TCGWishlistException e) {
    		LoggerMTGWishlist.warning(e);
	    } catch(SQLiteException e) {
    		// Executing a script to update the DB
    		try {
	    		String msg = e.getMessage();
	    		// A missing column is added on the fly, but only when the schema version is high
	    		// enough to expect it. The call that hit the error still returns an empty list;
	    		// only later reads see the column.
	    		if(msg.contains("no such column: CARD_LANGUAGE") && getDataBase().getVersion() >= 10) {
    				LoggerMTGWishlist.debug("no such column: CARD_LANGUAGE, executing statement");
	    			getDataBase().execSQL("ALTER TABLE wishlist_cards ADD COLUMN CARD_LANGUAGE TEXT;");
	    		} else if(msg.contains("no such column: TCGP_AVG_FOIL_PRICE") && getDataBase().getVersion() >= 9) {
    				LoggerMTGWishlist.debug("no such column: TCGP_AVG_FOIL_PRICE, executing statement");
	    			getDataBase().execSQL("ALTER TABLE wishlist_cards ADD COLUMN TCGP_AVG_FOIL_PRICE REAL;");
	    		}
    		} catch (Exception e2) {
        		LoggerMTGWishlist.error(e2);
			}
	    } catch(Exception exc) {
    		LoggerMTGWishlist.error(exc);
	    } finally {
	    	IOUtils.closeSilently(cursor);
	    }
        return cards;
	}

	/*Retrieval of the cursor for expansion sets*/	
	public synchronized Cursor getExpansionSetsCursor() {
		Cursor cursor = getDataBase().query("expansion_sets",
		    		CardListOpenHelper.ExpansionSetColumns.ALL_COLUMNS_TABLE, null, null, null, null,
		    		"SET_ORDER DESC");
		// Callers own the returned cursor and must close it. It is already positioned on the first
		// row when rows exist.
		if(cursor.getCount() > 0) {
			cursor.moveToFirst();
		}
		return cursor;
	}

	/**
	 * Retrieval of expansion sets
	 * @return a list with the expansion sets
	 */
	public synchronized List<ExpansionSetHolder> getExpansionSetsList() {
		List<ExpansionSetHolder> list = new ArrayList<ExpansionSetHolder>();
		Cursor cursor = null;
	    try {
			cursor = getExpansionSetsCursor();
			while (!cursor.isAfterLast()) {
				ExpansionSetHolder item = cursorToExpansionSetHolder(cursor);
				list.add(item);
				cursor.moveToNext();
			} 
	    } finally {
	    	IOUtils.closeSilently(cursor);
	    }
		return list;
	}
	
	/**
	 * Returns a CardHolder from the cursor o the DB
	 * @param cursor the cursor
	 * @return a CardHolder 
	 */	
	private CardHolder cursorToCardHolder(Cursor cursor) {
		CardHolder item = new CardHolder();
		item.setId(cursor.getInt(cursor.getColumnIndex("_id")));
		item.setCardName(cursor.getString(cursor.getColumnIndex("CARD_NAME")));
		item.setArtist(cursor.getString(cursor.getColumnIndex("ARTIST")));
        item.setExpansionSet(cursor.getString(cursor.getColumnIndex("EXPANSION_SET")));
		item.setRarity(cursor.getString(cursor.getColumnIndex("RARITY")));
		item.setColor(cursor.getString(cursor.getColumnIndex("COLOR")));
		item.setCost(cursor.getString(cursor.getColumnIndex("COST")));
		item.setPt(cursor.getString(cursor.getColumnIndex("PT")));
		item.setType(cursor.getString(cursor.getColumnIndex("TYPE")));
		item.setText(cursor.getString(cursor.getColumnIndex("TEXT")));
		return item;
	}

	/**
	 * Returns a ExpansionSetHolder from the cursor o the DB
	 * @param cursor the cursor
	 * @return a ExpansionSetHolder 
	 */	
	private ExpansionSetHolder cursorToExpansionSetHolder(Cursor cursor) {
		ExpansionSetHolder item = new ExpansionSetHolder();
		String tempExpansionSet = "";
		String expansionSet = res.getString(R.string.expansionSetDescriptionColumn);
		// When the preference allows, the localized expansion name is used. It falls back to the
		// English description column when the localized column is missing or empty.
		boolean localizedNames = sp.getBoolean(context.getString(R.string.key_preference_show_localized_name), res.getBoolean(R.bool.default_preference_show_localized_name));
		if(localizedNames) {
			String localExpName = res.getString(R.string.expansionSetLocalizedColumn);
			int expIndex = cursor.getColumnIndex(localExpName);
			if(expIndex >= 0) {
				tempExpansionSet = cursor.getString(expIndex);
			}
		}
		if(TextUtils.isEmpty(tempExpansionSet)) {
			//We set the English name if needed
			expansionSet = cursor.getString(cursor.getColumnIndex(expansionSet));
		} else {
			expansionSet = tempExpansionSet;
		}
		item.setNameEnglish(cursor.getString(cursor.getColumnIndex("EXPANSION_NAME_EN")));
		item.setId(cursor.getInt(cursor.getColumnIndex("_id")));
		item.setExpansionName(expansionSet);
		item.setExpansionCode(cursor.getString(cursor.getColumnIndex("MWS")));
		item.setNewCode(cursor.getString(cursor.getColumnIndex("NEW_CODE")));
		item.setBbDescription(cursor.getString(cursor.getColumnIndex("BB_DESC")));
		item.setWizardsImage(cursor.getString(cursor.getColumnIndex("WIZARDS_IMAGE")));
		item.setTcgpDescription(cursor.getString(cursor.getColumnIndex("TCGP_DESC")));
		item.setOrder(cursor.getInt(cursor.getColumnIndex("SET_ORDER")));
		item.setMkmName(cursor.getString(cursor.getColumnIndex("MKM_CODE")));
		item.setMotlName(cursor.getString(cursor.getColumnIndex("MOTL_CODE")));
		item.setBbCategoryId(cursor.getInt(cursor.getColumnIndex("BB_CATEGORY_ID")));
		item.setBbCategoryIdFoil(cursor.getInt(cursor.getColumnIndex("BB_CATEGORY_ID_FOIL")));
		return item;
	}

	/**
	 * Returns a WishlistItem from the cursor o the DB
	 * @param cursor the cursor
	 * @return a WishlistItem 
	 */	
	private WishlistItem cursorToWishlistItem(Cursor cursor) throws TCGWishlistException {
		try {
			// The name is read before the loop because the WishlistItem constructor needs it.
			// Every column, including the name, is then applied through setValueFromCursor.
			WishlistItem item = new WishlistItem(cursor.getString(cursor.getColumnIndex(context.getString(R.string.column_card_name_list))));
			for(String columnName : cursor.getColumnNames()) {
				item.setValueFromCursor(cursor, columnName);
			}
			return item;
		} catch (CursorIndexOutOfBoundsException ciobe) {
			throw new TCGWishlistException("Error getting value from cursor, columns: "+cursor.getColumnCount() +" rows: "+ cursor.getCount(), ciobe );
		}
	}

	/**
	 * Returns a WishlistRow from the cursor o the DB
	 * @param cursor the cursor
	 * @return a WishlistRow 
	 */	
	private WishlistRow cursorToWishlistRow(Cursor cursor) throws TCGWishlistException {
		try {
			WishlistRow item = new WishlistRow();
			for(String columnName : cursor.getColumnNames()) {
				item.setValueFromCursor(cursor, columnName);
			}
			return item;
		} catch (CursorIndexOutOfBoundsException ciobe) {
			throw new TCGWishlistException("Error getting value from cursor, columns: "+cursor.getColumnCount() +" rows: "+ cursor.getCount(), ciobe );
		}
	}
	
	/**
	 * Returns a cursor that has the card names as _id and card_name
	 * @param prefix the string to search
	 * @param isExactSearch true if the name must start with the prefix
	 * @return a cursor
	 */
	public synchronized Cursor getCardNameCursorAsId(String prefix, boolean isExactSearch) {
		// The card name is aliased to _id as well, which gives the cursor the _id column that
		// Android cursor adapters need. DISTINCT on CARD_NAME keeps the list free of duplicates,
		// and autoCompleteNum caps how many rows come back.
		String[] columns = { "CARD_NAME as _id", "CARD_NAME as CARD_NAME" };
		String[] args = { prefix };
		// The exact search gives "like '' || ? || '%'", which is a prefix match; otherwise the
		// pattern becomes "%prefix%". The prefix is bound as an argument, but any % or _ in it
		// still act as wildcards.
		String likeClause = " like '"+((isExactSearch) ? "" :"%") +"' || ? || '%'";  
		Cursor cursor = getDataBase().query(true, 
				"all_cards", 
				columns, "CARD_NAME" + likeClause, args, null, null,
				"CARD_NAME", autoCompleteNum);

		return cursor;
	}

	/**
	 * Returns the status of the DB if its open or closed
	 * @return boolean if the DB is open
	 */
	public synchronized boolean isOpen() {
		return database != null && database.isOpen();
	}
	
	/**
	 * Returns the color of the card
	 * @return the color of the card
	 */
	public static String getColor(String cardName) {
		// These static helpers use the singleton directly and need getInstance to have run first;
		// otherwise dataSource is null. They return "" when no card matches.
		List<CardHolder> cardHolderList = dataSource.getCardHolderListFromAllCards(cardName);
		return (cardHolderList.size() > 0) ? cardHolderList.get(0).getColor() : "";
	}

	/**
	 * Returns the type of the card
	 * @return the type of the card
	 */
	public static String getCardType(String cardName) {
		List<CardHolder> cardHolderList = dataSource.getCardHolderListFromAllCards(cardName);
		return (cardHolderList.size() > 0) ? cardHolderList.get(0).getType() : "";
	}

	/**
	 * Returns the version in the DB
	 * @return the version in the DB
	 */
	public int getVersion() {
		return (database != null) ? database.getVersion() : -1;
	}
	
	
	/**
	 * Shows the toast with the message in the SQLiteException
	 * @param e the exception
	 */
	private void handleSQLiteException(SQLiteException e) {
		try{ 
			TextUtils.showToast(MTGWishlist.getAppContext(), e.getMessage());
		} catch(Exception e2) {
			LoggerMTGWishlist.debug("Error on SQLite",e2);
		}
	}

	/**
	 * Updates all the items to the targetWishlistRow
	 * @param wishlistItemList  The List of TCGWishlistItem to update
	 * @param targetWishlistRow The new WishlistRow
	 * @return the number of items moved
	 */
	public int moveWishlistItems(List<TCGWishlistItem> wishlistItemList, WishlistRow targetWishlistRow) {
		int returnValue = 0;
		if(targetWishlistRow != null) {
			long wishlistId = targetWishlistRow.getId();
			for (TCGWishlistItem item : wishlistItemList) {
				item.setWishlistId(wishlistId);
				// Only WISHLIST_LIST_FK is written, and the count goes up even when the update
				// matched no rows.
				ContentValues values = getContentValues((WishlistItem)item, new String[] {"WISHLIST_LIST_FK"});
				try {
					getDataBase().update("wishlist_cards", values, "_id = " + item.getId(), null);
					returnValue++;
				} catch(SQLiteFullException e) {
					handleSQLiteException(e);
				} catch(Exception e) {
					UtilsLogger.error(TAG, "Error updating"+ item.getCardName(), e);
				}
			}
		}
		return returnValue;
	}

	/**
	 * Copy all the items to the targetWishlistRow
	 * @param wishlistItemList  The List of TCGWishlistItem to copy
	 * @param targetWishlistRow The new WishlistRow
	 * @return the number of items copied
	 */
	public int copyWishlistItems(List<TCGWishlistItem> wishlistItemList, WishlistRow targetWishlistRow) {
		int returnValue = 0;
		if(targetWishlistRow != null) {
			long wishlistId = targetWishlistRow.getId();
			for (TCGWishlistItem item : wishlistItemList) {
				item.setWishlistId(wishlistId);
				// The ContentValues built here are discarded. Only the changed wishlist id on the
				// item affects the copy.
				getContentValues((WishlistItem)item, new String[] {"WISHLIST_LIST_FK"});
				try {
					// A copy reuses the insert-or-update matching. An item identical to one
					// already in the target wishlist gets its quantity and other fields
					// overwritten instead of being added a second time.
					insertOrUpdateWishlistItem((WishlistItem)item, false);
					returnValue++;
				} catch(SQLiteFullException e) {
					handleSQLiteException(e);
				} catch(Exception e) {
					UtilsLogger.error(TAG, "Error updating"+ item.getCardName(), e);
				}
			}
		}
		return returnValue;
	}

}
