/*
 * Exports every wishlist to one zip file, one entry per wishlist, on a background intent service
 * thread. onHandleIntent reads the export mode from the intent. exportCards posts an ongoing start
 * notification, makes sure the export directory exists, and writes each wishlist through the CSV
 * writer or the text writer depending on the mode. notifyExportFinished then replaces the start
 * notification with one whose tap and share action open a chooser for the zip. The errorMessage
 * field carries the latest failure text to that final notification.
 */
package com.brilara.mtgwishlist.lib.model.io;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import androidx.core.app.NotificationCompat;
import androidx.core.content.FileProvider;

import com.brilara.mtgwishlist.lib.MTGWishlist;
import com.brilara.mtgwishlist.lib.R;
import com.brilara.mtgwishlist.lib.model.ImportExportMode;
import com.brilara.mtgwishlist.lib.model.sql.WishlistCardsDataSource;
import com.brilara.tcgutils.model.TCGWishlistItem;
import com.brilara.tcgutils.model.WishlistRow;
import com.brilara.utils.TextUtils;
import com.brilara.utils.io.GoogleAnalyticsUtils;
import com.brilara.utils.io.IOUtils;
import com.brilara.utils.io.NotificationUtils;
import com.brilara.utils.log.UtilsLogger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.zip.ZipOutputStream;

/**
 * 
 * Service exports cards to a zip file.
 * 
 */
public class ExportService extends IntentService {
  /**
   * Intent extra key for a long timestamp, which defaults to 0 when absent.
   */
  public static final String TIMESTAMP = "timestamp";
  private static final String TAG = ExportService.class.getName();
  /**
   * Shared by the start and finished notifications, so the finished one replaces the ongoing one.
   */
  public static final int NOTIFICATION_ID = 1;

  private NotificationManager notificationManager;
  private boolean errors = false;
  /**
   * Set by whichever step fails, and shown in the finished notification only when the export
   * failed and the text isn't empty.
   */
  private String errorMessage = "";
  private long date;

  @Override
  public void onCreate() {
    super.onCreate();
    notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
  }

  public ExportService() {
    super("MTGWishlist ExportService");
  }

  @Override
  protected void onHandleIntent(Intent intent) {
    try {

      UtilsLogger.debug(TAG, "export service onStartCommand");
      UtilsLogger.debug(TAG, "export dir:: " + CsvReaderWriter.getExportDir());
      date = intent.getLongExtra(TIMESTAMP, 0l);
      String importExportType = intent.getStringExtra("IMPORT_EXPORT_MODE");
      UtilsLogger.debug(TAG, "date name:: " + date);
      // valueOf throws when the mode extra is missing or unknown; the catch below then records the
      // message and posts a failed notification.
      boolean result = exportCards(ImportExportMode.valueOf(importExportType));
      UtilsLogger.debug(TAG, "exportCards result:: " + result);
      notifyExportFinished(result);
    }
    catch (Exception e) {
      errorMessage = e.getMessage();
      UtilsLogger.error(TAG, e);
      try {
        notifyExportFinished(false);
      }
      catch (Exception e2) {
        UtilsLogger.error(TAG, e2);
      }
    }
  }

  /**
   * Export card data to document
   * 
   * @param importExportMode
   * @return
   */
  private boolean exportCards(ImportExportMode importExportMode) {
    sendNotification(getApplicationContext().getString(R.string.export_started));

    File dir = CsvReaderWriter.getExportDir();
    if (!dir.exists()) {
      boolean mkdirs = dir.mkdirs();
      UtilsLogger.debug(TAG, "MkDirs: " + mkdirs + " IsDirectory: " + dir.isDirectory() + " Exists: "
          + dir.exists() + " dir: " + dir.getAbsolutePath() + " State: " + Environment.getExternalStorageState());
      // Stops only when the directory could not be created and external storage is not mounted.
      // Otherwise the export goes on, and a later failure to open the file is caught below.
      if (!mkdirs && !Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
        errorMessage = MTGWishlist.getAppContext().getString(R.string.alertExternalStorage);
        return false;
      }
    }

    try {

      File exportFile = CsvReaderWriter.getDefaultExportFile();
      // Opening the stream overwrites any earlier export at the same default path.
      ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(exportFile));

      WishlistCardsDataSource dataSource = WishlistCardsDataSource.getInstance(false);
      List<WishlistRow> wishlistRows = dataSource.getWishlistRows();

      try {
        for (WishlistRow wishlistRow : wishlistRows) {
          List<TCGWishlistItem> wishlistCards = dataSource.getWishlistCardsFromWishlistRowId(
              wishlistRow.getId());
          // Sends one analytics event per wishlist, carrying its card count as a string.
          GoogleAnalyticsUtils.trackEvent(MTGWishlist.getAppContext(), "input/output", "export",
              Integer.toString(wishlistCards.size()), null);
          String filename = wishlistRow.getName();
          // The five CSV-based modes go to CsvReaderWriter. Every other mode goes to
          // ExportTextWriter, which catches its own write errors, so those never reach the catch
          // below or delete the zip.
          if (ImportExportMode.CSV == importExportMode || ImportExportMode.MAGICALBUM == importExportMode
				  || ImportExportMode.DECKBOXCSV == importExportMode|| ImportExportMode.DECKBOXCSVINVENTORY == importExportMode
				  || ImportExportMode.DECKBOXCSVTRADELIST == importExportMode) {
            new CsvReaderWriter(this, importExportMode).writeCards(filename, wishlistCards, zos);
          }
          else {
            ExportTextWriter.writeToZipFile(filename, wishlistCards, zos, wishlistRow.getName(), importExportMode);
          }
        }      
      }
      catch (IOException e) {
        // A write error stops the remaining rows, deletes the partial zip and returns false.
        errorMessage = e.getMessage();
        UtilsLogger.debug(TAG, "Zip error, deleting incomplete file.", e);
        //Delete if it's corrupted
        exportFile.delete();
        return false;
      }
      finally {
        // Closing writes the zip's central directory, so the file is complete only after this
        // call.
        IOUtils.closeSilently(zos);
      }
      // The media scan runs only when the zip was written without a write error.
      IOUtils.scanFile(this, exportFile.getAbsolutePath());
    }
    catch (IOException e) {
      errorMessage = e.getMessage();
      UtilsLogger.error(TAG, "Error zipping CSV files: " + e.getMessage(), e);
      return false;
    }
    if (!errors) {
      return true;
    }
    return false;
  }

  /**
   * Notifies user that export has finished. If there has been an error it will be included in the
   * text
   * 
   */
  private void notifyExportFinished(boolean result) {
    try {
      // The share intent is built first. If building it throws, the outer catch logs the error, no
      // finished notification appears, and the start notification stays in place.
      Intent intent = createShareIntent();
      // FLAG_UPDATE_CURRENT replaces the extras of a matching earlier pending intent, so a reused
      // one points at this export's file.
      PendingIntent pi = PendingIntent.getActivity(getApplicationContext(), 0, intent,
          PendingIntent.FLAG_UPDATE_CURRENT);

      final NotificationCompat.Builder notificationBuilder;
      String message;
      // Example: a failed export whose errorMessage is the storage alert shows that alert; a
      // failed export with no message, or a successful one, shows the export directory path.
      if (!result && !TextUtils.isEmpty(errorMessage)) {
        message = errorMessage;
      }
      else {
        message = getApplicationContext().getString(R.string.export_saved_to) + ": " +
            CsvReaderWriter.getExportDirPath();
      }

      final String title = getResources().getString(R.string.app_name) + ": "
          + getApplicationContext().getString(R.string.export_finished);

      notificationBuilder = new NotificationCompat.Builder(getApplicationContext(),
          NotificationUtils.getNotificationChannelId(getApplicationContext()));
      notificationBuilder.setSmallIcon(R.drawable.ic_action_mtg_wishlist);
      notificationBuilder.setContentTitle(title);
      notificationBuilder.setContentText(message);
      NotificationCompat.BigTextStyle style = new NotificationCompat.BigTextStyle(notificationBuilder);
      style.bigText(message);
      style.setBigContentTitle(title);
      notificationBuilder.setStyle(style);
      notificationBuilder.setContentIntent(pi);
      notificationBuilder.setWhen(System.currentTimeMillis());
      // Unlike the silent start notification, this one uses the default sound, vibration and
      // lights, and both the tap and the share action open the same chooser.
      notificationBuilder.setDefaults(NotificationCompat.DEFAULT_ALL);
      notificationBuilder.setAutoCancel(true);
      notificationBuilder.setOngoing(false);
      notificationBuilder.addAction(android.R.drawable.ic_menu_share,
              getApplicationContext().getString(R.string.exportShare), pi);
      try {
        notificationManager.notify(NOTIFICATION_ID, notificationBuilder.build());
      }
      catch (Exception e) {
        UtilsLogger.debug(TAG, "NotificationError: " + e.getMessage(), e);
      }
    }
    catch (Exception e) {
      UtilsLogger.error(TAG, "notifyExportFinished: " + e.getMessage(), e);
    }
  }

  private Intent createShareIntent() {
    Intent intent = new Intent(Intent.ACTION_SEND);
    intent.setType("application/zip");
    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
    intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

    File exportFile = CsvReaderWriter.getDefaultExportFile();
    // Uses the app package name as the FileProvider authority; getUriForFile throws if no provider
    // with that authority covers the file, and the caller's catch logs that.
    Uri exportFileUri = FileProvider.getUriForFile(
            MTGWishlist.getAppContext(), MTGWishlist.getAppContext().getPackageName(), exportFile);

    UtilsLogger.debug(TAG, "MTGWishlist Uri to write: "+exportFileUri.toString()+" "+exportFile.exists());
    intent.putExtra(Intent.EXTRA_STREAM, exportFileUri);
    
    return Intent.createChooser(intent, getString(R.string.shareListTitle));
  }

  protected void sendNotification(String message) {
    NotificationCompat.Builder builder;
    final Intent intent = new Intent();
    PendingIntent pi = PendingIntent.getActivity(getApplicationContext(), 0, intent, PendingIntent.FLAG_IMMUTABLE);
    final String title = getResources().getString(R.string.app_name) + ": " +
        getApplicationContext().getString(R.string.export_);
    builder = new NotificationCompat.Builder(
        getApplicationContext(),
            NotificationUtils.getNotificationChannelId(getApplicationContext()));
    builder.setSmallIcon(R.drawable.ic_action_mtg_wishlist);
    builder.setContentTitle(title);
    builder.setContentText(message);
    builder.setContentIntent(pi);
    // Silent and ongoing, so it can't be swiped away while the export runs; the finished
    // notification later replaces it under the same id.
    builder.setDefaults(0);
    builder.setAutoCancel(true);
    builder.setOngoing(true);
    // Not wrapped in a try, so a failure to post stops the export before any file is written, and
    // onHandleIntent reports it as failed.
    notificationManager.notify(NOTIFICATION_ID, builder.build());
  }
}
