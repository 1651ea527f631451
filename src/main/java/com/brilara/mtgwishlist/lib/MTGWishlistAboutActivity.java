/*
 * Builds the About screen once in onCreate: it shows the version, attaches link listeners to
 * images and text through ImageUtils.setListeners, and picks the store link and the title
 * according to free mode. It also sets handlers that send an email and show the changelog, and it
 * hides the third-party, feedback and, in paid mode, download views. The blog link and the store
 * link are wrapped with analytics parameters through URLUtils.getLinkWithAnalytics.
 */
package com.brilara.mtgwishlist.lib;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.brilara.mtgwishlist.lib.model.utils.ImageUtils;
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

		boolean freeMode = MTGWishlist.isFreeMode();
		
		final String blogEmailLink = URLUtils.getLinkWithAnalytics(this, getString(R.string.url_brilara) + "/ncr");
		// In free mode the store link comes from the getWebstoreLink overload without a package
		// name; otherwise it points to app_package_pro. Either way the link is wrapped for
		// analytics.
		final String webstoreWishlistLink = URLUtils.getLinkWithAnalytics(this, (freeMode) ? URLUtils.getWebstoreLink(this, true)
				: URLUtils.getWebstoreLink(this, getString(R.string.app_package_pro), true));

		final TextView aboutVersion = findViewById(R.id.aboutVersion);
		// Shows an empty version when MTGWishlist.getApplicationVersion fails, because that method
		// returns "" in that case.
		aboutVersion.setText(getString(R.string.aboutVersion, MTGWishlist.getApplicationVersion()));

		ImageUtils.setListeners((ImageView) findViewById(R.id.aboutImgFacebook), this, "", getString(R.string.url_facebook));
		ImageUtils.setListeners((ImageView) findViewById(R.id.aboutImgTwitter), this, "", getString(R.string.url_twitter));
		ImageUtils.setListeners((ImageView) findViewById(R.id.aboutImgRss), this, "", getString(R.string.url_rss));
		String rateUsText = TextUtils.getRateUsText(this);
		ImageUtils.setListeners((ImageView) findViewById(R.id.imgWishlist), this, rateUsText, webstoreWishlistLink);
		final TextView aboutTitle = findViewById(R.id.aboutTitle);
		// Only the paid mode replaces the title text; free mode keeps the title from the layout.
		if (!freeMode) {
		    aboutTitle.setText(R.string.app_name_upgraded);
		}
		ImageUtils.setListeners(aboutTitle, this, "", webstoreWishlistLink);
		final TextView aboutLeaveFeedback = findViewById(R.id.aboutLeaveFeedback);
		ImageUtils.setListeners(aboutLeaveFeedback, this, rateUsText, webstoreWishlistLink);
		
		aboutLeaveFeedback.setVisibility(View.GONE);
		
		ImageUtils.setListeners((ImageView) findViewById(R.id.aboutImgGooglePlus), this, "", getString(R.string.url_google_plus));
		ImageUtils.setListeners((ImageView) findViewById(R.id.aboutImgTumblr), this, "", getString(R.string.url_tumblr));
		ImageUtils.setListeners((ImageView) findViewById(R.id.imgAboutBrilaRa), this, "", blogEmailLink);
		ImageUtils.setListeners((TextView) findViewById(R.id.aboutBlogUrl), this, "", blogEmailLink);

		final TextView aboutDownloadPro = findViewById(R.id.aboutDownloadPro);
		// The free-mode download link uses the raw pro store URL without the analytics wrapper,
		// while paid mode hides the view.
		if (freeMode) {
			ImageUtils.setListeners(aboutDownloadPro, this, "", URLUtils.getWebstoreLink(this, getString(R.string.app_package_pro), true));
		} else {
		    TCGImageUtils.setVisibility(aboutDownloadPro, false);
		}

		final TextView aboutBlogEmail = findViewById(R.id.aboutBlogEmail);
		aboutBlogEmail.setOnLongClickListener(new TitleOnLongClickListener());
		// A click sends an email whose subject is formatted with the app name, then records an
		// analytics email event.
		aboutBlogEmail.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				URLUtils.sendEmail(getString(R.string.email_subject, getString(R.string.app_name)), getString(R.string.email_body),
								   getString(R.string.url_email), MTGWishlistAboutActivity.this);
				GoogleAnalyticsUtils.trackEmail(MTGWishlistAboutActivity.this);
			}
		});
		
        TextView aboutChangelog = findViewById(R.id.aboutChangelog);
        aboutChangelog.setOnLongClickListener(new TitleOnLongClickListener());
        // A click opens the changelog dialog and records an analytics changelog event.
        aboutChangelog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogBuilder.createChangelog(MTGWishlistAboutActivity.this).show();
                GoogleAnalyticsUtils.trackChangelog(MTGWishlistAboutActivity.this);
            }
		});
		
        // The campaign string is appended after "?", which assumes url_FAQ does not already
        // contain a query string.
        ImageUtils.setListeners((TextView) findViewById(R.id.aboutFAQ), this, "", getString(R.string.url_FAQ) + "?" + getString(R.string.gaFaqUrlCampaign));
        
        // The third-party view is always hidden, whatever the mode.
        TCGImageUtils.setVisibility((TextView) findViewById(R.id.about3rdparty), false);
	}
}
