/*
 * Turns an imported wishlist, read from a character stream, into WishlistItem objects. The
 * ImportExportMode given to the constructor picks the parser in readCards. Both COCKATRICE modes
 * read XML with a pull parser and keep a card at each closing card tag, but only if it has a name.
 * COCKATRICE_CARDS takes values from name and set child elements, while COCKATRICE_DECK takes them
 * from number, name and price attributes. MTGO and MWS read the stream line by line as "quantity
 * name" text and differ only in how sideboard lines are marked. The reader is consumed to the end,
 * so each instance supports a single readCards call.
 */
package com.brilara.mtgwishlist.lib.model.io;

import com.brilara.mtgwishlist.lib.MTGWishlist;
import com.brilara.mtgwishlist.lib.R;
import com.brilara.mtgwishlist.lib.model.ImportExportMode;
import com.brilara.mtgwishlist.lib.model.WishlistItem;
import com.brilara.mtgwishlist.lib.model.utils.log.LoggerMTGWishlist;
import com.brilara.utils.TextUtils;
import com.brilara.utils.XMLUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class ImportTextFile {

    /**
     * Wraps the caller's reader. This class never closes it, so closing stays with the caller.
     */
    private BufferedReader buffer;
    private ImportExportMode mode;
    /**
     * Used only in MTGO mode: once the sideboard line appears, it stays true for every later line
     * from this reader.
     */
    private boolean sideboard;
    private static final String MWS_SB_TOKEN = "SB:";
    private static final String MTGO_SB_TOKEN = "sideboard";

    public ImportTextFile(InputStreamReader isr, ImportExportMode mode) {
        this.buffer = new BufferedReader(isr);
        sideboard = false;
        this.mode = mode;
    }

    /**
     * A mode not listed below returns an empty list. The XML parsers catch their own errors and
     * return what they had collected, so only the text-file path can throw IOException.
     */
    public List<WishlistItem> readCards() throws IOException {
        List<WishlistItem> cards = new ArrayList<WishlistItem>();
        switch(mode) {
            case COCKATRICE_DECK:
                cards = parseCockatriceDeck();
                break;
            case COCKATRICE_CARDS:
                cards = parseCockatriceCards();
                break;
            case MTGO:
            case MWS:
                cards = readCardsFromTextFile();
                break;
        }
        return cards;
    }

    private List<WishlistItem> parseCockatriceCards() {
        List<WishlistItem> retValue = new ArrayList<WishlistItem>();
        try {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            XmlPullParser xpp = factory.newPullParser();
            xpp.setInput(buffer);
            int eventType = xpp.getEventType();
            WishlistItem card = null;
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch(eventType) {
                    case XmlPullParser.START_TAG:
                        String tag = xpp.getName();
                        // Each opening card tag starts a fresh item. Name and set tags are ignored
                        // until the first card tag has been seen.
                        if (tag.equals("card")) {
                            card = new WishlistItem("");
                        } else if (card != null) {
                            if (tag.equals("name")) {
                                // nextText reads the element's text and leaves the parser on its
                                // end tag. The loop's next call then moves past that end tag.
                                card.setCardNameCockatrice(xpp.nextText());
                            } else if (tag.equals("set")) {
                                card.setExpansion(xpp.nextText());
                            }
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        tag = xpp.getName();
                        // The card is added only when its closing tag arrives with a non-empty
                        // name, so entries with no name are dropped.
                        if (tag.equalsIgnoreCase("card") && card != null && !TextUtils.isEmpty(card.getCardName())) {
                            retValue.add(card);
                        }
                        break;
                }
                eventType = xpp.next();
            }
        } catch (Exception e) {
            LoggerMTGWishlist.debug("Error importing from Cockatrice: " + e.getMessage(), e);
        }
        return retValue;
    }

    private List<WishlistItem> parseCockatriceDeck() {
        List<WishlistItem> retValue = new ArrayList<WishlistItem>();
        try {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            XmlPullParser xpp = factory.newPullParser();
            xpp.setInput(buffer);
            int eventType = xpp.getEventType();
            WishlistItem card = null;
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch(eventType) {
                    case XmlPullParser.START_TAG:
                        String tag = xpp.getName();
                        if (tag.equals("card")) {
                            card = new WishlistItem("");
                            try {
                                // If reading attributes fails, the card is kept with whatever
                                // values were set before the failure, and it is still added if it
                                // has a name.
                                Map<String, String> attrs = XMLUtils.getAttributes(xpp);
                                if (attrs != null) {
                                    if (attrs.containsKey("number")) {
                                        // Quantity and price are passed on as the raw attribute
                                        // strings.
                                        card.setQty(attrs.get("number"));
                                    }
                                    if (attrs.containsKey("name")) {
                                        card.setCardName(attrs.get("name"));
                                    }
                                    if (attrs.containsKey("price")) {
                                        card.setValue(attrs.get("price"));
                                    }
                                }
                            } catch (Exception e) {
                                LoggerMTGWishlist.debug("Error getting attributes: " + e.getMessage(), e);
                            }
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        tag = xpp.getName();
                        if (tag.equalsIgnoreCase("card") && card != null && !TextUtils.isEmpty(card.getCardName())) {
                            retValue.add(card);
                        }
                        break;
                }
                eventType = xpp.next();
            }
        } catch (Exception e) {
            LoggerMTGWishlist.debug("Error importing from Cockatrice: " + e.getMessage(), e);
        }
        return retValue;
    }

    private List<WishlistItem> readCardsFromTextFile() throws IOException {
        List<WishlistItem> cards = new ArrayList<WishlistItem>();
        String line = null;
        // Each line goes to the mode's parser, and a null result means the line added no card.
        while ((line = buffer.readLine()) != null) {
            LoggerMTGWishlist.debug("ImportLine: " + line);
            WishlistItem card = null;
            switch (mode) {
                case MTGO:
                    card = parseCardMTGO(line);
                    break;
                case MWS:
                    card = parseCardMWS(line);
                    break;
            }
            if (card != null) {
                cards.add(card);
            }
        }
        return cards;
    }

    /**
     * Parses lines shaped as "quantity name". For example, "4 Lightning Bolt" gives quantity "4"
     * and name "Lightning Bolt". Blank lines, lines without a space and the sideboard marker line
     * return null.
     */
    private WishlistItem parseCardMTGO(String line) {
        WishlistItem card = null;
        if (TextUtils.isEmptyTrim(line)) {
            return null;
        }
        line = line.trim();
        // The marker must be the whole trimmed line, matched without regard to case, such as
        // "Sideboard". After it, every card gets the sideboard note.
        if (MTGO_SB_TOKEN.equalsIgnoreCase(line)) {
            sideboard = true;
            return null;
        }
        int position = line.indexOf(" ");
        if (position > 0) {
            String qty = line.substring(0, position).trim();
            // The substring starts at the space, so trimming removes it along with any extra
            // spaces before the name.
            String name = line.substring(position, line.length()).trim();
            card = new WishlistItem(name);
            card.setQty(qty);
            if (sideboard) {
                card.setNotes(MTGWishlist.getAppContext().getString(R.string.sideboard));
            }
        }
        return card;
    }

    /**
     * Unlike MTGO, the sideboard mark belongs to each line. For example, "SB: 2 Duress" gives
     * quantity "2", name "Duress" and the sideboard note. The "//" check runs on the untrimmed
     * line, so only lines that begin with it are skipped.
     */
    private WishlistItem parseCardMWS(String line) {
        WishlistItem card = null;
        boolean lineSideboard = false;
        if (!TextUtils.isEmptyTrim(line) && !line.startsWith("//")) {
            line = line.trim();
            if (line.startsWith(MWS_SB_TOKEN)) {
                lineSideboard = true;
                // replace removes every occurrence of the token in the line, not just the leading
                // one.
                line = line.replace(MWS_SB_TOKEN, "");
                line = line.trim();
            }
            int position = line.indexOf(" ");
            if (position > 0) {
                String qty = line.substring(0, position).trim();
                String name = line.substring(position, line.length()).trim();
                card = new WishlistItem(name);
                card.setQty(qty);
                if (lineSideboard) {
                    card.setNotes(MTGWishlist.getAppContext().getString(R.string.sideboard));
                }
            }
        }
        return card;
    }
}
