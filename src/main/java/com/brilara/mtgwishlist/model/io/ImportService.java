/*
 * Runs card imports in the background as an IntentService: each intent is checked, in a fixed
 * order, for an MKM sells import, an MKM wants import, a DeckBox page, an MWS expansion set, a zip
 * archive and a single file, and the steps its extras ask for write WishlistItem rows through
 * WishlistCardsDataSource. The steps share per-intent state in instance fields (running card
 * count, error flag, last exception, user-facing message, file path and entry names), which
 * onHandleIntent resets first. Progress goes to one ongoing notification via sendNotification.
 * notifyImportFinished replaces it with a success or error notification once all steps end or one
 * throws.
 */
package com.brilara.mtgwishlist.model.io;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.brilara.exception.DeviceNotOnlineException;
import com.brilara.mtgwishlist.MTGWishlist;
import com.brilara.mtgwishlist.MainActivity;
import com.brilara.mtgwishlist.R;
import com.brilara.mtgwishlist.model.CardHolder;
import com.brilara.mtgwishlist.model.ImportExportMode;
import com.brilara.mtgwishlist.model.Language;
import com.brilara.mtgwishlist.model.Rarity;
import com.brilara.mtgwishlist.model.WishlistItem;
import com.brilara.mtgwishlist.model.sql.WishlistCardsDataSource;
import com.brilara.mtgwishlist.model.utils.ActivityUtils;
import com.brilara.mtgwishlist.model.utils.stores.DeckBox;
import com.brilara.mtgwishlist.model.utils.stores.MagicCardMarket;
import com.brilara.mtgwishlist.model.utils.stores.clients.MKMWishlistClient;
import com.brilara.tcgutils.exception.TCGWishlistException;
import com.brilara.tcgutils.mkm.api.Access;
import com.brilara.tcgutils.mkm.exception.InvalidURLExcepton;
import com.brilara.tcgutils.mkm.exception.MagicCardMarketMissingCredentials;
import com.brilara.tcgutils.mkm.impl.AccessImpl;
import com.brilara.tcgutils.mkm.utils.TCGWishlistPreferenceUtils;
import com.brilara.tcgutils.model.WishlistRow;
import com.brilara.utils.DateUtils;
import com.brilara.utils.PreferenceUtils;
import com.brilara.utils.TextUtils;
import com.brilara.utils.io.GoogleAnalyticsUtils;
import com.brilara.utils.io.IOUtils;
import com.brilara.utils.io.URLUtils;
import com.brilara.utils.log.UtilsLogger;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * IntentService runs onHandleIntent on one worker thread, one intent at a time, so only one import
 * at a time touches the shared fields below.
 */
public class ImportService extends IntentService {

	protected static final String TAG = ImportService.class.getName();

	/**
	 * Set by any step that fails; importFromFile and importFromZipFile return its negation, so it
	 * reflects every failure since the last reset in onHandleIntent.
	 */
	private boolean errors = false;
	/**
	 * Running total shown in the notifications; most steps add one per item, importMKMWants adds
	 * each item's quantity and importMKMSells replaces it with the count returned by
	 * MagicCardMarket.importUserList.
	 */
	private int countCards = 0;
	/**
	 * Last exception caught; its message becomes the error-notification text when errorMessage is
	 * empty.
	 */
	private Exception error;
	/**
	 * Localized text set only for offline, missing-credentials and invalid-URL failures; it takes
	 * precedence over error's message.
	 */
	private String errorMessage = "";
	private NotificationManager notificationManager;
	/**
	 * Path of the file to read, set by importZip for archives and by importFile for plain files.
	 */
	private String zipFilename;
	/**
	 * Entry names to import from the archive; also the fallback count in the success notification
	 * when no cards were counted.
	 */
	private List<String> fileNames;
	/**
	 * Shown as summary text of the finished notification; only importZip sets it.
	 */
	private String accountName;

//	MKM access keys, loaded from preferences when the intent asks for an MKM import.
	private String mkmAccessKey;
	private String mkmAccessSecretKey;

	/**
	 * Both ids are 2, so after notifyImportFinished cancels the progress notification the finished
	 * one is posted under the same id.
	 */
	public static final int NOTIFICATION_ID_PROGRESS = 2;
	public static final int NOTIFICATION_ID_FINISHED = 2;

	/**
	 * Extra holding the local target list id; onHandleIntent reads -1 when it is absent.
	 */
	public static final String WISHLIST_ROW_ID = "WISHLIST_ROW_ID";
	public static final String DECKBOX_ID = "DECKBOX_ID";
	public static final String ZIP_FILE_NAME = "zipFileName";
	public static final String FILE_NAMES = "fileNames";
	public static final String ACCOUNT_NAME = "accountName";
	public static final String EXPANSION_SET_MWS = "EXPANSION_SET_MWS";

	public ImportService() {
		super("MTGWishlist ImportService");
	}

	@Override
	public void onCreate() {
		super.onCreate();
		UtilsLogger.debug(TAG, "onCreate ImportService");

		// Obtained before any intent is handled, since every notify and cancel call goes through
		// it.
		notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		// Start empty so the credential checks in the MKM steps throw unless setMkmKeys loads
		// values.
		mkmAccessKey = "";
		mkmAccessSecretKey = "";
	}


	/**
	 * Returns null when the intent or its IMPORT_EXPORT_MODE extra is missing, blank or not an
	 * enum constant name; importZip and importFile then default to CSV.
	 */
	private ImportExportMode getImportExportMode(Intent intent) {
		ImportExportMode mode = null;
		if (intent != null) {
			String modeName = intent.getStringExtra("IMPORT_EXPORT_MODE");

			if (!TextUtils.isEmpty(modeName)){
				try { mode = ImportExportMode.valueOf(modeName); } catch (Exception ae) { UtilsLogger.debug(TAG, "Import error: " + ae.getMessage(), ae); }
			}
		}
		return mode;
	}

	@Override
    protected void onHandleIntent(Intent intent) {
		UtilsLogger.debug(TAG, "import service onStartCommand");
		// Reset shared state, since the same service instance can handle several intents in a row.
		errors = false;
		error = null;
		errorMessage = "";
		countCards = 0;
		fileNames = null;
		// -1 when the caller gave no target list; the MKM wants step ignores this id and uses
		// per-list ids.
		long wishlistRowId = intent.getLongExtra(WISHLIST_ROW_ID, -1L);
		boolean isOk = false;
        // Steps are chained with &&, so once one returns false the later ones are skipped; an
        // exception skips them too and leaves isOk false. Only importZip and importFile can return
        // false, through the errors flag.
        try {
//			+ Load the MKM access keys when the intent asks for an MKM import.
            setMkmKeys(intent);

//			MKM import sells or wants.
			isOk = importMKMSells(intent, wishlistRowId) &&
					importMKMWants(intent);

			// A step whose extra is absent returns true without doing anything, so the run goes on
			// to the next step.
			isOk = isOk && importDeckbox(intent, wishlistRowId);
			isOk = isOk && importExpansionSet(intent, wishlistRowId);
			isOk = isOk && importZip(intent, wishlistRowId);
			isOk = isOk && importFile(intent, wishlistRowId);

		} catch (DeviceNotOnlineException doe) {
			error = doe;
			errorMessage = MTGWishlist.getAppContext().getString(R.string.message_not_connected);
			errors = true;
			UtilsLogger.debug(TAG, "Error importing: " + doe.getMessage(), doe);
        } catch (MagicCardMarketMissingCredentials mmc) {
            error = mmc;
            errorMessage = MTGWishlist.getAppContext().getString(R.string.mkm_invalid_url_message);
            errors = true;
            UtilsLogger.debug(TAG, "Error importing: " + mmc.getMessage(), mmc);
        } catch (InvalidURLExcepton iue) {
			error = iue;
			errorMessage = MTGWishlist.getAppContext().getString(R.string.mkm_invalid_url_message);
			errors = true;
			UtilsLogger.debug(TAG, "Error importing: " + iue.getMessage(), iue);
		} catch (TCGWishlistException we) {
			error = we;
			errors = true;
			UtilsLogger.debug(TAG, "Error importing: " + we.getMessage(), we);
		} catch (IOException ioe) {
			error = ioe;
			errors = true;
			UtilsLogger.warning(TAG, "Error importing: " + ioe.getMessage(), ioe);
		} catch (Exception e) {
			error = e;
			errors = true;
			UtilsLogger.error(TAG, "Error importing: " + e.getMessage(), e);
		}

		// The refresh intent starts only after a fully successful run; a failure to start it is
		// logged and does not change the outcome.
		if (isOk) {
			try {
				ActivityUtils.startRefreshIntent(MTGWishlist.getAppContext());
			} catch (Exception e) {
				UtilsLogger.warning(TAG, "Error starting Refresh Intent: " + e.getMessage(), e);
			}
		}

		// Always runs, with isOk false after any caught exception.
		notifyImportFinished(isOk);
    }
	/**
	 * Adds every card of the MWS expansion named by EXPANSION_SET_MWS to the target list, each
	 * with the same foil, signed, altered, quantity and language options from the extras; it
	 * returns true in every case and does nothing when the extra is null or empty.
	 */
	private boolean importExpansionSet(Intent intent, long wishlistRowId) {
		boolean isOk = true;
		String expansion = intent.getStringExtra(EXPANSION_SET_MWS);
		UtilsLogger.debug(TAG, "importExpansionSet wishlistRowId: " + wishlistRowId);
		if (expansion != null && expansion.length() != 0) {
			GoogleAnalyticsUtils.trackEvent(MTGWishlist.getAppContext(), "input/output", "import", "expansion_set", null);

			boolean foil = intent.getBooleanExtra("FOIL", false);
			boolean signed = intent.getBooleanExtra("SIGNED", false);
			boolean altered = intent.getBooleanExtra("ALTERED", false);
			// QUANTITY defaults to 1 when absent.
			int qty = intent.getIntExtra("QUANTITY", 1);
			String languageStr = intent.getStringExtra("CARD_LANGUAGE");
			Language language = Language.EMPTY;
			// A missing extra (Enum.valueOf with a null name throws) or an unknown name leaves
			// Language.EMPTY.
			try { language = Language.valueOf(languageStr); } catch (Exception e) { UtilsLogger.debug(TAG, "Error setting language: " + e.getMessage()); }

			WishlistCardsDataSource dataSource = WishlistCardsDataSource.getInstance( false );
			List<CardHolder> cardHolderList = dataSource.getCardHolderListFromMWSExpansion( expansion );
			String message = getApplicationContext().getString( R.string.importing );

			for( CardHolder ch : cardHolderList ) {
				WishlistItem item = new WishlistItem( ch.getCardName() );
				item.setRarity( Rarity.getRarityFromCode( ch.getRarity() ) );
				item.setExpansion( ch.getExpansionSet() );
				item.setInsertionDate(DateUtils.getSysDate());
				item.setWishlistId( wishlistRowId );
				item.setFoil(foil);
				item.setSigned(signed);
				item.setAltered(altered);
				item.setQty(qty);
				item.setLanguage( language );

				// Each card is inserted as a new item through createWishlistItem, while the other
				// steps use insertOrUpdateWishlistItem.
				dataSource.createWishlistItem( item );
				countCards++;

				// Progress is refreshed every 30 cards, e.g. after cards 30, 60 and 90 of a
				// 100-card set.
				if (countCards % 30 == 0) {
					String tempMessage = message + ".\n" + MTGWishlist.getAppContext().getString(R.string.imported_cards, countCards);
					sendNotification( tempMessage );
				}
			}

			// + Increase count paid set imports
			PreferenceUtils.putPreferenceInt(this, "SHARED_PREF_NUM_PAID_SET_IMPORTS_TAG", PreferenceUtils.getPreferenceInt(this, "SHARED_PREF_NUM_PAID_SET_IMPORTS_TAG", 0) + 1);
		}
		return isOk;
	}

	/**
	 * Fetches a card list through DeckBox.getCardlistFromPage for the id in DECKBOX_ID and stores
	 * each item in the target list; blank or missing ids skip the step, and fetch errors propagate
	 * to onHandleIntent.
	 */
	private boolean importDeckbox(Intent intent, long wishlistRowId) throws TCGWishlistException, DeviceNotOnlineException, IOException {
		boolean isOk = true;
		String deckboxId = intent.getStringExtra(DECKBOX_ID);
		UtilsLogger.debug(TAG, "importDeckbox wishlistRowId: " + wishlistRowId);

		if (!TextUtils.isEmptyTrim( deckboxId )) {
			List<WishlistItem> resultList = DeckBox.getCardlistFromPage(deckboxId);

			String message = getApplicationContext().getString( R.string.importing ) + " " + wishlistRowId;

			if ( resultList.size() > 0 ) {
				WishlistCardsDataSource dataSource = WishlistCardsDataSource.getInstance( false );

				for( WishlistItem item : resultList ) {
					item.setWishlistId(wishlistRowId);
					UtilsLogger.debug(TAG, "ImportedItem Deckbox: " + item.getDescribedItem());
					dataSource.insertOrUpdateWishlistItem(item, false);

					// The check runs before the increment, so updates fire at counts 0, 30, 60 and
					// so on, before that item is counted.
					if (countCards % 30 == 0) {
						String tempMessage = message + ".\n" + MTGWishlist.getAppContext().getString(R.string.imported_cards, countCards);
						sendNotification(tempMessage);
					}
					countCards++;

				}
			}

			UtilsLogger.debug(TAG, "importDeckbox resultList: " + resultList.size());


		}

		return isOk;
	}

	/**
	 * Only acts when MKM_SELLS is true: it needs non-blank keys from setMkmKeys and a connection,
	 * then lets MagicCardMarket.importUserList fill the target list, passing this service and the
	 * progress message.
	 */
	private boolean importMKMSells(Intent intent, long wishlistRowId) throws TCGWishlistException, DeviceNotOnlineException, IOException, MagicCardMarketMissingCredentials, InvalidURLExcepton {
		boolean isOk = true;

		UtilsLogger.debug(TAG, "importMKM wishlistRowId: " + wishlistRowId);

		if (intent.getBooleanExtra("MKM_SELLS", false)) {
			// + Launch exception if missing credentials
			if ( TextUtils.isEmptyTrim(mkmAccessKey) || TextUtils.isEmptyTrim(mkmAccessSecretKey) )
				throw new MagicCardMarketMissingCredentials( MTGWishlist.getAppContext().getString(R.string.mkm_invalid_url_message) );

			// Keys are trimmed after the blank check, so whitespace around the stored keys does
			// not reach importUserList.
			mkmAccessKey = mkmAccessKey.trim();
			mkmAccessSecretKey = mkmAccessSecretKey.trim();

			GoogleAnalyticsUtils.trackEvent(MTGWishlist.getAppContext(), "input/output", "import", "MKM_SELLS", null);
			String message = getApplicationContext().getString( R.string.importing ) + " MKM Sells" ;
			sendNotification(message);

			if ( !URLUtils.isOnline(MTGWishlist.getAppContext()) ) {
				throw new DeviceNotOnlineException();
			}

			// Assignment, not addition: the count becomes the value importUserList returns.
			countCards = MagicCardMarket.importUserList( mkmAccessKey, mkmAccessSecretKey, wishlistRowId, this, message);
		}

		return isOk;
	}

	/**
	 * Only acts when MKM_WANTS is true: it reads every remote wishlist through MKMWishlistClient
	 * and copies its items into a local list matched or created by name, ignoring the
	 * WISHLIST_ROW_ID target.
	 */
	private boolean importMKMWants(Intent intent) throws TCGWishlistException, DeviceNotOnlineException, MagicCardMarketMissingCredentials, InvalidURLExcepton {
		boolean isOk = true;
		// With OVERWRITE true, each local list is emptied before its remote items are inserted.
		boolean overwrite = intent.getBooleanExtra("OVERWRITE", false);

		if (intent.getBooleanExtra("MKM_WANTS", false)) {
			// + Launch exception if missing credentials
			if ( TextUtils.isEmptyTrim(mkmAccessKey) || TextUtils.isEmptyTrim(mkmAccessSecretKey) )
				throw new MagicCardMarketMissingCredentials( MTGWishlist.getAppContext().getString(R.string.mkm_invalid_url_message) );

			if ( !URLUtils.isOnline(MTGWishlist.getAppContext()) ) {
				throw new DeviceNotOnlineException();
			}

			GoogleAnalyticsUtils.trackEvent(MTGWishlist.getAppContext(), "input/output", "import", "MKM_SELLS", null);

			// + Get MagicCardMarket client
			MKMWishlistClient client = new MKMWishlistClient(mkmAccessKey, mkmAccessSecretKey);

			// + Get the lists from the client
			List<WishlistRow> wishlists = client.getWishlists();
			WishlistCardsDataSource dataSource = WishlistCardsDataSource.getInstance(false);
			List<WishlistItem> items;

			String message = getApplicationContext().getString( R.string.importing ) + " MKM Wants" ;
			sendNotification(message);

			// + For each list, import its items with getWishlistItemsFromWishlistName()
			String listnameMsg = "";
			for ( WishlistRow row : wishlists ) {
				long rowId = row.getId();
				String rowName = row.getName();

				UtilsLogger.debug(TAG, "Mkm list: " + rowName + " - " + rowId);

				// + Create the list if it does not exist
				if (rowId <= 0L) {
					// A non-positive id from the client is treated as a list with no local
					// counterpart yet.
					UtilsLogger.debug(TAG, "Mkm list not exists: " + rowName);
					// + Free mode allows at most 4 lists
					if ( MTGWishlist.isFreeMode() && dataSource.getWishlistRows().size() >= 4 ) {
						UtilsLogger.debug(TAG, "Mkm List limit exceeded: " + dataSource.getWishlistRows().size());
						// + Tracking errors in import
						GoogleAnalyticsUtils.trackEvent(MTGWishlist.getAppContext(), "import", "list", "remove", null);
						// Example: in free mode with 4 local lists, a fifth remote list is
						// skipped, the limit message is kept in listnameMsg and the loop goes on
						// to the next list.
						sendNotification(message + "\n" + getString(R.string.dialogMaxCountListReached, 4, getString(R.string.app_name_upgraded)));
						listnameMsg = getString(R.string.dialogMaxCountListReached, 4, getString(R.string.app_name_upgraded));
						continue;
					} else {
						// + if user in premium mode or below the list limit, insert
						rowId = dataSource.insertWishlistRow( rowName );
					}
				}

				// Also false when insertWishlistRow gave a non-positive id, in which case the list
				// is only logged.
				if (rowId > 0L) {
					UtilsLogger.debug(TAG, "Mkm list exists: " + rowName);

					// + Delete elements of List if overwrite
					if ( overwrite ){
						dataSource.deleteWishlistItemsByTableId(rowId);
					}

					items = client.getWishlistItemsFromWishlistName(rowName);

					for(WishlistItem item : items) {
						item.setWishlistId(rowId);
						dataSource.insertOrUpdateWishlistItem(item, false);
						// Counts card copies, so an item with quantity 4 adds 4.
						countCards += item.getQty();
					}
				} else {
					UtilsLogger.debug(TAG, "Mkm list not exists: " + rowName);
				}

			}

			// A skipped list turns the whole run into a failure: the thrown exception carries the
			// count imported so far plus the limit message, which onHandleIntent's catch shows as
			// the error text.
			if (!TextUtils.isEmpty(listnameMsg)) {
				throw new TCGWishlistException(MTGWishlist.getAppContext().getString(R.string.imported_cards, countCards) + "\n" + listnameMsg);
			}
		}

		return isOk;
	}

	/**
	 * Handles ZIP_FILE_NAME when it ends in .zip: it stores the path, the FILE_NAMES entries and
	 * ACCOUNT_NAME in fields and returns importFromZipFile's result; otherwise it returns true.
	 */
	private boolean importZip(Intent intent, long wishlistRowId) {
		boolean isOk = true;

		String zip = intent.getStringExtra( ZIP_FILE_NAME );
		ImportExportMode mode = getImportExportMode(intent);

		if (mode == null) {
			mode = ImportExportMode.CSV;
		}
		UtilsLogger.debug(TAG, "importZip wishlistRowId: " + wishlistRowId + " zip: " + zip);

		// The extension check ignores letter case. importFile reads the same extra and rejects names
		// ending in "zip" after lower-casing, so a ".zip" path in any case is handled by only one of
		// the two.
		if (zip != null && zip.length() != 0 && zip.toLowerCase(Locale.US).endsWith(".zip")) {
			GoogleAnalyticsUtils.trackEvent(MTGWishlist.getAppContext(), "input/output", "import", "file", null);

			intent.getData();
			zipFilename = zip;
			UtilsLogger.debug(TAG, "Import zip file: " + zipFilename);

			// FILE_NAMES must be present here, as Arrays.asList needs a non-null array.
			fileNames = Arrays.asList(intent.getStringArrayExtra(FILE_NAMES));
			UtilsLogger.debug(TAG, "Import file names:: " + fileNames);

			accountName = intent.getStringExtra(ACCOUNT_NAME);
			UtilsLogger.debug(TAG, "Import account name:: " + accountName);

			isOk = importFromZipFile(wishlistRowId, mode);
		}

		return isOk;
	}

	/**
	 * Handles ZIP_FILE_NAME when it is non-empty and does not end in zip, reading it as one plain
	 * file; otherwise it returns true.
	 */
	private boolean importFile(Intent intent, long wishlistRowId) {
		boolean isOk = true;

		String extras = intent.getStringExtra( ZIP_FILE_NAME );
		ImportExportMode mode = getImportExportMode(intent);

		if (mode == null) {
			mode = ImportExportMode.CSV;
		}
		UtilsLogger.debug(TAG, "importFile wishlistRowId: " + wishlistRowId + " zip: " + extras);

		if (!TextUtils.isEmpty(extras) && !extras.toLowerCase(Locale.US).endsWith("zip")) {
			GoogleAnalyticsUtils.trackEvent(MTGWishlist.getAppContext(), "input/output", "import", "file", null);

			zipFilename = extras;
			UtilsLogger.debug(TAG, "Import zip file: " + zipFilename);
			isOk = importFromFile(wishlistRowId, mode);
		}

		return isOk;
	}



	/**
	 * Imports the cards of a single, not zipped file into the given list.
	 */
	private boolean importFromFile(long wishlistRowId, ImportExportMode mode) {
		UtilsLogger.debug(TAG, "Import");

		String message = getApplicationContext().getString( R.string.import_started );
		sendNotification(message);

		InputStreamReader isr = null;
		WishlistCardsDataSource dataSource = WishlistCardsDataSource.getInstance( false );
		try {
			// The file is decoded with the mode's encoding; the reader is closed in finally
			// whether parsing succeeded or not.
			isr = new InputStreamReader(new FileInputStream(zipFilename), mode.getEncoding());
			List<WishlistItem> items = importFromStreamReader(isr, mode);

			GoogleAnalyticsUtils.trackEvent(MTGWishlist.getAppContext(), "input/output", "import", Integer.toString(items.size()), null);
			if ( !items.isEmpty() ) {
				message = getApplicationContext().getString(R.string.importing);
				sendNotification(message);

				for(WishlistItem item: items) {
					item.setWishlistId(wishlistRowId);
					// true is passed here and in the zip path, while the DeckBox and MKM steps
					// pass false.
					dataSource.insertOrUpdateWishlistItem(item, true);

					countCards++;
					if (countCards % 30 == 0) {
						String tempMessage = message + ".\n" + MTGWishlist.getAppContext().getString(R.string.imported_cards, countCards);
						sendNotification(tempMessage);
					}
				}
			} else {
				UtilsLogger.debug(TAG, "Import Empty items");
			}
		} catch (FileNotFoundException fnfe) {
			// Failures are recorded in the shared fields instead of thrown, so onHandleIntent sees
			// them only through the false return.
			UtilsLogger.warning(TAG, "File not found: " + zipFilename + fnfe.getMessage(), fnfe);
			error = fnfe;
			errors = true;
		} catch (Exception e) {
			UtilsLogger.error(TAG, "Error importing file: " + e.getMessage(), e);
			error = e;
			errors = true;
		} finally {
			IOUtils.closeSilently(isr);
		}

		// This import_finished progress text is posted even after a failure; notifyImportFinished
		// replaces it afterwards.
		message = getResources().getString(R.string.app_name) + ": " + getApplicationContext().getString(R.string.import_finished);
		sendNotification(message);

		return (!errors);
	}

	/**
	 * Reads the archive as a stream and imports only entries whose names are in fileNames, all
	 * into the same list; other entries are skipped.
	 */
	private boolean importFromZipFile(long wishlistRowId, ImportExportMode mode) {
		UtilsLogger.debug(TAG, "Import");

		String message = getApplicationContext().getString( R.string.import_started );
		sendNotification(message);

		ZipInputStream zipStream = null;
		InputStreamReader isr = null;
		WishlistCardsDataSource dataSource = WishlistCardsDataSource.getInstance( false );
		try {
			UtilsLogger.debug(TAG, "Import trying to load file: " + zipFilename);
			zipStream = new ZipInputStream(new FileInputStream(zipFilename));
			ZipEntry entry = null;
			while ((entry = zipStream.getNextEntry()) != null) {
				String name = entry.getName();
				if (fileNames.contains(name)) {
					// The reader wraps zipStream, which yields only the current entry's bytes
					// until the next getNextEntry call; it is not closed per entry, because
					// closing an InputStreamReader closes the archive stream under it.
					isr = new InputStreamReader(zipStream, mode.getEncoding());
					List<WishlistItem> items = importFromStreamReader(isr, mode);
					GoogleAnalyticsUtils.trackEvent(MTGWishlist.getAppContext(), "input/output", "import", Integer.toString(items.size()), null);
					if ( !items.isEmpty() ) {
						message = getApplicationContext().getString(R.string.importing);
						sendNotification(message);

						for(WishlistItem item: items) {
							item.setWishlistId(wishlistRowId);
							dataSource.insertOrUpdateWishlistItem(item, true);

							countCards++;
							if (countCards % 30 == 0) {
								String tempMessage = message + ".\n" + MTGWishlist.getAppContext().getString(R.string.imported_cards, countCards);
								sendNotification(tempMessage);
							}
						}
					} else {
						UtilsLogger.debug(TAG, "Import Empty items");
					}
				}
			}
		} catch (Exception e) {
			// Any failure ends the loop, so later entries are not read.
			UtilsLogger.error(TAG, "Error importing stats: " + e.getMessage(), e);
			error = e;
			errors = true;
		} finally {
			IOUtils.closeSilently(isr);
			IOUtils.closeSilently(zipStream);
		}

		message = getResources().getString(R.string.app_name) + ": " + getApplicationContext().getString(R.string.import_finished);
		sendNotification(message);

		return (!errors);
	}

	/**
	 * Chooses the parser by mode: the four text formats go to ImportTextFile, every other mode to
	 * CsvReaderWriter. Exceptions are logged and not rethrown, so a parse failure returns an empty
	 * list and callers only log "Import Empty items".
	 */
	private List<WishlistItem> importFromStreamReader(InputStreamReader isr, ImportExportMode mode) throws TCGWishlistException  {
		List<WishlistItem> items = new LinkedList<>();
		ImportTextFile itf;

		try {
			switch (mode) {
			case MWS:
			case COCKATRICE_CARDS:
			case COCKATRICE_DECK:
			case MTGO:
				itf = new ImportTextFile(isr, mode);
				items = itf.readCards();
				break;
			default:
				CsvReaderWriter cardsReader = new CsvReaderWriter( this, mode );
				items = cardsReader.readCards(isr);
			}
		} catch(IOException ioe) {
			UtilsLogger.debug(TAG, "Error importing from stream reader IO: " + ioe.getMessage(), ioe);
		} catch(Exception e) {
			UtilsLogger.warning(TAG, "Error importing from stream reader " + e.getMessage(), e);
		}

		return items;
	}

	/**
	 * Replaces the progress notification with a final one that opens MainActivity; on success it
	 * shows the card count, on failure errorMessage or the exception's message. Errors while
	 * building or posting are only logged.
	 */
	private void notifyImportFinished(boolean ok) {
		try {
			//		cancel notification ongoing
			notificationManager.cancel(NOTIFICATION_ID_PROGRESS);

	        Intent startActivityIntent = new Intent( this, MainActivity.class );
	        startActivityIntent.setFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP );
	        PendingIntent intent = PendingIntent.getActivity(getApplicationContext(), 0, startActivityIntent, PendingIntent.FLAG_UPDATE_CURRENT );

	        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder( getApplicationContext());

	        mBuilder.setSmallIcon( R.drawable.ic_action_mtg_wishlist );
	        mBuilder.setContentIntent(intent);
	        mBuilder.setWhen(System.currentTimeMillis());
	        mBuilder.setDefaults(Notification.DEFAULT_ALL);
	        mBuilder.setAutoCancel(true);
	        mBuilder.setOngoing(false);

			if (ok) {
				String title =	getApplicationContext().getString( R.string.import_finished );
				// Example: a zip run that counted no cards but had 3 selected entries reports 3;
				// with neither, 0.
				String text =	getResources().getString(R.string.imported_cards, countCards > 0 ? countCards : (fileNames != null ? fileNames.size() : 0));
		        mBuilder.setContentTitle(title);
		    	mBuilder.setContentText(text);

		        NotificationCompat.BigTextStyle bigStyle = new NotificationCompat.BigTextStyle(mBuilder);
		        bigStyle.setBigContentTitle(title);
		    	bigStyle.bigText(text);
				bigStyle.setSummaryText(accountName);

		        mBuilder.setStyle(bigStyle);

			} else {
				String title = getApplicationContext().getString( R.string.import_error );
				// Every path reaching here with ok false has set error, either in onHandleIntent's
				// catches or alongside the errors flag.
				String text = TextUtils.isEmpty(errorMessage) ? error.getMessage() : errorMessage;

		        mBuilder.setContentTitle(title);
		    	mBuilder.setContentText(text);

		        NotificationCompat.BigTextStyle bigStyle = new NotificationCompat.BigTextStyle(mBuilder);
		        bigStyle.setBigContentTitle( title );
		    	bigStyle.bigText( text );
		    	bigStyle.setSummaryText(accountName);

		        mBuilder.setStyle(bigStyle);
			}

			try {
				notificationManager.notify(NOTIFICATION_ID_FINISHED, mBuilder.build());
			} catch (Exception e) {
				UtilsLogger.debug(TAG, "NotificationError: " + e.getMessage(), e);
			}
		} catch (Exception e) {
			UtilsLogger.error(TAG, "ImportError: " + e.getMessage(), e);
		}

	}
	/**
	 * Posts message under the default import_ title.
	 */
	public void sendNotification(String message) {
		sendNotification( null, message);
	}

	/**
	 * Posts or replaces the single ongoing progress notification; setDefaults(0) keeps these
	 * updates free of sound, vibration and lights, unlike the finished notification.
	 */
	public void sendNotification(String title, String message) {

		if (TextUtils.isEmpty(title)) {
    		title = getApplicationContext().getString( R.string.import_ );
    	}

        Intent startActivityIntent = new Intent( );
        PendingIntent intent = PendingIntent.getActivity(getApplicationContext(), 0, startActivityIntent, PendingIntent.FLAG_IMMUTABLE );

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder( getApplicationContext());
        mBuilder.setSmallIcon( R.drawable.ic_action_mtg_wishlist );

    	mBuilder.setContentTitle(title);
    	mBuilder.setContentText(message);

	    mBuilder.setContentIntent(intent);
	    mBuilder.setDefaults(0);
	    mBuilder.setAutoCancel(true);
    	mBuilder.setOngoing(true);

		notificationManager.notify(NOTIFICATION_ID_PROGRESS, mBuilder.build());

	}

	/**
	 * True when any extra key contains the text MKM, such as MKM_SELLS or MKM_WANTS, even if that
	 * extra's value is false.
	 */
	private boolean isMkm(Intent intent) {
		boolean isMkm = false;

		if (intent != null) {
			Bundle extras = intent.getExtras();

			if (extras != null) {
				Set<String> extrasKeys = extras.keySet();

				for (String key : extrasKeys) {
					if (key.contains("MKM")) {
						isMkm = true;
						break;
					}
				}
			}
		}

		return isMkm;
	}

	/**
	 * Loads the stored MKM key and secret into fields for the MKM steps, after calling
	 * Access.access with the key; any exception is logged and leaves the fields as they were.
	 */
	private void setMkmKeys(Intent intent) {
		// + Get MKM access keys if exist and keep them in the instance for onHandleIntent()
		if ( !isMkm(intent) ) {
			UtilsLogger.debug(TAG, "MKM Access keys: Import not MKM");
		} else {
			try {
				Context c = MTGWishlist.getAppContext();
				Access access = new AccessImpl(c);
				String accessKey = TCGWishlistPreferenceUtils.getMkmAccessKey(c);
				access.access(accessKey);

				mkmAccessKey = TCGWishlistPreferenceUtils.getMkmAccessKey(c);
				mkmAccessSecretKey = TCGWishlistPreferenceUtils.getMkmAccessSecret(c);
			} catch (Exception e) {
				UtilsLogger.warning(TAG, "Error getting MKM Access keys: " + e.getMessage(), e);
			}
		}
	}

}
