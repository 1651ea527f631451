/*
 * Holds an optional wishlist item for a dialog button click; the no-argument constructor stores
 * null as that item.
 */
package com.brilara.tcgutils.listener;

import android.content.DialogInterface;

import com.brilara.tcgutils.model.TCGWishlistItem;

public class AddCardListener  implements DialogInterface.OnClickListener {

	private TCGWishlistItem card;

	public AddCardListener(final TCGWishlistItem card) {
		this.card = card;
	}

	public AddCardListener() {
		this(null);
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
	}
}
