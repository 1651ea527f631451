/*
 * Lists the supported games, each with its market id and link text. The default game comes from
 * the tcg_game string resource and falls back to MTG when that string names no constant.
 */
package com.brilara.tcgutils.enums;

import android.content.Context;

import com.brilara.tcgutils.R;
import com.brilara.utils.log.UtilsLogger;

public enum TcgGames {
    MTG("1", "Magic"),
    YUGIOH("3", "YuGiOh");

    private static String TAG = TcgGames.class.getName();
    private String mkmId;
    private String mkmLinkText;

    TcgGames(final String mkmId, final String mkmLinkText) {
        this.mkmId = mkmId;
        this.mkmLinkText= mkmLinkText;
    }

    public String getMkmId() {
        return this.mkmId;
    }

    public String getMkmLinkText() {
        return this.mkmLinkText;
    }

    public static TcgGames getDefaultGame(final Context context){
        return getGameByName(context.getString(R.string.tcg_game));
    }

    /**
     * valueOf matches constant names exactly, so "YUGIOH" resolves but "YuGiOh", "yugioh" or null
     * fall back to MTG.
     */
    private static TcgGames getGameByName(final String name){
        try {
            return TcgGames.valueOf(name);
        } catch (Exception e) {
            UtilsLogger.debug(TAG, "Error getting games, getting default", e);
        }
        return TcgGames.MTG;
    }
}
