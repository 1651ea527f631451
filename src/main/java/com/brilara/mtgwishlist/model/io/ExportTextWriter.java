/*
 * Writes one wishlist as a single text entry inside a zip stream that the caller opened. The mode
 * picks the layout: MWS text with name and sideboard markers, a Cockatrice deck XML, a Cockatrice
 * card database XML, or plain "quantity name" lines. A header, one line per item and a footer are
 * written in that order. The caller owns the zip stream; this method only opens and closes its own
 * entry.
 */
package com.brilara.mtgwishlist.model.io;

import android.text.TextUtils;

import com.brilara.mtgwishlist.MTGWishlist;
import com.brilara.mtgwishlist.model.ImportExportMode;
import com.brilara.mtgwishlist.model.WishlistItem;
import com.brilara.mtgwishlist.model.utils.log.LoggerMTGWishlist;
import com.brilara.tcgutils.model.TCGWishlistItem;
import com.brilara.utils.VersionUtils;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.List;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ExportTextWriter {
	
	/**
	 * Deck line with an integer quantity, a price and an HTML-encoded name. Because of Locale.US,
	 * the %f price 2.5 is written as 2.500000.
	 */
	private static String COCKATRICE_DECK_LINE = "<card number=\"%d\" price=\"%f\" name=\"%s\"/>";
	/**
	 * Card database entry holding the encoded name and the expansion code, with the remaining
	 * fields left empty.
	 */
	private static String COCKATRICE_CARDS_LINE = "<card><name>%s</name><set picURL=\"\" picURLSt=\"\">%s</set><manacost></manacost><type></type><tablerow></tablerow><text></text></card>";
	private static String COCKATRICE_CARDS_LINE_START = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
			+ "<cockatrice_carddatabase version=\"2\">"
			+ "<cards>\n";
	private static String COCKATRICE_CARDS_LINE_END = "</cards></cockatrice_carddatabase>";
	private static String COCKATRICE_DECK_LINE_END = "</zone>"
			+ "</cockatrice_deck>";
	private static String COCKATRICE_DECK_LINE_START = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
			+ "<cockatrice_deck version=\"1\">"
			+ "<deckname>%s</deckname>"
			+ "<comments>%s</comments>"
			+ "<zone name=\"main\">\n";
	
	/**
	 * write the files to the zip
	 * @param fileNameDay
	 * @param items
	 * @param zout
	 * @param wishlistName
	 * @param exportMode
	 */
	public static void writeToZipFile(String fileNameDay, List<TCGWishlistItem> items, ZipOutputStream zout, final String wishlistName, 
			final ImportExportMode exportMode) {
		//normal zip out functionality
		String name = ".";
    	// Builds the extension with a leading dot; card database exports add "_cards" before it.
    	name +=  exportMode.getExtension();
		//build the zip entry name
    	String fileName = "";
    	if (ImportExportMode.COCKATRICE_CARDS == exportMode) {
    		fileName = fileNameDay + "_cards" + name;
    	} else {
    		fileName = fileNameDay + name;
    	}
        try {
        	zout.putNextEntry(new ZipEntry(fileName));
        	// The writer is never closed, because closing it would close zout and end the archive
        	// for the wishlists that follow.
        	BufferedWriter writer = new BufferedWriter(
                   new OutputStreamWriter(zout));
        	try {
        		if (ImportExportMode.MWS == exportMode) {
        			writer.write("//NAME: " + wishlistName + "\n");
        		} else if (ImportExportMode.COCKATRICE_DECK == exportMode) {
        			// The deck header holds the HTML-encoded entry name and, as its comment, the
        			// app's generated-by signature.
        			writer.write(String.format(Locale.US, COCKATRICE_DECK_LINE_START, TextUtils.htmlEncode(fileNameDay), VersionUtils.getGeneratedBySignature(MTGWishlist.getAppContext())));
        		} else if (ImportExportMode.COCKATRICE_CARDS == exportMode) {
        			writer.write(COCKATRICE_CARDS_LINE_START);
        		}
				for (TCGWishlistItem item : items) {
					// Each item is cast to WishlistItem. A ClassCastException is not an
					// IOException, so it is not caught in this method.
					WishlistItem wishlistItem = (WishlistItem) item;
					if (ImportExportMode.COCKATRICE_DECK == exportMode) {
						String card = String.format(Locale.US, COCKATRICE_DECK_LINE, wishlistItem.getQty(), 
								wishlistItem.getValue(),
								TextUtils.htmlEncode(wishlistItem.getCardNameCockatrice()));
						writer.write(card + "\n");
					} else if (ImportExportMode.COCKATRICE_CARDS == exportMode) {
						String card = String.format(Locale.US, COCKATRICE_CARDS_LINE, TextUtils.htmlEncode(wishlistItem.getCardNameCockatrice()),
								wishlistItem.getExpansion());
						writer.write(card + "\n");
					} else {
						// MWS and other plain modes write lines like "4 Lightning Bolt"; for MWS
						// they sit between the "//NAME:" and "//Sideboard" lines.
						writer.write(wishlistItem.getQty() + " " + wishlistItem.getCardName() + "\n");
					}
				}
				if (ImportExportMode.MWS == exportMode) {
        			writer.write("//Sideboard " + wishlistName + "\n");
        		} else if (ImportExportMode.COCKATRICE_DECK == exportMode) {
        			writer.write(COCKATRICE_DECK_LINE_END + "\n");
        		} else if (ImportExportMode.COCKATRICE_CARDS == exportMode) {
        			writer.write(COCKATRICE_CARDS_LINE_END);
        		}
				// Pushes the buffered text into the current entry; without this, text still in the
				// buffer would not reach the entry before closeEntry.
				writer.flush();
        	} catch (IOException e) {
            	LoggerMTGWishlist.warning("Error zipping: " +  fileName + ": " + exportMode, e);
            }
        } catch (IOException e) {
        	LoggerMTGWishlist.warning("Error zipping: " +  fileName + ": " + exportMode, e);
        } finally {
        	try {
    			// Always closes the entry so that the next wishlist's putNextEntry starts cleanly;
    			// any failure here is ignored.
    			zout.closeEntry();
    		} catch (Exception e) {
    			
    		}
        }
    }
}
