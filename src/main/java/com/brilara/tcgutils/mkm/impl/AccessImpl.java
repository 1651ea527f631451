/*
 * Finishes the token exchange: access sends the verifier to the access endpoint through
 * MKMApiGetClient.authenticate, then stores the returned token and token secret in the app
 * preferences before handing the response back.
 */
package com.brilara.tcgutils.mkm.impl;

import android.content.Context;

import com.brilara.exception.DeviceNotOnlineException;
import com.brilara.tcgutils.mkm.MKMApiGetClient;
import com.brilara.tcgutils.mkm.MagicCardMarketAPI;
import com.brilara.tcgutils.mkm.api.Access;
import com.brilara.tcgutils.mkm.entities.Response;
import com.brilara.tcgutils.mkm.exception.MagicCardMarketMissingCredentials;
import com.brilara.tcgutils.mkm.utils.TCGWishlistPreferenceUtils;

import java.io.IOException;

public class AccessImpl extends MagicCardMarketAPI implements Access {

    public AccessImpl(Context context) throws MagicCardMarketMissingCredentials {
        super("", "", context);
    }

    @Override
    public Response access(String verifier) throws DeviceNotOnlineException, IOException {
        Response out = null;
        String endPoint = getApiBase() + "/access";
        MKMApiGetClient<Response> listFetcher = new MKMApiGetClient<Response>(context, this);
        out = listFetcher.authenticate(endPoint, verifier);
        String oauth_token_secret = out.oauth_token_secret;
        String oauth_token = out.oauth_token;
        // Both values are stored only after the client call returns; if it throws, nothing is
        // written and any previously stored values stay as they were.
        TCGWishlistPreferenceUtils.setMkmAccessSecret(context, oauth_token_secret);
        TCGWishlistPreferenceUtils.setMkmAccessKey(context, oauth_token);
        return out;
    }
}
