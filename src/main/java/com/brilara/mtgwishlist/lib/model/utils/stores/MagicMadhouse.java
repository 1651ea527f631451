/*
 * Fills a wishlist item's store prices and link by scanning a CSV feed row by row, then serves
 * those prices to the preferred-value and detail-view methods. setValues must run first, because
 * getPreferredValue and updateActualWishlistView only read what it stored on the WishlistItem.
 * getBrand is used twice: as the value the brand column must equal, and as the prefix stripped
 * from each title before names are compared. When isDisplayed is false, setValues leaves the item
 * untouched.
 */
package com.brilara.mtgwishlist.lib.model.utils.stores;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.opencsv.CSVParser;
import com.opencsv.CSVParserBuilder;
import com.opencsv.CSVReader;
import com.opencsv.CSVReaderBuilder;
import com.brilara.mtgwishlist.lib.MTGWishlist;
import com.brilara.mtgwishlist.lib.R;
import com.brilara.mtgwishlist.lib.model.StoreMode;
import com.brilara.mtgwishlist.lib.model.WishlistItem;
import com.brilara.mtgwishlist.lib.model.utils.FormatTypeUtils;
import com.brilara.mtgwishlist.lib.model.utils.FragmentUtils;
import com.brilara.mtgwishlist.lib.model.utils.log.LoggerMTGWishlist;
import com.brilara.tcgutils.model.TCGExpansionSetHolder;
import com.brilara.tcgutils.model.TCGWishlistItem;
import com.brilara.tcgutils.stores.entities.MagicMadhouseCsvRow;
import com.brilara.tcgutils.stores.link.TcgMagicMadhouse;

import java.io.InputStream;
import java.io.InputStreamReader;

public final class MagicMadhouse extends TcgMagicMadhouse {

    @Override
    public boolean isDisplayed() {
        return StoreMode.MAGICMADHOUSE.isDisplayed();
    }

    @Override
    public void setValues(TCGWishlistItem item, TCGExpansionSetHolder expansion) {
        // The cast happens before the display check, so any TCGWishlistItem that is not a
        // WishlistItem throws ClassCastException even for a hidden store.
        WishlistItem cardModel = (WishlistItem) item;

        if (!isDisplayed()) {
            return;
        }

        // Runs before the feed is opened, so it takes effect even when opening or parsing fails
        // below.
        cardModel.resetMagicMadhouseValues(0.0);

        // Passing the null character as escape turns escaping off, so backslashes in titles stay
        // literal, while double quotes still group fields that contain commas.
        CSVParser c = new CSVParserBuilder()
                .withQuoteChar('"')
                .withSeparator(',')
                .withStrictQuotes(false)
                .withEscapeChar(CSVParser.NULL_CHARACTER)
                .build();

        try (InputStream magicMadhouseInputStream = getMagicMadhouseInputStream();
             InputStreamReader reader = new InputStreamReader(magicMadhouseInputStream)) {
            // The first line is a header and is skipped; a record may span at most three physical
            // lines, beyond which readNext throws and the catch ends the scan.
            try (CSVReader r = new CSVReaderBuilder(reader)
                    .withCSVParser(c)
                    .withSkipLines(1)
                    .withMultilineLimit(3)
                    .build()) {
                String nextLine[];
                // Lowercased once so every row is compared without regard to case; a null card
                // name would throw here and be logged by the catch.
                String cardSearch = cardModel.getCardName().toLowerCase();

                // nextLine[] is an array of values from the line
                while ((nextLine = r.readNext()) != null) {
                    MagicMadhouseCsvRow mmCsvRow = MagicMadhouseCsvRow.fromCsvLine(nextLine);
                    // Example: a lowercased title made of the brand, a space, "shock", " | ", the
                    // lowercased English set name and " (foil)" reduces to "shock (foil)".
                    String card = mmCsvRow.getTitle().toLowerCase()
                            .replace(getBrand().toLowerCase() + " ", "")
                            .replace(" | " + expansion.getNameEnglish().toLowerCase(), "");

                    // Names are matched exactly, ignoring a "(foil)" marker, so "shock" does not
                    // match "shocktrooper"; a later matching row overwrites an earlier price.
                    if (mmCsvRow.getBrand().equals(getBrand()) && card.replace("(foil)", "").trim().equals(cardSearch)) {
                        // Text such as "1.50 GBP" becomes 1.5; text that is not a number throws,
                        // the catch logs it and the scan stops, keeping prices already set.
                        Double price = Double.valueOf(mmCsvRow.getPrice().replace(" GBP", ""));
                        String link = mmCsvRow.getLink();
                        // The guard above already required the name without "(foil)" to equal
                        // cardSearch, so foil titles land here and plain ones in the else branch;
                        // each branch sets the link only when the item's own foil flag matches
                        // that variant.
                        if (card.startsWith(cardSearch) && card.contains("(foil)")) {
                            cardModel.setMagicMadhousePriceFoil(price);
                            if (cardModel.isFoil()) {
                                cardModel.setMagicMadhouseLink(link);

                            }
                        } else if (card.equals(cardSearch) || card.startsWith(cardSearch)) {
                            cardModel.setMagicMadhousePrice(price);
                            if (!cardModel.isFoil()) {
                                cardModel.setMagicMadhouseLink(link);
                            }
                        }
                        // Ends the scan once both variants hold a positive price, so later rows
                        // can replace a price only while the other variant is still missing.
                        if (cardModel.getMagicMadhousePriceFoil() > 0 && cardModel.getMagicMadhousePrice() > 0) {
                            break;
                        }
                    }
                }
            }
        } catch (Exception ex) {
            // Any failure, whether I/O, a malformed record or a bad price, is logged and
            // swallowed, leaving the values set before it.
            LoggerMTGWishlist.error("Error on Magic Madhouse setStoreValues: " + ex.getMessage(), ex);
        }
    }

    @Override
    public double getPreferredValue(TCGWishlistItem item, boolean tcgpAvg) {
        WishlistItem cardModel = (WishlistItem) item;

        double foilValue = cardModel.isFoil() ? cardModel.getMagicMadhousePriceFoil() : 0.0;
        // Example: a foil item with foil price 0 and normal price 2.0 returns 2.0; the tcgpAvg
        // flag is not used by this store.
        return cardModel.isFoil() && foilValue > 0 ? foilValue : cardModel.getMagicMadhousePrice();
    }

    @Override
    public void updateActualWishlistView(View cardView, TCGWishlistItem item) {
        ((TextView) cardView.findViewById(R.id.detailMagicMadhousePrice)).setText(FormatTypeUtils.getValueWithCurrency(item.getMagicMadhousePrice(), StoreMode.MAGICMADHOUSE));

        WishlistItem cardModel = (WishlistItem) item;
        ((TextView) cardView.findViewById(R.id.detailMagicMadhouseFoilPrice)).setText(FormatTypeUtils.getValueWithCurrency(cardModel.getMagicMadhousePriceFoil(), StoreMode.MAGICMADHOUSE));
        // FragmentUtils decides the foil row's visibility from the foil price, while the normal
        // price text above is set unconditionally.
        FragmentUtils.setViewVisibilityBasedOnValue(((TextView) cardView.findViewById(R.id.detailMagicMadhouseFoilPrice)), cardView.findViewById(R.id.detailMagicMadhouseFoilRow), cardModel.getMagicMadhousePriceFoil(), StoreMode.MAGICMADHOUSE);
    }

    @Override
    protected Context getContext() {
        return MTGWishlist.getAppContext();
    }

    @Override
    protected String getBrand() {
        // Compared with the row's brand column by case-sensitive equals, and removed from titles
        // in lowercase together with a trailing space.
        return "Magic: The Gathering";
    }
}
