package com.amazon.device.associates;

/**
 * Stand-in for the Amazon Mobile Associates product page request, which no registry serves: the
 * product id is not kept, since the stand-in link service opens no page.
 */
public class OpenProductPageRequest extends OpenRetailPageRequest {

    public OpenProductPageRequest(String productId) {
    }
}
