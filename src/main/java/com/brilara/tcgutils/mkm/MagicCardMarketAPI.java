/*
 * Base class holding MKM OAuth access credentials and context, with static helpers for the API's
 * paging limits and request defaults. MKMApiGetClient reads the token and secret from an instance
 * when signing requests. Page and card limits come from integer resources and depend on whether
 * the account is free.
 */
package com.brilara.tcgutils.mkm;

import android.content.Context;

import com.brilara.tcgutils.R;
import com.brilara.tcgutils.enums.TcgGames;
import com.brilara.tcgutils.mkm.entities.Game;
import com.brilara.tcgutils.mkm.entities.Language;
import com.brilara.tcgutils.mkm.exception.MagicCardMarketMissingCredentials;
import com.brilara.utils.TextUtils;

public abstract class MagicCardMarketAPI {

    public static final int API_KEY_LENGTH = 32;

    /**
     * This equals ENGLISH and is used when a language has no id.
     */
    public static final String IDLANGUAGE_DEFAULT = "1";
    public final static String MKM_API_BASE = "https://api.cardmarket.com";
    /**
     * Versioned web-service root returned by getApiBase.
     */
    protected final static String MKM_API = MKM_API_BASE + "/ws/v2.0";
    public final static String ENGLISH = "1";
    public final static String FRENCH = "2";
    public final static String GERMAN = "3";
    public final static String SPANISH = "4";
    public final static String ITALIAN = "5";

    public static long getStart() {
        return 0l;
    }

    /**
     * Free accounts read a separate page limit from resources.
     */
    public static int getMaxPages(final Context context, final boolean freeAccount) {
        return freeAccount ? context.getResources().getInteger(R.integer.mkm_max_free_pages) : context.getResources().getInteger(R.integer.mkm_max_pages);
    }

    /**
     * Total cards is cards per page times the page limit; for example, resources giving 100 per
     * page and 5 pages give 500.
     */
    public static int getCountCards(final Context context, final boolean freeAccount) {
        return context.getResources().getInteger(R.integer.mkm_cards_per_page) * getMaxPages(context, freeAccount);
    }

    protected Context context;
    protected String accessKey;
    protected String accessSecret;

    /**
     *
     * @param accessKey
     *            MKM OAuth access token.
     * @param accessSecret
     *            MKM OAuth access token secret.
     * @throws com.brilara.tcgutils.mkm.exception.MagicCardMarketMissingCredentials
     */
    public MagicCardMarketAPI(final String accessKey, final String accessSecret,
                              final Context context) throws MagicCardMarketMissingCredentials {
        // The credentials are stored as given, and the setters below can replace them later.
        setAccessKey(accessKey);
        setAccessSecret(accessSecret);
        this.context = context;
    }

    public void setAccessKey(final String token) {
        this.accessKey = token;
    }

    public String getAccesKey() {
        return accessKey;
    }

    public void setAccessSecret(final String secret) {
        this.accessSecret = secret;
    }

    public String getAccessSecret() {
        return accessSecret;
    }

    /**
     * @return The base URL of the MagicCardMarket API.
     */
    protected String getApiBase() {
        return MKM_API;
    }

    /**
     * Uses the game's id when it is set and not empty, otherwise the MKM id of the default game
     * for this context.
     */
    protected static String getGame(final Game game, final Context context) {
        TcgGames defaultGame = TcgGames.getDefaultGame(context);
        return game != null && !TextUtils.isEmpty(game.idGame) ? game.idGame : defaultGame.getMkmId();
    }

    /**
     * A null language or an empty id falls back to IDLANGUAGE_DEFAULT.
     */
    protected static String getLanguage(final Language language) {
        return language != null && !TextUtils.isEmpty(language.idLanguage) ? language.idLanguage : IDLANGUAGE_DEFAULT;
    }
}
