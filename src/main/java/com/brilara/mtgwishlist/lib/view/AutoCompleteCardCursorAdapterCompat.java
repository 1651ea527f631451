/*
 * Gives the same card-name autocomplete behaviour as AutoCompleteCardCursorAdapter for code built
 * on the androidx CursorAdapter. Every override delegates to that class's static helpers, so a
 * change there changes both adapters. Only the preference snapshot and language list are held
 * here, read once when the adapter is constructed.
 */
package com.brilara.mtgwishlist.lib.view;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;

import androidx.cursoradapter.widget.CursorAdapter;

import com.brilara.mtgwishlist.lib.model.Language;
import com.brilara.tcgutils.mkm.utils.TCGWishlistPreferenceUtils;

import java.util.ArrayList;

/**
 * This is a duplicate of AutoCompleteCardCursorAdapter Because it can't extend
 * 2 different classes at once
 */
public class AutoCompleteCardCursorAdapterCompat extends CursorAdapter {
	private Context mContext;
	private boolean checkLocale, isExactSearch;
	protected String[] localeList;

	public AutoCompleteCardCursorAdapterCompat(Context context, Cursor c) {
		super(context, c, -1);
		mContext = context;
		checkLocale = TCGWishlistPreferenceUtils.isLocalNameChecked(mContext);
		isExactSearch = TCGWishlistPreferenceUtils.isExactSearch(mContext);

		final ArrayList<String> list = Language.getPreferredLanguageList();
		localeList = list.toArray(new String[list.size()]);

	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		AutoCompleteCardCursorAdapter.bindViewHelper(view, context, cursor,
				checkLocale);
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		return AutoCompleteCardCursorAdapter.newViewHelper(context, cursor,
				parent);
	}

	@Override
	public Cursor runQueryOnBackgroundThread(CharSequence constraint) {
		// The flags captured in the constructor are passed on each query. A query of two or more
		// characters uses the localised lookup only if checkLocale was on and the language list
		// was non-empty at construction.
		return AutoCompleteCardCursorAdapter
				.runQueryOnBackgroundThreadHelper(constraint, isExactSearch,
						checkLocale, mContext, localeList);
	}

	@Override
	public String convertToString(Cursor cursor) {
		// Returns the DISPLAY_NAME column, or "" when it is absent, as the text placed in the
		// field.
		return AutoCompleteCardCursorAdapter.convertToStringHelper(cursor);
	}
}
