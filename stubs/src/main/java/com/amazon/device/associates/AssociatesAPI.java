package com.amazon.device.associates;

import android.content.Context;

/**
 * Stand-in for the Amazon Mobile Associates API, which no registry serves: initializing keeps
 * nothing, and its link service opens no page (see {@link LinkService}).
 */
public final class AssociatesAPI {

    private static final LinkService LINK_SERVICE = new LinkService();

    private AssociatesAPI() {
    }

    public static void initialize(Config config) {
    }

    public static LinkService getLinkService() {
        return LINK_SERVICE;
    }

    /**
     * The application key and context the real API is initialized with; the stand-in keeps
     * neither.
     */
    public static final class Config {

        public Config(String appKey, Context context) {
        }
    }
}
