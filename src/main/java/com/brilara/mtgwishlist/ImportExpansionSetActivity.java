/*
 * Lets the user import a whole expansion set into a chosen wishlist, using the data URI of the
 * VIEW intent that opened the activity. onCreate checks the launching intent, and setupViews fills
 * the wishlist, expansion set, quantity and language controls. Pressing Import copies the form
 * values into fields and shows ConfirmImportDialogFragment. The dialog's Yes button calls
 * startImport, which packs the URI, the wishlist row id and those fields into an intent for
 * ImportService. The fields are the state shared between the Import click and startImport, so
 * startImport depends on the click having run first.
 */
package com.brilara.mtgwishlist;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.brilara.mtgwishlist.model.ExpansionSetHolder;
import com.brilara.mtgwishlist.model.Language;
import com.brilara.mtgwishlist.model.io.ImportService;
import com.brilara.mtgwishlist.model.sql.WishlistCardsDataSource;
import com.brilara.tcgutils.activities.TCGFragmentActivity;
import com.brilara.tcgutils.model.WishlistRow;
import com.brilara.tcgutils.model.utils.TCGFragmentUtils;
import com.brilara.tcgutils.model.utils.TCGImageUtils;
import com.brilara.utils.PreferenceUtils;
import com.brilara.utils.TextUtils;
import com.brilara.utils.io.GoogleAnalyticsUtils;
import com.brilara.utils.log.UtilsLogger;
import com.brilara.utils.ui.InternationalizedEnumSpinnerArrayAdapter;

import java.util.List;

/**
 * Activity behind the import form; the nested dialog calls back into its package-private
 * startImport.
 */
public class ImportExpansionSetActivity extends TCGFragmentActivity {

    private static final String TAG = ImportExpansionSetActivity.class.getSimpleName();
 
    private LayoutInflater layoutInflater;

    /**
     * Form values captured when Import is pressed and read later by startImport after
     * confirmation; expansionSet stays null until a non-placeholder set has been chosen.
     */
    private ExpansionSetHolder expansionSet = null;
    private boolean foil = false;
    private boolean altered = false;
    private boolean signed = false;
    private Language language = Language.EMPTY;
    private int qty = 1;

    /**
     * Index of the placeholder entry that setupViews inserts at the head of the expansion list; a
     * selection at this position means no set was picked.
     */
    private static final int EMPTY_EXPANSION_POSITION = 0;
    
    @Override
    public void onCreate(Bundle state) {
        super.onCreate(state);
        
        setContentView(R.layout.import_wishlist_expansion_set);

        layoutInflater = getLayoutInflater();
        // setupViews runs before the intent check, so the form is filled even when the activity
        // finishes at once.
        setupViews();
        
        // The activity stays open only for ACTION_VIEW with a non-null data URI; a missing URI
        // shows a toast and any other action is logged, and both cases call finish().
        if(Intent.ACTION_VIEW.equals(getIntent().getAction())) {
            Uri data = getIntent().getData();
            if(data == null) {
                Toast.makeText(this, getString(R.string.file_not_specified_error), Toast.LENGTH_LONG).show();
                finish();
            }
        } else {
            UtilsLogger.warning(TAG, "Don't know how to handle this action: " + getIntent().getAction());
            finish();
        }
    }
    
    @Override
    protected void onSaveInstanceState(Bundle state) {
        super.onSaveInstanceState(state);
       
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
                Spinner expansionSetSpinner = (Spinner)findViewById(R.id.detail_expansionSetImport);
                    // Position 0 is the placeholder, so the user gets a toast and no dialog until
                    // a real set is chosen.
                    if(expansionSetSpinner.getSelectedItemPosition() == EMPTY_EXPANSION_POSITION) 
                        TextUtils.showToast(ImportExpansionSetActivity.this, R.string.empty_import_expansion_set);
                    else {
                        if(expansionSetSpinner.getSelectedItemPosition() > 0){
                            // Values are copied into fields here because the confirmation dialog
                            // sits between this click and startImport.
                            expansionSet = (ExpansionSetHolder)expansionSetSpinner.getSelectedItem();
                            foil = ((CheckBox) findViewById(R.id.import_foilTitle)).isChecked();
                            altered = ((CheckBox) findViewById(R.id.import_alteredTitle)).isChecked();
                            signed = ((CheckBox) findViewById(R.id.import_signedTitle)).isChecked();
                            // Integer.valueOf throws NumberFormatException if the field is empty
                            // or not a whole number; in that case the import is not started.
                            try {
                                qty = Integer.valueOf(((EditText)findViewById(R.id.detail_quantityImport)).getText().toString());
                            } catch (NumberFormatException e) {
                                return;
                            }
                            // Reached only when the quantity parsed, so a bad quantity leaves the
                            // earlier language and the dialog unshown.
                            language = (Language) ((Spinner)findViewById(R.id.detail_languageImport)).getSelectedItem();
                        }
                        // The dialog receives EMPTY_EXPANSION_POSITION, which is 0, as its numApps
                        // argument, so 0 is the number formatted into its message; nothing is
                        // imported until Yes is pressed.
                        ConfirmImportDialogFragment.newInstance(EMPTY_EXPANSION_POSITION).show(getSupportFragmentManager(), "confirmImportDialog");
                    }
            }
        });

        TextView tvDescription = (TextView)findViewById(R.id.import_expansion_set_desc); 
        // The 3 passed here is the same limit checked in startImport; the text is shown only in
        // free mode.
        tvDescription.setText(getString(R.string.import_set_free_constraint, 3, getString(R.string.app_name), getString(R.string.app_name_upgraded)));
        TCGImageUtils.setVisibility(tvDescription, MTGWishlist.isFreeMode());

        Spinner listRowSpinner = (Spinner) findViewById(R.id.detail_wishlistImport);
        WishlistCardsDataSource dataSource = WishlistCardsDataSource.getInstance(false);
        List<WishlistRow> rowList = dataSource.getWishlistRows();
        // The list_item adapter set here is replaced three lines below by one that has a separate
        // drop-down layout.
        listRowSpinner.setAdapter(new ArrayAdapter<WishlistRow>(this, R.layout.list_item, rowList));
        ArrayAdapter<WishlistRow> adapter = new ArrayAdapter<WishlistRow>(this, android.R.layout.simple_list_item_1, rowList);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        listRowSpinner.setAdapter(adapter);
        WishlistRow selectedList = dataSource.getWishlistRowDefault();
        // Preselects the default wishlist row by matching its name.
        TCGFragmentUtils.initSpinner(listRowSpinner, selectedList.getName());
        
        Spinner expansionSetSpinner = (Spinner) findViewById(R.id.detail_expansionSetImport);
        List<ExpansionSetHolder> expansionSetList = dataSource.getExpansionSetsList();
        // Empty placeholder entry at the top means "no expansion selected"
        expansionSetList.add(EMPTY_EXPANSION_POSITION, new ExpansionSetHolder());
        ArrayAdapter<ExpansionSetHolder> expansionAdapter = new ArrayAdapter<ExpansionSetHolder>(this, android.R.layout.simple_spinner_item, expansionSetList);
        expansionSetSpinner.setAdapter(expansionAdapter);
        // Starts on the placeholder so that Import warns until a set is picked.
        expansionSetSpinner.setSelection(0);
        
        EditText qtyEditText = (EditText) findViewById(R.id.detail_quantityImport);
        // qty starts at 1, so a fresh form shows "1".
        qtyEditText.setText(Integer.toString(qty));
        
        Spinner languageSpinner = (Spinner) findViewById(R.id.detail_languageImport);
        Spinner viewLanguage = (Spinner)languageSpinner.findViewById(R.id.detail_languageImport);
        viewLanguage.setAdapter(new InternationalizedEnumSpinnerArrayAdapter<Language>(this, Language.values()));
        // Selection uses the enum ordinal, so the adapter has to list entries in Language.values()
        // order; the EMPTY default selects its ordinal.
        languageSpinner.setSelection(language.ordinal());
    }

    
    /**
     * Static, so the framework can recreate it without an activity reference; it reaches the host
     * only through getActivity().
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
            
            // Read from the arguments bundle so the value survives the fragment being recreated.
            int numExistingApps = getArguments().getInt(ARG_NUM_APPS);
            
            return new AlertDialog.Builder(getActivity())
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle(R.string.import_confirm_dialog_title)
                .setMessage(getResources().getString(R.string.import_confirm_dialog_message, numExistingApps))
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    // The cast means this fragment must be shown by an ImportExpansionSetActivity.
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        ((ImportExpansionSetActivity) getActivity()).startImport();
                    }
                }
                )
                .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dismiss();
                    }
                }
                )
                .create();
        }
    }

    /**
     * Called from the dialog's Yes button after the Import click has filled the fields. It builds
     * an ImportService intent and starts it only when expansion options were added, then sets
     * result 34, logs an analytics event and finishes; otherwise the activity stays open.
     */
    final void startImport() {
        Intent intent = new Intent(this, ImportService.class);
        // Forwards the URI from the intent that opened the activity, which onCreate required to be
        // non-null.
        intent.setData(getIntent().getData());
        Spinner listRowSpinner = (Spinner) findViewById(R.id.detail_wishlistImport);
        intent.putExtra("WISHLIST_ROW_ID", ((WishlistRow) listRowSpinner.getSelectedItem()).getId());
        // Snapshot of the extras count, which is 1 here since only WISHLIST_ROW_ID was added; the
        // later size comparison detects whether options were added.
        int extraSize = intent.getExtras().size();
        if(expansionSet != null && expansionSet.getExpansionCode().length() > 0) {
            // The counter is only read here. A stored value of 3 passes and 4 blocks, so in free
            // mode the limit allows counts 0 to 3. The early return leaves the activity open with
            // the toast.
            if(MTGWishlist.isFreeMode() && PreferenceUtils.getPreferenceInt(this, "SHARED_PREF_NUM_PAID_SET_IMPORTS_TAG", 0) > 3) {
                TextUtils.showToast(this, getString(R.string.import_set_free_constraint, 3, getString(R.string.app_name), getString(R.string.app_name_upgraded)));
                return;
            } else {
                // These six extras raise the count from 1 to 7, which lets the size check below
                // pass.
                intent.putExtra("EXPANSION_SET_MWS", expansionSet.getExpansionCode());
                intent.putExtra("FOIL", foil);
                intent.putExtra("ALTERED", altered);
                intent.putExtra("SIGNED", signed);
                intent.putExtra("CARD_LANGUAGE", language.name());
                intent.putExtra("QUANTITY", qty);
            }
        }
        // Only start the service when import options were actually added
        if(intent.getExtras().size() != extraSize) {
            startService(intent);
            Intent newIntent = new Intent();
            // Returns an empty intent with result code 34 to the caller before the activity
            // closes.
            setResult(34, newIntent);
            GoogleAnalyticsUtils.trackEvent(this, "input/output", "import", null, null);
            finish();
        }

    }

}
