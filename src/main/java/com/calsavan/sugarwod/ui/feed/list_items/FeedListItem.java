/*
 * Base row for the activity feed: it holds one activity map and offers typed accessors over the
 * nested metadata and social data in it. Most accessors catch cast and lookup failures and return
 * an empty map, an empty list or zero instead, so subclasses can read nested fields with fewer
 * checks. It also builds the actor and target maps sent with fistbumps. It renders the shared
 * fistbump summary, which names the current athlete and friends, up to two names, before a count
 * of the rest. updateActivityViews and updateFooter are empty hooks for subclasses.
 */
package com.calsavan.sugarwod.ui.feed.list_items;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calsavan.sugarwod.R;
import com.calsavan.sugarwod.SugarWODApp;
import com.calsavan.sugarwod.ui.feed.FeedFragment;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.joda.time.DateTime;
import org.json.JSONObject;

public class FeedListItem extends LinearLayout {

    // VIEWS
    protected TextView mFistbumpsCountTextView;
    protected ImageView mFistbumpsIconImageView;

    /**
     * Set by init; click handlers forward to it, so init must run before any tap.
     */
    protected FeedFragment mFeedFragment;

    /**
     * The raw activity set by setFeedActivity; all accessors read from it and
     * updateViewsForNewFistbump writes into its nested social map.
     */
    private HashMap<String, Object> mFeedActivity;

    protected Context mContext;

    public FeedListItem(Context context) {
        super(context);
        mContext = context;
    }

    public FeedListItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    public FeedListItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
    }

    public void init(FeedFragment feedFragment) {
        mFeedFragment = feedFragment;
    }

    public void setFeedActivity(HashMap<String, Object> activity) {
        mFeedActivity = activity;
    }

    protected HashMap<String, Object> getFeedActivity() {
        return mFeedActivity;
    }

    public String getVerb() {
        return (String)getFeedActivity().get("verb");
    }

    /**
     * The time field is parsed as an ISO 8601 string by Joda's DateTime and converted to a
     * java.util.Date.
     */
    public Date getCreatedAt() {
        String createdAtString = (String) getFeedActivity().get("time");
        DateTime dateTime = new DateTime(createdAtString);
        return dateTime.toDate();
    }

    /**
     * Returns an empty map when the activity itself is null or its metadata is not a HashMap,
     * since the NullPointerException or ClassCastException is caught; a missing metadata key
     * returns null.
     */
    public HashMap<String, Object> getMetadata() {
        try {
            return (HashMap<String, Object>) getFeedActivity().get("metadata");
        } catch (Exception e) {
            return new HashMap<>();
        }
    }

    /**
     * Never returns null: a missing action becomes a new empty map, so callers can call get on the
     * result directly.
     */
    public HashMap<String, Object> getAction() {
        return (HashMap<String, Object>) getMetadata().get("action") != null ? (HashMap<String, Object>) getMetadata().get("action") : new HashMap<>();
    }

    /**
     * As with the getters below, a value of the wrong type yields an empty map but a missing key
     * yields null, which hasValidObjectId treats as invalid.
     */
    public HashMap<String, Object> getAthlete() {
        try {
            return (HashMap<String, Object>) getMetadata().get("ath");
        } catch (Exception e) {
            return new HashMap<>();
        }
    }

    public boolean hasAthlete() {
        return hasValidObjectId(getAthlete());
    }

    public HashMap<String, Object> getAffiliate() {
        try {
            return (HashMap<String, Object>) getMetadata().get("aff");
        } catch (Exception e) {
            return new HashMap<>();
        }
    }

    public boolean hasAffiliate() {
        return hasValidObjectId(getAffiliate());
    }

    public HashMap<String, Object> getWorkoutResult() {
        try {
            return (HashMap<String, Object>) getMetadata().get("wr");
        } catch (Exception e) {
            return new HashMap<>();
        }
    }

    public boolean hasWorkoutResult() {
        return hasValidObjectId(getWorkoutResult());
    }

    public HashMap<String, Object> getScheduledWorkout() {
        try {
            return (HashMap<String, Object>) getMetadata().get("sw");
        } catch (Exception e) {
            return new HashMap<>();
        }
    }

    public boolean hasScheduledWorkout() {
        return hasValidObjectId(getScheduledWorkout());
    }

    public HashMap<String, Object> getLibraryWorkout() {
        try {
            return (HashMap<String, Object>) getMetadata().get("lw");
        } catch (Exception e) {
            return new HashMap<>();
        }
    }

    public boolean hasLibraryWorkout() {
        return hasValidObjectId(getLibraryWorkout());
    }

    public HashMap<String, Object> getFeedItem() {
        try {
            return (HashMap<String, Object>) getMetadata().get("feedItem");
        } catch (Exception e) {
            return new HashMap<>();
        }
    }

    public boolean hasFeedItem() {
        return hasValidObjectId(getFeedItem());
    }

    public HashMap<String, Object> getSocial() {
        try {
            return (HashMap<String, Object>) getMetadata().get("social");
        } catch (Exception e) {
            return new HashMap<>();
        }
    }

    /**
     * When social is null the NullPointerException is caught and a new list is returned that is
     * not stored in the activity, which is why updateViewsForNewFistbump creates the social map
     * before adding to it.
     */
    public List<String> getFistbumpers() {
        try {
            return (List<String>) getSocial().get("fistbumpers");
        } catch (Exception e) {
            return new ArrayList<>();
        }
    }

    /**
     * Returns 0 when the social map is missing or the count is not an Integer.
     */
    public Integer getCommentsCount() {
        try {
            return (Integer)getSocial().get("commentsCount");
        } catch (Exception e) {
            return 0;
        }
    }

    protected void workoutResultClicked(String workoutResultId, String athleteId, String athleteFullName) {
        mFeedFragment.workoutResultClicked(workoutResultId, athleteId, athleteFullName);
    }

    protected void workoutResultClicked() {
        String workoutResultId = (String) getWorkoutResult().get("id");
        String athleteId = (String)getAthlete().get("id");
        String athleteName = (String) getAthlete().get("fullName");
        workoutResultClicked(workoutResultId, athleteId, athleteName);
    }

    /**
     * An id counts only if present, not the JSON null marker, and non-blank after trimming; for
     * example "abc" passes while "  " and JSONObject.NULL do not.
     */
    private boolean hasValidObjectId(HashMap<String, Object> object) {
        return object != null &&
                object.containsKey("id") &&
                object.get("id") != JSONObject.NULL &&
                ((String)object.get("id")).trim().length() > 0;
    }

    /**
     * Describes the signed-in athlete and their current affiliate as the sender; the map is passed
     * to the cloud function under the fistbumper key.
     */
    protected Map<String, Object> actorParameters() {
        Map<String, Object> actorParameters = new HashMap<>();
        actorParameters.put("id", SugarWODApp.getInstance().getCurrentAthlete().getObjectId());
        actorParameters.put("fullName", SugarWODApp.getInstance().getCurrentAthlete().fullName());
        actorParameters.put("profileURL", SugarWODApp.getInstance().getCurrentAthlete().getProfileImageURL());
        actorParameters.put("affId", SugarWODApp.getInstance().getCurrentAffiliate().getObjectId());
        return actorParameters;
    }

    protected Map<String, Object> targetParameters(String targetType, String targetId, String targetName, String targetOwnerId) {
        Map<String, Object> targetParameters = new HashMap<>();
        targetParameters.put("type", targetType);
        targetParameters.put("id", targetId);
        targetParameters.put("name", targetName);
        targetParameters.put("ownerAthleteId", targetOwnerId);
        return targetParameters;
    }

    protected boolean hasCurrentAthleteAlreadyFistbumped() {
        return getFistbumpers().contains(SugarWODApp.getInstance().getCurrentAthlete().getObjectId());
    }

    /**
     * Pink, non-clickable icon once the current athlete has fistbumped; black, clickable icon
     * otherwise.
     */
    protected void setFistbumpViewsHighight(boolean hasCurrentAthleteAlreadyFistbumped) {
        if (hasCurrentAthleteAlreadyFistbumped) {
            mFistbumpsIconImageView.setImageResource(R.drawable.fb_pink_12_3x);
            mFistbumpsIconImageView.setClickable(false);
        }
        else {
            mFistbumpsIconImageView.setImageResource(R.drawable.fb_black_12_3x);
            mFistbumpsIconImageView.setClickable(true);
        }
    }

    protected void setFistbumpsViewsZero() {
        setFistbumpsViewsCount(0);
    }

    /**
     * Picks the singular label for exactly 1 and the plural one otherwise, formats the count into
     * it and hides the icon, so 0 or 4 get the plural label with no icon.
     */
    protected void setFistbumpsViewsCount(Integer fistbumpersCount) {
        String text = fistbumpersCount == 1 ?
                getResources().getString(R.string.whiteboard_fistbumps_label_singular) :
                getResources().getString(R.string.whiteboard_fistbumps_label_plural);
        text = String.format(text, Integer.toString(fistbumpersCount));
        mFistbumpsCountTextView.setText(text);

        mFistbumpsIconImageView.setVisibility(View.GONE);
    }

    /**
     * Three outcomes: no fistbumpers shows the zero label; fistbumpers with neither the current
     * athlete nor any friend among them show the plain count; otherwise names are listed with the
     * icon shown.
     */
    protected void updateFistbumpsView() {
        Integer fistbumpersCount = getFistbumpers().size();
        if (fistbumpersCount == 0) {
            setFistbumpsViewsZero();
            return;
        }

        boolean hasCurrentAthleteAlreadyFistbumped = hasCurrentAthleteAlreadyFistbumped();
        setFistbumpViewsHighight(hasCurrentAthleteAlreadyFistbumped);

        List<String> mutualFistbumpersIds = friendsInAthleteIdList(getFistbumpers());
        if (hasCurrentAthleteAlreadyFistbumped == false && mutualFistbumpersIds.size() == 0) {
            setFistbumpsViewsCount(fistbumpersCount);
            return;
        }

        // At most two names: the "you" string first if the current athlete fistbumped, then
        // friends in list order until two names are reached.
        List<String> fistbumperNames = new ArrayList<>();
        int mutualFistbumperCount = 0;
        if (hasCurrentAthleteAlreadyFistbumped) {
            fistbumperNames.add(getResources().getString(R.string.you));
            mutualFistbumperCount++;
        }
        while (mutualFistbumperCount < 2 && mutualFistbumpersIds.size() > 0) {
            String mutualFistbumperId = mutualFistbumpersIds.get(0);
            fistbumperNames.add(SugarWODApp.getInstance().getFullNameOfAthletesFriend(mutualFistbumperId));
            mutualFistbumperCount++;

            // Removing from the front walks the friend list; it is a fresh list built by
            // friendsInAthleteIdList, so the stored fistbumpers are untouched.
            mutualFistbumpersIds.remove(0);
        }

        String SPACE = getResources().getString(R.string.space);
        String PLUS_SIGN = getResources().getString(R.string.plus_sign);

        String COMMA = getResources().getString(R.string.comma);
        String text = TextUtils.join(COMMA + SPACE, fistbumperNames);

        // Worked example: 5 fistbumpers including the current athlete and friends A and B give the
        // names you and A, since the loop stops at two. Others is then 5 - 2 = 3, and the text is
        // the two names joined by comma and space, then the plus sign, 3 and the names_more
        // string.
        int others = fistbumpersCount - mutualFistbumperCount;
        if (others > 0) {
            String NAMES_MORE = getResources().getString(R.string.names_more);
            text += SPACE + PLUS_SIGN + SPACE + others + SPACE + NAMES_MORE;
        }

        mFistbumpsIconImageView.setVisibility(View.VISIBLE);
        mFistbumpsCountTextView.setText(text);
    }

    /**
     * Keeps, in their original order, the given ids that appear in the current athlete's friend
     * ids.
     */
    protected List<String> friendsInAthleteIdList(List<String> athleteIds) {
        List<String> mutualFistbumperIds = new ArrayList<>();
        for (String athleteId: athleteIds) {
            if (SugarWODApp.getInstance().getCurrentAthletesFriendIds().contains(athleteId))
                mutualFistbumperIds.add(athleteId);
        }
        return mutualFistbumperIds;
    }

    /**
     * Creates a social map holding an empty fistbumpers list when none exists, so getFistbumpers
     * returns a stored list and the add below changes the activity's data rather than a throwaway
     * copy.
     */
    protected void updateViewsForNewFistbump(Map<String, Object> actor) {
        String whiteboardAthleteId = (String) actor.get("id");
        if (getSocial() == null) {
            HashMap<String, Object> social = new HashMap<>();
            social.put("fistbumpers", new ArrayList<String>());
            getMetadata().put("social", social);
        }
        getFistbumpers().add(whiteboardAthleteId);
        updateFistbumpsView();
    }

    /**
     * Empty hook; subclasses override it to fill their views from the activity.
     */
    public void updateActivityViews() {

    }

    protected void updateFooter() {

    }
}
