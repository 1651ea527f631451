/*
 * Shows a screen that imports MKM data into a local wishlist chosen in a spinner, by starting
 * ImportService with MKM_SELLS set. onCreate builds the views and a description that includes card
 * counts and, in free mode, an extra limitation text; it then finishes unless the launch action is
 * ACTION_VIEW. The import button checks connectivity and shows a confirmation dialog whose
 * positive button calls startImport. startImport sends the selected wishlist ID and, when a usable
 * key exists, the MKM access key to the service; otherwise it starts authentication and returns,
 * and onActivityResult retries after RESULT_OK. The activity then sets its result and finishes.
 */
package com.brilara.mtgwishlist.lib;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import com.brilara.mtgwishlist.lib.model.io.ImportService;
import com.brilara.mtgwishlist.lib.model.sql.WishlistCardsDataSource;
import com.brilara.mtgwishlist.lib.model.utils.log.LoggerMTGWishlist;
import com.brilara.tcgutils.activities.TCGFragmentActivity;
import com.brilara.tcgutils.mkm.MagicCardMarketAPI;
import com.brilara.tcgutils.mkm.exception.MagicCardMarketMissingCredentials;
import com.brilara.tcgutils.mkm.impl.AuthenticateImpl;
import com.brilara.tcgutils.mkm.utils.TCGWishlistPreferenceUtils;
import com.brilara.tcgutils.model.WishlistRow;
import com.brilara.tcgutils.model.utils.ConstantsUtils;
import com.brilara.tcgutils.model.utils.TCGFragmentUtils;
import com.brilara.utils.TextUtils;
import com.brilara.utils.io.GoogleAnalyticsUtils;
import com.brilara.utils.io.URLUtils;
import com.brilara.utils.log.UtilsLogger;
import com.brilara.utils.ui.WhiteTextArrayAdapter;

import java.util.List;

public class MKMImportSellsActivity extends TCGFragmentActivity {
    protected static final String TAG = MKMImportSellsActivity.class.getName();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.import_mkm_sells);

        setupViews();

        // Any action other than ACTION_VIEW, including a null action, is logged and ends the
        // activity; setupViews has already run by then, so the views and the spinner data are
        // built either way.
        final String intentAction = getIntent().getAction();
        if (!Intent.ACTION_VIEW.equals(intentAction)) {
            LoggerMTGWishlist.warning("Don't know how to handle this action: " + intentAction);
            finish();
        }
    }

    /**
     * Results with null data are dropped; only the MKM auth request code with RESULT_OK retries
     * the import, and any other combination is ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (data == null) {
            return;
        }

        // 222 is the request code of the MKM authentication
        switch (requestCode) {
            case ConstantsUtils.Extras.MKM_AUTH_REQUEST_CODE: {
                switch (resultCode) {
                    case RESULT_OK: {
                        startImport();
                    }
                }
                break;
            }
        }
    }

    @Override
    protected void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * Sets up the buttons, the description text and the wishlist spinner; it runs once from
     * onCreate after the layout is set.
     */
    private void setupViews() {
        final View.OnClickListener onClickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                MKMImportSellsActivity.this.finish();
            }
        };
        findViewById(R.id.import_dialog_close_button).setOnClickListener(onClickListener);

        findViewById(R.id.import_dialog_import_button).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The connectivity check runs before the dialog, so when offline only the toast
                // appears and no import can be confirmed.
                if (!URLUtils.isOnline(MTGWishlist.getAppContext())) {
                    Toast toast = Toast.makeText(MKMImportSellsActivity.this, getString(R.string.message_not_connected), Toast.LENGTH_LONG);
                    toast.show();
                    return;
                }

                ConfirmImportDialogFragment.newInstance(1).show(getSupportFragmentManager(), "confirmImportDialog");
            }
        });

        final TextView mkmImportDescription = findViewById(R.id.mkm_import_description);
        // The first part of the description is formatted with the store title and the count from
        // MagicCardMarketAPI.getCountCards(this, false).
        String description = getString(R.string.mkm_import_description, getString(R.string.storeTitleMKM), MagicCardMarketAPI.getCountCards(this, false));
        // In free mode the limitation text is appended, formatted with getCountCards called with
        // the free-mode flag (true here), the upgraded app name and the app name.
        if (MTGWishlist.isFreeMode()) {
            description += getString(R.string.import_description_free_limitation, MagicCardMarketAPI.getCountCards(this, MTGWishlist.isFreeMode()),
                    getString(R.string.app_name_upgraded), getString(R.string.app_name));
        }
        // The second part is always added after a newline, whatever the mode.
        description += "\n" + getString(R.string.mkm_import_description_part2);
        mkmImportDescription.setText(description);

        final Spinner doImport = findViewById(R.id.detail_wishlistImport);
        final WishlistCardsDataSource dataSource = WishlistCardsDataSource.getInstance(false);
        // The spinner's items are the WishlistRow objects themselves, which is why startImport can
        // cast getSelectedItem back to WishlistRow.
        List<WishlistRow> wishlistRows = dataSource.getWishlistRows();
        doImport.setAdapter(new WhiteTextArrayAdapter(this, R.layout.list_item, wishlistRows));
        doImport.setAdapter(new WhiteTextArrayAdapter(this, android.R.layout.simple_list_item_1, wishlistRows));
        TCGFragmentUtils.initSpinner(doImport, dataSource.getWishlistRowDefault().getName());
    }

    /**
     * Reads the spinner selection at call time, so the target wishlist is the one selected when
     * the user confirms or when authentication returns.
     */
    private void startImport() {
        Intent intent = new Intent(MKMImportSellsActivity.this, ImportService.class);

        intent.setData(getIntent().getData());

        final Spinner doImport = findViewById(R.id.detail_wishlistImport);
        // Requires the spinner to have a selection; getSelectedItem returns null when the list is
        // empty.
        WishlistRow selectedWishlist = (WishlistRow) doImport.getSelectedItem();

        // The row's ID, not its name, identifies the target wishlist for ImportService.
        intent.putExtra("WISHLIST_ROW_ID", selectedWishlist.getId());
        intent.putExtra("MKM_SELLS", true);

        try {
            String mkmAccessKey = TCGWishlistPreferenceUtils.getMkmAccessKey(this);

            // A blank key or access reported as outdated starts authentication; returning here
            // skips startService, so the import happens only when onActivityResult calls
            // startImport again.
            if (TextUtils.isEmptyTrim(mkmAccessKey) || TCGWishlistPreferenceUtils.isMKMAccessOutdated(this)) {
                AuthenticateImpl mkmAuthentication = new AuthenticateImpl(this);
                mkmAuthentication.authenticate();

                return;
            }

            // The key is trimmed so surrounding whitespace in the stored value is not sent.
            intent.putExtra("MKM_ACCESS_KEY", mkmAccessKey.trim());
        } catch (MagicCardMarketMissingCredentials e) {
            // When the credentials exception is thrown it is logged at debug level only, and the
            // service is still started without the MKM_ACCESS_KEY extra.
            UtilsLogger.debug(TAG, "Error importing wants: " + e.getMessage(), e);
        }

        startService(intent);

        // The result is set before finish so the caller receives RESULT_CODE_IMPORT.
        setResult(ConstantsUtils.RESULT_CODE_IMPORT, new Intent());
        
        GoogleAnalyticsUtils.trackEvent(this, "input/output", "import", null, null);
        
        finish();
    }

    /**
     * The positive button casts getActivity() to MKMImportSellsActivity, so this dialog must be
     * hosted by that activity.
     */
    public static class ConfirmImportDialogFragment extends DialogFragment {

        public static final String ARG_NUM_APPS = "numApps";

        /**
         * The count is stored in the arguments bundle so it survives recreation of the fragment by
         * the system.
         */
        public static ConfirmImportDialogFragment newInstance(int numApps) {
            ConfirmImportDialogFragment frag = new ConfirmImportDialogFragment();
            Bundle args = new Bundle();
            args.putInt(ARG_NUM_APPS, numApps);
            frag.setArguments(args);
            return frag;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Reads the value that newInstance stored; a fragment created another way has no
            // arguments.
            int numApps = getArguments().getInt(ARG_NUM_APPS);

            return new AlertDialog.Builder(getActivity()).setIcon(android.R.drawable.ic_dialog_alert).setTitle(R.string.import_confirm_dialog_title)
                    .setMessage(getResources().getString(R.string.import_confirm_dialog_message, numApps))
                    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int whichButton) {
                            ((MKMImportSellsActivity) getActivity()).startImport();
                        }
                    }).setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int whichButton) {
                            dismiss();
                        }
                    }).create();
        }
    }
}
