/*
 * Holds the outcome of a login (token, secret, expiration, user and error fields) and builds
 * authentication headers from it. Each getHeader call uses auth_sequence once and then advances
 * it, so build one header map per request.
 */
package com.brilara.mtgwishlist.lib.model.json;

import com.brilara.utils.TextUtils;

import java.util.HashMap;
import java.util.Map;

public class DTLoginResponse {
    public int      auth_sequence;
    public String   auth_token;
    public String   auth_token_expiration;
    public String   result;
    public DTUser   user;
    public String   errorCode;
    public String   errorMessage;
    public String   errorName;
    public String   auth_token_secret;

    public DTLoginResponse() {
        // With this default, the first header carries sequence 1, unless the field is assigned
        // something else first.
        auth_sequence = 1;
    }

    /**
     * Builds the signed request headers and advances the sequence number.
     */
    public Map<String, String> getHeader() {
        Map<String, String> header = new HashMap<>();
        header.put("x-dt-Auth-Token", auth_token);
        header.put("x-dt-Sequence", Integer.toString(auth_sequence));
        // The signature is TextUtils.md5 of the sequence, a colon and the secret; at sequence 3
        // the input is "3:" followed by auth_token_secret.
        header.put("x-dt-Signature", TextUtils.md5(auth_sequence+":"+auth_token_secret));
        // The increment comes after the map is filled, so this call sends 1 and the next call
        // sends 2.
        auth_sequence++;
        return header;
    }
}
