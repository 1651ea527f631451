/*
 * Runs an export on the IntentService worker thread and writes every wishlist as one entry of a
 * single zip file in the export directory. The five CSV-family modes go through CsvReaderWriter
 * and all other modes through ExportTextWriter. A silent progress notification is posted first,
 * and a finished notification with a share action replaces it afterwards. The errors and
 * errorMessage fields carry the outcome of exportCards into notifyExportFinished, so the export
 * must run before the notification is built.
 */
package com.brilara.mtgwishlist.model.io;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.app.NotificationCompat;

import com.brilara.mtgwishlist.MTGWishlist;
import com.brilara.mtgwishlist.R;
import com.brilara.mtgwishlist.model.ImportExportMode;
import com.brilara.mtgwishlist.model.sql.WishlistCardsDataSource;
import com.brilara.mtgwishlist.model.utils.log.LoggerMTGWishlist;
import com.brilara.tcgutils.model.TCGWishlistItem;
import com.brilara.tcgutils.model.WishlistRow;
import com.brilara.utils.TextUtils;
import com.brilara.utils.io.GoogleAnalyticsUtils;
import com.brilara.utils.io.IOUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.zip.ZipOutputStream;

public class ExportService extends IntentService {

	/**
	 * Intent extra key for the export timestamp, read into date with a default of 0.
	 */
	public static final String TIMESTAMP = "timestamp";
	/**
	 * Has the same value as NOTIFICATION_ID_PROGRESS, so the finished notification takes the
	 * progress notification's slot.
	 */
	public static final int NOTIFICATION_ID_FINISHED = 1;
	
	/**
	 * Set when writing into the zip fails, and reset at the start of each exportCards run.
	 */
	private boolean errors = false;
	/**
	 * Shown as the finished notification's text when the export fails and this is not empty.
	 */
	private String errorMessage = "";
	
	private long date;
	
	public ExportService() {
		super("MTGWishlist ExportService");
	}
	
	public static final int NOTIFICATION_ID_PROGRESS = 1;
	
	private NotificationManager notificationManager;
	
	@Override
	public void onCreate() {
		super.onCreate();
		// Obtained in onCreate, which runs before onHandleIntent, so both notification methods can
		// rely on it.
		notificationManager =
		        (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		// do the export on the thread
		try {
			LoggerMTGWishlist.debug("export service onStartCommand");
			LoggerMTGWishlist.debug("export dir:: "+CsvReaderWriter.getExportDir());
			date = intent.getLongExtra(TIMESTAMP, 0);
			String name = intent.getStringExtra("IMPORT_EXPORT_MODE");
			LoggerMTGWishlist.debug("date name:: "+date);
			// Enum.valueOf throws on a missing or unknown mode name. The outer catch then posts a
			// failure notification with the exception message.
			boolean success = exportCards(ImportExportMode.valueOf(name));
			notifyExportFinished(success);
		} catch (Exception e) {
			errorMessage = e.getMessage();
			LoggerMTGWishlist.error(e);
			// Nested so that a failure while notifying is only logged and never leaves
			// onHandleIntent.
			try {
				notifyExportFinished(false);
			} catch (Exception e2) {
				LoggerMTGWishlist.error(e2);
			}
		}
	}
	
	private boolean exportCards(final ImportExportMode exportMode) {
		boolean exported = false;
		// The service instance can handle several queued intents, so the flag is cleared for each
		// run.
		errors = false;
		
		final String exportStarted = 
				getApplicationContext().getString(R.string.export_started);
		sendNotification(exportStarted);
		//make sure the export location exists
		File exportDir = CsvReaderWriter.getExportDir();
		// A failed mkdirs aborts only when external storage is also not mounted. Otherwise the
		// export goes on, and a failing FileOutputStream is caught by the outer IOException
		// handler.
		if (!exportDir.exists()) {
			boolean created = exportDir.mkdirs();
			String message = "MkDirs: "+created + " IsDirectory: " + exportDir.isDirectory()+ " Exists: " + exportDir.exists() + " dir: "+exportDir.getAbsolutePath() +
					" State: " + Environment.getExternalStorageState();
			LoggerMTGWishlist.debug(message);
			//if it doesn't exist and didn't create, error
			if (!created && !Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
				errorMessage = MTGWishlist.getAppContext().getString(R.string.alertExternalStorage);
				return false;
			}
		}
		try {
			File exportFile = CsvReaderWriter.getDefaultExportFile();
	        // Opening the file can throw FileNotFoundException, an IOException, which makes
	        // exportCards return false before any entry is written.
	        ZipOutputStream zout = new ZipOutputStream(new FileOutputStream(exportFile));
	        WishlistCardsDataSource dataSource = WishlistCardsDataSource.getInstance(false);
	        List<WishlistRow> wishlists = dataSource.getWishlistRows();
	        CsvReaderWriter reader = new CsvReaderWriter(this, exportMode);
	        try {
	        	// Each wishlist becomes one zip entry named after the wishlist.
	        	for (WishlistRow wishlist : wishlists) {
		        	List<TCGWishlistItem> cards = dataSource
		        			.getWishlistCardsFromWishlistRowId(wishlist.getId());
		    		// Records one analytics event per wishlist, with its card count as the label.
		    		GoogleAnalyticsUtils.trackEvent(MTGWishlist.getAppContext(), "input/output", "export", Integer.toString(cards.size()), null);
		        	String fileName = wishlist.getName();
		        	// These five modes are written by CsvReaderWriter; every other mode goes to
		        	// ExportTextWriter.
		        	if (ImportExportMode.CSV == exportMode ||
		        			ImportExportMode.MAGICALBUM == exportMode ||
		        			ImportExportMode.DECKBOXCSV == exportMode ||
		        			ImportExportMode.DECKBOXCSVINVENTORY == exportMode ||
		        			ImportExportMode.DECKBOXCSVTRADELIST == exportMode) {
		        		reader.writeCards(fileName, cards, zout);
		        	} else {
		        		//write file text to zip
		        		ExportTextWriter.writeToZipFile(fileName, cards, zout, wishlist.getName(), exportMode);
		        	}
		        }
	        } catch (IOException e) {
	        	// ExportTextWriter.writeToZipFile catches its own IOExceptions, so this handler
	        	// sees failures raised from the CsvReaderWriter path. The loop stops and the
	        	// partial zip file is deleted.
	        	errors = true;
	    		errorMessage = e.getMessage();
            	LoggerMTGWishlist.debug("Zip error, deleting incomplete file.", e);
            	exportFile.delete();
            } finally {
        		// Closing the stream writes the zip's central directory; it runs whether or not
        		// the loop failed.
        		IOUtils.closeSilently(zout);
            }
	        //make sure to scan the export file
	        IOUtils.scanFile(this, exportFile.getAbsolutePath());
		} catch (IOException e) {
			errorMessage = e.getMessage();
			LoggerMTGWishlist.error("Error zipping CSV files: " + e.getMessage(), e);
			return false;
		}
        // errors is set when writing an entry into the zip fails.
        exported = !errors;
        // Reached when the zip was opened; the result is true unless an entry failed to write.
        return exported;
	}
	
	private void notifyExportFinished(boolean success) {
		try {
			// Removes the progress notification, which shares this ID, before the result is
			// posted.
			notificationManager.cancel(NOTIFICATION_ID_FINISHED);
			Intent shareIntent = createShareIntent();
			// FLAG_UPDATE_CURRENT replaces the extras of an earlier pending intent with request
			// code 0, so it points at the current share chooser.
			PendingIntent pending = PendingIntent.getActivity(getApplicationContext(), 0, shareIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			// The error text is shown only when the export failed and a message exists; otherwise
			// the text names the export directory.
			String message = !success && !TextUtils.isEmpty(errorMessage) ? errorMessage
					: getApplicationContext().getString(R.string.export_saved_to)
						+ ": " + CsvReaderWriter.getExportDirPath();
			String title = getResources().getString(R.string.app_name) 
					+ ": " + getApplicationContext().getString(R.string.export_finished);
			NotificationCompat.Builder builder = 
	      			 new NotificationCompat.Builder(getApplicationContext());
			builder.setSmallIcon(R.drawable.ic_action_mtg_wishlist);
			builder.setContentTitle(title);
			builder.setContentText(message);
			//allow for a longer message
			NotificationCompat.BigTextStyle style = new NotificationCompat.BigTextStyle(builder);
			style.bigText(message);
			style.setBigContentTitle(title);
			builder.setStyle(style);
			builder.setContentIntent(pending);
			builder.setWhen(System.currentTimeMillis());
			// set sound, vibrate, led
			builder.setDefaults(Notification.DEFAULT_ALL);
			// dismiss automatically
			builder.setAutoCancel(true);
			// Available to dismiss
			builder.setOngoing(false);
			//share action button
			builder.addAction(android.R.drawable.ic_menu_share, getApplicationContext().getString(R.string.exportShare) , pending);
			// A failure while building or posting is only logged at debug level, so
			// notifyExportFinished never throws.
			try {
		    	Notification notification = builder.build();
		    	notificationManager.notify(NOTIFICATION_ID_FINISHED, notification);
			} catch (Exception e) {
				LoggerMTGWishlist.debug("NotificationError: " + e.getMessage(), e);
			}
			
		} catch (Exception e) {
			LoggerMTGWishlist.error("notifyExportFinished: " + e.getMessage(), e);
		}
	}
	
	private Intent createShareIntent() {
		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("application/zip");
		// Asks for the share activity to open as its own document task.
		shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
		// The share target is a file Uri of the export file, not a content Uri.
		shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(CsvReaderWriter.getDefaultExportFile()));
		// Wraps the send intent in a chooser so the user picks the target app each time.
		Intent chooserIntent = Intent.createChooser(shareIntent, getString(R.string.shareListTitle));
		return chooserIntent;
	}
	
	protected void sendNotification(String message) {
		Intent startActivityIntent = new Intent();
		PendingIntent pending = PendingIntent.getActivity(getApplicationContext(), 0, startActivityIntent, PendingIntent.FLAG_IMMUTABLE);
		//this actually builds it
		NotificationCompat.Builder builder = 
      			 new NotificationCompat.Builder(getApplicationContext());
		builder.setSmallIcon(R.drawable.ic_action_mtg_wishlist);
		builder.setContentTitle(getResources().getString(R.string.app_name) 
				+ ": " + getApplicationContext().getString(R.string.export_));
		builder.setContentText(message);
		builder.setContentIntent(pending);
		// clear any sound or lights
		builder.setDefaults(0);
		// dismiss automatically
		builder.setAutoCancel(true);
		// Available to dismiss
		builder.setOngoing(true);
		// Posted under ID 1, the same ID that notifyExportFinished cancels and then reuses.
		notificationManager.notify(NOTIFICATION_ID_PROGRESS, builder.build());
	}

}
