/*
 * Serves as the support-library counterpart of AutoCompleteCardCursorAdapter. It reads the same
 * two preference flags once at construction. Each override delegates to that class's static
 * helpers, so querying, row inflation and text conversion behave the same way in both adapters.
 */
package com.brilara.mtgwishlist.view;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.brilara.tcgutils.mkm.utils.TCGWishlistPreferenceUtils;

public class AutoCompleteCardCursorAdapterCompat extends CursorAdapter {

	private boolean checkLocale;
	private Context mContext;
	private boolean isExactSearch;

	public AutoCompleteCardCursorAdapterCompat(Context context, Cursor cursor) {
		super(context, cursor, -1);
		mContext = context;
		checkLocale = TCGWishlistPreferenceUtils.isLocalNameChecked(context);
		isExactSearch = TCGWishlistPreferenceUtils.isExactSearch(context);
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		AutoCompleteCardCursorAdapter.bindViewHelper(view, context, cursor);
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		return AutoCompleteCardCursorAdapter.newViewHelper(context, cursor, parent);
	}

	@Override
	public Cursor runQueryOnBackgroundThread(CharSequence constraint) {
		// The flags passed here were captured in the constructor, so a later preference change
		// affects only adapters created after it.
		return AutoCompleteCardCursorAdapter.runQueryOnBackgroundThreadHelper(
				constraint, isExactSearch, checkLocale, mContext);
	}
	
	@Override
	public String convertToString(Cursor cursor) {
		return AutoCompleteCardCursorAdapter.convertToStringHelper(cursor);
	}
}
