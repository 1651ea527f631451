/*
 * Lists WishlistRow items as single text rows, each showing the item name in the list_item view.
 * Each row's tag-stored holder also carries that item's id, and row views are recycled through the
 * holder.
 */
package com.brilara.tcgutils.view;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.brilara.tcgutils.R;
import com.brilara.tcgutils.model.WishlistRow;

import java.util.List;

/**
 * Implementacion de apdapter que genera un list con un titulo y su id
 */
public class WishlistRowArrayAdapter extends ArrayAdapter<WishlistRow> {

    /** Elementos comunes a todas las implementaciones del adapter **/
    private Activity activity;
    private int layoutResourceId;
    /** Constantes **/
    public static final int COUNT_FOOTERS_HEADERS = 1;

    public WishlistRowArrayAdapter(Activity activity, int layoutResourceId,
                                                  List<WishlistRow> itemRows) {
        // Layout is always R.layout.list_item; the layoutResourceId argument does not affect
        // inflation.
        super(activity, R.layout.list_item, itemRows);
        this.activity = activity;
        this.layoutResourceId = R.layout.list_item;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        WishlistRowHolder holder;

        if (row == null) {
            LayoutInflater inflater = activity.getLayoutInflater();
            row = inflater.inflate(layoutResourceId, parent, false);

            holder = new WishlistRowHolder();
            holder.name = ((TextView) row.findViewById(R.id.list_item));
            row.setTag(holder);
        } else {
            holder = (WishlistRowHolder) row.getTag();
        }

        WishlistRow item = getItem(position);
        holder.name.setText(item.getName());
        // The id is stored on the holder so code holding the row view can recover the item id from
        // getTag without asking the adapter.
        holder.id = item.getId();
        return row;
    }

    public Activity getActivity() {
        return activity;
    }

    public static class WishlistRowHolder {
        public TextView name;
        public long id;
    }
}
