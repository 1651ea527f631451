/*
 * Holds string constants only, grouped in two nested interfaces: one search category value and two
 * link names for analytics.
 */
package com.brilara.utils.io;

public class AmazonUtils {


    // -------------------------------------------------------------------------------------------
    // Search categories
    public interface CategorySearch {
        String TOYS_AND_GAMES = "ToysAndGames";
    }

    // -------------------------------------------------------------------------------------------
    // Analytics link names
    public interface Analytics {
        String AMAZON_LINK = "amazon";
        String AMAZON_ASSOCIATES_LINK = "amazon_associates";
    }
}
