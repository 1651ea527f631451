/*
 * Lets the user type a numeric Deckbox list id and pick a target wishlist from a spinner, then,
 * after a confirmation dialog, hands both to ImportService. The import button checks the id and
 * network access, stores the id in deckboxList and shows ConfirmImportDialogFragment. That
 * dialog's positive button calls startImport on the hosting activity, which builds the service
 * intent and closes the screen. deckboxList is the state shared between the button and the dialog
 * callback, so it is saved and restored across recreation. Lifecycle callbacks are forwarded to
 * TCGActivityUtils.
 */
package com.brilara.mtgwishlist.lib;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.brilara.mtgwishlist.lib.listener.OpenURLOnClickListener;
import com.brilara.mtgwishlist.lib.model.LinkedStore;
import com.brilara.mtgwishlist.lib.model.io.ImportService;
import com.brilara.mtgwishlist.lib.model.sql.WishlistCardsDataSource;
import com.brilara.mtgwishlist.lib.model.utils.log.LoggerMTGWishlist;
import com.brilara.tcgutils.listener.TitleOnLongClickListener;
import com.brilara.tcgutils.model.WishlistRow;
import com.brilara.tcgutils.model.utils.ConstantsUtils;
import com.brilara.tcgutils.model.utils.TCGActivityUtils;
import com.brilara.tcgutils.model.utils.TCGFragmentUtils;
import com.brilara.utils.TextUtils;
import com.brilara.utils.io.GoogleAnalyticsUtils;
import com.brilara.utils.io.URLUtils;
import com.brilara.utils.ui.WhiteTextArrayAdapter;

import java.util.List;

/**
 * Imports a Deckbox list, identified by its numeric id, into a wishlist.
 */
public class DeckboxImportListActivity extends FragmentActivity {
	/**
	 * Id accepted by the import button and read by startImport; while it is empty, startImport
	 * starts no import.
	 */
	private String deckboxList = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (savedInstanceState != null) {
			// Restoring the id lets a confirm dialog that the fragment manager recreates after a
			// rotation still import the id typed before it.
			deckboxList = savedInstanceState.getString("deckboxList", "");
		}

		// Window features must be requested before setContentView, otherwise the platform throws;
		// the progress indicator is then hidden.
		this.requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);

		setContentView(R.layout.import_deckbox_list);

		this.setProgressBarIndeterminateVisibility(false);

		setupViews();

		// finish() only schedules the close, so the rest of onCreate, including onCreateActivity
		// below, still runs for an unexpected action.
		if (!Intent.ACTION_VIEW.equals(this.getIntent().getAction())) {
			LoggerMTGWishlist
					.warning("Don't know how to handle this action: "
							+ this.getIntent().getAction());
			this.finish();
		}

		TCGActivityUtils.onCreateActivity(this);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("deckboxList", deckboxList);
	}

	private void setupViews() {
		findViewById(R.id.import_dialog_close_button).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});
		findViewById(R.id.import_dialog_import_button).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						String deckboxListId = ((TextView) findViewById(R.id.deckbox_list_edittext))
								.getText().toString();

						// Blank or non-integer text is rejected here, so deckboxList only receives
						// integer-looking text such as "12345"; "abc" or "  " only shows the
						// invalidText toast.
						if (TextUtils.isEmptyTrim(deckboxListId)
								|| !TextUtils.isInteger(deckboxListId)) {
							Toast.makeText(
									DeckboxImportListActivity.this,
									DeckboxImportListActivity.this
											.getString(R.string.invalidText),
									Toast.LENGTH_LONG).show();
						} else {
							if (!URLUtils.isOnline(MTGWishlist.getAppContext())) {
								Toast.makeText(
										DeckboxImportListActivity.this,
										DeckboxImportListActivity.this
												.getString(R.string.message_not_connected),
										Toast.LENGTH_LONG).show();
							} else {
								// Stored before the dialog is shown because the dialog callback
								// reaches the id only through startImport, not through the text
								// field.
								DeckboxImportListActivity.this.deckboxList = deckboxListId;

								ConfirmImportDialogFragment
										.newInstance(1)
										.show(DeckboxImportListActivity.this
												.getSupportFragmentManager(),
												"confirmImportDialog");
							}
						}
					}
				});

		TextView deckboxInstructionsTextView = (TextView) findViewById(R.id.deckbox_import_description);

		String importInstructions = deckboxInstructionsTextView.getText()
				.toString();

		// The description is built by appending to the layout's existing text, so the example URL
		// and, in free mode, the limitation note follow it on new lines.
		importInstructions += "\n" + getString(R.string.deckbox_import_url_example);

		importInstructions += "\n";

		if (MTGWishlist.isFreeMode()) {
			importInstructions += getString(
					R.string.import_description_free_limitation, 9000,
					getString(R.string.app_name_upgraded),
					getString(R.string.app_name));
		}

		deckboxInstructionsTextView.setText(importInstructions);

		Spinner spinner = (Spinner) findViewById(R.id.detail_wishlistImport);

		WishlistCardsDataSource datasource = WishlistCardsDataSource
				.getInstance(false);

		List<WishlistRow> wishlists = datasource.getWishlistRows();
		// This adapter is replaced a few lines below; only the second one, with its drop-down
		// layout, stays on the spinner.
		spinner.setAdapter(new WhiteTextArrayAdapter(this, R.layout.list_item, wishlists));

		ArrayAdapter<WishlistRow> spinnerArrayAdapter = new WhiteTextArrayAdapter<WishlistRow>(
				this, android.R.layout.simple_list_item_1, wishlists);
		spinnerArrayAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(spinnerArrayAdapter);

		TCGFragmentUtils.initSpinner(spinner, datasource.getWishlistRowDefault()
				.getName());

		View deckboxImage = findViewById(R.id.detail_deckboxImage);
		// findViewById returns null when the current layout has no such view, so the store link,
		// its content description and its long-click title are only wired when the image exists.
		if (deckboxImage != null) {
			deckboxImage.setOnClickListener(new OpenURLOnClickListener(this,
					URLUtils.getLinkWithAnalytics(this, LinkedStore.DECKBOX
							.getLinkedStore().getLink(null))));
			deckboxImage.setContentDescription(getString(LinkedStore.DECKBOX
					.getLinkedStore().getStoreCodeResourceId()));
			deckboxImage.setOnLongClickListener(new TitleOnLongClickListener());
		}
	}

	private void startImport() {
		Intent intent = new Intent(this, ImportService.class);
		intent.setData(this.getIntent().getData());

		intent.putExtra(
				"WISHLIST_ROW_ID",
				((WishlistRow) ((Spinner) findViewById(R.id.detail_wishlistImport))
						.getSelectedItem()).getId());

		// Counted after WISHLIST_ROW_ID is added, so the size only changes if DECKBOX_ID is added
		// too: 1 extra before, 2 after.
		int oldBundleSize = intent.getExtras().size();

		if (!TextUtils.isEmptyTrim(deckboxList)) {
			intent.putExtra("DECKBOX_ID", deckboxList);
		}

		// Only start import if there are extras bundled.
		if (intent.getExtras().size() != oldBundleSize) {
			// Starting the service, returning RESULT_CODE_IMPORT and logging the analytics event
			// happen only when an id was present; otherwise the dialog closes and the screen stays
			// open.
			this.startService(intent);

			setResult(ConstantsUtils.RESULT_CODE_IMPORT, new Intent());

			GoogleAnalyticsUtils.trackEvent(this, "input/output", "import",
					null, null);

			finish();
		}
	}

	/**
	 * Yes/no confirmation whose number is kept in the fragment arguments, so it survives
	 * recreation, and is formatted into the message in onCreateDialog.
	 */
	public static class ConfirmImportDialogFragment extends DialogFragment {
		public static final String ARG_NUM_APPS = "numApps";

		public static ConfirmImportDialogFragment newInstance(int num) {
			ConfirmImportDialogFragment f = new ConfirmImportDialogFragment();

			// Supply num input as an argument.
			Bundle args = new Bundle();
			args.putInt(ARG_NUM_APPS, num);
			f.setArguments(args);

			return f;
		}

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			int numAppsChosen = getArguments().getInt(ARG_NUM_APPS);

			return new AlertDialog.Builder(getActivity())
					.setIcon(android.R.drawable.ic_dialog_alert)
					.setTitle(R.string.import_confirm_dialog_title)
					.setMessage(
							getResources()
									.getString(
											R.string.import_confirm_dialog_message,
											numAppsChosen))
					.setPositiveButton(android.R.string.yes,
							new DialogInterface.OnClickListener() {
								// Casts the host, so this fragment only works when shown by
								// DeckboxImportListActivity; startImport takes the id from that
								// activity's deckboxList.
								public void onClick(DialogInterface dialog,
										int whichButton) {
									((DeckboxImportListActivity) getActivity())
											.startImport();
								}
							})
					.setNegativeButton(android.R.string.no,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									dismiss();
								}
							}).create();
		}
	}

	@Override
	protected void onDestroy() {
		// The helper runs before super.onDestroy, while the other lifecycle hooks call super
		// first.
		TCGActivityUtils.onDestroyActivity(this);
		super.onDestroy();
	}

	@Override
	protected void onStart() {
		super.onStart();
		TCGActivityUtils.onStartActivity(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		TCGActivityUtils.onStopActivity(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		TCGActivityUtils.onPauseActivity(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		TCGActivityUtils.onResumeActivity(this);
	}
}
