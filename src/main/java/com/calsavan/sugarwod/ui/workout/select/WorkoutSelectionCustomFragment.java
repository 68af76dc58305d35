/*
 * Lets the user build a custom workout from a title, a description, a scoring type and, when the
 * host activity is programming, a date, then log it through the result editor. Both text fields
 * and the scoring-type dialog call updateLogOrScheduledButton, and canLogOrSchedule copies the
 * trimmed field text into theWorkoutTitle and theWorkoutDescription as it checks them. Those two
 * fields carry the text across pause, resume and recreation under the same Bundle keys used for
 * the launch arguments. The fragment relies on onAttach storing the host WorkoutSelectionActivity,
 * which later supplies the programming flag, the date integer and the dialog context.
 */
package com.calsavan.sugarwod.ui.workout.select;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.calsavan.sugarwod.R;
import com.calsavan.sugarwod.SugarWODApp;
import com.calsavan.sugarwod.Util;
import com.calsavan.sugarwod.model.ResultType;
import com.calsavan.sugarwod.model.ScheduledWorkout;
import com.calsavan.sugarwod.ui.SugarFragment;
import com.calsavan.sugarwod.ui.shared.dialog.SugarDialogBuilder;
import com.calsavan.sugarwod.ui.workout.edit.WorkoutResultEditActivity;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import junit.framework.Assert;

/**
 * The fragment is its own TextWatcher, so one listener serves both edit texts and re-checks the
 * button on every edit.
 */
public class WorkoutSelectionCustomFragment extends SugarFragment implements TextWatcher {
    public static final String TAG = "WorkoutSelectionCustom";

    private WorkoutSelectionActivity mWorkoutSelectionActivity;



    ScrollView mScrollView;
    TextView mWorkoutTitleLabelTextView;
    TextView mWorkoutDescriptionLabelTextView;
    TextView mResultTypeLabelTextView;
    TextView mDateLabelTextView;


    EditText mWorkoutTitleEditText;
    EditText mWorkoutDescriptionEditText;
    TextView mResultTypeTextView;
    TextView mDateTextView;


    Button mLogOrScheduleButton;


    /**
     * Only set when programming, first from the activity's date integer and then from the date
     * picker; it stays null otherwise.
     */
    Date theDate;
    /**
     * Starts null and is set only from the scoring-type dialog; while null, canLogOrSchedule keeps
     * the button disabled.
     */
    ResultType theResultType;

    String theWorkoutTitle;
    String theWorkoutDescription;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Saved state takes priority over the launch arguments, so after recreation the last saved
        // text is used rather than the text passed in at launch.
        Bundle args = savedInstanceState;
        if (args == null) {
            args = this.getArguments();
        }

        // junit's assertNotNull throws AssertionFailedError when neither saved state nor arguments
        // exist, stopping creation early.
        Assert.assertNotNull("Arguments required for WorkoutSelectionCustom", args);

        this.theWorkoutTitle = args.getString("workoutTitle");
        this.theWorkoutDescription = args.getString("description");
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // theWorkoutTitle and theWorkoutDescription pick up the field text in
        // canLogOrSchedule and onPause, so this saves the last trimmed values read there.
        outState.putString("workoutTitle", this.theWorkoutTitle);
        outState.putString("description", this.theWorkoutDescription);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast fails with ClassCastException under any other host activity; the stored
        // reference is used for the programming flag, the date, the dialogs and result forwarding.
        mWorkoutSelectionActivity = (WorkoutSelectionActivity)activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        super.onCreateView(inflater, container, bundle);
        View v = inflater.inflate(R.layout.fragment_workout_custom_edit, container, false);


        mScrollView = (ScrollView)v.findViewById(R.id.scrollView);
        mWorkoutTitleLabelTextView = (TextView)v.findViewById(R.id.textViewTitleLabel);
        mWorkoutDescriptionLabelTextView = (TextView)v.findViewById(R.id.textViewDescriptionLabel);
        mResultTypeLabelTextView = (TextView)v.findViewById(R.id.textViewResultTypeLabel);
        mDateLabelTextView = (TextView)v.findViewById(R.id.textViewDateLabel);

        mWorkoutTitleEditText = (EditText)v.findViewById(R.id.editTextWorkoutTitle);
        mWorkoutDescriptionEditText = (EditText)v.findViewById(R.id.editTextWorkoutDescription);
        mResultTypeTextView = (TextView)v.findViewById(R.id.textViewResultType);
        mDateTextView = (TextView)v.findViewById(R.id.textViewDate);
        mLogOrScheduleButton = (Button)v.findViewById(R.id.buttonLogOrSchedule);

        // Touching anywhere in the ScrollView clears the disallow flag set by the description
        // field below, handing scrolling back to the ScrollView; returning false lets the touch
        // carry on normally.
        mScrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // for scrolling description text field
                mWorkoutDescriptionEditText.getParent().requestDisallowInterceptTouchEvent(false);
                return false;
            }
        });

        // The description field tells its ancestors not to intercept touches, so a drag scrolls
        // its own text rather than the page; the ScrollView listener above undoes this.
        mWorkoutDescriptionEditText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // for scrolling description text field
                mWorkoutDescriptionEditText.getParent().requestDisallowInterceptTouchEvent(true);
                return false;
            }
        });

        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mWorkoutTitleEditText.addTextChangedListener(this);
        mWorkoutDescriptionEditText.addTextChangedListener(this);

        mResultTypeTextView.setOnClickListener(resultTypeClickListener);




        // Outside programming mode the date row is hidden and theDate is never set, so the date
        // listener is attached only after theDate has a value.
        if (this.isProgramming() == false) {
            mDateLabelTextView.setVisibility(View.GONE);
            mDateTextView.setVisibility(View.GONE);
        }
        else {
            this.theDate = Util.dateFromInteger(mWorkoutSelectionActivity.getDateInteger());
            mDateTextView.setText(Util.displayDateLong(this.theDate));
            mDateTextView.setOnClickListener(dateClickListener);
        }


        // Uses the same flag as isProgramming, so the label matches the branch taken in
        // logOrScheduleClicked.
        mLogOrScheduleButton.setText(mWorkoutSelectionActivity.getIsProgramming() ? R.string.workoutselection_schedule_this_workout : R.string.workoutselection_log_this_workout);

        mLogOrScheduleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WorkoutSelectionCustomFragment.this.logOrScheduleClicked();
            }
        });

    }

    @Override
    public void onResume() {
        super.onResume();

        mSugarActivity.setTitle(R.string.edit_workout);

        // setText fires onTextChanged, so restoring the text also runs the button check.
        mWorkoutTitleEditText.setText(theWorkoutTitle);
        mWorkoutDescriptionEditText.setText(theWorkoutDescription);

        // Runs once more after both fields are filled, because the check fired by the first
        // setText sees the second field before it is restored.
        this.updateLogOrScheduledButton();
        this.updateResultTypeView();
    }

    @Override
    public void onPause() {
        super.onPause();

        // Keep the typed text so onResume and onSaveInstanceState use it.
        theWorkoutTitle = mWorkoutTitleEditText.getText().toString().trim();
        theWorkoutDescription = mWorkoutDescriptionEditText.getText().toString().trim();
    }

    @Override
    protected void activityRequestWorkoutResultDidCreate() {
        // The result-created event is passed on to the host activity.
        mWorkoutSelectionActivity.activityRequestWorkoutResultDidCreate();
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        this.updateLogOrScheduledButton();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

    @Override
    public void afterTextChanged(Editable s) { }



    /////////////////////////////////////////////////////////////////
    // ResultType logic
    /////////////////////////////////////////////////////////////////

    private void promptForResultType() {
        // Dialog rows are built from this filtered list, so a row index equals its list index:
        // with types A (available), B (not), C (available) the dialog shows A and C, and which = 1
        // picks C.
        final ArrayList<ResultType> allowedResultTypes = new ArrayList<ResultType>();
        for (int i = 0; i < SugarWODApp.getInstance().getResultTypes().size(); i++) {
            ResultType resultType = SugarWODApp.getInstance().getResultType(i);
            if (resultType.getIsAvailableOnMobile()) {
                allowedResultTypes.add(resultType);
            }
        }


        String[] theCharSequenceWods = new String[allowedResultTypes.size()];

        for (int i = 0; i < allowedResultTypes.size(); i++) {
            theCharSequenceWods[i] = allowedResultTypes.get(i).getName();
        }


        AlertDialog.Builder builder = new SugarDialogBuilder(mWorkoutSelectionActivity);
        builder.setTitle("Scoring type:");
        builder.setItems(theCharSequenceWods, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                WorkoutSelectionCustomFragment.this.theResultType = allowedResultTypes.get(which);
                WorkoutSelectionCustomFragment.this.updateResultTypeView();
                WorkoutSelectionCustomFragment.this.updateLogOrScheduledButton();
            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        AlertDialog alert = builder.create();
        // Asks for the soft keyboard to be shown while the dialog is up.
        alert.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

        alert.show();
    }

    private void updateResultTypeView() {
        if (theResultType == null) {
            // A null result type clears the label instead of showing stale text.
            mResultTypeTextView.setText(null);
        }
        else {
            mResultTypeTextView.setText(theResultType.getName());
        }
    }

    final View.OnClickListener resultTypeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            WorkoutSelectionCustomFragment.this.promptForResultType();
        }
    };


    final DatePickerDialog.OnDateSetListener dateListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker datePicker, int year, int monthOfYear,
                              int dayOfMonth) {
            // Starts from the current time and replaces only year, month and day, so the time of
            // day is the moment of picking; monthOfYear is zero-based like Calendar.MONTH and is
            // passed straight through.
            Calendar c = Calendar.getInstance();
            c.set(Calendar.YEAR, year);
            c.set(Calendar.MONTH, monthOfYear);
            c.set(Calendar.DAY_OF_MONTH, dayOfMonth);

            WorkoutSelectionCustomFragment.this.theDate = c.getTime();

            mDateTextView.setText(Util.displayDateLong(WorkoutSelectionCustomFragment.this.theDate));
        }
    };


    final View.OnClickListener dateClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Use the selected date as the default date in the picker
            final Calendar c = Calendar.getInstance();
            // theDate is non-null here because this listener is attached only in the programming
            // branch after theDate is set.
            c.setTime(WorkoutSelectionCustomFragment.this.theDate);

            DatePickerDialog datePickerDialog = new DatePickerDialog(WorkoutSelectionCustomFragment.this.mWorkoutSelectionActivity, dateListener, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
            datePickerDialog.show();
        }
    };


    ///////////////////////////////////////////////////////////////////
    //// Button logic
    ///////////////////////////////////////////////////////////////////

    private void logOrScheduleClicked() {
        // Chosen by the same programming flag that set the button label.
        if (mWorkoutSelectionActivity.getIsProgramming()) {
            this.scheduleWorkout();
        }
        else {
            this.logWorkout();
        }
    }


    private void logWorkout() {
        Intent intent = new Intent(this.mWorkoutSelectionActivity, WorkoutResultEditActivity.class);

        // The editor receives the custom source type, the trimmed title and description, the
        // result type's value and the activity's date integer; theDate is not used here.
        intent.putExtra("wst", ScheduledWorkout.WorkoutSourceType.CUSTOM.toInteger());
        intent.putExtra("workoutTitle", theWorkoutTitle);
        intent.putExtra("description", theWorkoutDescription);
        // theResultType is non-null here, since the button is enabled only when canLogOrSchedule
        // returned true.
        intent.putExtra("wrt", theResultType.getValue());
        intent.putExtra("dateInt", mWorkoutSelectionActivity.getDateInteger());

        startActivityForResult(intent, SugarWODApp.REQUEST_CODE_WORKOUT_RESULT);
    }

    private void scheduleWorkout() {
    }


    private void updateLogOrScheduledButton() {
        boolean canLogOrSchedule = this.canLogOrSchedule();

        mLogOrScheduleButton.setEnabled(canLogOrSchedule);
        // A disabled button is drawn at half opacity as a visual cue.
        mLogOrScheduleButton.setAlpha(canLogOrSchedule ? 1.0f : 0.5f);
    }

    private boolean canLogOrSchedule() {
        // Checks run in order: result type, then title, then description, stopping at the first
        // failure. Each text check also stores the trimmed text, so "  Fran  " is kept as "Fran",
        // while a title of only spaces becomes "" and disables the button.
        if (theResultType == null) {
            return false;
        }

        theWorkoutTitle = mWorkoutTitleEditText.getText().toString().trim();
        if (theWorkoutTitle == null || theWorkoutTitle.length() == 0) {
            return false;
        }

        theWorkoutDescription = mWorkoutDescriptionEditText.getText().toString().trim();
        if (theWorkoutDescription == null || theWorkoutDescription.length() == 0) {
            return false;
        }

        return true;
    }

    private boolean isProgramming() {
        return this.mWorkoutSelectionActivity.getIsProgramming();
    }
}
