/*
 * Lets the user search workouts from a toolbar SearchView and shows the matches in one ListView.
 * Submitting a query trims it and reads a radio button. That choice runs a Parse query over either
 * the current athlete's workout results or the current affiliate's scheduled workouts. Both
 * queries lowercase the text, split it on whitespace and require every word in the stored
 * searchTerms array. When a query returns, the matching adapter is refilled and attached, the
 * title shows the query and hit count, and focus leaves the search view. The focus listener then
 * swaps the search-options panel back out for the list.
 */
package com.calsavan.sugarwod.ui.workout.search;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RadioButton;

import androidx.appcompat.widget.SearchView;

import com.calsavan.sugarwod.R;
import com.calsavan.sugarwod.SugarWODApp;
import com.calsavan.sugarwod.Util;
import com.calsavan.sugarwod.model.ScheduledWorkout;
import com.calsavan.sugarwod.model.WorkoutResult;
import com.calsavan.sugarwod.ui.SugarActivity;
import com.calsavan.sugarwod.ui.scoreboard.WorkoutResultViewActivity;
import com.calsavan.sugarwod.ui.workout.WorkoutListItem;
import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseQuery;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class WorkoutSearchActivity extends SugarActivity {

    public static final String TAG = "WorkoutSearchActivity";

    private ListView mListView;
    private WorkoutResultListAdapter mWorkoutResultAdapter;
    private ScheduledWorkoutListAdapter mScheduledWorkoutAdapter;
    private MenuItem mSearchMenuItem;
    private View mSearchOptionsView;
    SearchView mSearchView;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // Set before super.onCreate so the value is already in place while the superclass's
        // onCreate runs; the IDs looked up below are expected in that layout.
        mAlternameContentViewId = R.layout.activity_workout_search;
        super.onCreate(savedInstanceState);

        createToolbar();

        setTitle(R.string.workout_search_title);

        mListView = (ListView) findViewById(R.id.listView);
        // Both adapters exist from the start, but neither is attached to the list until a query
        // returns; the list then switches between them depending on which search ran.
        mWorkoutResultAdapter = new WorkoutResultListAdapter(this);
        mScheduledWorkoutAdapter = new ScheduledWorkoutListAdapter(this);

        // This panel holds the radio buttons read in fetchWorkouts and is toggled against the list
        // by the focus listener.
        mSearchOptionsView = findViewById(R.id.viewSearchOptions);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.workout_search, menu);

        // Kept in fields because the focus listener and showResults both need them; mSearchView
        // stays null until the menu has been created.
        mSearchMenuItem = menu.findItem(R.id.action_search);
        mSearchView = (SearchView) mSearchMenuItem.getActionView();

        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        // Ties the search view to the searchable configuration registered for this activity's
        // component.
        mSearchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));

        mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

            @Override
            public boolean onQueryTextSubmit(String query) {
                // Trimming matters for the split below: " fran  cindy" split on \s+ gives ["",
                // "fran", "cindy"], while the trimmed "fran  cindy" gives ["fran", "cindy"], so no
                // empty term is required.
                fetchWorkouts(query.trim());
                return true; // We handled it
            }

            @Override
            public boolean onQueryTextChange(String query) {
                // Typing alone triggers nothing; searches run only on submit, and returning true
                // suppresses the view's default handling.
                return true; // We handled it
            }
        });

        mSearchView.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean isFocused) {
                // Gaining focus opens the field and shows the options panel instead of the list;
                // losing focus reverses all four steps, so the panel and the list swap places on
                // each change.
                if (isFocused)
                {
                    mSearchMenuItem.expandActionView();
                    mSearchView.setIconified(false);
                    mSearchOptionsView.setVisibility(View.VISIBLE);
                    mListView.setVisibility(View.GONE);
                }
                else
                {
                    mSearchMenuItem.collapseActionView();
                    mSearchView.setIconified(true);
                    mSearchOptionsView.setVisibility(View.GONE);
                    mListView.setVisibility(View.VISIBLE);
                }
            }
        });

        // Starts un-iconified so the text field is already open when the menu first appears.
        mSearchView.setFocusable(true);
        mSearchView.setIconified(false);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId())
        {
            case R.id.action_search :
                // Returning true marks the tap as handled, so it never reaches
                // super.onOptionsItemSelected.
                search();
                return true;

            default :
                return super.onOptionsItemSelected(item);
        }
    }

    private void search() {

    }

    private void showSearch() {
        mSearchView.requestFocus();
    }

    private void showResults() {
        // Clearing focus fires the focus listener's else branch, which collapses the search item,
        // hides the options panel and shows the list.
        mSearchView.clearFocus();
    }

    private void fetchWorkouts(String searchString) {
        // Read at submit time, so whichever option is set when the query is sent decides the
        // search; any state other than checked runs the affiliate-wide search.
        RadioButton radioMyWorkouts = (RadioButton) findViewById(R.id.radioButtonMyWorkouts);
        if(radioMyWorkouts.isChecked()) {
            fetchMyWorkouts(searchString);
        } else {
            fetchAllWorkouts(searchString);
        }
    }

    private void fetchMyWorkouts(final String searchString) {
        // The dialog is closed in the query callback on both the success and the error path.
        showProgressDialog(getString(R.string.searching));

        ParseQuery<WorkoutResult> resultsQuery = ParseQuery.getQuery(WorkoutResult.class);

        // Query description: Workout results of currrent athlete
        // Order by: most recent

        resultsQuery.whereEqualTo("athlete", SugarWODApp.getInstance().getCurrentAthlete());
        // Locale.ROOT keeps lowercasing independent of the device language; whereContainsAll needs
        // every term, so "Fran Rx" becomes ["fran", "rx"] and matches only records whose
        // searchTerms hold both.
        resultsQuery.whereContainsAll("searchTerms", Arrays.asList(searchString.toLowerCase(Locale.ROOT).split("\\s+")));
        // Only these fields are loaded, which covers what the result rows display and the athlete
        // pointer the row click reads.
        resultsQuery.selectKeys(Arrays.asList("athlete", "athleteDisplayName",
              "workoutTitle", "workoutDescription",
                "bestResultDisplayString", "bestResultLbs", "bestResultKgs",
                "resultType", "datePerformedInteger", "isRx"));
        // Newest first, so together with the limit of 50 the list holds the 50 most recent
        // matches.
        resultsQuery.orderByDescending("datePerformedInteger");

        // Always goes to the server; no cached results are used or stored for this search.
        resultsQuery.setCachePolicy(ParseQuery.CachePolicy.NETWORK_ONLY);

        // Limit to most recent 50
        resultsQuery.setLimit(50);

        resultsQuery.findInBackground(new FindCallback<WorkoutResult>() {

            @Override
            public void done(List<WorkoutResult> scores, ParseException e) {
                // On error the list, adapter and title keep whatever they showed before.
                if (e != null) {
                    handleParseError(e);
                }
                else {
                    // setAdapter is called every time because the list may still hold the
                    // scheduled-workout adapter from an earlier search.
                    mWorkoutResultAdapter.updateList(scores);
                    mListView.setAdapter(mWorkoutResultAdapter);
                    // For example, query "fran" with 12 results passes "fran" and "12" to the
                    // format string; the count is converted to a string before formatting.
                    setTitle(getString(R.string.search_string_num_found, searchString, Integer.toString(scores.size())));
                    showResults();
                }
                // Outside the if/else so both outcomes close the dialog.
                dismissProgressDialog();
            }
        });
    }

    private void fetchAllWorkouts(final String searchString) {
        showProgressDialog(R.string.searching);
        ParseQuery<ScheduledWorkout> workoutsQuery = ParseQuery.getQuery(ScheduledWorkout.class);

        // Query description: All Scheduled Workouts in current Affiliate
        // Order by: most recent

        workoutsQuery.whereEqualTo("affiliate", SugarWODApp.getInstance().getCurrentAffiliate());
        // Same tokenizing as the results search: lowercase, then split on runs of whitespace.
        workoutsQuery.whereContainsAll("searchTerms", Arrays.asList(searchString.toLowerCase(Locale.ROOT).split("\\s+")));
        // Just the date, title and description the scheduled-workout rows read are fetched, plus
        // track.
        workoutsQuery.selectKeys(Arrays.asList("scheduledDateInteger", "track",
            "title", "workoutDescription"));
        workoutsQuery.orderByDescending("scheduledDateInteger");
        workoutsQuery.setCachePolicy(ParseQuery.CachePolicy.NETWORK_ONLY);

        // Limit to most recent 50
        workoutsQuery.setLimit(50);

        workoutsQuery.findInBackground(new FindCallback<ScheduledWorkout>() {

            @Override
            public void done(List<ScheduledWorkout> workouts, ParseException e) {
                if (e != null) {
                    handleParseError(e);
                }
                else {
                    mScheduledWorkoutAdapter.updateList(workouts);
                    mListView.setAdapter(mScheduledWorkoutAdapter);
                    setTitle(getString(R.string.search_string_num_found, searchString, Integer.toString(workouts.size())));
                    showResults();
                }
                dismissProgressDialog();
            }
        });
    }

    /**
     * Keeps its own list of results; positions double as item IDs and every row uses the single
     * workout list-item layout.
     */
    private class WorkoutResultListAdapter extends BaseAdapter {
        public static final String TAG = "AffiliateListAdapter";

        private Context context;
        private LayoutInflater inflater;
        /**
         * Owned by the adapter; updateList copies into it rather than keeping the caller's list.
         */
        private ArrayList<WorkoutResult> theWRs;

        public WorkoutResultListAdapter(Context context) {
            super();
            this.context = context;
            inflater = LayoutInflater.from(context);
            theWRs = new ArrayList<WorkoutResult>();
        }

        @Override
        public int getCount() {
            return theWRs.size();
        }

        @Override
        public Object getItem(int i) {
            return theWRs.get(i);
        }

        @Override
        public long getItemId(int i) {
            // The position serves as the ID, so IDs are not stable across updateList calls.
            return i;
        }

        public void updateList(List<WorkoutResult> theWRs) {
            // Clear then addAll replaces the contents in place; notifyDataSetChanged redraws any
            // list attached to this adapter.
            this.theWRs.clear();
            this.theWRs.addAll(theWRs);
            notifyDataSetChanged();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup viewGroup) {
            final WorkoutResult wr = (WorkoutResult) getItem(position);

            WorkoutListItem itemView = null;
            if (convertView != null) {
                // Only a view whose exact class is WorkoutListItem is reused; any other
                // convertView, subclasses included, is ignored and a new item is inflated.
                if (convertView.getClass() == WorkoutListItem.class)
                {
                    itemView = (WorkoutListItem) convertView;
                }
            }

            if (itemView == null)
            {
                itemView = (WorkoutListItem) inflater.inflate(R.layout.listitem_workout, null);
                // init runs only on freshly inflated items; recycled items keep their earlier
                // setup and are just rebound below.
                itemView.init();
            }

            // The listener is replaced on every bind so a recycled row opens the result now at
            // this position, not the one it showed before.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (wr != null) {
                        Intent intent = new Intent(WorkoutResultListAdapter.this.context, WorkoutResultViewActivity.class);
                        // These extras identify the athlete, result and workout for the viewer;
                        // getAthlete works here because "athlete" is among the selected keys.
                        intent.putExtra("athId", wr.getAthlete().getObjectId());
                        intent.putExtra("athName", wr.getAthleteDisplayName());
                        intent.putExtra("wrId", wr.getObjectId());
                        intent.putExtra("workoutTitle", wr.getWorkoutTitle());
                        startActivityForResult(intent, SugarWODApp.REQUEST_CODE_WORKOUT_RESULT);
                    }
                }
            });

            // The performed date is shown in the item's track slot.
            itemView.setTrackText(Util.displayDateShort(wr.getDatePerformedInteger()));
            itemView.setWorkoutTitleText(wr.getWorkoutTitle());

            itemView.showWorkoutDescription(true);
            itemView.setWorkoutDescriptionText(wr.getWorkoutDescription());

            itemView.showResult(true);
            // The app's current measurement system is passed, so the displayed best result follows
            // the user's unit setting.
            itemView.setResultText(wr.getBestResultDisplayString(SugarWODApp.getInstance().getMeasurementSystem()));
            itemView.setResultDescriptionText(SugarWODApp.getInstance().bestResultCompoundLabel(wr));

            return itemView;
        }

        @Override
        public int getViewTypeCount() {
            return 1;
        }

        @Override
        public boolean isEmpty() {
            return false;
        }
    }

    /**
     * Same structure as the results adapter, but for scheduled workouts, whose rows have no result
     * section.
     */
    private class ScheduledWorkoutListAdapter extends BaseAdapter {
        public static final String TAG = "ScheduledWorkoutListAdapter";

        private Context context;
        private LayoutInflater inflater;
        private ArrayList<ScheduledWorkout> theSWs;

        public ScheduledWorkoutListAdapter(Context context) {
            super();
            this.context = context;
            inflater = LayoutInflater.from(context);
            theSWs = new ArrayList<ScheduledWorkout>();
        }

        @Override
        public int getCount() {
            return theSWs.size();
        }

        @Override
        public Object getItem(int i) {
            return theSWs.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        public void updateList(List<ScheduledWorkout> theSWs) {
            this.theSWs.clear();
            this.theSWs.addAll(theSWs);
            notifyDataSetChanged();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup viewGroup) {
            final ScheduledWorkout sw = (ScheduledWorkout) getItem(position);

            WorkoutListItem itemView = null;
            if (convertView != null) {
                if (convertView.getClass() == WorkoutListItem.class) {
                    itemView = (WorkoutListItem) convertView;
                }
            }

            if (itemView == null) {
                itemView = (WorkoutListItem) inflater.inflate(R.layout.listitem_workout, null);
                itemView.init();
            }

            // Replacing the listener on each bind drops any listener a recycled row carried from
            // an earlier position.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                }
            });

            // The scheduled date goes in the track slot, matching where the results adapter puts
            // the performed date.
            itemView.setTrackText(Util.displayDateShort(sw.getScheduledDateInteger()));
            itemView.setWorkoutTitleText(sw.getTitle());

            itemView.showWorkoutDescription(true);
            itemView.setWorkoutDescriptionText(sw.getWorkoutDescription());

            // Explicitly hidden because the shared item layout is also used by the results
            // adapter, which turns the result area on.
            itemView.showResult(false);

            return itemView;
        }

        @Override
        public int getViewTypeCount() {
            return 1;
        }

        @Override
        public boolean isEmpty() {
            return false;
        }
    }

}
