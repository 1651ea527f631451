/*
 * On a long press, shows the view's content description as a cheat sheet and returns true so the
 * press counts as handled.
 */
package com.brilara.tcgutils.listener;

import android.view.View;

import com.brilara.utils.TextUtils;

public class TitleOnLongClickListener implements View.OnLongClickListener {

    @Override
    public boolean onLongClick(View v) {
        TextUtils.showCheatSheet(v, v.getContentDescription());
        return true;
    }
}
