/*
 * Shows the current athlete's pending friend requests in a two-section list: one section whose
 * rows offer accept and reject, and one whose rows only offer cancel. onStart and swipe-to-refresh
 * run two independent Parse queries. Each query replaces one of the two lists in the fragment and
 * then calls updateListView, which either shows the list and re-lays-out the adapter or swaps in a
 * no-results view. The inner adapter reads both lists directly, putting a header before each
 * section and a placeholder row in any empty section. The row buttons call Parse cloud functions,
 * then refetch, show a toast and send a local broadcast.
 */
package com.calsavan.sugarwod.ui.friends;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.calsavan.sugarwod.R;
import com.calsavan.sugarwod.SugarWODApp;
import com.calsavan.sugarwod.model.Friend;
import com.calsavan.sugarwod.ui.SugarTabFragment;
import com.calsavan.sugarwod.ui.athlete.AthleteSearchFragment;
import com.calsavan.sugarwod.ui.shared.SugarListViewSectionHeader;
import com.mikepenz.fontawesome_typeface_library.FontAwesome;
import com.parse.FindCallback;
import com.parse.FunctionCallback;
import com.parse.ParseCloud;
import com.parse.ParseException;
import com.parse.ParseQuery;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class FriendRequestsFragment extends SugarTabFragment
        implements SwipeRefreshLayout.OnRefreshListener {

    public static final String TAG = "FriendRequestsFragment";

    private ListView mListView;
    private FriendRequestListAdapter mAdapter;
    private View mNoResultsView;
    private SwipeRefreshLayout mRefreshLayout;

    /**
     * Rows of the first section, shown with the friendOne fields and an accept button. The fetch
     * callback replaces this reference wholesale, and the adapter reads it on every layout pass.
     */
    private List<Friend> mFriendRequestsTo = new ArrayList<>();
    /**
     * Rows of the second section, shown with the friendTwo fields and only a cancel button. Like
     * the list above, it is replaced by its fetch callback.
     */
    private List<Friend> mFriendRequestsFrom = new ArrayList<>();


    //region Fragment Lifecycle Methods

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            Bundle args = getArguments();
        }
        // Without this, onCreateOptionsMenu is not called and the add-friend action never appears.
        setHasOptionsMenu(true);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        int[] resources = {
                R.string.friend_requests_title,

                R.string.toast_friend_request_accepted,
                R.string.toast_friend_request_rejected,

                R.string.friend_request_to_title,
                R.string.friend_request_from_title,

                R.string.button_cancel,
                R.string.button_friend_reject,

                R.string.notifications_nofriends_title,
                R.string.notifications_norequests_message,
                R.string.notifications_nofriends_message,

                R.string.notifications_friend_accepting,
                R.string.notifications_friend_declining
        };
        // Registers every string this fragment later reads through getCacheResourceString,
        // including the ones used inside the async Parse callbacks.
        setCacheResourceStrings(context, resources);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View view = inflater.inflate(R.layout.fragment_friend_requests, container, false);

        mRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeToRefresh);
        mRefreshLayout.setOnRefreshListener(this);
        mSugarActivity.styleRefreshLayout(mRefreshLayout);

        mListView = (ListView) view.findViewById(android.R.id.list);
        mNoResultsView = view.findViewById(android.R.id.empty);

        // The adapter is built while both lists are still empty, so its first layout is header 0,
        // placeholder 1, header 2, placeholder 3 until a fetch completes.
        mAdapter = new FriendRequestListAdapter(mSugarActivity);
        mListView.setAdapter(mAdapter);

        return view;
    }


    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, not only the first, so returning from the athlete search reloads
        // both sections.
        refreshData();
    }

    //endregion

    //region Inherited Fragment Callbacks

    @Override
    public String getTitle() {
        return getCacheResourceString(R.string.friend_requests_title);
    }

    @Override
    public String getSubtitle() {
        // This tab has no subtitle.
        return null;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.friend_requests, menu);

        setMenuItemIcon(menu, R.id.action_add_friend, FontAwesome.Icon.faw_search_plus);

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_add_friend) {
            addFriendClicked();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    //endregion

    //region Callback Implementations

    @Override
    public void onRefresh() {
        refreshData();
        // The spinner is cleared as soon as the fetches are started, not when they complete,
        // because both queries run in the background.
        mRefreshLayout.setRefreshing(false);
    }

    //endregion

    //region Private Methods

    private void refreshData() {
        // The two queries are independent and may finish in either order; each completion
        // re-renders the list on its own, so a partial state can show briefly.
        fetchFriendRequestsTo();
        fetchFriendRequestsFrom();
    }

    private class FriendRequestListAdapter extends BaseAdapter {

        public static final String TAG = "FriendRequestListAdapter";
        private Context mContext;
        private LayoutInflater mInflater;

        /**
         * Sum of both list sizes plus one per section. getCount works out its own total from
         * getRowCount instead.
         */
        private int mTotalRowCount;
        private int mSectionCount;
        /**
         * Maps a section index to the list position of its header. It is rebuilt from getRowCount
         * whenever the data changes.
         */
        private HashMap<Integer, Integer> mSectionHeaderPositions;

        private static final int MENU_SECTION_INDEX_TO = 0;
        private static final int MENU_SECTION_INDEX_FROM = 1;

        private static final int MENU_SECTION_HEADER_TYPE_TITLE = 100;
        private static final int MENU_SECTION_HEADER_TYPE_DIVIDER = 101;
        private static final int MENU_SECTION_HEADER_TYPE_NONE = 102;

        private static final int ROWTYPE_ITEM = 0;
        private static final int ROWTYPE_SECTIONHEADER = 1;


        public FriendRequestListAdapter(Context context) {
            super();
            mContext = context;
            mInflater = LayoutInflater.from(context);

            mSectionCount = 2;

            calcCounts();

            mSectionHeaderPositions = new HashMap<>();
            initSectionHeaderPositions();
        }

        private void initSectionHeaderPositions() {
            int currentPosition = 0;
            for (int i = 0; i < mSectionCount; i++) {
                mSectionHeaderPositions.put(i, currentPosition);
                // Each section takes one header plus at least one row. Example: 3 incoming and 0
                // outgoing gives header 0 at 0 and header 1 at 0 + 3 + 1 = 4.
                currentPosition += (getRowCount(i) + 1);
            }
        }

        private void calcCounts() {
            mTotalRowCount = mFriendRequestsFrom.size() + mFriendRequestsTo.size();
            mTotalRowCount += mSectionCount;
        }

        private Integer sectionForPosition(int position) {
            for (int i = getSectionCount() - 1; i >= 0; i--) {
                // Scanning from the last section down returns the last header at or before the
                // position. With headers at 0 and 4, position 5 gives section 1 and position 3
                // gives section 0. Section 0's header is at 0, so -1 is only reached for negative
                // positions.
                if (mSectionHeaderPositions.get(i) <= position) {
                    return i;
                }
            }
            return -1;
        }

        private String sectionTitle(Integer section) {
            switch (section) {
                case MENU_SECTION_INDEX_TO:
                    return String.format(getCacheResourceString(R.string.friend_request_to_title), mFriendRequestsTo.size());
                case MENU_SECTION_INDEX_FROM:
                    return String.format(getCacheResourceString(R.string.friend_request_from_title), mFriendRequestsFrom.size());
            }
            return "";
        }

        private Integer rowInSection(int position) {
            int section = sectionForPosition(position);
            // Subtracts the header row itself. With header 1 at 4, position 5 is row 5 - 4 - 1 = 0
            // of that section.
            int row = position - mSectionHeaderPositions.get(section) - 1;
            return row;
        }

        //region
        private int getSectionCount() {
            return mSectionCount;
        }

        private int getRowCount(int section) {
            int rowCount = 0;
            switch (section) {
                case MENU_SECTION_INDEX_TO:
                    // An empty section still reserves one row, so it can show its placeholder
                    // message.
                    rowCount = Math.max(mFriendRequestsTo.size(), 1);
                    break;
                case MENU_SECTION_INDEX_FROM:
                    rowCount = Math.max(mFriendRequestsFrom.size(), 1);
                    break;
            }
            return rowCount;
        }
        //endregion


        @Override
        public void notifyDataSetChanged() {
            // Header positions must be rebuilt before super notifies the ListView, otherwise
            // getCount and getView would map positions with the old layout.
            initSectionHeaderPositions();
            calcCounts();
            super.notifyDataSetChanged();
        }

        @Override
        public boolean isEmpty() {
            // Every section always has a header and at least one row, so the adapter never reports
            // itself empty; the no-results view is toggled by updateListView instead.
            return false;
        }

        @Override
        public int getViewTypeCount() {
            // Only one type is declared, so a recycled convertView may be of either row class.
            // That is why both builders check the exact class before reusing it.
            return 1;
        }

        @Override
        public int getCount() {
            int count = getRowCount(MENU_SECTION_INDEX_FROM) + getRowCount(MENU_SECTION_INDEX_TO);
            count += 2; //section headers
            return count;
        }

        private boolean isSectionHeader(int position) {
            // Linear search of the map's values; with two sections this is at most two
            // comparisons.
            return mSectionHeaderPositions.containsValue(position);
        }

        @Override
        public int getItemViewType(int position) {
            int type = ROWTYPE_ITEM;
            if (isSectionHeader(position)) {
                type = ROWTYPE_SECTIONHEADER;
            }
            return type;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = null;


            int viewType = getItemViewType(position);

            switch (viewType) {

                case ROWTYPE_ITEM:
                    view = getFriendRequestView(position, convertView, parent);
                    break;

                case ROWTYPE_SECTIONHEADER:
                    view = getSectionHeaderListItemView(position, convertView, parent);
                    break;

            }

            return view;
        }

        public View getSectionHeaderListItemView(int position, View convertView, ViewGroup parent) {

            Integer section = sectionForPosition(position);

            SugarListViewSectionHeader sectionView = null;
            // A recycled friend-request row is not a header, so the exact class check makes it
            // fall through to a fresh inflate.
            if (convertView != null && convertView.getClass() == SugarListViewSectionHeader.class) {
                sectionView = (SugarListViewSectionHeader) convertView;
            }
            if (sectionView == null) {
                sectionView = (SugarListViewSectionHeader) mInflater.inflate(R.layout.listitem_sectionheader_centered, parent, false);
                // init must run once after inflation to bind the child views before setTitle is
                // called.
                sectionView.init();
            }
            sectionView.setTitle(sectionTitle(section));

            return sectionView;
        }

        public View getFriendRequestView(int position, View convertView, ViewGroup parent) {

            Friend friendRequest = null;
            FriendRequestListItem rowView = null;
            if (convertView != null && convertView.getClass() == FriendRequestListItem.class) {
                rowView = (FriendRequestListItem) convertView;
                // A recycled row may have been a placeholder, so the request layout is restored
                // before this row is filled.
                rowView.showEmptyRequestView(false);
            }
            if (rowView == null) {
                rowView = (FriendRequestListItem) mInflater.inflate(R.layout.listitem_friend_request, parent, false);
                // init binds the child views; the setters below would fail on an unbound row.
                rowView.init();
            }

            Integer section = sectionForPosition(position);
            Integer row = rowInSection(position);

            switch (section) {

                case MENU_SECTION_INDEX_TO:
                    if (mFriendRequestsTo.size() == 0) {
                        // The placeholder returns early, so the profile fields and button
                        // listeners are not set for this row.
                        rowView.showEmptyRequestView(true);
                        rowView.setEmptyRequestSubtitle(R.string.notifications_norequests_message);
                        return rowView;
                    }
                    friendRequest = (Friend) mFriendRequestsTo.get(row);
                    break;

                case MENU_SECTION_INDEX_FROM:
                    if(mFriendRequestsFrom.size() == 0) {
                        rowView.showEmptyRequestView(true);
                        rowView.setEmptyRequestSubtitle(R.string.notifications_nofriends_message);
                        return rowView;
                    }
                    friendRequest = (Friend) mFriendRequestsFrom.get(row);
                    break;
            }


            switch (section) {

                case MENU_SECTION_INDEX_TO:
                    // The first section shows the friendOne side of the Friend record, which is
                    // why its query selects only friendOne keys.
                    rowView.getProfileView().setProfileInfo(friendRequest.getFriendOneDisplayName(), friendRequest.getFriendOneProfileImageFile());
                    rowView.setAthleteName(friendRequest.getFriendOneDisplayName());
                    rowView.setAffiliateName(friendRequest.getFriendOneAffiliateDisplayName());
                    rowView.setAcceptButtonVisible(true);
                    rowView.getRejectButton().setText(getCacheResourceString(R.string.button_friend_reject));
                    break;


                case MENU_SECTION_INDEX_FROM:
                    rowView.getProfileView().setProfileInfo(friendRequest.getFriendTwoDisplayName(), friendRequest.getFriendTwoProfileImageFile());
                    rowView.setAthleteName(friendRequest.getFriendTwoDisplayName());
                    rowView.setAffiliateName(friendRequest.getFriendTwoAffiliateDisplayName());
                    // INVISIBLE rather than GONE keeps the accept button's space, so the cancel
                    // button stays where it is on rows of either section.
                    rowView.setAcceptButtonVisible(false);
                    rowView.getRejectButton().setText(getCacheResourceString(R.string.button_cancel));
                    break;
            }

            // The final copy lets the click listeners capture this row's Friend. Listeners are
            // rebound on every call, so a recycled row never acts on a previous Friend.
            final Friend requestFriend = friendRequest;
            rowView.getAcceptButton().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    acceptFriend(requestFriend);
                }
            });

            rowView.getRejectButton().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    rejectFriend(requestFriend);
                }
            });

            return rowView;
        }
    }

    private void fetchFriendRequestsTo() {
        ParseQuery<Friend> query = Friend.queryFriendRequestsTo();
        // Newest requests come first.
        query.orderByDescending("createdAt");

        List<String> keys = Arrays.asList(
                "friendOne",
                "friendOneDisplayName",
                "friendOneAffiliateDisplayName",
                "friendOneProfileImageFile"
        );
        // Only these fields are fetched, so getView may read only these keys for rows of this
        // section.
        query.selectKeys(keys);

        // NETWORK_ONLY skips the local query cache, so a refresh always reflects the server state.
        query.setCachePolicy(ParseQuery.CachePolicy.NETWORK_ONLY);
        query.findInBackground(new FindCallback<Friend>() {
            @Override
            public void done(List<Friend> objects, ParseException e) {
                if (e != null) {
                    handleParseError(e);
                } else {
                    // Replacing the list reference is enough, because the adapter reads this field
                    // directly when updateListView notifies it.
                    mFriendRequestsTo = objects;
                    updateListView();
                }
            }
        });
    }

    private void fetchFriendRequestsFrom() {
        ParseQuery<Friend> query = Friend.queryFriendRequestsFrom();
        query.orderByDescending("createdAt");

        List<String> keys = Arrays.asList(
                "friendOne",
                "friendTwo",
                "friendTwoDisplayName",
                "friendTwoAffiliateDisplayName",
                "friendTwoProfileImageFile"
        );
        query.selectKeys(keys);

        query.setCachePolicy(ParseQuery.CachePolicy.NETWORK_ONLY);
        query.findInBackground(new FindCallback<Friend>() {
            @Override
            public void done(List<Friend> objects, ParseException e) {
                if (e != null) {
                    handleParseError(e);
                } else {
                    mFriendRequestsFrom = objects;
                    updateListView();
                }
            }
        });
    }

    private void updateListView() {
        // The list is shown if either section has requests, and the empty section then gets its
        // placeholder row.
        boolean hasResults = (!mFriendRequestsTo.isEmpty() || !mFriendRequestsFrom.isEmpty());
        if (hasResults) {
            mNoResultsView.setVisibility(View.GONE);

            mRefreshLayout.setVisibility(View.VISIBLE);
            mListView.setVisibility(View.VISIBLE);

            // Recomputes header positions before the ListView re-queries the adapter.
            mAdapter.notifyDataSetChanged();
        } else {
            //SHOW the NO RESULTS view
            String resultsTitle = getCacheResourceString(R.string.notifications_nofriends_title);
            String resultsDescription = getCacheResourceString(R.string.notifications_norequests_message)
                    + "\n\n" +
                    getCacheResourceString(R.string.notifications_nofriends_message);

            ((TextView) mNoResultsView.findViewById(R.id.textViewMessageTitle)).setText(resultsTitle);
            ((TextView) mNoResultsView.findViewById(R.id.textViewMessageDescription)).setText(resultsDescription);

            mNoResultsView.setVisibility(View.VISIBLE);

            // Hiding the refresh layout also removes swipe-to-refresh until a later onStart fetch
            // brings results back.
            mRefreshLayout.setVisibility(View.GONE);
            mListView.setVisibility(View.GONE);
        }
    }

    private void acceptFriend(final Friend friend) {
        showProgressDialog(getCacheResourceString(R.string.notifications_friend_accepting));
        // Captured before the async call, so the broadcast in the callback doesn't need to reach
        // the activity again.
        final Context appContext = getActivity().getApplicationContext();

        HashMap<String, Object> params = new HashMap<>();
        // The cloud function identifies the request by the Friend record's objectId.
        params.put("friendId", friend.getObjectId());
        ParseCloud.callFunctionInBackground("acceptFriend", params, new FunctionCallback<HashMap<String, Object>>() {
            @Override
            public void done(HashMap<String, Object> ok, ParseException e) {
                if (e != null) {
                    handleParseError(e);
                } else {

                    dismissProgressDialog();

                    String format = getCacheResourceString(R.string.toast_friend_request_accepted);
                    // Accept appears only on first-section rows, so the name shown is always the
                    // friendOne side.
                    String message = String.format(format, friend.getFriendOneDisplayName());
                    showToast(message);

                    // Only the first section can change through an accept, so only that list is
                    // refetched; the app-wide friend list is reloaded as well, because the
                    // accepted request is now a friendship.
                    fetchFriendRequestsTo();
                    SugarWODApp.getInstance().fetchCurrentAthleteFriends();

                    // Local broadcast so other screens in the app that listen for this action can
                    // update their request state.
                    Intent intent = new Intent("NOTIFICATION_FRIEND_REQUESTS_CHANGED");
                    LocalBroadcastManager.getInstance(appContext).sendBroadcast(intent);
                }
            }
        });
    }

    private void rejectFriend(final Friend friend) {

        showProgressDialog(getCacheResourceString(R.string.notifications_friend_declining));
        final Context appContext = getActivity().getApplicationContext();

        HashMap<String, Object> params = new HashMap<>();
        params.put("friendId", friend.getObjectId());
        ParseCloud.callFunctionInBackground("rejectFriend", params, new FunctionCallback<HashMap<String, Object>>() {
            @Override
            public void done(HashMap<String, Object> object, ParseException e) {
                if (e != null) {
                    handleParseError(e);
                } else {

                    dismissProgressDialog();

                    // If the current athlete is friendOne, this row is one they sent and is being
                    // cancelled, so the other side's name (friendTwo) is shown; otherwise the
                    // requester, friendOne, is named.
                    String name = SugarWODApp.getInstance().isCurrentAthlete(friend.getFriendOne()) ? friend.getFriendTwoDisplayName() : friend.getFriendOneDisplayName();
                    String message = String.format(getCacheResourceString(R.string.toast_friend_request_rejected), name);
                    showToast(message);

                    // rejecting covers both incoming and cancelled outgoing requests
                    refreshData();

                    Intent intent = new Intent("NOTIFICATION_FRIEND_REQUESTS_CHANGED");
                    LocalBroadcastManager.getInstance(appContext).sendBroadcast(intent);
                }
            }
        });
    }

    private void addFriendClicked() {
        // Opens athlete search on top of this fragment, where new requests can be sent; onStart
        // reloads this list on return.
        pushFragment(new AthleteSearchFragment());
    }

    //endregion

}
