/*
 * Runs the screen for scheduling a new workout or editing an existing one. With no "swId" extra it
 * creates a workout from intent extras, which differ by source type (library, custom or barbell
 * lift). With "swId" it loads the record through a Parse query before filling the views. Edits to
 * the text fields and to the pickers invalidate the options menu, so canSchedule decides on each
 * refresh whether Save is enabled. Save calls a Parse Cloud function chosen by mode and source
 * type, and Delete calls another after a confirmation. Both return RESULT_OK with flag extras and
 * finish the activity.
 */
package com.calsavan.sugarwod.ui.workout.edit;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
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
import com.calsavan.sugarwod.model.Track;
import com.calsavan.sugarwod.model.WorkoutResult;
import com.calsavan.sugarwod.ui.SugarActivity;
import com.calsavan.sugarwod.ui.shared.JsonHelper;
import com.calsavan.sugarwod.ui.shared.dialog.SugarDialogBuilder;
import com.mikepenz.fontawesome_typeface_library.FontAwesome;
import com.parse.FindCallback;
import com.parse.FunctionCallback;
import com.parse.GetCallback;
import com.parse.ParseCloud;
import com.parse.ParseException;
import com.parse.ParseQuery;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import junit.framework.Assert;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Registers itself as the TextWatcher of both edit fields, so every text change re-checks whether
 * the workout can be saved.
 */
public class ScheduledWorkoutEditActivity extends SugarActivity implements TextWatcher {
    public static final String TAG = "ScheduledWorkoutEditActivity";

    /**
     * Set once in onCreate, from whether "swId" was passed. It controls Delete's visibility, which
     * fields are editable and whether saving creates or updates.
     */
    private boolean isBeingCreated;
    /**
     * swId is set only in edit mode, lwId only when creating from a LIBRARY source, and bblId only
     * when creating from a BARBELLLIFT source.
     */
    private String swId, lwId, bblId;
    /**
     * Holds either the fixed key "workout-of-the-day" or a track's name, as set in promptForTrack.
     */
    private String theTrackKey;
    private String theWorkoutTitle;
    private String theWorkoutDescription;
    /**
     * Stays null for a new CUSTOM workout until the user picks a scoring type, and canSchedule
     * keeps Save disabled while it is null.
     */
    private ResultType theResultType;
    private ScheduledWorkout.WorkoutSourceType theWorkoutSourceType;
    private Date theDate;
    private List<Track> theTracks;
    private Context mContext;
    /**
     * Null until fetchScheduledWorkout succeeds. canEditTitleAndDescription and canEditResultType
     * return false while it is null in edit mode.
     */
    private ScheduledWorkout mScheduledWorkout;
    /**
     * Set only when creating from a LIBRARY source. There, -1 means the "monoSets" extra was
     * absent.
     */
    private Integer monoSetCount;
    /**
     * Parsed from the "bblSpecs" extra in BARBELLLIFT creation. It is later turned into the set
     * list sent to the cloud function.
     */
    private JSONArray bblSpecs;

    private MenuItem mSaveMenuItem;
    private MenuItem mDeleteMenuItem;
    private ScrollView mScrollView;
    private EditText mWorkoutTitleEditText;
    private EditText mWorkoutDescriptionEditText;
    private TextView mResultTypeTextView;
    private TextView mTrackTextView;
    private TextView mDateTextView;

    /**
     * Ignores taps when canEditResultType is false, so the scoring picker only opens where the
     * type may change.
     */
    final View.OnClickListener resultTypeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            //Return if you can't edit this property.
            if (!canEditResultType()) {
                return;
            }

            promptForResultType();
        }
    };

    final View.OnClickListener trackClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            fetchTrackNames();
        }
    };

    /**
     * DatePicker reports a zero-based month, the same base Calendar.MONTH uses, so the values are
     * copied straight in. Only the date fields change, so theDate keeps the current time of day.
     */
    final DatePickerDialog.OnDateSetListener dateListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int month, int day) {
            Calendar cal = Calendar.getInstance();
            cal.set(Calendar.YEAR, year);
            cal.set(Calendar.MONTH, month);
            cal.set(Calendar.DAY_OF_MONTH, day);
            theDate = cal.getTime();

            mDateTextView.setText(Util.displayDateLong(theDate));
        }
    };

    final View.OnClickListener dateClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Seeds the picker with the current theDate, which onCreate asserts is non-null.
            Calendar cal = Calendar.getInstance();
            cal.setTime(theDate);

            new DatePickerDialog(mContext, dateListener, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH)).show();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Assigned before super.onCreate, so the value is already in place when the superclass's
        // onCreate runs.
        mAlternameContentViewId = R.layout.activity_scheduledworkout_edit;
        super.onCreate(savedInstanceState);
        mContext = this;

        final Intent intent = getIntent();
        swId = intent.getStringExtra("swId");

        // Falls back to today's date integer when no "dateInt" extra is given. junit's Assert
        // throws AssertionFailedError at runtime, so a null date aborts creation of the screen.
        theDate = Util.dateFromInteger(intent.getIntExtra("dateInt", Util.dateIntegerToday()));
        Assert.assertNotNull("Missing date.", theDate);

        if (swId == null) {
            isBeingCreated = true;

            // New workouts start on the workout-of-the-day track. This is the same key
            // promptForTrack stores for such a track.
            theTrackKey = "workout-of-the-day";

            // Defaults to UNDEFINED, which the assertion below rejects, so a caller creating a
            // workout must pass a defined "wst" value.
            int theIntWorkoutSourceType = intent.getIntExtra("wst", ScheduledWorkout.WorkoutSourceType.UNDEFINED.toInteger());
            theWorkoutSourceType = ScheduledWorkout.WorkoutSourceType.fromInteger(theIntWorkoutSourceType);
            Assert.assertFalse("Missing workout source type.", theWorkoutSourceType.equals(ScheduledWorkout.WorkoutSourceType.UNDEFINED));

            switch (theWorkoutSourceType) {
                case LIBRARY:
                    lwId = intent.getStringExtra("lwId");
                    theWorkoutTitle = intent.getStringExtra("workoutTitle");
                    theWorkoutDescription = intent.getStringExtra("description");
                    // The scoring type is looked up from the "wrt" integer, and the assertion
                    // below fails if the lookup returns null.
                    theResultType = SugarWODApp.getInstance().getResultType(intent.getIntExtra("wrt", WorkoutResult.WorkoutResultType.UNDEFINED.toInteger()));

                    Assert.assertNotNull("Missing workout title.", theWorkoutTitle);
                    Assert.assertNotNull("Missing workout description.", theWorkoutDescription);
                    Assert.assertNotNull("Missing result type.", theResultType);

                    // -1 marks that no set count was given. createScheduledWorkout then leaves the
                    // countOfSets of 1 set by commonParams.
                    monoSetCount = getIntent().getIntExtra("monoSets", -1);
                    break;
                case CUSTOM:
                    theWorkoutTitle = intent.getStringExtra("workoutTitle");
                    theWorkoutDescription = intent.getStringExtra("description");
                    // A custom workout starts without scoring. The user must choose one before
                    // canSchedule allows saving.
                    theResultType = null;
                    break;
                case BARBELLLIFT:
                    bblId = intent.getStringExtra("bblId");
                    String bblSpecsString = getIntent().getStringExtra("bblSpecs");

                    // If parsing throws, bblSpecs stays null and the "Missing bblSpecs" assertion
                    // below stops the activity.
                    try {
                        bblSpecs = new JSONArray(bblSpecsString);
                    } catch (JSONException e) {

                    }

                    theWorkoutTitle = intent.getStringExtra("workoutTitle");
                    theWorkoutDescription = intent.getStringExtra("description");
                    // Barbell lift workouts are always scored with the LOAD result type, so the
                    // user is never asked for one.
                    theResultType = SugarWODApp.getInstance().getResultType(WorkoutResult.WorkoutResultType.LOAD.toInteger());

                    Assert.assertNotNull("Missing bblId", bblId);
                    Assert.assertNotNull("Missing bblSpecs", bblSpecs);
                    Assert.assertNotNull("Missing workout title.", theWorkoutTitle);
                    Assert.assertNotNull("Missing workout description.", theWorkoutDescription);
                    Assert.assertNotNull("Missing result type.", theResultType);
                    break;
                default:
                    break;
            }
        } else {
            // In edit mode the fields are loaded later by fetchScheduledWorkout, not from the
            // intent.
            isBeingCreated = false;
        }

        createToolbar();

        //
        //  Setup views.
        //
        mScrollView = (ScrollView) findViewById(R.id.scrollView);
        mWorkoutTitleEditText = (EditText) findViewById(R.id.editTextWorkoutTitle);
        mWorkoutDescriptionEditText = (EditText) findViewById(R.id.editTextWorkoutDescription);
        // Both fields share this activity as their watcher, so a change to either one triggers
        // updateSaveButton.
        mWorkoutTitleEditText.addTextChangedListener(this);
        mWorkoutDescriptionEditText.addTextChangedListener(this);
        mResultTypeTextView = (TextView) findViewById(R.id.textViewResultType);
        mTrackTextView = (TextView) findViewById(R.id.textViewTrack);
        mDateTextView = (TextView) findViewById(R.id.textViewDate);

        // A touch anywhere on the scroll view lets the parent intercept touches again. This undoes
        // the lock that a touch on the description field sets.
        mScrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                mWorkoutDescriptionEditText.getParent().requestDisallowInterceptTouchEvent(false);
                return false;
            }
        });

        // A touch on the multi-line description stops its parent from intercepting the gesture, so
        // the field scrolls its own text instead of the page. Returning false leaves normal touch
        // handling (focus, cursor) in place.
        mWorkoutDescriptionEditText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                mWorkoutDescriptionEditText.getParent().requestDisallowInterceptTouchEvent(true);
                return false;
            }
        });

        mDateTextView.setOnClickListener(dateClickListener);
        mResultTypeTextView.setOnClickListener(resultTypeClickListener);
        mTrackTextView.setOnClickListener(trackClickListener);

        // Create mode can fill the views right away from the extras. Edit mode fills them only
        // when the asynchronous fetch returns.
        if (isBeingCreated) {
            setTitle(getResources().getString(R.string.schedule_workout));
            updateScheduledWorkoutViews();
        } else {
            //Fetch the workout.
            setTitle(getResources().getString(R.string.edit_workout));
            fetchScheduledWorkout();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.scheduled_workout_edit, menu);

        // Cached so that onPrepareOptionsMenu can toggle them on each invalidation without looking
        // them up again.
        mSaveMenuItem = menu.findItem(R.id.action_save);
        mDeleteMenuItem = menu.findItem(R.id.action_delete);

        setMenuItemIcon(menu, R.id.action_save, FontAwesome.Icon.faw_save);
        setMenuItemIcon(menu, R.id.action_delete, FontAwesome.Icon.faw_trash_alt);
        menu.findItem(R.id.action_delete).setVisible(!isBeingCreated);

        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Save is enabled only while canSchedule passes. updateSaveButton calls
        // supportInvalidateOptionsMenu to get this re-run after each change.
        mSaveMenuItem.setEnabled(canSchedule());
        mDeleteMenuItem.setVisible(!isBeingCreated);

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem theMenuItem) {
        int id = theMenuItem.getItemId();

        // Both handled items return true so the event is consumed. Any other item goes to the
        // superclass.
        if (id == R.id.action_delete) {
            deleteScheduledWorkoutClicked();
            return true;
        } else if (id == R.id.action_save) {
            saveClicked();
            return true;
        }

        return super.onOptionsItemSelected(theMenuItem);
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
        // Every keystroke in either field refreshes the Save item's enabled state.
        updateSaveButton();
    }

    @Override
    public void afterTextChanged(Editable editable) {

    }

    /**
     * Loads only the fields this screen uses. NETWORK_ELSE_CACHE falls back to Parse's cached
     * result when the network request fails. On success the record's values are copied into the
     * same fields that create mode fills from extras, and then the views are refreshed.
     */
    private void fetchScheduledWorkout() {
        ParseQuery<ScheduledWorkout> query = ParseQuery.getQuery(ScheduledWorkout.class);
        query.selectKeys(Arrays.asList("title", "workoutDescription", "scheduledDateInteger", "track", "resultType", "workoutSourceType", "libraryWorkoutType"));
        query.setCachePolicy(ParseQuery.CachePolicy.NETWORK_ELSE_CACHE);
        query.getInBackground(swId, new GetCallback<ScheduledWorkout>() {
            public void done(ScheduledWorkout object, ParseException e) {
                if (e != null) {
                    handleParseError(e);
                } else {
                    // Setting this enables title and description editing and lets
                    // canEditResultType consult the record.
                    mScheduledWorkout = object;
                    theWorkoutSourceType = object.getWorkoutSourceType();
                    theWorkoutTitle = object.getTitle();
                    theWorkoutDescription = object.getWorkoutDescription();
                    // The stored integer is turned into a ResultType through the app-wide lookup,
                    // the same one create mode uses.
                    theResultType = SugarWODApp.getInstance().getResultType(object.getResultType());
                    theDate = Util.dateFromInteger(object.getScheduledDateInteger());
                    theTrackKey = object.getTrack();

                    updateScheduledWorkoutViews();
                }
            }
        });
    }

    /**
     * In edit mode the text fields stay disabled until the record has loaded, so the user cannot
     * type into values that the fetch would then overwrite.
     */
    private boolean canEditTitleAndDescription() {
        return isBeingCreated || (mScheduledWorkout != null);
    }

    /**
     * Copies the held values into the views and sets their enabled states. setText also fires
     * onTextChanged, so the menu is invalidated as well as by the final updateSaveButton call.
     */
    private void updateScheduledWorkoutViews() {
        mWorkoutTitleEditText.setText(theWorkoutTitle);
        mWorkoutTitleEditText.setEnabled(canEditTitleAndDescription());

        mWorkoutDescriptionEditText.setText(theWorkoutDescription);
        mWorkoutDescriptionEditText.setEnabled(canEditTitleAndDescription());

        updateResultTypeView();
        mResultTypeTextView.setEnabled(canEditResultType());

        updateTrackView();
        mDateTextView.setText(Util.displayDateLong(theDate));

        updateSaveButton();
    }

    //
    //  Result Type/Scoring
    //

    private void promptForResultType() {
        // Keeps only the result types marked as available on mobile. The dialog items are built
        // from this filtered list in the same order, so the tapped index maps straight back into
        // allowedResultTypes.
        final ArrayList<ResultType> allowedResultTypes = new ArrayList<>();
        for (int i = 0; i < SugarWODApp.getInstance().getResultTypes().size(); i++) {
            ResultType resultType = SugarWODApp.getInstance().getResultType(i);

            if (resultType.getIsAvailableOnMobile()) {
                allowedResultTypes.add(resultType);
            }
        }

        String[] items = new String[allowedResultTypes.size()];
        for (int i = 0; i < allowedResultTypes.size(); i++) {
            ResultType resultType = allowedResultTypes.get(i);
            items[i] = resultType.getName();
        }

        AlertDialog.Builder builder = new SugarDialogBuilder(mContext);

        builder.setTitle(R.string.scoring_type_semicolon);
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Changing the scoring type can make canSchedule pass, so the Save state is
                // refreshed straight after the view.
                theResultType = allowedResultTypes.get(which);
                updateResultTypeView();
                updateSaveButton();
            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });

        AlertDialog alert = builder.create();
        // Asks for the soft keyboard to be shown while the dialog is open.
        alert.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        alert.show();
    }

    private boolean canEditResultType() {

        if (isBeingCreated) {
            // While creating, only CUSTOM workouts may change scoring, because library and barbell
            // workouts bring a fixed type. In edit mode the loaded record decides, and the answer
            // is false until it has loaded.
            return theWorkoutSourceType != ScheduledWorkout.WorkoutSourceType.CUSTOM ? false : true;
        }

        return mScheduledWorkout != null && mScheduledWorkout.canEditResultType();
    }

    private void updateResultTypeView() {
        // A null type, as for a new custom workout, shows an empty label rather than a name.
        if (theResultType == null) {
            mResultTypeTextView.setText(null);
        } else {
            mResultTypeTextView.setText(theResultType.getName());
        }
    }

    //
    //  Track Selection
    //

    private void fetchTrackNames() {
        // Asks for the current affiliate's active tracks, sorted by name, excluding those with a
        // RELATIVE timeline type. NETWORK_ONLY bypasses the cache, so the list is fetched fresh on
        // each tap.
        ParseQuery<Track> trackQuery = new ParseQuery<Track>(Track.class);
        trackQuery.whereEqualTo("affiliate", SugarWODApp.getInstance().getCurrentAffiliate());
        trackQuery.whereEqualTo("isActive", true);
        trackQuery.orderByAscending("name");
        trackQuery.whereNotEqualTo("timelineType", Track.TrackTimelineType.RELATIVE.toInteger());
        trackQuery.setCachePolicy(ParseQuery.CachePolicy.NETWORK_ONLY);
        trackQuery.findInBackground(new FindCallback<Track>() {
            @Override
            public void done(List<Track> objects, ParseException e) {
                if (e != null) {
                    handleParseError(e);
                } else {
                    // The list is kept for promptForTrack and its click handler. No dialog is
                    // shown if the activity is finishing or already destroyed when the response
                    // arrives.
                    theTracks = objects;

                    if (isDestroyed() || isFinishing()) {
                        return;
                    }

                    //Prompt the user for the class time / workout of the day.
                    promptForTrack();
                }
            }
        });
    }

    private void promptForTrack() {
        // The dialog items follow the order of theTracks, so the tapped index 'which' picks the
        // same Track in the handler.
        int numberOfTracks = theTracks.size();
        String[] items = new String[numberOfTracks];
        for (int i = 0; i < numberOfTracks; i++) {
            Track track = theTracks.get(i);
            items[i] = track.getName();
        }

        AlertDialog.Builder builder = new SugarDialogBuilder(mContext);

        builder.setTitle("Track:");
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Track track = theTracks.get(which);

                //Set track value.
                theTrackKey = track.getIsWorkoutOfTheDay() ? "workout-of-the-day" : track.getName();

                updateTrackView();
                updateSaveButton();
            }
        });
        builder.setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });

        AlertDialog alert = builder.create();
        alert.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        alert.show();
    }

    private void updateTrackView() {
        mTrackTextView.setText(ScheduledWorkout.displayTrack(theTrackKey, this));
    }

    //
    //  Create / Update Scheduled Workout
    //

    private void createScheduledWorkout() {
        // Starts from commonParams and then adds the fields that depend on the source type. Each
        // source type calls its own cloud function. UNDEFINED and any other value send no request.
        Map<String, Object> params = commonParams();

        switch (theWorkoutSourceType) {

            case CUSTOM:
                // theResultType is non-null here, because Save is only enabled once canSchedule
                // has seen a result type.
                params.put("resultType", theResultType.getValue());
                createScheduledWorkout("createScheduledWorkoutCustom", params);
                break;
            case LIBRARY:
                params.put("lwId", lwId);
                // Overrides the default count only when a set count was passed. For example, a
                // "monoSets" extra of 5 sends countOfSets 5, while -1 keeps the 1 from
                // commonParams.
                if (monoSetCount != -1) {
                    params.put("countOfSets", monoSetCount);
                }
                createScheduledWorkout("createScheduledWorkoutLibraryWorkout", params);
                break;
            case BARBELLLIFT:
                params.put("bblId", bblId);
                // If conversion throws, the empty list is sent instead. The count then follows the
                // list length, for example 3 specs give countOfSets 3 and an empty list gives 0.
                List<Object> list = new ArrayList<>();
                try {
                    list = JsonHelper.toList(bblSpecs);
                } catch (JSONException e) {

                }
                params.put("bblSetSpecs", list);
                params.put("countOfSets", list.size());
                createScheduledWorkout("createScheduledWorkoutBarbellLift", params);
                break;
            case UNDEFINED:
                break;
            default:
                break;
        }
    }

    /**
     * Sends swId, date and track for every source type. Title and description are added only for
     * BARBELLLIFT and CUSTOM, and the result type only for CUSTOM, so a library workout's text is
     * not sent.
     */
    private void updateScheduledWorkout() {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("swId", swId);
        params.put("scheduledDateInteger", Util.integerFromDate(theDate));
        params.put("track", theTrackKey);

        if (theWorkoutSourceType == ScheduledWorkout.WorkoutSourceType.BARBELLLIFT) {
            params.put("workoutTitle", mWorkoutTitleEditText.getText().toString().trim());
            params.put("workoutDescription", mWorkoutDescriptionEditText.getText().toString().trim());
        }

        if (theWorkoutSourceType == ScheduledWorkout.WorkoutSourceType.CUSTOM) {
            //Custom Workout
            params.put("workoutTitle", mWorkoutTitleEditText.getText().toString().trim());
            params.put("workoutDescription", mWorkoutDescriptionEditText.getText().toString().trim());
            // Non-null for the same reason as in create mode: Save requires canSchedule, which
            // rejects a null result type.
            params.put("resultType", theResultType.getValue());
        }

        ParseCloud.callFunctionInBackground("updateScheduledWorkout", params, new FunctionCallback<Map<String, Object>>() {
            @Override
            public void done(Map<String, Object> object, ParseException e) {
                if (e != null) {
                    handleParseError(e);
                } else {
                    // Shares the create success path, so an update also returns didCreate true and
                    // didEdit false.
                    createScheduledWorkoutSuccess();
                }
            }
        });
    }

    /**
     * Builds the fields shared by every create function: athlete and affiliate object ids, trimmed
     * title and description, date integer and track key. It also sets a default countOfSets of 1
     * that the LIBRARY and BARBELLLIFT cases may replace.
     */
    private Map<String, Object> commonParams() {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("athId", SugarWODApp.getInstance().getCurrentAthlete().getObjectId());
        params.put("affId", SugarWODApp.getInstance().getCurrentAffiliate().getObjectId());
        params.put("workoutTitle", mWorkoutTitleEditText.getText().toString().trim());
        params.put("workoutDescription", mWorkoutDescriptionEditText.getText().toString().trim());
        params.put("scheduledDateInteger", Util.integerFromDate(theDate));
        params.put("track", theTrackKey);
        params.put("countOfSets", 1);
        return params;
    }

    /**
     * Posts to the named cloud function. Errors go to handleParseError, and success closes the
     * screen through createScheduledWorkoutSuccess.
     */
    private void createScheduledWorkout(String functionName, Map<String, Object> params) {
        ParseCloud.callFunctionInBackground(functionName, params, new FunctionCallback<Map<String, Object>>() {
            @Override
            public void done(Map<String, Object> object, ParseException e) {
                if (e != null) {
                    handleParseError(e);
                } else {
                    createScheduledWorkoutSuccess();
                }
            }
        });
    }

    /**
     * Closes the progress dialog shown by saveClicked before returning RESULT_OK with the three
     * flags to the caller.
     */
    private void createScheduledWorkoutSuccess() {
        dismissProgressDialog();

        Intent data = new Intent();
        data.putExtra("didCreate", true);
        data.putExtra("didEdit", false);
        data.putExtra("didDelete", false);
        setResult(RESULT_OK, data);
        finish();
    }

    //
    //  Helpers
    //
    private void saveClicked() {
        // Save is disabled before the request starts, so a second tap cannot start another request
        // while this one runs.
        mSaveMenuItem.setEnabled(false);
        showProgressDialog(getString(R.string.saving));

        if (isBeingCreated) {
            createScheduledWorkout();
        } else {
            updateScheduledWorkout();
        }
    }

    private void updateSaveButton() {
        // Menu invalidation is how the Save state is recomputed. The menu calls
        // onPrepareOptionsMenu, which calls canSchedule.
        supportInvalidateOptionsMenu(); //Calls onPrepareOptionsMenu and canSchedule.
    }

    private boolean canSchedule() {
        if (theResultType == null) return false;
        if (theDate == null) return false;

        // Apart from checking, this also writes the trimmed texts back into theWorkoutTitle and
        // theWorkoutDescription. Text made only of spaces trims to "" and fails the length check.
        theWorkoutTitle = mWorkoutTitleEditText.getText().toString().trim();
        if (theWorkoutTitle == null || theWorkoutTitle.length() == 0) return false;

        theWorkoutDescription = mWorkoutDescriptionEditText.getText().toString().trim();
        if (theWorkoutDescription == null || theWorkoutDescription.length() == 0) return false;

        return true;
    }

    private void deleteScheduledWorkoutClicked() {
        // There is nothing to delete until the workout exists, and the menu hides Delete in this
        // mode as well.
        if (isBeingCreated) return;

        AlertDialog.Builder builder = new SugarDialogBuilder(this);

        builder.setTitle(R.string.delete_this_workout_question);
        builder.setIcon(android.R.drawable.ic_delete);
        builder.setMessage(R.string.no_undo);

        // Only the positive button goes on to the server call. The negative button just closes the
        // dialog.
        builder.setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface arg0, int arg1) {
                deleteWorkout();
            }

        });

        builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface arg0, int arg1) {
            }
        });
        builder.create().show();
    }

    /**
     * Sends only the workout id to the delete function. On success the screen confirms with a
     * toast and returns RESULT_OK with only didDelete set.
     */
    private void deleteWorkout() {
        showProgressDialog(R.string.deleting);

        Map<String, Object> params = new HashMap<String, Object>();
        params.put("swId", swId);
        ParseCloud.callFunctionInBackground("deleteScheduledWorkout", params, new FunctionCallback<HashMap<String, Object>>() {
            @Override
            public void done(HashMap<String, Object> object, ParseException e) {
                if (e != null) {
                    handleParseError(e);
                } else {
                    String swId = (String) object.get("swId");

                    dismissProgressDialog();

                    showToast(R.string.toast_delete_confirm);
                    Intent data = new Intent();
                    data.putExtra("didDelete", true);

                    setResult(RESULT_OK, data);
                    finish();
                }
            }
        });
    }

}
