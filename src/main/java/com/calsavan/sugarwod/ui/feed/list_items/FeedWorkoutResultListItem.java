/*
 * Renders a feed entry for an athlete's workout result: the athlete's round avatar and name, the
 * best result, a PR badge, optional notes, and fistbump and comment controls. init looks up the
 * child views and wires the clicks. updateActivityViews then calls the base update, followed by
 * the header, body, social counts and footer. Tapping the body or the comment button opens the
 * result, the header opens the athlete's activity, and the scoreboard button opens the scheduled
 * workout's scoreboard. A fistbump disables its button, sends a giveFistbump cloud function call
 * through Parse, and on the reply updates the views and recomputes the footer.
 */
package com.calsavan.sugarwod.ui.feed.list_items;

import android.content.Context;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.calsavan.sugarwod.R;
import com.calsavan.sugarwod.SugarWODApp;
import com.calsavan.sugarwod.model.Affiliate;
import com.calsavan.sugarwod.ui.feed.FeedFragment;
import com.calsavan.sugarwod.ui.shared.ProfileView;
import com.parse.FunctionCallback;
import com.parse.ParseCloud;
import com.parse.ParseException;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class FeedWorkoutResultListItem extends FeedListItem {
    private ProfileView mHeaderProfileView;
    private TextView mHeaderTitleTextView;
    private TextView mHeaderSubtitleTextView;

    private ImageView mBodyPRImageView;
    private TextView mBodyResultValueTextView;
    private TextView mBodyResultDescriptionTextView;
    private TextView mBodyNotesTextView;

    private TextView mCommentsCountTextView;

    private View mFistbumpButton;
    private View mCommentButton;
    private View mScoreboardButton;

    public FeedWorkoutResultListItem(Context context) {
        super(context);
    }

    public FeedWorkoutResultListItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FeedWorkoutResultListItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void init(FeedFragment feedFragment) {
        super.init(feedFragment);

        mHeaderProfileView = (ProfileView)findViewById(R.id.headerProfileView);
        mHeaderTitleTextView = (TextView)findViewById(R.id.textViewHeaderTitle);
        mHeaderSubtitleTextView = (TextView)findViewById(R.id.textViewHeaderSubtitle);

        mHeaderProfileView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                headerProfileImageClicked();
            }
        });

        mHeaderTitleTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                headerTitleClicked();
            }
        });

        mBodyResultValueTextView = (TextView)findViewById(R.id.textViewResultValue);
        mBodyResultDescriptionTextView = (TextView)findViewById(R.id.textViewResultDescription);
        mBodyNotesTextView = (TextView)findViewById(R.id.textViewNotes);
        mBodyPRImageView = (ImageView)findViewById(R.id.imageViewPR);

        // The whole body area is one tap target that opens the result, the same action the comment
        // button takes.
        findViewById(R.id.bodyView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                workoutResultClicked();
            }
        });

        // These two fistbump fields are not declared here, so they are inherited from
        // FeedListItem. Only the comments counter is a field of this class.
        mFistbumpsIconImageView = (ImageView)findViewById(R.id.imageViewFistbumpIcon);
        mFistbumpsCountTextView = (TextView)findViewById(R.id.textViewFistbumpsCount);
        mCommentsCountTextView = (TextView)findViewById(R.id.textViewCommentsCount);

        mFistbumpButton = findViewById(R.id.fistbump_button);
        mCommentButton = findViewById(R.id.comment_button);
        mScoreboardButton = findViewById(R.id.scoreboard_button);

        mFistbumpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                fistbumpClicked();
            }
        });

        mCommentButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                commentClicked();
            }
        });

        mScoreboardButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                scoreboardClicked();
            }
        });
    }

    /**
     * Builds the header from the athlete's name and avatar. The affiliate name is appended to the
     * subtitle only when the result comes from neither the current affiliate nor HQ.
     */
    protected void updateHeader() {
        String athleteFullName = (String) getAthlete().get("fullName");

        String profileImageURL = null;
        // JSONObject.NULL cannot be cast to String, so an explicit null in the JSON leaves the URL
        // as a plain null.
        if (getAthlete().get("profileImageURL") != JSONObject.NULL) {
            profileImageURL = (String) getAthlete().get("profileImageURL");
        }

        String affiliateName = (String) getAffiliate().get("name");

        String affiliateObjectId = (String) getAffiliate().get("id");
        boolean isCurrentAffiliate = SugarWODApp.getInstance().getCurrentAffiliate().getObjectId().equals(affiliateObjectId);

        getLibraryWorkout();
        boolean isCurrentPr = (boolean)getWorkoutResult().get("isCurrentPR");

        mHeaderProfileView.setProfileInfo(athleteFullName, profileImageURL);
        mHeaderProfileView.setCircle(true);

        String description = "";
        if (getAction().get("description") instanceof String) {
            description = (String) getAction().get("description");
        }

        // The athlete name is escaped so it is shown literally inside the HTML header
        Spanned headerTitleSpanned = Html.fromHtml("<b>" + TextUtils.htmlEncode(String.valueOf(athleteFullName)) + "</b> " + description);

        mHeaderTitleTextView.setText(headerTitleSpanned);

        // For example, a result from another gym shows the time-ago text followed by " at " and
        // that gym's name. A result from the current affiliate or from HQ shows only the time-ago
        // text.
        boolean showAffiliateName = (!isCurrentAffiliate && !affiliateObjectId.equals(Affiliate.getHqId()));
        String feedTimeAgoString = (String) getFeedActivity().get("timeAgoString");

        String headerSubtitleString;
        if (showAffiliateName) {
            headerSubtitleString = feedTimeAgoString + " at " + affiliateName;
        } else {
            headerSubtitleString = feedTimeAgoString;
        }

        mHeaderSubtitleTextView.setText(headerSubtitleString);
    }

    protected void updateBody() {
        mBodyResultValueTextView.setText((String) getWorkoutResult().get("bestResultDisplayString"));
        mBodyResultDescriptionTextView.setText((String) getWorkoutResult().get("title"));

        // isCurrentPR must hold a Boolean, because a null or JSONObject.NULL would throw on this
        // cast. When it is false, the PR badge is removed from the layout with GONE.
        boolean isCurrentPr = (boolean)getWorkoutResult().get("isCurrentPR");
        int prVisibility = isCurrentPr ? View.VISIBLE : View.GONE;
        mBodyPRImageView.setVisibility(prVisibility);


        boolean notesVisible;
        String notes = (String) getWorkoutResult().get("notes");
        // Notes count as present only when they are non-null and non-empty.
        notesVisible = (notes != null && notes.length() > 0);

        if (notesVisible) {
            // Short notes get larger text: 49 characters give 20sp, while 50 or more give 16sp.
            if (notes.length() < 50) {
                mBodyNotesTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
            } else {
                mBodyNotesTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            }

            mBodyNotesTextView.setText(notes);
            mBodyNotesTextView.setVisibility(View.VISIBLE);
        } else {
            // Clearing the text as well as hiding the view drops any notes left from an earlier
            // update of this view.
            mBodyNotesTextView.setText(null);
            mBodyNotesTextView.setVisibility(View.GONE);
        }
    }

    /**
     * Fistbumps are drawn by the base class's updateFistbumpsView. Comments use the same suffix
     * rule as the fistbump label: a count of 1 gets no "s", and 0 or 2 get "s".
     */
    protected void updateSocialCounts() {
        updateFistbumpsView();

        Integer commentsCount = getCommentsCount();
        String commentsDescription = String.format(getResources().getString(R.string.whiteboard_comments_label), commentsCount.toString(), commentsCount == 1 ? "" : "s");
        mCommentsCountTextView.setText(commentsDescription);
    }

    /**
     * Runs the base footer update first. Fistbump is then enabled only if the current athlete has
     * not fistbumped yet, and the scoreboard button shows only for a result from the current
     * affiliate that has a scheduled workout.
     */
    @Override
    protected void updateFooter() {
        super.updateFooter();

        mFistbumpButton.setEnabled(!hasCurrentAthleteAlreadyFistbumped());

        String affiliateObjectId = (String) getAffiliate().get("id");
        boolean isCurrentAffiliate = SugarWODApp.getInstance().getCurrentAffiliate().getObjectId().equals(affiliateObjectId);
        boolean showScoreboardButton = isCurrentAffiliate && hasScheduledWorkout();

        mScoreboardButton.setVisibility(showScoreboardButton ? VISIBLE : GONE);
    }

    @Override
    public void updateActivityViews() {
        super.updateActivityViews();

        updateHeader();
        updateBody();
        updateSocialCounts();
        updateFooter();
    }

    private void headerProfileImageClicked() {
        String athleteId = (String)getAthlete().get("id");
        String athleteName = (String)getAthlete().get("fullName");

        mFeedFragment.showAthleteActivity(athleteId, athleteName);
    }

    private void headerTitleClicked() {
        headerProfileImageClicked();
    }

    private void scoreboardClicked() {
        // The scoreboard needs a scheduled workout id, so a result without one does nothing. Only
        // the id is passed, with a null title.
        if (!hasScheduledWorkout()) {
            return;
        }

        String selectedScheduledWorkoutId = (String)getScheduledWorkout().get("id");

        mFeedFragment.scoreboardClicked(selectedScheduledWorkoutId, null, null);
    }

    private void commentClicked() {
        workoutResultClicked();
    }

    /**
     * Disables the button first so repeated taps cannot send a second request while this one runs.
     * updateFooter in the callback settles the button state again.
     */
    private void fistbumpClicked() {
        mFistbumpButton.setEnabled(false);

        final Map fistbumper = actorParameters();

        // The target carries the result type name, the result's id and title, and the athlete's
        // id.
        final Map<String, Object> target = targetParameters(
                "TBWorkoutResult",
                (String)getWorkoutResult().get("id"),
                (String)getWorkoutResult().get("title"),
                (String)getAthlete().get("id")
        );

        Map<String, Object> params = new HashMap<String, Object>();
        params.put("fistbumper", fistbumper);
        params.put("target", target);

        ParseCloud.callFunctionInBackground("giveFistbump", params, new FunctionCallback<Map<String, Object>>() {
            @Override
            public void done(Map<String, Object> data, ParseException e) {
                // On error the fragment handles it, and updateFooter sets the button from
                // hasCurrentAthleteAlreadyFistbumped again, so an athlete who had not fistbumped
                // can retry.
                if (e != null) {
                    mFeedFragment.handleParseError(e);
                    updateFooter();
                } else {
                    // On success, updateViewsForNewFistbump gets the same actor map that was sent,
                    // before updateFooter recomputes the button state.
                    updateViewsForNewFistbump(fistbumper);
                    updateFooter();
                }
            }
        });
    }
}
