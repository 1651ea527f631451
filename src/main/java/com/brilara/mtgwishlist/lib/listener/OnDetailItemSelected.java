/*
 * Refreshes a detail fragment when the user picks a different entry in a selection widget,
 * ignoring the first callback, which only records the starting position. The fragment is held
 * weakly, so one that has been discarded is skipped rather than updated.
 */
package com.brilara.mtgwishlist.lib.listener;

import android.view.View;
import android.widget.AdapterView;

import com.brilara.mtgwishlist.lib.MTGWishlist;
import com.brilara.mtgwishlist.lib.model.utils.FragmentUtils;
import com.brilara.tcgutils.model.utils.TCGImageUtils;
import com.brilara.tcgutils.utils.interfaces.TCGDetailFragment;
import com.brilara.utils.log.UtilsLogger;

import java.lang.ref.WeakReference;

public class OnDetailItemSelected implements AdapterView.OnItemSelectedListener {

	private static final String TAG = OnDetailItemSelected.class.getName();

	private String mName;
	private int mPosition;
	private WeakReference<TCGDetailFragment> mFragmentRef;
	private boolean mRemoveImage;

	public OnDetailItemSelected(String name, TCGDetailFragment fragment, boolean removeImage) {
		mName = name;
		mFragmentRef = new WeakReference<>(fragment);
		// -1 marks that no selection has been seen yet.
		mPosition = -1;
		mRemoveImage = removeImage;
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		UtilsLogger.debug(TAG, "onItemSelected: " + position + " - id: " + id + " - mPosition: " + mPosition + " name: " + mName);

		//refresh only if position changed and it isn't the initialization
		if (mPosition >= 0 && mPosition != position) {
			// Reached only after the first callback and on a real change: callbacks for positions
			// 0, 0, 2 refresh only on 2.
			TCGDetailFragment fragment = mFragmentRef.get();
			if (fragment != null) {
				if (mRemoveImage) {
					// When removeImage was set, the old picture is replaced by the card back
					// before the data is refreshed.
					fragment.getImageView().setImageBitmap(TCGImageUtils.getBackCard(MTGWishlist.getAppContext(), TCGImageUtils.ImageType.DetailFragment));
				}

				// The data source is updated first, then the card is refreshed from the fragment.
				FragmentUtils.updateActualWishlistItemDataSource(fragment);

				FragmentUtils.refreshCard(fragment);
			}
		}
		// Recorded even when the fragment is gone, so the next change compares against this
		// position.
		this.mPosition = position;
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}
}
