/*
 * Opens the detail view for one wishlist card on click, either through the hosting activity's
 * Callbacks or by starting DetailFragmentActivity with the card id as an extra.
 */
package com.brilara.mtgwishlist.lib.listener;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.brilara.mtgwishlist.lib.DetailFragmentActivity;
import com.brilara.mtgwishlist.lib.model.WishlistItem;
import com.brilara.tcgutils.utils.interfaces.Callbacks;

public class CardDetailListener implements View.OnClickListener {

	protected Intent intent;
	protected Activity activity;
	protected WishlistItem cardItem;

	public CardDetailListener(Activity fragmentActivity, WishlistItem cardItem) {
		this(fragmentActivity, new Intent(fragmentActivity, DetailFragmentActivity.class), cardItem);
	}
	
	public CardDetailListener(Activity fragmentActivity, Intent intent, WishlistItem cardItem) {
		this.intent = intent;
		this.activity = fragmentActivity;
		this.cardItem = cardItem;
		// setFlags replaces any flags already on a caller-supplied intent with single-top alone.
		this.intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
	}


	@Override
	public void onClick(View v) {
		// The id extra, keyed by the WishlistItem class name, is set on every click, even when the
		// callback path runs, so getIntent shows it either way.
		intent.putExtra(WishlistItem.class.getName(), cardItem.getId());
		
		// Activities implementing Callbacks get the id as a string plus name and expansion, and no
		// activity is started.
		if (activity instanceof Callbacks) {
			((Callbacks) activity).onItemSelected(Long.toString(cardItem.getId()), cardItem.getCardName(), cardItem.getExpansion());
		} else {
			activity.startActivity(intent);
		}
	}


	public Intent getIntent() {
		return intent;
	}
}
