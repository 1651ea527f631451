/*
 * Reacts to selection changes in a detail fragment's adapter view. It holds the fragment only
 * through a weak reference, so the listener does not keep it reachable. The first callback only
 * records the position. A later callback with a different position does one of two things,
 * depending on the removeImage flag: it resets the image to the card back and refreshes the card,
 * or it stores the current item in the data source.
 */
package com.brilara.mtgwishlist.listener;

import android.view.View;
import android.widget.AdapterView;

import com.brilara.mtgwishlist.MTGWishlist;
import com.brilara.mtgwishlist.model.utils.FragmentUtils;
import com.brilara.tcgutils.model.utils.TCGImageUtils;
import com.brilara.tcgutils.utils.interfaces.TCGDetailFragment;
import com.brilara.utils.log.UtilsLogger;

import java.lang.ref.WeakReference;

public class OnDetailItemSelected implements AdapterView.OnItemSelectedListener {

    private static final String TAG = OnDetailItemSelected.class.getName();

    private WeakReference<TCGDetailFragment> mFragmentRef;

    /**
     * Last selected position. It stays -1 until the first callback, which marks that call as the
     * initial fill rather than a user change.
     */
    private int mPosition;

    private boolean mRemoveImage;

    public OnDetailItemSelected(final TCGDetailFragment fragment) {
        this(fragment, false);
    }

    public OnDetailItemSelected(final TCGDetailFragment fragment, boolean removeImage) {
        super();
        this.mFragmentRef = new WeakReference<TCGDetailFragment>(fragment);
        this.mPosition = -1;
        this.mRemoveImage = removeImage;
    }

    @Override
    public void onItemSelected(final AdapterView<?> parent, final View view, final int position, long id) {

        UtilsLogger.debug(TAG, "onItemSelected: " + position + " - id: " + id + " - mPosition: " + mPosition);

        // Only update wishlist cards after the initial call
        // (when the fragment fills a blank screen)
        if (mPosition >= 0 && mPosition != position) {

            final TCGDetailFragment fragment = this.mFragmentRef.get();
            if (fragment != null) {

                if (this.mRemoveImage) {

                    // Sets back card
                    fragment.getImageView().setImageBitmap(TCGImageUtils.getBackCard(MTGWishlist.getAppContext(), TCGImageUtils.ImageType.DetailFragment));

                    // Refresh item
                    FragmentUtils.refreshCard(fragment);
                } else {

                    // Gets actual item and stores in DataSource
                    FragmentUtils.updateActualWishlistItemDataSource(fragment);
                }
            }
        }

        // Updates mPosition with the position selected
        mPosition = position;
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
}
