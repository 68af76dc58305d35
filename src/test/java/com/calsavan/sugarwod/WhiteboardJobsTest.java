/*
 * Drives the app's WHITEBOARD tab under Robolectric against the backend, one user journey per
 * test. Each test logs in through newAthlete and opens the tabs. It finds the visible
 * WhiteboardFragment and polls its ListView until a row shows the expected text. Data is seeded or
 * checked through ParseCloud functions, ParseQuery and master REST calls. Gyms are shared between
 * tests, so workouts a test schedules are removed with unschedule, and the trial flag and the
 * extra track are reset in finally blocks. Row and dialog lookups bind fresh adapter views or read
 * the latest ShadowDialog, so they see the current data rather than what was last drawn.
 */
package com.calsavan.sugarwod;

import static com.calsavan.sugarwod.AppDriver.await;
import static com.calsavan.sugarwod.AppDriver.clickDialog;
import static com.calsavan.sugarwod.AppDriver.dialogText;
import static com.calsavan.sugarwod.AppDriver.installGallery;
import static com.calsavan.sugarwod.AppDriver.master;
import static com.calsavan.sugarwod.AppDriver.newAthlete;
import static com.calsavan.sugarwod.AppDriver.next;
import static com.calsavan.sugarwod.AppDriver.openTabs;
import static com.calsavan.sugarwod.AppDriver.pickAndCrop;
import static com.calsavan.sugarwod.AppDriver.returnResult;
import static com.calsavan.sugarwod.AppDriver.shows;
import static com.calsavan.sugarwod.AppDriver.type;
import static com.calsavan.sugarwod.AppDriver.uniqueEmail;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.content.DialogInterface;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.calsavan.sugarwod.ui.SugarTabNavigationActivity;
import com.calsavan.sugarwod.ui.comment.CommentListItem;
import com.calsavan.sugarwod.ui.logbook.AddWorkoutListItem;
import com.calsavan.sugarwod.ui.logbook.LogbookFragment;
import com.calsavan.sugarwod.ui.whiteboard.WhiteboardAddWorkoutListItem;
import com.calsavan.sugarwod.ui.whiteboard.WhiteboardFragment;
import com.calsavan.sugarwod.ui.whiteboard.WhiteboardTrackSelectListItem;
import com.calsavan.sugarwod.ui.workout.edit.ScheduledWorkoutEditActivity;
import com.calsavan.sugarwod.ui.workout.select.WorkoutSelectionActivity;
import com.parse.ParseCloud;
import com.parse.ParseFile;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Jobs of the WHITEBOARD tab: the day's board, coach's board, poll, comments, programming. */
@RunWith(RobolectricTestRunner.class)
public class WhiteboardJobsTest {
    /**
     * Gym id passed to newAthlete and sent as affId in cloud calls; every test but the
     * programming-sources one logs in here, so anything a test adds to this gym must be taken away
     * again.
     */
    private static final String OPEN_BOX = "OpenBoxGym";
    /**
     * Second gym id, used only by the programming-sources test; the board for its athlete is
     * expected to start with the no-workouts message.
     */
    private static final String HQ = "hEvyyT2IQA";

    /**
     * JUnit builds one test object per method, so each test gets its own rule instance.
     */
    @Rule
    public final AppDriver.CleanApp app = new AppDriver.CleanApp();

    /**
     * Sets up a coach-scheduled day as one athlete, then walks the whiteboard as a second athlete:
     * track choice, benchmark history, quick results, day swipes and refresh.
     */
    @Test
    public void athleteSeesTheDaysWorkoutsHistoryQuickResultTracksAndMovesBetweenDays() throws Exception {
        // Suffix that makes this run's titles unique, so a row search cannot be satisfied by
        // leftovers from an earlier run on the shared gym.
        String n = String.valueOf(System.nanoTime());
        // Date integer in the same form that the cloud calls take as scheduledDateInteger and
        // datePerformedInteger.
        int today = Util.dateIntegerToday();
        String coach = uniqueEmail("coach", "openbox.test");
        newAthlete(coach, OPEN_BOX);
        // athleteId reads the current user, so it must be read right after the matching newAthlete
        // and before the next login.
        String coachAth = athleteId();
        // Ids collected here are deleted by unschedule at the end. The "removed" workout is left
        // out because the test deletes it itself through master.
        List<String> scheduled = new ArrayList<>();
        // The last key/value pair differs by function: a library workout id here, a resultType for
        // the custom workouts below.
        scheduled.add(schedule(coachAth, "createScheduledWorkoutLibraryWorkout", "Fran " + n, today, "workout-of-the-day", "lwId", "LWFran0001"));
        // Kept apart so the quick result can be counted against this scheduled workout; this and
        // "Stretch" share resultType 6, the ones whose checkbox is tapped later.
        String check = schedule(coachAth, "createScheduledWorkoutCustom", "Mobility " + n, today, "workout-of-the-day", "resultType", 6);
        scheduled.add(check);
        String removed = schedule(coachAth, "createScheduledWorkoutCustom", "Stretch " + n, today, "workout-of-the-day", "resultType", 6);
        // Tomorrow's and yesterday's workouts serve the swipe steps: tomorrow's must appear,
        // yesterday's must stay hidden.
        scheduled.add(schedule(coachAth, "createScheduledWorkoutCustom", "Tomorrow " + n, Util.dateIntegerTomorrow(), "workout-of-the-day", "resultType", 0));
        scheduled.add(schedule(coachAth, "createScheduledWorkoutCustom", "Yesterday " + n, Util.incrementDateInteger(today, -1), "workout-of-the-day", "resultType", 0));
        // On the Endurance track, not the workout-of-the-day track, so it is what the board shows
        // before the picker is used.
        scheduled.add(schedule(coachAth, "createScheduledWorkoutCustom", "Ride " + n, today, "Endurance", "resultType", 0));

        // From here on Ann is the current user; the coach is only logged in again by unschedule.
        newAthlete(uniqueEmail("ann", "example.test"), OPEN_BOX);
        String annAth = athleteId();
        // Gives Ann an earlier Fran result of 3 min 5 s, which the board later shows as "Last:
        // 3:05".
        ParseCloud.callFunction("createWorkoutResultBasedOnLibraryWorkout_v4", map("athId", annAth, "lwId", "LWFran0001",
                "datePerformedInteger", today, "isRx", true, "notes", "", "resultInputs", Arrays.asList(map("mins", 3, "secs", 5))));

        // Opened after Ann's login, so the board is Ann's view.
        SugarTabNavigationActivity tabs = openTabs();
        WhiteboardFragment board = board(tabs);
        ListView list = board.getView().findViewById(android.R.id.list);
        // The first track (by name) shows its workouts; the picker switches track and keeps the choice.
        awaitRow(list, "Ride " + n);
        // Checked right after the Endurance row appears: the Fran workout belongs to the other
        // track.
        assertNull(row(list, "Fran " + n));
        // rowOf waits until the picker row is bound; pickItem then chooses by substring.
        rowOf(list, WhiteboardTrackSelectListItem.class).performClick();
        pickItem(tabs.getString(R.string.workout_of_the_day));
        // The day's workouts of the track, with the earlier result of the same benchmark.
        awaitRow(list, "Fran " + n);
        // The history line is polled because it can arrive after the row itself.
        await("the historical result", () -> shows(row(list, "Fran " + n), "Last: 3:05"));
        // The chosen track is stored per gym, under a key ending in the gym id.
        assertEquals("workout-of-the-day", SugarWODApp.getInstance().getSharedPreferenceString("whiteboard_track_" + OPEN_BOX, null));

        // Quick result: the checkbox of a checkbox-scored workout logs a result.
        row(list, "Mobility " + n).findViewById(R.id.checkBox).performClick();
        // count gives -1 on a query error, which keeps the poll going instead of failing; exactly
        // one result is expected.
        await("the quick result stored", () -> count(ParseQuery.getQuery("TBWorkoutResult")
                .whereEqualTo("scheduledWorkout", ParseObject.createWithoutData("TBScheduledWorkout", check))) == 1);
        // One the coach has removed meanwhile: the refused quick result is reported.
        master("DELETE", "/classes/TBScheduledWorkout/" + removed, null);
        row(list, "Stretch " + n).findViewById(R.id.checkBox).performClick();
        // The refusal is seen only as the default error toast.
        await("the refusal reported", () -> tabs.getString(R.string.parseerror_default).equals(ShadowToast.getTextOfLatestToast()));

        // Next day by a swipe on the photo, then back and one more day back: before the access starts.
        swipe(board, -200);
        // The leftward swipe (negative dx) moved to tomorrow, whose custom workout replaces
        // today's list.
        awaitRow(list, "Tomorrow " + n);
        assertNull(row(list, "Fran " + n));
        // A rightward swipe goes back one day, here to today.
        swipe(board, 200);
        awaitRow(list, "Fran " + n);
        // One more day back lands before Ann's access starts, so the board shows the
        // not-accessible message.
        swipe(board, 200);
        awaitRow(list, tabs.getString(R.string.whiteboard_date_not_accessible));
        // Yesterday's workout was scheduled but must not be listed on that day.
        assertNull(row(list, "Yesterday " + n));
        // Back to today for the refresh step.
        swipe(board, -200);
        awaitRow(list, "Fran " + n);

        // Pull to refresh picks up what changed meanwhile.
        ParseCloud.callFunction("addComment", map("commenter", map("id", annAth, "fullName", "Ann Tester", "affId", OPEN_BOX),
                "message", "Refreshed " + n, "target", map("type", "TBWhiteboard", "id", "", "affId", OPEN_BOX, "dateInt", today,
                        "secondaryType", "TBTrack", "secondaryTypeId", "OpenBxWOD1")));
        // The comment added above targets today's whiteboard on a track of the gym; calling
        // onRefresh stands in for the pull gesture and must pick it up.
        board.onRefresh();
        awaitRow(list, "Refreshed " + n);
        // Ann is logged in, so unschedule logs in as the coach before deleting; only the collected
        // ids are removed.
        unschedule(coach, scheduled);
    }

    /**
     * Compares what an athlete and a coach of the same gym are offered, then adds an untyped track
     * and checks that it is listed.
     */
    @Test
    public void accessRulesDropPrivateTracksAndGateTheSettingsMenu() throws Exception {
        // An athlete of this gym whose access does not include the private-group track.
        newAthlete(uniqueEmail("bob", "example.test"), "HarborGym1");
        SugarTabNavigationActivity tabs = openTabs();
        WhiteboardFragment board = board(tabs);
        ListView list = board.getView().findViewById(android.R.id.list);
        // The private-group track is dropped for an athlete without it in the access.
        assertEquals(1, trackChoices(list, tabs.getString(R.string.workout_of_the_day)).size());
        // The negative button dismisses the picker without changing track.
        clickDialog(DialogInterface.BUTTON_NEGATIVE);
        // Read at once: the settings entry is expected to be hidden for this athlete.
        assertFalse(settingsItem(tabs).isVisible());

        // Second login on the same gym; its picker and settings are expected to differ.
        newAthlete(uniqueEmail("coach", "harbor.test"), "HarborGym1");
        SugarTabNavigationActivity coachTabs = openTabs();
        WhiteboardFragment coachBoard = board(coachTabs);
        ListView coachList = coachBoard.getView().findViewById(android.R.id.list);
        // The coach's picker lists two tracks, the private one included.
        assertEquals(2, trackChoices(coachList, coachTabs.getString(R.string.workout_of_the_day)).size());
        clickDialog(DialogInterface.BUTTON_NEGATIVE);
        // Polled because the menu can change after the board loads.
        await("the settings menu", () -> settingsItem(coachTabs).isVisible());

        // A track stored without a type is offered too.
        String untyped = master("POST", "/classes/TBTrack", new JSONObject().put("name", "Open Gym").put("isActive", true)
                .put("affiliate", new JSONObject().put("__type", "Pointer").put("className", "TBAffiliate").put("objectId", "HarborGym1")))
                .getString("objectId");
        // The track lives on a shared gym; finally deletes it even when an assertion fails.
        try {
            // A third account, logged in after the track was created so its board loads it.
            newAthlete(uniqueEmail("cat", "example.test"), "HarborGym1");
            SugarTabNavigationActivity catTabs = openTabs();
            ListView catList = board(catTabs).getView().findViewById(android.R.id.list);
            assertTrue(trackChoices(catList, catTabs.getString(R.string.workout_of_the_day)).contains("Open Gym"));
            clickDialog(DialogInterface.BUTTON_NEGATIVE);
        } finally {
            // master returned the new objectId above, which is used here for the delete.
            master("DELETE", "/classes/TBTrack/" + untyped, null);
        }
    }

    /**
     * Checks the billing gate on announcements, then, with the trial switched on, runs the
     * announcement, photo and view-switch settings.
     */
    @Test
    public void coachPostsAnnouncementBehindBillingAndSwitchesView() throws Exception {
        // A coach of the gym while its trial flag is off.
        newAthlete(uniqueEmail("coach", "openbox.test"), OPEN_BOX);
        SugarTabNavigationActivity unpaid = openTabs();
        // The poll row shows the gym's data has loaded; the settings choices depend on it.
        awaitRow(board(unpaid).getView().findViewById(android.R.id.list), "New class times"); // the session's gym flags came with it
        openSettings(unpaid);
        pickItem(unpaid.getString(R.string.whiteboard_settings_add_announcement));
        // Without the trial the add-announcement choice ends in the feature-not-available dialog.
        await("the billing notice", () -> latestDialogText().contains(unpaid.getString(R.string.feature_not_available_title)));
        clickDialog(DialogInterface.BUTTON_NEGATIVE);

        String n = String.valueOf(System.nanoTime());
        // Turns the gym's trial on; finally turns it off again because the gym is shared with
        // other tests.
        master("PUT", "classes/TBAffiliate/" + OPEN_BOX, new JSONObject().put("isTrialActive", true));
        try {
            // Fresh tabs, so the board loads the gym with the new flag.
            SugarTabNavigationActivity t = openTabs();
            WhiteboardFragment board = board(t);
            ListView list = board.getView().findViewById(android.R.id.list);
            awaitRow(list, "New class times");
            openSettings(t);
            pickItem(t.getString(R.string.whiteboard_settings_add_announcement));
            // announce types into the editor dialog's first EditText and confirms it.
            announce("Doors open at 6 " + n);
            awaitRow(list, "Doors open at 6 " + n);
            openSettings(t);
            // Editing replaces the text of the same announcement; the new text must appear.
            pickItem(t.getString(R.string.whiteboard_settings_edit_announcement));
            announce("Doors open at 7 " + n);
            awaitRow(list, "Doors open at 7 " + n);
            openSettings(t);
            pickItem(t.getString(R.string.whiteboard_settings_remove_announcement));
            // After removal no row may show the last text.
            await("the announcement removed", () -> row(list, "Doors open at 7 " + n) == null);

            // Photo of the day: picked from the gallery, cropped, uploaded as a file on the day's whiteboard.
            installGallery(t);
            // A 700 by 700 JPEG at quality 90, written into the cache directory for pickAndCrop to
            // hand over.
            File picked = new File(t.getCacheDir(), "picked.jpg");
            try (FileOutputStream out = new FileOutputStream(picked)) {
                Bitmap.createBitmap(700, 700, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
            openSettings(t);
            pickItem(t.getString(R.string.whiteboard_settings_add_photo));
            pickAndCrop(t, picked);
            // Today's whiteboard object of the gym, where the photo file is stored.
            ParseQuery<ParseObject> day = ParseQuery.getQuery("TBWhiteboard").whereEqualTo("affiliate",
                    ParseObject.createWithoutData("TBAffiliate", OPEN_BOX)).whereEqualTo("dateInteger", Util.dateIntegerToday());
            // photo returns null on any query error, including no whiteboard yet, so the poll
            // simply waits.
            await("the photo saved", () -> photo(day) != null);
            // The remove choice only appears once the settings are rebuilt from a whiteboard that
            // has the photo, hence the retrying open.
            openSettingsOffering(t, t.getString(R.string.whiteboard_settings_remove_photo));
            pickItem(t.getString(R.string.whiteboard_settings_remove_photo));
            await("the photo removed", () -> photo(day) == null);

            // The view switch: coach, programmer, back to athlete.
            openSettings(t);
            // Each view choice changes the notice above the list: shown for coach and programmer,
            // hidden for athlete.
            pickItem(t.getString(R.string.whiteboard_coach_view));
            TextView notice = board.getView().findViewById(R.id.textViewNotice);
            // Both visibility and text are checked, because the notice view exists in every view
            // mode.
            await("the coach view notice", () -> notice.getVisibility() == View.VISIBLE
                    && notice.getText().toString().contains(t.getString(R.string.whiteboard_coach_view_notice)));
            openSettings(t);
            pickItem(t.getString(R.string.whiteboard_programmer_view));
            // Only the text is checked; the notice is already visible from the coach view.
            await("the programmer view notice", () -> notice.getText().toString().contains(t.getString(R.string.whiteboard_programmer_view_notice)));
            openSettings(t);
            pickItem(t.getString(R.string.whiteboard_athlete_view));
            // Back in the athlete view the notice must not be visible.
            await("the athlete view", () -> notice.getVisibility() != View.VISIBLE);
        } finally {
            // Runs even when the test fails, so later tests see the trial off.
            master("PUT", "classes/TBAffiliate/" + OPEN_BOX, new JSONObject().put("isTrialActive", false));
        }
    }

    /**
     * Answers the gym's poll from the whiteboard and checks what is stored on the athlete.
     */
    @Test
    public void athleteAnswersTheGymsPoll() throws Exception {
        newAthlete(uniqueEmail("ann", "example.test"), OPEN_BOX);
        SugarTabNavigationActivity tabs = openTabs();
        ListView list = board(tabs).getView().findViewById(android.R.id.list);
        // The poll row is found by its question text.
        View poll = awaitRow(list, "New class times");
        poll.findViewById(R.id.button2).performClick();
        // The confirmation is read from the latest dialog that is showing.
        await("the poll's message", () -> latestDialogText().contains("Your vote was counted."));
        ParseObject athlete = ParseQuery.getQuery("TBAthlete").get(athleteId());
        // pollAnswers maps the poll id to the stored answer; after tapping button2 the value under
        // this id must be 1.
        assertEquals(1, ((Map<?, ?>) athlete.get("pollAnswers")).get("PollOpnBx1"));
    }

    /**
     * Posts, deletes and fistbumps whiteboard comments as their author, another athlete and a
     * coach.
     */
    @Test
    public void athletesCommentFistbumpAndRemoveOnTheWhiteboard() throws Exception {
        String n = String.valueOf(System.nanoTime());
        newAthlete(uniqueEmail("ann", "example.test"), OPEN_BOX);
        SugarTabNavigationActivity tabs = openTabs();
        WhiteboardFragment board = board(tabs);
        ListView list = board.getView().findViewById(android.R.id.list);
        View post = board.getView().findViewById(R.id.post_comment_view);
        EditText field = post.findViewById(R.id.commentEditText);
        // Comments go to the first track, so posting waits until the tracks are loaded.
        awaitRow(list, "Endurance"); // the gym's tracks loaded, the first chosen: comments go to that track
        // A blank comment leaves the post button disabled.
        field.setText("   ");
        // Checked at once: three spaces count as blank and keep the button off.
        assertFalse(post.findViewById(R.id.postButton).isEnabled());
        field.setText("See you at six " + n);
        // Enabling is polled because it follows the text change.
        await("the post button", () -> post.findViewById(R.id.postButton).isEnabled());
        post.findViewById(R.id.postButton).performClick();
        awaitRow(list, "See you at six " + n);
        field.setText("Bye " + n);
        post.findViewById(R.id.postButton).performClick();
        // Ann's own row is kept so its delete button can be used later.
        View own = awaitRow(list, "Bye " + n);
        // The GIF button opens the GIF picker.
        post.findViewById(R.id.gifButton).performClick();
        // The picker is looked up by its fragment tag and dismissed on the next line.
        await("the GIF picker", () -> tabs.getSupportFragmentManager().findFragmentByTag("giphy-dialog") != null);
        ((androidx.fragment.app.DialogFragment) tabs.getSupportFragmentManager().findFragmentByTag("giphy-dialog")).dismiss();
        // Removing one's own comment.
        ((CommentListItem) own).deleteButton.performClick();
        // The positive button confirms the removal.
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        await("the comment removed", () -> row(list, "Bye " + n) == null);

        // Another athlete may fistbump it but not remove it.
        newAthlete(uniqueEmail("bob", "example.test"), OPEN_BOX);
        // Bob's athlete id is what the fistbumpers list must hold.
        String bob = athleteId();
        SugarTabNavigationActivity bobTabs = openTabs();
        ListView bobList = board(bobTabs).getView().findViewById(android.R.id.list);
        View annComment = awaitRow(bobList, "See you at six " + n);
        // A comment by someone else offers no visible delete button.
        assertNotEquals(View.VISIBLE, ((CommentListItem) annComment).deleteButton.getVisibility());
        annComment.findViewById(R.id.fistbumpTextView).performClick();
        // The unique suffix makes the first comment with this text Ann's.
        ParseQuery<ParseObject> comment = ParseQuery.getQuery("TBComment").whereEqualTo("comment", "See you at six " + n);
        // getFirst throws when no match exists, which is treated as not yet; the list must hold
        // exactly Bob.
        await("the fistbump", () -> {
            try {
                List<?> bumpers = comment.getFirst().getList("fistbumpers");
                return bumpers != null && bumpers.size() == 1 && ((ParseObject) bumpers.get(0)).getObjectId().equals(bob);
            } catch (com.parse.ParseException e) {
                return false;
            }
        });

        // A coach may remove any comment of the gym.
        newAthlete(uniqueEmail("coach", "openbox.test"), OPEN_BOX);
        // The coach sees Ann's comment with a visible delete button.
        SugarTabNavigationActivity coachTabs = openTabs();
        ListView coachList = board(coachTabs).getView().findViewById(android.R.id.list);
        View forCoach = awaitRow(coachList, "See you at six " + n);
        assertEquals(View.VISIBLE, ((CommentListItem) forCoach).deleteButton.getVisibility());
        ((CommentListItem) forCoach).deleteButton.performClick();
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        // After the coach's removal the row must disappear from the coach's list.
        await("the comment removed by the coach", () -> row(coachList, "See you at six " + n) == null);
    }

    /**
     * Schedules a custom workout from the programming logbook for today and checks that it shows
     * on the whiteboard.
     */
    @Test
    public void coachProgramsAWorkoutThroughTheProgrammingLogbook() throws Exception {
        String n = String.valueOf(System.nanoTime());
        newAthlete(uniqueEmail("coach", "openbox.test"), OPEN_BOX);
        SugarTabNavigationActivity tabs = openTabs();
        WhiteboardFragment board = board(tabs);
        ListView list = board.getView().findViewById(android.R.id.list);
        // Programming is reached through the whiteboard settings.
        openSettings(tabs);
        pickItem(tabs.getString(R.string.whiteboard_programming));
        // The logbook in programming mode: today's "Schedule a workout" row.
        ListView[] logbook = new ListView[1];
        // The one-element array carries the found list out of the lambda; only a resumed
        // LogbookFragment with its list counts.
        await("the programming logbook", () -> tabs.getSupportFragmentManager().getFragments().stream()
                .anyMatch(f -> f instanceof LogbookFragment && f.isResumed()
                        && (logbook[0] = f.getView().findViewById(android.R.id.list)) != null));
        // Waits until an add-workout row is bound; the loop below does not wait.
        rowOf(logbook[0], AddWorkoutListItem.class);
        WorkoutSelectionActivity select = null;
        // Several rows may offer scheduling, one per day; the loop stops at the first whose
        // started activity is for today.
        for (int i = 0; i < logbook[0].getAdapter().getCount() && select == null; i++) {
            View row = logbook[0].getAdapter().getView(i, null, logbook[0]);
            if (row instanceof AddWorkoutListItem) {
                row.performClick();
                // peek reads the started intent without consuming it, so next can still take it
                // when the dateInt is today.
                if (shadowOf(tabs).peekNextStartedActivity().getIntExtra("dateInt", 0) == Util.dateIntegerToday()) {
                    select = next(tabs, WorkoutSelectionActivity.class);
                } else {
                    // Consumes the other day's intent so the next peek sees the intent of the next
                    // click.
                    shadowOf(tabs).getNextStartedActivity();
                }
            }
        }
        // Fails when no add-workout row led to today.
        assertNotNull("today's row in the logbook", select);
        clickRow(selectionList(select), tabs.getString(R.string.create_your_own));
        ScheduledWorkoutEditActivity edit = next(select, ScheduledWorkoutEditActivity.class);
        // Title, description, result type Time and track Endurance are filled before checking the
        // save state.
        type(edit, R.id.editTextWorkoutTitle, "Coached " + n);
        type(edit, R.id.editTextWorkoutDescription, "Intervals");
        edit.findViewById(R.id.textViewResultType).performClick();
        pickItem("Time");
        edit.findViewById(R.id.textViewTrack).performClick();
        // The track picked is the one the board shows first, where the workout must later appear.
        pickItem("Endurance");
        // Save follows the text typed after the choices: off without a title, on again with one.
        type(edit, R.id.editTextWorkoutTitle, "");
        // Polled because the menu state follows the typed text.
        await("save disabled without a title", () -> !edit.getToolbar().getMenu().findItem(R.id.action_save).isEnabled());
        type(edit, R.id.editTextWorkoutTitle, "Coached " + n);
        await("save enabled with a title", () -> edit.getToolbar().getMenu().findItem(R.id.action_save).isEnabled());
        // save passes the result from the editor to the selection screen and then to the tabs.
        save(tabs, select, edit);
        // Leaves the logbook so the whiteboard is shown again.
        tabs.onBackPressed();
        // The board fragment is looked up again and refreshed to load the new workout.
        board(tabs).onRefresh();
        awaitRow(list, "Coached " + n);
        // The coach is still logged in, hence null; the workout is found by its unique title.
        unschedule(null, Arrays.asList(ParseQuery.getQuery("TBScheduledWorkout").whereEqualTo("title", "Coached " + n).getFirst().getObjectId()));
    }

    /**
     * Adds workouts to an empty day from the library, barbell lifts, endurance and an RSS feed,
     * then renames and deletes one.
     */
    @Test
    public void workoutsProgrammedFromEachSourceShowOnTheDaysWhiteboard() throws Exception {
        String n = String.valueOf(System.nanoTime());
        // An athlete of the second gym, whose board starts empty.
        newAthlete(uniqueEmail("ann", "example.test"), HQ);
        SugarTabNavigationActivity tabs = openTabs();
        ListView list = board(tabs).getView().findViewById(android.R.id.list);
        awaitRow(list, tabs.getString(R.string.whiteboard_no_workouts_scheduled_message));

        // Library (a benchmark)
        WorkoutSelectionActivity select = addWorkout(tabs, list);
        // Category first, then the benchmark inside it.
        clickRow(selectionList(select), tabs.getString(R.string.girls));
        clickRow(selectionList(select), "Grace");
        // The editor opened by the selection is saved unchanged.
        save(tabs, select, next(select, ScheduledWorkoutEditActivity.class));
        awaitRow(list, "Grace");

        // Barbell lift with sets and reps
        select = addWorkout(tabs, list);
        clickRow(selectionList(select), tabs.getString(R.string.barbell_lifts));
        clickRow(selectionList(select), "Back Squat");
        // Effectively final copy, needed because select is reassigned and lambdas cannot capture
        // it.
        WorkoutSelectionActivity s = select;
        // The toolbar title marks the sets-and-reps screen for the lift.
        await("sets and reps", () -> shows(s.getToolbar(), "Back Squat"));
        // The log-or-schedule button moves on to the editor.
        select.findViewById(R.id.buttonLogOrSchedule).performClick();
        save(tabs, select, next(select, ScheduledWorkoutEditActivity.class));
        awaitRow(list, "Back Squat");

        // Endurance
        select = addWorkout(tabs, list);
        clickRow(selectionList(select), tabs.getString(R.string.endurance));
        clickRow(selectionList(select), "Row");
        WorkoutSelectionActivity e = select;
        // The distance count view may not exist yet, so it is checked for null before its text
        // must read 500.
        await("sets and distances", () -> e.findViewById(R.id.textViewDistsCount) != null
                && "500".contentEquals(((TextView) e.findViewById(R.id.textViewDistsCount)).getText()));
        select.findViewById(R.id.buttonLogOrSchedule).performClick();
        save(tabs, select, next(select, ScheduledWorkoutEditActivity.class));
        // The endurance row's title is expected to show "Row 5x".
        awaitRow(list, "Row 5x");

        // RSS: the feeds, then the items of a seeded feed, read from the backend
        select = addWorkout(tabs, list);
        // Feed list first, then a seeded feed, then one of its items.
        clickRow(selectionList(select), tabs.getString(R.string.pull_from_rss));
        clickRow(selectionList(select), "HQ Programming");
        clickRow(selectionList(select), "Deadlift Ladder");
        ScheduledWorkoutEditActivity edit = next(select, ScheduledWorkoutEditActivity.class);
        // The description comes from the feed item.
        assertEquals("Every minute for 10 minutes: 3 deadlifts, adding 5 kg each minute",
                ((TextView) edit.findViewById(R.id.editTextWorkoutDescription)).getText().toString());
        edit.findViewById(R.id.textViewResultType).performClick();
        // The RSS item needs a result type chosen before saving.
        pickItem("Load");
        save(tabs, select, edit);
        awaitRow(list, "Deadlift Ladder");

        // Edit, then delete
        editWorkout(tabs, list, "Deadlift Ladder");
        // The editor is opened from the tabs, so its result goes straight back to them.
        edit = next(tabs, ScheduledWorkoutEditActivity.class);
        ScheduledWorkoutEditActivity ed = edit;
        // Waits for the loaded title before typing over it.
        await("the workout loaded", () -> ((TextView) ed.findViewById(R.id.editTextWorkoutTitle)).getText().length() > 0);
        type(edit, R.id.editTextWorkoutTitle, "Renamed " + n);
        shadowOf(edit).clickMenuItem(R.id.action_save);
        // No selection screen sits between the tabs and this editor, so the result goes back to
        // the tabs directly.
        returnResult(tabs, edit);
        awaitRow(list, "Renamed " + n);
        editWorkout(tabs, list, "Renamed " + n);
        edit = next(tabs, ScheduledWorkoutEditActivity.class);
        ScheduledWorkoutEditActivity del = edit;
        await("the workout loaded", () -> ((TextView) del.findViewById(R.id.editTextWorkoutTitle)).getText().length() > 0);
        // Delete asks for confirmation, which the positive button gives.
        shadowOf(edit).clickMenuItem(R.id.action_delete);
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        returnResult(tabs, edit);
        // The renamed workout must leave the board.
        await("the workout deleted", () -> row(list, "Renamed " + n) == null);
    }

    // ---- helpers ----

    private static String athleteId() {
        // Id of the athlete pointer on the current user; it throws if no user is logged in.
        return ParseUser.getCurrentUser().getParseObject("athlete").getObjectId();
    }

    /**
     * Builds a map from alternating keys and values, e.g. map("mins", 3, "secs", 5) gives {mins=3,
     * secs=5}. An odd count throws at keyValues[i + 1], a non-String key throws a
     * ClassCastException, and a repeated key keeps its last value.
     */
    private static Map<String, Object> map(Object... keyValues) {
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) {
            map.put((String) keyValues[i], keyValues[i + 1]);
        }
        return map;
    }

    /** Schedules a workout as the logged-in coach, the way ScheduledWorkoutEditActivity sends it. */
    private static String schedule(String athId, String function, String title, int date, String track, String key, Object value)
            throws Exception {
        // Every call uses the OPEN_BOX gym, the description "Work" and one set; key and value add
        // the field that differs by function. The new workout's id comes back under swId.
        Map<String, Object> result = ParseCloud.callFunction(function, map("athId", athId, "affId", OPEN_BOX, "workoutTitle", title,
                "workoutDescription", "Work", "scheduledDateInteger", date, "track", track, "countOfSets", 1, key, value));
        return (String) result.get("swId");
    }

    /** Removes the workouts a test put on a shared gym's board, as their coach (e-mail; null: the one logged in). */
    private static void unschedule(String coachEmail, List<String> swIds) throws Exception {
        // With null nobody is logged in and the current user makes the calls.
        if (coachEmail != null) {
            ParseUser.logIn(coachEmail, AppDriver.PASSWORD);
        }
        for (String swId : swIds) {
            // Deleted one by one; a failing call throws and leaves the rest in place.
            ParseCloud.callFunction("deleteScheduledWorkout", map("swId", swId));
        }
    }

    /**
     * A count of -1 marks a failed query, so a poll that compares with a real count keeps waiting.
     */
    private static int count(ParseQuery<ParseObject> query) {
        try {
            return query.count();
        } catch (com.parse.ParseException e) {
            return -1;
        }
    }

    /**
     * Null both when the day has no photo and when the query fails, e.g. getFirst finding no
     * whiteboard.
     */
    private static ParseFile photo(ParseQuery<ParseObject> day) {
        try {
            return day.getFirst().getParseFile("photoOfTheDayFile");
        } catch (com.parse.ParseException e) {
            return null;
        }
    }

    /**
     * Waits until a visible WhiteboardFragment exists and has its view, then returns it.
     */
    private static WhiteboardFragment board(SugarTabNavigationActivity tabs) {
        WhiteboardFragment[] found = new WhiteboardFragment[1];
        await("the whiteboard", () -> (found[0] = find(tabs.getSupportFragmentManager())) != null && found[0].getView() != null);
        return found[0];
    }

    /**
     * Depth-first search through nested fragment managers; only added fragments are searched into,
     * and the first visible whiteboard wins.
     */
    private static WhiteboardFragment find(FragmentManager manager) {
        for (Fragment fragment : manager.getFragments()) {
            if (fragment instanceof WhiteboardFragment && fragment.isVisible()) {
                return (WhiteboardFragment) fragment;
            }
            WhiteboardFragment child = fragment.isAdded() ? find(fragment.getChildFragmentManager()) : null;
            if (child != null) {
                return child;
            }
        }
        return null;
    }

    /** A freshly bound row of the list that shows the text, or null. */
    private static View row(ListView list, String text) {
        // getView with a null convertView binds a new row for each position, so the text reflects
        // the adapter's current data, not the rows on screen.
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            View view = adapter.getView(i, null, list);
            // Running main-looper work for 20 ms after each bind lets work posted while binding
            // fill the row before its text is checked.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (shows(view, text)) {
                return view;
            }
        }
        return null;
    }

    /**
     * Returns the first row of the given view class, waiting until one is bound.
     */
    private static View rowOf(ListView list, Class<?> type) {
        View[] found = new View[1];
        await("a " + type.getSimpleName(), () -> {
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                View view = list.getAdapter().getView(i, null, list);
                if (type.isInstance(view)) {
                    found[0] = view;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    private static View awaitRow(ListView list, String text) {
        View[] found = new View[1];
        // The array carries the matching row out of the polled lambda.
        await("a row showing " + text, () -> (found[0] = row(list, text)) != null);
        return found[0];
    }

    private static void clickRow(ListView list, String text) {
        // After the wait the rows are scanned again; if the match has gone meanwhile, nothing is
        // clicked.
        await("a row showing " + text, () -> row(list, text) != null);
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            View view = adapter.getView(i, null, list);
            if (shows(view, text)) {
                // Lists with an item listener get an item click at the row's position; others get
                // a click on the row view.
                if (list.getOnItemClickListener() != null) {
                    list.performItemClick(view, i, adapter.getItemId(i));
                } else {
                    view.performClick();
                }
                // Idling runs what the click posted before the caller goes on.
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
    }

    /**
     * Down at x 300, up 50 ms later at 300 + dx on the header photo; in the first test a negative
     * dx moves to the next day and a positive one moves back.
     */
    private static void swipe(WhiteboardFragment board, float dx) {
        View photo = board.getView().findViewById(R.id.imageViewHeaderImage);
        long t = SystemClock.uptimeMillis();
        photo.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, 10, 0));
        photo.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 300 + dx, 10, 0));
    }

    /** The choices of the shown dialog (SugarDialogBuilder lists them in dialog_list). */
    private static ListView choices() {
        ListView[] found = new ListView[1];
        // Only a showing dialog whose dialog_list is visible and has an adapter counts.
        await("a dialog with choices", () -> {
            Dialog dialog = ShadowDialog.getLatestDialog();
            found[0] = dialog != null && dialog.isShowing() ? dialog.findViewById(R.id.dialog_list) : null;
            return found[0] != null && found[0].getVisibility() == View.VISIBLE && found[0].getAdapter() != null;
        });
        return found[0];
    }

    /** Taps the track row until the picker opens (until the gym's tracks arrive, the app says none were found); its items. */
    private static List<String> trackChoices(ListView list, String track) {
        // The picker is tapped repeatedly; any dialog shown without a visible list is dismissed
        // before the next try, so dialogs do not pile up.
        View row = awaitRow(list, track);
        await("the track picker", () -> {
            row.performClick();
            ShadowLooper.idleMainLooper();
            Dialog dialog = ShadowDialog.getLatestDialog();
            View items = dialog == null ? null : dialog.findViewById(R.id.dialog_list);
            if (items != null && items.getVisibility() == View.VISIBLE) {
                return true;
            }
            if (dialog != null) {
                dialog.dismiss();
            }
            return false;
        });
        return dialogItems();
    }

    private static List<String> dialogItems() {
        ListView items = choices();
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            // Items are read through String.valueOf, so the texts are whatever each item's
            // toString gives.
            texts.add(String.valueOf(items.getAdapter().getItem(i)));
        }
        return texts;
    }

    private static void pickItem(String text) {
        List<String> items = dialogItems();
        // The first item containing the text is taken, and indexOf returns the position of that
        // same string. When nothing matches, the AssertionError lists all items.
        int index = items.indexOf(items.stream().filter(s -> s.contains(text)).findFirst()
                .orElseThrow(() -> new AssertionError(text + " not among " + items)));
        // choices is called again to get the list that receives the item click; idling then runs
        // the selection.
        shadowOf(choices()).performItemClick(index);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String latestDialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // An empty string stands for no dialog showing, so contains checks on it simply fail.
        return dialog != null && dialog.isShowing() ? dialogText(dialog) : "";
    }

    private static MenuItem settingsItem(SugarTabNavigationActivity tabs) {
        // Null when the toolbar menu has no settings entry.
        return tabs.getToolbar().getMenu().findItem(R.id.action_settings);
    }

    private static void openSettings(SugarTabNavigationActivity tabs) {
        // Waits until the settings entry exists and is visible before invoking it.
        await("the settings menu", () -> settingsItem(tabs) != null && settingsItem(tabs).isVisible());
        tabs.getToolbar().getMenu().performIdentifierAction(R.id.action_settings, 0);
    }

    /** Opens the settings until they offer the choice: they are built from the day's whiteboard as last loaded. */
    private static void openSettingsOffering(SugarTabNavigationActivity tabs, String choice) {
        // Each try opens the settings and dismisses the dialog again if the choice is missing, so
        // the next try starts clean.
        await(choice + " offered", () -> {
            openSettings(tabs);
            if (dialogItems().stream().anyMatch(item -> item.contains(choice))) {
                return true;
            }
            ShadowDialog.getLatestDialog().dismiss();
            return false;
        });
    }

    private static void announce(String text) {
        // The editor dialog must be showing and contain an EditText before text is set.
        await("the announcement editor", () -> ShadowDialog.getLatestDialog().isShowing()
                && editText(ShadowDialog.getLatestDialog().getWindow().getDecorView()) != null);
        editText(ShadowDialog.getLatestDialog().getWindow().getDecorView()).setText(text);
        clickDialog(DialogInterface.BUTTON_POSITIVE);
    }

    /**
     * Depth-first search for the first EditText in the view tree; null when there is none.
     */
    private static EditText editText(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText found = editText(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * The add-workout row's button starts the selection activity, which next picks up.
     */
    private static WorkoutSelectionActivity addWorkout(SugarTabNavigationActivity tabs, ListView list) {
        ((WhiteboardAddWorkoutListItem) rowOf(list, WhiteboardAddWorkoutListItem.class)).getAddWorkoutButton().performClick();
        return next(tabs, WorkoutSelectionActivity.class);
    }

    private static void editWorkout(SugarTabNavigationActivity tabs, ListView list, String title) {
        ((WhiteboardAddWorkoutListItem) rowOf(list, WhiteboardAddWorkoutListItem.class)).getEditWorkButton().performClick();
        // Idles so any dialog the edit button opens is showing before it is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A showing list dialog means a choice of workouts is offered; the workout is then picked
        // by title, otherwise the editor opens directly.
        if (dialog != null && dialog.isShowing() && dialog.findViewById(R.id.dialog_list).getVisibility() == View.VISIBLE) {
            pickItem(title);
        }
    }

    private static ListView selectionList(WorkoutSelectionActivity select) {
        ListView[] found = new ListView[1];
        await("the selection list", () -> {
            // Only the fragment at the top of fragment_container counts, and only once resumed, so
            // a list left over from the previous step is not used.
            Fragment top = select.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
            found[0] = top != null && top.getView() != null && top.isResumed() ? top.getView().findViewById(R.id.listView) : null;
            return found[0] != null && found[0].getAdapter() != null;
        });
        return found[0];
    }

    /** Saves the new workout and hands the results back: editor -> selection -> whiteboard. */
    private static void save(SugarTabNavigationActivity tabs, WorkoutSelectionActivity select, ScheduledWorkoutEditActivity edit) {
        // The condition is true on its first check, so the menu is rebuilt before the save click.
        await("save enabled", () -> {
            edit.invalidateOptionsMenu();
            return true;
        });
        // Saving in the editor, then passing the results back, editor to selection and selection
        // to tabs, in that order.
        shadowOf(edit).clickMenuItem(R.id.action_save);
        returnResult(select, edit);
        returnResult(tabs, select);
    }
}
