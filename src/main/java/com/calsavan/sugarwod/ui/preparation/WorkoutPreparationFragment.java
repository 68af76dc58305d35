/*
 * Builds the preparation screen for one scheduled workout. A header shows the athlete's current PR
 * for the workout's barbell lift or library workout. Below it, a three-section list shows recent
 * results, barbell lift PRs for the workout's movements, and movement instructions. Each resume
 * calls fetchScheduledWorkout, and when that succeeds it starts four follow-up loads. Each load
 * hands its list to the inner adapter, which recomputes section positions and redraws. Tapping a
 * row opens a result viewer, a barbell lift screen, a library workout or a movement.
 */
package com.calsavan.sugarwod.ui.preparation;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.calsavan.sugarwod.R;
import com.calsavan.sugarwod.SugarWODApp;
import com.calsavan.sugarwod.Util;
import com.calsavan.sugarwod.model.BarbellLift;
import com.calsavan.sugarwod.model.BarbellLiftPRs;
import com.calsavan.sugarwod.model.LibraryWorkout;
import com.calsavan.sugarwod.model.Movement;
import com.calsavan.sugarwod.model.ScheduledWorkout;
import com.calsavan.sugarwod.model.WorkoutResult;
import com.calsavan.sugarwod.ui.SugarFragment;
import com.calsavan.sugarwod.ui.SugarTabFragment;
import com.calsavan.sugarwod.ui.pr.BarbellLiftActivity;
import com.calsavan.sugarwod.ui.pr.LibraryWorkoutFragment;
import com.calsavan.sugarwod.ui.pr.PRListItem;
import com.calsavan.sugarwod.ui.scoreboard.WorkoutResultViewActivity;
import com.calsavan.sugarwod.ui.shared.ImageTitleDetailListItem;
import com.calsavan.sugarwod.ui.shared.SugarListViewSectionHeader;
import com.parse.FindCallback;
import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseQuery;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import junit.framework.Assert;

/**
 * Requires the arguments swId, workoutTitle and description. onCreate reads them, onCreateView
 * builds the list and header, and onResume reloads all data, so the screen refreshes after
 * returning from any screen it opened.
 */
public class WorkoutPreparationFragment extends SugarTabFragment {

    private String mScheduledWorkoutId;
    private String mWorkoutTitle;
    private String mWorkoutDescription;
    /**
     * Null until the first fetch succeeds; every fetch step after that dereferences it, so those
     * steps may only run from the fetch callback chain.
     */
    private ScheduledWorkout mScheduledWorkout;

    public static final String TAG = "WorkoutPreparationFragment";
    private ListView mListView;
    private View mHeaderView;
    private TextView mHeaderResultTextView;
    private TextView mHeaderResultDescriptionTextView;
    /**
     * Owns the three row lists; the fetch callbacks replace them through its update methods.
     */
    private ListAdapter mAdapter;

    // ScheduledWorkouts sharing this workout's source workout, plus the source itself
    private ArrayList<ScheduledWorkout> mSourceScheduledWorkouts;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A saved state is preferred over the arguments because onSaveInstanceState writes the
        // same three keys, so either bundle carries what is needed.
        Bundle arguments = savedInstanceState;
        if( arguments == null ){ arguments = getArguments(); }

        // junit's Assert throws AssertionFailedError on null, so a missing bundle or key stops
        // creation here instead of failing later in a query.
        Assert.assertNotNull("Arguments required for WorkoutPreparationFragment", arguments);

        mScheduledWorkoutId = arguments.getString("swId");
        mWorkoutTitle = arguments.getString("workoutTitle");
        mWorkoutDescription = arguments.getString("description");

        Assert.assertNotNull(mScheduledWorkoutId);
        Assert.assertNotNull(mWorkoutTitle);
        Assert.assertNotNull(mWorkoutDescription);

        // Starts empty and is only appended to, in fetchSourceScheduledWorkoutsIfNecessary.
        mSourceScheduledWorkouts = new ArrayList<ScheduledWorkout>();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Keys must match those read in onCreate so a recreated fragment restores the same
        // workout.
        outState.putString("swId", mScheduledWorkoutId);
        outState.putString("workoutTitle", mWorkoutTitle);
        outState.putString("description", mWorkoutDescription);

        super.onSaveInstanceState(outState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View rootView = inflater.inflate(R.layout.fragment_list_view, container, false);

        mListView = (ListView)rootView.findViewById(android.R.id.list);
        // The adapter starts with empty lists, so before any data arrives every section shows its
        // placeholder row.
        mAdapter = new ListAdapter(mSugarActivity);

        //Header for result
        mHeaderView = inflater.inflate(R.layout.fragment_workout_preparation_header, mListView, false);
        mHeaderResultTextView = (TextView) mHeaderView.findViewById(R.id.textViewResult);
        mHeaderResultDescriptionTextView = (TextView) mHeaderView.findViewById(R.id.textViewResultDescription);
        // The header is added before setAdapter; older ListView versions reject addHeaderView
        // after an adapter is set. The header is removed later if the workout has no lift or
        // library workout.
        mListView.addHeaderView(mHeaderView);

        mListView.setAdapter(mAdapter);

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The subtitle shows the workout title while visible and is cleared again in onStop.
        mSugarActivity.setSubtitle(getSubtitle());
    }

    @Override
    public void onResume() {
        super.onResume();

        // Fetching on every resume refreshes PRs and history after a result may have been logged
        // on a screen opened from here.
        fetchScheduledWorkout();
    }

    @Override
    public void onStop() {
        super.onStop();

        mSugarActivity.setSubtitle(null);
    }

    @Override
    public String getTitle() {
        return getResourceString(R.string.workout_preparation_title_short);
    }

    @Override
    public String getSubtitle() {
        return mWorkoutTitle;
    }

    // Data
    private void fetchScheduledWorkout() {
        // fetches:
        //  * ScheduledWorkout data
        //  * PR data
        //  * barbellLift PRs
        //  * movement information
        //  * previous (historical) ScheduledWorkout PRs
        ParseQuery<ScheduledWorkout> query = ParseQuery.getQuery(ScheduledWorkout.class);
        // selectKeys limits the returned fields, and the include calls embed the pointed-to lift,
        // library workout and movements. The later steps call getBarbellLift, getLibraryWorkout
        // and getMovements on this object.
        query.whereEqualTo("objectId", mScheduledWorkoutId);
        query.selectKeys(Arrays.asList("title",
                "workoutDescription", "scheduledDateInteger", "resultType", "movements",
                "barbellLift", "libraryWorkout", "sourceScheduledWorkout"));
        query.include("barbellLift");
        query.include("libraryWorkout");
        query.include("movements");
        query.setCachePolicy(ParseQuery.CachePolicy.NETWORK_ONLY);
        // getFirst returns at most one object; NETWORK_ONLY skips any cached copy so the data is
        // current.
        query.getFirstInBackground(new GetCallback<ScheduledWorkout>() {
            @Override
            public void done(ScheduledWorkout scheduledWorkout, ParseException e) {
                if (e != null) {
                    handleParseError(e);
                } else {
                    // The four steps run in parallel and their callbacks can finish in any order.
                    // Each adapter update recomputes section positions on its own, so no ordering
                    // between them is needed.
                    mScheduledWorkout = scheduledWorkout;
                    fetchPR();
                    fetchSourceScheduledWorkoutsIfNecessary();
                    fetchBarbellLiftPRs();
                    fetchMovements();
                }
            }
        });
    }

    private void fetchPR() {
        // A barbell lift takes precedence over a library workout for the header PR. If the workout
        // has neither, the header is removed and hidden because there is nothing to compare
        // against.
        if (mScheduledWorkout.getBarbellLift() != null) {
            fetchBarbellLiftPR();
        } else if (mScheduledWorkout.getLibraryWorkout() != null) {
            fetchLibraryWorkoutPR();
        } else {
            mListView.removeHeaderView(mHeaderView);
            mHeaderView.setVisibility(View.GONE);
        }
    }

    private void fetchLibraryWorkoutPR() {
        // Find best result for given athlete and given library workout.
        // Or error if none exists
        // Show best latest result in header
        ParseQuery<WorkoutResult> query = ParseQuery.getQuery(WorkoutResult.class);
        // Asks for the single result flagged isCurrentPR for this athlete and library workout.
        // getFirstInBackground reports no match as OBJECT_NOT_FOUND, which is handled as "no PR"
        // instead of as an error.
        query.whereEqualTo("athlete", SugarWODApp.getInstance().getCurrentAthlete());
        query.whereEqualTo("libraryWorkout", mScheduledWorkout.getLibraryWorkout());
        query.whereEqualTo("isCurrentPR", true);
        query.selectKeys(Arrays.asList("bestResultDisplayString", "bestResultLbs",
                "bestResultKgs", "resultType", "isCurrentPR", "isRx"));
        query.setCachePolicy(ParseQuery.CachePolicy.NETWORK_ONLY);
        query.getFirstInBackground(new GetCallback<WorkoutResult>() {
            @Override
            public void done(WorkoutResult result, ParseException e) {
                if (e != null && e.getCode() != ParseException.OBJECT_NOT_FOUND) {
                    handleParseError(e);
                } else if (result != null) {
                    //already have pr item defined in the header, fill in data
                    mHeaderResultTextView.setText(result.getBestResultDisplayString(SugarWODApp.getInstance().getMeasurementSystem()));
                    mHeaderResultTextView.setAlpha(1f);
                    mHeaderResultDescriptionTextView.setText(SugarWODApp.getInstance().bestResultCompoundLabel(result));
                    mHeaderResultDescriptionTextView.setVisibility(View.VISIBLE);
                } else {
                    //object not found
                    displayNoPR();
                }
            }
        });
    }

    private void fetchBarbellLiftPR() {
        // Looks up the athlete's PR record for the workout's barbell lift. OBJECT_NOT_FOUND again
        // means the athlete has no PR yet.
        ParseQuery<BarbellLiftPRs> query = ParseQuery.getQuery(BarbellLiftPRs.class);
        query.whereEqualTo("athlete", SugarWODApp.getInstance().getCurrentAthlete());
        query.whereEqualTo("barbellLift", mScheduledWorkout.getBarbellLift());
        query.include("barbellLift");
        query.getFirstInBackground(new GetCallback<BarbellLiftPRs>() {
            @Override
            public void done(BarbellLiftPRs barbellLiftPRs, ParseException e) {
                if (e != null && e.getCode() != ParseException.OBJECT_NOT_FOUND) {
                    handleParseError(e);
                } else if (barbellLiftPRs != null) {
                    mHeaderResultTextView.setText(barbellLiftPRs.oneRepMaxString(getTabNavigationActivity()));
                    mHeaderResultTextView.setAlpha(1f);
                    // The header label is fixed text here, unlike the library workout branch,
                    // which builds its label from the result.
                    mHeaderResultDescriptionTextView.setText("1 REP MAX");
                    mHeaderResultDescriptionTextView.setVisibility(View.VISIBLE);
                } else {
                    displayNoPR();
                }
            }
        });
    }

    private void fetchSourceScheduledWorkoutsIfNecessary() {
        // Without a source, history can be queried at once. With one, the sibling workouts must be
        // collected first because fetchHistoricalWRs reads mSourceScheduledWorkouts.
        if (!mScheduledWorkout.hasSourceScheduledWorkout()) {
            fetchHistoricalWRs();
        } else {
            ParseQuery<ScheduledWorkout> query = ParseQuery.getQuery(ScheduledWorkout.class);
            query.whereEqualTo("sourceScheduledWorkout", mScheduledWorkout.getSourceScheduledWorkout());
            // Only objectId is needed, because the results serve as pointers in the history query.
            query.selectKeys(Arrays.asList("objectId"));
            query.setCachePolicy(ParseQuery.CachePolicy.NETWORK_ONLY);
            query.findInBackground(new FindCallback<ScheduledWorkout>() {
                @Override
                public void done(List<ScheduledWorkout> sourceWorkouts, ParseException e) {
                    if (e != null) {
                        handleParseError(e);
                    } else {
                        mSourceScheduledWorkouts.addAll(sourceWorkouts);
                        // The source itself is added after its siblings, so the history query
                        // covers the original workout and every copy made from it.
                        mSourceScheduledWorkouts.add(mScheduledWorkout.getSourceScheduledWorkout());
                        fetchHistoricalWRs();
                    }
                }
            });
        }
    }

    private void fetchHistoricalWRs() {
        ParseQuery<WorkoutResult> query = null;
        // The query scope is chosen in priority order: barbell lift, then library workout, then
        // the source workout's copies. A workout with none of these gets no query and keeps the
        // empty-history placeholder.
        if (mScheduledWorkout.hasBarbellLift()) {
            //search for historical barbell lift for given athlete and barbell lift
            query = WorkoutResult.queryBarbellLiftResults(
                    SugarWODApp.getInstance().getCurrentAthlete().getObjectId(),
                    mScheduledWorkout.getBarbellLift().getObjectId());
        } else if (mScheduledWorkout.hasLibraryWorkout()) {
            // Fetch all previous iterations
            query = WorkoutResult.queryLibraryWorkoutResults(
                    SugarWODApp.getInstance().getCurrentAthlete().getObjectId(),
                    mScheduledWorkout.getLibraryWorkout().getObjectId());
        } else if (mScheduledWorkout.hasSourceScheduledWorkout()) {
            query = WorkoutResult.queryScheduledWorkoutResults(
                    SugarWODApp.getInstance().getCurrentAthlete().getObjectId(),
                    mSourceScheduledWorkouts);
        }
        if (query == null) {
            return;
        }
        query.selectKeys(Arrays.asList("workoutTitle", "datePerformedInteger", "resultType",
                "bestResultDisplayString", "bestResultLbs", "bestResultKgs",
                "isCurrentPR", "isRx", "libraryWorkout", "barbellLift"));
        // Sorting newest first and limiting to 3 means the history section shows at most the three
        // latest results plus one extra row.
        query.orderByDescending("datePerformedInteger");
        query.setCachePolicy(ParseQuery.CachePolicy.NETWORK_ONLY);
        query.setLimit(3);
        query.findInBackground(new FindCallback<WorkoutResult>() {
            @Override
            public void done(List<WorkoutResult> workoutResults, ParseException e) {
                if (e != null) {
                    handleParseError(e);
                } else {
                    mAdapter.updateHistory(workoutResults);
                }
            }
        });
    }

    private void fetchBarbellLiftPRs() {
        //Need barbell lift objects for all barbell lifts in the workout
        List<BarbellLift> barbellLifts = new ArrayList<BarbellLift>();
        // Movements without a barbell lift are skipped. Each lift is rebuilt as a pointer-only
        // object from its id so whereContainedIn can match the barbellLift pointer field.
        for ( Movement aMove : mScheduledWorkout.getMovements()) {
            if (aMove.getBarbellLift() != null) {
                barbellLifts.add(BarbellLift.createWithoutData(BarbellLift.class, aMove.getBarbellLift().getObjectId()));
            }
        }

        ParseQuery<BarbellLiftPRs> query = ParseQuery.getQuery(BarbellLiftPRs.class);
        query.whereEqualTo("athlete", SugarWODApp.getInstance().getCurrentAthlete());
        query.whereContainedIn("barbellLift", barbellLifts);
        query.include("barbellLift");
        query.findInBackground(new FindCallback<BarbellLiftPRs>() {
            @Override
            public void done(List<BarbellLiftPRs> theBBLPRs, ParseException e) {
                if (e != null) {
                    handleParseError(e);
                } else {
                    // The returned PRs are stored as the list; rows show them in the order the
                    // query returns them, which sets no ordering.
                    mAdapter.updateBarbellLiftPRs(theBBLPRs);
                }
            }
        });
    }

    private void fetchMovements() {
        //Fetch all movement details for each movement in ScheduledWorkout
        final List<String> objectIds = new ArrayList<String>();
        // Ids come from the movements embedded by the first query; this second query fetches their
        // name and videoIds, which that query did not select.
        for (Movement aMovement : mScheduledWorkout.getMovements()) {
            objectIds.add(aMovement.getObjectId());
        }

        ParseQuery<Movement> query = ParseQuery.getQuery(Movement.class);
        query.whereContainedIn("objectId", objectIds);
        query.selectKeys(Arrays.asList("name", "videoIds"));
        // CACHE_ELSE_NETWORK reuses cached movement details when present, since only the name and
        // video list are shown.
        query.setCachePolicy(ParseQuery.CachePolicy.CACHE_ELSE_NETWORK);
        query.findInBackground(new FindCallback<Movement>() {
            @Override
            public void done(List<Movement> movements, ParseException e) {
                if ( e != null ) {
                    handleParseError(e);
                } else {
                    mAdapter.updateMovements(movements);
                }
            }
        });
    }

    /**
     * Shows the "no PR" text at half opacity and hides the description line. The success branches
     * restore both.
     */
    private void displayNoPR(){
        mHeaderResultTextView.setText(R.string.workout_preparation_no_pr);
        mHeaderResultTextView.setAlpha(.5f);
        mHeaderResultDescriptionTextView.setVisibility(View.GONE);
    }

    //UI
    private void workoutResultClicked(WorkoutResult result, List<WorkoutResult> results){

        // A null result is either the placeholder row (history empty) or the trailing "all
        // results" row (history not empty). The list size tells them apart: with 2 results, row 2
        // is null and opens the lift or library workout, while an empty list makes its only row
        // inert.
        if(result == null){
            if(results.size() != 0){ //clicked the "all results" row: open the barbell lift or library workout
                // A workout scoped only by a source workout has neither a lift nor a library
                // workout, so its "all results" row does nothing.
                if(mScheduledWorkout.getBarbellLift() != null)
                    barbellLiftClicked(mScheduledWorkout.getBarbellLift());
                else if(mScheduledWorkout.getLibraryWorkout() != null)
                    libraryWorkoutClicked(mScheduledWorkout.getLibraryWorkout());
            }

            return;
        }

        // Opens the chosen result with the current athlete's id and name and the result's id,
        // using the request code shared with the barbell lift screen.
        Intent intent = new Intent(getActivity(), WorkoutResultViewActivity.class);
        intent.putExtra("athId", SugarWODApp.getInstance().getCurrentAthlete().getObjectId());
        intent.putExtra("athName", SugarWODApp.getInstance().getCurrentAthlete().fullName());
        intent.putExtra("wrId", result.getObjectId());
        startActivityForResult(intent, SugarWODApp.REQUEST_CODE_WORKOUT_RESULT);
    }

    private void libraryWorkoutClicked(LibraryWorkout libraryWorkout){
        Bundle arguments = new Bundle();
        SugarFragment fragment = new LibraryWorkoutFragment();
        arguments.putString("lwId", libraryWorkout.getObjectId());
        arguments.putString("workoutTitle", libraryWorkout.getName());
        arguments.putString("description", libraryWorkout.getWorkoutDescription());
        arguments.putInt("lwtype", libraryWorkout.getType().toInteger());
        // monoId is added only for MONOSTRUCTURAL library workouts, the only type this code reads
        // a monostructural pointer from.
        if (libraryWorkout.getType() == LibraryWorkout.WorkoutLibraryType.MONOSTRUCTURAL)
        {
            arguments.putString("monoId", libraryWorkout.getMonostructural().getObjectId());
        }
        fragment.setArguments(arguments);
        pushFragment(fragment);
    }

    private void barbellLiftClicked(BarbellLift barbellLift) {
        // The barbell section's placeholder row passes null, so a tap on it is ignored here.
        if(barbellLift == null)
            return;

        Intent intent = new Intent(getActivity(), BarbellLiftActivity.class);
        intent.putExtra("bblId", barbellLift.getObjectId());
        intent.putExtra("affId", barbellLift.getAffiliate().getObjectId());
        intent.putExtra("title", barbellLift.getName());
        startActivityForResult(intent, SugarWODApp.REQUEST_CODE_WORKOUT_RESULT);
    }

    private void movementClicked(Movement movement) {

        // A null movement comes from the movement section's placeholder row, which does nothing
        // when tapped.
        if(movement == null)
            return;

        Bundle arguments = new Bundle();
        SugarFragment fragment = new MovementFragment();
        arguments.putString("moveId", movement.getObjectId());
        arguments.putString("title", movement.getName());
        fragment.setArguments(arguments);
        pushFragment(fragment);
    }

    /**
     * Flattens three sections into one position range. Each section is a header row followed by
     * its rows, and every section has at least one row so it can show a placeholder. Section 0 is
     * history, section 1 is barbell PRs and section 2 is movements.
     */
    private class ListAdapter extends BaseAdapter {

        public static final String TAG = "ListAdapter";
        private static final int ROWTYPE_ITEM = 0;
        private static final int ROWTYPE_SECTIONHEADER = 1;
        /**
         * Maps a section index to the list position of its header. Rebuilt by
         * updateSectionHeaderPositions after any list changes.
         */
        private HashMap<Integer, Integer> mSectionHeaderPositions;
        private Context context;
        private LayoutInflater inflater;

        /**
         * These lists are replaced by reference in the update methods, not copied.
         */
        private List<WorkoutResult> theHistoricalWRs;
        private List<BarbellLiftPRs> theBBLPRs;
        private List<Movement> theMovements;

        public ListAdapter(Context aContext) {
            // cache the LayoutInflater to avoid asking for a new one each time
            context = aContext;
            inflater = LayoutInflater.from(aContext);
            mSectionHeaderPositions = new HashMap<Integer, Integer>();

            theHistoricalWRs = new ArrayList<WorkoutResult>();
            theBBLPRs = new ArrayList<BarbellLiftPRs>();
            theMovements = new ArrayList<Movement>();

            // With all lists empty, each section has one row, so headers sit at 0, 2 and 4 and
            // getCount is 6.
            updateSectionHeaderPositions();
        }

        public void updateHistory(List<WorkoutResult> thePastResults) {
            theHistoricalWRs = thePastResults;
            // Positions must be recomputed before notifyDataSetChanged, because getCount and
            // getView read them while redrawing.
            updateSectionHeaderPositions();
            notifyDataSetChanged();
        }

        public void updateMovements(List<Movement> moves) {
            theMovements = moves;
            updateSectionHeaderPositions();
            notifyDataSetChanged();
        }

        public void updateBarbellLiftPRs(List<BarbellLiftPRs> theBarbellPRs) {
            theBBLPRs = theBarbellPRs;
            updateSectionHeaderPositions();
            notifyDataSetChanged();
        }

        @Override
        public int getViewTypeCount() {
            // getItemViewType keeps BaseAdapter's default of 0, so recycled views are matched by
            // the class checks in each row builder.
            return 4;
        }

        @Override
        public int getCount() {
            // Rows of all sections plus one header each. Example: 3 results (4 rows), 2 barbell
            // PRs (2 rows) and no movements (1 placeholder) give 7 + 3 = 10.
            int totalRows = 0;
            for (int i = 0; i < getSectionCount(); i++) {
                totalRows += getRowCount(i);
            }
            return totalRows + getSectionCount();
        }

        private void updateSectionHeaderPositions() {
            //compute section positions
            int totalRows = 0;
            int i = 0;
            // Each header sits after the previous section's header and rows. For the same example,
            // headers go to 0, 0+4+1 = 5 and 5+2+1 = 8; position 9 is the movement placeholder.
            while (i < getSectionCount()) {
                mSectionHeaderPositions.put(i, totalRows);
                totalRows += getRowCount(i) + 1;
                i += 1;
            }
        }

        @Override
        public Object getItem(int position) {return null;}

        @Override
        public long getItemId(int position) {return 0;}

        private boolean isSectionHeader(int position) {
            // Checks against the three stored header positions.
            return mSectionHeaderPositions.containsValue(position);
        }

        private Integer sectionForPosition(int position) {
            int i = getSectionCount() - 1;
            // Scans from the last section backward and returns the first section whose header is
            // at or before the position. Position 6 in the example skips section 2 (header 8) and
            // returns section 1 (header 5). Section 0's header is 0, so any position of 0 or more
            // finds a section.
            while (i >= 0) {
                if (mSectionHeaderPositions.get(i) <= position) {
                    return i;
                }
                i -= 1;
            }
            return -1;
        }

        private Integer rowInSection(int position) {
            int section = sectionForPosition(position);
            // Subtracts the header row: position 6 gives 6 - 5 - 1 = 0, the first barbell row. A
            // header position would give -1, so this is only called for rows.
            return position - mSectionHeaderPositions.get(section) - 1;
        }

        private String getSectionTitle(int section) {
            int res;
            switch (section) {
                case 0: res = R.string.workout_preparation_section_history; break;
                case 1: res = R.string.workout_preparation_section_barbell; break;
                case 2: res = R.string.movement_instruction; break;
                // Assert.fail throws, so the -1 resource id is never passed to getResourceString.
                default: res=-1; Assert.fail("Invalid Section."); break;
            }
            return getResourceString(res);
        }

        private int getRowCount(int section) {
            int count = 0;
            switch (section) {
                // History gets one row more than its results. That extra row is the empty
                // placeholder when there are no results, and the "all results" link otherwise. The
                // other sections use one placeholder only when empty.
                case 0: count = Math.max(1, theHistoricalWRs.size() + 1); break;
                case 1: count = Math.max(1, theBBLPRs.size()); break;
                case 2: count = Math.max(1, theMovements.size()); break;
                default: count=0; Assert.fail("Invalid Section."); break;
            }
            return count;
        }

        private int getSectionCount() {
            return 3;
        }

        // Returns the view at that position with the injected data
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View viewToReturn = null;
            // Headers are detected first; any other position is sent by its section to that
            // section's row builder.
            if (isSectionHeader(position)) {
                if (isSectionHeader(position)) {
                    viewToReturn = getSectionHeaderListItemView(position, convertView, parent);
                }
            } else {
                final int mSection = sectionForPosition(position);
                switch (mSection) {
                    case 0:
                        viewToReturn = getHistoricalWorkoutResultView(position, convertView, parent);
                        break;
                    case 1:
                        viewToReturn = getBarbellPRListItemView(position, convertView, parent);
                        break;
                    case 2:
                        viewToReturn = getMovementListItemView(position, convertView, parent);
                        break;
                }
            }

            return viewToReturn;
        }

        @Override
        public boolean isEmpty() { return false;}

        public View getHistoricalWorkoutResultView(final int position, View convertView, ViewGroup parent) {

            final int mSection = sectionForPosition(position);
            final Integer rowIndex = rowInSection(position);

            // Indexes past the results give null. Row 0 then means no history exists, and a later
            // null row is the "all results" link.
            final WorkoutResult workoutResult = (rowIndex < theHistoricalWRs.size() ? theHistoricalWRs.get(rowIndex) : null);

            // A recycled view is reused only if it is exactly a PRListItem, because recycling
            // draws on views from every section.
            PRListItem view = (convertView != null && convertView.getClass() == PRListItem.class ? (PRListItem)convertView : null);
            if (view == null)
            {
                view = (PRListItem)inflater.inflate(R.layout.listitem_workout_pr, null);
                view.init();
            }
            // The listener is set on every bind so a recycled view does not keep the previous
            // row's target. It captures the final result and the current history list.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    workoutResultClicked(workoutResult, theHistoricalWRs);
                }
            });

            if (workoutResult != null) {
                view.setTitleText(Util.displayDate(workoutResult.getDatePerformedInteger()));
                // " Rx" is appended when the result was done as prescribed.
                view.setDetailText(workoutResult.getBestResultDisplayString(SugarWODApp.getInstance().getMeasurementSystem()) + (workoutResult.getIsRx() ? " Rx" : ""));
                view.setIsPR(workoutResult.getIsCurrentPR());
                view.setActive(true);
            } else {
                if (rowIndex == 0)
                {
                    view.setTitleText(getResourceString(R.string.workout_preparation_section_history_empty));
                    view.setDetailText(null);
                    view.setActive(false);
                }
                else
                {
                    // Built from the "all" text, a space, the workout's root title and an
                    // ellipsis.
                    view.setTitleText(getResourceString(R.string.workout_preparation_section_history_all) +
                            getResourceString(R.string.space) +
                            mScheduledWorkout.workoutTitleRootDisplay() +
                            getResourceString(R.string.ellipsis));
                    view.setDetailText(null);
                    view.setActive(false);
                }
            }

            return view;
        }

        public View getBarbellPRListItemView(final int position, View convertView, ViewGroup parent) {

            final int mSection = sectionForPosition(position);
            final Integer rowIndex = rowInSection(position);

            // The lift comes from the PR record's included barbellLift. When no PRs were found,
            // row 0 is the placeholder and both values are null.
            final BarbellLiftPRs barbellLiftPRs = (rowIndex < theBBLPRs.size() ? theBBLPRs.get(rowIndex) : null);
            final BarbellLift barbellLift = (barbellLiftPRs != null ? barbellLiftPRs.getBarbellLift() : null);

            PRListItem view = (convertView != null && convertView.getClass() == PRListItem.class ? (PRListItem)convertView : null);
            if (view == null)
            {
                view = (PRListItem)inflater.inflate(R.layout.listitem_workout_pr, null);
                view.init();
            }
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // For the placeholder row this passes null, which barbellLiftClicked ignores.
                    barbellLiftClicked(barbellLift);
                }
            });

            if (barbellLift != null) {
                view.setTitleText(barbellLift.getName());
                view.setDetailText(barbellLiftPRs != null ? barbellLiftPRs.oneRepMaxString(getActivity()) : null);
                view.setActive(true);
            } else {
                view.setTitleText(getResourceString(R.string.workout_preparation_section_barbell_empty));
                view.setDetailText(null);
                view.setActive(false);
            }

            return view;
        }

        public View getMovementListItemView(final int position, View convertView, ViewGroup parent) {
            final Integer mSection = sectionForPosition(position);
            final Integer rowIndex = rowInSection(position);

            // Same indexing rule as the other sections: past the list, the row is the placeholder.
            final Movement movement = (rowIndex < theMovements.size() ? theMovements.get(rowIndex) : null);

            ImageTitleDetailListItem view = (convertView != null && convertView.getClass() == ImageTitleDetailListItem.class ? (ImageTitleDetailListItem)convertView : null);
            if (view == null)
            {
                view = (ImageTitleDetailListItem)inflater.inflate(R.layout.listitem_image_title_detail, null);
                view.init();
            }
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    movementClicked(movement);
                }
            });

            if (movement != null) {
                view.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.ic_action_play_over_video));
                view.setTitleText(movement.getName());
                // The detail counts the movement's video ids, which the movement query selected.
                view.setDetailText(Integer.toString(movement.getVideoIds().size()) + " videos");
                view.setActive(true);
            } else {
                // The image is cleared so a recycled row does not keep a previous movement's play
                // icon.
                view.setImageURL(null);
                view.setTitleText(getResourceString(R.string.workout_preparation_section_movements_empty));
                view.setDetailText(null);
                view.setActive(false);
            }

            return view;
        }

        public View getSectionHeaderListItemView(final int position, View convertView, ViewGroup parent) {
            // On a header position, sectionForPosition returns the section that header starts,
            // which selects the title.
            final Integer mSection = sectionForPosition(position);

            SugarListViewSectionHeader view = (convertView != null && convertView.getClass() == SugarListViewSectionHeader.class ? (SugarListViewSectionHeader)convertView : null);
            if (view == null)
            {
                // Unlike the row builders, headers are inflated against the parent without
                // attaching, so the layout parameters from the header layout apply.
                view = (SugarListViewSectionHeader)inflater.inflate(R.layout.listitem_sectionheader, parent, false);
                view.init();
            }

            view.setTitle(getSectionTitle(mSection));

            return view;
        }
    }



}
