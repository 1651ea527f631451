/*
 * Builds a Yu-Gi-Oh wiki page URL by reshaping the raw card name into a page title: words are
 * capitalized, minor words lowercased, listed titles patched, a few characters percent-encoded and
 * spaces turned into underscores. Unlike the other links here, it starts from getCardName rather
 * than the encoded name.
 */
package com.brilara.tcgutils.stores.link;

import com.brilara.tcgutils.R;
import com.brilara.tcgutils.model.TCGWishlistItem;
import com.brilara.utils.TextUtils;

import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

public class YuGiOhWikia {
    private static final String SEARCH_LINK = "http://yugioh.wikia.com/wiki/%s";
    private static final String STRING_TO_MATCH = "yugioh.wikia";

    private YuGiOhWikia() {
    }

    public static String getLink(TCGWishlistItem item) {
        return String.format(Locale.US, SEARCH_LINK, getYuGiOhWikiaCardName(item));
    }

    public static int getDetailLogoResourceId() {
        return R.id.detail_yugiohWikiaImage;
    }

    public static int getStoreCodeResourceId() {
        return R.string.storeCodeYuGiOhWikia;
    }

    public static String getStringToMatch() {
        return STRING_TO_MATCH;
    }

    private static String getYuGiOhWikiaCardName(TCGWishlistItem item) {
        // Trimmed before capitalizing so that edge spaces do not end up as leading or trailing
        // underscores.
        String cardName = TextUtils.getCapitalizedString(item.getCardName().trim());

        // Lowercase minor words to match the wiki's page titles
        String[] replaceStrArray = new String[] {" The ", " Of ", " In ", " A ", " To ",
                " From ", " For ", " And ", " De ", " On ", " Or ", " With ", " Mdl ", " As ",
                " Be ", " Erat ", " At ", " O' ", " An ", " By ", " Is "};

        // Each word is matched with a space on both sides, so a name's first and last words keep
        // their capitals. Example: "Call Of The Haunted" becomes "Call Of the Haunted", then "Call
        // of the Haunted".
        for (String replaceStr : replaceStrArray)
            cardName = cardName.replaceAll(replaceStr, replaceStr.toLowerCase(Locale.US));

        // TreeMap walks its keys in sorted order, so the fixes run in that order rather than in
        // the order of the put calls.
        Map<String, String> replaceMap = new TreeMap<String, String>();

        // Undoes the lowercasing where the wiki title keeps a capital; for example "X - The Y" is
        // lowered to "X - the Y" above and restored here.
        replaceMap.put("- the ", "- The ");
        replaceMap.put("Exxod, Master of the Guard", "Exxod Master of the Guard");
        replaceMap.put("Dragged Down Into the Grave", "Dragged Down into the Grave");
        replaceMap.put("At One with the Sword", "At One With the Sword");
        replaceMap.put("Code a ", "Code A ");
        replaceMap.put("HERO the ", "HERO The ");
        replaceMap.put("Tour Bus to Forbidden Realms", "Tour Bus To Forbidden Realms");
        replaceMap.put("Grandopolis, the Eternal Golden City", "Grandopolis, The Eternal Golden City");
        replaceMap.put("Ghosts from the Past", "Ghosts From the Past");

        // "%" sorts before "-", before letters and before the non-ASCII keys, so it is escaped
        // first and the % sequences inserted below are not turned into %25.
        replaceMap.put("%", "%25");
        // Uppercase U+0391 and lowercase U+03B1 both map to the same escape.
        replaceMap.put(Character.valueOf('\u0391').toString(), "%CE%B1");
        replaceMap.put(Character.valueOf('\u03b1').toString(), "%CE%B1");
        replaceMap.put(Character.valueOf('\u2606').toString(), "%E2%98%86");
        replaceMap.put(Character.valueOf('\u03a9').toString(), "%CE%A9");

        for (String replaceKey : replaceMap.keySet())
            cardName = cardName.replaceAll(replaceKey, replaceMap.get(replaceKey));

        // Spaces become underscores to form the title path, and "?" is escaped because it would
        // otherwise begin a query string; the backslashes are needed because replaceAll takes a
        // regex. Example: "Dark Magician" becomes "Dark_Magician".
        return cardName.replaceAll(" ", "_").replaceAll("\\?", "%3F");
    }
}
