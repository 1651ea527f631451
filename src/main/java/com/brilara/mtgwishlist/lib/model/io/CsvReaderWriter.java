/*
 * Imports and exports wishlist cards as CSV entries inside a zip archive, in a format chosen by
 * the ImportExportMode given to the constructor. writeCards dispatches to one writer per mode;
 * each writer opens a new zip entry, writes a header and one row per card, then flushes and closes
 * the entry. The CSVWriter is kept in a field so close() can release it after the last entry.
 * readCards dispatches to one reader per mode; each reader skips the header row and builds
 * WishlistItem objects. Static helpers locate the export directory and files, derive names from
 * entry and archive names, and pick the zip entries whose header matches the database columns.
 */
package com.brilara.mtgwishlist.lib.model.io;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.opencsv.CSVParser;
import com.opencsv.CSVParserBuilder;
import com.opencsv.CSVReader;
import com.opencsv.CSVReaderBuilder;
import com.opencsv.CSVWriter;
import com.opencsv.CSVWriterBuilder;
import com.opencsv.exceptions.CsvValidationException;
import com.brilara.mtgwishlist.lib.MTGWishlist;
import com.brilara.mtgwishlist.lib.R;
import com.brilara.mtgwishlist.lib.model.CardCondition;
import com.brilara.mtgwishlist.lib.model.ExpansionSetHolder;
import com.brilara.mtgwishlist.lib.model.ImportExportMode;
import com.brilara.mtgwishlist.lib.model.Language;
import com.brilara.mtgwishlist.lib.model.Rarity;
import com.brilara.mtgwishlist.lib.model.WishlistItem;
import com.brilara.mtgwishlist.lib.model.sql.CardListOpenHelper;
import com.brilara.mtgwishlist.lib.model.sql.WishlistCardsDataSource;
import com.brilara.mtgwishlist.lib.model.utils.log.LoggerMTGWishlist;
import com.brilara.tcgutils.exception.TCGWishlistException;
import com.brilara.tcgutils.model.TCGWishlistItem;
import com.brilara.tcgutils.model.utils.TCGFormatTypeUtils;
import com.brilara.utils.io.IOUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

public class CsvReaderWriter {

    /**
     * Archive name used when no positive backup date is given; getDefaultExportFile and
     * getExportFile both resolve it inside the export directory.
     */
    private static final String DEFAULT_EXPORT_ZIP_FILE = "mtgwishlist.zip";
    /**
     * The %s is replaced by the backup date formatted as "yyyy_MM_dd", giving names of the form
     * mtgwishlist-YYYY_MM_DD.zip.
     */
    private static final String EXPORT_ZIP_FILE_TEMPLATE = "mtgwishlist-%s.zip";
    /**
     * Subdirectory created under the app-specific Downloads directory.
     */
    private static final String EXPORT_DIR = "mtgwishlist/";
    private static final String CSV_SUFFIX = ".csv";

    /**
     * Holds the writer of the entry written last. Each write method replaces it with a new writer
     * wrapping the zip stream, and close() closes whichever one is current.
     */
    private CSVWriter writer = null;
    /**
     * Fixed at construction. It selects the format for both reading and writing, and it supplies
     * the encoding the writers use.
     */
    private ImportExportMode importExportMode;

    public static String getExportDirPath() {
        return getExportDir().getAbsolutePath();
    }

    /**
     * Creates the directory and any parents on every call. The result of mkdirs is ignored, so the
     * same File is returned whether the directory already existed or was just made.
     */
    public static File getExportDir() {
        File file = new File(MTGWishlist.getAppContext().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), EXPORT_DIR);
        file.mkdirs();
        return file;
    }

    public static File getDefaultExportFile() {
        return new File(getExportDir(), DEFAULT_EXPORT_ZIP_FILE);
    }

    /**
     * A positive date gives a dated name, for example mtgwishlist-YYYY_MM_DD.zip. Zero or a
     * negative value falls back to mtgwishlist.zip.
     */
    public static File getExportFileForDate(long backupDate) {
        String fileName = backupDate > 0 ?
                String.format(EXPORT_ZIP_FILE_TEMPLATE,
                        TCGFormatTypeUtils.getFormattedDate("yyyy_MM_dd", backupDate, MTGWishlist.getAppContext()))
                : getDefaultExportFile().getName();

        return new File(getExportDir(), fileName);
    }

    /**
     * Returns the text between the first '-' and the first ".zip". For "mtgwishlist-abc.zip" that
     * is "abc", and for a name built from EXPORT_ZIP_FILE_TEMPLATE it is the formatted date. If
     * either marker is absent, it returns null.
     */
    public static String getAccountNameForExport(String fileName) {
        int startIndex = fileName.indexOf('-');
        int endIndex = fileName.indexOf(".zip");

        if (startIndex != -1 && endIndex != -1) {
            return fileName.substring(startIndex + 1, endIndex);
        }

        return null;
    }


    /**
     * Column indexes of the tab-separated MagicAlbum rows. readCardsMagicAlbum reads them and
     * writeCardsMagicAlbum writes them. Index 2 has no constant; the writer fills it with the card
     * name and the reader ignores it.
     */
    public interface WishlistItemCSVMagicAlbumFieldPosition {
        int EXPANSION = 0;
        int CARDNAME = 1;
        /**
         * VERSION is mixed with NOTES
         */
        int VERSION = 3;
        int LANGUAGE = 4;
        int QUANTITY = 5;
        int QUANTITY_FOIL = 6;
        int NOTES = 7;
        int RARITY = 8;

        int VALUE = 21;
        int VALUE_FOIL = 22;

    }

    /**
     * Positions of the first ten columns of the app's own CSV rows. Later columns are addressed by
     * literal index in writeCardsCSV and readCardsCSV. The header comes from
     * CardListOpenHelper.getAllColumnsWithoutId, and isValidFile compares it column by column, so
     * these positions need to follow that column order.
     */
    public interface WishlistItemCSVFieldPosition {
        int CARD_NAME = 0;
        int RARITY = 1;
        int QUANTITY = 2;
        int VALUE = 3;
        int NOTES = 4;
        int EXPANSION = 5;

        int BB_PRICE = 6;
        int BB_STOCK = 7;
        int BB_FOIL_PRICE = 8;
        int BB_FOIL_STOCK = 9;
    }

    /**
     * Only the mode is kept; every read and write decision depends on it.
     */
    public CsvReaderWriter(Context context, ImportExportMode importExportMode) {
        this.importExportMode = importExportMode;
    }

    /**
     * Closes the writer created by the latest writeCards call and swallows any error. Closing a
     * CSVWriter also closes the Writer it wraps, which closes the zip stream underneath. Call it
     * only after the last entry has been written.
     */
    public void close() {
        IOUtils.closeSilently(writer);
    }

    /**
     * Writes one row per card into a new entry named zipFileName plus ".csv". The header is the
     * database column list, which is the header isValidFile expects on import. Every card is cast
     * to WishlistItem, so any other TCGWishlistItem type throws ClassCastException.
     */
    private void writeCardsCSV(String zipFileName, List<TCGWishlistItem> cards,
                               ZipOutputStream file) throws IOException {
        file.putNextEntry(new ZipEntry(zipFileName + CSV_SUFFIX));
        writer = new CSVWriter(new OutputStreamWriter(file, importExportMode.getEncoding()));

        String[] headers = CardListOpenHelper.getAllColumnsWithoutId();

        writer.writeNext(headers);

        // One array is reused for every card. Slots up to index 68 are assigned each time, so the
        // header must have at least 69 columns, and no value carries over from the previous card.
        String[] line = new String[headers.length];

        for (TCGWishlistItem itemGeneric : cards) {
            WishlistItem item = (WishlistItem) itemGeneric;
            line[WishlistItemCSVFieldPosition.CARD_NAME] = item.getCardName();
            line[WishlistItemCSVFieldPosition.RARITY] = item.getRarity().name();
            line[WishlistItemCSVFieldPosition.QUANTITY] = Integer.toString(item.getQty());
            line[WishlistItemCSVFieldPosition.VALUE] = Double.toString(item.getValue());
            line[WishlistItemCSVFieldPosition.NOTES] = item.getNotes();
            line[WishlistItemCSVFieldPosition.EXPANSION] = item.getExpansion();

            // Columns without exported data are written as "0"
            line[WishlistItemCSVFieldPosition.BB_PRICE] = "0";
            line[WishlistItemCSVFieldPosition.BB_STOCK] = "0";
            line[WishlistItemCSVFieldPosition.BB_FOIL_PRICE] = "0";
            line[WishlistItemCSVFieldPosition.BB_FOIL_STOCK] = "0";
            // TCGplayer
            line[10] = Double.toString(item.getTcgpLowPrice());
            line[11] = Double.toString(item.getTcgpAvgPrice());
            line[12] = Double.toString(item.getTcgpHighPrice());
            line[13] = Integer.toString(item.getTcgpId());
            line[14] = item.getTcgpLink();
            // Cardmarket
            line[15] = Double.toString(item.getMkmLowPrice());
            line[16] = Double.toString(item.getMkmEstimatedPrice());
            line[17] = Double.toString(item.getMkmLowFoilPrice());
            line[18] = Double.toString(item.getMkmEstimatedFoilPrice());
            // The foil flag is written as "true" or "false", which Boolean.valueOf turns back into
            // the same value on import.
            line[19] = Boolean.toString(item.isFoil());
            line[20] = "0";
            line[21] = "0";
            line[22] = "0";
            line[23] = "0";
            line[24] = "0";
            line[25] = "0";
            // The enum name is written so that CardCondition.valueOf in readCardsCSV can restore
            // it.
            line[26] = item.getCondition().name();
            line[27] = Boolean.toString(item.isSigned());
            line[28] = Boolean.toString(item.isAltered());
            // The insertion date is written as a decimal long and parsed with Long.valueOf on
            // import.
            line[29] = Long.toString(item.getInsertionDate());
            // Localized names and the image link occupy columns 30 to 38, matching the setter
            // order in readCardsCSV.
            line[30] = item.getCardNameDe();
            line[31] = item.getCardNameEs();
            line[32] = item.getCardNameFr();
            line[33] = item.getCardNameIt();
            line[34] = item.getCardNameJa();
            line[35] = item.getCardNamePt();
            line[36] = item.getCardNameRu();
            line[37] = item.getCardNameZh();
            line[38] = item.getCardImageLink();
            line[39] = "0";
            line[40] = "0";
            line[41] = "0";
            line[42] = "0";
            line[43] = "0";
            line[44] = "0";
            line[45] = "0";
            line[46] = "0";
            line[47] = "0";
            line[48] = "0";

            // Normal and foil links, prices and conditions occupy columns 49 to 58. On import the
            // prices are parsed with Double.valueOf, so they must stay plain decimal text.
            line[49] = item.getChfNormalLink();
            line[50] = Double.toString(item.getChfNormalCheapPrice());
            line[51] = item.getChfNormalCheapCondition();
            line[52] = Double.toString(item.getChfNormalExpensivePrice());
            line[53] = item.getChfNormalExpensiveCondition();
            line[54] = item.getChfFoilLink();
            line[55] = Double.toString(item.getChfFoilCheapPrice());
            line[56] = item.getChfFoilCheapCondition();
            line[57] = Double.toString(item.getChfFoilExpensivePrice());
            line[58] = item.getChfFoilExpensiveCondition();

            line[59] = "0";
            line[60] = "0";
            line[61] = "0";
            line[62] = "0";
            line[63] = "0";
            line[64] = "0";
            line[65] = "0";
            line[66] = "0";
            line[67] = "0";
            line[68] = "0";

            // With default settings, opencsv writes comma-separated fields, each one quoted.
            writer.writeNext(line);
        }

        // Flushing before closeEntry pushes text buffered in the OutputStreamWriter into this
        // entry rather than the next one. Failures are only logged, so the caller sees no
        // exception from this step. The writer is left open because closing it would close the
        // whole zip stream.
        try {
            writer.flush();
            file.closeEntry();
        } catch (Exception e) {
            LoggerMTGWishlist.debug("Error closing zip Entry");
        }
    }

    /**
     * Returns the names of entries in the zip at path input that pass isValidFile. If
     * zipEntryNames is empty, every entry passes without being read. A missing file gives an empty
     * list, and an IOException is logged and also gives an empty list. A malformed header surfaces
     * as TCGWishlistException from isValidFile.
     */
    public static List<String> getImportFileNamesFromZip(String projectionField, List<String> zipEntryNames,
                                                         String input) throws TCGWishlistException {
        List<String> chosenNames = new ArrayList<String>();

        try {

            if (!new File(input).exists()) {
                return chosenNames;
            }

            ZipFile zipFile = new ZipFile(input);

            Enumeration<? extends ZipEntry> entries = zipFile.entries();

            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                // Each entry's stream is passed to isValidFile, which reads at most its first
                // record and then closes its reader.
                InputStream stream = zipFile.getInputStream(entry);
                if (isValidFile(projectionField, stream, zipEntryNames)) {
                    chosenNames.add(entry.getName());
                }
            }

            return chosenNames;

        } catch (IOException e) {

            LoggerMTGWishlist.warning("Error reading zip file: " + e.getMessage());

        }

        return new ArrayList<String>();
    }

    /**
     * An empty entryNames accepts at once; otherwise the list is only tested for emptiness. The
     * first record is accepted when it has no more columns than the database and each of its
     * columns equals the database column at the same index. For example, a header that is the
     * database's first 60 columns passes, while a header one column longer than the database
     * fails. An entry with no rows returns false.
     */
    private static boolean isValidFile(String projectionField, InputStream input, List<String> entryNames) throws TCGWishlistException {
        if (entryNames.isEmpty()) {
            return true;
        }

        // The default parser splits on commas and uses double quotes, which matches what
        // writeCardsCSV writes.
        CSVParser parser = new CSVParserBuilder().build();

        // The InputStreamReader uses the platform default charset, not the mode encoding the
        // writers use.
        try (InputStreamReader inputStreamReader = new InputStreamReader(input);
             CSVReader reader = new CSVReaderBuilder(inputStreamReader).withCSVParser(parser).build()) {

            String[] header = reader.readNext();
            if (header != null) { // may be zero-lineCount file
                String[] dbHeaders = CardListOpenHelper.getAllColumnsWithoutId();

                // There can be more columns in the database (newer app version importing older version file), but not other way around
                if (dbHeaders.length >= header.length) {
                    for (int i = 0; i < header.length; i++) {
                        // If not matching will return false
                        if (!dbHeaders[i].equals(header[i])) {
                            return false;
                        }
                    }
                    return true;
                }
            }
        } catch (CsvValidationException | IOException e) {
            throw new TCGWishlistException(e);
        }

        return false;
    }

    /**
     * Cuts at the first ".csv", so "cards.csv" gives "cards" and "a.csv.bak" gives "a". A name
     * without ".csv" is returned whole, followed by the localized invalid-archive-type text in
     * parentheses.
     */
    public static String getCSVFileName(String entryName) {
        int index = entryName.indexOf(".csv");

        if (index == -1) {
            return entryName + " (" + MTGWishlist.getAppContext().getString(R.string.importInvalidArchiveType) + ")";
        } else {
            return entryName.substring(0, index);
        }
    }

    /**
     * CSV mode uses the default comma parser and MAGICALBUM mode uses a tab separator. Any other
     * mode, including the Deckbox ones, returns an empty list without reading. The reader built
     * here is not closed, so the stream stays owned by the caller.
     */
    public List<WishlistItem> readCards(InputStreamReader in) throws TCGWishlistException {
        if (importExportMode == ImportExportMode.CSV) {
            CSVParser parser = new CSVParserBuilder().build();
            CSVReader reader = new CSVReaderBuilder(in).withCSVParser(parser).build();
            return readCardsCSV(reader);
        } else if (importExportMode == ImportExportMode.MAGICALBUM) {
            LoggerMTGWishlist.debug("MagicAlbum encoding: " + in.getEncoding());

            CSVParser parser = new CSVParserBuilder().withSeparator('\t').build();
            CSVReader reader = new CSVReaderBuilder(in).withCSVParser(parser).build();
            return readCardsMagicAlbum(reader);
        }

        return new ArrayList<WishlistItem>();
    }

    /**
     * Each call adds one entry to outStream. A mode without a branch writes nothing and leaves the
     * writer field unchanged. Call close() only after the last list has been written.
     */
    public void writeCards(String zipFileName, List<TCGWishlistItem> cards,
                           ZipOutputStream outStream) throws IOException {
        if (importExportMode == ImportExportMode.CSV) {
            writeCardsCSV(zipFileName, cards, outStream);
        } else if (importExportMode == ImportExportMode.MAGICALBUM) {
            writeCardsMagicAlbum(zipFileName, cards, outStream);
        } else if (importExportMode == ImportExportMode.DECKBOXCSV || importExportMode == ImportExportMode.DECKBOXCSVINVENTORY || importExportMode == ImportExportMode.DECKBOXCSVTRADELIST) {
            writeCardsDeckbox(zipFileName, cards, outStream, importExportMode);
        }
    }

    /**
     * Each data row with a card name yields up to two items sharing expansion, language, notes and
     * rarity: a non-foil item from QUANTITY and a foil item from QUANTITY_FOIL. Each is added only
     * when its quantity parses to a positive number, so quantity "2" with foil "0" gives a single
     * non-foil item of 2. Field errors are logged and skipped; only reader failures abort the
     * import as TCGWishlistException.
     */
    private List<WishlistItem> readCardsMagicAlbum(CSVReader reader) throws TCGWishlistException {
        LoggerMTGWishlist.debug("Import reading items");
        List<WishlistItem> importedCards = new ArrayList<WishlistItem>();
        String[] line;

        try {
            // Skip the header row
            if (reader.readNext() != null) {
                while ((line = reader.readNext()) != null) {
                    // Card name present
                    if (line.length > 1 && !TextUtils.isEmpty(line[WishlistItemCSVMagicAlbumFieldPosition.CARDNAME])) {
                        String cardName = line[WishlistItemCSVMagicAlbumFieldPosition.CARDNAME];
                        LoggerMTGWishlist.debug("MagicAlbum card name: " + cardName);

                        WishlistItem item = new WishlistItem(cardName);
                        WishlistItem itemFoil = new WishlistItem(cardName);
                        itemFoil.setFoil(true);

                        item.setExpansion(line[WishlistItemCSVMagicAlbumFieldPosition.EXPANSION]);
                        itemFoil.setExpansion(line[WishlistItemCSVMagicAlbumFieldPosition.EXPANSION]);

                        try {
                            // Known three-letter codes map directly to languages. Any other text
                            // goes through the language-name lookup, and ENGLISH is used when that
                            // returns EMPTY. Without this column, both items keep their default
                            // language.
                            if (line.length > WishlistItemCSVMagicAlbumFieldPosition.LANGUAGE) {
                                String languageStr = line[WishlistItemCSVMagicAlbumFieldPosition.LANGUAGE];
                                if ("ENG".equals(languageStr)) {
                                    item.setLanguage(Language.ENGLISH);
                                } else if ("GER".equals(languageStr)) {
                                    item.setLanguage(Language.GERMAN);
                                } else if ("SPA".equals(languageStr)) {
                                    item.setLanguage(Language.SPANISH);
                                } else if ("ITA".equals(languageStr)) {
                                    item.setLanguage(Language.ITALIAN);
                                } else if ("FRA".equals(languageStr)) {
                                    item.setLanguage(Language.FRENCH);
                                } else if ("JPN".equals(languageStr)) {
                                    item.setLanguage(Language.JAPANESE);
                                } else if ("KOR".equals(languageStr)) {
                                    item.setLanguage(Language.KOREAN);
                                } else if ("POR".equals(languageStr)) {
                                    item.setLanguage(Language.PORTUGUESE);
                                } else if ("RUS".equals(languageStr)) {
                                    item.setLanguage(Language.RUSSIAN);
                                } else if ("ZHC".equals(languageStr)) {
                                    item.setLanguage(Language.SCHINESE);
                                } else if ("ZHT".equals(languageStr)) {
                                    item.setLanguage(Language.TCHINESE);
                                } else {
                                    // Files this app writes carry the language name, e.g. "German".
                                    Language named = Language.getLanguageFromLanguageName(languageStr);
                                    item.setLanguage(named != Language.EMPTY ? named : Language.ENGLISH);
                                }
                                // The foil copy takes whatever language the non-foil item ended up
                                // with, so both resolve identically.
                                itemFoil.setLanguage(item.getLanguage());
                            }
                        } catch (Exception e) {
                            LoggerMTGWishlist.debug("Error saving language " + e.getMessage(), e);
                        }

                        // Notes join the version and notes columns. For example, version "2" with
                        // notes "promo" gives "Version 2\npromo"; an empty version with "promo"
                        // gives "promo"; two empty columns give "". Notes are set only when the
                        // row has at least four columns.
                        if (line.length > WishlistItemCSVMagicAlbumFieldPosition.VERSION) {
                            try {
                                String notes;
                                if (TextUtils.isEmpty(line[WishlistItemCSVMagicAlbumFieldPosition.VERSION])) {
                                    notes = "";
                                } else {
                                    notes = "Version " + line[WishlistItemCSVMagicAlbumFieldPosition.VERSION];
                                }

                                if (line.length > WishlistItemCSVMagicAlbumFieldPosition.NOTES) {
                                    if (!TextUtils.isEmpty(line[WishlistItemCSVMagicAlbumFieldPosition.NOTES])) {
                                        notes += (TextUtils.isEmpty(notes) ? "" : "\n") + line[WishlistItemCSVMagicAlbumFieldPosition.NOTES];
                                    }
                                }

                                item.setNotes(notes);
                                itemFoil.setNotes(notes);
                            } catch (Exception e) {
                                LoggerMTGWishlist.debug("Error saving notes " + e.getMessage(), e);
                            }
                        }

                        try {
                            if (line.length > WishlistItemCSVMagicAlbumFieldPosition.RARITY) {
                                String rarityStr = line[WishlistItemCSVMagicAlbumFieldPosition.RARITY];
                                if (!TextUtils.isEmpty(rarityStr)) {
                                    // Rarity is parsed separately for each item. An empty rarity
                                    // column leaves both items at their default rarity.
                                    item.setRarity(Rarity.getRarityFromCode(rarityStr));
                                    itemFoil.setRarity(Rarity.getRarityFromCode(rarityStr));
                                }
                            }
                        } catch (Exception e) {
                            LoggerMTGWishlist.debug("Error saving rarity", e);
                        }

                        if (line.length > WishlistItemCSVMagicAlbumFieldPosition.QUANTITY) {
                            try {
                                // Integer.valueOf throws on empty or non-numeric text; that is
                                // logged and the non-foil item is dropped. Zero or negative
                                // quantities are also dropped. The value at index 21 is applied
                                // only when the row has at least 22 columns, and it is passed as
                                // raw text.
                                int qty = Integer.valueOf(line[WishlistItemCSVMagicAlbumFieldPosition.QUANTITY]);

                                if (qty > 0) {
                                    item.setQty(qty);
                                    if (line.length > WishlistItemCSVMagicAlbumFieldPosition.VALUE) {
                                        item.setValue(line[WishlistItemCSVMagicAlbumFieldPosition.VALUE]);
                                    }
                                    importedCards.add(item);
                                }
                            } catch (Exception e) {
                                LoggerMTGWishlist.debug("Error saving quantity " + e.getMessage(), e);
                            }
                        }

                        if (line.length > WishlistItemCSVMagicAlbumFieldPosition.QUANTITY_FOIL) {
                            try {
                                // This is the foil counterpart of the step above, using the
                                // quantity at index 6 and the value at index 22.
                                int qty = Integer.valueOf(line[WishlistItemCSVMagicAlbumFieldPosition.QUANTITY_FOIL]);

                                if (qty > 0) {
                                    itemFoil.setQty(qty);
                                    if (line.length > WishlistItemCSVMagicAlbumFieldPosition.VALUE_FOIL) {
                                        itemFoil.setValue(line[WishlistItemCSVMagicAlbumFieldPosition.VALUE_FOIL]);
                                    }
                                    importedCards.add(itemFoil);
                                }
                            } catch (Exception e) {
                                LoggerMTGWishlist.debug("Error saving quantity " + e.getMessage(), e);
                            }

                        }

                    }
                }
            }

        } catch (IOException | CsvValidationException e) {
            throw new TCGWishlistException(e);
        }

        return importedCards;
    }

    /**
     * Writes tab-separated rows in the mode's encoding. The header is the database column list,
     * and readCardsMagicAlbum skips the first row whatever it holds. A foil item puts its quantity
     * and value in the foil columns and clears the regular ones; a non-foil item does the
     * opposite. That lets the reader rebuild the foil flag from which quantity is positive. For
     * example, a foil item with quantity 3 and value 1.5 gives "3" at index 6, "1.5" at index 22,
     * and nulls at 5 and 21.
     */
    private void writeCardsMagicAlbum(String zipFileName, List<TCGWishlistItem> cards,
                                      ZipOutputStream file) throws IOException {
        file.putNextEntry(new ZipEntry(zipFileName + CSV_SUFFIX));
        writer = (CSVWriter) new CSVWriterBuilder(new OutputStreamWriter(file, importExportMode.getEncoding())).withSeparator('\t').build();

        String[] headers = CardListOpenHelper.getAllColumnsWithoutId();

        writer.writeNext(headers);

        // MagicAlbum rows use 29 columns
        String[] line = new String[29];

        for (TCGWishlistItem itemGeneric : cards) {
            WishlistItem item = (WishlistItem) itemGeneric;

            line[WishlistItemCSVMagicAlbumFieldPosition.EXPANSION] = item.getExpansion();
            line[WishlistItemCSVMagicAlbumFieldPosition.CARDNAME] = item.getCardName();
            line[2] = item.getCardName();
            // On import the language code goes through the three-letter list first, then the name
            // lookup.
            line[WishlistItemCSVMagicAlbumFieldPosition.LANGUAGE] = item.getLanguage().getLanguageCode();

            // Only a positive value is written; zero or below becomes an empty field.
            String v = item.getValue() > 0 ? Double.toString(item.getValue()) : "";

            // The row is reused, so the columns of the other kind are cleared
            if (item.isFoil()) {
                line[WishlistItemCSVMagicAlbumFieldPosition.QUANTITY_FOIL] = Integer.toString(item.getQty());
                line[WishlistItemCSVMagicAlbumFieldPosition.VALUE_FOIL] = v;
                line[WishlistItemCSVMagicAlbumFieldPosition.QUANTITY] = null;
                line[WishlistItemCSVMagicAlbumFieldPosition.VALUE] = null;
            } else {
                line[WishlistItemCSVMagicAlbumFieldPosition.QUANTITY] = Integer.toString(item.getQty());
                line[WishlistItemCSVMagicAlbumFieldPosition.VALUE] = v;
                line[WishlistItemCSVMagicAlbumFieldPosition.QUANTITY_FOIL] = null;
                line[WishlistItemCSVMagicAlbumFieldPosition.VALUE_FOIL] = null;
            }

            line[WishlistItemCSVMagicAlbumFieldPosition.NOTES] = item.getNotes();
            line[WishlistItemCSVMagicAlbumFieldPosition.RARITY] = item.getRarity().getRarityCode();


            writer.writeNext(line);
        }

        try {
            writer.flush();
            file.closeEntry();
        } catch (Exception e) {
            LoggerMTGWishlist.debug("Error closing zip Entry");
        }
    }

    /**
     * The entry name gets a prefix per mode, for example zipFileName "cards" in inventory mode
     * gives "Inventory_cards.csv". Fields are comma separated with no quote or escape character,
     * so each value is written exactly as it is.
     */
    private void writeCardsDeckbox(String zipFileName, List<TCGWishlistItem> cards,
                                   ZipOutputStream file, ImportExportMode importExportMode) throws IOException {
        String entryName = zipFileName + CSV_SUFFIX;

        if (importExportMode == ImportExportMode.DECKBOXCSV) {
            entryName = "Wishlist_" + entryName;
        } else if (importExportMode == ImportExportMode.DECKBOXCSVINVENTORY) {
            entryName = "Inventory_" + entryName;
        } else if (importExportMode == ImportExportMode.DECKBOXCSVTRADELIST) {
            entryName = "Tradelist_" + entryName;
        }

        file.putNextEntry(new ZipEntry(entryName));
        writer = (CSVWriter) new CSVWriterBuilder(new OutputStreamWriter(file, importExportMode.getEncoding())).withSeparator(',').withQuoteChar(CSVWriter.NO_QUOTE_CHARACTER).withEscapeChar(CSVWriter.NO_ESCAPE_CHARACTER).build();

        String[] headers = getHeaderDeckbox(importExportMode);
        writer.writeNext(headers);

        String[] line = new String[headers.length];

        // Maps each card's expansion code to the edition text written in the Edition column.
        WishlistCardsDataSource dataSource = WishlistCardsDataSource.getInstance(false);

        for (TCGWishlistItem itemGeneric : cards) {
            WishlistItem item = (WishlistItem) itemGeneric;
            // i walks the columns in the order of getHeaderDeckbox. Inventory and tradelist rows
            // fill 10 slots and wishlist rows fill 9, which matches the array sized from the
            // header.
            int i = 0;

            ExpansionSetHolder expSetHolder = dataSource.getExpansionFromMWSCode(item.getExpansion());
            String quantity = Integer.toString(item.getQty());

            // Count
            line[i++] = quantity;

            // Tradelist Count (inventory file)
            if (importExportMode == ImportExportMode.DECKBOXCSVINVENTORY || importExportMode == ImportExportMode.DECKBOXCSVTRADELIST) {
                // The quantity will be on trade list, not in the inventory
                line[i++] = (importExportMode == ImportExportMode.DECKBOXCSVINVENTORY) ? "0" : quantity;
            }

            // Name
            line[i++] = item.getCardNameDeckbox();
            // Foil
            line[i++] = item.isFoil() ? "foil" : "";
            // Textless
            line[i++] = "";
            // Promo
            line[i++] = "";
            // Signed
            line[i++] = item.isSigned() ? "signed" : "";
            // Edition
            line[i++] = expSetHolder.getDeckboxDescription();
            // Condition
            line[i++] = item.getCondition().getDeckBoxCondition();
            // Language
            line[i++] = item.getLanguage().getDeckboxLanguageCode();

            writer.writeNext(line);
        }

        try {
            writer.flush();
            file.closeEntry();
        } catch (Exception e) {
            LoggerMTGWishlist.debug("Error closing zip Entry");
        }
    }

    /**
     * Inventory and tradelist modes insert "Tradelist Count" as the second column; the wishlist
     * mode omits it. The order must match the column order writeCardsDeckbox fills.
     */
    private String[] getHeaderDeckbox(ImportExportMode importExportMode) {
        String[] headers;

        if (importExportMode == ImportExportMode.DECKBOXCSVINVENTORY || importExportMode == ImportExportMode.DECKBOXCSVTRADELIST) {
            headers = new String[]{"Count", "Tradelist Count", "Name", "Foil", "Textless", "Promo", "Signed", "Edition", "Condition", "Language"};
        } else {
            headers = new String[]{"Count", "Name", "Foil", "Textless", "Promo", "Signed", "Edition", "Condition", "Language"};
        }

        return headers;
    }

    /**
     * Reads the app's own format by fixed positions, and each row with a card name yields exactly
     * one item. Each field group has its own try, so short rows or bad values leave defaults
     * instead of failing the row. Within a group, a throwing call skips the later calls. For
     * example, a 16-column row sets the TCGplayer fields and the Cardmarket low price but skips
     * the other Cardmarket prices. Only reader failures abort the import as TCGWishlistException.
     */
    private List<WishlistItem> readCardsCSV(CSVReader reader) throws TCGWishlistException {
        LoggerMTGWishlist.debug("Import reading items");
        List<WishlistItem> importedCards = new ArrayList<WishlistItem>();
        String[] line;

        try {
            // Skip the header row
            if (reader.readNext() != null) {
                while ((line = reader.readNext()) != null) {
                    // Card name present
                    if (line.length == 0 || TextUtils.isEmpty(line[WishlistItemCSVFieldPosition.CARD_NAME])) {
                        continue;
                    }

                    WishlistItem cardItem = new WishlistItem(
                            line[WishlistItemCSVFieldPosition.CARD_NAME]);

                    try {
                        // Rarity.valueOf expects the enum name written by writeCardsCSV. Any other
                        // text throws and leaves the default rarity.
                        cardItem.setRarity(Rarity.valueOf(line[WishlistItemCSVFieldPosition.RARITY]));
                    } catch (Exception e) {
                    }

                    try {
                        cardItem.setQty(line[WishlistItemCSVFieldPosition.QUANTITY]);
                    } catch (Exception e) {
                    }

                    try {
                        cardItem.setValue(line[WishlistItemCSVFieldPosition.VALUE]);
                    } catch (Exception e) {
                    }

                    try {
                        cardItem.setNotes(line[WishlistItemCSVFieldPosition.NOTES]);
                    } catch (Exception e) {
                    }

                    try {
                        String importExp = line[WishlistItemCSVFieldPosition.EXPANSION];
                        // The expansion code "JVV" is stored as "DDM"; all other codes pass
                        // through unchanged.
                        if ("JVV".equals(importExp)) {
                            importExp = "DDM";
                        }
                        cardItem.setExpansion(importExp);
                    } catch (Exception e) {
                    }


                    try {
                        cardItem.setTcgpLowPrice(line[10]);
                        cardItem.setTcgpAvgPrice(line[11]);
                        cardItem.setTcgpHighPrice(line[12]);
                        cardItem.setTcgpId(line[13]);
                        cardItem.setTcgpLink(line[14]);

                        cardItem.setMkmLowPrice(line[15]);
                        cardItem.setMkmEstimatedPrice(line[16]);
                        cardItem.setMkmLowFoilPrice(line[17]);
                        cardItem.setMkmEstimatedFoilPrice(line[18]);
                    } catch (Exception e) {
                    }

                    try {
                        // Boolean.valueOf yields true only for "true" in any case, and false for
                        // anything else, including null. This line throws only when column 19 is
                        // missing.
                        cardItem.setFoil(Boolean.valueOf(line[19]));
                    } catch (Exception e) {
                    }

                    try {
                        // If the condition name is unknown or column 26 is missing, the signed,
                        // altered and insertion-date steps of this group are skipped too.
                        cardItem.setCondition(CardCondition.valueOf(line[26]));
                        cardItem.setSigned(Boolean.valueOf(line[27]));
                        cardItem.setAltered(Boolean.valueOf(line[28]));
                        cardItem.setInsertionDate(Long.valueOf(line[29]));
                    } catch (Exception e) {
                    }

                    try {
                        cardItem.setCardNameDe(line[30]);
                        cardItem.setCardNameEs(line[31]);
                        cardItem.setCardNameFr(line[32]);
                        cardItem.setCardNameIt(line[33]);
                        cardItem.setCardNameJa(line[34]);
                        cardItem.setCardNamePt(line[35]);
                        cardItem.setCardNameRu(line[36]);
                        cardItem.setCardNameZh(line[37]);
                        cardItem.setCardImageLink(line[38]);
                    } catch (Exception e) {
                    }

                    try {
                        cardItem.setChfNormalLink(line[49]);
                        // These prices are parsed with Double.valueOf here, unlike the string
                        // setters used for the earlier price columns. Non-numeric text ends the
                        // group at that point.
                        cardItem.setChfNormalCheapPrice(Double.valueOf(line[50]));
                        cardItem.setChfNormalCheapCondition(line[51]);
                        cardItem.setChfNormalExpensivePrice(Double.valueOf(line[52]));
                        cardItem.setChfNormalExpensiveCondition(line[53]);

                        cardItem.setChfFoilLink(line[54]);
                        cardItem.setChfFoilCheapPrice(Double.valueOf(line[55]));
                        cardItem.setChfFoilCheapCondition(line[56]);
                        cardItem.setChfFoilExpensivePrice(Double.valueOf(line[57]));
                        cardItem.setChfFoilExpensiveCondition(line[58]);
                    } catch (Exception e) {
                    }

                    importedCards.add(cardItem);
                }
            }

        } catch (IOException | CsvValidationException e) {
            throw new TCGWishlistException(e);
        }

        return importedCards;
    }

    /**
     * Resolves the same file as getDefaultExportFile.
     */
    public static File getExportFile() {
        return new File(getExportDir(), DEFAULT_EXPORT_ZIP_FILE);
    }

}
