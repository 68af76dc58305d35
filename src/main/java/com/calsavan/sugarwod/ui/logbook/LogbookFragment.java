/*
 * Shows one week of a workout logbook: a pager of week calendars on top and, below it, a list with
 * a section for each of the seven days. Each section holds a header, the rows for that day and an
 * "add" row. Moving to a week stores its first day in mCurrentStartDateInteger. It then fetches
 * the athlete's tracks, then that week's scheduled workouts for those tracks, then, in athlete
 * mode only, the athlete's results for the week. Every callback that can see the week drops its
 * response once another week has become current. Programming mode allows four future weeks and
 * lists every workout; athlete mode allows none and lists only workouts the athlete may see.
 */
package com.calsavan.sugarwod.ui.logbook;

import android.app.DatePickerDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.calsavan.sugarwod.R;
import com.calsavan.sugarwod.SugarWODApp;
import com.calsavan.sugarwod.Util;
import com.calsavan.sugarwod.dataaccess.DataProvider;
import com.calsavan.sugarwod.dataaccess.scheduledworkouts.ScheduledWorkoutFetchQuery;
import com.calsavan.sugarwod.extensions.Date_ExtensionsKt;
import com.calsavan.sugarwod.extensions.Int_ExtensionsKt;
import com.calsavan.sugarwod.extensions.ScheduledWorkout_ExtensionsKt;
import com.calsavan.sugarwod.model.ScheduledWorkout;
import com.calsavan.sugarwod.model.SugarTrack;
import com.calsavan.sugarwod.model.Track;
import com.calsavan.sugarwod.model.WorkoutResult;
import com.calsavan.sugarwod.ui.SugarActivity;
import com.calsavan.sugarwod.ui.SugarTabFragment;
import com.calsavan.sugarwod.ui.scoreboard.WorkoutResultViewActivity;
import com.calsavan.sugarwod.ui.shared.SugarListViewSectionHeader;
import com.calsavan.sugarwod.ui.workout.WorkoutListItem;
import com.calsavan.sugarwod.ui.workout.search.WorkoutSearchActivity;
import com.calsavan.sugarwod.ui.workout.select.WorkoutSelectionActivity;
import com.calsavan.sugarwod.ui.workout.view.ScheduledWorkoutActivity;
import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import junit.framework.Assert;

import kotlin.Unit;
import kotlin.coroutines.CoroutineContext;

import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.Dispatchers;

/**
 * Implements CoroutineScope so the fragment itself can be passed as the scope to the
 * scheduled-workout fetcher in fetchAffiliateScheduledWorkouts.
 */
public class LogbookFragment extends SugarTabFragment implements SwipeRefreshLayout.OnRefreshListener, CoroutineScope {

    public static final String TAG = "LogbookFragment";
    /**
     * Number of weeks past the current one that can be reached. It sets both the pager's last page
     * and the date picker's maximum date.
     */
    private static final int FUTURE_WEEKS_ALLOWED_PROGRAMMING = 4;
    private static final int FUTURE_WEEKS_ALLOWED_ATHLETE = 0;
    private static final int DAYS_IN_WEEK = 7;

    /**
     * First day of the visible week as a date integer. Every fetch callback compares against it to
     * discard stale responses, and it is saved in the instance state.
     */
    private Integer mCurrentStartDateInteger;
    private boolean mIsProgrammingMode;
    /**
     * Set in onCreate before onCreateView builds the pager adapter, whose week arithmetic reads
     * it.
     */
    private int mFutureWeeksAllowed;
    private ViewPager mCalendarViewPager;
    private CalendarWeekPagerAdapter mCalendarAdapter;
    private SwipeRefreshLayout mRefreshLayout;
    private SugarListViewSectionHeader mPinnedHeaderView;
    private ListView mListView;
    private LogbookListAdapter mLogbookAdapter;
    private View mListFooterView;

    /**
     * Scheduled workouts and results for the visible week. Both lists are replaced at the start of
     * each fetchScheduledWorkouts call.
     */
    private List<ScheduledWorkout> theSWs;
    private List<WorkoutResult> theWRs;
    private ArrayList<Track> theTracks;
    /**
     * Maps a track id to its SugarTrack. The list adapter reads it for relative-timeline dates and
     * track names, and it is rebuilt on each successful track fetch.
     */
    private HashMap<String, SugarTrack> theTracksByTrackId;

    /**
     * Registered in onStart and unregistered in onStop, so access changes only reload the list
     * while the fragment is started.
     */
    private BroadcastReceiver mBroadcastReceivedAthleteAccessDidChange = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            currentAccessDidChange();
        }
    };

    @Override
    public CoroutineContext getCoroutineContext() {
        // Coroutines launched in this scope run on the Android main thread, where the views may be
        // touched.
        return Dispatchers.getMain();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

        // Saved state takes priority over the launch arguments; both carry the "dateInt" and
        // "isProgramming" keys. If both are null the assertion throws.
        Bundle arguments = savedInstanceState == null ? getArguments() : savedInstanceState;
        Assert.assertNotNull("Arguments required for LogbookFragment", arguments);

        // A missing date key falls back to today.
        int currentStartDate = arguments.getInt("dateInt", Util.dateIntegerToday());
        boolean isProgramming = arguments.getBoolean("isProgramming", false);

        // Normalises any day to the first day of its week, so a mid-week date still selects the
        // whole week containing it.
        mCurrentStartDateInteger = Util.dateIntegerFirstDayOfWeekOnOrBefore(currentStartDate);
        mIsProgrammingMode = isProgramming;
        mFutureWeeksAllowed = mIsProgrammingMode ? FUTURE_WEEKS_ALLOWED_PROGRAMMING : FUTURE_WEEKS_ALLOWED_ATHLETE;
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // These strings are cached here because getSubtitle and the date picker's "today" button
        // read them through getCacheResourceString.
        int[] ids = {
                R.string.logbook_title_programming_short,
                R.string.drawer_menu_logbook,
                R.string.today
        };
        setCacheResourceStrings(context, ids);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Stores the week's first day under the same keys onCreate reads, so a restored fragment
        // reopens on the same week and mode.
        outState.putInt("dateInt", mCurrentStartDateInteger);
        outState.putBoolean("isProgramming", mIsProgrammingMode);
        super.onSaveInstanceState(outState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View rootView = inflater.inflate(R.layout.fragment_logbook, container, false);

        // Calendar Init
        List<TextView> labelList = new ArrayList<TextView>();
        // The seven labels are filled from the current week, and only the weekday name is shown.
        // They therefore read the same on every page of the pager.
        labelList.add((TextView) rootView.findViewById(R.id.textView0Label));
        labelList.add((TextView) rootView.findViewById(R.id.textView1Label));
        labelList.add((TextView) rootView.findViewById(R.id.textView2Label));
        labelList.add((TextView) rootView.findViewById(R.id.textView3Label));
        labelList.add((TextView) rootView.findViewById(R.id.textView4Label));
        labelList.add((TextView) rootView.findViewById(R.id.textView5Label));
        labelList.add((TextView) rootView.findViewById(R.id.textView6Label));
        Integer mondayToday = Util.dateIntegerFirstDayOfWeekOnOrBefore(Util.dateIntegerToday());
        for (int i = 0; i < DAYS_IN_WEEK; i++) {
            Date hereDate = Util.dateFromInteger(Util.incrementDateInteger(mondayToday, i));
            labelList.get(i).setText(Util.displayDateDayOfWeekShort(hereDate));
        }

        // Uses the child fragment manager because the week pages are fragments nested inside this
        // one.
        mCalendarAdapter = new CalendarWeekPagerAdapter(getChildFragmentManager());
        mCalendarViewPager = (ViewPager) rootView.findViewById(R.id.pagerCalendar);
        mCalendarViewPager.setAdapter(mCalendarAdapter);
        // Selecting a page is what loads data: onPageChanged makes that week current and starts
        // the fetch chain.
        mCalendarViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                onPageChanged(position);
            }
        });

        // Workouts Init
        mRefreshLayout = rootView.findViewById(R.id.swipeToRefresh);
        // Styling goes through the hosting SugarActivity, so the spinner matches the rest of the
        // app.
        mRefreshLayout.setOnRefreshListener(this);
        mSugarActivity.styleRefreshLayout(mRefreshLayout);
        mListView = (ListView) rootView.findViewById(android.R.id.list);
        mLogbookAdapter = new LogbookListAdapter(mSugarActivity);
        mListView.setAdapter(mLogbookAdapter);

        // An empty footer row. updateFooterHeight sizes it so the last day's rows plus the footer
        // fill the list, which lets the last day's header scroll up to the top.
        mListFooterView = new View(getContext());
        mListFooterView.setEnabled(false);
        mListView.addFooterView(mListFooterView);

        // An overlay above the list that shows the title of the section of the first visible row.
        mPinnedHeaderView = (SugarListViewSectionHeader) rootView.findViewById(R.id.pinned_header);
        mPinnedHeaderView.init();

        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // With no child views both offsets are 0, which leaves pull-to-refresh enabled.
                View firstChild = view.getChildAt(0);
                int topY = firstChild == null ? 0 : firstChild.getTop() - mListView.getPaddingTop();
                int bottomY = firstChild == null ? 0 : firstChild.getBottom() - mListView.getPaddingTop();
                // Pull-to-refresh is allowed only when the list sits at its very top. Otherwise a
                // downward swipe would refresh instead of scrolling the list back up.
                if (firstVisibleItem == 0 && topY == 0) {
                    mRefreshLayout.setEnabled(true);
                } else {
                    mRefreshLayout.setEnabled(false);
                }

                // For the last day, getSectionListPostion(7) returns -1, so nextSectionPosition -
                // 1 is -2 and the push branch is never taken.
                int section = mLogbookAdapter.sectionForPosition(firstVisibleItem);
                int nextSectionPosition = mLogbookAdapter.getSectionListPostion(section + 1);
                // When the first visible row is the last one before the next header, the pinned
                // header is pushed up by the overlap. For example, with a height of 48 and bottomY
                // of 20 it moves to -28, as if the incoming header were pushing it out.
                if (firstVisibleItem == nextSectionPosition - 1 && bottomY <= mPinnedHeaderView.getHeight()) {
                    mPinnedHeaderView.setTranslationY(-mPinnedHeaderView.getHeight() + bottomY);
                    mPinnedHeaderView.setTitle(mLogbookAdapter.mSectionTitles.get(section));
                } else {
                    mPinnedHeaderView.setTranslationY(0);
                    mPinnedHeaderView.setTitle(mLogbookAdapter.mSectionTitles.get(section));
                }
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }
        });

        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        registerListeners();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Moves the pager back to the stored week after returning to the fragment. That week may
        // differ from today's once the user has paged away.
        changeCalendarDate(mCurrentStartDateInteger);
        // Re-select the current page without animation
        mCalendarViewPager.setCurrentItem(mCalendarViewPager.getCurrentItem(), false);
    }

    @Override
    public void onStop() {
        super.onStop();
        unregisterListeners();
    }

    @Override
    public String getTitle() {
        // The toolbar title is the month and year of the week's first day, or empty when no week
        // is set.
        return getDateString(mCurrentStartDateInteger);
    }

    @Override
    public String getSubtitle() {
        // The subtitle shows the mode and is read from the strings cached in onAttach.
        int subtitleResource = mIsProgrammingMode ?
                R.string.logbook_title_programming_short :
                R.string.drawer_menu_logbook;

        return getCacheResourceString(subtitleResource);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.logbook, menu);
        super.onCreateOptionsMenu(menu, inflater);
        // Tapping the toolbar title opens the date picker. registerListeners sets the same handler
        // again, and unregisterListeners removes it.
        View title_wrapper = ((SugarActivity) getActivity()).getToolbar().findViewById(R.id.toolbar_title);
        title_wrapper.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                calendarClicked();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // Only the search action is handled here; returning true marks it as consumed, and every
        // other item goes to the superclass.
        switch (menuItem.getItemId()) {
            case R.id.action_search:
                searchClicked();
                break;
            default:
                return super.onOptionsItemSelected(menuItem);
        }

        return true;
    }

    protected void onPageChanged(int position) {
        // Converts the page index to its week start, using the same arithmetic as
        // getPositionForStartDate.
        Integer mondayFirstOfTheVisibleWeek = mCalendarAdapter.getStartDate(position);

        // Updated before the fetch starts, so callbacks still in flight for the previous week fail
        // their equals check and leave the list alone.
        mCurrentStartDateInteger = mondayFirstOfTheVisibleWeek;
        mSugarFragmentContainerCallback.onTitleChanged(this, getDateString(mondayFirstOfTheVisibleWeek), getSubtitle(), true);

        // The list has no header views, so this returns it to position 0, the first day's header.
        mListView.setSelectionAfterHeaderView();
        mPinnedHeaderView.setTitle(mLogbookAdapter.mSectionTitles.get(0));
        fetchScheduledWorkouts(mondayFirstOfTheVisibleWeek);
    }

    @Override
    protected void home() {
        // The home action jumps to the week containing today.
        changeCalendarDate(Util.dateIntegerToday());
    }

    private void changeCalendarDate(Integer dateInteger) {
        // Maps any day to its week start, then finds that week's page. A date outside the 520
        // pages falls back to the current week's page.
        Integer dateIntegerMonday = Util.dateIntegerFirstDayOfWeekOnOrBefore(dateInteger);
        int position = mCalendarAdapter.getPositionForStartDate(dateIntegerMonday);
        mCalendarViewPager.setCurrentItem(position);
        // The title here is built from the given day, which may be in another month than the
        // week's first day. When the page really changes, onPageChanged sets the title again from
        // the week start.
        mSugarFragmentContainerCallback.onTitleChanged(this, getDateString(dateInteger), getSubtitle(), true);
    }

    private String getDateString(Integer dateInteger) {
        if ( dateInteger == null ) {
            return "";
        }

        return Util.displayDateMonthYear(dateInteger);
    }

    /**
     * Handles a date picked in the dialog opened by calendarClicked.
     */
    final DatePickerDialog.OnDateSetListener dateListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker datePicker, int year, int monthOfYear, int dayOfMonth) {
            // The calendar keeps the current time of day, and only year, month and day are
            // replaced. DatePicker months are zero-based, just like Calendar.MONTH, so monthOfYear
            // is passed through unchanged.
            Calendar pickedDate = Calendar.getInstance();
            pickedDate.set(Calendar.YEAR, year);
            pickedDate.set(Calendar.MONTH, monthOfYear);
            pickedDate.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            changeCalendarDate(Util.integerFromDate(pickedDate.getTime()));
        }
    };

    @Override
    protected void activityRequestWorkoutResultDidCreate() {
        super.activityRequestWorkoutResultDidCreate();
        fetchScheduledWorkouts(mCurrentStartDateInteger);
    }

    @Override
    protected void activityRequestWorkoutResultDidEdit() {
        super.activityRequestWorkoutResultDidEdit();
        fetchScheduledWorkouts(mCurrentStartDateInteger);
    }

    @Override
    protected void activityRequestWorkoutResultDidDelete() {
        super.activityRequestWorkoutResultDidDelete();
        fetchScheduledWorkouts(mCurrentStartDateInteger);
    }



    /*****************************************************************************
     * SwipeRefreshLayout.OnRefreshListener
     *****************************************************************************/
    @Override
    public void onRefresh() {
        // The fetch is asynchronous, so the spinner is hidden straight away rather than when the
        // data arrives.
        fetchScheduledWorkouts(mCurrentStartDateInteger);
        mRefreshLayout.setRefreshing(false);
    }



    /*****************************************************************************
     * Data Access
     *****************************************************************************/

    private void fetchScheduledWorkouts(Integer startDateInt) {

        // Start and end are decoded separately so they are two distinct Date objects. Moving the
        // end date forward would otherwise move the start as well.
        Date startDate = Int_ExtensionsKt.decodeDateIntegerToGregorianDate(startDateInt);
        Date endDate = Int_ExtensionsKt.decodeDateIntegerToGregorianDate(startDateInt);
        theSWs = new ArrayList<>();
        theWRs = new ArrayList<>();
        if (endDate!=null) {
            // The end is 6 days of milliseconds after the start, so the range covers days 0
            // through 6 of the week. A null end date is passed on unchanged.
            long endTime = endDate.getTime() + TimeUnit.DAYS.toMillis(6);
            endDate.setTime(endTime);
        }

        // Tracks are fetched for the current athlete and affiliate. The callback is a Kotlin
        // function, which is why it returns Unit.INSTANCE.
        DataProvider.getAthleteFetcher().fetchAthleteTracks(
                SugarWODApp.getInstance().getCurrentAthlete().getObjectId(),
                SugarWODApp.getInstance().getCurrentAffiliate().getObjectId(), (tbTracks, exc) -> {

                    // On a ParseException nothing more is fetched, and the list is emptied for the
                    // shown week.
                    if (!(exc instanceof ParseException)) {
                        // Each SugarTrack yields a pointer-only Track with the same id, a map
                        // entry and an entry in the list passed to the workout query. A repeated
                        // track id leaves the map holding the last one while both lists keep both.
                        theTracks = new ArrayList<Track>();
                        theTracksByTrackId = new HashMap<String, SugarTrack>();
                        List<SugarTrack> theApiTracks = new ArrayList<>();
                        int i = 0;
                        while (i < tbTracks.size()) {
                            SugarTrack tbTrack = tbTracks.get(i);
                            String trackId = tbTrack.getTrackId();
                            Track track = (Track) Track.createWithoutData("TBTrack", trackId);
                            theTracks.add(track);
                            theTracksByTrackId.put(trackId, tbTrack);
                            theApiTracks.add(tbTrack);
                            i++;
                        }

                        fetchAffiliateScheduledWorkouts(startDate, endDate, theApiTracks);
                    } else if (startDateInt.equals(mCurrentStartDateInteger)) {
                        // The error is shown only if this fetch is still for the visible week.
                        handleParseError((ParseException) exc);
                        mLogbookAdapter.updateWorkouts(new ArrayList<>(), new ArrayList<>());
                    }

                    return Unit.INSTANCE;
                });
    }

    private void fetchAffiliateScheduledWorkouts(Date startDate, Date endDate, List<SugarTrack> theTracks) {

        ScheduledWorkoutFetchQuery sWodQuery = new ScheduledWorkoutFetchQuery(
                SugarWODApp.getInstance().getCurrentAffiliate(),
                SugarWODApp.getInstance().getCurrentAthlete(),
                theTracks,
                startDate,
                endDate);

        // Passes this fragment as the coroutine scope for the fetch.
        DataProvider.getScheduledWorkoutFetcher().fetchScheduledWorkouts(
                this,
                sWodQuery,
                (swdObjects, errors) -> {
                    // Any error in the map is reported, each value being cast to ParseException,
                    // and the list is then left unchanged.
                    if ( !errors.isEmpty() ) {
                        for (Exception error : errors.values()) {
                            handleParseError((ParseException) error);
                        }
                        return null;
                    }

                    // The start date is turned back into an integer and compared with the current
                    // week. A response for a week the user has left is dropped here.
                    Integer startDateInteger = Util.integerFromDate(startDate);
                    if (!startDateInteger.equals(mCurrentStartDateInteger)) {
                        return null;
                    }

                    // The list is refilled in place. It keeps only ScheduledWorkout objects for
                    // which isWorkout holds and, outside programming mode, for which the athlete
                    // has permission.
                    theSWs.clear();
                    for(ParseObject parseObject : swdObjects) {
                        if (parseObject instanceof ScheduledWorkout) {
                            ScheduledWorkout sw = (ScheduledWorkout) parseObject;
                            if (sw.isWorkout() && (mIsProgrammingMode || sw.hasAthletePermission())) {
                                theSWs.add(sw);
                            }
                        }
                    }

                    // Scheduled workouts are shown at once with no results attached;
                    // fetchWorkoutResults later calls updateWorkouts again with the results.
                    mLogbookAdapter.updateWorkouts(theSWs, new ArrayList<>());
                    showView(mSugarActivity, mListView);

                    // Results are fetched only after theSWs is filled, so the merge in
                    // updateWorkouts can attach each result to its workout.
                    fetchWorkoutResults(Util.integerFromDate(startDate));
                    return null;
                });
    }

    private void fetchWorkoutResults(final Integer startDateInt) {
        // Programming mode has no athlete results, so the list keeps just the scheduled workouts
        // and no day indicators are set.
        if (mIsProgrammingMode) {
            return;
        }

        ParseQuery<WorkoutResult> query = ParseQuery.getQuery(WorkoutResult.class);
        query.whereEqualTo("athlete", SugarWODApp.getInstance().getCurrentAthlete());
        // Both bounds are inclusive: for a week starting on day D, results dated D through D+6
        // match.
        query.whereGreaterThanOrEqualTo("datePerformedInteger", startDateInt);
        query.whereLessThanOrEqualTo("datePerformedInteger", Util.incrementDateInteger(startDateInt, 6));
        // Only the fields used by the list rows and the result screen's extras are downloaded.
        query.selectKeys(Arrays.asList(
                "athlete",
                "athleteDisplayName",
                "scheduledWorkout",
                "resultType",
                "workoutTitle",
                "datePerformedInteger",
                "bestResultDisplayString",
                "bestResultLbs",
                "bestResultKgs",
                "isRx",
                "isCurrentPR"));
        // Bypasses the Parse cache and returns at most 50 results, so any further results dated in
        // that week are not listed.
        query.setCachePolicy(ParseQuery.CachePolicy.NETWORK_ONLY);
        query.setLimit(50);

        query.findInBackground(new FindCallback<WorkoutResult>() {
            @Override
            public void done(List<WorkoutResult> parseObjects, ParseException exception) {
                // On an exception nothing is updated, and the rows from the workout fetch stay as
                // they are.
                if (exception == null) {
                    if (!startDateInt.equals(mCurrentStartDateInteger)) {
                        return;
                    }

                    theWRs = parseObjects;
                    mLogbookAdapter.updateWorkouts(theSWs, theWRs);
                    // Indicators for the week are reset first and then one is switched on for each
                    // result. The day index is the offset from the week start, 0 through 6, and
                    // several results on one day just set the same index again.
                    mCalendarAdapter.clearDayIndicators(mCurrentStartDateInteger);

                    for (WorkoutResult wr : parseObjects) {
                        int dayOfWeek = (int) Util.daysBetweenDateIntegers(mCurrentStartDateInteger, wr.getDatePerformedInteger());
                        mCalendarAdapter.setDayIndicator(mCurrentStartDateInteger, dayOfWeek, true);
                    }

                }
            }
        });
    }



    /*****************************************************************************
     * Helpers
     *****************************************************************************/

    private void registerListeners() {
        // The action string must match the one used by the sender of the local broadcast.
        LocalBroadcastManager.getInstance(mSugarActivity).registerReceiver(
                mBroadcastReceivedAthleteAccessDidChange,
                new IntentFilter("NOTIFICATION_CUR_ACCESS_DID_CHANGE"));
        // Re-attaches the title tap handler each time the fragment starts, since
        // unregisterListeners clears it on stop.
        View title_wrapper = ((SugarActivity) getActivity()).getToolbar().findViewById(R.id.toolbar_title);
        title_wrapper.setOnClickListener(view -> calendarClicked());
    }

    private void unregisterListeners() {
        LocalBroadcastManager.getInstance(mSugarActivity).unregisterReceiver(mBroadcastReceivedAthleteAccessDidChange);
        View title_wrapper = ((SugarActivity) getActivity()).getToolbar().findViewById(R.id.toolbar_title);
        // Also drops the toolbar title click set in onCreateOptionsMenu and onStart, so it is not left
        // pointing at this fragment after it stops.
        title_wrapper.setOnClickListener(null);
    }

    private void currentAccessDidChange() {
        // Rebuilds the options menu and reloads the week, as the athlete's access may change which
        // menu items and workouts are shown.
        mSugarActivity.supportInvalidateOptionsMenu();
        fetchScheduledWorkouts(mCurrentStartDateInteger);
    }

    private void searchClicked() {
        Intent i = new Intent(getActivity(), WorkoutSearchActivity.class);
        startActivity(i);
    }

    private void calendarClicked() {
        // Build a date picker for the user to move the calendar with
        Calendar startDate = Calendar.getInstance();
        // The picker opens on the first day of the visible week, not on today.
        startDate.setTime(Util.dateFromInteger(mCurrentStartDateInteger));
        int year = startDate.get(Calendar.YEAR);
        int month = startDate.get(Calendar.MONTH);
        int day = startDate.get(Calendar.DAY_OF_MONTH);
        final DatePickerDialog d = new DatePickerDialog(getActivity(), dateListener, year, month, day);
        // The latest date that can be picked is the last day of this week plus 7 days per allowed
        // future week. That is 28 days further in programming mode and this week's last day in
        // athlete mode.
        Integer maxDateInteger = Util.incrementDateInteger(
                Util.dateIntegerLastDayOfThisWeek(), mFutureWeeksAllowed * DAYS_IN_WEEK);
        d.getDatePicker().setMaxDate(Util.dateFromInteger(maxDateInteger).getTime());
        // The neutral "today" button skips onDateSet and jumps straight to today's week.
        d.setButton(DatePickerDialog.BUTTON_NEUTRAL, getCacheResourceString(R.string.today), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                changeCalendarDate(Util.dateIntegerToday());
            }
        });
        d.show();
    }



    /*****************************************************************************
     * CalendarWeekFragment Handlers
     *****************************************************************************/

    private void dowClicked(int dayOfWeek) {
        // Finds the list position of the chosen day's header, or -1 for a day outside 0 to 6.
        final int position = mLogbookAdapter.getSectionListPostion(dayOfWeek);

        // Scroll directly when the section is not below the visible rows,
        // otherwise scroll in two steps
        if (position <= mListView.getLastVisiblePosition()) {
            // A target already at or above the last visible row is reached with a single 200 ms
            // scroll.
            mListView.smoothScrollToPositionFromTop(position, 0, 200);
        } else {
            // first scroll to next page, then scroll to item
            mListView.smoothScrollToPositionFromTop(position, 0, 100);
            // The second scroll is posted 100 ms later, after the first short scroll has started,
            // and runs to the same position at the default speed.
            mListView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mListView.smoothScrollToPositionFromTop(position, 0);
                }
            }, 100);
        }
    }

    private void updateFooterHeight() {
        // Footer height is the list height minus the heights of every row from the last day's
        // header to the end of the adapter. For example, with a list 1000 high and last-day rows
        // of 120, 200 and 80, the footer gets 600.
        int height = mListView.getHeight();
        int lastDayHeaderPosition = mLogbookAdapter.getSectionListPostion(DAYS_IN_WEEK - 1);
        int count = mLogbookAdapter.getCount();
        for(int i = lastDayHeaderPosition; i < count; i++) {
            // Each row is built afresh with no recycled view and measured with no size limit, so
            // its natural height is what gets subtracted.
            View item = mLogbookAdapter.getView(i, null, mListView);
            int wSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);    // Width
            int hSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);    // Height
            item.measure(wSpec, hSpec);
            height -= item.getMeasuredHeight();
        }

        mListFooterView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, height));
    }

    /**
     * Lays out the seven days as one flat list of positions. mSectionHeaderPositions records where
     * each day's header falls, and every position is mapped back to its day and row from that
     * table.
     */
    private class LogbookListAdapter extends BaseAdapter {
        /**
         * One list per day, index 0 through 6. It holds scheduled workouts placed on that day and
         * personal results not tied to any listed workout.
         */
        private ArrayList<ArrayList<ParseObject>> theWorkouts;
        private HashMap<Integer, Integer> mSectionHeaderPositions;

        /**
         * Results attached to a listed scheduled workout, keyed by that workout's object id.
         */
        private HashMap<String, WorkoutResult> theWRsBySWId;
        private Integer theSWCount;
        private Integer thePersonalWRCount;

        private Context context;
        private LayoutInflater inflater;
        private ArrayList<String> mSectionTitles;

        /**
         * The three row kinds match the count returned by getViewTypeCount.
         */
        private static final int ROWTYPE_WORKOUT = 0;
        private static final int ROWTYPE_SECTIONHEADER = 1;
        private static final int ROWTYPE_ADD_WORKOUT = 2;

        public static final String TAG = "LogbookListAdapter";


        /**
         * Starts with seven empty days and header positions 0, 2, 4 and so on, so the headers and
         * add rows can be shown before any data arrives.
         */
        private LogbookListAdapter(Context context) {
            this.context = context;
            inflater = LayoutInflater.from(context);
            theSWCount = 0;
            theWorkouts = new ArrayList<>();
            for (int i = 0; i < DAYS_IN_WEEK; i++) {
                theWorkouts.add(new ArrayList<ParseObject>());
            }

            theWRsBySWId = new HashMap<>();
            thePersonalWRCount = 0;
            mSectionTitles = new ArrayList<>();

            // Section titles are the full weekday names for the current week in the device locale;
            // only the weekday part of each date is used.
            Integer mondayToday = Util.dateIntegerFirstDayOfWeekOnOrBefore(Util.dateIntegerToday());
            SimpleDateFormat formatter = new SimpleDateFormat("EEEE", Locale.getDefault());
            for (int i = 0; i < DAYS_IN_WEEK; i++) {
                Date date = Util.dateFromInteger(Util.incrementDateInteger(mondayToday, i));
                mSectionTitles.add(formatter.format(date));
            }
            mSectionHeaderPositions = new HashMap<>();
            initSectionHeaderPositions();
        }

        /**
         * Returns the header position of a day. Any key outside 0 to 6 returns -1, and callers
         * rely on this for "no next section".
         */
        int getSectionListPostion(int toSection) {
            Integer position = mSectionHeaderPositions.get(toSection);
            if (position != null) {
                return position;
            }
            return -1;
        }

        /**
         * Scans from the last day backwards and returns the first day whose header is at or before
         * the position. With headers at 0 and 4, position 5 gives day 1. Only a negative position
         * gives -1.
         */
        private Integer sectionForPosition(int position) {
            // If header positions were stored in a tree we could do a log2(n) search by using tree.floor(position)
            for (int i = DAYS_IN_WEEK - 1; i >= 0; i--) {
                if (mSectionHeaderPositions.get(i) <= position) {
                    return i;
                }
            }
            return -1;
        }

        /**
         * Compares against all seven header positions; no two can match, since each day takes at
         * least two positions.
         */
        private boolean isSectionHeader(int position) {
            return mSectionHeaderPositions.containsValue(position);
        }

        /**
         * Gives 0 for the header, 1 through n for a day's n rows and n+1 for its add row.
         */
        private Integer rowInSection(int position) {
            int section = sectionForPosition(position);
            return position - mSectionHeaderPositions.get(section);
        }

        private void initSectionHeaderPositions() {
            // Add section headers to the list positional array. Could be a tree if we want it be log2(n)
            int listPosition = 0;
            // Example: day 0 with two rows puts its header at 0, the rows at 1 and 2 and the add
            // row at 3. Day 1 with no rows then puts its header at 4 and the add row at 5, and day
            // 2's header lands at 6.
            for (int i = 0; i < DAYS_IN_WEEK; i++) {
                mSectionHeaderPositions.put(i, listPosition);
                listPosition += theWorkouts.get(i).size() + 1;  // header and workout rows
                listPosition += 1;  // the add row
            }
        }

        /**
         * Rebuilds every day list from the given workouts and results, then recomputes the
         * positions and remeasures the footer. The positions must be rebuilt before
         * notifyDataSetChanged, because getView reads them.
         */
        private void updateWorkouts(List<ScheduledWorkout> swList, List<WorkoutResult> wrList) {
            for (int section = 0; section < DAYS_IN_WEEK; section++) {
                theWorkouts.get(section).clear();
            }

            theSWCount = 0;
            thePersonalWRCount = 0;
            ArrayList<String> allSwIds = new ArrayList<>();
            for (ScheduledWorkout sw : swList) {
                Date trackStartDate = null;
                Date athleteStartDate = null;
                // Workouts on a relative timeline are dated from their track's start date and the
                // athlete's start date, both taken from theTracksByTrackId; the other workouts
                // pass nulls.
                if (sw.isScheduledWithRelativeTimeline()) {
                    SugarTrack track = theTracksByTrackId.get(sw.getScheduledTrack().getObjectId());
                    if (track != null) {
                        trackStartDate = track.getTrackStartDate();
                        athleteStartDate = track.getAthleteStartDate();
                    }
                }

                Date scheduledDate = ScheduledWorkout_ExtensionsKt.actualScheduledDate(
                        sw,
                        trackStartDate,
                        athleteStartDate);

                // A workout with no scheduled date is left out of the list and of allSwIds, so its
                // results become personal rows.
                if ( scheduledDate != null ) {
                    Date startDate = Int_ExtensionsKt.decodeDateIntegerToGregorianDate(mCurrentStartDateInteger);

                    // If the week start cannot be decoded, the current moment is used as the base
                    // date.
                    if ( startDate == null ) {
                        startDate = new Date();
                    }

                    // The day index is the number of days from the week start to the workout's
                    // date.
                    int daysBetween = Date_ExtensionsKt.daysBetween(startDate, scheduledDate);

                    theWorkouts.get(daysBetween).add(sw);
                    allSwIds.add(sw.getObjectId());
                    theSWCount += 1;
                }
            }

            theWRsBySWId.clear();
            thePersonalWRCount = 0;

            // A result whose scheduled workout is listed is attached to that workout, and a later
            // one for the same workout replaces it. Any other result becomes a personal row on the
            // day it was performed.
            for (WorkoutResult wr : wrList) {
                ScheduledWorkout scheduledWO = wr.getScheduledWorkout();
                if (scheduledWO != null && allSwIds.contains(scheduledWO.getObjectId())) {
                    theWRsBySWId.put(scheduledWO.getObjectId(), wr);
                } else {
                    int daysBetween = (int) Util.daysBetweenDateIntegers(mCurrentStartDateInteger, wr.getDatePerformedInteger());
                    theWorkouts.get(daysBetween).add(wr);
                    thePersonalWRCount += 1;
                }
            }

            initSectionHeaderPositions();
            notifyDataSetChanged();
            updateFooterHeight();
        }


        @Override
        public boolean isEmpty() {
            return false;
        }

        @Override
        public int getCount() {
            // The seven days are counted twice, once for headers and once for add rows, plus every
            // placed row. For example, 3 workouts and 1 personal result give 3+7+7+1 = 18.
            return theSWCount + theWorkouts.size() + theWorkouts.size() + thePersonalWRCount;
        }

        @Override
        public Object getItem(int position) {
            return theWorkouts.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getViewTypeCount() {
            // BaseAdapter's getItemViewType is not overridden, so every row reports type 0. A
            // recycled convertView may therefore be of another kind, which is why each view
            // builder checks the view's class before reusing it.
            return 3;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = null;
            int section = sectionForPosition(position);
            int row = rowInSection(position);
            // A row number past the day's list size is the add row. For a day with 2 rows, row 3
            // is the add row.
            int rowType = isSectionHeader(position) ?
                    ROWTYPE_SECTIONHEADER :
                    row > theWorkouts.get(section).size() ? ROWTYPE_ADD_WORKOUT : ROWTYPE_WORKOUT;

            switch (rowType) {
                case ROWTYPE_WORKOUT:
                    view = getLogbookListItemView(position, convertView, parent);
                    break;
                case ROWTYPE_SECTIONHEADER:
                    view = getSectionHeaderListItemView(position, convertView, parent);
                    break;
                case ROWTYPE_ADD_WORKOUT:
                    view = getAddWorkoutListItemView(position, convertView, parent);
                    break;
                default:
            }
            return view;
        }

        public View getSectionHeaderListItemView(int position, View convertView, ViewGroup parent) {
            // Check if we can recycle the header or create and init a new one
            Integer section = sectionForPosition(position);
            // Reuses convertView only when its class is exactly the header class; otherwise a new
            // header is inflated and initialised.
            SugarListViewSectionHeader view = convertView != null && convertView.getClass() == SugarListViewSectionHeader.class ?
                    (SugarListViewSectionHeader) convertView : null;
            if (view == null) {
                view = (SugarListViewSectionHeader) inflater.inflate(R.layout.listitem_sectionheader_centered, null);
                view.init();
            }

            // Setup attributes
            view.setTitle(mSectionTitles.get(section));

            return view;
        }

        private View getLogbookListItemView(int position, View convertView, ViewGroup parent) {
            Integer section = sectionForPosition(position);
            Integer row = rowInSection(position);
            // Rows start at 1 because row 0 is the header.
            ParseObject obj = theWorkouts.get(section).get(row - 1); // the -1 accounts for a header

            boolean isSWD = obj.getClass() == ScheduledWorkout.class;

            ScheduledWorkout sw = null;
            WorkoutResult wr = null;

            if (isSWD) {
                sw = (ScheduledWorkout) obj;
                // For a scheduled workout, its result is the one attached in updateWorkouts, if
                // any.
                wr = theWRsBySWId.get(sw.getObjectId());
            } else {
                wr = (WorkoutResult) obj;
            }

            WorkoutListItem view = convertView != null && convertView.getClass() == WorkoutListItem.class ?
                    (WorkoutListItem) convertView : null;

            if (view == null) {
                view = (WorkoutListItem) inflater.inflate(R.layout.listitem_workout, null);
                view.init();
            }

            WorkoutResult finalWr = wr; // captured by the click listener
            ScheduledWorkout finalSw = sw;
            // A row with a result opens that result's view screen. A scheduled workout with no
            // result opens the workout screen, which is editable only in programming mode. Both
            // return under the same request code, which leads to the reload callbacks.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (finalWr != null) {
                        Intent intent = new Intent(context, WorkoutResultViewActivity.class);
                        intent.putExtra("athId", finalWr.getAthlete().getObjectId());
                        intent.putExtra("athName", finalWr.getAthleteDisplayName());
                        intent.putExtra("wrId", finalWr.getObjectId());
                        intent.putExtra("workoutTitle", finalWr.getWorkoutTitle());
                        startActivityForResult(intent, SugarWODApp.REQUEST_CODE_WORKOUT_RESULT);
                    } else {
                        Intent intent = new Intent(getActivity(), ScheduledWorkoutActivity.class);
                        intent.putExtra("swId", finalSw.getObjectId());
                        intent.putExtra("workoutTitle", finalSw.getTitle());
                        intent.putExtra("description", finalSw.getWorkoutDescription());
                        intent.putExtra("track", finalSw.getTrack());
                        intent.putExtra("trackTimelineType", finalSw.getScheduledTrackTimelineType().toInteger());
                        intent.putExtra("dateInt", finalSw.getScheduledDateInteger());
                        intent.putExtra("wrt", finalSw.getResultType().toInteger());
                        intent.putExtra("swIsEditable", mIsProgrammingMode);
                        startActivityForResult(intent, SugarWODApp.REQUEST_CODE_WORKOUT_RESULT);
                    }
                }
            });

            if (isSWD) {
                view.setWorkoutTitleText(sw.getTitle());
                // The default track label is replaced by the track's own name when the workout's
                // scheduled track is found in theTracksByTrackId and has a name.
                String track = ScheduledWorkout.displayTrack(sw.getTrack(), getContext());
                if (sw.getScheduledTrack() != null) {
                    SugarTrack tbTrack = theTracksByTrackId.get(sw.getScheduledTrack().getObjectId());
                    String trackName = tbTrack != null ? tbTrack.getTrackName() : null;
                    if (trackName != null) {
                        track = trackName;
                    }
                }
                view.setTrackText(track);
                if (wr != null) {
                    view.showResult(true);
                    view.setResultText(wr.getBestResultDisplayString(SugarWODApp.getInstance().getMeasurementSystem()));
                    view.setResultDescriptionText(SugarWODApp.getInstance().bestResultCompoundLabel(wr));
                    view.showPR(wr.getIsCurrentPR());
                } else {
                    view.showResult(false);
                }

            } else {
                // A personal row has no scheduled workout, so it shows a fixed label together with
                // its result.
                view.setTrackText(getResourceString(R.string.logbook_personal_workout_label));
                view.setWorkoutTitleText(wr.getWorkoutTitle());
                view.showResult(true);
                view.setResultText(wr.getBestResultDisplayString(SugarWODApp.getInstance().getMeasurementSystem()));
                view.setResultDescriptionText(SugarWODApp.getInstance().bestResultCompoundLabel(wr));
                view.showPR(wr.getIsCurrentPR());
            }

            return view;
        }

        private View getAddWorkoutListItemView(int position, View convertView, ViewGroup parent) {
            // Check if we can recycle the item, or create, setup and init a new one
            Integer section = sectionForPosition(position);
            rowInSection(position);

            AddWorkoutListItem view = convertView != null && convertView.getClass() == AddWorkoutListItem.class ?
                    (AddWorkoutListItem) convertView : null;
            if (view == null) {
                view = (AddWorkoutListItem) inflater.inflate(R.layout.listitem_logbook_add_workout, null);
                view.init();
            }

            // Setup attributes
            Integer dateForSection = Util.incrementDateInteger(mCurrentStartDateInteger, section);
            // Opens workout selection for this row's day, the week start plus the day index,
            // passing the same "dateInt" and "isProgramming" keys this fragment reads.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent i = new Intent(context, WorkoutSelectionActivity.class);
                    i.putExtra("dateInt", dateForSection);
                    i.putExtra("isProgramming", mIsProgrammingMode);
                    startActivityForResult(i, SugarWODApp.REQUEST_CODE_WORKOUT_RESULT);
                }
            });
            // The label reads as scheduling in programming mode and as logging in athlete mode.
            int resId = mIsProgrammingMode ? R.string.logbook_schedule_a_workout : R.string.logbook_log_a_workout;
            view.setTitleText(getResourceString(resId));

            return view;
        }
    }

    /**
     * Pages through 520 weeks, each shown by a CalendarWeekFragment. It keeps the pages that exist
     * right now so the day indicators can be changed on a live page.
     */
    private class CalendarWeekPagerAdapter extends FragmentPagerAdapter {

        private static final String TAG = "CalendarWeekPagerAdapter";
        SparseArray<Fragment> registeredFragments = new SparseArray<Fragment>();
        CalendarWeekFragment mCurrentCalendarFragment;
        int mWeekCount;

        private CalendarWeekPagerAdapter(FragmentManager fm) {
            super(fm);
            // 520 pages, one per week. The last page is mFutureWeeksAllowed weeks past the current
            // week.
            mWeekCount = 520;
        }

        @Override
        public Fragment getItem(int position) {
            // The pager asks for a new page only when none exists for that position. Each page
            // gets its week start as "dateInt", and tapping one of its days scrolls the list via
            // dowClicked.
            CalendarWeekFragment fragment = new CalendarWeekFragment();
            fragment.setDowClickListener(new CalendarWeekFragment.onDowClickListener() {
                @Override
                public void onClick(int dayOfWeek) {
                    dowClicked(dayOfWeek);
                }
            });

            Bundle args = new Bundle();
            int startDate = getStartDate(position);
            args.putInt("dateInt", startDate);
            fragment.setArguments(args);
            fragment.resetDayOfWeekHighlightState();
            return fragment;
        }

        private Integer getStartDate(int position) {
            Integer todayStartDate = Util.dateIntegerFirstDayOfWeekOnOrBefore(Util.dateIntegerToday());
            // weeksFromToday is position + 1 - 520 + mFutureWeeksAllowed. In athlete mode the last
            // page, 519, gives 0, which is the current week; in programming mode page 519 gives +4
            // and page 515 gives 0.
            int weeksFromToday = -mWeekCount + (position +1) + mFutureWeeksAllowed;
            Integer startDate = Util.incrementDateInteger(todayStartDate, weeksFromToday * DAYS_IN_WEEK);
            return startDate;
        }

        private int getPositionForStartDate(Integer startDate) {
            // Scans every page for an exact week start. A date that matches none falls back to the
            // current week's page, 519 minus the allowed future weeks.
            for (int i = mWeekCount - 1; i >= 0; i--) {
                if (getStartDate(i).equals(startDate)) {
                    return i;
                }
            }
            return mWeekCount-1 - mFutureWeeksAllowed; // The current week
        }

        @Override
        public int getCount() {
            return mWeekCount;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            // Pages are tracked from creation until destroyItem removes them, so
            // getCalendarFragment returns null for a week whose page does not exist.
            registeredFragments.put(position, fragment);
            return fragment;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            registeredFragments.remove(position);
            super.destroyItem(container, position, object);
        }

        private CalendarWeekFragment getCalendarFragment(Integer startDateInt) {
            int position = mCalendarAdapter.getPositionForStartDate(startDateInt);
            return (CalendarWeekFragment) registeredFragments.get(position);
        }

        private void clearDayIndicators(Integer startDateInt) {
            CalendarWeekFragment calendarWeekFragment = getCalendarFragment(startDateInt);
            if (calendarWeekFragment == null) {
                return;
            }

            // After the reset, today's indicator is redrawn when today falls within the current
            // week, at offsets 0 through 6.
            calendarWeekFragment.resetDayOfWeekHighlightState();

            // Refresh today's indicator when today falls in the current week
            Integer todayDateInt = Util.dateIntegerToday();
            int dayOfWeek = (int) Util.daysBetweenDateIntegers(mCurrentStartDateInteger, todayDateInt);
            if (dayOfWeek>=0 && dayOfWeek<DAYS_IN_WEEK) {
                calendarWeekFragment.refreshDayIndicator(dayOfWeek);
            }
        }

        private void setDayIndicator(Integer startDateInt, Integer dayOfWeek, boolean isOn) {
            CalendarWeekFragment calendarWeekFragment = getCalendarFragment(startDateInt);
            // The indicator is set only if the week's page currently exists; otherwise the call
            // does nothing.
            if (calendarWeekFragment != null) {
                calendarWeekFragment.setDayIndicator(dayOfWeek, isOn);
            }
        }
    }

}
