package com.amazon.device.associates;

/**
 * Stand-in for the Amazon Mobile Associates search page request, which no registry serves: the
 * category and query are not kept, since the stand-in link service opens no page.
 */
public class OpenSearchPageRequest extends OpenRetailPageRequest {

    public OpenSearchPageRequest(String category, String searchTerm) {
    }
}
