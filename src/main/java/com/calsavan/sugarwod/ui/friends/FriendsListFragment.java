/*
 * Shows a swipe-to-refresh list of the athletes who are friends of one athlete, identified by the
 * "athId" and "athName" strings read from saved state or fragment arguments. Each onStart or
 * pull-to-refresh runs a two-stage fetch. First, the friend records for that athlete are reduced
 * to the other party's object id. Then a Parse query loads only the display fields of those
 * athletes. The results, sorted by last name, are kept in mAthletes and copied into the adapter in
 * the same order, so a tapped row position indexes mAthletes directly and opens that athlete's
 * activity feed.
 */
package com.calsavan.sugarwod.ui.friends;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.calsavan.sugarwod.R;
import com.calsavan.sugarwod.SugarWODApp;
import com.calsavan.sugarwod.dataaccess.DataProvider;
import com.calsavan.sugarwod.model.Athlete;
import com.calsavan.sugarwod.model.Friend;
import com.calsavan.sugarwod.ui.SugarFragment;
import com.calsavan.sugarwod.ui.athlete.AthleteListItem;
import com.calsavan.sugarwod.ui.feed.FeedFragment;
import com.parse.ParseQuery;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import junit.framework.Assert;

/**
 * Lists the friends of a given athlete.
 */
public class FriendsListFragment extends SugarFragment implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * Identity of the athlete whose friends are listed; both values are required and round-trip
     * through the saved-state bundle.
     */
    private String mAthleteId, mAthleteName;
    private AthleteListAdapter mAdapter;
    private SwipeRefreshLayout mRefreshLayout;
    /**
     * Last successful query result in display order; row click positions index into this list,
     * which matches the adapter's copy.
     */
    private List<Athlete> mAthletes;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Saved state takes precedence over the arguments, so a recreated fragment keeps the
        // athlete it was showing.
        if (savedInstanceState == null) {
            savedInstanceState = getArguments();
        }
        Assert.assertNotNull("Arguments required for SugarFragment", savedInstanceState);
        mAthleteId = savedInstanceState.getString("athId");
        mAthleteName = savedInstanceState.getString("athName");
        Assert.assertNotNull(mAthleteId);
        Assert.assertNotNull(mAthleteName);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Uses the same keys that onCreate reads, so the restored bundle passes its non-null
        // checks.
        outState.putString("athId", mAthleteId);
        outState.putString("athName", mAthleteName);
        super.onSaveInstanceState(outState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View rootView = inflater.inflate(R.layout.fragment_athlete_list, container, false);

        // Init the push-to-refresh control
        mRefreshLayout = rootView.findViewById(R.id.swipeToRefresh);
        mRefreshLayout.setOnRefreshListener(this);
        mSugarActivity.styleRefreshLayout(mRefreshLayout);

        // The list
        ListView lv = rootView.findViewById(android.R.id.list);
        // Starts empty; rows appear only after fetchAthletes delivers results.
        mAdapter = new AthleteListAdapter(mSugarActivity, new ArrayList<Athlete>());
        lv.setAdapter(mAdapter);
        // Looks the athlete up in mAthletes rather than in the adapter, relying on the adapter
        // holding the same athletes in the same order.
        lv.setOnItemClickListener((parent, view, pos, id) -> athleteClicked(mAthletes.get(pos)));

        return rootView;
    }

    @Override
    public boolean canUpdateTitle() {
        return true;
    }

    @Override
    public String getTitle() {
        // Chooses the "your friends" wording when the listed athlete is the signed-in one.
        return getString(SugarWODApp.getInstance().isCurrentAthleteId(mAthleteId) ?
                R.string.your_friends : R.string.friends);
    }

    @Override
    public String getSubtitle() {
        return null;
    }

    @Override
    public void onStart() {
        super.onStart();

        // Refetches each time the fragment becomes visible, not just on first creation.
        fetchFriends();
    }

    @Override
    public void onRefresh() {
        fetchFriends();
    }

    /**
     * Initiates asynchronous call for friends.
     */
    private void fetchFriends() {
        DataProvider.getAthleteFetcher().fetchAthleteFriends(mAthleteId, (objects, e) -> {
            String thisAthleteId = mAthleteId;
            List<String> friendIds = new ArrayList<>();

            // Objects in the callback that are not Friend records are skipped.
            for (Object object : objects) {
                if (object instanceof Friend) {
                    Friend friend = (Friend) object;

                    // A friend record has two Athlete objects; we need the one that is *not* the athlete being listed
                    Athlete otherUser;
                    // Example: for a record pairing A and B while listing A, friendOne is A, so
                    // B's id is kept; if friendOne is B instead, friendOne itself is kept.
                    if (friend.getFriendOne().getObjectId().equals(thisAthleteId)) {
                        otherUser = friend.getFriendTwo();
                    } else {
                        otherUser = friend.getFriendOne();
                    }
                    // A missing other side contributes no id.
                    if (otherUser != null) {
                        friendIds.add(otherUser.getObjectId());
                    }
                }
            }

            // Now fetch those friends' details
            fetchAthletes(friendIds);

            return null;
        });
    }

    /**
     * Fetches the display details of the given athletes.
     */
    private void fetchAthletes(List<String> athleteIds) {
        ParseQuery<Athlete> athleteQuery = new ParseQuery<>(Athlete.class);
        // Matches any athlete whose object id appears in the collected friend ids.
        athleteQuery.whereContainedIn("objectId", athleteIds);
        // Only fetch the fields needed for the list display
        athleteQuery.selectKeys(Arrays.asList("firstName", "lastName", "profileImageFile", "affiliate",
                "affiliateDisplayName"));
        // The callback runs after the query completes, possibly after the fragment has been
        // detached.
        athleteQuery.findInBackground((objects, e) -> {
            if (e == null) {
                // Assigned before sorting, but it is the same list object, so mAthletes ends up
                // sorted too.
                mAthletes = objects;
                // Sort the results by last name
                Collections.sort(objects, (lhs, rhs) -> lhs.getLastName().compareTo(rhs.getLastName()));
                // If we're still attached to an activity, update the adapter
                if (isAdded()) {
                    // updateList copies into the adapter's own list, so later changes to mAthletes
                    // do not reach the adapter until the next update.
                    mAdapter.updateList(FriendsListFragment.this.mAthletes);
                    // Stops the spinner started by a pull-to-refresh.
                    mRefreshLayout.setRefreshing(false);
                }
            } else {
                // On error, both the adapter and mAthletes are left as they were.
                handleParseError(e);
            }
        });
    }

    private void athleteClicked(Athlete athlete) {
        // Opens the tapped athlete's activity feed, passing the athlete's id and full name.
        pushFragment(FeedFragment.newAthleteActivityFragmentInstance(athlete.getObjectId(), athlete.fullName()));
    }

    // region Athlete list item adapter
    private static class AthleteListAdapter extends BaseAdapter {
        /**
         * Owned list; updateList clears and refills it in place rather than replacing it.
         */
        private ArrayList<Athlete> theAthletes;
        private LayoutInflater inflater;

        AthleteListAdapter(Context context, ArrayList<Athlete> athletes) {
            inflater = LayoutInflater.from(context);
            theAthletes = athletes;
        }

        @Override
        public int getCount() {
            return theAthletes.size();
        }

        @Override
        public Object getItem(int position) {
            return theAthletes.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public int getViewTypeCount() {
            return 1;
        }

        @Override
        public boolean isEmpty() {
            return theAthletes.size() == 0;
        }

        void updateList(List<Athlete> newAthletes) {
            theAthletes.clear();
            theAthletes.addAll(newAthletes);
            notifyDataSetChanged();
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final Athlete item = theAthletes.get(position);
            AthleteListItem rowView = null;

            // Reuses a recycled row only if its class is exactly AthleteListItem; anything else,
            // including a subclass, gets a freshly inflated row.
            if (convertView != null && convertView.getClass() == AthleteListItem.class) {
                rowView = (AthleteListItem) convertView;
            }

            if (rowView == null) {
                rowView = (AthleteListItem) inflater.inflate(R.layout.listitem_athlete, parent, false);
                // init runs once after inflation, before the row's getters are used; recycled rows
                // have already had it.
                rowView.init();
            }
            rowView.getProfileView().setProfileInfo(item.fullName(), item.getProfileImageURL());
            rowView.getAthleteNameTextView().setText(item.fullName());
            // Athletes whose affiliate is the HQ one show a fixed "independent" label instead of
            // an affiliate name.
            if (item.getAffiliate().getIsHQ()) {
                rowView.getDetailTextView().setText(R.string.athlete_is_independent);
            } else {
                rowView.getDetailTextView().setText(item.getAffiliateName());
            }

            return rowView;
        }
    }
    // endregion
}
