/*
 * Shows one category of library workouts as a sectioned list and opens the right editor when one
 * is tapped. The category comes from the fragment arguments, or from saved state after a rebuild,
 * and is kept in mLibraryType. Each onStart runs a background query. Its callback groups the
 * results into theLibraryWorkoutsGrouped and hands them to the shared adapter with the section
 * titles. A tap converts the adapter position back into section and row indices of that same
 * grouped list. What happens next depends on whether the host activity is in programming mode.
 */
package com.calsavan.sugarwod.ui.workout.select;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.calsavan.sugarwod.R;
import com.calsavan.sugarwod.SugarWODApp;
import com.calsavan.sugarwod.model.Affiliate;
import com.calsavan.sugarwod.model.LibraryWorkout;
import com.calsavan.sugarwod.model.ScheduledWorkout;
import com.calsavan.sugarwod.ui.SugarFragment;
import com.calsavan.sugarwod.ui.shared.SugarGroupedListItemAdapter;
import com.calsavan.sugarwod.ui.shared.SugarListItemInterface;
import com.calsavan.sugarwod.ui.workout.edit.ScheduledWorkoutEditActivity;
import com.calsavan.sugarwod.ui.workout.edit.WorkoutResultEditActivity;
import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseQuery;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import junit.framework.Assert;

/**
 * The host must be a WorkoutSelectionActivity, since onAttach casts to it and the selection paths
 * read its programming flag and date.
 */
public class WorkoutSelectionLibraryFragment extends SugarFragment {

    private static final String LIBRARY_WORKOUT_TYPE = "lwtype";

    public static final String TAG = "WorkoutSelectionLibraryFragment";
    private ListView mListView;

    private SugarGroupedListItemAdapter mAdapter;

    /**
     * Must never be UNDEFINED after onCreate; it drives the query filters, the grouping and the
     * section titles.
     */
    LibraryWorkout.WorkoutLibraryType mLibraryType;

    /**
     * Null until the first query succeeds. Its section and row order matches what the adapter
     * shows, so click positions can index into it.
     */
    List<List<SugarListItemInterface>> theLibraryWorkoutsGrouped;

    private WorkoutSelectionActivity mWorkoutSelectionActivity;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Any other host activity fails here with a ClassCastException.
        mWorkoutSelectionActivity = (WorkoutSelectionActivity) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Saved state takes priority, so a recreated fragment reads the type that
        // onSaveInstanceState wrote, not the original arguments.
        Bundle extras = savedInstanceState==null?getArguments():savedInstanceState;
        Assert.assertNotNull("Arguments required for WorkoutSelectionLibraryFragment", extras);

        // If the key is missing, the default maps to UNDEFINED and the next assertion fails.
        mLibraryType = LibraryWorkout.WorkoutLibraryType.fromInteger(extras.getInt(LIBRARY_WORKOUT_TYPE, LibraryWorkout.WorkoutLibraryType.UNDEFINED.toInteger()));
        Assert.assertTrue(mLibraryType != LibraryWorkout.WorkoutLibraryType.UNDEFINED);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Written under the same key that onCreate reads, so the type survives recreation.
        outState.putInt(LIBRARY_WORKOUT_TYPE, mLibraryType.toInteger());
        super.onSaveInstanceState(outState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_workout_selection, container, false);

        // Add a listener to the ListView and create an adapter for it.
        mListView = (ListView) rootView.findViewById(R.id.listView);

        mAdapter = new SugarGroupedListItemAdapter(getSugarActivity());
        mListView.setAdapter(mAdapter);

        // Pressing a list item selects that library workout.
        mListView.setOnItemClickListener(new ListView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View clickedView, int position, long id) {
                // The adapter turns a flat list position into a section index and a row index.
                // These index theLibraryWorkoutsGrouped because the adapter received those same
                // lists in the fetch callback.
                Integer sectionIndex = mAdapter.sectionForPosition(position);
                Integer rowIndex = mAdapter.rowInSection(position);

                LibraryWorkout libWorkout = (LibraryWorkout) theLibraryWorkoutsGrouped.get(sectionIndex).get(rowIndex);
                libraryWorkoutSelected(libWorkout);
            }
        });

        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, so returning to this screen queries again. Within six hours the
        // cache can answer instead of the network.
        fetchLibraryWorkouts();
    }

    @Override
    public void onResume() {
        super.onResume();
        mSugarActivity.setTitle(getString(R.string.select_workout));
    }

    @Override
    protected void activityRequestWorkoutResultDidCreate() {
        // Forwards the event to the host activity, which owns what happens after a result is
        // created.
        mWorkoutSelectionActivity.activityRequestWorkoutResultDidCreate();
    }

    private void libraryWorkoutSelected(LibraryWorkout workout) {
        // In programming mode the workout is scheduled for the activity's date. Otherwise a result
        // is logged against it.
        if (mWorkoutSelectionActivity.getIsProgramming()) {
            scheduleWorkout(workout);
        } else {
            logWorkout(workout);
        }
    }

    private void scheduleWorkout(LibraryWorkout workout) {
        Intent intent = new Intent(mWorkoutSelectionActivity, ScheduledWorkoutEditActivity.class);
        // The source type, library workout id, title, description, result type and date let the
        // editor build the scheduled workout without fetching the library workout again.
        intent.putExtra("wst", ScheduledWorkout.WorkoutSourceType.LIBRARY.toInteger());

        intent.putExtra("lwId", workout.getObjectId());

        intent.putExtra("workoutTitle", workout.getName());
        intent.putExtra("description", workout.getWorkoutDescription());
        intent.putExtra("wrt", workout.getResultType().toInteger());

        intent.putExtra("dateInt", mWorkoutSelectionActivity.getDateInteger());

        // Started from the fragment, so the result comes back through the fragment's result
        // handling.
        startActivityForResult(intent, SugarWODApp.REQUEST_CODE_WORKOUT_RESULT.intValue());
    }

    private void logWorkout(LibraryWorkout workout) {
        Intent intent = new Intent(mWorkoutSelectionActivity, WorkoutResultEditActivity.class);
        intent.putExtra("wst", ScheduledWorkout.WorkoutSourceType.LIBRARY.toInteger());

        intent.putExtra("lwId", workout.getObjectId());
        intent.putExtra("workoutTitle", workout.getName());

        intent.putExtra("dateInt", mWorkoutSelectionActivity.getDateInteger());

        // Unlike scheduleWorkout, this starts from the activity, so the activity receives the
        // result directly.
        mWorkoutSelectionActivity.startActivityForResult(intent, SugarWODApp.REQUEST_CODE_WORKOUT_RESULT.intValue());
    }

    private void fetchLibraryWorkouts() {
        ParseQuery<LibraryWorkout> lwq = ParseQuery.getQuery(LibraryWorkout.class);
        // Only active workouts of this fragment's library type are fetched.
        lwq.whereEqualTo("type", mLibraryType.toInteger());
        lwq.whereEqualTo("isActive", true);

        // Affiliate workouts are per affiliate.  Other ones belong to HQ
        if (mLibraryType == LibraryWorkout.WorkoutLibraryType.AFFILIATE) {
            Affiliate affiliate = SugarWODApp.getInstance().getCurrentAffiliate();
            lwq.whereEqualTo("affiliate", affiliate);
        } else {
            Affiliate mainHq = Affiliate.getHqWithoutData();
            lwq.whereEqualTo("affiliate", mainHq);
        }

        // Results arrive sorted by name. The grouping below appends in that order, so rows within
        // each section stay alphabetical.
        lwq.orderByAscending("name");

        // Select fields
        lwq.selectKeys(Arrays.asList("name", "workoutDescription", "resultType"));
        if (mLibraryType == LibraryWorkout.WorkoutLibraryType.GAMES) {
            // Games workouts also need their subtype name, because the grouping below uses it as
            // the section key.
            lwq.selectKeys(Arrays.asList("subtypeName"));
        }

        // Cached results up to six hours old are used first; otherwise the query goes to the
        // network.
        lwq.setCachePolicy(ParseQuery.CachePolicy.CACHE_ELSE_NETWORK);
        lwq.setMaxCacheAge(TimeUnit.HOURS.toMillis(6));
        lwq.setLimit(1000); // Override the default query limit
        lwq.findInBackground(new FindCallback<LibraryWorkout>() {
            @Override
            public void done(List<LibraryWorkout> workouts, ParseException e) {
                if (e != null) {
                    // On error, theLibraryWorkoutsGrouped and the adapter are left as they were.
                    handleParseError(e);
                } else {
                    theLibraryWorkoutsGrouped = new ArrayList<List<SugarListItemInterface>>();
                    HashMap<String, ArrayList<LibraryWorkout>> workoutsInSubtypes = new HashMap<String, ArrayList<LibraryWorkout>>();

                    for (LibraryWorkout w : workouts) {
                        // Get the subtype for the grouping
                        String subtypeName;
                        // Only Games workouts split into several sections by subtype. Every other
                        // type produces a single section titled with the type's display name. An
                        // empty result produces no sections.
                        if (mLibraryType == LibraryWorkout.WorkoutLibraryType.GAMES) {
                            subtypeName = w.getSubtypeName();
                        } else {
                            // Use the library workout type name, e.g. Affiliate, WOD
                            subtypeName = mLibraryType.toString(getSugarActivity());
                        }

                        ArrayList<LibraryWorkout> workoutsForSubtype = workoutsInSubtypes.get(subtypeName);
                        if (workoutsForSubtype == null) {
                            workoutsForSubtype = new ArrayList<LibraryWorkout>();
                            workoutsInSubtypes.put(subtypeName,workoutsForSubtype);
                        }

                        workoutsForSubtype.add(w);
                    }

                    // Section titles are sorted and then reversed, giving descending order;
                    // subtypes "A", "C", "B" appear as "C", "B", "A".
                    List<String> subtypeNamesSorted = new ArrayList<String>(workoutsInSubtypes.keySet());
                    Collections.sort(subtypeNamesSorted);
                    Collections.reverse(subtypeNamesSorted);

                    ArrayList<LibraryWorkout> workoutsInSection;
                    for (int ix=0; ix < subtypeNamesSorted.size(); ix++) {
                        workoutsInSection = workoutsInSubtypes.get(subtypeNamesSorted.get(ix));
                        // Sections are added in the same order as subtypeNamesSorted, so title
                        // index ix and group index ix describe the same section.
                        theLibraryWorkoutsGrouped.add((List) workoutsInSection);
                    }

                    mAdapter.setSectionTitlesAndItems(subtypeNamesSorted, theLibraryWorkoutsGrouped);
                }
            }
        });
    }

}
