/*
 * Static helpers that the app's activities call from their lifecycle and menu callbacks. They
 * cover analytics start and stop, immersive-mode flags, and setup, pause, resume and teardown of
 * the ad view with id adView. They also route wishlist changes and database-ready events to the
 * master and detail fragments, reach the bitmap memory cache owned by the master fragment, and
 * build the options menu and the detail screen's result. No state is held here: everything lives
 * in the activity and fragment interfaces or default SharedPreferences. The refresh menu item is
 * only stored in masterDetailOnCreateOptionsMenu, so setRefreshEnabled has no effect until the
 * menu has been created.
 */
package com.brilara.tcgutils.model.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

import com.bugsense.trace.BugSenseHandler;
import com.google.android.gms.ads.AdView;
import com.brilara.tcgutils.R;
import com.brilara.tcgutils.model.TCGWishlistItem;
import com.brilara.tcgutils.utils.interfaces.AdImplementer;
import com.brilara.tcgutils.utils.interfaces.TCGDetailActivity;
import com.brilara.tcgutils.utils.interfaces.TCGDetailFragment;
import com.brilara.tcgutils.utils.interfaces.TCGMasterActivity;
import com.brilara.tcgutils.utils.interfaces.TCGMasterDetailActivity;
import com.brilara.tcgutils.utils.interfaces.TCGMasterFragment;
import com.brilara.utils.CompatibilityUtils;
import com.brilara.utils.Constants;
import com.brilara.utils.PreferenceUtils;
import com.brilara.utils.VersionUtils;
import com.brilara.utils.interfaces.BitmapCache;
import com.brilara.utils.io.GoogleAnalyticsUtils;
import com.brilara.utils.io.URLUtils;
import com.brilara.utils.log.UtilsLogger;

public class TCGActivityUtils {

    protected final static String TAG = TCGActivityUtils.class.getName();

    /**
     * Throwing instead of only being private also blocks reflective instantiation of this
     * static-only class.
     */
    private TCGActivityUtils() throws AssertionError {
        throw new AssertionError("private constructor");
    }

    /**
     * instanceof yields false for null, so the helpers below that start with this check also turn
     * a null activity into a no-op.
     */
    public static boolean isMasterActivity(Activity activity) {
        return (activity instanceof TCGMasterActivity);
    }

    public static void onStopActivity(Activity a) {
        GoogleAnalyticsUtils.trackActivityStop(a);
    }

    /**
     * The master activity object itself is cast to Context for the crash-reporting session, so the
     * implementing class must be a Context subclass or this throws ClassCastException.
     */
    public static void masterOnDestroy(TCGMasterActivity main) {

        GoogleAnalyticsUtils.gaOnDestroyMain(main.getActivity());

        BugSenseHandler.closeSession((Context) main);
    }

    public static void onStartActivity(Activity a) {
        GoogleAnalyticsUtils.trackActivityStart(a);

        if (PreferenceUtils.isImmersiveMode(a)) {
            // AppCompat activities use the sticky variant of immersive mode
            int activityStyle = (!(a instanceof AppCompatActivity)) ? View.SYSTEM_UI_FLAG_IMMERSIVE :
                    View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
            // The LAYOUT_* flags lay content out as if the bars were already hidden, so it does
            // not jump when they toggle; HIDE_NAVIGATION and FULLSCREEN actually hide them.
            int flags = activityStyle | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                    View.SYSTEM_UI_FLAG_FULLSCREEN;
            // Applied on every start, so the flags are set again each time the activity becomes
            // visible.
            a.getWindow().getDecorView().setSystemUiVisibility(flags);
        }
    }

    /**
     * A null activity is skipped, and any exception from ad setup is logged at debug level and
     * swallowed, so ad failures cannot abort activity creation.
     */
    public static void onCreateActivity(Activity a) {
        if (a != null) {
            try {
                boolean isFree = VersionUtils.isFreeMode(a);
                AdImplementer.getInstance(a).setupAd(a, isFree, URLUtils.isOnline(a, false));
            } catch (Exception e) {
                UtilsLogger.debug(TAG, "Error onCreateActivity: " + e.getMessage(), e);
            }
        }
    }

    public static void onPauseActivity(Activity activity) {
        if (activity != null) {
            // findViewById returns null when the layout has no ad view; the instanceof check
            // covers both that case and a non-AdView with this id.
            View ad = activity.findViewById(R.id.adView);
            if (ad instanceof AdView) {
                ((AdView) ad).pause();
            }
        }
    }

    public static void onResumeActivity(Activity activity) {
        if (activity != null) {
            View ad = activity.findViewById(R.id.adView);
            if (ad instanceof AdView) {
                ((AdView) ad).resume();
            }
        }
    }

    /**
     * Removes the ad from its parent before clearing and destroying it. A missing parent makes
     * removeView throw, but that is caught and only logged.
     */
    public static void onDestroyActivity(Activity activity) {
        if (activity != null) {
            try {
                View ad = activity.findViewById(R.id.adView);
                if (ad instanceof AdView) {
                    AdView view = (AdView) ad;
                    ViewGroup parent = ((ViewGroup) view.getParent());
                    parent.removeView(view);
                    view.removeAllViews();
                    view.destroy();
                }
            } catch (Exception e) {
                UtilsLogger.debug(TAG, "Error destroying activity: " + e.getMessage(), e);
            }
        }
    }

    /**
     * Non-master activities are ignored. The detail fragment, if present, refreshes its store
     * views and localized name. The master list adapter is then notified, and refresh is
     * re-enabled only when a master fragment exists.
     */
    public static void notifyItemChanged(Activity activity) {
        if (!TCGActivityUtils.isMasterActivity(activity)) {
            return;
        }
        TCGMasterActivity tcgActivity = (TCGMasterActivity) activity;

        TCGDetailFragment detailFragmentView = tcgActivity.getDetailFragmentImpl();
        if (detailFragmentView!= null) {
            detailFragmentView.updateActualWishlistViewAllStores();
            detailFragmentView.initLocalizedName();
        }

        TCGMasterFragment masterFragment = tcgActivity.getMasterFragmentImpl();
        if (masterFragment != null) {
            masterFragment.getWishlistItemArrayAdapter().notifyDataSetChanged();
            tcgActivity.setRefreshEnabled(true);
        }
    }

    /**
     * Every cache operation goes through the master fragment's BitmapCache. Adding is silently
     * skipped for non-master activities, a missing fragment or a missing cache, and any exception
     * from the cache is logged as a warning.
     */
    public static void addBitmapToMemoryCache(Activity a, String key, Bitmap bitmap) {
        if (!TCGActivityUtils.isMasterActivity(a)) {
            return;
        }
        TCGMasterActivity tcgActivity = (TCGMasterActivity) a;

        try {
            TCGMasterFragment masterFragment = tcgActivity.getMasterFragmentImpl();
            if (masterFragment == null) {
                return;
            }
            BitmapCache memoryCache = masterFragment.getMemoryCache();
            if (memoryCache != null) {
                memoryCache.put(key, bitmap);
            }
        } catch (Exception ex) {
            UtilsLogger.warning(TAG, ex);
        }
    }

    /**
     * Returns null both on a cache miss and when there is no master activity, fragment or cache,
     * so callers cannot tell these cases apart.
     */
    public static Bitmap getBitmapFromMemCache(Activity a, String key) {
        if (!TCGActivityUtils.isMasterActivity(a)) {
            return null;
        }
        TCGMasterActivity tcgActivity = (TCGMasterActivity) a;

        TCGMasterFragment masterFragment = tcgActivity.getMasterFragmentImpl();
        if (masterFragment == null) {
            return null;
        }
        BitmapCache memoryCache = masterFragment.getMemoryCache();
        if (memoryCache != null) {
            return memoryCache.get(key);
        }

        return null;
    }

    /**
     * Returns whatever the cache's remove gives back, or null under the same conditions as
     * getBitmapFromMemCache.
     */
    public static Bitmap removeBitmapFromMemCache(Activity a, String key) {
        if (!TCGActivityUtils.isMasterActivity(a)) {
            return null;
        }
        TCGMasterActivity tcgActivity = (TCGMasterActivity) a;

        TCGMasterFragment masterFragment = tcgActivity.getMasterFragmentImpl();
        if (masterFragment == null) {
            return null;
        }
        BitmapCache memoryCache = masterFragment.getMemoryCache();
        if (memoryCache != null) {
            return memoryCache.remove(key);
        }

        return null;
    }

    /**
     * Builds the result for the caller of the detail screen. If there is no detail fragment, no
     * result is set at all.
     */
    public static void detailOnBackPressed(TCGDetailActivity activity) {
        TCGDetailFragment fragment = activity.getDetailFragmentImpl();
        if (fragment != null) {
            TCGWishlistItem previousItem = activity.getDetailFragmentImpl().getItem();
            // Read before the data-source update below so the comparison afterwards sees the
            // earlier quantity; -1 stands for no previous item. Example: previous qty 2, item now
            // 3, so EXTRA_CHANGE_FOOTER is true.
            int previousQty = (previousItem != null) ? previousItem.getQty() : -1;

            fragment.updateActualWishlistItemDataSource();
            Intent intent = new Intent();
            TCGWishlistItem item = fragment.getItem();
            if (item != null) {
                intent.putExtra("RESULT_WISHLIST_ID", item.getId() );
                intent.putExtra("EXTRA_CHANGE_FOOTER", (item.getQty() != previousQty));
            }
            // Added even when the item is null, in which case the intent carries only this flag.
            intent.putExtra("CARD_ELEMENT_ADDED", fragment.isHasBeenAdded());
            fragment.getActivity().setResult(ConstantsUtils.RESULT_CODE_WISHLIST_ITEM_DETAIL, intent);
        }
    }

    /**
     * Requires a master fragment, which is called without a null check. The detail fragment is
     * told only in two-pane layout, where both fragments share this activity.
     */
    public static void masterOnCreateDBFinished (TCGMasterActivity tcgActivity) {
        tcgActivity.getMasterFragmentImpl().onCreateDBFinished();
        TCGDetailFragment detailFragment = tcgActivity.getDetailFragmentImpl();
        if (tcgActivity.isTwoPane()) {
            if (detailFragment != null) {
                detailFragment.onCreateDBFinished();
            }
        }
    }

    public static void detailOnCreateDBFinished(TCGDetailActivity activity) {
        TCGDetailFragment detailFragment = activity.getDetailFragmentImpl();
        if (detailFragment != null) {
            detailFragment.onCreateDBFinished();
        }
    }

    /**
     * Does nothing until masterDetailOnCreateOptionsMenu has stored the item. A BadTokenException
     * is logged at debug level, and other exceptions as warnings.
     */
    public static void setRefreshEnabled(TCGMasterDetailActivity tcgMaster, boolean enabled) {
        MenuItem refreshMenuItem = tcgMaster.getRefreshMenuItem();
        if (refreshMenuItem != null) {
            try {
                refreshMenuItem.setEnabled(enabled);
            } catch (WindowManager.BadTokenException bte) {
                UtilsLogger.debug(TAG, "Window not attached: " + bte.getMessage(), bte);
            } catch (Exception e) {
                UtilsLogger.warning(TAG, "E not attached: " + e.getMessage(), e);
            }
        }
    }

    /**
     * The return value is exactly the superclass result, since OR-ing into false leaves it
     * unchanged. The master screen inflates the main action bar menu, whose search toggle is
     * checked from the show-search-bar preference, falling back to the resource default. The
     * detail screen inflates the card detail menu.
     */
    public static boolean masterDetailOnCreateOptionsMenu(TCGMasterDetailActivity activity, Menu menu) {
        boolean returnValue = false;
        boolean isMasterActivity =  (activity instanceof TCGMasterActivity);

        returnValue |= activity.superOnCreateOptionsMenu(menu);

        // Inflate the menu; this adds items to the action bar if it is present.
        MenuInflater menuInflater = activity.getMenuInflater();
        int menuId = (isMasterActivity) ? R.menu.menu_action_bar : R.menu.menu_action_bar_card_detail;
        menuInflater.inflate(menuId, menu);

        if (isMasterActivity) {
            TCGMasterActivity mainActivity = (TCGMasterActivity) activity;
            mainActivity.setFilterMenuItem(menu.findItem(R.id.menu_searchEnabled));
            MenuItem filterMenuItem = mainActivity.getFilterMenuItem();
            Activity mainAct = activity.getActivity();
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(mainAct);

            if (filterMenuItem != null) {
                filterMenuItem.setChecked(
                        preferences.getBoolean(mainAct.getString(R.string.key_preference_show_search_bar),
                                mainAct.getResources().getBoolean(R.bool.default_preference_show_search_bar)));
            }
        }

        // findItem gives null if the inflated menu lacks the refresh item, which turns later
        // setRefreshEnabled calls into no-ops.
        activity.setRefreshMenuItem(menu.findItem(R.id.menu_refresh));

        return returnValue;
    }

    /**
     * A missing master fragment is skipped, and exceptions from the fragment are logged as
     * warnings rather than thrown.
     */
    public static void setActivateOnItemClick(TCGMasterActivity tcgActivity, boolean activate) {
        TCGMasterFragment fragment = tcgActivity.getMasterFragmentImpl();

        if (fragment != null) {
            try {
                fragment.setActivateOnItemClick(activate);
            } catch (Exception ex) {
                UtilsLogger.warning(
                        TAG,
                        "Error settingActivateOnItemClick: " + ex.getMessage(),
                        ex
                );
            }
        }
    }

    public static long getAppVisits(Context context) {
        // 0 until the counter preference has been written.
        return PreferenceUtils.getPreferenceLong(context, "COUNT_APP_VISITS", 0L);
    }

    public static boolean isReceiverEnabled(Context context) {
        // Inclusive: the receiver is enabled once the visit count reaches the minimum, not only
        // after it passes it.
        return getAppVisits(context) >= Constants.Preferences.APP_VISITS_RECEIVER_MIN;
    }

    /**
     * Both the rate and never buttons of the feedback dialog set this flag. commit writes
     * synchronously, so the flag is stored before the method returns.
     */
    public static void trackVisitGooglePlay(Context a) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(a);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("LEAVE_FEEDBACK_VISITED", true).commit();
    }

    /**
     * Uses the widest finish available: the whole task affinity first, then
     * finish-and-remove-task, and a plain finish of this one activity as the last resort.
     */
    public static void finishActivityAndChild(Activity a) {
        if (a != null) {
            if (CompatibilityUtils.isFinishAffinityAvailable()) {
                a.finishAffinity();
            } else if (CompatibilityUtils.isFinishAndRemoveTaskAvailable()) {
                a.finishAndRemoveTask();
            } else {
                a.finish();
            }

        }
    }
}
