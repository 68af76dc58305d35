/*
 * Shows an athlete's personal records in one ListView whose adapter is swapped as the category
 * changes: library workout groups, endurance distances grouped by monostructural type, or barbell
 * lifts grouped by lift group. In normal mode a scrollable tab row offers seven categories; in
 * barbells-only mode the tabs are hidden and only the barbell adapter is used. onResume starts a
 * background Parse fetch whose callback fills the adapters and chains the next fetches, and pull
 * to refresh refetches only athlete-specific data. PR results sit in a map keyed by library
 * workout id that two adapters read when binding rows.
 */
package com.calsavan.sugarwod.ui.pr;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.calsavan.sugarwod.R;
import com.calsavan.sugarwod.SugarWODApp;
import com.calsavan.sugarwod.analytics.AnalyticsEvent;
import com.calsavan.sugarwod.analytics.SugarWODAnalytics;
import com.calsavan.sugarwod.dataaccess.DataProvider;
import com.calsavan.sugarwod.model.Affiliate;
import com.calsavan.sugarwod.model.Athlete;
import com.calsavan.sugarwod.model.BarbellLift;
import com.calsavan.sugarwod.model.BarbellLiftCatalog;
import com.calsavan.sugarwod.model.BarbellLiftPRs;
import com.calsavan.sugarwod.model.LibraryWorkout;
import com.calsavan.sugarwod.model.Monostructural;
import com.calsavan.sugarwod.model.WorkoutResult;
import com.calsavan.sugarwod.ui.SugarFragment;
import com.calsavan.sugarwod.ui.SugarTabFragment;
import com.calsavan.sugarwod.ui.shared.SugarListViewSectionHeader;
import com.calsavan.sugarwod.viewmodels.BarbellLiftsViewModel;
import com.google.android.material.tabs.TabLayout;
import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import junit.framework.Assert;

/**
 * Implements OnRefreshListener so the swipe layout set up in onCreateView can call onRefresh on
 * this fragment.
 */
public class AthletePRsFragment extends SugarTabFragment implements SwipeRefreshLayout.OnRefreshListener {

    public static final String TAG = "AthletePRsFragment";
    /**
     * Built once in onCreateView and kept when the view is recreated for the same instance; its
     * grouped lists are filled by fetchLibraryWorkouts.
     */
    private WorkoutPRsListAdapter mWorkoutAdapter;
    /**
     * Reads theWRsByLWId as well, so fetchWorkoutPRs notifies it together with the workout
     * adapter.
     */
    private EnduranceListAdapter mEnduranceAdapter;
    /**
     * Only created in barbells-only mode; in normal mode it stays null and no tab leads to
     * BARBELLS.
     */
    private BarbellLiftsListAdapter mBarbellAdapter;
    /**
     * PR results keyed by library workout object id; cleared and refilled on each successful
     * fetchWorkoutPRs, with a later result for the same id replacing an earlier one, and read when
     * the workout and endurance adapters bind rows.
     */
    private HashMap<String, WorkoutResult> theWRsByLWId;
    private String mAthleteId;
    private String mAthleteName;
    /**
     * When false, onCreateView hides the tabs and list and shows the privacy notice, and fetchData
     * fetches nothing.
     */
    private boolean mIsAthleteVisible;
    /**
     * True when the shown athlete id matches the current athlete; gates isEnabled and click
     * listeners in all three adapters.
     */
    private boolean mIsCurrentAthlete;
    /**
     * Types queried from HQ; MONOSTRUCTURAL sits at the same index here as in the full list, which
     * fetchLibraryWorkouts relies on.
     */
    private List<LibraryWorkout.WorkoutLibraryType> mLibraryWorkoutTypesHQ;
    /**
     * HQ types plus AFFILIATE; the order defines the index of each group in the workout adapter,
     * so reordering it changes which tab shows which group.
     */
    private List<LibraryWorkout.WorkoutLibraryType> mLibraryWorkoutTypesAll;

    private SwipeRefreshLayout mRefreshLayout;
    private ListView mListView;
    private View mPrivateNoticeTextView;
    /**
     * The category now shown; set by changeToPRType and saved under lwtype.
     */
    private PRType mSelectedPRType;
    protected TabLayout mTabLayout;

    /**
     * Argument key for a boolean that switches the fragment into a single barbell list with no
     * tabs.
     */
    public static final String EXTRA_IS_BARBELLS_ONLY = "EXTRA_IS_BARBELLS_ONLY";
    private boolean mIsBarbellsOnly;

    /**
     * Built when the fragment object is constructed, so a current athlete and a current affiliate
     * must already exist at that point, otherwise getObjectId is called on null.
     */
    private BarbellLiftsViewModel vm = new BarbellLiftsViewModel(
        SugarWODApp.getInstance().getCurrentAthlete().getObjectId(),
            SugarWODApp.getInstance().getCurrentAffiliate().getObjectId()
    );

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // On first creation the arguments bundle supplies athId, athName, athVisible and the
        // barbells flag; after recreation the saved state, written by onSaveInstanceState under
        // the same keys, is used instead.
        if (savedInstanceState == null)
            savedInstanceState = getArguments();

        mAthleteId = savedInstanceState.getString("athId");
        mAthleteName = savedInstanceState.getString("athName");
        mIsBarbellsOnly = savedInstanceState.getBoolean(EXTRA_IS_BARBELLS_ONLY, false);
        mIsAthleteVisible = savedInstanceState.getBoolean("athVisible");
        // A missing athlete id or name stops creation here with an assertion failure.
        Assert.assertNotNull(mAthleteId);
        Assert.assertNotNull(mAthleteName);
        Assert.assertNotNull(mIsAthleteVisible);

        SugarWODAnalytics.getInstance().trackEvent(AnalyticsEvent.VIEW_ATHLETE_PRS);
        // Decided once for the fragment's life, so whether rows are clickable never changes
        // afterwards.
        mIsCurrentAthlete = SugarWODApp.getInstance().isCurrentAthleteId(mAthleteId);
        // Default category; onCreateView may replace it with the saved lwtype.
        mSelectedPRType = PRType.GIRLS;

        mLibraryWorkoutTypesHQ = Arrays.asList(new LibraryWorkout.WorkoutLibraryType[] {
                LibraryWorkout.WorkoutLibraryType.GIRL,
                LibraryWorkout.WorkoutLibraryType.HERO,
                LibraryWorkout.WorkoutLibraryType.NOTABLE,
                LibraryWorkout.WorkoutLibraryType.GYMNASTICS,
                LibraryWorkout.WorkoutLibraryType.GAMES,
                LibraryWorkout.WorkoutLibraryType.MONOSTRUCTURAL });

        mLibraryWorkoutTypesAll = Arrays.asList(new LibraryWorkout.WorkoutLibraryType[] {
                LibraryWorkout.WorkoutLibraryType.GIRL,
                LibraryWorkout.WorkoutLibraryType.HERO,
                LibraryWorkout.WorkoutLibraryType.NOTABLE,
                LibraryWorkout.WorkoutLibraryType.GYMNASTICS,
                LibraryWorkout.WorkoutLibraryType.GAMES,
                LibraryWorkout.WorkoutLibraryType.MONOSTRUCTURAL,
                LibraryWorkout.WorkoutLibraryType.AFFILIATE });

        theWRsByLWId = new HashMap<>();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Keys must match the reads in onCreate, since onCreate prefers this bundle over the
        // arguments.
        outState.putString("athId",mAthleteId);
        outState.putString("athName",mAthleteName);
        outState.putBoolean("athVisible",mIsAthleteVisible);
        outState.putBoolean(EXTRA_IS_BARBELLS_ONLY, mIsBarbellsOnly);

        // lwtype is read back in onCreateView, not in onCreate.
        if (mSelectedPRType != null) {
            outState.putInt("lwtype",mSelectedPRType.toInteger());
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater,container,savedInstanceState);
        View rootView = inflater.inflate(R.layout.fragment_athlete_prs, container, false);

        mPrivateNoticeTextView = rootView.findViewById(R.id.viewVisibilityNotice);

        mTabLayout = (TabLayout) rootView.findViewById(R.id.tablayout);
        // The first color is for unselected tab text, the second for the selected tab.
        mTabLayout.setTabTextColors(
                getCacheResourceColor(R.color.black_disabled),
                getCacheResourceColor(R.color.sugar_primary)
        );

        // Barbells-only mode: no tabs and only the barbell adapter; the workout and endurance
        // adapters stay null, so code that touches them must stay on the non-barbell branch.
        if (mIsBarbellsOnly) {
            mTabLayout.setVisibility(View.GONE);

            // The null checks keep an existing adapter, and its loaded data, when the view is
            // recreated for the same fragment instance.
            if (mBarbellAdapter == null) {
                mBarbellAdapter = new BarbellLiftsListAdapter(this.getActivity());
            }
        } else {
            mTabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);

            // Adds one tab per type value 1 to 7, GIRLS through AFFILIATE; BARBELLS (0) gets no
            // tab. Each tab's tag holds the type value, so tab index equals value minus one, e.g.
            // HEROES (2) is tab 1.
            for (int i = PRType.GIRLS.toInteger(); i < PRType.COUNT.toInteger(); i++) {
                PRType type = PRType.fromInteger(i);
                mTabLayout.addTab(mTabLayout.newTab().setText(getPRTypeName(type)).setTag(type.toInteger()));
            }

            // The listener is set after the tabs are added, so the automatic selection of the
            // first added tab does not reach changeToPRType.
            mTabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                @Override
                public void onTabSelected(TabLayout.Tab tab) {

                    // Only real selection changes switch the list; reselecting the current tab
                    // does nothing.
                    changeToPRType(PRType.fromInteger((Integer) tab.getTag()));
                }

                @Override
                public void onTabUnselected(TabLayout.Tab tab) {
                }

                @Override
                public void onTabReselected(TabLayout.Tab tab) {
                }
            });

            if (mWorkoutAdapter == null) {
                mWorkoutAdapter = new WorkoutPRsListAdapter(this.getActivity());
            }
            if (mEnduranceAdapter == null) {
                mEnduranceAdapter = new EnduranceListAdapter(this.getActivity());
            }
        }

        // set up pull to refresh
        mRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipeToRefresh);
        mRefreshLayout.setOnRefreshListener(this);
        mSugarActivity.styleRefreshLayout(mRefreshLayout);

        mListView = (ListView) rootView.findViewById(android.R.id.list);
        // The initial adapter is the barbell one or the workout one; changeToPRType below may
        // replace it.
        if (mIsBarbellsOnly) {
            mListView.setAdapter(mBarbellAdapter);
        } else {
            mListView.setAdapter(mWorkoutAdapter);
        }

        // For a hidden athlete only the notice remains visible; the tab row and list are gone,
        // though their adapters are still set.
        if(mIsAthleteVisible) {
            mPrivateNoticeTextView.setVisibility(View.GONE);
        } else {
            mPrivateNoticeTextView.setVisibility(View.VISIBLE);
            mTabLayout.setVisibility(View.GONE);
            mListView.setVisibility(View.GONE);
        }


        // Restores the type saved under "lwtype"; otherwise keeps the type already selected, or
        // starts on GIRLS.
        if (savedInstanceState != null) {
            mSelectedPRType = PRType.fromInteger(savedInstanceState.getInt("lwtype", PRType.GIRLS.toInteger()));
        } else if (mSelectedPRType == null) {
            mSelectedPRType = PRType.GIRLS;
        }
        // Barbells-only mode skips this; its list is set to BARBELLS once the lift fetch
        // completes.
        if (!mIsBarbellsOnly) {
            // Tab index is the type value minus the GIRLS value, e.g. GAMES (5) selects tab 4; a
            // type without a tab, such as BARBELLS, gives index -1, for which getTabAt returns
            // null.
            TabLayout.Tab selectedTab = mTabLayout.getTabAt(mSelectedPRType.toInteger() - PRType.GIRLS.toInteger());
            if (selectedTab != null) {
                selectedTab.select();
            }
            // Called directly as well, because select() on a tab that is already selected reports
            // a reselect, which the listener ignores; it also makes the workout adapter switch to
            // the right, still empty, group before any data arrives.
            changeToPRType(mSelectedPRType);
        }

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Fetches only while the list is empty, so returning from a pushed fragment keeps the
        // loaded rows; pull to refresh handles later updates.
        if (mIsBarbellsOnly) {
            if (mBarbellAdapter.getCount() == 0) {
                fetchBarbellLifts();
            }
        } else {
            // The library fetch also chains the endurance and PR fetches in its callback.
            if (mWorkoutAdapter == null || mWorkoutAdapter.getCount() == 0) {
                fetchLibraryWorkouts();
            }
        }
    }

    @Override
    public String getTitle() {
        return mAthleteName;
    }

    @Override
    public String getSubtitle() {
        return getString(mIsBarbellsOnly ? R.string.marbell_lifts_1_rep_max : R.string.benchmarks);
    }

    @Override
    public void onRefresh() {
        fetchData();
    }

    /**
     * Refreshes only athlete-specific data: PRs plus endurance types in normal mode, barbell PRs
     * in barbells-only mode; the library workout list and the barbell lift catalog are not
     * refetched.
     */
    private void fetchData() {
        if (mIsAthleteVisible) {
            if (mIsBarbellsOnly) {
                fetchBarbellPRs();
            } else {
                fetchEndurance();
                fetchWorkoutPRs();
            }
        }
        // The spinner is stopped at once, before any background query returns, so it does not
        // follow the fetches.
        mRefreshLayout.setRefreshing(false);
    }

    /**
     * Builds one query for active HQ library workouts of the six HQ types, ORed with a query for
     * the current affiliate's AFFILIATE workouts when that affiliate is not HQ, then groups the
     * results and starts the endurance and PR fetches.
     */
    private void fetchLibraryWorkouts() {
        List<Integer> libraryTypeInts = new ArrayList<>();
        for (LibraryWorkout.WorkoutLibraryType lwtype : mLibraryWorkoutTypesHQ) {
            libraryTypeInts.add(lwtype.toInteger());
        }

        ParseQuery query = ParseQuery.getQuery(LibraryWorkout.class);
        query.whereEqualTo("affiliate", Affiliate.getHqWithoutData());
        query.whereContainedIn("type", libraryTypeInts);
        query.whereEqualTo("isActive", true);

        if (SugarWODApp.getInstance().getCurrentAffiliate() != null &&
                !SugarWODApp.getInstance().getCurrentAffiliate().getIsHQ()) {
            // non-HQ affiliates need both the HQ query above and another query for the affiliate's custom library workouts:
            ParseQuery affQuery = ParseQuery.getQuery(LibraryWorkout.class);
            affQuery.whereEqualTo("affiliate", SugarWODApp.getInstance().getCurrentAffiliate());
            affQuery.whereEqualTo("type", LibraryWorkout.WorkoutLibraryType.AFFILIATE.toInteger());
            affQuery.whereEqualTo("isActive", true);

            List<ParseQuery<LibraryWorkout>> orQueries = new ArrayList<>();
            orQueries.add(query);
            orQueries.add(affQuery);

            query = ParseQuery.or(orQueries);
        }

        // Ordering and selected keys apply to the combined query, and each group keeps this name
        // order after grouping. Results may come from the local cache while under six hours old,
        // and at most 1000 rows are returned.
        query.orderByAscending("name");
        query.selectKeys(Arrays.asList("name","workoutDescription","type","repCount","monostructural"));
        query.setCachePolicy(ParseQuery.CachePolicy.CACHE_ELSE_NETWORK);
        query.setMaxCacheAge(TimeUnit.HOURS.toMillis(6));
        query.setLimit(1000);
        query.findInBackground(new FindCallback<LibraryWorkout>() {
            @Override
            public void done(List<LibraryWorkout> results, ParseException e) {
                // On error nothing is grouped and the dependent fetches are not started.
                if (e != null) {
                    handleParseError(e);
                    return;
                }

                // Load an empty collection for each type we're expecting.
                // The index of each collection correlates with its index within the list of present types.
                ArrayList<ArrayList<LibraryWorkout>> theGroupedLWs = new ArrayList<>();
                for (int i = 0; i < mLibraryWorkoutTypesAll.size(); i ++) {
                    theGroupedLWs.add(new ArrayList<LibraryWorkout>());
                }
                // Every result's type is one of the queried types, all of which appear in the full
                // list, so indexOf finds a group; an unknown type would give -1 and get would
                // throw.
                for (int j = 0; j < results.size(); j++) {
                    LibraryWorkout lw = results.get(j);
                    int idx = mLibraryWorkoutTypesAll.indexOf(lw.getType());
                    theGroupedLWs.get(idx).add(lw);
                }
                // The adapter takes the grouped lists by reference; the visible rows change only
                // when changeToPRType below copies the selected group.
                mWorkoutAdapter.updateLibraryWorkouts(theGroupedLWs);

                // MONOSTRUCTURAL is index 5 in both the HQ and the full list, so the HQ index
                // picks the right group from theGroupedLWs. The same list object goes to the
                // endurance adapter, which sorts it in place.
                int idxMono = mLibraryWorkoutTypesHQ.indexOf(LibraryWorkout.WorkoutLibraryType.MONOSTRUCTURAL);
                ArrayList<LibraryWorkout> monoLWs = theGroupedLWs.get(idxMono);
                mEnduranceAdapter.updateMonoLWs(monoLWs);


                // Re-applies the current category so the newly grouped data appears, falling back
                // to GIRLS.
                PRType selectedPRType = (mSelectedPRType != null) ? mSelectedPRType : PRType.GIRLS;
                changeToPRType(selectedPRType);

                // Started only after grouping, so the endurance adapter already has its workouts
                // when types and PRs arrive.
                fetchEndurance();
                fetchWorkoutPRs();
            }
        });
    }

    /**
     * Loads up to 100 monostructural types by name, a cached answer under six hours old allowed;
     * they become the endurance section headers in that order.
     */
    private void fetchEndurance() {
        ParseQuery mQuery = ParseQuery.getQuery(Monostructural.class);
        mQuery.orderByAscending("name");
        mQuery.selectKeys(Arrays.asList("name","distances"));
        mQuery.setCachePolicy(ParseQuery.CachePolicy.CACHE_ELSE_NETWORK);
        mQuery.setMaxCacheAge(TimeUnit.HOURS.toMillis(6));
        mQuery.setLimit(100);
        mQuery.findInBackground(new FindCallback<Monostructural>() {
            @Override
            public void done(List<Monostructural> results, ParseException e) {
                if (e != null) {
                    handleParseError(e);
                    return;
                }

                // Works in either arrival order with updateMonoLWs, since both recompute the row
                // layout.
                mEnduranceAdapter.updateEnduranceTypes(results);
            }
        });
    }

    /**
     * Loads the shown athlete's current PR results for all seven library types and indexes them by
     * library workout id.
     */
    private void fetchWorkoutPRs() {
        // A pointer built from the id is enough for the equality constraint; no athlete data is
        // fetched.
        Athlete theAthlete = Athlete.createWithoutData(Athlete.class, mAthleteId);

        // includes all types of library workouts
        List<Integer> libraryTypeInts = new ArrayList<>();
        for (LibraryWorkout.WorkoutLibraryType lwtype : mLibraryWorkoutTypesAll) {
            libraryTypeInts.add(lwtype.toInteger());
        }

        ParseQuery query = ParseQuery.getQuery(WorkoutResult.class);
        query.whereEqualTo("athlete", theAthlete);
        query.whereContainedIn("libraryType", libraryTypeInts);
        query.whereEqualTo("isCurrentPR", true);
        query.selectKeys(Arrays.asList("libraryWorkout","libraryType","resultType","bestResultDisplayString","bestResultLbs","bestResultKgs"));
        // Always asks the network, so refreshed PRs are not replaced by a cached answer.
        query.setCachePolicy(ParseQuery.CachePolicy.NETWORK_ONLY);
        query.setMaxCacheAge(TimeUnit.HOURS.toMillis(6));
        query.setLimit(1000);

        query.findInBackground(new FindCallback<WorkoutResult>() {
            @Override
            public void done(List<WorkoutResult> results, ParseException e) {
                if (e != null) {
                    handleParseError(e);
                    return;
                }

                // Cleared only on success, so a failed refresh keeps the previous PRs on screen.
                theWRsByLWId.clear();

                for (int i = 0; i < results.size(); i++) {
                    WorkoutResult result = results.get(i);
                    // Each result must carry its library workout pointer; a second result for the
                    // same workout overwrites the first.
                    theWRsByLWId.put(result.getLibraryWorkout().getObjectId(),result);
                }
                // Both adapters render from theWRsByLWId, so both must redraw.
                mWorkoutAdapter.notifyDataSetChanged();
                mEnduranceAdapter.notifyDataSetChanged();

            }
        });
    }

    /**
     * Fetches the current athlete's barbell lift catalog, then the gym's lifts for the current
     * athlete and affiliate, merges the second into the first, shows it as the BARBELLS list and
     * then loads the PRs. The steps are nested so each runs only after the previous one succeeds;
     * either error stops the chain.
     */
    private void fetchBarbellLifts() {
        DataProvider
                .getBarbellLiftsFetcher()
                .fetchBarbellLiftsAsync(
                        SugarWODApp.getInstance().getCurrentAthlete().getObjectId(),
                        (first, e) -> {
                                    // The error arrives untyped and is cast to ParseException for
                                    // the shared handler.
                                    if (e != null) {
                                        handleParseError((ParseException)e);
                                        // The callbacks must return a value, hence the null
                                        // returns.
                                        return null;
                                    }

                                    DataProvider
                                        .getBarbellLiftsFetcher()
                                        .fetchGymBarbellLiftsAsync(
                                                SugarWODApp.getInstance().getCurrentAthlete().getObjectId(),
                                                SugarWODApp.getInstance().getCurrentAffiliate().getObjectId(),
                                                (sec, e2) -> {
                                                    if (e2 != null) {
                                                        handleParseError((ParseException)e2);
                                                        return null;
                                                    }

                                                    // first receives the gym lifts, and the merged
                                                    // catalog is what the adapter shows.
                                                    first.merge(sec);
                                                    mBarbellAdapter.updateBarbellLifts(first);
                                                    // Sets the list's adapter to the barbell one and
                                                    // records BARBELLS as selected.
                                                    changeToPRType(PRType.BARBELLS);

                                                    // PRs are fetched after the catalog is in place so
                                                    // their lift ids can be matched to rows on the next
                                                    // draw.
                                                    fetchBarbellPRs();
                                                    return null;
                                        }
                        );
                    return null;
        });
    }

    /**
     * Loads all of the shown athlete's barbell PR records, oldest first, up to 1000, always from
     * the network.
     */
    private void fetchBarbellPRs() {
        Athlete theAthlete = Athlete.createWithoutData(Athlete.class, mAthleteId);

        ParseQuery query = ParseQuery.getQuery(BarbellLiftPRs.class);
        query.whereEqualTo("athlete", theAthlete);
        query.selectKeys(Arrays.asList("barbellLift", "rep1PR", "rep2PR", "rep3PR", "rep5PR"));
        // Ascending creation order matters: the adapter keeps the first record per lift, so the
        // earliest-created record for each lift wins.
        query.orderByAscending("createdAt");
        query.setCachePolicy(ParseQuery.CachePolicy.NETWORK_ONLY);
        query.setLimit(1000);
        // The callback is typed for ParseObject, so the list is cast to BarbellLiftPRs through a
        // wildcard list.
        query.findInBackground((FindCallback<ParseObject>) (results, e) -> {
            if (e != null) {
                handleParseError(e);
                return;
            }

            mBarbellAdapter.updateBarbellLiftPRs((List<BarbellLiftPRs>) (List<?>)results);
        });
    }

    /**
     * Maps a type to its tab label; UNDEFINED and COUNT have no case and get the undefined string.
     */
    private String getPRTypeName(PRType type) {
        int resource = R.string.undefined_uppercase;
        switch (type) {
            case GIRLS:
                resource = R.string.girls;
                break;
            case HEROES:
                resource = R.string.heroes;
                break;
            case NOTABLES:
                resource = R.string.notables;
                break;
            case GYMNASTICS:
                resource = R.string.gymnastics;
                break;
            case GAMES:
                resource = R.string.games;
                break;
            case ENDURANCE:
                resource = R.string.endurance;
                break;
            case AFFILIATE:
                resource = R.string.custom;
                break;
            case BARBELLS:
                resource = R.string.libraryworkout_type_barbell;
                break;
        }
        return this.getResources().getString(resource);
    }

    /**
     * Stores the type first so later saves and fetch callbacks use it, then changes the list:
     * ENDURANCE and BARBELLS swap in their own adapters, the others select a group in the workout
     * adapter, and UNDEFINED or COUNT leave the list as it is.
     */
    private void changeToPRType(PRType type) {
        mSelectedPRType = type;
        switch (type) {
            case BARBELLS:
                barbellSelected();
                break;
            case GIRLS:
                libraryTypeSelected(LibraryWorkout.WorkoutLibraryType.GIRL);
                break;
            case HEROES:
                libraryTypeSelected(LibraryWorkout.WorkoutLibraryType.HERO);
                break;
            case NOTABLES:
                libraryTypeSelected(LibraryWorkout.WorkoutLibraryType.NOTABLE);
                break;
            case GYMNASTICS:
                libraryTypeSelected(LibraryWorkout.WorkoutLibraryType.GYMNASTICS);
                break;
            case GAMES:
                libraryTypeSelected(LibraryWorkout.WorkoutLibraryType.GAMES);
                break;
            case ENDURANCE:
                enduranceSelected();
                break;
            case AFFILIATE:
                libraryTypeSelected(LibraryWorkout.WorkoutLibraryType.AFFILIATE);
                break;
        }
    }

    /**
     * The group index is the type's position in the full list, e.g. HERO is 1. The workout adapter
     * is set again because an endurance or barbell adapter may be showing, and the list moves back
     * to its first row.
     */
    private void libraryTypeSelected(LibraryWorkout.WorkoutLibraryType type) {
        int index = mLibraryWorkoutTypesAll.indexOf(type);
        mWorkoutAdapter.switchToGroupedIndex(index);
        mListView.setAdapter(mWorkoutAdapter);
        mListView.setSelectionAfterHeaderView();
    }

    private void barbellSelected() {
        mListView.setAdapter(mBarbellAdapter);
    }

    private void enduranceSelected() {
        mListView.setAdapter(mEnduranceAdapter);
    }

    /**
     * Opens the library workout screen with its id, name, description and type; a MONOSTRUCTURAL
     * workout must have its monostructural pointer, whose id is passed as monoId.
     */
    private void libraryWorkoutClicked(LibraryWorkout lw) {
        Bundle args = new Bundle();
        SugarFragment frag = new LibraryWorkoutFragment();
        args.putString("lwId", lw.getObjectId());
        args.putString("workoutTitle", lw.getName());
        args.putString("description", lw.getWorkoutDescription());
        args.putInt("lwtype", lw.getType().toInteger());
        if (lw.getType() == LibraryWorkout.WorkoutLibraryType.MONOSTRUCTURAL) {
            args.putString("monoId",lw.getMonostructural().getObjectId());
        }
        frag.setArguments(args);
        this.pushFragment(frag);
    }

    /**
     * Opens the lift screen with the lift id, name and its affiliate's id, so the lift must have
     * an affiliate pointer; the shared workout-result request code tags the call.
     */
    private void barbellLiftClicked(BarbellLift bbl) {
        Intent intent = new Intent(this.getActivity(), BarbellLiftActivity.class);
        intent.putExtra("bblId", bbl.getObjectId());
        intent.putExtra("affId", bbl.getAffiliate().getObjectId());
        intent.putExtra("title", bbl.getName());
        this.startActivityForResult(intent,SugarWODApp.REQUEST_CODE_WORKOUT_RESULT);
    }

    /**
     * Shows one library type group at a time: mLWsGroupedByType holds every group, indexed like
     * mLibraryWorkoutTypesAll, and theLWs holds a copy of the group being shown.
     */
    private class WorkoutPRsListAdapter extends BaseAdapter {

        public static final String tag = "WorkoutPRsListAdapter";
        private Context context;
        private LayoutInflater inflater;
        private ArrayList<LibraryWorkout> theLWs;
        private ArrayList<ArrayList<LibraryWorkout>> mLWsGroupedByType;

        private WorkoutPRsListAdapter(Context context) {
            this.context = context;
            inflater = LayoutInflater.from(this.context);
            theLWs = new ArrayList<>();
            mLWsGroupedByType = new ArrayList<>();
            // Pre-filled with empty groups so switchToGroupedIndex works before the fetch
            // completes, which happens when onCreateView selects the first category.
            for (int i = 0; i < mLibraryWorkoutTypesAll.size(); i ++) {
                mLWsGroupedByType.add(new ArrayList<LibraryWorkout>());
            }
        }

        private void updateLibraryWorkouts(ArrayList<ArrayList<LibraryWorkout>> results) {
            // Replaces the groups without notifying; callers must follow with switchToGroupedIndex
            // to show the new data.
            mLWsGroupedByType = results;
        }

        private void switchToGroupedIndex(Integer idx) {
            // Copies the group so the shown list does not change when mLWsGroupedByType is later
            // replaced.
            theLWs.clear();
            theLWs.addAll(mLWsGroupedByType.get(idx));
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return theLWs.size();
        }

        @Override
        public Object getItem(int position) {
            return theLWs.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Ids are not used; every row reports 0.
            return 0;
        }

        @Override
        public boolean isEmpty() {
            return theLWs.size() == 0;
        }

        @Override
        public boolean isEnabled(int position) {
            // Only the current athlete's rows can be tapped.
            return mIsCurrentAthlete;
        }

        @Override
        public int getViewTypeCount() {
            return 1;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final LibraryWorkout curLW = (LibraryWorkout) getItem(position);
            // Null when the athlete has no current PR for this workout.
            WorkoutResult curWR = theWRsByLWId.get(curLW.getObjectId());

            PRListItem listItem = null;
            // Recycles a row only when it is exactly a PRListItem; otherwise a fresh one is
            // inflated and initialised.
            if (convertView != null && convertView.getClass() == PRListItem.class) {
                listItem = (PRListItem)convertView;
            }
            if (listItem == null) {
                listItem = (PRListItem)inflater.inflate(R.layout.listitem_workout_pr,null);
                listItem.init();
            }

            // A listener is attached on every bind so a recycled row opens the workout it now
            // shows; for other athletes none is set.
            if(mIsCurrentAthlete) {
                listItem.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        libraryWorkoutClicked(curLW);
                    }
                });
            }

            listItem.setTitleText(curLW.getName());
            if (curWR != null) {
                listItem.setDetailText(curWR.getBestResultDisplayString(SugarWODApp.getInstance().getMeasurementSystem()));
            } else {
                // Having no PR clears any text left from a recycled row.
                listItem.setDetailText(null);
            }

            return listItem;
        }
    }

    /**
     * Lays the catalog's lift groups out as one flat list in which each group's header row is
     * followed by its lifts. For groups of 2 and 3 lifts, headers sit at 0 and 3 and getCount is
     * 7.
     */
    private class BarbellLiftsListAdapter extends BaseAdapter {

        public static final String TAG = "BarbellLiftsListAdapter";
        private BarbellLiftCatalog mBblCatalog;
        private LayoutInflater mInflater;
        private static final int ROWTYPE_SECTIONHEADER = 1;
        private static final int ROWTYPE_ITEM = 0;
        /**
         * Barbell PR records keyed by lift id, one record per lift.
         */
        private HashMap<String, BarbellLiftPRs> mBBLPRsByBBLId;
        private HashMap<Integer, Integer> mSectionHeaderPositions; //key = section , value = position
        /**
         * Headers plus lifts, recomputed in updateBarbellLifts.
         */
        private int mTotalRowCount;

        public BarbellLiftsListAdapter(Context context) {
            mInflater = LayoutInflater.from(context);
            mBblCatalog = BarbellLiftCatalog.empty();
            mBBLPRsByBBLId = new HashMap<>();
            mTotalRowCount = 0;
            mSectionHeaderPositions = new HashMap<>();
            // With the empty catalog there are no sections, so the map stays empty.
            updateSectionHeaderPositions();
        }

        /**
         * Recounts rows and header positions for the new catalog, e.g. sections of 4 and 1 lifts
         * give 1+4+1+1 = 7 rows.
         */
        public void updateBarbellLifts(BarbellLiftCatalog catalog) {
            mBblCatalog = catalog;
            mTotalRowCount = 0;

            //reset mTotalRowCount and mSectionHeaderPositions
            for (int i = 0; i < this.getSectionCount(); i++) {
                mTotalRowCount++;        //for the section header
                mTotalRowCount += this.getRowCount(i);
            }
            updateSectionHeaderPositions();

            notifyDataSetChanged();
        }

        public void updateBarbellLiftPRs(List<BarbellLiftPRs> bblPRs) {
            mBBLPRsByBBLId.clear();

            // keep only the first record for each barbell lift
            for (int i = 0; i < bblPRs.size(); i++) {
                BarbellLiftPRs bblPR = bblPRs.get(i);
                BarbellLiftPRs p = mBBLPRsByBBLId.get(bblPR.getBarbellLift().getObjectId());
                if (p == null) {
                    mBBLPRsByBBLId.put(bblPR.getBarbellLift().getObjectId(), bblPR);
                }
            }

            notifyDataSetChanged();
        }

        /**
         * Each header position is the previous header position plus that section's lift count plus
         * one; keys are section indexes.
         */
        private void updateSectionHeaderPositions() {
            int sectionHeaderPosition = 0;
            for (int k = 0; k < mBblCatalog.getLiftsGroups().size(); k++) {
                mSectionHeaderPositions.put(k, sectionHeaderPosition);            //position for section header
                sectionHeaderPosition += getRowCount(k) + 1;
            }
        }

        @Override
        public int getCount() {
            return mTotalRowCount;
        }

        @Override
        public Object getItem(int position) {
            // Rows are resolved through sectionForPosition and rowInSection instead of getItem.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            if (isSectionHeader(position)) {
                return ROWTYPE_SECTIONHEADER;
            } else {
                return ROWTYPE_ITEM;
            }
        }

        @Override
        public boolean isEmpty() {
            return false;
        }

        @Override
        public boolean isEnabled(int position) {
            return mIsCurrentAthlete;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View rowView = null;
            // Header rows and lift rows use different view classes, matching the two view types
            // reported above.
            if (isSectionHeader(position)) {
                if (isSectionHeader(position)) {
                    rowView = getSectionHeaderListItemView(position, convertView, parent);
                }
            } else {
                rowView = getBarbellPRListItemView(position, convertView, parent);
            }
            return rowView;
        }


        public View getBarbellPRListItemView(int position, View convertView, ViewGroup parent) {

            // e.g. with headers at 0 and 3, position 5 is section 1, row 1.
            Integer s = sectionForPosition(position);
            Integer i = rowInSection(position);
            // The group entries wrap the lifts; the Parse lift gives the id for the PR lookup and
            // the click.
            BarbellLift bbl = mBblCatalog.getLiftsGroups().get(s).getBarbellLifts().get(i).getParseBarbellLift();

            BarbellLiftPRs curBblPR = mBBLPRsByBBLId.get(bbl.getObjectId());

            PRListItem listItem = null;
            if (convertView != null && convertView.getClass() == PRListItem.class) {
                listItem = (PRListItem)convertView;
            }
            if (listItem == null) {
                listItem = (PRListItem)mInflater.inflate(R.layout.listitem_workout_pr,null);
                listItem.init();
            }

            // Bound per row so the listener opens the lift this row now shows.
            if (mIsCurrentAthlete) {
                listItem.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        barbellLiftClicked(bbl);
                    }
                });
            }

            listItem.setTitleText(bbl.getName());
            // The detail is the one-rep-max text of the lift's PR record, or cleared when there is
            // none.
            listItem.setDetailText(curBblPR != null ? curBblPR.oneRepMaxString(getActivity()) : null);

            return listItem;
        }

        public View getSectionHeaderListItemView(int position, View convertView, ViewGroup parent) {

            Integer section = sectionForPosition(position);
            SugarListViewSectionHeader sectionHeader = null;
            if (convertView != null && convertView.getClass() == SugarListViewSectionHeader.class) {
                sectionHeader = (SugarListViewSectionHeader)convertView;
            }
            if (sectionHeader == null) {   //inflate header layout
                // Headers inflate against the parent for layout params without being attached; the
                // list attaches them.
                sectionHeader = (SugarListViewSectionHeader)mInflater.inflate(R.layout.listitem_sectionheader, parent, false);
                sectionHeader.init();
            }

            sectionHeader.setTitle(getSectionTitle(section));
            return sectionHeader;
        }

        private boolean isSectionHeader(int position) {
            // A position is a header when it equals any stored header position; this scans all
            // sections.
            return mSectionHeaderPositions.containsValue(position);
        }

        private Integer sectionForPosition(int position) {
            // Scans sections from the last down and returns the first whose header is at or before
            // the position, e.g. headers 0 and 3 put position 2 in section 0 and position 3 in
            // section 1; -1 only when there are no sections.
            for (int section = getSectionCount() - 1; section >= 0; section--) {
                int headerPosition = mSectionHeaderPositions.get(section);
                if (headerPosition <= position) {
                    return section;
                }
            }

            return -1;
        }

        private Integer rowInSection(int position) {
            int section = sectionForPosition(position);
            int headerPosition = mSectionHeaderPositions.get(section);
            // Subtracts the header itself, so the row right after a header is row 0.
            return position - headerPosition - 1;
        }

        private int getSectionCount() {
            return mBblCatalog.getLiftsGroups().size();
        }

        private String getSectionTitle(int section) {
            return mBblCatalog.getLiftsGroups().get(section).getGroupName();
        }

        private int getRowCount(int section) {
            return mBblCatalog.getLiftsGroups().get(section).getBarbellLifts().size();
        }
    }

    /**
     * Sections are monostructural types in the order fetched, and rows are that type's library
     * workouts sorted by rep count. Types and workouts come from separate fetches, so each setter
     * recomputes the layout.
     */
    private class EnduranceListAdapter extends BaseAdapter {

        public static final String TAG = "EnduranceListAdapter";
        private Context mContext;
        private LayoutInflater mInflater;
        private ArrayList<Monostructural> mMonostructuralTypes;
        private HashMap<String,ArrayList<LibraryWorkout>> mMonoLWsIndexedByMonoId;
        private static final int ROWTYPE_SECTIONHEADER = 1;
        private static final int ROWTYPE_ITEM = 0;
        private HashMap<Integer, Integer> mSectionHeaderPositions; //key = section , value = position
        private ArrayList<String> mSectionHeaders;
        private int mTotalRowCount;

        public EnduranceListAdapter(Context c) {
            mContext = c;
            mInflater = LayoutInflater.from(c);
            mTotalRowCount = 0;
            mSectionHeaders = new ArrayList<>();
            mSectionHeaderPositions = new HashMap<>();
            mMonostructuralTypes = new ArrayList<>();
            mMonoLWsIndexedByMonoId = new HashMap<>();
            updateSectionHeaderPositions();
        }

        public void updateEnduranceTypes(List<Monostructural> monos) {
            // The list passed in must be an ArrayList for this cast; its order sets the section
            // order and the header titles.
            mMonostructuralTypes = (ArrayList<Monostructural>)monos;

            mSectionHeaders.clear();
            for (Monostructural mono : mMonostructuralTypes) {
                mSectionHeaders.add(mono.getName());
            }
            calculateTotalRowCount();
            notifyDataSetChanged();
        }

        public void updateMonoLWs(List<LibraryWorkout> monoLWs) {
            // Sorts the list in place by rep count, ascending; it is the same list the workout
            // adapter holds for MONOSTRUCTURAL.
            Collections.sort(monoLWs, new Comparator<LibraryWorkout>() {
                @Override
                public int compare(LibraryWorkout o1, LibraryWorkout o2) {
                    return o1.getRepCount().compareTo(o2.getRepCount());
                }
            });

            mMonoLWsIndexedByMonoId.clear();
            for (LibraryWorkout lw : monoLWs) {
                // Groups by the monostructural pointer's id, which every workout here must have;
                // the sorted order is kept within each group.
                ArrayList<LibraryWorkout> lwForMono = mMonoLWsIndexedByMonoId.get(lw.getMonostructural().getObjectId());
                if (lwForMono == null) {
                    lwForMono = new ArrayList<LibraryWorkout>();
                    mMonoLWsIndexedByMonoId.put(lw.getMonostructural().getObjectId(), lwForMono);
                }

                lwForMono.add(lw);
            }
            calculateTotalRowCount();
            notifyDataSetChanged();
        }

        /**
         * One header plus the rows of each section, e.g. two types with 3 and 0 workouts give
         * 1+3+1 = 5 rows, with headers at 0 and 4.
         */
        private void calculateTotalRowCount() {
            mTotalRowCount = 0;
            for (int i = 0; i < this.getSectionCount(); i++) {
                mTotalRowCount++;        //for the section header
                mTotalRowCount += this.getRowCount(i);
            }
            updateSectionHeaderPositions();
        }

        private void updateSectionHeaderPositions() {
            int sectionHeaderPosition = 0;
            for (int k = 0; k < this.getSectionCount(); k++) {
                mSectionHeaderPositions.put(k, sectionHeaderPosition);            //position for section header
                sectionHeaderPosition += getRowCount(k) + 1;
            }
        }

        @Override
        public int getCount() {
            return mTotalRowCount;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            if (isSectionHeader(position)) {
                return ROWTYPE_SECTIONHEADER;
            } else {
                return ROWTYPE_ITEM;
            }
        }

        @Override
        public boolean isEmpty() {
            return false;
        }

        @Override
        public boolean isEnabled(int position) {
            return mIsCurrentAthlete;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            View rowView = null;
            if (isSectionHeader(position)) {
                if (isSectionHeader(position)) {
                    rowView = getSectionHeaderListItemView(position, convertView, parent);
                }
            } else {
                rowView = getListItemView(position, convertView, parent);
            }

            return rowView;
        }



        public View getListItemView(int position, View convertView, ViewGroup parent) {


            // The section indexes mMonostructuralTypes and the row indexes that type's sorted
            // workouts; a non-header position always lies in a section with at least one workout.
            Integer s = sectionForPosition(position);
            Integer i = rowInSection(position);

            Monostructural mono = mMonostructuralTypes.get(s);
            ArrayList<LibraryWorkout> monoLWs = mMonoLWsIndexedByMonoId.get(mono.getObjectId());
            final LibraryWorkout curLW = monoLWs.get(i);
            WorkoutResult curWR = theWRsByLWId.get(curLW.getObjectId());

            PRListItem listItem = null;
            if (convertView != null && convertView.getClass() == PRListItem.class) {
                listItem = (PRListItem)convertView;
            }
            if (listItem == null) {
                listItem = (PRListItem)mInflater.inflate(R.layout.listitem_workout_pr,null);
                listItem.init();
            }

            if (mIsCurrentAthlete) {
                listItem.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        libraryWorkoutClicked(curLW);
                    }
                });
            }

            listItem.setTitleText(curLW.getName());
            // Shows -- when no PR exists, where the workout list shows nothing.
            listItem.setDetailText(curWR != null ? curWR.getBestResultDisplayString(SugarWODApp.getInstance().getMeasurementSystem()) : "--");

            return listItem;
        }


        public View getSectionHeaderListItemView(int position, View convertView, ViewGroup parent) {

            Integer section = sectionForPosition(position);
            SugarListViewSectionHeader sectionHeader = null;
            if (convertView != null && convertView.getClass() == SugarListViewSectionHeader.class) {
                sectionHeader = (SugarListViewSectionHeader)convertView;
            }
            if (sectionHeader == null) {   //inflate header layout
                sectionHeader = (SugarListViewSectionHeader)mInflater.inflate(R.layout.listitem_sectionheader, parent, false);
                sectionHeader.init();
            }

            sectionHeader.setTitle(getSectionTitle(section));
            return sectionHeader;
        }

        private boolean isSectionHeader(int position) {
            return mSectionHeaderPositions.containsValue(position);
        }

        private Integer sectionForPosition(int position) {
            for (int section = getSectionCount() - 1; section >= 0; section--) {
                int headerPosition = mSectionHeaderPositions.get(section);
                if (headerPosition <= position) {
                    return section;
                }
            }

            return -1;
        }

        private Integer rowInSection(int position) {
            int section = sectionForPosition(position);
            int headerPosition = mSectionHeaderPositions.get(section);
            return position - headerPosition - 1;
        }

        private int getSectionCount() {
            // The section count follows the header titles set from the fetched types, so it is
            // zero until updateEnduranceTypes runs.
            return mSectionHeaders.size();
        }

        private String getSectionTitle(int section) {
            return mSectionHeaders.get(section);
        }

        private int getRowCount(int section) {
            Monostructural mono = mMonostructuralTypes.get(section);
            ArrayList<LibraryWorkout> monoLWs = mMonoLWsIndexedByMonoId.get(mono.getObjectId());
            // A type with no workouts still gets its header, with zero rows.
            return monoLWs == null ? 0 : monoLWs.size();
        }

    }


    /**
     * Category values used for tabs and saved state; each value is one less than its ordinal
     * because UNDEFINED is declared first.
     */
    public enum PRType {
        UNDEFINED(-1),
        BARBELLS(0),
        GIRLS(1),
        HEROES(2),
        NOTABLES(3),
        GYMNASTICS(4),
        GAMES(5),
        ENDURANCE(6),
        AFFILIATE(7),
        COUNT(8);

        private int val;

        PRType(int val) {
            this.val = val;
        }

        public boolean isUndefined() { return val == -1; }

        /**
         * Adds one to skip UNDEFINED in values(), e.g. 2 gives values()[3], HEROES; the input must
         * lie between -1 and 8.
         */
        public static PRType fromInteger(Integer val) {
            if (val == -1) {
                return UNDEFINED;
            } else {
                return PRType.values()[val + 1];
            }
        }

        public Integer toInteger() {
            return val;
        }

        /**
         * Returns BARBELLS through AFFILIATE, the eight values 0 to 7, leaving out UNDEFINED and
         * COUNT.
         */
        public static List<PRType> all() {
            List<PRType> types = new ArrayList<>();
            for (int i = 0; i < PRType.COUNT.toInteger(); i++) {
                types.add(PRType.fromInteger(i));
            }
            return types;
        }
    }
}
