/*
 * Lets an athlete record a new workout result, or edit or delete a stored one, with one row of
 * input fields per set. onCreate reads ids from saved state or intent extras. It then either loads
 * the stored result or loads the source the new result starts from: a scheduled workout, a library
 * workout, a barbell lift, or nothing for a custom result. Each load callback fills the shared
 * working fields (result type, inputs, set count, notes, date) and then calls
 * updateWorkoutResultView to build the rows. Saving turns the rows into a parameter map through
 * commonParams and resultInputsNew and calls a Parse cloud function. Lift or library results then
 * re-fetch the personal record, which may show a celebration and a rating prompt before the
 * activity finishes with an OK result. Rows are found again later by ids made from fixed bases
 * plus the set index, so building and reading them both depend on mSetsToDisplayCount.
 */
package com.calsavan.sugarwod.ui.workout.edit;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.calsavan.sugarwod.R;
import com.calsavan.sugarwod.SugarWODApp;
import com.calsavan.sugarwod.Util;
import com.calsavan.sugarwod.dataaccess.DataProvider;
import com.calsavan.sugarwod.extensions.Int_ExtensionsKt;
import com.calsavan.sugarwod.model.Affiliate;
import com.calsavan.sugarwod.model.BarbellLift;
import com.calsavan.sugarwod.model.Constants;
import com.calsavan.sugarwod.model.LibraryWorkout;
import com.calsavan.sugarwod.model.ResultType;
import com.calsavan.sugarwod.model.ScheduledWorkout;
import com.calsavan.sugarwod.model.SugarCelebration;
import com.calsavan.sugarwod.model.SugarPersonalRecord;
import com.calsavan.sugarwod.model.WorkoutResult;
import com.calsavan.sugarwod.ui.SugarActivity;
import com.calsavan.sugarwod.ui.shared.JsonHelper;
import com.calsavan.sugarwod.ui.shared.SugarSegmentedRadioGroup;
import com.calsavan.sugarwod.ui.shared.dialog.SugarDialogBuilder;
import com.github.jinatonic.confetti.ConfettiManager;
import com.github.jinatonic.confetti.ConfettiSource;
import com.github.jinatonic.confetti.ConfettoGenerator;
import com.google.android.material.textfield.TextInputLayout;
import com.kobakei.ratethisapp.RateThisApp;
import com.mikepenz.fontawesome_typeface_library.FontAwesome;
import com.mikepenz.iconics.IconicsDrawable;
import com.parse.FunctionCallback;
import com.parse.GetCallback;
import com.parse.ParseCloud;
import com.parse.ParseException;
import com.parse.ParseQuery;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import junit.framework.Assert;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the radio group listener so that changes to the yes/no selector update theIsRx and
 * the state of the save button.
 */
public class WorkoutResultEditActivity extends SugarActivity implements RadioGroup.OnCheckedChangeListener {
    public static final String tag = "WorkoutResultEditActivity";
    /**
     * Each set's views get these bases plus the zero-based set index. The third set, for example,
     * gets 2002 for its first field, 3002 for its second and 4002 for its thumb view. The ids stay
     * distinct only while there are fewer than 1000 sets.
     */
    private static final Integer INPUT_FIELD_1_BASE_ID = 2000;
    private static final Integer INPUT_FIELD_2_BASE_ID = 3000;
    private static final Integer SUCCESS_FAIL_VIEW_BASE_ID = 4000;
    /**
     * Null while creating a new result. onCreate derives mIsBeingCreated from whether this is
     * null.
     */
    private String mWorkoutResultId;
    private View mEditorView;
    private TextView mResultTypeTextView;
    private LinearLayout mResultsInputView;
    private SugarSegmentedRadioGroup mBooleanSelector;
    private EditText mNotesEditText;
    private EditText mDateEditText;
    /**
     * Number of rows built by inflateSingleOrDoubleInputViews and read back by resultInputsNew. It
     * also sets the length of mSuccessFailStatuses.
     */
    private Integer mSetsToDisplayCount;
    /**
     * One flag per displayed set, where true means the set succeeded. The array is sized by
     * initializeSuccessFailStatuses and each entry is overwritten as its row is built.
     */
    private boolean[] mSuccessFailStatuses;
    /**
     * Set count passed in the "monoSets" extra, with -1 meaning it was not given. Monostructural
     * library workouts assert that it is present.
     */
    private Integer mMonoSetCount = -1;
    private FrameLayout mConfettiContainerView;

    private ConfettiManager mConfettiManager;

    private MenuItem mDeleteMenuItem;
    private MenuItem mSaveMenuItem;

    /**
     * Per-set specs for a barbell lift, parsed from the "bblSpecs" extra. Its length is the row
     * count, and it is sent as a list to the create function.
     */
    private JSONArray theBBLSpecs;
    /**
     * Result loaded from the server. It stays null while creating. Delete is enabled only once it
     * is set, and deleting reads its id and links.
     */
    private WorkoutResult theWorkoutResult;
    private JSONArray theResultInputs = null;
    /**
     * Null means no Rx or scaled choice has been made. The value is sent as is in commonParams.
     */
    private Boolean theIsRx = null;
    private String theNotes = null;
    private Date theDatePerformed = null;

    /**
     * The enum form and the app's ResultType description of the same result type. setResultType
     * always assigns the two together.
     */
    private WorkoutResult.WorkoutResultType theResultType;
    /**
     * Supplies the input definitions, the separator and the scaling or image-select flags that
     * drive both row building and result gathering.
     */
    private ResultType theResultTypeObject;
    private String theWorkoutTitle;
    private String theWorkoutDescription;

    /**
     * Whichever of these three is non-null decides which create path and which personal-record
     * recalculation a save takes.
     */
    private LibraryWorkout theLibraryWorkout;
    private BarbellLift theBarbellLift;
    private ScheduledWorkout theScheduledWorkout;
    /**
     * Read from the "wst" extra only when no scheduled workout id was passed.
     */
    private ScheduledWorkout.WorkoutSourceType workoutSourceType;

    private String mScheduledWorkoutId;
    private String mLibraryWorkoutId;
    private String mBarbellLiftId;
    private String mAffiliateId;
    private boolean mIsBeingCreated;
    /**
     * Set after a successful delete, so that dismissing a personal-record celebration finishes as
     * a delete instead of a save.
     */
    private boolean mDidDelete;

    private FontAwesome.Icon mConfettiIcon;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        mAlternameContentViewId = R.layout.activity_workoutresult_edit;
        super.onCreate(savedInstanceState);
        // After a restore this is the saved state, and onSaveInstanceState writes the same keys
        // read below. A recreated activity therefore rebuilds the same way a first launch does.
        Bundle bundle = savedInstanceState;

        if (bundle == null) bundle = getIntent().getExtras();
        mWorkoutResultId = bundle.getString("wrId");
        theWorkoutTitle = bundle.getString("workoutTitle");
        theWorkoutDescription = bundle.getString("description");
        if (mWorkoutResultId == null) {
            // Creating a new result.
            // Could be based on a scheduled workout, a library workout,
            //   a barbell lift, or custom result.

            // How is this result being created?
            mScheduledWorkoutId = bundle.getString("swId", null);

            if (mScheduledWorkoutId == null) {
                // Not based on scheduled workout.
                // Must be indicated by flag workoutSourceType.
                workoutSourceType = ScheduledWorkout.WorkoutSourceType.fromInteger(bundle.getInt("wst", ScheduledWorkout.WorkoutSourceType.UNDEFINED.toInteger()));
                Assert.assertTrue("Must pass workout source type to create a personal WR.", workoutSourceType != ScheduledWorkout.WorkoutSourceType.UNDEFINED);

                switch (workoutSourceType) {
                    case LIBRARY:
                        mLibraryWorkoutId = bundle.getString("lwId", null);
                        Assert.assertNotNull("Missing lwId.", mLibraryWorkoutId);
                        break;

                    case BARBELLLIFT:
                        mBarbellLiftId = bundle.getString("bblId", null);
                        // The affiliate falls back to the HQ id when no "affId" extra is given.
                        mAffiliateId = bundle.getString("affId", Affiliate.getHqId());
                        String bblSpecsString = bundle.getString("bblSpecs");
                        // If the specs fail to parse, theBBLSpecs stays null and the assertion
                        // below reports it.
                        try {
                            theBBLSpecs = new JSONArray(bblSpecsString);
                        } catch (JSONException ignored) {
                        }

                        Assert.assertNotNull("Missing title.", theWorkoutTitle);
                        Assert.assertNotNull("Missing description.", theWorkoutDescription);
                        Assert.assertNotNull("Missing bblId.", mBarbellLiftId);
                        Assert.assertNotNull("Missing bblSpecs.", theBBLSpecs);
                        Assert.assertNotNull("Missing affId.", mAffiliateId);
                        break;

                    case CUSTOM:
                        // A missing "wrt" extra gives UNDEFINED, which the assertion below
                        // rejects.
                        setResultType(bundle.getInt("wrt", WorkoutResult.WorkoutResultType.UNDEFINED.toInteger()));
                        Assert.assertNotNull("Missing title.", theWorkoutTitle);
                        Assert.assertNotNull("Missing description.", theWorkoutDescription);
                        Assert.assertTrue("Must have valid result type.", theResultType != WorkoutResult.WorkoutResultType.UNDEFINED);
                        break;
                }
            }

            // Read for every new result, but only fetchLibraryWorkout uses it.
            mMonoSetCount = bundle.getInt("monoSets", -1);
        }

        // Decides the create-or-update path, whether delete is visible, and how the save button is
        // enabled.
        mIsBeingCreated = (mWorkoutResultId == null);

        createToolbar();

        mEditorView = findViewById(R.id.viewEditor);
        mResultTypeTextView = findViewById(R.id.textViewResultLabel);
        mResultsInputView = findViewById(R.id.viewResultInputs);
        mBooleanSelector = findViewById(R.id.boolean_radio_group);
        // Registered before the selector is checked programmatically in updateBooleanSelector, so
        // those checks also reach onCheckedChanged.
        mBooleanSelector.setOnCheckedChangeListener(this);
        mNotesEditText = findViewById(R.id.editTextNotes);
        mDateEditText = findViewById(R.id.editTextDate);
        mDateEditText.setOnClickListener(dateClickListener);

        mConfettiContainerView = findViewById(R.id.viewConfettiContainer);

        // Each fetch runs in the background and builds the rows from its callback. Only the custom
        // branch builds them right away.
        if (mIsBeingCreated) {
            // Date could be passed in (via date integer), otherwise it is chosen once the source is loaded.
            Integer dateInt = bundle.getInt("dateInt", -1);
            // -1 marks that no date was passed. The date is then chosen by the fetch callback.
            theDatePerformed = (dateInt != -1) ? Util.dateFromInteger(dateInt) : null;

            // The scheduled workout wins over a barbell lift, and a barbell lift wins over a
            // library workout, in case several ids are present.
            if (mScheduledWorkoutId != null)
                fetchScheduledWorkout();
            else if (mBarbellLiftId != null)
                fetchBarbellLift();
            else if (mLibraryWorkoutId != null)
                fetchLibraryWorkout();
            else {
                // Custom result.  Create from scratch.
                theResultInputs = new JSONArray();
                theNotes = "";
                // A custom result starts with one empty row. initializeSuccessFailStatuses must
                // follow this line because it sizes its array from the count.
                mSetsToDisplayCount = 1;
                initializeSuccessFailStatuses();
                if (theDatePerformed == null) theDatePerformed = Util.dateFromInteger(Util.dateIntegerToday());
                updateWorkoutResultView();
            }
        } else {
            // Edits start empty and are filled only when the stored result arrives.
            fetchWorkoutResult();
        }
    }

    /**
     * Saves the ids and source settings that onCreate reads. When editing, onCreate does not read
     * "dateInt" and takes the date from the fetched result instead.
     */
    public void onSaveInstanceState(Bundle savedInstanceState) {
        savedInstanceState.putString("wrId", mWorkoutResultId);
        savedInstanceState.putString("workoutTitle", theWorkoutTitle);
        savedInstanceState.putString("description", theWorkoutDescription);
        if (theDatePerformed != null)
            savedInstanceState.putInt("dateInt", Util.integerFromDate(theDatePerformed));

        if (workoutSourceType != null)
            savedInstanceState.putInt("wst", workoutSourceType.toInteger());
        savedInstanceState.putString("swId", mScheduledWorkoutId);
        savedInstanceState.putString("lwId", mLibraryWorkoutId);
        savedInstanceState.putString("bblId", mBarbellLiftId);
        savedInstanceState.putString("affId", mAffiliateId);
        if (theResultType != null) savedInstanceState.putInt("wrt", theResultType.toInteger());
        if (theBBLSpecs != null) savedInstanceState.putString("bblSpecs", theBBLSpecs.toString());
        if (mMonoSetCount != null) savedInstanceState.putInt("monoSets", mMonoSetCount);
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Both items start disabled. onPrepareOptionsMenu and updateSaveButton enable them once
        // enough state is loaded.
        getMenuInflater().inflate(R.menu.workout_result_edit, menu);
        mSaveMenuItem = menu.findItem(R.id.action_save);
        mDeleteMenuItem = menu.findItem(R.id.action_delete);

        setMenuItemIcon(menu, R.id.action_save, FontAwesome.Icon.faw_save);
        setMenuItemIcon(menu, R.id.action_delete, FontAwesome.Icon.faw_trash_alt);

        // There is nothing to delete while the result has not been stored yet.
        mDeleteMenuItem.setVisible(!mIsBeingCreated);

        mSaveMenuItem.setEnabled(false);
        mDeleteMenuItem.setEnabled(false);

        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // When editing, enabled only once a stored result has loaded, which happens in
        // fetchWorkoutResult followed by supportInvalidateOptionsMenu. When creating, save follows
        // canSave instead.
        mSaveMenuItem.setEnabled(mIsBeingCreated ? canSave() : theWorkoutResult != null);
        // theWorkoutResult is set only by fetchWorkoutResult, so delete stays disabled while
        // creating.
        mDeleteMenuItem.setEnabled(theWorkoutResult != null);

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.action_save:
                saveButtonClicked();
                return true;

            case R.id.action_delete:
                deleteWorkoutResultClicked();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The title comes from the extras or the saved state and does not wait for any fetch.
        setTitle(theWorkoutTitle);
        // This can run before the menu exists, in which case updateSaveButton returns without
        // doing anything.
        updateSaveButton();
    }

    public void onStop() {
        super.onStop();
        // Confetti is emitted with an unbounded duration, so it has to be stopped explicitly when
        // the activity stops.
        if (mConfettiManager != null) {
            mConfettiManager.terminate();
        }
    }

    private void fetchWorkoutResult() {
        // Loads only the listed keys, and always from the network, so an edit starts from the
        // server's copy.
        ParseQuery<WorkoutResult> query = new ParseQuery<>(WorkoutResult.class);
        query.selectKeys(Arrays.asList(
                "athlete",
                "workoutTitle", "resultType", "setCount", "resultInputs", "datePerformedInteger", "isRx", "notes",
                "barbellLift", "libraryWorkout"));
        query.setCachePolicy(ParseQuery.CachePolicy.NETWORK_ONLY);
        query.getInBackground(mWorkoutResultId, new GetCallback<WorkoutResult>() {
            public void done(WorkoutResult pObject, ParseException pE) {
                if (pE != null) handleParseError(pE);
                else {
                    theWorkoutResult = pObject;
                    theLibraryWorkout = theWorkoutResult.getLibraryWorkout();
                    theBarbellLift = theWorkoutResult.getBarbellLift();
                    theScheduledWorkout = theWorkoutResult.getScheduledWorkout();

                    setResultType(theWorkoutResult.getResultType());
                    theResultInputs = theWorkoutResult.getResultInputs();
                    // The row count is the larger of the stored set count and the number of stored
                    // inputs. A set count of 3 with 5 inputs gives 5 rows. A set count of 3 with 2
                    // inputs gives 3 rows, and the last row stays blank.
                    mSetsToDisplayCount = Math.max(theWorkoutResult.getNumberOfSets(), theResultInputs.length());
                    theIsRx = theWorkoutResult.getIsRx();
                    theNotes = theWorkoutResult.getNotes();
                    theDatePerformed = Util.dateFromInteger(theWorkoutResult.getDatePerformedInteger());

                    // Must come after the set count is known and before the rows are built,
                    // because the rows write into the array.
                    initializeSuccessFailStatuses();

                    updateWorkoutResultView();

                    // Calls onPrepareOptionsMenu again, which enables save and delete now that
                    // theWorkoutResult is set.
                    supportInvalidateOptionsMenu();
                }
            }
        });
    }

    private void fetchScheduledWorkout() {
        ParseQuery<ScheduledWorkout> query = new ParseQuery<>(ScheduledWorkout.class);
        query.selectKeys(Arrays.asList(
                "title", "scheduledDateInteger", "resultType", "setCount", "libraryWorkout", "barbellLift", "scheduledTrack"));
        // Pulls in the scheduled track's timeline type in the same query.
        // isScheduledWithRelativeTimeline is checked below.
        query.include("scheduledTrack.timelineType");
        query.setCachePolicy(ParseQuery.CachePolicy.NETWORK_ONLY);
        query.getInBackground(mScheduledWorkoutId, new GetCallback<ScheduledWorkout>() {
            @Override
            public void done(ScheduledWorkout pObject, ParseException pE) {
                if (pE != null) handleParseError(pE);
                else {
                    theScheduledWorkout = pObject;
                    theLibraryWorkout = theScheduledWorkout.getLibraryWorkout();
                    theBarbellLift = theScheduledWorkout.getBarbellLift();

                    setResultType(theScheduledWorkout.getResultType());
                    theResultInputs = new JSONArray();
                    // Shows at least one row, even when the scheduled set count is zero.
                    mSetsToDisplayCount = Math.max(1, theScheduledWorkout.getNumberOfSets());
                    theNotes = "";

                    initializeSuccessFailStatuses();

                    // A date passed in wins. Otherwise a relative-timeline schedule uses the
                    // current moment, and any other schedule uses its scheduled date.
                    if (theDatePerformed == null) {
                        theDatePerformed = theScheduledWorkout.isScheduledWithRelativeTimeline() ?
                                new Date() :
                                Int_ExtensionsKt.decodeDateIntegerToGregorianDate(theScheduledWorkout.getScheduledDateInteger().intValue());
                    }
                    updateWorkoutResultView();
                }
            }
        });
    }

    private void fetchLibraryWorkout() {
        ParseQuery<LibraryWorkout> query = new ParseQuery<>(LibraryWorkout.class);
        query.selectKeys(Arrays.asList("name", "type", "resultType", "setCount"));
        // Reads from the local cache when it is no older than seven days, and from the network
        // otherwise.
        query.setCachePolicy(ParseQuery.CachePolicy.CACHE_ELSE_NETWORK);
        query.setMaxCacheAge(TimeUnit.DAYS.toMillis(7));
        query.getInBackground(mLibraryWorkoutId, new GetCallback<LibraryWorkout>() {
            public void done(LibraryWorkout pObject, ParseException pE) {
                if (pE != null) handleParseError(pE);
                else {
                    theLibraryWorkout = pObject;
                    setResultType(theLibraryWorkout.getResultType());
                    theResultInputs = new JSONArray();
                    theNotes = "";

                    // Monostructural workouts take their row count from the caller's monoSets, so
                    // monoSets 4 gives 4 rows. Other workouts use the library set count, with a
                    // minimum of 1.
                    if (theLibraryWorkout.getType() == LibraryWorkout.WorkoutLibraryType.MONOSTRUCTURAL) {
                        boolean hasSetCount = (mMonoSetCount != -1);
                        Assert.assertTrue("Endurance LWs must have a set count.", hasSetCount);
                        mSetsToDisplayCount = mMonoSetCount;
                    } else {
                        mSetsToDisplayCount = Math.max(1, theLibraryWorkout.getNumberOfSets());
                    }

                    initializeSuccessFailStatuses();

                    if (theDatePerformed == null) theDatePerformed = Util.dateFromInteger(Util.dateIntegerToday());
                    updateWorkoutResultView();
                }
            }
        });

    }

    private void fetchBarbellLift() {
        ParseQuery<BarbellLift> query = new ParseQuery<>(BarbellLift.class);
        // Matches the lift by id, by the given affiliate and by being active. The result comes
        // back as a list because of findInBackground.
        query.whereEqualTo("objectId", mBarbellLiftId);
        query.whereEqualTo("affiliate", Affiliate.createWithoutData("TBAffiliate", mAffiliateId));
        query.whereEqualTo("isActive", true);
        query.selectKeys(Collections.singletonList("name"));
        query.setCachePolicy(ParseQuery.CachePolicy.CACHE_ELSE_NETWORK);
        query.setMaxCacheAge(TimeUnit.DAYS.toMillis(7));
        query.findInBackground((list, e) -> {
            if (e != null) handleParseError(e);
            else {
                // When nothing matches, theBarbellLift stays null. createWorkoutResult then finds
                // no lift or library workout and takes the custom path.
                theBarbellLift = list.size() == 0 ? null : list.get(0);
                // Barbell lifts are recorded as load results, which gives each row a weight field
                // and a success toggle.
                setResultType(WorkoutResult.WorkoutResultType.LOAD);
                theResultInputs = new JSONArray();
                // One row for each entry in the passed-in specs.
                mSetsToDisplayCount = theBBLSpecs.length();
                theNotes = "";

                initializeSuccessFailStatuses();

                if (theDatePerformed == null) theDatePerformed = Util.dateFromInteger(Util.dateIntegerToday());
                updateWorkoutResultView();
            }
        });
    }

    private void updateWorkoutResultView() {
        // Every load callback calls this after setResultType and the set count, and it relies on
        // theResultTypeObject and mSetsToDisplayCount being set.
        mResultTypeTextView.setText(theResultType.toString(mContext));

        inflateSingleOrDoubleInputViews();

        updateBooleanSelector(theResultTypeObject);

        // Empty notes are set as null, which leaves the field empty.
        mNotesEditText.setText((theNotes == null || theNotes.length() == 0) ? null : theNotes);
        // The stored or chosen date is shown here, and dateListener updates the field later on.
        mDateEditText.setText(Util.displayDateLong(theDatePerformed));

        // The editor becomes visible only here, once some source has loaded.
        mEditorView.setVisibility(View.VISIBLE);
        updateSaveButton();
    }

    private void inflateSingleOrDoubleInputViews() {
        // Image-select result types build no rows. Their single value comes from the yes/no
        // selector when resultInputsNew runs.
        if (theResultTypeObject.isImageSelectBoolean()) return;

        // Only the first two input definitions are used: the first fills field one and the second
        // fills field two.
        int inputFieldCount = theResultTypeObject.getInputDefinitions().size();
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        String inputLabel1 = "";
        String inputTitle1 = "";
        String inputType1 = "";
        String inputTitle2 = "";
        String inputType2 = "";
        String inputLabel2 = "";

        // Each row is inflated from the two-field layout. Single-input types leave the second
        // field hidden.
        for (int i = 0; i < mSetsToDisplayCount; i++) {
            // Inflate the layout with single or double input views.
            View singleResultView = inflater.inflate(R.layout.widget_workoutresult_edit_double, mResultsInputView, false);
            // Gives the row view its own id of 1000 plus the set index.
            singleResultView.setId(1000 + i);

            // First view
            TextInputLayout textInputLayout1 = singleResultView.findViewById(R.id.textInputLayout_1);
            EditText editText1 = singleResultView.findViewById(R.id.editText_1);
            int idForInputFeld1 = INPUT_FIELD_1_BASE_ID + i;
            editText1.setId(idForInputFeld1);

            // Second view
            TextInputLayout textInputLayout2 = singleResultView.findViewById(R.id.textInputLayout_2);
            EditText editText2 = singleResultView.findViewById(R.id.editText_2);
            int idForInputFeld2 = INPUT_FIELD_2_BASE_ID + i;
            editText2.setId(idForInputFeld2);

            // The definitions are the same for every row, so these values repeat on each
            // iteration.
            if (inputFieldCount > 0) {
                HashMap<String, Object> inputDict1 = (HashMap<String, Object>) theResultTypeObject.getInputDefinitions().get(0);
                inputLabel1 = ResultType.getLabelForInputDefinition(inputDict1);
                inputTitle1 = ResultType.getKeyForInputDefinition(inputDict1);
                inputType1 = ResultType.getTypeForInputDefinition(inputDict1);
            }

            if (inputFieldCount > 1) {
                HashMap<String, Object> inputDict2 = (HashMap<String, Object>) theResultTypeObject.getInputDefinitions().get(1);
                inputTitle2 = ResultType.getKeyForInputDefinition(inputDict2);
                inputType2 = ResultType.getTypeForInputDefinition(inputDict2);
                inputLabel2 = ResultType.getLabelForInputDefinition(inputDict2);
            }

            // Set numbers appear only when there are several rows, shown as "#1", "#2" and so on.
            if (mSetsToDisplayCount > 1) {
                TextView setNumberTextView = singleResultView.findViewById(R.id.textViewSetNumber);
                setNumberTextView.setText("#" + Integer.toString(i + 1));
                setNumberTextView.setVisibility(View.VISIBLE);
            }

            // Pull inputs from JSON
            Object inputValue1 = 0;
            Object inputValue2 = 0;
            JSONObject inputJSON = null;
            boolean didParseJSON = false;
            boolean isSuccessful = true;
            try {
                // Rows beyond the stored inputs make getJSONObject throw. Their values then stay
                // 0, the set counts as a success, and didParseJSON stays false, so the fields are
                // left blank.
                inputJSON = theResultInputs.getJSONObject(i);
                inputValue1 = getValueFromJSON(inputJSON, inputType1, inputTitle1);
                if (inputFieldCount > 1) inputValue2 = getValueFromJSON(inputJSON, inputType2, inputTitle2);
                // A stored input with no "success" key counts as a success.
                isSuccessful = (inputJSON.has("success")) ? inputJSON.getBoolean("success") : true;
                didParseJSON = true;
            } catch (JSONException ignored) {
            }
            mSuccessFailStatuses[i] = isSuccessful;

            // Configure views.
            if (inputFieldCount > 0) {
                textInputLayout1.setHint(inputLabel1);
                setKeyboardInputType(editText1, inputType1);
            }
            if (inputFieldCount > 1) {
                TextView separatorTextView = singleResultView.findViewById(R.id.textViewSeparator);
                separatorTextView.setText(theResultTypeObject.getInputSeparator());
                // The separator text is always set, but it shows only when the result type has a
                // separator.
                separatorTextView.setVisibility(theResultTypeObject.hasInputSeparator() ? View.VISIBLE : View.GONE);
                textInputLayout2.setHint(inputLabel2);
                setKeyboardInputType(editText2, inputType2);
                textInputLayout2.setVisibility(View.VISIBLE);
                editText2.setVisibility(View.VISIBLE);
            }

            ImageView successFailView = singleResultView.findViewById(R.id.imageViewSuccessFail);
            successFailView.setId(SUCCESS_FAIL_VIEW_BASE_ID + i);
            // The thumb view is hidden unless the result type is LOAD.
            successFailView.setVisibility(View.GONE);

            // Fields are filled only from stored JSON, so new rows show just their hints.
            if (didParseJSON) {
                setTextForEditText(editText1, inputValue1, inputType1);
                if (inputFieldCount > 1) setTextForEditText(editText2, inputValue2, inputType2);
            }

            switch (WorkoutResult.WorkoutResultType.fromInteger(theResultTypeObject.getValue())) {
                case LOAD:
                    int loadLabelStringId = (SugarWODApp.getInstance().getMeasurementSystem() == Constants.MeasurementSystem.IMPERIAL) ?
                            R.string.workoutresult_unit_load_imperial : R.string.workoutresult_unit_load_metric;

                    // For load results the first hint is replaced by the weight unit of the app's
                    // measurement system.
                    textInputLayout1.setHint(getResourceString(loadLabelStringId));

                    mSuccessFailStatuses[i] = isSuccessful;

                    successFailView.setVisibility(View.VISIBLE);
                    successFailView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The set index is recovered from the view id, so the thumb with id
                            // 4002 toggles set index 2.
                            toggleSuccessFail(view.getId() - SUCCESS_FAIL_VIEW_BASE_ID);
                        }
                    });
                    break;

                default:
                    break;
            }

            // Add the configured view to the vertical stack view.
            mResultsInputView.addView(singleResultView);

            // Must run after addView, because updateSuccessFailViews finds the row's views by id
            // through mResultsInputView.
            updateSuccessFailViews(i);
        }
    }

    // region TextFields Helpers
    private Object getValueFromJSON(JSONObject json, String inputType, String inputTitle) {
        // Returns an Integer, a Double or a String according to the input type. A missing key
        // gives 0, 0.0 or "". An unknown type, or a value that cannot be converted and throws
        // JSONException, gives Integer 0.
        Object result = 0;

        try {
            if (inputType.equalsIgnoreCase("integer")) {
                int intValue = 0;
                if (json.has(inputTitle)) intValue = json.getInt(inputTitle);
                result = intValue;
            } else if (inputType.equalsIgnoreCase("decimal")) {
                double doubleValue = 0;
                if (json.has(inputTitle)) doubleValue = json.getDouble(inputTitle);
                result = doubleValue;
            } else if (inputType.equalsIgnoreCase("text")) {
                String stringValue = "";
                if (json.has(inputTitle)) stringValue = json.getString(inputTitle);
                result = stringValue;
            }
        } catch (JSONException ignored) {
        }

        return result;
    }

    private Object getValueFromEditText(EditText editText, String inputType) {
        Object result = 0;
        String editTextValue = editText.getText().toString();
        // A blank field is read as "0", so an empty integer field is sent as 0 and an empty text
        // field as the string "0".
        if (editTextValue == null || editTextValue.length() == 0) editTextValue = "0";

        if (inputType.equalsIgnoreCase("integer")) {
            Object intValue = editTextValue;
            try {
                // For integer inputs, text that does not parse as an integer, such as "1.5", is
                // sent as the String "1.5".
                intValue = Integer.parseInt(editTextValue);
            } catch (NumberFormatException nfe) {
            }
            result = intValue;
        } else if (inputType.equalsIgnoreCase("decimal")) {
            // Unparseable text is passed on as entered.
            Object decimalValue = editTextValue;
            try {
                decimalValue = Double.parseDouble(editTextValue);
            } catch (NumberFormatException nfe) {
            }
            result = decimalValue;
        } else if (inputType.equalsIgnoreCase("text")) {
            // Text inputs are passed on untrimmed, apart from the blank-to-"0" rule above.
            String stringValue = editTextValue;
            result = stringValue;
        }

        // An input type that matches none of the three names returns Integer 0.
        return result;
    }

    /**
     * An input type that matches none of the three names leaves the field's keyboard unchanged.
     */
    private void setKeyboardInputType(EditText editText, String inputType) {
        if (inputType.equalsIgnoreCase("integer"))
            editText.setInputType(InputType.TYPE_CLASS_NUMBER);
        else if (inputType.equalsIgnoreCase("decimal"))
            editText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        else if (inputType.equalsIgnoreCase("text")) editText.setInputType(InputType.TYPE_CLASS_TEXT);
    }

    private void setTextForEditText(EditText editText, Object value, String inputType) {
        // Null values are shown as zero.
        if (value == null) value = 0;

        if (inputType.equalsIgnoreCase("integer")) {
            editText.setText(Integer.toString((int) value));
        } else if (inputType.equalsIgnoreCase("decimal")) {
            double dVal = 0.0;
            if (value instanceof Integer) dVal = ((Integer) value).doubleValue();
            else if (value instanceof Double) dVal = (double) value;
            // Whole decimals are shown without a fraction, so 135.0 becomes "135", while 62.5
            // stays "62.5".
            if (dVal == (long) dVal)
                editText.setText(String.format("%d", (long) dVal));
            else editText.setText(String.format("%s", dVal));
        } else if (inputType.equalsIgnoreCase("text")) {
            editText.setText((String) value);
        }
    }

    private void formatEditText(EditText editText, boolean isSuccess) {
        // Failed sets are drawn in the danger colour with a strikethrough. The bit masks add or
        // remove only the strikethrough flag and keep any other paint flags.
        if (isSuccess) {
            editText.setTextColor(getResources().getColor(R.color.black_primary));
            editText.setPaintFlags(editText.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
        } else {
            editText.setTextColor(getResources().getColor(R.color.sugar_danger_dark));
            editText.setPaintFlags(editText.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        }
    }
    // endregion

    private void initializeSuccessFailStatuses() {
        // A new array starts all false. Each entry is then set as its row is built.
        mSuccessFailStatuses = new boolean[mSetsToDisplayCount];
    }

    // region Success / Fail Handling
    private void toggleSuccessFail(int index) {
        // Flips the set's flag, pulses its thumb, and then redraws only that row.
        mSuccessFailStatuses[index] = !mSuccessFailStatuses[index];

        ImageView successFailView = (ImageView) mResultsInputView.findViewById(SUCCESS_FAIL_VIEW_BASE_ID + index);
        YoYo.with(Techniques.Pulse).playOn(successFailView);

        updateSuccessFailViews(index);
    }

    private void updateSuccessFailViews(int index) {
        // Update formatting per success status.
        boolean isSuccess = mSuccessFailStatuses[index];

        // Only the first field of the row is restyled. A second field keeps its look.
        ImageView successFailView = (ImageView) mResultsInputView.findViewById(SUCCESS_FAIL_VIEW_BASE_ID + index);
        EditText editText1 = (EditText) mResultsInputView.findViewById(INPUT_FIELD_1_BASE_ID + index);
        formatEditText(editText1, isSuccess);

        FontAwesome.Icon icon = (isSuccess) ? FontAwesome.Icon.faw_thumbs_up : FontAwesome.Icon.faw_thumbs_down;
        int colorId = (isSuccess) ?
                R.color.black_primary :
                R.color.sugar_danger_dark;
        // The icon is rebuilt on every call: a thumbs-up on black for success, or a thumbs-down on
        // the danger colour for failure.
        successFailView.setImageDrawable(new IconicsDrawable(this)
                .backgroundColor(getResources().getColor(colorId))
                .roundedCornersRxDp(8).roundedCornersRyDp(8)
                .paddingDp(8)
                .icon(icon)
                .color(getResources().getColor(R.color.white_primary))
                .sizeDp(24));
    }
    // endregion

    // region Boolean Selector Handling
    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
        // Only result types with scaling options record Rx here. For image-select types the
        // checked button is read directly when saving.
        if (theResultTypeObject.getAllowsScalingOptions()) {
            theIsRx = checkedId == R.id.radio_button_yes;
        }
        updateSaveButton();
    }

    private void updateBooleanSelector(ResultType result) {
        // A null result type shows neither form of the selector.
        boolean allowsScaling = result != null && result.getAllowsScalingOptions();
        boolean isSuccessSelector = result != null && result.isImageSelectBoolean();

        ((RadioButton) mBooleanSelector.findViewById(R.id.radio_button_yes)).setText(isSuccessSelector ? R.string.button_yes : R.string.workoutresult_rx);
        ((RadioButton) mBooleanSelector.findViewById(R.id.radio_button_no)).setText(isSuccessSelector ? R.string.no : R.string.workoutresult_scaled);

        if (allowsScaling) {
            // With no stored Rx choice, both buttons stay unchecked, so canSave keeps save
            // disabled until the athlete picks one.
            if (theIsRx != null) {
                mBooleanSelector.check(theIsRx ? R.id.radio_button_yes : R.id.radio_button_no);
            }
        } else if (isSuccessSelector) {
            HashMap<String, Object> inputDict = (HashMap<String, Object>) result.getInputDefinitions().get(0);
            String inputTitle = ResultType.getKeyForInputDefinition(inputDict);
            try {
                // A stored value of 1 checks yes and any other number checks no. A missing input
                // leaves both unchecked.
                JSONObject json = theResultInputs.getJSONObject(0);
                int selected = json.getInt(inputTitle);
                mBooleanSelector.check((selected == 1) ? R.id.radio_button_yes : R.id.radio_button_no);
            } catch (JSONException ignored) {
            }
        }
        // The selector is hidden for result types that have neither scaling nor image select.
        mBooleanSelector.setVisibility((allowsScaling || isSuccessSelector) ? View.VISIBLE : View.GONE);
    }
    // endregion

    // region Handle Canceling / Saving
    private boolean canSave() {
        // Nothing can be saved before the result type is known. When the yes/no selector is shown,
        // -1 means no radio button is checked, so saving then requires a choice.
        if (theResultTypeObject == null) return false;
        boolean hasSelector = theResultTypeObject.getAllowsScalingOptions() || theResultTypeObject.isImageSelectBoolean();
        return !hasSelector || (mBooleanSelector.getCheckedRadioButtonId() != -1);
    }

    private void updateSaveButton() {
        // Callers can run before onCreateOptionsMenu has created the menu item.
        if (mSaveMenuItem == null) return;

        boolean canSave = canSave();
        mSaveMenuItem.setEnabled(canSave);
    }

    public void saveButtonClicked() {
        // Disabling the button blocks a second tap while the request is running. handleParseError
        // enables it again on failure.
        mSaveMenuItem.setEnabled(false);
        hideKeyboard();
        showProgressDialog(R.string.saving);

        if (mIsBeingCreated) createWorkoutResult();
        else updateWorkoutResult();
    }

    private void createWorkoutResult() {
        // The path is chosen by which source object is loaded, not by which id was passed. The
        // scheduled workout is checked first, because its result may still lead to a lift or
        // library recalculation afterwards.
        if (isBasedOnScheduledWorkout())
            createWorkoutResultFromScheduledWorkout();
        else if (isBasedOnBarbellLift())
            createWorkoutResultFromBarbellLift();
        else if (isBasedOnLibraryWorkout())
            createWorkoutResultFromLibraryWorkout();
        else
            createWorkoutResultCustom();
    }

    private boolean isBasedOnLibraryWorkout() {
        return theLibraryWorkout != null;
    }

    private boolean isBasedOnBarbellLift() {
        return theBarbellLift != null;
    }

    private boolean isBasedOnScheduledWorkout() {
        return theScheduledWorkout != null;
    }

    private void createWorkoutResultFromScheduledWorkout() {
        Map<String, Object> params = commonParams();
        // Adds the current athlete's id and the scheduled workout id to the shared parameters.
        params.put("athId", SugarWODApp.getInstance().getCurrentAthlete().getObjectId());
        params.put("swId", mScheduledWorkoutId);

        ParseCloud.callFunctionInBackground("createWorkoutResultBasedOnScheduledWorkout_v4", params, new FunctionCallback<Map<String, Object>>() {
            public void done(Map<String, Object> result, ParseException e) {
                if (e != null) {
                    handleParseError(e);
                } else {
                    // The new result's id is read from the cloud function's reply and passed on to
                    // the personal-record fetch.
                    String wrId = (String) result.get("wrId");
                    // A scheduled workout that links a lift or a library workout goes on to
                    // recalculate that record. Otherwise saving finishes here.
                    if (theBarbellLift != null)
                        calculatePRForBarbellLift(wrId);
                    else if (theLibraryWorkout != null)
                        calculatePRForLibraryWorkout(wrId);
                    else
                        saveWorkoutResultSuccess();
                }
            }
        });
    }

    private void createWorkoutResultFromLibraryWorkout() {
        Map<String, Object> params = commonParams();
        params.put("athId", SugarWODApp.getInstance().getCurrentAthlete().getObjectId());
        params.put("lwId", mLibraryWorkoutId);

        ParseCloud.callFunctionInBackground("createWorkoutResultBasedOnLibraryWorkout_v4", params, new FunctionCallback<Map<String, Object>>() {
            public void done(Map<String, Object> result, ParseException e) {
                if (e != null) handleParseError(e);
                else {
                    String wrId = (String) result.get("wrId");
                    // Every library-based create recalculates the library workout's personal
                    // record.
                    calculatePRForLibraryWorkout(wrId);
                }
            }
        });
    }

    private void calculatePRForLibraryWorkout(String wrId) {
        calculatePRForLibraryWorkout(wrId, false);
    }

    private void calculatePRForLibraryWorkout(String workoutResultId, boolean isDeleted) {
        // Shown again, with new text, on top of the save or delete progress dialog.
        showProgressDialog(getString(R.string.re_calculating_pr));
        String athId = DataProvider.getAthleteFetcher().fetchCurrentAthlete().getObjectId();
        String workoutId = theLibraryWorkout.getObjectId();
        // A null id means the stored result being edited or deleted.
        if (workoutResultId == null) workoutResultId = mWorkoutResultId;

        DataProvider.getPersonalRecordFetcher().fetchLibraryWorkoutPRAsync(athId, workoutId, workoutResultId, (prData, e) -> {
            if (e != null) handleParseError((ParseException) e);
            else {
                dismissProgressDialog();
                SugarPersonalRecord pr = new SugarPersonalRecord(prData);
                // When a celebration is shown, its button later finishes through
                // alertOfNewPRComplete, which checks mDidDelete rather than isDeleted.
                if (pr.getShowCelebration()) {
                    alertOfNewPR(pr.getCelebration());
                } else {
                    if (isDeleted) deleteWorkoutResultSuccess();
                    else saveWorkoutResultSuccess();
                }
            }
            // The callback type expects a return value, so the lambda returns null.
            return null;
        });
    }

    private void createWorkoutResultFromBarbellLift() {
        Map<String, Object> params = commonParams();
        params.put("athId", SugarWODApp.getInstance().getCurrentAthlete().getObjectId());
        params.put("bblId", mBarbellLiftId);
        // If the specs fail to convert, an empty list is sent.
        List bblSpecs = new ArrayList<>();
        try {
            bblSpecs = JsonHelper.toList(theBBLSpecs);
        } catch (JSONException ignored) {
        }
        params.put("barbellLiftSetSpecs", bblSpecs);
        params.put("workoutTitle", theWorkoutTitle);
        params.put("workoutDescription", theWorkoutDescription);

        ParseCloud.callFunctionInBackground("createWorkoutResultBasedOnBarbellLift_v4", params, new FunctionCallback<Map<String, Object>>() {
            public void done(Map<String, Object> result, ParseException e) {
                if (e != null) {
                    handleParseError(e);
                } else {
                    String wrId = (String) result.get("wrId");
                    calculatePRForBarbellLift(wrId);
                }
            }
        });
    }

    private void calculatePRForBarbellLift(String wrId) {
        calculatePRForBarbellLift(wrId, false);
    }

    private void calculatePRForBarbellLift(String workoutResultId, boolean isDeleted) {
        showProgressDialog(R.string.re_calculating_pr);
        String athId = DataProvider.getAthleteFetcher().fetchCurrentAthlete().getObjectId();
        String bblId = theBarbellLift.getObjectId();
        // A null id means the stored result being edited or deleted, as in the library version.
        if (workoutResultId == null) workoutResultId = mWorkoutResultId;

        DataProvider.getPersonalRecordFetcher().fetchBarbellLiftPRAsync(athId, bblId, workoutResultId, (prData, e) -> {
            if (e != null) handleParseError((ParseException) e);
            else if (!isDestroyed() && !isFinishing()) {
                dismissProgressDialog();
                SugarPersonalRecord pr = new SugarPersonalRecord(prData);
                if (pr.getShowCelebration()) {
                    alertOfNewPR(pr.getCelebration());
                } else {
                    if (isDeleted) deleteWorkoutResultSuccess();
                    else saveWorkoutResultSuccess();
                }
            }
            return null;
        });
    }

    private void createWorkoutResultCustom() {
        Map<String, Object> params = commonParams();
        params.put("athId", SugarWODApp.getInstance().getCurrentAthlete().getObjectId());
        params.put("workoutTitle", theWorkoutTitle);
        params.put("workoutDescription", theWorkoutDescription);
        // A custom result has no source object to define its type, so the type is sent as its
        // integer value.
        params.put("resultType", theResultType.toInteger());

        ParseCloud.callFunctionInBackground("createWorkoutResultBasedOnCustom_v4", params, new FunctionCallback<Map<String, Object>>() {
            public void done(Map<String, Object> map, ParseException e) {
                if (e != null) handleParseError(e);
                else saveWorkoutResultSuccess();
            }
        });
    }

    private void saveWorkoutResultSuccess() {
        dismissProgressDialog();
        // Finish the Activity.
        Intent resultIntent = new Intent();
        // didCreate tells the caller whether a new result was made. didEdit is true on every save.
        resultIntent.putExtra("didCreate", mIsBeingCreated);
        resultIntent.putExtra("didEdit", true);
        resultIntent.putExtra("didDelete", false);
        setResult(Activity.RESULT_OK, resultIntent);
        finish();
    }

    @Override
    public void handleParseError(ParseException e) {
        // Re-enables save so the athlete can retry after a failed request, once the result type
        // is known.
        mSaveMenuItem.setEnabled(theResultTypeObject != null);
        super.handleParseError(e);
    }
    // endregion

    private void setResultType(WorkoutResult.WorkoutResultType resultType) { setResultType(resultType.toInteger()); }
    private void setResultType(Integer resultType) {
        // The enum and the ResultType object are looked up from the same integer, which keeps them
        // in step.
        theResultType = WorkoutResult.WorkoutResultType.fromInteger(resultType);
        theResultTypeObject = SugarWODApp.getInstance().getResultType(resultType);
    }

    // region Delete Workout Handling
    private void deleteWorkoutResultClicked() {
        // Asks for confirmation first, because the dialog says the delete cannot be undone.
        AlertDialog.Builder builder = new SugarDialogBuilder(this);
        builder.setTitle(R.string.delete_this_result_question);
        builder.setIcon(android.R.drawable.ic_delete);
        builder.setMessage(R.string.no_undo);
        builder.setPositiveButton(R.string.button_yes_delete_it, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                deleteWorkoutResultConfirmed();
            }
        });
        // The negative button does nothing beyond closing the dialog.
        builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    private void deleteWorkoutResultConfirmed() {
        showProgressDialog(R.string.deleting);
        Map<String, String> params = new HashMap<>();
        // theWorkoutResult is set here, because delete is enabled only after fetchWorkoutResult
        // has filled it.
        params.put("wrId", theWorkoutResult.getObjectId());

        ParseCloud.callFunctionInBackground("deleteWorkoutResult_v4", params, new FunctionCallback<Map<String, Object>>() {
                    public void done(Map<String, Object> map, ParseException e) {
                        if (e != null) handleParseError(e);
                        else {
                            // Set before any recalculation, so that a celebration shown afterwards
                            // still finishes as a delete.
                            mDidDelete = true;
                            // The recalculations get a null id, which makes them fall back to
                            // mWorkoutResultId.
                            if (theWorkoutResult.getBarbellLift() != null)
                                calculatePRForBarbellLift(null, true);
                            else if (theWorkoutResult.getLibraryWorkout() != null)
                                calculatePRForLibraryWorkout(null, true);
                            else
                                deleteWorkoutResultSuccess();
                        }
                    }
                }
        );
    }

    private void deleteWorkoutResultSuccess() {
        dismissProgressDialog();
        showToast(R.string.toast_delete_confirm);

        Intent resultIntent = new Intent();
        // Only didDelete is put in the intent, unlike the save result.
        resultIntent.putExtra("didDelete", true);
        setResult(Activity.RESULT_OK, resultIntent);
        finish();
    }
    // endregion

    // region DateClickHandling
    final View.OnClickListener dateClickListener = view -> {
        Calendar cal = Calendar.getInstance();
        // Opens the picker on the currently chosen date.
        cal.setTime(theDatePerformed);

        // Calendar months and DatePicker months are both zero-based, so they pass through
        // unchanged.
        DatePickerDialog dialog = new DatePickerDialog(mContext, this.dateListener,
                cal.get(Calendar.YEAR),
                cal.get(Calendar.MONTH),
                cal.get(Calendar.DAY_OF_MONTH));

        dialog.show();
    };
    // endregion

    final DatePickerDialog.OnDateSetListener dateListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            // Only the year, month and day are replaced. The time of day stays at the moment the
            // date was picked.
            Calendar newDate = Calendar.getInstance();
            newDate.set(Calendar.YEAR, year);
            newDate.set(Calendar.MONTH, monthOfYear);
            newDate.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            theDatePerformed = newDate.getTime();
            // Only the date field changes here. commonParams sends the new date when saving.
            mDateEditText.setText(Util.displayDateLong(theDatePerformed));
        }
    };

    private void alertOfNewPR(SugarCelebration celebration) {
        // The fetch can finish after the athlete has left, so nothing is shown then.
        if (isFinishing() || isDestroyed()) return;

        showConfettiView(celebration);

        // Each empty or missing part of the celebration falls back to a default: the stock title,
        // the workout title, or the stock button text.
        String title = (celebration.getTitle() == null || celebration.getTitle().isEmpty()) ?
                getString(R.string.new_pr_title) :
                celebration.getTitle();
        String message = (celebration.getBody() == null || celebration.getBody().isEmpty()) ?
                theWorkoutTitle :
                celebration.getBody();
        String positiveAction = (celebration.getAcknowledgement() == null || celebration.getAcknowledgement().isEmpty()) ?
                getString(R.string.new_pr_button) :
                celebration.getAcknowledgement();

        // Not cancelable, so the positive button is the only way on to alertOfNewPRComplete.
        AlertDialog dialog = new SugarDialogBuilder(this)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(positiveAction, (dialogInterface, id) -> alertOfNewPRComplete())
                .setCancelable(false)
                .create();

        Window window = dialog.getWindow();
        // Turning off the dim keeps the confetti behind the dialog at full brightness.
        window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

        dialog.show();
    }

    private void alertOfNewPRComplete() {
        Affiliate affiliate = SugarWODApp.getInstance().getCurrentAffiliate();
        boolean isProductionApp = SugarWODApp.getInstance().isProductionApp();
        // The rating prompt requires a production build and a current affiliate that has package A
        // and is not HQ. RateThisApp must also report that its prompt is due.
        boolean shouldAffiliatePrompt = (affiliate != null) && (affiliate.getHasPackageA() && !affiliate.getIsHQ());

        // A delete ends in deleteWorkoutResultSuccess. Every other path, including each
        // rating-dialog button, ends in saveWorkoutResultSuccess, so the activity finishes either way.
        if (mDidDelete) {
            deleteWorkoutResultSuccess();
            return;
        }
        if (!isProductionApp || !shouldAffiliatePrompt || !RateThisApp.shouldShowRateDialog()) {
            saveWorkoutResultSuccess();
            return;
        } else requestRatingIfNecessary();
    }

    private void requestRatingIfNecessary() {
        // The callback is registered before the dialog is shown, and every button finishes the
        // save the same way.
        RateThisApp.setCallback(new RateThisApp.Callback() {
            @Override
            public void onYesClicked() {
                saveWorkoutResultSuccess();
            }

            @Override
            public void onNoClicked() {
                saveWorkoutResultSuccess();
            }

            @Override
            public void onCancelClicked() {
                saveWorkoutResultSuccess();
            }
        });

        // Confetti is stopped and its container hidden before the rating dialog appears.
        if (mConfettiManager != null) {
            mConfettiManager.terminate();
        }

        mConfettiContainerView.setVisibility(View.GONE);
        // If the library decides not to show the dialog, none of the callbacks above run.
        RateThisApp.showRateDialogIfNeeded(this);
    }

    private void showConfettiView(SugarCelebration celebration) {
        mConfettiContainerView.setVisibility(View.VISIBLE);

        // Confetti is emitted from the centre of the container, using its current size.
        int x = mConfettiContainerView.getWidth() / 2;
        int y = mConfettiContainerView.getHeight() / 2;

        ConfettiSource confettiSource = new ConfettiSource(x, y);
        ConfettoGenerator confettoGenerator = new SugarConfettoGenerator(this, celebration);

        // The emission duration is unbounded, so it keeps going until onStop or
        // requestRatingIfNecessary ends it.
        mConfettiManager = new ConfettiManager(this, confettoGenerator, confettiSource, mConfettiContainerView)
                .setEmissionDuration(Long.MAX_VALUE)
                .setEmissionRate(50)
                .setTargetVelocityX(0f, 750f)
                .setTargetVelocityY(0f, 750f)
                .setAccelerationX(500f, 2500f)
                .setAccelerationY(500f, 250f)
                .setRotationalVelocity(180f, 180f)
                .animate();
    }

    private void updateWorkoutResult() {
        Map<String, Object> params = commonParams();
        // An update sends the same shared parameters as a create, plus the id of the stored
        // result.
        params.put("wrId", mWorkoutResultId);
        ParseCloud.callFunctionInBackground("updateWorkoutResult_v4", params, new FunctionCallback<Map<String, Object>>() {
            public void done(Map<String, Object> result, ParseException e) {
                if (e != null) handleParseError(e);
                else {
                    // Based on the source links loaded with the stored result. The null id tells
                    // the recalculation to use mWorkoutResultId.
                    if (isBasedOnBarbellLift())
                        calculatePRForBarbellLift(null);
                    else if (isBasedOnLibraryWorkout())
                        calculatePRForLibraryWorkout(null);
                    else
                        saveWorkoutResultSuccess();
                }
            }
        });
    }

    private Map<String, Object> commonParams() {
        // A save made before any date was set records today.
        if (theDatePerformed == null) theDatePerformed = Util.dateFromInteger(Util.dateIntegerToday());

        Map<String, Object> params = new HashMap<>();
        params.put("datePerformedInteger", Util.integerFromDate(theDatePerformed));
        // theIsRx may be null when the result type has no scaling options.
        params.put("isRx", theIsRx);
        // Notes are read from the field at save time and trimmed.
        params.put("notes", mNotesEditText.getText().toString().trim());
        params.put("resultInputs", resultInputsNew());
        return params;
    }

    // region getLoadResultInputs

    private ArrayList<Map<String, Object>> resultInputsNew() {
        ArrayList<Map<String, Object>> inputs = new ArrayList<>();

        // Image-select types send one entry holding 1 for yes and 0 otherwise, keyed by the first
        // input definition.
        if (theResultTypeObject.isImageSelectBoolean()) {
            boolean selected = mBooleanSelector.getCheckedRadioButtonId() == R.id.radio_button_yes;
            HashMap<String, Object> inputDict = (HashMap<String, Object>) theResultTypeObject.getInputDefinitions().get(0);
            String inputTitle = ResultType.getKeyForInputDefinition(inputDict);

            Map<String, Object> resultInput = new HashMap<>();
            resultInput.put(inputTitle, selected ? 1 : 0);
            inputs.add(resultInput);
            return inputs;
        }

        int inputCount = theResultTypeObject.getInputDefinitions().size();

        // Reads one row per displayed set, using the same count and the same id bases that built
        // the rows.
        for (int i = 0; i < mSetsToDisplayCount; i++) {
            HashMap<String, Object> inputDict = (HashMap<String, Object>) theResultTypeObject.getInputDefinitions().get(0);
            String inputTitle1 = ResultType.getKeyForInputDefinition(inputDict);
            String inputType1 = ResultType.getTypeForInputDefinition(inputDict);

            EditText editText1 = (EditText) mResultsInputView.findViewById(INPUT_FIELD_1_BASE_ID + i);
            // The second field is looked up for every row but is read only when the type has two
            // inputs.
            EditText editText2 = (EditText) mResultsInputView.findViewById(INPUT_FIELD_2_BASE_ID + i);
            Object value1 = getValueFromEditText(editText1, inputType1);

            boolean isSuccess = mSuccessFailStatuses[i];

            Map<String, Object> resultInput = new HashMap<>();
            resultInput.put(inputTitle1, value1);

            if (inputCount > 1) {
                HashMap<String, Object> inputDict2 = (HashMap<String, Object>) theResultTypeObject.getInputDefinitions().get(1);
                String inputTitle2 = ResultType.getKeyForInputDefinition(inputDict2);
                String inputType2 = ResultType.getTypeForInputDefinition(inputDict2);
                Object value2 = getValueFromEditText(editText2, inputType2);

                resultInput.put(inputTitle2, value2);
            }

            // Only load results carry a success flag. For example, two sets where the second was
            // toggled to a failure produce success values of true and then false.
            switch (WorkoutResult.WorkoutResultType.fromInteger(theResultTypeObject.getValue())) {
                case LOAD:
                    resultInput.put("success", isSuccess);
                    break;

                default:
                    break;
            }


            inputs.add(resultInput);
        }
        return inputs;
    }

    private ArrayList<Map<String, Object>> resultInputsTime() {
        ArrayList<Map<String, Object>> inputs = new ArrayList<>();

        for (int i = 0; i < mSetsToDisplayCount; i++) {
            EditText minutesEditText = (EditText) mResultsInputView.findViewById(INPUT_FIELD_1_BASE_ID + i);
            EditText secondsEditText = (EditText) mResultsInputView.findViewById(INPUT_FIELD_2_BASE_ID + i);

            int mins = 0;
            try {
                mins = Integer.parseInt(minutesEditText.getText().toString());
            } catch (Exception e) {
            }

            double secs = 0;
            try {
                secs = Double.parseDouble(secondsEditText.getText().toString());
            } catch (Exception e) {
            }

            if (mins < 0) mins = 0;
            if (secs < 0) secs = 0;
            if (secs > 59) secs = 59;

            Map<String, Object> resultInput = new HashMap<>();
            resultInput.put("mins", mins);
            resultInput.put("secs", secs);
            inputs.add(resultInput);
        }
        return inputs;
    }

    private ArrayList<Map<String, Object>> resultInputsRounds() {
        ArrayList<Map<String, Object>> inputs = new ArrayList<>();

        for (int i = 0; i < mSetsToDisplayCount; i++) {
            EditText rndsEditText = (EditText) mResultsInputView.findViewById(INPUT_FIELD_1_BASE_ID + i);
            EditText repsEditText = (EditText) mResultsInputView.findViewById(INPUT_FIELD_2_BASE_ID + i);

            int rnds = 0;
            try {
                rnds = Integer.parseInt(rndsEditText.getText().toString());
            } catch (Exception e) {
            }

            int reps = 0;
            try {
                reps = Integer.parseInt(repsEditText.getText().toString());
            } catch (Exception e) {
            }

            if (rnds < 0) rnds = 0;
            if (reps < 0) reps = 0;

            Map<String, Object> resultInput = new HashMap<>();
            resultInput.put("rnds", rnds);
            resultInput.put("reps", reps);
            inputs.add(resultInput);
        }
        return inputs;
    }

    private ArrayList<Map<String, Object>> resultInputsLoad() {
        ArrayList<Map<String, Object>> inputs = new ArrayList<>();

        for (int i = 0; i < mSetsToDisplayCount; i++) {
            EditText loadEditText = (EditText) mResultsInputView.findViewById(INPUT_FIELD_1_BASE_ID + i);
            CheckBox checkBox = (CheckBox) mResultsInputView.findViewById(INPUT_FIELD_2_BASE_ID + i);

            double load = 0;
            try {
                load = Double.parseDouble(loadEditText.getText().toString());
            } catch (Exception e) {
            }

            boolean success = true;
            try {
                success = checkBox.isChecked();
            } catch (Exception e) {
            }

            Map<String, Object> resultInput = new HashMap<>();
            resultInput.put("load", load);
            resultInput.put("success", success);
            inputs.add(resultInput);
        }
        return inputs;
    }

    private ArrayList<Map<String, Object>> resultInputsReps() {
        ArrayList<Map<String, Object>> inputs = new ArrayList<>();

        for (int i = 0; i < mSetsToDisplayCount; i++) {
            EditText repsEditText = (EditText) mResultsInputView.findViewById(INPUT_FIELD_1_BASE_ID + i);

            int reps = 0;
            try {
                reps = Integer.parseInt(repsEditText.getText().toString());
            } catch (Exception e) {
            }
            if (reps < 0) reps = 0;

            Map<String, Object> resultInput = new HashMap<>();
            resultInput.put("reps", reps);
            inputs.add(resultInput);
        }
        return inputs;
    }

    private ArrayList<Map<String, Object>> resultInputsOther() {
        ArrayList<Map<String, Object>> inputs = new ArrayList<>();

        for (int i = 0; i < mSetsToDisplayCount; i++) {
            EditText resultEditText = (EditText) mResultsInputView.findViewById(INPUT_FIELD_1_BASE_ID + i);

            String other = "";
            try {
                other = resultEditText.getText().toString().trim();
            } catch (Exception e) {
            }

            Map<String, Object> resultInput = new HashMap<>();
            resultInput.put("other", other);
            inputs.add(resultInput);
        }
        return inputs;
    }
    // endregion
}
