/*
 * Builds the paths of export zip files on external storage and reads account and package names
 * back out of file names. writeCards writes wishlist items as one CSV entry of a zip stream, with
 * its header taken from CardListOpenHelper's column list, and getImportFileNamesFromZip checks zip
 * entries against that same list when choosing which entries to import. The execute methods load
 * '~'-separated card and expansion-set rows into the SQLite tables all_cards and expansion_sets,
 * and a separate pass updates card artists. The two position interfaces tie CSV field indexes to
 * those bind calls, and the insert and update methods are synchronized on the instance.
 */
package com.brilara.mtgwishlist.lib.model.io;

import android.content.Context;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.os.Environment;

import com.opencsv.CSVParser;
import com.opencsv.CSVParserBuilder;
import com.opencsv.CSVReader;
import com.opencsv.CSVReaderBuilder;
import com.opencsv.CSVWriter;
import com.opencsv.exceptions.CsvValidationException;
import com.brilara.mtgwishlist.lib.MTGWishlist;
import com.brilara.mtgwishlist.lib.model.ExpansionSetHolder;
import com.brilara.mtgwishlist.lib.model.WishlistItem;
import com.brilara.mtgwishlist.lib.model.sql.CardListOpenHelper;
import com.brilara.mtgwishlist.lib.model.utils.log.LoggerMTGWishlist;
import com.brilara.tcgutils.exception.TCGWishlistException;
import com.brilara.tcgutils.model.utils.TCGFormatTypeUtils;
import com.brilara.utils.CompatibilityUtils;
import com.brilara.utils.JavaLangUtils;
import com.brilara.utils.io.IOUtils;
import com.brilara.utils.log.UtilsLogger;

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

import org.apache.commons.lang3.StringEscapeUtils;

/**
 * This class reads, inserts, and exports Card information in CSV format.
 */
public class CsvReaderInsertFile {
    /**
     * Resolved against the external storage root in getExportDir; every export path in this class
     * is built from that folder.
     */
    private static final String EXPORT_DIR = "mtgwishlist/";
    private static final String DEFAULT_EXPORT_ZIP_FILE = "mtgwishlist.zip";
    /**
     * The %s receives the date that getExportFileForDate formats as yyyy_MM_dd, giving
     * mtgwishlist- followed by that date and then .zip; getAccountNameForExport later reads
     * whatever lies between the first dash and .zip.
     */
    private static final String EXPORT_ZIP_FILE_TEMPLATE = "mtgwishlist-%s.zip";
    /**
     * Appended to the entry name in writeCards and cut off again by getPackageName, so an entry
     * written as name plus .csv reads back as name.
     */
    private static final String CSV_SUFFIX = ".csv";
    /**
     * Tag for the UtilsLogger warnings raised by the card import.
     */
    private static final String TAG = CsvReaderInsertFile.class.getName();
    
    /**
     * Specifies the field positions when importing expansion sets from a CSV file.
     */
    public interface ExpansionSetInsertFieldPosition {
        /**
         * Indexes 0 to 18 are each used once, so a set row needs 19 fields for every bind in
         * executeInsertExpansionSetsFromCSV to succeed, while getExpansionSetFromCsvRow reads only
         * up to SET_ORDER at 13 and so needs 14.
         */
        int BB_DESC = 2;
        int EXPANSION_NAME_DE = 8;
        int EXPANSION_NAME_EN = 7;
        int EXPANSION_NAME_ES = 11;
        int EXPANSION_NAME_FR = 9;
        int EXPANSION_NAME_IT = 10;
        int EXPANSION_NAME_JA = 15;
        int EXPANSION_NAME_KO = 16;
        int EXPANSION_NAME_PT = 12;
        int EXPANSION_NAME_RU = 14;
        int EXPANSION_NAME_ZH = 17;
        int EXPANSION_NAME_ZHTW = 18;
        int MKM_CODE = 5;
        int MOTL_CODE = 6;
        int MWS = 0;
        int NEW_CODE = 1;
        int SET_ORDER = 13;
        int TCGP_DESC = 3;
        int WIZARDS_IMAGE = 4;
    }
    
    /**
     * Specifies the field positions when importing from a CSV file of all cards and langs.
     */
    public interface CardHolderFullInsertFieldPosition {
    	/**
    	 * Indexes 0 to 8 are the core fields, so a row carrying them and the artist has 9 fields;
    	 * the translated names, card number and multiverse id at 9 to 20 make up the 21-field
    	 * ALL_LANGS_INSERT_SIZE row.
    	 */
    	int CARD_NAME = 0;
        int EXPANSION_SET = 1;
        int RARITY = 2;
        int COLOR = 3;
        int COST = 4;
        int PT = 5;
        int TYPE = 6;
        int TEXT = 7;
        int ARTIST = 8;
        /**
         * Shares index 3 with COLOR: in a 4-field reprint row the fourth field is the artist,
         * while in longer rows it is the color.
         */
        int REPRINT_ARTIST = 3;
        
        /**
         * Size of a reprint row: card name, expansion set, rarity and artist
         */
        public static final int REPRINT_INSERT_SIZE = 4;
        

        /**
         * This is the full CSV import size, including the translated names
         */
        public static final int ALL_LANGS_INSERT_SIZE = 21;

    	/**
    	 * These language indexes differ from the expansion set layout, for example KO is 14 here
    	 * but 16 there, so the two interfaces can't be swapped for each other.
    	 */
    	public static final int CARD_NAME_DE = 9;
    	public static final int CARD_NAME_ES = 10;
    	public static final int CARD_NAME_FR = 11;
    	public static final int CARD_NAME_IT = 12;
    	public static final int CARD_NAME_JA = 13;
		public static final int CARD_NAME_KO = 14;
    	public static final int CARD_NAME_PT = 15;
    	public static final int CARD_NAME_RU = 16;
    	public static final int CARD_NAME_ZH = 17;
    	public static final int CARD_NAME_ZHT = 18;
    	public static final int CARD_NUMBER = 19;
    	public static final int MULTIVERSE_ID = 20;
    	
    }
    
    /**
     * Gets the export directory, this path does not have a trailing slash, be
     * carefull
     */
    public static String getExportDirPath() {
        return getExportDir().getAbsolutePath();
    }

    /**
     * Gets the export directory on the external storage
     */
    public static File getExportDir() {
        // A new File is built on each call from Environment.getExternalStorageDirectory(); nothing
        // in this class creates the folder.
        return new File(Environment.getExternalStorageDirectory(), EXPORT_DIR);
    }

    /**
     * Gets the default export file
     */
    public static File getDefaultExportFile() {
        return new File(getExportDir(), DEFAULT_EXPORT_ZIP_FILE);
    }
    
    /**
     * Get the export file with the specified date in the title
     * 
     * @param dateFilenameInMillis
     * @return
     */
    public static File getExportFileForDate(long dateFilenameInMillis) {
        String fileName;
        // Zero or a negative time falls back to the default name, so no date-stamped name is built
        // from an unset time.
        if (dateFilenameInMillis > 0) {
            // The date is formatted with the application context from MTGWishlist rather than one
            // passed in, so a positive time becomes mtgwishlist- plus its yyyy_MM_dd form plus
            // .zip.
            fileName = String.format(EXPORT_ZIP_FILE_TEMPLATE,
                    TCGFormatTypeUtils.getFormattedDate("yyyy_MM_dd",
                            dateFilenameInMillis, MTGWishlist.getAppContext()));
        } else {
            fileName = getDefaultExportFile().getName();
        }
        return new File(getExportDir(), fileName);
    }

    /**
     * Gets the default export file
     */
    public static File getExportFile() {
        // Returns the same path as getDefaultExportFile.
        return new File(getExportDir(), DEFAULT_EXPORT_ZIP_FILE);
    }    
    
    /**
     * Parses a special export file name and tries to obtain the 
     * account name we were using at the time.
     */
	public static String getAccountNameForExport(String fileNameWithExtension) {
		String account = null;
		// Example: mtgwishlist-work.zip has its first dash at 11 and .zip at 16, so substring(12,
		// 16) gives work; a date-stamped export yields its date text instead, and a name lacking
		// either marker gives null.
		int firstDash = fileNameWithExtension.indexOf('-');
		int lastDot = fileNameWithExtension.indexOf(".zip");
		// Both searches take the first match; if .zip occurs before the first dash, as in a.zip-b,
		// substring gets a start past its end and throws StringIndexOutOfBoundsException, and
		// x-.zip gives an empty string.
		if (firstDash != -1 && lastDot != -1) {
			account = fileNameWithExtension.substring((firstDash + 1), lastDot);
		}
		return account;
	}
    
	/**
	 * The context is not kept, so instances hold no state and the synchronized methods only make
	 * calls on the same instance run one at a time.
	 */
	public CsvReaderInsertFile(Context context) {}
    
    /**
     * Takes a list of cards and writes them as a CSV entry with the specified name
     * to the zip stream
     * 
     * @param fileName
     * @throws IOException
     */
    public void writeCards(String fileName, List<WishlistItem> cards, ZipOutputStream mZipOut) throws IOException {
        // The entry is opened before the writer wraps the stream, so all the CSV text below lands
        // inside it.
        mZipOut.putNextEntry(new ZipEntry(fileName + CSV_SUFFIX));
        CSVWriter csvWriter = new CSVWriter(new OutputStreamWriter(mZipOut));
        
        // The header is the column list without the id; isValidFile checks imported entries
        // against the same list, so the two stay matched only while this row layout follows it.
        String[] NO_ID_ARR = CardListOpenHelper.getAllColumnsWithoutId();
        csvWriter.writeNext(NO_ID_ARR);
        
        // The array is sized from the header and reused for every card, since writeNext writes
        // each row before the next card overwrites it. The assignments below fill 69 slots by
        // position, so a header shorter than 69 names makes the loop throw
        // ArrayIndexOutOfBoundsException, and any slots past 69 stay null.
        String[] exportArray = new String[NO_ID_ARR.length];
        for (WishlistItem card : cards) {
        	int i = 0;
        	exportArray[i++] = card.getCardName();
        	// Enum names are written for rarity here and for condition further down; a null in
        	// either throws NullPointerException out of this method partway through the entry.
        	exportArray[i++] = card.getRarity().name();
        	exportArray[i++] = Integer.toString(card.getQty());
        	exportArray[i++] = Double.toString(card.getValue());
        	exportArray[i++] = card.getNotes();
        	exportArray[i++] = card.getExpansion();
        	// Columns this export does not carry are written as 0, so the fields after them keep
        	// their positions under the header.
        	exportArray[i++] = Integer.toString(0);
        	exportArray[i++] = Integer.toString(0);
        	exportArray[i++] = Integer.toString(0);
        	exportArray[i++] = Integer.toString(0);
        	exportArray[i++] = Double.toString(card.getTcgpLowPrice());
        	exportArray[i++] = Double.toString(card.getTcgpAvgPrice());
        	exportArray[i++] = Double.toString(card.getTcgpHighPrice());
        	exportArray[i++] = Integer.toString(card.getTcgpId());
        	exportArray[i++] = card.getTcgpLink();
        	exportArray[i++] = Double.toString(card.getMkmLowPrice());
        	exportArray[i++] = Double.toString(card.getMkmEstimatedPrice());
        	exportArray[i++] = Double.toString(card.getMkmLowFoilPrice());
        	exportArray[i++] = Double.toString(card.getMkmEstimatedFoilPrice());
        	exportArray[i++] = Boolean.toString(card.isFoil());
        	exportArray[i++] = Integer.toString(0);
        	exportArray[i++] = Integer.toString(0);
        	exportArray[i++] = Integer.toString(0);
        	exportArray[i++] = Integer.toString(0);
        	exportArray[i++] = Integer.toString(0);
        	exportArray[i++] = Integer.toString(0);
        	exportArray[i++] = card.getCondition().name();
        	exportArray[i++] = Boolean.toString(card.isSigned());
        	exportArray[i++] = Boolean.toString(card.isAltered());
        	// The insertion date goes out as the raw long value.
        	exportArray[i++] = Long.toString(card.getInsertionDate());
        	exportArray[i++] = card.getCardNameDe();
        	exportArray[i++] = card.getCardNameEs();
        	exportArray[i++] = card.getCardNameFr();
        	exportArray[i++] = card.getCardNameIt();
        	exportArray[i++] = card.getCardNameJa();
        	exportArray[i++] = card.getCardNamePt();
        	exportArray[i++] = card.getCardNameRu();
        	exportArray[i++] = card.getCardNameZh();
        	exportArray[i++] = card.getCardImageLink();
        	exportArray[i++] = Integer.toString(0);
        	exportArray[i++] = Integer.toString(0);
        	exportArray[i++] = Integer.toString(0);
        	exportArray[i++] = Integer.toString(0);
        	exportArray[i++] = Integer.toString(0);
        	exportArray[i++] = Integer.toString(0);
        	exportArray[i++] = Integer.toString(0);
        	exportArray[i++] = Integer.toString(0);
        	exportArray[i++] = Integer.toString(0);
        	exportArray[i++] = Integer.toString(0);
        	exportArray[i++] = card.getChfNormalLink();
        	exportArray[i++] = Double.toString(card.getChfNormalCheapPrice());
        	exportArray[i++] = card.getChfNormalCheapCondition();
        	exportArray[i++] = Double.toString(card.getChfNormalExpensivePrice());
        	exportArray[i++] = card.getChfNormalExpensiveCondition();
        	exportArray[i++] = card.getChfFoilLink();
        	exportArray[i++] = Double.toString(card.getChfFoilCheapPrice());
        	exportArray[i++] = card.getChfFoilCheapCondition();
        	exportArray[i++] = Double.toString(card.getChfFoilExpensivePrice());
        	exportArray[i++] = card.getChfFoilExpensiveCondition();
        	exportArray[i++] = Integer.toString(0);
        	exportArray[i++] = Integer.toString(0);
        	exportArray[i++] = Integer.toString(0);
        	exportArray[i++] = Integer.toString(0);
        	exportArray[i++] = Integer.toString(0);
        	exportArray[i++] = Integer.toString(0);
        	exportArray[i++] = Integer.toString(0);
        	exportArray[i++] = Integer.toString(0);
        	exportArray[i++] = Integer.toString(0);
        	exportArray[i++] = Integer.toString(0);
        	csvWriter.writeNext(exportArray);
        }
        // Flushing pushes the buffered text through OutputStreamWriter into the zip entry before
        // the writer is closed.
        csvWriter.flush();
        IOUtils.closeSilently(csvWriter);
    }
	
    /**
     * Parses the zip file and returns the names of the valid entries in the file.
     * 
     * @param zipFileName
     * @return
     * @throws TCGWishlistException
     */
    public static List<String> getImportFileNamesFromZip(String justAccountName, List<String> allAccountNames, String zipFileName) throws TCGWishlistException {
    	// A zip path that does not exist yields an empty list rather than an error.
    	List<String> fileList = new ArrayList<String>();
    	try {
	    	if (new File(zipFileName).exists()) {
			    ZipFile zipFile = new ZipFile(zipFileName);
			    Enumeration<? extends ZipEntry> entries = zipFile.entries();
			    while(entries.hasMoreElements()) {
			        ZipEntry entry = (ZipEntry)entries.nextElement();
			        // Each entry's own stream goes to isValidFile, which reads only its first row;
			        // justAccountName is passed along unchanged.
			        if (isValidFile(justAccountName, zipFile.getInputStream(entry), allAccountNames)) {
				        fileList.add(entry.getName());
			        }
			    }
		    }
    	} catch (IOException ioe) {
    		// A read failure throws away any names already collected and returns an empty list,
    		// while a TCGWishlistException from isValidFile is not caught here and reaches the
    		// caller.
    		LoggerMTGWishlist.warning("Error reading zip file: " + ioe.getMessage());
        	fileList = new ArrayList<String>();
    	}
	    return fileList;
    }
    
    
    /**
     * Reads the first line and compares it with the expected header.
     * Every file is valid when no account names are given.
     * 
     * @param inStream
     * @return
     * @throws TCGWishlistException
     */
    private static boolean isValidFile(String justAccountName, InputStream inStream, List<String> allAccountNames) throws TCGWishlistException {
    	boolean isValidFile = false;
    	// With no account names the entry is accepted without being read, so even an entry that is
    	// not CSV is listed.
    	if (allAccountNames.isEmpty()) {
    		isValidFile = true;
    	} else {
	    	try (InputStreamReader streamReader = new InputStreamReader(inStream);
	    			CSVReader reader = new CSVReader(streamReader)) {
	    		String[] nextLine = reader.readNext();
	    		// An entry with no rows at all stays invalid.
	    		if (nextLine != null) {
	    			String[] validHeader = CardListOpenHelper.getAllColumnsWithoutId();
	    			// Worked case with an expected list of N names: a header of N matching names
	    			// passes and N+1 names fails at once. N-1 matching names also passes, because
	    			// index N-1 is never compared, while N-2 names fails when i reaches N-2.
	    			boolean validCsv = true;
	    			// The header must be no longer than the expected column list; each of the
	    			// first length-1 expected names is compared by position, and a header with
	    			// fewer columns than that is judged invalid.
	    			if (validHeader.length >= nextLine.length) {
	    				// since this was made without an ID, we don't need to compare it
		    			for (int i = 0; i < (validHeader.length - 1); i++) {
		    				// Any mismatch stops the comparison; validCsv is then assigned to
		    				// isValidFile.
		    				if (i >= nextLine.length || !validHeader[i].equals(nextLine[i])) {
		    					validCsv = false;
		    					break;
		    				}
		    			}
	    			} else {
	    				validCsv = false;
	    			}
	    			isValidFile = validCsv;
	    		}
	    	} catch (IOException | CsvValidationException ioe) {
	    		// Read and parse failures become TCGWishlistException, which
	    		// getImportFileNamesFromZip passes on to its caller.
	    		throw new TCGWishlistException(ioe);
	    	}
    	}
    	
    	return isValidFile;
    }
    
    /**
     * Takes a file name, parses out the part before the .csv and assumes that
     * is the package name for the list
     * 
     * @param name
     * @return
     */
    public static String getPackageName(String name) {
        // Keeps the text before the first .csv, so team.csv gives team and a.csv.bak gives a,
        // while a name without .csv gives null.
        int lastIndex = name.indexOf(".csv");
        if (lastIndex == -1) {
            return null;
        }
        return name.substring(0, lastIndex);
    }
    
    /**
     * Inserts into the DB the cards of a '~' separated file with 1 row per card.
     * Do NOT clear the DB for them, it might be a combination.
     * 
     * @return the number of lines read
     * @throws TCGWishlistException
     */
    synchronized public int executeInsertFullCardsFromCSV(InputStream is, final SQLiteDatabase db) throws TCGWishlistException {
        LoggerMTGWishlist.debug("Import reading items");
		// Counts every row processed, including rows whose insert failed, and is returned even
		// when an exception stops the loop early.
		int lineNumber = 0;
    	if (db != null) {
    		// No transaction is begun here, and this method does not undo rows it has already
    		// inserted when a later row fails.
    		DatabaseUtils.InsertHelper ih = new DatabaseUtils.InsertHelper(db, "all_cards");
    		// Quote and escape characters are set to NUL so that quotes and backslashes in card
    		// text are kept as written and only ~ splits fields; the unescapeJava calls below
    		// depend on those backslashes surviving the parse.
    		CSVParser parser = new CSVParserBuilder().withSeparator('~').withQuoteChar('\0').withEscapeChar('\0').build();
    		String[] nextLine = null;
	    	try {
		    	try (InputStreamReader streamReader = new InputStreamReader(is);
		    			CSVReader reader = new CSVReaderBuilder(streamReader).withCSVParser(parser).build()) {
			        
			       // Get a pointer to the columns in the table
                    final int ARTIST_POS = ih.getColumnIndex("ARTIST");
                    // These are InsertHelper bind positions found by column name once per import,
                    // unrelated to the CSV field positions in CardHolderFullInsertFieldPosition.
                    final int CARD_NAME_POS = ih.getColumnIndex("CARD_NAME");
                    final int EXPANSION_SET_POS = ih.getColumnIndex("EXPANSION_SET");
                    final int COLOR_POS = ih.getColumnIndex("COLOR");
                    final int COST_POS = ih.getColumnIndex("COST");
                    final int PT_POS = ih.getColumnIndex("PT");
                    final int RARITY_POS = ih.getColumnIndex("RARITY");
                    final int TEXT_POS = ih.getColumnIndex("TEXT");
                    final int TYPE_POS = ih.getColumnIndex("TYPE");
                    
                    final int CARD_NAME_DE_POS = ih.getColumnIndex("CARD_NAME_DE");
                    final int CARD_NAME_ES_POS = ih.getColumnIndex("CARD_NAME_ES");
                    final int CARD_NAME_FR_POS = ih.getColumnIndex("CARD_NAME_FR");
                    final int CARD_NAME_IT_POS = ih.getColumnIndex("CARD_NAME_IT");
                    final int CARD_NAME_JA_POS = ih.getColumnIndex("CARD_NAME_JA");
                    final int CARD_NAME_KO_POS = ih.getColumnIndex("CARD_NAME_KO");
                    final int CARD_NAME_PT_POS = ih.getColumnIndex("CARD_NAME_PT");
                    final int CARD_NAME_RU_POS = ih.getColumnIndex("CARD_NAME_RU");
                    final int CARD_NAME_ZH_POS = ih.getColumnIndex("CARD_NAME_ZH");
                    final int CARD_NAME_ZHT_POS = ih.getColumnIndex("CARD_NAME_ZHT");
                    final int CARD_NUMBER_POS = ih.getColumnIndex("CARD_NUMBER");
                    final int MULTIVERSE_ID_POS = ih.getColumnIndex("MULTIVERSE_ID");
			        
			        long checkInsertId;
			        
			        //lopp throug all elements in the csv file 
			        while ((nextLine = reader.readNext()) != null) {
			        	
			        	//create a row for insertion
			        	ih.prepareForInsert();

						//bind all values
		                ih.bind(CARD_NAME_POS, JavaLangUtils.nvl(nextLine[CardHolderFullInsertFieldPosition.CARD_NAME], "").trim());
		                // Unlike the card name above, which is made null-safe and trimmed, the set
		                // and rarity are bound exactly as parsed.
		                ih.bind(EXPANSION_SET_POS, nextLine[CardHolderFullInsertFieldPosition.EXPANSION_SET]);
		                ih.bind(RARITY_POS, nextLine[CardHolderFullInsertFieldPosition.RARITY]);
		                
		                // Row length picks the layout: 4 is a reprint row, 21 adds the
		                // translations, and any other length binds the core fields plus the artist
		                // if present. Any other row with fewer than 8 fields throws
		                // ArrayIndexOutOfBoundsException at its first missing index, which the
		                // outer catch logs and which ends the whole import.
		                int insertSize = nextLine.length;
		                if (insertSize == CardHolderFullInsertFieldPosition.REPRINT_INSERT_SIZE) {
		                	// It doesn't have an artist, try to use the reprint instead
		                	ih.bind(ARTIST_POS, nextLine[CardHolderFullInsertFieldPosition.REPRINT_ARTIST]);
		                } else {
			                // Translations are bound only for rows of exactly 21 fields; rows of 9
			                // to 20 fields, or of more than 21, get the core fields and the artist
			                // only.
			                if (insertSize == CardHolderFullInsertFieldPosition.ALL_LANGS_INSERT_SIZE) {
			                	ih.bind(CARD_NAME_DE_POS, nextLine[CardHolderFullInsertFieldPosition.CARD_NAME_DE]);
			                	ih.bind(CARD_NAME_ES_POS, nextLine[CardHolderFullInsertFieldPosition.CARD_NAME_ES]);
			                	ih.bind(CARD_NAME_FR_POS, nextLine[CardHolderFullInsertFieldPosition.CARD_NAME_FR]);
			                	ih.bind(CARD_NAME_IT_POS, nextLine[CardHolderFullInsertFieldPosition.CARD_NAME_IT]);
			                	// Japanese, Korean and both Chinese names go through unescapeJava,
			                	// so backslash-u escapes in the file become the actual characters;
			                	// the other languages are stored as read.
			                	ih.bind(CARD_NAME_JA_POS, StringEscapeUtils.unescapeJava(nextLine[CardHolderFullInsertFieldPosition.CARD_NAME_JA]));
			                	ih.bind(CARD_NAME_KO_POS, StringEscapeUtils.unescapeJava(nextLine[CardHolderFullInsertFieldPosition.CARD_NAME_KO]));
			                	ih.bind(CARD_NAME_PT_POS, nextLine[CardHolderFullInsertFieldPosition.CARD_NAME_PT]);
			                	ih.bind(CARD_NAME_RU_POS, nextLine[CardHolderFullInsertFieldPosition.CARD_NAME_RU]);
			                	ih.bind(CARD_NAME_ZH_POS, StringEscapeUtils.unescapeJava(nextLine[CardHolderFullInsertFieldPosition.CARD_NAME_ZH]));
			                	ih.bind(CARD_NAME_ZHT_POS, StringEscapeUtils.unescapeJava(nextLine[CardHolderFullInsertFieldPosition.CARD_NAME_ZHT]));
			                	ih.bind(CARD_NUMBER_POS, nextLine[CardHolderFullInsertFieldPosition.CARD_NUMBER]);
			                	ih.bind(MULTIVERSE_ID_POS, nextLine[CardHolderFullInsertFieldPosition.MULTIVERSE_ID]);
			                }
			                
			                ih.bind(COLOR_POS, nextLine[CardHolderFullInsertFieldPosition.COLOR]);
			                ih.bind(COST_POS, nextLine[CardHolderFullInsertFieldPosition.COST]);
			                ih.bind(PT_POS, nextLine[CardHolderFullInsertFieldPosition.PT]);
			                ih.bind(TYPE_POS, nextLine[CardHolderFullInsertFieldPosition.TYPE]);
			                ih.bind(TEXT_POS, nextLine[CardHolderFullInsertFieldPosition.TEXT]);
			                
			    			// An 8-field row has no index 8, so it is inserted without an artist
			    			// and a warning is logged, and it still counts as a line.
			    			if (insertSize <= CardHolderFullInsertFieldPosition.ARTIST) {                		
			                	UtilsLogger.warning(TAG, "executeInsertFullCardsFromCSV Error on line " + lineNumber + " array (missing artist): " + Arrays.toString(nextLine));
			                } else {
			                	ih.bind(ARTIST_POS, nextLine[CardHolderFullInsertFieldPosition.ARTIST]);
			                }
		                }
		    			
		                // Need to find out how to tell if there was an error
						checkInsertId = ih.execute();
		                // InsertHelper.execute returns -1 when the insert fails, so that row is
		                // only logged and the loop goes on to the next one.
		                if (checkInsertId <= 0) {
		                	UtilsLogger.warning(TAG, "executeInsertFullCardsFromCSV Error on line " + lineNumber + " array: " + Arrays.toString(nextLine));
		                }
		                lineNumber++;
			        }
		    	} catch (Exception ex) {
		    		// An exception from any row ends the loop; rows inserted so far remain,
		    		// lineNumber tells how many were processed, and nothing is rethrown even
		    		// though the method declares TCGWishlistException.
		    		LoggerMTGWishlist.debug("Error on line " + lineNumber + " array: " + Arrays.toString(nextLine), ex);
		    	} catch (Error err) {
		    		// Errors are logged without their stack trace and are also not rethrown.
		    		LoggerMTGWishlist.debug("Error on line " + lineNumber + " array: " + Arrays.toString(nextLine));
		    		LoggerMTGWishlist.debug("Error on line " + lineNumber + " " + err.getClass().getName());
		    	}
    		} finally {
    			// Runs on every path and releases the helper's compiled statements.
    			IOUtils.closeSilently(ih);
	    	}
    	}
    	
    	// A null db skips all work and returns 0.
    	return lineNumber;
    }    
    	
    /**
     * Updates the artist of the cards listed in a '~' separated file, using
     * only the rows with card name, expansion set, rarity and artist.
     * 
     * @return the number of updated rows
     * @throws TCGWishlistException
     */
    synchronized public int executeUpdateArtistCardsFromCSV(InputStream is, final SQLiteDatabase db) throws TCGWishlistException {
        LoggerMTGWishlist.debug("Import reading items");
        // Counts the rows that executeUpdateDelete reports as changed, not the lines read.
        int numRows = 0;
    	if (db != null) {
    		String[] nextLine = null;
			CSVParser parser = new CSVParserBuilder().withSeparator('~').withQuoteChar('\0').withEscapeChar('\0').build();
			try (InputStreamReader streamReader = new InputStreamReader(is);
					CSVReader reader = new CSVReaderBuilder(streamReader).withCSVParser(parser).build()) {
			    // The placeholders are bound in SQL order: 1 is the new artist, 2 the card name
			    // and 3 the expansion set, and every stored row with that name and set gets the
			    // artist.
			    String templateStatement = String.format("update %s set %s where %s", 
			    		"all_cards", 
			    		"ARTIST= ?", 
				        		"CARD_NAME= ? AND EXPANSION_SET= ?");
		        SQLiteStatement statement = db.compileStatement(templateStatement);

			    // All updates run in one transaction that is marked successful only after the last
			    // row, so an exception anywhere makes endTransaction roll back every update from
			    // this file.
			    db.beginTransaction();
			    try {
			        //lopp throug all elements in the csv file 
					while ((nextLine = reader.readNext()) != null) {
						// Only 4-field reprint rows are used; all other rows are skipped and not
						// counted.
						if (nextLine.length == CardHolderFullInsertFieldPosition.REPRINT_INSERT_SIZE) {
							statement.bindString(1, nextLine[CardHolderFullInsertFieldPosition.REPRINT_ARTIST]);
							statement.bindString(2, nextLine[CardHolderFullInsertFieldPosition.CARD_NAME]);
							statement.bindString(3, nextLine[CardHolderFullInsertFieldPosition.EXPANSION_SET]);
							// When executeUpdateDelete is not available the update still runs
							// through execute, but no count comes back, so the method then returns
							// 0.
							if (CompatibilityUtils.isUpdateOrDeleteAvailable()) {
								numRows += statement.executeUpdateDelete();
							} else {
								statement.execute();
							}
						}
					}
			    	db.setTransactionSuccessful();
			    } finally {
			    	db.endTransaction();
			    }
	    	} catch (Exception ex) {
	    		// Failures are logged and not rethrown, and the value numRows holds at that moment
	    		// is returned.
	    		LoggerMTGWishlist.debug("Error on line " + numRows + " array: " + Arrays.toString(nextLine), ex);
	    	} catch (Error err) {
	    		LoggerMTGWishlist.debug("Error on line " + numRows + " array: " + Arrays.toString(nextLine));
	    		LoggerMTGWishlist.debug("Error on line " + numRows + err.getClass().getName());
	    	}
    	}
    	
    	return numRows;
    }    
    
    /**
     * Inserts into the DB the expansion sets of a '~' separated file with 1 row per set.
     * Do NOT clear the DB for them, it might be a combination.
     * 
     * @return the number of lines read
     * @throws TCGWishlistException
     */
    synchronized public int executeInsertExpansionSetsFromCSV(InputStream is, final SQLiteDatabase db) throws TCGWishlistException {
        LoggerMTGWishlist.debug("Import reading items");
        // Counts rows executed, whether or not every field could be bound.
        int lineNumber = 0;
    	if (db != null) {
    		DatabaseUtils.InsertHelper ih = new DatabaseUtils.InsertHelper(db, "expansion_sets");
    		CSVParser parser = new CSVParserBuilder().withSeparator('~').withQuoteChar('\0').withEscapeChar('\0').build();
    		try (InputStreamReader streamReader = new InputStreamReader(is);
    				CSVReader reader = new CSVReaderBuilder(streamReader).withCSVParser(parser).build()) {
		        
		        // Column indexes are found by name in expansion_sets; the EXPANSION_NAME_ZH_TW
		        // column is fed from the field at EXPANSION_NAME_ZHTW.
		        final int BB_SHORT_POS = ih.getColumnIndex("BB_DESC");
		        final int EXPANSION_CODE_POS = ih.getColumnIndex("MKM_CODE");
		        final int EXPANSION_CODE_MTGP_POS = ih.getColumnIndex("MOTL_CODE");
		        final int EXPANSION_CODE_MWS_POS = ih.getColumnIndex("MWS");
		        final int EXPANSION_SET_DE_POS = ih.getColumnIndex("EXPANSION_NAME_DE");
		        final int EXPANSION_SET_EN_POS = ih.getColumnIndex("EXPANSION_NAME_EN");
		        final int EXPANSION_SET_ES_POS = ih.getColumnIndex("EXPANSION_NAME_ES");
		        final int EXPANSION_SET_FR_POS = ih.getColumnIndex("EXPANSION_NAME_FR");
		        final int EXPANSION_SET_IT_POS = ih.getColumnIndex("EXPANSION_NAME_IT");
		        final int EXPANSION_SET_PT_POS = ih.getColumnIndex("EXPANSION_NAME_PT");
		        final int EXPANSION_SET_RU_POS = ih.getColumnIndex("EXPANSION_NAME_RU");
		        final int EXPANSION_SET_JA_POS = ih.getColumnIndex("EXPANSION_NAME_JA");
		        final int EXPANSION_SET_KO_POS = ih.getColumnIndex("EXPANSION_NAME_KO");
		        final int EXPANSION_SET_ZH_POS = ih.getColumnIndex("EXPANSION_NAME_ZH");
		        final int EXPANSION_SET_ZH_TW_POS = ih.getColumnIndex("EXPANSION_NAME_ZH_TW");
		        final int NEW_CODE_POS = ih.getColumnIndex("NEW_CODE");
		        final int SET_ORDER_POS = ih.getColumnIndex("SET_ORDER");
		        final int TCGP_NAME_POS = ih.getColumnIndex("TCGP_DESC");
		        final int WIZARDS_IMAGE_POS = ih.getColumnIndex("WIZARDS_IMAGE");
		        
		        String[] nextLine;
		        //lopp throug all elements in the csv file 
		        while ((nextLine = reader.readNext()) != null) {
		        	// prepare a new row for insertion
		        	ih.prepareForInsert();
		        	// A short row throws at its first missing index in bind order, which is not
		        	// index order, and is logged; prepareForInsert has already cleared the
		        	// previous values, so the row is still executed below with only the fields
		        	// bound before the failure. For instance, an 8-field row binds BB_DESC from
		        	// index 2 and then fails reading EXPANSION_NAME_DE at 8.
		        	try {
		        		
		        		ih.bind(BB_SHORT_POS, nextLine[ExpansionSetInsertFieldPosition.BB_DESC]);
		        		ih.bind(EXPANSION_SET_DE_POS, nextLine[ExpansionSetInsertFieldPosition.EXPANSION_NAME_DE]);
		        		ih.bind(EXPANSION_SET_EN_POS, nextLine[ExpansionSetInsertFieldPosition.EXPANSION_NAME_EN]);
		        		ih.bind(EXPANSION_SET_ES_POS, nextLine[ExpansionSetInsertFieldPosition.EXPANSION_NAME_ES]);
		        		ih.bind(EXPANSION_SET_FR_POS, nextLine[ExpansionSetInsertFieldPosition.EXPANSION_NAME_FR]);
		        		ih.bind(EXPANSION_SET_IT_POS, nextLine[ExpansionSetInsertFieldPosition.EXPANSION_NAME_IT]);
		        		ih.bind(EXPANSION_SET_PT_POS, nextLine[ExpansionSetInsertFieldPosition.EXPANSION_NAME_PT]);
		        		ih.bind(EXPANSION_SET_RU_POS, nextLine[ExpansionSetInsertFieldPosition.EXPANSION_NAME_RU]);
		        		ih.bind(EXPANSION_SET_JA_POS, nextLine[ExpansionSetInsertFieldPosition.EXPANSION_NAME_JA]);
		        		ih.bind(EXPANSION_SET_KO_POS, nextLine[ExpansionSetInsertFieldPosition.EXPANSION_NAME_KO]);
		        		ih.bind(EXPANSION_SET_ZH_POS, nextLine[ExpansionSetInsertFieldPosition.EXPANSION_NAME_ZH]);
		        		ih.bind(EXPANSION_SET_ZH_TW_POS, nextLine[ExpansionSetInsertFieldPosition.EXPANSION_NAME_ZHTW]);
		        		ih.bind(EXPANSION_CODE_POS, nextLine[ExpansionSetInsertFieldPosition.MKM_CODE]);
		        		ih.bind(EXPANSION_CODE_MTGP_POS, nextLine[ExpansionSetInsertFieldPosition.MOTL_CODE]);
		        		ih.bind(EXPANSION_CODE_MWS_POS, nextLine[ExpansionSetInsertFieldPosition.MWS]);
		        		ih.bind(NEW_CODE_POS, nextLine[ExpansionSetInsertFieldPosition.NEW_CODE]);
		        		ih.bind(SET_ORDER_POS, nextLine[ExpansionSetInsertFieldPosition.SET_ORDER]);
		        		ih.bind(TCGP_NAME_POS, nextLine[ExpansionSetInsertFieldPosition.TCGP_DESC]);
	                    ih.bind(WIZARDS_IMAGE_POS, nextLine[ExpansionSetInsertFieldPosition.WIZARDS_IMAGE]);
		        		
		        	} catch (Exception ex) {
		        		LoggerMTGWishlist.debug("Error on line " + lineNumber + " array: " + Arrays.toString(nextLine), ex);
		        	}

	                // The row counts whatever execute returns.
	                ih.execute();
	                lineNumber++;
		        }
			} catch (FileNotFoundException e) {
				// Unlike the card import, read and parse failures here are rethrown as
				// TCGWishlistException and stop the import, and the finally block still closes the
				// helper.
				throw new TCGWishlistException(e);
			} catch (IOException e) {
				throw new TCGWishlistException(e);
			} catch (CsvValidationException e) {
				throw new TCGWishlistException(e);
			} finally {
				IOUtils.closeSilently(ih);
	    	}
    	}
    	
        return lineNumber;
    }    
    
    public static ExpansionSetHolder getExpansionSetFromCsvRow(String[] nextLine) {
    	// Builds a holder from one set row without touching the database; it reads indexes up to
    	// 13, so the row needs at least 14 fields.
    	ExpansionSetHolder holder = new ExpansionSetHolder();
    	
    	holder.setBbDescription(nextLine[ExpansionSetInsertFieldPosition.BB_DESC]);
    	holder.setNameEnglish(nextLine[ExpansionSetInsertFieldPosition.EXPANSION_NAME_EN]);
    	holder.setNewCode(nextLine[ExpansionSetInsertFieldPosition.NEW_CODE]);
    	holder.setMotlName(nextLine[ExpansionSetInsertFieldPosition.MOTL_CODE]);
    	holder.setTcgpDescription(nextLine[ExpansionSetInsertFieldPosition.TCGP_DESC]);
    	holder.setExpansionCode(nextLine[ExpansionSetInsertFieldPosition.MWS]);
    	// The English name fills both the English name and the expansion name, and the MWS field
    	// becomes the expansion code.
    	holder.setExpansionName(nextLine[ExpansionSetInsertFieldPosition.EXPANSION_NAME_EN]);
        holder.setMkmName(nextLine[ExpansionSetInsertFieldPosition.MKM_CODE]);
        holder.setWizardsImage(nextLine[ExpansionSetInsertFieldPosition.WIZARDS_IMAGE]);
        // Integer.valueOf throws NumberFormatException when the order field isn't a whole number,
        // and that exception reaches the caller.
        holder.setOrder(Integer.valueOf(nextLine[ExpansionSetInsertFieldPosition.SET_ORDER]));
    	
    	return holder;
    }
    
    public void executeInsertsFromAssetFile(String fileName) {
    }
    
    
    /**
     * Reads the package name from the file in the export directory
     * @return
     * @throws TCGWishlistException
     */
    public String readPackageName(String filename) throws TCGWishlistException {
    	try {
	    	// The file is opened under the export folder, and File(parent, child) adds the
	    	// separator the folder path lacks; a missing file throws FileNotFoundException, an
	    	// IOException, which is wrapped.
	    	FileInputStream inStream = new FileInputStream(new File(getExportDirPath(), filename));
		    return readPackageName(inStream);
		} catch (IOException ioe) {
			throw new TCGWishlistException(ioe);
		}
    }    
    
    /**
     * Gets the package name from the CSV file. The header row is skipped and
     * the name is taken from the first column of the last row.
     * @param inStream the stream pointing to the csv file
     * @return name
     * @throws TCGWishlistException
     */
    public String readPackageName(InputStream inStream) throws TCGWishlistException {
    	String name = null;
    	try {
			
	    	InputStreamReader streamReader = new InputStreamReader(inStream);
	    	CSVReader reader = new CSVReader(streamReader);
			// The first row is taken as the header and dropped; if the stream is empty the result
			// stays null.
			String[] nextLine = reader.readNext();
			if (nextLine != null) {
				// grab the package name
		        while ((nextLine = reader.readNext()) != null) {
		        	// Each later row overwrites name, so the first field of the last row wins: a
		        	// header followed by rows a and b gives b, and a file holding only a header
		        	// gives null.
		        	name = nextLine[0];
		        }
			}
		} catch (IOException ioe) {
			throw new TCGWishlistException(ioe);
		} catch (CsvValidationException e) {
			throw new TCGWishlistException(e);
		}
		
		return name;
    }
}
