package com.brilara.mtgwishlist.listener;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.brilara.mtgwishlist.DetailFragmentActivity;
import com.brilara.mtgwishlist.model.WishlistItem;
import com.brilara.tcgutils.utils.interfaces.Callbacks;

/**
 * Opens the detail view of one wishlist card, through the activity's Callbacks if it implements
 * them, otherwise by starting the intent.
 */
public class CardDetailListener implements View.OnClickListener {

    protected Intent intent;

    protected Activity activity;

    protected WishlistItem cardItem;

    public CardDetailListener(Activity activity, WishlistItem cardItem) {
        this(activity, new Intent(activity, DetailFragmentActivity.class), cardItem);
    }

    public CardDetailListener(Activity activity, Intent intent, WishlistItem cardItem) {
        this.intent = intent;
        this.activity = activity;
        this.cardItem = cardItem;
        // Single-top reuses an existing detail activity on top of the stack instead of stacking a
        // second one.
        this.intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
    }

    @Override
    public void onClick(View v) {

        // The extra is put on every click, so a reused intent always carries the id of this
        // listener's card.
        this.intent.putExtra(WishlistItem.class.getName(), cardItem.getId());

        // If the activity handles item selection itself, let it show the detail view
        if (activity instanceof Callbacks) {
            ((Callbacks) activity).onItemSelected(Long.toString(cardItem.getId()), cardItem.getCardName(), cardItem.getExpansion());
        } else {

            // Starts a new Intent to launch the detail pane with specific card
            activity.startActivity(this.intent);
        }
    }

    /**
     * Gets the intent set in the constructor.
     *
     * @return The intent.
     */
    public Intent getIntent() {
        return this.intent;
    }

}
