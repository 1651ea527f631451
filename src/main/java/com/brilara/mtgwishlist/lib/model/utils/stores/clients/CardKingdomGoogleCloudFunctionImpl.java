/*
 * Implements the retrieval contract by downloading a fixed URL and reading the whole stream into a
 * String. Any exception during download or reading is logged as a warning and not thrown. The
 * caller then gets the value assigned before the try, so it must tell failure apart from real
 * content itself.
 */
package com.brilara.mtgwishlist.lib.model.utils.stores.clients;

import com.brilara.mtgwishlist.lib.model.utils.log.LoggerMTGWishlist;
import com.brilara.utils.TextUtils;
import com.brilara.utils.io.URLUtils;

public class CardKingdomGoogleCloudFunctionImpl implements CardKingdomCloudFunction {

    private static final String CARDKINGDOM_GCLOUD_ZIP_FILENAME = "https://functions.example/CardKingdomJsonRetrievalGzipJS";

    @Override
    public String cardKingdomJsonRetrieval() {
        // Default result, returned unchanged when the download or read fails.
        String zipContent = "";
        try {
            // Download and stream-to-text conversion run in one statement, so a failure in either
            // step skips the assignment.
            zipContent = TextUtils.getStringFromStream(URLUtils.downloadBufferedUrl(CARDKINGDOM_GCLOUD_ZIP_FILENAME));
        } catch (Exception e) {
            LoggerMTGWishlist.warning("Error while trying to download GZip file", e);
        }
        return zipContent;
    }
}
