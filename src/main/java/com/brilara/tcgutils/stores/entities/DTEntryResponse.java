/*
 * Holder that wraps a single DTEntry under a field named response.
 */
package com.brilara.tcgutils.stores.entities;

public class DTEntryResponse {
    DTEntry response;

    public void setResponse(DTEntry response) {
        this.response = response;
    }

    public DTEntry getResponse() {
        return response;
    }
}
