/*
 * Fills a Spinner with a string-array resource through WhiteTextArrayAdapter, so its drop-down
 * rows show white text.
 */
package com.brilara.utils.ui;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.Spinner;

/**
 * Utils to manage Android Views.
 *
 */
public class AndroidViewUtils {

	public static void setWhiteSpinnerAdapters(Activity activity, Dialog dialog, int spinnerId, int arrayId) {
		View view = null;

		// The view is looked up in the dialog when one is given, but activity must still be
		// non-null because the adapter and the string array come from it.
		if (dialog != null) {
			view = dialog.findViewById(spinnerId);
		} else {
			view = activity.findViewById(spinnerId);
		}

		// If the id finds no view, or a view that isn't a Spinner, the method does nothing.
		if (view instanceof Spinner) {
			Spinner spinner = (Spinner) view;
			WhiteTextArrayAdapter<String> adapter = new WhiteTextArrayAdapter<String>(
					activity,
					android.R.layout.simple_spinner_item,
					activity.getResources().getStringArray(arrayId));
			spinner.setAdapter(adapter);
		}
	}
}
