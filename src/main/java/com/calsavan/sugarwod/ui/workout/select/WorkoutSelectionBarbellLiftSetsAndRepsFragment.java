/*
 * Lets the user pick sets and reps for one barbell lift, then opens either a result-logging editor
 * or a scheduling editor with those specs. The lift and affiliate ids come from the arguments or
 * from saved state, and on every resume the lift's name is fetched from Parse; until that fetch
 * succeeds the final button does nothing. Two rep schemes share the set count: the constant scheme
 * uses one reps stepper, while the variable scheme keeps one inflated row per set with its own
 * reps and percent steppers. Each row's view id is 1000 plus its set number, and the row's
 * on-screen text is the only store of its values, which are read back into the JSON spec array put
 * into the Intent.
 */
package com.calsavan.sugarwod.ui.workout.select;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.calsavan.sugarwod.R;
import com.calsavan.sugarwod.SugarWODApp;
import com.calsavan.sugarwod.model.Affiliate;
import com.calsavan.sugarwod.model.BarbellLift;
import com.calsavan.sugarwod.model.ScheduledWorkout;
import com.calsavan.sugarwod.ui.SugarFragment;
import com.calsavan.sugarwod.ui.workout.edit.ScheduledWorkoutEditActivity;
import com.calsavan.sugarwod.ui.workout.edit.WorkoutResultEditActivity;
import com.parse.ParseQuery;

import java.util.Collections;
import java.util.concurrent.TimeUnit;

import junit.framework.Assert;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WorkoutSelectionBarbellLiftSetsAndRepsFragment extends SugarFragment {
    public static final String TAG = "WorkoutSelectionBarbellLiftSetsAndRepsFragment";

    /**
     * These keys are used for both the arguments bundle and the saved state. The lift and
     * affiliate keys match the Intent extra names written in addCommonIntentExtras.
     */
    private static final String EXTRA_BARBELL_LIFT_ID = "bblId";
    private static final String EXTRA_AFFILIATE_ID = "affId";
    private static final String EXTRA_SET_COUNT = "setCount";
    private static final String EXTRA_REP_COUNT = "repCount";
    private WorkoutSelectionActivity mWorkoutSelectionActivity;
    /**
     * Stays null until fetchBarbellLift finds a match, and logOrScheduleClicked returns early
     * while it is null.
     */
    BarbellLift theBarbellLift;
    String theBarbellLiftId;
    String theAffiliateId;

    /**
     * A value of -1 means no count was saved or passed; onCreateView turns it into 5. mSetCount
     * also equals the number of rows in mVariableRepsRowsView, because decrementSets and
     * incrementSets remove or add one row each time.
     */
    Integer mSetCount;
    Integer mRepCount;

    // View elements
    RadioButton mConstantRepsRadioButton;
    RadioButton mVariableRepsRadioButton;
    View mSetsView;
    TextView mSetsCountTextView;
    TextView mSetsCountLabelTextView;
    Button mSetsDecrementButton;
    Button mSetsIncrementButton;
    TextView mXTextView;
    View mRepsView;
    TextView mRepsCountTextView;
    TextView mRepsCountLabelTextView;
    Button mRepsDecrementButton;
    Button mRepsIncrementButton;
    LinearLayout mVariableRepsRowsView;
    Button mLogOrScheduleButton;

    // region Fragment lifecycle
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast means this fragment can only be hosted by a WorkoutSelectionActivity.
        mWorkoutSelectionActivity = (WorkoutSelectionActivity) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On first creation there is no saved state, so the fragment arguments are read instead.
        // After recreation, the saved bundle carries the same keys written in onSaveInstanceState.
        // If both are missing, the assertion fails.
        if (savedInstanceState == null) {
            savedInstanceState = getArguments();
        }
        Assert.assertNotNull("Arguments required for WorkoutSelectionBarbellLiftSetsAndRepsFragment", savedInstanceState);

        theBarbellLiftId = savedInstanceState.getString(EXTRA_BARBELL_LIFT_ID, null);
        // A missing affiliate id falls back to the HQ id, so only the lift id is truly required.
        theAffiliateId = savedInstanceState.getString(EXTRA_AFFILIATE_ID, Affiliate.getHqId());
        Assert.assertNotNull(theBarbellLiftId);
        Assert.assertNotNull(theAffiliateId);

        // The -1 default marks a count as absent, which onCreateView replaces with its default.
        mSetCount = savedInstanceState.getInt(EXTRA_SET_COUNT, -1);
        mRepCount = savedInstanceState.getInt(EXTRA_REP_COUNT, -1);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putString(EXTRA_BARBELL_LIFT_ID, theBarbellLiftId);
        outState.putString(EXTRA_AFFILIATE_ID, theAffiliateId);
        // Only the two counts are saved. The scheme choice and the per-row reps and percents are
        // not saved, so onCreateView rebuilds them from mRepCount.
        outState.putInt(EXTRA_SET_COUNT, mSetCount);
        outState.putInt(EXTRA_REP_COUNT, mRepCount);
        super.onSaveInstanceState(outState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_workout_selection_barbelllift_setsandreps, container, false);

        mConstantRepsRadioButton = view.findViewById(R.id.radioButtonConstantReps);
        mVariableRepsRadioButton = view.findViewById(R.id.radioButtonVariableReps);

        mSetsView = view.findViewById(R.id.viewSets);
        mSetsCountTextView = view.findViewById(R.id.textViewSetsCount);
        mSetsCountLabelTextView = view.findViewById(R.id.textViewSetsCountLabel);
        View setsStepper = view.findViewById(R.id.stepperSets);
        mSetsDecrementButton = setsStepper.findViewById(R.id.buttonDecrement);
        mSetsIncrementButton = setsStepper.findViewById(R.id.buttonIncrement);

        mXTextView = view.findViewById(R.id.textViewX);

        mRepsView = view.findViewById(R.id.viewReps);
        mRepsCountTextView = view.findViewById(R.id.textViewRepsCount);
        mRepsCountLabelTextView = view.findViewById(R.id.textViewRepsCountLabel);
        View repsStepper = view.findViewById(R.id.stepperReps);
        mRepsDecrementButton = repsStepper.findViewById(R.id.buttonDecrement);
        mRepsIncrementButton = repsStepper.findViewById(R.id.buttonIncrement);

        mConstantRepsRadioButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                constantRepsSchemeSelected();
            }
        });
        mVariableRepsRadioButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                variableRepsSchemeSelected();
            }
        });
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
        mRepsDecrementButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                decrementReps();
            }
        });
        mRepsIncrementButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                incrementReps();
            }
        });

        mVariableRepsRowsView = view.findViewById(R.id.viewVariableRepsRows);

        mLogOrScheduleButton = view.findViewById(R.id.buttonLogOrSchedule);
        // The label is chosen once from the programming flag, and logOrScheduleClicked reads the
        // same flag to pick which editor to open.
        mLogOrScheduleButton.setText(mWorkoutSelectionActivity.getIsProgramming() ? R.string.workoutselection_schedule_this_workout : R.string.workoutselection_log_this_workout);
        mLogOrScheduleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                logOrScheduleClicked();
            }
        });

        // The screen always opens in the constant scheme, with a default of 5 sets of 5 reps.
        mConstantRepsRadioButton.setChecked(true);
        if (mSetCount == -1) {
            // Set some default
            mSetCount = 5;
        }
        if (mRepCount == -1) {
            mRepCount = 5;
        }
        // A row is built for every set even in the constant scheme, so switching to variable has
        // rows ready. Each row's reps start at mRepCount, because row 1 copies it and each later
        // row copies the row before it.
        for (int ix = 0; ix < mSetCount; ix++) {
            addVariableRepsRow(ix + 1);
        }
        // This makes the reps stepper and the X visible. The set and rep count texts themselves
        // are filled only when fetchBarbellLift's callback runs.
        constantRepsSchemeSelected();

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();

        // The fetch runs on every resume, and its callback refreshes the steppers and the title.
        fetchBarbellLift();
    }
    // endregion

    // region Data

    // Fetch the Parse Barbell Lift, by its Id, and populate our View accordingly.
    private void fetchBarbellLift() {
        ParseQuery<BarbellLift> query = ParseQuery.getQuery(BarbellLift.class);
        // The query matches the id, the affiliate pointer and active lifts only, and fetches just
        // the name. Cached results up to seven days old are used before going to the network.
        query.whereEqualTo("objectId", theBarbellLiftId);
        query.whereEqualTo("affiliate", Affiliate.createWithoutData("TBAffiliate", theAffiliateId));
        query.whereEqualTo("isActive", true);
        query.selectKeys(Collections.singletonList("name"));
        query.setCachePolicy(ParseQuery.CachePolicy.CACHE_ELSE_NETWORK);
        query.setMaxCacheAge(TimeUnit.DAYS.toMillis(7));
        query.findInBackground((barbellLifts, e) -> {
            if (e != null) {
                handleParseError(e);
            } else {
                // An empty result leaves theBarbellLift null and logs an exception, but the
                // steppers are still refreshed, so the screen works while the final button stays
                // inert.
                theBarbellLift = (barbellLifts.size() == 0) ? null : barbellLifts.get(0);
                if (theBarbellLift == null) {
                    SugarWODApp.getInstance().crashlyticsLogException(new Exception("theBarbellLift is null, parameter theBarbellLiftId = '" + theBarbellLiftId + "'"));
                }
                updateSetViews();
                updateRepViews();

                // isAdded guards getString and the host title, because the callback can arrive
                // after the fragment has been detached.
                if (isAdded() && theBarbellLift != null) {
                    mSugarActivity.setTitle(getString(R.string.sets_reps, theBarbellLift.getName()));
                }
            }
        });
    }

    // Forwards the workout-result-created callback to the hosting activity.
    @Override
    protected void activityRequestWorkoutResultDidCreate() {
        mWorkoutSelectionActivity.activityRequestWorkoutResultDidCreate();
    }
    // endregion

    // region Actions

    private boolean isConstantRepScheme() {
        return mConstantRepsRadioButton.isChecked();
    }

    private void constantRepsSchemeSelected() {
        // The short system animation duration is used for all three fades.
        Integer mediumAnimTime = getResources().getInteger(android.R.integer.config_shortAnimTime);
        mRepsView.setAlpha(0.0f);
        mRepsView.setVisibility(View.VISIBLE);
        // setListener(null) is needed because view.animate() reuses one animator per view. Without
        // it, the GONE listener left by variableRepsSchemeSelected would hide mRepsView again
        // right after it fades in.
        mRepsView.animate().alpha(1.0f).setDuration(mediumAnimTime).setListener(null);
        mXTextView.setAlpha(0.0f);
        mXTextView.setVisibility(View.VISIBLE);
        mXTextView.animate().alpha(1.0f).setDuration(mediumAnimTime).setListener(null);
        mVariableRepsRowsView.setAlpha(1.0f);
        // Setting the rows to GONE at the end of the fade stops them from still taking layout
        // space once they are transparent.
        mVariableRepsRowsView.animate().alpha(0.0f)
                .setDuration(mediumAnimTime)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        mVariableRepsRowsView.setVisibility(View.GONE);
                    }
                });
    }

    private void variableRepsSchemeSelected() {
        Integer mediumAnimTime = getResources().getInteger(android.R.integer.config_shortAnimTime);
        mRepsView.setAlpha(1.0f);
        // This mirrors constantRepsSchemeSelected. Reps and X fade out and become GONE, while the
        // rows fade in with their listener cleared for the same reason.
        mRepsView.animate().alpha(0.0f)
                .setDuration(mediumAnimTime)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        mRepsView.setVisibility(View.GONE);
                    }
                });
        mXTextView.setAlpha(1.0f);
        mXTextView.animate().alpha(0.0f)
                .setDuration(mediumAnimTime)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        mXTextView.setVisibility(View.GONE);
                    }
                });
        mVariableRepsRowsView.setAlpha(0.0f);
        mVariableRepsRowsView.setVisibility(View.VISIBLE);
        mVariableRepsRowsView.animate().alpha(1.0f).setDuration(mediumAnimTime).setListener(null);
    }

    private void decrementSets() {
        // The row for the current count is removed before the decrement, so the highest set goes.
        // For example, with 5 sets, row id 1005 is removed and the count becomes 4. updateSetViews
        // disables this button at 1, so at least one row always remains.
        removeVariableRepsRow(mSetCount);
        mSetCount--;
        updateSetViews();
    }

    private void incrementSets() {
        // The count is incremented first, so the new row gets the new set number and copies its
        // reps from the row before it. The increment button is disabled at 30.
        mSetCount++;
        addVariableRepsRow(mSetCount);
        updateSetViews();
    }

    private void decrementReps() {
        // The 1..30 range is kept only through the button enabling in updateRepViews.
        mRepCount--;
        updateRepViews();
    }

    private void incrementReps() {
        mRepCount++;
        updateRepViews();
    }

    private void decrementReps(Integer set) {
        // The row's value is read from its text, stepped, and written back, and writing it also
        // refreshes that row's stepper buttons.
        Integer reps = getRepsForVariableRepsRow(set);
        reps--;
        setRepsForVariableRepsRow(set, reps);
    }

    private void incrementReps(Integer set) {
        Integer reps = getRepsForVariableRepsRow(set);
        reps++;
        setRepsForVariableRepsRow(set, reps);
    }

    private void decrementPercent(Integer set) {
        Integer percent = getPercentForVariableRepsRow(set);
        // Percent moves in steps of 5. Stepping down from "--" starts at percentNotSpecified minus
        // 5, and stepping back up to exactly percentNotSpecified shows "--" again.
        percent -= 5;
        setPercentForVariableRepsRow(set, percent);
    }

    private void incrementPercent(Integer set) {
        Integer percent = getPercentForVariableRepsRow(set);
        percent += 5;
        setPercentForVariableRepsRow(set, percent);
    }

    private void updateSetViews() {
        mSetsCountTextView.setText(Integer.toString(mSetCount));
        // The label is singular only at 1. The buttons are enabled only above 1 and below 30,
        // which keeps the count between 1 and 30.
        mSetsCountLabelTextView.setText((mSetCount == 1) ? R.string.workoutselection_set_singular : R.string.workoutselection_set_plural);
        mSetsDecrementButton.setEnabled(mSetCount > 1);
        mSetsIncrementButton.setEnabled(mSetCount < 30);
    }

    private void updateRepViews() {
        mRepsCountTextView.setText(Integer.toString(mRepCount));
        mRepsCountLabelTextView.setText((mRepCount == 1) ? R.string.workoutselection_rep_singular : R.string.workoutselection_rep_plural);
        mRepsDecrementButton.setEnabled(mRepCount > 1);
        mRepsIncrementButton.setEnabled(mRepCount < 30);
    }

    private void addVariableRepsRow(Integer set) {
        // The set number is captured by the row's listeners, so each row's buttons change only
        // their own set.
        LayoutInflater layoutInflater = (LayoutInflater) mWorkoutSelectionActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = layoutInflater.inflate(R.layout.widget_workoutselection_barbelllift_setspec, mVariableRepsRowsView, false);
        // The id 1000 + set is how variableRepsRowView finds this row again, for example 1003 for
        // set 3.
        view.setId(1000 + set);

        TextView setNumberTextView = view.findViewById(R.id.textViewSetNumber);
        setNumberTextView.setText(getString(R.string.set_sharp, set.toString()));

        View repsStepperView = view.findViewById(R.id.stepperReps);
        Button repsDecrementButton = repsStepperView.findViewById(R.id.buttonDecrement);
        Button repsIncrementButton = repsStepperView.findViewById(R.id.buttonIncrement);
        repsDecrementButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                decrementReps(set);
            }
        });
        repsIncrementButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                incrementReps(set);
            }
        });

        View percentStepperView = view.findViewById(R.id.stepperPercent);
        Button percentDecrementButton = percentStepperView.findViewById(R.id.buttonDecrement);
        Button percentIncrementButton = percentStepperView.findViewById(R.id.buttonIncrement);
        percentDecrementButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                decrementPercent(set);
            }
        });
        percentIncrementButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                incrementPercent(set);
            }
        });

        // The row must be added before the setters below run, because they find it by id inside
        // mVariableRepsRowsView.
        mVariableRepsRowsView.addView(view);

        // Initialize the reps to those of the previous set (the constant rep count for the first set).
        if (set == 1) {
            setRepsForVariableRepsRow(set, mRepCount);
        } else {
            // A new row copies the previous row's reps. For example, a new set 4 starts with
            // whatever set 3 currently shows.
            setRepsForVariableRepsRow(set, getRepsForVariableRepsRow(set - 1));
        }
        // The percent starts as not specified, which shows as "--".
        setPercentForVariableRepsRow(set, BarbellLift.percentNotSpecified);
    }

    private void removeVariableRepsRow(Integer set) {
        View view = variableRepsRowView(set);
        mVariableRepsRowsView.removeView(view);
    }

    private View variableRepsRowView(Integer set) {
        // Returns null when no row has that id, as happens for any set above mSetCount.
        return mVariableRepsRowsView.findViewById(1000 + set);
    }

    private Integer getRepsForVariableRepsRow(Integer set) {
        View view = variableRepsRowView(set);
        TextView repsCountTextView = view.findViewById(R.id.textViewRepsCount);
        try {
            // Text that cannot be parsed reads back as 0.
            return Integer.parseInt(repsCountTextView.getText().toString());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private void setRepsForVariableRepsRow(Integer set, Integer reps) {
        View view = variableRepsRowView(set);
        TextView repsCountTextView = view.findViewById(R.id.textViewRepsCount);
        repsCountTextView.setText(Integer.toString(reps));
        TextView repsCountLabelTextView = view.findViewById(R.id.textViewRepsCountLabel);
        repsCountLabelTextView.setText((reps == 1) ? R.string.workoutselection_rep_singular : R.string.workoutselection_rep_plural);
        View repsStepperView = view.findViewById(R.id.stepperReps);
        Button repsDecrementButton = repsStepperView.findViewById(R.id.buttonDecrement);
        Button repsIncrementButton = repsStepperView.findViewById(R.id.buttonIncrement);
        repsDecrementButton.setEnabled(reps > 1);
        repsIncrementButton.setEnabled(reps < 30);
    }

    private Integer getPercentForVariableRepsRow(Integer set) {
        View view = variableRepsRowView(set);
        TextView percentCountTextView = view.findViewById(R.id.textViewPercentCount);
        try {
            // "--" reads back as percentNotSpecified, and other non-numeric text reads back as 0.
            if (percentCountTextView.getText().equals("--")) {
                return BarbellLift.percentNotSpecified;
            } else {
                return Integer.parseInt(percentCountTextView.getText().toString());
            }
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private void setPercentForVariableRepsRow(Integer set, Integer percent) {
        View view = variableRepsRowView(set);
        TextView percentCountTextView = view.findViewById(R.id.textViewPercentCount);
        percentCountTextView.setText((percent == BarbellLift.percentNotSpecified) ? "--" : Integer.toString(percent));
        View percentStepperView = view.findViewById(R.id.stepperPercent);
        Button percentDecrementButton = percentStepperView.findViewById(R.id.buttonDecrement);
        Button percentIncrementButton = percentStepperView.findViewById(R.id.buttonIncrement);
        // Percent can go down only while it is above 0, and up only while it is below
        // percentNotSpecified.
        percentDecrementButton.setEnabled(percent > 0);
        percentIncrementButton.setEnabled(percent < BarbellLift.percentNotSpecified);
    }

    private void logOrScheduleClicked() {
        // Clicks are ignored until the fetch has found the lift, because the extras need its id
        // and name.
        if (theBarbellLift == null) {
            return;
        }
        if (mWorkoutSelectionActivity.getIsProgramming()) {
            scheduleWorkout();
        } else {
            logWorkout();
        }
    }

    private void logWorkout() {
        Intent intent = new Intent(mWorkoutSelectionActivity, WorkoutResultEditActivity.class);
        addCommonIntentExtras(intent);
        // Both editors are started with the same request code. A workout-result-created callback
        // reaches the host through activityRequestWorkoutResultDidCreate.
        startActivityForResult(intent, SugarWODApp.REQUEST_CODE_WORKOUT_RESULT);
    }

    private void scheduleWorkout() {
        Intent intent = new Intent(mWorkoutSelectionActivity, ScheduledWorkoutEditActivity.class);
        addCommonIntentExtras(intent);
        startActivityForResult(intent, SugarWODApp.REQUEST_CODE_WORKOUT_RESULT);
    }

    private void addCommonIntentExtras(Intent intent) {
        // The specs are built once and reused for the extra, the title and the description, so all
        // three describe the same sets.
        JSONArray theBarbellLiftSpecsArray = getBarbellLiftSpecs();
        intent.putExtra("affId", theAffiliateId);
        intent.putExtra("wst", ScheduledWorkout.WorkoutSourceType.BARBELLLIFT.toInteger());
        intent.putExtra("bblId", theBarbellLift.getObjectId());
        intent.putExtra("bblSpecs", theBarbellLiftSpecsArray.toString());
        intent.putExtra("dateInt", mWorkoutSelectionActivity.getDateInteger());

        try {
            String workoutTitle = theBarbellLift.titleForBarbellLift(theBarbellLiftSpecsArray, isConstantRepScheme());
            String workoutDescription = theBarbellLift.descriptionForBarbellLift(theBarbellLiftSpecsArray, isConstantRepScheme());
            intent.putExtra("workoutTitle", workoutTitle);
            intent.putExtra("description", workoutDescription);
        } catch (JSONException e) {
            intent.putExtra("workoutTitle", theBarbellLift.getName());
            intent.putExtra("description", theBarbellLift.getName());
        }
    }

    private JSONArray getBarbellLiftSpecs() {
        // Builds one object per set with "repsrx", adding "percent" only when a percent is
        // specified. For example, 3 sets in the constant scheme at 5 reps gives
        // [{"repsrx":5},{"repsrx":5},{"repsrx":5}]. In the variable scheme, rows 1 to mSetCount
        // are read from their on-screen text.
        JSONArray theBarbellLiftSpecsArray = new JSONArray();
        for (int ix = 0; ix < mSetCount; ix++) {
            JSONObject theBarbellLiftSpecJSONObj = new JSONObject();
            int reps;
            int percent = BarbellLift.percentNotSpecified;
            if (isConstantRepScheme()) {
                reps = mRepCount;
            } else {
                reps = getRepsForVariableRepsRow(ix + 1);
                percent = getPercentForVariableRepsRow(ix + 1);
            }
            try {
                theBarbellLiftSpecJSONObj.put("repsrx", reps);
                if (percent != BarbellLift.percentNotSpecified.intValue()) {
                    theBarbellLiftSpecJSONObj.put("percent", percent);
                }
            } catch (JSONException e) {
                // Just skip it.
            }
            // If a put fails, the object is still added without that key, so the array length
            // always equals mSetCount.
            theBarbellLiftSpecsArray.put(theBarbellLiftSpecJSONObj);
        }
        return theBarbellLiftSpecsArray;
    }

    // endregion


}
