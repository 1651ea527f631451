/*
 * Static factory methods that build the app's AlertDialogs for managing wishlists and the cards in
 * them: deleting, adding and renaming lists, a per-list options menu, picking a store for checkout
 * or top lists, choosing an import or export mode, sharing, and moving or copying cards to another
 * list. Most single-choice dialogs keep a list of labels whose positions match the tapped index,
 * map that index back to a model object, act on it and then cancel themselves. The add and rename
 * dialogs are shown at once and then get a new click handler on the positive button, so input can
 * be checked without the dialog closing by itself. Database work goes through the
 * WishlistCardsDataSource instance, and the options dialog chains into the delete and rename
 * dialogs. Several handlers cast the activity to TCGMasterActivity or other interfaces to reach
 * the list, the drawer or the detail fragment.
 */
package com.brilara.mtgwishlist.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteFullException;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.brilara.mtgwishlist.MKMExportWantsActivity;
import com.brilara.mtgwishlist.MTGWishlist;
import com.brilara.mtgwishlist.R;
import com.brilara.mtgwishlist.listener.DrawerItemClickListener;
import com.brilara.mtgwishlist.model.CardHolder;
import com.brilara.mtgwishlist.model.ExpansionSetHolder;
import com.brilara.mtgwishlist.model.ImportExportMode;
import com.brilara.mtgwishlist.model.StoreMode;
import com.brilara.mtgwishlist.model.WishlistItem;
import com.brilara.mtgwishlist.model.io.CsvReaderWriter;
import com.brilara.mtgwishlist.model.sql.WishlistCardsDataSource;
import com.brilara.mtgwishlist.model.utils.ActivityUtils;
import com.brilara.mtgwishlist.model.utils.GoogleAnalyticsMTGWishlistUtils;
import com.brilara.mtgwishlist.model.utils.MTGURLHelper;
import com.brilara.mtgwishlist.model.utils.StoreUtils;
import com.brilara.mtgwishlist.model.utils.async.ShareAsyncTask;
import com.brilara.mtgwishlist.model.utils.log.LoggerMTGWishlist;
import com.brilara.tcgutils.exception.NullActivityException;
import com.brilara.tcgutils.model.TCGWishlistItem;
import com.brilara.tcgutils.model.WishlistRow;
import com.brilara.tcgutils.utils.interfaces.TCGDetailActivity;
import com.brilara.tcgutils.utils.interfaces.TCGDetailFragment;
import com.brilara.tcgutils.utils.interfaces.TCGMasterActivity;
import com.brilara.tcgutils.utils.interfaces.TCGMasterDetailActivity;
import com.brilara.tcgutils.utils.interfaces.TCGMasterDetailFragment;
import com.brilara.tcgutils.utils.interfaces.TCGMasterFragment;
import com.brilara.tcgutils.view.StoreDisplayArrayAdapter;
import com.brilara.tcgutils.view.WishlistRowArrayAdapter;
import com.brilara.utils.PreferenceUtils;
import com.brilara.utils.ShareUtils;
import com.brilara.utils.TextUtils;
import com.brilara.utils.io.GoogleAnalyticsUtils;
import com.brilara.utils.io.URLUtils;
import com.brilara.utils.log.UtilsLogger;
import com.brilara.utils.ui.ImageUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Holds only static builders; each takes its Activity from the argument it gets (an adapter,
 * fragment or activity interface) and uses it as the dialog context.
 */
public class CardDialogBuilder {
    /**
     * Passed as the source tag to NullActivityException and to UtilsLogger.warning.
     */
    @SuppressWarnings("unused")
    protected final static String TAG = CardDialogBuilder.class.getName();

    /**
     * Builds, but does not show, a delete confirmation for one wishlist. The positive button
     * deletes the row in the database and only then removes it from the adapter and reselects the
     * drawer item; the negative button just cancels. Throws NullActivityException before any
     * dialog is built when the adapter has no activity.
     */
    public static AlertDialog getRemoveWishlistRowDialog(final WishlistRow wishlistRow, final WishlistRowArrayAdapter adapter) throws NullActivityException {
        final Activity activity = adapter.getActivity();
        // Throwing here lets callers such as the options dialog catch the exception and log it
        // instead of building a dialog without a context.
        if (activity == null) {
            throw new NullActivityException(TAG, "getRemoveWishlistRowDialog");
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);

        // The same formatted string is the first entry of the list options menu, so both show the
        // list name the same way.
        builder = builder.setTitle(activity.getString(R.string.dialogDeleteTitle, wishlistRow.getName()));
        builder = builder.setPositiveButton(R.string.dialogDeletePositive, new DialogInterface.OnClickListener() {
            /**
             * onClick method. Description inherited.
             * @see android.content.DialogInterface.OnClickListener#onClick(DialogInterface, int)
             */
            public void onClick(DialogInterface dialog, int id) {
                // The data source is fetched when the user confirms, not when the dialog is built.
                final WishlistCardsDataSource dataSource = WishlistCardsDataSource.getInstance(activity, false);
                // The count of deleted rows; zero leaves the adapter, the preference and the
                // drawer untouched, so the list on screen only changes when the database did.
                final int affectedItems = dataSource.deleteWishlistRow(wishlistRow);
                if (affectedItems > 0) {
                    // Removing from the adapter after the database call keeps the visible list in
                    // step with what was stored.
                    adapter.remove(wishlistRow);
                    // The preference is written before DrawerItemClickListener.selectItem runs, so
                    // the reselection happens after the stored value has changed; the cast to
                    // TCGMasterActivity fails with ClassCastException if the adapter's activity is
                    // another type.
                    PreferenceUtils.putPreferenceLong(activity, "KEY_WISHLIST_ROW", 1L);

                    // Reset listview.
                    DrawerItemClickListener.selectItem((TCGMasterActivity)activity);
                }
            };
        });
        builder = builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            /**
             * onClick method. Description inherited.
             * @see android.content.DialogInterface.OnClickListener#onClick(DialogInterface, int)
             */
            @Override
            public void onClick(DialogInterface dialog, int id) {
                // cancel() rather than dismiss(), so any cancel listener on the dialog also fires.
                dialog.cancel();
            }
        });

        // create() does not show the dialog; the caller must call show(), as
        // getWishlistOptionsDialog does.
        return builder.setIcon(R.drawable.ic_dialog_delete).create();
    }

    /**
     * Builds a cancelable dialog with the given message; the positive button opens the store page
     * of the package named by app_package_pro, with analytics parameters added to the link, and
     * the negative button cancels.
     */
    public static AlertDialog getUpgradeDialog(String message,Activity activity) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);

        // The builder calls are chained because each setter returns the same builder.
        builder.setMessage(message)
                .setCancelable(true)
                .setPositiveButton(R.string.dialogUpgrade, new DialogInterface.OnClickListener() {
                    /**
                     * onClick method. Description inherited.
                     * @see android.content.DialogInterface.OnClickListener#onClick(DialogInterface, int)
                     */
                    @Override
                    public void onClick(final DialogInterface dialog, final int id) {
                        // Open the store page of the pro version.
                        MTGURLHelper.openLink(activity, URLUtils.getLinkWithAnalytics(MTGWishlist.getAppContext(), URLUtils.getWebstoreLink(activity, activity.getString(R.string.app_package_pro), true)));

                    }
                }).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    /**
                     * onClick method. Description inherited.
                     * @see android.content.DialogInterface.OnClickListener#onClick(DialogInterface, int)
                     */
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });

        // Returned unshown, like the other get* builders.
        return builder.create();
    }

    /**
     * Lists the checkout stores; tapping one passes the fragment's current items to
     * StoreUtils.checkOut with that store and closes the dialog.
     */
    public static AlertDialog getCheckOutDialog(final TCGMasterDetailFragment masterDetailFragment) {
        final Activity activity = masterDetailFragment.getMasterDetailActivity().getActivity();
        final AlertDialog.Builder builder = new AlertDialog.Builder(activity);

        final StoreDisplayArrayAdapter listAdapter = new StoreDisplayArrayAdapter(activity, R.layout.storemode_item_row, StoreMode.getCheckOutStores());
        // A checked item of -1 means nothing is preselected; there is no OK button, so a tap acts
        // at once.
        builder.setTitle(R.string.dialogCheckOutTitle).setSingleChoiceItems(listAdapter, -1, new DialogInterface.OnClickListener() {
            /**
             * onClick method. Description inherited.
             * @see DialogInterface.OnClickListener#onClick(DialogInterface, int)
             */
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // which is the adapter position, so getItem maps it straight to the StoreMode
                // shown in that row.
                final StoreMode store = listAdapter.getItem(which);
                // Items are read at tap time, so the checkout gets the list as it is then, not as
                // it was when the dialog was built.
                final List<TCGWishlistItem> list = masterDetailFragment.getItems();
                StoreUtils.checkOut(activity, list, store);
                dialog.cancel();
            }
        });

        return builder.create();
    }

    /**
     * Lists the store modes that have top lists; a tap records an analytics event and opens that
     * store's top list through the master activity.
     */
    public static AlertDialog getTopItemsStoreDialog(final TCGMasterActivity masterActivity) {
        final Activity activity = masterActivity.getActivity();
        final AlertDialog.Builder builder = new AlertDialog.Builder(activity);

        final StoreDisplayArrayAdapter listAdapter = new StoreDisplayArrayAdapter(activity, R.layout.storemode_item_row, StoreMode.getTopListStoreModes());
        builder.setTitle(R.string.dialogCheckOutTitle).setSingleChoiceItems(listAdapter, -1, new DialogInterface.OnClickListener() {
            /**
             * onClick method. Description inherited.
             * @see DialogInterface.OnClickListener#onClick(DialogInterface, int)
             */
            @Override
            public void onClick(DialogInterface dialog, int which) {
                final StoreMode store = listAdapter.getItem(which);
                // The event label is the enum constant name of the chosen store.
                GoogleAnalyticsUtils.trackEvent(activity, "button", "menu_top_items", store.name(), null);
                ActivityUtils.openTopList(masterActivity, store);
                dialog.cancel();
            }
        });

        return builder.create();
    }

    /**
     * Shows the dialog itself instead of returning it. Any exception while building or showing it
     * is caught by the outer try and only logged.
     */
    public static void showAddWishlistDialog(final Activity activity, final WishlistRowArrayAdapter adapter) {
        try {
            final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            // Get the layout inflater
            final LayoutInflater inflater = activity.getLayoutInflater();

            // The insert_wishlist_dialog layout holds the insertWishlistLabel text field that is
            // read on OK; the rename dialog inflates the same layout. The positive listener set
            // here does nothing, because a new handler replaces the button's click behaviour after
            // show().
            builder.setView(inflater.inflate(R.layout.insert_wishlist_dialog, null))
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        /**
                         * onClick method. Description inherited.
                         * @see android.content.DialogInterface.OnClickListener#onClick(DialogInterface,int)
                         */
                        @Override
                        public void onClick(final DialogInterface dialog, final int which) {
                            // THIS FUNCTION IS IGNORED.
                        }
                    }).setTitle(R.string.addWishlist)
                    .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                        /**
                         * onClick method. Description inherited.
                         * @see android.content.DialogInterface.OnClickListener#onClick(DialogInterface, int)
                         */
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });

            // The dialog must be created and shown before getButton, which returns null for a
            // dialog that has not been shown yet.
            final AlertDialog dialog = builder.create();
            dialog.show();

            // Override the button click after we show the dialog.
            final Button button = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
            // A View.OnClickListener set directly on the button takes the place of AlertDialog's
            // own handling, which would otherwise close the dialog on every click; this handler
            // decides when to dismiss.
            button.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    // Only an empty string fails; a name of two spaces has length 2 and is
                    // accepted.
                    boolean valid = true;
                    try {
                        final TextView listNameTextView = (TextView) dialog.findViewById(R.id.insertWishlistLabel);
                        final Context context = dialog.getContext();
                        final String listName = listNameTextView.getText().toString();
                        /******INPUT VALIDATION */
                        if (listName.length() <= 0) {
                            valid = false;
                        }

                        if (valid) {
                            // This getInstance overload takes no activity, unlike the one used by
                            // the delete and rename handlers.
                            final WishlistCardsDataSource dataSource = WishlistCardsDataSource.getInstance(false);
                            // A positive id means the insert succeeded and the new row is read
                            // back by id and added to the adapter; for 0 or -1 nothing is added.
                            final long rowId = dataSource.insertWishlistRow(listName);
                            if (rowId > 0) {
                                // Add the new list.
                                adapter.add(dataSource.getWishlistRowFromId(rowId));
                            }

                            // Reached for any valid name, so the dialog closes even when the
                            // insert returned no id.
                            dialog.dismiss();
                        } else {
                            // An empty name shows a toast and leaves the dialog open for another
                            // try.
                            Toast.makeText(context, context.getString(R.string.wishlistNameEmpty), Toast.LENGTH_LONG).show();
                        }
                    } catch (SQLiteFullException ex) {
                        // A full database is logged as a warning, its message is shown to the user
                        // and the dialog closes.
                        LoggerMTGWishlist.warning("Error adding card", ex);
                        TextUtils.showToast(dialog.getContext(), ex.getMessage());
                        dialog.dismiss();
                    } catch (Exception ex) {
                        // Any other failure is logged as an error and the dialog closes with no
                        // message to the user.
                        LoggerMTGWishlist.error("Error adding card", ex);
                        dialog.dismiss();
                    }
                }
            });
        } catch (Exception ex) {
            // Catches failures while inflating, creating or showing the dialog.
            LoggerMTGWishlist.error("Error showing addcard", ex);
        }
    }

    /**
     * Offers two actions on one wishlist: index 0 deletes it and index 1 renames it. The order of
     * the labels added below must match the which branches in the handler.
     */
    public static AlertDialog getWishlistOptionsDialog(final WishlistRow wishlistRow, final WishlistRowArrayAdapter adapter) {
        final Activity activity = adapter.getActivity();
        final AlertDialog.Builder builder = new AlertDialog.Builder(activity);

        final List<String> optionsList = new ArrayList<String>();
        // Position 0: delete.
        optionsList.add(activity.getString(R.string.dialogDeleteTitle, wishlistRow.getName()));
        // Position 1: rename.
        optionsList.add(activity.getString(R.string.dialogRenameTitle, wishlistRow.getName()));

        final ArrayAdapter<String> listAdapter = new ArrayAdapter<String>(activity, R.layout.storemode_item_row, optionsList);
        builder.setTitle(R.string.dialogListOptionsMenu).setSingleChoiceItems(listAdapter, -1, new DialogInterface.OnClickListener() {
            /**
             * onClick method. Description inherited.
             * @see DialogInterface.OnClickListener#onClick(DialogInterface, int)
             */
            @SuppressWarnings("synthetic-access")
            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    // The delete dialog is built and shown here; a NullActivityException from it
                    // is logged and nothing else happens.
                    if (which == 0) {
                        CardDialogBuilder.getRemoveWishlistRowDialog(wishlistRow, adapter).show();
                    } else if (which == 1) {
                        // Rename shows its own dialog rather than returning one, so no show() call
                        // is needed.
                        CardDialogBuilder.showUpdateWishlistRowDialog(wishlistRow, adapter);
                    }
                } catch (NullActivityException e) {
                    UtilsLogger.warning(TAG, "Error getting options dialog", e);
                }
                // The options dialog is cancelled after the next dialog opens, leaving only that
                // one on screen; taps on other indexes just close it.
                dialog.cancel();
            }
        });

        return builder.create();
    }

    /**
     * Lists the labels of every mode that supports export, in enum order, and on a tap turns the
     * label back into its ImportExportMode and starts that export.
     */
    public static AlertDialog getExportDialog(final TCGMasterActivity masterActivity) {
        final Activity activity = masterActivity.getActivity();
        final AlertDialog.Builder builder = new AlertDialog.Builder(activity);

        final List<String> optionsList = new ArrayList<String>();
        // Only export-capable modes get a position, so the tapped index refers to this filtered
        // list, not to values().
        for (ImportExportMode importMode : ImportExportMode.values()) {
            if (importMode.isExport()) {
                optionsList.add(importMode.getLabel());
            }
        }

        final ArrayAdapter<String> listAdapter = new ArrayAdapter<String>(activity, R.layout.storemode_item_row, optionsList);
        builder.setTitle(R.string.dialogExportSelection).setSingleChoiceItems(listAdapter, -1, new DialogInterface.OnClickListener() {
            /**
             * onClick method. Description inherited.
             * @see DialogInterface.OnClickListener#onClick(DialogInterface, int)
             */
            @SuppressWarnings("synthetic-access")
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Guards against an index outside the label list; the dialog still closes in that
                // case.
                if (optionsList.size() > which) {
                    final String selectedOption = optionsList.get(which);
                    // The lookup scans every mode, not only export ones, and stops at the first
                    // matching label, so a label shared by two modes resolves to the earlier one
                    // in enum order.
                    for (ImportExportMode importExportMode : ImportExportMode.values()) {
                        if (importExportMode.getLabel().equals(selectedOption)) {
                            // The MKMWANTLIST mode opens its own activity and records no export
                            // event; every other mode is tracked and handed to
                            // ActivityUtils.startExport.
                            if (importExportMode == ImportExportMode.MKMWANTLIST) {
                                final Intent exportIntent = new Intent(activity, MKMExportWantsActivity.class);
                                activity.startActivity(exportIntent);
                            } else {
                                GoogleAnalyticsMTGWishlistUtils.trackExportEvent(activity, importExportMode);
                                // The mode is passed by its enum constant name.
                                ActivityUtils.startExport(activity, importExportMode.name());
                            }
                            break;
                        }
                    }
                }
                dialog.cancel();
            }
        });

        return builder.create();
    }

    /**
     * Lists the labels of every import-capable mode; a tap records an import event and starts the
     * activity class that mode names, pointed at the CSV file.
     */
    public static AlertDialog getImportDialog(final TCGMasterActivity masterActivity) {
        final Activity activity = masterActivity.getActivity();
        final AlertDialog.Builder builder = new AlertDialog.Builder(activity);

        final List<String> optionsList = new ArrayList<String>();
        for (ImportExportMode importMode : ImportExportMode.values()) {
            // As in the export dialog, positions follow this filtered list.
            if (importMode.isImport()) {
                optionsList.add(importMode.getLabel());
            }
        }

        final ArrayAdapter<String> listAdapter = new ArrayAdapter<String>(activity, R.layout.storemode_item_row, optionsList);
        builder.setTitle(R.string.dialogImportSelection).setSingleChoiceItems(listAdapter, -1, new DialogInterface.OnClickListener() {
            /**
             * onClick method. Description inherited.
             * @see DialogInterface.OnClickListener#onClick(DialogInterface, int)
             */
            @SuppressWarnings("synthetic-access")
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (optionsList.size() > which) {
                    final String selectedOption = optionsList.get(which);
                    // The label scan and first-match rule work the same way as in getExportDialog.
                    for (ImportExportMode importExportMode : ImportExportMode.values()) {
                        if (importExportMode.getLabel().equals(selectedOption)) {
                            GoogleAnalyticsMTGWishlistUtils.trackImportEvent(activity, importExportMode);

                            // Every import mode is given the same file from
                            // CsvReaderWriter.getExportFile.
                            final File fileToImport = CsvReaderWriter.getExportFile();
                            // Send an import intent to the app
                            final Intent importIntent = new Intent(activity, importExportMode.getImportClass());
                            // The intent carries ACTION_VIEW, the file URI and the mode name under
                            // IMPORT_EXPORT_MODE, so the import activity can tell which format to
                            // read.
                            importIntent.setAction(Intent.ACTION_VIEW);
                            importIntent.setData(Uri.fromFile(fileToImport));
                            importIntent.putExtra("IMPORT_EXPORT_MODE", importExportMode.name());
                            // Started for a result with request code 33, so the outcome comes back
                            // to this activity's onActivityResult with that code.
                            activity.startActivityForResult(importIntent, 33);
                            break;
                        }
                    }
                }
                // Closes the dialog whether or not a mode matched.
                dialog.cancel();
            }
        });

        return builder.create();
    }

    /**
     * Shows a rename dialog prefilled with the current name. On OK a non-empty name is set on the
     * row and written to the database; only when a row is updated is the adapter refreshed, the
     * drawer reselected and the dialog closed. All exceptions are logged at debug level only.
     */
    public static void showUpdateWishlistRowDialog(final WishlistRow wishlistRow, final WishlistRowArrayAdapter adapter) {
        try {
            final Activity activity = adapter.getActivity();
            final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            // Get the layout inflater
            final LayoutInflater inflater = activity.getLayoutInflater();

            // Uses the same layout and field as the add dialog.
            builder.setView(inflater.inflate(R.layout.insert_wishlist_dialog, null))
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        /**
                         * onClick method. Description inherited.
                         * @see android.content.DialogInterface.OnClickListener#onClick(DialogInterface,int)
                         */
                        @Override
                        public void onClick(final DialogInterface dialog, final int which) {
                            // THIS FUNCTION IS IGNORED.
                        }
                    }).setTitle(activity.getString(R.string.dialogRenameTitle, wishlistRow.getName())).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        /**
                         * onClick method. Description inherited.
                         * @see android.content.DialogInterface.OnClickListener#onClick(DialogInterface,int)
                         */
                        @Override
                        public void onClick(final DialogInterface dialog, final int which) {
                            // THIS FUNCTION IS IGNORED.
                        }
                    }).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                        /**
                         * onClick method. Description inherited.
                         * @see android.content.DialogInterface.OnClickListener#onClick(DialogInterface, int)
                         */
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    }).setIcon(R.drawable.ic_launcher_wishlist);

            // Shown first so the positive button exists and the inflated field can be found
            // through the dialog.
            final AlertDialog dialog = builder.create();
            dialog.show();

            // Override the button click after we show the dialog.
            final Button button = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
            // In this dialog the field found by this id acts as the text input, not as a label.
            final TextView title = (TextView) dialog.findViewById(R.id.insertWishlistLabel);
            // Prefilling means pressing OK without edits keeps the same name.
            title.setText(wishlistRow.getName());

            button.setOnClickListener(new View.OnClickListener() {

                @SuppressWarnings("synthetic-access")
                @Override
                public void onClick(View view) {
                    // Starts false; only a name of length 1 or more sets it, so an empty field
                    // makes OK do nothing, with no toast.
                    boolean valid = false;
                    try {
                        final TextView listNameTextView = (TextView) dialog.findViewById(R.id.insertWishlistLabel);
                        final String listName = listNameTextView.getText().toString();
                        /******INPUT VALIDATION */
                        if (listName.length() > 0) {
                            valid = true;
                        }

                        if (valid) {
                            // The name is set on the row object because updateWishlistRow takes
                            // the whole row.
                            wishlistRow.setName(listName);
                            final WishlistCardsDataSource dataSource = WishlistCardsDataSource.getInstance(activity, false);
                            final int affectedItems = dataSource.updateWishlistRow(wishlistRow);
                            // With zero affected rows the dialog stays open and nothing on screen
                            // changes.
                            if (affectedItems > 0) {
                                adapter.notifyDataSetChanged();
                                // The cast to TCGMasterActivity fails if the adapter belongs to
                                // another activity type; the exception is caught and logged below.
                                DrawerItemClickListener.selectItem((TCGMasterActivity)activity);
                                dialog.cancel();
                            }
                        }
                    } catch (Exception ex) {
                        LoggerMTGWishlist.debug("Error showing dialog", ex);
                    }
                }
            });
        } catch (Exception ex) {
            LoggerMTGWishlist.debug("Error showing dialog", ex);
        }
    }

    /**
     * Offers sharing as image (index 0) or as text (index 1); what is shared depends on whether
     * the activity is a master or a detail activity.
     */
    public static AlertDialog getShareDialog(final TCGMasterDetailActivity masterDetailActivity) {
        final Activity activity = masterDetailActivity.getActivity();
        final AlertDialog.Builder builder = new AlertDialog.Builder(activity);

        final List<String> optionsList = new ArrayList<String>();
        optionsList.add(activity.getString(R.string.share_as_image));
        optionsList.add(activity.getString(R.string.share_as_text));

        final ArrayAdapter<String> listAdapter = new ArrayAdapter<String>(activity, R.layout.storemode_item_row, optionsList);
        builder.setTitle(R.string.menuShare).setSingleChoiceItems(listAdapter, -1, new DialogInterface.OnClickListener() {
            /**
             * onClick method. Description inherited.
             * @see DialogInterface.OnClickListener#onClick(DialogInterface, int)
             */
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Any index other than 0 counts as text.
                final boolean isImage = which == 0 ? true : false;

                final String action = isImage ? "image" : "text";
                // Stays empty when the activity is neither a master nor a detail activity, which
                // skips the analytics event below.
                String event = "";

                if (activity instanceof TCGMasterActivity) {
                    final TCGMasterActivity masterActivity = (TCGMasterActivity)activity;
                    // Shares the master fragment's filtered items in an async task, so the list as
                    // currently filtered is what gets shared.
                    new ShareAsyncTask(activity, activity.getString(R.string.shareScreenListText, activity.getString(R.string.app_name)), masterActivity.getMasterFragmentImpl().getWishlistItemArrayAdapter().getFilteredItems(), isImage).execute();
                    event = "list";
                } else {
                    if (activity instanceof TCGDetailActivity) {
                        final TCGDetailFragment fragment = ((TCGDetailActivity)activity).getDetailFragmentImpl();
                        event = "detail";
                        if (isImage) {
                            // The screenshot covers the detail scroll view.
                            final ViewGroup scrollView = (ViewGroup)activity.findViewById(R.id.scroll_view);

                            // Hide the other stores while taking the screenshot, then restore their visibility.
                            final View otherStores = activity.findViewById(R.id.detailLinearLayoutOtherStores);
                            // The earlier visibility is saved so it can be restored exactly, not
                            // forced to VISIBLE.
                            final int otherStoresVisibility = otherStores.getVisibility();
                            otherStores.setVisibility(View.GONE);

                            // Captured while the other stores are hidden, with the given logo
                            // drawable passed to the image helper.
                            final Bitmap bitmap = ImageUtils.getViewToBitmap(scrollView, R.drawable.ic_logo_mtg_wishlist_export_image);

                            // Restored right after capture, so the hidden state lasts only for the
                            // bitmap.
                            otherStores.setVisibility(otherStoresVisibility);

                            ShareUtils.shareScreenshot(activity.getString(R.string.email_subject, activity.getString(R.string.app_name)), activity.getString(R.string.shareScreenDetailText), activity, bitmap);
                        } else {
                            // Share as text logic
                            final TCGWishlistItem item = fragment.getItem();
                            // Text sharing needs the fragment's view, for the expansion spinner,
                            // and its current item.
                            final Activity fragmentActivity = fragment.getActivity();
                            final View view = fragment.getView();

                            // If either is null nothing is shared, but the detail event is still
                            // tracked.
                            if (view != null && item != null) {
                                // The item, card and spinner selection are cast to the app's own
                                // model types before the app's ShareUtils builds the text; the
                                // selected expansion comes from the detail_expansionTitle spinner.
                                ShareUtils.shareText(fragmentActivity.getString(R.string.app_name) + ": " + item.getCardName(), com.brilara.mtgwishlist.model.utils.ShareUtils.getShareItem(fragmentActivity, (WishlistItem)item, (CardHolder)fragment.getCard(), (ExpansionSetHolder)((Spinner)view.findViewById(R.id.detail_expansionTitle)).getSelectedItem(), fragment.isControlList()), fragmentActivity);
                            }
                        }
                    }
                }

                // The event is sent only when a share branch set it.
                if (!TextUtils.isEmptyTrim(event)) {
                    GoogleAnalyticsUtils.trackEvent(activity, "share", action, event, null);
                }
                dialog.cancel();
            }
        });

        return builder.create();
    }

    /**
     * Builds a dialog listing every wishlist except the default one; a tap moves the given items
     * to the chosen list through the fragment. Throws NullActivityException if the fragment has no
     * activity, after the database has already been read.
     */
    public static AlertDialog getMoveCardDialog(final List<TCGWishlistItem> wishlistItemList, final TCGMasterFragment fragment) throws NullActivityException {
        final WishlistCardsDataSource dataSource = WishlistCardsDataSource.getInstance(false);
        final WishlistRow wishlistRow = dataSource.getWishlistRowDefault();

        final List<WishlistRow> wishlistRowList = dataSource.getWishlistRows();
        // Maps each dialog position to its row, since positions skip the default list and no
        // longer match the database order.
        final SparseArray<WishlistRow> wishlistRowMap = new SparseArray<WishlistRow>(); // Fast way to get WishlistRow from a list dialog.
        final List<String> optionsList = new ArrayList<String>();
        int position = 0;
        // Example: for rows Default, A and B, positions become 0 to A and 1 to B, and the labels
        // are A and B.
        for (final WishlistRow wishlistRowItem : wishlistRowList) {
            // Avoid default list.
            if (!wishlistRowItem.getName().equals(wishlistRow.getName())) {
                // position only advances for rows kept, so keys stay 0..n-1 with no gaps.
                wishlistRowMap.put(position++, wishlistRowItem);
                // The default list is left out by name, so any row with the same name as the
                // default is also left out.
                optionsList.add(wishlistRowItem.getName());
            }
        }

        final Activity activity = fragment.getActivity();
        if (activity == null) {
            throw new NullActivityException(TAG, "getMoveCardDialog");
        }

        final AlertDialog.Builder builder = new AlertDialog.Builder(activity);

        final ArrayAdapter<String> listAdapter = new ArrayAdapter<String>(activity, R.layout.storemode_item_row, optionsList);
        builder.setTitle(R.string.dialogMoveTo).setSingleChoiceItems(listAdapter, -1, new DialogInterface.OnClickListener() {
            /**
             * onClick method. Description inherited.
             * @see DialogInterface.OnClickListener#onClick(DialogInterface, int)
             */
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Guards against an index outside the mapped range; the dialog closes either way.
                if (wishlistRowMap.size() > which) {
                    final WishlistRow targetWishlistRow = wishlistRowMap.get(which);
                    // The move itself is left to the fragment, which receives the original item
                    // list and the chosen row.
                    fragment.moveCardItemAction(wishlistItemList, targetWishlistRow);
                }
                dialog.cancel();
            }
        });

        return builder.create();
    }

    /**
     * Same list-building as getMoveCardDialog, but a tap copies the items into the chosen list
     * through the fragment.
     */
    public static AlertDialog getCopyCardDialog(final List<TCGWishlistItem> wishlistItemList, final TCGMasterFragment fragment) throws NullActivityException {
        final WishlistCardsDataSource dataSource = WishlistCardsDataSource.getInstance(false);
        final WishlistRow wishlistRow = dataSource.getWishlistRowDefault();

        final List<WishlistRow> wishlistRowList = dataSource.getWishlistRows();
        final SparseArray<WishlistRow> wishlistRowMap = new SparseArray<WishlistRow>(); // Fast way to get WishlistRow from a list dialog.
        final List<String> optionsList = new ArrayList<String>();
        int position = 0;
        for (final WishlistRow wishlistRowItem : wishlistRowList) {
            // Avoid default list.
            if (!wishlistRowItem.getName().equals(wishlistRow.getName())) {
                // Same gapless numbering as the move dialog: keys 0..n-1 match the label
                // positions.
                wishlistRowMap.put(position++, wishlistRowItem);
                optionsList.add(wishlistRowItem.getName());
            }
        }

        final Activity activity = fragment.getActivity();
        if (activity == null) {
            throw new NullActivityException(TAG, "getCopyCardDialog");
        }

        final AlertDialog.Builder builder = new AlertDialog.Builder(activity);

        final ArrayAdapter<String> listAdapter = new ArrayAdapter<String>(activity, R.layout.storemode_item_row, optionsList);
        builder.setTitle(R.string.dialogCopyTo).setSingleChoiceItems(listAdapter, -1, new DialogInterface.OnClickListener() {
            /**
             * onClick method. Description inherited.
             * @see DialogInterface.OnClickListener#onClick(DialogInterface, int)
             */
            @Override
            public void onClick(DialogInterface dialog, int which) {

                // Guards against an index outside the mapped range before copying.
                if (wishlistRowMap.size() > which) {
                    final WishlistRow targetWishlistRow = wishlistRowMap.get(which);
                    // The copy is left to the fragment, with the original item list and the chosen
                    // row.
                    fragment.copyCardItemAction(wishlistItemList, targetWishlistRow);
                }
                dialog.cancel();
            }
        });

        return builder.create();
    }
}
