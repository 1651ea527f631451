/*
 * Shows each TCGStoreMode as one list row holding its store title with its logo drawable on the
 * left. Row views are recycled, and a holder stored in each row's tag keeps its title TextView so
 * the view is looked up only once per row.
 */
package com.brilara.tcgutils.view;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.brilara.tcgutils.R;
import com.brilara.tcgutils.utils.interfaces.TCGStoreMode;
import com.brilara.utils.log.UtilsLogger;

import java.util.List;

/**
 * Implementacion de apdapter que genera una list para seleccionar store
 */
public class StoreDisplayArrayAdapter extends ArrayAdapter<TCGStoreMode> {

    /** Constantes **/
    protected static final String TAG = StoreDisplayArrayAdapter.class.getName();

    /** Elementos comunes a todas las implementaciones del adapter **/
    private Activity mActivity;
    private int mLayoutResourceId;

    public StoreDisplayArrayAdapter(Activity activity, int layoutResourceId,
            List<TCGStoreMode> storeModes) {
        super(activity, layoutResourceId, storeModes);
        this.mActivity = activity;
        this.mLayoutResourceId = layoutResourceId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        StoreModeHolder holder;

        // A null convertView means there is no recycled row, so one is inflated with attachToRoot
        // false, leaving the ListView to attach it. Its title view is then cached in a holder kept
        // as the tag, and recycled rows take that holder back instead of searching again.
        if (row == null) {
            LayoutInflater inflater = mActivity.getLayoutInflater();
            row = inflater.inflate(mLayoutResourceId, parent, false);

            holder = new StoreModeHolder();
            holder.storeTitle = (TextView) row.findViewById(R.id.rowStoreTitle);

            row.setTag(holder);
        } else {
            holder = (StoreModeHolder) row.getTag();
        }

        TCGStoreMode storeMode = getItem(position);

        // The logo is set as the left compound drawable; a failure here is only logged, so the
        // title below is still set.
        try {
            holder.storeTitle.setCompoundDrawablesWithIntrinsicBounds(storeMode.getDetailLogoDrawableId(),
                    0, 0, 0);
        } catch (Exception e) {
            UtilsLogger.warning(TAG, "Error setting image from drawable", e);
        }
        holder.storeTitle.setText(storeMode.getStoreTitle());
        return row;
    }

    static class StoreModeHolder {
        TextView storeTitle;
    }
}
