/*
 * Shows one kind of notes (coach or athlete) for a scheduled workout, with who scheduled it and
 * when it was created and updated, and lets permitted users edit them. The workout id, title,
 * description and notes type come from the arguments bundle and are written back under the same
 * keys on save, so a recreated fragment restores from either source. Each resume fetches the
 * workout from the server, then fills the views and rebuilds the options menu. The edit and save
 * items switch between a rendered Markdown view and a text field. Saving writes changed notes back
 * in the background and re-renders them at once from the local object.
 */
package com.calsavan.sugarwod.ui.workout.coaches;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.calsavan.sugarwod.R;
import com.calsavan.sugarwod.SugarWODApp;
import com.calsavan.sugarwod.model.Athlete;
import com.calsavan.sugarwod.model.AthleteAccess;
import com.calsavan.sugarwod.model.ScheduledWorkout;
import com.calsavan.sugarwod.ui.SugarTabFragment;
import com.calsavan.sugarwod.ui.shared.ProfileView;
import com.google.android.material.textfield.TextInputLayout;
import com.mikepenz.fontawesome_typeface_library.FontAwesome;
import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseQuery;
import com.parse.SaveCallback;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import junit.framework.Assert;

import us.feras.mdv.MarkdownView;

public class CoachesPreparationFragment extends SugarTabFragment {
    // region Constants

    public final static String TAG = "CoachesPreparationFragment";

    /**
     * Bundle key for the notes type, stored as the integer from NotesType.toInteger and read back
     * through fromInteger.
     */
    public final static String EXTRA_NOTES_TYPE = "notes_type";

    // endregion

    // region Enums

    public enum NotesType {
        /**
         * Values are declared in ascending order of their integer, so fromInteger can map an
         * integer to an array index by adding one.
         */
        UNDEFINED(-1),
        COACHES_NOTES(0),
        ATHLETE_NOTES(1);

        private int val;

        NotesType(int i) {
            val = i;
        }

        public boolean isUndefined() {
            return (val == -1);
        }

        /**
         * Works only because declaration order matches the integers: -1 gives index 0 (UNDEFINED),
         * 0 gives 1 (COACHES_NOTES), 1 gives 2 (ATHLETE_NOTES). Any other integer throws
         * ArrayIndexOutOfBoundsException, and a null Integer fails on unboxing.
         */
        public static NotesType fromInteger(Integer i) {
            return NotesType.values()[i + 1];
        }

        public Integer toInteger() {
            return val;
        }
    }

    // endregion

    // region Members

    private ScheduledWorkout mScheduledWorkout;
    /**
     * Server object id used by fetchScheduledWorkout and also the key "swId" in saved state and
     * arguments.
     */
    private String mScheduledWorkoutId;
    private String mWorkoutTitle;
    private String mWorkoutDescription;
    private NotesType mNotesType;

    private ProfileView mProfileView;
    private TextView mAthleteNameTextView;
    private TextView mCreatedAtTextView;
    private TextView mUpdatedAtTextView;

    /**
     * Shows the notes rendered as Markdown whenever the edit field is hidden.
     */
    private MarkdownView mCoachesNotesTextView;
    private TextInputLayout mNotesTextInputLayout;
    private EditText mNotesEditText;

    private MenuItem mEditMenuItem;
    private MenuItem mSaveMenuItem;

    /**
     * Set by editClicked and cleared by saveClicked. It decides which menu item is visible and
     * whether onResume skips the refetch.
     */
    private boolean isEditing = false;

    // endregion

    // region Public Methods

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

        // Saved state wins over the original arguments because onSaveInstanceState writes the same
        // four keys.
        Bundle args = savedInstanceState != null ? savedInstanceState : getArguments();
        Assert.assertNotNull("Arguments required for CoachesPreparationFragment", args);

        mScheduledWorkoutId = args.getString("swId");
        mWorkoutTitle = args.getString("workoutTitle");
        mWorkoutDescription = args.getString("description");
        // A bundle without the notes type falls back to UNDEFINED, which the assertion below then
        // rejects, so callers must always pass a concrete type.
        mNotesType = NotesType.fromInteger(args.getInt(EXTRA_NOTES_TYPE, NotesType.UNDEFINED.toInteger()));

        Assert.assertNotNull(mScheduledWorkoutId);
        Assert.assertNotNull(mWorkoutTitle);
        Assert.assertNotNull(mWorkoutDescription);
        Assert.assertNotNull(mNotesType);
        Assert.assertTrue(mNotesType != NotesType.UNDEFINED);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Save off all members
        outState.putString("swId", mScheduledWorkoutId);
        outState.putString("workoutTitle", mWorkoutTitle);
        outState.putString("description", mWorkoutDescription);
        outState.putInt(EXTRA_NOTES_TYPE, mNotesType.toInteger());
        super.onSaveInstanceState(outState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // The views are cached in fields here because the fetch callback and the menu handlers
        // update them later.
        View layout = inflater.inflate(R.layout.fragment_scheduledworkout_coaches_prep, container, false);

        mProfileView = (ProfileView)layout.findViewById(R.id.athleteProfileView);
        mAthleteNameTextView = (TextView)layout.findViewById(R.id.textViewAthleteName);
        mCreatedAtTextView = (TextView)layout.findViewById(R.id.textViewCreatedAt);
        mUpdatedAtTextView = (TextView)layout.findViewById(R.id.textViewUpdatedAt);
        mCoachesNotesTextView = (MarkdownView)layout.findViewById(R.id.textViewCoachesNotes);
        mNotesTextInputLayout = (TextInputLayout)layout.findViewById(R.id.textInputLayoutNotes);
        mNotesEditText = (EditText)layout.findViewById(R.id.editTextNotes);

        return layout;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();

        // The workout is refetched on every resume unless notes are being edited in the field shown.
        // A new view starts with the field hidden and empty, and refreshNotesView then rewrites it
        // from the server copy whenever notes exist.
        if (!isEditing || mNotesTextInputLayout.getVisibility() != View.VISIBLE) {
            fetchScheduledWorkout();
        }
    }

    @Override
    public String getTitle() {
        // Any type other than COACHES_NOTES gets the athlete title.
        return getResourceString(mNotesType == NotesType.COACHES_NOTES ? R.string.coach_notes : R.string.athlete_notes);
    }

    // endregion

    // region Private Methods

    private void fetchScheduledWorkout() {
        ParseQuery<ScheduledWorkout> scheduledWorkoutQuery = ParseQuery.getQuery(ScheduledWorkout.class);
        scheduledWorkoutQuery.whereEqualTo("objectId", mScheduledWorkoutId);
        // Only the scheduler pointer and both notes fields are requested. include() also fetches
        // the scheduler object itself, so refreshViews can read the athlete's name and profile
        // image without another query.
        scheduledWorkoutQuery.selectKeys(Arrays.asList("scheduler", "trainerNotes", "athleteNotes"));
        scheduledWorkoutQuery.include("scheduler");
        // NETWORK_ONLY bypasses any cached result, so every resume reflects the latest server
        // copy.
        scheduledWorkoutQuery.setCachePolicy(ParseQuery.CachePolicy.NETWORK_ONLY);
        scheduledWorkoutQuery.getFirstInBackground(new GetCallback<ScheduledWorkout>() {
            public void done(ScheduledWorkout workout, ParseException e) {
                if (e != null) {
                    handleParseError(e);
                    return;
                }

                mScheduledWorkout = workout;

                // The menu is rebuilt only after a workout is set, because onPrepareOptionsMenu
                // shows the edit item only when mScheduledWorkout is non-null.
                if (mScheduledWorkout != null) {
                    refreshViews();
                    mSugarActivity.supportInvalidateOptionsMenu();
                }
            }
        });
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.edit_save, menu);

        setMenuItemIcon(menu, R.id.action_edit, FontAwesome.Icon.faw_edit);
        setMenuItemIcon(menu, R.id.action_save, FontAwesome.Icon.faw_save);
        mEditMenuItem = menu.findItem(R.id.action_edit);
        mSaveMenuItem = menu.findItem(R.id.action_save);

        // Both items start hidden; onPrepareOptionsMenu decides their visibility on every menu
        // rebuild.
        mEditMenuItem.setVisible(false);
        mSaveMenuItem.setVisible(false);

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Edit requires permission, not editing, and a loaded workout. Save requires permission
        // and an edit in progress, so at most one of the two is visible at a time.
        mEditMenuItem.setVisible(canModifyNotes() && !isEditing && mScheduledWorkout != null);
        mSaveMenuItem.setVisible(canModifyNotes() && isEditing);

        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.action_edit:
                editClicked();
                return true;
            case R.id.action_save:
                saveClicked();

                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private boolean canModifyNotes() {
        // Affiliate-level only
        if (SugarWODApp.getInstance().getCurrentAffiliate().getIsHQ())
            return false;

        // Only coaches or those who can program workouts may modify notes
        AthleteAccess currentAccess = SugarWODApp.getInstance().getCurrentAccess();
        // Access is denied only when the user has neither coach permission nor the
        // workout-programming permission. Either one is enough.
        if (!currentAccess.hasPermission_COACH() && !currentAccess.hasPermission(AthleteAccess.AthleteAccessPermission.CAN_PROGRAM_WORKOUTS))
            return false;

        return true;
    }

    /**
     * Populates views with the necessary data.
     */
    private void refreshViews() {
        // Coaches' Notes
        refreshNotesView();

        // Athlete
        Athlete athlete = mScheduledWorkout.getScheduler();
        // getScheduler relies on the include("scheduler") in the fetch query for its fields to be
        // loaded.
        mProfileView.setProfileInfo(athlete.fullName(), athlete.getProfileImageFile());
        mAthleteNameTextView.setText(athlete.fullName());

        // Dates
        SimpleDateFormat format = new SimpleDateFormat("EEEE, MMM d, h:mm a", Locale.getDefault()); // Saturday, Dec 12, 12:15 AM
        mCreatedAtTextView.setText(format.format(mScheduledWorkout.getCreatedAt()));
        mUpdatedAtTextView.setText(format.format(mScheduledWorkout.getUpdatedAt()));
    }

    /**
     * When the selected notes exist, they go into the edit field as text. Otherwise the
     * placeholder string goes into the field's hint and is also rendered in the Markdown view. An
     * UNDEFINED type would render an empty string.
     */
    public void refreshNotesView() {
        String passedString = "";
        switch (mNotesType) {
            case COACHES_NOTES:
                if (mScheduledWorkout.hasCoachesNotes()) {
                    passedString = mScheduledWorkout.getCoachesNotes();
                    mNotesEditText.setText(passedString);
                } else {
                    passedString = getResourceString(R.string.coaches_preparation_no_notes);
                    mNotesEditText.setHint(passedString);
                }
                break;

            case ATHLETE_NOTES:
                if (mScheduledWorkout.hasAthleteNotes()) {
                    passedString = mScheduledWorkout.getAthleteNotes();
                    mNotesEditText.setText(passedString);
                } else {
                    passedString = getResourceString(R.string.coaches_preparation_no_notes);
                    mNotesEditText.setHint(passedString);
                }
                break;
        }

        // Replace soft line breaks with easier-to-use hard ones
        passedString = fixMarkdown(passedString);

        // The stylesheet is loaded from the app's assets folder through the file URL.
        mCoachesNotesTextView.loadMarkdown(passedString, "file:///android_asset/markdown.css");
    }

    private String fixMarkdown(String markdown) {
        // Fix formatting for bold/italic text that does not have string terminator adjacent to asterisks/underscores
        String pattern = "(\\*(\\w+[ \\t]+)++\\*[^*])" + // Starts with a single '*' followed by words each followed by spaces or tabs
                "|(\\*{2}(\\w+[ \\t]+)++\\*{2})" + // Or starts with a double '*'
                '|' + "(_(\\w+[ \\t]+)++_[^_])" + // Starts with a single '_' followed by words each followed by spaces or tabs
                "|(_{2}(\\w+[ \\t]+)++_{2})"; // Or starts with a double '_'
        // Example: in "*hello world *!" the single-asterisk branch matches the whole text, because
        // each word is followed by a space and the closing '*' is followed by '!'. The replacement
        // below removes the space, giving "*hello world*!". Already-closed text like "*hello
        // world*" does not match, since the last word lacks a trailing space.
        Pattern myPattern = Pattern.compile(pattern);
        Matcher m = myPattern.matcher(markdown);

        // The matcher keeps scanning the original string while markdown is rebuilt, so positions
        // drift left by the characters already removed. This running total converts original
        // offsets into offsets in the rebuilt string.
        int removedString = 0;
        while (m.find()) {
            // Continuing the example: after removing one space, a later match found at original
            // offset 20 is spliced in at offset 19.
            int startString = m.start() - removedString;
            int endString = m.end() - removedString;
            String foundValue = m.group();
            String foundValueNew = foundValue.replaceAll("\\b\\s+\\*", "*"); // Remove space between word and *
            foundValueNew = foundValueNew.replaceAll("\\b\\s+_", "_"); // Remove space between word and _

            markdown = markdown.substring(0, startString) + foundValueNew + markdown.substring(endString);
            removedString += foundValue.length() - foundValueNew.length();
        }

        // Markdown will convert single "\n" into a space, if there are no subsequent newline, two or more spaces must be added to the line
        return markdown.replaceAll("\r?\n", "  \n");
    }

    /**
     * isEditing is set before the menu is invalidated so onPrepareOptionsMenu swaps the edit item
     * for the save item.
     */
    private void editClicked() {
        mNotesTextInputLayout.setVisibility(View.VISIBLE);
        mCoachesNotesTextView.setVisibility(View.GONE);

        // Hide the tab nav menu
        getTabNavigationActivity().showBottomNavigation(false);

        mNotesEditText.requestFocus();
        showKeyboard();

        isEditing = true;
        mSugarActivity.supportInvalidateOptionsMenu();
    }

    private void saveClicked() {
        hideKeyboard();

        // Show the tab nav menu
        getTabNavigationActivity().showBottomNavigation(true);

        // Input is trimmed before the comparison, so trailing whitespace alone does not count as a
        // change.
        String newNotes = mNotesEditText.getText().toString().trim();
        boolean save = false;
        switch (mNotesType) {
            case COACHES_NOTES:
                // A server write happens only when the text differs from the stored notes. The
                // setter updates the local object first, so refreshNotesView below already shows
                // the new text.
                if (!newNotes.equals(mScheduledWorkout.getCoachesNotes())) {
                    mScheduledWorkout.setCoachesNotes(newNotes);
                    save = true;
                }
                break;

            case ATHLETE_NOTES:
                if (!newNotes.equals(mScheduledWorkout.getAthleteNotes())) {
                    mScheduledWorkout.setAthleteNotes(newNotes);
                    save = true;
                }
                break;
        }

        if (save) {
            // The save runs asynchronously. The UI returns to read mode straight away; only the
            // toast or the error handler reports the outcome.
            mScheduledWorkout.saveInBackground(new SaveCallback() {
                @Override
                public void done(ParseException e) {
                    if (e != null) {
                        handleParseError(e);
                        return;
                    }
                    showToast(R.string.toast_save_confirm);
                }
            });
        }

        refreshNotesView();

        mNotesTextInputLayout.setVisibility(View.GONE);
        mCoachesNotesTextView.setVisibility(View.VISIBLE);

        // Cleared before invalidating so the menu shows edit again and the next onResume
        // refetches.
        isEditing = false;
        mSugarActivity.supportInvalidateOptionsMenu();
    }

    // endregion
}
