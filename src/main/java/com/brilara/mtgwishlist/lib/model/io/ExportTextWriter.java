/*
 * Writes one wishlist as a single text entry in an open zip stream, in a format chosen by the
 * export mode. The mode decides the suffix of the entry name, an optional header, the line written
 * for each card and an optional footer. Write errors are logged rather than thrown, and the entry
 * is closed while the zip stream stays open for the caller.
 */
package com.brilara.mtgwishlist.lib.model.io;

import android.text.TextUtils;

import com.brilara.mtgwishlist.lib.MTGWishlist;
import com.brilara.mtgwishlist.lib.model.ImportExportMode;
import com.brilara.mtgwishlist.lib.model.WishlistItem;
import com.brilara.mtgwishlist.lib.model.utils.log.LoggerMTGWishlist;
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
     * Placeholders are quantity, price and the HTML-encoded card name. Locale.US keeps a dot as
     * the decimal separator, so quantity 2 and value 1.5 give number="2" price="1.500000".
     */
    private static String COCKATRICE_DECK_LINE = "<card number=\"%d\" price=\"%f\" name=\"%s\"/>";
	private static String COCKATRICE_DECK_LINE_START = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><cockatrice_deck version=\"1\"><deckname>%s</deckname><comments>%s</comments><zone name=\"main\">\n";
    private static String COCKATRICE_DECK_LINE_END = "</zone></cockatrice_deck>";

	private static String COCKATRICE_CARDS_LINE = "<card><name>%s</name><set picURL=\"\" picURLSt=\"\">%s</set><manacost></manacost><type></type><tablerow></tablerow><text></text></card>";
	private static String COCKATRICE_CARDS_LINE_START = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><cockatrice_carddatabase version=\"2\"><cards>\n";
	private static String COCKATRICE_CARDS_LINE_END = "</cards></cockatrice_carddatabase>";

	public ExportTextWriter() {
  }
  
  /**
   * Write the wishlist to a textfile called filename in the zip file. 
   * 
   * @param filename
   * @param wishlistCards
   * @param zos
   * @param name
   * @param importExportMode
   */
  public static void writeToZipFile(String filename, List<TCGWishlistItem> wishlistCards, ZipOutputStream zos, String name, ImportExportMode importExportMode) {
    String extension = "." + importExportMode.getExtension();
    String entryName = filename;
    // Example: filename "Modern" in the Cockatrice cards mode with extension "xml" gives the entry
    // "Modern_cards.xml"; other modes leave out the suffix.
    if (ImportExportMode.COCKATRICE_CARDS == importExportMode) {
    	entryName = entryName + "_cards";
	}
    entryName = entryName+extension;
    try {
      zos.putNextEntry(new ZipEntry(entryName));
      BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(zos));

	  if (ImportExportMode.MWS == importExportMode) {
		  writer.write("//" + "NAME" + ": " + name + "\n");
	  }
	  else if (ImportExportMode.COCKATRICE_DECK == importExportMode) {
		  // The deck name is HTML-encoded, and the comments element holds the app's generated-by
		  // signature.
		  writer.write(String.format(Locale.US, COCKATRICE_DECK_LINE_START,
				  TextUtils.htmlEncode(filename), VersionUtils.getGeneratedBySignature(MTGWishlist.getAppContext())));
	  }
	  else if (ImportExportMode.COCKATRICE_CARDS == importExportMode) {
		  writer.write(COCKATRICE_CARDS_LINE_START);
	  }

      for (TCGWishlistItem tcgItem : wishlistCards) {
        // Each item is cast to WishlistItem. Any other type throws ClassCastException, which isn't
        // caught here, though the entry is still closed.
        WishlistItem wishlistItem = (WishlistItem) tcgItem;
		if (ImportExportMode.COCKATRICE_DECK == importExportMode) {
			writer.write(String.format(Locale.US, COCKATRICE_DECK_LINE,
					wishlistItem.getQty(),
					wishlistItem.getValue(),
					TextUtils.htmlEncode(wishlistItem.getCardNameCockatrice())) + "\n");
		}
		else if (ImportExportMode.COCKATRICE_CARDS == importExportMode) {
			writer.write(String.format(Locale.US, COCKATRICE_CARDS_LINE,
					TextUtils.htmlEncode(wishlistItem.getCardNameCockatrice()),
					wishlistItem.getExpansion()) + "\n");
		}
		else {
			// Modes other than MWS and the two Cockatrice formats get no header and write lines
			// like "4 Forest", using the regular card name.
			writer.write(wishlistItem.getQty() + " " + wishlistItem.getCardName() + "\n");
		}
      }
		if (ImportExportMode.MWS == importExportMode) {
			writer.write("//" + "Sideboard" + " " + name + "\n");
		}
		else if (ImportExportMode.COCKATRICE_DECK == importExportMode) {
			writer.write(COCKATRICE_DECK_LINE_END + "\n");
		}
		else if (ImportExportMode.COCKATRICE_CARDS == importExportMode) {
			writer.write(COCKATRICE_CARDS_LINE_END);
		}
      // The writer is only flushed, never closed, because closing it would close the zip stream
      // and keep the caller from adding further entries.
      writer.flush();
    }
    catch (IOException e) {
      LoggerMTGWishlist.warning("Error zipping: " + entryName + ": " + importExportMode, e);
    }
    finally {
      try {
        // Runs after success and failure alike, and any exception from closing the entry is
        // dropped.
        zos.closeEntry();
      }
      catch(Exception e) {
        
      }
    }
  }

}
