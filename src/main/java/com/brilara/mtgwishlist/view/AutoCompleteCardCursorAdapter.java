/*
 * Supplies card-name suggestions to an autocomplete view. It takes a local database cursor and,
 * when the device language is not English, merges in English names found online for the typed
 * localized text. The logic sits in static helpers so the compat adapter can reuse it.
 * runQueryOnBackgroundThread builds the cursor, bindView and convertToString read its CARD_NAME
 * column, and newView inflates the row layout. Both preference flags are read once, in the
 * constructor.
 */
package com.brilara.mtgwishlist.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.TextView;

import com.brilara.mtgwishlist.R;
import com.brilara.mtgwishlist.model.DTSearchNameEntry;
import com.brilara.mtgwishlist.model.Language;
import com.brilara.mtgwishlist.model.WishlistItem;
import com.brilara.mtgwishlist.model.sql.WishlistCardsDataSource;
import com.brilara.mtgwishlist.model.utils.MTGURLHelper;
import com.brilara.tcgutils.mkm.utils.TCGWishlistPreferenceUtils;
import com.brilara.utils.io.IOUtils;
import com.brilara.utils.io.URLUtils;
import com.brilara.utils.log.UtilsLogger;

import java.io.IOException;
import java.util.Collection;
import java.util.Locale;
import java.util.TreeSet;

@TargetApi(11)
public class AutoCompleteCardCursorAdapter extends CursorAdapter {
	protected static final String TAG = AutoCompleteCardCursorAdapter.class.getName();
	/**
	 * Minimum length of the lowercased typed text before the online lookup runs; shorter text gets
	 * only the local cursor.
	 */
	protected static final int MIN_CHARS_TO_SEARCH = 3;
	private boolean checkLocale;
	private Context mContext;
	private boolean isExactSearch;
	public AutoCompleteCardCursorAdapter(Context context, Cursor cursor) {
		super(context, cursor, -1);
		mContext = context;
		checkLocale = TCGWishlistPreferenceUtils.isLocalNameChecked(context);
		isExactSearch = TCGWishlistPreferenceUtils.isExactSearch(context);
	}
	
	protected static void bindViewHelper(View view, Context context, Cursor cursor) {
		String keyword = convertToStringHelper(cursor);
		TextView tv = (TextView) view.findViewById(R.id.list_item);
		tv.setText(keyword);
	}
	
	protected static String convertToStringHelper(Cursor cursor) {
		String value = "";
		int position = cursor.getColumnIndex("CARD_NAME");
		// If the cursor has no CARD_NAME column, the suggestion text is "" rather than an
		// exception.
		if (position >= 0)
			value = cursor.getString(position);
		return value;
	}
	
	protected static Cursor runQueryOnBackgroundThreadHelper(CharSequence constraint, 
			boolean isExactSearch, boolean checkLocale, Context mContext) {
		
		String searchString = "";
		if (constraint != null) {
			searchString = constraint.toString();
		}
		// A null constraint is searched as an empty string.
		Cursor cursor = WishlistCardsDataSource.getInstance(true).getCardNameCursorAsId(searchString, isExactSearch);
		
		Language mLanguage = Language.getLanguageFromLocale(Locale.getDefault());
		String lookfor = constraint == null ? "" : constraint.toString().toLowerCase(Locale.getDefault());
		// The online lookup runs only when all of these hold: at least 3 characters, local-name
		// checking enabled, a locale language other than ENGLISH or EMPTY, and network available.
		if(lookfor.length() >= MIN_CHARS_TO_SEARCH && checkLocale && 
				mLanguage != Language.ENGLISH && mLanguage != Language.EMPTY && URLUtils.isOnline(mContext)){
			//Look up the English names matching the localized text
			Collection<DTSearchNameEntry> dtNameEntries;
			try {	
				dtNameEntries = MTGURLHelper.getDTEnglishNameFromLocale(
						new WishlistItem(lookfor), Locale.getDefault());
				//And add the autocomplete
				TreeSet<String> addedKeywords = new TreeSet<String>();
				for(DTSearchNameEntry entry: dtNameEntries){
					String addedKeyword = entry.display_name;
					// Exact search keeps names whose lowercase form starts with the typed text,
					// otherwise it keeps names that contain it. For "dra", "Dragon Egg" passes
					// both modes, but "Shivan Dragon" passes only the non-exact mode.
					if(!TextUtils.isEmpty(addedKeyword) && 
							((isExactSearch && 
									addedKeyword.toLowerCase(Locale.getDefault()).startsWith(lookfor))||
							(!isExactSearch && 
									addedKeyword.toLowerCase(Locale.getDefault()).contains(lookfor)))){
						addedKeywords.add(addedKeyword);				
					}
				}
				// With no usable online names, the local cursor is returned unchanged.
				if(addedKeywords.size() > 0){
					//Transform cursor in a list
					int kwcol = cursor.getColumnIndexOrThrow("CARD_NAME");
					// Starting from the cursor's current position, this copies every local name
					// into the set.
					while(cursor.moveToNext()){
						String kw = cursor.getString(kwcol);
						addedKeywords.add(kw);
					}
					//Create and set a MatrixCursor
					MatrixCursor matrix = new MatrixCursor(new String[]{"_id","CARD_NAME"});
					int i = 0;
					for(String keyword: addedKeywords){
						matrix.addRow(new Object[]{i++,keyword});
					}		
					// The local cursor is closed only after its rows are copied, because the
					// matrix replaces it.
					IOUtils.closeSilently(cursor);
					cursor = matrix;
				}
			} catch (IOException e) {
				// On any failure the local cursor is returned as it was before the lookup.
				UtilsLogger.warning(TAG,e);
			}catch (Exception e){
				UtilsLogger.warning(TAG,"Error while retrieving autocomplete string",e);
			}			
		}
		
		return cursor;
	}
	
	protected static View newViewHelper(Context context, Cursor cursor,
			ViewGroup viewGroup) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = inflater.inflate(R.layout.list_item, viewGroup, false);
		return v;
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		bindViewHelper(view, context, cursor);
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup viewGroup) {
		return newViewHelper(context, cursor, viewGroup);
	}
	
	@Override
	public Cursor runQueryOnBackgroundThread(CharSequence constraint) {
		return runQueryOnBackgroundThreadHelper(constraint, isExactSearch, checkLocale, mContext);
	}
	
	@Override
	public String convertToString(Cursor cursor) {
		return convertToStringHelper(cursor);
	}
}
