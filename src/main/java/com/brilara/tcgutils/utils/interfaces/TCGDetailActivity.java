/*
 * Activity contract for hosting a card detail fragment, adding fragment access and startup to the
 * master-detail contract.
 */
package com.brilara.tcgutils.utils.interfaces;

import android.os.Bundle;

public interface TCGDetailActivity extends TCGMasterDetailActivity {

    TCGDetailFragment getDetailFragmentImpl();

    void startFragment(final Bundle bundle);

	@Override
    void setRefreshEnabled(boolean enabled);
}
