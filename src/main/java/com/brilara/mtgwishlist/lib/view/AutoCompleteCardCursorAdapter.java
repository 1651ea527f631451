/*
 * Supplies card-name suggestions to an autocomplete field from the card database. Typed text goes
 * to runQueryOnBackgroundThread, which picks a language-aware or plain name query. Each result row
 * shows its DISPLAY_NAME and keeps its CARD_NAME as the view's tag. The preference flags and
 * preferred language list are read once in the constructor, so later preference changes only apply
 * to a new adapter. All logic sits in static helpers so the androidx variant can share it.
 */
package com.brilara.mtgwishlist.lib.view;

import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.TextView;

import com.brilara.mtgwishlist.lib.R;
import com.brilara.mtgwishlist.lib.model.Language;
import com.brilara.mtgwishlist.lib.model.sql.CardListOpenHelper;
import com.brilara.mtgwishlist.lib.model.sql.WishlistCardsDataSource;
import com.brilara.tcgutils.mkm.utils.TCGWishlistPreferenceUtils;

import java.util.ArrayList;

/**
 * This class helps fetching the autocomplete for card names
 */
public class AutoCompleteCardCursorAdapter extends CursorAdapter {

	protected static final String TAG = AutoCompleteCardCursorAdapter.class
			.getName();
	private static final boolean debug = false;
	protected String[] localeList;

	private Context mContext;
	/**
	 * checkLocale selects the language-aware query; isExactSearch is passed straight through to
	 * the data source.
	 */
	private boolean checkLocale, isExactSearch;

	public AutoCompleteCardCursorAdapter(Context context, Cursor c) {
		super(context, c, -1);
		mContext = context;
		checkLocale = TCGWishlistPreferenceUtils.isLocalNameChecked(mContext);
		isExactSearch = TCGWishlistPreferenceUtils.isExactSearch(mContext);

		final ArrayList<String> list = Language.getPreferredLanguageList();
		localeList = list.toArray(new String[list.size()]);

	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		bindViewHelper(view, context, cursor, checkLocale);
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		return newViewHelper(context, cursor, parent);
	}

	@Override
	public Cursor runQueryOnBackgroundThread(CharSequence constraint) {
		return runQueryOnBackgroundThreadHelper(constraint, isExactSearch,
				checkLocale, mContext, localeList);
	}

	@Override
	public String convertToString(Cursor cursor) {
		return convertToStringHelper(cursor);
	}

	// HELPER DOES THE METHODS

	protected static void bindViewHelper(View view, Context context,
			Cursor cursor, boolean checkLocale) {
		final String content = convertToStringHelper(cursor);

		final TextView textView = (TextView) view.findViewById(R.id.list_item);
		textView.setText(content);
		// The tag stores the CARD_NAME value next to the displayed DISPLAY_NAME, or "" when the
		// cursor lacks that column.
		textView.setTag(convertToEnglishStringHelper(cursor));
	}

	/**
	 * Returns "" when the cursor has no DISPLAY_NAME column instead of reading index -1. This
	 * string is also what convertToString gives the autocomplete field for a chosen row.
	 */
	protected static String convertToStringHelper(Cursor cursor) {
		String retVal = "";
		final int index = cursor.getColumnIndex("DISPLAY_NAME");
		if (index >= 0) {
			retVal = cursor.getString(index);
		}
		return retVal;
	}

	protected static String convertToEnglishStringHelper(Cursor cursor) {
		String retVal = "";
		final int index = cursor.getColumnIndex("CARD_NAME");
		if (index >= 0) {
			retVal = cursor.getString(index);
		}
		return retVal;
	}

	protected static Cursor runQueryOnBackgroundThreadHelper(
			CharSequence constraint, boolean isExactSearch, boolean checkLocale,
			Context context, String[] localeList) {

		String str = "";
		if (constraint != null) {
			str = constraint.toString();
		}

		// Fewer than two characters yields an empty cursor with the all-cards columns rather than
		// null. So "a" shows nothing while "ab" queries the database; a null constraint counts as
		// empty.
		if (str.length() < 2) {
			MatrixCursor cursor = new MatrixCursor(CardListOpenHelper.AllCardsColumns.ALL_COLUMNS_TABLE);
			return cursor;
		} else {
			Cursor cursor;

			// The localised query runs only when the local-name preference is on and at least one
			// preferred language exists; otherwise the plain query runs.
			boolean hasPreferredlanguages = checkLocale && localeList != null
					&& localeList.length > 0;
			if (hasPreferredlanguages) {
				cursor = WishlistCardsDataSource.getInstance(true).getCardNameCursorAsId(str,
						isExactSearch, localeList);
			} else {
				cursor = WishlistCardsDataSource.getInstance(true).getCardNameCursorAsId(str,
						isExactSearch);
			}

			return cursor;
		}
	}

	protected static View newViewHelper(Context context, Cursor cursor,
			ViewGroup parent) {
		final LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflating with attachToRoot false leaves attaching the row to the adapter's list.
		final View view = inflater.inflate(R.layout.list_item, parent, false);

		return view;
	}
}
