/*
 * Builds the app's AlertDialogs for managing wishlists, choosing a store, picking an import or
 * export mode, sharing, and moving or copying cards between wishlists. Each static method gets an
 * Activity from the adapter, fragment or holder it is given. It fills either a single-choice list
 * with no initial selection or an inflated input layout. Its click listeners then act through
 * WishlistCardsDataSource, StoreUtils, ActivityUtils or the fragment, and close the dialog. The
 * get methods return the created dialog unshown, so the caller shows it. The two show methods call
 * show() themselves because they replace the positive button's handler afterwards, which needs the
 * button to exist.
 */
package com.brilara.mtgwishlist.lib.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteFullException;
import android.graphics.Bitmap;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.brilara.mtgwishlist.lib.MKMExportWantsActivity;
import com.brilara.mtgwishlist.lib.MTGWishlist;
import com.brilara.mtgwishlist.lib.MasterFragmentListActivity;
import com.brilara.mtgwishlist.lib.R;
import com.brilara.mtgwishlist.lib.listener.DrawerItemClickListener;
import com.brilara.mtgwishlist.lib.model.CardHolder;
import com.brilara.mtgwishlist.lib.model.ExpansionSetHolder;
import com.brilara.mtgwishlist.lib.model.ImportExportMode;
import com.brilara.mtgwishlist.lib.model.StoreMode;
import com.brilara.mtgwishlist.lib.model.WishlistItem;
import com.brilara.mtgwishlist.lib.model.sql.WishlistCardsDataSource;
import com.brilara.mtgwishlist.lib.model.utils.ActivityUtils;
import com.brilara.mtgwishlist.lib.model.utils.MTGURLHelper;
import com.brilara.mtgwishlist.lib.model.utils.StoreUtils;
import com.brilara.mtgwishlist.lib.model.utils.async.ShareAsyncTask;
import com.brilara.mtgwishlist.lib.model.utils.log.LoggerMTGWishlist;
import com.brilara.tcgutils.exception.NullActivityException;
import com.brilara.tcgutils.model.TCGWishlistItem;
import com.brilara.tcgutils.model.WishlistRow;
import com.brilara.tcgutils.model.sql.WishlistTable;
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
import com.brilara.utils.ui.WhiteTextArrayAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Stateless holder of static dialog factories; nothing here keeps state between calls, so each
 * dialog is built fresh from its arguments.
 */
public class CardDialogBuilder {
    /**
     * Used as the source tag passed to NullActivityException and to the warning logged when the
     * options menu cannot build the delete dialog.
     */
    protected static final String TAG = CardDialogBuilder.class.getName();

    /**
     * Confirms and deletes one wishlist row. Throws NullActivityException before any dialog exists
     * if the adapter has lost its activity. The adapter's activity must also implement
     * TCGMasterActivity, because the positive handler casts it to reselect the drawer item.
     */
    public static AlertDialog getRemoveWishlistRowDialog(final WishlistRow wishlistRow,
            final WishlistRowArrayAdapter adapter) throws NullActivityException {
        final Activity activity = adapter.getActivity();
        if (activity == null) {
            throw new NullActivityException(TAG, "getRemoveWishlistRowDialog");
        }


        return new AlertDialog.Builder(activity)
                .setTitle(activity.getString(R.string.dialogDeleteTitle, wishlistRow.getName()))
                .setPositiveButton(R.string.dialogDeletePositive,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int whichButton) {
                                WishlistCardsDataSource dataSource = WishlistCardsDataSource
                                        .getInstance(activity, false);
                                long rowsDeleted = dataSource
                                        .deleteWishlistRow(wishlistRow);
                                // Only a delete that removed at least one row changes the UI; a
                                // zero count leaves the adapter and stored selection untouched.
                                if (rowsDeleted > 0) {
                                    adapter.remove(wishlistRow);
                                    // The stored selected-wishlist id is reset to the default list
                                    // so the drawer reselection does not point at the row that was
                                    // just deleted.
                                    PreferenceUtils.putPreferenceLong(activity,
                                            "KEY_WISHLIST_ROW", WishlistTable.DEFAULT_WISHLIST_ID);
                                    DrawerItemClickListener
                                            .selectItem((TCGMasterActivity) activity);
                                }
                            }
                        }
                )
                        .setNegativeButton(android.R.string.cancel,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        dialog.cancel();
                                    }
                                }
                        )
                        .setIcon(R.drawable.ic_dialog_delete).create();
    }

    /**
     * Shows the given message with an upgrade button. The button opens the store page of the
     * package named by app_package_pro, with the link passed through
     * URLUtils.getLinkWithAnalytics. The dialog can be cancelled by back or outside touch.
     */
    public static AlertDialog getUpgradeDialog(String message,
            final Activity activity) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(
            activity);

        builder
            .setMessage(message)
            .setCancelable(true)
            .setPositiveButton(R.string.dialogUpgrade,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                        int id) {
                        MTGURLHelper
                            .openLink(
                                activity,
                                URLUtils.getLinkWithAnalytics(
                                        MTGWishlist.getAppContext(),
                                        URLUtils.getWebstoreLink(
                                                activity,
                                                activity.getString(
                                                        R.string.app_package_pro
                                                ),
                                                true
                                        )
                                )
                            );
                    }
                })
            .setNegativeButton(android.R.string.cancel,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                        int id) {
                        dialog.cancel();
                    }
                });

        final AlertDialog alert = builder.create();
        return alert;
    }

    /**
     * Lets the user pick one of StoreMode.getCheckOutStores(). Tapping a store sends every item
     * the fragment currently returns from getItems() to StoreUtils.checkOut for that store, then
     * closes the list.
     */
    public static AlertDialog getCheckOutDialog(final TCGMasterDetailFragment fragment) {
        final Activity activity = fragment.getMasterDetailActivity().getActivity();
        final AlertDialog.Builder builder = new AlertDialog.Builder(
            activity);


        final StoreDisplayArrayAdapter listAdapter =
                new StoreDisplayArrayAdapter(activity,
                        R.layout.storemode_item_row,
                        StoreMode.getCheckOutStores());

        builder
            .setTitle(R.string.dialogCheckOutTitle)
            .setSingleChoiceItems(listAdapter, -1,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // The adapter holds StoreMode values in the order getCheckOutStores()
                        // returned them, so the tapped position indexes straight into it.
                        final StoreMode store = (StoreMode) listAdapter.getItem(which);
                        List<TCGWishlistItem> items = fragment.getItems();
                        StoreUtils.checkOut(activity, items, store);

                        dialog.cancel();
                    }

                });

        final AlertDialog alert = builder.create();
        return alert;
    }

    /**
     * Like the check-out dialog, but over StoreMode.getTopListStoreModes(). It uses the same
     * check-out title string and opens the top-items list for the chosen store.
     */
    public static AlertDialog getTopItemsStoreDialog(final TCGMasterActivity masterActivity) {
        final Activity activity = masterActivity.getActivity();
        final AlertDialog.Builder builder = new AlertDialog.Builder(
            activity);


        final StoreDisplayArrayAdapter listAdapter = new StoreDisplayArrayAdapter(activity,
                R.layout.storemode_item_row,
                StoreMode.getTopListStoreModes());

        builder
            .setTitle(R.string.dialogCheckOutTitle)
            .setSingleChoiceItems(listAdapter, -1,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        final StoreMode store = (StoreMode) listAdapter.getItem(which);
                        // The analytics label is the enum constant's name, so renaming a StoreMode
                        // constant changes the reported label.
                        GoogleAnalyticsUtils.trackEvent(activity, "button", "menu_top_items",
                                store.name(), null);
                        ActivityUtils.openTopList(masterActivity, store);

                        dialog.cancel();
                    }

                });

        final AlertDialog alert = builder.create();
        return alert;
    }

    /**
     * Shows an input dialog that creates a new wishlist. Nothing is returned; any exception while
     * building or showing it is logged and swallowed, so the caller sees no failure.
     */
    public static void showAddWishlistDialog(final Activity activity,
            final WishlistRowArrayAdapter adapter) {
        try {

            final AlertDialog dialog = new AlertDialog.Builder(activity).setView(
                activity.getLayoutInflater().inflate(
                    R.layout.insert_wishlist_dialog, null))
                .setPositiveButton(android.R.string.ok,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog,
                            int which) {
                            // Replaced after show() so the dialog only closes
                            // once the input has been handled.
                        }
                    })
                .setTitle(R.string.addWishlist)
                .setNegativeButton(android.R.string.cancel,
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog,
                            int which) {
                            dialog.cancel();

                        }
                    }).create();

            // show() must run before getButton, because AlertDialog only creates its buttons once
            // shown; calling getButton earlier would give null.
            dialog.show();

            // Overriding the button's View listener stops the automatic dismiss, so an empty name
            // can be rejected while the dialog stays open.
            dialog.getButton(DialogInterface.BUTTON_POSITIVE)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View onClickView) {
                        try {

                            final AlertDialog thisDialog = dialog;
                            final TextView wishlistNameView = (TextView) dialog
                                    .findViewById(R.id.insertWishlistLabel);

                            final Context context = thisDialog.getContext();
                            final String wishlistName = wishlistNameView.getText()
                                    .toString();

                            // Only an empty string is rejected here; a name made only of spaces
                            // has length above zero and is inserted as is.
                            boolean continueWithCall = wishlistName
                                    .length() > 0;

                            if (!continueWithCall) {
                                android.widget.Toast
                                        .makeText(
                                                context,
                                                context.getString(
                                                        R.string.wishlistNameEmpty),
                                                Toast.LENGTH_LONG).show();
                                return;
                            }

                            final WishlistCardsDataSource dataSource = WishlistCardsDataSource
                                    .getInstance(false);
                            // A rowId of zero or less adds nothing to the adapter, but the dialog
                            // is still dismissed below, so the user gets no message in that case.
                            final long rowId = dataSource
                                    .insertWishlistRow(wishlistName);
                            if (rowId > 0) {
                                // The new row is read back by its id rather than built locally, so
                                // the adapter gets the row as stored, including its database id.
                                adapter.add(dataSource
                                        .getWishlistRowFromId(rowId));
                            }

                            dialog.dismiss();

                        } catch (final SQLiteFullException e) {
                            LoggerMTGWishlist.warning("Error adding card",
                                    e);
                            TextUtils.showToast(dialog.getContext(),
                                    e.getMessage());
                            dialog.dismiss();
                        } catch (final Exception e) {
                            LoggerMTGWishlist.error("Error adding card", e);
                            dialog.dismiss();
                        }

                    }
                });

        } catch (final Exception e) {
            LoggerMTGWishlist.error("Error showing addcard", e);
        }
    }

    /**
     * Offers delete and rename for one wishlist row. The list positions matter: entry 0 is the
     * delete title and entry 1 the rename title, and the click handler branches on those same
     * indexes.
     */
    public static AlertDialog getWishlistOptionsDialog(final WishlistRow wishlistRow,
            final WishlistRowArrayAdapter adapter) {
        final Activity activity = adapter.getActivity();
        final AlertDialog.Builder builder = new AlertDialog.Builder(
            activity);

        final List<String> optionsList = new ArrayList<String>();
        optionsList.add(activity.getString(R.string.dialogDeleteTitle, wishlistRow.getName()));
        optionsList.add(activity.getString(R.string.dialogRenameTitle, wishlistRow.getName()));


        final WhiteTextArrayAdapter<String> listAdapter =
                new WhiteTextArrayAdapter<String>(activity,
                        R.layout.storemode_item_row,
                        optionsList);

        builder
            .setTitle(R.string.dialogListOptionsMenu)
            .setSingleChoiceItems(listAdapter, -1,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // If the adapter's activity is gone, getRemoveWishlistRowDialog throws;
                        // the error is logged and the options dialog still cancels, so the tap
                        // simply does nothing visible.
                        try {
                            if (which == 0) {
                                AlertDialog removeDialog = getRemoveWishlistRowDialog(wishlistRow,
                                        adapter);
                                removeDialog.show();
                            } else if (which == 1) {
                                showUpdateWishlistRowDialog(wishlistRow, adapter);
                            }
                        } catch (NullActivityException e) {
                            UtilsLogger.warning(TAG, "Error getting options dialog", e);
                        }

                        dialog.cancel();
                    }

                });

        final AlertDialog alert = builder.create();
        return alert;
    }

    /**
     * Lists the labels of the export modes in ImportExportMode declaration order. A tap is mapped
     * back to its mode by comparing labels, so two modes sharing a label would resolve to the
     * first one declared.
     */
    public static AlertDialog getExportDialog(final TCGMasterActivity masterActivity) {
        final Activity activity = masterActivity.getActivity();
        final AlertDialog.Builder builder = new AlertDialog.Builder(
            activity);

        final List<String> optionsList = new ArrayList<String>();
        for (final ImportExportMode mode : ImportExportMode.values()) {
            if (mode.isExport()) {
                optionsList.add(mode.getLabel());
            }
        }


        final WhiteTextArrayAdapter<String> listAdapter =
                new WhiteTextArrayAdapter<String>(activity,
                        R.layout.storemode_item_row,
                        optionsList);

        builder
            .setTitle(R.string.dialogExportSelection)
            .setSingleChoiceItems(listAdapter, -1,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // Guards the tapped index against the option list size before get(), so an
                        // out-of-range position just closes the dialog.
                        if (optionsList.size() > which) {
                            final String exportOption = optionsList.get(which);
                            for (final ImportExportMode mode : ImportExportMode.values()) {
                                if (mode.getLabel().equals(exportOption)) {
                                    // The MKM want-list export has its own screen; every other
                                    // export mode is handed to the hosting
                                    // MasterFragmentListActivity.
                                    if (mode == ImportExportMode.MKMWANTLIST) {
                                        final Intent intent = new Intent(activity,
                                                MKMExportWantsActivity.class);
                                        activity.startActivity(intent);
                                    } else {
                                        // When the host is not a MasterFragmentListActivity,
                                        // non-MKM choices do nothing except close the dialog.
                                        if (masterActivity
                                                .getActivity() instanceof MasterFragmentListActivity) {
                                            ((MasterFragmentListActivity)
                                                    masterActivity.getActivity()).launchExport(mode);
                                        }
                                    }
                                    break;
                                }
                            }
                        }

                        dialog.cancel();
                    }

                });

        final AlertDialog alert = builder.create();
        return alert;
    }

    /**
     * Mirrors the export dialog for import modes. The only action is launchImport on a
     * MasterFragmentListActivity host, and other hosts ignore the choice.
     */
    public static AlertDialog getImportDialog(final TCGMasterActivity masterActivity) {
        final Activity activity = masterActivity.getActivity();
        final AlertDialog.Builder builder = new AlertDialog.Builder(
            activity);

        final List<String> optionsList = new ArrayList<String>();
        for (final ImportExportMode mode : ImportExportMode.values()) {
            if (mode.isImport()) {
                optionsList.add(mode.getLabel());
            }
        }


        final WhiteTextArrayAdapter<String> listAdapter =
                new WhiteTextArrayAdapter<String>(activity,
                        R.layout.storemode_item_row,
                        optionsList);

        builder
            .setTitle(R.string.dialogImportSelection)
            .setSingleChoiceItems(listAdapter, -1,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        if (optionsList.size() > which) {
                            final String importOption = optionsList.get(which);
                            // The label lookup scans every ImportExportMode, not only import ones.
                            // The first mode in declaration order whose label equals the tapped
                            // text is the one launched.
                            for (final ImportExportMode mode : ImportExportMode.values()) {
                                if (mode.getLabel().equals(importOption)) {
                                    if (activity instanceof MasterFragmentListActivity) {
                                        ((MasterFragmentListActivity)
                                                activity).launchImport(mode);
                                    }
                                    break;
                                }
                            }
                        }

                        dialog.cancel();
                    }

                });

        final AlertDialog alert = builder.create();
        return alert;
    }

    /**
     * Reuses the insert layout to rename a wishlist. The text field is pre-filled with the current
     * name, and OK writes the new name through the data source. The adapter's activity must
     * implement TCGMasterActivity for the drawer refresh. Build or show errors are logged at debug
     * level only.
     */
    public static void showUpdateWishlistRowDialog(final WishlistRow wishlistRow,
            final WishlistRowArrayAdapter adapter) {
        try {
            final Activity activity = adapter.getActivity();
            final AlertDialog dialog = new AlertDialog.Builder(activity).setView(
                activity.getLayoutInflater().inflate(R.layout.insert_wishlist_dialog, null))
                .setPositiveButton(android.R.string.ok,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog,
                            int which) {
                            // Replaced after show() so the dialog only closes
                            // once the input has been handled.
                        }
                    })
                .setTitle(activity.getString(R.string.dialogRenameTitle, wishlistRow.getName()))
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    })
                    .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    })
                    .setIcon(R.drawable.ic_launcher_wishlist)
                        .create();

            dialog.show();

            // The field can only be found after show(), once the dialog's content view has been
            // inflated into its window.
            final Button theButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
            final TextView wishlistName = (TextView) dialog.findViewById(R.id.insertWishlistLabel);
            wishlistName.setText(wishlistRow.getName());
            // Replacing the button's listener keeps the dialog open on an empty name or on an
            // update that touched no rows; it closes only after a successful update.
            theButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View onClickView) {
                    try {
                        final String wishlistNameString = ((TextView) dialog.findViewById(R.id.insertWishlistLabel))
                                .getText().toString();
                        if (wishlistNameString.length() > 0) {
                            // The row object is renamed before the database write. The adapter
                            // therefore redraws with the new name from the same object, and the
                            // drawer is reselected so its title follows.
                            wishlistRow.setName(wishlistNameString);
                            WishlistCardsDataSource dataSource = WishlistCardsDataSource.getInstance(activity,
                                    false);
                            if (dataSource.updateWishlistRow(wishlistRow) > 0) {
                                adapter.notifyDataSetChanged();
                                DrawerItemClickListener.selectItem((TCGMasterActivity) activity);
                                dialog.cancel();
                            }
                        }


                    } catch (final Exception e) {
                        LoggerMTGWishlist.debug("Error showing dialog", e);
                    }
                }
            });


        } catch (final Exception e) {
            LoggerMTGWishlist.debug("Error showing dialog", e);
        }
    }

    /**
     * Offers sharing as image (position 0) or text (position 1). What is shared depends on the
     * host: a master list shares its filtered items asynchronously, and a detail screen shares
     * either a rendered screenshot or a formatted card text.
     */
    public static AlertDialog getShareDialog(final TCGMasterDetailActivity activityHolder) {
        final Activity activity = activityHolder.getActivity();
        final AlertDialog.Builder builder = new AlertDialog.Builder(
            activity);

        final List<String> optionsList = new ArrayList<>();
        optionsList.add(activity.getString(R.string.share_as_image));
        optionsList.add(activity.getString(R.string.share_as_text));


        final WhiteTextArrayAdapter<String> listAdapter =
                new WhiteTextArrayAdapter<String>(activity,
                        R.layout.storemode_item_row,
                        optionsList);

        builder
            .setTitle(R.string.menuShare)
            .setSingleChoiceItems(listAdapter, -1,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // Any position other than 0 means text, matching the two-entry options
                        // list; shareString becomes the analytics action, "image" or "text".
                        boolean imageShare = false;
                        if (which == 0) {
                            imageShare = true;
                        }
                        String shareString = "text";
                        if (imageShare) {
                            shareString = "image";
                        }

                        // shareSubject is reused as the analytics label: it ends as "list" or
                        // "detail" for the two known host types. For any other host it stays
                        // empty, so neither a share nor the tracking event below happens.
                        String shareSubject = "";
                        if (activity instanceof TCGMasterActivity) {
                            final TCGMasterActivity masterActivity = (TCGMasterActivity)
                                    activity;
                            shareSubject = activity.getString(R.string.shareScreenListText,
                                    activity.getString(R.string.app_name));
                            final TCGMasterFragment fragment = masterActivity.getMasterFragmentImpl();
                            // getFilteredItems() shares what the list currently shows after
                            // filtering, not every item in the wishlist.
                            final ArrayList<TCGWishlistItem> cards = fragment
                                    .getWishlistItemArrayAdapter().getFilteredItems();
                            final ShareAsyncTask shareAsyncTask =
                                    new ShareAsyncTask(activity, shareSubject, cards, imageShare);
                            // The share work runs in ShareAsyncTask, so the subject passed to it
                            // is captured before shareSubject is overwritten with the analytics
                            // label.
                            shareAsyncTask.execute();
                            shareSubject = "list";

                        } else if (activity instanceof TCGDetailActivity) {
                            final TCGDetailFragment detailFragment = ((TCGDetailActivity)
                                    (activity)).getDetailFragmentImpl();
                            if (imageShare) {
                                final ViewGroup theMediaView = (ViewGroup) activity
                                        .findViewById(R.id.scroll_view);
                                final View viewToHide = activity
                                        .findViewById(R.id.detailLinearLayoutOtherStores);
                                // The other-stores section is hidden only while the bitmap is
                                // drawn and then restored to its saved visibility. This keeps it
                                // out of the screenshot without changing what the user sees
                                // afterwards.
                                final int originalVisibility = viewToHide.getVisibility();
                                viewToHide.setVisibility(View.GONE);

                                final Bitmap shareBitmap = ImageUtils
                                        .getViewToBitmap(theMediaView,
                                                R.drawable.ic_logo_mtg_wishlist_export_image);
                                viewToHide.setVisibility(originalVisibility);

                                ShareUtils.shareScreenshot(
                                        activity
                                                .getString(
                                                        R.string.email_subject,
                                                        activity.getString(
                                                                R.string.app_name)),
                                        activity
                                                .getString(R.string.shareScreenDetailText),
                                        activity, shareBitmap);

                            } else {
                                final TCGWishlistItem item = detailFragment.getItem();
                                final Activity detailActivity = detailFragment.getActivity();
                                final View rootView = detailFragment.getView();

                                // Text sharing needs both the fragment's view (for the expansion
                                // spinner) and its item. If either is null nothing is shared, yet
                                // the event is still tracked as "detail".
                                if (rootView != null && item != null) {
                                    final Spinner expansionSpinner =
                                            (Spinner) rootView
                                                    .findViewById(R.id.detail_expansionTitle);
                                    // The subject is the app name followed by the card name, for
                                    // example a card named Shock gives "<app name>: Shock".
                                    shareSubject = detailActivity
                                            .getString(R.string.app_name);
                                    shareSubject += ": " + item.getCardName();

                                    final String shareText =
                                        com.brilara.mtgwishlist.lib.model.utils.ShareUtils.getShareItem(
                                        detailActivity, (WishlistItem) item,
                                        (CardHolder) detailFragment.getCard(),
                                        (ExpansionSetHolder) expansionSpinner.getSelectedItem(),
                                        detailFragment.isControlList());
                                    ShareUtils.shareText(shareSubject, shareText, detailActivity);
                                }
                            }

                            shareSubject = "detail";
                        }

                        if (!TextUtils.isEmptyTrim(shareSubject)) {
                            GoogleAnalyticsUtils.trackEvent(activity, "share",
                                    shareString, shareSubject,
                                    null);
                        }

                        dialog.cancel();
                    }

                });

        final AlertDialog alert = builder.create();
        return alert;
    }

    /**
     * Lists every wishlist except the default one and moves the given items to the tapped list
     * through the fragment. The data source is queried before the activity check, so the
     * NullActivityException is thrown only after the rows are read.
     */
    public static AlertDialog getMoveCardDialog(
            final List<TCGWishlistItem> wishlistItemList, final TCGMasterFragment fragment)
            throws NullActivityException{
        final WishlistCardsDataSource dataSource = WishlistCardsDataSource
                .getInstance(false);
        final WishlistRow currentRow = dataSource.getWishlistRowDefault();
        final List<WishlistRow> longRowList = dataSource.getWishlistRows();
        final SparseArray<WishlistRow> moveableRows = new SparseArray<WishlistRow>();

        // i counts only kept rows, so SparseArray keys stay dense and equal each name's position
        // in rowNameList. Example: rows Default, B and C give names [B, C] and keys {0: B, 1: C},
        // and tapping position 1 selects C.
        int i = 0;
        final List<String> rowNameList = new ArrayList<String>();
        for (final WishlistRow row : longRowList) {
            // Rows are excluded by name, not id, so any other row whose name matches the default
            // row's name is hidden as well.
            if (!row.getName().equals(currentRow.getName())) {
                moveableRows.put(i, row);
                rowNameList.add(row.getName());
                i = i + 1;
            }
        }
        final Activity activity = fragment.getActivity();
        if (activity == null) {
            throw new NullActivityException(TAG, "getMoveCardDialog");
        }
        final AlertDialog.Builder builder = new AlertDialog.Builder(
                activity);

        final WhiteTextArrayAdapter<String> listAdapter =
                new WhiteTextArrayAdapter<String>(activity,
                        R.layout.storemode_item_row,
                        rowNameList);

        builder
                .setTitle(R.string.dialogMoveTo)
                .setSingleChoiceItems(listAdapter, -1,
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Positions at or past the number of movable rows are ignored, and
                                // the dialog still closes.
                                if (moveableRows.size() > which) {
                                    final WishlistRow selection = moveableRows.get(which);

                                    fragment.moveCardItemAction(wishlistItemList, selection);
                                }


                                dialog.cancel();
                            }

                        });

        final AlertDialog alert = builder.create();
        return alert;
    }

    /**
     * Same row filtering and index mapping as the move dialog, but the chosen row is passed to
     * copyCardItemAction, so the items also stay where they are.
     */
    public static AlertDialog getCopyCardDialog(final List<TCGWishlistItem> wishlistItemList,
            final TCGMasterFragment fragment) throws NullActivityException{
        final WishlistCardsDataSource dataSource = WishlistCardsDataSource
                .getInstance(false);
        final WishlistRow currentRow = dataSource.getWishlistRowDefault();
        final List<WishlistRow> longRowList = dataSource.getWishlistRows();
        final SparseArray<WishlistRow> moveableRows = new SparseArray<WishlistRow>();

        int i = 0;
        final List<String> rowNameList = new ArrayList<String>();
        for (final WishlistRow row : longRowList) {
            // As in the move dialog, the default row and any row sharing its name are left out;
            // keys are assigned in the order getWishlistRows() returns the rows.
            if (!row.getName().equals(currentRow.getName())) {
                moveableRows.put(i, row);
                rowNameList.add(row.getName());
                i = i + 1;
            }
        }
        final Activity activity = fragment.getActivity();
        if (activity == null) {
            throw new NullActivityException(TAG, "getCopyCardDialog");
        }
        final AlertDialog.Builder builder = new AlertDialog.Builder(
                activity);

        final WhiteTextArrayAdapter<String> listAdapter =
                new WhiteTextArrayAdapter<String>(activity,
                        R.layout.storemode_item_row,
                        rowNameList);

        builder
                .setTitle(R.string.dialogCopyTo)
                .setSingleChoiceItems(listAdapter, -1,
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // moveableRows and rowNameList have equal size by construction, so
                                // this bound matches the number of entries shown in the list.
                                if (moveableRows.size() > which) {
                                    final WishlistRow selection = moveableRows.get(which);

                                    fragment.copyCardItemAction(wishlistItemList, selection);
                                }


                                dialog.cancel();
                            }

                        });

        final AlertDialog alert = builder.create();
        return alert;
    }
}
