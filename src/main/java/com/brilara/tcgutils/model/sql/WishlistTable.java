/*
 * Defines the table that holds wishlists, with an autoincrement id and a required name. It also
 * builds the SQL that seeds the default wishlist with id 1.
 */
package com.brilara.tcgutils.model.sql;

import android.content.Context;
import android.database.DatabaseUtils;
import android.provider.BaseColumns;

import com.brilara.tcgutils.R;

/**
 * Tabella wishlist
 * 
 */
public class WishlistTable implements BaseColumns {

	public final static String TABLE_NAME = "WISHLIST_ROWS";

	public final static String NAME = "NAME";

	public static String[] ALL_COLUMNS_TABLE = { _ID, NAME };

	public static final long DEFAULT_WISHLIST_ID = 1;

	public static final String TABLE_CREATE = String.format(
			"create table %s (", TABLE_NAME) + _ID
			+ " integer primary key autoincrement, " + NAME
			+ " TEXT NOT NULL);";

	/**
	 * The app name goes through sqlEscapeString, which quotes it and doubles any embedded quote,
	 * so a name like it's becomes 'it''s' in the statement.
	 */
	public static String getTableFirstInsert(Context context) {
		return String.format("INSERT INTO %s (%s) VALUES (%s)", TABLE_NAME,
				_ID + ", " + NAME,
				DEFAULT_WISHLIST_ID + ", "
						+ DatabaseUtils.sqlEscapeString(context.getString(R.string.app_name)));
	}

}
