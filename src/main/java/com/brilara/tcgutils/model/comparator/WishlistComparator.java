package com.brilara.tcgutils.model.comparator;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.brilara.tcgutils.R;
import com.brilara.tcgutils.model.TCGWishlistItem;
import com.brilara.tcgutils.model.utils.GoogleAnalyticsTCGUtils;
import com.brilara.utils.log.UtilsLogger;

import java.util.Comparator;

/**
 * Classe astratta che rappresenta la base per tutti i comparatori della wishlist
 *
 */
public abstract class WishlistComparator implements Comparator<TCGWishlistItem> {

	protected static final String TAG = WishlistComparator.class.getName();
	
	/**
	 * true means ascending. When false, compare swaps the arguments, so subclasses only implement
	 * the ascending order.
	 */
	protected boolean compareSense = true;
	
	

	@Override
	public int compare(TCGWishlistItem item1, TCGWishlistItem item2) {
		// The same reference, including both null, is equal before any null check runs.
		if (item1 == item2) {
			return 0;
		}
		// Nulls sort first when ascending and last when descending, so compareItems never receives
		// null through compare.
		if (item1 == null) {
			return compareSense ? -1 : 1;
		}
		if (item2 == null) {
			return compareSense ? 1 : -1;
		}
		// Swapping the arguments reverses the order without negating the result, so an
		// Integer.MIN_VALUE result cannot overflow.
		if (compareSense) {
			return compareItems(item1, item2);
		} else {
			return compareItems(item2, item1);
		}
	}

	/**
	 * Implementa il comparatore vero e proprio
	 */
	protected abstract int compareItems(TCGWishlistItem item1,
			TCGWishlistItem item2);

	/**
	 * Tag da usare su GoogleAnalytics
	 */
	protected abstract String getGATag();

	/**
	 * Click sulla selezione di un sort: scrive le sharedpreferences e traccia
	 * l'evento in GoogleAnalytics
	 */
	public void click(Context context) {
		// Preferences are written before the toggle, so the stored sense is the value held before
		// this click.
		writeComparePreferences(context);
		// Each click flips the direction. Analytics receives the new value.
		compareSense = !compareSense;

		GoogleAnalyticsTCGUtils.trackMenuSort(context, getGATag(),
				compareSense);
	}

	/**
	 * Ottiene la risorsa grafica da utilizzare per rappresentare la selezione
	 * del sort
	 */
	public int getImageId() {
		return compareSense ? getImageIdUp() : getImageIdDown();
	}
	
	/**
	 * Ottiene se si sta ordinando in modalità ASC (true) o DESC (false)
	 */
	public boolean getComparseSense() {
		return compareSense;
	}

	/**
	 * Ottiene la risorsa grafica da utilizzare per rappresentare ASC
	 */
	protected int getImageIdUp() {
		return R.drawable.ic_action_sort_up;
	}

	/**
	 * Ottiene la risorsa grafica da utilizzare per rappresentare DESC
	 */
	protected int getImageIdDown() {
		return R.drawable.ic_action_sort_down;
	}

	public void setCompareSense(boolean compareSense) {
		this.compareSense = compareSense;
	}

	/**
	 * Salva nelle SharedPreferences il comparator e il suo verso
	 */
	private void writeComparePreferences(Context context) {
		try {
			SharedPreferences.Editor editor = PreferenceManager
					.getDefaultSharedPreferences(context).edit();
			// The class name and the sense are stored together so the selected comparator can be
			// restored along with its direction.
			editor.putString("KEY_COMPARATOR_CLASS_NAME",
					this.getClass().getName());
			editor.putBoolean("KEY_COMPARATOR_SENSE",
					this.compareSense);
			editor.commit();
			UtilsLogger.debug(TAG, "writeComparePreferences comparatorClassName: " + this.getClass().getName() + " " + compareSense);
		} catch (Exception e) {
			// A failure is only logged, and the click still toggles the sense.
			UtilsLogger.error(TAG,
					"Error setting comparator preferences: " + e.getMessage(),
					e);
		}
	}
}
