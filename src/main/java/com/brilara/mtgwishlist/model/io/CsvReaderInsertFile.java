/*
 * Moves wishlist and card data between CSV text and storage. It writes wishlist cards as CSV
 * entries inside a zip export kept in a folder on external storage, selects and checks the entries
 * of such a zip for import, and loads '~'-separated card, artist and expansion-set lines into the
 * SQLite tables all_cards and expansion_sets. The static path helpers build the export folder and
 * zip names, and getAccountNameForExport and getPackageName cut parts back out of those names. The
 * export writer and the import header check both take their column list from
 * CardListOpenHelper.getAllColumnsWithoutId, so they agree only while that list and the value
 * order in writeCards match. The database loaders share no fields; they read fixed positions from
 * the two nested interfaces and are synchronized, so loads through one instance run one after
 * another.
 */
package com.brilara.mtgwishlist.model.io;

import android.content.Context;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.os.Environment;

import au.com.bytecode.opencsv.CSVReader;
import au.com.bytecode.opencsv.CSVWriter;

import com.brilara.mtgwishlist.MTGWishlist;
import com.brilara.mtgwishlist.model.WishlistItem;
import com.brilara.mtgwishlist.model.sql.CardListOpenHelper;
import com.brilara.mtgwishlist.model.utils.log.LoggerMTGWishlist;
import com.brilara.tcgutils.exception.TCGWishlistException;
import com.brilara.tcgutils.model.utils.TCGFormatTypeUtils;
import com.brilara.utils.CompatibilityUtils;
import com.brilara.utils.io.IOUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

/**
 * Holds no instance state; the constructor ignores its Context, so an instance mainly serves as
 * the monitor for the synchronized loaders.
 */
public class CsvReaderInsertFile {

    /**
     * Appended to each package name to form its zip entry name, and searched for by getPackageName
     * to remove it again.
     */
    private static final String CSV_SUFFIX = ".csv";

    /**
     * Relative folder under the external storage root; File joins it as a child of that root.
     */
    private static final String EXPORT_DIR = "mtgwishlist/";

    private static final String DEFAULT_EXPORT_ZIP_FILE = "mtgwishlist.zip";
    /**
     * The %s receives the date formatted as yyyy_MM_dd, so the dash before it is the split point
     * getAccountNameForExport looks for.
     */
    private static final String EXPORT_ZIP_FILE_TEMPLATE = "mtgwishlist-%s.zip";

    public static String getExportDirPath() {
        return getExportDir().getAbsolutePath();
    }

    /**
     * Resolved anew on every call; no path is cached.
     */
    public static File getExportDir() {
        return new File(Environment.getExternalStorageDirectory(), EXPORT_DIR);
    }

    /**
     * Yields the same path as getDefaultExportFile: mtgwishlist.zip inside the export folder.
     */
    public static File getExportFile() {
        return new File(getExportDir(), "mtgwishlist.zip");
    }

    public static File getDefaultExportFile() {
        return new File(getExportDir(), DEFAULT_EXPORT_ZIP_FILE);
    }

    /**
     * A positive date gives a dated name, mtgwishlist-<date as yyyy_MM_dd>.zip, formatted with the
     * application context from MTGWishlist; zero or a negative value falls back to the default
     * mtgwishlist.zip.
     */
    public static File getExportFileForDate(long date) {
        String fileName;
        if (date > 0) {
            String formattedDate = TCGFormatTypeUtils
                    .getFormattedDate("yyyy_MM_dd", date, MTGWishlist.getAppContext());
            fileName = String.format(EXPORT_ZIP_FILE_TEMPLATE, formattedDate);
        } else {
            fileName = CsvReaderInsertFile.getDefaultExportFile().getName();
        }
        return new File(CsvReaderInsertFile.getExportDir(), fileName);
    }

    /**
     * Returns the text between the first '-' and the first ".zip". For example,
     * "mtgwishlist-abc.zip" gives "abc", and the default "mtgwishlist.zip" gives null because it
     * has no dash. If ".zip" comes before the first '-', substring gets an end below its start and
     * throws StringIndexOutOfBoundsException, so the name must follow the template layout.
     */
    public static String getAccountNameForExport(String zipFileName) {
        String accountName;
        int dashIndex = zipFileName.indexOf('-');
        int dotZipIndex = zipFileName.indexOf(".zip");
        if (dashIndex != -1 && dotZipIndex != -1) {
            accountName = zipFileName.substring(dashIndex + 1, dotZipIndex);
        } else {
            accountName = null;
        }
        return accountName;
    }

    public CsvReaderInsertFile(Context context) {
    }

    /**
     * Writes one package as its own zip entry named packageName + ".csv". The entry holds a header
     * row of the table columns without the id, then one row per card. The caller must have opened
     * zos. Values are filled in a fixed order that has to match the header order, because the
     * import check compares header names by position.
     */
    public void writeCards(String packageName, List<WishlistItem> cards, ZipOutputStream zos)
            throws IOException {
        zos.putNextEntry(new ZipEntry(packageName + CSV_SUFFIX));
        // Uses the default CSVWriter settings: comma separator with standard quoting. This differs
        // from the unquoted '~' format the database loaders read.
        CSVWriter out = new CSVWriter(new OutputStreamWriter(zos));

        String[] cardHolderArrays = CardListOpenHelper.getAllColumnsWithoutId();
        out.writeNext(cardHolderArrays);

        // Sized from the header and reused for every card. Each iteration overwrites the same 69
        // slots from index 0, so no value carries over from the previous card. The header must
        // have at least 69 columns, or the fill throws ArrayIndexOutOfBoundsException; slots past
        // the 69th stay null.
        String[] cardColumns = new String[cardHolderArrays.length];
        for (WishlistItem card : cards) {
            // The index restarts at 0 for each card; adding or moving a value here also needs the
            // matching column moved in the header list.
            int reprintColumnIndex = 0;
            cardColumns[reprintColumnIndex++] = card.getCardName();
            // Enum values are written by name(), so renaming a constant changes what exported
            // files contain.
            cardColumns[reprintColumnIndex++] = card.getRarity().name();
            cardColumns[reprintColumnIndex++] = Integer.toString(card.getQty());
            cardColumns[reprintColumnIndex++] = Double.toString(card.getValue());
            cardColumns[reprintColumnIndex++] = card.getNotes();
            cardColumns[reprintColumnIndex++] = card.getExpansion();
            cardColumns[reprintColumnIndex++] = Double.toString(card.getBbPrice());
            cardColumns[reprintColumnIndex++] = Integer.toString(card.getBbStock());
            cardColumns[reprintColumnIndex++] = Double.toString(card.getBbFoilPrice());
            cardColumns[reprintColumnIndex++] = Integer.toString(card.getBbFoilStock());
            cardColumns[reprintColumnIndex++] = Double.toString(card.getTcgpLowPrice());
            cardColumns[reprintColumnIndex++] = Double.toString(card.getTcgpAvgPrice());
            cardColumns[reprintColumnIndex++] = Double.toString(card.getTcgpHighPrice());
            cardColumns[reprintColumnIndex++] = Integer.toString(card.getTcgpId());
            cardColumns[reprintColumnIndex++] = card.getTcgpLink();
            cardColumns[reprintColumnIndex++] = Double.toString(card.getMkmLowPrice());
            cardColumns[reprintColumnIndex++] = Double.toString(card.getMkmEstimatedPrice());
            cardColumns[reprintColumnIndex++] = Double.toString(card.getMkmLowFoilPrice());
            cardColumns[reprintColumnIndex++] = Double.toString(card.getMkmEstimatedFoilPrice());
            cardColumns[reprintColumnIndex++] = Boolean.toString(card.isFoil());
            cardColumns[reprintColumnIndex++] = Double.toString(card.getMotlPrice());
            cardColumns[reprintColumnIndex++] = Double.toString(card.getMotlStDev());
            cardColumns[reprintColumnIndex++] = Double.toString(card.getMotlAvg());
            cardColumns[reprintColumnIndex++] = Double.toString(card.getMotlHigh());
            cardColumns[reprintColumnIndex++] = Double.toString(card.getMotlLow());
            cardColumns[reprintColumnIndex++] = Double.toString(card.getMotlChange());
            cardColumns[reprintColumnIndex++] = card.getCondition().name();
            cardColumns[reprintColumnIndex++] = Boolean.toString(card.isSigned());
            cardColumns[reprintColumnIndex++] = Boolean.toString(card.isAltered());
            // The insertion date is written as the raw long, not as formatted text.
            cardColumns[reprintColumnIndex++] = Long.toString(card.getInsertionDate());
            cardColumns[reprintColumnIndex++] = card.getCardNameDe();
            cardColumns[reprintColumnIndex++] = card.getCardNameEs();
            cardColumns[reprintColumnIndex++] = card.getCardNameFr();
            cardColumns[reprintColumnIndex++] = card.getCardNameIt();
            cardColumns[reprintColumnIndex++] = card.getCardNameJa();
            cardColumns[reprintColumnIndex++] = card.getCardNamePt();
            cardColumns[reprintColumnIndex++] = card.getCardNameRu();
            cardColumns[reprintColumnIndex++] = card.getCardNameZh();
            cardColumns[reprintColumnIndex++] = card.getCardImageLink();
            cardColumns[reprintColumnIndex++] = Double.toString(card.getDtLowPrice());
            cardColumns[reprintColumnIndex++] = Double.toString(card.getDtAvgPrice());
            cardColumns[reprintColumnIndex++] = Double.toString(card.getDtLowPriceJakoru());
            cardColumns[reprintColumnIndex++] = Double.toString(card.getDtAvgPriceJakoru());
            cardColumns[reprintColumnIndex++] = Double.toString(card.getDtLowPriceFoil());
            cardColumns[reprintColumnIndex++] = Double.toString(card.getDtAvgPriceFoil());
            cardColumns[reprintColumnIndex++] = Double.toString(card.getDtLowPriceJakoruFoil());
            cardColumns[reprintColumnIndex++] = Double.toString(card.getDtAvgPriceJakoruFoil());
            cardColumns[reprintColumnIndex++] = Double.toString(card.getDtLowPriceFoil());
            cardColumns[reprintColumnIndex++] = card.getDtLink();
            cardColumns[reprintColumnIndex++] = card.getChfNormalLink();
            cardColumns[reprintColumnIndex++] = Double.toString(card.getChfNormalCheapPrice());
            cardColumns[reprintColumnIndex++] = card.getChfNormalCheapCondition();
            cardColumns[reprintColumnIndex++] = Double.toString(card.getChfNormalExpensivePrice());
            cardColumns[reprintColumnIndex++] = card.getChfNormalExpensiveCondition();
            cardColumns[reprintColumnIndex++] = card.getChfFoilLink();
            cardColumns[reprintColumnIndex++] = Double.toString(card.getChfFoilCheapPrice());
            cardColumns[reprintColumnIndex++] = card.getChfFoilCheapCondition();
            cardColumns[reprintColumnIndex++] = Double.toString(card.getChfFoilExpensivePrice());
            cardColumns[reprintColumnIndex++] = card.getChfFoilExpensiveCondition();
            cardColumns[reprintColumnIndex++] = card.getAdvoLink();
            cardColumns[reprintColumnIndex++] = card.getAdvoFoilLink();
            cardColumns[reprintColumnIndex++] = card.getAdvoCondition1();
            cardColumns[reprintColumnIndex++] = card.getAdvoCondition2();
            cardColumns[reprintColumnIndex++] = Double.toString(card.getAdvoPrice1());
            cardColumns[reprintColumnIndex++] = Double.toString(card.getAdvoPrice2());
            cardColumns[reprintColumnIndex++] = Double.toString(card.getAdvoFoilPrice1());
            cardColumns[reprintColumnIndex++] = Double.toString(card.getAdvoFoilPrice2());
            cardColumns[reprintColumnIndex++] = card.getAdvoFoilCondition1();
            cardColumns[reprintColumnIndex++] = card.getAdvoFoilCondition2();
            out.writeNext(cardColumns);
        }
        // Flushing pushes text still buffered in the OutputStreamWriter into the current zip entry
        // before the writer is closed.
        out.flush();
        IOUtils.closeSilently(out);
    }

    /**
     * Collects the names of the entries in the zip at zipFileName that pass isValidFile. A missing
     * file yields an empty list. Any IOException while opening or reading is logged and also
     * yields an empty list, discarding entries already found. A TCGWishlistException from the
     * header check is not caught here and propagates to the caller.
     */
    public static List<String> getImportFileNamesFromZip(String accountName,
                                                         List<String> packageNames, String zipFileName)
            throws TCGWishlistException {
        List<String> fileNames = new ArrayList<String>();
        try {
            File zipFile = new File(zipFileName);
            if (zipFile.exists()) {
                ZipFile zf = new ZipFile(zipFileName);
                for (Enumeration<? extends ZipEntry> zipIter = zf.entries();
                     zipIter.hasMoreElements(); ) {
                    ZipEntry zipEntry = zipIter.nextElement();
                    // Each entry gets its own stream, which isValidFile reads only when
                    // packageNames is non-empty.
                    InputStream stream = zf.getInputStream(zipEntry);
                    boolean valid = isValidFile(accountName, stream, packageNames);
                    if (valid) {
                        fileNames.add(zipEntry.getName());
                    }
                }
            }
        } catch (IOException e) {
            LoggerMTGWishlist.warning("Error reading zip file: " + e.getMessage());
            fileNames = new ArrayList<String>();
        }
        return fileNames;
    }

    /**
     * With an empty packageNames, every entry counts as valid and its stream is not read; only the
     * emptiness of the list matters, not its contents. Otherwise the first CSV row is taken as a
     * header. It fails if it is missing or has more fields than getAllColumnsWithoutId, and each
     * expected column except the last must appear at the same index. Example with expected [A, B,
     * C]: [A, B] passes, [A, B, Z] passes, [A, X] fails, and [A, B, C, D] fails the length test.
     */
    private static boolean isValidFile(String accountName, InputStream stream,
                                       List<String> packageNames) throws TCGWishlistException {
        boolean valid = false;
        if (packageNames.isEmpty()) {
            valid = true;
        } else {
            // With a non-empty package list the header is read and compared to the expected columns
            CSVReader in = null;
            try {
                in = new CSVReader(new InputStreamReader(stream));
                String[] line = in.readNext();
                if (line != null) {
                    String[] cardHolderArrays = CardListOpenHelper.getAllColumnsWithoutId();
                    if (cardHolderArrays.length >= line.length) {
                        valid = true;
                        for (int i = 0; i < cardHolderArrays.length - 1; i++) {
                            // The index test runs first so the comparison never reads past the
                            // header. A header shorter than the expected count minus one fails
                            // here; for example, [A] against [A, B, C] stops at i=1.
                            if (i >= line.length || !cardHolderArrays[i].equals(line[i])) {
                                valid = false;
                                break;
                            }
                        }
                    }
                }
            } catch (FileNotFoundException e) {
                // Read errors are rethrown wrapped in TCGWishlistException; the finally still
                // closes the reader.
                throw new TCGWishlistException(e);
            } catch (IOException e) {
                throw new TCGWishlistException(e);
            } finally {
                IOUtils.closeSilently(in);
            }
        }
        return valid;
    }

    /**
     * Cuts the name at the first ".csv": "cards.csv" gives "cards", "a.csv.bak" gives "a", and a
     * name without ".csv" gives null.
     */
    public static String getPackageName(String importFileName) {
        String packageName;
        int csvIndex = importFileName.indexOf(CSV_SUFFIX);
        if (csvIndex == -1) {
            packageName = null;
        } else {
            packageName = importFileName.substring(0, csvIndex);
        }
        return packageName;
    }

    public void executeInsertsFromAssetFile(String assetFileName) {
    }

    /**
     * Inserts one all_cards row per '~'-separated line from is. It returns the number of lines
     * processed, not the number of successful inserts; a null database returns 0 before the stream
     * is touched. A line of exactly four fields is a reprint, with the artist in field 3. Any
     * other line carries COLOR, COST, PT, TYPE and TEXT in fields 3 to 7, plus ARTIST in field 8
     * when present.
     */
    public synchronized int executeInsertFullCardsFromCSV(InputStream is, SQLiteDatabase writableDatabase) throws TCGWishlistException {
        LoggerMTGWishlist.debug("Import reading items");
        int count = 0;
        if (writableDatabase == null) {
            return 0;
        }
        String[] columnLine = null;
        CSVReader in = null;
        // Created only after the null check, since it needs the database to resolve column
        // indexes.
        DatabaseUtils.InsertHelper insertHelper = new DatabaseUtils.InsertHelper(writableDatabase, "all_cards");
        try {
            in = new CSVReader(new InputStreamReader(is), '~', CSVWriter.NO_QUOTE_CHARACTER, CSVWriter.NO_ESCAPE_CHARACTER);
            // Column indexes are looked up once against the table and reused for every row.
            int colArtist = insertHelper.getColumnIndex("ARTIST");
            int colCardName = insertHelper.getColumnIndex("CARD_NAME");
            int colColor = insertHelper.getColumnIndex("COLOR");
            int colCost = insertHelper.getColumnIndex("COST");
            int colExpansion = insertHelper.getColumnIndex("EXPANSION_SET");
            int colPt = insertHelper.getColumnIndex("PT");
            int colRarity = insertHelper.getColumnIndex("RARITY");
            int colText = insertHelper.getColumnIndex("TEXT");
            int colType = insertHelper.getColumnIndex("TYPE");
            while ((columnLine = in.readNext()) != null) {
                // Starts a fresh row; the binds for that row must come after this call and before
                // execute.
                insertHelper.prepareForInsert();
                insertHelper.bind(colCardName, columnLine[CardHolderFullInsertFieldPosition.CARD_NAME]);
                insertHelper.bind(colExpansion, columnLine[CardHolderFullInsertFieldPosition.EXPANSION_SET]);
                insertHelper.bind(colRarity, columnLine[CardHolderFullInsertFieldPosition.RARITY]);
                // Example: [name, set, rarity, artist] has length 4 and binds ARTIST beside the
                // three common fields, while a nine-field line binds all eight columns.
                if (columnLine.length == CardHolderFullInsertFieldPosition.REPRINT_INSERT_SIZE) {
                    insertHelper.bind(colArtist, columnLine[CardHolderFullInsertFieldPosition.REPRINT_ARTIST]);
                } else {
                    insertHelper.bind(colColor, columnLine[CardHolderFullInsertFieldPosition.COLOR]);
                    insertHelper.bind(colCost, columnLine[CardHolderFullInsertFieldPosition.COST]);
                    insertHelper.bind(colPt, columnLine[CardHolderFullInsertFieldPosition.PT]);
                    insertHelper.bind(colType, columnLine[CardHolderFullInsertFieldPosition.TYPE]);
                    insertHelper.bind(colText, columnLine[CardHolderFullInsertFieldPosition.TEXT]);
                    // An eight-field line is still inserted, without an artist, and a warning is
                    // logged. A line with fewer fields, other than four, throws
                    // ArrayIndexOutOfBoundsException at one of the fixed indexes above, and the
                    // catch below then ends the whole loop.
                    if (columnLine.length > CardHolderFullInsertFieldPosition.ARTIST) {
                        insertHelper.bind(colArtist, columnLine[CardHolderFullInsertFieldPosition.ARTIST]);
                    } else {
                        LoggerMTGWishlist.warning("Error on line " + count + " array (missing artist): " + Arrays.toString(columnLine));
                    }
                }
                long result = insertHelper.execute();
                // A non-positive row id means the insert did not happen; the line is only logged
                // and is still counted.
                if (result <= 0) {
                    LoggerMTGWishlist.debug("Error on line " + count + " array: " + Arrays.toString(columnLine));
                }
                count++;
            }
        } catch (Exception e) {
            // Any exception stops reading at the current line and logs that line. The count
            // reached so far is returned, and rows inserted before the failure stay in the table,
            // since no transaction wraps them.
            LoggerMTGWishlist.debug("Error on line " + count + " array: " + Arrays.toString(columnLine), e);
        } catch (java.lang.Error e) {
            // An Error is also caught and logged with its class name instead of propagating, and
            // the count so far is returned.
            LoggerMTGWishlist.debug("Error on line " + count + " array: " + Arrays.toString(columnLine));
            LoggerMTGWishlist.debug("Error on line " + count + e.getClass().getName());
        } finally {
            // Both are closed on every exit path, including after an Error.
            IOUtils.closeSilently(insertHelper);
            IOUtils.closeSilently(in);
        }

        return count;
    }

    /**
     * Sets ARTIST on existing all_cards rows matched by CARD_NAME and EXPANSION_SET. Only lines of
     * exactly four '~'-separated fields are used; other lines are skipped. All updates run in one
     * transaction. The returned count is the number of rows changed, summed from
     * executeUpdateDelete, and stays 0 when CompatibilityUtils reports that call unavailable.
     */
    public synchronized int executeUpdateArtistCardsFromCSV(InputStream is, SQLiteDatabase writableDatabase) throws TCGWishlistException {
        LoggerMTGWishlist.debug("Import reading items");
        int count = 0;
        if (writableDatabase == null) {
            return 0;
        }
        String[] columnLine = null;
        CSVReader in = null;
        // Resolves to "update all_cards set ARTIST= ? where CARD_NAME= ? AND EXPANSION_SET= ?", so
        // bind index 1 is the artist and 2 and 3 are the match keys.
        String updateStmt = String.format("update %s set %s where %s", "all_cards",
                "ARTIST= ?",
                "CARD_NAME= ? AND EXPANSION_SET= ?");
        try {
            SQLiteStatement stmt = writableDatabase.compileStatement(updateStmt);
            in = new CSVReader(new InputStreamReader(is), '~', CSVWriter.NO_QUOTE_CHARACTER, CSVWriter.NO_ESCAPE_CHARACTER);
            try {
                // One transaction around all lines avoids a commit per update; the finally ends it
                // whether or not the loop completed.
                writableDatabase.beginTransaction();
                while ((columnLine = in.readNext()) != null) {
                    if (columnLine.length == CardHolderFullInsertFieldPosition.REPRINT_INSERT_SIZE) {
                        // All three placeholders are bound again on every used line, so the
                        // compiled statement is reused without clearing.
                        stmt.bindString(1, columnLine[CardHolderFullInsertFieldPosition.REPRINT_ARTIST]);
                        stmt.bindString(2, columnLine[CardHolderFullInsertFieldPosition.CARD_NAME]);
                        stmt.bindString(3, columnLine[CardHolderFullInsertFieldPosition.EXPANSION_SET]);
                        // executeUpdateDelete returns the affected row count; the fallback execute
                        // runs the same update but reports no count.
                        if (CompatibilityUtils.isUpdateOrDeleteAvailable()) {
                            count += stmt.executeUpdateDelete();
                        } else {
                            stmt.execute();
                        }
                    }
                }
                // Reached only when every line was read and applied. If an exception escapes
                // first, endTransaction runs without it and SQLite rolls back every update from
                // this call.
                writableDatabase.setTransactionSuccessful();
            } finally {
                writableDatabase.endTransaction();
            }
        } catch (Exception e) {
            // Logs the line being read when reading or an update failed; the exception is not
            // rethrown.
            LoggerMTGWishlist.debug("Error on line " + count + " array: " + Arrays.toString(columnLine), e);
        } catch (java.lang.Error e) {
            LoggerMTGWishlist.debug("Error on line " + count + " array: " + Arrays.toString(columnLine));
            LoggerMTGWishlist.debug("Error on line " + count + e.getClass().getName());
        } finally {
            IOUtils.closeSilently(in);
        }

        return count;
    }

    /**
     * Inserts one expansion_sets row per '~'-separated line, taking each of 19 columns from a
     * fixed position 0 to 18 in ExpansionSetInsertFieldPosition. Returns the number of lines read;
     * a null database returns 0. Unlike the card loader, I/O failures are rethrown as
     * TCGWishlistException instead of being logged.
     */
    public synchronized int executeInsertExpansionSetsFromCSV(InputStream is, SQLiteDatabase writableDatabase) throws TCGWishlistException {
        LoggerMTGWishlist.debug("Import reading items");
        int count = 0;

        if (writableDatabase == null) {
            return 0;
        }

        CSVReader in;
        DatabaseUtils.InsertHelper insertHelper = new DatabaseUtils.InsertHelper(writableDatabase, "expansion_sets");
        try {
            in = new CSVReader(new InputStreamReader(is), '~', CSVWriter.NO_QUOTE_CHARACTER, CSVWriter.NO_ESCAPE_CHARACTER);
            int colBBDesc = insertHelper.getColumnIndex("BB_DESC");
            int colMKMCode = insertHelper.getColumnIndex("MKM_CODE");
            int colMOTLCode = insertHelper.getColumnIndex("MOTL_CODE");
            int colMWS = insertHelper.getColumnIndex("MWS");
            int colNameDe = insertHelper.getColumnIndex("EXPANSION_NAME_DE");
            int colNameEN = insertHelper.getColumnIndex("EXPANSION_NAME_EN");
            int colNameEs = insertHelper.getColumnIndex("EXPANSION_NAME_ES");
            int colNameFr = insertHelper.getColumnIndex("EXPANSION_NAME_FR");
            int colNameIt = insertHelper.getColumnIndex("EXPANSION_NAME_IT");
            int colNamePt = insertHelper.getColumnIndex("EXPANSION_NAME_PT");
            int colNameRu = insertHelper.getColumnIndex("EXPANSION_NAME_RU");
            int colNameJa = insertHelper.getColumnIndex("EXPANSION_NAME_JA");
            int colNameKo = insertHelper.getColumnIndex("EXPANSION_NAME_KO");
            int colNameZh = insertHelper.getColumnIndex("EXPANSION_NAME_ZH");
            int colNameZhtw = insertHelper.getColumnIndex("EXPANSION_NAME_ZH_TW");
            int colNewCode = insertHelper.getColumnIndex("NEW_CODE");
            int colSetOrder = insertHelper.getColumnIndex("SET_ORDER");
            int colTcgpDesc = insertHelper.getColumnIndex("TCGP_DESC");
            int colWizardsImage = insertHelper.getColumnIndex("WIZARDS_IMAGE");
            String[] line;
            while ((line = in.readNext()) != null) {
                insertHelper.prepareForInsert();
                // A short line throws partway through binding. The error is logged and the row is
                // still executed, holding only the columns bound before the failing index.
                try {
                    insertHelper.bind(colBBDesc, line[ExpansionSetInsertFieldPosition.BB_DESC]);
                    insertHelper.bind(colNameDe, line[ExpansionSetInsertFieldPosition.EXPANSION_NAME_DE]);
                    insertHelper.bind(colNameEN, line[ExpansionSetInsertFieldPosition.EXPANSION_NAME_EN]);
                    insertHelper.bind(colNameEs, line[ExpansionSetInsertFieldPosition.EXPANSION_NAME_ES]);
                    insertHelper.bind(colNameFr, line[ExpansionSetInsertFieldPosition.EXPANSION_NAME_FR]);
                    insertHelper.bind(colNameIt, line[ExpansionSetInsertFieldPosition.EXPANSION_NAME_IT]);
                    insertHelper.bind(colNamePt, line[ExpansionSetInsertFieldPosition.EXPANSION_NAME_PT]);
                    insertHelper.bind(colNameRu, line[ExpansionSetInsertFieldPosition.EXPANSION_NAME_RU]);
                    insertHelper.bind(colNameJa, line[ExpansionSetInsertFieldPosition.EXPANSION_NAME_JA]);
                    insertHelper.bind(colNameKo, line[ExpansionSetInsertFieldPosition.EXPANSION_NAME_KO]);
                    insertHelper.bind(colNameZh, line[ExpansionSetInsertFieldPosition.EXPANSION_NAME_ZH]);
                    insertHelper.bind(colNameZhtw, line[ExpansionSetInsertFieldPosition.EXPANSION_NAME_ZHTW]);
                    insertHelper.bind(colMKMCode, line[ExpansionSetInsertFieldPosition.MKM_CODE]);
                    insertHelper.bind(colMOTLCode, line[ExpansionSetInsertFieldPosition.MOTL_CODE]);
                    insertHelper.bind(colMWS, line[ExpansionSetInsertFieldPosition.MWS]);
                    insertHelper.bind(colNewCode, line[ExpansionSetInsertFieldPosition.NEW_CODE]);
                    insertHelper.bind(colSetOrder, line[ExpansionSetInsertFieldPosition.SET_ORDER]);
                    insertHelper.bind(colTcgpDesc, line[ExpansionSetInsertFieldPosition.TCGP_DESC]);
                    insertHelper.bind(colWizardsImage, line[ExpansionSetInsertFieldPosition.WIZARDS_IMAGE]);
                } catch (Exception e) {
                    LoggerMTGWishlist.debug("Error on line " + count + " array: " + Arrays.toString(line), e);
                }
                // The result is not checked; each line read is counted whether or not its insert
                // succeeded.
                insertHelper.execute();
                count++;
            }
        } catch (FileNotFoundException e) {
            throw new TCGWishlistException(e);
        } catch (IOException e) {
            throw new TCGWishlistException(e);
        } finally {
            IOUtils.closeSilently(insertHelper);
        }
        return count;
    }

    /**
     * Opens packageFile relative to the export folder and delegates to the stream overload. A
     * missing file raises FileNotFoundException, a kind of IOException, and is rethrown wrapped.
     */
    public String readPackageName(String packageFile) throws TCGWishlistException {
        try {
            InputStream is = new FileInputStream(new File(getExportDirPath(), packageFile));
            return readPackageName(is);
        } catch (IOException e) {
            throw new TCGWishlistException(e);
        }
    }

    /**
     * Skips the first row as a header and returns the first field of the last remaining row,
     * reading the stream to its end. For example, rows [h], [a, 1], [b, 2] give "b". Returns null
     * when the input is empty or holds only a header. Uses default comma parsing, the same format
     * writeCards produces.
     */
    public String readPackageName(InputStream is) throws TCGWishlistException {
        CSVReader in;
        String packageName = null;
        try {
            in = new CSVReader(new InputStreamReader(is));
            String[] header = in.readNext();
            if (header != null) {
                String[] line;
                while ((line = in.readNext()) != null) {
                    packageName = line[0];
                }
            }
        } catch (FileNotFoundException e) {
            throw new TCGWishlistException(e);
        } catch (IOException e) {
            throw new TCGWishlistException(e);
        }
        return packageName;
    }

    /**
     * Field positions in the '~'-separated card lines. Two layouts share positions 0 to 2: a
     * four-field reprint line, where position 3 is REPRINT_ARTIST, and a full line, where position
     * 3 is COLOR. REPRINT_INSERT_SIZE is a field count, not a position, and the loaders use it to
     * tell the layouts apart.
     */
    public interface CardHolderFullInsertFieldPosition {

        public static final int CARD_NAME = 0;
        public static final int EXPANSION_SET = 1;
        public static final int RARITY = 2;
        public static final int REPRINT_ARTIST = 3;
        public static final int REPRINT_INSERT_SIZE = 4;

        public static final int COLOR = 3;
        public static final int COST = 4;
        public static final int PT = 5;
        public static final int TYPE = 6;
        public static final int TEXT = 7;
        /**
         * Highest position read, so a full line needs nine fields to carry an artist.
         */
        public static final int ARTIST = 8;
    }

    /**
     * Positions in the '~'-separated expansion set lines, not ordered like the column names; for
     * example, SET_ORDER sits at 13, between EXPANSION_NAME_PT and EXPANSION_NAME_RU. A line needs
     * at least 19 fields to bind every column.
     */
    public interface ExpansionSetInsertFieldPosition {

        public static final int BB_DESC = 2;
        public static final int MKM_CODE = 5;
        public static final int MOTL_CODE = 6;
        public static final int MWS = 0;
        public static final int NEW_CODE = 1;
        public static final int SET_ORDER = 13;
        public static final int TCGP_DESC = 3;
        public static final int WIZARDS_IMAGE = 4;

        public static final int EXPANSION_NAME_EN = 7;
        public static final int EXPANSION_NAME_DE = 8;
        public static final int EXPANSION_NAME_FR = 9;
        public static final int EXPANSION_NAME_IT = 10;
        public static final int EXPANSION_NAME_ES = 11;
        public static final int EXPANSION_NAME_PT = 12;
        public static final int EXPANSION_NAME_RU = 14;
        public static final int EXPANSION_NAME_JA = 15;
        public static final int EXPANSION_NAME_KO = 16;
        public static final int EXPANSION_NAME_ZH = 17;
        public static final int EXPANSION_NAME_ZHTW = 18;
    }
}
