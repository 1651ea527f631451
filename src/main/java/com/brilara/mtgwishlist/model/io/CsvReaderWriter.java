/*
 * Imports and exports wishlist cards as CSV entries inside zip archives, in a format chosen by the
 * ImportExportMode given at construction. writeCards sends each account's cards to a per-format
 * writer, which opens a zip entry named after the account, writes a header row and one row per
 * card, then flushes and closes the entry. readCards wraps the given reader in a comma-separated
 * or tab-separated CSVReader and parses its rows into WishlistItem objects. Static helpers build
 * export paths under the external storage root, read an account name back out of an export file
 * name, and list the archive entries that pass a header check. Every writer created wraps the
 * caller's zip stream, so close() belongs after the last entry has been written.
 */
package com.brilara.mtgwishlist.model.io;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import au.com.bytecode.opencsv.CSVReader;
import au.com.bytecode.opencsv.CSVWriter;

import com.brilara.mtgwishlist.MTGWishlist;
import com.brilara.mtgwishlist.R;
import com.brilara.mtgwishlist.model.CardCondition;
import com.brilara.mtgwishlist.model.ExpansionSetHolder;
import com.brilara.mtgwishlist.model.ImportExportMode;
import com.brilara.mtgwishlist.model.Language;
import com.brilara.mtgwishlist.model.Rarity;
import com.brilara.mtgwishlist.model.WishlistItem;
import com.brilara.mtgwishlist.model.sql.CardListOpenHelper;
import com.brilara.mtgwishlist.model.sql.WishlistCardsDataSource;
import com.brilara.mtgwishlist.model.utils.log.LoggerMTGWishlist;
import com.brilara.tcgutils.exception.TCGWishlistException;
import com.brilara.tcgutils.model.TCGWishlistItem;
import com.brilara.tcgutils.model.utils.TCGFormatTypeUtils;
import com.brilara.utils.io.IOUtils;

import java.io.File;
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

public class CsvReaderWriter {
  /**
   * The %s receives the yyyy_MM_dd text built in getExportFileForDate, and getAccountNameForExport
   * later returns whatever sits between the first dash and ".zip".
   */
  private static final String EXPORT_ZIP_FILE_TEMPLATE = "mtgwishlist-%s.zip";
  private static final String DEFAULT_EXPORT_ZIP_FILE = "mtgwishlist.zip";
  /**
   * Relative folder name that getExportDir resolves against the external storage root; nothing
   * here creates the folder.
   */
  private static final String EXPORT_DIR = "mtgwishlist/";
  private static final String CSV_SUFFIX = ".csv";

  /**
   * Fixed at construction; it picks the read format, the write format and the character encoding
   * passed to each OutputStreamWriter.
   */
  private ImportExportMode importExportMode;

  /**
   * Column positions in the app's own CSV format. Only the first ten are named; readCardsCSV reads
   * positions 10 to 68 by literal index, in the same order writeCardsCSV fills its row.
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
   * Positions in a tab-separated MagicAlbum row. The gaps (2 and 9 to 20) are columns the import
   * never reads, and writeCardsMagicAlbum leaves them empty.
   */
  public interface WishlistItemCSVMagicAlbumFieldPosition {
    int EXPANSION = 0;
    int CARDNAME = 1;
    int QUANTITY = 5;
    int QUANTITY_FOIL = 6;
    int LANGUAGE = 4;
    int NOTES = 7;
    int RARITY = 8;
    int VALUE= 21;
    int VALUE_FOIL= 22;
    int VERSION = 3;
  }

  /**
   * The Context argument is not kept; only the mode is stored.
   */
  public CsvReaderWriter(Context c, ImportExportMode importExportMode) {
    this.importExportMode = importExportMode;
  }

  /**
   * Holds the CSVWriter built by the most recent write call. A later call replaces it without
   * closing it, because closing it would also close the zip stream that later entries still need.
   */
  private CSVWriter writer = null;

  /**
   * Call once, after the final entry. Closing the last writer also closes the OutputStreamWriter
   * and the zip stream it wraps.
   */
  public void close() {
    IOUtils.closeSilently(writer);
  }

  public static String getExportDirPath() {
    return getExportDir().getAbsolutePath();
  }

  /**
   * Resolves to a folder at the root of shared external storage, not an app-private directory.
   */
  public static File getExportDir() {
    File externalStorageDirectory = Environment.getExternalStorageDirectory();
    return new File(externalStorageDirectory, EXPORT_DIR);
  }

  public static File getDefaultExportFile() {
    File exportFile = new File(getExportDir(), DEFAULT_EXPORT_ZIP_FILE);
    return exportFile;
  }

  /**
   * A date greater than 0 gives a dated name: if the formatter returns X, the result is
   * mtgwishlist-X.zip. Zero or a negative value falls back to the default mtgwishlist.zip. Either
   * name is placed in the export folder.
   */
  public static File getExportFileForDate(long date) {
    String fileName;
    if (date > 0) {
      String formattedDate = TCGFormatTypeUtils.getFormattedDate("yyyy_MM_dd", date,
        MTGWishlist.getAppContext());

      fileName = String.format(EXPORT_ZIP_FILE_TEMPLATE, formattedDate);
    } else {
      File defaultExportFile = CsvReaderWriter.getDefaultExportFile();
      fileName = defaultExportFile.getName();
    }

    File exportFile = new File(getExportDir(), fileName);
    return exportFile;
  }

  /**
   * Takes the text between the first '-' and the first ".zip". "mtgwishlist-main.zip" gives
   * "main", and "mtgwishlist-a-b.zip" gives "a-b". The default "mtgwishlist.zip" has no dash, so
   * it gives null. For a dated export name, the result is the date text. The dash must come before
   * ".zip", or substring throws.
   */
  public static String getAccountNameForExport(String filename) {
    int firstDashIdx = filename.indexOf('-');
    int endSuffixIdx = filename.indexOf(".zip");

    String accountName = null;

    if ((firstDashIdx != -1) && (endSuffixIdx != -1)) {
      accountName = filename.substring(firstDashIdx + 1, endSuffixIdx);
    }

    return accountName;
  }

  /**
   * Writes one entry named account + ".csv". Its header is the local column list, followed by one
   * row per card with 69 values at positions 0 to 68. The header therefore needs at least 69
   * names, because the row array is sized from it.
   */
  private void writeCardsCSV(String accountName, List<TCGWishlistItem> cards,
      ZipOutputStream outZip) throws IOException {
    String accountNameCard = accountName + CSV_SUFFIX;
    // ZipOutputStream throws a ZipException for a duplicate entry name, so writing the same
    // account twice into one archive fails here.
    ZipEntry ze = new ZipEntry(accountNameCard);
    outZip.putNextEntry(ze);

    // Left open on purpose: closing it would close outZip as well. The field keeps it so close()
    // can release it later.
    writer = new CSVWriter(
            new OutputStreamWriter(outZip, this.importExportMode.getEncoding()));

    String[] allColums = CardListOpenHelper.getAllColumnsWithoutId();
    writer.writeNext(allColums);
    String[] line = new String[allColums.length];
    int idx = 0;

    for (TCGWishlistItem card : cards) {
      // Every element must be a WishlistItem, or the cast throws ClassCastException.
      WishlistItem mcard = (WishlistItem) card;
      line[idx++] = mcard.getCardName();
      // Stores the enum constant name, which readCardsCSV turns back into a value with
      // Rarity.valueOf.
      line[idx++] = mcard.getRarity().name();
      line[idx++] = Integer.toString(mcard.getQty());
      line[idx++] = Double.toString(mcard.getValue());
      line[idx++] = mcard.getNotes();
      line[idx++] = mcard.getExpansion();
      line[idx++] = Double.toString(mcard.getBbPrice());
      line[idx++] = Integer.toString(mcard.getBbStock());
      line[idx++] = Double.toString(mcard.getBbFoilPrice());
      line[idx++] = Integer.toString(mcard.getBbFoilStock());
      line[idx++] = Double.toString(mcard.getTcgpLowPrice());
      line[idx++] = Double.toString(mcard.getTcgpAvgPrice());
      line[idx++] = Double.toString(mcard.getTcgpHighPrice());
      line[idx++] = Integer.toString(mcard.getTcgpId());
      line[idx++] = mcard.getTcgpLink();
      line[idx++] = Double.toString(mcard.getMkmLowPrice());
      line[idx++] = Double.toString(mcard.getMkmEstimatedPrice());
      line[idx++] = Double.toString(mcard.getMkmLowFoilPrice());
      line[idx++] = Double.toString(mcard.getMkmEstimatedFoilPrice());
      line[idx++] = Boolean.toString(mcard.isFoil());
      line[idx++] = Double.toString(mcard.getMotlPrice());
      line[idx++] = Double.toString(mcard.getMotlStDev());
      line[idx++] = Double.toString(mcard.getMotlAvg());
      line[idx++] = Double.toString(mcard.getMotlHigh());
      line[idx++] = Double.toString(mcard.getMotlLow());
      line[idx++] = Double.toString(mcard.getMotlChange());
      // Stored as the enum name so readCardsCSV can rebuild it with CardCondition.valueOf.
      line[idx++] = mcard.getCondition().name();
      line[idx++] = Boolean.toString(mcard.isSigned());
      line[idx++] = Boolean.toString(mcard.isAltered());
      line[idx++] = Long.toString(mcard.getInsertionDate());
      line[idx++] = mcard.getCardNameDe();
      line[idx++] = mcard.getCardNameEs();
      line[idx++] = mcard.getCardNameFr();
      line[idx++] = mcard.getCardNameIt();
      line[idx++] = mcard.getCardNameJa();
      line[idx++] = mcard.getCardNamePt();
      line[idx++] = mcard.getCardNameRu();
      line[idx++] = mcard.getCardNameZh();
      line[idx++] = mcard.getCardImageLink();
      line[idx++] = Double.toString(mcard.getDtLowPrice());
      line[idx++] = Double.toString(mcard.getDtAvgPrice());
      line[idx++] = Double.toString(mcard.getDtLowPriceJakoru());
      line[idx++] = Double.toString(mcard.getDtAvgPriceJakoru());
      line[idx++] = Double.toString(mcard.getDtLowPriceFoil());
      line[idx++] = Double.toString(mcard.getDtAvgPriceFoil());
      line[idx++] = Double.toString(mcard.getDtLowPriceJakoruFoil());
      line[idx++] = Double.toString(mcard.getDtAvgPriceJakoruFoil());
      line[idx++] = Double.toString(mcard.getDtLowPriceFoil());
      line[idx++] = mcard.getDtLink();
      line[idx++] = mcard.getChfNormalLink();
      line[idx++] = Double.toString(mcard.getChfNormalCheapPrice());
      line[idx++] = mcard.getChfNormalCheapCondition();
      line[idx++] = Double.toString(mcard.getChfNormalExpensivePrice());
      line[idx++] = mcard.getChfNormalExpensiveCondition();
      line[idx++] = mcard.getChfFoilLink();
      line[idx++] = Double.toString(mcard.getChfFoilCheapPrice());
      line[idx++] = mcard.getChfFoilCheapCondition();
      line[idx++] = Double.toString(mcard.getChfFoilExpensivePrice());
      line[idx++] = mcard.getChfFoilExpensiveCondition();
      line[idx++] = mcard.getAdvoLink();
      line[idx++] = mcard.getAdvoFoilLink();
      line[idx++] = mcard.getAdvoCondition1();
      line[idx++] = mcard.getAdvoCondition2();
      line[idx++] = Double.toString(mcard.getAdvoPrice1());
      line[idx++] = Double.toString(mcard.getAdvoPrice2());
      line[idx++] = Double.toString(mcard.getAdvoFoilPrice1());
      line[idx++] = Double.toString(mcard.getAdvoFoilPrice2());
      line[idx++] = mcard.getAdvoFoilCondition1();
      line[idx++] = mcard.getAdvoFoilCondition2();
      // The single array is reused for every card. Resetting idx makes each card overwrite the
      // same slots before writeNext emits them.
      idx = 0;
      writer.writeNext(line);
    }

    // The flush pushes characters buffered in the OutputStreamWriter into this entry before
    // closeEntry. A failure at this step is only logged at debug level, so the caller is not told.
    try {
      writer.flush();
      outZip.closeEntry();
    } catch (Exception exception) {
      LoggerMTGWishlist.debug("Error closing zip Entry");
    }
  }

  /**
   * Returns the names of entries that pass isValidFile. A missing file gives an empty list. An
   * IOException also gives an empty list, dropping any names gathered before it. A
   * TCGWishlistException from isValidFile propagates to the caller.
   */
  public static List<String> getImportFileNamesFromZip(String oldAccountName,
      List<String> accountNamesInApp, String zipFileName) throws TCGWishlistException {
    List<String> valid_import_list = new ArrayList<String>();

    // Collect the names of the entries that can be imported
    try {
      File f = new File(zipFileName);
      if (f.exists()) {
        ZipFile zip = new ZipFile(zipFileName);
        Enumeration<? extends ZipEntry> zipEnum = zip.entries();

        while (zipEnum.hasMoreElements()) {
          ZipEntry zz = zipEnum.nextElement();
          InputStream stream = zip.getInputStream(zz);
          // When the app has no accounts, isValidFile accepts the entry without reading it.
          if (isValidFile(oldAccountName, stream, accountNamesInApp)) {
            valid_import_list.add(zz.getName());
          }
        }
      }

    } catch (IOException e) {
      LoggerMTGWishlist.warning("Error reading zip file: " + e.getMessage());
      valid_import_list = new ArrayList<String>();
    }


    return valid_import_list;
  }

  /**
   * Reports true when accountNamesInApp is empty. With accounts present, an entry is reported as
   * true only when its header matches the local column list.
   */
  private static boolean isValidFile(String oldAccountName, InputStream stream,
      List<String> accountNamesInApp) throws TCGWishlistException {
    boolean result = false;
    if (accountNamesInApp.isEmpty()) {
      result = true;
    } else {
      CSVReader reader = null;
      try {
        // No charset is given, so the entry is decoded with the platform default charset, not the
        // mode's encoding.
        reader = new CSVReader(new InputStreamReader(stream));

        String[] line = reader.readNext();
        if (null != line) {
            String[] localColumns = CardListOpenHelper.getAllColumnsWithoutId();
            String[] importColumns = line;

            // Accepts a header with no more columns than the local list, then requires the first
            // localColumns.length - 1 names to match in order. With 70 local columns, positions 0
            // to 68 are compared.
            if (localColumns.length >= importColumns.length) {
                result = true;
                for (int i = 0; i < localColumns.length - 1; i++) {
                    if (!localColumns[i].equals(importColumns[i])) {
                        result = false;
                        break;
                    }
                }
            }
        }

      } catch (FileNotFoundException fnfe) {
        throw new TCGWishlistException(fnfe);
      } catch (IOException e) {
        throw new TCGWishlistException(e);
      } finally {
        // Closing the reader also closes the zip entry stream it wraps.
        IOUtils.closeSilently(reader);
      }
    }
    return result;
  }

  /**
   * Cuts the name at the first ".csv": "main.csv" gives "main" and "a.csv.csv" gives "a". A name
   * without ".csv" is returned whole, followed by the localized invalid-archive label in
   * parentheses.
   */
  public static String getCSVFileName(String fileName) {
    String result;
    int indexOfCSV = fileName.indexOf(CSV_SUFFIX);
    if (indexOfCSV == -1) {
      result = fileName +
              " (" + MTGWishlist.getAppContext().getString(R.string.importInvalidArchiveType) + ")";
    } else {
      result = fileName.substring(0, indexOfCSV);
    }
    return result;
  }

  /**
   * Only CSV (comma-separated) and MAGICALBUM (tab-separated) are parsed. Any other mode,
   * including the Deckbox ones, returns an empty list. The caller's reader is not closed here.
   */
  public List<WishlistItem> readCards(InputStreamReader inputStreamReader)
      throws TCGWishlistException {
    List<WishlistItem> result;
    if (this.importExportMode == ImportExportMode.CSV) {
      CSVReader csvReader = new CSVReader(inputStreamReader);
      result = readCardsCSV(csvReader);
    } else if (this.importExportMode == ImportExportMode.MAGICALBUM) {
      LoggerMTGWishlist.debug("MagicAlbum encoding: " + inputStreamReader.getEncoding());
      CSVReader csvReader = new CSVReader(inputStreamReader, '\t');
      result = readCardsMagicAlbum(csvReader);
    } else {
      result = new ArrayList();
    }
    return result;
  }

  /**
   * Modes outside the five listed write nothing and add no entry to the archive.
   */
  public void writeCards(String accountName, List<TCGWishlistItem> allCards, ZipOutputStream outZip)
      throws IOException {
    if (this.importExportMode == ImportExportMode.CSV) {
      writeCardsCSV(accountName, allCards, outZip);
    } else if (importExportMode == ImportExportMode.MAGICALBUM) {
      writeCardsMagicAlbum(accountName, allCards, outZip);
    } else if (importExportMode == ImportExportMode.DECKBOXCSV ||
      importExportMode == ImportExportMode.DECKBOXCSVINVENTORY ||
        importExportMode == ImportExportMode.DECKBOXCSVTRADELIST) {
      writeCardsDeckbox(accountName, allCards, outZip, importExportMode);
    }
  }

  /**
   * Skips the first row as a header. Each later row with a non-empty name in column 1 can produce
   * two items: a normal item and a foil item. Each is added only when its own quantity column
   * parses to a number above 0. Each field sits in its own try block, so one bad field loses only
   * that field. For example, quantity "2" and foil quantity "0" give a single non-foil item with
   * quantity 2.
   */
  private List<WishlistItem> readCardsMagicAlbum(CSVReader csvReader)
          throws TCGWishlistException {
    LoggerMTGWishlist.debug("Import reading items");
    List<WishlistItem> allCards = new ArrayList<WishlistItem>();
    try {
      String[] headerEntries = csvReader.readNext();
      if (null != headerEntries) {
        String[] line;
        while ((line = csvReader.readNext()) != null) {
          // Rows with fewer than two fields, or an empty column 1 (the card name), are skipped.
          // This guarantees that EXPANSION (0) and CARDNAME (1) exist.
          if ((line.length > 1) && (!TextUtils.isEmpty(line[1]))) {
            String mcardName = line[WishlistItemCSVMagicAlbumFieldPosition.CARDNAME];
            LoggerMTGWishlist.debug("MagicAlbum card name: " + mcardName);
            WishlistItem item = new WishlistItem(mcardName);
            WishlistItem foilItem = new WishlistItem(mcardName);
            foilItem.setFoil(true);
            item.setExpansion(line[WishlistItemCSVMagicAlbumFieldPosition.EXPANSION]);
            foilItem.setExpansion(line[WishlistItemCSVMagicAlbumFieldPosition.EXPANSION]);

            try {
              // Three-letter codes map to Language values. An unrecognized or empty code becomes
              // English. The foil item copies the language, so both items share it.
              if (line.length > WishlistItemCSVMagicAlbumFieldPosition.LANGUAGE) {
                  String language = line[WishlistItemCSVMagicAlbumFieldPosition.LANGUAGE];
                  if ("ENG".equals(language)) {
                      item.setLanguage(Language.ENGLISH);
                  } else if ("GER".equals(language)) {
                      item.setLanguage(Language.GERMAN);
                  } else if ("SPA".equals(language)) {
                      item.setLanguage(Language.SPANISH);
                  } else if ("ITA".equals(language)) {
                      item.setLanguage(Language.ITALIAN);
                  } else if ("FRA".equals(language)) {
                      item.setLanguage(Language.FRENCH);
                  } else if ("JPN".equals(language)) {
                      item.setLanguage(Language.JAPANESE);
                  } else if ("KOR".equals(language)) {
                      item.setLanguage(Language.KOREAN);
                  } else if ("POR".equals(language)) {
                      item.setLanguage(Language.PORTUGUESE);
                  } else if ("RUS".equals(language)) {
                      item.setLanguage(Language.RUSSIAN);
                  } else if ("ZHC".equals(language)) {
                      item.setLanguage(Language.SCHINESE);
                  } else if ("ZHT".equals(language)) {
                      item.setLanguage(Language.TCHINESE);
                  } else {
                      item.setLanguage(Language.ENGLISH);
                  }
                  foilItem.setLanguage(item.getLanguage());
              }
            } catch (Exception e) {
                LoggerMTGWishlist.debug("Error saving language " + e.getMessage(), e);
            }

            try {
              // Builds the notes from "Version " plus the version text, then a newline, then the
              // notes column. Version "b" with notes "n" gives "Version b\nn". Notes alone give
              // "n". Nothing is set when the row is too short to have column 3.
              if (line.length > WishlistItemCSVMagicAlbumFieldPosition.VERSION) {
                String notes = "";
                String version = line[WishlistItemCSVMagicAlbumFieldPosition.VERSION];
                if (!TextUtils.isEmpty(version)) {
                    notes += "Version " + version;
                }
                if (line.length > WishlistItemCSVMagicAlbumFieldPosition.NOTES) {
                    String mNotes = line[WishlistItemCSVMagicAlbumFieldPosition.NOTES];
                    if (!TextUtils.isEmpty(mNotes)) {
                        notes += TextUtils.isEmpty(notes) ? "" : "\n";
                        notes += mNotes;
                    }
                }
                item.setNotes(notes);
                foilItem.setNotes(notes);
              }
            } catch (Exception e) {
                LoggerMTGWishlist.debug("Error saving notes " + e.getMessage(), e);
            }

            try {
              // An empty rarity column leaves both items at their default rarity.
              if (line.length > WishlistItemCSVMagicAlbumFieldPosition.RARITY) {
                  String rarityString = line[WishlistItemCSVMagicAlbumFieldPosition.RARITY];
                  if (!TextUtils.isEmpty(rarityString)) {
                      Rarity r = Rarity.getRarityFromCode(rarityString);
                      item.setRarity(r);
                      foilItem.setRarity(r);
                  }
              }
            } catch (Exception e) {
                LoggerMTGWishlist.debug("Error saving rarity", e);
            }

            try {
              // A non-numeric quantity makes Integer.valueOf throw; the exception is caught and
              // the normal item is dropped. The value in column 21 is applied only when the row
              // reaches that far.
              if (line.length > WishlistItemCSVMagicAlbumFieldPosition.QUANTITY) {
                  int qty =
                            Integer.valueOf(line[WishlistItemCSVMagicAlbumFieldPosition.QUANTITY]);
                  if (qty > 0) {
                      item.setQty(qty);
                      if (line.length > WishlistItemCSVMagicAlbumFieldPosition.VALUE) {
                          item.setValue(line[WishlistItemCSVMagicAlbumFieldPosition.VALUE]);
                      }
                      allCards.add(item);
                  }
              }
            } catch (Exception e) {
                LoggerMTGWishlist.debug("Error saving quantity " + e.getMessage(), e);
            }

            try {
              // Same rule for the foil item, using quantity column 6 and value column 22.
              if (line.length > WishlistItemCSVMagicAlbumFieldPosition.QUANTITY_FOIL) {
                  int qty = Integer.valueOf(
                                      line[WishlistItemCSVMagicAlbumFieldPosition.QUANTITY_FOIL]);
                  if (qty > 0) {
                      foilItem.setQty(qty);
                      if (line.length > WishlistItemCSVMagicAlbumFieldPosition.VALUE_FOIL) {
                          foilItem.setValue(
                                  line[WishlistItemCSVMagicAlbumFieldPosition.VALUE_FOIL]);
                      }
                      allCards.add(foilItem);
                  }
              }
            } catch (Exception e) {
                LoggerMTGWishlist.debug("Error saving quantity " + e.getMessage(), e);
            }
          }
        }
      }
    } catch (FileNotFoundException e) {
      throw new TCGWishlistException(e);
    } catch (IOException e) {
      throw new TCGWishlistException(e);
    }
    return allCards;
  }

  /**
   * Writes tab-separated rows in the MagicAlbum positions, under a header that is the app's column
   * list, the same header the CSV export uses.
   */
  private void writeCardsMagicAlbum(String accountName, List<TCGWishlistItem> allCards,
                                    ZipOutputStream outZip) throws IOException {
    String accountNameCard = accountName + CSV_SUFFIX;
    ZipEntry ze = new ZipEntry(accountNameCard);
    outZip.putNextEntry(ze);

    writer = new CSVWriter(
            new OutputStreamWriter(outZip, importExportMode.getEncoding()), '\t');

    String[] allColums = CardListOpenHelper.getAllColumnsWithoutId();
    writer.writeNext(allColums);
    // Traced for a non-foil card: expansion goes to 0, the name to 1 and 2, 3 stays empty, and
    // language goes to 4. Quantity lands at 5, value at 21, notes at 7 and rarity at 8. A foil
    // card puts quantity at 6 and value at 22. These match the positions readCardsMagicAlbum
    // reads.
    String[] line = new String[29];
    int lineIdx = 0;

    for (TCGWishlistItem card : allCards) {
        WishlistItem mcard = (WishlistItem) card;
        line[lineIdx++] = mcard.getExpansion();
        line[lineIdx++] = mcard.getCardName();
        line[lineIdx++] = mcard.getCardName();
        lineIdx++;
        line[lineIdx++] = mcard.getLanguage().getLanguageCode();

        // A value of zero or less is written as an empty string, not "0.0".
        String value = mcard.getValue() > 0 ? Double.toString(mcard.getValue()) : "";
        if (!mcard.isFoil()) {
            line[lineIdx++] = Integer.toString(mcard.getQty());
            lineIdx++;
            line[lineIdx + 14] = value;
        } else {
            lineIdx++;
            line[lineIdx++] = Integer.toString(mcard.getQty());
            line[lineIdx + 15] = value;
        }
        line[lineIdx++] = mcard.getNotes();
        line[lineIdx++] = mcard.getRarity().getRarityCode();
        lineIdx = 0;
        writer.writeNext(line);
        // Clearing the array stops slots that only one branch writes (5 or 6, 21 or 22) from
        // carrying over into the next card's row.
        Arrays.fill(line, null);
    }

    try {
      writer.flush();
      outZip.closeEntry();
    } catch (Exception exception) {
      LoggerMTGWishlist.debug("Error closing zip Entry");
    }
  }

  /**
   * The entry name gets a prefix for the mode: account "main" in tradelist mode becomes
   * "Tradelist_main.csv".
   */
  private void writeCardsDeckbox(String accountName, List<TCGWishlistItem> allCards,
                                    ZipOutputStream outZip, ImportExportMode importExportMode)
          throws IOException {
    String accountNameCard = accountName + CSV_SUFFIX;
    if (importExportMode == ImportExportMode.DECKBOXCSV) {
      accountNameCard = "Wishlist_" + accountNameCard;
    } else if (importExportMode == ImportExportMode.DECKBOXCSVINVENTORY) {
      accountNameCard = "Inventory_" + accountNameCard;
    } else if (importExportMode == ImportExportMode.DECKBOXCSVTRADELIST) {
      accountNameCard = "Tradelist_" + accountNameCard;
    }
    ZipEntry ze = new ZipEntry(accountNameCard);
    outZip.putNextEntry(ze);

    // The '\0' quote and escape characters make opencsv write every field without quotes or
    // escaping.
    writer = new CSVWriter(
            new OutputStreamWriter(outZip, importExportMode.getEncoding()), ',', '\0', '\0');

    String[] header = getHeaderDeckbox(importExportMode);
    writer.writeNext(header);
    int size = header.length;
    String[] line = new String[size];
    int idx = 0;

    // The data source maps each card's stored expansion code to a holder, and the holder's Deckbox
    // description fills the Edition column.
    WishlistCardsDataSource ds = WishlistCardsDataSource.getInstance(false);
    for (TCGWishlistItem card : allCards) {
      WishlistItem mcard = (WishlistItem) card;

      idx = 0;

      ExpansionSetHolder expansion = ds.getExpansionFromMWSCode(mcard.getExpansion());

      String count = Integer.toString(mcard.getQty());
      line[idx++] = count;
      // Inventory and tradelist rows carry a Tradelist Count column. Inventory writes "0" and
      // tradelist repeats the count, so quantity 3 gives "3","0" or "3","3". Wishlist rows have no
      // such column.
      if (importExportMode == ImportExportMode.DECKBOXCSVINVENTORY
          || importExportMode == ImportExportMode.DECKBOXCSVTRADELIST) {
        String tradeCount = "0";
        if (importExportMode == ImportExportMode.DECKBOXCSVTRADELIST) {
            tradeCount = count;
        }
        line[idx++] = tradeCount;
      }
      // The remaining values must follow the header order: Name, Foil, Textless, Promo, Signed,
      // Edition, Condition, Language. Textless and Promo are always written empty.
      line[idx++] = mcard.getCardNameDeckbox();
      line[idx++] = mcard.isFoil() ? "foil" : "";
      line[idx++] = "";
      line[idx++] = "";
      line[idx++] = mcard.isSigned() ? "signed" : "";
      line[idx++] = expansion.getDeckboxDescription();
      line[idx++] = mcard.getCondition().getDeckBoxCondition();
      line[idx++] = mcard.getLanguage().getDeckboxLanguageCode();

      writer.writeNext(line);
    }

    try {
      writer.flush();
      outZip.closeEntry();
    } catch (Exception exception) {
      LoggerMTGWishlist.debug("Error closing zip Entry");
    }

  }

  /**
   * The else branch covers DECKBOXCSV and any other mode passed in. The inventory header is one
   * column longer, which sets the row array size in writeCardsDeckbox.
   */
  private String[] getHeaderDeckbox(ImportExportMode importExportMode) {
    if (importExportMode == ImportExportMode.DECKBOXCSVINVENTORY
        || importExportMode == ImportExportMode.DECKBOXCSVTRADELIST) {

      return new String[]{"Count","Tradelist Count", "Name", "Foil", "Textless", "Promo",
          "Signed", "Edition", "Condition", "Language"};
    } else { // importExportMode == ImportExportMode.DECKBOXCSV

      return new String[]{"Count", "Name", "Foil", "Textless", "Promo", "Signed", "Edition",
          "Condition", "Language"};
    }
  }

  /**
   * Skips the first row without checking it. Rows with no fields or an empty name are skipped.
   * Fields are grouped into try blocks, and a failure inside a group stops only that group,
   * keeping what its earlier setters already stored. A 12-field row, for example, keeps fields 0
   * to 11. Index 12 then throws, ending its group, and every later group fails on its first index.
   * The item is still added.
   */
  private List<WishlistItem> readCardsCSV(CSVReader csvReader)
      throws TCGWishlistException {
    LoggerMTGWishlist.debug("Import reading items");
    List<WishlistItem> allCards = new ArrayList<WishlistItem>();
    try {
      String[] headerEntries = csvReader.readNext();
      if (null != headerEntries) {
        String[] line = null;
        while ((line = csvReader.readNext()) != null) {
          if ((line.length != 0) && (!TextUtils.isEmpty(line[WishlistItemCSVFieldPosition
              .CARD_NAME]))) {
            WishlistItem item = new WishlistItem(line[WishlistItemCSVFieldPosition.CARD_NAME]);

            try {
              // Expects the enum name written by writeCardsCSV; an unknown name leaves the default
              // rarity.
              item.setRarity(Rarity.valueOf(line[WishlistItemCSVFieldPosition.RARITY]));
            } catch (Exception e) {
            }
            try {
              item.setQty(line[WishlistItemCSVFieldPosition.QUANTITY]);
            } catch (Exception e) {
            }
            try {
              item.setValue(line[WishlistItemCSVFieldPosition.VALUE]);
            } catch (Exception e) {
            }
            try {
              item.setNotes(line[WishlistItemCSVFieldPosition.NOTES]);
            } catch (Exception e) {
            }
            try {
              String code = line[WishlistItemCSVFieldPosition.EXPANSION];
              // The expansion code "JVV" is rewritten to "DDM" before it is stored; every other
              // code is kept as read.
              if ("JVV".equals(code)) {
                code = "DDM";
              }
              item.setExpansion(code);
            } catch (Exception e) {
            }
            try {
              item.setBbPrice(line[WishlistItemCSVFieldPosition
                  .BB_PRICE]);
              item.setBbStock(line[WishlistItemCSVFieldPosition
                  .BB_STOCK]);
              item.setBbFoilPrice(line[WishlistItemCSVFieldPosition
                  .BB_FOIL_PRICE]);
              item.setBbFoilStock(line[WishlistItemCSVFieldPosition
                  .BB_FOIL_STOCK]);
              item.setTcgpLowPrice(line[10]);
              item.setTcgpAvgPrice(line[11]);
              item.setTcgpHighPrice(line[12]);
              item.setTcgpId(line[13]);
              item.setTcgpLink(line[14]);
              item.setMkmLowPrice(line[15]);
              item.setMkmEstimatedPrice(line[16]);
              item.setMkmLowFoilPrice(line[17]);
              item.setMkmEstimatedFoilPrice(line[18]);
            } catch (Exception e) {
            }
            try {
              // Boolean.valueOf yields true only for "true", ignoring case; any other text gives
              // false.
              item.setFoil(Boolean.valueOf(line[19]));
            } catch (Exception e) {
            }
            try {
              item.setMotlPrice(Double.valueOf(line[20]));
              item.setMotlStDev(Double.valueOf(line[21]));
              item.setMotlAvg(Double.valueOf(line[22]));
              item.setMotlHigh(Double.valueOf(line[23]));
              item.setMotlLow(Double.valueOf(line[24]));
              item.setMotlChange(Double.valueOf(line[25]));
            } catch (Exception e) {
            }
            try {
              // An unknown condition name throws here, which also skips signed, altered and the
              // insertion date in the same block.
              item.setCondition(CardCondition.valueOf(line[26]));
              item.setSigned(Boolean.valueOf(line[27]));
              item.setAltered(Boolean.valueOf(line[28]));
              item.setInsertionDate(Long.valueOf(line[29]));
            } catch (Exception e) {

            }
            try {
              // Localized names are read in the writer's order (De, Es, Fr, It, Ja, Pt, Ru, Zh),
              // followed by the image link at 38.
              item.setCardNameDe(line[30]);
              item.setCardNameEs(line[31]);
              item.setCardNameFr(line[32]);
              item.setCardNameIt(line[33]);
              item.setCardNameJa(line[34]);
              item.setCardNamePt(line[35]);
              item.setCardNameRu(line[36]);
              item.setCardNameZh(line[37]);

              item.setCardImageLink(line[38]);
            } catch (Exception e) {

            }
            try {
              // Double.valueOf throws on an empty or non-numeric field, which ends this price
              // group at that point.
              item.setDtLowPrice(Double.valueOf(line[39]));
              item.setDtAvgPrice(Double.valueOf(line[40]));
              item.setDtLowPriceJakoru(Double.valueOf(line[41]));
              item.setDtAvgPriceJakoru(Double.valueOf(line[42]));

              item.setDtLowPriceFoil(Double.valueOf(line[43]));
              item.setDtAvgPriceFoil(Double.valueOf(line[44]));
              item.setDtLowPriceJakoruFoil(Double.valueOf(line[45]));
              item.setDtAvgPriceJakoruFoil(Double.valueOf(line[46]));

              item.setDtLowPriceFoil(Double.valueOf(line[47]));

              item.setDtLink(line[48]);
            } catch (Exception e) {

            }
            try {
              // Card-store fields follow the writer's order: normal link, cheap price, cheap
              // condition, expensive price, expensive condition, then the same five for foil.
              item.setChfNormalLink(line[49]);
              item.setChfNormalCheapPrice(Double.valueOf(line[50]));
              item.setChfNormalCheapCondition(line[51]);
              item.setChfNormalExpensivePrice(Double.valueOf(line[52]));
              item.setChfNormalExpensiveCondition(line[53]);

              item.setChfFoilLink(line[54]);
              item.setChfFoilCheapPrice(Double.valueOf(line[55]));
              item.setChfFoilCheapCondition(line[56]);
              item.setChfFoilExpensivePrice(Double.valueOf(line[57]));
              item.setChfFoilExpensiveCondition(line[58]);

            } catch (Exception e) {

            }
            try {
              // The order must match writeCardsCSV: link, foil link, condition 1, condition 2,
              // price 1, price 2, foil price 1, foil price 2, foil condition 1, foil condition 2.
              item.setAdvoLink(line[59]);
              item.setAdvoFoilLink(line[60]);

              item.setAdvoCondition1(line[61]);
              item.setAdvoCondition2(line[62]);
              item.setAdvoPrice1(Double.valueOf(line[63]));
              item.setAdvoPrice2(Double.valueOf(line[64]));

              item.setAdvoFoilPrice1(Double.valueOf(line[65]));
              item.setAdvoFoilPrice2(Double.valueOf(line[66]));
              item.setAdvoFoilCondition1(line[67]);
              item.setAdvoFoilCondition2(line[68]);


            } catch (Exception e) {

            }

            // Added whatever the outcome of the field groups, so a row with only a name still
            // yields an item.
            allCards.add(item);
          }
        }
      }
    } catch (FileNotFoundException e) {
      throw new TCGWishlistException(e);
    } catch (IOException e) {
      throw new TCGWishlistException(e);
    }
    return allCards;
  }

  /**
   * Builds the same path as getDefaultExportFile.
   */
  public static File getExportFile() {
    File exportFile = new File(getExportDir(), DEFAULT_EXPORT_ZIP_FILE);
    return exportFile;
  }
}
