/*
 * Renders one feed row for an athlete's post, with three parts: a header with the poster's
 * picture, bolded name and action text; a body with an optional photo and message; and a footer
 * with fistbump and comment counts and buttons. All data is read through the inherited accessors
 * over the activity map set by setFeedActivity. init must wire the views first, and
 * updateActivityViews then fills them in header, body, counts, footer order. Taps are forwarded to
 * the owning FeedFragment. A fistbump is sent to the giveFistbump cloud function and, on success,
 * recorded in the shared social map before the fistbump text and footer are redrawn.
 */
package com.calsavan.sugarwod.ui.feed.list_items;

import android.content.Context;
import android.text.Html;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.calsavan.sugarwod.R;
import com.calsavan.sugarwod.SugarWODApp;
import com.calsavan.sugarwod.Util;
import com.calsavan.sugarwod.model.Affiliate;
import com.calsavan.sugarwod.ui.feed.FeedFragment;
import com.calsavan.sugarwod.ui.shared.ProfileView;
import com.parse.FunctionCallback;
import com.parse.ParseCloud;
import com.parse.ParseException;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class FeedFeedItemListItem extends FeedListItem {

    private ProfileView mHeaderProfileView;
    private TextView mHeaderTitleTextView;
    private TextView mHeaderSubtitleTextView;

    private ImageView mBodyPhotoImageView;
    private TextView mBodyNotesTextView;

    private View mFistbumpButton;
    private View mCommentButton;
    private View mScoreboardButton;

    /**
     * Shows the comment count; the fistbump count view and icon are fields of the parent so the
     * shared fistbump logic there can update them.
     */
    private TextView mCommentsCountTextView;

    public FeedFeedItemListItem(Context context) {
        super(context);
    }

    public FeedFeedItemListItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FeedFeedItemListItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void init(FeedFragment feedFragment) {
        super.init(feedFragment);

        mHeaderProfileView = (ProfileView) findViewById(R.id.headerProfileView);
        mHeaderTitleTextView = (TextView) findViewById(R.id.textViewHeaderTitle);
        mHeaderSubtitleTextView = (TextView) findViewById(R.id.textViewHeaderSubtitle);

        mHeaderProfileView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                headerProfileImageClicked();
            }
        });

        mHeaderTitleTextView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                headerTitleClicked();
            }
        });

        mBodyPhotoImageView = (ImageView) findViewById(R.id.imageViewPhoto);
        mBodyNotesTextView = (TextView) findViewById(R.id.textViewNotes);

        mBodyPhotoImageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                photoClicked();
            }
        });

        mBodyNotesTextView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                feedItemClicked();
            }
        });

        // These two inherited fields are assigned here because the base class looks up no views of
        // its own; updateFistbumpsView and setFistbumpsViewsCount depend on them being set.
        mFistbumpsIconImageView = (ImageView) findViewById(R.id.imageViewFistbumpIcon);
        mFistbumpsCountTextView = (TextView) findViewById(R.id.textViewFistbumpsCount);
        mCommentsCountTextView = (TextView) findViewById(R.id.textViewCommentsCount);

        mFistbumpButton = findViewById(R.id.fistbump_button);
        mCommentButton = findViewById(R.id.comment_button);
        mScoreboardButton = findViewById(R.id.scoreboard_button);

        mFistbumpButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                fistbumpClicked();
            }
        });

        mCommentButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                commentClicked();
            }
        });
    }

    /**
     * The profile URL stays null when profileImageURL is JSONObject.NULL. The title is the bolded
     * athlete name followed by the action description, or nothing after the name if the
     * description is not a String.
     */
    protected void updateHeader() {
        String athleteFullName = (String) getAthlete().get("fullName");
        String athleteProfileURL = null;
        if (getAthlete().get("profileImageURL") != JSONObject.NULL) {
            athleteProfileURL = (String) getAthlete().get("profileImageURL");
        }

        String affiliateName = (String) getAffiliate().get("name");
        String affiliateId = (String) getAffiliate().get("id");
        boolean isCurrentAthletesAffiliate = SugarWODApp.getInstance().getCurrentAffiliate().getObjectId().equals(affiliateId);

        mHeaderProfileView.setProfileInfo(athleteFullName, athleteProfileURL);

        String actionString = "<b>" + athleteFullName + "</b> ";
        actionString += getAction().get("description") instanceof String
                ? (String) getAction().get("description") : "";

        mHeaderTitleTextView.setText(Html.fromHtml(actionString));

        boolean showAtAffiliateName = true;
        // Worked example: a post from another gym gives timeAgoString + " at " + that gym's name,
        // while a post from the current affiliate or from HQ shows timeAgoString alone.
        if (isCurrentAthletesAffiliate || affiliateId.equals(Affiliate.getHqId()))
            showAtAffiliateName = false;

        String subtitleText = (String) getFeedActivity().get("timeAgoString");
        if (showAtAffiliateName)
            subtitleText += " at " + affiliateName;

        mHeaderSubtitleTextView.setText(subtitleText);
    }

    /**
     * Accepts the hasPhoto flag as a Boolean or as an Integer, where any value above zero counts,
     * so 1 gives true and 0 gives false; a missing key or any other type gives false.
     */
    private boolean hasPhoto() {
        boolean hasPhoto = false;
        if (getFeedItem().get("hasPhoto") != null) {
            if (getFeedItem().get("hasPhoto") instanceof Boolean) {
                hasPhoto = (Boolean) getFeedItem().get("hasPhoto");
            } else if (getFeedItem().get("hasPhoto") instanceof Integer) {
                hasPhoto = (Integer) getFeedItem().get("hasPhoto") > 0;
            } else {
                hasPhoto = false;
            }
        }
        return hasPhoto;
    }

    protected void updateBody() {
        boolean hasPhoto = hasPhoto();
        // GONE rather than INVISIBLE, so the photo takes no space when absent; Glide loads the
        // image, center-cropped, only when an imageURL is present.
        mBodyPhotoImageView.setVisibility(hasPhoto ? View.VISIBLE : View.GONE);
        if (hasPhoto) {
            String imageUrl = (String) getFeedItem().get("imageURL");
            if (imageUrl != null) {
                Glide.with(mContext)
                        .load(imageUrl)
                        .centerCrop()
                        .into(mBodyPhotoImageView);
            }
        }

        String feedItemNotes = (String) getFeedItem().get("message");
        boolean hasTextNotes = feedItemNotes != null && feedItemNotes.length() > 0;
        if (hasTextNotes) {
            // Short messages are styled larger: a 49-character message gets 20sp in the secondary
            // color, while 50 or more characters get 16sp in the primary color.
            if (feedItemNotes.length() < 50) {
                mBodyNotesTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
                mBodyNotesTextView.setTextColor(getResources().getColor(R.color.black_secondary));
            }
            else {
                mBodyNotesTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                mBodyNotesTextView.setTextColor(getResources().getColor(R.color.black_primary));
            }
            mBodyNotesTextView.setText(feedItemNotes);
            mBodyNotesTextView.setVisibility(VISIBLE);
        }
        else {
            // Clears the text as well as hiding the view, so no earlier message stays set on it.
            mBodyNotesTextView.setText(null);
            mBodyNotesTextView.setVisibility(GONE);
        }
    }

    /**
     * Both labels receive the count and a suffix that is empty for exactly 1 and "s" otherwise, so
     * 1 gives ("1", "") and 3 gives ("3", "s"). After a fistbump, updateFistbumpsView overwrites
     * the fistbump text with its own name-based wording.
     */
    protected void updateSocialCounts() {
        Integer fistbumpersCount = getFistbumpers().size();
        String fistbumps = String.format(getResources().getString(R.string.whiteboard_fistbumps_label), Integer.toString(fistbumpersCount), (fistbumpersCount == 1) ? "" : "s");
        mFistbumpsCountTextView.setText(fistbumps);

        Integer commentsCount = getCommentsCount();
        String comments = String.format(getResources().getString(R.string.whiteboard_comments_label), Integer.toString(commentsCount), (commentsCount == 1) ? "" : "s");
        mCommentsCountTextView.setText(comments);
    }

    @Override
    protected void updateFooter() {
        super.updateFooter();

        // Disabled once the current athlete's id is already in the fistbumpers list, so the same
        // athlete cannot send a second fistbump from this row.
        mFistbumpButton.setEnabled(!hasCurrentAthleteAlreadyFistbumped());
        mScoreboardButton.setVisibility(View.GONE);
    }

    @Override
    public void updateActivityViews() {
        // The base implementation is empty, so this override alone fills every part of the row.
        super.updateActivityViews();

        updateHeader();
        updateBody();
        updateSocialCounts();
        updateFooter();
    }

    private void headerProfileImageClicked() {
        String currentAthleteId = (String) getAthlete().get("id");
        String currentAthleteName = (String)getAthlete().get("fullName");
        mFeedFragment.showAthleteActivity(currentAthleteId, currentAthleteName);
    }

    /**
     * Tapping the name text behaves the same as tapping the profile picture and opens the
     * athlete's activity.
     */
    private void headerTitleClicked() {
        headerProfileImageClicked();
    }

    /**
     * The comment button opens the feed item, the same destination as tapping the notes.
     */
    private void commentClicked() {
        feedItemClicked();
    }

    private void fistbumpClicked() {
        // Disabled before the request so repeated taps cannot send more calls while one is
        // pending; it is re-enabled only if the call fails.
        mFistbumpButton.setEnabled(false);

        final Map actor = actorParameters();

        String targetName;
        // A photo item is named with the "photo" string and a text item with its message.
        if (hasPhoto())
            targetName = getContext().getString(R.string.photo);
        else
            targetName = (String) getFeedItem().get("message");

        String targetId = (String) getFeedItem().get("id");
        String targetOwnerId = (String) getAthlete().get("id");
        String targetType = "TBFeedItem";
        // The target identifies this feed item by type TBFeedItem, its id, a display name and the
        // posting athlete as owner.
        final Map target = targetParameters(targetType, targetId, targetName, targetOwnerId);

        HashMap<String, Object> params = new HashMap<>();
        params.put("fistbumper", actor);
        params.put("target", target);
        ParseCloud.callFunctionInBackground("giveFistbump", params, new FunctionCallback<Map<String, Object>>() {
            @Override
            public void done(Map<String, Object> response, ParseException parseException) {
                if (parseException != null) {
                    mFistbumpButton.setEnabled(true);
                    mFeedFragment.handleParseError(parseException);
                }
                else {
                    // The actor's id is appended to the stored fistbumpers list and the fistbump
                    // text redrawn; updateFooter then keeps the button disabled because the
                    // current athlete is now in that list.
                    updateViewsForNewFistbump(actor);
                    updateFooter();
                }
            }
        });
    }

    private void feedItemClicked() {
        String feedItemId = (String) getFeedItem().get("id");
        String athleteFullName = (String) getAthlete().get("fullName");
        String athleteId = (String) getAthlete().get("id");
        mFeedFragment.feedItemClicked(feedItemId, athleteId, athleteFullName);
    }

    /**
     * Passes the photo URL, the athlete name and the activity time, formatted by
     * Util.displayDateLong, for the fragment to show the photo.
     */
    private void photoClicked() {
        String imageUrl = (String) getFeedItem().get("imageURL");
        String athleteFullName = (String) getAthlete().get("fullName");
        String createdAt = Util.displayDateLong(getCreatedAt());
        mFeedFragment.photoClicked(imageUrl, athleteFullName, createdAt);
    }
}
