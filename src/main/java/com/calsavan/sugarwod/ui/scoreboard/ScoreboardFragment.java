/*
 * Shows the scoreboard for one scheduled workout. At the top is a header with totals and two
 * stacked percentage bars, and below it is a list of results in sections by gender and Rx/scaled.
 * On start it reads the workout's result type and sort direction from Parse if they were not
 * passed in, then queries the results and copies athlete details onto each one. updateResultsList
 * then filters, sorts and groups them into six lists for the inner adapter. The six lists, the Rx
 * and gender counters and the section titles are shared fields whose order depends on the current
 * athlete's gender and must agree. Filter and sort choices come from shared preferences, can be
 * changed in a menu dialog, and are saved when confirmed.
 */
package com.calsavan.sugarwod.ui.scoreboard;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.calsavan.sugarwod.R;
import com.calsavan.sugarwod.SugarWODApp;
import com.calsavan.sugarwod.Util;
import com.calsavan.sugarwod.model.Athlete;
import com.calsavan.sugarwod.model.ScheduledWorkout;
import com.calsavan.sugarwod.model.WorkoutResult;
import com.calsavan.sugarwod.ui.SugarFragment;
import com.calsavan.sugarwod.ui.shared.SugarListViewSectionHeader;
import com.calsavan.sugarwod.ui.shared.SugarLoadingProgressBar;
import com.calsavan.sugarwod.ui.shared.dialog.SugarDialogBuilder;
import com.calsavan.sugarwod.ui.workout.ScoreboardResultListItem;
import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.mikepenz.fontawesome_typeface_library.FontAwesome;
import com.parse.FindCallback;
import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseQuery;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.TimeUnit;

import junit.framework.Assert;

/**
 * Listens for pull-to-refresh itself, so a swipe goes through onRefresh and reloads the results
 * with the same query as onStart.
 */
public class ScoreboardFragment extends SugarFragment implements SwipeRefreshLayout.OnRefreshListener {
    public static final String TAG = "ScoreboardFragment";

    /**
     * Object id of the scheduled workout. It is required, because onCreate asserts it is present,
     * and every query here is keyed on it.
     */
    private String              mScheduledWorkoutId;
    private String              mScheduledWorkoutTitle;
    /**
     * UNDEFINED means the direction is still unknown, which makes onStart read the scheduled
     * workout before querying its results.
     */
    private ScheduledWorkout.ScoreboardSortDirection mScheduledWorkoutSortDirection;
    /**
     * Passed to WorkoutResult.queryResults. UNDEFINED means it is unknown, which leads to the same
     * extra fetch as the sort direction.
     */
    private WorkoutResult.WorkoutResultType mScheduledWorkoutResultType;

    private ListView            mListView;
    private SwipeRefreshLayout  mRefreshLayout;
    private SugarLoadingProgressBar mContentLoadingProgressBar;
    private View                mResultsEmptyView;
    private View                mHeaderView;
    private TextView            mResultsCountTextView;
    private TextView            mFistbumpsCountTextView;
    private TextView            mCommentsCountTextView;
    private BarChart            mGenderBarChart;
    private BarChart            mRxScaledBarChart;

    /**
     * The unfiltered results from the last query callback. It stays null until the first callback,
     * and updateFilterAndSort checks for that.
     */
    private List<WorkoutResult> theWRs;
    /**
     * Always six lists once onCreateView has run: Rx then scaled for each of three gender groups,
     * in the order of mSectionTitles.
     */
    private ArrayList<ArrayList<WorkoutResult>>  theWRsGrouped;
    /**
     * The Rx, male and female counters count the filtered list only and are reset at the start of
     * each updateResultsList run. The chart methods read them afterwards.
     */
    private Integer             mRxCount = 0;
    private Integer             mMaleCount = 0;
    private Integer             mFemaleCount = 0;
    /**
     * Section titles in the same gender order that updateResultsList uses to append groups, so
     * that titleOfSection(i) names theWRsGrouped.get(i).
     */
    private ArrayList<String>	mSectionTitles;

    /**
     * Starts as UNDEFINED, so the first transitionDataStatus call always applies its visibility
     * changes.
     */
    private SugarWODApp.DataFetchStatus mDataFetchStatus = SugarWODApp.DataFetchStatus.UNDEFINED;

    private GroupedWorkoutResultListAdapter mAdapter;

    private FilterType mFilterType = FilterType.ALL_ATHLETES;
    private SortingType mSortingType = SortingType.SCORE;

    /**
     * The number of section lists that initWRsGrouped and the adapter create. The adapter code
     * itself reads exactly indexes 0 to 5.
     */
    private int NUMBER_OF_SECTIONS   = 6;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A saved state takes precedence over the fragment arguments. Both use the keys written in
        // onSaveInstanceState.
        Bundle args = savedInstanceState;
        if(args == null) {
            args = getArguments();
        }

        Assert.assertNotNull("Arguments required for ScoreboardFragment", args);

        mScheduledWorkoutId = args.getString("swId");
        mScheduledWorkoutTitle = args.getString("workoutTitle");
        // If a key is missing, the enum's UNDEFINED integer is used as the default, which later
        // triggers fetchScheduledWorkout in onStart.
        mScheduledWorkoutSortDirection = ScheduledWorkout.ScoreboardSortDirection.fromInteger(args.getInt("sortDirection", ScheduledWorkout.ScoreboardSortDirection.UNDEFINED.toInteger()));
        mScheduledWorkoutResultType = WorkoutResult.WorkoutResultType.fromInteger(args.getInt("wrt", WorkoutResult.WorkoutResultType.UNDEFINED.toInteger()));

        Assert.assertNotNull(mScheduledWorkoutId);

        // Reads the same "sugarwod" preferences and keys that updateFilterAndSort writes, so the
        // last confirmed filter and sort survive restarts. FilterType.fromInteger indexes values()
        // directly, so a stored value outside 0 to 2 would throw.
        SharedPreferences sharedPreferences = mSugarActivity.getSharedPreferences("sugarwod", Context.MODE_PRIVATE);
        mFilterType = FilterType.fromInteger(sharedPreferences.getInt("scoreboard_filter", FilterType.ALL_ATHLETES.toInteger()));
        mSortingType = SortingType.fromInteger(sharedPreferences.getInt("scoreboard_sort", SortingType.SCORE.toInteger()));

        ArrayList<Integer> sectionTitleResourceIds = new ArrayList<>();

        // Puts the current athlete's own gender first. For example, a female athlete sees women
        // Rx, women scaled, men Rx, men scaled, then unspecified Rx and unspecified scaled. This
        // order must match the switch at the end of updateResultsList.
        switch (SugarWODApp.getInstance().getCurrentAthlete().getGender()) {
            case MALE:
                sectionTitleResourceIds.add(R.string.scheduledworkoutresults_sectiontitle_menrx);
                sectionTitleResourceIds.add(R.string.scheduledworkoutresults_sectiontitle_menscaled);
                sectionTitleResourceIds.add(R.string.scheduledworkoutresults_sectiontitle_womenrx);
                sectionTitleResourceIds.add(R.string.scheduledworkoutresults_sectiontitle_womenscaled);
                sectionTitleResourceIds.add(R.string.scheduledworkoutresults_sectiontitle_nospecrx);
                sectionTitleResourceIds.add(R.string.scheduledworkoutresults_sectiontitle_nospecscaled);
                break;
            case FEMALE:
                sectionTitleResourceIds.add(R.string.scheduledworkoutresults_sectiontitle_womenrx);
                sectionTitleResourceIds.add(R.string.scheduledworkoutresults_sectiontitle_womenscaled);
                sectionTitleResourceIds.add(R.string.scheduledworkoutresults_sectiontitle_menrx);
                sectionTitleResourceIds.add(R.string.scheduledworkoutresults_sectiontitle_menscaled);
                sectionTitleResourceIds.add(R.string.scheduledworkoutresults_sectiontitle_nospecrx);
                sectionTitleResourceIds.add(R.string.scheduledworkoutresults_sectiontitle_nospecscaled);
                break;
            default:
                sectionTitleResourceIds.add(R.string.scheduledworkoutresults_sectiontitle_nospecrx);
                sectionTitleResourceIds.add(R.string.scheduledworkoutresults_sectiontitle_nospecscaled);
                sectionTitleResourceIds.add(R.string.scheduledworkoutresults_sectiontitle_womenrx);
                sectionTitleResourceIds.add(R.string.scheduledworkoutresults_sectiontitle_womenscaled);
                sectionTitleResourceIds.add(R.string.scheduledworkoutresults_sectiontitle_menrx);
                sectionTitleResourceIds.add(R.string.scheduledworkoutresults_sectiontitle_menscaled);
                break;
        }

        mSectionTitles = new ArrayList<>();
        for (Integer stid : sectionTitleResourceIds) {
            // getCacheResourceString works here because onAttach, which fills the string cache,
            // runs before onCreate in the fragment lifecycle. All six section title ids are in
            // that cache list.
            String title = getCacheResourceString(stid);
            mSectionTitles.add(title);
        }

        setHasOptionsMenu(true);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Fills the string cache that the title, section headers, chart labels and dialog read
        // later. Any new id passed to getCacheResourceString must be added here.
        setCacheResourceStrings(context, new int[] {
                R.string.workoutselection_percent_indicator
                , R.string.space
                , R.string.workoutresult_rx
                , R.string.workoutresult_scaled
                , R.string.gender_female
                , R.string.gender_male
                , R.string.gender_nospec
                , R.string.scheduledworkoutresults_sectiontitle_womenscaled
                , R.string.scheduledworkoutresults_sectiontitle_womenrx
                , R.string.scheduledworkoutresults_sectiontitle_menscaled
                , R.string.scheduledworkoutresults_sectiontitle_menrx
                , R.string.scheduledworkoutresults_sectiontitle_nospecscaled
                , R.string.scheduledworkoutresults_sectiontitle_nospecrx
                , R.string.scoreboad
                , R.string.visibilitylevel_my_friends_only
                , R.string.scoreboard_settings_message
                , R.string.button_cancel
        });

        // The two bar colors used by updateChart for the first and second segment of each stacked
        // bar.
        setCacheResourceColors(context, new int[] {
                R.color.material_blue_300
                , R.color.material_blue_400
        });
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Uses the same keys that onCreate reads back, so a recreated fragment skips the argument
        // bundle.
        outState.putString("swId", mScheduledWorkoutId);
        outState.putString("workoutTitle", mScheduledWorkoutTitle);
        outState.putInt("sortDirection", mScheduledWorkoutSortDirection.toInteger());
        outState.putInt("wrt", mScheduledWorkoutResultType.toInteger());

        super.onSaveInstanceState(outState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // Must run before the adapter is built. The adapter constructor calls updateList, which
        // reads get(0) to get(5), and that would throw on an empty outer list.
        initWRsGrouped();

        View view = inflater.inflate(R.layout.fragment_scoreboard, container, false);

        mRefreshLayout = (SwipeRefreshLayout)view.findViewById(R.id.swipeToRefresh);
        mRefreshLayout.setOnRefreshListener(this);
        mSugarActivity.styleRefreshLayout(mRefreshLayout);

        mListView = (ListView)view.findViewById(android.R.id.list);

        mAdapter = new GroupedWorkoutResultListAdapter(getActivity(), theWRsGrouped);

        // The header is inflated against the ListView so it gets list layout parameters, and it is
        // added as a list header. Because of that, it takes list position 0 ahead of every adapter
        // row.
        mHeaderView = inflater.inflate(R.layout.fragment_scoreboard_header, mListView, false);

        mResultsCountTextView = (TextView)mHeaderView.findViewById(R.id.textViewResultsCount);
        mFistbumpsCountTextView = (TextView)mHeaderView.findViewById(R.id.textViewFistbumpsCount);
        mCommentsCountTextView = (TextView)mHeaderView.findViewById(R.id.textViewCommentsCount);

        mGenderBarChart = (BarChart) mHeaderView.findViewById(R.id.genderBarChart);
        mRxScaledBarChart = (BarChart) mHeaderView.findViewById(R.id.rxScaledBarChart);
        initializeChart(mGenderBarChart);
        initializeChart(mRxScaledBarChart);

        // The header view is added before setAdapter is called.
        mListView.addHeaderView(mHeaderView);
        mListView.setAdapter(mAdapter);

        mContentLoadingProgressBar = (SugarLoadingProgressBar)view.findViewById(R.id.contentLoadingProgressBar);
        mResultsEmptyView = view.findViewById(R.id.viewResultsEmpty);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long idParam) {
                // Position 0 is the scoreboard header view, not an adapter row. Clicks on it are
                // ignored, and every other position is shifted down by one to get the adapter
                // position.
                if (position == 0) {
                    return;
                }

                position--;

                // Section header rows are not clickable. Only result rows open the result screen.
                if(! mAdapter.isPositionASectionHeader(position)) {
                    WorkoutResult wr = (WorkoutResult)mAdapter.getItem(position);
                    workoutResultClicked(wr);
                }
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();

        // The workout is fetched first only when either piece of scoring metadata is unknown,
        // because queryResults and the sort comparator both need it. The fetch repeats on every
        // onStart.
        if (mScheduledWorkoutResultType == WorkoutResult.WorkoutResultType.UNDEFINED || mScheduledWorkoutSortDirection == ScheduledWorkout.ScoreboardSortDirection.UNDEFINED) {
            fetchScheduledWorkout();
        }
        else {
            fetchWorkoutResults();
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.scoreboard, menu);
        // The filter action gets a FontAwesome icon. onOptionsItemSelected handles it and passes
        // every other item to the superclass.
        setMenuItemIcon(menu, R.id.action_filter, FontAwesome.Icon.faw_filter);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId() != R.id.action_filter) {
            return super.onOptionsItemSelected(item);
        }

        filterTapped();
        return true;
    }

    @Override
    public String getTitle() {
        return mScheduledWorkoutTitle;
    }

    @Override
    public String getSubtitle() {
        // The subtitle is a fixed string from the cache filled in onAttach.
        return getCacheResourceString(R.string.scoreboad);
    }

    private void filterTapped() {
        final CharSequence[] filterSettings = getResources().getTextArray(R.array.scoreboard_filter);
        // The third filter label is a format string that takes the affiliate nickname. An empty
        // string is used when there is no nickname.
        String affiliateName = SugarWODApp.getInstance().getCurrentAffiliate().hasNickname() ? SugarWODApp.getInstance().getCurrentAffiliate().getNickname() : "";
        // getTextArray gives this method its own array, and only that array's entry is replaced by
        // the formatted text.
        filterSettings[2] = String.format(filterSettings[2].toString(), affiliateName);
        final CharSequence[] sortingSettings = getResources().getTextArray(R.array.scoreboard_sorting);

        new SugarDialogBuilder(getActivity())
                .setMultiSectionSingleChoiceItems(new CharSequence[][] { filterSettings, sortingSettings }, new int[] { mFilterType.toInteger(), mSortingType.toInteger() }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // which is a flat index over both sections, with one leading slot per
                        // section. With L filter labels, which 1 maps to FilterType 0, and which
                        // L+1 maps to SortingType 0. Choices go into the fields as soon as they
                        // are tapped.
                        if (which > 0 && which < filterSettings.length) {
                            mFilterType = FilterType.fromInteger(which - 1);
                        }
                        else if (which > filterSettings.length){
                            mSortingType = SortingType.fromInteger(which - filterSettings.length - 1);
                        }
                    }
                })
                .setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The list, the charts and the saved preferences are updated only when OK
                        // is pressed.
                        updateFilterAndSort();
                    }
                })
                .setTitle(getCacheResourceString(R.string.scoreboard_settings_message))
                .show();
    }

    private void updateFilterAndSort() {
        // Before the first query returns there is nothing to regroup, but the choice is still
        // saved. The header totals are not recomputed here; they keep covering the unfiltered
        // results.
        if (theWRs != null) {
            updateResultsList();

            // The chart refreshes come after updateResultsList because they read the counters it
            // just recomputed.
            refreshGenderChartView();
            refreshRxScaledChartView();
        }

        SharedPreferences sharedPreferences = mSugarActivity.getSharedPreferences("sugarwod", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt("scoreboard_filter", mFilterType.toInteger());
        editor.putInt("scoreboard_sort", mSortingType.toInteger());
        // apply writes asynchronously. The values are read again only in onCreate.
        editor.apply();
    }

    @Override
    public void onRefresh() {
        // A refresh reloads only the results. The title, result type and sort direction from the
        // earlier state are kept.
        fetchWorkoutResults();
    }

    private void fetchScheduledWorkout() {
        // Fetch ScheduledWorkout
        ParseQuery<ScheduledWorkout> swQuery = ParseQuery.getQuery(ScheduledWorkout.class);
        // Only the three fields used below are requested, and the cache is bypassed so the
        // metadata comes from the network.
        swQuery.selectKeys(Arrays.asList("title","resultType","scoreboardSortType"));

        swQuery.setCachePolicy(ParseQuery.CachePolicy.NETWORK_ONLY);
        swQuery.getInBackground(mScheduledWorkoutId, new GetCallback<ScheduledWorkout>() {
            @Override
            public void done(ScheduledWorkout object, ParseException e) {
                // A missing object with no error is dropped silently. In that case the result
                // query never starts from this path.
                if (e != null || object == null) {
                    if (e != null) {
                        handleParseError(e);
                    }
                    return;
                }

                mScheduledWorkoutTitle = object.getTitle();
                mScheduledWorkoutSortDirection = object.getScoreboardSortDirection();
                mScheduledWorkoutResultType = object.getResultType();
                // Chains into the results query only after the type and direction are stored,
                // because the query and the comparator depend on them.
                fetchWorkoutResults();
            }
        });
    }

    private void fetchWorkoutResults() {
        // Shows the spinner and hides the list. The matching switch back happens at the end of
        // updateResultsList.
        transitionDataStatus(SugarWODApp.DataFetchStatus.LOADING);

        ParseQuery<WorkoutResult> query = WorkoutResult.queryResults(mScheduledWorkoutId, mScheduledWorkoutResultType);
        // The included athlete fields are what the loop below copies onto each result.
        query.selectKeys(Arrays.asList("athlete","athleteDisplayName","athleteProfileImageFile",
                "gender","affiliate","resultType","bestResultDisplayString","bestResultLbs","bestResultKgs","bestResult",
                "fistbumpsCount","fistbumpers","commentsCount","isRx","visibility"));
        query.include("athlete.firstName");
        query.include("athlete.lastName");
        query.include("athlete.gender");
        query.include("athlete.profileImageFile");
        query.include("athlete.pollAnswers");
        // With CACHE_THEN_NETWORK the Parse callback can run twice, first with cached results up
        // to six hours old and then with network results. Each run replaces theWRs and rebuilds
        // the list. Only the first 1000 results are returned.
        query.setCachePolicy(ParseQuery.CachePolicy.CACHE_THEN_NETWORK);
        query.setMaxCacheAge(TimeUnit.HOURS.toMillis(6));
        query.setLimit(1000);
        query.findInBackground(new FindCallback<WorkoutResult>() {
            @Override
            public void done(List<WorkoutResult> workoutResults, ParseException e) {
                if (e != null) {
                    handleParseError(e);
                    return;
                }

                // Overwrites the stored name, gender and picture with the included athlete's
                // current values. Grouping, sorting by name and the list rows all read these
                // fields from the result, not from the athlete.
                for (WorkoutResult wr : workoutResults) {
                    Athlete athlete = wr.getAthlete();

                    if (athlete != null) {
                        wr.put("athleteDisplayName", athlete.fullName());
                        wr.put("gender", athlete.getGender().toInteger());

                        if (athlete.hasProfileImageFile()) {
                            wr.put("athleteProfileImageFile", athlete.getProfileImageFile());
                        }
                        else if (wr.hasAthleteProfileImageFile()) {
                            wr.remove("athleteProfileImageFile");
                        }

                        // The value is true only when the athlete answered the "2018-open" poll
                        // with 1. getListItemView reads this flag to show the badge.
                        boolean inTheOpen = athlete.hasAnsweredPoll("2018-open") &&
                                athlete.answerForPoll("2018-open") == 1;

                        wr.put("2018-open", inTheOpen);
                    }
                }

                // theWRs is stored even when the fragment is detached. The views are touched only
                // while isAdded is true, because a late callback may arrive after the fragment has
                // left its activity.
                theWRs = workoutResults;
                if (isAdded()) {
                    updateResultsList();

                    updateMetrics();

                    refreshGenderChartView();
                    refreshRxScaledChartView();
                }
            }
        });
    }

    /**
     * Works on a new filtered list, so sorting never reorders theWRs itself.
     */
    private void updateResultsList() {
        List<WorkoutResult> filteredResults = filterResults(theWRs);
        Collections.sort(filteredResults, new Comparator<WorkoutResult>() {
            public int compare(WorkoutResult one, WorkoutResult other) {
                if (mSortingType == SortingType.NAME) {
                    // Name order uses String.compareTo, which is case-sensitive.
                    return one.getAthleteDisplayName().compareTo(other.getAthleteDisplayName());
                }
                else {
                    // Only ASCENDING sorts low to high. DESCENDING and UNDEFINED both put the
                    // highest best result first. Collections.sort is stable, so tied scores keep
                    // the query order.
                    if (mScheduledWorkoutSortDirection == ScheduledWorkout.ScoreboardSortDirection.ASCENDING) {
                        // Scores are compared as doubles, so fractional differences keep their order.
                        return Double.compare(one.getBestResult(), other.getBestResult());
                    } else {
                        return Double.compare(other.getBestResult(), one.getBestResult());
                    }
                }
            }
        });

        mRxCount = 0;
        mMaleCount = 0;
        mFemaleCount = 0;
        // A new outer list is built each time. The adapter copies its references in updateList.
        theWRsGrouped = new ArrayList<>();
        ArrayList<ArrayList<WorkoutResult>> rx_scaled_womenResults     = new ArrayList<>();
        rx_scaled_womenResults.add(new ArrayList<WorkoutResult>());
        rx_scaled_womenResults.add(new ArrayList<WorkoutResult>());
        ArrayList<ArrayList<WorkoutResult>> rx_scaled_menResults       = new ArrayList<>();
        rx_scaled_menResults.add(new ArrayList<WorkoutResult>());
        rx_scaled_menResults.add(new ArrayList<WorkoutResult>());
        ArrayList<ArrayList<WorkoutResult>> rx_scaled_noGenderResults  = new ArrayList<>();
        rx_scaled_noGenderResults.add(new ArrayList<WorkoutResult>());
        rx_scaled_noGenderResults.add(new ArrayList<WorkoutResult>());

        // Index 0 of each pair holds Rx results and index 1 holds scaled results. This is why
        // sections alternate Rx and scaled.
        int rxSection = 0;
        int scaledSection = 1;
        for (WorkoutResult wr : filteredResults) {
            int section = wr.getIsRx() ? rxSection : scaledSection;
            // Results without a male or female gender go to the unspecified pair and are counted
            // in neither gender counter. They are still counted toward Rx.
            switch (wr.getGender()) {
                case MALE:
                    rx_scaled_menResults.get(section).add(wr);
                    mMaleCount++;
                    break;
                case FEMALE:
                    rx_scaled_womenResults.get(section).add(wr);
                    mFemaleCount++;
                    break;
                default:
                    rx_scaled_noGenderResults.get(section).add(wr);
                    break;
            }

            if (wr.getIsRx()) {
                mRxCount++;
            }
        }

        // Appends the pairs in the same gender order as the section titles built in onCreate, so
        // section i and title i match.
        switch (SugarWODApp.getInstance().getCurrentAthlete().getGender()) {
            case MALE:
                theWRsGrouped.addAll(rx_scaled_menResults);
                theWRsGrouped.addAll(rx_scaled_womenResults);
                theWRsGrouped.addAll(rx_scaled_noGenderResults);
                break;
            case FEMALE:
                theWRsGrouped.addAll(rx_scaled_womenResults);
                theWRsGrouped.addAll(rx_scaled_menResults);
                theWRsGrouped.addAll(rx_scaled_noGenderResults);
                break;
            default:
                theWRsGrouped.addAll(rx_scaled_noGenderResults);
                theWRsGrouped.addAll(rx_scaled_womenResults);
                theWRsGrouped.addAll(rx_scaled_menResults);
                break;
        }

        mAdapter.updateList(theWRsGrouped);

        mRefreshLayout.setRefreshing(false);
        // The empty state depends on the unfiltered list. If the friends filter removes every
        // result, the status stays FETCHED and shows a list with only its header.
        transitionDataStatus(theWRs.size() == 0 ? SugarWODApp.DataFetchStatus.EMPTY : SugarWODApp.DataFetchStatus.FETCHED);
    }

    private void transitionDataStatus(SugarWODApp.DataFetchStatus dataFetchStatus) {
        // Transitions to the current state are ignored, so repeated calls do not re-run the
        // spinner's show or hide. UNDEFINED has no case and only records the state.
        if (mDataFetchStatus == dataFetchStatus) { return; }

        switch (dataFetchStatus) {
            case LOADING:
                mContentLoadingProgressBar.show();
                // Hiding the refresh layout also hides the list and its header, because the list
                // sits inside it.
                mRefreshLayout.setVisibility(View.GONE);
                mResultsEmptyView.setVisibility(View.GONE);
                break;
            case FETCHED:
                mContentLoadingProgressBar.hide();
                mRefreshLayout.setVisibility(View.VISIBLE);
                mResultsEmptyView.setVisibility(View.GONE);
                break;
            case EMPTY:
                mContentLoadingProgressBar.hide();
                mRefreshLayout.setVisibility(View.GONE);
                mResultsEmptyView.setVisibility(View.VISIBLE);
                break;
        }

        mDataFetchStatus = dataFetchStatus;
    }

    private void initWRsGrouped() {
        // Six empty lists give the adapter valid sections to index before any data arrives.
        theWRsGrouped = new ArrayList<>();
        for (int i = 0; i < NUMBER_OF_SECTIONS; i++) {
            theWRsGrouped.add(new ArrayList<WorkoutResult>());
        }
    }

    private List<WorkoutResult> filterResults(List<WorkoutResult> results) {
        ArrayList<WorkoutResult> filteredResults = new ArrayList<>();
        for (int i = 0; i < results.size(); i++) {
            WorkoutResult result = results.get(i);

            // FRIENDS_ONLY keeps results from friends and from the current athlete. ALL_ATHLETES
            // and COUNT both fall through to keep everything.
            switch(mFilterType) {
                case FRIENDS_ONLY:
                    if (SugarWODApp.getInstance().isFriendOfCurrentAthlete(result.getAthlete()) || SugarWODApp.getInstance().isCurrentAthlete(result.getAthlete())) {
                        filteredResults.add(result);
                    }
                    break;
                case ALL_ATHLETES:
                default:
                    filteredResults.add(result);
                    break;
            }
        }

        return filteredResults;
    }

    /**
     * Sums over all results, not the filtered ones, so the header totals do not change with the
     * filter.
     */
    private void updateMetrics() {
        int fistbumps = 0;
        int comments = 0;

        for (WorkoutResult wr : theWRs) {
            fistbumps += wr.getFistbumpsCount();
            comments += wr.getCommentsCount();
        }

        updateMetrics(theWRs.size(), fistbumps, comments);
    }

    /**
     * Boxed Integers are passed so that toString can be called directly for each text view.
     */
    private void updateMetrics(Integer resultsCount, Integer fistbumpsCount, Integer commentsCount) {
        mResultsCountTextView.setText(resultsCount.toString());
        mFistbumpsCountTextView.setText(fistbumpsCount.toString());
        mCommentsCountTextView.setText(commentsCount.toString());
    }

    private void initializeChart(BarChart chart) {
        // Every interaction is turned off, so the charts act as static percentage bars.
        chart.getDescription().setEnabled(false);
        chart.setDrawBarShadow(false);
        chart.setDrawGridBackground(false);
        chart.setDrawBorders(false);
        chart.setDrawValueAboveBar(false);
        chart.setBorderWidth(0);
        chart.setDragEnabled(false);
        chart.setHighlightPerTapEnabled(false);
        chart.setScaleEnabled(false);
        chart.setPinchZoom(false);
        chart.setClickable(false);
        chart.setMaxVisibleValueCount(1);
        chart.setNoDataText(getString(R.string.no_workout_info_available));
        chart.setNoDataTextTypeface(Typeface.DEFAULT);
        chart.setNoDataTextColor(getCacheResourceColor(R.color.black_disabled));
        // This sets the description text, but the description was already disabled at the top of
        // this method.
        chart.getDescription().setText(getString(R.string.score_board));
        chart.getDescription().setTypeface(Typeface.DEFAULT);
        chart.getDescription().setTextColor(getCacheResourceColor(R.color.black_secondary));

        XAxis xAxis = chart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setTypeface(Typeface.DEFAULT);
        xAxis.setDrawGridLines(false);
        xAxis.setGranularity(1f);
        xAxis.setLabelCount(7);
        xAxis.setTextSize(8f);
        xAxis.setTextColor(getCacheResourceColor(R.color.black_disabled));
        xAxis.setDrawLabels(false);
        xAxis.setDrawAxisLine(false);

        // Both y axes are hidden. The left axis is fixed at 0 to 100, so two stacked percentages
        // that sum to 100 fill the bar exactly.
        chart.getAxisRight().setEnabled(false);

        YAxis yAxis = chart.getAxisLeft();
        yAxis.setAxisMinimum(0);
        yAxis.setAxisMaximum(100);
        yAxis.setTypeface(Typeface.DEFAULT);
        yAxis.setTextSize(8f);
        yAxis.setTextColor(getCacheResourceColor(R.color.black_disabled));
        yAxis.setDrawGridLines(false);
        yAxis.setGridColor(getCacheResourceColor(R.color.black_disabled));
        chart.getAxisLeft().setEnabled(false);

        chart.getLegend().setEnabled(false);
    }

    private void refreshRxScaledChartView() {
        // Filters theWRs again with the current filter to get the denominator. mRxCount must come
        // from an updateResultsList run under the same filter, so this has to be called after it.
        Integer totalCount = filterResults(theWRs).size();
        // For an empty filtered list this is 0.0 / 0.0, which is NaN and casts to 0, so the chart
        // shows 0 Rx and 100 Scaled. The numerator and the denominator both come from the filtered
        // list.
        Integer rxPercent = (int)((double)mRxCount/(double)totalCount * 100.0);
        // The cast truncates, so the remainder goes to scaled. For example, 3 Rx out of 8 gives
        // 37.5, which becomes 37 Rx and 63 scaled.
        Integer scaledPercent = 100 - rxPercent;

        updateChart(mRxScaledBarChart, rxPercent, scaledPercent);

        // The percent sign and a space from resources are put between each number and its label,
        // for example 37, the indicator, then the Rx label.
        String indicator = getCacheResourceString(R.string.workoutselection_percent_indicator) + getCacheResourceString(R.string.space);

        TextView rxTextView = (TextView)mHeaderView.findViewById(R.id.rxTextView);
        rxTextView.setText(rxPercent.toString() + indicator + getCacheResourceString(R.string.workoutresult_rx));
        TextView scaledTextView = (TextView)mHeaderView.findViewById(R.id.scaledTextView);
        scaledTextView.setText(scaledPercent.toString() + indicator + getCacheResourceString(R.string.workoutresult_scaled));
    }

    private void refreshGenderChartView() {
        // When no result has a gender, the ratio is 0.0/0.0, which is NaN and casts to 0, so the
        // labels read 0 male and 100 female.
        Integer totalCount = mMaleCount + mFemaleCount;
        // Results with no gender are left out of both shares. For example, 2 male out of 7 with a
        // gender gives (int)28.57 = 28 male and 72 female.
        Integer malePercent = (int)((double)mMaleCount/(double)totalCount * 100.0);
        Integer femalePercent = 100 - malePercent;

        // Female is passed first, so the female share is drawn as the first stacked segment with
        // the first color.
        updateChart(mGenderBarChart, femalePercent, malePercent);

        String indicator = getCacheResourceString(R.string.workoutselection_percent_indicator) + getCacheResourceString(R.string.space);

        TextView femaleTextView = (TextView)mHeaderView.findViewById(R.id.femaleTextView);
        femaleTextView.setText(femalePercent.toString() + indicator + getCacheResourceString(R.string.gender_female));
        TextView maleTextView = (TextView)mHeaderView.findViewById(R.id.maleTextView);
        maleTextView.setText(malePercent.toString() + indicator + getCacheResourceString(R.string.gender_male));
    }

    private void updateChart(BarChart chart, Integer a, Integer b) {
        ArrayList<BarEntry> values = new ArrayList<>();
        // A single stacked entry at x = 0 with two segments. Its values a and b map in order to
        // the two colors below.
        values.add(new BarEntry(0, new float[] { a, b }));

        // Both charts use this label. The legend is disabled in initializeChart, so it is never
        // shown.
        BarDataSet barDataSet = new BarDataSet(values, getString(R.string.rx_scaled));
        barDataSet.setColors(getCacheResourceColor(R.color.material_blue_300), getCacheResourceColor(R.color.material_blue_400));

        barDataSet.setDrawIcons(false);
        barDataSet.setBarBorderWidth(0);
        barDataSet.setDrawValues(false);

        ArrayList<IBarDataSet> dataSets = new ArrayList<>();
        dataSets.add(barDataSet);

        chart.setData(new BarData(dataSets));

        // A 1000 ms bounce animation runs on every refresh, including both runs of a
        // cache-then-network query.
        chart.animateX(1000, Easing.EasingOption.EaseOutBounce);
        chart.setFitBars(true);
        chart.resetViewPortOffsets();
        // The negative top and bottom offsets trim the chart's default padding so the bar fills
        // the header row. resetViewPortOffsets runs first so that the offsets are calculated
        // again.
        chart.setExtraOffsets(0f, -16f, 0f, -16f);
        chart.invalidate();
    }

    private void workoutResultClicked(WorkoutResult wr) {
        // A result the current athlete may not see opens nothing. The same check hides its name
        // and picture in getListItemView.
        if (! SugarWODApp.getInstance().isWorkoutResultVisible(wr)) {
            return;
        }

        Intent intent = new Intent(mSugarActivity, WorkoutResultViewActivity.class);

        intent.putExtra("athId", wr.getAthlete().getObjectId());
        intent.putExtra("athName", wr.getAthleteDisplayName());
        intent.putExtra("wrId", wr.getObjectId());
        intent.putExtra("EXTRA_SHOW_WORKOUT_DESCRIPTION", false);

        // The result screen opens with no transition animation, and the request code identifies
        // its result when it returns.
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);

        startActivityForResult(intent, SugarWODApp.REQUEST_CODE_WORKOUT_RESULT);
    }

    /**
     * Sort options stored in preferences by their integer. COUNT is a sentinel equal to the number
     * of real options.
     */
    private enum SortingType {
        SCORE(0), NAME(1), COUNT(2),;

        private int val;

        SortingType(int valInput) {
            this.val = valInput;
        }

        /**
         * Indexes values() directly, so each val must equal its ordinal. An out-of-range integer
         * throws ArrayIndexOutOfBoundsException.
         */
        public static SortingType fromInteger(Integer x) {
            return values()[x];
        }

        public Integer toInteger() {
            return this.val;
        }

        /**
         * Returns COUNT's integer, which is 2, the number of real options before the sentinel.
         */
        public static Integer getCount() {
            return COUNT.toInteger();
        }
    }

    /**
     * Filter options stored by integer in the same way as SortingType. The dialog maps its filter
     * rows to these through which - 1.
     */
    private enum FilterType {
        FRIENDS_ONLY(0), ALL_ATHLETES(1), COUNT(2)
        ;

        private int val;

        FilterType(int valInput) {
            this.val = valInput;
        }

        /**
         * As with SortingType, the integer is used as an index into values().
         */
        public static FilterType fromInteger(Integer x) {
            return values()[x];
        }

        public Integer toInteger() {
            return this.val;
        }

        public static Integer getCount() {
            return COUNT.toInteger();
        }
    }

    /**
     * Flattens the six section lists into list rows. Each non-empty section adds one header row
     * before its results, and the header view in front of the list is not counted here.
     */
    private class GroupedWorkoutResultListAdapter extends BaseAdapter {
        public  static final String tag = "WorkoutResultListAdapter";
        private static final int ROWTYPE_ITEM          = 0;
        private static final int ROWTYPE_SECTIONHEADER = 1;
        /**
         * Counted lazily on the first call to getNumberOfSections and then reused.
         */
        private Integer numberOfSections = null;

        /**
         * List positions of the six header rows. An empty section's header position equals the
         * next section's header position, so it takes no row.
         */
        private Integer sectionHeader0Position;
        private Integer sectionHeader1Position;
        private Integer sectionHeader2Position;
        private Integer sectionHeader3Position;
        private Integer sectionHeader4Position;
        private Integer sectionHeader5Position;

        /**
         * The adapter's own outer list. updateList replaces its contents with the caller's inner
         * lists by reference.
         */
        private List<ArrayList<WorkoutResult>>  theWRsGrouped;

        /**
         * Section sizes cached by updateList and used for the header positions and the header-row
         * terms in getCount.
         */
        private Integer size0;
        private Integer size1;
        private Integer size2;
        private Integer size3;
        private Integer size4;
        private Integer size5;

        private LayoutInflater inflater;

        private GroupedWorkoutResultListAdapter(Context context, ArrayList<ArrayList<WorkoutResult>> theWRsGrouped) {
            this.inflater = LayoutInflater.from(context);

            // Six empty sections are seeded here before updateList replaces them.
            this.theWRsGrouped = new ArrayList<>();
            for (int i = 0; i < NUMBER_OF_SECTIONS; i++) {
                this.theWRsGrouped.add(new ArrayList<WorkoutResult>());
            }

            updateList(theWRsGrouped);
        }

        private void updateList(ArrayList<ArrayList<WorkoutResult>>  theWRsGrouped) {
            this.theWRsGrouped.clear();
            this.theWRsGrouped.addAll(theWRsGrouped);

            this.size0 = this.theWRsGrouped.get(0).size();
            this.size1 = this.theWRsGrouped.get(1).size();
            this.size2 = this.theWRsGrouped.get(2).size();
            this.size3 = this.theWRsGrouped.get(3).size();
            this.size4 = this.theWRsGrouped.get(4).size();
            this.size5 = this.theWRsGrouped.get(5).size();

            this.sectionHeader0Position =  0;
            // Each header position is the previous one plus that section's rows plus its header
            // row, if any. For sizes 2, 0, 3, 0, 0, 1 the positions are 0, 3, 3, 7, 7 and 7.
            this.sectionHeader1Position = (this.size0 > 0 ? 1 : 0) + this.size0 + this.sectionHeader0Position;
            this.sectionHeader2Position = (this.size1 > 0 ? 1 : 0) + this.size1 + this.sectionHeader1Position;
            this.sectionHeader3Position = (this.size2 > 0 ? 1 : 0) + this.size2 + this.sectionHeader2Position;
            this.sectionHeader4Position = (this.size3 > 0 ? 1 : 0) + this.size3 + this.sectionHeader3Position;
            this.sectionHeader5Position = (this.size4 > 0 ? 1 : 0) + this.size4 + this.sectionHeader4Position;

            // Tells the ListView to query getCount and getView again with the new layout.
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            // Result rows plus one header per non-empty section. With sizes 2, 0, 3, 0, 0, 1 this
            // gives 6 + 3 = 9 rows.
            return 	this.theWRsGrouped.get(0).size() +
                    this.theWRsGrouped.get(1).size() +
                    this.theWRsGrouped.get(2).size() +
                    this.theWRsGrouped.get(3).size() +
                    this.theWRsGrouped.get(4).size() +
                    this.theWRsGrouped.get(5).size() +
                    (this.size0 > 0 ? 1 : 0) + // + one row for the section header, if there are any items
                    (this.size1 > 0 ? 1 : 0) +
                    (this.size2 > 0 ? 1 : 0) +
                    (this.size3 > 0 ? 1 : 0) +
                    (this.size4 > 0 ? 1 : 0) +
                    (this.size5 > 0 ? 1 : 0);
        }

        @Override
        public boolean isEmpty() {
            int count = getCount();
            return (count == 0);
        }

        @Override
        public Object getItem(int position) {
            // For a result row, this gives the section and the index within that section. For
            // sizes 2, 0, 3, 0, 0, 1, position 5 maps to section 2, row 1.
            int section = sectionForPosition(position);
            int row  	= rowInSectionForPosition(position);

            if(row < 0) row = 0; // it should never be <0, but just in case...

            return this.theWRsGrouped.get(section).get(row);
        }

        @Override
        public long getItemId(int position) {
            // No stable ids are offered. The click listener reads the item through getItem
            // instead.
            return 0;
        }

        @Override
        public int getViewTypeCount() {
            // Two view types, so the ListView recycles header rows and result rows separately.
            // This must match the number of ROWTYPE values.
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            if(isPositionASectionHeader(position))
                return ROWTYPE_SECTIONHEADER;
            return ROWTYPE_ITEM;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Chooses the row builder by type. convertView comes from the pool for the same type.
            int viewType = getItemViewType(position);
            switch(viewType) {
                case ROWTYPE_ITEM:
                    convertView = getListItemView(position, convertView, parent);
                    break;
                case ROWTYPE_SECTIONHEADER:
                    convertView = getSectionHeaderListItemView(position, convertView, parent);
                    break;
                default:
                    convertView = null;
                    break;
            }
            return convertView;
        }

        View getListItemView(int position, View convertView, ViewGroup parent) {
            WorkoutResult wr = (WorkoutResult) getItem(position);

            ScoreboardResultListItem view = null;
            // A recycled view is used only when it is exactly a ScoreboardResultListItem.
            // Otherwise a new row is inflated and init is called on it.
            if(convertView != null && convertView.getClass().equals(ScoreboardResultListItem.class)) {
                view = (ScoreboardResultListItem)convertView;
            }
            if(view == null) {
                view = (ScoreboardResultListItem) inflater.inflate(R.layout.listitem_scoreboard, parent, false);
                view.init();
            }

            // For a hidden result, the row shows the obscured name and no picture. The real
            // display name is still passed to the profile view.
            boolean showName = SugarWODApp.getInstance().isWorkoutResultVisible(wr);

            ParseFile profilePicture = showName ? wr.getAthleteProfileImageFile() : null;
            view.profileView.setProfileInfo(wr.getAthleteDisplayName(), profilePicture);

            view.nameTextView.setText(showName ? wr.getAthleteDisplayName() : wr.athleteNameObscured());
            view.resultTextView.setText(wr.getBestResultDisplayString(SugarWODApp.getInstance().getMeasurementSystem()));
            // The fistbump count comes from the size of the fistbumpers list, not from the stored
            // count field. The second argument marks whether the current athlete has fistbumped.
            view.setFistbumpCount(wr.getFistbumpers().size(), wr.hasAthleteFistbumped(SugarWODApp.getInstance().getCurrentAthlete()));
            view.setCommentsCount(wr.getCommentsCount());
            // The badge shows only when the flag copied in fetchWorkoutResults is true and
            // Util.isAfterDateInteger returns false for its argument.
            boolean inTheOpen = Boolean.TRUE.equals(wr.get("2018-open"))
                    && !Util.isAfterDateInteger(20180401);
            view.setBadgeText("#InTheOpen", inTheOpen);
            return view;
        }

        public View getSectionHeaderListItemView(int position, View convertView, ViewGroup parent) {
            Integer section = sectionForPosition(position);

            SugarListViewSectionHeader header = null;
            // A recycled view is used only when it is exactly a SugarListViewSectionHeader, for
            // the same reason as with result rows.
            if(convertView != null && convertView.getClass().equals(SugarListViewSectionHeader.class)) {
                header = (SugarListViewSectionHeader) convertView;
            }
            if(header == null) {
                header = (SugarListViewSectionHeader) inflater.inflate(R.layout.listitem_sectionheader_centered, parent, false);
                header.init();
            }

            // The title comes from mSectionTitles by section index, which relies on that list
            // sharing the grouping order.
            String headerText = titleOfSection(section);
            header.setTitle(headerText);

            return header;
        }

        private Integer getNumberOfSections() {

            // The loop runs only on the first call. Later calls return the stored count.
            if(this.numberOfSections == null) {
                this.numberOfSections = 0;

                for(int i=0; i<NUMBER_OF_SECTIONS; i++) {
                    if(this.theWRsGrouped.get(i).size() > 0) {
                        this.numberOfSections++;
                    }
                }
            }

            return this.numberOfSections;
        }

        private String titleOfSection(Integer section) {
            String title;

            // Throws IndexOutOfBoundsException if section is outside 0 to 5, but
            // sectionForPosition only returns values in that range.
            title = mSectionTitles.get(section);

            return title;
        }

        private Integer sectionForPosition(Integer position) {
            Integer section;

            // Finds the first header position greater than position. Empty sections share a
            // position with the next header, so they are skipped. For sizes 2, 0, 3, 0, 0, 1,
            // position 3 is not below 3 or 3 but is below 7, so it maps to section 2.
            if(     position < this.sectionHeader1Position) {
                section = 0;
            } else if(position < this.sectionHeader2Position) {
                section = 1;
            } else if(position < this.sectionHeader3Position) {
                section = 2;
            } else if(position < this.sectionHeader4Position) {
                section = 3;
            } else if(position < this.sectionHeader5Position) {
                section = 4;
            }else {
                section = 5;
            }

            return section;
        }

        private Integer rowInSectionForPosition(Integer position) {
            Integer row;
            int section = sectionForPosition(position);

            // The row index is the position minus the section's header position minus one for the
            // header. For section 0 the header position is 0. For a header row itself the result
            // is -1.
            switch (section) {
                case 0:
                    row = position - 1;
                    break;
                case 1:
                    row = position - this.sectionHeader1Position - 1;
                    break;
                case 2:
                    row = position - this.sectionHeader2Position - 1;
                    break;
                case 3:
                    row = position - this.sectionHeader3Position - 1;
                    break;
                case 4:
                    row = position - this.sectionHeader4Position - 1;
                    break;
                case 5:
                    row = position - this.sectionHeader5Position - 1;
                    break;
                default:
                    row = 0;
            }

            return row;
        }

        private boolean isPositionASectionHeader(int pos) {
            // Checks the position against all six header positions. An empty section's header
            // equals the next one, so the test stays correct when sections are empty, and position
            // 0 always counts as a header.
            return(	pos == this.sectionHeader0Position ||
                    pos == this.sectionHeader1Position ||
                    pos == this.sectionHeader2Position ||
                    pos == this.sectionHeader3Position ||
                    pos == this.sectionHeader4Position ||
                    pos == this.sectionHeader5Position);
        }
    }
}
