/*
 * Shows a screen from which the user sends data to the MKM want list by starting ExportWebService
 * in the background. The export button first checks connectivity, then shows a confirmation dialog
 * whose positive button calls startExport on the hosting activity. startExport copies the
 * launching intent's data URI and the two checkbox choices into the service intent. If no usable
 * stored access key exists, it starts authentication and returns, and onActivityResult runs
 * startExport again once authentication reports RESULT_OK. After the service is started the
 * activity sets its result and finishes.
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

import com.brilara.mtgwishlist.lib.model.ImportExportMode;
import com.brilara.mtgwishlist.lib.model.io.ExportWebService;
import com.brilara.tcgutils.activities.TCGFragmentActivity;
import com.brilara.tcgutils.mkm.exception.MagicCardMarketMissingCredentials;
import com.brilara.tcgutils.mkm.impl.AuthenticateImpl;
import com.brilara.tcgutils.mkm.utils.TCGWishlistPreferenceUtils;
import com.brilara.tcgutils.model.utils.ConstantsUtils;
import com.brilara.tcgutils.model.utils.TCGActivityUtils;
import com.brilara.utils.TextUtils;
import com.brilara.utils.io.GoogleAnalyticsUtils;
import com.brilara.utils.io.URLUtils;
import com.brilara.utils.log.UtilsLogger;

public class MKMExportWantsActivity extends TCGFragmentActivity {
    protected static final String TAG = MKMExportWantsActivity.class.getName();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.export_mkm_wants);

        setupViews();

        TCGActivityUtils.onCreateActivity(this);
    }

    @Override
    protected void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * Wires the close and export buttons and labels the overwrite checkbox; it must run after
     * setContentView, because findViewById finds these views only once the layout is set.
     */
    private void setupViews() {
        final View.OnClickListener onClickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                MKMExportWantsActivity.this.finish();
            }
        };
        findViewById(R.id.import_dialog_close_button).setOnClickListener(onClickListener);

        findViewById(R.id.export_dialog_import_button).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Offline is detected before the dialog is shown, so the user gets the toast at
                // once and no confirmation dialog appears.
                if (!URLUtils.isOnline(MTGWishlist.getAppContext())) {
                    Toast toast = Toast.makeText(MKMExportWantsActivity.this, getString(R.string.message_not_connected), Toast.LENGTH_LONG);
                    toast.show();
                    return;
                }

                // The 1 becomes the numApps value that is formatted into the confirmation message.
                ConfirmImportDialogFragment.newInstance(1).show(getSupportFragmentManager(), "confirmImportDialog");
            }
        });

        final CheckBox mkmExportOverwrite = findViewById(R.id.mkm_export_overwrite);
        // The checkbox label is built at runtime by formatting the MKM store title into
        // mkm_importexport_overwrite.
        mkmExportOverwrite.setText(getString(R.string.mkm_importexport_overwrite, getString(R.string.storeTitleMKM)));
    }

    /**
     * Reads the checkboxes when it is called, so the options sent are the ones checked at
     * confirmation time, or at the time authentication returns.
     */
    private void startExport() {
        Intent intent = new Intent(MKMExportWantsActivity.this, ExportWebService.class);

        final CheckBox mkmExportExpansion = findViewById(R.id.mkm_export_expansion);
        final CheckBox mkmExportOverwrite = findViewById(R.id.mkm_export_overwrite);

        // Forwards the data URI this activity was launched with, so the service gets the same URI
        // the caller gave here.
        intent.setData(getIntent().getData());
        intent.putExtra("MKM_WANTS", true);
        intent.putExtra("INCLUDE_EXPANSION", mkmExportExpansion.isChecked());
        intent.putExtra("OVERWRITE", mkmExportOverwrite.isChecked());
        // The mode travels as the enum constant's name string, so the receiving side has to map it
        // back through ImportExportMode.
        intent.putExtra("IMPORT_EXPORT_MODE", ImportExportMode.MKMWANTLIST.name());

        try {
            String mkmAccessKey = TCGWishlistPreferenceUtils.getMkmAccessKey(this);

            // A blank or whitespace-only key, or access the preference utility reports as
            // outdated, starts authentication instead; returning here skips startService, so
            // nothing is exported until onActivityResult calls startExport again.
            if (TextUtils.isEmptyTrim(mkmAccessKey) || TCGWishlistPreferenceUtils.isMKMAccessOutdated(this)) {
                AuthenticateImpl mkmAuthentication = new AuthenticateImpl(this);
                mkmAuthentication.authenticate();

                return;
            }

            // The key is trimmed so stray whitespace around the stored value is not sent to the
            // service.
            intent.putExtra("MKM_ACCESS_KEY", mkmAccessKey.trim());
        } catch (MagicCardMarketMissingCredentials e) {
            // When the credentials exception is thrown it is only logged at debug level, and
            // execution continues to startService without the MKM_ACCESS_KEY extra.
            UtilsLogger.debug(TAG, "Error importing wants: " + e.getMessage(), e);
        }

        startService(intent);

        // The result is set before finish so the caller receives RESULT_CODE_IMPORT with an empty
        // intent.
        setResult(ConstantsUtils.RESULT_CODE_IMPORT, new Intent());
        
        GoogleAnalyticsUtils.trackEvent(this, "input/output", "import", null, null);
        
        finish();
    }

    /**
     * Any result with null data is ignored, even a successful one; only the MKM auth request code
     * combined with RESULT_OK restarts the export, and every other code or result does nothing.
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
                        startExport();
                    }
                    }
                break;
            }
        }
    }

    /**
     * The positive button casts getActivity() to MKMExportWantsActivity, so this dialog must only
     * be shown from that activity.
     */
    public static class ConfirmImportDialogFragment extends DialogFragment {

        public static final String ARG_NUM_APPS = "numApps";

        /**
         * The count is kept in the arguments bundle rather than in a field, so it is still there
         * when the system recreates the fragment.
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
            // getArguments() is set only by newInstance, so the fragment has to be created through
            // that factory.
            int numApps = getArguments().getInt(ARG_NUM_APPS);

            return new AlertDialog.Builder(getActivity()).setIcon(android.R.drawable.ic_dialog_alert).setTitle(R.string.import_confirm_dialog_title)
                    .setMessage(getResources().getString(R.string.import_confirm_dialog_message, numApps))
                    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int whichButton) {
                            ((MKMExportWantsActivity) getActivity()).startExport();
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
