/*
 * Store mode with no outside site, where the item's own value is shown and edited directly.
 * getPreferredValue and resetValue read and write that value, and updateActualWishlistView copies
 * its text into the detail view. setValues does nothing, and both link methods return an empty
 * string.
 */
package com.brilara.tcgutils.stores.link;

import android.view.View;
import android.widget.EditText;

import com.brilara.tcgutils.R;
import com.brilara.tcgutils.model.TCGExpansionSetHolder;
import com.brilara.tcgutils.model.TCGWishlistItem;
import com.brilara.tcgutils.utils.interfaces.TCGStoreMode;

public final class Custom implements TCGStoreMode
{
    @Override
    public int getSeparatorPortraitResId()
    {
        return R.id.detailSeparatorPortraitCustom;
    }

    /**
     * The foil flag is ignored; the item's stored value is returned as it is.
     */
    @Override
    public double getPreferredValue(TCGWishlistItem item, boolean valueFutureFoil)
    {
        return item.getValue();
    }

    /**
     * The value goes straight to the item and null is not filtered here.
     */
    @Override
    public void resetValue(TCGWishlistItem item, Double value)
    {
        item.setValue(value);
    }

    @Override
    public int getDetailLogoResourceId()
    {
        return R.id.detail_NoImage;
    }

    @Override
    public int getStoreCodeResourceId()
    {
        return R.string.storeCodeCustom;
    }

    @Override
    public int getDetailLogoDrawableId()
    {
        return R.id.detail_NoImage;
    }

    /**
     * Tied to getLabel, so the match string stays equal to the label "custom" if that changes.
     */
    @Override
    public String getStringToMatch()
    {
        return getLabel();
    }

    @Override
    public int getPreferenceKeyShowResId()
    {
        return R.string.key_preference_show_custom;
    }

    @Override
    public int getLinearLayoutId()
    {
        return R.id.detailLinearLayoutCustom;
    }

    @Override
    public String getLabel()
    {
        return "custom";
    }

    /**
     * The detail view must contain an EditText with id detail_valueTitle; if findViewById finds
     * none, setText throws NullPointerException.
     */
    @Override
    public void updateActualWishlistView(View detailView, TCGWishlistItem wishlistItem)
    {
        EditText valueTitle = (EditText) detailView.findViewById(R.id.detail_valueTitle);
        valueTitle.setText(wishlistItem.getValueText());
    }

    @Override
    public void setValues(TCGWishlistItem item, TCGExpansionSetHolder set)
    {
        // noop
    }

    @Override
    public String getLink(TCGWishlistItem wishlistItem)
    {
        // noop
        return "";
    }

    /**
     * Returns an empty string rather than null, as getLink does.
     */
    @Override
    public String getLinkWithAnalytics(TCGWishlistItem wishlistItem)
    {
        // noop
        return "";
    }
}
