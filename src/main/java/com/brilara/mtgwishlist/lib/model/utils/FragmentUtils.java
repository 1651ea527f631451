/*
 * Static helpers that drive the wishlist's list (master) screen and card detail screen through the
 * TCGMasterFragment and TCGDetailFragment interfaces, so framework and support fragments share one
 * implementation. On the detail side, detailOnCreateView inflates the layout and installs the
 * spinner adapters, detailOnCreate and initDetail find an item id, card holder id or card name,
 * and initDetailFromData loads or builds the WishlistItem. initDetailViewValues then fills the
 * view, and setAllData starts a background price task that the fragment keeps as its refresh task.
 * On the master side, masterOnCreateView wires the search and filter controls, and initMaster
 * loads the list, header and footer, retried from activity-created, start or resume until the
 * fragment's init flag is set. Adding, removing, moving and copying cards go through the
 * WishlistCardsDataSource singleton first and then update the list adapter and the image caches.
 */
package com.brilara.mtgwishlist.lib.model.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.SQLException;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.google.gson.Gson;
import com.brilara.mtgwishlist.lib.DetailFragmentActivity;
import com.brilara.mtgwishlist.lib.MTGWishlist;
import com.brilara.mtgwishlist.lib.R;
import com.brilara.mtgwishlist.lib.WishlistFragmentDetail;
import com.brilara.mtgwishlist.lib.WishlistFragmentDetailSupport;
import com.brilara.mtgwishlist.lib.WishlistFragmentListMaster;
import com.brilara.mtgwishlist.lib.WishlistFragmentListMasterSupport;
import com.brilara.mtgwishlist.lib.dialog.CardDialogBuilder;
import com.brilara.mtgwishlist.lib.listener.DrawerItemClickListener;
import com.brilara.mtgwishlist.lib.listener.OnDetailItemSelected;
import com.brilara.mtgwishlist.lib.model.CardCondition;
import com.brilara.mtgwishlist.lib.model.CardHolder;
import com.brilara.mtgwishlist.lib.model.ExpansionSetHolder;
import com.brilara.mtgwishlist.lib.model.Language;
import com.brilara.mtgwishlist.lib.model.Rarity;
import com.brilara.mtgwishlist.lib.model.StoreMode;
import com.brilara.mtgwishlist.lib.model.WishlistItem;
import com.brilara.mtgwishlist.lib.model.sql.WishlistCardsDataSource;
import com.brilara.mtgwishlist.lib.model.utils.log.LoggerMTGWishlist;
import com.brilara.mtgwishlist.lib.view.AutoCompleteCardCursorAdapter;
import com.brilara.mtgwishlist.lib.view.AutoCompleteCardCursorAdapterCompat;
import com.brilara.mtgwishlist.lib.view.WishlistItemArrayAdapter;
import com.brilara.tcgutils.exception.NullActivityException;
import com.brilara.tcgutils.exception.TCGWishlistException;
import com.brilara.tcgutils.listener.AddCardListener;
import com.brilara.tcgutils.listener.EnlargeImageOnClickListener;
import com.brilara.tcgutils.listener.TitleOnLongClickListener;
import com.brilara.tcgutils.mkm.utils.TCGWishlistPreferenceUtils;
import com.brilara.tcgutils.model.CardStore;
import com.brilara.tcgutils.model.SiteLink;
import com.brilara.tcgutils.model.TCGCardHolder;
import com.brilara.tcgutils.model.TCGCurrency;
import com.brilara.tcgutils.model.TCGWishlistItem;
import com.brilara.tcgutils.model.WishlistRow;
import com.brilara.tcgutils.model.sql.WishlistTable;
import com.brilara.tcgutils.model.utils.GoogleAnalyticsTCGUtils;
import com.brilara.tcgutils.model.utils.TCGCardDialogBuilder;
import com.brilara.tcgutils.model.utils.TCGDateUtils;
import com.brilara.tcgutils.model.utils.TCGFragmentUtils;
import com.brilara.tcgutils.model.utils.TCGImageUtils;
import com.brilara.tcgutils.utils.interfaces.Callbacks;
import com.brilara.tcgutils.utils.interfaces.TCGDetailFragment;
import com.brilara.tcgutils.utils.interfaces.TCGMasterActivity;
import com.brilara.tcgutils.utils.interfaces.TCGMasterDetailActivity;
import com.brilara.tcgutils.utils.interfaces.TCGMasterDetailFragment;
import com.brilara.tcgutils.utils.interfaces.TCGMasterFragment;
import com.brilara.tcgutils.utils.interfaces.TCGStoreMode;
import com.brilara.tcgutils.view.TCGWishlistItemArrayAdapter;
import com.brilara.utils.CompatibilityUtils;
import com.brilara.utils.PreferenceUtils;
import com.brilara.utils.TextUtils;
import com.brilara.utils.interfaces.BitmapCache;
import com.brilara.utils.io.GoogleAnalyticsUtils;
import com.brilara.utils.io.IOUtils;
import com.brilara.utils.io.URLUtils;
import com.brilara.utils.listener.DecimalKeyListener;
import com.brilara.utils.log.UtilsLogger;
import com.brilara.utils.ui.AndroidViewUtils;
import com.brilara.utils.ui.InternationalizedEnumSpinnerArrayAdapter;
import com.brilara.utils.ui.ScreenUtils;
import com.brilara.utils.ui.WhiteTextArrayAdapter;

import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class FragmentUtils {

	/**
	 * Log tag passed to every UtilsLogger call in this class; it is the class's fully qualified
	 * name.
	 */
	protected final static String TAG = FragmentUtils.class.getName();

	private FragmentUtils() {
		// Throwing here stops instantiation even through reflection; every member is static.
		throw new AssertionError("private constructor");
	}

	public static void setViewVisibilityBasedOnValue(TextView dataView, View layoutToSet, double value,
			StoreMode storeMode) {
		// Only a strictly positive price counts as present. For 2.5 the view gets the value
		// formatted with that store's currency and the layout is shown; for 0 or a negative value
		// the old text is left as it is and the layout is hidden.
		boolean isVisible = value > 0;

		if (isVisible) {
			String valueWithCurrency = FormatTypeUtils.getValueWithCurrency(value, storeMode);
			dataView.setText(valueWithCurrency);
		}

		TCGImageUtils.setVisibility(layoutToSet, isVisible);
	}

	/**
	 * Updates rarity info for the card being shown
	 *
	 * @param view         the fragment's view
	 * @param cardData     real information about the card
	 * @param wishlistItem the wishlist item
	 */
	public static void updateActualWishlistRarityView(View view, CardHolder cardData, WishlistItem wishlistItem) {
		if (view == null) {
			return;
		}
		Spinner rarityLabel = (Spinner) view.findViewById(R.id.detail_rarityTitle);

		// The card's rarity code replaces the item's rarity, and the spinner is then positioned by
		// enum ordinal. This works because initViewVars fills the rarity spinner with
		// Rarity.values() in declaration order. With no spinner or no card data, neither the item
		// nor the view changes.
		if (rarityLabel != null && cardData != null) {
			Rarity rarity = Rarity.getRarityFromCode(cardData.getRarity());
			wishlistItem.setRarity(rarity);
			rarityLabel.setSelection(wishlistItem.getRarity().ordinal());
		}
	}

	/**
	 * Tries to find the master fragment
	 *
	 * @param activity parent activity
	 * @return the master fragment if any
	 */
	private static TCGMasterFragment findMasterFragment(Activity activity) {
		// Framework fragments are searched when available; otherwise the support lookup is tried,
		// and only for a FragmentActivity. Returning null makes addCardItem skip updating any
		// list.
		if (CompatibilityUtils.isFragmentAvailable()) {
			return WishlistFragmentListMaster.findMasterFragment(activity);
		} else if (activity instanceof FragmentActivity) {
			return WishlistFragmentListMasterSupport.findMasterFragment((FragmentActivity) activity);
		} else {
			return null;
		}
	}

	/**
	 * Updates and fills all the values on the view.
	 *
	 * @param fragment        the detail fragment
	 * @param wishlistItemTCG the item to show
	 * @param drawableImg     the card image, loaded from the item when null
	 */
	public static void initDetailViewValues(final TCGDetailFragment fragment, TCGWishlistItem wishlistItemTCG, Drawable drawableImg) {
		try {
			final View view = fragment.getView();
			// Only MTG WishlistItem instances are handled, and only once the fragment view exists.
			// Everything below runs inside one try, so a missing view or bad data is only logged
			// and leaves the view partly filled.
			if (!(wishlistItemTCG instanceof WishlistItem) || view == null) {
				return;
			}

			// The ad view is hidden only outside free mode; in free mode it stays as the layout
			// defines it.
			if (!MTGWishlist.isFreeMode()) {
				View adView = view.findViewById(R.id.adView);
				if (adView != null) {
					adView.setVisibility(View.GONE);
				}
			}

			final WishlistItem wishlistItem = (WishlistItem) wishlistItemTCG;
			// Show the detail information about the wishlist
			ImageView imageData = fragment.getImageView();
			UtilsLogger.debug(TAG, "initDetailViewValues: " + drawableImg);
			if (imageData != null) {
				// initDetailFromData always passes null here, so the image is then loaded from the
				// item; a caller with a drawable already in hand skips that load. A click enlarges
				// the image found at the item's image path.
				if (drawableImg == null) {
					ImageUtils.setWizardsImg(wishlistItem, imageData, TCGImageUtils.ImageType.DetailFragment);
				} else {
					imageData.setImageDrawable(drawableImg);
				}
				imageData.setOnClickListener(new EnlargeImageOnClickListener(fragment.getActivity(), wishlistItem.getImgPath()));
			}

			TextView cardName = (TextView) view.findViewById(R.id.detail_cardNameTitle);
			cardName.setText(wishlistItem.getCardName());

			EditText qty = (EditText) view.findViewById(R.id.detail_qtyTitle);
			qty.setText(Integer.toString(wishlistItem.getQty()));

			Spinner rarityLabel = (Spinner) view.findViewById(R.id.detail_rarityTitle);
			// Each spinner is positioned by the ordinal of the item's enum value before its
			// OnDetailItemSelected listener is attached. The positions are only valid because
			// initViewVars installed adapters over the matching values() arrays.
			rarityLabel.setSelection(wishlistItem.getRarity().ordinal());
			rarityLabel.setOnItemSelectedListener(new OnDetailItemSelected(
					"Rarity", fragment, false));

			Spinner conditionLabel = (Spinner) view.findViewById(R.id.detail_conditionTitle);
			conditionLabel.setSelection(wishlistItem.getCondition().ordinal());
			conditionLabel.setOnItemSelectedListener(new OnDetailItemSelected(
					"Condition", fragment, false));

			Spinner languageLabel = (Spinner) view.findViewById(R.id.detail_languageTitle);
			languageLabel.setSelection(wishlistItem.getLanguage().ordinal());
			languageLabel.setOnItemSelectedListener(new OnDetailItemSelected(
					"Language", fragment, false));

			// Every version of the card with this name is loaded once. fragment.getCard picks the
			// card shown below, and the same list later decides which expansions the set spinner
			// offers.
			List<CardHolder> cardHolderList = WishlistCardsDataSource
					.getInstance(fragment.getActivity(), false)
					.getCardHolderListFromAllCards(wishlistItem.getCardName());
			final TCGCardHolder card = fragment.getCard(cardHolderList);

			// Card fields (colour, cost, type, text, artist, number) are filled only when the
			// chosen card is a CardHolder; otherwise these views keep their layout content.
			if (card instanceof CardHolder) {
				CardHolder card2 = (CardHolder) card;

				TextView color = (TextView) view.findViewById(R.id.detail_colorTitle);
				TextView cost = (TextView) view.findViewById(R.id.detail_costTitle);

				TextView pt = (TextView) view.findViewById(R.id.detail_ptTitle);
				TextView ptLabel = (TextView) view.findViewById(R.id.detail_ptLabel);

				TextView cardType = (TextView) view.findViewById(R.id.detail_typeTitle);
				TextView text = (TextView) view.findViewById(R.id.detail_textTitle);
				TextView cardNumber = (TextView) view.findViewById(R.id.detail_cardNumberTitle);
				TextView cardNumberLabel = (TextView) view.findViewById(R.id.detail_cardNumberLabel);

				// This is called before any of the card's fields are read into the views.
				card2.setWishlistItemValues(wishlistItem);

				color.setText(card2.getColor());
				cost.setText(card2.getCost());

				// The pt row and the card number row are hidden entirely when their value is
				// empty; when pt is shown, both its value and its label get the long-click title
				// listener.
				if (!TextUtils.isEmpty(card2.getPt())) {
					pt.setText(card2.getPt());
					pt.setOnLongClickListener(new TitleOnLongClickListener());
					ptLabel.setOnLongClickListener(new TitleOnLongClickListener());
				} else {
					ptLabel.setVisibility(View.GONE);
					pt.setVisibility(View.GONE);
				}

				if (!TextUtils.isEmpty(card.getCardNumber())) {
					cardNumber.setText(card.getCardNumber());
				} else {
					cardNumber.setVisibility(View.GONE);
					cardNumberLabel.setVisibility(View.GONE);
				}

				cardType.setText(card2.getType());
				text.setText(card2.getText());

				TextView artist = (TextView) view.findViewById(R.id.detail_artistTitle);
				artist.setText(card2.getArtist());

				// Checks if the actual rarity is empty
				if (wishlistItem.getRarity() == Rarity.EMPTY) {
					// Only the spinner is moved to the card's rarity here, while the item keeps
					// EMPTY. updateActualWishlistItemFromView later sees the spinner differ from
					// the item, so the card's rarity is stored on the next save.
					rarityLabel = (Spinner) view.findViewById(R.id.detail_rarityTitle);
					rarityLabel.setSelection(Rarity.getRarityFromCode(card2.getRarity()).ordinal());
				}
			}

			fragment.initLocalizedName();
			//Set expansion spinner based on the card's expansion or on the first one if the expansion is empty
			WishlistCardsDataSource dataSource = WishlistCardsDataSource.getInstance(false);
			List<ExpansionSetHolder> cardHolderReducedExpansionSet = null;
			// With no known versions of the card (for example a custom card), the spinner lists
			// every expansion set; otherwise it lists only the sets the card appears in, so a card
			// printed in three sets gives three entries.
			if (cardHolderList.size() == 0) {
				cardHolderReducedExpansionSet = dataSource.getExpansionSetsList();
			} else {
				cardHolderReducedExpansionSet = dataSource.getExpansionListFromCardList(cardHolderList);
			}

			WhiteTextArrayAdapter<ExpansionSetHolder> expansionAdapter = new WhiteTextArrayAdapter<ExpansionSetHolder>(
					fragment.getActivity(), android.R.layout.simple_spinner_item,
					cardHolderReducedExpansionSet);
			Spinner expansionSpinner = (Spinner) view.findViewById(R.id.detail_expansionTitle);
			expansionSpinner.setAdapter(expansionAdapter);
			expansionSpinner.setOnItemSelectedListener(new OnDetailItemSelected(
					"Set", fragment, true));

			// Sets the expansion based on the received if exists, otherwise tries to
			// select the first one
			if (wishlistItem.getExpansion() == null || wishlistItem.getExpansion().equals("")) {
				// For an item with no expansion, the first set is both selected and written into
				// the item, so a later save does not see a difference for it.
				if (cardHolderReducedExpansionSet.size() > 0) {
					expansionSpinner.setSelection(0);
					ExpansionSetHolder holder = cardHolderReducedExpansionSet.get(0);
					wishlistItem.setExpansion(holder);
				}
			} else {
				// An existing expansion code is turned into its holder and found in the spinner's
				// list with indexOf, which relies on ExpansionSetHolder.equals.
				ExpansionSetHolder expansion = dataSource.getExpansionFromMWSCode(wishlistItem
						.getExpansion());
				int exactPositionInList = cardHolderReducedExpansionSet.indexOf(expansion);
				expansionSpinner.setSelection(exactPositionInList);
			}

			CheckBox foil = (CheckBox) view.findViewById(R.id.detail_foilTitle);
			foil.setChecked(wishlistItem.isFoil());
			CheckBox signed = (CheckBox) view.findViewById(R.id.detail_signedTitle);
			signed.setChecked(wishlistItem.isSigned());
			CheckBox altered = (CheckBox) view.findViewById(R.id.detail_alteredTitle);
			altered.setChecked(wishlistItem.isAltered());

			final EditText notes = (EditText) view.findViewById(R.id.detail_notesTitle);
			notes.setText(wishlistItem.getNotes());

			DecimalFormatSymbols dfSymbols = new DecimalFormatSymbols();
			char localizedDecimalSeparator = dfSymbols.getDecimalSeparator();
			// A decimal key listener is only needed where the locale separator is not '.', for
			// example ','. updateActualWishlistItemFromView later replaces that separator with '.'
			// before parsing the value.
			if (localizedDecimalSeparator != '.') {
				DecimalKeyListener decimalListener = new DecimalKeyListener();
				EditText value = (EditText) view.findViewById(R.id.detail_valueTitle);
				value.setKeyListener(decimalListener);
			}

			// Per-store price rows are filled before the loop below decides which store layouts
			// are visible.
			fragment.updateActualWishlistViewAllStores();

			final Activity activity = fragment.getActivity();

			// Each store's layout follows its isDisplayed flag. A displayed store's logo gets
			// listeners built from a localized "check on" text and that store's link for this
			// item. Portrait separators follow the same flag, one per store.
			for (StoreMode storeMode : StoreMode.values()) {
				boolean isVisible = storeMode.isDisplayed();
				TCGImageUtils.setVisibility(
						activity.findViewById(storeMode.getLinearLayoutId()),
						isVisible);
				if (isVisible) {
					String textOnLink = activity.getString(R.string.detailCheckOnLink, wishlistItem.getDisplayCardName(),
							storeMode.getStoreTitle());
					ImageUtils.setListeners((ImageView) view.findViewById(storeMode.getDetailLogoResourceId()), activity,
							textOnLink, storeMode.getLinkWithAnalytics(wishlistItem));
				}

				if (ScreenUtils.isOrientationPortrait(activity)) {
					TCGImageUtils.setVisibility(
							activity.findViewById(storeMode.getSeparatorPortraitResId()),
							isVisible);
				}
			}

			// In landscape, each separator sits between a pair of stores, so it is shown when
			// either store of its pair is displayed.
			if (ScreenUtils.isOrientationLandscape(activity)) {
				TCGImageUtils.setVisibility(
						activity.findViewById(R.id.detailSeparatorLandscapeMKM_CardShark),
						StoreMode.MKM.isDisplayed() || StoreMode.CARDSHARK.isDisplayed());
				TCGImageUtils.setVisibility(
						activity.findViewById(R.id.detailSeparatorLandscapeADVO_CardPlace),
						StoreMode.CARDKINGDOM.isDisplayed() || StoreMode.CARDPLACERU.isDisplayed());
			}

			// A positive id means the item is already stored: the insertion and update dates are
			// shown and the add button is hidden. Otherwise, as for a card opened from a search,
			// the add button is shown and the date labels are hidden.
			if (wishlistItem.getId() > 0) {
				TextView insertionDate = (TextView) view.findViewById(R.id.detail_insertionDateLabel);
				insertionDate.setText(activity.getString(R.string.label_insertion_date, wishlistItem.getInsertionDateString()));

				TextView updateDate = (TextView) view.findViewById(R.id.detail_updateDateLabel);
				updateDate.setText(activity.getString(R.string.label_update_date, wishlistItem.getUpdateDateString()));

				TCGImageUtils.setVisibility(view.findViewById(R.id.detailAddCard), false);
				TCGImageUtils.setVisibility(view.findViewById(R.id.detail_insertionDateLabel), true);
				TCGImageUtils.setVisibility(view.findViewById(R.id.detail_updateDateLabel), true);
			} else {
				ImageButton addCard = (ImageButton) view.findViewById(R.id.detailAddCard);
				addCard.setOnLongClickListener(new TitleOnLongClickListener());
				// One click saves the item through addCardItem, hides the button and marks the
				// fragment as added, so the same card is not offered for adding again from this
				// view.
				addCard.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						addCardItem(wishlistItem, fragment);
						TCGImageUtils.setVisibility(v, false);
						fragment.setHasBeenAdded(true);
					}
				});
				TCGImageUtils.setVisibility(addCard, true);

				TCGImageUtils.setVisibility(view.findViewById(R.id.detail_insertionDateLabel), false);
				TCGImageUtils.setVisibility(view.findViewById(R.id.detail_updateDateLabel), false);
			}

			TextView otherStores = (TextView) view.findViewById(R.id.detail_otherStoresLabel);
			otherStores.setText(activity.getString(R.string.label_other_stores, wishlistItem.getDisplayCardName()));

			// The other-stores section is controlled by a preference that defaults to true when
			// unset; its container and separator are both hidden when it is off.
			boolean showOtherStores = PreferenceUtils.getPreferenceBoolean(activity,
					activity.getString(R.string.key_preference_show_others), true);
			TCGImageUtils.setVisibility(
					activity.findViewById(R.id.detailLinearLayoutOtherStores),
					showOtherStores);

			TCGImageUtils.setVisibility(
					activity.findViewById(R.id.detailSeparatorOther),
					showOtherStores);

			if (showOtherStores) {
				List<SiteLink> storesList = StoreUtils.getLinkedStores();
				if (storesList != null) {
					// Each linked store gets a logo listener whose link is built from that store's
					// code resource id and this item, and whose text uses the store's localized
					// name.
					for (SiteLink currentStore : storesList) {
						UtilsLogger.debug(TAG, "Setting store: " + currentStore.toString());
						int storeNameResourceId = currentStore.getStoreCodeResourceId();
						ImageView storeView = (ImageView) view.findViewById(currentStore.getDetailLogoResourceId());
						String otherStoreLink = MTGURLHelper.getMTGLinkByStoreCodeResourceIdWithAnalytics(
								storeNameResourceId, wishlistItem);
						String otherStoreName = activity.getString(storeNameResourceId);
						String textOnOtherStore = activity.getString(R.string.detailCheckOnLink,
								wishlistItem.getDisplayCardName(), otherStoreName);
						ImageUtils.setListeners(storeView, activity,
								textOnOtherStore, otherStoreLink);
					}
				}
			}

			// The refresh control reflects whatever task the fragment holds at this moment;
			// initDetailFromData starts a new task only after this method returns.
			setRefreshButtonState(fragment);
		} catch (Exception e) {
			LoggerMTGWishlist.error("Error on initView", e);
		}
	}

	/**
	 * Initializes the detail view layout
	 *
	 * @param view
	 * @param fragment
	 */
	public static void initViewVars(View view, TCGDetailFragment fragment) {

		ImageView detailImage = (ImageView) view.findViewById(R.id.detail_image);
		final Activity activity = fragment.getActivity();
		// Minimum and maximum are set to the same card size in pixels, so the image view keeps
		// exactly the card's size whether or not an image has loaded.
		final int pxCardWidth = TCGImageUtils.getPxCardWidth(MTGWishlist.getAppContext());
		final int pxCardHeight = TCGImageUtils.getPxCardHeight(MTGWishlist.getAppContext());
		detailImage.setMinimumHeight(pxCardHeight);
		detailImage.setMinimumWidth(pxCardWidth);
		detailImage.setMaxHeight(pxCardHeight);
		detailImage.setMaxWidth(pxCardWidth);

		// Rarity, condition and language spinners are backed by their enums' values() arrays; the
		// selection code elsewhere uses ordinal() as the spinner position and depends on this
		// order.
		InternationalizedEnumSpinnerArrayAdapter<Rarity> rarityAdapter = new InternationalizedEnumSpinnerArrayAdapter<Rarity>(
				activity, Rarity.values());
		Spinner rarityLabel = (Spinner) view.findViewById(R.id.detail_rarityTitle);
		rarityLabel.setAdapter(rarityAdapter);

		InternationalizedEnumSpinnerArrayAdapter<CardCondition> conditionAdapter =
				new InternationalizedEnumSpinnerArrayAdapter<CardCondition>(
						activity, CardCondition.values());

		Spinner conditionLabel = (Spinner) view.findViewById(R.id.detail_conditionTitle);
		conditionLabel.setAdapter(conditionAdapter);

		InternationalizedEnumSpinnerArrayAdapter<Language> languageAdapter =
				new InternationalizedEnumSpinnerArrayAdapter<Language>(
						activity, Language.values());

		Spinner languageLabel = (Spinner) view.findViewById(R.id.detail_languageTitle);
		languageLabel.setAdapter(languageAdapter);

		TextView value = (TextView) view.findViewById(R.id.detail_valueLabel);
		// The value label includes the symbol of the user's custom currency, taken from the
		// application context.
		value.setText(activity.getString(R.string.label_value_detail,
				TCGCurrency.getCustomCurrency(MTGWishlist.getAppContext())
						.getSymbol(MTGWishlist.getAppContext())));

		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(activity);
		// Control-list mode is read with the resource default as fallback and passed on to
		// TCGFragmentUtils.setControlList for this view.
		boolean isControlListMode = sharedPref.getBoolean(
				activity.getString(R.string.key_preference_control_list_mode),
				activity.getResources().getBoolean(R.bool.default_preference_control_list_mode));

		TCGFragmentUtils.setControlList(view, isControlListMode);
	}

	/**
	 * Updates all the data from the view
	 *
	 * @param fragment
	 */
	public static boolean updateActualWishlistItemFromView(final TCGDetailFragment fragment) {
		// Each control is compared with the item and only differing fields are written back. The
		// return value is true when at least one field changed, which is what
		// updateActualWishlistItemDataSource uses to decide whether to write to the database.
		boolean result = false;
		// Save the actual information
		try {
			View view = fragment.getView();
			WishlistItem wishlistItem = (WishlistItem) fragment.getItem();
			final Activity activity = fragment.getActivity();
			boolean isExpansionChanged = false;
			if (wishlistItem != null && view != null) {
				// A negative id is only logged; the view's values are still copied into the item.
				if (wishlistItem.getId() < 0) {
					LoggerMTGWishlist.debug("Item not in list, this should be a search");
				}
				EditText qty = (EditText) view.findViewById(R.id.detail_qtyTitle);

				// Quantity is compared as text. A field reading "03" against a stored 3 counts as
				// a change, so setQty("03") is called and the result becomes true even though the
				// number is the same.
				if (!(qty.getText().toString()).equals(Integer.toString(wishlistItem
						.getQty()))) {
					wishlistItem.setQty(qty.getText().toString());
					result = true;
				}

				Spinner rarity = (Spinner) view.findViewById(R.id.detail_rarityTitle);

				if (!wishlistItem.getRarity().equals((Rarity) rarity.getSelectedItem())) {
					wishlistItem.setRarity((Rarity) rarity.getSelectedItem());
					result = true;
				}
				Spinner expansion = (Spinner) view.findViewById(R.id.detail_expansionTitle);
				ExpansionSetHolder expansionData = (ExpansionSetHolder) expansion.getSelectedItem();
				// A null selection leaves the expansion alone. On a real change the image file and
				// the cache entry under the current image path are removed first, while getImgPath
				// still returns the old path, and the card image link is then cleared.
				if (expansionData != null && !wishlistItem.getExpansion().equals(expansionData.getExpansionCode())) {
					UtilsLogger.debug(TAG, "Different expansions: " + wishlistItem.getExpansion() + " - " + expansionData.getExpansionCode());
					activity.deleteFile(wishlistItem.getImgPath());
					if (activity instanceof TCGMasterActivity) {
						TCGImageUtils.removeImageFromCache((TCGMasterActivity) activity, wishlistItem.getImgPath());
					}
					wishlistItem.setExpansion(expansionData.getExpansionCode());
					wishlistItem.setCardImageLink("");
					result = true;
					isExpansionChanged = true;
				}

				EditText value = (EditText) view.findViewById(R.id.detail_valueTitle);
				char localizedSeparator = new DecimalFormatSymbols().getDecimalSeparator();
				// The localized separator is replaced with '.' before parsing; an empty value (the
				// field is filled only while the Custom store is shown) keeps the card's value, an
				// invalid one throws, and the outer catch then returns whatever changes were found
				// so far.
				String localizedValue = value.getText().toString().replace(localizedSeparator, '.');
				double valueDoubleTemp = localizedValue.isEmpty() ? wishlistItem.getValue() : Double.valueOf(localizedValue).doubleValue();
				// With ',' as separator, "1,5" becomes "1.5" and parses to 1.5; if the item
				// already holds 1.5 nothing is written.
				if (valueDoubleTemp != wishlistItem.getValue()) {
					wishlistItem.setValue(localizedValue);
					result = true;
				}

				EditText notes = (EditText) view.findViewById(R.id.detail_notesTitle);
				// The item's notes are the receiver of equals, so getNotes is expected to return a
				// non-null string.
				if (!wishlistItem.getNotes().equals(notes.getText().toString())) {
					wishlistItem.setNotes(notes.getText().toString());
					result = true;
				}

				CheckBox foil = (CheckBox) view.findViewById(R.id.detail_foilTitle);
				if (wishlistItem.isFoil() != foil.isChecked()) {
					wishlistItem.setFoil(foil.isChecked());
					result = true;
				}

				CheckBox altered = (CheckBox) view.findViewById(R.id.detail_alteredTitle);
				if (wishlistItem.isAltered() != altered.isChecked()) {
					wishlistItem.setAltered(altered.isChecked());
					result = true;
				}

				CheckBox signed = (CheckBox) view.findViewById(R.id.detail_signedTitle);
				if (wishlistItem.isSigned() != signed.isChecked()) {
					wishlistItem.setSigned(signed.isChecked());
					result = true;
				}

				Spinner condition = (Spinner) view.findViewById(R.id.detail_conditionTitle);
				CardCondition selectedCondition = (CardCondition) condition.getSelectedItem();
				// Enum values are compared by identity; a null selected item also counts as a
				// change.
				if (wishlistItem.getCondition() != selectedCondition) {
					wishlistItem.setCondition(selectedCondition);
					result = true;
				}

				Spinner language = (Spinner) view.findViewById(R.id.detail_languageTitle);
				Language selectedLanguage = (Language) language.getSelectedItem();
				if (wishlistItem.getLanguage() != selectedLanguage) {
					wishlistItem.setLanguage(selectedLanguage);
					result = true;
				}

				final WishlistCardsDataSource dataSource = WishlistCardsDataSource.getInstance(false);

				UtilsLogger.debug(TAG, "Is changed: " + result + " isExpansionChanged: " +
						isExpansionChanged + " " + dataSource);

				// Without an expansion change the method returns here with the change flag. Only
				// after an expansion change are the card versions reloaded and fragment.getCard
				// run again, so the fragment chooses its card from the current expansion.
				if (dataSource == null || !isExpansionChanged) {
					UtilsLogger.warning(TAG, "DataSource null while updating item on " + activity.getClass().getName());
					return result;
				}

				List<CardHolder> cardHolderListFromAllCards = dataSource
						.getCardHolderListFromAllCards(wishlistItem.getCardName());
				fragment.getCard(cardHolderListFromAllCards);
			} else {
				// A missing item or view reports no change, so nothing is saved.
				LoggerMTGWishlist.warning("Item null updating from view");
				return false;
			}
		} catch (Exception e) {
			// Any exception keeps the flag as it was at the failing field; fields after it are
			// neither compared nor copied.
			UtilsLogger.warning(TAG, "Error updating Item from View: "
					+ e.getMessage(), e);
		}

		return result;
	}

	/**
	 * Gets the actual fragment image
	 *
	 * @param fragment master-detail fragment
	 * @return the actual image
	 */
	public static ImageView getImageView(TCGDetailFragment fragment) {
		View view = fragment.getView();
		// Returns null until the fragment's view exists.
		return view != null ? (ImageView) view.findViewById(R.id.detail_image) : null;
	}

	public static void updateActualWishlistItemDataSource(TCGDetailFragment fragment) {
		try {
			final Activity activity = fragment.getActivity();
			WishlistItem wishlistItem = (WishlistItem) fragment.getItem();
			// Only items with an id of zero or more are saved; items built from a search have a
			// negative id and are skipped.
			if (wishlistItem != null && wishlistItem.getId() >= 0) {
				LoggerMTGWishlist.debug("updateActualWishlistItemDataSource before: Lang " +
						wishlistItem.getLanguage() + " Exp: " + wishlistItem.getExpansion() +
						" Qty: " + wishlistItem.getQty() + " Condition: " + wishlistItem.getCondition());
				WishlistCardsDataSource dataSource = WishlistCardsDataSource
						.getInstance(false);

				// The view is copied into the item first, and the database is written only when
				// something changed. The toast and the list refresh follow only when the update
				// reports at least one affected row.
				if (updateActualWishlistItemFromView(fragment)) {
					if (dataSource.updateWishlistItemEditable(wishlistItem) > 0) {
						// Refresh position in List after updating
						if (activity.getParent() instanceof TCGMasterActivity) {
							((TCGMasterActivity) activity.getParent())
									.notifyItemChanged();
						}
						TextUtils.showToast(activity, String.format(
								activity.getString(R.string.cardUpdateToastText), wishlistItem.getCardName()));
					}
				}
				LoggerMTGWishlist.debug("updateActualWishlistItemDataSource after: Lang " +
						wishlistItem.getLanguage() + " Exp: " + wishlistItem.getExpansion() +
						" Qty: " + wishlistItem.getQty() + " Condition: " + wishlistItem.getCondition());
			} else {
				LoggerMTGWishlist.debug("Id is less than 0, may it be a search");
			}
		} catch (Exception e) {
			LoggerMTGWishlist.error("Error updating detail item", e);
		}
	}

	/**
	 * Updates the artist based on the card's data
	 *
	 * @param view     the actual view
	 * @param cardData the real's card data
	 */
	public static void updateActualWishlistArtistView(View view, CardHolder cardData) {
		// Nothing changes when there is no card data; a layout without the artist view is also
		// left alone.
		if (cardData == null) {
			return;
		}
		TextView artistLabel = (TextView) view.findViewById(R.id.detail_artistTitle);
		if (artistLabel != null) {
			artistLabel.setText(cardData.getArtist());
		}
	}

	/**
	 * On create view for the main fragment application
	 *
	 * @param inflater
	 * @param container
	 * @param savedInstanceState
	 * @param fragment
	 * @return
	 */
	public static View detailOnCreateView(LayoutInflater inflater, ViewGroup container,
										  Bundle savedInstanceState, TCGDetailFragment fragment) {
		View view = null;
		try {
			// Passing false for attachToRoot lets the fragment framework attach the returned view
			// itself.
			view = inflater.inflate(R.layout.wishlist_linear_layout_detail, container, false);
			// Clearing the refresh task first means setRefreshButtonState sees no task until
			// setAllData starts one. If inflation or setup fails, the error is logged and the
			// return value may be null.
			fragment.setRefreshActivity(null);

			initViewVars(view, fragment);

			// Esconde el teclado
			fragment.getActivity().getWindow().setSoftInputMode(
					WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		} catch (Exception e) {
			LoggerMTGWishlist.error("Error onCreateWLDetailItem", e);
		}
		return view;
	}

	/**
	 * Shows the card detail based on a card name and a card expansion set
	 *
	 * @param fragment
	 */
	public static void initDetail(TCGDetailFragment fragment, Bundle savedInstanceState) {
		// Values come from the launching intent first; the bundle is savedInstanceState when
		// present, otherwise the fragment arguments.
		long id = fragment.getActivity().getIntent()
				.getLongExtra(WishlistItem.class.getName(), -1);
		String cardName = fragment.getActivity().getIntent().getStringExtra("CARD_NAME");
		long cardHolderId = fragment.getActivity().getIntent()
				.getLongExtra("CARD_HOLDER_ID", -1);
		String cardExpansionSet = fragment.getActivity().getIntent()
				.getStringExtra("CARD_EXPANSION_SET");

		final Bundle fragmentArgs = savedInstanceState != null ? savedInstanceState : fragment.getArguments();
		// A positive intent id is replaced by the fragment's own item id, which detailOnCreate set
		// from the arguments. Otherwise the id comes from the bundle, and only the intent values
		// that are missing are filled from it. For example, an intent with only CARD_NAME "X" and
		// arguments holding CARD_EXPANSION_SET "Y" give name X and set Y.
		if (id > 0) {
			id = fragment.getItemId();
		} else if (fragmentArgs != null) {
			id = fragmentArgs.getLong(
					WishlistItem.class.getName(), -1);

			if (cardHolderId < 0) {
				// getLong without a default returns 0 for a missing key, and initDetailFromData
				// ignores a card holder id of 0.
				cardHolderId = fragmentArgs.getLong("CARD_HOLDER_ID");
			}
			if (TextUtils.isEmpty(cardName)) {
				cardName = fragmentArgs.getString("CARD_NAME");
			}
			if (TextUtils.isEmpty(cardExpansionSet)) {
				cardExpansionSet = fragmentArgs.getString("CARD_EXPANSION_SET");
			}
		}
		LoggerMTGWishlist.debug("Starting initDetailFrom Data: " + id + " - " + cardHolderId +
				" - " + cardName + " - " + cardExpansionSet);
		initDetailFromData(id, fragment, cardHolderId, cardName, cardExpansionSet);
	}

	/**
	 * Shows the card detail based on a card name and a card expansion set
	 *
	 * @param id
	 * @param fragment
	 */
	public static void initDetailFromData(long id, TCGDetailFragment fragment, long cardHolderId, String cardName,
										  String cardExpansionSet) {
		// Without an opened database the detail stays empty; the warning names the activity.
		WishlistCardsDataSource dataSource = WishlistCardsDataSource.getInstance(false);
		if (dataSource == null) {
			LoggerMTGWishlist.warning("Database not initialized on " + fragment.getActivity().getClass().getName());
			return;
		}

		WishlistItem wishlistItem = null;
		// Sources are tried in order: a positive item id loads the stored item; else a positive
		// card holder id builds a new item from that card's name, set and values; else a non-empty
		// name builds a new item with the optional expansion. If none applies, nothing happens.
		if (id > 0) {
			UtilsLogger.debug(TAG, "initDetailFromData itemId: " + id);
			wishlistItem = dataSource.getWishlistItem(id);
		} else if (cardHolderId > 0) {
			UtilsLogger.debug(TAG, "initDetailFromData cardHolderId: " + cardHolderId);
			CardHolder cardHolder = dataSource.getCardHolder(cardHolderId);
			wishlistItem = new WishlistItem(cardHolder.getCardName());
			wishlistItem.setExpansion(cardHolder.getExpansionSet());
			cardHolder.setWishlistItemValues(wishlistItem);
		} else if (cardName != null && cardName.length() > 0) {
			UtilsLogger.debug(TAG, "initDetailFromData cardName: " + cardName);
			wishlistItem = new WishlistItem(cardName);

			if (!TextUtils.isEmpty(cardExpansionSet)) {
				wishlistItem.setExpansion(cardExpansionSet);
			}
			LoggerMTGWishlist.debug("Init wishlist item for: " + cardName);
		}

		// The item is set on the fragment before the view is filled, because initDetailViewValues
		// reads other state through the fragment. The background price fetch starts last.
		if (wishlistItem != null) {
			fragment.setItem(wishlistItem);
			initDetailViewValues(fragment, wishlistItem, null);
			setAllData(wishlistItem, fragment);
		}
	}

	/**
	 * Gets all the information retrieving the card from internet
	 *
	 * @param fragment
	 */
	public static void setAllData(WishlistItem wishlistItem, TCGDetailFragment fragment) {
		if (wishlistItem != null) {
			// Any earlier task is cancelled before the new one starts, and the new one is stored
			// on the fragment so that later cancellation and refresh-button checks find it.
			fragment.cancelRefreshActivity();

			// Get information about the card
			MTGURLHelper.AllGetterAsyncTask refreshActivity = new MTGURLHelper.AllGetterAsyncTask(fragment.getActivity());
			refreshActivity.execute(new TCGWishlistItem[]{wishlistItem});
			fragment.setRefreshActivity(refreshActivity);
		}
	}

	/**
	 * Refreshes the card's value
	 *
	 * @param fragment
	 */
	public static void refreshCard(TCGDetailFragment fragment) {
		try {
			UtilsLogger.debug(TAG, "refreshCard");
			WishlistItem wishlistItem = (WishlistItem) fragment.getItem();
			if (wishlistItem == null) {
				return;
			}

			// View edits are copied into the item (not the database) before the fetch starts, so
			// the task works with what the user currently sees.
			updateActualWishlistItemFromView(fragment);
			setAllData(wishlistItem, fragment);

			View view = fragment.getView();
			// The card read here is the one the fragment already chose; the task started above
			// runs in the background and has not produced results yet.
			CardHolder cardData = (CardHolder) fragment.getCard();
			updateActualWishlistArtistView(view, cardData);
			updateActualWishlistRarityView(view, cardData, wishlistItem);
			TCGFragmentUtils.updateActualUpdateDate(view, wishlistItem);
		} catch (Exception e) {
			LoggerMTGWishlist.error("Error refreshing", e);
		}
	}

	/**
	 * It must cancel running operations
	 *
	 * @param item
	 */
	public static void detailOnDestroy(TCGDetailFragment fragment, MenuItem item) {
		try {
			// cancel(true) may interrupt the running fetch. The refresh menu item is re-enabled
			// only when a task was present.
			MTGURLHelper.AllGetterAsyncTask refreshActivity = (MTGURLHelper.AllGetterAsyncTask) fragment.getRefreshActivity();
			if (refreshActivity != null) {
				refreshActivity.cancel(true);
				TCGFragmentUtils.setRefreshEnabled(true, item);
			}
		} catch (Exception e) {
			LoggerMTGWishlist.error("Error on detailOnDestroy", e);
		}
	}

	/**
	 * Shows the dialog to share the card with the other
	 * applications
	 */
	public static void shareCard(TCGDetailFragment fragment) {
		CardDialogBuilder.getShareDialog(fragment.getMasterDetailActivity()).show();
	}

	/**
	 * Sets the refresh button's state based on the current operation running or not
	 *
	 * @param fragment
	 */
	public static void setRefreshButtonState(TCGMasterDetailFragment fragment) {
		// The refresh control is disabled while the task is PENDING or RUNNING, and enabled when
		// it is FINISHED or when the fragment has no task.
		MTGURLHelper.AllGetterAsyncTask refreshActivity = (MTGURLHelper.AllGetterAsyncTask) fragment.getRefreshActivity();
		TCGMasterDetailActivity detailActivity = fragment.getMasterDetailActivity();
		if (refreshActivity != null) {
			AsyncTask.Status status = refreshActivity.getStatus();
			switch (status) {
				case PENDING:
				case RUNNING:
					TCGFragmentUtils.setRefreshEnabled(false, detailActivity.getMenuItem());
					break;
				case FINISHED:
				default:
					TCGFragmentUtils.setRefreshEnabled(true, detailActivity.getMenuItem());
					break;
			}
		} else {
			TCGFragmentUtils.setRefreshEnabled(true, detailActivity.getMenuItem());
		}
	}

	/**
	 * Adds a new card to the database and updates the list adapter
	 *
	 * @param wishlistItemTCG
	 * @param masterDetailFragment
	 * @return
	 */
	public static WishlistItem addCardItem(TCGWishlistItem wishlistItemTCG, final TCGMasterDetailFragment masterDetailFragment) {
		WishlistItem item = null;
		try {
			// ActivityUtils prepares the item before insertion, and a null result stops the add.
			// The item returned by createWishlistItem is the one added to the list and returned.
			item = ActivityUtils.getPreparedWishlistItem((WishlistItem) wishlistItemTCG);
			if (item == null) {
				return null;
			}

			final Activity activity = masterDetailFragment.getActivity();
			item = WishlistCardsDataSource.getInstance(activity, false).createWishlistItem(item);
			TCGMasterFragment masterFragment = null;
			// When called from a detail fragment outside a master activity, the list is found
			// through findMasterFragment. Otherwise the list is the calling fragment itself or the
			// master activity's own master fragment.
			if (!(masterDetailFragment instanceof TCGMasterFragment) && !(activity instanceof TCGMasterActivity)) {
				masterFragment = findMasterFragment(activity);
				if (item == null) {
					return null;
				}
				if (masterFragment != null) {
					TCGWishlistItemArrayAdapter adapter = masterFragment.getWishlistItemArrayAdapter();
					if (adapter == null) {
						LoggerMTGWishlist.debug("Null Adapter");
						return null;
					}
					adapter.add(item);
					adapter.notifyDataSetChanged();
					// The master's refresh task is replaced with one for just the new item, so its
					// prices are fetched.
					refreshCard(item, masterFragment);
				} else {
					LoggerMTGWishlist.debug("Null masterFragment");
				}
			} else {
				if (masterDetailFragment instanceof TCGMasterFragment) {
					masterFragment = (TCGMasterFragment) masterDetailFragment;
				} else {
					masterFragment = ((TCGMasterActivity) activity).getMasterFragmentImpl();
				}

				TCGWishlistItemArrayAdapter adapter = masterFragment.getWishlistItemArrayAdapter();
				if (adapter == null || item == null) {
					return null;
				}
				adapter.add(item);
				adapter.notifyDataSetChanged();
				refreshCard(item, masterFragment);
			}
			TextUtils.showToast(activity, activity.getString(R.string.cardInsertToastText, item.getCardName()));

			// For a name that is not a known card, the item is swapped for its English form before
			// tracking, and that swapped item is what the caller gets back.
			if (!item.isCardNameExists()) {
				//This path is executed for cards not existing
				item = ActivityUtils.getEnglishItemFromLocale(item);
			}
			GoogleAnalyticsTCGUtils.trackAddCard(activity, item.getCardName());
		} catch (Exception e) {
			LoggerMTGWishlist.error(e);
		}
		return item;
	}

	/**
	 * Refreshes a card, it performs the search in a background task
	 *
	 * @param wishlistItem
	 * @param masterFragment
	 */
	public static void refreshCard(WishlistItem wishlistItem, TCGMasterFragment masterFragment) {
		AsyncTask<TCGWishlistItem, CardStore, String> refreshActivity = masterFragment
				.getRefreshActivity();
		// A running refresh, including a list-wide one started by refreshCards, is cancelled and
		// replaced by a task for this single item.
		if (refreshActivity != null && !refreshActivity.isCancelled()) {
			refreshActivity.cancel(true);
		}
		refreshActivity = new MTGURLHelper.AllGetterAsyncTask(masterFragment.getActivity());
		refreshActivity.execute(new TCGWishlistItem[]{wishlistItem});
		masterFragment.setRefreshActivity(refreshActivity);
	}

	/**
	 * It counts all the cards filling the basic object
	 *
	 * @param wlItems
	 * @param context
	 * @return
	 */
	private static CountList countCards(List<? extends TCGWishlistItem> wlItems, Context context) {
		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
		// Prices are counted for the store chosen as the sort preference, looked up by its label.
		String preferenceToSort = sharedPref.getString(
				context.getString(R.string.key_preference_store_to_sort),
				context.getString(R.string.default_preference_store_to_sort));

		StoreMode storeMode = StoreMode.getByLabel(preferenceToSort);

		CountList countList = new CountList(storeMode);
		// A null list gives zero cards and a zero price.
		if (wlItems == null) {
			return countList;
		}

		for (TCGWishlistItem handler : wlItems) {
			countList.addCard(handler);
		}
		return countList;
	}

	/**
	 * Initializes the master collection with all the database values
	 *
	 * @param fragment
	 */
	public static void initMaster(final TCGMasterFragment fragment) {
		final Activity activity = fragment.getActivity();
		final WishlistCardsDataSource dataSource = WishlistCardsDataSource.getInstance(activity, false);
		final int listHeaderLayout = R.layout.wishlist_item_header;

		final Bundle arguments = fragment.getArguments();
		// A top-list name takes precedence over a search filter; both arguments are read without a
		// null check on the bundle.
		String topListName = arguments.getString("CARD_TOP_LIST");
		String searchJson = arguments.getString("CARD_FILTER_SEARCH");
		List<? extends TCGWishlistItem> wlItems = new ArrayList<TCGWishlistItem>();
		if (topListName != null) {
			try {
				wlItems = StoreUtils.getStoredTopList(StoreMode.valueOf(topListName));
			} catch (Exception e) {
				LoggerMTGWishlist
						.debug("Error retrieving list from store :"
								+ topListName + " " + e.getMessage(), e);
			}
		} else if (searchJson != null) {
			try {
				LoggerMTGWishlist.debug("SearchFilterJson: " + searchJson);
				// The filter arrives as JSON and is turned back into a FilterHolder with Gson
				// before querying all cards. An empty result shows a toast, and the fallback below
				// then loads the full wishlist.
				List<? extends CardHolder> cardHolderList = dataSource
						.getCardHolderListFromFilterHolder(new Gson().fromJson(searchJson,
								WishlistItemArrayAdapter.FilterHolder.class));
				wlItems = WishlistCardsDataSource
						.getWishlistItemListFromCardHolderList(cardHolderList);
				if (wlItems.size() == 0) {
					TextUtils.showToast(activity, R.string.noResultsFound);
				}
			} catch (Exception e) {
				LoggerMTGWishlist.debug("Error retrieving list from filter :" + searchJson + " " + e.getMessage(), e);
			}
		}

		// Whenever no items were found, including after a failed top-list or search lookup or with
		// neither argument present, the stored wishlist is loaded instead.
		if (wlItems.size() == 0) {
			try {
				wlItems = dataSource.getWishlistCards();
			} catch (SQLException e) {
				if (!dataSource.isCreating()) {
					String message = e.getMessage();
					// A missing table while the database is not being created leads to deleting
					// and reopening the database. The method returns before the init flag is set,
					// so a later start or resume call runs initMaster again. Any other SQL error
					// is rethrown, and the callers reset the init flag.
					if (message != null && message.toLowerCase(Locale.US).contains("no such table")) {
						LoggerMTGWishlist.warning("recreating database", e);
						TextUtils.showToastLong(activity, R.string.dialogDeleteDatabase);
						dataSource.deleteDatabase();
						WishlistCardsDataSource.getInstance(activity, true);

						return;
					}
				}
				// Throw the exception
				throw e;
			}
		}

		// Check if the user wants to have localized names and non-english version of the cards installed
		// if so, fill the wlItems list
		if (TCGWishlistPreferenceUtils.isShowLocalizedName(activity) &&
				(MTGWishlistPreferenceUtils.isCheckLanguageEnabled(Language.KOREAN) ||
						MTGWishlistPreferenceUtils.isCheckLanguageEnabled(Language.TCHINESE))) {
			// Localized names apply only when the preference is on and checks for KOREAN or
			// TCHINESE are enabled; each WishlistItem then receives values from the first version
			// of its card, if any.
			for (TCGWishlistItem tcgWishlistItem : wlItems) {
				if (tcgWishlistItem instanceof WishlistItem) {
					WishlistItem wishlistItem = (WishlistItem) tcgWishlistItem;
					final List<CardHolder> holderList =
							dataSource.getCardHolderListFromAllCards(tcgWishlistItem.getCardName());
					if (holderList.size() > 0) {
						final CardHolder cardHolder = holderList.get(0);
						cardHolder.setWishlistItemValues(wishlistItem);
					}
				}
			}
		}

		TCGWishlistItemArrayAdapter adapter = new WishlistItemArrayAdapter(fragment,
				R.layout.wishlist_item_row, new ArrayList<TCGWishlistItem>(wlItems));
		fragment.setAdapter(adapter);

		final SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(activity);

		// Set the adapter based on the list view
		final ListView listView = fragment.getListView();

		final boolean showHeader = sharedPref.getBoolean(
				activity.getString(R.string.key_preference_show_list_header),
				activity.getResources().getBoolean(R.bool.default_preference_show_list_header));

		if (showHeader) {
			// A header is inflated on every call but added only when the list has none, so
			// repeated initMaster calls do not stack headers; refreshListHeader updates it either
			// way.
			View header = activity.getLayoutInflater().inflate(listHeaderLayout, listView, false);
			if (listView.getHeaderViewsCount() == 0) {
				listView.addHeaderView(header);
			}
			TCGFragmentUtils.refreshListHeader(fragment, listView);
		}

		final boolean showFooter = sharedPref.getBoolean(
				activity.getString(R.string.key_preference_show_list_footer),
				activity.getResources().getBoolean(R.bool.default_preference_show_list_footer));
		if (showFooter) {
			View footer;
			// An existing footer is found again by id and only its text is rewritten.
			if (listView.getFooterViewsCount() == 0) {
				footer = activity.getLayoutInflater().inflate(R.layout.wishlist_item_footer, listView, false);
			} else {
				footer = listView.findViewById(R.id.rowListFooter);
			}
			TextView totalCardsFooter = (TextView) footer.findViewById(R.id.rowTotalCardsFooter);

			// The footer shows the number of rows and the summed quantity, plus the total price in
			// non-free mode when that preference is set. Rows with quantities 3 and 1, priced 0.5
			// and 0, give 2 rows, 4 cards and a total of 1.5, because CountList skips prices that
			// are not positive.
			CountList countList = countCards(wlItems, activity);
			int totalCards = countList.getTotalCards();
			if (!MTGWishlist.isFreeMode() && TCGWishlistPreferenceUtils.isTotalValueFooter(MTGWishlist.getAppContext())) {
				totalCardsFooter.setText(activity.getString(
						R.string.label_footer_total_cards_pro, wlItems.size(), totalCards,
						countList.getTotalPriceWithCurrency()));
			} else {
				totalCardsFooter.setText(activity.getString(R.string.label_footer_total_cards,
						wlItems.size(), totalCards));
			}

			if (listView.getFooterViewsCount() == 0) {
				listView.addFooterView(footer);
			}
		}

		// Header and footer are added before setAdapter, which older ListView versions require.
		listView.setAdapter(adapter);
		listView.setClickable(true);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				try {
					// When a header is shown, position 0 is the header; when a footer is shown,
					// the last position is the footer. Both clicks are ignored. getItemAtPosition
					// already accounts for the header offset.
					if (showHeader) {
						int headerViewsCount = (position == 0) ? 1 : 0;
						if (headerViewsCount > 0) {
							LoggerMTGWishlist.debug("Clicking header");
							return;
						}
					}
					if (showFooter) {
						int footerViewsCount = (position == parent.getCount() - 1) ? 1 : 0;
						if (footerViewsCount > 0) {
							LoggerMTGWishlist.debug("Clicking footer");
							return;
						}
					}

					// Create a new Intent to open ItemDetailDialog Activity
					final TCGWishlistItem object = (TCGWishlistItem) listView.getItemAtPosition(position);
					// Check if activity creates the fragment, otherwise call the
					// callback
					Intent intent = new Intent(activity, DetailFragmentActivity.class);

					final WishlistItem wishItem = (WishlistItem) object;
					long key = wishItem.getId();
					// A stored item (id of zero or more) is passed by id; an unsaved one by card
					// name and expansion, which initDetail reads back from the intent.
					if (key >= 0) {
						intent.putExtra(WishlistItem.class.getName(), key);
					} else {
						intent.putExtra("CARD_NAME", wishItem.getCardName());
						intent.putExtra("CARD_EXPANSION_SET",
								wishItem.getExpansion());
					}
					LoggerMTGWishlist.debug("OnClick Id: " + key + " CardName: "
							+ wishItem.getCardName() + " Expansion: "
							+ wishItem.getExpansion());
					// Activities that implement Callbacks show the detail themselves, typically
					// next to the list; the intent is only started otherwise.
					if (activity instanceof Callbacks) {
						((Callbacks) activity).onItemSelected(Long.toString(wishItem.getId()),
								wishItem.getCardName(), wishItem.getExpansion());
					} else {
						activity.startActivity(intent);
					}
				} catch (Exception e) {
					LoggerMTGWishlist.error("Error clicking item " + position, e);
				}
			}
		});

		// The multi-choice listener is told whether a header and a footer are present, so it can
		// tell list rows from those extra views.
		TCGFragmentUtils.setListMultiChoiceModeListener(listView, fragment, showHeader, showFooter);

		// Show the filter button based on the preference and the filtered list
		// value
		boolean isFilterButtonShown = sharedPref.getBoolean(activity.getString(R.string.key_preference_show_filter_button),
				activity.getResources().getBoolean(R.bool.default_preference_show_filter_button));
		// The filter button follows the preference and whether the adapter currently holds a
		// filter.
		TCGFragmentUtils.setFilterVisibility(isFilterButtonShown, adapter.isFiltered(), fragment.getView());

		// The flag is set only after everything above succeeded; an exception leaves it unset, and
		// the callers also reset it, so the next lifecycle call tries again.
		fragment.setInitPerformed(true);
	}

	/**
	 * Called while iniating the application on the master view
	 *
	 * @param inflater
	 * @param container
	 * @param savedInstanceState
	 * @param fragment
	 * @return
	 */
	public static View masterOnCreateView(LayoutInflater inflater, ViewGroup container,
										  Bundle savedInstanceState, TCGMasterFragment fragment) {
		// Inflate the layout for this fragment
		View view = inflater.inflate(fragment.getFragmentLayout(), container, false);
		// The refresh task is cleared and the cache is set up before any control is wired.
		// Inflation sits outside the try, so an inflation failure reaches the caller, while a
		// later setup error only gets logged and the view is still returned.
		fragment.setRefreshActivity(null);
		try {
			fragment.initCache();

			initViewObjectsFromLayout(view, fragment);
		} catch (Exception e) {
			LoggerMTGWishlist.debug("Error starting", e);
		}
		return view;
	}

	/**
	 * Initialize all objects from the layout view
	 *
	 * @param view
	 * @param fragment
	 */
	public static void initViewObjectsFromLayout(final View view, final TCGMasterFragment fragment) {
		final Activity activity = fragment.getActivity();
		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(activity);

		final AutoCompleteTextView editText = (AutoCompleteTextView) view.findViewById(R.id.search_box);
		// fragmentOnDestroyView removes this same watcher again.
		editText.addTextChangedListener(fragment.getTextWatcher());

		boolean isSearchBarVisible = sharedPref.getBoolean(
				activity.getString(R.string.key_preference_show_search_bar),
				activity.getResources().getBoolean(R.bool.default_preference_show_search_bar));
		TCGFragmentUtils.setSearchVisibility(isSearchBarVisible, view);

		View filterImageView = TCGFragmentUtils.getFilterView(view);
		TCGImageUtils.setVisibility(
				filterImageView,
				sharedPref.getBoolean(activity.getString(R.string.key_preference_show_filter_button),
						activity.getResources().getBoolean(R.bool.default_preference_show_filter_button)));
		// The search box gets the card-name autocomplete; picking a suggestion stores its tag on
		// the box, and the search button prefers that tag.
		setAutoCompleteFilter(editText, activity);

		// Init filter button
		ImageButton filterButton = (ImageButton) view.findViewById(R.id.filterImage);
		filterButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				FragmentUtils.showFilterDialog(fragment, true);
			}
		});
		filterButton.setOnLongClickListener(new TitleOnLongClickListener());

		//Init search button
		ImageButton searchButton = (ImageButton) view.findViewById(R.id.listViewSearchIcon);
		searchButton.setOnLongClickListener(new TitleOnLongClickListener());
		searchButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Searching only works inside a master activity. The text is the master fragment's
				// filter content, or the chosen suggestion's tag when one is set.
				if (activity instanceof TCGMasterActivity) {
					TCGMasterActivity masterActivity = (TCGMasterActivity) activity;
					String searchText = masterActivity.getMasterFragmentImpl().getFilterContent();
					if (editText != null && editText.getTag() instanceof String) {
						searchText = (String) editText.getTag();
					}

					LoggerMTGWishlist.debug("Calling masterOnItemSelected with " + searchText);
					if (MTGWishlist.isFreeMode()) {
						SharedPreferences sharedPref = PreferenceManager
								.getDefaultSharedPreferences(MTGWishlist.getAppContext());
						// In free mode the click counter and its period start are kept in default
						// shared preferences. When TCGDateUtils reports the stored timestamp as
						// outdated, the counter returns to 0 and the period restarts now.
						long timestamp = sharedPref.getLong("SHARED_PREF_PAID_SEARCHES_TIMESTAMP", 0);
						if (TCGDateUtils.isOutDated(timestamp)) {
							SharedPreferences.Editor edit = sharedPref.edit();
							edit.putInt("SHARED_PREF_NUM_PAID_SEARCHES_TAG", 0);
							edit.putLong("SHARED_PREF_PAID_SEARCHES_TIMESTAMP", new Date().getTime());
							edit.commit();
						}

						int previousSearchCounter = sharedPref.getInt("SHARED_PREF_NUM_PAID_SEARCHES_TAG", 0);
						LoggerMTGWishlist.debug("Search clicks: " + previousSearchCounter);
						// Free version allows a limited number of searches per period
						if (previousSearchCounter >= 40) {
							CardDialogBuilder.getUpgradeDialog(
									activity.getString(R.string.dialogProVersionNeededReachedClicks,
											40, TCGDateUtils.daysRemaining(timestamp),
											activity.getString(R.string.app_name_upgraded)),
									activity).show();
							if (MTGWishlist.isFreeMode()) {
								if (TextUtils.isEmpty(searchText)) {
									GoogleAnalyticsTCGUtils.trackSearch(activity, "filtered_search",
											false);
								} else {
									GoogleAnalyticsTCGUtils.trackSearch(activity, searchText, true);
								}
								return;
							} else {
								GoogleAnalyticsUtils.trackEvent(activity, "buy",
										"buy_on_search", "", null);
							}
						} else {
							sharedPref.edit().putInt("SHARED_PREF_NUM_PAID_SEARCHES_TAG",
									previousSearchCounter + 1).commit();
						}
					}

					// A blank query opens the filter dialog in search mode, which starts a new
					// search list; a non-blank one is passed on with id "-1" and no expansion.
					if (TextUtils.isEmpty(searchText) || searchText.trim().length() <= 0) {
						FragmentUtils.showFilterDialog(fragment, false);
						GoogleAnalyticsTCGUtils.trackSearch(activity, "filtered_search", false);
					} else {
						ActivityUtils.masterOnItemSelected(masterActivity, Long.toString(-1L), searchText, null, -1L);
						GoogleAnalyticsTCGUtils.trackSearch(activity, searchText, false);
					}
				}
			}
		});

		// Sets the clear button listener
		ImageButton clearSearch = (ImageButton) view.findViewById(R.id.searchClear);
		clearSearch.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The drawer selection is always applied in a master activity, while the search is
				// cleared only when the box holds text.
				final String searchText = FragmentUtils.getFilterContent(fragment);
				if (activity instanceof TCGMasterActivity) {
					DrawerItemClickListener.selectItem((TCGMasterActivity) activity);
				}
				if (!TextUtils.isEmpty(searchText)) {
					TCGFragmentUtils.clearSearch(fragment);
				}
			}
		});
		clearSearch.setOnLongClickListener(new TitleOnLongClickListener());
	}

	/**
	 * Shows the add card dialog
	 *
	 * @param fragment
	 */
	public static void showAddCardDialog(final TCGMasterFragment fragment) {
		try {
			final Activity activity = fragment.getActivity();
			if (activity == null) {
				// A missing activity is thrown and then caught below, so the dialog is just not
				// shown.
				throw new TCGWishlistException("Empty activity on showAddCardDialog");
			}
			final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
			// Get the layout inflater
			final LayoutInflater inflater = activity.getLayoutInflater();
			final SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(activity);

			builder.setView(inflater.inflate(R.layout.insert_item_dialog, null))
					// Add action buttons
					.setPositiveButton(R.string.insertCard, new DialogInterface.OnClickListener() {
						// This empty handler is replaced after show(), because getButton returns
						// the dialog's button only once the dialog exists; the replacement's
						// finally block dismisses the dialog on every path.
						@Override
						public void onClick(DialogInterface dialog, int id) {
						}
					}).setTitle(R.string.dialogAddCardTitle)
					.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.cancel();
						}
					});
			// Create the AlertDialog object and show it
			final AlertDialog dialog = builder.create();

			dialog.show();

			final AutoCompleteTextView cardNameAutocompleteView =
					(AutoCompleteTextView) dialog.findViewById(R.id.insertCardName);
			// The cursor adapter is kept so its cursor can be closed after a successful add.
			final Object cursorAdapter = setAutoCompleteFilter(cardNameAutocompleteView, activity);

			Spinner conditionSpinner = (Spinner) dialog.findViewById(R.id.insertConditionTitle);
			conditionSpinner.setAdapter(new InternationalizedEnumSpinnerArrayAdapter<CardCondition>(
					activity, CardCondition.values()));
			// Condition defaults to MINT. When control-list mode is off, the condition, signed and
			// altered controls are hidden but still read, so the item gets MINT and unchecked
			// flags.
			conditionSpinner.setSelection(CardCondition.MINT.ordinal());

			boolean isControlAdvanced = sharedPref.getBoolean(
					activity.getString(R.string.key_preference_control_list_mode),
					activity.getResources().getBoolean(R.bool.default_preference_control_list_mode));

			if (!isControlAdvanced) {
				dialog.findViewById(R.id.insertSignedTitle).setVisibility(View.GONE);
				dialog.findViewById(R.id.insertConditionTitle).setVisibility(View.GONE);
				dialog.findViewById(R.id.insertAlteredTitle).setVisibility(View.GONE);
			}

			final EditText value = (EditText) dialog.findViewById(R.id.insertValue);
			final char localizedDecimalSeparator = new DecimalFormatSymbols().getDecimalSeparator();
			if (localizedDecimalSeparator != '.') {
				value.setKeyListener(new DecimalKeyListener());
			}

			dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						final AlertDialog currentDialog = dialog;
						EditText cardNameEditText = (EditText) currentDialog
								.findViewById(R.id.insertCardName);
						// The name is the typed text unless a suggestion was picked, in which case
						// that suggestion's tag is used.
						String cardName = cardNameAutocompleteView.getText().toString();
						if (cardNameAutocompleteView.getTag() instanceof String) {
							cardName = (String) cardNameAutocompleteView.getTag();
						}
						boolean isCardNameWrittenLoc = cardName.length() > 0;

						boolean isAllowCustomCards = sharedPref.getBoolean(
								activity.getString(R.string.key_preference_allow_custom_cards),
								activity.getResources().getBoolean(R.bool.default_preference_allow_custom_cards));
						// Check the card exists
						if (isCardNameWrittenLoc && !isAllowCustomCards &&
								WishlistCardsDataSource.getInstance(false).getCardHolderListFromAllCards(cardName).size() == 0) {
							TextUtils.showToast(currentDialog.getContext(), R.string.cardNameNotExistsToastText);
							return;
						}

						if (isCardNameWrittenLoc) {
							EditText notes = (EditText) currentDialog
									.findViewById(R.id.insertNotes);
							EditText qty = (EditText) currentDialog.findViewById(R.id.insertQty);
							CheckBox foil = (CheckBox) currentDialog
									.findViewById(R.id.insertFoilTitle);
							CheckBox altered = (CheckBox) currentDialog
									.findViewById(R.id.insertAlteredTitle);
							CheckBox signed = (CheckBox) currentDialog
									.findViewById(R.id.insertSignedTitle);
							Spinner conditionView = (Spinner) currentDialog
									.findViewById(R.id.insertConditionTitle);

							WishlistItem item = new WishlistItem(cardName);
							try {
								// An empty or non-numeric quantity or value leaves the new item's
								// default. The value uses the same separator swap as the detail
								// view, so "2,75" becomes 2.75.
								item.setQty(Integer.parseInt(qty.getText().toString()));
							} catch (NumberFormatException e) {
								LoggerMTGWishlist.debug("Quantity empty");
							}
							try {
								item.setValue(Double.parseDouble((value.getText().toString())
										.replace(localizedDecimalSeparator, '.')));
							} catch (NumberFormatException e) {
								LoggerMTGWishlist.debug("Value empty");
							}
							item.setNotes(notes.getText().toString());
							item.setFoil(foil.isChecked());
							item.setAltered(altered.isChecked());
							item.setSigned(signed.isChecked());

							item.setCondition((CardCondition) conditionView
									.getSelectedItem());

							FragmentUtils.addCardItem(item, fragment);
							closeAutoCompleteCursor(cursorAdapter);

						} else {
							TextUtils.showToast(currentDialog.getContext(), R.string.cardNameEmptyToastText);
							return;
						}
					} catch (Exception e) {
						LoggerMTGWishlist.error("Error adding card", e);
					} finally {
						dialog.dismiss();
					}
				}
			});
		} catch (Exception e) {
			LoggerMTGWishlist.error("Error showing addcard", e);
		}
	}


	/**
	 * Shows the filter dialog
	 *
	 * @param isFilterDialog if true it will filter objects of the list, otherwise launches a new Activity
	 * @param fragment
	 */
	public static void showFilterDialog(final TCGMasterFragment fragment, final boolean isFilterDialog) {
		try {
			final Activity activity = fragment.getActivity();
			final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
			// Get the layout inflater
			final LayoutInflater inflater = activity.getLayoutInflater();
			// In filter mode the dialog narrows the current list; in search mode it starts a new
			// search over all cards.
			final TCGWishlistItemArrayAdapter adapter = fragment.getWishlistItemArrayAdapter();
			SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(activity);

			final WishlistCardsDataSource dataSource = WishlistCardsDataSource.getInstance(false);

			AlertDialog.Builder alertDialog =
					builder.setView(inflater.inflate(R.layout.filter_item_dialog, null))
							// Add action buttons
							.setPositiveButton(isFilterDialog ? R.string.filterCards : R.string.menuSearch,
									new AddCardListener());
			if (isFilterDialog) {
				// Only filter mode gets the clear button; the clear handler further down checks
				// for its absence.
				alertDialog = alertDialog.setNeutralButton(R.string.filterClear, new AddCardListener());
			}
			alertDialog =
					alertDialog.setTitle(isFilterDialog ? R.string.filterDialogTitle : R.string.hint_search_card)
							.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.cancel();
								}
							});
			// Create the AlertDialog object and show it
			final AlertDialog dialog = alertDialog.create();

			dialog.show();

			WishlistItemArrayAdapter.FilterHolder filterHolder =
					((WishlistItemArrayAdapter.WishlistItemFilter) adapter.getFilter()).getFilterHolder();

			// Filter mode offers only the sets and artists present in the list's filtered items;
			// search mode offers all of them.
			List<ExpansionSetHolder> listExpansion = isFilterDialog ?
					dataSource.getExpansionFromWishlistItemList(adapter.getFilteredItems()) :
					dataSource.getExpansionSetsList();
			// The "any set" entry is a holder with only a name, inserted at index 0; choosing it
			// puts that holder's expansion code into the filter.
			ExpansionSetHolder anySet = new ExpansionSetHolder();
			anySet.setExpansionName(activity.getString(R.string.filterAnySet));
			listExpansion.add(0, anySet);
			WhiteTextArrayAdapter<ExpansionSetHolder> adapterExp =
					new WhiteTextArrayAdapter<ExpansionSetHolder>(activity,
							android.R.layout.simple_spinner_item, listExpansion);

			final Spinner spinnerExpSet = (Spinner) dialog.findViewById(R.id.filterExpansionSet);
			spinnerExpSet.setAdapter(adapterExp);

			AndroidViewUtils.setWhiteSpinnerAdapters(activity, dialog, R.id.filterColor,
					R.array.colorOptions);
			AndroidViewUtils.setWhiteSpinnerAdapters(activity, dialog, R.id.filterCardType,
					R.array.cardTypeOptions);
			AndroidViewUtils.setWhiteSpinnerAdapters(activity, dialog, R.id.filterRarity,
					R.array.rarityFilterOptions);
			AndroidViewUtils.setWhiteSpinnerAdapters(activity, dialog, R.id.filterLanguage,
					R.array.languageFilterOptions);
			AndroidViewUtils.setWhiteSpinnerAdapters(activity, dialog, R.id.filterCondition,
					R.array.conditionsOptions);
			AndroidViewUtils.setWhiteSpinnerAdapters(activity, dialog, R.id.filterPriceCondition,
					R.array.filterNumberCondition);

			if (filterHolder != null) {
				TCGFragmentUtils.initSpinner(spinnerExpSet, filterHolder.expansionSet);
			}

			List<String> artistList = isFilterDialog
					? dataSource.getArtistSetFromWishlistItemList(adapter.getFilteredItems())
					: dataSource.getAllArtistList();

			// The "any artist" text is inserted at index 0; since the artist filter stores the
			// selected text itself, choosing it stores this localized label.
			artistList.add(0, activity.getString(R.string.filterAnyArtist));

			WhiteTextArrayAdapter<String> artistAdapter =
					new WhiteTextArrayAdapter<String>(
							activity, android.R.layout.simple_spinner_item, artistList);

			Spinner artistView = (Spinner) dialog.findViewById(R.id.filterCardArtist);
			artistView.setAdapter(artistAdapter);

			if (!isFilterDialog) {
				try {
					// Language, condition and price rows are hidden for a search; their spinners
					// still exist and are read when the search is applied.
					dialog.findViewById(R.id.filterLanguage).setVisibility(View.GONE);
					dialog.findViewById(R.id.filterCondition).setVisibility(View.GONE);
					dialog.findViewById(R.id.filterPriceLinearLayout).setVisibility(View.GONE);
				} catch (Exception e) {
					LoggerMTGWishlist.warning("Error hiding filter fields: " + e.getMessage(), e);
				}
			}

			// A previous filter is restored by finding each stored value in a values array and
			// selecting the entry at the same index of the matching options array. If holder.color
			// equals colorValues[2], colorOptions[2] is selected, so every values/options pair
			// must keep the same order and length.
			if (filterHolder != null) {
				// Get the indexes of spinners to initialize with the data
				Spinner colorView = (Spinner) dialog.findViewById(R.id.filterColor);
				List<String> colorList = Arrays.asList(activity.getResources().getStringArray(
						R.array.colorValues));
				int colorPosition = colorList.indexOf(filterHolder.color);
				TCGFragmentUtils.initSpinner(colorView, activity.getResources().getStringArray(
						R.array.colorOptions)[colorPosition]);

				// Get the indexes of spinners to initialize with the data
				Spinner cardTypeView = (Spinner) dialog.findViewById(R.id.filterCardType);
				List<String> cardTypeList = Arrays.asList(activity.getResources().getStringArray(
						R.array.cardTypeValues));
				int cardTypePosition = cardTypeList.indexOf(filterHolder.cardType);
				TCGFragmentUtils.initSpinner(cardTypeView, activity.getResources().getStringArray(
						R.array.cardTypeOptions)[cardTypePosition]);

				// Get the indexes of spinners to initialize with the data
				Spinner languageView = (Spinner) dialog.findViewById(R.id.filterLanguage);
				List<String> languageList = Arrays.asList(activity.getResources().getStringArray(
						R.array.languageValues));
				int languagePosition = languageList.indexOf(filterHolder.language);
				TCGFragmentUtils.initSpinner(languageView, activity.getResources().getStringArray(
						R.array.languageFilterOptions)[languagePosition]);

				// Get the indexes of spinners to initialize with the data
				Spinner rarityView = (Spinner) dialog.findViewById(R.id.filterRarity);
				List<String> rarityList = Arrays.asList(activity.getResources().getStringArray(
						R.array.rarityFilterValues));
				int rarityPosition = rarityList.indexOf(filterHolder.rarity);
				TCGFragmentUtils.initSpinner(rarityView, activity.getResources()
						.getStringArray(R.array.rarityFilterOptions)[rarityPosition]);

				Spinner conditionView = (Spinner) dialog.findViewById(R.id.filterCondition);

				List<String> conditionList = Arrays.asList(activity.getResources().getStringArray(
						R.array.conditionsValues));
				int conditionPosition = conditionList.indexOf(filterHolder.condition);
				TCGFragmentUtils.initSpinner(conditionView, activity.getResources().getStringArray(
						R.array.conditionsOptions)[conditionPosition]);

				// Init price value with the previous filter
				Spinner priceView = (Spinner) dialog.findViewById(R.id.filterPriceCondition);
				String[] priceArray = activity.getResources().getStringArray(R.array.filterNumberCondition);
				List<String> priceList = Arrays.asList(priceArray);
				int pricePosition = priceList.indexOf(filterHolder.priceCondition);
				// The price spinner uses one array for both stored value and label, so its stored
				// value is the shown text.
				TCGFragmentUtils.initSpinner(priceView, priceArray[pricePosition]);
				((TextView) dialog.findViewById(R.id.filterPriceValue))
						.setText(filterHolder.priceValue);
			}

			dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						// Each spinner position is mapped through the same parallel values arrays
						// used for restoring, so the holder stores values, not labels.
						WishlistItemArrayAdapter.FilterHolder holder = new WishlistItemArrayAdapter.FilterHolder();

						AlertDialog currentDialog = dialog;
						Spinner color = (Spinner) currentDialog.findViewById(R.id.filterColor);
						holder.color = activity
								.getResources()
								.getTextArray(R.array.colorValues)[color
								.getSelectedItemPosition()].toString();

						Spinner artist = (Spinner) currentDialog
								.findViewById(R.id.filterCardArtist);
						holder.artist = artist.getSelectedItem().toString();

						Spinner cardType = (Spinner) currentDialog
								.findViewById(R.id.filterCardType);
						holder.cardType = activity.getResources()
								.getTextArray(R.array.cardTypeValues)[cardType
								.getSelectedItemPosition()].toString();

						Spinner expansionSet = (Spinner) currentDialog
								.findViewById(R.id.filterExpansionSet);
						ExpansionSetHolder expansion = (ExpansionSetHolder) expansionSet
								.getSelectedItem();
						holder.expansionSet = expansion.getExpansionCode();

						Spinner condition = (Spinner) currentDialog
								.findViewById(R.id.filterCondition);
						holder.condition = activity.getResources()
								.getTextArray(R.array.conditionsValues)[condition
								.getSelectedItemPosition()].toString();

						Spinner rarity = (Spinner) currentDialog.findViewById(R.id.filterRarity);
						holder.rarity = activity.getResources()
								.getTextArray(R.array.rarityFilterValues)[rarity
								.getSelectedItemPosition()].toString();

						Spinner language = (Spinner) currentDialog
								.findViewById(R.id.filterLanguage);
						holder.language = activity.getResources()
								.getTextArray(R.array.languageValues)[language
								.getSelectedItemPosition()].toString();

						Spinner priceCondition = (Spinner) currentDialog
								.findViewById(R.id.filterPriceCondition);
						holder.priceCondition = activity.getResources()
								.getTextArray(R.array.filterNumberCondition)[priceCondition
								.getSelectedItemPosition()].toString();

						holder.priceValue = ((TextView) currentDialog
								.findViewById(R.id.filterPriceValue)).getText()
								.toString();

						// Outside a master activity a search falls back to filtering the current
						// list. An empty search holder shows a toast and returns, and the finally
						// block still closes the dialog.
						if (isFilterDialog || !(activity instanceof TCGMasterActivity)) {
							((WishlistItemArrayAdapter.WishlistItemFilter) adapter
									.getFilter()).filter(fragment.getFilterContent(), holder);
							adapter.notifyDataSetChanged();

							// Show the filter button based on the preference
							// and the list value
							final SharedPreferences sharedPref = PreferenceManager
									.getDefaultSharedPreferences(activity);
							boolean isFilterButtonShown = sharedPref.getBoolean(
									activity.getString(R.string.key_preference_show_filter_button),
									activity.getResources().getBoolean(R.bool.default_preference_show_filter_button));
							TCGFragmentUtils.setFilterVisibility(isFilterButtonShown, adapter.isFiltered(), fragment.getView());
						} else {
							if (holder.isEmpty()) {
								TextUtils.showToast(activity, R.string.searchCriteriaSelection);
								return;
							}
							ActivityUtils.openSearchList((TCGMasterActivity) activity, holder);
						}
					} catch (Exception e) {
						LoggerMTGWishlist.error("Error showing filter", e);
					} finally {
						dialog.dismiss();
					}
				}
			});

			// getButton returns null for the neutral button in search mode, where no clear button
			// was added.
			final Button clearButton = dialog.getButton(DialogInterface.BUTTON_NEUTRAL);
			if (clearButton != null) {
				clearButton.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						((WishlistItemArrayAdapter.WishlistItemFilter) adapter
								.getFilter()).clearFilter();
						adapter.notifyDataSetChanged();

						// Show the filter button based on the preference and
						// the list value
						final SharedPreferences sharedPref = PreferenceManager
								.getDefaultSharedPreferences(activity);
						boolean isFilterButtonShown = sharedPref.getBoolean(
								activity.getString(R.string.key_preference_show_filter_button),
								activity.getResources().getBoolean(R.bool.default_preference_show_filter_button));
						TCGFragmentUtils.setFilterVisibility(isFilterButtonShown, adapter.isFiltered(), fragment.getView());
						dialog.dismiss();
					}
				});
			}

		} catch (Exception e) {
			LoggerMTGWishlist.error(e);
		}
	}

	public static void removeCardItemAction(List<TCGWishlistItem> wishlistItems,
											TCGMasterFragment fragment) {
		TCGWishlistItemArrayAdapter adapter = fragment
				.getWishlistItemArrayAdapter();

		// Each item is deleted from the database even if the adapter is missing; without an
		// adapter no list row is removed and no toast is shown. The list is sorted once at the
		// end.
		for (TCGWishlistItem selectedItem : wishlistItems) {
			removeCardItem(selectedItem, fragment);

			if (adapter != null) {
				adapter.remove(selectedItem);
				TextUtils.showToast(fragment.getActivity(),
						fragment.getActivity().getString(R.string.dialogDeleteConfirmation, selectedItem.getCardName()));
			}
		}

		if (adapter != null) {
			adapter.sort();
		}
	}

	/**
	 * Removes a card item from the database
	 *
	 * @param wishlistItem
	 * @param fragment
	 */
	public static void removeCardItem(TCGWishlistItem wishlistItem, TCGMasterFragment fragment) {
		if (fragment == null) {
			return;
		}

		try {
			// The item's image file is deleted before the database row, and its cache entry is
			// evicted afterwards; any failure shows an error toast naming the card.
			fragment.getActivity().deleteFile(wishlistItem.getImgPath());
			WishlistCardsDataSource dataSource = WishlistCardsDataSource
					.getInstance(false);
			dataSource.deleteWishlistItem(wishlistItem);
			BitmapCache cache = fragment.getMemoryCache();
			if (cache != null) {
				cache.remove(wishlistItem.getImgPath());
			}
			GoogleAnalyticsTCGUtils.trackRemoveCard(fragment.getActivity(), wishlistItem.getCardName());
		} catch (Exception e) {
			TextUtils.showToast(fragment.getActivity(),
					fragment.getActivity().getString(R.string.error_delete_card, wishlistItem.getCardName()));
			LoggerMTGWishlist.error(e);
		}
	}

	/**
	 * Moves the given cards to the specified row
	 *
	 * @param wishlistItems
	 * @param fragment
	 * @param wishlistRowId
	 */
	public static void moveCardItemAction(List<TCGWishlistItem> wishlistItems, TCGMasterFragment fragment, WishlistRow wishlistRowId) {
		TCGWishlistItemArrayAdapter adapter = fragment
				.getWishlistItemArrayAdapter();

		// Items are moved as one database batch first and then dropped from the current list,
		// since they now belong to another row; one toast is shown when at least one row was
		// removed.
		moveCardItem(wishlistItems, fragment, wishlistRowId);

		int counter = 0;
		for (TCGWishlistItem selectedItem : wishlistItems) {
			if (adapter != null) {
				adapter.remove(selectedItem);
				counter++;
			}
		}
		if (counter > 0) {
			TextUtils.showToast(fragment.getActivity(),
					fragment.getActivity().getString(R.string.dialogMoveConfirmation));
		}

		if (adapter != null) {
			adapter.sort();
		}
	}

	/**
	 * Moves the given cards to the specified row
	 *
	 * @param wishlistItems
	 * @param fragment
	 * @param wishlistRowId
	 */
	public static void moveCardItem(List<TCGWishlistItem> wishlistItems, TCGMasterFragment fragment, WishlistRow wishlistRowId) {
		if (fragment == null) {
			return;
		}

		try {
			WishlistCardsDataSource dataSource = WishlistCardsDataSource.getInstance(false);
			dataSource.moveWishlistItems(wishlistItems, wishlistRowId);

			//Refresh memory cache
			for (TCGWishlistItem tcgWishlistItem : wishlistItems) {
				// Each moved item's cached bitmap is evicted and the move is tracked per card
				// name.
				BitmapCache cache = fragment.getMemoryCache();
				if (cache != null) {
					cache.remove(tcgWishlistItem.getImgPath());
				}
				GoogleAnalyticsTCGUtils.trackMoveCards(fragment.getActivity(), tcgWishlistItem.getCardName());
			}
		} catch (Exception e) {
			UtilsLogger.error(TAG, e);
		}
	}

	/**
	 * Copies the given card to the specified row
	 *
	 * @param wishlistItems
	 * @param fragment
	 * @param wishlistRowId
	 */
	public static void copyCardItemAction(List<TCGWishlistItem> wishlistItems, TCGMasterFragment fragment, WishlistRow wishlistRowId) {
		// Copied items stay in the current list, so the adapter is left untouched; the toast
		// depends only on the list being non-empty.
		copyCardItem(wishlistItems, fragment, wishlistRowId);

		if (wishlistItems.size() > 0) {
			TextUtils.showToast(fragment.getActivity(),
					fragment.getActivity().getString(R.string.dialogCopyConfirmation));
		}
	}

	/**
	 * Copies the given card to the specified row
	 *
	 * @param wishlistItems
	 * @param fragment
	 * @param wishlistRowId
	 */
	public static void copyCardItem(List<TCGWishlistItem> wishlistItems, TCGMasterFragment fragment, WishlistRow wishlistRowId) {
		if (fragment == null) {
			return;
		}

		try {
			WishlistCardsDataSource dataSource = WishlistCardsDataSource.getInstance(false);
			dataSource.copyWishlistItems(wishlistItems, wishlistRowId);

			// Cache entries are evicted for copied items too, and each copy is tracked.
			for (TCGWishlistItem tcgWishlistItem : wishlistItems) {
				BitmapCache cache = fragment.getMemoryCache();
				if (cache != null) {
					cache.remove(tcgWishlistItem.getImgPath());
				}
				GoogleAnalyticsTCGUtils.trackCopyCards(fragment.getActivity(), tcgWishlistItem.getCardName());
			}
		} catch (Exception e) {
			UtilsLogger.error(TAG, e);
		}
	}

	public static void refreshCardFromDataSource(TCGWishlistItem wishlistItem) {
		WishlistCardsDataSource dataSource = WishlistCardsDataSource.getInstance(false);
		if (dataSource != null) {
			if (wishlistItem instanceof WishlistItem) {
				WishlistItem item = (WishlistItem) wishlistItem;
				// The stored row is reloaded by id and its editable fields are copied onto the
				// existing instance, so adapters that hold this object show the stored values
				// without swapping objects. Non-MTG items and a missing data source are ignored.
				WishlistItem tempItem = dataSource.getWishlistItem(item.getId());
				item.setExpansion(tempItem.getExpansion());
				item.setRarity(tempItem.getRarity());
				item.setCondition(tempItem.getCondition());
				item.setLanguage(tempItem.getLanguage());
				item.setValue(tempItem.getValue());
				item.setFoil(tempItem.isFoil());
				item.setAltered(tempItem.isAltered());
				item.setSigned(tempItem.isSigned());
				item.setQty(tempItem.getQty());
				item.setNotes(tempItem.getNotes());
			}
		}
	}

	public static void refreshItemFromDataSource(long id, TCGMasterFragment wishlist) {
		// Only an item already in the master list is refreshed; an unknown id just logs.
		TCGWishlistItem tcgWishlistItem = TCGFragmentUtils.findWishlistItemById(id, wishlist);
		LoggerMTGWishlist.debug("refreshItemFromDataSource: " + id + " null: " + Boolean.toString(tcgWishlistItem == null));
		if (tcgWishlistItem != null) {
			LoggerMTGWishlist.debug("refreshItemFromDataSource: " + id + " lang: " +
					((WishlistItem) tcgWishlistItem).getLanguage().name());
			FragmentUtils.refreshCardFromDataSource(tcgWishlistItem);
		}
	}

	/**
	 * Refreshes the list of cards
	 *
	 * @param fragment
	 */
	public static void refreshCards(TCGMasterFragment fragment) {
		try {
			MTGURLHelper.AllGetterAsyncTask refreshActivity = (MTGURLHelper.AllGetterAsyncTask) fragment.getRefreshActivity();
			// Cancelling re-enables the refresh control; the new task below replaces it on the
			// fragment.
			if (refreshActivity != null && !refreshActivity.isCancelled()) {
				refreshActivity.cancel(true);
				((TCGMasterActivity) fragment.getActivity()).setRefreshEnabled(true);
			}

			refreshActivity = new MTGURLHelper.AllGetterAsyncTask(fragment.getActivity());
			fragment.setRefreshActivity(refreshActivity);

			// Only the adapter's filtered items, the ones currently listed, are refreshed. toArray
			// into a WishlistItem[] needs every filtered item to be a WishlistItem; otherwise the
			// ArrayStoreException is caught and logged.
			List<TCGWishlistItem> filteredItems = fragment.getWishlistItemArrayAdapter()
					.getFilteredItems();
			refreshActivity.execute(
					(TCGWishlistItem[]) filteredItems.toArray(new WishlistItem[filteredItems.size()]));
		} catch (Exception e) {
			LoggerMTGWishlist.error("Error refreshing", e);
		}
	}

	/**
	 * Share list
	 *
	 * @param fragment
	 */
	public static void shareWishlist(TCGMasterFragment fragment) {
		try {
			final TCGMasterDetailActivity activity = fragment.getMasterDetailActivity();
			CardDialogBuilder.getShareDialog(activity).show();
		} catch (Exception e) {
			LoggerMTGWishlist.error("Error creating share list", e);
		}
	}

	/**
	 * On resume method
	 *
	 * @param fragment
	 */
	public static void masterOnResume(final TCGMasterFragment fragment) {
		try {
			final WishlistCardsDataSource dataSource = WishlistCardsDataSource.getInstance(false);
			// The refresh control is synced first; initMaster is retried only while the list is
			// not initialized and the database is not being created.
			setRefreshButtonState(fragment);

			if (!fragment.isInitPerformed() && !dataSource.isCreating()) {
				try {
					initMaster(fragment);
				} catch (Exception e) {
					fragment.setInitPerformed(false);
					LoggerMTGWishlist.warning("Error while initializing, maybe db is not created", e);
				}
			}
		} catch (Exception e) {
			LoggerMTGWishlist.error("Error resume init", e);
		}
	}

	/**
	 * When an item is clicked
	 *
	 * @param l
	 * @param v
	 * @param position
	 * @param id
	 * @param fragment
	 */
	public static void masterOnListItemClick(ListView l, View v, int position, long id, TCGMasterFragment fragment) {
		// The position goes straight to the adapter without any header offset; only the item id is
		// passed, as a string, with null name and expansion.
		fragment.getCallbacks().onItemSelected(Long.toString(fragment
				.getWishlistItemArrayAdapter().getItem(position).getId()), null, null
		);
	}

	/**
	 * Fragment on destroy view method
	 *
	 * @param fragment
	 */
	public static void fragmentOnDestroyView(TCGMasterDetailFragment fragment) {
		final View view = fragment.getView();
		try {
			// Only master fragments have a search box and list adapter to release; detail
			// fragments do nothing here.
			if (fragment instanceof TCGMasterFragment) {
				final TCGMasterFragment masterFragment = (TCGMasterFragment) fragment;
				EditText editText = (EditText) view.findViewById(R.id.search_box);
				editText.removeTextChangedListener(masterFragment.getTextWatcher());

				closeAutoCompleteCursor(editText);

				TCGWishlistItemArrayAdapter adapter = masterFragment.getWishlistItemArrayAdapter();
				if (adapter != null) {
					adapter.onDestroy();
				}
			}
		} catch (Exception e) {
			LoggerMTGWishlist.warning("Error fragmentOnDestroyView", e);
		}
	}

	/**
	 * Opens the database and initializes the master list once the activity is created
	 *
	 * @param fragment
	 * @param savedInstanceState
	 */
	public static void masterOnActivityCreated(final TCGMasterFragment fragment, Bundle savedInstanceState) {
		// HTTP connection settings are applied before the database is opened and before any price
		// task can run.
		URLUtils.disableConnectionReuseIfNecessary();
		final Activity activity = fragment.getActivity();
		URLUtils.enableHttpResponseCache(activity);
		WishlistCardsDataSource dataSource = null;
		try {
			dataSource = WishlistCardsDataSource.getInstance(activity, true);
			// Tapping the empty-list view opens the add card dialog.
			activity.findViewById(android.R.id.empty).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					FragmentUtils.showAddCardDialog(fragment);
				}
			});
		} catch (Exception e) {
			LoggerMTGWishlist.error("Error opening ds", e);
			TextUtils.showToast(activity, activity.getString(R.string.error_open_database));
		}

		// The list is built only when the database opened and is not still being created;
		// otherwise a later start or resume call builds it.
		if (!fragment.isInitPerformed() && dataSource != null && !dataSource.isCreating()) {
			try {
				initMaster(fragment);
			} catch (Exception e) {
				fragment.setInitPerformed(false);
				LoggerMTGWishlist.warning("Error while initializing, maybe db is not created 2", e);
			}
		}
	}

	/**
	 * Removes all the cards of the current row
	 *
	 * @param fragment
	 */
	public static void removeAllCards(TCGMasterFragment fragment) {
		TCGWishlistItemArrayAdapter adapter = fragment.getWishlistItemArrayAdapter();
		final Activity activity = fragment.getActivity();
		try {
			// Pictures are removed first, then every row of the current wishlist row, whose id
			// comes from the KEY_WISHLIST_ROW preference with the default table id as fallback.
			ImageUtils.deleteAllPicturesByTableId();
			WishlistCardsDataSource.getInstance(false)
					.deleteWishlistItemsByTableId(PreferenceUtils.getPreferenceLong(activity, "KEY_WISHLIST_ROW", WishlistTable.DEFAULT_WISHLIST_ID));
			adapter.clear();
			adapter.notifyDataSetChanged();
			TextUtils.showToast(activity, activity.getString(R.string.dialogDeleteAllConfirmation));
		} catch (Exception e) {
			LoggerMTGWishlist.error(e);
			TextUtils.showToast(activity, activity.getString(R.string.error_delete_all));
		}
	}

	public static void masterOnStart(TCGMasterFragment fragment) {
		// Unlike the resume and activity-created paths, this one checks whether the database
		// helper is running rather than whether the database is being created.
		if (!fragment.isInitPerformed() && !WishlistCardsDataSource.isDBHelperRunning()) {
			try {
				initMaster(fragment);
			} catch (Exception e) {
				fragment.setInitPerformed(false);
				LoggerMTGWishlist.warning("Error while initializing, maybe db is not created", e);
			}
		}
	}

	/**
	 * Dialog close hook with autocomplete.
	 *
	 * @param object Object to close
	 */
	private static void closeAutoCompleteCursor(Object object) {
		Cursor cursor = null;

		// Takes the Object returned by setAutoCompleteFilter and pulls the cursor from either
		// adapter type. Any other object leaves the cursor null, and the close in finally runs
		// with whatever was obtained.
		if (object != null) {
			try {
				if (object instanceof AutoCompleteCardCursorAdapterCompat) {
					cursor = ((AutoCompleteCardCursorAdapterCompat) object).getCursor();
				} else if (object instanceof AutoCompleteCardCursorAdapter) {
					cursor = ((AutoCompleteCardCursorAdapter) object).getCursor();
				}
			} catch (Exception e) {
				LoggerMTGWishlist.error("Error closing cursor", e);
			} finally {
				IOUtils.closeSilently(cursor);
			}
		}
	}

	/**
	 * Stops the refresh activity
	 */
	public static void cancelRefreshActivity(TCGMasterDetailFragment fragment) {
		try {
			// Cancels with interruption only a task that has not been cancelled yet; errors are
			// logged as warnings.
			final MTGURLHelper.AllGetterAsyncTask refreshAsync = (MTGURLHelper.AllGetterAsyncTask) fragment.getRefreshActivity();
			if (refreshAsync != null && !refreshAsync.isCancelled()) {
				refreshAsync.cancel(true);
			}
		} catch (Exception e) {
			LoggerMTGWishlist.warning("Error cancelling refresh task: "
					+ e.getMessage(), e);
		}
	}

	public static void detailOnStart(TCGDetailFragment fragment) {
	}

	public static View getSearchView(View view) {
		try {
			// Returns null when the view lookup throws.
			return view.findViewById(R.id.listview_linear_layout_search);
		} catch (Exception e) {
			LoggerMTGWishlist.error("Error setting visibility", e);
		}
		return null;
	}

	/**
	 * Gets th filter edit text content
	 *
	 * @param fragment
	 * @return the filter text
	 */
	public static String getFilterContent(TCGMasterFragment fragment) {
		// An empty string is returned when the view or search box is missing, because the
		// exception is caught.
		String searchText = "";
		try {
			EditText text = (EditText) fragment.getView().findViewById(R.id.search_box);
			searchText = text.getText().toString();
		} catch (Exception e) {
			LoggerMTGWishlist.warning(e);
		}
		return searchText;
	}

	/**
	 * Shows the checkout dialog, it is not possible for the free version
	 *
	 * @param fragment
	 */
	public static void checkOut(TCGMasterDetailFragment fragment) {
		CardDialogBuilder.getCheckOutDialog(fragment).show();
	}

	public static void masterOnSaveInstanceState(TCGMasterFragment fragment, Bundle outState) {
		int activatedPosition = fragment.getActivatedPosition();
		// Only a real activated position is saved under "activated_position"; INVALID_POSITION is
		// not written.
		if (activatedPosition != ListView.INVALID_POSITION) {
			outState.putInt("activated_position", activatedPosition);
		}
	}

	public static void onAttach(TCGMasterFragment fragment, Activity activity) {
		// The hosting activity must implement Callbacks; masterOnDetach later swaps in the dummy
		// callbacks, so calls after detaching no longer reach the activity.
		if (!(activity instanceof Callbacks)) {
			throw new IllegalStateException("Activity must implement fragment's callbacks.");
		}
		fragment.setCallbacks((Callbacks) activity);
	}

	public static void setActivateOnItemClick(ListView listView, boolean activateOnItemClick) {
		if (listView != null) {
			// Single choice keeps the clicked row activated, as for a side-by-side detail;
			// otherwise no row stays checked.
			listView.setChoiceMode(activateOnItemClick ? ListView.CHOICE_MODE_SINGLE : ListView.CHOICE_MODE_NONE);
		}
	}

	public static void masterOnDetach(TCGMasterFragment fragment) {
		fragment.setCallbacks(TCGMasterFragment.sDummyCallbacks);
	}

	/**
	 * Updates the values of every store on the detail view
	 *
	 * @param view
	 * @param wishlistItem
	 * @param fragment
	 */
	public static void actualWishlistViewAllStores(View view, TCGWishlistItem wishlistItem, TCGDetailFragment fragment) {
		// Each store is updated separately, so a failing store is logged and the others are still
		// filled.
		for (StoreMode storeMode : StoreMode.values()) {
			try {
				updateActualWishlistView(view, (WishlistItem) wishlistItem, fragment, storeMode);
			} catch (Exception e) {
				LoggerMTGWishlist.warning("Error updating store " + storeMode.getLabel(), e);
			}
		}
	}

	public static void updateActualWishlistView(View view, WishlistItem wishlistItem, TCGDetailFragment fragment,
			StoreMode storeMode) {
		try {
			// Stores that are not displayed are skipped, so their rows keep their earlier content.
			if (!storeMode.isDisplayed()) {
				LoggerMTGWishlist.debug("Store not displayed " + storeMode.getLabel());
				return;
			}
			storeMode.updateActualWishlistView(view, wishlistItem);
		} catch (Exception e) {
			LoggerMTGWishlist.warning("Error setting value " + storeMode.getLabel(), e);
		}
	}

	/**
	 * Loads the item, card holder or card name given in the fragment's arguments
	 *
	 * @param fragment
	 * @param savedInstanceState
	 */
	public static void detailOnCreate(TCGDetailFragment fragment, Bundle savedInstanceState) {
		if (fragment.getArguments() == null) {
			return;
		}

		// Load the content specified by the arguments.
		if (fragment.getArguments().containsKey(WishlistItem.class.getName())) {
			Long id = fragment.getArguments().getLong(WishlistItem.class.getName());
			if (id != null && id >= 0) {
				fragment.setItemId(id);
			}
		} else if (fragment.getArguments().containsKey("CARD_HOLDER_ID")) {
			fragment.setCardHolderId(fragment.getArguments().getLong("CARD_HOLDER_ID"), false);
		} else if (fragment.getArguments().containsKey("CARD_NAME")) {
			String cardExpansionSet = null;
			if (fragment.getArguments().containsKey("CARD_EXPANSION_SET")) {
				cardExpansionSet = fragment.getArguments().getString("CARD_EXPANSION_SET");
			}

			fragment.setCardName(fragment.getArguments().getString("CARD_NAME"), cardExpansionSet, false);
		}
	}

	/**
	 * Shows a confirmation dialog to delete all cards from database
	 */
	public static void showRemoveAllDialog(TCGMasterFragment fragment) {
		TCGCardDialogBuilder.getRemoveAllCardsDialog(fragment).show();
	}

	/**
	 * Removes the selected items from the database
	 *
	 * @param wishlistIds
	 * @param fragment
	 * @throws NullActivityException
	 */
	public static void showRemoveCardDialog(TCGMasterFragment fragment, List<TCGWishlistItem> wishlistIds) throws NullActivityException {
		TCGCardDialogBuilder.getRemoveCardDialog(wishlistIds, fragment).show();
	}

	public static void showMoveCardDialog(TCGMasterFragment fragment, List<TCGWishlistItem> wishlistIds) throws NullActivityException {
		CardDialogBuilder.getMoveCardDialog(wishlistIds, fragment).show();
	}

	public static void showCopyCardDialog(TCGMasterFragment fragment, List<TCGWishlistItem> wishlistIds) throws NullActivityException {
		CardDialogBuilder.getCopyCardDialog(wishlistIds, fragment).show();
	}

	/**
	 * Sets the actual activated position based on an externally given position
	 *
	 * @param listView
	 * @param fragment
	 * @param position the clicked position which must be handled by the adapter
	 */
	public static void setActivatedPositionList(ListView listView, TCGMasterFragment fragment, int position) {
		LoggerMTGWishlist.debug("setActivatedPositionList: " + position);
		// For INVALID_POSITION the previously activated row is unchecked first. The stored
		// position is shifted by the header count: position 3 with one header is stored as 4.
		if (position == ListView.INVALID_POSITION) {
			listView.setItemChecked(fragment.getActivatedPosition(), false);
		}
		fragment.setActivatedPosition(position + listView.getHeaderViewsCount());
	}

	/**
	 * Gets the memory's cache size
	 *
	 * @param fragment
	 * @return
	 */
	public static int getCacheSize(TCGMasterFragment fragment) {
		// The memory class is in megabytes; converting to bytes and dividing by 8 gives one eighth
		// of it, for example 64 MB gives 8,388,608 bytes.
		return ((ActivityManager) fragment.getActivity().getSystemService(Context.ACTIVITY_SERVICE))
				.getMemoryClass() * 1024 * 1024 / 8;
	}

	/**
	 * Creates the detail fragment that must be used by the
	 * application, depending on api level
	 *
	 * @return
	 */
	public static TCGDetailFragment createDetailFragment() {
		TCGDetailFragment detailFragment;
		// Framework fragments are used when available, otherwise the support-library detail
		// fragment.
		if (CompatibilityUtils.isFragmentAvailable()) {
			detailFragment = new WishlistFragmentDetail();
		} else {
			detailFragment = new WishlistFragmentDetailSupport();
		}
		return detailFragment;
	}

	public static void masterOnConfigurationChanged(TCGMasterFragment fragment, ListView listView) {
		try {
			TCGFragmentUtils.refreshListHeader(fragment, listView);
			// The header is always refreshed; the adapter is re-notified only on the
			// support-fragment path.
			if (!CompatibilityUtils.isFragmentAvailable()) {
				fragment.getWishlistItemArrayAdapter().notifyDataSetChanged();
			}
		} catch (Exception e) {
			LoggerMTGWishlist.error("Error onConfigChanged", e);
		}
	}

	/**
	 * Refresh basic information inside the footer of the listview fragment
	 *
	 * @param fragment
	 * @param listView
	 */
	public static void refreshFooter(TCGMasterFragment fragment, ListView listView) {
		try {
			final Activity activity = fragment.getActivity();

			//Check if footers are active
			final SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(activity);
			// Nothing is recounted when footers are turned off.
			if (!sharedPref.getBoolean(
					activity.getString(R.string.key_preference_show_list_footer),
					activity.getResources().getBoolean(R.bool.default_preference_show_list_footer))) {
				return;
			}

			// Check total storage value
			int count;
			TCGWishlistItemArrayAdapter adapter = fragment.getWishlistItemArrayAdapter();
			final String preferenceToSort = sharedPref.getString(
					activity.getString(R.string.key_preference_store_to_sort),
					activity.getString(R.string.default_preference_store_to_sort));

			final StoreMode storeMode = StoreMode.getByLabel(preferenceToSort);
			CountList countList = new CountList(storeMode);
			// After the loop, count equals the adapter's item count, and that count is the row
			// total shown in the footer.
			for (count = 0; count < adapter.getCount(); count++) {
				countList.addCard(adapter.getItem(count));
			}

			TextView totalCardsFooter = (TextView) listView.findViewById(R.id.rowTotalCardsFooter);
			// The text is updated only when a footer view exists in the list.
			if (totalCardsFooter != null) {
				int totalCards = countList.getTotalCards();
				if (!MTGWishlist.isFreeMode() && TCGWishlistPreferenceUtils.isTotalValueFooter(MTGWishlist.getAppContext())) {
					totalCardsFooter.setText(activity.getString(
							R.string.label_footer_total_cards_pro,
							count, totalCards, countList.getTotalPriceWithCurrency()));
				} else {
					totalCardsFooter.setText(activity.getString(
							R.string.label_footer_total_cards, count, totalCards));
				}
			}

		} catch (Exception e) {
			LoggerMTGWishlist.error("Error refreshing footer", e);
		}
	}

	public static List<TCGWishlistItem> getItems(TCGDetailFragment fragment) {
		List<TCGWishlistItem> wishlistItems = new ArrayList<TCGWishlistItem>();
		// The detail screen yields a list with zero or one item.
		TCGWishlistItem wishlistItem = fragment.getItem();

		if (wishlistItem != null) {
			wishlistItems.add(wishlistItem);
		}
		return wishlistItems;
	}

	public static ArrayList<TCGWishlistItem> getItems(TCGMasterFragment fragment) {
		// The list screen yields the adapter's filtered items, the ones currently shown.
		return fragment.getWishlistItemArrayAdapter().getFilteredItems();
	}

	/**
	 * Sets autocomplete filter data
	 *
	 * @param cardName the autocomplete view
	 * @param activity parent activity
	 */
	protected static Object setAutoCompleteFilter(final AutoCompleteTextView cardName, Activity activity) {
		final Object cursorAdapter;

		BaseAdapter adapterCompat;
		// The adapter class depends on whether the newer cursor adapter constructor is available;
		// it starts without a cursor.
		if (CompatibilityUtils.isNewCursorAdapterConstructorAvailable()) {
			adapterCompat = new AutoCompleteCardCursorAdapter(activity, null);
		} else {
			adapterCompat = new AutoCompleteCardCursorAdapterCompat(activity, null);
		}

		cursorAdapter = adapterCompat;

		if (CompatibilityUtils.isNewCursorAdapterConstructorAvailable()
				&& adapterCompat instanceof AutoCompleteCardCursorAdapter) {
			cardName.setAdapter((AutoCompleteCardCursorAdapter) adapterCompat);
		} else if (adapterCompat instanceof AutoCompleteCardCursorAdapterCompat) {
			cardName.setAdapter((AutoCompleteCardCursorAdapterCompat) adapterCompat);
		}

		cardName.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (view != null && cardName != null) {
					// The chosen row's tag is stored on the text view; the add dialog and the
					// search button prefer this tag over the typed text.
					cardName.setTag(view.findViewById(R.id.list_item).getTag());
				}
			}
		});
		// The adapter is returned as a plain Object, so callers can pass it to
		// closeAutoCompleteCursor whichever adapter type was created.
		return cursorAdapter;
	}

	/**
	 * Class that holds all the counts
	 */
	static class CountList {
		/**
		 * Sum of quantities of every added item, including items without a price.
		 */
		private int totalCards;
		/**
		 * Sum of price times quantity, counting only positive prices.
		 */
		private double totalPrice;
		/**
		 * Store whose preferred value prices each item; set once in the constructor.
		 */
		private TCGStoreMode storeMode;

		public CountList(TCGStoreMode storeMode) {
			totalCards = 0;
			totalPrice = 0;
			this.storeMode = storeMode;
		}

		public void addCard(TCGWishlistItem object) {
			if (object != null) {
				// Quantity always counts. The price comes from the store's preferred value under
				// the lowest-prices preference, and only a positive price is added: quantity 2 at
				// 1.25 adds 2 cards and 2.50, while quantity 2 at 0 adds only the 2 cards.
				totalCards += object.getQty();

				double price = storeMode.getPreferredValue(object,
						TCGWishlistPreferenceUtils.isLowestPrices(MTGWishlist.getAppContext()));
				if (price > 0) {
					totalPrice = totalPrice + (price * object.getQty());
				}
			}
		}

		public int getTotalCards() {
			return totalCards;
		}

		public double getTotalPrice() {
			return totalPrice;
		}

		public String getTotalPriceWithCurrency() {
			// Formatting needs a StoreMode, so the store given to the constructor must be a
			// StoreMode, as both callers in this class pass.
			return FormatTypeUtils.getValueWithCurrency(totalPrice, (StoreMode) storeMode);
		}
	}

}
