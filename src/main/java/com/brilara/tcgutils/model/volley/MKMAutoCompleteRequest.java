/*
 * Volley GET request that signs itself with an OAuth Authorization header built from the request
 * URL and two string resources, then parses the XML body into a list of Product objects. Volley
 * calls getHeaders before sending, parseNetworkResponse once a response arrives, and
 * deliverResponse with the parsed list; parse failures become a ParseError for the error listener.
 */
package com.brilara.tcgutils.model.volley;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.brilara.tcgutils.R;
import com.brilara.tcgutils.mkm.entities.Product;
import com.brilara.tcgutils.mkm.utils.PojoXmlParser;
import com.brilara.utils.io.URLUtils;
import com.brilara.utils.log.UtilsLogger;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParserException;

public class MKMAutoCompleteRequest extends Request<List<Product>> {
    protected static final String TAG = MKMAutoCompleteRequest.class.getName();
    protected Response.Listener<List<Product>> mListener;
    protected Context mContext;

    /**
     * The context is kept to read the OAuth key resources each time headers are built.
     */
    public MKMAutoCompleteRequest(String url, Context context, Response
            .ErrorListener errorListener,
                                  Response.Listener<List<Product>> listener) {
        super(Method.GET, url, errorListener);
        mListener = listener;
        mContext = context;
    }

    protected void deliverResponse(List<Product> productList) {
        mListener.onResponse(productList);
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        String oathHeader;
        Map<String, String> httpHeaderParams = new HashMap<>();

        // If signing throws one of the three caught exceptions, it is only logged at debug level
        // and the request goes out with an empty header map, without an Authorization header.
        try {
            oathHeader = URLUtils.getOAuthHeader(getUrl(), "GET",
                    mContext.getString(R.string.mkm_oauth_consumer_key),
                    mContext.getString(R.string.mkm_oauth_appsecret), "", "");
            httpHeaderParams.put("Authorization", oathHeader);
        } catch (InvalidKeyException e) {
            UtilsLogger.debug(TAG, e);
        } catch (NoSuchAlgorithmException e) {
            UtilsLogger.debug(TAG, e);
        } catch (UnsupportedEncodingException e) {
            UtilsLogger.debug(TAG, e);
        }

        return httpHeaderParams;
    }

    @Override
    protected Response<List<Product>> parseNetworkResponse
            (NetworkResponse response) {
        Response<List<Product>> result;

        // The body is decoded with the platform default charset only for this log line; parsing
        // below reads the raw bytes.
        UtilsLogger.debug(TAG, "Volley Response: " + new String(response.data));

        // Reflection, XML and I/O failures from the parser are each wrapped in a ParseError, which
        // Volley hands to the error listener instead of deliverResponse.
        try {
            PojoXmlParser<Product> parser = new PojoXmlParser<>(new
                    ByteArrayInputStream(response.data), Product.class);
            List<Product> productList = parser.parseXML();

            // Cache headers parsed from the response decide how Volley caches this result.
            result = Response.success(productList, HttpHeaderParser
                    .parseCacheHeaders
                    (response));
        } catch (ReflectiveOperationException roe) {
            result = Response.error(new ParseError(roe));
        } catch (XmlPullParserException xppe) {
            result = Response.error(new ParseError(xppe));
        } catch (IOException ioe) {
            result = Response.error(new ParseError(ioe));
        }

        return result;
    }
}
