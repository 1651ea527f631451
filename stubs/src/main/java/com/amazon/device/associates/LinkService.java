package com.amazon.device.associates;

/**
 * Stand-in for the link service of the Amazon Mobile Associates API, which no registry serves.
 * It cannot open a retail page, so it reports the service as not initialized; callers then fall
 * back to opening the plain link.
 */
public final class LinkService {

    LinkService() {
    }

    public void openRetailPage(OpenRetailPageRequest request) throws NotInitializedException {
        // Thrown even after AssociatesAPI.initialize, unlike the real service, which then opens
        // the page.
        throw new NotInitializedException(
                "Amazon Associates stand-in: no retail page can be opened in this build");
    }
}
