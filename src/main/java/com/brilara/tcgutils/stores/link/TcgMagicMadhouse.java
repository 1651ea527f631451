/*
 * Keeps a local, brand-filtered copy of the Magic Madhouse product feed and builds search links
 * for wishlist items. The download streams the first CSV entry of the remote zip and rewrites it
 * into a private zip that holds the header plus only the rows whose brand column equals
 * getBrand(). checkFile deletes or refreshes that cached zip, and getMagicMadhouseInputStream
 * opens its first entry for reading, downloading it first if it is absent. Subclasses supply the
 * Android Context and the brand, and the rest of the class supplies the link, label and resource
 * ids the store interface asks for.
 */
package com.brilara.tcgutils.stores.link;

import android.content.Context;

import com.opencsv.CSVParser;
import com.opencsv.CSVParserBuilder;
import com.opencsv.CSVReader;
import com.opencsv.CSVReaderBuilder;
import com.opencsv.CSVWriter;
import com.brilara.tcgutils.R;
import com.brilara.tcgutils.mkm.utils.TCGWishlistPreferenceUtils;
import com.brilara.tcgutils.model.TCGWishlistItem;
import com.brilara.tcgutils.stores.entities.MagicMadhouseCsvRow;
import com.brilara.tcgutils.utils.interfaces.TCGStoreMode;
import com.brilara.utils.io.URLUtils;
import com.brilara.utils.log.UtilsLogger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

public abstract class TcgMagicMadhouse implements TCGStoreMode {
    /**
     * Appended after the card name as the last part of every search link built by getLink.
     */
    private static final String FILTER_IN_STOCK = "#ssf89";
    /**
     * The name under which the filtered zip is saved in app-private storage and later looked up by
     * fileList, openFileInput and deleteFile.
     */
    protected static final String MAGICMADHOUSE_LOCAL_ZIP_FILENAME = "magicmadhouse.zip";
    private static final String MAGICMADHOUSE_LOCAL_FILENAME = "magic_madhouse.csv";
    private static final String MAGICMADHOUSE_STRING_TO_MATCH = "magicmadhouse";
    // Performance Horizon URL Zipped
    protected static final String MAGICMADHOUSE_ZIP_URL = "https://feeds.performancehorizon.com/PUBLISHER_ID/CAMPAIGN_ID/FEED_KEY.csv.zip";
    // Magic Madhouse unzipped CSV URL
    private static final String MAGICMADHOUSE_UNZIPPED_URL = "https://www.magicmadhouse.co.uk/googleproducts/getCSV?username=USERNAME&amp;password=PASSWORD";
    /**
     * Ends inside a percent-encoded destination whose query parameter is left empty, so getLink
     * appends the card name straight after it.
     */
    private static final String MAGICMADHOUSE_SEARCH_LINK = "https://prf.hn/click/camref:CAMREF_ID/destination:https%3A%2F%2Fmagicmadhouse.co.uk%2Fsearch.php%3Fsearch_query%3D";
    private static final String TAG = TcgMagicMadhouse.class.getName();

    protected abstract Context getContext();

    /**
     * Compared with the brand column of each feed row in downloadFile; only exact, case-sensitive
     * matches are kept.
     */
    protected abstract String getBrand();

    /**
     * Downloads the zipped Performance Horizon feed and saves locally a zip
     * holding only the header and the rows of this store's brand.
     */
    public void downloadFile() {
        UtilsLogger.debug(TAG, "Downloading Magic Madhouse file: " + MAGICMADHOUSE_LOCAL_ZIP_FILENAME);
        // With the escape character set to '\0', backslashes in the feed are kept as ordinary
        // characters, and with non-strict quotes any text outside quotes is kept too.
        final CSVParser parser = new CSVParserBuilder()
                .withQuoteChar('"')
                .withSeparator(',')
                .withStrictQuotes(false)
                .withEscapeChar('\0')
                .build();

        try (InputStream input = URLUtils.downloadUrl(MAGICMADHOUSE_ZIP_URL, getContext());
             FileOutputStream outputStream = getContext().openFileOutput(MAGICMADHOUSE_LOCAL_ZIP_FILENAME, Context.MODE_PRIVATE)) {

            try (ZipInputStream zipis = new ZipInputStream(input)) {
                // Only the first entry of the downloaded archive is read; an archive with no entry
                // makes getName throw below, which ends in the catch and logs a warning.
                ZipEntry entry = zipis.getNextEntry();
                // A record spanning more than three lines makes readNext throw, and the whole
                // download then ends in the catch.
                try (InputStreamReader csvReader = new InputStreamReader(zipis);
                     CSVReader csvReader2 = new CSVReaderBuilder(csvReader)
                             .withCSVParser(parser)
                             .withMultilineLimit(3)
                             .build();
                     ZipOutputStream zipos = new ZipOutputStream(outputStream);
                     CSVWriter csvWriteZip = new CSVWriter(new OutputStreamWriter(zipos))) {
                    // The local entry reuses the remote entry's name, and
                    // getMagicMadhouseInputStream later opens whatever the first entry is.
                    zipos.putNextEntry(new ZipEntry(entry.getName()));
                    // The header row is copied without any brand check so the filtered file keeps
                    // its column layout.
                    csvWriteZip.writeNext(csvReader2.readNext());    // Write Header
                    String[] rowRead;
                    while ((rowRead = csvReader2.readNext()) != null) { // Read next line
                        String rowBrand = MagicMadhouseCsvRow.fromCsvLine(rowRead).getBrand();
                        if (rowBrand.equals(getBrand())) {
                            csvWriteZip.writeNext(rowRead);  // Write the matching row into the zip
                            // Flushing after each kept row pushes it through the writer into the
                            // zip stream as the loop goes.
                            csvWriteZip.flush();
                        }
                    }
                }

                // Set Last time downloaded file in local storage
                TCGWishlistPreferenceUtils.setMagicMadhouseFileDate(getContext());
                UtilsLogger.debug(TAG, "Downloaded Magic Madhouse file: " + MAGICMADHOUSE_ZIP_URL + " into " + MAGICMADHOUSE_LOCAL_ZIP_FILENAME);
            }
        } catch (Throwable ex) {
            // On running out of memory the download date is still stored, the same as after a full
            // download, and no warning is logged.
            if (ex instanceof OutOfMemoryError) {
                System.gc();
                TCGWishlistPreferenceUtils.setMagicMadhouseFileDate(getContext());
            } else {
                UtilsLogger.warning(TAG, "Error copying Magic Madhouse file: " + ex.getMessage(), ex);
            }
        }
    }

    /**
     * Removes the cached zip while this store is not displayed, downloads it again when it is
     * displayed and outdated, and otherwise leaves it alone.
     */
    @Override
    public void checkFile() {
        try {
            // First check to see if the file is being used. If not delete the file
            if (!this.isDisplayed()) {
                getContext().deleteFile(MAGICMADHOUSE_LOCAL_ZIP_FILENAME);
            } else if (TCGWishlistPreferenceUtils.isMagicMadhouseFileOutdated(getContext())) {
                this.downloadFile();
            }
        } catch (Exception e) {
            UtilsLogger.warning(TAG, "Error checking Magic Madhouse file: " + e.getMessage(), e);
        }
    }

    /**
     * The caller gets a stream over the first entry of the local zip; the ZipFile behind it is not
     * closed here, so it remains readable.
     */
    protected InputStream getMagicMadhouseInputStream() throws IOException {
        Context context = getContext();

        // First check to see if the MagicMadhouse.zip is existing
        String[] filelist = context.fileList();
        List<String> fileListList = Arrays.asList(filelist);
        if (fileListList != null && fileListList.contains(MAGICMADHOUSE_LOCAL_ZIP_FILENAME)) {
            UtilsLogger.debug(TAG, "Magic Madhouse file already existing: " + MAGICMADHOUSE_LOCAL_ZIP_FILENAME);
        } else {
            // downloadFile catches its own errors, so a failed download only shows up below when
            // the file cannot be opened.
            this.downloadFile();
        }

        // Now read the .zip file at the standard Android app internal storage location...
        try {
            File zipFile = new File(context.getFilesDir().toString(), MAGICMADHOUSE_LOCAL_ZIP_FILENAME);

            // The zip file stays open so the returned stream can be read
            ZipFile zf = new ZipFile(zipFile);
            ZipInputStream zis = new ZipInputStream(context.openFileInput(MAGICMADHOUSE_LOCAL_ZIP_FILENAME));
            // The entry found by the ZipInputStream is looked up in the ZipFile; if the zip has no
            // entry or cannot be read, this ends in the catch.
            return zf.getInputStream(zis.getNextEntry());
        } catch (Exception ex) {
            UtilsLogger.debug(TAG, "Magic Madhouse deleting: " + MAGICMADHOUSE_LOCAL_ZIP_FILENAME + " length: " + MAGICMADHOUSE_LOCAL_ZIP_FILENAME.length(), ex);
            // Deleting the file means the next call finds it missing and downloads it again, and
            // the caller receives an IOException.
            context.deleteFile(MAGICMADHOUSE_LOCAL_ZIP_FILENAME);
            throw new IOException("MagicMadhouse file not found: " + MAGICMADHOUSE_LOCAL_ZIP_FILENAME);
        }
    }

    @Override
    public String getLabel() {
        return "magicmadhouse";
    }

    @Override
    public void resetValue(TCGWishlistItem item, Double value) {
        item.resetMagicMadhouseValues(value);
    }

    @Override
    public String getLink(final TCGWishlistItem item) {
        StringBuilder linkSearchString = new StringBuilder();
        // Build the query String and add the in-stock filter
        linkSearchString.append(MAGICMADHOUSE_SEARCH_LINK);

        // For example "Jace, the Mind Sculptor" loses apostrophes, turns spaces into hyphens,
        // loses commas and is lowercased to "jace-the-mind-sculptor". Other characters are
        // appended as they are.
        String searchName = item.getCardName()
                .replace("'", "")
                .replace(' ', '-')
                .replace(",", "")
                .toLowerCase();

        linkSearchString.append(searchName).append(FILTER_IN_STOCK);

        return linkSearchString.toString();
    }

    @Override
    public String getStringToMatch() {
        return MAGICMADHOUSE_STRING_TO_MATCH;
    }

    @Override
    public int getDetailLogoResourceId() {
        return R.id.detail_magicMadhouseImage;
    }

    @Override
    public int getStoreCodeResourceId() {
        return R.string.storeCodeMagicMadhouse;
    }

    @Override
    public int getDetailLogoDrawableId() {
        return R.drawable.ic_logo_magic_madhouse;
    }

    /**
     * Magic Madhouse links get no extra analytics step and are the same as getLink.
     */
    @Override
    public String getLinkWithAnalytics(TCGWishlistItem item) {
        return getLink(item);
    }

    @Override
    public int getSeparatorPortraitResId() {
        return R.id.detailSeparatorPortraitMagicMadhouse;
    }

    @Override
    public int getPreferenceKeyShowResId() {
        return R.string.key_preference_show_magicmadhouse;
    }

    @Override
    public int getLinearLayoutId() {
        return R.id.detailShowViewMagicMadhouse;
    }
}
