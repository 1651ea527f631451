/*
 * Serves as a static holder for network helpers, with a private constructor that blocks
 * instantiation, and for two kinds of background task that refresh wishlist card data. The plain
 * static methods route fetching, online checks, link opening and downloads through URLUtils with
 * the application context. AllGetterAsyncTask walks a batch of wishlist items and, for every
 * StoreMode, updates the item, stores it through the data source and publishes a CardStore that
 * the UI thread applies to the detail and master views. StoreGetterAsyncTask is a template:
 * doInBackground builds a URL, downloads and parses it, retries once on some failures, tries
 * alternate names for double cards and hands the entries to the subclass's handleList.
 * TCGPlayerGetterAsyncTask fills that template for TCGPlayer and writes prices and an affiliate
 * link into the card. Both task kinds hold their Context only through a WeakReference and read it
 * again in each callback.
 */
package com.brilara.mtgwishlist.lib.model.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.brilara.exception.DeviceNotOnlineException;
import com.brilara.mtgwishlist.lib.MTGWishlist;
import com.brilara.mtgwishlist.lib.model.ExpansionSetHolder;
import com.brilara.mtgwishlist.lib.model.StoreMode;
import com.brilara.mtgwishlist.lib.model.WishlistItem;
import com.brilara.mtgwishlist.lib.model.sql.WishlistCardsDataSource;
import com.brilara.mtgwishlist.lib.model.utils.log.LoggerMTGWishlist;
import com.brilara.tcgutils.exception.TCGWishlistException;
import com.brilara.tcgutils.mkm.utils.TCGWishlistPreferenceUtils;
import com.brilara.tcgutils.model.CardStore;
import com.brilara.tcgutils.model.TCGWishlistItem;
import com.brilara.tcgutils.model.utils.ConstantsUtils;
import com.brilara.tcgutils.model.utils.TCGFragmentUtils;
import com.brilara.tcgutils.model.utils.TCGImageUtils;
import com.brilara.tcgutils.stores.entities.TCGPEntry;
import com.brilara.tcgutils.utils.TCGXMLUtils;
import com.brilara.tcgutils.utils.interfaces.TCGDetailActivity;
import com.brilara.tcgutils.utils.interfaces.TCGDetailFragment;
import com.brilara.tcgutils.utils.interfaces.TCGMasterActivity;
import com.brilara.tcgutils.utils.interfaces.TCGMasterDetailActivity;
import com.brilara.tcgutils.utils.interfaces.TCGMasterFragment;
import com.brilara.tcgutils.utils.interfaces.TCGStoreMode;
import com.brilara.utils.TextUtils;
import com.brilara.utils.io.IOUtils;
import com.brilara.utils.io.URLUtils;
import com.brilara.utils.log.UtilsLogger;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.jsoup.nodes.Document;

/**
 * Class to manage the network connections to external sites.
 * 
 */
public class MTGURLHelper {

	protected static final String TAG = MTGURLHelper.class.getName();

	protected static final String URL_PARAM_STARTER = "?";
	protected static final String URL_PARAM_SEPARATOR = "&";
	protected static final String GOOGLE_ANALYTICS_ARGS = "utm_source=MTG%2BWishlist&utm_medium=Android&utm_campaign=Sample%2BStudio";
	/**
	 * Its six %s placeholders are filled in order by TCGPlayerGetterAsyncTask.getURL: partner key,
	 * set description, product name, then partner, medium and source.
	 */
	private static final String TCGP_URL = "https://partner.tcgplayer.com/x3/phl.asmx/p?pk=%s&s=%s&p=%s&partner=%s&utm_campaign=affiliate&utm_medium=%s&utm_source=%s";

	/**
	 * Constructor override to prevent external instantiation of the class
	 */
	private MTGURLHelper() {
		// Throwing here also stops a reflective call, so the class is only used through its static
		// members.
		throw new AssertionError();
	}

	/**
	 * Regex replaceAll is used, but none of the three removed characters is special there; for
	 * example "Will-o'-the-Wisp" becomes "WillotheWisp", and a null name throws
	 * NullPointerException.
	 */
	public static String cleanString(final String cardName) {
		// Replace single quotes
		String auxName = cardName.replaceAll("'", "");
		// Replace apostrophes
		auxName = auxName.replaceAll("´", "");
		// Remove hyphens
		auxName = auxName.replaceAll("-", "");
		return auxName;
	}

	public static Document getDocumentFromUrl(final String url) throws DeviceNotOnlineException, IOException {
		// No extra headers are sent, and the application context is used rather than any caller's
		// context.
		return URLUtils.getDocumentFromUrl(url, null, MTGWishlist.getAppContext());
	}

	/**
	 * Takes the items to refresh as params, publishes one CardStore per item and store, and
	 * returns a card name or marker string to onPostExecute.
	 */
	public static class AllGetterAsyncTask extends AsyncTask<TCGWishlistItem, CardStore, String> {

		/**
		 * Every callback reads this again and checks for null or for the interface it needs, so
		 * the task never keeps a destroyed activity alive.
		 */
		protected WeakReference<Context> cwr;
		protected boolean isChanged;
		protected ExpansionSetHolder expansionSet;
		private WishlistCardsDataSource dataSource = null;
		private boolean isOnline;
		/**
		 * Set in onPreExecute and cleared in onCancelled and onPostExecute; isRunning() combines
		 * it with the task status.
		 */
		private boolean isRunning;

		public AllGetterAsyncTask(final Context ct) {
			// Initialization
			this.cwr = new WeakReference<Context>(ct);
			this.isChanged = false;
			this.dataSource = null;
			this.isOnline = true;
		}

		@Override
		protected void onPreExecute() {
			// Refresh is turned off here and turned back on by onCancelled or onPostExecute; the
			// finally block marks the task running even if the UI call throws.
			try {
				UtilsLogger.debug(TAG, "AllGetterAsyncTask onPreExecute");
				final Context c = cwr.get();
				if (c instanceof TCGMasterDetailActivity) {
					final TCGMasterDetailActivity activity = (TCGMasterDetailActivity) c;
					activity.setRefreshEnabled(false);
				}
				super.onPreExecute();

			} catch (Exception e) {
				LoggerMTGWishlist.error("Error on PreAllGetterAsyncTask", e);
			} finally {
				this.isRunning = true;
			}
		}

		@Override
		protected void onCancelled() {
			try {
				UtilsLogger.debug(TAG, "AllGetterAsyncTask onCancelled");
				Context c = cwr.get();
				if (c == null) {
					return;
				}
				if (c instanceof TCGMasterDetailActivity) {
					TCGMasterDetailActivity activity = (TCGMasterDetailActivity) c;
					activity.setRefreshEnabled(true);
				}
				if (c instanceof TCGMasterActivity) {
					TCGMasterActivity activity = (TCGMasterActivity) c;
					activity.notifyItemChanged();
				}

				if (this.dataSource != null) {
					this.dataSource.isOpen();
				}
			} catch (Exception e) {
				LoggerMTGWishlist.warning("Error onCancelled", e);
				// Nothing to do
			}
			// Cleared outside the try, so a failing UI callback still leaves the flag off.
			this.isRunning = false;
			LoggerMTGWishlist.warning("Refresh operation cancelled");
			super.onCancelled();
		}

		@Override
		protected String doInBackground(TCGWishlistItem... params) {

			// The data source is obtained on the background thread and reused by
			// publishProgressHelper, which relies on it being set here first.
			this.dataSource = WishlistCardsDataSource.getInstance(false);
			this.isOnline = MTGURLHelper.isOnline();
			// Counts only items that are actually processed, so with three items whose second is
			// null the log shows "1 of 3" and then "2 of 3".
			int i = 1;
			// The marker string is returned before any item is touched and reaches onPostExecute
			// as returnedObject.
			if (!this.isOnline) {
				return "DeviceNotOnline";
			}
			try {
				final Context c = cwr.get();
				if (c == null) {
					return "ContextNull";
				}
				UtilsLogger.debug(TAG, "AllGetterAsyncTask doInBackground: " + params);

				TCGWishlistPreferenceUtils.isLocalNameChecked(MTGWishlist.getAppContext());

				CardStore cs;
				Bitmap bitmap;

				for (TCGWishlistItem item : params) {
					// The open check is repeated for each item, so if the data source closes
					// partway through, the rest of the items are skipped.
					if (this.dataSource != null && this.dataSource.isOpen()) {
						if (item == null) {
							continue;
						}

						// Any TCGWishlistItem that is not a WishlistItem throws ClassCastException
						// here; the outer catch then ends the whole loop.
						WishlistItem wishlistItem = (WishlistItem) item;

						final ExpansionSetHolder aux = this.dataSource.getExpansionFromMWSCode(wishlistItem
								.getExpansion());
						// The placeholder text only feeds the log line below.
						String expansionCode = aux != null ? aux.getExpansionCode() : "empty expansion";

						LoggerMTGWishlist.debug(new StringBuilder().append("Refresh of card: ")
								.append(wishlistItem.getCardName()).append("(").append(expansionCode).append(") ")
								.append(i).append(" of ").append(params.length).toString());

						// The image is only fetched when the card had no image link before the refresh
						boolean wasImageLinkEmpty = TextUtils.isEmpty(wishlistItem.getCardImageLink());
						// Declared outside the store loop because each store's value is computed
						// from the previous store's value.
						boolean updateImage = false;

						// Update Prices
						for (final StoreMode sm : StoreMode.values()) {
							UtilsLogger.debug(TAG, "AllGetterAsyncTask doInBackground storeMode: " + sm.name());

							// The item is updated in place for this store before the CardStore is
							// built, so the published value reflects this store.
							StoreUtils.setStoreValues(c, wishlistItem, aux, sm);

							cs = new CardStore(wishlistItem, sm);

							// An image update in the previous store resets the flag for this one
							updateImage = !updateImage && wasImageLinkEmpty
									&& !TextUtils.isEmpty(wishlistItem.getCardImageLink());

							// Update image
							cs.setUpdateImage(updateImage);
							if (updateImage) {
								// The image is written to a file first and then decoded from that
								// file at detail-fragment size on this background thread, so the
								// UI thread only has to set the bitmap.
								ImageUtils.downloadImageAndWrite(wishlistItem, aux);
								bitmap = TCGImageUtils.getBitmapFromFile(c, wishlistItem, true,
										TCGImageUtils.ImageType.DetailFragment);
								cs.setBitmap(bitmap);
							} else {
								cs.setBitmap(null);
							}

							// Called once per store, so one item produces as many progress updates
							// as there are StoreMode values.
							this.publishProgressHelper(cs);
						}

						i++;

					}
				}
			} catch (Exception e) {
				// One failure ends the refresh for all remaining items, but the return below still
				// runs.
				LoggerMTGWishlist.error(e);
			}
			// A name is returned only for a single-item refresh; a batch or null params give "",
			// which onPostExecute treats as nothing to update in the detail view.
			return params != null && params.length == 1 ? params[0].getCardName() : "";
		}

		/**
		 * Runs on the background thread: it schedules any image change on the UI thread, stores
		 * the item, then publishes the CardStore.
		 */
		protected void publishProgressHelper(final CardStore cs) {
			if (cs == null) {
				return;
			}
			final Context c = cwr.get();
			if (c == null) {
				return;
			}

			final TCGWishlistItem item = cs.getItem();

			UtilsLogger.debug(TAG, "publishProgressHelper: " + cs.getStore().name() + " " + item);

			// If image is updated
			if (cs.getUpdateImage() && item != null && !TextUtils.isEmpty(item.getImgPath())) {
				final Bitmap bitmap = cs.getBitmap();
				// Update UI
				if (c instanceof Activity) {
					((Activity) c).runOnUiThread(new Runnable() {
						@Override
						public void run() {
							ImageView imageView = null;

							if (c instanceof TCGDetailActivity) {
								TCGDetailFragment df = ((TCGDetailActivity) c).getDetailFragmentImpl();
								if (df != null) {
									imageView = df.getImageView();
								}
							}
							// When the context is both kinds of activity, this later check wins
							// and the master activity's detail fragment is used.
							if (c instanceof TCGMasterActivity) {
								TCGDetailFragment df = ((TCGMasterActivity) c).getDetailFragmentImpl();
								if (df != null) {
									imageView = df.getImageView();
								}
							}
							if (imageView != null && bitmap != null) {
								imageView.setImageBitmap(bitmap);
							}
						}
					});
				}
			}
			// The item is saved before publishing, so the UI thread reads values that are already
			// stored.
			this.dataSource.updateWishlistItemNonEditable(cs.getItem());
			try {
				// A failed publish is only logged, so the store loop in doInBackground keeps
				// going.
				publishProgress(cs);
			} catch (Exception e) {
				LoggerMTGWishlist.debug(e);
			}
		}

		@Override
		protected void onProgressUpdate(final CardStore...progress) {
			if (progress == null) {
				super.onProgressUpdate(progress);
				return;
			}
			// A null or empty progress array is passed to super with no UI work.
			if (progress.length == 0) {
				super.onProgressUpdate(progress);
				return;
			}

			Context c;
			CardStore cs = null;

			try {
				c = cwr.get();

				// Only the first element is read, because publishProgressHelper always publishes a
				// single CardStore.
				cs = progress[0];
				TCGStoreMode storeMode = cs.getStore();

				// Other contexts get no view update; a master-detail context that is neither
				// subtype fails the cast below and is logged by the outer catch.
				if (c instanceof TCGMasterDetailActivity) {
					TCGDetailFragment df = null;

					if (c instanceof TCGMasterActivity) {
						TCGMasterActivity tma = (TCGMasterActivity) c;
						df = tma.getDetailFragmentImpl();

					} else {
						TCGDetailActivity tda = (TCGDetailActivity) c;
						df = tda.getDetailFragmentImpl();
					}

					if (df != null) {
						FragmentUtils.updateActualWishlistView(df.getView(), (WishlistItem) cs.getItem(), df,
								(StoreMode) storeMode);
						// The fragment takes the refreshed item, so later reads such as
						// onPostExecute's updated date see the new values.
						df.setItem(cs.getItem());
					}

					if (c instanceof TCGMasterActivity) {
						final TCGMasterActivity aux2 = (TCGMasterActivity) c;
						aux2.notifyItemChanged();
						TCGMasterFragment mf = aux2.getMasterFragmentImpl();

						if (mf != null) {
							try {
								// An IllegalStateException from the footer refresh is logged at
								// debug and does not stop the rest of this update.
								FragmentUtils.refreshFooter(mf, mf.getListView());
							} catch (IllegalStateException e) {
								LoggerMTGWishlist.debug(e);
							}
						}
					}
				}

			} catch (Exception e) {
				LoggerMTGWishlist.error("Error updating progress " + (cs != null ? cs.getStore().getLabel() : ""), e);
			} finally {
				// The finally block passes every progress to super, whether or not the UI update
				// failed.
				super.onProgressUpdate(progress);
			}
		}

		@Override
		protected void onPostExecute(final String returnedObject) {
			try {
				final Context c = cwr.get();
				if (c instanceof TCGMasterDetailActivity) {
					TCGMasterDetailActivity activity = (TCGMasterDetailActivity) c;

					TCGDetailFragment df = null;

					if (c instanceof TCGMasterActivity) {
						TCGMasterActivity tma = (TCGMasterActivity) c;
						df = tma.getDetailFragmentImpl();

					} else {
						TCGDetailActivity tda = (TCGDetailActivity) c;
						df = tda.getDetailFragmentImpl();
					}

					if (df != null) {
						// Non-empty when doInBackground got exactly one item, or when it returned
						// a marker string.
						if (returnedObject.length() > 0) {
							if (c instanceof TCGMasterActivity) {
								TCGMasterActivity aux = (TCGMasterActivity) c;
								aux.notifyItemChanged();
							}

							df.initLocalizedName();

							// Update actual updated date
							TCGFragmentUtils
									.updateActualUpdateDate(df.getView(), df.getItem());
						}
					}
					activity.setRefreshEnabled(true);
				}

				super.onPostExecute(returnedObject);
			} catch (Exception e) {
				LoggerMTGWishlist.error("Error on PostAllGetterAsyncTask", e);
			} finally {
				// Cleared in finally, so the flag resets even when the UI work throws.
				this.isRunning = false;
			}
		}

		public boolean isRunning() {
			// A task that was never executed reports PENDING and so counts as running; after
			// onPostExecute or onCancelled the status is FINISHED and the flag is false, so this
			// returns false.
			return super.getStatus() != Status.FINISHED || this.isRunning;
		}
	}

	public static class TCGPlayerGetterAsyncTask extends StoreGetterAsyncTask<TCGPEntry> {

		public TCGPlayerGetterAsyncTask(final Context ct, final WishlistItem card,
				final ExpansionSetHolder expansion) {
			super(ct, card, expansion);
		}

		@Override
		public String getURL(final String cardName) {
			String aux = cardName;
			// Basic lands in these two sets get the set description added, so "Island" becomes
			// "Island - " followed by that description.
			if ("UNH".equals(this.expansionSet.getNewCode()) || "UGL".equals(this.expansionSet.getNewCode())) {
				// Do special treatment for basic lands
				if (TextUtils.isInStringList(aux, "Island", "Forest", "Plains", "Swamp", "Mountain")) {
					aux = aux + " - " + this.expansionSet.getTcgpDescription();
				}
			}

			// Only spaces are encoded, and only after formatting, so "Island - X" becomes
			// "Island%20-%20X"; other characters stay as they are.
			return String.format(TCGP_URL, "YOUR_PARTNER_KEY", this.expansionSet.getTcgpDescription(), aux,
					"YOUR_PARTNER_KEY", "YOUR_PARTNER_KEY", "YOUR_PARTNER_KEY").replace(" ", "%20");
		}

		@Override
		public String getCardName() {
			return this.card.getCardNameTCGPlayer();
		}

		@Override
		protected String getSplitCardName() {
			// A split name such as "Fire/Ice" becomes "Fire%20//%20Ice".
			return getCardName().replaceAll("/", "%20" + "//" + "%20");
		}

		@Override
		protected String getTwoFaceCardName() {
			// "Delver of Secrets/Insectile Aberration" yields "Delver of Secrets".
			return getLeftPart(getCardName(), "/");
		}

		@Override
		protected StoreMode getStore() {
			return StoreMode.TCGP;
		}

		@Override
		protected TCGXMLUtils.MTGXmlParser<TCGPEntry> getParser() {
			return new TCGXMLUtils.TCGPlayerXmlParser();
		}

		@Override
		protected void handleList(final List<TCGPEntry> l) {
			TCGPEntry entry;
			// Only an exact single match is applied; two or more entries leave the card unchanged
			// and isChanged false.
			if (l.size() == 1) {
				entry = l.get(0);
				this.card.setTcgpAvgPrice(entry.getAvgPrice());
				this.card.setTcgpLowPrice(entry.getLowPrice());
				this.card.setTcgpHighPrice(entry.getHiPrice());
				this.card.setTcgpId(entry.getId());
				String link = entry.getLink();
				// If link does not contain any params, create it
				if (!link.contains("?")) {
					link = link + String.format("?utm_campaign=affiliate&utm_medium=%s&utm_source=%s",
							"YOUR_PARTNER_KEY", "YOUR_PARTNER_KEY");
				}
				// Only add params when not present
				else if (!link.contains("utm_campaign")) {
					link = link + String.format("&utm_campaign=affiliate&utm_medium=%s&utm_source=%s",
							"YOUR_PARTNER_KEY", "YOUR_PARTNER_KEY");
				}
				this.card.setTcgpLink(link);
				this.card.setTCGPAvgFoilPrice(entry.getAvgFoilPrice());
				this.isChanged = true;
			}
			// Only update void when list is empty
			else if (l.size() == 0) {
				// Here result was already set to CARD_NOT_FOUND by getListFromURL before it called
				// this method.
				LoggerMTGWishlist.debug("TCGP result: " + result);
				this.card.resetTcgpValues(result);
				this.isChanged = true;
			}
		}

		@Override
		protected void updateViewState(final TCGDetailFragment detailFragmentImpl) {
			if (detailFragmentImpl != null) {
				// Only the TCGP section of the detail view is redrawn.
				StoreMode.TCGP.updateActualWishlistView(detailFragmentImpl.getView(), detailFragmentImpl.getItem());
			}
		}
	}

	/**
	 * Subclasses supply the name variants, URL, parser, list handling and view update; the order
	 * is doInBackground, getURL, getListFromURL, handleInputStream, handleList, then onPostExecute
	 * and updateViewState.
	 */
	abstract static class StoreGetterAsyncTask<T> extends AsyncTask<String, Void, List<T>> {

		protected WeakReference<Context> c;

		protected WishlistItem card;

		protected boolean isChanged;

		/**
		 * Returned for a null name by getFlipCardName and getLeftPart.
		 */
		private static final String OTHER_URL = "";

		protected ExpansionSetHolder expansionSet;

		/**
		 * Holds the price status code: 0 at start, then CARD_NOT_FOUND or ERROR_GETTING_PRICE, and
		 * it is passed to the reset methods.
		 */
		protected double result;

		public StoreGetterAsyncTask(final Context c, final WishlistItem card, final ExpansionSetHolder expansion) {
			super();
			// Initialization
			this.c = new WeakReference<Context>(c);
			this.card = card;
			this.expansionSet = expansion;

			this.isChanged = false;
			this.result = 0;
		}

		public abstract String getCardName();

		/**
		 * Method that returns the part of the card name before the "/"
		 * separator.
		 *
		 * @return The Flip Card Name, or "" if the card name is null
		 */
		protected String getFlipCardName() {
			String auxCardName = getCardName();
			if (auxCardName != null) {
				return getLeftPart(auxCardName, "/");
			}
			return OTHER_URL;
		}

		protected abstract String getSplitCardName();

		protected abstract String getTwoFaceCardName();

		protected String getURL() {
			return getURL(getCardName());
		}

		public abstract String getURL(String cardName);

		protected abstract StoreMode getStore();

		protected final String getStoreName() {
			return getStore().name();
		}

		/**
		 * Extract the part of the string which is before the String element.<br>
		 * If the element parameter is null or empty, the full name passed as
		 * parameter is returned.<br>
		 * If the name parameter does not contain the element, the name passed
		 * as parameter is returned.
		 *
		 * @param name
		 *            full string
		 * @param element
		 *            string to match
		 *
		 * @return String with the part of the name before the element
		 */
		protected String getLeftPart(String name, String element) {
			// The name is only cut when the match index is above 0, so "Fire/Ice" gives "Fire",
			// while "/x" or a name without the element comes back whole.
			if (name == null) {
				return OTHER_URL;
			}

			String result = name;

			if (element != null && element.length() != 0) {
				int index = name.indexOf(element);
				// If not found, try to encode string
				if (index < 0) {
					try {
						// The UTF-8 URL-encoded form of "/" is "%2F", so an already encoded name
						// such as "Fire%2FIce" also gives "Fire".
						String encoded = URLEncoder.encode(element, "UTF-8");
						index = name.indexOf(encoded);
					} catch (UnsupportedEncodingException e) {
						LoggerMTGWishlist.debug("Error encoding element", e);
					}
				}
				if (index > 0) {
					result = result.substring(0, index);
				}
			}
			return result;
		}

		protected abstract TCGXMLUtils.MTGXmlParser<T> getParser();

		protected List<T> handleInputStream(final InputStream is) throws IOException, TCGWishlistException {
			return getParser().parse(is);
		}

		protected abstract void handleList(List<T> l);

		@Override
		public List<T> doInBackground(final String... params) {
			// When offline, an empty list is returned without touching the card, and onPostExecute
			// still runs.
			if (!MTGURLHelper.isOnline()) {
				return new ArrayList<T>();
			}
			List<T> l = getListFromURL(getURL());

			// If the double faced card is not found, it may contain an "/"
			if (l.size() == 0 && this.card.isDoubleCard()) {
				// The alternate names are tried in this order and the loop stops at the first
				// non-empty result; each attempt that fails resets the card's values for this
				// store again.
				String[] aux = new String[] { getTwoFaceCardName(), getSplitCardName(), getFlipCardName() };
				for (String strCardName : aux) {
					l = getListFromURL(getURL(strCardName));
					if (l.size() > 0) {
						break;
					}
				}
			}
			return l;
		}

		protected List<T> getListFromURL(final String url) {
			// Prepare URL download
			InputStream is = null;
			// Starts empty, so a failure before parsing returns an empty list and triggers the
			// reset below.
			List<T> l = new ArrayList<T>();

			Date startDate = new Date();
			try {
				if (!MTGURLHelper.isOnline()) {
					throw new TCGWishlistException("Device not Online");
				}
				// A FileNotFoundException gets one retry while online; a second one goes to the
				// FileNotFoundException handler below.
				try {
					is = downloadUrl(url);
				} catch (FileNotFoundException e) {
					if (MTGURLHelper.isOnline()) {
						LoggerMTGWishlist.debug("FileNotFoundException catched, retrying: " + url);
						is = downloadUrl(url);
					}
				} catch (Exception e) {
					// Other errors are retried only when their cause is a socket timeout; any
					// other error is rethrown to the outer handlers.
					boolean retried = false;
					if (e.getCause() != null) {
						if (MTGURLHelper.isOnline() && e.getCause() instanceof SocketTimeoutException) {
							LoggerMTGWishlist.debug("TimeoutException catched, retrying: " + url);
							is = downloadUrl(url);
							retried = true;
						}
					}
					if (!retried) {
						throw e;
					}
				}
				// Parse and return list
				l = handleInputStream(is);
				LoggerMTGWishlist.debug("List size: " + l.size() + " for: " + url);
				if (l.size() == 0) {
					// The code is set before handleList runs, so subclasses can store
					// CARD_NOT_FOUND for an empty result.
					result = ConstantsUtils.Prices.CARD_NOT_FOUND;
				}

				handleList(l);

			} catch (TCGWishlistException e) {
				result = ConstantsUtils.Prices.ERROR_GETTING_PRICE;
				LoggerMTGWishlist.debug(e);
			} catch (FileNotFoundException e) {
				result = ConstantsUtils.Prices.ERROR_GETTING_PRICE;
				LoggerMTGWishlist.warning("2nd FileNotFoundException catched on: " + getURL());
			} catch (SocketException e) {
				result = ConstantsUtils.Prices.ERROR_GETTING_PRICE;
				LoggerMTGWishlist.debug(e);
			} catch (Exception e) {
				if (e instanceof SocketTimeoutException
						|| (e.getCause() != null && (e.getCause() instanceof SocketTimeoutException))) {
					SocketTimeoutException ste = null;
					Date endDate = new Date();
					if (e instanceof SocketTimeoutException) {
						ste = (SocketTimeoutException) e;
					} else {
						ste = (SocketTimeoutException) e.getCause();
					}
					// The time spans both attempts and is cut to whole seconds, so 35,900 ms is
					// logged as 35 secs.
					LoggerMTGWishlist.warning("2nd TimeoutException on Store: " + getStoreName()
							+ ". It took : " + Long.toString((endDate.getTime() - startDate.getTime()) / 1000)
							+ " secs", this.card, (Throwable) ste);
				} else if (e instanceof RuntimeException && e.getCause() != null
						&& (e.getCause() instanceof TCGWishlistException)) {
					LoggerMTGWishlist.debug(e);
				} else {
					LoggerMTGWishlist.error("Generic Exception on Store: " + getStoreName(), this.card, e);
				}
				// Every error handled by this generic catch maps to ERROR_GETTING_PRICE.
				result = ConstantsUtils.Prices.ERROR_GETTING_PRICE;
			} finally {
				// The stream is closed on every path, including when it is still null.
				IOUtils.closeSilently(is);
			}
			// Whenever no entries came back, the card's values for this store are reset using the
			// current result code.
			if (l == null || l.size() == 0) {
				this.card.resetValues(result, getStore());
			}
			return l;
		}

		@Override
		protected void onPostExecute(final List<T> returnedList) {
			Context c;
			c = this.c.get();
			// If there are any change and the context is correct, update
			// Actual
			// view
			if (c != null) {
				// Only a master activity gets a view update, and only when handleList set
				// isChanged.
				if (!(c instanceof TCGMasterActivity)) {
					return;
				}
				if (this.isChanged) {
					TCGMasterActivity masterActivity = (TCGMasterActivity) c;
					updateViewState(masterActivity.getDetailFragmentImpl());
				}
			}
		}

		protected abstract void updateViewState(final TCGDetailFragment detailFragmentImpl);
	}

	public static void setTCGPlayerData(final Context c, final WishlistItem card, final ExpansionSetHolder expansion) {
		// AsyncTask.execute must be called on the UI thread, and the task gets no name params
		// because doInBackground builds its own URL.
		new TCGPlayerGetterAsyncTask(c, card, expansion).execute();
	}

	public static boolean isOnline() {
		return URLUtils.isOnline(MTGWishlist.getAppContext());
	}

	public static String getMTGLinkByStoreCodeResourceIdWithAnalytics(final int linkUseWhichSearchLink,
			final WishlistItem card) {
		String auxUrl = StoreUtils.getMTGLinkByStoreCodeResourceId(linkUseWhichSearchLink, card);
		// A null or empty store link becomes "", and Magic Madhouse links are returned without
		// analytics parameters.
		if (TextUtils.isEmpty(auxUrl)) {
			auxUrl = "";
		} else if (!auxUrl.contains(StoreMode.MAGICMADHOUSE.getStringToMatch())) {
			auxUrl = URLUtils.getLinkWithAnalytics(MTGWishlist.getAppContext(), auxUrl);
		}

		return auxUrl;
	}

	public static void openLink(final Activity c, final String storeURL) {
		URLUtils.openLink(c, storeURL);
		// The link is opened first and the analytics event is tracked after it.
		GoogleAnalyticsMTGWishlistUtils.trackLinkEvent(c, storeURL);
	}

	private static InputStream downloadUrl(final String urlString, final Map<String, String> headers)
			throws IOException {

		return URLUtils.downloadUrl(urlString, headers, MTGWishlist.getAppContext());
	}

	/**
	 * Uses the application context and sends no extra headers.
	 */
	public static InputStream downloadUrl(final String urlString) throws IOException {
		return URLUtils.downloadUrl(urlString, MTGWishlist.getAppContext());
	}
}
