/*
 * Pairs a wishlist item with a store mode, plus an optional bitmap and a flag marking whether that
 * image should be updated. It is one of the type arguments of the card-data loading task.
 */
package com.brilara.tcgutils.model;

import android.graphics.Bitmap;

import com.brilara.tcgutils.utils.interfaces.TCGStoreMode;

public class CardStore {
	
	private TCGWishlistItem item;
	private TCGStoreMode store;
	private boolean updateImage;
	private Bitmap bitmap;
	
	
	/**
	 * A new pair starts with no bitmap and no image update requested.
	 */
	public CardStore(TCGWishlistItem item, TCGStoreMode store) {
		this.item = item;
		this.store = store;
		updateImage = false;
		bitmap = null;
	}
	
	public TCGWishlistItem getItem(){
		return this.item;
	}
	
	public TCGStoreMode getStore(){
		return this.store;
	}
	
	public void setStore(TCGStoreMode store){
		this.store = store;
	}
	
	public boolean getUpdateImage() {
		return updateImage;
	}
	
	public void setUpdateImage(boolean updateImage) {
		this.updateImage = updateImage;
	}
	
	public Bitmap getBitmap() {
		return bitmap;
	}
	
	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}
	
}
