/*
 * Lets the user choose an import file, pick which entries of a zip archive to import and the
 * target wishlist, and then hands the job to ImportService. onCreate works out the import mode
 * from saved state, then intent extras, then the first selected file name. It only goes on for
 * ACTION_VIEW intents that carry a data URI. For a zip file, LoadImportDialogTask lists the
 * archive's entries in the background, and setFilenames installs a fresh ImportListAdapter over
 * them. The adapter's checkboxes add names to and remove them from the shared importFilenames
 * list. The import button opens ConfirmImportDialogFragment, whose positive button calls
 * startImport, which reads importFilenames, filenameToImport and the spinner's wishlist. The
 * loading task survives configuration changes through detach and attach.
 */
package com.brilara.mtgwishlist.lib;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import androidx.fragment.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.brilara.mtgwishlist.lib.model.ImportExportMode;
import com.brilara.mtgwishlist.lib.model.io.CsvReaderWriter;
import com.brilara.mtgwishlist.lib.model.io.ImportService;
import com.brilara.mtgwishlist.lib.model.sql.WishlistCardsDataSource;
import com.brilara.mtgwishlist.lib.model.utils.log.LoggerMTGWishlist;
import com.brilara.tcgutils.activities.TCGFragmentActivity;
import com.brilara.tcgutils.model.WishlistRow;
import com.brilara.tcgutils.model.utils.ConstantsUtils;
import com.brilara.tcgutils.model.utils.TCGFragmentUtils;
import com.brilara.tcgutils.model.utils.TCGImageUtils;
import com.brilara.tcgutils.utils.async.AsyncUtils;
import com.brilara.tcgutils.utils.async.DetachableAsyncTask;
import com.brilara.utils.TextUtils;
import com.brilara.utils.io.GoogleAnalyticsUtils;
import com.brilara.utils.io.URLUtils;
import com.brilara.utils.log.UtilsLogger;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ImportFileActivity extends TCGFragmentActivity {
    
    /**
     * Log tag for UtilsLogger debug output.
     */
    private static final String TAG = ImportFileActivity.class.getSimpleName();
    /**
     * Bundle key under which the selected archive entries are saved across recreation.
     */
    private static final String EXTRA_IMPORT_FILENAMES = "importFilenames";
    private LayoutInflater layoutInflater;
    private ListView listView;

    /**
     * Names of the archive entries currently checked for import. It is shared by the list adapter,
     * which edits it, by startImport, which sends it, and by onSaveInstanceState.
     */
    private ArrayList<String> importFilenames = new ArrayList<String>();
    /**
     * Path of the file being imported. It comes from the viewed URI, from a picked file, or from a
     * retained task.
     */
    private String filenameToImport = null;
    private LoadImportDialogTask loadTask;

    private ImportExportMode importExportMode;

    private ImportListAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.import_wishlist_file);

        layoutInflater = getLayoutInflater();
        if (savedInstanceState != null) {
            // The saved selection replaces the empty default list, so checkboxes come back checked
            // after recreation.
            importFilenames = (ArrayList<String>) savedInstanceState.getSerializable(EXTRA_IMPORT_FILENAMES);
            String importMode = savedInstanceState.getString("IMPORT_EXPORT_MODE");
            if (!TextUtils.isEmpty(importMode)) {
                try {
                    // An unknown name makes valueOf throw IllegalArgumentException, which is
                    // logged; the mode then stays null and the later fallbacks are tried.
                    importExportMode = ImportExportMode.valueOf(importMode);
                } catch (Exception e) {
                    UtilsLogger.debug(TAG, e);
                }
            }
        }
        {
            // See where we came from
            String importMode = "";
            // Intent extras are only consulted when saved state gave no mode.
            if (importExportMode == null) {
                if (getIntent().getExtras() != null) {
                    importMode = getIntent().getExtras().getString("IMPORT_EXPORT_MODE");
                }
                if (! TextUtils.isEmpty(importMode)) { 
                    try {
                        importExportMode = ImportExportMode.valueOf(importMode);
                    } catch (Exception e) {
                        UtilsLogger.debug(TAG, e);
                    }
                }
            }
            
            // Last fallback: infer the mode from the first selected entry's extension.
            if (importExportMode == null &&
                    importFilenames != null &&
                    importFilenames.size() > 0) {
                
                String importFileName = importFilenames.get(0);
                if (!TextUtils.isEmpty(importFileName)) {
                    // The loop does not break, so if several modes' extensions match, the last one
                    // in values() order wins.
                    for (ImportExportMode mode : ImportExportMode.values()) {
                        if (importFileName.endsWith("." + mode.getExtension())) {
                            importExportMode = mode;
                        }
                    }
                    // The default CSV export file name forces CSV mode even if an extension check
                    // chose another mode.
                    if (CsvReaderWriter.getDefaultExportFile().equals(importFileName)) {
                        importExportMode = ImportExportMode.CSV;
                    }
                }
            }

            UtilsLogger.debug(TAG, "ImportFileActivity importExportMode: " + importExportMode);
        }

        // When no mode can be resolved, views, listeners and file loading are all skipped.
        if (importExportMode != null) {
        
            setupViews();
            
            // Only ACTION_VIEW is handled; any other action logs a warning and closes the
            // activity.
            if (Intent.ACTION_VIEW.equals(getIntent().getAction())) {
                Uri uri = getIntent().getData();
                if (uri == null) {
                    Toast.makeText(this, getString(R.string.file_not_specified_error), Toast.LENGTH_LONG).show();
                    finish();
                } else {
                    Button selectFile = (Button) findViewById(R.id.import_select_file);
                    // The same GET_CONTENT intent used by the button is resolved first, and the
                    // button is disabled when no app can handle it.
                    if (! URLUtils.isIntentAvailable(this, getActionGetContentIntent())) {
                        selectFile.setEnabled(false);
                    }
                    else {
                        selectFile.setOnClickListener(new View.OnClickListener() {
                            
                            @Override
                            public void onClick(View v) {
                                Intent fileIntent = getActionGetContentIntent();
                                try {
                                    // The picked file arrives in onActivityResult under
                                    // PICKFILE_RESULT_CODE.
                                    startActivityForResult(fileIntent, ConstantsUtils.Extras.PICKFILE_RESULT_CODE);
                                }
                                catch (ActivityNotFoundException e) {
                                    LoggerMTGWishlist.warning("No activity can handle picking a file. Showing alternatives.");
                                }
                            }
                        });
                    }
    
                    // Try to restore from configuration
                    if (getLastCustomNonConfigurationInstance() != null) {
                        // A task retained across a configuration change is reattached so that its
                        // result reaches this instance; the file name and any entries it already
                        // listed are restored from it instead of reloading.
                        loadTask = (LoadImportDialogTask) getLastCustomNonConfigurationInstance();
                        loadTask.attach(this);
                        filenameToImport = loadTask.zipFilename;
                        setFilenameView();
                        setFilenames(loadTask.getFilenames());
                    }
                    else {
                        // first time
                        filenameToImport = uri.getPath();
                        // On first creation the URI's path becomes the import file, and its
                        // entries are then listed.
                        if (!TextUtils.isEmpty(filenameToImport)) {
                            TextView tv = (TextView) findViewById(R.id.import_filename);
                            tv.setText(filenameToImport);
                        }
        
                        setZipList();
                    }
                }
            }
            else {
                LoggerMTGWishlist.warning("Don't know how to handle this action: " + getIntent().getAction());
                finish();
            }
        }
    }
    
    /**
     * Lower-cases with Locale.US so the ".zip" test does not depend on the device locale; for
     * example, "A.ZIP" matches.
     */
    private boolean isZipfile(String filePath) {
        return !TextUtils.isEmpty(filePath) &&
               filePath.toLowerCase(Locale.US).endsWith(".zip");
    }
    
    private boolean isSupportedFile(String filePath) {
        return !TextUtils.isEmpty(filePath) &&
                isZipfile(filePath);
    }
    
    /**
     * Non-zip files get an empty list at once. For zip files the list is filled later by the
     * task's onPostExecute. The list header is shown only for zip files.
     */
    private void setZipList() {
        boolean isZipfile = isZipfile(filenameToImport);
        if (isZipfile) {
            loadTask = new LoadImportDialogTask(this);
            AsyncUtils.execute(loadTask, new String[]{filenameToImport});
        }
        else {
            setFilenames(new ArrayList<String>());
        }
        TCGImageUtils.setVisibility(findViewById(R.id.import_list_header_linearlayout), isZipfile);
    }
    
    /**
     * A picked file replaces filenameToImport, but the current selection is not cleared here.
     */
    private void initFromIntentFile(Intent data) {
        if (data != null &&
            data.getData() != null) {
            filenameToImport = data.getData().getPath();
            setFilenameView();
        }
        else {
            Toast.makeText(this, getString(R.string.file_not_specified_error), Toast.LENGTH_LONG).show();
        }
    }
    
    private void setFilenameView() {
        if (!TextUtils.isEmpty(filenameToImport)) {
            TextView tv = (TextView) findViewById(R.id.import_filename);
            tv.setText(filenameToImport);
        }
    }

    /**
     * Intent for picking an openable file.
     */
    protected Intent getActionGetContentIntent() {
        Intent fileintent = new Intent(Intent.ACTION_GET_CONTENT);
        fileintent.addCategory(Intent.CATEGORY_OPENABLE);
        fileintent.setType("gagt/sdf");
        
        return fileintent;
    }

    /**
     * Only a successful pick is used: it updates the file name and relists the entries through
     * setZipList. A cancelled pick leaves everything as it was.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (data != null) {
            switch (requestCode) {
                case ConstantsUtils.Extras.PICKFILE_RESULT_CODE:
                    if (resultCode == RESULT_OK) {
                        initFromIntentFile(data);
                        setZipList();
                    }
                    break;
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Only the selection list is saved; the file name comes back through the retained task or
        // the intent.
        outState.putSerializable(EXTRA_IMPORT_FILENAMES, importFilenames);
    }
    
    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        return loadTask == null ? null : loadTask.detach();
    }

    private void setupViews() {

        // Both header views are added as non-selectable (false), so they take no clicks and scroll
        // with the list.
        listView = (ListView) findViewById(R.id.list_view_id);
        // Add header views
        listView.addHeaderView(layoutInflater.inflate(R.layout.import_wishlist_file_header, null), null, false);
        listView.addHeaderView(layoutInflater.inflate(R.layout.import_list_header, null), null, false);
        // An empty adapter is set right away so the list never runs without one before entries
        // load.
        setFilenames(new ArrayList<String>());
        
        View view = findViewById(R.id.import_dialog_close_button);
        view.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        view = findViewById(R.id.import_dialog_import_button);
        view.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // Import needs a file and, for a zip file, at least one checked entry. The
                // dialog's count is adapter.getCount(), which is every listed entry, not only the
                // checked ones.
                if (TextUtils.isEmpty(filenameToImport)
                        || (isZipfile(filenameToImport) && importFilenames.isEmpty())) {
                    Toast.makeText(ImportFileActivity.this, getString(R.string.empty_import_file), Toast.LENGTH_LONG).show();
                } else {
                    ConfirmImportDialogFragment
                            .newInstance(
                                    adapter.getCount())
                            .show(getSupportFragmentManager(), "confirmImportDialog");
                }
            }
        });

        Spinner listRowSpinner = (Spinner) findViewById(R.id.detail_wishlistImport);

        // The spinner offers the wishlists returned by the data source.
        WishlistCardsDataSource cardsSource = WishlistCardsDataSource.getInstance(false);
        List<WishlistRow> lists = cardsSource.getWishlistRows();
        ArrayAdapter<WishlistRow> listRowAdapter = new ArrayAdapter<WishlistRow>(this,
                R.layout.list_item, lists);

        listRowSpinner.setAdapter(listRowAdapter);

        // Apply the adapter to the spinner
        listRowAdapter = new ArrayAdapter<WishlistRow>(this, android.R.layout.simple_list_item_1, lists);
        // This adapter replaces the one set just above and adds a dropdown layout for the open
        // spinner.
        listRowAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        listRowSpinner.setAdapter(listRowAdapter);
        WishlistRow defaultList = cardsSource.getWishlistRowDefault();
        // Preselects the default wishlist by its name.
        TCGFragmentUtils.initSpinner(listRowSpinner, defaultList.getName());

   }
    
    /**
     * Each call builds a new adapter with the mode current at that time, so a later mode change
     * needs another call to show up in the list.
     */
    void setFilenames(List<String> filenames) {
        adapter = new ImportListAdapter(filenames, importExportMode);
        listView.setAdapter(adapter);
    }
    
    /**
     * Static so that it holds no implicit reference to an activity; the activity reference is
     * swapped through attach and detach and is null while detached.
     */
    static private class LoadImportDialogTask extends DetachableAsyncTask<String, Void, Boolean, ImportFileActivity> {
        String zipFilename;
        private List<String> filenames = new ArrayList<String>();

        LoadImportDialogTask(ImportFileActivity activity) {
            super(activity);
        }

        @Override
        protected void onPreExecute() {
            activity.setProgressBarIndeterminateVisibility(Boolean.TRUE);
        }
        
        @Override
        protected Boolean doInBackground(String... params) {
            // A task that is detached when it starts lists nothing and reports failure.
            if (activity == null) {
                return false;
            }

            // Stored so that a recreated activity can read the archive path back through
            // zipFilename.
            zipFilename = params[0];
            
            //get a list of filenames that could be wanted
            List<String> packageNames = new ArrayList<String>();
            try {
                // Lists the archive's importable entry names. Any exception is logged and reported
                // as false, which closes the activity in onPostExecute.
                filenames = CsvReaderWriter.getImportFileNamesFromZip("accountNameToBeRemoved", packageNames, zipFilename);
            }
            catch (Exception e) {
                LoggerMTGWishlist.error("Error reading import zip file: " + e.getMessage(), e);
                return false;
            } 

            return true;
        }
        
        @Override
        protected void onPostExecute(Boolean result) {
            // If the task is detached when it finishes, the result is dropped and filenames stays
            // available through getFilenames.
            if (activity != null) {
                activity.setProgressBarIndeterminateVisibility(Boolean.FALSE);
                // A finishing activity is not updated. On failure the user sees a toast and the
                // screen closes.
                if (!activity.isFinishing()) {
                    if (result) {
                        activity.setFilenames(filenames);
                    }
                    else {
                        Toast.makeText(activity, activity.getString(R.string.import_no_sdcard_or_file), 
                                Toast.LENGTH_LONG).show();
                        activity.finish();
                    }
                }
            }
        }
        
        List<String> getFilenames() {
            return filenames;
        }
        
        public String getZipname() {
            return zipFilename;
        }
    }

    final void startImport() {

        // The service gets the original viewed URI as its data, plus the chosen wishlist's id.
        Intent intent = new Intent(this, ImportService.class);
        intent.setData(getIntent().getData());

        Spinner listRowSpinner = (Spinner) findViewById(R.id.detail_wishlistImport);
        WishlistRow selectedRow = (WishlistRow) listRowSpinner.getSelectedItem();

        intent.putExtra("WISHLIST_ROW_ID", selectedRow.getId());
        // Baseline extras count after the row id. The service is only started if at least one more
        // extra is added below. For example, a checked zip entry adds fileNames, the mode and
        // zipFileName, taking the count from 1 to 4.
        int bundleSize = intent.getExtras().size();

        if (!importFilenames.isEmpty()) {
            intent.putExtra("fileNames", importFilenames.toArray(new String[importFilenames.size()]));
        }
        if (importExportMode != null) {
            intent.putExtra("IMPORT_EXPORT_MODE", importExportMode.name());
        }
        if (!TextUtils.isEmpty(filenameToImport)) {
            intent.putExtra("zipFileName", filenameToImport);
            UtilsLogger.debug(TAG, "Putting import string: " + filenameToImport);
        }

        if (intent.getExtras().size() == bundleSize) {
            UtilsLogger.debug(TAG, "Import extras empty");
        }
        else {
            startService(intent);
            Intent returnIntent = new Intent();
            // Reports RESULT_CODE_IMPORT with an empty intent so the caller knows an import was
            // started.
            setResult(ConstantsUtils.RESULT_CODE_IMPORT, returnIntent);
            GoogleAnalyticsUtils.trackEvent(this,
                    "input/output",
                    "import",
                    null, null);
            finish();
        }
    }

    /**
     * Asks the user to confirm before the import starts.
     */
    static public class ConfirmImportDialogFragment extends DialogFragment {
        public static final String COUNT_FILES = "countFiles";

        /**
         * The count travels in the fragment arguments, so it is still there when the system
         * recreates the dialog.
         */
        public static ConfirmImportDialogFragment newInstance(int countFiles) {
            ConfirmImportDialogFragment frag = new ConfirmImportDialogFragment();
            Bundle args = new Bundle();
            args.putInt(COUNT_FILES, countFiles);
            frag.setArguments(args);
            return frag;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // The count fills the placeholder in the confirmation message.
            int count = getArguments().getInt(COUNT_FILES);
            return new AlertDialog.Builder(getActivity())
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setTitle(R.string.import_confirm_dialog_title)
                    .setMessage(getResources().getString(R.string.import_confirm_dialog_message, count))
                    .setPositiveButton(android.R.string.yes,
                            new DialogInterface.OnClickListener() {
                                // Assumes the hosting activity is an ImportFileActivity;
                                // startImport then starts the service and closes it.
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    ((ImportFileActivity) getActivity()).startImport();
                                }
                            }
                    )
                    .setNegativeButton(android.R.string.no,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    dismiss();
                                }
                            }
                    )
                    .create();
        }
    }

    /**
     * Inner class so its views can read and change the activity's importFilenames and use its
     * inflater.
     */
    class ImportListAdapter extends BaseAdapter {
        
        List<String> files;
        /**
         * The mode given at construction chooses how entry names are displayed.
         */
        ImportExportMode importExportMode;
        
        ImportListAdapter(List<String> files, ImportExportMode importExportMode) {
            this.files = files;
            this.importExportMode = importExportMode;
        }

        @Override
        public int getCount() {
            return files.size();
        }

        @Override
        public String getItem(int position) {
            return files.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;

            // Recycled rows reuse their ViewHolder, so child views are looked up only once per
            // inflated row.
            if (convertView == null) {
                convertView = ImportFileActivity.this.layoutInflater.inflate(R.layout.import_list_item, null);
                holder = new ViewHolder();
                holder.name = (TextView) convertView.findViewById(R.id.import_file_name);
                holder.row = (RelativeLayout) convertView.findViewById(R.id.import_row);
                holder.checkbox = (CheckBox) convertView.findViewById(R.id.import_file_checkbox);
                convertView.setTag(holder);
            }
            else {
                holder = (ViewHolder) convertView.getTag();
            }
            
            final String fileName = getItem(position);
            if (importExportMode == null) {
                // Without a mode, names are formatted as CSV file names; otherwise the mode
                // formats them.
                holder.name.setText(CsvReaderWriter.getCSVFileName(fileName));
            }
            else {
                holder.name.setText(importExportMode.getFileName(fileName));
            }
            
            //disable non-importable files
            if (holder.name.getText().toString().contains(MTGWishlist.getAppContext().getString(R.string.importInvalidArchiveType))) {
                // Entries whose display text contains the invalid-archive string are shown
                // unchecked and disabled, and are removed from the selection, so drawing a row can
                // shrink importFilenames.
                holder.checkbox.setChecked(false);
                holder.checkbox.setEnabled(false);
                importFilenames.remove(fileName);
            }
            // Normal importable files
            else {
                // Because rows are recycled, the checked state is always reset from the selection
                // list rather than kept from an earlier entry.
                holder.checkbox.setChecked(importFilenames.contains(fileName));
                holder.checkbox.setEnabled(true);
            }
    
            // Clicking anywhere on the row toggles an enabled checkbox and updates the selection
            // to match.
            holder.row.setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    CheckBox checkbox = (CheckBox) ((ViewGroup) v).findViewById(R.id.import_file_checkbox);
                    if (checkbox.isEnabled()) {
                        checkbox.setChecked(! checkbox.isChecked());
                        if (checkbox.isChecked()) {
                            importFilenames.add(fileName);
                        }
                        else {
                            importFilenames.remove(fileName);
                        }
                    }
                }
            });
            // Listeners are set again on each bind because fileName is captured per position.
            holder.checkbox.setTag(fileName);
            holder.checkbox.setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    // The CheckBox has already toggled when onClick runs, so isChecked is the new
                    // state.
                    boolean checked = ((CheckBox) v).isChecked();
                    if (checked) {
                        importFilenames.add(fileName);
                    }
                    else {
                        importFilenames.remove(fileName);
                    }
                }
            });
            return convertView;
        }

        /**
         * Caches a row's child views in the row's tag.
         */
        private class ViewHolder {
            public TextView name;
            public RelativeLayout row;
            public CheckBox checkbox;
        }
    }
}
