/*
 * Model for one wishlist: an id, which is -1 until set, and a name. Rows sort by id. Values move
 * between a row and a database cursor by column name, and only "_id" and "NAME" are recognised.
 */
package com.brilara.tcgutils.model;

import android.database.Cursor;

import com.brilara.utils.log.UtilsLogger;

public class WishlistRow implements Comparable<WishlistRow> {
    protected static final String TAG = WishlistRow.class.getName();
    protected long id = -1;
    protected String name;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return this.name;
    }

    public void setName(String listName) {
        this.name = listName;
    }

    @Override
    public String toString() {
        // Returns null while no name has been set.
        return name;
    }

    @Override
    public int compareTo(WishlistRow list) {
        int retorno = 0;
        if (list != null) {
            Long actual = id;
            Long param = list.id;
            // Compares the ids as Long objects, which gives the order without the overflow a
            // subtraction could cause.
            retorno = actual.compareTo(param);
        } else {
            // A null argument sorts before this row.
            retorno = 1;
        }
        return retorno;
    }

    public void setValueFromCursor(Cursor cursor, String columnName) {
        int indice;
        try {
            // A missing column makes getColumnIndexOrThrow throw; the code logs it and leaves the
            // row unchanged.
            indice = cursor.getColumnIndexOrThrow(columnName);
        } catch (Exception e) {
            UtilsLogger.debug(TAG, "Column Index not exists on cursor: " + columnName);
            return;
        }

        if (columnName.equals("_id")) {
            // Read with getInt, so the id passes through a 32-bit int before it is widened to
            // long.
            setId(cursor.getInt(indice));
        } else if (columnName.equals("NAME")) {
            setName(cursor.getString(indice));
        }
    }

    public Object getValueFromColumnName(String columnName) {
        Object retorno = null;
        if (columnName.equals("_id")) {
            retorno = getId();
        } else if (columnName.equals("NAME")) {
            retorno = getName();
        }

        // Unknown column names return null.
        return retorno;
    }
}
