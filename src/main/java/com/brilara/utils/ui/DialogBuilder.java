/*
 * Builds the changelog and rating AlertDialogs using VersionUtils, URLUtils and
 * GoogleAnalyticsUtils. showChangeLogIfNeeded checks VersionUtils.isUpgrade, then calls
 * createChangelog, which loads HTML from a raw resource through getStringFromRawResourceId into a
 * WebView. The changelog's OK button stores the current version code. The rating dialog is
 * returned unshown, so the caller must call show().
 */
package com.brilara.utils.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;

import com.brilara.utils.R;
import com.brilara.utils.VersionUtils;
import com.brilara.utils.io.GoogleAnalyticsUtils;
import com.brilara.utils.io.URLUtils;
import com.brilara.utils.log.UtilsLogger;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * Builds Dialogs for various purposes
 * 
 */
public class DialogBuilder {

	private DialogBuilder() {
	}

	/**
	 * Creates the change log dialog.
	 * 
	 * @param context
	 *            The context
	 * @return Dialog
	 */
	public static AlertDialog createChangelog(final Context context) {
		DialogInterface.OnClickListener buttonListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Storing the version code before dismissing happens only through the OK button;
				// closing the dialog in any other way skips it.
				VersionUtils.updateStoredApplicationVersionCode(context);
				dialog.dismiss();
			}
		};

		LayoutInflater inflater = LayoutInflater.from(context);
		View changelogView = inflater.inflate(R.layout.changelog, null);

		WebView changeLogWebView = (WebView) changelogView.findViewById(R.id.changelogcontent);
		try {
			// The raw file is shown as UTF-8 HTML with no base URL; if reading fails, the error is
			// logged and the WebView is left empty while the dialog is still built.
			changeLogWebView.loadDataWithBaseURL(null, getStringFromRawResourceId(context, R.raw.changelog), "text/html", "UTF-8", null);
		} catch (IOException e) {
			UtilsLogger.error("Error reading changelog file!", e);
		}

		AlertDialog alertDialog = new AlertDialog.Builder(context)
				.setTitle(context.getString(R.string.changelog_title)
						+ "\n" + context.getString(R.string.app_name)
						+ " v" + VersionUtils.getApplicationVersionName(context))
				.setIcon(R.drawable.ic_logo_changelog).setView(changelogView)
				.setPositiveButton(android.R.string.ok, buttonListener).create();

		return alertDialog;
	}

	/**
	 * This method return a String from a file available in raw folder.
	 * 
	 * @param context
	 *            the Context
	 * @param resourceId
	 *            the id of file in raw folder
	 * @return The string
	 * @throws IOException
	 *             exception
	 */
	public static String getStringFromRawResourceId(Context context, int resourceId) throws IOException {
		String text = null;
		BufferedReader reader;
		try {

			// The application context's resources are used, so the raw file resolves the same way
			// whatever kind of context is passed in.
			InputStream fIn = context.getApplicationContext().getResources().openRawResource(resourceId);
			reader = new BufferedReader(new InputStreamReader(fIn, "UTF-8"));
			StringBuffer htmlText = new StringBuffer();
			String line;

			// readLine strips line terminators and nothing is appended in their place, so "a\nb"
			// becomes "ab". That is harmless for HTML but merges lines of plain text.
			while ((line = reader.readLine()) != null) {
				htmlText.append(line);
			}
			reader.close();
			text = htmlText.toString();

		} catch (Exception e) {
			// An IOException goes back to the caller; any other exception is logged and null is
			// returned.
			if (e instanceof IOException) {
				throw (IOException) e;
			} else {
				UtilsLogger.error("Error on getStringFromRawResourceId: " + e.getMessage(), e);
			}
		}

		return text;
	}

	public static AlertDialog showChangeLogIfNeeded(Context context) {
		AlertDialog dialog = null;
		// Returns null when there is no upgrade. If show() throws, the dialog that was built is
		// still returned even though it isn't showing.
		if (VersionUtils.isUpgrade(context)) {
			try {

				dialog = DialogBuilder.createChangelog(context);
				dialog.show();

			} catch (WindowManager.BadTokenException e) {
				UtilsLogger.warning("BadToken generating dialog" + e.getMessage(), e);
			} catch (Exception e) {
				UtilsLogger.error("Error generating dialog" + e.getMessage(), e);
			}
		}

		return dialog;
	}

	public static AlertDialog showVisitGooglePlayDialog(String message, final Activity activity) {
		AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
		dialog.setMessage(message).setCancelable(true)
			.setPositiveButton(R.string.rateApp, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					// Opens the store link with analytics parameters added, then records the visit
					// so the prompt is not offered again.
					URLUtils.openLink(activity,
							URLUtils.getLinkWithAnalytics(activity,
									URLUtils.getWebstoreLink(activity, true)));

					// Once click here, the note will not be showed again
					VersionUtils.trackVisitGooglePlay(activity);

					GoogleAnalyticsUtils.trackEvent(activity, "feedback_dialog",
							"feedback_dialog_rate", "", null);
				}
			}).setNegativeButton(R.string.remindMeLater, new DialogInterface.OnClickListener() {
				// Unlike the other two buttons, "remind me later" only sends the event and
				// cancels, without recording a visit, so the prompt can come back.
				public void onClick(DialogInterface dialog, int id) {
					GoogleAnalyticsUtils.trackEvent(activity, "feedback_dialog",
							"feedback_dialog_later", "", null);
					dialog.cancel();
				}
			}).setNeutralButton(R.string.never, new DialogInterface.OnClickListener() {
				// Records a visit without opening the store, which stops future prompts just as
				// rating does.
				public void onClick(DialogInterface dialog, int id) {

					// Once click here, the notification will not be showed again
					VersionUtils.trackVisitGooglePlay(activity);

					GoogleAnalyticsUtils.trackEvent(activity, "feedback_dialog",
							"feedback_dialog_never", "", null);
					dialog.cancel();
				}
			});
		return dialog.create();
	}
}
