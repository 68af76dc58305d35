/*
 * Renders one notification row, made of four things: the first listed athlete's picture, a bolded
 * athlete phrase followed by the verb phrase, a relative time, and a background color that
 * reflects read and seen state. A tap anywhere on the row maps the notification's target type to a
 * destination in the owning FeedFragment. init must run before updateActivityViews, and
 * setFeedActivity must come before the update.
 */
package com.calsavan.sugarwod.ui.feed.list_items;

import android.content.Context;
import android.text.Html;
import android.text.Spanned;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.calsavan.sugarwod.R;
import com.calsavan.sugarwod.ui.feed.FeedFragment;
import com.calsavan.sugarwod.ui.shared.ProfileView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class FeedNotificationListItem extends FeedListItem {

    private ProfileView mProfileView;
    private TextView mBodyTextView;
    private TextView mDateTextView;

    public FeedNotificationListItem(Context context) {
        super(context);
    }

    public FeedNotificationListItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FeedNotificationListItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void init(FeedFragment feedFragment) {
        super.init(feedFragment);

        mProfileView = (ProfileView) findViewById(R.id.athleteProfileView);
        mBodyTextView = (TextView) findViewById(R.id.textViewBody);
        mDateTextView = (TextView) findViewById(R.id.textViewDate);

        // The listener is on the whole row rather than a child view, so any tap on it counts.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                notificationClicked();
            }
        });
    }

    @Override
    public void updateActivityViews() {
        super.updateActivityViews();
        ArrayList<HashMap<String, Object>> athleteArray = (ArrayList<HashMap<String, Object>>) getFeedActivity().get("aths");

        // Only the first athlete in aths sets the picture; with an empty list the profile view
        // keeps whatever it showed before.
        if (athleteArray.size() > 0) {
            HashMap<String, Object> athlete = athleteArray.get(0);
            String fullName = (String)athlete.get("fullName");
            String profileUrl = null;
            if (athlete.get("profileImageURL") != JSONObject.NULL) {
                profileUrl = (String) athlete.get("profileImageURL");
            }

            mProfileView.setProfileInfo(fullName, profileUrl);
        }

        Spanned body = Html.fromHtml("<b>" + (String)getFeedActivity().get("athleteString") + "</b> " + (String)getFeedActivity().get("verbString"));
        mBodyTextView.setText(body);

        mDateTextView.setText((String)getFeedActivity().get("timeAgoString"));

        boolean is_read = (boolean)getFeedActivity().get("is_read");
        boolean is_seen = (boolean)getFeedActivity().get("is_seen");
        // Read takes precedence over seen. Read gives the is_read color even if seen is also true,
        // seen alone gives the is_seen color, and neither leaves the default notification
        // background.
        int backgroundColor = R.color.listitem_notification_background;
        if (is_read) {
            backgroundColor = R.color.listitem_notification_is_read;
        }
        else if (is_seen) {
            backgroundColor = R.color.listitem_notification_is_seen;
        }
        setBackgroundColor(getResources().getColor(backgroundColor));
    }

    private void notificationClicked() {
        HashMap<String, Object> target = (HashMap<String, Object>)getFeedActivity().get("target");
        String targetObjectType = (String)target.get("type");

        // The target type is first mapped to a code; a type other than the four listed leaves -1
        // and the tap is ignored.
        int notificationType = -1;
        switch (targetObjectType) {
            case "TBFriend":
                notificationType = 0;
                break;
            case "TBFeedItem":
                notificationType = 1;
                break;
            case "TBWorkoutResult":
                notificationType = 2;
                break;
            case "TBScheduledWorkout":
                notificationType = 3;
                break;
        }

        if (notificationType == -1)
            return;

        switch (notificationType) {
            case 0:
                // Friend targets open the friend requests rather than a specific athlete.
                mFeedFragment.friendRequestsClicked();
                break;

            case 1:
                String feedItemId = (String)target.get("id");
                // Only the target id is read here, so athlete id and name are passed as null.
                mFeedFragment.feedItemClicked(feedItemId, null, null);
                break;

            case 2:
                String workoutResultId = (String)target.get("id");
                // Goes through the base helper, which forwards straight to the fragment with null
                // athlete details.
                workoutResultClicked(workoutResultId, null, null);
                break;
        }
    }
}
