/*
 * Sends usage analytics through GoogleAnalyticsUtils.trackEvent. Nested interfaces supply the
 * fixed category, action and label strings, so call sites pass only the parts that vary. Each
 * tracking method is static and keeps no state; it maps its arguments onto the five trackEvent
 * parameters (context, category, action, label, value) and returns. The count-style events for
 * price changes, top sells and data integrity pass 0L as the value, and every other method passes
 * null. The interfaces hold only strings, and the string values, not the constant names, are what
 * reach trackEvent.
 */
package com.brilara.tcgutils.model.utils;

import android.content.Context;

import com.brilara.tcgutils.utils.interfaces.TCGDetailActivity;
import com.brilara.utils.io.GoogleAnalyticsUtils;

public class GoogleAnalyticsTCGUtils {

    /**
     * Throwing here blocks creation even through reflection, since the class offers only static
     * members.
     */
    private GoogleAnalyticsTCGUtils() {
        throw new AssertionError("Private utils constructor called");
    }

    /**
     * Category strings passed as the second trackEvent argument; trackMenuSort and trackCheckout
     * pass inline literals instead of these.
     */
    public interface Category {
        String CARD = "card";
        String CARD_LOADER = "card_loader";
        String EXPORT = "export";
        String IMPORT = "import";
        String IO = "input/output";
        String NOTIFICATION = "notification";
        String BUY = "buy";
        String SHARE = "share";
        String SORT = "sort";
        String FEEDBACK_DIALOG = "feedback_dialog";
    }

    /**
     * Some values repeat across groups ("list", "import", "export"). The *_APPENDIX strings are
     * suffixes joined onto another action, as trackSearch does with REJECTED_APPENDIX.
     */
    public interface Action {
        String BUTTON_SORT_BY_NAME = "sort_name";
        String BUTTON_SORT_BY_NOTES = "sort_insert_notes";
        String BUTTON_SORT_BY_QTY = "sort_insert_qty";
        String BUTTON_SORT_BY_INSERT_DATE = "sort_insert_date";
        String BUTTON_SORT_BY_COLOR = "sort_color";
        String BUTTON_SORT_BY_CARD_TYPE = "sort_card_type";
        String BUTTON_SORT_BY_ATTRIBUTE = "sort_attribute";
        String BUTTON_SORT_BY_RARITY = "sort_rarity";
        String BUTTON_SORT_BY_EXPANSION_SET = "sort_expansion_set";
        String BUTTON_SORT_BY_PRICE = "sort_price";
        String BUTTON_FILTER = "filter";
        String BUTTON_RESIZE_IMAGE = "resize_image";
        String WISHLIST_ROW = "list";
        String SHARE_TEXT = "text";
        String SHARE_IMAGE = "image";
        String NOTIFICATION_PRICE_CHANGE = "price_change";
        String IO_IMPORT = "import";
        String IO_EXPORT = "export";
        String LINK_MKM = "link_mkm";
        String LINK_TCGP = "link_tcgp";
        String LINK_GATHERER = "link_gatherer";
        String LINK_DT = "link_dt";
        String LINK_GOOGLE_PLAY = "link_google_play";
        String LINK_GOOGLE_PLAY_PRO = "link_google_play_pro";
        String LINK_EMAIL = "link_email";
        String BUY_ON_LINK_CLICK = "buy_on_link_click";
        String BUY_ON_SEARCH = "buy_on_search";
        String FREE_APPENDIX = "_free";
        String PAID_APPENDIX = "_paid";
        String REJECTED_APPENDIX = "_rejected";
        String LINK_EMPTY = "link_empty";
        String LINK_CHECKOUT = "link_checkout";
        String DATA_INTEGRITY = "data_integrity";
        String CARD_MOVE = "card_move";
        String CARD_COPY = "card_copy";
        String CARD_SEARCH = "card_search";
        String CARD_ADD = "add_card";
        String CARD_UPDATE = "add_update";
        String CARD_ADD_DETAIL = "add_card_detail";
        String CARD_REMOVE = "add_remove";
        String LINK_MAGIC_MADHOUSE = "link_magicmadhouse";
        String LINK_CARDHOARDER = "link_cardhoarder";
        String LINK_CARDKINGDOM = "link_cardkingdom";
        String LINK_CHF = "link_chf";
        String LINK_CARDSHARK = "link_cardshark";
        String LINK_CARDPLACE = "link_cardplace";
        String LINK_MOTL = "link_motl";
        String FEEDBACK_DIALOG_NEVER = "feedback_dialog_never";
        String FEEDBACK_DIALOG_LATER = "feedback_dialog_later";
        String FEEDBACK_DIALOG_RATE = "feedback_dialog_rate";

    }

    /**
     * Event strings used as actions or labels; WISHLIST_REJECT and WISHLIST_ROW_REMOVE share the
     * value "remove", so the two are indistinguishable once sent.
     */
    public interface Event {
        String MENU_ADD = "menu_add_card";
        String MENU_SORT = "menu_sort";
        String SORT_DOWN = "down";
        String SORT_UP = "up";
        String MENU_FILTER = "menu_filter";
        String MENU_REFRESH = "menu_refresh";
        String MENU_SEARCH = "menu_search";
        String MENU_CHECKOUT = "menu_checkout";
        String WISHLIST_REJECT = "remove";
        String MENU_PREFERENCES = "menu_preferences";
        String MENU_CLEAR = "menu_clear";
        String MENU_TOP_ITEMS = "menu_top_items";
        String MENU_HOME_MASTER = "menu_home_master";
        String MENU_HOME_DETAIL = "menu_home_detail";
        String MENU_ABOUT = "menu_about";
        String MENU_DETAIL_REFRESH = "menu_detail_refresh";
        String MENU_DETAIL_SHARE = "menu_detail_share";
        String SHARE_LIST = "list";
        String SHARE_DETAIL = "detail";
        String MENU_DETAIL_CHECKOUT = "menu_detail_checkout";
        String RESIZE_ENLARGE = "resize_enlarge";
        String RESIZE_SHRINK = "resize_shrink";
        String FILE = "file";
        String MENU_SHARE = "menu_share";
        String FILTERED_SEARCH = "filtered_search";
        String EXPANSION_SET = "expansion_set";
        String WISHLIST_ROW_ADD = "add";
        String WISHLIST_ROW_REMOVE = "remove";
        String MKM_WANTS = "MKM_WANTS";
        String MKM_SELLS = "MKM_SELLS";
    }

    public interface TimeName {
        String CREATION = "creation";
        String UPGRADE = "upgrade";
    }

    /**
     * The card count becomes the label text: 5 cards gives label "5", with value 0L under the
     * notification category.
     */
    public static void trackPriceChange(Context context, int numCards) {
        GoogleAnalyticsUtils.trackEvent(
                context,
                Category.NOTIFICATION,
                Action.NOTIFICATION_PRICE_CHANGE,
                Integer.toString(numCards),
                0L
        );
    }

    /**
     * Unlike trackPriceChange, the action is the caller-supplied source rather than a constant;
     * the count again goes in as the label.
     */
    public static void trackTopSell(Context context, String source, int numCards) {
        GoogleAnalyticsUtils.trackEvent(
                context,
                Category.NOTIFICATION,
                source,
                Integer.toString(numCards),
                0L
        );
    }

    /**
     * The label joins both counts with an underscore: before 120 and after 118 give "120_118".
     */
    public static void trackDataIntegrity(Context context, long before, long after) {
        GoogleAnalyticsUtils.trackEvent(
                context,
                Category.IO,
                Action.DATA_INTEGRITY,
                Long.toString(before) + "_" + Long.toString(after),
                0L
        );
    }

    /**
     * Category is the literal "button"; ascending true sends label "up" and false sends "down",
     * with a null value.
     */
    public static void trackMenuSort(Context context, String action, boolean ascending) {
        GoogleAnalyticsUtils.trackEvent(
                context,
                "button",
                action,
                ascending ? Event.SORT_UP : Event.SORT_DOWN,
                null
        );
    }

    /**
     * Category is the literal "open_link", the action is "link_checkout", and the caller's source
     * is sent as the label.
     */
    public static void trackCheckout(Context context, String source) {
        GoogleAnalyticsUtils.trackEvent(
                context,
                "open_link",
                Action.LINK_CHECKOUT,
                source,
                null
        );
    }

    /**
     * A rejected search appends "_rejected", which gives the action "card_search_rejected";
     * otherwise the action is "card_search".
     */
    public static void trackSearch(Context context, String label, boolean isRejected) {
        GoogleAnalyticsUtils.trackEvent(
                context,
                Category.CARD,
                isRejected ?
                        Action.CARD_SEARCH + Action.REJECTED_APPENDIX :
                        Action.CARD_SEARCH,
                label,
                null
        );
    }

    /**
     * Remove, move and copy differ only in the action string; the label passes through unchanged.
     */
    public static void trackRemoveCard(Context context, String label) {
        GoogleAnalyticsUtils.trackEvent(
                context,
                Category.CARD,
                Action.CARD_REMOVE,
                label,
                null
        );
    }

    public static void trackMoveCards(Context context, String label) {
        GoogleAnalyticsUtils.trackEvent(
                context,
                Category.CARD,
                Action.CARD_MOVE,
                label,
                null
        );
    }

    public static void trackCopyCards(Context context, String label) {
        GoogleAnalyticsUtils.trackEvent(
                context,
                Category.CARD,
                Action.CARD_COPY,
                label,
                null
        );
    }

    /**
     * A context that is a TCGDetailActivity reports action "add_card". Any other context reports
     * "add_card_detail", and so does null, because instanceof is false for null.
     */
    public static void trackAddCard(Context context, String label) {
        if (context instanceof TCGDetailActivity) {
            GoogleAnalyticsUtils.trackEvent(
                    context,
                    Category.CARD,
                    Action.CARD_ADD,
                    label,
                    null
            );
        } else {
            GoogleAnalyticsUtils.trackEvent(
                    context,
                    Category.CARD,
                    Action.CARD_ADD_DETAIL,
                    label,
                    null
            );
        }
    }
}
