/*
 * Volley GET request for one card's TCGPlayer entry: the XML body is parsed into TCGPEntry
 * objects, and the request succeeds only when exactly one entry comes back. Zero or several
 * entries produce CardNotFoundException and an I/O failure a ParseError; both go to the error
 * listener, while a single entry reaches the listener through deliverResponse.
 */
package com.brilara.tcgutils.model.volley;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.brilara.tcgutils.exception.CardNotFoundException;
import com.brilara.tcgutils.stores.entities.TCGPEntry;
import com.brilara.tcgutils.utils.TCGXMLUtils;
import com.brilara.utils.log.UtilsLogger;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.List;

public class TCGPlayerRequest extends Request<TCGPEntry> {
    protected static final String TAG = TCGPlayerRequest.class.getName();
    protected Response.Listener<TCGPEntry> mListener;

    public TCGPlayerRequest(String url,
                            Response.ErrorListener errorListener,
                            Response.Listener<TCGPEntry> listener) {
        super(Method.GET, url, errorListener);
        mListener = listener;
    }

    @Override
    protected Response<TCGPEntry> parseNetworkResponse(NetworkResponse response) {
        TCGXMLUtils.TCGPlayerXmlParser xmlparser = new TCGXMLUtils.TCGPlayerXmlParser();
        TCGPEntry tcgEntry;
        List<TCGPEntry> tcgEntryList;
        Response<TCGPEntry> result;

        try {
            UtilsLogger.debug(TAG, "Volley Response: " + new String(response
                    .data));
            tcgEntryList = xmlparser.parse(new ByteArrayInputStream(response
                    .data));

            // An empty list and a list of two matches both count as not found, since no single
            // entry can be chosen.
            if (tcgEntryList.size() == 1) {
                tcgEntry = tcgEntryList.get(0);
                // Cache headers parsed from the response control how Volley caches the entry.
                result = Response.success(tcgEntry, HttpHeaderParser
                        .parseCacheHeaders(response));
            } else {
                result = Response.error(new CardNotFoundException(getUrl()));
            }

        } catch (IOException e) {
            result = Response.error(new ParseError(e));
        }

        return result;
    }

    @Override
    protected void deliverResponse(TCGPEntry tcgEntry) {
        mListener.onResponse(tcgEntry);
    }
}
