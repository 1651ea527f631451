/*
 * Runs card imports on the IntentService worker thread. For each intent it tries six import steps
 * in a fixed order: MKM sells, MKM wants, a Deckbox id, an MWS expansion set, a zip archive and a
 * single file. Each step whose extras are present writes wishlist items through
 * WishlistCardsDataSource. The steps share mutable fields (card count, error flag, exception,
 * message, file names, MKM keys); onHandleIntent resets them before the chain, and
 * notifyImportFinished reads them afterwards. Progress is posted with sendNotification and the
 * outcome under the same notification id, and a fully finished run also starts an app refresh.
 */
package com.brilara.mtgwishlist.lib.model.io;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.core.app.NotificationCompat;

import com.brilara.exception.DeviceNotOnlineException;
import com.brilara.mtgwishlist.lib.MTGWishlist;
import com.brilara.mtgwishlist.lib.MainActivity;
import com.brilara.mtgwishlist.lib.R;
import com.brilara.mtgwishlist.lib.model.CardHolder;
import com.brilara.mtgwishlist.lib.model.ImportExportMode;
import com.brilara.mtgwishlist.lib.model.Language;
import com.brilara.mtgwishlist.lib.model.Rarity;
import com.brilara.mtgwishlist.lib.model.WishlistItem;
import com.brilara.mtgwishlist.lib.model.sql.WishlistCardsDataSource;
import com.brilara.mtgwishlist.lib.model.utils.ActivityUtils;
import com.brilara.mtgwishlist.lib.model.utils.stores.DeckBox;
import com.brilara.mtgwishlist.lib.model.utils.stores.MagicCardMarket;
import com.brilara.mtgwishlist.lib.model.utils.stores.clients.MKMWishlistClient;
import com.brilara.tcgutils.exception.TCGWishlistException;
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
import com.brilara.utils.io.NotificationUtils;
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
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ImportService extends IntentService {

  /**
   * Both ids are 2, so the final notification from notifyImportFinished takes the slot the
   * progress notification used: it cancels the ongoing progress entry and then posts a dismissable
   * result in its place.
   */
  public static final int NOTIFICATION_ID_PROGRESS = 2;
  public static final int NOTIFICATION_ID_FINISHED = 2;
  protected static final String TAG = ImportService.class.getName();
  /**
   * Intent extra keys read by the import steps; the other flags (FOIL, QUANTITY, MKM_SELLS,
   * OVERWRITE and so on) are read as literal strings inside each step.
   */
  public static final String EXPANSION_SET_MWS = "EXPANSION_SET_MWS";
  public static final String WISHLIST_ROW_ID = "WISHLIST_ROW_ID";
  public static final String ZIP_FILE_NAME = "zipFileName";
  public static final String FILE_NAMES = "fileNames";
  public static final String DECKBOX_ID = "DECKBOX_ID";
  public static final String ACCOUNT_NAME = "accountName";
  private NotificationManager notificationManager;

  /**
   * Set only by importZip and shown as the summary line of the final notification.
   */
  private String accountName;
  private String zipFilename;
  /**
   * Zip entry names chosen for import; besides filtering entries, its size stands in for the card
   * count in the success notification when no cards were counted.
   */
  private List<String> fileNames;
  /**
   * errors, error and errorMessage carry a failure from whichever step hit it to
   * notifyImportFinished; a non-empty errorMessage takes priority over the exception's own
   * message.
   */
  private boolean errors = false;
  private Exception error;
  /**
   * Running total across all steps: most steps add one per item and post progress every 30,
   * importMKMWants adds each item's quantity, and importMKMSells replaces the total with the count
   * MagicCardMarket.importUserList returns.
   */
  private int countCards = 0;
  /**
   * Empty until setMkmKeys fills them; the MKM steps treat blank keys as missing credentials.
   */
  private String mkmAccessKey;
  private String mkmAccessSecretKey;
  private String errorMessage = "";

  public ImportService() {
    super("MTGWishlist ImportService");
  }

  @Override
  public void onCreate() {
    super.onCreate();
    UtilsLogger.debug(TAG, "onCreate ImportService");
    // Fetched once per service instance, because both sendNotification and notifyImportFinished
    // post through it on every intent.
    notificationManager =
        (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
    mkmAccessKey = "";
    mkmAccessSecretKey = "";
  }

  /**
   * Maps the IMPORT_EXPORT_MODE extra to the enum. It returns null when the intent or extra is
   * missing or the name matches no constant (valueOf throws and the error is only logged); both
   * callers then fall back to CSV.
   */
  private ImportExportMode getImportExportMode(Intent intent) {
    if (intent != null) {
      String importExportModeString = intent.getStringExtra("IMPORT_EXPORT_MODE");
      if (!TextUtils.isEmpty(importExportModeString)) {
        try {
          return ImportExportMode.valueOf(importExportModeString);
        } catch (Exception e) {
          UtilsLogger.debug(TAG, "Import error: " + e.getMessage(), e);
        }
      }
    }
    return null;
  }
  
  @Override
  protected void onHandleIntent(Intent intent) {
    UtilsLogger.debug(TAG, "import service onStartCommand");
    boolean finished = false;
    // IntentService handles intents one at a time with the same instance, so the shared fields are
    // reset here before each run.
    errors = false;
    error = null;
    errorMessage = "";
    countCards = 0;
    fileNames = null;
    // -1 is the default when no WISHLIST_ROW_ID extra is sent; the steps receive it unchanged.
    long wishlistRowId = intent.getLongExtra(WISHLIST_ROW_ID, -1);
    try {
      // Keys must be loaded before the MKM steps, which throw MagicCardMarketMissingCredentials
      // while the keys are blank.
      setMkmKeys(intent);
      // Each step returns true when its extras are absent, so only requested imports run. The &&
      // chain short-circuits: a step returning false stops the later ones and leaves finished
      // false. Any thrown exception jumps to the catches with finished still false.
      finished = importMKMSells(intent, wishlistRowId) &&
          importMKMWants(intent) && importDeckbox(intent, wishlistRowId) &&
          importExpansionSet(intent, wishlistRowId) && importZip(intent, wishlistRowId) &&
          importFile(intent, wishlistRowId);
    } catch (DeviceNotOnlineException e) {
      // Connection and MKM credential or URL failures get a localized errorMessage; the remaining
      // catches leave it empty so the exception's own message is shown. The log level rises from
      // debug to warning to error as the exception type gets broader.
      error = e;
      errorMessage = MTGWishlist.getAppContext().getString(R.string.message_not_connected);
      errors = true;
      UtilsLogger.debug(TAG, "Error importing: " + e.getMessage(), e);      
    } catch (MagicCardMarketMissingCredentials e) {
      error = e;
      errorMessage = MTGWishlist.getAppContext().getString(R.string.mkm_invalid_url_message);
      errors = true;
      UtilsLogger.debug(TAG, "Error importing: " + e.getMessage(), e);      
    } catch (InvalidURLExcepton e) {
      error = e;
      errorMessage = MTGWishlist.getAppContext().getString(R.string.mkm_invalid_url_message);
      errors = true;
      UtilsLogger.debug(TAG, "Error importing: " + e.getMessage(), e);      
    } catch (TCGWishlistException e) {
      error = e;
      errors = true;
      UtilsLogger.debug(TAG, "Error importing: " + e.getMessage(), e);      
    } catch (IOException e) {
      error = e;
      errors = true;
      UtilsLogger.warning(TAG, "Error importing: " + e.getMessage(), e);
    } catch (Exception e) {
      error = e;
      errors = true;
      UtilsLogger.error(TAG, "Error importing: " + e.getMessage(), e);
    }
    // The refresh starts only after a complete chain, and a failure to start it is only logged
    // without changing the reported outcome.
    if (finished) {
      try {
        ActivityUtils.startRefreshIntent(MTGWishlist.getAppContext());
      } catch(Exception e) {
        UtilsLogger.warning(TAG, "Error starting Refresh Intent: " + e.getMessage(), e);
      }
    }
    // Reached on every path, so the ongoing progress notification is always replaced by a result.
    notifyImportFinished(finished);
  }

  private boolean importExpansionSet(Intent intent, long wishlistRowId) {
    String expansionSetExport = intent.getStringExtra(EXPANSION_SET_MWS);
    UtilsLogger.debug(TAG, "importExpansionSet wishlistRowId: " + wishlistRowId);
    // Creates one wishlist item per card the data source returns for the MWS expansion code. All
    // items share the foil, signed, altered, quantity and language values from the intent, with
    // quantity defaulting to 1.
    if (expansionSetExport != null && expansionSetExport.length() != 0) {
      GoogleAnalyticsUtils.trackEvent(MTGWishlist.getAppContext(), "input/output", "import", "expansion_set", null);
      boolean foil = intent.getBooleanExtra("FOIL", false);
      boolean signed = intent.getBooleanExtra("SIGNED", false);
      boolean altered = intent.getBooleanExtra("ALTERED", false);
      int qty = intent.getIntExtra("QUANTITY", 1);
      String languageString = intent.getStringExtra("CARD_LANGUAGE");
      Language language = Language.EMPTY;
      // A missing CARD_LANGUAGE extra makes valueOf throw, as does an unknown name, and the
      // language then stays EMPTY.
      try {
        language = Language.valueOf(languageString);
      } catch(Exception e) {
        UtilsLogger.debug(TAG, "Error setting language: " + e.getMessage());
      }

      WishlistCardsDataSource dataSource = WishlistCardsDataSource.getInstance(false);
      List<CardHolder> cardsExpansionResult = dataSource.getCardHolderListFromMWSExpansion(expansionSetExport);
      String importing = getApplicationContext().getString(R.string.importing);
      for (CardHolder cardHolder: cardsExpansionResult) {
        WishlistItem newItem = new WishlistItem(cardHolder.getCardName());
        newItem.setRarity(Rarity.getRarityFromCode(cardHolder.getRarity()));
        newItem.setExpansion(cardHolder.getExpansionSet());
        newItem.setInsertionDate(DateUtils.getSysDate());
        newItem.setWishlistId(wishlistRowId);
        newItem.setFoil(foil);
        newItem.setSigned(signed);
        newItem.setAltered(altered);
        newItem.setQty(qty);
        newItem.setLanguage(language);
        dataSource.createWishlistItem(newItem);
        countCards++;
        // The count is incremented before this check, so with 65 cards from a fresh run progress
        // is posted at 30 and 60.
        if (countCards % 30 == 0) {
          sendNotification(importing + ".\n" + MTGWishlist.getAppContext().getString(R.string.imported_cards, countCards));
        }
      }
      // Counts set imports in a preference, once per import, whether or not any card was created.
      PreferenceUtils.putPreferenceInt(this, "SHARED_PREF_NUM_PAID_SET_IMPORTS_TAG", PreferenceUtils.getPreferenceInt(this, "SHARED_PREF_NUM_PAID_SET_IMPORTS_TAG", 0) + 1);
    }
    return true;
  }

  private boolean importDeckbox(Intent intent, long wishlistRowId) throws TCGWishlistException, DeviceNotOnlineException, IOException {
    String deckboxId = intent.getStringExtra(DECKBOX_ID);
    UtilsLogger.debug(TAG, "importDeckbox wishlistRowId: " + wishlistRowId);
    // Runs only for a non-blank Deckbox id; the card list is fetched from Deckbox and every item
    // is stored in the target list.
    if(!TextUtils.isEmptyTrim(deckboxId)) {
      List<WishlistItem> resultList = DeckBox.getCardlistFromPage(deckboxId);
      String importing = getApplicationContext().getString(R.string.importing) + " " + wishlistRowId;
      if (resultList.size() > 0) {
        WishlistCardsDataSource dataSource = WishlistCardsDataSource.getInstance(false);
        for (WishlistItem item : resultList) {
          item.setWishlistId(wishlistRowId);
          // Each item is filled from the first catalogue entry with the same card name; if none
          // matches, it is stored with the values it already has.
          List<CardHolder> cardsExpansionResult = dataSource.getCardHolderListFromAllCards(item.getCardName());
          if (cardsExpansionResult.size() > 0) {
            CardHolder cardHolder = cardsExpansionResult.get(0);
            cardHolder.setWishlistItemValues(item);
          }
          UtilsLogger.debug(TAG, "ImportedItem Deckbox: " + item.getDescribedItem());
          dataSource.insertOrUpdateWishlistItem(item, false);
          // Here the check comes before the increment, so progress is posted whenever the running
          // count is a multiple of 30 before this item is added, including 0 for the first item of
          // a fresh run.
          if (countCards % 30 == 0) {
            sendNotification(importing + ".\n" + MTGWishlist.getAppContext().getString(R.string.imported_cards, countCards));
          }
          countCards++;
        }
      }
      UtilsLogger.debug(TAG, "importDeckbox resultList: " + resultList.size());
    }
    return true;
  }

  private boolean importMKMSells(Intent intent, long wishlistRowId) throws TCGWishlistException, DeviceNotOnlineException, IOException, MagicCardMarketMissingCredentials, InvalidURLExcepton {
    UtilsLogger.debug(TAG, "importMKM wishlistRowId: " + wishlistRowId);
    boolean importMKMSells = intent.getBooleanExtra("MKM_SELLS", false);
    if (!importMKMSells) {
      return true;
    }

    // Credentials are checked before connectivity, so missing keys are reported even when offline.
    // The trimmed keys are stored back into the fields, so importMKMWants, which runs next, uses
    // the same values.
    if (TextUtils.isEmptyTrim(mkmAccessKey) || TextUtils.isEmptyTrim(mkmAccessSecretKey)) {
      throw new MagicCardMarketMissingCredentials(MTGWishlist.getAppContext().getString(R.string.mkm_invalid_url_message));
    } else {
      mkmAccessKey = mkmAccessKey.trim();
      mkmAccessSecretKey = mkmAccessSecretKey.trim();
    }

    GoogleAnalyticsUtils.trackEvent(MTGWishlist.getAppContext(), "input/output", "import",
        "MKM_SELLS", null);

    String importing = getApplicationContext().getString(R.string.importing) + " MKM Sells";
    sendNotification(importing);

    if (URLUtils.isOnline(MTGWishlist.getAppContext())) {
      // Assigns rather than adds, so the total becomes whatever importUserList returns; the
      // service itself and the progress text are passed in.
      countCards = MagicCardMarket.importUserList(mkmAccessKey,  mkmAccessSecretKey, wishlistRowId, this, importing);
    } else {
      throw new DeviceNotOnlineException();
    }
    return true;
  }

  private boolean importMKMWants(Intent intent) throws TCGWishlistException, DeviceNotOnlineException, MagicCardMarketMissingCredentials, InvalidURLExcepton {
    // Validation order: when the flag is off the method returns true at once; otherwise blank keys
    // and then a missing connection each throw before any network call.
    boolean overwrite = intent.getBooleanExtra("OVERWRITE", false);
    if (!intent.getBooleanExtra("MKM_WANTS", false)) {
      return true;
    } else if (TextUtils.isEmptyTrim(mkmAccessKey) || TextUtils.isEmptyTrim(mkmAccessSecretKey)) {
      throw new MagicCardMarketMissingCredentials(MTGWishlist.getAppContext().getString(R.string.mkm_invalid_url_message));
    } else if (!URLUtils.isOnline(MTGWishlist.getAppContext())) {
      throw new DeviceNotOnlineException();
    }
    GoogleAnalyticsUtils.trackEvent(MTGWishlist.getAppContext(), "input/output", "import", "MKM_SELLS", null);

    MKMWishlistClient client =  new MKMWishlistClient(mkmAccessKey, mkmAccessSecretKey);
    // Every MKM wishlist is fetched; a row id of 0 or less is treated as a list with no local
    // counterpart.
    List<WishlistRow> wishlistRowList = client.getWishlists();
    WishlistCardsDataSource dataSource = WishlistCardsDataSource.getInstance(false);

    String importing = getApplicationContext().getString(R.string.importing) + " MKM Wants";
    sendNotification(importing);
    String message = "";
    for (WishlistRow mkmWishlistRow: wishlistRowList) {
      long localId = mkmWishlistRow.getId();
      String localName = mkmWishlistRow.getName();
      UtilsLogger.debug(TAG, "Mkm list: " + localName + " - " + localId);
      if (localId <=0) {
        UtilsLogger.debug(TAG, "Mkm list not exists: " + localName);
        // Free mode allows at most 4 lists
        if (MTGWishlist.isFreeMode() && dataSource.getWishlistRows().size() >= 4) {
          UtilsLogger.debug(TAG, "Mkm List limit exceeded: " + dataSource.getWishlistRows().size());
          GoogleAnalyticsUtils.trackEvent(MTGWishlist.getAppContext(), "import", "list", "remove", null);
          sendNotification(importing + "\n" + getString(R.string.dialogMaxCountListReached, 4, getString(R.string.app_name_upgraded)));
          // The limit text is kept in message, so the remaining lists are still imported and the
          // run fails only after the loop.
          message = (getString(R.string.dialogMaxCountListReached, 4, getString(R.string.app_name_upgraded)));
          continue;
        }
        // Creates a local list named after the MKM one; if the insert yields an id of 0 or less,
        // the list is only logged and skipped below.
        localId = dataSource.insertWishlistRow(localName);
      }
      if (localId > 0) {
        UtilsLogger.debug(TAG, "Mkm list exists: " + localName);
        // With OVERWRITE, the list's existing items are deleted before the MKM items are written,
        // so the list mirrors MKM instead of merging.
        if(overwrite) {
          dataSource.deleteWishlistItemsByTableId(localId);
        }
        List<WishlistItem> resultList = client.getWishlistItemsFromWishlistName(localName);
        for(WishlistItem item : resultList) {
            item.setWishlistId(localId);
            List<CardHolder> cardsExpansionResult = dataSource.getCardHolderListFromAllCards(item.getCardName());
            if (cardsExpansionResult.size() > 0) {
              CardHolder cardHolder = cardsExpansionResult.get(0);
              cardHolder.setWishlistItemValues(item);
            }
            dataSource.insertOrUpdateWishlistItem(item, false);
            // Adds the quantity, so an item with qty 3 counts as three cards.
            countCards += item.getQty();
        }
      } else {
        UtilsLogger.debug(TAG, "Mkm list not exists: " + localName);
      }
    }
    // Any list skipped for the free limit turns the run into a failure. The thrown message carries
    // the count so far plus the limit text, and notifyImportFinished shows it because errorMessage
    // stays empty for this exception type.
    if (!TextUtils.isEmpty(message)) {
      throw new TCGWishlistException(MTGWishlist.getAppContext().getString(R.string.imported_cards, countCards) + "\n" + message);
    }
    return true;
  }

  private boolean importZip(Intent intent, long wishlistRowId) {
    String zipFileNameSource = intent.getStringExtra(ZIP_FILE_NAME);
    // Mode is resolved the same way in importFile; without a valid extra, both parse as CSV.
    ImportExportMode importExportMode = getImportExportMode(intent);
    if(importExportMode == null) {
      importExportMode = ImportExportMode.CSV;
    }
    UtilsLogger.debug(TAG, "importZip wishlistRowId: " + wishlistRowId + " zip: " + zipFileNameSource);
    if(zipFileNameSource != null && zipFileNameSource.length() != 0) {
      // Only names ending in ".zip", in any letter case, are handled here. importFile takes the
      // other names, so the two steps do not both act on one file.
      if(zipFileNameSource.toLowerCase(Locale.US).endsWith(".zip")) {
        GoogleAnalyticsUtils.trackEvent(MTGWishlist.getAppContext(), "input/output", "import", "file", null);
        intent.getData();
        zipFilename = zipFileNameSource;
        UtilsLogger.debug(TAG, "Import zip file: " + zipFilename);
        // FILE_NAMES lists the archive entries to import; importFromZipFile skips entries not in
        // it.
        fileNames = Arrays.asList(intent.getStringArrayExtra(FILE_NAMES));
        UtilsLogger.debug(TAG, "Import file names:: " + fileNames);
        accountName = intent.getStringExtra(ACCOUNT_NAME);
        UtilsLogger.debug(TAG, "Import account name:: " + accountName);
        // A false result here stops importFile and the refresh in onHandleIntent.
        return importFromZipFile(wishlistRowId, importExportMode);
      } else {
        return true;
      }
    } else {
      return true;
    }
  }

  private boolean importFile(Intent intent, long wishlistRowId) {
    String zipFileNameSource = intent.getStringExtra(ZIP_FILE_NAME);
    ImportExportMode importExportMode = getImportExportMode(intent);
    if(importExportMode == null) {
      importExportMode = ImportExportMode.CSV;
    }
    UtilsLogger.debug(TAG, "importFile wishlistRowId: " + wishlistRowId + " zip: " + zipFileNameSource);
    if(!TextUtils.isEmpty(zipFileNameSource)) {
      // This check is case-insensitive and has no dot, so "notazip" is skipped by both this step
      // and importZip.
      if(!zipFileNameSource.toLowerCase(Locale.US).endsWith("zip")) {
        GoogleAnalyticsUtils.trackEvent(MTGWishlist.getAppContext(), "input/output", "import", "file", null);
        zipFilename = zipFileNameSource;
        UtilsLogger.debug(TAG, "Import zip file: " + zipFilename);
        // The ZIP_FILE_NAME extra is used as a plain file path here, stored in zipFilename for
        // importFromFile.
        return importFromFile(wishlistRowId, importExportMode);
      } else {
        return true;
      }
    } else {
      return true;
    }
  }

  private boolean importFromFile(long wishlistRowId, ImportExportMode importExportMode) {
    UtilsLogger.debug(TAG, "Import");
    sendNotification(getApplicationContext().getString(R.string.import_started));
    InputStreamReader isr = null;
    WishlistCardsDataSource dataSource = WishlistCardsDataSource.getInstance(false);
    try {
      // The encoding comes from the mode, so the same bytes decode differently for different
      // formats.
      isr = new InputStreamReader(new FileInputStream(zipFilename), importExportMode.getEncoding());
      // Parser failures never reach the catches below: importFromStreamReader logs them and
      // returns an empty list, which is only logged as empty.
      List<WishlistItem> resultList = importFromStreamReader(isr, importExportMode);
      GoogleAnalyticsUtils.trackEvent(MTGWishlist.getAppContext(), "input/output", "import", Integer.toString(resultList.size()), null);
      if (!resultList.isEmpty()) {
        String importing = getApplicationContext().getString(R.string.importing);
        sendNotification(importing);
        for (WishlistItem item : resultList) {
          item.setWishlistId(wishlistRowId);
          List<CardHolder> cardsExpansionResult = dataSource.getCardHolderListFromAllCards(item.getCardName());
          if (cardsExpansionResult.size() > 0) {
            CardHolder cardHolder = cardsExpansionResult.get(0);
            cardHolder.setWishlistItemValues(item);
          }
          // Unlike importDeckbox and importMKMWants, this passes true, as importFromZipFile does.
          dataSource.insertOrUpdateWishlistItem(item, true);
          countCards++;
          if (countCards % 30 == 0) {
            sendNotification(importing + ".\n" + MTGWishlist.getAppContext().getString(R.string.imported_cards, countCards));
          }
        }
      } else {
        UtilsLogger.debug(TAG, "Import Empty items");
      }
    } catch (FileNotFoundException fileNotFoundException) {
      UtilsLogger.warning(TAG, "File not found: " + zipFilename + fileNotFoundException.getMessage(), fileNotFoundException);
      error = fileNotFoundException;
      errors = true;
    } catch (Exception exception) {
      UtilsLogger.error(TAG, "Error importing file: " + exception.getMessage(), exception);
      error = exception;
      errors = true;
    } finally {
      IOUtils.closeSilently(isr);
    }
    sendNotification(getResources().getString(R.string.app_name) + ": " + getApplicationContext().getString(R.string.import_finished));
    // errors was cleared in onHandleIntent and earlier steps throw instead of setting it, so this
    // reflects only this step's outcome.
    return errors ? false : true;
  }

  private boolean importFromZipFile(long wishlistRowId, ImportExportMode importExportMode) {
    UtilsLogger.debug(TAG, "Import");
    sendNotification(getApplicationContext().getString(R.string.import_started));
    WishlistCardsDataSource dataSource = WishlistCardsDataSource.getInstance(false);
    InputStreamReader isr = null;
    ZipInputStream zis = null;
    try {
      UtilsLogger.debug(TAG, "Import trying to load file: " + zipFilename);
      // Entries are read in archive order; each matched entry reuses or creates a list and is
      // parsed from the same stream.
      zis = new ZipInputStream(new FileInputStream(zipFilename));
      ZipEntry ze;
      while ((ze = zis.getNextEntry()) != null) {
        String name = ze.getName();
        // Matching uses equals on the full entry name, so it includes any folder path and the
        // extension.
        if (fileNames.contains(name)) {
          // The list name is the entry name without its extension
          if (name.lastIndexOf(".") > 0) {
            name = name.substring(0, name.lastIndexOf("."));
          }
          // Lists are matched by name: an existing list receives the items, otherwise a new one is
          // inserted. Either way, the wishlistRowId parameter is replaced for this entry.
          WishlistRow row = dataSource.getWishlistRowFromName(name);
          if (row == null) {
            wishlistRowId = dataSource.insertWishlistRow(name);
          } else {
            wishlistRowId = row.getId();
          }
          // The reader wraps the zip stream and reads only to the end of the current entry. It is
          // not closed in the loop, because closing it would close zis too and end the archive
          // walk.
          isr = new InputStreamReader(zis, importExportMode.getEncoding());
          List<WishlistItem> resultList = importFromStreamReader(isr, importExportMode);
          GoogleAnalyticsUtils.trackEvent(MTGWishlist.getAppContext(), "input/output", "import", Integer.toString(resultList.size()), null);
          if (!resultList.isEmpty()) {
            String importing = getApplicationContext().getString(R.string.importing);
            sendNotification(importing);
            for (WishlistItem item : resultList) {
              item.setWishlistId(wishlistRowId);
              List<CardHolder> cardsExpansionResult = dataSource.getCardHolderListFromAllCards(item.getCardName());
              if (cardsExpansionResult.size() > 0) {
                CardHolder cardHolder = cardsExpansionResult.get(0);
                cardHolder.setWishlistItemValues(item);
              }
              dataSource.insertOrUpdateWishlistItem(item, true);
              countCards++;
              if (countCards % 30 == 0) {
                sendNotification(importing + ".\n" + MTGWishlist.getAppContext().getString(R.string.imported_cards, countCards));
              }
            }
          } else {
            UtilsLogger.debug(TAG, "Import Empty items");
          }
        }
      }
    } catch (Exception exception) {
      // One exception here abandons the remaining entries; entries already processed are not
      // undone by this method.
      UtilsLogger.error(TAG, "Error importing stats: " + exception.getMessage(), exception);
      error = exception;
      errors = true;
    } finally {
      IOUtils.closeSilently(isr);
      IOUtils.closeSilently(zis);
    }
    sendNotification(getResources().getString(R.string.app_name) + ": " + getApplicationContext().getString(R.string.import_finished));
    return errors ? false : true;
  }

  /**
   * The four text-deck formats go to ImportTextFile, and every other mode, CSV included, goes to
   * CsvReaderWriter. Any exception is logged and swallowed, leaving the empty list, so callers see
   * an unreadable file as one with no cards and no parser exception escapes.
   */
  private List<WishlistItem>  importFromStreamReader(InputStreamReader isr, ImportExportMode importExportMode) throws TCGWishlistException {
    List<WishlistItem> resultList = new LinkedList<WishlistItem>();
    try {
      switch(importExportMode) {
        case MWS:
        case COCKATRICE_DECK:
        case COCKATRICE_CARDS:
        case MTGO:
          ImportTextFile importTextFile = new ImportTextFile(isr, importExportMode);
          resultList = importTextFile.readCards();
          break;
        default:
          CsvReaderWriter reader = new CsvReaderWriter(this, importExportMode);
          resultList = reader.readCards(isr);
      }
    }catch(IOException e){
      UtilsLogger.debug(TAG, "Error importing from stream reader IO: " + e.getMessage(), e);
    } catch(Exception e) {
      UtilsLogger.warning(TAG, "Error importing from stream reader " + e.getMessage(), e);
    }
    return resultList;
  }

  private void notifyImportFinished(boolean finished) {
    try {
      // Cancel clears the progress entry, which sendNotification marks as ongoing and so cannot be
      // swiped away.
      notificationManager.cancel(NOTIFICATION_ID_PROGRESS);
      // Tapping the result opens MainActivity, reusing an existing instance and clearing the
      // activities above it.
      Intent searchIntent = new Intent(this, MainActivity.class);
      searchIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
      PendingIntent contentIntent = PendingIntent.getActivity(getApplicationContext(), 0, searchIntent, PendingIntent.FLAG_UPDATE_CURRENT);
      NotificationCompat.Builder builder = new NotificationCompat.Builder(getApplicationContext(), NotificationUtils.getNotificationChannelId(getApplicationContext()));
      builder.setSmallIcon(R.drawable.ic_action_mtg_wishlist);
      builder.setContentIntent(contentIntent);
      builder.setWhen(System.currentTimeMillis());
      builder.setDefaults(Notification.DEFAULT_ALL);
      builder.setAutoCancel(true);
      builder.setOngoing(false);

      if (finished) {
        String notificationTitle = getApplicationContext().getString(R.string.import_finished);
        // Shows countCards, or, when that is 0, the number of requested zip entries, else 0. For
        // example, a zip run with three names whose files yielded no cards reports 3.
        String message = getResources().getString(R.string.imported_cards, (countCards > 0 ? countCards :
            (fileNames != null? fileNames.size() : 0)));
        builder.setContentTitle(notificationTitle);
        builder.setContentText(message);
        NotificationCompat.BigTextStyle notification = new NotificationCompat.BigTextStyle(builder);
        notification.setBigContentTitle(notificationTitle);
        notification.bigText(message);
        notification.setSummaryText(accountName);
        builder.setStyle(notification);
      } else {
        String messageExport = getApplicationContext().getString(R.string.import_error);
        // errorMessage wins when a catch set it; otherwise the stored exception's message is used.
        String message = TextUtils.isEmpty(errorMessage) ?  error.getMessage() : errorMessage;
        builder.setContentTitle(messageExport);
        builder.setContentText(message);
        NotificationCompat.BigTextStyle notification = new NotificationCompat.BigTextStyle(builder);
        notification.setBigContentTitle(messageExport);
        notification.bigText(message);
        notification.setSummaryText(accountName);
        builder.setStyle(notification);
      }
      try {
        // The inner try keeps a failed notify call at debug level, while failures while building
        // the notification fall to the outer catch and are logged as errors.
        notificationManager.notify(NOTIFICATION_ID_FINISHED,
            builder.build());
      }catch(Exception exception) {
        UtilsLogger.debug(TAG, "NotificationError: " + exception.getMessage(), exception);
      }
    }catch(Exception exception) {
      UtilsLogger.error(TAG, "ImportError: " + exception.getMessage(), exception);
    }
  }

  public void sendNotification(String message){
    // Public; the service instance is also handed to MagicCardMarket.importUserList.
    sendNotification(null, message);
  }

  public void sendNotification(String title, String message){
    // A null or empty title falls back to the generic import string.
    if (TextUtils.isEmpty(title)) {
      title = getApplicationContext().getString(R.string.import_);
    }
    Intent searchIntent = new Intent();
    PendingIntent contentIntent = PendingIntent.getActivity(getApplicationContext(), 0, searchIntent, PendingIntent.FLAG_IMMUTABLE);
    NotificationCompat.Builder builder = new NotificationCompat.Builder(getApplicationContext(), NotificationUtils.getNotificationChannelId(getApplicationContext()));
    builder.setSmallIcon(R.drawable.ic_action_mtg_wishlist);
    builder.setBadgeIconType(R.drawable.ic_action_mtg_wishlist);
    builder.setContentTitle(title);
    builder.setContentText(message);
    builder.setContentIntent(contentIntent);
    builder.setDefaults(0);
    builder.setAutoCancel(true);
    builder.setOngoing(true);
    // The fixed id makes each call replace the previous progress entry. Defaults of 0 keep updates
    // silent, and the ongoing flag keeps the entry until notifyImportFinished cancels it.
    notificationManager.notify(NOTIFICATION_ID_PROGRESS, builder.build());
  }

  /**
   * True when any extra key contains "MKM", such as MKM_SELLS or MKM_WANTS, even when that flag's
   * value is false.
   */
  private boolean isMkm(Intent intent) {
    if (intent != null && intent.getExtras() != null) {
      Bundle extras = intent.getExtras();
      for (String key: extras.keySet()) {
        if (key.contains("MKM")) {
          return true;
        }
      }
    }
    return false;
  }

  /**
   * Skipped for non-MKM intents, which leave the fields as they were. Otherwise AccessImpl is
   * called with the stored key, then both values are read from preferences. Any failure is only
   * logged, and the MKM steps then check whatever values the fields hold.
   */
  private void setMkmKeys(Intent intent) {
    if (!isMkm(intent)) {
      UtilsLogger.debug(TAG, "MKM Access keys: Import not MKM");
      return;
    }
    try {
      Context context = MTGWishlist.getAppContext();
      AccessImpl access = new AccessImpl(context);
      access.access(TCGWishlistPreferenceUtils.getMkmAccessKey(context));
      mkmAccessKey = TCGWishlistPreferenceUtils.getMkmAccessKey(context);
      mkmAccessSecretKey = TCGWishlistPreferenceUtils.getMkmAccessSecret(context);
    } catch (Exception e) {
      UtilsLogger.warning(TAG, "Error getting MKM Access keys: " + e.getMessage(), e);
    }
  }
}
