/*
 * Shows a scrolling list of feed activities loaded from Parse cloud functions, in one of four
 * modes set by the feed type argument: the current athlete's friends timeline, one athlete's
 * activity, the current athlete's notifications, or one gym's activity. onCreate reads the type
 * and ids, onStart attaches a matching header child fragment and turns the feed on for the
 * timeline and notification modes, and onResume starts the first fetch. Each response page is
 * appended to a raw list (theActivities, or theAggregatedActivities for notifications), and
 * filterActivities rebuilds theFilteredActivities from it; that derived list is all the inner
 * adapter renders, choosing a row class from each map's "verb". Drawing the last row asks for the
 * next page, keyed by the last raw activity's "pagingId", until the server reports the end of the
 * feed. Row views call back into the public methods here to open detail screens or push further
 * fragments.
 */
package com.calsavan.sugarwod.ui.feed;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.calsavan.sugarwod.R;
import com.calsavan.sugarwod.SugarWODApp;
import com.calsavan.sugarwod.model.Affiliate;
import com.calsavan.sugarwod.model.WorkoutResult;
import com.calsavan.sugarwod.ui.SugarFragment;
import com.calsavan.sugarwod.ui.SugarFragmentPublisher;
import com.calsavan.sugarwod.ui.feed.headers.FeedFragmentAthleteHeader;
import com.calsavan.sugarwod.ui.feed.headers.FeedFragmentHeaderAffiliateActivity;
import com.calsavan.sugarwod.ui.feed.headers.FeedFragmentHeaderAthleteTimeline;
import com.calsavan.sugarwod.ui.feed.headers.FeedFragmentHeaderFragment;
import com.calsavan.sugarwod.ui.feed.list_items.EmptyListItem;
import com.calsavan.sugarwod.ui.feed.list_items.FeedFeedItemListItem;
import com.calsavan.sugarwod.ui.feed.list_items.FeedNotificationListItem;
import com.calsavan.sugarwod.ui.feed.list_items.FeedScheduledWorkoutListItem;
import com.calsavan.sugarwod.ui.feed.list_items.FeedWorkoutResultListItem;
import com.calsavan.sugarwod.ui.friends.FriendRequestsFragment;
import com.calsavan.sugarwod.ui.scoreboard.ScoreboardFragment;
import com.calsavan.sugarwod.ui.scoreboard.WorkoutResultViewActivity;
import com.calsavan.sugarwod.ui.shared.dialog.SugarDialogBuilder;
import com.mikepenz.fontawesome_typeface_library.FontAwesome;
import com.mikepenz.iconics.IconicsDrawable;
import com.parse.FunctionCallback;
import com.parse.ParseCloud;
import com.parse.ParseException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import junit.framework.Assert;

/**
 * Implements OnRefreshListener so the swipe gesture on mRefreshLayout reaches onRefresh, which
 * reloads the first page from scratch.
 */
public class FeedFragment extends SugarFragment
        implements SwipeRefreshLayout.OnRefreshListener {

    public static final String TAG = "FeedFragment";
    /**
     * Used by filterActivities when there is no current gym, so the gym filters compare activity
     * ids against this placeholder rather than against null.
     */
    public static final String INVALID_AFFILIATE_ID = "Invalid_Affiliate_id";

    /**
     * Filled in onCreate. filterActivities drops any activity whose verb is not in this list, so
     * getView's verb switch only ever sees these verbs.
     */
    public ArrayList<String> VALID_ACTIVITY_VERBS;

    public static final String EXTRA_LIST_STATE = "listState";

    /**
     * Holds the same string the factories and onSaveInstanceState write as a literal, so onCreate
     * can read the type from any of those bundles.
     */
    public static final String EXTRA_FEED_TYPE = "feedType";


    /**
     * Builds the arguments for ATHLETE_ACTIVITY mode, where onCreate asserts that athId and
     * athName are non-null. onStart does not enable this mode, so the feed stays empty until
     * enableFeed is called.
     */
    public static FeedFragment newAthleteActivityFragmentInstance(String athId, String athName) {
        FeedFragment fragment = new FeedFragment();
        Bundle args = new Bundle();
        args.putString("athId", athId);
        args.putString("athName", athName);
        args.putInt("feedType", FeedType.ATHLETE_ACTIVITY.toInteger());
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Builds the arguments for AFFILIATE_ACTIVITY mode, where onCreate requires affId and affName.
     * Like athlete activity, the feed only loads after enableFeed.
     */
    public static FeedFragment newAffiliateActivityFragmentInstance(String affId, String affName) {
        FeedFragment fragment = new FeedFragment();
        Bundle args = new Bundle();
        args.putString("affId", affId);
        args.putString("affName", affName);
        args.putInt("feedType", FeedType.AFFILIATE_ACTIVITY.toInteger());
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Row kind that getView derives from an activity's verb before picking the matching list item
     * view.
     */
    private enum FeedItemType {
        UNDEFINED(-1),
        WORKOUT_RESULT(0),
        SCHEDULED_WORKOUT(1),
        FEED_ITEM(2),
        NOTIFICATION(3)
        ;

        private int val;
        FeedItemType(int val) {
            this.val = val;
        }

        public boolean isUndefined() {
            return this.val == UNDEFINED.val;
        }

        /**
         * Maps an int back to a constant by position: values() follows declaration order and the
         * values run -1, 0, 1, ..., so the index is x + 1; for example 2 gives values()[3], which
         * is FEED_ITEM. Values outside -1..3 throw ArrayIndexOutOfBoundsException, and a new
         * constant must keep this sequence.
         */
        public static FeedItemType fromInteger(Integer x) {
            return values()[x + 1];
        }

        public Integer toInteger() {
            return this.val;
        }
    }

    /**
     * Filter for the timeline. Its integer is stored in shared preferences under "feed_filter",
     * and filterTapped maps the dialog row index to it.
     */
    private enum FeedFilterType {
        UNDEFINED(-1),
        ALL(0),
        AFFILIATE_FRIENDS_ONLY(1),

        NON_AFFILIATE_FRIENDS_ONLY(2)
        ;

        private int val;
        FeedFilterType(int val) {
            this.val = val;
        }

        public boolean isUndefined() {
            return this.val == UNDEFINED.val;
        }

        /**
         * Same positional lookup as the other enums. A dialog index `which` of 0, 1 or 2 becomes
         * values()[1..3], which is ALL, AFFILIATE_FRIENDS_ONLY or NON_AFFILIATE_FRIENDS_ONLY.
         */
        public static FeedFilterType fromInteger(Integer x) {
            return values()[x + 1];
        }

        public Integer toInteger() {
            return this.val;
        }
    }

    /**
     * Feed mode. Its integer travels in argument and saved-state bundles under "feedType" and
     * picks the cloud function, header, menu, titles and empty message.
     */
    public enum FeedType {
        UNDEFINED(-1),
        ATHLETE_ACTIVITY(0),
        ATHLETE_TIMELINE(1),
        ATHLETE_NOTIFICATION(2),
        AFFILIATE_ACTIVITY(3)
        ;

        private int val;
        FeedType(int val) {
            this.val = val;
        }

        public boolean isUndefined() {
            return this.val == UNDEFINED.val;
        }

        /**
         * For example, onCreate's default of -1 becomes values()[0], which is UNDEFINED, and the
         * assertion after that call rejects it.
         */
        public static FeedType fromInteger(Integer x) {
            return values()[x + 1];
        }

        public Integer toInteger() {
            return this.val;
        }
    }

    /**
     * Inner adapter that reads the fragment's theFilteredActivities and mFeedType directly, so it
     * always reflects the latest filtered list after notifyDataSetChanged.
     */
    private class FeedListAdapter extends BaseAdapter {
        public static final String TAG = "FeedListAdapter";
        private Context mContext;
        private LayoutInflater inflater;

        private FeedFragment mFeedFragment;

        public FeedListAdapter(Context context, FeedFragment feedFragment) {
            super();

            mContext = context;
            mFeedFragment = feedFragment;
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            // Never less than 1, so an empty filtered list still yields position 0 for the
            // empty-state row. For example, 0 activities give 1 row and 5 give 5. The header row
            // is added to the ListView separately and is not counted here.
            return Math.max(1, theFilteredActivities.size()); //One for empty view.
        }

        @Override
        public Object getItem(int i) {
            // Rows are looked up inside getView by position, so no item object is exposed.
            return null;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public boolean isEmpty() {
            // Reporting non-empty stops AdapterView from treating the list as empty, so the
            // placeholder row counted by getCount is what appears.
            return false;
        }

        @Override
        public int getViewTypeCount() {
            // A single view type means a recycled convertView may be of any row class, which is
            // why each builder below checks the exact class before reusing it.
            return 1;
        }

        /**
         * With an empty filtered list, position 0 is both the placeholder row and the end of the
         * list.
         */
        private boolean isEndOfList(int position) {
            return position == getCount() - 1;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {

            // Drawing the last row starts paging, and so does drawing the lone placeholder.
            // checkForMoreActivities either requests the next page or, once the end is reached,
            // only refreshes the adapter. mIsFetchingMore keeps repeated draws from sending
            // overlapping requests.
            if(isEndOfList(i)) {
                checkForMoreActivities();
            }

            if(theFilteredActivities.isEmpty()) {
                return getEmptyListItemView(i, view, viewGroup);
            }

            // The position indexes theFilteredActivities directly. ListView wraps the adapter for
            // its header and passes positions with the header already subtracted.
            HashMap<String, Object> activity = theFilteredActivities.get(i);

            FeedItemType feedItemType = null;

            // A null verb would throw in a String switch, but filterActivities only admits verbs
            // listed in VALID_ACTIVITY_VERBS, so the verb is always non-null and listed.
            switch ((String)activity.get("verb")) {
                case "publish":
                    feedItemType = FeedItemType.SCHEDULED_WORKOUT;
                    break;

                case "record":
                    feedItemType = FeedItemType.WORKOUT_RESULT;
                    break;

                case "post":
                    feedItemType = FeedItemType.FEED_ITEM;
                    break;

                case "notif_fistbump":
                case "notif_comment":
                case "comment":
                case "fistbump":
                case "friend_request":
                    feedItemType = FeedItemType.NOTIFICATION;
                    break;
            }

            // Fails with AssertionFailedError for a verb that passed the filter but has no case
            // above. A verb added to VALID_ACTIVITY_VERBS needs a case here too.
            Assert.assertNotNull("Feed item type not recognized.", feedItemType);

            View feedItemListItemView = null;

            switch(feedItemType) {
                case WORKOUT_RESULT:
                    feedItemListItemView = getWorkoutResultListItemView(i, view, viewGroup, activity);
                    break;

                case SCHEDULED_WORKOUT:
                    feedItemListItemView = getScheduledWorkoutListItemView(i, view, viewGroup, activity);
                    break;

                case FEED_ITEM:
                    feedItemListItemView = getFeedItemListItemView(i, view, viewGroup, activity);
                    break;

                case NOTIFICATION:
                    feedItemListItemView = getNotificationListItemView(i, view, viewGroup, activity);
                    break;

            }

            Assert.assertNotNull(feedItemListItemView);

            return feedItemListItemView;
        }

        /**
         * Reuses convertView only when its class is exactly FeedWorkoutResultListItem; otherwise
         * it inflates a new row and calls init with the fragment so the row can call back. In both
         * cases it then binds the activity map and refreshes the row's child views.
         */
        public View getWorkoutResultListItemView(int i, View convertView, ViewGroup viewGroup, HashMap<String, Object> workoutResult) {
            FeedWorkoutResultListItem feedWorkoutResultListItem = null;
            if (convertView != null && convertView.getClass() == FeedWorkoutResultListItem.class) {
                feedWorkoutResultListItem = (FeedWorkoutResultListItem) convertView;
            }

            if (feedWorkoutResultListItem == null) {
                feedWorkoutResultListItem = (FeedWorkoutResultListItem) inflater.inflate(R.layout.listitem_feed_workout_result, null);
                feedWorkoutResultListItem.init(mFeedFragment);
            }


            feedWorkoutResultListItem.setFeedActivity(workoutResult);
            feedWorkoutResultListItem.updateActivityViews();

            return feedWorkoutResultListItem;
        }

        /**
         * Same reuse, then inflate and init, then bind sequence for "publish" activities.
         */
        public View getScheduledWorkoutListItemView(int i, View convertView, ViewGroup viewGroupe, HashMap<String, Object> scheduledWorkout) {
            FeedScheduledWorkoutListItem feedScheduledWorkoutListItem = null;
            if (convertView != null && convertView.getClass() == FeedScheduledWorkoutListItem.class) {
                feedScheduledWorkoutListItem = (FeedScheduledWorkoutListItem) convertView;
            }

            if (feedScheduledWorkoutListItem == null) {
                feedScheduledWorkoutListItem = (FeedScheduledWorkoutListItem) inflater.inflate(R.layout.listitem_feed_scheduled_workout, null);
                feedScheduledWorkoutListItem.init(mFeedFragment);
            }

            feedScheduledWorkoutListItem.setFeedActivity(scheduledWorkout);

            feedScheduledWorkoutListItem.updateActivityViews();

            return feedScheduledWorkoutListItem;
        }

        /**
         * Same reuse, then inflate and init, then bind sequence for "post" activities.
         */
        public View getFeedItemListItemView(int i, View convertView, ViewGroup viewGroup, HashMap<String, Object> feedItem) {
            FeedFeedItemListItem feedFeedItemListItem = null;
            if (convertView != null && convertView.getClass() == FeedFeedItemListItem.class) {
                feedFeedItemListItem = (FeedFeedItemListItem) convertView;
            }

            if (feedFeedItemListItem == null) {
                feedFeedItemListItem = (FeedFeedItemListItem) inflater.inflate(R.layout.listitem_feed_feed_item, null);
                feedFeedItemListItem.init(mFeedFragment);
            }

            feedFeedItemListItem.setFeedActivity(feedItem);

            feedFeedItemListItem.updateActivityViews();

            return feedFeedItemListItem;
        }

        /**
         * Same sequence for the notification verbs. Their maps come from the aggregated list in
         * notification mode.
         */
        public View getNotificationListItemView(int i, View convertView, ViewGroup viewGroup, HashMap<String, Object> notification) {
            FeedNotificationListItem feedNotificationListItem = null;
            if (convertView != null && convertView.getClass() == FeedNotificationListItem.class) {
                feedNotificationListItem = (FeedNotificationListItem) convertView;
            }

            if (feedNotificationListItem == null) {
                feedNotificationListItem = (FeedNotificationListItem) inflater.inflate(R.layout.listitem_feed_notification, null);
                feedNotificationListItem.init(mFeedFragment);
            }

            feedNotificationListItem.setFeedActivity(notification);
            feedNotificationListItem.updateActivityViews();

            return feedNotificationListItem;
        }

        /**
         * Builds the placeholder row shown when nothing passes the filter. The title, body and
         * icon are chosen by mFeedType, and the icon is drawn at 72dp in the disabled black
         * colour.
         */
        public View getEmptyListItemView(int i, View convertView, ViewGroup viewGroup) {
            EmptyListItem emptyListItem = null;

            if (convertView != null && convertView.getClass() == EmptyListItem.class) {
                emptyListItem = (EmptyListItem) convertView;
            }

            if (emptyListItem == null) {
                emptyListItem = (EmptyListItem) inflater.inflate(R.layout.listitem_empty, null);
                emptyListItem.init();
            }

            // Each of the four defined feed types sets all three values. onCreate rejects
            // UNDEFINED, so the zero defaults never reach getString.
            int titleResId = 0;
            int bodyResId = 0;
            FontAwesome.Icon icon = null;

            switch (mFeedType) {
                case ATHLETE_TIMELINE:
                    titleResId = R.string.your_friends_feed;
                    icon = FontAwesome.Icon.faw_users;
                    bodyResId = R.string.feed_athlete_timeline_empty_message;
                    break;

                case ATHLETE_ACTIVITY:
                    titleResId = R.string.feed_athlete_activity_empty_title;
                    icon = FontAwesome.Icon.faw_bullhorn;
                    bodyResId = R.string.feed_athlete_activity_empty_message;
                    break;

                case ATHLETE_NOTIFICATION:
                    titleResId = R.string.notifications;
                    icon = FontAwesome.Icon.faw_bell_slash;
                    bodyResId = R.string.feed_notification_activity_empty_message;
                    break;

                case AFFILIATE_ACTIVITY:
                    titleResId = R.string.feed_gym_activity_empty_title;
                    icon = FontAwesome.Icon.faw_square;
                    bodyResId = R.string.feed_gym_activity_empty_message;
                    break;
            }

            emptyListItem.setTitle(mSugarActivity.getString(titleResId));
            emptyListItem.setBody(mSugarActivity.getString(bodyResId));
            IconicsDrawable iconicsDrawable =
                    new IconicsDrawable(getActivity())
                            .icon(icon)
                            .color(getCacheResourceColor(R.color.black_disabled))
                            .sizeDp(72);
            emptyListItem.setImage(iconicsDrawable);


            return emptyListItem;
        }



    }

    private String mAthleteId;
    private String mAthleteName;

    private String mAffiliateId;
    private String mAffiliateName;

    /**
     * Set once in onCreate and saved in onSaveInstanceState. It selects the request, header, menu,
     * titles and empty message.
     */
    private FeedType mFeedType;

    private boolean mIsCurrentAthlete;
    /**
     * Gates every network fetch. onStart sets it for the timeline and notification modes, and the
     * other modes wait for enableFeed. While it is false, fetches only refresh the adapter so the
     * empty row shows.
     */
    private boolean mIsFeedEnabled = false;
    /**
     * Copied from each response's "isEndOfFeed" flag and reset to false on a full refresh. Once it
     * is true, checkForMoreActivities stops paging.
     */
    private boolean isOldestActivityLoaded;
    /**
     * Set before a page request and cleared at the start of its callback, so only one page request
     * is in flight at a time.
     */
    private boolean mIsFetchingMore;

    private FeedFilterType mFeedFilterType = FeedFilterType.ALL;

    /**
     * Raw pages for the non-notification modes, in server order, plus any activity the editor has
     * just created, which is inserted at the front.
     */
    private ArrayList<HashMap<String, Object>> theActivities;
    /**
     * Raw pages for the notification mode, taken from the response's "aggregatedActivities".
     */
    private ArrayList<HashMap<String, Object>> theAggregatedActivities;
    /**
     * Derived list that is replaced wholesale by each filterActivities call. It is the adapter's
     * only data source.
     */
    private ArrayList<HashMap<String, Object>> theFilteredActivities;

    private SwipeRefreshLayout mRefreshLayout;
    private FeedListAdapter mAdapter;
    private ListView mListView;
    private View mNoResultsView;
    private View mHeaderView;
    private View mFooterView;

    /**
     * Scroll position and pixel offset captured in onPause and applied in onResume. Both start at
     * 0, so the first resume selects the top.
     */
    private int mListStatePosition;
    private int mListStateOffset;

    private ArrayList<String> validActivityVerbs;

    private SugarFragmentPublisher sugarFragmentPublisher;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);

        //Fall back to the activity's intent extras when no arguments were set; saved state takes precedence.
        Bundle newestArgs = getArguments();
        if(newestArgs == null) {
            newestArgs = getActivity().getIntent().getExtras();
        }

        // Saved state wins over arguments because onSaveInstanceState writes the same keys, so a
        // recreated fragment keeps its mode and ids.
        Bundle args = savedInstanceState;
        if(args == null) {
            args = newestArgs;
        }

        Assert.assertNotNull("Arguments required for FeedFragment", args);

        // A bundle without "feedType" yields -1, which is UNDEFINED, and the assertion on the next
        // line stops creation.
        mFeedType = FeedType.fromInteger(args.getInt(EXTRA_FEED_TYPE, FeedType.UNDEFINED.toInteger()));
        Assert.assertTrue(!mFeedType.isUndefined());

        mAthleteId = args.getString("athId");
        mAthleteName = args.getString("athName");

        mAffiliateId = args.getString("affId");
        mAffiliateName = args.getString("affName");

        // Athlete modes require the athlete id and name, and the gym mode requires the gym id and
        // name. The ids are used in requests and the names in titles.
        switch(mFeedType) {
            case ATHLETE_TIMELINE:
            case ATHLETE_ACTIVITY:
            case ATHLETE_NOTIFICATION:
                Assert.assertNotNull(mAthleteId);
                Assert.assertNotNull(mAthleteName);
                break;
            case AFFILIATE_ACTIVITY:
                Assert.assertNotNull(mAffiliateId);
                Assert.assertNotNull(mAffiliateName);
                break;
        }

        mIsCurrentAthlete = SugarWODApp.getInstance().isCurrentAthleteId(mAthleteId);

        VALID_ACTIVITY_VERBS = new ArrayList<>();

        //Workout results and WOD schedules are represented by "record" and "publish" verbs,
        //respectively.
        VALID_ACTIVITY_VERBS.add("publish");
        VALID_ACTIVITY_VERBS.add("record");

        //"post" is used for custom community stuff (which includes fist bumping)
        VALID_ACTIVITY_VERBS.add("post");

        //Notification verbs.
        VALID_ACTIVITY_VERBS.add("notif_fistbump");
        VALID_ACTIVITY_VERBS.add("notif_comment");
        VALID_ACTIVITY_VERBS.add("comment");
        VALID_ACTIVITY_VERBS.add("fistbump");
        VALID_ACTIVITY_VERBS.add("friend_request");

        // The lists are created with the fragment, not the view. onResume therefore fetches only
        // while theActivities is still empty.
        theActivities = new ArrayList<>();
        theAggregatedActivities = new ArrayList<>();
        theFilteredActivities = new ArrayList<>();

        // Only the timeline, which has the filter menu, reads the saved filter; the other feeds
        // stay on ALL. The stored value is the integer written by changeFilter.
        if(mFeedType == FeedType.ATHLETE_TIMELINE) {
            // With no saved value, the default 0 maps through fromInteger to ALL.
            mFeedFilterType = FeedFilterType.fromInteger(mSugarActivity.getSharedPreferences("sugarwod", Context.MODE_PRIVATE).getInt("feed_filter", FeedFilterType.ALL.toInteger()));
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        int[] cacheResourceStringIds = new int[] {
                R.string.feed_filter_all,
                R.string.feed_filter_my_gym_only,
                R.string.feed_filter_other_gyms_only,
                R.string.feed_filter_message,
                R.string.button_cancel,
        };

        // Caches the strings that filterTapped later reads through getCacheResourceString, so they
        // are loaded before the dialog is built.
        setCacheResourceStrings(context, cacheResourceStringIds);
    }



    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {

        //Save arguments just in case
        savedInstanceState.putInt("feedType", mFeedType.toInteger());
        // Mirrors the argument keys so onCreate can rebuild the fragment from saved state alone.
        savedInstanceState.putString("athId", mAthleteId);
        savedInstanceState.putString("athName", mAthleteName);
        savedInstanceState.putString("affId", mAffiliateId);
        savedInstanceState.putString("affName", mAffiliateName);

        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View v = inflater.inflate(R.layout.fragment_feed, container, false);

        mRefreshLayout = (SwipeRefreshLayout)v.findViewById(R.id.swipeToRefresh);
        mListView = (ListView)v.findViewById(android.R.id.list);
        mNoResultsView = v.findViewById(R.id.viewNoResults);

        mHeaderView = inflater.inflate(R.layout.fragment_feed_header, mListView, false);
        // The header row is added before setAdapter and stays in the list. onStart hides it when
        // the feed type has no header fragment.
        mListView.addHeaderView(mHeaderView);
        mFooterView = inflater.inflate(R.layout.fragment_feed_footer, mListView, false);


        //Set up some things prior to first load
        mRefreshLayout.setOnRefreshListener(this);

        mSugarActivity.styleRefreshLayout(mRefreshLayout);

        // The adapter receives the fragment so each row's init can route clicks back to the public
        // callback methods.
        mAdapter = new FeedListAdapter(getActivity(), this);
        mListView.setAdapter(mAdapter);

        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);


    }

    @Override
    public void onStart() {
        super.onStart();

        //Attach the header fragment matching the feed type, or hide the header.

        FeedFragmentHeaderFragment headerFragment = null;
        // Carries the ids and names to the header fragment. It stays empty for the notification
        // mode, which has no header.
        Bundle headerBundle = new Bundle();

        switch(mFeedType) {
            case ATHLETE_TIMELINE:
                headerFragment = new FeedFragmentHeaderAthleteTimeline();

                headerBundle.putString("athId", mAthleteId);
                headerBundle.putString("athName", mAthleteName);

                // Enabled here because onStart runs before onResume, so the first fetch in
                // onResume is a real request.
                mIsFeedEnabled = true;

                break;

            case ATHLETE_ACTIVITY:
                headerFragment = new FeedFragmentAthleteHeader();

                headerBundle.putString("athId", mAthleteId);
                headerBundle.putString("athName", mAthleteName);

                break;

            case ATHLETE_NOTIFICATION:
                mIsFeedEnabled = true;
                // Only the notification list gets a visible one-pixel divider.
                mListView.setDividerHeight(1);
                break;

            case AFFILIATE_ACTIVITY:
                headerFragment = new FeedFragmentHeaderAffiliateActivity();

                headerBundle.putString("affId", mAffiliateId);
                headerBundle.putString("affName", mAffiliateName);

                break;
        }

        if(headerFragment != null) {
            headerFragment.setArguments(headerBundle);

            FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
            fragmentTransaction.replace(R.id.feedHeaderFrame, headerFragment);
            // Replacing the header is not a back-stack step, so Back leaves this fragment instead
            // of undoing the header.
            fragmentTransaction.disallowAddToBackStack();
            fragmentTransaction.commit();
        } else {
            // Without a header fragment the header row collapses and takes no space.
            mHeaderView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onResume() {

        super.onResume();

        //Fetch activities the first time this view is shown.
        if (theActivities.size() == 0) {
            // In notification mode theActivities stays empty, because pages go to
            // theAggregatedActivities, so every resume reloads that feed.
            fetchNewestActivities();
        }

        if(mListStatePosition >= 0) {
            // Returns to the row and pixel offset captured in onPause.
            mListView.setSelectionFromTop(mListStatePosition, mListStateOffset);
        }

    }

    @Override
    public void onPause() {
        super.onPause();

        mListStatePosition = mListView.getFirstVisiblePosition();
        View v = mListView.getChildAt(0);
        // The offset is measured from the list's padded top, so setSelectionFromTop puts the row
        // back at the same place. For example, a first child at top -30 with padding 0 restores
        // 30px above the top.
        mListStateOffset = (v == null) ? 0 : v.getTop() - mListView.getPaddingTop();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        // Only the timeline has a menu, with friend requests and filter actions. Other modes add
        // nothing here.
        switch(mFeedType) {
            case ATHLETE_TIMELINE:
                inflater.inflate(R.menu.feed_athlete_timeline, menu);

                setMenuItemIcon(menu, R.id.action_friend_requests, FontAwesome.Icon.faw_users);

                setMenuItemIcon(menu, R.id.action_filter, FontAwesome.Icon.faw_filter);

                break;
        }

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Both actions are handled only in timeline mode. Every other item falls through to the
        // superclass.
        switch(mFeedType) {
            case ATHLETE_TIMELINE:
                switch (item.getItemId()) {
                    case R.id.action_friend_requests:
                        friendRequestsClicked();
                        return true;

                    case R.id.action_filter:
                        filterTapped();
                        return true;
                }
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Receives the result of openFeedItemEditor. This request code is fully handled here and
        // never reaches the superclass.
        if (requestCode == SugarWODApp.REQUEST_CODE_STREAM_ACTIVITY) {

            if (resultCode == Activity.RESULT_OK) {
                Bundle extras = data.getExtras();
                if (extras != null) {
                    boolean didDelete = extras.getBoolean("didDelete", false);
                    boolean didCreate = extras.getBoolean("didCreate", false);

                    HashMap<String, Object> streamActivityMap = (HashMap<String, Object>) extras.get("extra_stream_activity");

                    Log.d(TAG, streamActivityMap.toString());

                    // Only a creation that was not also deleted is inserted, at the front of
                    // theActivities, and the list is then refiltered. Other outcomes leave the
                    // list unchanged.
                    if (!didDelete && didCreate) {
                        Log.d(TAG, "insert...");

                        theActivities.add(0, streamActivityMap);
                        theFilteredActivities = filterActivities(theActivities);

                        mAdapter.notifyDataSetChanged();
                    }
                }
            }

            return;
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public String getTitle() {
        // The timeline and notification modes use fixed strings, and the activity modes use the
        // athlete or gym name passed in.
        String title = null;

        switch(mFeedType) {
            case ATHLETE_TIMELINE:
                title = getString(R.string.your_friends);
                break;

            case ATHLETE_NOTIFICATION:
                title = getString(R.string.notifications);
                break;

            case ATHLETE_ACTIVITY:
                title = mAthleteName;
                break;

            case AFFILIATE_ACTIVITY:
                title = mAffiliateName;
                break;
        }

        return title;
    }

    @Override
    public String getSubtitle() {
        String title = null;

        // Only the two activity modes have a subtitle. The others return null.
        switch(mFeedType) {
            case ATHLETE_ACTIVITY:
            case AFFILIATE_ACTIVITY:
                title = getString(R.string.recent_activity);
                break;
        }

        return title;
    }

    @Override
    public void onRefresh() {
        fetchNewestActivities();
    }

    /**
     * Builds the cloud function name and parameters for the mode and sends the request in the
     * background. The callback replaces all three lists with the first page.
     */
    private void fetchNewestActivities() {

        // A disabled feed makes no request. It refreshes the adapter so the empty state is
        // shown, and stops the refresh spinner.
        if(!mIsFeedEnabled) {
            updateListView();
            mRefreshLayout.setRefreshing(false);
            return;
        }

        // Cleared so that paging can resume after a refresh, even if an earlier load had reached
        // the end of the feed.
        isOldestActivityLoaded = false;

        HashMap<String, Object> params = new HashMap<String, Object>();
        String url = null;

        switch(mFeedType) {
            case ATHLETE_TIMELINE:
                // The timeline and notification modes always use the signed-in athlete's id, not
                // mAthleteId.
                params.put("athId", SugarWODApp.getInstance().getCurrentAthlete().getObjectId());
                params.put("feedType", "timeline");
                url = "getAthleteFeed";
                break;

            case ATHLETE_ACTIVITY:
                params.put("athId", mAthleteId);
                params.put("feedType", "activity");
                url = "getAthleteFeed";
                break;

            case ATHLETE_NOTIFICATION:
                params.put("athId", SugarWODApp.getInstance().getCurrentAthlete().getObjectId());
                params.put("countsOnly", false);
                url = "getAthleteNotificationFeed";
                break;

            case AFFILIATE_ACTIVITY:
                params.put("affId", mAffiliateId);
                params.put("feedType", "activity");
                url = "getAffiliateFeed";
                break;
        }

        Assert.assertNotNull(url);

        ParseCloud.callFunctionInBackground(url, params, new FunctionCallback<HashMap<String, Object>>() {
            @Override
            public void done(HashMap<String, Object> response, ParseException e) {
                if (e != null) {
                    handleParseError(e);
                } else {
                    // The lists are cleared inside the callback, so the old rows stay visible
                    // until the new page arrives, and a refresh never duplicates rows.
                    theAggregatedActivities.clear();
                    theActivities.clear();
                    theFilteredActivities.clear();

                    activitiesFetched(response);

                    if(!theFilteredActivities.isEmpty()) {
                        // activitiesFetched has already notified the adapter for a non-empty list.
                        // This call jumps to the first row below the header.
                        mListView.setSelectionAfterHeaderView();
                    } else {
                        updateListView();
                    }

                    if(mFeedType == FeedType.ATHLETE_NOTIFICATION) {
                        // Lets anything registered with LocalBroadcastManager for this action
                        // react once the notification feed has reloaded.
                        Intent intent = new Intent("NOTIFICATION_NOTIFICATIONS_CHANGED");

                        LocalBroadcastManager.getInstance(mRefreshLayout.getContext()).sendBroadcast(intent);
                    }
                }
            }
        });
    }

    /**
     * Requests the page after the given activity using its "pagingId". The callback appends the
     * results through activitiesFetched instead of replacing the lists.
     */
    private void fetchAndAppendActivitiesAfterActivity(HashMap<String, Object> activity) {

        if(!mIsFeedEnabled) {
            updateListView();
            return;
        }

        // Drops the call while a page request is in flight, since getView can ask again on every
        // redraw of the last row.
        if(mIsFetchingMore) {
            return;
        }
        mIsFetchingMore = true;

        HashMap<String, Object> params = new HashMap<String, Object>();
        String url = null;

        switch(mFeedType) {
            case ATHLETE_TIMELINE:
                params.put("athId", SugarWODApp.getInstance().getCurrentAthlete().getObjectId());
                params.put("feedType", "timeline");
                params.put("pagingId", activity.get("pagingId"));
                url = "getAthleteFeed";
                break;

            case ATHLETE_ACTIVITY:
                params.put("athId", mAthleteId);
                params.put("feedType", "activity");
                params.put("pagingId", activity.get("pagingId"));
                url = "getAthleteFeed";
                break;

            case ATHLETE_NOTIFICATION:
                params.put("athId", SugarWODApp.getInstance().getCurrentAthlete().getObjectId());
                params.put("countsOnly", false);
                params.put("pagingId", activity.get("pagingId"));
                url = "getAthleteNotificationFeed";
                break;

            case AFFILIATE_ACTIVITY:
                params.put("affId", mAffiliateId);
                params.put("feedType", "activity");
                params.put("pagingId", activity.get("pagingId"));
                url = "getAffiliateFeed";
                break;
        }

        Assert.assertNotNull(url);

        ParseCloud.callFunctionInBackground(url, params, new FunctionCallback<HashMap<String, Object>>() {
            @Override
            public void done(HashMap<String, Object> response, ParseException e) {
                // Cleared before the error check so that a failed page does not block later paging
                // attempts.
                mIsFetchingMore = false;
                if (e != null) {
                    handleParseError(e);
                } else {
                    activitiesFetched(response);
                }
            }
        });
    }

    /**
     * Appends the page to the mode's raw list, refilters the whole raw list, and records whether
     * the server has reached the end of the feed.
     */
    private void activitiesFetched(HashMap<String, Object> response) {
        if(mFeedType == FeedType.ATHLETE_NOTIFICATION) {
            theAggregatedActivities.addAll((ArrayList<HashMap<String, Object>>) response.get("aggregatedActivities"));
            theFilteredActivities = filterActivities(theAggregatedActivities);
        } else {
            theActivities.addAll((ArrayList<HashMap<String, Object>>) response.get("activities"));
            theFilteredActivities = filterActivities(theActivities);
        }

        // When this is true, later checkForMoreActivities calls only refresh the adapter and make
        // no request.
        isOldestActivityLoaded = (boolean)response.get("isEndOfFeed");

        // For example, a page of 20 activities that all fail the filter, with isEndOfFeed false,
        // leads straight to a request for the next page. This repeats until a row passes or the
        // feed ends.
        if(!theFilteredActivities.isEmpty()) {
            updateListView();
        } else {
            //Nothing may pass the filter even if there are more in the feed - keep loading until some do or we're at the end.
            checkForMoreActivities();
        }

        // Stops the swipe spinner after both first-page and appended loads.
        mRefreshLayout.setRefreshing(false);
    }

    private void checkForMoreActivities() {
        if (!isOldestActivityLoaded) {
            // Paging continues from the last raw activity, not the last filtered one. When
            // there are no raw activities, nothing more is requested.
            ArrayList<HashMap<String, Object>> rawActivities = mFeedType == FeedType.ATHLETE_NOTIFICATION ? theAggregatedActivities : theActivities;
            if(!rawActivities.isEmpty()) {
                fetchAndAppendActivitiesAfterActivity(rawActivities.get(rawActivities.size() - 1));
            }
        } else {
            //If there are no activities to show, this will trigger showing the empty view.
            updateListView();
        }
    }

    /**
     * Returns a new list and leaves the input untouched; the local variable shadows the field of
     * the same name. For example, with current gym "A", an activity whose metadata.aff.id is "A"
     * is kept under AFFILIATE_FRIENDS_ONLY, while one without metadata gives null, fails equals,
     * and is kept only under ALL or NON_AFFILIATE_FRIENDS_ONLY.
     */
    private ArrayList<HashMap<String, Object>> filterActivities(ArrayList<HashMap<String, Object>> activities) {
        ArrayList<HashMap<String, Object>> theFilteredActivities = new ArrayList<>();

        String currentAffiliateId = INVALID_AFFILIATE_ID;
        Affiliate currentAffiliate = SugarWODApp.getInstance().getCurrentAffiliate();

        if(currentAffiliate != null) {
            currentAffiliateId = currentAffiliate.getObjectId();
        }

        for(HashMap<String, Object> activity : activities) {
            boolean keep = false;

            // The verb check comes first, so an unlisted verb is dropped under every filter. An
            // UNDEFINED filter keeps nothing.
            if(VALID_ACTIVITY_VERBS.contains((String)activity.get("verb"))) {
                switch(mFeedFilterType) {
                    case ALL:
                        keep = true;
                        break;

                    case AFFILIATE_FRIENDS_ONLY:
                        keep = currentAffiliateId.equals(getAffiliateId(activity));
                        break;

                    case NON_AFFILIATE_FRIENDS_ONLY:
                        keep = !currentAffiliateId.equals(getAffiliateId(activity));
                        break;

                }
            }

            if(keep) {
                theFilteredActivities.add(activity);
            }
        }

        return theFilteredActivities;
    }

    /**
     * Walks metadata, then "aff", then "id". A missing level gives null, and filterActivities
     * treats null as not the current gym.
     */
    private String getAffiliateId(HashMap<String, Object> activity) {
        if(activity.get("metadata") == null) {
            return  null;
        }

        HashMap<String, Object> metadata = (HashMap<String, Object>)activity.get("metadata");

        if(metadata.get("aff") == null) {
            return null;
        }

        HashMap<String, Object> aff = (HashMap<String, Object>)metadata.get("aff");

        String affiliateId = (String)aff.get("id");

        return affiliateId;
    }

    private void updateListView() {
        mAdapter.notifyDataSetChanged();
    }

    /**
     * The rows are added in FeedFilterType order, ALL, then my gym, then other gyms, because the
     * tapped index goes straight through fromInteger. Reordering them would change which filter is
     * applied.
     */
    private void filterTapped() {
        List<CharSequence> choices = new ArrayList<>();

        choices.add(dialogChoiceString(getCacheResourceString(R.string.feed_filter_all), mFeedFilterType == FeedFilterType.ALL));

        Affiliate currentAffiliate = SugarWODApp.getInstance().getCurrentAffiliate();
        // Falls back to a generic label when there is no current gym or it has no nickname.
        String affiliateNickname = currentAffiliate != null && currentAffiliate.hasNickname() ? currentAffiliate.getNickname() : getString(R.string.your_gym);
        choices.add(dialogChoiceString(String.format(getCacheResourceString(R.string.feed_filter_my_gym_only), affiliateNickname), mFeedFilterType == FeedFilterType.AFFILIATE_FRIENDS_ONLY));

        choices.add(dialogChoiceString(getCacheResourceString(R.string.feed_filter_other_gyms_only), mFeedFilterType == FeedFilterType.NON_AFFILIATE_FRIENDS_ONLY));

        CharSequence[] choicesTemp = new CharSequence[choices.size()];
        choicesTemp = choices.toArray(choicesTemp);

        // Build dialog
        SugarDialogBuilder builder = new SugarDialogBuilder(getActivity());
        builder.setTitle(getCacheResourceString(R.string.feed_filter_message));
        builder.setItems(choicesTemp, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                changeFilter(FeedFilterType.fromInteger(which));
            }
        });


        // The empty listener leaves the filter unchanged. The dialog simply closes.
        builder.setNegativeButton(getCacheResourceString(R.string.button_cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });


        AlertDialog a = builder.create();
        a.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        a.show();
    }

    /**
     * Refilters theActivities, which holds the timeline's raw list, the only mode with this menu.
     */
    private void changeFilter(FeedFilterType type) {
        mFeedFilterType = type;

        theFilteredActivities = filterActivities(theActivities);

        if(!theFilteredActivities.isEmpty()) {
            updateListView();
            // Position 0 is the header row, so position 1 is the first feed row.
            mListView.smoothScrollToPosition(1);
        } else {
            //Nothing may pass the filter even if there are more in the feed - keep loading until some do or we're at the end.
            updateListView();
            checkForMoreActivities();
        }

        // Saves the new filter so the next timeline created by onCreate starts with it.
        SharedPreferences.Editor editor = mSugarActivity.getSharedPreferences("sugarwod", Context.MODE_PRIVATE).edit();
        // Read back in onCreate for the timeline only.
        editor.putInt("feed_filter", mFeedFilterType.toInteger());
        editor.apply();
    }

    /**
     * Opens the feed item screen with plain startActivity, so nothing comes back to
     * onActivityResult.
     */
    public void feedItemClicked(String fiId, String athId, String athName) {
        Intent i = new Intent(getActivity(), FeedItemViewActivity.class);
        i.putExtra("fiId", fiId);
        i.putExtra("athId", athId);
        i.putExtra("athName", athName);
        startActivity(i);
    }

    public void photoClicked(String url, String athId, String athName) {
        showPhotoURL(url, athId, athName);
    }

    /**
     * Started for REQUEST_CODE_WORKOUT_RESULT, which onActivityResult does not handle itself and
     * passes to the superclass.
     */
    public void workoutResultClicked(String wrId, String athId, String athName) {
        Intent i = new Intent(mSugarActivity, WorkoutResultViewActivity.class);
        i.putExtra("athId", athId);
        i.putExtra("athName", athName);
        i.putExtra("wrId", wrId);

        i.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);

        startActivityForResult(i, SugarWODApp.REQUEST_CODE_WORKOUT_RESULT);
    }

    /**
     * The result type is optional. When it is null, the "wrt" key is left out of the scoreboard
     * arguments.
     */
    public void scoreboardClicked(String swId, String workoutTitle, WorkoutResult.WorkoutResultType wrt) {
        SugarFragment scoreboardFragment = new ScoreboardFragment();

        Bundle args = new Bundle();

        args.putString("swId", swId);
        args.putString("workoutTitle", workoutTitle);
        if(wrt != null) {
            args.putInt("wrt", wrt.toInteger());
        }

        scoreboardFragment.setArguments(args);

        pushFragment(scoreboardFragment);
    }


    /**
     * Pushes a new feed in ATHLETE_ACTIVITY mode, which loads only after enableFeed is called on
     * it.
     */
    public void showAthleteActivity(String athId, String athName) {
        SugarFragment athleteActivityFragment = FeedFragment.newAthleteActivityFragmentInstance(athId, athName);
        pushFragment(athleteActivityFragment);
    }

    /**
     * Pushes a new feed in AFFILIATE_ACTIVITY mode, which also waits for enableFeed.
     */
    public void showAffiliateActivity(String affiliateId, String affiliateName) {
        SugarFragment gymActivityFragment = FeedFragment.newAffiliateActivityFragmentInstance(affiliateId, affiliateName);
        pushFragment(gymActivityFragment);
    }

    public void friendRequestsClicked() {
        SugarFragment athleteActivityFragment = new FriendRequestsFragment();
        pushFragment(athleteActivityFragment);
    }

    /**
     * Opens the editor for the signed-in athlete. A created post comes back through
     * onActivityResult and is inserted at the top.
     */
    public void openFeedItemEditor(boolean openPhoto) {
        Intent intent = new Intent(getActivity(), FeedItemEditorActivity.class);

        intent.putExtra("athId", SugarWODApp.getInstance().getCurrentAthlete().getObjectId());
        intent.putExtra("athName", SugarWODApp.getInstance().getCurrentAthlete().fullName());
        intent.putExtra("url", SugarWODApp.getInstance().getCurrentAthlete().getProfileImageURL());
        intent.putExtra("extra_open_photo", openPhoto);
        intent.putExtra("extra_original_string", "");

        startActivityForResult(intent, SugarWODApp.REQUEST_CODE_STREAM_ACTIVITY);
    }

    /**
     * Checks membership in the app's set of friend ids for the signed-in athlete.
     */
    public boolean isCurrentAthletesFriend(String athleteId) {
        return SugarWODApp.getInstance().getCurrentAthletesFriendIds().contains(athleteId);
    }

    /**
     * Only the first call has an effect: it switches the feed on and loads the first page. Later
     * calls do nothing, so a second call never reloads.
     */
    public void enableFeed() {
        if(!mIsFeedEnabled) {
            mIsFeedEnabled = true;
            fetchNewestActivities();
        }
    }
}
