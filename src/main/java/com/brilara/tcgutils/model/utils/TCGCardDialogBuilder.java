/*
 * Builds AlertDialogs for confirming removal of selected wishlist cards, confirming removal of all
 * cards, and asking for store feedback. Each method only creates the dialog; the caller shows it.
 * Confirm buttons call back into the master fragment, which does the removal. Cancel and later
 * buttons just cancel the dialog. In the feedback dialog the rate and never buttons both set the
 * same visited flag through TCGActivityUtils, so that flag cannot tell them apart. Each feedback
 * button logs an analytics event labelled with the free-mode state.
 */
package com.brilara.tcgutils.model.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.brilara.tcgutils.R;
import com.brilara.tcgutils.exception.NullActivityException;
import com.brilara.tcgutils.model.TCGWishlistItem;
import com.brilara.tcgutils.utils.interfaces.TCGMasterFragment;
import com.brilara.utils.TextUtils;
import com.brilara.utils.VersionUtils;
import com.brilara.utils.io.GoogleAnalyticsUtils;
import com.brilara.utils.io.URLUtils;

import java.util.ArrayList;
import java.util.List;

public class TCGCardDialogBuilder {

    protected static final String TAG = TCGCardDialogBuilder.class.getName();

    /**
     * Throws NullActivityException when the fragment is detached, since there is no activity to
     * build the dialog from.
     */
    public static AlertDialog getRemoveCardDialog(final List<TCGWishlistItem> wishlistItemList,
                final TCGMasterFragment fragment) throws NullActivityException {

        Activity a = fragment.getActivity();
        if (a == null) {
            throw new NullActivityException(TAG, "getRemoveCardDialog");
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(a);

        List<String> cardName = new ArrayList<String>();
        for (TCGWishlistItem item : wishlistItemList) {
            cardName.add(item.getCardName());
        }
        // Card names are joined with ", " into the title format; for example, items named A and B
        // give the title argument "A, B".
        String title =  TextUtils.getDelimitedCollection(", ", cardName);

        return builder.setTitle(a.getString(R.string.dialogDeleteTitle, title)).
                setPositiveButton(R.string.dialogDeletePositive, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // The same list instance is captured, so any change to it before the tap
                        // changes which cards are removed.
                        fragment.removeCardItemAction(wishlistItemList);
                    }
                }).
                setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                })
                .setIcon(R.drawable.ic_dialog_delete)
                .create();
    }

    /**
     * The fragment's activity is used without a null check, so this must be called while the
     * fragment is attached.
     */
    public static AlertDialog getRemoveAllCardsDialog(final TCGMasterFragment fragment) {
        Activity a = fragment.getActivity();

        AlertDialog.Builder builder = new AlertDialog.Builder(a);
        return builder.setTitle(a.getString(R.string.dialogRemoveAllTitle)).
                setPositiveButton(R.string.dialogDeletePositive, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        fragment.removeAllCards();
                    }
                }).
                setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                })
                .setIcon(R.drawable.ic_dialog_delete)
                .create();
    }

    /**
     * Cancelable, so back or an outside tap dismisses it without logging any event or setting the
     * visited flag.
     */
    public static AlertDialog getVisitGooglePlayDialog(String message, final Activity activity) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);

        builder.setMessage(message)
                .setCancelable(true)
                .setPositiveButton(R.string.rateApp, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Opens the store link with analytics parameters added before the visit is
                        // recorded and the event logged.
                        URLUtils.openLink(activity, URLUtils.getLinkWithAnalytics(activity, URLUtils.getWebstoreLink(activity, true)));
                        TCGActivityUtils.trackVisitGooglePlay(activity);
                        GoogleAnalyticsUtils.trackEvent(activity, "feedback_dialog", "feedback_dialog_rate", "Is Free: " + VersionUtils.isFreeMode(activity), null);
                    }
                })
                .setNegativeButton(R.string.remindMeLater, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        GoogleAnalyticsUtils.trackEvent(activity, "feedback_dialog", "feedback_dialog_later", "Is Free: " + VersionUtils.isFreeMode(activity), null);
                        dialog.cancel();
                    }
                })
                .setNeutralButton(R.string.never, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        TCGActivityUtils.trackVisitGooglePlay(activity);
                        GoogleAnalyticsUtils.trackEvent(activity, "feedback_dialog", "feedback_dialog_never", "Is Free: " + VersionUtils.isFreeMode(activity), null);
                        dialog.cancel();
                    }
                });
        return builder.create();
    }

}
