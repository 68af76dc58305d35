/*
 * Renders a feed entry for a workout that an affiliate scheduled, filling the header, body and
 * social counts from the JSON objects that the base FeedListItem exposes. init must run first: it
 * looks up the child views by id and wires the click handlers, and the update methods then write
 * into those fields. updateActivityViews lets the base class update first and then refreshes the
 * header, body, counts and footer in that order. Taps on the affiliate logo or name open that
 * affiliate's activity. Taps on the workout description or the scoreboard button pass the
 * scheduled workout's id and title to the feed fragment's scoreboard.
 */
package com.calsavan.sugarwod.ui.feed.list_items;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.calsavan.sugarwod.R;
import com.calsavan.sugarwod.SugarWODApp;
import com.calsavan.sugarwod.model.LibraryWorkout;
import com.calsavan.sugarwod.ui.feed.FeedFragment;
import com.calsavan.sugarwod.ui.shared.ProfileView;

import org.json.JSONObject;

public class FeedScheduledWorkoutListItem extends FeedListItem {
    private ProfileView mHeaderProfileView;
    private TextView mHeaderTitleTextView;
    private TextView mHeaderSubtitleTextView;

    private TextView mBodyTrackDateTextView;
    private TextView mBodyWorkoutTitleTextView;
    private TextView mBodyWorkoutDescriptionTextView;

    private TextView mHeroTextView;
    private ImageView mHeroImageView;

    private TextView mFistbumpsCountTextView;
    private TextView mCommentsCountTextView;

    private View mFistbumpButton;
    private View mCommentButton;
    private View mScoreboardButton;

    public FeedScheduledWorkoutListItem(Context context) {
        super(context);
    }

    public FeedScheduledWorkoutListItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FeedScheduledWorkoutListItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Must run before any update method, because every view field below stays null until these
     * lookups run.
     */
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

        mBodyWorkoutTitleTextView = (TextView)findViewById(R.id.textViewWorkoutTitle);
        mBodyWorkoutDescriptionTextView = (TextView)findViewById(R.id.textViewWorkoutDescription);
        mBodyTrackDateTextView = (TextView)findViewById(R.id.textViewDateTrack);

        // Tapping the workout description opens the same scoreboard as the scoreboard button.
        mBodyWorkoutDescriptionTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                scoreboardClicked();
            }
        });

        mHeroTextView = (TextView)findViewById(R.id.textViewHero);
        mHeroImageView = (ImageView)findViewById(R.id.imageViewHero);

        // The fistbump icon field is not declared in this class, so it is inherited from
        // FeedListItem. It is looked up here alongside this class's own counters.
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
     * Builds the header from the affiliate. The logo and name go in a square ProfileView, the
     * title is the bold name followed by the action description as HTML, and the subtitle is the
     * feed activity's time-ago text.
     */
    protected void updateHeader() {
        String affiliateName = (String) getAffiliate().get("name");

        String logoImageURL = null;
        // JSONObject.NULL marks an explicit null in the JSON. Casting it to String would throw
        // ClassCastException, so the URL stays null and ProfileView gets a plain null instead.
        if (getAffiliate().get("logoImageURL") != JSONObject.NULL) {
            logoImageURL = (String) getAffiliate().get("logoImageURL");
        }

        String affiliateObjectId = (String) getAffiliate().get("id");
        boolean isCurrentAffiliate = SugarWODApp.getInstance().getCurrentAffiliate().getObjectId().equals(affiliateObjectId);

        mHeaderProfileView.setProfileInfo(affiliateName, logoImageURL);
        mHeaderProfileView.setCircle(false);

        String description = "";
        // Only a String description is used. JSONObject.NULL or any other type leaves the
        // description empty, so the header shows just the bold name.
        if (getAction().get("description") instanceof String) {
            description = (String) getAction().get("description");
        }

        // The affiliate name is escaped so it is shown literally inside the HTML header
        Spanned headerTitleSpanned = Html.fromHtml("<b>" + TextUtils.htmlEncode(String.valueOf(affiliateName)) + "</b> " + description);

        mHeaderTitleTextView.setText(headerTitleSpanned);

        String timeAgoString = (String) getFeedActivity().get("timeAgoString");

        mHeaderSubtitleTextView.setText(timeAgoString);
    }

    /**
     * Fills the title, the description and a date/track line. It then shows the hero text and
     * image only for a linked library workout of HERO type. Every branch sets the visibility of
     * both hero views, so nothing from an earlier update stays visible.
     */
    protected void updateBody() {
        mBodyWorkoutTitleTextView.setText((String) getScheduledWorkout().get("title"));
        mBodyWorkoutDescriptionTextView.setText((String) getScheduledWorkout().get("workoutDescription"));
        // For example, a scheduled date string of Mon and a track string of Fitness give the line
        // "Mon | Fitness".
        String trackAndDateString = getScheduledWorkout().get("scheduledDateString") + " | " + getScheduledWorkout().get("trackString");
        mBodyTrackDateTextView.setText(trackAndDateString);


        // Hero
        if (hasLibraryWorkout() && getLibraryWorkout().get("type") == LibraryWorkout.WorkoutLibraryType.HERO.toInteger()) {
            String heroDescription = (String)getLibraryWorkout().get("heroDescription");
            String heroImageUrl = (String)getLibraryWorkout().get("heroImageURL");


            // A null or an empty hero description both hide the text view rather than leaving an
            // empty gap.
            if (heroDescription != null && !heroDescription.isEmpty()) {
                mHeroTextView.setText(heroDescription);
                mHeroTextView.setVisibility(View.VISIBLE);
            } else {
                mHeroTextView.setVisibility(View.GONE);
            }

            if (heroImageUrl != null && !heroImageUrl.isEmpty()) {
                // The view is made visible before the load starts so Glide has a visible target.
                // The failure listener hides it again.
                mHeroImageView.setVisibility(View.VISIBLE);

                Glide
                        .with(mContext)
                        .load(heroImageUrl)
                        .listener(new RequestListener<Drawable>() {
                            @Override
                            public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                mHeroImageView.setVisibility(View.GONE);

                                return false;
                            }

                            @Override
                            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                return false;
                            }
                        })
                        .into(mHeroImageView);
            } else {
                mHeroImageView.setVisibility(View.GONE);
            }
        } else {
            mHeroTextView.setVisibility(View.GONE);
            mHeroImageView.setVisibility(View.GONE);
        }
    }

    /**
     * Formats both counters with a plural suffix, passed with the count as the two format
     * arguments. A count of 1 gives an empty suffix, and any other count, including 0, gives "s".
     */
    protected void updateSocialCounts() {
        Integer fistbumpersCount = getFistbumpers().size();
        String fistbumperDescription = String.format(getResources().getString(R.string.whiteboard_fistbumps_label), fistbumpersCount.toString(), fistbumpersCount != 1 ? "s" : "");
        mFistbumpsCountTextView.setText(fistbumperDescription);

        Integer commentsCount = getCommentsCount();
        String commentsDescription = String.format(getResources().getString(R.string.whiteboard_comments_label), commentsCount.toString(), commentsCount == 1 ? "" : "s");
        mCommentsCountTextView.setText(commentsDescription);
    }

    /**
     * The base update runs first, and then the header, body, counts and footer are redrawn in that
     * order from the current feed data.
     */
    @Override
    public void updateActivityViews() {
        super.updateActivityViews();

        updateHeader();
        updateBody();
        updateSocialCounts();
        updateFooter();
    }

    /**
     * Overrides the base footer update with an empty body, so none of FeedListItem's footer logic
     * runs for this item.
     */
    @Override
    protected void updateFooter() {
    }

    private void headerProfileImageClicked() {
        String affiliateId = (String)getAffiliate().get("id");
        String affiliateName = (String)getAffiliate().get("name");

        mFeedFragment.showAffiliateActivity(affiliateId, affiliateName);
    }

    private void headerTitleClicked() {
        headerProfileImageClicked();
    }

    /**
     * Passes the scheduled workout's id and title to the fragment, with null as the third
     * argument.
     */
    private void scoreboardClicked() {
        String selectedScheduledWorkoutId = (String)getScheduledWorkout().get("id");
        String selectedScheduledWorkoutTitle = (String)getScheduledWorkout().get("title");

        mFeedFragment.scoreboardClicked(selectedScheduledWorkoutId, selectedScheduledWorkoutTitle, null);
    }

    private void commentClicked() {

    }

    private void fistbumpClicked() {

    }
}
