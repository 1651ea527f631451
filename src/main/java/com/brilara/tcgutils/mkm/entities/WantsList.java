/*
 * Holds a wants list's id, name, game and item count, and builds its creation body.
 */
package com.brilara.tcgutils.mkm.entities;

import android.text.TextUtils;

public class WantsList extends BasePojo {

	public String idWantsList;
	public String name;
	public Game game;
	public String itemCount;

    /**
     * Android's TextUtils.htmlEncode escapes characters such as & and < in the name. A missing
     * game, or a game with an empty id, gives an empty idGame element.
     */
    @Override
    public String getCreationXml() {
        StringBuilder builder = new StringBuilder();
        builder.append("<wantslist>");
        builder.append("<idGame>").append((game != null && !TextUtils.isEmpty(game.idGame) ) ? game.idGame : "").append("</idGame>");
        builder.append("<name>").append(name != null ? TextUtils.htmlEncode(name) : name).append("</name>");
        builder.append("</wantslist>");

        return builder.toString();
    }
	
}
