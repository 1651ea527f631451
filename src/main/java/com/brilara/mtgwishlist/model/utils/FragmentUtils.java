/*
 * Static helpers drive a card detail screen and a card list screen, for both framework and
 * support-library fragments, which reach them through the TCGDetailFragment and TCGMasterFragment
 * interfaces. On the detail side, arguments or intent extras pick a stored item, a card holder or
 * a bare card name; initDetailFromData builds the WishlistItem, initDetailViewValues fills the
 * inflated view, and setAllData starts an MTGURLHelper.AllGetterAsyncTask whose per-store prices
 * are drawn through updateActualWishlistView. Edits travel back from the view through
 * updateActualWishlistItemFromView into WishlistCardsDataSource. On the list side, initMaster
 * chooses the rows, adds header and footer and wires clicks, while the add, filter, remove, move
 * and copy helpers keep the database, the fragment's bitmap cache and the list adapter in step.
 * State lives on the fragments (current item, refresh task, adapter, init flag), and the refresh
 * helpers cancel the task stored there before storing a new one.
 */
package com.brilara.mtgwishlist.model.utils;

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
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import com.google.gson.Gson;
import com.brilara.mtgwishlist.DetailFragmentActivity;
import com.brilara.mtgwishlist.MTGWishlist;
import com.brilara.mtgwishlist.R;
import com.brilara.mtgwishlist.WishlistFragmentDetail;
import com.brilara.mtgwishlist.WishlistFragmentDetailSupport;
import com.brilara.mtgwishlist.WishlistFragmentListMaster;
import com.brilara.mtgwishlist.WishlistFragmentListMasterSupport;
import com.brilara.mtgwishlist.dialog.CardDialogBuilder;
import com.brilara.mtgwishlist.listener.AmazonSearchOnClickListener;
import com.brilara.mtgwishlist.listener.DrawerItemClickListener;
import com.brilara.mtgwishlist.listener.OnDetailItemSelected;
import com.brilara.mtgwishlist.listener.OpenURLOnClickListener;
import com.brilara.mtgwishlist.model.CardCondition;
import com.brilara.mtgwishlist.model.CardHolder;
import com.brilara.mtgwishlist.model.ExpansionSetHolder;
import com.brilara.mtgwishlist.model.Language;
import com.brilara.mtgwishlist.model.Rarity;
import com.brilara.mtgwishlist.model.StoreMode;
import com.brilara.mtgwishlist.model.WishlistItem;
import com.brilara.mtgwishlist.model.sql.WishlistCardsDataSource;
import com.brilara.mtgwishlist.model.utils.async.BlackBorderInitExpansionSetsAsyncTask;
import com.brilara.mtgwishlist.model.utils.async.BlackBorderSetProductIdAsyncTask;
import com.brilara.mtgwishlist.model.utils.async.CardEnglishNameFinder;
import com.brilara.mtgwishlist.model.utils.log.LoggerMTGWishlist;
import com.brilara.mtgwishlist.model.utils.stores.AdventuresOn;
import com.brilara.mtgwishlist.model.utils.stores.BlackBorder;
import com.brilara.mtgwishlist.model.utils.stores.CardPlaceRu;
import com.brilara.mtgwishlist.model.utils.stores.CardShark;
import com.brilara.mtgwishlist.model.utils.stores.DeckTutor;
import com.brilara.mtgwishlist.model.utils.stores.TCGPlayer;
import com.brilara.mtgwishlist.view.AutoCompleteCardCursorAdapter;
import com.brilara.mtgwishlist.view.AutoCompleteCardCursorAdapterCompat;
import com.brilara.mtgwishlist.view.WishlistItemArrayAdapter;
import com.brilara.tcgutils.exception.NullActivityException;
import com.brilara.tcgutils.exception.TCGWishlistException;
import com.brilara.tcgutils.listener.AddCardListener;
import com.brilara.tcgutils.listener.EnlargeImageOnClickListener;
import com.brilara.tcgutils.listener.TitleOnLongClickListener;
import com.brilara.tcgutils.mkm.utils.TCGWishlistPreferenceUtils;
import com.brilara.tcgutils.model.CardStore;
import com.brilara.tcgutils.model.TCGCardHolder;
import com.brilara.tcgutils.model.TCGCurrency;
import com.brilara.tcgutils.model.TCGWishlistItem;
import com.brilara.tcgutils.model.WishlistRow;
import com.brilara.tcgutils.model.utils.GoogleAnalyticsTCGUtils;
import com.brilara.tcgutils.model.utils.TCGCardDialogBuilder;
import com.brilara.tcgutils.model.utils.TCGDateUtils;
import com.brilara.tcgutils.model.utils.TCGFragmentUtils;
import com.brilara.tcgutils.model.utils.TCGImageUtils;
import com.brilara.tcgutils.stores.link.Amazon;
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
import com.brilara.utils.ui.InternationalizedEnumSpinnerArrayAdapter;
import com.brilara.utils.ui.ScreenUtils;

import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Utils for the master and detail fragments
 */
public class FragmentUtils {

	/**
	 * Tag passed to the UtilsLogger calls; the LoggerMTGWishlist calls elsewhere take no tag.
	 */
	protected static final String TAG = FragmentUtils.class.getName();
	
	/**
	 * Throwing from the private constructor stops even reflective instantiation, so the class is
	 * used only through its static methods.
	 */
	private FragmentUtils() {
        throw new AssertionError("private constructor");
    }
	
    /**
	 * updates the UI with new Price values retrieved asynchronously
	 * 
	 * @param v       view containing the BB price fields
	 * @param card    card from which to take the price values
	 */
    public static void updateActualWishlistViewBB(final View v, final WishlistItem card) {
        
    	// The normal BB price is written whatever its value, while the foil price goes through
    	// setViewVisibilityBasedOnValue, which hides the whole foil row when that price is not
    	// positive.
    	final TextView tvBBPriceValue = (TextView) v.findViewById(R.id.detail_bbpriceTitle);
    	tvBBPriceValue.setText(FormatTypeUtils.getValueWithCurrency(card.getBbPrice(), StoreMode.BB));
    	
    	final TextView tvBBFoilPriceValue = (TextView) v.findViewById(R.id.detail_bbpriceFoilTitle);
    	final View tvBBFoilPriceLabel = v.findViewById(R.id.detail_bbpriceFoilRow);
    	setViewVisibilityBasedOnValue(tvBBFoilPriceValue, tvBBFoilPriceLabel, card.getBbFoilPrice(), StoreMode.BB);
   }
    
    /**
     * updates the UI with new Price values retrieved asynchronously
     * 
     * @param v       view containing the CHF price fields
     * @param card    card from which to take the price values
     */
    public static void updateActualWishlistViewCHF(final View v, final WishlistItem card) {
    	
    	// One try covers the whole CHF update, so a missing view or a null field on the card ends
    	// it with a warning instead of propagating into updateActualWishlistView and the loop over
    	// all stores.
    	try {
	    	//Cheap normal price
	    	final TextView chfPriceValue = (TextView) v.findViewById(R.id.detail_chfCheapTitle);
	    	final TextView chfPriceLabel = (TextView) v.findViewById(R.id.detail_chfCheapLabel);
	    	//Cheap foil price
	    	final TextView chfFoilPriceLabel = (TextView) v.findViewById(R.id.detail_chfCheapFoilLabel);
	    	
	    	//Expensive is on detail_chfExpensiveTitle and is Normal
	    	final TextView chfExpensivePrice = (TextView) v.findViewById(R.id.detail_chfExpensiveTitle);
	    	final TextView chfExpensivePriceLabel = (TextView) v.findViewById(R.id.detail_chfExpensiveLabel);
	    	//Expensive is on detail_chfExpensiveFoilTitle
	    	final TextView chfExpensiveFoilPrice = (TextView) v.findViewById(R.id.detail_chfExpensiveFoilTitle);
	    	final TextView chfExpensiveFoilPriceLabel = (TextView) v.findViewById(R.id.detail_chfExpensiveFoilLabel);
	    	
	    	// The cheap normal price is shown unconditionally; only the cheap foil row beneath it
	    	// depends on its price being positive.
	    	chfPriceValue.setText(FormatTypeUtils.getValueWithCurrency(card.getChfNormalCheapPrice(), StoreMode.CHF));
	    	
	    	final TextView tvCHFFoilPriceValue = (TextView) v.findViewById(R.id.detail_chfCheapFoilTitle);
	    	final View tvCHFFoilPriceLabel = v.findViewById(R.id.detail_chfCheapFoilRow);
	    	
	    	setViewVisibilityBasedOnValue(tvCHFFoilPriceValue, tvCHFFoilPriceLabel, card.getChfFoilCheapPrice(), StoreMode.CHF);
	    	
	    	// Both cheap labels are built by TCGFragmentUtils.setTextViewConditionLabel, which
	    	// receives the condition string together with one label resource that includes a
	    	// condition and one that does not.
	    	TCGFragmentUtils.setTextViewConditionLabel(chfFoilPriceLabel, card.getChfFoilCheapCondition(), R.string.label_chfFoilPriceCondition, R.string.label_chfFoilPrice);
	    	TCGFragmentUtils.setTextViewConditionLabel(chfPriceLabel, card.getChfNormalCheapCondition(), R.string.label_chfPriceCondition, R.string.label_chfPrice);
	    	
	    	boolean expensiveVisibility = false;
	    	// The expensive rows are gated on the condition string rather than on the price: they
	    	// show only when the condition is non-null, non-empty and not the literal
	    	// "empty_condition". For example a condition of "" hides both the price and its label
	    	// even when the expensive price is positive.
	    	if (card.getChfNormalExpensiveCondition() != null && card.getChfNormalExpensiveCondition().length() > 0 && !card.getChfNormalExpensiveCondition().equals("empty_condition")) {
	    		expensiveVisibility = true;
	    	}
    		TCGImageUtils.setVisibility(chfExpensivePrice, expensiveVisibility);
    		TCGImageUtils.setVisibility(chfExpensivePriceLabel, expensiveVisibility);
	    	
    		if (expensiveVisibility) {
	    		// Price text and label are only written while the row is visible, so a hidden row
	    		// keeps whatever it showed before.
	    		chfExpensivePrice.setText(FormatTypeUtils.getValueWithCurrency(card.getChfNormalExpensivePrice(), StoreMode.CHF));
	    		TCGFragmentUtils.setTextViewConditionLabel(chfExpensivePriceLabel, card.getChfNormalExpensiveCondition(), R.string.label_chfPriceCondition, R.string.label_chfPrice);	    		
	    	}
	    	
	    	// The flag is reset before the foil check so that the normal row's result cannot carry
	    	// over into the foil row.
	    	expensiveVisibility = false;
	    	if (card.getChfFoilExpensiveCondition() != null && card.getChfFoilExpensiveCondition().length() > 0 && !card.getChfFoilExpensiveCondition().equals("empty_condition")) {
	    		expensiveVisibility = true;
	    	}
    		TCGImageUtils.setVisibility(chfExpensiveFoilPrice, expensiveVisibility);
    		TCGImageUtils.setVisibility(chfExpensiveFoilPriceLabel, expensiveVisibility);
	    	
    		if (expensiveVisibility) {
	    		chfExpensiveFoilPrice.setText(FormatTypeUtils.getValueWithCurrency(card.getChfFoilExpensivePrice(), StoreMode.CHF));
	    		TCGFragmentUtils.setTextViewConditionLabel(chfExpensiveFoilPriceLabel, card.getChfFoilExpensiveCondition(), R.string.label_chfFoilPriceCondition, R.string.label_chfFoilPrice);
	    		
	    	}
    	} catch (Exception e) {
    		LoggerMTGWishlist.warning("Error updating Channel Fireball", e);
    	}

    }

	/**
	 * Sets the price text and shows the row only when the price is positive
	 * @param tvMOTLFoilPriceValue  text view for the price
	 * @param tvMOTLFoilPriceLabel  view whose visibility depends on the price
	 * @param foilPrice
	 * @param store
	 */
	private static void setViewVisibilityBasedOnValue(final TextView tvMOTLFoilPriceValue, final View tvMOTLFoilPriceLabel,
			final double foilPrice, final StoreMode store) {
		
		// A row is shown only for a strictly positive price: 0.0, negative numbers and NaN all
		// compare false, so the row is hidden and the value text is left untouched. With 2.5 the
		// text is set through FormatTypeUtils.getValueWithCurrency for the given store and the row
		// becomes visible.
		boolean visibility = foilPrice > 0;

		if (visibility) {
			tvMOTLFoilPriceValue.setText(FormatTypeUtils.getValueWithCurrency(foilPrice, store));
		}
		
		// Visibility is applied to the second view passed in, the row or label, not to the text
		// view that received the price.
		TCGImageUtils.setVisibility(tvMOTLFoilPriceLabel, visibility );
	}
    
	/**
	 * Average and low DT prices are written unconditionally, while the foil, Jakoru foil, low
	 * Jakoru foil, low foil, Jakoru and low Jakoru rows each hide when their price is not
	 * positive. Afterwards the fragment's initLocalizedName is called and the DT logo is bound to
	 * this card's store link.
	 */
	public static void updateActualWishlistViewDT(final View actualWishlistViewDT, final TCGDetailFragment fragment, final WishlistItem card) {

		final TextView tvDTPriceValue = (TextView) actualWishlistViewDT.findViewById(R.id.detail_dtPriceTitle);
    	tvDTPriceValue.setText(FormatTypeUtils.getValueWithCurrency(card.getDtAvgPrice(), StoreMode.DT));
    	
    	final TextView tvDTLowPriceValue = (TextView) actualWishlistViewDT.findViewById(R.id.detail_dtLowPriceTitle);
    	tvDTLowPriceValue.setText(FormatTypeUtils.getValueWithCurrency(card.getDtLowPrice(), StoreMode.DT));
    	
    	//DT Normal foil
    	final TextView tvDTFoilPriceValue = (TextView) actualWishlistViewDT.findViewById(R.id.detail_dtPriceFoilTitle);
    	final View tvDTFoilPriceLabel = actualWishlistViewDT.findViewById(R.id.detail_dtFoilPriceRow);
    	setViewVisibilityBasedOnValue(tvDTFoilPriceValue, tvDTFoilPriceLabel, card.getDtAvgPriceFoil(), StoreMode.DT);
    	
    	//DT Jakoru foil
    	final TextView tvDTJakoruFoilPriceValue = (TextView) actualWishlistViewDT.findViewById(R.id.detail_dtJakoruFoilPriceTitle);
    	final View tvDTJakoruFoilPriceLabel = actualWishlistViewDT.findViewById(R.id.detail_dtJakoruFoilPriceRow);
    	setViewVisibilityBasedOnValue(tvDTJakoruFoilPriceValue, tvDTJakoruFoilPriceLabel, card.getDtAvgPriceJakoruFoil(), StoreMode.DT);
    	
    	//DT low Jakoru foil
    	final TextView tvDTLowJakoruFoilPriceValue = (TextView) actualWishlistViewDT.findViewById(R.id.detail_dtLowJakoruFoilPriceTitle);
    	final View tvDTLowJakoruFoilPriceLabel = actualWishlistViewDT.findViewById(R.id.detail_dtLowJakoruFoilPriceRow);
    	setViewVisibilityBasedOnValue(tvDTLowJakoruFoilPriceValue, tvDTLowJakoruFoilPriceLabel, card.getDtLowPriceJakoruFoil(), StoreMode.DT);
    	
    	//DT Low foil
    	final TextView tvDTLowJakoruPriceValue = (TextView) actualWishlistViewDT.findViewById(R.id.detail_dtLowPriceFoilTitle);
    	final View tvDTLowJakoruPriceLabel = actualWishlistViewDT.findViewById(R.id.detail_dtLowFoilPriceRow);
    	setViewVisibilityBasedOnValue(tvDTLowJakoruPriceValue, tvDTLowJakoruPriceLabel, card.getDtLowPriceFoil(), StoreMode.DT);
    	
    	//Jakoru normal
    	final TextView tvDTJakoruPriceValue = (TextView) actualWishlistViewDT.findViewById(R.id.detail_dtJakoruPriceTitle);
    	final View tvDTJakoruPriceLabel = actualWishlistViewDT.findViewById(R.id.detail_dtJakoruPriceRow);
    	setViewVisibilityBasedOnValue(tvDTJakoruPriceValue, tvDTJakoruPriceLabel, card.getDtAvgPriceJakoru(), StoreMode.DT);
    	
    	//Jakoru low priced
    	final TextView tvDTLowJakoruPriceTitle = (TextView) actualWishlistViewDT.findViewById(R.id.detail_dtLowJakoruPriceTitle);
    	final View tvDTLowJakoruPriceRow = actualWishlistViewDT.findViewById(R.id.detail_dtLowJakoruPriceRow);
    	
    	setViewVisibilityBasedOnValue(tvDTLowJakoruPriceTitle, tvDTLowJakoruPriceRow, card.getDtLowPriceJakoru(), StoreMode.DT);
    	
    	//UI
    	fragment.initLocalizedName();
    	
    	final ImageView dtLogo = (ImageView) actualWishlistViewDT.findViewById(R.id.detail_dtImage);
        // The logo opens the store link built for this card after URLUtils.getLinkWithAnalytics
        // has decorated it; the fragment's activity serves both for building the link and for
        // opening it.
        dtLogo.setOnClickListener(new OpenURLOnClickListener(fragment.getActivity(), URLUtils.getLinkWithAnalytics(fragment.getActivity(), DeckTutor.getLink(card))));
  	}
	
	/**
	 * None of the four MOTL rows is hidden here, so a price of zero is shown in whatever form
	 * FormatTypeUtils.getValueWithCurrency gives it.
	 */
	public static void updateActualWishlistViewMOTL(final View v, final WishlistItem card) {
        
    	final TextView tvMOTLPriceValue = (TextView) v.findViewById(R.id.detail_motlPriceTitle);
    	tvMOTLPriceValue.setText(FormatTypeUtils.getValueWithCurrency(card.getMotlPrice(), StoreMode.MOTL));
    	
    	final TextView tvMOTLLowPriceValue = (TextView) v.findViewById(R.id.detail_motlLowPriceTitle);
    	tvMOTLLowPriceValue.setText(FormatTypeUtils.getValueWithCurrency(card.getMotlLow(), StoreMode.MOTL));
    	
    	final TextView tvMOTLHighPriceValue = (TextView) v.findViewById(R.id.detail_motlHighPriceTitle);
    	tvMOTLHighPriceValue.setText(FormatTypeUtils.getValueWithCurrency(card.getMotlHigh(), StoreMode.MOTL));

    	final TextView tvMOTLAvgPriceValue = (TextView) v.findViewById(R.id.detail_motlAvgPriceTitle);
    	tvMOTLAvgPriceValue.setText(FormatTypeUtils.getValueWithCurrency(card.getMotlAvg(), StoreMode.MOTL));
    }
	
    /**
     * One TextView variable is reused for the unconditional MKM fields; the two foil rows get
     * their own variables because their rows are hidden when the price is not positive.
     */
    public static void updateActualWishlistViewMKM(final View actualWishlistViewMKM, final WishlistItem card) {
        
        TextView tv = (TextView) actualWishlistViewMKM.findViewById(R.id.detail_mkmLowExPriceTitle);
        tv.setText(FormatTypeUtils.getValueWithCurrency(card.getMkmLowExPrice(), StoreMode.MKM));
        
        tv = (TextView) actualWishlistViewMKM.findViewById(R.id.detail_mkmLowPriceTitle);
        tv.setText(FormatTypeUtils.getValueWithCurrency(card.getMkmLowPrice(), StoreMode.MKM));
        
        tv = (TextView) actualWishlistViewMKM.findViewById(R.id.detail_mkmestimatedpriceTitle);
        tv.setText(FormatTypeUtils.getValueWithCurrency(card.getMkmEstimatedPrice(), StoreMode.MKM));
        
        final TextView tvMKMFoilPriceValue = (TextView) actualWishlistViewMKM.findViewById(R.id.detail_mkmLowPriceFoilTitle);
    	final View tvMKMFoilPriceLabel = actualWishlistViewMKM.findViewById(R.id.detail_mkmLowFoilPriceRow);
    	setViewVisibilityBasedOnValue(tvMKMFoilPriceValue, tvMKMFoilPriceLabel, card.getMkmLowFoilPrice(), StoreMode.MKM);
        
        final TextView tvMKMFoilEstimatedPriceValue = (TextView) actualWishlistViewMKM.findViewById(R.id.detail_mkmEstimatedFoilPriceTitle);
    	final View tvMKMFoilEstimatedPriceLabel = actualWishlistViewMKM.findViewById(R.id.detail_mkmEstimatedFoilPriceRow);
    	setViewVisibilityBasedOnValue(tvMKMFoilEstimatedPriceValue, tvMKMFoilEstimatedPriceLabel, card.getMkmEstimatedFoilPrice(), StoreMode.MKM);
        
        tv = (TextView) actualWishlistViewMKM.findViewById(R.id.detail_mkmSellTitle);
        tv.setText(FormatTypeUtils.getValueWithCurrency(card.getMkmSellPrice(), StoreMode.MKM));
        
        tv = (TextView) actualWishlistViewMKM.findViewById(R.id.detail_mkmAvgTitle);
        tv.setText(FormatTypeUtils.getValueWithCurrency(card.getMkmAvgPrice(), StoreMode.MKM));
    }
    
	/**
	 * Low, average and high TCGP prices are always written; only the average foil row can be
	 * hidden.
	 */
	public static void updateActualWishlistViewTCGP(final View actualWishlistViewTCGP, final WishlistItem card) {
        
        TextView tv = (TextView) actualWishlistViewTCGP.findViewById(R.id.detail_tcgpLowTitle);
        tv.setText(FormatTypeUtils.getValueWithCurrency(card.getTcgpLowPrice(), StoreMode.TCGP));
        
        tv = (TextView) actualWishlistViewTCGP.findViewById(R.id.detail_tcgpAvgTitle);
        tv.setText(FormatTypeUtils.getValueWithCurrency(card.getTcgpAvgPrice(), StoreMode.TCGP));
        
        tv = (TextView) actualWishlistViewTCGP.findViewById(R.id.detail_tcgpHighTitle);
        tv.setText(FormatTypeUtils.getValueWithCurrency(card.getTcgpHighPrice(), StoreMode.TCGP));
        
        final TextView tvTCGPFoilPriceValue = (TextView) actualWishlistViewTCGP.findViewById(R.id.detail_tcgpAvgFoilTitle);
    	final View tvTCGPFoilPriceLabel = actualWishlistViewTCGP.findViewById(R.id.detail_tcgpFoilPriceRow);
    	setViewVisibilityBasedOnValue(tvTCGPFoilPriceValue, tvTCGPFoilPriceLabel, card.getTCGPAvgFoilPrice(), StoreMode.TCGP);
        
        final Context context = actualWishlistViewTCGP.getContext();
        // The logo listener needs an Activity, so it is bound only when the view's context is one;
        // with any other context, such as a context wrapper, the logo keeps whatever listener it
        // had before.
        if ( context instanceof Activity) {
        	final Activity activity = ((Activity) context);
	        final View imageTCGP = actualWishlistViewTCGP.findViewById(R.id.detail_tcgpImage);
	        imageTCGP.setOnClickListener(new OpenURLOnClickListener(activity, URLUtils.getLinkWithAnalytics(activity, TCGPlayer.getLink(card))));
        }
    }
    
    /**
     * The two foil prices are first written unconditionally and then written again by
     * setViewVisibilityBasedOnValue, which also hides their rows when the price is not positive;
     * the normal and online normal prices are never hidden.
     */
    public static void updateActualWishlistViewCardShark(final View cardShark, final WishlistItem card) {
        
        TextView tv = (TextView) cardShark.findViewById(R.id.detail_CardSharkPriceTitle);
        tv.setText(FormatTypeUtils.getValueWithCurrency(card.getCardSharkPrice(), StoreMode.CARDSHARK));
        tv = (TextView) cardShark.findViewById(R.id.detail_CardSharkPriceFoilTitle);
        tv.setText(FormatTypeUtils.getValueWithCurrency(card.getCardSharkFoilPrice(), StoreMode.CARDSHARK));
        tv = (TextView) cardShark.findViewById(R.id.detail_CardSharkPriceOnlineTitle);
        tv.setText(FormatTypeUtils.getValueWithCurrency(card.getCardSharkPriceOnline(), StoreMode.CARDSHARK));
        tv = (TextView) cardShark.findViewById(R.id.detail_CardSharkPriceFoilOnlineTitle);
        tv.setText(FormatTypeUtils.getValueWithCurrency(card.getCardSharkFoilPriceOnline(), StoreMode.CARDSHARK));
        
        TextView tvCardSharkFoilPriceValue = (TextView) cardShark.findViewById(R.id.detail_CardSharkPriceFoilTitle);
    	View tvCardSharkFoilPriceLabel = cardShark.findViewById(R.id.detail_CardSharkPriceFoilRow);
    	setViewVisibilityBasedOnValue(tvCardSharkFoilPriceValue, tvCardSharkFoilPriceLabel, card.getCardSharkFoilPrice(), StoreMode.CARDSHARK);
        
        tvCardSharkFoilPriceValue = (TextView) cardShark.findViewById(R.id.detail_CardSharkPriceFoilOnlineTitle);
    	tvCardSharkFoilPriceLabel = cardShark.findViewById(R.id.detail_CardSharkPriceFoilOnlineRow);
    	setViewVisibilityBasedOnValue(tvCardSharkFoilPriceValue, tvCardSharkFoilPriceLabel, card.getCardSharkFoilPriceOnline(), StoreMode.CARDSHARK);
        
        final Context context = cardShark.getContext();
        if (context instanceof Activity) {
        	final Activity activity = ((Activity) context);
	        final View cardSharkImage = cardShark.findViewById(R.id.detail_CardSharkImage);
	        cardSharkImage.setOnClickListener(new OpenURLOnClickListener(activity, URLUtils.getLinkWithAnalytics(activity, CardShark.getLink(card))));
        }
    }

	/**
	 * @param actualWishlistViewAdvo
	 * @param card
	 */
	private static void updateActualWishlistViewCardplace(final View actualWishlistViewAdvo, final WishlistItem card) {
		// Reached only through the CARDPLACERU case of updateActualWishlistView. The first normal
		// price row is never hidden, while the second normal row and both foil rows hide when
		// their price is not positive.
		TextView tvAdvoPrice = (TextView) actualWishlistViewAdvo.findViewById(R.id.detailCardplacePrice1);
		tvAdvoPrice.setText(FormatTypeUtils.getValueWithCurrency(card.getCardplacePrice1(), StoreMode.CARDPLACERU));
		
		TextView tvAdvoFoilPrice = (TextView) actualWishlistViewAdvo.findViewById(R.id.detailCardplaceFoilPrice1);
		tvAdvoFoilPrice.setText(FormatTypeUtils.getValueWithCurrency(card.getCardplaceFoil1(), StoreMode.CARDPLACERU));
		
		TextView tvAdvoPrice2 = (TextView) actualWishlistViewAdvo.findViewById(R.id.detailCardplacePrice2);
    	tvAdvoPrice2.setText(FormatTypeUtils.getValueWithCurrency(card.getCardplacePrice2(), StoreMode.CARDPLACERU));
    	
    	TextView tvAdvoFoilPrice2 = (TextView) actualWishlistViewAdvo.findViewById(R.id.detailCardplaceFoilPrice2);
    	tvAdvoFoilPrice2.setText(FormatTypeUtils.getValueWithCurrency(card.getCardplaceFoil2(), StoreMode.CARDPLACERU));
    	
    	TextView tvLabelAdvPrice1 = (TextView) actualWishlistViewAdvo.findViewById(R.id.detailCardplaceTitle1);
    	// The language code of each offer, turned into text by getLocalizedLanguageFromCode, fills
    	// the condition slot of the labels: offer 1's language goes to the normal and foil labels
    	// of slot 1, offer 2's to those of slot 2.
    	String advoCondition = CardPlaceRu.getLocalizedLanguageFromCode(card.getCardplaceLanguage1());
    	TCGFragmentUtils.setTextViewConditionLabel(tvLabelAdvPrice1, advoCondition, R.string.label_advPriceCondition, R.string.label_advPrice);
    	
    	TextView tvLabelAdvPrice2 = (TextView) actualWishlistViewAdvo.findViewById(R.id.detailCardplaceTitle2);
    	advoCondition = CardPlaceRu.getLocalizedLanguageFromCode(card.getCardplaceLanguage2());
    	TCGFragmentUtils.setTextViewConditionLabel(tvLabelAdvPrice2, advoCondition, R.string.label_advPriceCondition, R.string.label_advPrice);
    	
    	TextView tvLabelAdvFoilPrice1 = (TextView) actualWishlistViewAdvo.findViewById(R.id.detailCardplaceFoilTitle1);
    	advoCondition = CardPlaceRu.getLocalizedLanguageFromCode(card.getCardplaceLanguage1());
    	TCGFragmentUtils.setTextViewConditionLabel(tvLabelAdvFoilPrice1, advoCondition, R.string.label_advFoilPriceCondition, R.string.label_advFoilPrice);
    	
    	TextView tvLabelAdvFoilPrice2 = (TextView) actualWishlistViewAdvo.findViewById(R.id.detailCardplaceFoilTitle2);
    	advoCondition = CardPlaceRu.getLocalizedLanguageFromCode(card.getCardplaceLanguage2());
    	TCGFragmentUtils.setTextViewConditionLabel(tvLabelAdvFoilPrice2, advoCondition, R.string.label_advFoilPriceCondition, R.string.label_advFoilPrice);
    	
    	TextView tvAdvoFoilPriceValue = (TextView) actualWishlistViewAdvo.findViewById(R.id.detailCardplaceFoilPrice1);
    	View tvAdvoFoilPriceLabel = actualWishlistViewAdvo.findViewById(R.id.detailCardplaceFoilRow);
    	setViewVisibilityBasedOnValue(tvAdvoFoilPriceValue, tvAdvoFoilPriceLabel, card.getCardplaceFoil1(), StoreMode.CARDPLACERU);
    	
    	tvAdvoFoilPriceValue = (TextView) actualWishlistViewAdvo.findViewById(R.id.detailCardplaceFoilPrice2);
    	tvAdvoFoilPriceLabel = actualWishlistViewAdvo.findViewById(R.id.detailCardplaceFoil2Row);
    	setViewVisibilityBasedOnValue(tvAdvoFoilPriceValue, tvAdvoFoilPriceLabel, card.getCardplaceFoil2(), StoreMode.CARDPLACERU);
    	
        tvAdvoFoilPriceValue = (TextView) actualWishlistViewAdvo.findViewById(R.id.detailCardplacePrice2);
    	tvAdvoFoilPriceLabel = actualWishlistViewAdvo.findViewById(R.id.detailCardplacePrice2Row);
    	setViewVisibilityBasedOnValue(tvAdvoFoilPriceValue, tvAdvoFoilPriceLabel, card.getCardplacePrice2(), StoreMode.CARDPLACERU);
    	
	}
	

	/**
	 * The holder's rarity code is converted with Rarity.getRarityFromCode, stored on the card and
	 * selected by ordinal, which works because initViewVars fills this spinner from
	 * Rarity.values() in declaration order. A null view, a missing spinner or a null holder leaves
	 * both the card and the spinner unchanged.
	 */
	public static void updateActualWishlistRarityView(final View thisFragmentView, final CardHolder cardToRefresh, final WishlistItem card) {
		Spinner tv;
			if (thisFragmentView != null) {
				tv = (Spinner) thisFragmentView.findViewById(R.id.detail_rarityTitle);
				if (tv != null && cardToRefresh != null) {
					card.setRarity(Rarity.getRarityFromCode(cardToRefresh.getRarity()));
					tv.setSelection(card.getRarity().ordinal());
				}
			}
		
	}
	
	/**
	 * Uses the framework lookup when CompatibilityUtils.isFragmentAvailable reports framework
	 * fragments, else the support lookup for a FragmentActivity; for any other activity it returns
	 * null, which addCardItem only logs.
	 */
	private static TCGMasterFragment findMasterFragment(final Activity activity) {
		TCGMasterFragment masterFragment = null;
		if (CompatibilityUtils.isFragmentAvailable()) {
			masterFragment = WishlistFragmentListMaster.findMasterFragment(activity);
		} else if (activity instanceof FragmentActivity) {
			masterFragment = WishlistFragmentListMasterSupport.findMasterFragment((FragmentActivity) activity);
		}
		return masterFragment;
	}
	
	
    /**
     * Fills the detail view from the item in a fixed order: image, name, quantity, enum spinners,
     * card-holder data from the database, expansion spinner, flags, value and notes, store blocks,
     * dates or the add button, other-store links and the refresh button. It acts only for a
     * WishlistItem when the fragment already has a view, and any exception is logged, leaving the
     * view filled up to the failing step.
     */
    public static void initDetailViewValues(final TCGDetailFragment fragment, final TCGWishlistItem tcgWishlistItem, final Drawable cardImage) {

		try {
    	final View v = fragment.getView();
	    	if (tcgWishlistItem instanceof WishlistItem && v != null) {
	    		
	    		//Add Layout
				if (!MTGWishlist.isFreeMode()) {
					View adView = v.findViewById(R.id.adView);
					if (adView != null) {
						adView.setVisibility(View.GONE);
					}
				}

	    		WishlistItem card = (WishlistItem) tcgWishlistItem;

				ImageView imgView = fragment.getImageView();
				if (imgView != null) {
					// Without a preloaded drawable the image is fetched through
					// ImageUtils.setWizardsImg; initDetailFromData always passes null, so opening
					// a card from data takes that path.
					if (cardImage == null) {
						ImageUtils.setWizardsImg(card, imgView, TCGImageUtils.ImageType.DetailFragment);
					} else {
						imgView.setImageDrawable(cardImage);
					}


					// Clicking the image opens an enlarged view built from the card's local image
					// path.
					imgView.setOnClickListener(new EnlargeImageOnClickListener(fragment.getActivity(), card.getImgPath()));
				}

				//Karte
				fragment.initLocalizedName();
				
				//Karte Name
				TextView cardNameTitle = (TextView) v.findViewById(R.id.detail_cardNameTitle);
	    		cardNameTitle.setText(card.getCardName());
	    		
	    		//Quantity
				EditText qtyTextView = (EditText) v.findViewById(R.id.detail_qtyTitle);				

				final TextWatcher qtyTextWatcher = new TextWatcher() {
					
					@Override
					public void afterTextChanged(final Editable s) {
						updateActualWishlistItemDataSource(fragment);
					}
					
					@Override
					public void beforeTextChanged(final CharSequence s, final int start, final int count,
							final int after) {
						
					}
					
					@Override
					public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
						
					}
				};
				
				qtyTextView.setText(Integer.toString(card.getQty()));
	    		
	    		//Rarity
				final Spinner spinnerRarity = (Spinner) v.findViewById(R.id.detail_rarityTitle);
				// Selection by ordinal assumes the adapters installed by initViewVars list Rarity,
				// CardCondition and Language values in declaration order, so position and ordinal
				// match; initViewVars therefore has to run first, which detailOnCreateView
				// arranges.
				spinnerRarity.setSelection(card.getRarity().ordinal());
				// The listener's boolean is false for the rarity, condition and language spinners
				// and true only for the expansion spinner.
				spinnerRarity.setOnItemSelectedListener(new OnDetailItemSelected(fragment, false));
				
				//Condition
				final Spinner spinnerCondition = (Spinner) v.findViewById(R.id.detail_conditionTitle);
				spinnerCondition.setSelection(card.getCondition().ordinal());
				spinnerCondition.setOnItemSelectedListener(new OnDetailItemSelected(fragment, false));
				
				//Language
				final Spinner spinnerLanguage = (Spinner) v.findViewById(R.id.detail_languageTitle);
				spinnerLanguage.setSelection(card.getLanguage().ordinal());
				spinnerLanguage.setOnItemSelectedListener(new OnDetailItemSelected(fragment, false));
				
				//Get Possible Data from DB
				List<CardHolder> cardHolderList = WishlistCardsDataSource.getInstance(fragment.getActivity(), false).getCardHolderListFromAllCards(card.getCardName());
				// Every card holder sharing this card name was just loaded from the database, and
				// the fragment's getCard picks one of them; the same list later limits the choices
				// of the expansion spinner.
				TCGCardHolder cardHolder = fragment.getCard(cardHolderList);

				// A null holder also fails instanceof, so without a match the color, cost, P/T,
				// type, text and artist views keep their previous content.
				if (cardHolder instanceof CardHolder) {

					final CardHolder mCardHolder = (CardHolder) cardHolder;
					//Color
					final TextView tvColor = (TextView) v.findViewById(R.id.detail_colorTitle);
					//Cost
					final TextView tvCost = (TextView) v.findViewById(R.id.detail_costTitle);
					//Power Toughness
					final TextView tvPT = (TextView) v.findViewById(R.id.detail_ptTitle);
					final TextView tvPTLabel = (TextView) v.findViewById(R.id.detail_ptLabel);
					//Type
					final TextView tvType = (TextView) v.findViewById(R.id.detail_typeTitle);
					//Text
					final TextView tvText = (TextView) v.findViewById(R.id.detail_textTitle);

					tvColor.setText(mCardHolder.getColor());
					tvCost.setText(mCardHolder.getCost());

					// Cards without power/toughness lose both the value and its label; cards with
					// it get long-click listeners on both.
					if (mCardHolder.getPt() != null) {
						tvPT.setText(mCardHolder.getPt());
						tvPT.setOnLongClickListener(new TitleOnLongClickListener());
						tvPTLabel.setOnLongClickListener(new TitleOnLongClickListener());
					} else {
						tvPTLabel.setVisibility(View.GONE);
						tvPT.setVisibility(View.GONE);
					}
					tvType.setText(mCardHolder.getType());
					tvText.setText(mCardHolder.getText());

					//Artist
					final TextView tvArtist = (TextView) v.findViewById(R.id.detail_artistTitle);
					tvArtist.setText(mCardHolder.getArtist());

					// When the stored rarity is EMPTY only the spinner shows the holder's rarity;
					// the card itself changes later, when updateActualWishlistItemFromView reads
					// the spinner back.
					if (card.getRarity() == Rarity.EMPTY) {
						//repeat
						spinnerRarity.setSelection(Rarity.getRarityFromCode(mCardHolder.getRarity()).ordinal());
					}
				}

				//Expansion spinner
				final WishlistCardsDataSource wShlCardDS = WishlistCardsDataSource.getInstance(false);
				List<ExpansionSetHolder> exSetHolderList = null;
				// The no-context getInstance above relies on the data source created earlier in
				// this method. With no matching holder, as for a name absent from the card table,
				// every expansion set is offered; otherwise only the sets these holders belong to.
				if (cardHolderList.size() == 0) {
					exSetHolderList = wShlCardDS.getExpansionSetsList();

				} else {
					exSetHolderList = wShlCardDS.getExpansionListFromCardList(cardHolderList);
				}
				ArrayAdapter<ExpansionSetHolder> dataAdapter = new ArrayAdapter<ExpansionSetHolder>
				(fragment.getActivity(), android.R.layout.simple_spinner_item,
						exSetHolderList);

				Spinner spinnerExpansion = (Spinner) v.findViewById(R.id.detail_expansionTitle);
				spinnerExpansion.setAdapter(dataAdapter);
				spinnerExpansion.setOnItemSelectedListener(new OnDetailItemSelected(fragment, true));

				// A stored expansion code is turned into its holder with getExpansionFromMWSCode
				// and located in the spinner list by indexOf, which depends on how
				// ExpansionSetHolder defines equality.
				if (card.getExpansion() != null && !card.getExpansion().equals("")) {

					ExpansionSetHolder expHolder = wShlCardDS.getExpansionFromMWSCode(card.getExpansion());
					int pos = exSetHolderList.indexOf(expHolder);
					spinnerExpansion.setSelection(pos);

				} else if (exSetHolderList.size() > 0) {
					// A card without an expansion takes the first listed set, both in the spinner
					// and on the item itself, so a fresh search result carries a default expansion
					// when it is saved.
					spinnerExpansion.setSelection(0);

					card.setExpansion(exSetHolderList.get(0));
				}


	    		//Foil
				final CheckBox checkFoil = (CheckBox) v.findViewById(R.id.detail_foilTitle);
				checkFoil.setChecked(card.isFoil());
				
				//Signed
				final CheckBox checkSigned = (CheckBox) v.findViewById(R.id.detail_signedTitle);
				checkSigned.setChecked(card.isSigned());
				
				//Altered
				final CheckBox checkAltered = (CheckBox) v.findViewById(R.id.detail_alteredTitle);
				checkAltered.setChecked(card.isAltered());
				
				//Value
				final EditText tvLanguage = (EditText) v.findViewById(R.id.detail_valueTitle);
		    	// The value field, held in a variable named tvLanguage, is filled from
		    	// getValueText rather than from the numeric value.
		    	tvLanguage.setText(card.getValueText());
		    	
				//Notes
		    	final EditText tvNotes = (EditText) v.findViewById(R.id.detail_notesTitle);
		    	tvNotes.setText(card.getNotes());
		    	
		    	// Where the locale's decimal separator is not a dot, for example a comma, a
		    	// DecimalKeyListener lets the value field accept it;
		    	// updateActualWishlistItemFromView turns it back into a dot before parsing.
		    	final char separator = new DecimalFormatSymbols().getDecimalSeparator();
		        if( separator != '.') {
		            DecimalKeyListener myDecimalKeyListener = new DecimalKeyListener();
		            final EditText tvValue = (EditText) v.findViewById(R.id.detail_valueTitle);
		            tvValue.setKeyListener(myDecimalKeyListener);
		        }
		    	
		    	//Stores
		    	fragment.updateActualWishlistViewAllStores();

        		final Activity activity = fragment.getActivity();
				// For each store mode the container follows isDisplayed, logo listeners are bound
				// only for displayed stores, and in portrait the store's own separator follows the
				// same flag.
				for (final StoreMode storeMode : StoreMode.values()) {
					final boolean displayStore = storeMode.isDisplayed();

					// Store containers and separators are looked up in the activity rather than in
					// v, so they are found only once the detail view is part of the activity's
					// window.
					TCGImageUtils.setVisibility(activity.findViewById(storeMode.getLinearLayoutId()), displayStore);
					
					if (displayStore) {
						
						final ImageView storeLogo = (ImageView) v.findViewById(storeMode.getDetailLogoResourceId());

						ImageUtils.setListeners(storeLogo, activity, activity.getString(R.string.detailCheckOnLink, card.getDisplayCardName(), storeMode.getStoreTitle()), 
								storeMode.getLinkWithAnalytics(card));
		            }
					
					if (ScreenUtils.isOrientationPortrait(activity)) {
						TCGImageUtils.setVisibility(activity.findViewById(storeMode.getSeparatorPortraitResId()), displayStore);
					}
				}
				
				// In landscape, separators belong to pairs of stores and stay visible while either
				// store of the pair is displayed; for example, with TCGP hidden and BB displayed
				// the TCGP_BB separator is still shown.
				if (ScreenUtils.isOrientationLandscape(activity)) {
					
					TCGImageUtils.setVisibility(activity.findViewById(StoreMode.DT.getSeparatorPortraitResId()), StoreMode.DT.isDisplayed());
					
					TCGImageUtils.setVisibility(activity.findViewById(R.id.detailSeparatorLandscapeTCGP_BB), (StoreMode.TCGP.isDisplayed() || StoreMode.BB.isDisplayed()));
					
					TCGImageUtils.setVisibility(activity.findViewById(R.id.detailSeparatorLandscapeMKM_CardShark), (StoreMode.MKM.isDisplayed() || StoreMode.CARDSHARK.isDisplayed()));
					
					TCGImageUtils.setVisibility(activity.findViewById(R.id.detailSeparatorLandscapeADVO_CardPlace), (StoreMode.ADVO.isDisplayed() || StoreMode.CARDPLACERU.isDisplayed()));
					
					TCGImageUtils.setVisibility(activity.findViewById(R.id.detailSeparatorPortraitMOTL), (StoreMode.CHF.isDisplayed() || StoreMode.MOTL.isDisplayed()));
				}

				// A positive id marks an item already saved: its insertion and update dates are
				// shown and the add button hidden. Other items, such as search results, get the
				// add button and no dates.
				if (card.getId() > 0) {
					final TextView tvInsertionDate = (TextView) v.findViewById(R.id.detail_insertionDateLabel);
					tvInsertionDate.setText(activity.getString(R.string.label_insertion_date, card.getInsertionDateString()));
					
					final TextView tvUpdateDate = (TextView) v.findViewById(R.id.detail_updateDateLabel);
					tvUpdateDate.setText(activity.getString(R.string.label_update_date, card.getUpdateDateString()));
					
					TCGImageUtils.setVisibility(v.findViewById(R.id.detailAddCard), false);
					TCGImageUtils.setVisibility(v.findViewById(R.id.detail_insertionDateLabel), true);
					TCGImageUtils.setVisibility(v.findViewById(R.id.detail_updateDateLabel), true);
				} else {

					final ImageButton addCardButton = (ImageButton) v.findViewById(R.id.detailAddCard);
					addCardButton.setOnLongClickListener(new TitleOnLongClickListener());
					addCardButton.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(final View v) {
							// The button adds the captured card through addCardItem, hides itself
							// (the v here is the clicked button, not the fragment view) and
							// records on the fragment that the card has been added.
							addCardItem(card, fragment);
							TCGImageUtils.setVisibility(v, false);
							fragment.setHasBeenAdded(true);
						}
					});

					TCGImageUtils.setVisibility(addCardButton, true);
					TCGImageUtils.setVisibility(v.findViewById(R.id.detail_insertionDateLabel), false);
					TCGImageUtils.setVisibility(v.findViewById(R.id.detail_updateDateLabel), false);
				}
				
				final TextView tvOtherStoresLabel = (TextView) v.findViewById(R.id.detail_otherStoresLabel);
				tvOtherStoresLabel.setText(activity.getString(R.string.label_other_stores, card.getDisplayCardName()));
				
				// The other-stores section is shown unless the preference is set to false, and its
				// separator follows the same flag.
				final boolean showOtherStores = PreferenceUtils.getPreferenceBoolean(activity, activity.getString(R.string.key_preference_show_others), true);
				final View linearLayoutOtherStores = activity.findViewById(R.id.detailLinearLayoutOtherStores);
				TCGImageUtils.setVisibility(linearLayoutOtherStores, showOtherStores);
				
				final View separatorOther = activity.findViewById(R.id.detailSeparatorOther);
				TCGImageUtils.setVisibility(separatorOther, showOtherStores);				
				
				if (showOtherStores) {
					// Each linked store class maps to a store-code string resource, which in turn
					// gives the logo view id and the link built by MTGURLHelper with analytics. A
					// null class list skips the section's links entirely.
					Class[] storeList = StoreUtils.getLinkedStoreClassList();
					if (storeList != null) {
						for (final Class<?> storeClass : storeList) {
	
							final int storeCodeResourceId = StoreUtils.getStoreCodeResourceIdFromClass(storeClass);
			        		final int detailLogoId = StoreUtils.getDetailLogoResourceIdByStoreResourceId(storeCodeResourceId);
			        		final ImageView storeLogo = (ImageView) v.findViewById(detailLogoId);
				        	String link = MTGURLHelper.getMTGLinkByStoreCodeResourceIdWithAnalytics(storeCodeResourceId, card);

							// One store class gets the TCGImageUtils variant with an extra
							// AmazonSearchOnClickListener that searches by card name; every other
							// class gets the default ImageUtils listeners.
							if (Amazon.class.equals(storeClass)) {
								TCGImageUtils.setListeners(storeLogo, activity, activity.getString(R.string.detailCheckOnLink, card.getDisplayCardName(), activity.getString(storeCodeResourceId)),
										link, 
										new AmazonSearchOnClickListener(activity, link, card.getCardName()));
							} else {
								ImageUtils.setListeners(storeLogo, activity, activity.getString(R.string.detailCheckOnLink, card.getDisplayCardName(), activity.getString(storeCodeResourceId)),
										link);
							}
						}
					}
				}

				// Leaves the refresh menu item disabled while the fragment's refresh task is still
				// pending or running.
				setRefreshButtonState(fragment);
    		}
    	
		} catch (Exception e) {
			LoggerMTGWishlist.error("Error on initView", e);
		}
    }

    /**
	 * Initializes de variables of the view and sets visibility and listeners
	 * @param v  view to initialize
	 * @param fragment 
	 */
	public static void initViewVars(final View v, final TCGDetailFragment fragment) {
		
		// Minimum and maximum sizes are set to the same card dimensions in pixels, so the image
		// area keeps a fixed size before any bitmap arrives.
		ImageView cardImage = (ImageView) v.findViewById(R.id.detail_image);

        final Activity activity = fragment.getActivity();
        int WIDTH_PX = TCGImageUtils.getPxCardWidth(MTGWishlist.getAppContext());
        int HEIGHT_PX = TCGImageUtils.getPxCardHeight(MTGWishlist.getAppContext());
        cardImage.setMinimumHeight(HEIGHT_PX);
        cardImage.setMinimumWidth(WIDTH_PX);
        cardImage.setMaxHeight(HEIGHT_PX);
        cardImage.setMaxWidth(WIDTH_PX);
        
        // The three enum adapters list values in declaration order, which is what the
        // ordinal-based selections in initDetailViewValues and updateActualWishlistRarityView rely
        // on.
        SpinnerAdapter dataAdapter = new InternationalizedEnumSpinnerArrayAdapter<Rarity>(activity, Rarity.values());
        final Spinner spinnerRarity = (Spinner) v.findViewById(R.id.detail_rarityTitle);
        spinnerRarity.setAdapter(dataAdapter);
        
        SpinnerAdapter conditionAdapter = 
        		new InternationalizedEnumSpinnerArrayAdapter<CardCondition>(activity, CardCondition.values());
        final Spinner spinnerCondition = (Spinner) v.findViewById(R.id.detail_conditionTitle);
        spinnerCondition.setAdapter(conditionAdapter);

        SpinnerAdapter languageAdapter = new InternationalizedEnumSpinnerArrayAdapter<Language>(activity, Language.values());
        final Spinner spinnerLanguage = (Spinner) v.findViewById(R.id.detail_languageTitle);
        spinnerLanguage.setAdapter(languageAdapter);

        // The value label embeds the symbol of the user's custom currency.
        final TextView labelValue = (TextView) v.findViewById(R.id.detail_valueLabel);
        labelValue.setText(activity.getString(R.string.label_value_detail, 
        		TCGCurrency.getCustomCurrency(MTGWishlist.getAppContext()).getSymbol(MTGWishlist.getAppContext())));

		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(activity);
		// Control list mode comes from default shared preferences with the resource default as
		// fallback and is handed to TCGFragmentUtils.setControlList for this view.
		boolean controlListMode = sp.getBoolean(activity.getString(R.string.key_preference_control_list_mode), activity.getResources().getBoolean(R.bool.default_preference_control_list_mode));
		TCGFragmentUtils.setControlList(v, controlListMode);		

    }

	/**
	 * Updates the Item item from view
	 * @param fragment 
	 */
    public static boolean updateActualWishlistItemFromView(final TCGDetailFragment fragment) {
    	// Compares every editable view field with the card, writes back each difference and
    	// returns true if any field changed. An exception is logged and stops the comparison, so
    	// fields already copied stay on the card and the return value reflects only those. The
    	// card changes in memory only; saving is left to the caller.
    	boolean changed = false;
    	boolean expansionChanged = false;
    	WishlistItem card = null;
    	try {
	    	
	    	final View v = fragment.getView();
			card = (WishlistItem) fragment.getItem();
	    	Activity activity = fragment.getActivity();

			//Quantity
			if (card != null && v != null) {
		    	// A negative id is only logged; the in-memory card is still updated from the view.
		    	if (card.getId() < 0) {
		    		LoggerMTGWishlist.debug("Item not in list, this should be a search");
		    	}

		    	final TextView tvQty = (TextView) v.findViewById(R.id.detail_qtyTitle);
		    	// Quantity is compared as text, so "3" against a stored 3 is unchanged, while "03"
		    	// counts as a change and is passed to setQty(String).
		    	if (!tvQty.getText().toString().equals(Integer.toString(card.getQty()))) {
		    		card.setQty(tvQty.getText().toString());
		    		changed = true;
		    	}
		    	
		    	//Rarity
		    	final Spinner spinnerRarity = (Spinner) v.findViewById(R.id.detail_rarityTitle);
		    	final Rarity selectedRarity = (Rarity) spinnerRarity.getSelectedItem();
		    	if (!card.getRarity().equals(selectedRarity)) {
		    		card.setRarity(selectedRarity);
		    		changed = true;
		    	}
		    	
		    	//Expansion
		    	Spinner spinnerExpansion = (Spinner) v.findViewById(R.id.detail_expansionTitle);
		    	ExpansionSetHolder selectedExpansion = (ExpansionSetHolder) spinnerExpansion.getSelectedItem();
				if (selectedExpansion != null) {
		    		// When the expansion changes, the old image file and its memory-cache entry
		    		// are deleted, the image link is cleared and the BB product id reset to 0, so
		    		// the item no longer refers to the previous expansion's image or product.
		    		if (!card.getExpansion().equals(selectedExpansion.getExpansionCode())) {
		    			UtilsLogger.debug(TAG, "Different expansions: " + card.getExpansion() + " - " + selectedExpansion.getExpansionCode());
		    			
		    			activity.deleteFile(card.getImgPath());
		    			if (activity instanceof TCGMasterActivity) {
		    				TCGImageUtils.removeImageFromCache((TCGMasterActivity) activity, card.getImgPath());
		    			}
		    			
		    			card.setExpansion(selectedExpansion.getExpansionCode());
		    			card.setCardImageLink("");
		    			card.setBbProductId(0);
		    			changed = true;
		    			expansionChanged = true;
		    		}
		    	}
		    	
		    	//Value
		    	final EditText tvValue = (EditText) v.findViewById(R.id.detail_valueTitle);
		    	// This reverses the locale separator before parsing. An empty value keeps the card's
		    	// value; a non-numeric one throws, which is caught below, and no later fields are
		    	// read from the view.
		    	final char separator = new DecimalFormatSymbols().getDecimalSeparator();
		    	// Example: with a comma separator, "2,50" becomes "2.50" and parses to 2.5; if the
		    	// card already holds 2.5, nothing is marked as changed.
		    	String tvString = tvValue.getText().toString().replace(separator, '.');
		    	Double d = tvString.isEmpty() ? card.getValue() : Double.valueOf(tvString).doubleValue();
		    	if (d != card.getValue()) {
		    		card.setValue(tvString);
		    		changed = true;
		    	}
		    	
		    	//Notes
		    	final EditText tvNotes = (EditText) v.findViewById(R.id.detail_notesTitle);
		    	tvString = tvNotes.getText().toString();
		    	// getNotes must not be null here, since equals is called on it; a null ends the
		    	// comparison through the catch below.
		    	if (!card.getNotes().equals(tvString)) {
		    		card.setNotes(tvString);
		    		changed = true;
		    	}
		    	
		    	//Foil
		    	final CheckBox checkFoil = (CheckBox) v.findViewById(R.id.detail_foilTitle);
		    	boolean bool = checkFoil.isChecked();
		    	if (card.isFoil() != bool) {
		    		card.setFoil(bool);
		    		// A foil change also clears the BB product id, as an expansion change does.
		    		card.setBbProductId(0);
		    		changed = true;
		    	}
		    	
		    	//Altered
		    	final CheckBox checkAltered = (CheckBox) v.findViewById(R.id.detail_alteredTitle);
		    	bool = checkAltered.isChecked();
		    	if (card.isAltered() != bool) {
		    		card.setAltered(bool);
		    		changed = true;
		    	}
		    	
		    	//Signed
		    	final CheckBox checkSigned = (CheckBox) v.findViewById(R.id.detail_signedTitle);
		    	bool = checkSigned.isChecked();
		    	if (card.isSigned() != bool) {
		    		card.setSigned(bool);
		    		changed = true;
		    	}
		    	
				//Condition
				final Spinner spinnerCondition = (Spinner) v.findViewById(R.id.detail_conditionTitle);
		    	final CardCondition selectedCondition = (CardCondition)spinnerCondition.getSelectedItem();
		    	// Enum values are compared by identity, which is sufficient for enums.
		    	if (card.getCondition() != selectedCondition) {
		    		card.setCondition(selectedCondition);
		    		changed = true;
		    	}
		    	
				//Language
				final Spinner spinnerLanguage = (Spinner) v.findViewById(R.id.detail_languageTitle);
		    	final Language selectedLanguage = (Language)spinnerLanguage.getSelectedItem();
		    	if (card.getLanguage() != selectedLanguage) {
		    		card.setLanguage(selectedLanguage);
		    		changed = true;
		    	}

		    	//Cardholder
		    	//Get Possible Data from DB
		    	final WishlistCardsDataSource dataSource = WishlistCardsDataSource.getInstance(false);
		    	// Only after an expansion change is getCard called again on the holders for this
		    	// card name.
		    	if (dataSource != null && expansionChanged) {
					List<CardHolder> cardList = dataSource.getCardHolderListFromAllCards(card.getCardName());
					fragment.getCard(cardList);
		    	} else {
					LoggerMTGWishlist.warning("DataSource null while updating item on " + activity.getClass().getName());
				}
			} else {
				LoggerMTGWishlist.warning("Item null updating from view");
			}
    	} catch (Exception e) {
			LoggerMTGWishlist.warning("Error updating Item from View: " + e.getMessage(), e);
		}

		return changed;
    }
    
    /**
     * Gets the image view 
     * @param fragment
     * @return
     */
    public static ImageView getImageView(final TCGDetailFragment fragment) {

    	// Returns null while the fragment has no view, for example before onCreateView or after
    	// the view has been destroyed.
    	final View v = fragment.getView();
		ImageView imgView = null;
		if (v != null) {
			imgView = (ImageView) v.findViewById(R.id.detail_image);
		}
		return imgView;
    }
    
    /**
     * Updates the wishlistitem in the datasource
     * @param fragment 
     */
	public static void updateActualWishlistItemDataSource(final TCGDetailFragment fragment) {
		// Persists view edits for items with an id of 0 or more: the view is copied into the item
		// and, only when something changed and the database update affects at least one row, the
		// parent master activity is notified and a toast names the card. Errors are logged, not
		// thrown.
		try {
			final Activity activity = fragment.getActivity();
	    	final WishlistItem wlCard = (WishlistItem) fragment.getItem();
	    	if (wlCard != null && wlCard.getId() >= 0) {
				LoggerMTGWishlist.debug("updateActualWishlistItemDataSource before: " + wlCard.getLanguage());
				
				final WishlistCardsDataSource wishlistCardsDataSource = WishlistCardsDataSource.getInstance(false);
				if (updateActualWishlistItemFromView(fragment)) {
					if (wishlistCardsDataSource.updateWishlistItemEditable(wlCard) > 0) {

						// Activity.getParent is non-null only for an activity embedded in another,
						// so the master activity is notified only in that arrangement.
						final Activity parentActivity = activity.getParent();
						if (parentActivity instanceof TCGMasterActivity) {
							final TCGMasterActivity masterActivity = (TCGMasterActivity) activity.getParent();
							masterActivity.notifyItemChanged();
						}
				
						TextUtils.showToast(activity, String.format(activity.getString(R.string.cardUpdateToastText), wlCard.getCardName()));
			    	}
				}
				
				LoggerMTGWishlist.debug("updateActualWishlistItemDataSource after: " + wlCard.getLanguage());
			} else {
				LoggerMTGWishlist.debug("Id is less than 0, may it be a search");
			}
    	} catch (Exception e) {
    		LoggerMTGWishlist.error("Error updating detail item", e);
    	}
	}
	
	
	/**
	 * Sets the artist of the card holder on the detail view
	 */
	public static void updateActualWishlistArtistView(final View thisFragmentView, final CardHolder cardHolderToRefresh) {
		
		// A null holder does nothing; with a non-null holder the view itself must be non-null.
		final TextView tv;
			if (cardHolderToRefresh != null) {
				tv = (TextView) thisFragmentView.findViewById(R.id.detail_artistTitle);
				if (tv != null) {
					tv.setText(cardHolderToRefresh.getArtist());
				}
			}
		
	}
	
	
	/**
	 * The layout is inflated without attaching to the container, leaving attachment to the
	 * fragment manager. Clearing the refresh task reference means the new view starts with no task
	 * tracked. Any failure is logged and null, or the partly set up view, is returned.
	 */
	public static View detailOnCreateView(final LayoutInflater inflater, final ViewGroup container,
			final Bundle savedInstanceState, final TCGDetailFragment fragment) {
		View rootView = null;
		try {

			rootView = inflater.inflate(R.layout.wishlist_linear_layout_detail, container, false);
			fragment.setRefreshActivity(null);

			initViewVars(rootView, fragment);

		    //Prevents autofocus to open keyboard
		    fragment.getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		} catch (Exception e) {
			LoggerMTGWishlist.error("Error onCreateWLDetailItem", e);
		}
		return rootView;
	}

    /**
     * Intent extras are read first, and the saved state, or else the fragment arguments, fills in
     * whatever the intent lacked. Example: an intent without extras gives itemId -1, so holder id,
     * name and expansion come from the bundle; an intent with a positive item id makes the
     * fragment's own item id the one used.
     */
    public static void initDetail(final TCGDetailFragment fragment, final Bundle savedInstanceState) {

    	long itemId = fragment.getActivity().getIntent().getLongExtra(WishlistItem.class.getName(), -1);
    	String cardName = fragment.getActivity().getIntent().getStringExtra("CARD_NAME");
    	long cardHolderId = fragment.getActivity().getIntent().getLongExtra("CARD_HOLDER_ID", -1);
    	String expansionSet = fragment.getActivity().getIntent().getStringExtra("CARD_EXPANSION_SET");
    	
        Bundle bundle;
        if (savedInstanceState != null) {
            bundle = savedInstanceState;
        } else {
            bundle = fragment.getArguments();
        }
        // A positive id in the intent only selects this branch; the id passed on is the one the
        // fragment already holds.
        if (itemId > 0) {
        	//Detail
        	itemId = fragment.getItemId();
        } else if (bundle != null) {
			// Bundle.getLong yields 0 for a missing key, which initDetailFromData treats as no
			// holder because it tests for a value above 0.
			if (cardHolderId < 0) {
        		cardHolderId = bundle.getLong("CARD_HOLDER_ID");
        	}
        	if (TextUtils.isEmpty(cardName)) {
        		cardName = bundle.getString("CARD_NAME");
        	}
        	if (TextUtils.isEmpty(expansionSet)) {
        		expansionSet = bundle.getString("CARD_EXPANSION_SET");
        	}
        }
	
        LoggerMTGWishlist.debug("Starting initDetailFrom Data: " + itemId + " - " + cardHolderId + " - " + cardName + " - " + expansionSet);
        initDetailFromData(itemId, fragment, cardHolderId, cardName, expansionSet);
	}
	
	/**
	 * Chooses the source by priority: a positive detail id loads the stored item, else a positive
	 * holder id builds a new item from the holder's name and expansion, else a non-empty name
	 * builds a new item with the optional expansion; with none of these it returns without
	 * touching the fragment. The item is then set on the fragment, the view filled with no
	 * preloaded image, and a price refresh started.
	 */
	public static void initDetailFromData(long detailId, final TCGDetailFragment fragment,
			final long cardHolderId, final String cardName, final String expansionSet) {

		final WishlistCardsDataSource dataSource = WishlistCardsDataSource.getInstance(false);
		if (dataSource == null) {
			LoggerMTGWishlist.warning("Database not initialized on " + fragment.getActivity().getClass().getName());
		} else {

			WishlistItem card = null;
			
			if (detailId > 0) {
				UtilsLogger.debug(TAG, "initDetailFromData itemId: " + detailId);
				// A null result from this lookup is caught by the null check below, leaving the
				// fragment untouched.
				card = dataSource.getWishlistItem(detailId);
			} else if (cardHolderId > 0) {
				UtilsLogger.debug(TAG, "initDetailFromData cardHolderId: " + cardHolderId);
				final CardHolder cardHolder = dataSource.getCardHolder(cardHolderId);
				card = new WishlistItem(cardHolder.getCardName());
				card.setExpansion(cardHolder.getExpansionSet());
			} else if (cardName != null && cardName.length() > 0) {
				UtilsLogger.debug(TAG, "initDetailFromData cardName: " + cardName);
				card = new WishlistItem(cardName);
				if (!TextUtils.isEmpty(expansionSet)) {					
					card.setExpansion(expansionSet);
				}
				LoggerMTGWishlist.debug("Init wishlist item for: " + cardName);
			} else {
				return;
			}
			
			if (card != null) {
				fragment.setItem(card);
				initDetailViewValues(fragment, card, null);
				setAllData(card, fragment);
			}
			
		}

	}
	
	
	
	/**
	 * fires asynchronously set the prices for the specific shops
	 */
    public static void setAllData(final WishlistItem card, final TCGDetailFragment fragment) {
        
    	//Shops
    	if (card != null) {
        	// An AsyncTask instance can be executed only once, so each refresh needs a new task;
        	// the fragment's current one is cancelled first and the new one stored so later calls
        	// can cancel it or read its status.
        	fragment.cancelRefreshActivity();
    		MTGURLHelper.AllGetterAsyncTask newRefreshActivity = new MTGURLHelper.AllGetterAsyncTask(fragment.getActivity());
    		newRefreshActivity.execute(card);
    		fragment.setRefreshActivity(newRefreshActivity);
        }
    	
    }
	
	/**
	 * Copies the view into the item first so the price task and labels work on the current values,
	 * though nothing is saved to the database here. It then restarts the price task, updates
	 * artist and rarity from the fragment's current holder and refreshes the update-date label.
	 */
	public static void refreshCard(final TCGDetailFragment fragment) {
		try {
			// start updating wishlist card
			final WishlistItem wishlistItem = (WishlistItem) fragment.getItem(); 
			if (wishlistItem != null) {
				updateActualWishlistItemFromView(fragment);

				setAllData(wishlistItem, fragment);
				final View viewCard = fragment.getView();
				
				// A null holder passes through the cast, and the artist and rarity updates then do
				// nothing.
				CardHolder cardToRefresh = (CardHolder) fragment.getCard();
				
				updateActualWishlistArtistView(viewCard, cardToRefresh);
				updateActualWishlistRarityView(viewCard, cardToRefresh, wishlistItem);
				TCGFragmentUtils.updateActualUpdateDate(viewCard, wishlistItem);
			}
		} catch (Exception e) {
			LoggerMTGWishlist.error("Error refreshing", e);
		}
	}

	/**
	 * Cancels the fragment's refresh task with interruption and re-enables the refresh menu item;
	 * when no task is stored the item is left as it is. A task of another class fails the cast and
	 * is only logged.
	 */
	public static void detailOnDestroy(final TCGDetailFragment fragment, final MenuItem refreshItem) {
		try {
			MTGURLHelper.AllGetterAsyncTask refreshActivity = (MTGURLHelper.AllGetterAsyncTask) fragment.getRefreshActivity();
			if (refreshActivity != null) {
				refreshActivity.cancel(true);
				TCGFragmentUtils.setRefreshEnabled(true, refreshItem);
			}
			
		} catch (Exception e) {
			LoggerMTGWishlist.error("Error on detailOnDestroy", e);
		}
    }
	
	public static void shareCard(final TCGDetailFragment fragment) {		
		// The share dialog is built for the fragment's master-detail activity and shown at once.
		CardDialogBuilder.getShareDialog(fragment.getMasterDetailActivity()).show();
	}
	
    /**
     * Disables the refresh item while the stored task is PENDING or RUNNING and enables it when
     * the task is FINISHED or absent. Example: right after setAllData starts a task the item is
     * disabled; once that task has finished, the next call enables it again.
     */
    public static void setRefreshButtonState(final TCGMasterDetailFragment fragment) {
    	final MTGURLHelper.AllGetterAsyncTask refreshActivity = (MTGURLHelper.AllGetterAsyncTask) fragment.getRefreshActivity();
    	final TCGMasterDetailActivity activity = fragment.getMasterDetailActivity();
    	if (refreshActivity != null) {
	    	AsyncTask.Status status = refreshActivity.getStatus();
	    	switch (status) {
		    	case PENDING:
		    	case RUNNING:
		    		TCGFragmentUtils.setRefreshEnabled(false, activity.getMenuItem());
		    		break;
		        default:
		        	TCGFragmentUtils.setRefreshEnabled(true, activity.getMenuItem());
		            break;
	    	}
    	} else {
    		TCGFragmentUtils.setRefreshEnabled(true, activity.getMenuItem());
    	}
    }
	    	
	/**
	 * Saves a card that has no database id yet and shows it in the list: the item is prepared by
	 * ActivityUtils.getPreparedWishlistItem, inserted by createWishlistItem, added to the master
	 * list adapter, and a price refresh is started for it on the master fragment. It then toasts,
	 * may look up the English name and tracks the addition. It returns null when preparation,
	 * insertion or the adapter lookup fails; an exception is logged and the card as far as it got
	 * is returned.
	 */
	public static WishlistItem addCardItem(final TCGWishlistItem idLessCard, final TCGMasterDetailFragment fragment) {

		WishlistItem card = null;
		try {
			card = ActivityUtils.getPreparedWishlistItem((WishlistItem) idLessCard);
			if (card == null) {
				return null;
			}

		    final Activity activity = fragment.getActivity();

			WishlistCardsDataSource wishlistCardsDataSource = WishlistCardsDataSource.getInstance(activity, false);
			
			// The item returned by the data source replaces the prepared one, so callers receive
			// the object created by the insert.
			card = wishlistCardsDataSource.createWishlistItem(card);
			
			// Three cases: a master fragment uses itself, a master activity supplies its master
			// fragment, and anything else, such as a detail fragment in its own activity, searches
			// for the master fragment with findMasterFragment.
			if ((!(fragment instanceof TCGMasterFragment)) && (!(activity instanceof TCGMasterActivity))) {
				
				final TCGMasterFragment masterFragment = findMasterFragment(activity);
				
				if (card == null) {
					return null;
				}
    			// Without a master fragment the card stays saved but is added to no list, and the
    			// toast and tracking below still run.
    			if (masterFragment != null) {
    				final TCGWishlistItemArrayAdapter listAdapter = masterFragment.getWishlistItemArrayAdapter(); 
    				if (listAdapter == null) {
    					LoggerMTGWishlist.debug("Null Adapter");
    					return null;
    				}
					listAdapter.add(card);
					listAdapter.notifyDataSetChanged();
					// Restarts the master's refresh task for just this card through the
					// two-argument refreshCard.
					refreshCard(card, masterFragment);
    			} else {
    				LoggerMTGWishlist.debug("Null masterFragment");
    			}
    			
    			
			} else {
				final TCGWishlistItemArrayAdapter listAdapter;
				final TCGMasterFragment masterFragment;
				if (fragment instanceof TCGMasterFragment) {
					masterFragment = (TCGMasterFragment) fragment;
				} else {
					masterFragment = ((TCGMasterActivity) activity).getMasterFragmentImpl();
				}
				listAdapter = masterFragment.getWishlistItemArrayAdapter(); 

				if (listAdapter != null && card != null) {
					listAdapter.add(card);
					listAdapter.notifyDataSetChanged();
					refreshCard(card, masterFragment);
				} else {
					return null;
				}
			}
			
			TextUtils.showToast(activity, activity.getString(R.string.cardInsertToastText, card.getCardName()));
			
			boolean checkLocale = TCGWishlistPreferenceUtils.isLocalNameChecked(MTGWishlist.getAppContext());
			
	    	// The English-name lookup runs only for cards whose name was not found and only when
	    	// the local-name preference is on.
	    	if (!card.isCardNameExists() && checkLocale) {
	    		CardEnglishNameFinder asyncTask = new CardEnglishNameFinder(fragment.getActivity());
	    		asyncTask.execute(card);
	    	}
	    	//Track the added card
	    	GoogleAnalyticsTCGUtils.trackAddCard(activity, card.getCardName());
		} catch (Exception e) {
			LoggerMTGWishlist.error(e);
		}
		
		return card;
	}
	
    /**
     * Cancels the master fragment's task if it exists and is not yet cancelled, then starts a new
     * one for this single card and stores it; a list-wide refresh in progress is therefore stopped
     * when a card is added.
     */
    public static void refreshCard(final WishlistItem card,
			final TCGMasterFragment masterFragment) {
		//Cancelar actualización
		AsyncTask<TCGWishlistItem, CardStore, String> refreshActivity = masterFragment.getRefreshActivity();
		if (refreshActivity != null && !refreshActivity.isCancelled()) {
			refreshActivity.cancel(true);
		}

		AsyncTask<TCGWishlistItem, CardStore, String> newRefreshActivity = new MTGURLHelper.AllGetterAsyncTask(masterFragment.getActivity());
		newRefreshActivity.execute(card);
		masterFragment.setRefreshActivity(newRefreshActivity);
	}
	
    /**
	 * Counts the cards of the list and their total price for the store used to sort
	 */
	private static CountList countCards(final List<? extends TCGWishlistItem> wishCardList, final Context context) {
		
		// The store whose prices are summed comes from the sort preference label, with the
		// resource default as fallback. A null list gives zero cards and a zero total.
		final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		StoreMode store = StoreMode.getByLabel(sp.getString(context.getString(R.string.key_preference_store_to_sort), context.getString(R.string.default_preference_store_to_sort)));

		final CountList countList = new CountList(store);
		
		if (wishCardList != null) {		
			for (TCGWishlistItem card: wishCardList) {
				countList.addCard(card);
			}
		}
		
		return countList;
	}

	/**
	 * Chooses the rows in order: a CARD_TOP_LIST argument names a StoreMode whose stored top list
	 * is used; otherwise a CARD_FILTER_SEARCH argument is resolved to card holders; an empty
	 * result from either falls back to the wishlist table. It then builds the adapter, header,
	 * footer, click handling, multi-choice mode and filter icon, and may start the BB background
	 * loads. The fragment's arguments must be set, since getString is called on them directly.
	 */
	public static void initMaster(final TCGMasterFragment fragment) {

				final Activity activity = fragment.getActivity();
				final WishlistCardsDataSource wishlistCardsDataSource = WishlistCardsDataSource.getInstance(activity, false);
				
				Bundle bundle = fragment.getArguments();
				// CARD_TOP_LIST holds a StoreMode name and CARD_FILTER_SEARCH a FilterHolder as
				// JSON; the top list wins when both are present.
				String listToOpenStr = bundle.getString("CARD_TOP_LIST");
				String filterStr = bundle.getString("CARD_FILTER_SEARCH");
				
				
				ArrayList<TCGWishlistItem> wishCardList = new ArrayList<TCGWishlistItem>();
				if (listToOpenStr != null) {
					try {
						// An unknown name makes valueOf throw; the exception is logged and the
						// list stays empty, which leads to the wishlist table below.
						StoreMode topListMode = StoreMode.valueOf(listToOpenStr);
						wishCardList = StoreUtils.getStoredTopList(topListMode);
					} catch (Exception e) {
						LoggerMTGWishlist.debug("Error retrieving list from store :" + listToOpenStr + " " + e.getMessage(), e);
					}
				} else if (filterStr != null) {
					try {
						LoggerMTGWishlist.debug("SearchFilterJson: " + filterStr);
						Gson gson = new Gson();
						// Gson maps the JSON onto FilterHolder's fields; malformed JSON throws
						// here, is logged, and leaves the list empty.
						WishlistItemArrayAdapter.FilterHolder searchCards = gson.fromJson(filterStr, WishlistItemArrayAdapter.FilterHolder.class);
						List<CardHolder> cardHolderList = wishlistCardsDataSource.getCardHolderListFromFilterHolder(searchCards);
						wishCardList = (ArrayList<TCGWishlistItem>) WishlistCardsDataSource.getWishlistItemListFromCardHolderList(cardHolderList);
						if (wishCardList.size() == 0) {
							TextUtils.showToast(activity, R.string.noResultsFound);
						}
					} catch (Exception e) {
						LoggerMTGWishlist.debug("Error retrieving list from filter :" + filterStr + " " + e.getMessage(), e);
					}
				}
				
				// An empty list from any source, including a failed top-list or filter lookup, is
				// replaced by the wishlist table.
				if (wishCardList.size() == 0) {
					try {
						wishCardList = wishlistCardsDataSource.getWishlistCards();
					} catch (SQLException sqle) {
						// A "no such table" error while the database is not being created triggers
						// a toast, deletion of the database and a fresh getInstance(activity,
						// true), then returns with the init flag still false so a later lifecycle
						// call retries. Any other SQLException, or one during creation, is
						// rethrown to the caller, which resets the init flag.
						if (!wishlistCardsDataSource.isCreating()) {
							String errorMessage = sqle.getMessage();
							if (errorMessage != null && errorMessage.toLowerCase(Locale.US).contains("no such table")) {
								LoggerMTGWishlist.warning("recreating database", sqle);
								TextUtils.showToastLong(activity, R.string.dialogDeleteDatabase);
								wishlistCardsDataSource.deleteDatabase();
								WishlistCardsDataSource.getInstance(activity, true);
								return;
							}
						}
						throw sqle;
					}
				}

				
				final TCGWishlistItemArrayAdapter listAdapter = new WishlistItemArrayAdapter(fragment, R.layout.wishlist_item_row, wishCardList);
				fragment.setAdapter(listAdapter);
				
				SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(activity);
				final ListView listView = fragment.getListView();
				
				final boolean showHeader = sp.getBoolean(activity.getString(R.string.key_preference_show_list_header), activity.getResources().getBoolean(R.bool.default_preference_show_list_header));
				if (showHeader ) {
					// The header is inflated on every call but added only when the list has none,
					// so repeated initMaster calls do not stack headers; refreshListHeader runs
					// either way.
					View header = activity.getLayoutInflater().inflate(R.layout.wishlist_item_header, listView, false);
					if (listView.getHeaderViewsCount() == 0) {
						listView.addHeaderView(header);
					}
					TCGFragmentUtils.refreshListHeader(fragment, listView);
				}
				
				final boolean showFooter = sp.getBoolean(activity.getString(R.string.key_preference_show_list_footer), activity.getResources().getBoolean(R.bool.default_preference_show_list_footer));
				if (showFooter) {

					final View footer;
					// An existing footer is reused by finding R.id.rowListFooter inside the list,
					// so only the first call adds one and later calls just rewrite its text.
					if (listView.getFooterViewsCount() == 0) {
						footer = activity.getLayoutInflater().inflate(R.layout.wishlist_item_footer, listView, false);
					}  else {
						footer = listView.findViewById(R.id.rowListFooter);
					}
					
					final TextView tv = (TextView) footer.findViewById(R.id.rowTotalCardsFooter);
					CountList countList = countCards(wishCardList, activity);
					// Example: three rows with quantities 1, 2 and 4 give 3 rows and 7 cards; the
					// paid build with the total-value preference also appends the summed price
					// from CountList.
					if (!MTGWishlist.isFreeMode() && TCGWishlistPreferenceUtils.isTotalValueFooter(MTGWishlist.getAppContext())) {
						tv.setText(activity.getString(R.string.label_footer_total_cards_pro, wishCardList.size(), countList.getTotalCards(), countList.getTotalPriceWithCurrency()));
					} else {
						tv.setText(activity.getString(R.string.label_footer_total_cards, wishCardList.size(), countList.getTotalCards()));
					}
					
					if (listView.getFooterViewsCount() == 0) {
						listView.addFooterView(footer);
					}
				}
				
				// Header and footer are added before setAdapter, which older platform versions
				// require for a ListView.
				listView.setAdapter(listAdapter);
				listView.setClickable(true);
				
				listView.setOnItemClickListener( new AdapterView.OnItemClickListener() {
					
					@Override
					public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long theId) {
						try {
							// Positions count the header and footer: with both shown and five
							// cards the count is 7, position 0 is the header, 6 the footer and 1
							// to 5 are cards.
							if (showHeader && position == 0) {
								LoggerMTGWishlist.debug("Clicking header");
							} else if (showFooter && position == (parent.getCount() - 1)) {
								LoggerMTGWishlist.debug("Clicking footer");
							} else {
								final Object o = listView.getItemAtPosition(position);
								
								final Intent detailIntent = new Intent(activity, DetailFragmentActivity.class);
								final long id = ((WishlistItem) o).getId();
								
								// Saved items (id 0 or more) travel by id under the WishlistItem
								// class name key; unsaved ones by name and expansion, the same
								// keys that initDetail and detailOnCreate read.
								if (id >= 0) {
									detailIntent.putExtra(WishlistItem.class.getName(), id);
								} else {
									detailIntent.putExtra("CARD_NAME", ((WishlistItem) o).getCardName());
									detailIntent.putExtra("CARD_EXPANSION_SET", ((WishlistItem) o).getExpansion());
								}
								
								LoggerMTGWishlist.debug("OnClick Id: " + id + " CardName: " + ((WishlistItem) o).getCardName() + " Expansion: " + ((WishlistItem) o).getExpansion());
								
								// An activity implementing Callbacks handles the selection itself,
								// receiving id, name and expansion; the detail intent is started
								// only otherwise.
								if (activity instanceof Callbacks) {
									((Callbacks) activity).onItemSelected(Long.toString(((WishlistItem) o).getId()), 
										((WishlistItem) o).getCardName(), ((WishlistItem) o).getExpansion());
								} else {
									activity.startActivity(detailIntent);
								}
							}
						} catch (Exception e) {
							LoggerMTGWishlist.error("Error clicking item " + position, e);
						}
					}
				});
				
				TCGFragmentUtils.setListMultiChoiceModeListener(listView, fragment, showHeader, showFooter);
				
				boolean showFilterButton = sp.getBoolean(activity.getString(R.string.key_preference_show_filter_button), activity.getResources().getBoolean(R.bool.default_preference_show_filter_button));
				TCGFragmentUtils.setFilterVisibility(showFilterButton, listAdapter.isFiltered(), fragment.getView());

				// The two BB background tasks start only when an expansion-set load is reported as
				// needed and the device is online.
				if (BlackBorder.isExpansionSetLoadNeeded() && URLUtils.isOnline(activity)) {
        			BlackBorderInitExpansionSetsAsyncTask bbtask = new BlackBorderInitExpansionSetsAsyncTask();
                    bbtask.execute(new WishlistItem[0]);
                    BlackBorderSetProductIdAsyncTask bbTaskProducts = new BlackBorderSetProductIdAsyncTask();
                    bbTaskProducts.execute();
                }

				// The init flag is set only at the very end, so an early return or an exception
				// leaves it false and the lifecycle methods try again.
				fragment.setInitPerformed(true);

	}

	/**
	 * The layout comes from the fragment itself. Clearing the refresh task, creating the cache and
	 * setting up the search controls follow; failures in cache or controls are logged at debug
	 * level and the inflated view is still returned.
	 */
	public static View masterOnCreateView(final LayoutInflater inflater, final ViewGroup container,
			final Bundle savedInstanceState, final TCGMasterFragment fragment) {
		View rootView = inflater.inflate(fragment.getFragmentLayout(), container, false);
		fragment.setRefreshActivity(null);

		try {
			fragment.initCache();
			initViewObjectsFromLayout(rootView, fragment);

		} catch (Exception e) {
			LoggerMTGWishlist.debug("Error starting", e);
		}
		return rootView;
	}


	/**
	 * @param v
	 * @param fragment
	 */
	public static void initViewObjectsFromLayout(final View v,
			final TCGMasterFragment fragment) {
		// Sets up the search box (the fragment's text watcher, visibility preference and card-name
		// autocomplete), the filter button and the search and clear buttons, reading their
		// visibility from default shared preferences.
		final Activity activity = fragment.getActivity();
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(activity);
		
		final AutoCompleteTextView et = (AutoCompleteTextView) v.findViewById(R.id.search_box);
		et.addTextChangedListener(fragment.getTextWatcher());
		
		boolean showSearchBox = sp.getBoolean(activity.getString(R.string.key_preference_show_search_bar), activity.getResources().getBoolean(R.bool.default_preference_show_search_bar));
		TCGFragmentUtils.setSearchVisibility(showSearchBox, v);

		TCGImageUtils.setVisibility(TCGFragmentUtils.getFilterView(v), sp.getBoolean(activity.getString(R.string.key_preference_show_filter_button), activity.getResources().getBoolean(R.bool.default_preference_show_filter_button)));
		setAutoCompleteFilter(et, activity);

		final ImageButton filterImage = (ImageButton) v.findViewById(R.id.filterImage);
		filterImage.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(final View v) {
				// The filter button opens the dialog in filter mode, working on the current list.
				FragmentUtils.showFilterDialog(fragment, true);
			}
		});
		filterImage.setOnLongClickListener(new TitleOnLongClickListener());

		final ImageButton searchButton = (ImageButton) v.findViewById(R.id.listViewSearchIcon);
		searchButton.setOnLongClickListener(new TitleOnLongClickListener());
		searchButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(final View v) {
				
				// Searching requires the activity to be a TCGMasterActivity; for any other
				// activity the click does nothing.
				if (activity instanceof TCGMasterActivity) {
					final TCGMasterActivity masterActivity = (TCGMasterActivity) activity;
					// The search text comes from the activity's master fragment, not from the
					// fragment captured by this listener.
					String search = masterActivity.getMasterFragmentImpl().getFilterContent();
					LoggerMTGWishlist.debug("Calling masterOnItemSelected with " + search);
					// In free mode, searches are counted in default shared preferences. When
					// TCGDateUtils.isOutDated reports the stored timestamp as out of date, the
					// count is reset to 0 and the timestamp set to now. At 40 or more the upgrade
					// dialog is shown and the click ends; below that the count is incremented.
					// Example: a count of 39 allows the search and stores 40, so the next click
					// shows the dialog.
					if (MTGWishlist.isFreeMode()) {
						final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(MTGWishlist.getAppContext());
				        final long preferencesTimestamp = sp.getLong("SHARED_PREF_PAID_SEARCHES_TIMESTAMP", 0);
				        if (TCGDateUtils.isOutDated(preferencesTimestamp)) {
			        		SharedPreferences.Editor editor = sp.edit();
			        		editor.putInt("SHARED_PREF_NUM_PAID_SEARCHES_TAG", 0);
			        		editor.putLong("SHARED_PREF_PAID_SEARCHES_TIMESTAMP", new Date().getTime());
			        		editor.commit();
			        	}
				        // The read follows commit(), which updates the in-memory preferences at
				        // once, so after a reset it returns 0.
				        int countClicks = sp.getInt("SHARED_PREF_NUM_PAID_SEARCHES_TAG", 0);
				        LoggerMTGWishlist.debug("Search clicks: " + countClicks);
						//Limit free searches per period
				        if (countClicks >= 40) {
							
							// The dialog text receives the limit, the days remaining for the
							// stored timestamp and the upgraded app's name.
							AlertDialog dialog = CardDialogBuilder.getUpgradeDialog(activity.getString(R.string.dialogProVersionNeededReachedClicks, 
				        			40, TCGDateUtils.daysRemaining(preferencesTimestamp), 
				        			activity.getString(R.string.app_name_upgraded)), activity);
							dialog.show();

							if (MTGWishlist.isFreeMode()) {
								if (TextUtils.isEmpty(search)) {
					        		GoogleAnalyticsTCGUtils.trackSearch(activity, "filtered_search", false);
					        	} else {
					        		GoogleAnalyticsTCGUtils.trackSearch(activity, search, true);
					        	}
								return;
							} else {
								GoogleAnalyticsUtils.trackEvent(activity, "buy", "buy_on_search", "", null);
							}
						} else {
							countClicks++;
							sp.edit().putInt("SHARED_PREF_NUM_PAID_SEARCHES_TAG", countClicks).commit();
						}
			        }
				
					//Send values
					if (TextUtils.isEmpty(search) || search.trim().length() <= 0) {
						// A blank search text, including one of only spaces, opens the dialog in
						// search mode over the whole card table.
						FragmentUtils.showFilterDialog(fragment, false);
						GoogleAnalyticsTCGUtils.trackSearch(activity, "filtered_search", false);
					} else {
						// Any other text goes to masterOnItemSelected with id "-1" and no
						// expansion, so the selection is made by name.
						ActivityUtils.masterOnItemSelected(masterActivity, Long.toString(-1), search, null, -1);
						GoogleAnalyticsTCGUtils.trackSearch(activity, search, false);
					}
				}
			}
		});

		//Cancel
		final ImageButton cancelButton = (ImageButton) v.findViewById(R.id.searchClear);
		cancelButton.setOnClickListener(new View.OnClickListener() {
		    @Override
		    public void onClick(final View v) {
		    	// The filter text is read before the drawer item is reselected, and the search is
		    	// cleared only when that text was non-empty.
		    	final String cardFilter = FragmentUtils.getFilterContent(fragment);
		    	if (activity instanceof TCGMasterActivity) {
	    			TCGMasterActivity masterActivity = (TCGMasterActivity) activity;
					DrawerItemClickListener.selectItem(masterActivity);
		    	}
		        if (!TextUtils .isEmpty(cardFilter)) {
		        	TCGFragmentUtils.clearSearch(fragment);
		        }
		    }
		});
		cancelButton.setOnLongClickListener(new TitleOnLongClickListener());
	}
	
	/**
	 * Builds and shows the add-card dialog, then fills its autocomplete, condition spinner and
	 * value field, and replaces the positive button's handler. On submit the name must be
	 * non-empty and, unless custom cards are allowed, match at least one card holder; a
	 * WishlistItem is then built from the fields and passed to addCardItem. A null activity raises
	 * TCGWishlistException, which is logged.
	 */
	public static void showAddCardDialog(final TCGMasterFragment fragment) {
		
		try {
			final Activity activity = fragment.getActivity();
	    	if (activity == null) {
	    		throw new TCGWishlistException("Empty activity on showAddCardDialog");
	    	}
	    	
	    	AlertDialog.Builder builder = new AlertDialog.Builder(activity);
	    	LayoutInflater inflater = activity.getLayoutInflater();
	    	SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(activity);
	    	
	    	builder = builder.setView(inflater.inflate(R.layout.insert_item_dialog, null));
	    	builder = (builder.setPositiveButton(R.string.insertCard, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(final DialogInterface dialog, final int which) {
					// Replaced after show() so the dialog stays open on invalid input
				}
			}));
	    	builder = builder.setTitle(R.string.dialogAddCardTitle);
	    	
	    	final AlertDialog dialog = builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(final DialogInterface dialog, final int id) {
					dialog.cancel();
				}
			}).create();
	    	
			// Views and the positive button are looked up only after show(), once the dialog's
			// content exists.
			dialog.show();


			AutoCompleteTextView tvName = (AutoCompleteTextView) dialog.findViewById(R.id.insertCardName);
			// The autocomplete adapter is kept so its cursor can be closed after a card has been
			// added.
			final Object cursorAdapter = setAutoCompleteFilter(tvName, activity);
	    	
	    	final Spinner spinnerCondition = (Spinner) dialog.findViewById(R.id.insertConditionTitle);
	        SpinnerAdapter conditionAdapter = 
	        		new InternationalizedEnumSpinnerArrayAdapter<CardCondition>(activity, CardCondition.values());
	        spinnerCondition.setAdapter(conditionAdapter);
			// New cards start at MINT unless the user picks another condition.
			spinnerCondition.setSelection(CardCondition.MINT.ordinal());

			final boolean controlList = sp.getBoolean(activity.getString(R.string.key_preference_control_list_mode), activity.getResources().getBoolean(R.bool.default_preference_control_list_mode));
			// Outside control list mode the signed, condition and altered fields are hidden, but
			// their values are still read on submit: unchecked boxes and the MINT default.
			if (!controlList) {
				dialog.findViewById(R.id.insertSignedTitle).setVisibility(View.GONE);
				dialog.findViewById(R.id.insertConditionTitle).setVisibility(View.GONE);
				dialog.findViewById(R.id.insertAlteredTitle).setVisibility(View.GONE);
			}
			
			final EditText tvValue = (EditText) dialog.findViewById(R.id.insertValue);
	    	final char separator = new DecimalFormatSymbols().getDecimalSeparator();
	        if (separator != '.') {
	            DecimalKeyListener myDecimalKeyListener = new DecimalKeyListener();
	            tvValue.setKeyListener(myDecimalKeyListener);
	        }    
	        
			// The click handler is set on the button itself so that validation can return before
			// any card is built.
			final Button button = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
			button.setOnClickListener(new View.OnClickListener() {
			    @Override
			    public void onClick(final View v) {

			    	try {
				        final AlertDialog alertDialog = dialog; 	   
				        final EditText tvName = (EditText) alertDialog	.findViewById(R.id.insertCardName);
				        final String name = tvName.getText().toString();
				        boolean isNameValid = name.length() > 0; 

				        final boolean allowCustomCards = sp.getBoolean(activity.getString(R.string.key_preference_allow_custom_cards), activity.getResources().getBoolean(R.bool.default_preference_allow_custom_cards));
				        // The card-table check runs only for a non-empty name when custom cards
				        // are not allowed; an empty name falls through to the empty-name toast.
				        if (isNameValid && !allowCustomCards) {
				        	final WishlistCardsDataSource wishCardDS = WishlistCardsDataSource.getInstance(false);
				        	final List<CardHolder> cardList = wishCardDS.getCardHolderListFromAllCards(name);
				        	if (cardList.size() == 0) {
				        		TextUtils.showToast(alertDialog.getContext(), R.string.cardNameNotExistsToastText);
								return;
				        	}
				        	
				        }
	
				        if (!isNameValid) {
				        	TextUtils.showToast(alertDialog.getContext(), R.string.cardNameEmptyToastText);
							return;
				        }

				        final EditText tvNotes = (EditText) alertDialog	.findViewById(R.id.insertNotes);
				        final EditText tvQty = (EditText) alertDialog	.findViewById(R.id.insertQty);
				                    
				        final CheckBox checkFoil = (CheckBox) alertDialog.findViewById(R.id.insertFoilTitle);
				        
				        final CheckBox checkAltered = (CheckBox) alertDialog.findViewById(R.id.insertAlteredTitle);
				        final CheckBox checkSigned = (CheckBox) alertDialog.findViewById(R.id.insertSignedTitle);				        
				        final Spinner spinnerCondition = (Spinner) alertDialog.findViewById(R.id.insertConditionTitle);


				        String tvString;
					    Double d;
			    		final WishlistItem card = new WishlistItem(name);

			    		tvString = tvQty.getText().toString();
			    		// Example: an empty quantity throws NumberFormatException, which is logged
			    		// and leaves the item's default quantity; an empty or malformed value
			    		// leaves the default value in the same way.
			    		try {
			    			card.setQty(Integer.parseInt(tvString));
			    		} catch( final NumberFormatException e) {
			    			LoggerMTGWishlist.debug("Quantity empty");
			    		}

			    		// As in the detail view, "1,5" with a comma separator becomes "1.5" and is
			    		// stored as 1.5.
			    		tvString = tvValue.getText().toString().replace(separator, '.');
			    		try {
			    			d = Double.parseDouble(tvString);
			    			card.setValue(d);
			    		} catch (final NumberFormatException e) {
			    			LoggerMTGWishlist.debug("Value empty");
			    		}

			    		tvString = tvNotes.getText().toString();
			    		card.setNotes(tvString);
			    		
			    		card.setFoil(checkFoil.isChecked());
			    		
			    		card.setAltered(checkAltered.isChecked());
			    		card.setSigned(checkSigned.isChecked());
			    		card.setCondition((CardCondition) spinnerCondition.getSelectedItem());
			    				    		
						// The fragment here is a master fragment, so addCardItem adds the card
						// straight to its own adapter.
						FragmentUtils.addCardItem(card, fragment);

						// The cursor is closed only on this path, after the add call.
						closeAutoCompleteCursor(cursorAdapter);

			    	} catch (final Exception e) {
			    		LoggerMTGWishlist.error("Error adding card", e);
			    	} finally {
			    		dialog.dismiss();
			    	}
			    }
			});
		} catch (final Exception e) {
			LoggerMTGWishlist.error("Error showing addcard", e);
		}
	}
	
    /**
     * Serves two modes. In filter mode it narrows the current list, offers a clear button and
     * lists only the expansions and artists of the filtered items. In search mode it lists all
     * expansions and artists, hides language, condition and price, and submits a database search
     * through ActivityUtils.openSearchList. Previous choices held in the adapter's FilterHolder
     * are restored into the spinners.
     */
    public static void showFilterDialog(final TCGMasterFragment fragment, final boolean isFilterDialog) {
    
    	try {
	    	final Activity activity = fragment.getActivity();
			AlertDialog.Builder builder = new AlertDialog.Builder(activity);
	    	LayoutInflater inflater = activity.getLayoutInflater();
	    	final TCGWishlistItemArrayAdapter listAdapter = fragment.getWishlistItemArrayAdapter();
	    	final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(activity);

			final WishlistCardsDataSource wishCardDS = WishlistCardsDataSource.getInstance(false);
	    	
	    	builder = builder.setView(inflater.inflate(R.layout.filter_item_dialog, null));
	    	int positiveText;
	    	if (isFilterDialog) {
	    		positiveText = R.string.filterCards;
	    	} else {
	    		positiveText = R.string.menuSearch;
	    	}
	    	// The AddCardListener handlers only create the buttons; the real handlers are attached
	    	// to them after show().
	    	builder = builder.setPositiveButton(positiveText, new AddCardListener());
	    	if (isFilterDialog) {
	    		builder = builder.setNeutralButton(R.string.filterClear, new AddCardListener());
	        }
	    	
	    	int dialogTitle;
	    	if (isFilterDialog) {
	    		dialogTitle = R.string.filterDialogTitle;
	    	} else {
	    		dialogTitle = R.string.hint_search_card;
	    	}
	    	builder = builder.setTitle(dialogTitle);
	    	
	    	final AlertDialog dialog = builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(final DialogInterface dialog, final int id) {
					dialog.cancel();
				}
			}).create();
	    	
			dialog.show();

			// The adapter's filter is cast to WishlistItemFilter, so the list adapter must be a
			// WishlistItemArrayAdapter.
			WishlistItemArrayAdapter.WishlistItemFilter filter = ((WishlistItemArrayAdapter.WishlistItemFilter)listAdapter.getFilter());
			WishlistItemArrayAdapter.FilterHolder filterHolder = filter.getFilterHolder();			
			
			final Spinner spinnerExpansion = (Spinner) dialog.findViewById(R.id.filterExpansionSet);
			List<ExpansionSetHolder> exSetHolderList = null;
			if (isFilterDialog) {
				// Filter mode only offers expansions present among the currently filtered rows, so
				// a choice cannot narrow the list to nothing by expansion alone.
				exSetHolderList = wishCardDS.getExpansionFromWishlistItemList(listAdapter.getFilteredItems());
			} else {
				exSetHolderList = wishCardDS.getExpansionSetsList();
			}
			
			ExpansionSetHolder any = new ExpansionSetHolder();
			any.setExpansionName(activity.getString(R.string.filterAnySet));
			
			// Index 0 of the expansion spinner, like that of the artist spinner, is the "any"
			// entry prepended to the list returned by the data source.
			exSetHolderList.add(0, any);
			ArrayAdapter<ExpansionSetHolder> dataAdapter = new ArrayAdapter<ExpansionSetHolder>
			(activity, android.R.layout.simple_spinner_item,
					exSetHolderList);
			spinnerExpansion.setAdapter(dataAdapter);
			if (filterHolder != null) {
				TCGFragmentUtils.initSpinner(spinnerExpansion, filterHolder.expansionSet);
			}
			
			List<String> artistList = null;
			if (isFilterDialog) {
				artistList = wishCardDS.getArtistSetFromWishlistItemList(listAdapter.getFilteredItems());
			} else {
				artistList = wishCardDS.getAllArtistList();
			}
			
			artistList.add(0, activity.getString(R.string.filterAnyArtist));
			ArrayAdapter<String> artistListAdapter = new ArrayAdapter<String>
			(activity, android.R.layout.simple_spinner_item, artistList);
			final Spinner spinnerArtist = (Spinner) dialog.findViewById(R.id.filterCardArtist);
			spinnerArtist.setAdapter(artistListAdapter);
			
			// Hiding the search-only fields is wrapped separately so a layout without one of them
			// only logs a warning and the dialog still opens.
			if (!isFilterDialog) {
				try {
					dialog.findViewById(R.id.filterLanguage).setVisibility(View.GONE);
					dialog.findViewById(R.id.filterCondition).setVisibility(View.GONE);
					dialog.findViewById(R.id.filterPriceLinearLayout).setVisibility(View.GONE);
				} catch (Exception e) {
					LoggerMTGWishlist.warning("Error hiding filter fields: " + e.getMessage(), e);
				}
			}
			
			if (filterHolder != null) {
				
				final Spinner spinnerColor = (Spinner) dialog.findViewById(R.id.filterColor);

				// Restoring uses parallel arrays: the stored value's index in the values array
				// selects the label at the same index in the options array. Example: a color
				// stored as the third entry of colorValues selects the third entry of
				// colorOptions.
				int pos = Arrays.asList(activity.getResources().getStringArray(R.array.colorValues)).indexOf(filterHolder.color);	
				TCGFragmentUtils.initSpinner(spinnerColor, activity.getResources().getStringArray(R.array.colorOptions)[pos]);

				//With values that have been set already, fill dialog
				pos = Arrays.asList(activity.getResources().getStringArray(R.array.cardTypeValues)).indexOf(filterHolder.cardType);				
				final Spinner cardType = (Spinner) dialog.findViewById(R.id.filterCardType);
				TCGFragmentUtils.initSpinner(cardType, activity.getResources().getStringArray(R.array.cardTypeOptions)[pos]);
				
				//With values that have been set already, fill dialog
				pos = Arrays.asList(activity.getResources().getStringArray(R.array.languageValues)).indexOf(filterHolder.language);
				final Spinner language = (Spinner) dialog.findViewById(R.id.filterLanguage);
				TCGFragmentUtils.initSpinner(language, activity.getResources().getStringArray(R.array.languageFilterOptions)[pos]);

				final Spinner rarity = (Spinner) dialog.findViewById(R.id.filterRarity);
				pos = Arrays.asList(activity.getResources().getStringArray(R.array.rarityFilterValues)).indexOf(filterHolder.rarity);
				TCGFragmentUtils.initSpinner(rarity, activity.getResources().getStringArray(R.array.rarityFilterOptions)[pos]);
				
				//With values that have been set already, fill dialog
				pos = Arrays.asList(activity.getResources().getStringArray(R.array.conditionsValues)).indexOf(filterHolder.condition);
				final Spinner condition = (Spinner) dialog.findViewById(R.id.filterCondition);				
				TCGFragmentUtils.initSpinner(condition, activity.getResources().getStringArray(R.array.conditionsOptions)[pos]);
				
				//With values that have been set already, fill dialog
				Spinner priceCondition = (Spinner) dialog.findViewById(R.id.filterPriceCondition);
				// The price condition uses one array for both the stored value and the displayed
				// label.
				String[] priceConditionOptions = activity.getResources().getStringArray(R.array.filterNumberCondition);
				pos = Arrays.asList(priceConditionOptions).indexOf(filterHolder.priceCondition);
				TCGFragmentUtils.initSpinner(priceCondition, priceConditionOptions[pos]);
				
				//With values that have been set already, fill dialog
				TextView priceValue = (TextView) dialog.findViewById(R.id.filterPriceValue);
				priceValue.setText(filterHolder.priceValue);

			}
			
			final Button btnPos = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
			btnPos.setOnClickListener(new View.OnClickListener() {
			    @Override
			    public void onClick(final View v) {

			    	try {
			    		
			    		// A fresh FilterHolder is built on each submit: spinner positions are
			    		// mapped through the values arrays, artist and expansion come from the
			    		// selected items themselves, and the price is the raw text.
			    		WishlistItemArrayAdapter.FilterHolder filter = new WishlistItemArrayAdapter.FilterHolder();
				        final AlertDialog alertDialog = dialog;
				        final Spinner spinnerColor = (Spinner) alertDialog.findViewById(R.id.filterColor);
				        filter.color = activity.getResources().getTextArray(R.array.colorValues)[spinnerColor.getSelectedItemPosition()].toString();
				        final Spinner spinnerArtist = (Spinner) alertDialog.findViewById(R.id.filterCardArtist);
				        filter.artist = spinnerArtist.getSelectedItem().toString();
				        final Spinner cardType = (Spinner) alertDialog.findViewById(R.id.filterCardType);
				        filter.cardType = activity.getResources().getTextArray(R.array.cardTypeValues)[cardType.getSelectedItemPosition()].toString();				        
				        final Spinner spinnerExpansionSet = (Spinner) alertDialog.findViewById(R.id.filterExpansionSet);
				        // Choosing the "any" entry yields whatever expansion code that placeholder
				        // holder carries.
				        filter.expansionSet = ((ExpansionSetHolder) spinnerExpansionSet.getSelectedItem()).getExpansionCode();
				        final Spinner spinnerCondition = (Spinner) alertDialog.findViewById(R.id.filterCondition);
				        filter.condition = activity.getResources().getTextArray(R.array.conditionsValues)[spinnerCondition.getSelectedItemPosition()].toString();
			    		final Spinner spinnerRarity = (Spinner) alertDialog.findViewById(R.id.filterRarity);
				        filter.rarity = activity.getResources().getTextArray(R.array.rarityFilterValues)[spinnerRarity.getSelectedItemPosition()].toString();				        
			    		final Spinner spinnerLanguage = (Spinner) alertDialog.findViewById(R.id.filterLanguage);
			    		filter.language = activity.getResources().getTextArray(R.array.languageValues)[spinnerLanguage.getSelectedItemPosition()].toString();
			    		
			    		final Spinner spinnerPriceCondition = (Spinner) alertDialog.findViewById(R.id.filterPriceCondition);
				        filter.priceCondition = activity.getResources().getTextArray(R.array.filterNumberCondition)[spinnerPriceCondition.getSelectedItemPosition()].toString();

			    		final TextView priceValueEdit = (TextView) alertDialog.findViewById(R.id.filterPriceValue);
			    		filter.priceValue = priceValueEdit.getText().toString();
			    		
				        // In search mode an empty filter only shows a toast; otherwise the search
				        // list opens. In filter mode, or when the activity is not a master
				        // activity, the list is filtered and the filter icon updated.
				        if (!isFilterDialog && activity instanceof TCGMasterActivity) {
				        	if (filter.isEmpty()) {
				        		TextUtils.showToast(activity, R.string.searchCriteriaSelection);
				        	} else {
				        		ActivityUtils.openSearchList((TCGMasterActivity) activity, filter);
				        	}
				        } else {

					        WishlistItemArrayAdapter.WishlistItemFilter listFilter = ((WishlistItemArrayAdapter.WishlistItemFilter)listAdapter.getFilter());	
					        // The search-box text is applied together with the new filter, so both
					        // restrictions hold at once.
					        listFilter.filter(fragment.getFilterContent(), filter);

							listAdapter.notifyDataSetChanged();
							
							TCGFragmentUtils.setFilterVisibility(sp.getBoolean(activity.getString(R.string.key_preference_show_filter_button), activity.getResources().getBoolean(R.bool.default_preference_show_filter_button)), listAdapter.isFiltered(), fragment.getView());
						}
				    } catch (final Exception e) {
				    	LoggerMTGWishlist.error("Error showing filter", e);
				    } finally {
				        dialog.dismiss();
				    }
				}			
			});
			
			Button btnNeutral = dialog.getButton(AlertDialog.BUTTON_NEUTRAL);
			if (btnNeutral != null) {
				btnNeutral.setOnClickListener(new View.OnClickListener() {
				    @Override
				    public void onClick(final View v) {
				    	
					        // Clearing removes the filter, refreshes the list and updates the
					        // filter icon, then closes the dialog.
					        final WishlistItemArrayAdapter.WishlistItemFilter listFilter = ((WishlistItemArrayAdapter.WishlistItemFilter)listAdapter.getFilter());					        
					        listFilter.clearFilter();
							
							listAdapter.notifyDataSetChanged();
							
							TCGFragmentUtils.setFilterVisibility(sp.getBoolean(activity.getString(R.string.key_preference_show_filter_button), activity.getResources().getBoolean(R.bool.default_preference_show_filter_button)), listAdapter.isFiltered(), fragment.getView());
					        
				        dialog.dismiss();
				    }
				});
			}


		} catch (Exception e) {
			LoggerMTGWishlist.error(e);
		}
	}

    /**
     * The update happens only when the data source exists and is open; otherwise the call does
     * nothing.
     */
    public static void updateWishlistItem(final TCGWishlistItem wishlistItem) {
    	
    	final WishlistCardsDataSource wishCardDS = WishlistCardsDataSource.getInstance(false);
    	if (wishCardDS != null && wishCardDS.isOpen()) {
    		
    		wishCardDS.updateWishlistItem(wishlistItem);
    	}
    }
    
	/**
	 * Each card is removed from storage through removeCardItem and, when the adapter exists, from
	 * the list with its own toast; the list is sorted once at the end. Without an adapter the
	 * database rows are still deleted.
	 */
	public static void removeCardItemAction(final List<TCGWishlistItem> wishlistItemList, final TCGMasterFragment fragment) {
		final TCGWishlistItemArrayAdapter listAdapter = fragment.getWishlistItemArrayAdapter();
		for (final TCGWishlistItem card: wishlistItemList) {
			
			removeCardItem(card, fragment);
	    	if (listAdapter != null) {
	    		listAdapter.remove(card);
	    		TextUtils.showToast(fragment.getActivity(), fragment.getActivity().getString(R.string.dialogDeleteConfirmation, card.getCardName()));
	    	}
		}
		if (listAdapter != null) {
			listAdapter.sort();
		}

    }
	
	/**
	 * Steps run in order: image file, database row, memory-cache entry, tracking. An exception at
	 * any step shows the error toast, and earlier steps stay done. A null fragment does nothing.
	 */
	public static void removeCardItem(final TCGWishlistItem card, final TCGMasterFragment fragment) {
		
		if (fragment != null) {
			try {

				final Activity activity = fragment.getActivity();
				
				//Delete image
				activity.deleteFile(card.getImgPath());
				
				//Delete item from db
		    	final WishlistCardsDataSource wishCardDS = WishlistCardsDataSource.getInstance(false);
				wishCardDS.deleteWishlistItem(card);

				//Delete image from cache
				final BitmapCache cache = fragment.getMemoryCache();
				if (cache != null) {
				        cache.remove(card.getImgPath());
				}

		    	GoogleAnalyticsTCGUtils.trackRemoveCard(fragment.getActivity(), card.getCardName());
			} catch (final Exception e) {
				TextUtils.showToast(fragment.getActivity(), fragment.getActivity().getString(R.string.error_delete_card, card.getCardName()));	
				LoggerMTGWishlist.error(e);
			}
			
		}
	}

	/**
	 * The database move happens first, for the whole list, and the cards then leave the current
	 * list. listSize counts removals, so the toast appears only when an adapter exists and the
	 * list is non-empty.
	 */
	public static void moveCardItemAction(final List<TCGWishlistItem> wishlistItemList, final TCGMasterFragment fragment, final WishlistRow wishlistRow) {
		
		final TCGWishlistItemArrayAdapter listAdapter = fragment.getWishlistItemArrayAdapter();
		int listSize = 0;
		
		moveCardItem(wishlistItemList, fragment, wishlistRow);
		for (final TCGWishlistItem card : wishlistItemList) {
			if (listAdapter != null) {
				listAdapter.remove(card);
				listSize++;
			}
		}
		
		if (listSize > 0) {
			TextUtils.showToast(fragment.getActivity(), fragment.getActivity().getString(R.string.dialogMoveConfirmation));
		}
	    if (listAdapter != null) {
	    	listAdapter.sort();
	    }
		
	}
	
	/**
	 * One data-source call moves the whole list; cache eviction and tracking then run per card.
	 * Errors are logged, not rethrown.
	 */
	public static void moveCardItem(final List<TCGWishlistItem> wishlistItemList, final TCGMasterFragment fragment, final WishlistRow wishlistRow) {
		
		if (fragment != null) {
			try {

		    	final WishlistCardsDataSource wishCardDS = WishlistCardsDataSource.getInstance(false);
		    	wishCardDS.moveWishlistItems(wishlistItemList, wishlistRow);
		    	
		    	for (final TCGWishlistItem card: wishlistItemList) {
					//Delete image from cache
					final BitmapCache cache = fragment.getMemoryCache();
					if (cache != null) {
				        cache.remove(card.getImgPath());
					}
					GoogleAnalyticsTCGUtils.trackMoveCards(fragment.getActivity(), card.getCardName());
		    	}
			} catch (final Exception e) {
				UtilsLogger.error(TAG, e);
			}
		}
	}

	/**
	 * Copies are not added to the current list; only the toast follows, for any non-empty list.
	 */
	public static void copyCardItemAction(final List<TCGWishlistItem> wishlistItemList, final TCGMasterFragment fragment, final WishlistRow wishlistRow) {

		copyCardItem(wishlistItemList, fragment, wishlistRow);
		if (wishlistItemList.size() > 0) {
			TextUtils.showToast(fragment.getActivity(), fragment.getActivity().getString(R.string.dialogCopyConfirmation));
		}

		
	}
	
	/**
	 * After the copy, the memory-cache entries of the original cards are evicted as well.
	 */
	public static void copyCardItem(final List<TCGWishlistItem> wishlistItemList, final TCGMasterFragment fragment, final WishlistRow wishlistRow) {
		
		if (fragment != null) {
			try {
		    	final WishlistCardsDataSource wishCardDS = WishlistCardsDataSource.getInstance(false);
		    	
				wishCardDS.copyWishlistItems(wishlistItemList, wishlistRow);
				
				for (final TCGWishlistItem card: wishlistItemList) {
			    	//Delete image from cache
					final BitmapCache cache = fragment.getMemoryCache();
					if (cache != null) {
				        cache.remove(card.getImgPath());
					}
					GoogleAnalyticsTCGUtils.trackCopyCards(fragment.getActivity(), card.getCardName());
				}
			} catch (final Exception e) {
				UtilsLogger.error(TAG, e);
			}
			
		}
	}
	
	/**
	 * Copies the stored fields (expansion, rarity, condition, language, value, flags, quantity and
	 * notes) from the row with the same id back into the in-memory item; prices and other fields
	 * are left alone. Nothing happens for a non-WishlistItem or a missing data source.
	 */
	public static void refreshCardFromDataSource(final TCGWishlistItem wishlistItem) {
    	
    	final WishlistCardsDataSource wishCardDS = WishlistCardsDataSource.getInstance(false);
    	if (wishCardDS != null && wishlistItem instanceof WishlistItem) {

    		WishlistItem card = (WishlistItem) wishlistItem;
    		WishlistItem matchingDBCard = wishCardDS.getWishlistItem(card.getId());
    		card.setExpansion(matchingDBCard.getExpansion());
    		card.setRarity(matchingDBCard.getRarity());
    		card.setCondition(matchingDBCard.getCondition());
    		card.setLanguage(matchingDBCard.getLanguage());
    		
    		card.setValue(matchingDBCard.getValue());
    		card.setFoil(matchingDBCard.isFoil());
    		card.setAltered(matchingDBCard.isAltered());
    		card.setSigned(matchingDBCard.isSigned());
    		card.setQty(matchingDBCard.getQty());
    		card.setNotes(matchingDBCard.getNotes());
    	}
    }

	/**
	 * The item is found in the master fragment's list by id; if it is absent, nothing is
	 * refreshed.
	 */
	public static void refreshItemFromDataSource(final long detailId, final TCGMasterFragment masterFragment) {
		final TCGWishlistItem wishlist = TCGFragmentUtils.findWishlistItemById(detailId, masterFragment);
		LoggerMTGWishlist.debug("refreshItemFromDataSource: " + detailId + " null: " + Boolean.toString(wishlist == null));
		if (wishlist != null) {
			LoggerMTGWishlist.debug("refreshItemFromDataSource: " + detailId + " lang: " + ((WishlistItem) wishlist).getLanguage().name());
			refreshCardFromDataSource(wishlist);
		}
		
	}
	
	/**
	 * Cancels a running refresh and re-enables refresh on the activity, which must then be a
	 * TCGMasterActivity, and starts one new task over the adapter's filtered items only. Example:
	 * a 100-card list filtered down to 10 refreshes those 10.
	 */
	public static void refreshCards(final TCGMasterFragment fragment) {
		try {
			MTGURLHelper.AllGetterAsyncTask refreshActivity = (MTGURLHelper.AllGetterAsyncTask) fragment.getRefreshActivity();
			if (refreshActivity != null && !refreshActivity.isCancelled()) {
	    		refreshActivity.cancel(true);
	    		
				((TCGMasterActivity)fragment.getActivity()).setRefreshEnabled(true);
	    	}
			
			refreshActivity = new MTGURLHelper.AllGetterAsyncTask(fragment.getActivity());
			fragment.setRefreshActivity(refreshActivity);
			
			final List<TCGWishlistItem> filteredCardsList = fragment.getWishlistItemArrayAdapter().getFilteredItems();
			// The array is typed WishlistItem[], so every filtered item must be a WishlistItem for
			// toArray to succeed.
			final TCGWishlistItem[] filteredCardsArray = filteredCardsList.toArray(new WishlistItem[filteredCardsList.size()]);
			refreshActivity.execute(filteredCardsArray);
		} catch (final Exception e) {
			LoggerMTGWishlist.error("Error refreshing", e);
		}

	}
	
	public static void shareWishlist(final TCGMasterFragment fragment) {
		
		try {
			// Unlike shareCard, a failure building or showing the dialog is caught and logged.
			CardDialogBuilder.getShareDialog(fragment.getMasterDetailActivity()).show();
		} catch (final Exception e) {
			LoggerMTGWishlist.error("Error creating share list", e);
		}
		
	}
	
    /**
     * Do the initialization normally done in onCreate
     *
     */
    public static void masterOnResume(final TCGMasterFragment fragment) {
    	// Syncs the refresh button, then runs initMaster if it has not yet succeeded and the
    	// database is not being created; a failure clears the init flag so the next resume tries
    	// again.
    	try {

			final WishlistCardsDataSource dataSource = WishlistCardsDataSource.getInstance(false);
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
	 * The position is used as an adapter index directly, with no header offset.
	 */
	public static void masterOnListItemClick(final ListView listView, final View view, final int position,
			final long id, final TCGMasterFragment masterFragment) {
        // Notify the active callbacks interface that an item has been selected.
        masterFragment.getCallbacks().onItemSelected(Long.toString(masterFragment.getWishlistItemArrayAdapter().getItem(position).getId()), null, null);
	}	
	
	/**
	 * For master fragments the search box's text watcher is removed and the adapter's onDestroy
	 * called; other fragment kinds are ignored. A missing view ends in an exception that is logged
	 * as a warning.
	 */
	public static void fragmentOnDestroyView(final TCGMasterDetailFragment wishlistFragment) {
		final View v = wishlistFragment.getView();
		try {
			if (wishlistFragment instanceof TCGMasterFragment ) {
				final TCGMasterFragment fragment = (TCGMasterFragment) wishlistFragment;
		    	final EditText text = (EditText) v.findViewById(R.id.search_box);		    	
		    	
		    	text.removeTextChangedListener(fragment.getTextWatcher());

				closeAutoCompleteCursor(text);
				
				final TCGWishlistItemArrayAdapter listAdapter = fragment.getWishlistItemArrayAdapter();
	    		if (listAdapter != null) {
	    			listAdapter.onDestroy();
	    		}
			}
    	} catch (final Exception e) {
    		LoggerMTGWishlist.warning("Error fragmentOnDestroyView", e);
    	} 

	}
	
	/**
	 * Prepares HTTP handling through URLUtils, opens the data source with getInstance(activity,
	 * true), and makes the empty-list view open the add-card dialog. If opening fails, an error
	 * toast is shown and initMaster is not attempted; otherwise it runs when init has not yet
	 * succeeded and the database is not being created.
	 */
	public static void masterOnActivityCreated(final TCGMasterFragment fragment, final Bundle savedInstanceState) {
		
		URLUtils.disableConnectionReuseIfNecessary();
		
		final Activity activity = fragment.getActivity();
		URLUtils.enableHttpResponseCache(activity);

		WishlistCardsDataSource dataSource = null;
		try {
			dataSource = WishlistCardsDataSource.getInstance(activity, true);

			final View v = activity.findViewById(android.R.id.empty);
			v.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(final View v) {
					FragmentUtils.showAddCardDialog(fragment);
				}
			});

		} catch (final Exception e) {
			LoggerMTGWishlist.error("Error opening ds", e);
			TextUtils.showToast(activity, activity.getString(R.string.error_open_database));
		}

		if (!fragment.isInitPerformed()) {
			if (dataSource != null && !dataSource.isCreating()) {
				try {
					initMaster(fragment);
				} catch (Exception e) {
					fragment.setInitPerformed(false);
					LoggerMTGWishlist.warning("Error while initializing, maybe db is not created 2", e);
				}
			}
		}
	     
	}

	/**
	 * Deletes the pictures first, then the database rows of the current list, and finally clears
	 * the adapter. Any failure shows an error toast, and steps completed before it stay done.
	 */
	public static void removeAllCards(final TCGMasterFragment fragment) {
		final TCGWishlistItemArrayAdapter listAdapter = fragment.getWishlistItemArrayAdapter();
		final Activity activity = fragment.getActivity();
		try {

			ImageUtils.deleteAllPicturesByTableId();
			
			final WishlistCardsDataSource wishlistCardsDataSource = WishlistCardsDataSource.getInstance(false);			
			
			// The current list id comes from the KEY_WISHLIST_ROW preference, falling back to 1.
			final long rowId = PreferenceUtils.getPreferenceLong(activity, "KEY_WISHLIST_ROW", 1);
			wishlistCardsDataSource.deleteWishlistItemsByTableId(rowId);		
			
			listAdapter.clear();
			listAdapter.notifyDataSetChanged();

			TextUtils.showToast(activity, activity.getString(R.string.dialogDeleteAllConfirmation));

		} catch (final Exception e) {
			LoggerMTGWishlist.error(e);
			TextUtils.showToast(activity, activity.getString(R.string.error_delete_all));
		}
	}

	/**
	 * Unlike masterOnResume, this gate checks whether the database helper is running rather than
	 * whether the database is being created.
	 */
	public static void masterOnStart(final TCGMasterFragment fragment) {
		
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
	 * Rebuilds the detail from the fragment's stored item id, holder id and name, without an
	 * expansion set.
	 */
	public static void detailOnStart(final TCGDetailFragment fragment) {
		  try {
			  initDetailFromData(fragment.getItemId(), fragment,
		        		fragment.getCardHolderId(), fragment.getCardName(), null);
		  } catch (Exception e) {
			  LoggerMTGWishlist.error("detailOnStartError: " + e.getMessage(), e);
		  }
	}
	
	/**
	 * @param v
	 */
	public static View getSearchView(final View v) {
		// Returns null when the search layout cannot be found or the lookup fails.
		View v1 = null;
		try {
	        v1 = v.findViewById(R.id.listview_linear_layout_search);
		} catch (Exception e) {
			LoggerMTGWishlist.error("Error setting visibility", e);
		}
		return v1;
	}
			
	/**
	 * Returns an empty string when the fragment has no view or the box is missing, logging a
	 * warning.
	 */
	public static String getFilterContent(final TCGMasterFragment fragment) {
		String contentFilter = "";
		try {
			EditText tv  = (EditText) fragment.getView().findViewById(R.id.search_box);
			contentFilter = tv.getText().toString();
		} catch (Exception e) {
			LoggerMTGWishlist.warning(e);
		}
		
		return contentFilter;
	}
	
	
	public static void checkOut(final TCGMasterDetailFragment fragment) {
        // The check-out dialog is built for this fragment and shown at once.
        AlertDialog dialog = CardDialogBuilder.getCheckOutDialog(fragment);
        dialog.show();
	}

	/**
	 * The position is saved under "activated_position" only when it is a valid list position.
	 */
	public static void masterOnSaveInstanceState(final TCGMasterFragment fragment, final Bundle outState) {

        if (fragment.getActivatedPosition() != ListView.INVALID_POSITION) {
        	//Set by onListitemclick
            outState.putInt("activated_position", fragment.getActivatedPosition());
        }
		
	}

	/**
	 * Attaching to an activity that does not implement Callbacks throws IllegalStateException, so
	 * every host activity must implement it.
	 */
	public static void onAttach(final TCGMasterFragment fragment, final Activity activity) {

	       // Activities containing this fragment must implement its callbacks.
     	   if (!(activity instanceof Callbacks)) {
	            throw new IllegalStateException("Activity must implement fragment's callbacks.");
        	}

	    	fragment.setCallbacks((Callbacks) activity);
	}
	
	
	public static void setActivateOnItemClick(final ListView listView, final boolean activateOnItemClick) {
 		// When setting CHOICE_MODE_SINGLE, ListView will automatically
        // give items the 'activated' state when touched.
        if (listView != null) {
        	listView.setChoiceMode(
                    activateOnItemClick
                            ? ListView.CHOICE_MODE_SINGLE
                            : ListView.CHOICE_MODE_NONE);
        }
    }
	
	public static void masterOnDetach(final TCGMasterFragment fragment) {

        // Reset the active callbacks interface to the dummy implementation.
    	//The dummy implementation prevents calls onItemSelected and 
    	//avoids calls on unintialized objects
        fragment.setCallbacks(TCGMasterFragment.sDummyCallbacks);
    }

	/**
	 * Every StoreMode except CUSTOM is updated separately, so one store failing is logged and the
	 * rest still render.
	 */
	public static void actualWishlistViewAllStores(final View v, final TCGWishlistItem tcgCard, final TCGDetailFragment fragment) {
		//Setter
    	for (final StoreMode store : StoreMode.values()) {
    		if (store != StoreMode.CUSTOM) {
	    		try {
					FragmentUtils.updateActualWishlistView(v, (WishlistItem) tcgCard, fragment, store);
	    		} catch (final Exception e) {
	    			LoggerMTGWishlist.warning("Error updating store " + store.getLabel(), e);
	    		}
    		}
    	}
    }	
	
	/**
	 * Stores that are not displayed are skipped; the others are dispatched to their own update
	 * method, and store modes without one fall to the default branch and change nothing.
	 */
	public static void updateActualWishlistView(final View v, final WishlistItem card, final TCGDetailFragment fragment, 
			final StoreMode store) {
		try {
			if (!store.isDisplayed()) {
				LoggerMTGWishlist.debug("Store not displayed " + store.getLabel());
			} else {
				switch (store) {
					case TCGP:
				    	FragmentUtils.updateActualWishlistViewTCGP(v, card);
				    	break; 
				    case MKM:
				    	FragmentUtils.updateActualWishlistViewMKM(v, card);
				    	break; 
				    case ADVO: 
				    	FragmentUtils.updateActualWishlistViewADVO(v, fragment, card);
				    	break;
				    case DT:
				    	FragmentUtils.updateActualWishlistViewDT(v, fragment, card);
				    	break;
				    case BB: 
				    	FragmentUtils.updateActualWishlistViewBB(v, card);
				    	break; 
				    case CARDSHARK: 
				    	FragmentUtils.updateActualWishlistViewCardShark(v, card);
				    	break; 
				    case CARDPLACERU: 
				    	FragmentUtils.updateActualWishlistViewCardplace(v, card);
				    	break; 
				    case CHF: //CHF
				    	FragmentUtils.updateActualWishlistViewCHF(v, card);
				    	break;
				    case MOTL: 
				    	FragmentUtils.updateActualWishlistViewMOTL(v, card);
				    	break;
				    default : //Do nothing
				    	break;
				}
			}
		} catch (final Exception e) {
			LoggerMTGWishlist.warning("Error setting value " + store.getLabel(), e);
		}
	}	
	
	/**
	 * The first normal price is always written, while the second normal and both foil rows hide
	 * when their price is not positive. Each of the four labels shows its own condition.
	 */
	private static void updateActualWishlistViewADVO(final View v, final TCGDetailFragment fragment, final WishlistItem card) {
    	
		final TextView tvAdvPriceValue = (TextView) v.findViewById(R.id.detail_advoPrice1Title);
    	tvAdvPriceValue.setText(FormatTypeUtils.getValueWithCurrency(card.getAdvoPrice1(), StoreMode.ADVO));
    	
    	final TextView tvAdvFoilPriceValue = (TextView) v.findViewById(R.id.detail_advoFoilPrice1Title);
    	final View tvAdvFoilPriceLabel = v.findViewById(R.id.detail_advoFoilPrice1Row);
    	setViewVisibilityBasedOnValue(tvAdvFoilPriceValue, tvAdvFoilPriceLabel, card.getAdvoFoilPrice1(), StoreMode.ADVO);
    	
    	final TextView tvAdvFoilPriceValue2 = (TextView) v.findViewById(R.id.detail_advoFoilPrice2Title);
    	final View tvAdvFoilPriceLabel2 = v.findViewById(R.id.detail_advoFoilPrice2Row);
    	setViewVisibilityBasedOnValue(tvAdvFoilPriceValue2, tvAdvFoilPriceLabel2, card.getAdvoFoilPrice2(), StoreMode.ADVO);
    	
    	final TextView tvAdvPriceValue2 = (TextView) v.findViewById(R.id.detail_advoPrice2Title);
    	final View tvAdvPriceLabel2 = v.findViewById(R.id.detail_advoPrice2Row);
    	setViewVisibilityBasedOnValue(tvAdvPriceValue2, tvAdvPriceLabel2, card.getAdvoPrice2(), StoreMode.ADVO);
    	
     	TextView tvLabelAdvFoilPriceCondition = (TextView) v.findViewById(R.id.detail_advoFoilPrice2Label);
    	String advoFoilConditionValue = card.getAdvoFoilCondition2();
    	TCGFragmentUtils.setTextViewConditionLabel(tvLabelAdvFoilPriceCondition, advoFoilConditionValue, 
    			R.string.label_advFoilPriceCondition, R.string.label_advFoilPrice);

     	tvLabelAdvFoilPriceCondition = (TextView) v.findViewById(R.id.detail_advoFoilPrice1Label);
    	advoFoilConditionValue = card.getAdvoFoilCondition1();
    	TCGFragmentUtils.setTextViewConditionLabel(tvLabelAdvFoilPriceCondition, advoFoilConditionValue, 
    			R.string.label_advFoilPriceCondition, R.string.label_advFoilPrice);

     	TextView tvLabelAdvPriceCondition = (TextView) v.findViewById(R.id.detail_advoPrice2Label);
     	String advoConditionValue = card.getAdvoCondition2();
     	TCGFragmentUtils.setTextViewConditionLabel(tvLabelAdvPriceCondition, advoConditionValue, 
     			R.string.label_advPriceCondition, R.string.label_advPrice);

     	tvLabelAdvPriceCondition = (TextView) v.findViewById(R.id.detail_advoPrice1Label);
     	advoConditionValue = card.getAdvoCondition1();
     	TCGFragmentUtils.setTextViewConditionLabel(tvLabelAdvPriceCondition, advoConditionValue, 
     			R.string.label_advPriceCondition, R.string.label_advPrice);
     	
    	final ImageView advLogo = (ImageView) v.findViewById(R.id.detail_advoImage);
        // The link is decorated for analytics with the application context, while the click
        // listener uses the fragment's activity.
        advLogo.setOnClickListener(new OpenURLOnClickListener(fragment.getActivity(), URLUtils.getLinkWithAnalytics(MTGWishlist.getAppContext(), AdventuresOn.getLink(card))));
    	
    }
    	
    
    /**
     * Reads the item id, card holder id or card name from the fragment arguments
     */ 
    public static void detailOnCreate(final TCGDetailFragment fragment, final Bundle savedInstanceState) {
		
        // Priority of the arguments: an item id (used only when 0 or more), else a holder id, else
        // a name with an optional expansion set. Without arguments the fragment is left unchanged.
        if (fragment.getArguments() != null) {

        	if (fragment.getArguments().containsKey(WishlistItem.class.getName())) {
        		final Long itemId = fragment.getArguments().getLong(WishlistItem.class.getName());
        		if (itemId != null && itemId >= 0) {
        			fragment.setItemId(itemId);
        		}
	        } else if (fragment.getArguments().containsKey("CARD_HOLDER_ID")) {
	        	fragment.setCardHolderId(fragment.getArguments().getLong("CARD_HOLDER_ID"), false);
	        	
	        } else if (fragment.getArguments().containsKey("CARD_NAME")){
	        
	        	String cardExpansionSet = null;
	        	if (fragment.getArguments().containsKey("CARD_EXPANSION_SET")){
	        		cardExpansionSet = fragment.getArguments().getString("CARD_EXPANSION_SET");
	        		
	        	}
	        	
	        	fragment.setCardName(fragment.getArguments().getString("CARD_NAME"), cardExpansionSet, false);
	
	        }
        }

    }
    
    /**
     * The dialog builders prepare the dialogs; these helpers only show what they return.
     */
    public static void showRemoveAllDialog(final TCGMasterFragment fragment) {
    	TCGCardDialogBuilder.getRemoveAllCardsDialog(fragment).show();
    }
    
    public static void showRemoveCardDialog(final TCGMasterFragment fragment, final List<TCGWishlistItem> checkedItems) throws NullActivityException {
    	TCGCardDialogBuilder.getRemoveCardDialog(checkedItems, fragment).show();
    }
    
    public static void showMoveCardDialog(final TCGMasterFragment fragment, final List<TCGWishlistItem> checkedItems) throws NullActivityException {
        CardDialogBuilder.getMoveCardDialog(checkedItems, fragment).show();	
    }
    
    public static void showCopyCardDialog(final TCGMasterFragment fragment, final List<TCGWishlistItem> checkedItems) throws NullActivityException {
    	CardDialogBuilder.getCopyCardDialog(checkedItems, fragment).show();
    }
    
    /**
     * An INVALID_POSITION clears the check on the currently activated row before the position is
     * stored.
     */
    public static void setActivatedPositionList(final ListView listView, final TCGMasterFragment fragment, final int position) {

		LoggerMTGWishlist.debug("setActivatedPositionList: " + position);
        if (position == ListView.INVALID_POSITION) {
            listView.setItemChecked(fragment.getActivatedPosition(), false);
        }

        // The stored position is shifted by the header count: with one header, position 3 is
        // stored as 4.
        fragment.setActivatedPosition(listView.getHeaderViewsCount() + position);
    }
    
	/**
	 * Example: a memory class of 64 MB gives 64 * 1024 * 1024 / 8 = 8,388,608 bytes for the cache.
	 */
	public static int getCacheSize(final TCGMasterFragment fragment) {
		//Cache size: an eighth of the memory class
	    final ActivityManager am = ((ActivityManager) fragment.getActivity().getSystemService(Context.ACTIVITY_SERVICE));
	    final int memClassActivityRounded = am.getMemoryClass();
	    
	    final int cacheSize = memClassActivityRounded * 1024 * 1024 / 8;
	    
	    return cacheSize;
	}
	
	/**
	 * Framework fragments are chosen when available, else the support-library fragment.
	 */
	public static TCGDetailFragment createDetailFragment() {
		return (CompatibilityUtils.isFragmentAvailable()) ? new WishlistFragmentDetail() : new WishlistFragmentDetailSupport();
	}

	/**
	 * After refreshing the header, the adapter is only notified on the support-library path.
	 */
	public static void masterOnConfigurationChanged(final TCGMasterFragment fragment, final ListView listView) {
		try {
			//Refresh list headers, footers and total cards according to preferences
			TCGFragmentUtils.refreshListHeader(fragment, listView);

	    	//Update screen size
	    	if (!CompatibilityUtils.isFragmentAvailable()) {
	    		fragment.getWishlistItemArrayAdapter().notifyDataSetChanged();
	    	}
		} catch (Exception e) {
			LoggerMTGWishlist.error("Error onConfigChanged", e);
		}
	}

	/**
	 * Recounts from the adapter's current rows, so a filtered list totals only what is shown; does
	 * nothing when the footer preference is off or the footer view is missing. Example: two
	 * visible rows with quantities 2 and 3 give 2 rows and 5 cards.
	 */
	public static void refreshFooter(final TCGMasterFragment fragment, final ListView listView) {
		try {
			final Activity activity = fragment.getActivity();
			final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(activity);
			final boolean showFooter = sp.getBoolean(activity.getString(R.string.key_preference_show_list_footer), activity.getResources().getBoolean(R.bool.default_preference_show_list_footer));
			if (showFooter) {
				final TCGWishlistItemArrayAdapter listAdapter = fragment.getWishlistItemArrayAdapter();
				StoreMode store = StoreMode.getByLabel(sp.getString(activity.getString(R.string.key_preference_store_to_sort), activity.getString(R.string.default_preference_store_to_sort)));
				CountList countList = new CountList(store);
				// getCount and getItem cover the adapter's rows only, not the list's header or
				// footer.
				final int showlistSize = listAdapter.getCount();
				for (int i=0; i < showlistSize; i++) {
					TCGWishlistItem card = listAdapter.getItem(i);
					countList.addCard(card);
				}
				final TextView tv = (TextView) listView.findViewById(R.id.rowTotalCardsFooter);
				if (tv != null) {
					if (!MTGWishlist.isFreeMode() && TCGWishlistPreferenceUtils.isTotalValueFooter(MTGWishlist.getAppContext())) {
						tv.setText(activity.getString(R.string.label_footer_total_cards_pro, showlistSize, countList.getTotalCards(), countList.getTotalPriceWithCurrency()));
					} else {
						tv.setText(activity.getString(R.string.label_footer_total_cards, showlistSize, countList.getTotalCards()));	
					}
				}
			}
		} catch (Exception e) {
			LoggerMTGWishlist.error("Error refreshing footer", e);
		}
	}
	
	/**
	 * Holds the current item or nothing, so the list has zero or one element.
	 */
	public static List<TCGWishlistItem> getItems(final TCGDetailFragment fragment) {
		final List<TCGWishlistItem> itemList = new ArrayList<TCGWishlistItem>();
		
		final TCGWishlistItem card = ((TCGDetailFragment) fragment).getItem();
		if (card != null) {
			itemList.add(card);
		}
		
		return itemList;
	}
	
	/**
	 * Returns the adapter's filtered items; the adapter must already exist.
	 */
	public static ArrayList<TCGWishlistItem> getItems(final TCGMasterFragment fragment) {
		return fragment.getWishlistItemArrayAdapter().getFilteredItems();
	}
	
	/**
	 * Accumulates card counts and price for one store. Example: quantity 2 at price 1.5 adds 2
	 * cards and 3.0; quantity 3 at price 0 adds 3 cards and nothing to the total.
	 */
	static class CountList {

		private int totalCards = 0;
		private double totalPrice = 0;
		/**
		 * Held as TCGStoreMode but cast to StoreMode when prices are read or formatted, so it must
		 * be a StoreMode.
		 */
		private TCGStoreMode storeMode;
		

		public CountList(final TCGStoreMode sm) {
			this.storeMode = sm;
		}
		
		/**
		 * A null card is skipped; the quantity counts even when the preferred price is not
		 * positive.
		 */
		public void addCard(final TCGWishlistItem card) {
			if (card != null) {
				totalCards += card.getQty();
				double price = FormatTypeUtils.getPreferredValue((WishlistItem) card, (StoreMode) storeMode);
				if (price > 0) {
					totalPrice += (card.getQty() * price);	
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
			return FormatTypeUtils.getValueWithCurrency(totalPrice, (StoreMode) storeMode);
		} 
	}
	
	/**
	 * Picks the cursor adapter class through
	 * CompatibilityUtils.isNewCursorAdapterConstructorAvailable, starting with no cursor, and
	 * binds it to the field. It is returned as Object because either class may come back, so
	 * callers can later pass it to closeAutoCompleteCursor.
	 */
	protected static Object setAutoCompleteFilter(AutoCompleteTextView cardName, Activity activity) {
		final Object cursorAdapter;
		if (CompatibilityUtils.isNewCursorAdapterConstructorAvailable()) {
	        cursorAdapter = new AutoCompleteCardCursorAdapter(activity, null);
		} else {
			cursorAdapter = new AutoCompleteCardCursorAdapterCompat(activity, null);
		}
        
		if (CompatibilityUtils.isNewCursorAdapterConstructorAvailable() && 
			cursorAdapter instanceof AutoCompleteCardCursorAdapter) {
			cardName.setAdapter((AutoCompleteCardCursorAdapter) cursorAdapter);
		} else if (cursorAdapter instanceof AutoCompleteCardCursorAdapterCompat) {
			cardName.setAdapter((AutoCompleteCardCursorAdapterCompat) cursorAdapter);
		}
		
		return cursorAdapter;
	}

    /**
     * Closes the cursor of the autocomplete adapter
     */
	private static void closeAutoCompleteCursor(final Object cursorAdapter) {
		// The cursor is closed in finally, so an exception while reading it still reaches
		// IOUtils.closeSilently; an object of neither adapter class leaves c null.
		Cursor c = null;
		try {
			if(cursorAdapter != null) {
		        if (cursorAdapter instanceof AutoCompleteCardCursorAdapterCompat) {
					c = ((AutoCompleteCardCursorAdapterCompat) cursorAdapter).getCursor();
				} else if (cursorAdapter instanceof AutoCompleteCardCursorAdapter) {
					c = ((AutoCompleteCardCursorAdapter) cursorAdapter).getCursor();
				}
			}
		} catch (Exception e) {
			LoggerMTGWishlist.error("Error closing cursor", e);
		} finally {
			IOUtils.closeSilently(c);	
		}
	}
	
	/**
	 * Cancels with interruption only a task that is not already cancelled; the stored reference is
	 * kept afterwards.
	 */
	public static void cancelRefreshActivity(final TCGMasterDetailFragment fragment) {

		try {
			final MTGURLHelper.AllGetterAsyncTask refreshActivity = (MTGURLHelper.AllGetterAsyncTask) fragment.getRefreshActivity();
			if (refreshActivity != null && !refreshActivity.isCancelled()) {
				refreshActivity.cancel(true);
			}
		} catch (Exception e) {
			LoggerMTGWishlist.warning("Error cancelling refresh task: " + e.getMessage(), e);
		}
	}
}
