/*
 * Runs the import of MKM want lists from a screen that reuses the export layout. The start button
 * checks connectivity, then shows a confirmation dialog whose positive button calls startImport.
 * startImport builds an ImportService intent with the launch intent's data, the MKM_WANTS flag and
 * the overwrite choice, then adds the stored access key. It then starts the service, sets the
 * import result code and closes. When the key is blank or outdated it starts authentication
 * instead, and onActivityResult calls startImport again on success.
 */
package com.brilara.mtgwishlist.lib;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import com.brilara.mtgwishlist.lib.model.io.ImportService;
import com.brilara.mtgwishlist.lib.model.utils.log.LoggerMTGWishlist;
import com.brilara.tcgutils.activities.TCGFragmentActivity;
import com.brilara.tcgutils.mkm.exception.MagicCardMarketMissingCredentials;
import com.brilara.tcgutils.mkm.impl.AuthenticateImpl;
import com.brilara.tcgutils.mkm.utils.TCGWishlistPreferenceUtils;
import com.brilara.tcgutils.model.utils.ConstantsUtils;
import com.brilara.utils.TextUtils;
import com.brilara.utils.io.GoogleAnalyticsUtils;
import com.brilara.utils.io.URLUtils;
import com.brilara.utils.log.UtilsLogger;

/**
 * Screen that imports the user's MKM want lists through ImportService; each want list goes into
 * the local list of the same name, which is created when missing.
 */
public class MKMImportWantsActivity extends TCGFragmentActivity {
    /**
     * Log tag for the debug message written when credentials are missing.
     */
    protected static final String TAG = MKMImportWantsActivity.class.getName();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Same screen as the want list export: close and start buttons and the overwrite option
        setContentView(R.layout.export_mkm_wants);

        // Must follow setContentView, since it looks up the layout's views by id and would get
        // null before it.
        setupViews();

        final String intentAction = getIntent().getAction();
        // Only ACTION_VIEW launches are handled; any other action logs a warning and closes the
        // screen straight after setup.
        if (!Intent.ACTION_VIEW.equals(intentAction)) {
            LoggerMTGWishlist.warning("Don't know how to handle this action: " + intentAction);
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A result without data is dropped even when authentication succeeded, so nothing is
        // imported in that case.
        if (data == null) {
            return;
        }

        // 222 is the request code of the MKM authentication
        switch (requestCode) {
            // Results for any other request code are ignored.
            case ConstantsUtils.Extras.MKM_AUTH_REQUEST_CODE: {
                switch (resultCode) {
                    // Only a successful authentication goes on; a cancelled or failed one leaves
                    // the screen open with nothing started.
                    case RESULT_OK: {
                        // startImport reads the stored key again, so if authentication left no
                        // usable key it starts authentication once more instead of importing.
                        startImport();
                    }
                }
                break;
            }
        }
    }

    private void setupViews() {
        // Closing finishes without setResult, so the caller gets the default RESULT_CANCELED.
        final View.OnClickListener onClickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                MKMImportWantsActivity.this.finish();
            }
        };
        findViewById(R.id.import_dialog_close_button).setOnClickListener(onClickListener);

        findViewById(R.id.export_dialog_import_button).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Checks connectivity before confirming, so the user is never asked to confirm an
                // import that cannot reach MKM.
                if (!URLUtils.isOnline(MTGWishlist.getAppContext())) {
                    Toast toast = Toast.makeText(MKMImportWantsActivity.this, getString(R.string.message_not_connected), Toast.LENGTH_LONG);
                    toast.show();
                    return;
                }

                // The 1 is the number formatted into the confirmation message.
                ConfirmImportDialogFragment.newInstance(1).show(getSupportFragmentManager(), "confirmImportDialog");
            }
        });

        // The import has no expansion option
        findViewById(R.id.mkm_export_expansion).setVisibility(View.GONE);

        final CheckBox mkmImportOverwrite = findViewById(R.id.mkm_export_overwrite);
        // The shared layout's checkbox is relabelled with the store name for the import.
        mkmImportOverwrite.setText(getString(R.string.mkm_importexport_overwrite, getString(R.string.storeTitleMKM)));
    }

    private void startImport() {
        Intent intent = new Intent(MKMImportWantsActivity.this, ImportService.class);

        // Read when the import actually starts, so after an authentication round trip the box's
        // state at that moment is used.
        final CheckBox mkmImportOverwrite = findViewById(R.id.mkm_export_overwrite);

        // The data of the ACTION_VIEW launch goes to the service unchanged.
        intent.setData(getIntent().getData());
        intent.putExtra("MKM_WANTS", true);
        // With OVERWRITE the service empties each matching local list before filling it
        intent.putExtra("OVERWRITE", mkmImportOverwrite.isChecked());

        try {
            // May throw MagicCardMarketMissingCredentials, which is caught below.
            String mkmAccessKey = TCGWishlistPreferenceUtils.getMkmAccessKey(this);

            // A blank or expired key starts authentication and returns; the import is then
            // restarted from onActivityResult.
            if (TextUtils.isEmptyTrim(mkmAccessKey) || TCGWishlistPreferenceUtils.isMKMAccessOutdated(this)) {
                AuthenticateImpl mkmAuthentication = new AuthenticateImpl(this);
                mkmAuthentication.authenticate();

                return;
            }

            // Trimmed because the blank check above ignores surrounding whitespace, so the stored
            // value may carry some.
            intent.putExtra("MKM_ACCESS_KEY", mkmAccessKey.trim());
        } catch (MagicCardMarketMissingCredentials e) {
            // With missing credentials the service is still started, just without an
            // MKM_ACCESS_KEY extra.
            UtilsLogger.debug(TAG, "Error importing wants: " + e.getMessage(), e);
        }

        // The service runs on its own, so it keeps working after this screen finishes below.
        startService(intent);

        // Result code 34 tells the caller that an import was started; the intent is empty.
        setResult(ConstantsUtils.RESULT_CODE_IMPORT, new Intent());

        // Tracked only for imports that were started; the authentication path has already
        // returned.
        GoogleAnalyticsUtils.trackEvent(this, "input/output", "import", null, null);

        finish();
    }

    /**
     * Confirmation dialog whose positive button casts its host to MKMImportWantsActivity, so it
     * must only be shown from that screen.
     */
    public static class ConfirmImportDialogFragment extends DialogFragment {

        /**
         * Argument key for the count formatted into the confirmation message.
         */
        public static final String ARG_NUM_APPS = "numApps";

        /**
         * Keeps the count in the fragment arguments, which the framework restores when it
         * recreates the dialog.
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
            // Needs the arguments set by newInstance; a dialog created any other way has none to
            // read.
            int numApps = getArguments().getInt(ARG_NUM_APPS);

            return new AlertDialog.Builder(getActivity()).setIcon(android.R.drawable.ic_dialog_alert).setTitle(R.string.import_confirm_dialog_title)
                    .setMessage(getResources().getString(R.string.import_confirm_dialog_message, numApps))
                    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int whichButton) {
                            ((MKMImportWantsActivity) getActivity()).startImport();
                        }
                    }).setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int whichButton) {
                            // Only the dialog closes; the screen stays, so the user can change the
                            // option or leave.
                            dismiss();
                        }
                    }).create();
        }
    }
}
