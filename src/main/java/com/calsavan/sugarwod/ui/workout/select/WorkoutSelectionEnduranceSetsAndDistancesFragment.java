/*
 * Lets the user pick a number of sets and one of a monostructural movement's preset distances,
 * then finds the matching library workout and opens either the result-logging editor or the
 * scheduling editor. onCreate reads the movement's id from saved state or from the fragment
 * arguments. onStart fetches the Monostructural from Parse, and its callback seeds the set count
 * and distance index and fills both steppers. The four stepper buttons change those two counters
 * and refresh their views, whose enabled states keep the values in range. The log-or-schedule
 * button reads the chosen distance's value, queries the library workout by movement and rep count,
 * and passes it with the set count to the editor chosen by the host's programming mode.
 */
package com.calsavan.sugarwod.ui.workout.select;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.calsavan.sugarwod.R;
import com.calsavan.sugarwod.SugarWODApp;
import com.calsavan.sugarwod.model.LibraryWorkout;
import com.calsavan.sugarwod.model.Monostructural;
import com.calsavan.sugarwod.model.ScheduledWorkout;
import com.calsavan.sugarwod.model.WorkoutResult;
import com.calsavan.sugarwod.ui.SugarFragment;
import com.calsavan.sugarwod.ui.workout.edit.ScheduledWorkoutEditActivity;
import com.calsavan.sugarwod.ui.workout.edit.WorkoutResultEditActivity;
import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseQuery;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import junit.framework.Assert;

import org.json.JSONException;
import org.json.JSONObject;

public class WorkoutSelectionEnduranceSetsAndDistancesFragment extends SugarFragment {

    Button mLogOrScheduleButton;
    /**
     * Object id of the movement; it is required, read from "monoId" in onCreate and saved back
     * under the same key.
     */
    String theMonostructuralId;
    /**
     * Null until the background fetch in fetchMonostructural completes; the steppers and the click
     * handler read it.
     */
    Monostructural theMonostructural;

    /**
     * Number of sets; it becomes 5 once the movement loads, and the stepper buttons keep it within
     * 1 to 30.
     */
    Integer mSetCount;
    Button mSetsDecrementButton, mSetsIncrementButton;
    TextView mSetsCountTextView, mSetsCountLabelTextView;
    TextView mXTextView; // the "X" label between # of sets and distances
    /**
     * mDistanceIndexMax holds the distances length minus one and stays null until the fetch sets
     * it.
     */
    Integer mDistanceIndex, mDistanceIndexMax;  // these are indexes into theMonostructural.distances
    Button mDistsDecrementButton, mDistsIncrementButton;
    TextView mDistsCountTextView, mDistsCountLabelTextView;

    private static final String EXTRA_SET_COUNT = "setCount";
    private static final String EXTRA_DIST_INDEX = "distIdx";

    /**
     * Host activity, cast in onAttach; it supplies the programming mode, the date integer and the
     * workout-result callback.
     */
    private WorkoutSelectionActivity mWorkoutSelectionActivity;

    public static final String TAG = "WorkoutSelectionBarbellLiftSetsAndDistsFragment";

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must be a WorkoutSelectionActivity, otherwise this cast throws
        // ClassCastException.
        mWorkoutSelectionActivity = (WorkoutSelectionActivity)activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A recreated fragment restores from its saved state, and a fresh one falls back to the
        // arguments it was created with; either bundle must carry "monoId".
        if (savedInstanceState == null)
            savedInstanceState = getArguments();
        Assert.assertNotNull("Arguments required for WorkoutSelectionBarbellLiftSetsAndDistsFragment", savedInstanceState);
        theMonostructuralId = savedInstanceState.getString("monoId", null);
        Assert.assertNotNull(theMonostructuralId);
        // Missing counters default to 0, and the fetch callback replaces both values once the
        // movement loads.
        mSetCount = savedInstanceState.getInt(EXTRA_SET_COUNT, 0);
        mDistanceIndex = savedInstanceState.getInt(EXTRA_DIST_INDEX, 0);
    }
    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Uses the same keys that onCreate reads, so a recreated fragment finds the id and
        // counters in its saved state.
        outState.putString("monoId", theMonostructuralId);
        outState.putInt(EXTRA_SET_COUNT, mSetCount);
        outState.putInt(EXTRA_DIST_INDEX, mDistanceIndex);
        super.onSaveInstanceState(outState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View rootView = inflater.inflate(R.layout.fragment_workout_selection_endurance_setsanddistances, container, false);

        mSetsCountTextView = (TextView)rootView.findViewById(R.id.textViewSetsCount);
        mSetsCountLabelTextView = (TextView)rootView.findViewById(R.id.textViewSetsCountLabel);
        View sets_view = rootView.findViewById(R.id.stepperSets);
        mSetsDecrementButton = (Button)sets_view.findViewById(R.id.buttonDecrement);
        mSetsIncrementButton = (Button)sets_view.findViewById(R.id.buttonIncrement);

        mXTextView = (TextView)rootView.findViewById(R.id.textViewX);

        mDistsCountTextView = (TextView)rootView.findViewById(R.id.textViewDistsCount);
        mDistsCountLabelTextView = (TextView)rootView.findViewById(R.id.textViewDistsCountLabel);
        View dists_view = rootView.findViewById(R.id.stepperDists);
        mDistsDecrementButton = (Button)dists_view.findViewById(R.id.buttonDecrement);
        mDistsIncrementButton = (Button)dists_view.findViewById(R.id.buttonIncrement);

        mSetsDecrementButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                decrementSets();
            }
        });
        mSetsIncrementButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                incrementSets();
            }
        });
        mDistsDecrementButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                decrementDists();
            }
        });
        mDistsIncrementButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                incrementDists();
            }
        });

        mLogOrScheduleButton = (Button)rootView.findViewById(R.id.buttonLogOrSchedule);
        // The label follows the host's programming mode, the same flag that picks the branch in
        // logOrScheduleClicked.
        mLogOrScheduleButton.setText(mWorkoutSelectionActivity.getIsProgramming() ? R.string.workoutselection_schedule_this_workout : R.string.workoutselection_log_this_workout);
        mLogOrScheduleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                logOrScheduleClicked();
            }
        });

        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The fetch runs on every start, so the counters and views are refilled each time the
        // fragment starts again.
        fetchMonostructural();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void fetchMonostructural() {
        ParseQuery<Monostructural> query = new ParseQuery<Monostructural>(Monostructural.class);
        // A cached copy is used if it is younger than seven days; otherwise the query goes to the
        // network.
        query.setCachePolicy(ParseQuery.CachePolicy.CACHE_ELSE_NETWORK);
        query.setMaxCacheAge(TimeUnit.DAYS.toMillis(7));

        query.getInBackground(theMonostructuralId, new GetCallback<Monostructural>() {
            @Override
            public void done(Monostructural result, ParseException e) {
                if (e != null) {
                    handleParseError(e);
                } else {
                    theMonostructural = result;
                    // Resets the steppers to 5 sets and the first distance, overwriting any values
                    // restored in onCreate.
                    mSetCount = 5;
                    // mDistanceIndexMax must be assigned before updateDistanceViews runs, because
                    // that method compares against it and unboxing a null Integer would throw
                    // NullPointerException; a distances array of 4 entries gives a max of 3.
                    mDistanceIndexMax = theMonostructural.getDistances().length() - 1;  // pay attention to initialization order here
                    mDistanceIndex = 0;
                    updateSetViews();
                    updateDistanceViews();
                    mSugarActivity.setTitle(getString(R.string.sets_distances, theMonostructural.getName()));
                }
            }
        });
    }

    @Override
    protected void activityRequestWorkoutResultDidCreate() {
        // Hands the workout-result notification on to the host activity.
        mWorkoutSelectionActivity.activityRequestWorkoutResultDidCreate();
    }

    private void decrementSets() {
        // The steppers do no bounds checks of their own; they rely on updateSetViews and
        // updateDistanceViews disabling a button once its limit is reached.
        mSetCount--;
        updateSetViews();
    }

    private void incrementSets() {
        mSetCount++;
        updateSetViews();
    }

    private void decrementDists() {
        mDistanceIndex--;
        updateDistanceViews();
    }

    private void incrementDists() {
        mDistanceIndex++;
        updateDistanceViews();
    }

    private void updateSetViews() {
        // Each button is enabled only while a step stays inside 1 to 30: at 1 the decrement button
        // is off and the singular label shows, and at 30 the increment button is off.
        mSetsCountTextView.setText(Integer.toString(mSetCount));
        mSetsCountLabelTextView.setText(mSetCount == 1 ? R.string.workoutselection_set_singular : R.string.workoutselection_set_plural);
        mSetsDecrementButton.setEnabled(mSetCount > 1);
        mSetsIncrementButton.setEnabled(mSetCount < 30);
    }

    private void updateDistanceViews() {
        try {
            // Each distances entry is a JSON object whose "text" and "unit" strings are displayed;
            // with 3 entries, index 0 disables decrement and index 2 disables increment.
            JSONObject distDict = (JSONObject)theMonostructural.getDistances().get(mDistanceIndex);
            String text = distDict.getString("text");
            String unit = distDict.getString("unit");

            mDistsCountTextView.setText(text);
            mDistsCountLabelTextView.setText(unit);
            mDistsDecrementButton.setEnabled((mDistanceIndex > 0));
            mDistsIncrementButton.setEnabled((mDistanceIndex < mDistanceIndexMax));

        } catch (JSONException e) {
            // A malformed entry leaves the previous text and button states in place and only
            // prints the trace.
            e.printStackTrace();
        }
    }

    /// returns Integer.value = -1 on error
    private Integer selectedDistance() {
        // The integer "value" field, not the display text, is what logOrScheduleClicked matches
        // against repCount.
        Integer ret = -1;
        try {
            JSONObject distDict = (JSONObject)theMonostructural.getDistances().get(mDistanceIndex);
            ret = distDict.getInt("value");
        } catch (JSONException e) {
        }
        return ret;
    }

    private void logOrScheduleClicked() {
        final Integer distance = selectedDistance();
        // An unreadable distance ends the click silently, with no query and no message.
        if (distance == -1)
            return;

        ParseQuery<LibraryWorkout> query = ParseQuery.getQuery(LibraryWorkout.class);
        // Finds the monostructural library workout for this movement whose repCount equals the
        // distance value.
        query.whereEqualTo("type", LibraryWorkout.WorkoutLibraryType.MONOSTRUCTURAL.toInteger());
        query.whereEqualTo("monostructural", theMonostructural);
        query.whereEqualTo("repCount", distance);
        // Only these three keys are fetched; Parse still returns the objectId, which
        // addCommonIntentExtras passes on.
        query.selectKeys(Arrays.asList("name", "repCount", "monostructuralName"));

        query.setCachePolicy(ParseQuery.CachePolicy.CACHE_ELSE_NETWORK);
        // Cached results are reused for up to six hours.
        query.setMaxCacheAge(TimeUnit.HOURS.toMillis(6));

        query.getFirstInBackground(new GetCallback<LibraryWorkout>() {
            @Override
            public void done(LibraryWorkout result, ParseException e) {
                if (e != null) {
                    handleParseError(e);
                    return;
                }

                // The host's programming mode picks the destination editor; both editors are
                // started with the same request code.
                if (mWorkoutSelectionActivity.getIsProgramming()) {
                    scheduleWorkout(result);
                } else {
                    logWorkout(result);
                }

            }
        });
    }

    private void logWorkout(LibraryWorkout libraryWorkout) {
        Intent intent = new Intent(mWorkoutSelectionActivity, WorkoutResultEditActivity.class);
        addCommonIntentExtras(intent, libraryWorkout);

        startActivityForResult(intent, SugarWODApp.REQUEST_CODE_WORKOUT_RESULT);
    }

    private void scheduleWorkout(LibraryWorkout libraryWorkout) {
        Intent intent = new Intent(mWorkoutSelectionActivity, ScheduledWorkoutEditActivity.class);
        addCommonIntentExtras(intent, libraryWorkout);

        startActivityForResult(intent, SugarWODApp.REQUEST_CODE_WORKOUT_RESULT);
    }

    private void addCommonIntentExtras(Intent intent, LibraryWorkout libraryWorkout) {
        // Both editors get the same extras: the library source type, the workout's id, a title and
        // description built from the set count, a time-based result type, the host's date integer
        // and the set count itself.
        intent.putExtra("wst", ScheduledWorkout.WorkoutSourceType.LIBRARY.toInteger());
        intent.putExtra("lwId", libraryWorkout.getObjectId());
        intent.putExtra("workoutTitle", libraryWorkout.nameForMonostructural(mSetCount));
        intent.putExtra("description", libraryWorkout.descriptionForMonostructural(mSetCount));
        intent.putExtra("wrt", WorkoutResult.WorkoutResultType.TIME.toInteger());
        intent.putExtra("dateInt", mWorkoutSelectionActivity.getDateInteger());
        intent.putExtra("monoSets", mSetCount);
    }
}
