package com.calsavan.sugarwod.ui.friends;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calsavan.sugarwod.R;
import com.calsavan.sugarwod.ui.shared.ProfileView;

/**
 * Provides view (XML) for the Friend Request List Item.
 * <p/>
 * Internally uses a ProfileView to provide display elements for profile image
 * and FullName
 */
public class FriendRequestListItem extends LinearLayout {

    private ProfileView mProfileView;
    private TextView mAthleteNameTextView;
    private TextView mAffiliateNameTextView;
    private Button mAcceptButton;
    private Button mRejectButton;
    private View mEmptyRequestView;


    public FriendRequestListItem(Context context) {
        super(context);
    }

    public FriendRequestListItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FriendRequestListItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Initializes Friend request List Item view
     */
    public void init() {

        // Must run once after inflation and before any setter or getter, since every field below
        // stays null until it is found here.
        mProfileView = (ProfileView) findViewById(R.id.athleteProfileView);

        mAthleteNameTextView = (TextView) findViewById(R.id.textViewAthleteName);
        mAffiliateNameTextView = (TextView) findViewById(R.id.textViewAffiliateName);

        mAcceptButton = (Button) findViewById(R.id.buttonAccept);
        mRejectButton = (Button) findViewById(R.id.buttonReject);

        mEmptyRequestView = findViewById(R.id.empty_request_view);
    }

    /**
     * Provide access to the views ProfileView
     *
     * @return ProfileView
     */
    public ProfileView getProfileView() {
        return mProfileView;
    }

    /**
     * Sets the text of the athlete name label
     */
    public void setAthleteName(String name) {
        mAthleteNameTextView.setText(name);
    }

    /**
     * Sets the text of the affiliate name label
     */
    public void setAffiliateName(String name) {
        mAffiliateNameTextView.setText(name);
    }

    /**
     * @return The view object for the Accept button
     */
    public Button getAcceptButton() {
        return mAcceptButton;
    }

    /**
     * @return The view object for the Reject button
     */
    public Button getRejectButton() {
        return mRejectButton;
    }

    public void setAcceptButtonVisible(boolean visible) {
        // INVISIBLE rather than GONE keeps the accept button's space, so the reject button stays
        // in the same place on both kinds of rows.
        mAcceptButton.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    public void showEmptyRequestView(boolean show) {
        // The request content and the placeholder are always shown one at a time; a recycled row
        // must be called with false to bring the request content back.
        findViewById(R.id.request_view).setVisibility(show ? View.GONE : View.VISIBLE);
        mEmptyRequestView.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    public void setEmptyRequestSubtitle(int resId) {
        // Takes a string resource id, not text, and only matters while the placeholder is shown.
        TextView subtitleTextView = (TextView) mEmptyRequestView.findViewById(R.id.empty_request_subtitle);
        subtitleTextView.setText(resId);
    }


}
