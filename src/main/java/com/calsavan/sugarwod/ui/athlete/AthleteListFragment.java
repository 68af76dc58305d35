/*
 * Shows a roster of athletes, either the team list or one affiliate's directory (all athletes or
 * coaches only), sorted by last name. The mode and the affiliate id and name come from the
 * arguments, or from saved state after recreation. A fetch runs when the view is created and on
 * every pull-to-refresh. Its callback keeps only the Athlete elements, sorts them and replaces the
 * adapter's contents. Tapping a row pushes that athlete's activity feed.
 */
package com.calsavan.sugarwod.ui.athlete;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.calsavan.sugarwod.R;
import com.calsavan.sugarwod.dataaccess.DataProvider;
import com.calsavan.sugarwod.model.Athlete;
import com.calsavan.sugarwod.ui.SugarTabFragment;
import com.calsavan.sugarwod.ui.feed.FeedFragment;
import com.parse.ParseException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import junit.framework.Assert;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

/**
 * A fragment representing a list of athletes.
 */
public class AthleteListFragment extends SugarTabFragment implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * Bundle key for the mode. The affiliate id and name use the keys "affId" and "affName" in
     * both the arguments and the saved state.
     */
    public static final String EXTRA_MODE = "mMode";
    public static final int MODE_SUGAR_TEAM = 0;
    public static final int MODE_ALL_ATHLETES = 1;
    public static final int MODE_COACHES_ONLY = 2;

    private int mMode;
    private String mAffiliateId;
    private String mAffiliateName;
    private SwipeRefreshLayout mRefreshLayout;
    private AthleteListAdapter mAdapter;

    private List<Athlete> theAthletes;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Saved state is preferred because onSaveInstanceState writes the same three keys as the
        // arguments.
        Bundle args = savedInstanceState == null ? getArguments() : savedInstanceState;

        Assert.assertNotNull("Arguments required for SugarFragment", args);
        // With no mode given, the fragment defaults to the all-athletes directory.
        mMode = args.getInt(EXTRA_MODE, MODE_ALL_ATHLETES);
        mAffiliateId = args.getString("affId");
        mAffiliateName = args.getString("affName");

        // The two directory modes need an affiliate id, while team mode can run without one.
        Assert.assertFalse("Affiliate required.", (mMode == MODE_ALL_ATHLETES || mMode == MODE_COACHES_ONLY) && mAffiliateId == null);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putInt(EXTRA_MODE, mMode);
        outState.putString("affId", mAffiliateId);
        outState.putString("affName", mAffiliateName);

        super.onSaveInstanceState(outState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Call the base class
        super.onCreateView(inflater, container, savedInstanceState);

        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_athlete_list, container, false);

        // Setup the refresh layout
        mRefreshLayout = view.findViewById(R.id.swipeToRefresh);
        mRefreshLayout.setOnRefreshListener(this);
        mSugarActivity.styleRefreshLayout(mRefreshLayout);

        // Set the adapter
        ListView listView = view.findViewById(android.R.id.list);
        // The adapter owns this list; updateList clears and refills it in place.
        mAdapter = new AthleteListAdapter(mSugarActivity, new ArrayList<Athlete>());
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener((parent, view1, position, id) -> {
            athleteClicked((Athlete) mAdapter.getItem(position));
        });

        fetchAthletes();

        return view;
    }

    @Override
    public String getTitle() {
        // In the directory modes the title is the affiliate name from the arguments, which may be
        // null.
        return mMode == MODE_SUGAR_TEAM ? getString(R.string.app_team) : mAffiliateName;
    }

    @Override
    public String getSubtitle() {
        return mMode == MODE_SUGAR_TEAM ? null : getString(R.string.athlete_roster);
    }

    @Override
    public void onRefresh() {
        fetchAthletes();
    }

    // region Private Methods

    private void fetchAthletes() {
        mRefreshLayout.setRefreshing(true);

        // Shared by both fetchers. Only a ParseException takes the error path; any other outcome
        // reads the list.
        Function2<List, Exception, Unit> callback = (list, e) -> {

            if (e instanceof ParseException) {
                handleParseError((ParseException) e);
            } else {
                ArrayList<Athlete> athletes = new ArrayList<>();

                for (Object element : list) {
                    // Elements that are not Athlete are skipped silently.
                    if (element instanceof Athlete) {
                        athletes.add((Athlete) element);
                    }
                }
                // String.compareTo is case-sensitive, so "Zane" sorts before "adams" because
                // capitals come before lowercase.
                Collections.sort(athletes, (lhs, rhs) -> lhs.getLastName().compareTo(rhs.getLastName()));

                theAthletes = athletes;
                mAdapter.updateList(theAthletes);
            }
            // The spinner is cleared after both success and error.
            mRefreshLayout.setRefreshing(false);
            return null;
        };

        if (mMode == MODE_SUGAR_TEAM) {
            DataProvider.getAthleteFetcher().fetchSugarTeam(callback);
        } else {
            // The boolean selects coaches only, and it is true only in MODE_COACHES_ONLY.
            DataProvider.getAthleteFetcher().fetchAthleteDirectory(mAffiliateId, mMode == MODE_COACHES_ONLY, callback);
        }
    }

    private void athleteClicked(Athlete athlete) {
        // Opens a feed of the tapped athlete's activity, keyed by object id and titled with the
        // full name.
        FeedFragment fragment = FeedFragment.newAthleteActivityFragmentInstance(athlete.getObjectId(), athlete.fullName());
        pushFragment(fragment);
    }

    // endregion

    // region Adapters

    private static class AthleteListAdapter extends BaseAdapter {

        // region Member Variables

        private LayoutInflater inflater;
        private ArrayList<Athlete> theItems;

        AthleteListAdapter(Context context, ArrayList<Athlete> list) {
            inflater = LayoutInflater.from(context);
            theItems = list;
        }

        // endregion

        // region BaseAdapter Methods

        @Override
        public int getCount() {
            return theItems.size();
        }

        @Override
        public Object getItem(int position) {
            return theItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0.
            return 0;
        }

        @Override
        public boolean isEmpty() {
            return theItems.size() == 0;
        }

        @Override
        public int getViewTypeCount() {
            return 1;
        }

        @Override
        public View getView(int position, View view, ViewGroup container) {

            // Get a handle on our item
            Athlete athlete = theItems.get(position);

            // Get saved instance of our view
            AthleteListItem itemView = null;

            // Only use saved instance if it is same class
            if (view != null && view.getClass() == AthleteListItem.class) {
                // A view of any other class is never reused, so a fresh row is inflated instead.
                itemView = (AthleteListItem) view;
            }

            // Set it up if it is null
            if (itemView == null) {

                // Inflated against the container for layout params but not attached to it, which
                // the adapter contract requires.
                itemView = (AthleteListItem) inflater.inflate(R.layout.listitem_athlete, container, false);

                // Setup the itemView
                itemView.init();
            }

            // Profile View
            itemView.getProfileView().setProfileInfo(athlete.fullName(), athlete.getProfileImageFile());

            itemView.getAthleteNameTextView().setText(athlete.fullName());
            // Recycled rows could hold old text, so the detail line is cleared on every bind.
            itemView.getDetailTextView().setText(null);

            return itemView;
        }

        // endregion

        // region Public Methods

        void updateList(List<Athlete> list) {
            // Replaces the contents of the list passed to the constructor rather than swapping the
            // reference, then tells the ListView to redraw.
            theItems.clear();
            theItems.addAll(list);
            notifyDataSetChanged();
        }

        // endregion
    }

    // endregion

}
