/*
 * Feed header for one gym. onCreate reads the gym id and name from saved state or arguments, and
 * onCreateView wires a cover image, profile icon, title, subtitle and four buttons. Once the view
 * exists, and on each pull-to-refresh, the gym record is loaded from Parse in the background and
 * stored in theAffiliate. The callback fills in the views only while an activity is attached, and
 * sends an analytics content-view event whenever the analytics singleton exists. Icon, phone,
 * website and email taps read the loaded record; cover and roster taps push new fragments; an HQ
 * id hides three of the buttons.
 */
package com.calsavan.sugarwod.ui.feed.headers;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bumptech.glide.Glide;
import com.calsavan.sugarwod.R;
import com.calsavan.sugarwod.analytics.AnalyticsContentView;
import com.calsavan.sugarwod.analytics.AnalyticsContentViewEvent;
import com.calsavan.sugarwod.analytics.SugarWODAnalytics;
import com.calsavan.sugarwod.model.Affiliate;
import com.calsavan.sugarwod.ui.affiliate.AffiliateFragment;
import com.calsavan.sugarwod.ui.athlete.AthleteListFragment;
import com.calsavan.sugarwod.ui.shared.IconTextButton;
import com.calsavan.sugarwod.ui.shared.ProfileView;
import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseQuery;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import junit.framework.Assert;

public class FeedFragmentHeaderAffiliateActivity extends FeedFragmentHeaderFragment implements SwipeRefreshLayout.OnRefreshListener {

	public static final String TAG = "FeedFragmentHeaderAffiliateActivity";

	/**
	 * Both come from the bundle and must be non-null. The displayed title uses mAffiliateName
	 * rather than the fetched record's name.
	 */
	private String mAffiliateId;
	private String mAffiliateName;
	/**
	 * Stays null until the first successful query; a failed refresh leaves the previous record in
	 * place.
	 */
	private Affiliate theAffiliate;

	/**
	 * Set once in onCreate by comparing the id with Affiliate.getHqId().
	 */
	private boolean mIsHQ = false;

	private ProfileView mProfileView;
	private TextView mTitleTextView;
	private TextView mSubtitleTextView;
	private IconTextButton mButton1;
	private IconTextButton mButton2;
	private IconTextButton mButton3;
	private IconTextButton mButton4;
	private ImageView mCoverImageView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);

		// Saved state wins over arguments, so a recreated fragment uses the values that
		// onSaveInstanceState wrote under the same "affId" and "affName" keys.
		Bundle br = savedInstanceState;
		if (br == null) br = getArguments();
		// If neither bundle is present, or a key is missing, an AssertionFailedError is thrown
		// during creation.
		Assert.assertNotNull("Arguments required for FeedFragmentHeaderAffiliateActivity", br);
		mAffiliateId = br.getString("affId");
		mAffiliateName = br.getString("affName");
		Assert.assertNotNull(mAffiliateId);
		Assert.assertNotNull(mAffiliateName);

		mIsHQ = mAffiliateId.equals(Affiliate.getHqId());
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		outState.putString("affId", mAffiliateId);
		outState.putString("affName", mAffiliateName);
		super.onSaveInstanceState(outState);
	}

	@Override
	public String getTitle() {
		// Returns no title, and canUpdateTitle returns false; the gym name is shown in the
		// header's own text view instead.
		return null;
	}

	@Override
	public boolean canUpdateTitle() {
		return false;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View mainView = super.onCreateView(inflater, container, savedInstanceState);
		// attachToRoot is false because the framework adds the returned view to container itself.
		mainView = inflater.inflate(R.layout.fragment_feed_header_affiliate_activity, container, false);

		mCoverImageView = (ImageView) mainView.findViewById(R.id.imageViewAthleteCover);
		mProfileView = (ProfileView) mainView.findViewById(R.id.athleteProfileView);
		mCoverImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				coverImageClicked();
			}
		});
		mProfileView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				iconImageClicked();
			}
		});

		mTitleTextView = (TextView) mainView.findViewById(R.id.textViewName);
		mSubtitleTextView = (TextView) mainView.findViewById(R.id.textViewAthleteDetails);

		mButton1 = (IconTextButton) mainView.findViewById(R.id.oneButton);
		mButton2 = (IconTextButton) mainView.findViewById(R.id.twoButton);
		mButton3 = (IconTextButton) mainView.findViewById(R.id.threeButton);
		mButton4 = (IconTextButton) mainView.findViewById(R.id.fourButton);

		mButton1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				phoneButtonClicked();
			}
		});
		mButton2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				websiteButtonClicked();
			}
		});
		mButton3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				emailButtonClicked();
			}
		});
		mButton4.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				athleteRosterButtonClicked();
			}
		});

		// For HQ only the website button stays visible; phone, email and roster are hidden.
		if (mIsHQ) {
			mButton1.setVisibility(View.GONE);
			mButton3.setVisibility(View.GONE);
			mButton4.setVisibility(View.GONE);
		}

		return mainView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// The fetch starts here, not in onCreate, because its callback writes into the views
		// looked up in onCreateView.
		fetchAffiliate();
	}

	@Override
	public void onResume() {
		super.onResume();
		getParentFeedFragment().enableFeed();
	}



	@Override
	public void onRefresh() {
		fetchAffiliate();
	}

	private void fetchAffiliate() {
		ParseQuery<Affiliate> query = new ParseQuery<>(Affiliate.class);
		// Filtering on objectId means getFirstInBackground yields at most one gym.
		query.whereEqualTo("objectId", mAffiliateId);
		// Only these keys are fetched, so every getter used on theAffiliate below must read one of
		// them.
		ArrayList<String> selectList = new ArrayList<>(Arrays.asList("name", "iconImageFile", "coverImageFile", "city", "state", "country",
			"website", "email", "phone"));
		query.selectKeys(selectList);
		// With CACHE_ELSE_NETWORK and a six-hour max age, a cached result younger than six hours
		// is returned without a network call, so a refresh inside that window can show the cached
		// copy.
		query.setCachePolicy(ParseQuery.CachePolicy.CACHE_ELSE_NETWORK);
		query.setMaxCacheAge(TimeUnit.HOURS.toMillis(6));
		query.getFirstInBackground(new GetCallback<Affiliate>() {
			@Override
			public void done(Affiliate object, ParseException e) {
				if (e != null) handleParseError(e);
				else {
					theAffiliate = object;
					// A null activity means the fragment is detached. The record is still stored,
					// but the views are left alone.
					if (getActivity() != null) fetchAffiliateComplete();

					if (SugarWODAnalytics.getInstance() != null) {
						AnalyticsContentViewEvent event = new AnalyticsContentViewEvent(AnalyticsContentView.AFFILIATE_ACTIVITY_FEED, mAffiliateId, mAffiliateName);
						SugarWODAnalytics.getInstance().trackContentView(event);
					}
				}
			}
		});
	}

	private void fetchAffiliateComplete() {
		updateAffiliateInfo();
		updatePhotoViews();
		updateButtons();
	}

	private void updateAffiliateInfo() {
		mTitleTextView.setText(mAffiliateName);
		// The subtitle is built from the record's location fields through locationStringNoUSA.
		mSubtitleTextView.setText(theAffiliate.locationStringNoUSA());
	}

	private void updatePhotoViews() {
		// With a cover file, Glide loads its URL center-cropped; without one, the placeholder
		// drawable is shown.
		if (theAffiliate.getCoverImageFile() != null) {
			String url = theAffiliate.getCoverImageFile().getUrl();

			// Show photo
			Glide.with(this).load(url).centerCrop().into(mCoverImageView);
		} else {
			mCoverImageView.setImageResource(R.drawable.landscape_placeholder);
		}

		// The profile view gets the bundle name plus the icon URL from the record.
		mProfileView.setProfileInfo(mAffiliateName, theAffiliate.getIconImageURL());
	}

	private void updateButtons() {

	}

	private void coverImageClicked() {
		// The gym's own page: info, athletes and coaches.
		AffiliateFragment fragment = new AffiliateFragment();
		// AffiliateFragment receives the same "affId" and "affName" keys this header reads.
		Bundle args = new Bundle();
		args.putString("affId", mAffiliateId);
		args.putString("affName", mAffiliateName);
		fragment.setArguments(args);
		pushFragment(fragment);
	}

	/**
	 * The click handlers below that read theAffiliate do nothing until it has been loaded by
	 * fetchAffiliate.
	 */
	private void iconImageClicked() {
		// Also returns when the gym has no icon file, so no empty photo is opened.
		if (theAffiliate == null || theAffiliate.getIconImageFile() == null) return;
		showPhotoURL(theAffiliate.getIconImageURL(), mAffiliateName, null);
	}

	private void phoneButtonClicked() {
		if (theAffiliate == null) return;
		if (!theAffiliate.hasPhone()) showToast(getString(R.string.there_is_no_phone_set_for_this_gym));
		else {
			// ACTION_DIAL only opens the dialer with the number filled in; the user still places
			// the call.
			Intent dialIntent = new Intent(Intent.ACTION_DIAL);
			dialIntent.setData(Uri.parse("tel:" + theAffiliate.getPhone()));
			startActivity(dialIntent);
		}
	}

	private void websiteButtonClicked() {
		if (theAffiliate == null) return;
		if (!theAffiliate.hasWebsite()) showToast(getString(R.string.no_website_url_for_this_gym));
		else {
			String url = theAffiliate.getWebsite();
			if (!url.startsWith("http"))
				url = "http://" + url;

			Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			startActivity(browserIntent);
		}
	}

	private void emailButtonClicked() {
		if (theAffiliate == null) return;
		if (!theAffiliate.hasEmail()) showToast(getString(R.string.no_email_for_this_gym));
		else {
			Intent emailIntent = new Intent(Intent.ACTION_SEND);
			emailIntent.setData(Uri.parse("mailto:"));
			emailIntent.setType("text/plain");
			// EXTRA_EMAIL takes an array of recipients; here it holds the one gym address, and the
			// chooser title is formatted with the gym name.
			emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[] { theAffiliate.getEmail() });
			startActivity(Intent.createChooser(emailIntent, getString(R.string.send_email_to, theAffiliate.getName())));
		}
	}

	private void athleteRosterButtonClicked() {
		// Does not read theAffiliate, so it works before the fetch finishes. It passes mMode 1
		// with the gym id and name.
		AthleteListFragment fragment = new AthleteListFragment();
		Bundle args = new Bundle();
		args.putInt("mMode", 1);
		args.putString("affId", mAffiliateId);
		args.putString("affName", mAffiliateName);
		fragment.setArguments(args);
		pushFragment(fragment);
	}

}
