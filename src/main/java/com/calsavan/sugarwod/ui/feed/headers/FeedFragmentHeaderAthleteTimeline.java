/*
 * Feed header for one athlete's timeline. The athlete id and name are restored from saved state or
 * arguments, and a layout with a profile view, name text and a photo icon tinted in the primary
 * color is inflated. A tap anywhere on the header asks the parent FeedFragment to open the post
 * editor with false, and a tap on the photo icon with true. After the view is created, and on each
 * refresh, the athlete record is loaded from Parse in the background with a six-hour cache, and
 * the profile view shows the bundle name and the profile image file.
 */
package com.calsavan.sugarwod.ui.feed.headers;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.calsavan.sugarwod.R;
import com.calsavan.sugarwod.model.Athlete;
import com.calsavan.sugarwod.ui.shared.ProfileView;
import com.calsavan.sugarwod.ui.util.SugarColorManager;
import com.mikepenz.iconics.view.IconicsImageView;
import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseQuery;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import junit.framework.Assert;

public class FeedFragmentHeaderAthleteTimeline extends FeedFragmentHeaderFragment implements SwipeRefreshLayout.OnRefreshListener {

    public static final String TAG = "FeedFragmentHeaderAthleteActivity";

    /**
     * Read from "athId" and "athName"; both must be non-null.
     */
    private String mAthleteId;
    private String mAthleteName;
    /**
     * Null until the first successful fetch.
     */
    private Athlete theAthlete;

    private ProfileView mProfileView;
    private TextView mTitleTextView;
    private IconicsImageView mPhotoImageView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

        // Saved state takes priority over arguments, matching the keys written in
        // onSaveInstanceState.
        Bundle br = savedInstanceState;
        if (br == null) br = getArguments();
        Assert.assertNotNull("Arguments required for FeedFragmentHeaderAthleteActivity", br);
        mAthleteId = br.getString("athId");
        mAthleteName = br.getString("athName");
        Assert.assertNotNull(mAthleteId);
        Assert.assertNotNull(mAthleteName);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putString("athId", mAthleteId);
        outState.putString("athName", mAthleteName);
        super.onSaveInstanceState(outState);
    }

    @Override
    public String getTitle() {
        return null;
    }

    @Override
    public boolean canUpdateTitle() {
        return false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mainView = super.onCreateView(inflater, container, savedInstanceState);
        mainView = inflater.inflate(R.layout.fragment_feed_header_athlete_timeline, container, false);

        mProfileView = (ProfileView) mainView.findViewById(R.id.athleteProfileView);

        mTitleTextView = (TextView) mainView.findViewById(R.id.textViewName);
        mPhotoImageView = (IconicsImageView) mainView.findViewById(R.id.photoImageView);
        // Tints the icon with the app's current primary color from SugarColorManager.
        mPhotoImageView.setColorFilter(SugarColorManager.getInstance().getPrimaryColor());

        // The listener is on the root view; the photo icon has its own listener, so taps on it go
        // to photoButtonClicked instead.
        mainView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                postButtonClicked();
            }
        });

        mPhotoImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                photoButtonClicked();
            }
        });

        return mainView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        fetchAthlete();
    }

    @Override
    public void onRefresh() {
        fetchAthlete();
    }

    private void fetchAthlete() {
        ParseQuery<Athlete> query = new ParseQuery<>(Athlete.class);
        query.whereEqualTo("objectId", mAthleteId);
        ArrayList<String> selectList = new ArrayList<>(Arrays.asList("firstName", "lastName", "affiliate", "affiliateDisplayName", "profileImageFile", "coverImageFile", "athletePreferences"));
        query.selectKeys(selectList);
        // include fetches the athletePreferences object in the same query instead of leaving only
        // a pointer.
        query.include("athletePreferences");
        // A cached result younger than six hours is used without a network call.
        query.setCachePolicy(ParseQuery.CachePolicy.CACHE_ELSE_NETWORK);
        query.setMaxCacheAge(TimeUnit.HOURS.toMillis(6));
        query.getFirstInBackground(new GetCallback<Athlete>() {
            @Override
            public void done(Athlete object, ParseException e) {
                // On error theAthlete keeps its previous value, and the views are not updated.
                if (e != null) handleParseError(e);
                else {
                    theAthlete = object;
                    fetchAthleteComplete();
                }
            }
        });
    }

    private void fetchAthleteComplete() {
        updateAthleteInfo();
        updatePhotoViews();
    }

    private void updateAthleteInfo() {

    }

    private void updatePhotoViews() {
        // Uses the name from the bundle and the fetched profile image file.
        mProfileView.setProfileInfo(mAthleteName, theAthlete.getProfileImageFile());
    }

    /**
     * true asks the parent feed's editor for a photo post, false for a plain post.
     */
    private void photoButtonClicked() { getParentFeedFragment().openFeedItemEditor(true); }
    private void postButtonClicked() { getParentFeedFragment().openFeedItemEditor(false); }

}
