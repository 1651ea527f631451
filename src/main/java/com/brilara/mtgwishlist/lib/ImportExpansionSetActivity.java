/*
 * Lets the user choose an expansion set, a target wishlist, foil, altered and signed flags, a
 * quantity and a language, then asks ImportService to import that set after a confirmation dialog.
 * The import button copies the current widget values into fields. The dialog's positive button
 * calls startImport, which reads those fields rather than the widgets, apart from the wishlist
 * spinner. startImport also enforces a free-mode limit read from preferences and starts the
 * service only when set extras were added. The screen closes unless it was opened with ACTION_VIEW
 * and a data Uri, which is passed on to the service.
 */
package com.brilara.mtgwishlist.lib;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import com.brilara.mtgwishlist.lib.model.ExpansionSetHolder;
import com.brilara.mtgwishlist.lib.model.Language;
import com.brilara.mtgwishlist.lib.model.io.ImportService;
import com.brilara.mtgwishlist.lib.model.sql.WishlistCardsDataSource;
import com.brilara.tcgutils.activities.TCGFragmentActivity;
import com.brilara.tcgutils.model.WishlistRow;
import com.brilara.tcgutils.model.utils.ConstantsUtils;
import com.brilara.tcgutils.model.utils.TCGFragmentUtils;
import com.brilara.tcgutils.model.utils.TCGImageUtils;
import com.brilara.utils.PreferenceUtils;
import com.brilara.utils.TextUtils;
import com.brilara.utils.io.GoogleAnalyticsUtils;
import com.brilara.utils.log.UtilsLogger;
import com.brilara.utils.ui.InternationalizedEnumSpinnerArrayAdapter;
import com.brilara.utils.ui.WhiteTextArrayAdapter;

import java.util.List;

/**
 * Imports a whole expansion set into a wishlist.
 */
public class ImportExpansionSetActivity extends TCGFragmentActivity {

	/**
	 * Index of the blank entry inserted at the start of the expansion list, meaning that no set is
	 * chosen.
	 */
	private static final int EMPTY_EXPANSION_POSITION = 0;
	private static final String TAG = ImportExpansionSetActivity.class
			.getSimpleName();
	/**
	 * Filled from the widgets each time the import button gets past the placeholder check; while
	 * expansionSet is null, startImport adds no set extras.
	 */
	private ExpansionSetHolder expansionSet = null;
	private boolean foil = false;
	private boolean altered = false;
	private boolean signed = false;

	private Language language = Language.EMPTY;

	private int qty = 1;
	private LayoutInflater layoutInflater;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.import_wishlist_expansion_set);

		layoutInflater = getLayoutInflater();

		setupViews();

		if (Intent.ACTION_VIEW.equals(this.getIntent().getAction())) {
			// An ACTION_VIEW intent without data is also refused, because startImport forwards
			// that data to ImportService.
			if (getIntent().getData() == null) {
				Toast.makeText(this,
						this.getString(R.string.file_not_specified_error),
						Toast.LENGTH_LONG).show();
				this.finish();
			}
		} else {
			UtilsLogger.warning(TAG,
					"Don't know how to handle this action: "
							+ this.getIntent().getAction());
			this.finish();
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Only the default state is saved; the selection fields are refilled from the widgets on
		// every import click.
		super.onSaveInstanceState(outState);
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
						Spinner expansionSpinner = (Spinner) findViewById(R.id.detail_expansionSetImport);
						// Position 0 is the blank placeholder, so it is refused with a toast; a
						// negative position (Spinner.INVALID_POSITION, no selection) skips the
						// reads and still opens the dialog with the fields' previous values.
						if (expansionSpinner.getSelectedItemPosition() == EMPTY_EXPANSION_POSITION) {
							TextUtils.showToast(ImportExpansionSetActivity.this,
									R.string.empty_import_expansion_set);
							return;
						} else if (expansionSpinner.getSelectedItemPosition() > EMPTY_EXPANSION_POSITION) {
							expansionSet = (ExpansionSetHolder) expansionSpinner
									.getSelectedItem();

							foil = ((CheckBox) findViewById(R.id.import_foilTitle))
									.isChecked();

							altered = ((CheckBox) findViewById(R.id.import_alteredTitle))
									.isChecked();

							signed = ((CheckBox) findViewById(R.id.import_signedTitle))
									.isChecked();

							// Integer.valueOf throws NumberFormatException on empty or non-numeric
							// quantity text; the previous quantity is then kept.
							try {
								qty = Integer
										.valueOf(((EditText) findViewById(R.id.detail_quantityImport))
												.getText().toString());
							} catch (NumberFormatException e) {
								UtilsLogger.warning(TAG, "Invalid quantity, keeping " + qty);
							}

							// The cast holds because setupViews fills this spinner with Language
							// values.
							language = (Language) ((Spinner) findViewById(R.id.detail_languageImport))
									.getSelectedItem();
						}
						// The 0 is the count formatted into the confirmation message.
						ConfirmImportDialogFragment.newInstance(0).show(
								ImportExpansionSetActivity.this
										.getSupportFragmentManager(),
								"confirmImportDialog");
					}
				});

		TextView setDescriptionTextView = (TextView) findViewById(R.id.import_expansion_set_desc);
		// The note is filled with 3 and the free and upgraded app names, and its visibility
		// follows isFreeMode; the same 3 bounds the check in startImport.
		setDescriptionTextView.setText(getString(
				R.string.import_set_free_constraint, 3,
				getString(R.string.app_name),
				getString(R.string.app_name_upgraded)));
		TCGImageUtils.setVisibility(setDescriptionTextView, MTGWishlist.isFreeMode());

		Spinner spinner = (Spinner) findViewById(R.id.detail_wishlistImport);

		WishlistCardsDataSource datasourceWishlist = WishlistCardsDataSource.getInstance(false);

		List<WishlistRow> wishlists = datasourceWishlist.getWishlistRows();
		spinner.setAdapter(new WhiteTextArrayAdapter(this,R.layout.list_item, wishlists));

		ArrayAdapter<WishlistRow> spinnerArrayAdapter = new WhiteTextArrayAdapter<WishlistRow>(
				this, android.R.layout.simple_list_item_1, wishlists);
		spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(spinnerArrayAdapter);

		TCGFragmentUtils.initSpinner(spinner, datasourceWishlist.getWishlistRowDefault().getName());
		
		spinner = (Spinner) findViewById(R.id.detail_expansionSetImport);

		// The list from the data source is changed in place: the blank holder at index 0 shifts
		// every real set by one, so set k of the original list sits at spinner position k+1.
		List<ExpansionSetHolder> expansionSetsHolder = datasourceWishlist
				.getExpansionSetsList();
		expansionSetsHolder.add(EMPTY_EXPANSION_POSITION, new ExpansionSetHolder());
		spinner.setAdapter(new WhiteTextArrayAdapter(this,
				android.R.layout.simple_spinner_item,expansionSetsHolder));
		spinner.setSelection(EMPTY_EXPANSION_POSITION);

		((EditText) findViewById(R.id.detail_quantityImport)).setText(Integer
				.toString(qty));

		spinner = (Spinner) findViewById(R.id.detail_languageImport);
		((Spinner) spinner.findViewById(R.id.detail_languageImport)).setAdapter(new InternationalizedEnumSpinnerArrayAdapter(
				this, Language.values()));
		// The adapter was given Language.values(), so the ordinal is the matching position; at
		// first this selects Language.EMPTY.
		spinner.setSelection(language.ordinal());
	}

	private void startImport() {
		Intent intent = new Intent(this, ImportService.class);
		intent.setData(this.getIntent().getData());

		intent.putExtra(
				"WISHLIST_ROW_ID",
				((WishlistRow) ((Spinner) findViewById(R.id.detail_wishlistImport))
						.getSelectedItem()).getId());

		int oldBundleSize = intent.getExtras().size();

		// No extras are added when no set was read or its code is empty, which leaves the bundle
		// size unchanged and makes this method do nothing.
		if (expansionSet != null && expansionSet.getExpansionCode().length() > 0) {
			// In free mode the import is refused once the stored count, default 0, is above 3: a
			// count of 4 shows the toast and returns, while a count of 3 still imports.
			if (MTGWishlist.isFreeMode()
					&& PreferenceUtils
					.getPreferenceInt(this,"SHARED_PREF_NUM_PAID_SET_IMPORTS_TAG",0) > 3) {
				TextUtils
				.showToast(
						this,
						getString(
								R.string.import_set_free_constraint,
								3,
								getString(R.string.app_name),
								getString(R.string.app_name_upgraded)));
				return;
			}
			intent.putExtra("EXPANSION_SET_MWS", expansionSet.getExpansionCode());
			intent.putExtra("FOIL",foil);
			intent.putExtra("ALTERED",altered);
			intent.putExtra("SIGNED",signed);
			intent.putExtra("CARD_LANGUAGE",language.name());
			intent.putExtra("QUANTITY",qty);
		}

		// Only start import if there are extras bundled.
		if (intent.getExtras().size() != oldBundleSize) {
			this.startService(intent);

			setResult(ConstantsUtils.RESULT_CODE_IMPORT, new Intent());

			GoogleAnalyticsUtils.trackEvent(this, "input/output", "import",
					null, null);

			finish();
		}
	}

	public static class ConfirmImportDialogFragment extends DialogFragment {
		public static final String ARG_NUM_APPS = "numApps";

		public static ConfirmImportDialogFragment newInstance(final int num) {
			final ConfirmImportDialogFragment f = new ConfirmImportDialogFragment();

			// Supply num input as an argument.
			final Bundle args = new Bundle();
			args.putInt(ARG_NUM_APPS, num);
			f.setArguments(args);

			return f;
		}

		@Override
		public Dialog onCreateDialog(final Bundle savedInstanceState) {
			final int numAppsChosen = getArguments().getInt(ARG_NUM_APPS);

			return new AlertDialog.Builder(getActivity())
			.setIcon(android.R.drawable.ic_dialog_alert)
			.setTitle(R.string.import_confirm_dialog_title)
			.setMessage(
					getResources().getString(
							R.string.import_confirm_dialog_message,
							numAppsChosen))
							.setPositiveButton(android.R.string.yes,
									new DialogInterface.OnClickListener() {
								// Casts the host, so this fragment must be shown by
								// ImportExpansionSetActivity; the import uses the fields that
								// activity stored before it showed the dialog.
								@Override
								public void onClick(
										final DialogInterface dialog,
										final int whichButton) {
									((ImportExpansionSetActivity) getActivity())
									.startImport();
								}
							})
							.setNegativeButton(android.R.string.no,
									new DialogInterface.OnClickListener() {
								@Override
								public void onClick(
										final DialogInterface dialog,
										final int whichButton) {
									dismiss();
								}
							}).create();
		}
	}
}
