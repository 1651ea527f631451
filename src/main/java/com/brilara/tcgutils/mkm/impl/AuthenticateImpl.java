package com.brilara.tcgutils.mkm.impl;

import android.app.Activity;
import android.content.Intent;

import com.brilara.tcgutils.R;
import com.brilara.tcgutils.activities.MKMAuthenticateActivity;
import com.brilara.tcgutils.mkm.MagicCardMarketAPI;
import com.brilara.tcgutils.mkm.api.Authenticate;
import com.brilara.tcgutils.mkm.exception.MagicCardMarketMissingCredentials;
import com.brilara.tcgutils.model.utils.ConstantsUtils;

/**
 * <p>
 * Opens a page on MagicCardMarket to authenticate the token.
 * </p>
 */
public class AuthenticateImpl extends MagicCardMarketAPI implements Authenticate {

    /**
     * Held separately from the base context because startActivityForResult needs an Activity.
     */
    private Activity mActivity;

    /**
     * Default Constructor
     *
     * @param activity
     * @throws MagicCardMarketMissingCredentials
     */
    public AuthenticateImpl(Activity activity) throws MagicCardMarketMissingCredentials {
        super("", "", activity);
        mActivity = activity;
    }

    @Override
    public String authenticate() {
        // The consumer key is appended as the last path segment of the authenticate URL.
        String url = getApiBase() + "/authenticate/" + context.getString(R.string.mkm_oauth_consumer_key);
        Intent i = new Intent(context, MKMAuthenticateActivity.class);
        i.putExtra("MKM_AUTH_URL", url);
        // The result is delivered to the activity through onActivityResult
        mActivity.startActivityForResult(i, ConstantsUtils.Extras.MKM_AUTH_REQUEST_CODE);
        return null;
    }
}
