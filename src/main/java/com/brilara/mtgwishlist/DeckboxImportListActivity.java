/*
 * Collects a numeric Deckbox list id and a target wishlist, asks for confirmation, then hands the
 * work to ImportService. onCreate restores any id saved earlier, builds the views through
 * setupViews, and finishes unless the launching intent's action is VIEW. The import button checks
 * the input and the network, then stores the id in deckboxList and shows
 * ConfirmImportDialogFragment. The dialog's positive button calls startImport, which starts the
 * service with the chosen wishlist row id and the list id, sets result 34 and finishes.
 * deckboxList carries the id from the button click to the dialog callback and is saved in the
 * instance bundle.
 */
package com.brilara.mtgwishlist;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.brilara.mtgwishlist.listener.OpenURLOnClickListener;
import com.brilara.mtgwishlist.model.io.ImportService;
import com.brilara.mtgwishlist.model.sql.WishlistCardsDataSource;
import com.brilara.mtgwishlist.model.utils.log.LoggerMTGWishlist;
import com.brilara.mtgwishlist.model.utils.stores.DeckBox;
import com.brilara.tcgutils.listener.TitleOnLongClickListener;
import com.brilara.tcgutils.model.WishlistRow;
import com.brilara.tcgutils.model.utils.TCGActivityUtils;
import com.brilara.tcgutils.model.utils.TCGFragmentUtils;
import com.brilara.utils.TextUtils;
import com.brilara.utils.io.GoogleAnalyticsUtils;
import com.brilara.utils.io.URLUtils;

import java.util.List;

public class DeckboxImportListActivity extends FragmentActivity {

	/**
	 * Stays empty until the import button accepts an id; startImport starts nothing while it is
	 * blank.
	 */
	private String deckboxList = "";

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Restoring the id lets the confirm dialog still import after the activity is recreated
		// while the dialog is showing.
		if (savedInstanceState != null && savedInstanceState.containsKey("deckboxList"))
			deckboxList = savedInstanceState.getString("deckboxList");

		// Window features must be requested before setContentView, which is why this call comes
		// first.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		setContentView(R.layout.import_deckbox_list);
		setProgressBarIndeterminateVisibility(false);
		setupViews();
		
		// finish() does not return early, so the rest of onCreate, including
		// TCGActivityUtils.onCreateActivity, still runs for an unexpected action.
		if (!Intent.ACTION_VIEW.equals(getIntent().getAction())) {

			LoggerMTGWishlist.warning("Don't know how to handle this action: " + getIntent().getAction());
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

		View closeButton = findViewById(R.id.import_dialog_close_button);
		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		View importButton = findViewById(R.id.import_dialog_import_button);
		importButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				TextView textView = (TextView) findViewById(R.id.deckbox_list_edittext);
				String listId = textView.getText().toString();
				
				// For example "123" passes on to the online check, while "" or "abc" shows the
				// invalidText toast and keeps the activity open.
				if (TextUtils.isEmptyTrim(listId) || !TextUtils.isInteger(listId)) {
					Toast.makeText(DeckboxImportListActivity.this, getString(R.string.invalidText), Toast.LENGTH_LONG).show();
				}
				else
				if (!URLUtils.isOnline(MTGWishlist.getAppContext())) {
					Toast.makeText(DeckboxImportListActivity.this, getString(R.string.message_not_connected), Toast.LENGTH_LONG).show();				
				}
				else {
					// The id is stored only after both checks pass, so the dialog's callback
					// always reads a checked value.
					deckboxList = listId;
					// The argument 1 is the count that the dialog formats into its confirmation
					// message.
					ConfirmImportDialogFragment.newInstance(1).show(getSupportFragmentManager(), "confirmImportDialog");
				}
			}
		});
		
		TextView descriptionTextView = (TextView) findViewById(R.id.deckbox_import_description);
		String description = descriptionTextView.getText().toString();
		description += "\n" + getString(R.string.deckbox_import_url_example);
		description += "\n";
		// In free mode the text gains a limitation note, formatted with 9000 and the upgraded and
		// regular app names.
		if (MTGWishlist.isFreeMode()) {
			description += getString(R.string.import_description_free_limitation, 9000, getString(R.string.app_name_upgraded), getString(R.string.app_name));
		}
		descriptionTextView.setText(description);

		//Gets the spinner from the xml.
		Spinner listRowSpinner = (Spinner) findViewById(R.id.detail_wishlistImport);
		WishlistCardsDataSource ds = WishlistCardsDataSource.getInstance(false);
		List<WishlistRow> rows = ds.getWishlistRows();
		
		//Create an ArrayAdapter with the wishlist rows
		listRowSpinner.setAdapter(new ArrayAdapter<WishlistRow>(this, R.layout.list_item, rows));

		// The spinner keeps this second adapter: simple_list_item_1 for the closed view and the
		// spinner dropdown layout for the open list.
		ArrayAdapter<WishlistRow> adapter = new ArrayAdapter<WishlistRow>(this, android.R.layout.simple_list_item_1, rows);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		listRowSpinner.setAdapter(adapter);

		//Get the selected list row
		WishlistRow selectedList = ds.getWishlistRowDefault();

		// Preselects the spinner entry whose name matches the default wishlist row.
		TCGFragmentUtils.initSpinner(listRowSpinner, selectedList.getName());

		//Add a listener for when the deckboxImage is clicked.
		View deckboxImage = findViewById(R.id.detail_deckboxImage);
		// The Deckbox image is optional in the layout; when present, a click opens the Deckbox
		// link with analytics added and a long click uses the content description set below.
		if (deckboxImage != null) {
			deckboxImage.setOnClickListener(new OpenURLOnClickListener(this, 
					URLUtils.getLinkWithAnalytics(this, DeckBox.getLink(null))));
			deckboxImage.setContentDescription(getString(DeckBox.getStoreCodeResourceId()));
			deckboxImage.setOnLongClickListener(new TitleOnLongClickListener());
		}
	}

	/**
	 * Package-private so the nested dialog can call it; the service intent carries the launching
	 * intent's data plus the spinner's selected row id.
	 */
	final void startImport() {

		Intent intent = new Intent(this, ImportService.class);
		intent.setData(getIntent().getData());

		// Put extras with the wishlist selected in the spinner
		Spinner listRowSpinner = (Spinner) findViewById(R.id.detail_wishlistImport);
		WishlistRow list = (WishlistRow) listRowSpinner.getSelectedItem();
		intent.putExtra("WISHLIST_ROW_ID", list.getId());
		
		//Only start the import when a Deckbox list id has been added
		final int numExtras = intent.getExtras().size();
		if (!TextUtils.isEmptyTrim(deckboxList))
		intent.putExtra("DECKBOX_ID", deckboxList);
		if (intent.getExtras().size() != numExtras) {
			
			startService(intent);
			Intent returnIntent = new Intent();
			// Result code 34 with an empty intent tells the caller the import was started.
			this.setResult(34, returnIntent);
			GoogleAnalyticsUtils.trackEvent(this, "input/output", "import", null, null);
			this.finish();
			
		}
	}
	

	/**
	 * Static nested class, so the framework can recreate it after rotation; its number comes from
	 * the arguments bundle, not a field.
	 */
	public static class ConfirmImportDialogFragment extends DialogFragment {
		public static final String ARG_NUM_APPS = "numApps";

		public static ConfirmImportDialogFragment newInstance(int numExistingApps) {
			ConfirmImportDialogFragment frag = new ConfirmImportDialogFragment();
			Bundle args = new Bundle();
			args.putInt(ARG_NUM_APPS, numExistingApps);
			frag.setArguments(args);
			return frag;
		}
		
		
		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			int numExistingApps  = getArguments().getInt(ARG_NUM_APPS);

			return new AlertDialog.Builder(getActivity())
			.setIcon(android.R.drawable.ic_dialog_alert)
			.setTitle(R.string.import_confirm_dialog_title)
			.setMessage(getResources().getString(R.string.import_confirm_dialog_message, numExistingApps))
			.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
				// Casts the host to DeckboxImportListActivity, so this dialog works only when
				// shown from that activity.
				public void onClick(DialogInterface dialog, int whichButton) {

					((DeckboxImportListActivity) getActivity()).startImport();
				}
			})
			.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					dismiss();
				}
			})
			.create();
		}

	}

	/**
	 * Each lifecycle callback forwards to TCGActivityUtils; onDestroy calls the helper before
	 * super, the others after super.
	 */
	@Override
	protected void onDestroy() {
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
