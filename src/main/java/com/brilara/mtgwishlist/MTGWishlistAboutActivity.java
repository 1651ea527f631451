/*
 * Builds the about screen and points each icon and text view at an external link through
 * ImageUtils.setListeners. Most links are wrapped with analytics parameters by URLUtils. The free
 * or paid edition, read once from MTGWishlist.isFreeMode, decides which store page the links open,
 * the title text, and whether the download-pro entry is shown. The email and changelog entries get
 * their own click handlers, which act and then record an analytics event.
 */
package com.brilara.mtgwishlist;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.brilara.mtgwishlist.model.utils.ImageUtils;
import com.brilara.tcgutils.activities.TCGActivity;
import com.brilara.tcgutils.listener.TitleOnLongClickListener;
import com.brilara.tcgutils.model.utils.TCGImageUtils;
import com.brilara.utils.TextUtils;
import com.brilara.utils.io.GoogleAnalyticsUtils;
import com.brilara.utils.io.URLUtils;
import com.brilara.utils.ui.DialogBuilder;

public class MTGWishlistAboutActivity extends TCGActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.wishlist_about);

		// Free Mode
		boolean isFreeMode = MTGWishlist.isFreeMode();
		
		// Set url and email
		String blogUrlWithoutAnalytics = getString(R.string.url_brilara)+"/ncr";
		// The blog link is the url_brilara resource with "/ncr" appended, then passed through the
		// analytics wrapper.
		final String blogUrlAnalytics = URLUtils.getLinkWithAnalytics(this, blogUrlWithoutAnalytics);
		
		// Free mode uses the overload that takes no package name; the paid edition links to the
		// package named by app_package_pro.
		final String playUrlWithoutAnalytics = isFreeMode ? 
				URLUtils.getWebstoreLink(this, true):
					URLUtils.getWebstoreLink(this, getString(R.string.app_package_pro), true);
				
		final String playUrlAnalytics = URLUtils.getLinkWithAnalytics(this, playUrlWithoutAnalytics);

		TextView aboutVersion = (TextView) findViewById(R.id.aboutVersion);
		// Shows an empty version when MTGWishlist.getApplicationVersion could not read the package
		// info.
		aboutVersion.setText(getString(R.string.aboutVersion, MTGWishlist.getApplicationVersion()));

		ImageView imgFacebook = (ImageView) findViewById(R.id.aboutImgFacebook);
		ImageUtils.setListeners(imgFacebook, this, "", getString(R.string.url_facebook));

		ImageView imgTwitter = (ImageView) findViewById(R.id.aboutImgTwitter);
		ImageUtils.setListeners(imgTwitter, this, "", getString(R.string.url_twitter));

		ImageView imgRSS = (ImageView) findViewById(R.id.aboutImgRss);
		ImageUtils.setListeners(imgRSS, this, "", getString(R.string.url_rss));

		String shareTitle = TextUtils.getRateUsText(this);
		ImageView shareImage = (ImageView) findViewById(R.id.imgWishlist);
		// The share image passes the rate-us text as its title and the analytics-wrapped store
		// link as its target.
		ImageUtils.setListeners(shareImage, this, shareTitle, playUrlAnalytics);

		TextView aboutTitle = (TextView) findViewById(R.id.aboutTitle);
		if (!isFreeMode){
			// The title text changes only in the paid edition, but in both editions it opens the
			// store link.
			aboutTitle.setText(R.string.app_name_upgraded);
		}
		ImageUtils.setListeners(aboutTitle, this, "", playUrlAnalytics);

		TextView txtLeaveFeedback = (TextView) findViewById(R.id.aboutLeaveFeedback);
		// The listeners stay attached, so making the view visible again is enough to bring the
		// link back.
		ImageUtils.setListeners(txtLeaveFeedback, this, shareTitle, playUrlAnalytics);
		// Hide not used
		txtLeaveFeedback.setVisibility(View.GONE);
		
		ImageView aboutImgGooglePlus = (ImageView) findViewById(R.id.aboutImgGooglePlus);
		ImageUtils.setListeners(aboutImgGooglePlus, this, "", getString(R.string.url_google_plus));
		
		ImageView aboutImgTumblr = (ImageView) findViewById(R.id.aboutImgTumblr);
		ImageUtils.setListeners(aboutImgTumblr, this, "", getString(R.string.url_tumblr));

		ImageView imgAboutBrilaRa = (ImageView) findViewById(R.id.imgAboutBrilaRa);
		ImageUtils.setListeners(imgAboutBrilaRa, this, "", blogUrlAnalytics);

		TextView aboutBlogUrl = (TextView) findViewById(R.id.aboutBlogUrl);
		ImageUtils.setListeners(aboutBlogUrl, this, "", blogUrlAnalytics);
		
		TextView aboutDownloadPro = (TextView) findViewById(R.id.aboutDownloadPro);
		if (isFreeMode){
			// Unlike the other store links, this one is not passed through the analytics wrapper.
			String proLink = URLUtils.getWebstoreLink(this, getString(R.string.app_package_pro), true);
			ImageUtils.setListeners(aboutDownloadPro, this, "", proLink);
		} else {
			// Set invisible
			TCGImageUtils.setVisibility(aboutDownloadPro, false);
		}
		
		TextView txtEmail = (TextView) findViewById(R.id.aboutBlogEmail);
		txtEmail.setOnLongClickListener(new TitleOnLongClickListener());
		txtEmail.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The subject resource is formatted with the app name; the address comes from the
				// url_email resource.
				URLUtils.sendEmail(
						getString(R.string.email_subject, getString(R.string.app_name)), 
						getString(R.string.email_body), 
						getString(R.string.url_email), 
						MTGWishlistAboutActivity.this);
				
				GoogleAnalyticsUtils.trackEmail(MTGWishlistAboutActivity.this);				
			}
		});		

		TextView txtChangelog = (TextView) findViewById(R.id.aboutChangelog);
		txtChangelog.setOnLongClickListener(new TitleOnLongClickListener());
		txtChangelog.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The changelog dialog is built fresh on every click and shown at once.
				DialogBuilder.createChangelog(MTGWishlistAboutActivity.this).show();
				GoogleAnalyticsUtils.trackChangelog(MTGWishlistAboutActivity.this);
			}
		});		
		
		TextView faqAbout = (TextView) findViewById(R.id.aboutFAQ);
		// The campaign string is joined with "?", so url_FAQ must not already carry a query
		// string.
		String faqText = getString(R.string.url_FAQ)+"?"+getString(R.string.gaFaqUrlCampaign);
		ImageUtils.setListeners(faqAbout, this, "", faqText);		
	}
	
}
