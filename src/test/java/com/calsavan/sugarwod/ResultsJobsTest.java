/*
 * Drives the app's screens under Robolectric against a Parse backend to check how workout results
 * are logged, edited and deleted, how the whiteboard, scoreboard and logbook show them, and how
 * best scores and PRs are worked out. Each test builds its own coaches and athletes through
 * AppDriver and cloud functions, with titles and emails made unique by System.nanoTime(), so the
 * rows of other tests on the same gym don't get in the way. Setup helpers such as schedule and
 * logTime act as whichever user is logged in at the time, and schedule logs out at its end, so the
 * athlete made next is the one whose tabs openTabs shows. The UI steps move between screens with
 * next and returnResult and poll the view tree with await until the wanted rows or texts appear.
 * The helpers at the end find rows, fragments, dialogs and toolbar actions by walking views and
 * adapters.
 */
package com.calsavan.sugarwod;

import static com.calsavan.sugarwod.AppDriver.await;
import static com.calsavan.sugarwod.AppDriver.clickDialog;
import static com.calsavan.sugarwod.AppDriver.dialogText;
import static com.calsavan.sugarwod.AppDriver.newAthlete;
import static com.calsavan.sugarwod.AppDriver.next;
import static com.calsavan.sugarwod.AppDriver.openTabs;
import static com.calsavan.sugarwod.AppDriver.returnResult;
import static com.calsavan.sugarwod.AppDriver.shows;
import static com.calsavan.sugarwod.AppDriver.type;
import static com.calsavan.sugarwod.AppDriver.uniqueEmail;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.ListView;
import android.widget.RadioButton;
import androidx.appcompat.widget.SearchView;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.calsavan.sugarwod.model.SugarUser;
import com.calsavan.sugarwod.ui.SugarActivity;
import com.calsavan.sugarwod.ui.SugarTabNavigationActivity;
import com.calsavan.sugarwod.ui.feed.FeedActivity;
import com.calsavan.sugarwod.ui.logbook.LogbookFragment;
import com.calsavan.sugarwod.ui.preparation.WorkoutPreparationFragment;
import com.calsavan.sugarwod.ui.scoreboard.ScoreboardFragment;
import com.calsavan.sugarwod.ui.scoreboard.WorkoutResultViewActivity;
import com.calsavan.sugarwod.ui.whiteboard.WhiteboardFragment;
import com.calsavan.sugarwod.ui.workout.coaches.CoachesPreparationFragment;
import com.calsavan.sugarwod.ui.workout.edit.WorkoutResultEditActivity;
import com.calsavan.sugarwod.ui.workout.search.WorkoutSearchActivity;
import com.calsavan.sugarwod.ui.workout.select.WorkoutSelectionActivity;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.data.BarDataSet;
import com.parse.ParseCloud;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

/** Logging and viewing results, the scoreboard, PRs and the rules behind them. */
@RunWith(RobolectricTestRunner.class)
public class ResultsJobsTest {
    /**
     * JUnit applies this rule around every test method in the class.
     */
    @Rule
    public final AppDriver.CleanApp app = new AppDriver.CleanApp();

    /**
     * Affiliate id passed as affId and to newAthlete; every coach and athlete made here joins it,
     * so a workout one coach schedules shows on the others' whiteboards.
     */
    static final String GYM = "OpenBoxGym";

    @Test
    public void athleteLogsEditsAScheduledWorkoutAndAGymMateFistbumpsAndComments() throws Exception {
        // The nanoTime suffix keeps the title unique, which is what whiteboardRow matches on among
        // other workouts scheduled for today.
        String title = "Max reps " + System.nanoTime();
        // Result type 2 with two sets; the editor then numbers its set inputs from 2000, so the
        // two sets are the views 2000 and 2001 typed into below.
        String swId = schedule(title, 2, 2);

        SugarUser ann = newAthlete(uniqueEmail("ann", "example.test"), GYM);
        SugarTabNavigationActivity tabs = openTabs();
        // whiteboardRow scrolls the list until this title's row is laid out, so the button can be
        // clicked on a real child view.
        View row = whiteboardRow(tabs, title);
        row.findViewById(R.id.logYourResultButton).performClick();
        WorkoutResultEditActivity edit = next(tabs, WorkoutResultEditActivity.class);
        // The editor's form appears only after its data loads; touching the set views before that
        // would find nothing.
        await("the result editor", () -> edit.findViewById(R.id.viewEditor).getVisibility() == View.VISIBLE);
        assertTrue(edit.findViewById(2001) instanceof TextView); // one row per set
        // Marks the result Rx, which the stored isRx confirms after the save.
        edit.findViewById(R.id.radio_button_yes).performClick();
        // A save with no score typed must be refused with an error dialog ending in "Enter a
        // score"; the positive button dismisses it so the real save can follow.
        save(edit);
        Dialog error = awaitDialog();
        assertTrue(dialogText(error).endsWith("Enter a score"));
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        type(edit, 2000, "20");
        type(edit, 2001, "25");
        type(edit, R.id.editTextNotes, "felt good");
        // Sets 20 and 25 are saved; returnResult hands the editor's result back to the tab host,
        // and backTo pauses and resumes the host as a device would when the editor closes.
        save(edit);
        returnResult(tabs, edit);
        backTo(tabs);
        // The oldest result for this scheduled workout; with one result logged that is Ann's.
        ParseObject wr = resultsOf("scheduledWorkout", ParseObject.createWithoutData("TBScheduledWorkout", swId)).get(0);
        // Of the sets 20 and 25 the best kept is the higher one, "25", for this result type.
        assertEquals("25", wr.getString("bestResultDisplayString"));
        assertTrue(wr.getBoolean("isRx"));

        // Viewing it from the whiteboard: the best, both sets, the notes; then an edit.
        await("the result on the whiteboard", () -> shows(whiteboardRow(tabs, title).findViewById(R.id.resultText), "25"));
        // The row's result text opens the result view; the row is looked up again because the
        // whiteboard may rebuild its rows after the reload.
        whiteboardRow(tabs, title).findViewById(R.id.resultText).performClick();
        WorkoutResultViewActivity view = next(tabs, WorkoutResultViewActivity.class);
        // The result view lists both sets joined by a spaced bullet, in the order they were typed.
        await("the sets", () -> shows(view.findViewById(R.id.textViewSetsCol1), "20  \u2022  25"));
        assertTrue(shows(view.findViewById(R.id.textViewResult), "25"));
        assertTrue(shows(view.findViewById(R.id.textViewNotes), "felt good"));
        // The PR mark stays hidden for this result.
        assertEquals(View.GONE, view.findViewById(R.id.imageViewPR).getVisibility());
        clickMenu(view, R.id.action_edit);
        WorkoutResultEditActivity change = next(view, WorkoutResultEditActivity.class);
        // The editor is prefilled from the stored inputs; waiting for set 2001 to show 25 means
        // the 30 typed next replaces a loaded value.
        await("the stored inputs", () -> change.findViewById(2001) != null && shows(change.findViewById(2001), "25"));
        type(change, 2001, "30");
        save(change);
        returnResult(view, change);
        // The view picks up the edited best once the editor hands its result back.
        await("the edited best", () -> shows(view.findViewById(R.id.textViewResult), "30"));
        // Sets 20 and 30 now give a stored bestResult of 30.
        assertEquals(30, resultsOf("objectId", wr.getObjectId()).get(0).getInt("bestResult"));

        // A gym mate finds it on the scoreboard, fistbumps it, comments, removes the comment and opens the athlete.
        newAthlete(uniqueEmail("bob", "example.test"), GYM);
        // The gym mate's tabs: newAthlete above made Bob, so this tab host shows Bob's whiteboard
        // with Ann's workout on it.
        SugarTabNavigationActivity bobTabs = openTabs();
        whiteboardRow(bobTabs, title).findViewById(R.id.scoreboardButton).performClick();
        ScoreboardFragment board = fragment(bobTabs, ScoreboardFragment.class);
        ListView list = board.getView().findViewById(android.R.id.list);
        // rowPosition builds rows through the adapter, so this finds Ann's row even if it is not
        // on screen.
        await("ann on the scoreboard", () -> rowPosition(list, "Ann") >= 0);
        // One result so far on this workout's scoreboard.
        assertTrue(shows(board.getView().findViewById(R.id.textViewResultsCount), "1"));
        // performItemClick with a null view still runs the list's item listener for Ann's
        // position.
        list.performItemClick(null, rowPosition(list, "Ann"), 0);
        WorkoutResultViewActivity bobView = next(bobTabs, WorkoutResultViewActivity.class);
        await("the result", () -> shows(bobView.findViewById(R.id.textViewResult), "30"));
        // With no fist bumps yet the count text invites one.
        await("no fistbumps yet", () -> shows(bobView.findViewById(R.id.textViewFistbumpsCount), "Give a fist bump"));
        bobView.findViewById(R.id.fistbump_fab).performClick();
        // One fist bump, and the fist bumpers line names the viewer as "You".
        await("the fistbump", () -> shows(bobView.findViewById(R.id.textViewFistbumpsCount), "1 fist bump"));
        assertTrue(shows(bobView.findViewById(R.id.textViewFistbumpers), "You"));
        type(bobView, R.id.commentEditText, "Strong work");
        bobView.findViewById(R.id.postButton).performClick();
        ListView comments = bobView.findViewById(android.R.id.list);
        // Position 0 of this list shows the result itself, so a comment row is always past it.
        await("the comment", () -> rowPosition(comments, "Strong work") > 0);
        // The result row keeps a commentsCount counter, raised to 1 by the post and lowered back
        // to 0 by the delete below.
        assertEquals(1, resultsOf("objectId", wr.getObjectId()).get(0).getInt("commentsCount"));
        // A fresh row view from the adapter, used only to reach that comment's delete button.
        View commentRow = comments.getAdapter().getView(rowPosition(comments, "Strong work"), null, comments);
        commentRow.findViewById(R.id.deleteButton).performClick();
        // Confirms the delete in the dialog it opens.
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        await("the comment removed", () -> rowPosition(comments, "Strong work") < 0);
        assertEquals(0, resultsOf("objectId", wr.getObjectId()).get(0).getInt("commentsCount"));
        // The athlete part of the result view opens FeedActivity for that athlete.
        bobView.findViewById(R.id.athleteProfileView).performClick();
        // The athId extra is the athlete pointer stored on the result.
        assertEquals(wr.getParseObject("athlete").getObjectId(),
                next(bobView, FeedActivity.class).getIntent().getStringExtra("athId"));
        // That athlete is Ann's, the one who logged it.
        assertEquals(ann.getParseObject("athlete").getObjectId(), wr.getParseObject("athlete").getObjectId());
    }

    @Test
    public void aResultDeletedFromItsWhiteboardRowLeavesTheRow() throws Exception {
        // For-time workout (result type 0) with one set.
        String title = "For time " + System.nanoTime();
        String swId = schedule(title, 0, 1);
        // 4.5 minutes is logged as 4 min 30 s, so the row shows "4:30".
        logTime(swId, "ann", 1, 2, true, 4.5, null);
        SugarTabNavigationActivity tabs = openTabs();
        await("the result on the row", () -> shows(whiteboardRow(tabs, title).findViewById(R.id.resultText), "4:30"));
        whiteboardRow(tabs, title).findViewById(R.id.resultText).performClick();
        // deleteResult goes through the editor's delete action and hands both screens' results
        // back before the host resumes.
        deleteResult(tabs, next(tabs, WorkoutResultViewActivity.class));
        // The row stays on the whiteboard but counts no results and no longer shows the time.
        await("the row without a result", () -> shows(whiteboardRow(tabs, title).findViewById(R.id.scoreboardButton), "0 results")
                && !shows(whiteboardRow(tabs, title).findViewById(R.id.resultText), "4:30"));
        // The result row is gone on the server too.
        assertTrue(resultsOf("scheduledWorkout", ParseObject.createWithoutData("TBScheduledWorkout", swId)).isEmpty());
    }

    @Test
    public void scoreboardShowsWhatTheViewerMaySeeFastestTimeFirstWithCountsChartsAndTheFriendsFilter() throws Exception {
        // One for-time set; logTime's minutes become the times ranked below.
        String title = "Row for time " + System.nanoTime();
        String swId = schedule(title, 0, 1);
        String vic = uniqueEmail("vic", "example.test");
        // Vic is the viewer; his athlete id is what Sage's friend request points at.
        String vicId = newAthlete(vic, GYM).getParseObject("athlete").getObjectId();
        // Quinn 5:00 Rx and Rory 4:30 Rx are both gender 1 and visibility 2.
        logTime(swId, "quinn", 1, 2, true, 5, null);
        logTime(swId, "rory", 1, 2, true, 4.5, null);
        // logTime returns the friendship row's id only when friendOf is given; it is needed to
        // accept the request as Vic.
        String friendship = logTime(swId, "sage", 0, 1, false, 6, vicId); // friends only, a friend of Vic
        logTime(swId, "tess", 0, 1, true, 7, null); // friends only, not a friend
        logTime(swId, "uma", 0, 0, false, 4, null); // private
        // Each logTime made and logged in its own athlete, so Vic logs back in before accepting
        // and before opening his tabs.
        ParseUser.logIn(vic, AppDriver.PASSWORD);
        ParseCloud.callFunction("acceptFriend", Map.of("friendId", friendship));

        SugarTabNavigationActivity tabs = openTabs();
        whiteboardRow(tabs, title).findViewById(R.id.scoreboardButton).performClick();
        ScoreboardFragment board = fragment(tabs, ScoreboardFragment.class);
        ListView list = board.getView().findViewById(android.R.id.list);
        // Sage's row is the last to be visible to Vic, so the list is waited on until it appears.
        await("the results", () -> rowPosition(list, "Sage") > 0);
        // The count and both charts take in four results, Quinn, Rory, Sage and Tess, and leave
        // out Uma's: genders 1,1,0,0 give the 50/50 bars and Rx true, true, false, true give
        // 75/25.
        assertTrue(shows(board.getView().findViewById(R.id.textViewResultsCount), "4"));
        // Times run fastest first: Rory's 4:30 above Quinn's 5:00.
        assertTrue(rowPosition(list, "Rory") < rowPosition(list, "Quinn"));
        assertTrue(shows(list.getAdapter().getView(rowPosition(list, "Rory"), null, list), "4:30"));
        // Tess's result is counted but not listed for Vic, and Uma's is neither.
        assertTrue(rowPosition(list, "Tess") < 0 && rowPosition(list, "Uma") < 0);
        assertArrayEquals(new float[] {50, 50}, bars(board.getView().findViewById(R.id.genderBarChart)), 0);
        assertArrayEquals(new float[] {75, 25}, bars(board.getView().findViewById(R.id.rxScaledBarChart)), 0);

        // commit writes the preference at once, before the scoreboard is opened again and reads
        // it.
        tabs.getSharedPreferences("sugarwod", 0).edit().putInt("scoreboard_filter", 0).commit(); // friends only
        // Going back and opening the scoreboard again builds a new fragment that picks up the
        // changed filter.
        tabs.onBackPressed();
        whiteboardRow(tabs, title).findViewById(R.id.scoreboardButton).performClick();
        ScoreboardFragment friends = fragment(tabs, ScoreboardFragment.class);
        ListView friendsList = friends.getView().findViewById(android.R.id.list);
        await("the friends' results", () -> rowPosition(friendsList, "Sage") > 0);
        // Only Sage, Vic's friend, remains; the gym's other athletes drop out.
        assertTrue(rowPosition(friendsList, "Quinn") < 0 && rowPosition(friendsList, "Rory") < 0);
        friendsList.performItemClick(null, rowPosition(friendsList, "Sage"), 0);
        WorkoutResultViewActivity view = next(tabs, WorkoutResultViewActivity.class);
        // Sage's 6 minutes shows as "6:00".
        await("Sage's result", () -> shows(view.findViewById(R.id.textViewResult), "6:00"));
    }

    /** A new gym member (gender 0/1, visibility 0-3) logs a time through the cloud; with friendOf, asks that athlete to be friends. */
    static String logTime(String swId, String name, int gender, int visibility, boolean rx, double minutes, String friendOf) throws ParseException {
        // fetch loads the athlete's fields, including the athletePreferences pointer read below,
        // before they are changed and saved.
        ParseObject athlete = newAthlete(uniqueEmail(name, "example.test"), GYM).getParseObject("athlete").fetch();
        athlete.put("gender", gender);
        athlete.save();
        // Visibility lives on a separate preferences object, fetched and saved on its own.
        ParseObject prefs = athlete.getParseObject("athletePreferences").fetch();
        prefs.put("visibility", visibility);
        prefs.save();
        Map<String, Object> params = new HashMap<>();
        params.put("athId", athlete.getObjectId());
        params.put("swId", swId);
        params.put("isRx", rx);
        // The minutes split into whole minutes and seconds: 4.5 gives mins 4 and secs 30.0, while
        // 5 gives mins 5 and secs 0.0.
        params.put("resultInputs", List.of(Map.of("mins", (int) minutes, "secs", (minutes % 1) * 60)));
        // The result is created by the cloud function as the athlete that newAthlete just logged
        // in.
        ParseCloud.callFunction("createWorkoutResultBasedOnScheduledWorkout_v4", params);
        if (friendOf == null) {
            return null;
        }
        // The request goes from the new athlete to friendOf; the reply's "friend" object is the
        // friendship row that acceptFriend takes by id.
        Map<String, Object> friend = ParseCloud.callFunction("requestFriend", Map.of("athFromId", athlete.getObjectId(), "athToId", friendOf));
        return ((ParseObject) friend.get("friend")).getObjectId();
    }

    @Test
    public void bestScoresAndPRsFollowTheResultType() throws Exception {
        // Rae logs every result of this test, so the custom and benchmark results below all build
        // on one athlete's history.
        String athId = newAthlete(uniqueEmail("rae", "example.test"), GYM).getParseObject("athlete").getObjectId();
        // Best set: the lowest time, the most rounds + reps, the heaviest successful load (kept in both units).
        ParseObject time = custom(athId, 0, List.of(Map.of("mins", 5, "secs", 10), Map.of("mins", 4, "secs", 50)));
        // Of 5:10 and 4:50 the lower time wins: 4 × 60 + 50 = 290 seconds as bestResult.
        assertEquals("4:50", time.getString("bestResultDisplayString"));
        assertEquals(290, time.getInt("bestResult"));
        // 5 rounds + 10 reps beat 5 + 3, shown as "5+10".
        assertEquals("5+10", custom(athId, 1, List.of(Map.of("rnds", 5, "reps", 3), Map.of("rnds", 5, "reps", 10))).getString("bestResultDisplayString"));
        // The failed 120 is passed over, so the best is the successful 100.
        ParseObject load = custom(athId, 3, List.of(Map.of("load", 100, "success", true), Map.of("load", 120, "success", false)));
        assertEquals(100, load.getDouble("bestResultLbs"), 0);
        // The load is kept in both units: 100 lb × 0.45359237 ≈ 45.359, stored as 45.36, checked
        // exactly with a delta of 0.
        assertEquals(45.36, load.getDouble("bestResultKgs"), 0);
        try {
            // A load string that is not a number makes the cloud call fail with a ParseException;
            // reaching the next line means it was accepted.
            custom(athId, 3, List.of(Map.of("load", "12..5", "success", true)));
            throw new AssertionError("a malformed load was taken");
        } catch (ParseException e) {
            assertEquals("\"12..5\" is not a valid score", e.getMessage());
        }
        // Benchmark PRs: Rx before scaled, then the score by type (a faster Fran, more Cindy rounds).
        String slow = benchmark(athId, "LWFran0001", true, Map.of("mins", 4, "secs", 0));
        assertTrue((Boolean) prOf(athId, "LWFran0001", slow).get("showCelebration"));
        // 3:30 Rx beats 4:00 Rx, so it becomes the PR and celebrates too.
        String fast = benchmark(athId, "LWFran0001", true, Map.of("mins", 3, "secs", 30));
        assertTrue((Boolean) prOf(athId, "LWFran0001", fast).get("showCelebration"));
        // The scaled 3:00 is faster, but an Rx result ranks above any scaled one, so the 3:30
        // stays the PR and nothing is celebrated.
        String scaled = benchmark(athId, "LWFran0001", false, Map.of("mins", 3, "secs", 0));
        Map<String, Object> pr = prOf(athId, "LWFran0001", scaled);
        assertEquals(fast, pr.get("currentPRId"));
        assertFalse((Boolean) pr.get("showCelebration"));
        // The earlier 4:00 lost its current-PR flag when the 3:30 took over.
        assertFalse(resultsOf("objectId", slow).get(0).getBoolean("isCurrentPR"));
        benchmark(athId, "LWCindy001", true, Map.of("rnds", 12, "reps", 5));
        // Cindy is scored by rounds + reps: 13 + 0 beats 12 + 5, so the newer result is the PR.
        String more = benchmark(athId, "LWCindy001", true, Map.of("rnds", 13, "reps", 0));
        assertEquals(more, prOf(athId, "LWCindy001", more).get("currentPRId"));
    }

    /**
     * Reads the coach's notes from the server; the checked ParseException becomes an
     * AssertionError so the call can sit inside an await lambda.
     */
    static String trainerNotes(String swId) {
        try {
            return ParseQuery.getQuery("TBScheduledWorkout").get(swId).getString("trainerNotes");
        } catch (ParseException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Logs an Rx result on a workout titled "Custom" with the given type and set inputs, then
     * loads the stored row by the returned wrId to read its best values.
     */
    static ParseObject custom(String athId, int resultType, List<Map<String, Object>> inputs) throws ParseException {
        Map<String, Object> params = new HashMap<>();
        params.put("athId", athId);
        params.put("workoutTitle", "Custom");
        params.put("resultType", resultType);
        params.put("isRx", true);
        params.put("resultInputs", inputs);
        Map<String, Object> result = ParseCloud.callFunction("createWorkoutResultBasedOnCustom_v4", params);
        return resultsOf("objectId", result.get("wrId")).get(0);
    }

    /**
     * Logs one set on a library workout and returns only the new result's id, with no fetch.
     */
    static String benchmark(String athId, String lwId, boolean rx, Map<String, Object> input) throws ParseException {
        Map<String, Object> result = ParseCloud.callFunction("createWorkoutResultBasedOnLibraryWorkout_v4",
                Map.of("athId", athId, "lwId", lwId, "isRx", rx, "resultInputs", List.of(input)));
        return (String) result.get("wrId");
    }

    /**
     * Runs the PR calculation for one result; the tests read currentPRId and showCelebration from
     * the map it returns.
     */
    static Map<String, Object> prOf(String athId, String lwId, String wrId) throws ParseException {
        return ParseCloud.callFunction("calculatePRForLibraryWorkout_v4", Map.of("athId", athId, "lwId", lwId, "wrId", wrId));
    }

    @Test
    public void customWorkoutLoggedFromTheLogbookShowsInTheWeekAndOpens() throws Exception {
        // Wes has no results yet, so the stored result read later is the only one for this
        // athlete.
        newAthlete(uniqueEmail("wes", "example.test"), GYM);
        SugarTabNavigationActivity tabs = openTabs();
        // The "me" tab, whose button4 then opens the logbook.
        tabs.findViewById(R.id.nav_me).performClick();
        awaitView(tabs, v -> v.getId() == R.id.button4).performClick();
        ListView week = fragment(tabs, LogbookFragment.class).getView().findViewById(android.R.id.list);
        await("the week", () -> rowPosition(week, "Log a workout") >= 0);
        // This file's clickRow taps the last matching row, which is why the last day shown is the
        // one picked.
        clickRow(week, "Log a workout"); // the last day of the week shown
        WorkoutSelectionActivity selection = next(tabs, WorkoutSelectionActivity.class);
        // awaitView returns the list view itself, so the findViewById on it only gives back that
        // list.
        ListView kinds = awaitView(selection, v -> v.getId() == R.id.listView).findViewById(R.id.listView);
        await("the kinds of workout", () -> rowPosition(kinds, "Create your own") >= 0);
        clickRow(kinds, "Create your own");
        // The root of the title field's view tree, so the result-type control is found on the same
        // form.
        View form = awaitView(selection, v -> v.getId() == R.id.editTextWorkoutTitle).getRootView();
        type(selection, R.id.editTextWorkoutTitle, "Burpee ladder");
        type(selection, R.id.editTextWorkoutDescription, "Burpees for 10 minutes");
        form.findViewById(R.id.textViewResultType).performClick();
        // The result-type dialog shows its choices in a ListView; "Reps" is picked from it.
        clickRow((ListView) find(awaitDialog().getWindow().getDecorView(), v -> v instanceof ListView), "Reps");
        // The log button is clicked only once it is enabled, which it is not before the form is
        // filled in.
        awaitView(selection, v -> v.getId() == R.id.buttonLogOrSchedule && v.isEnabled()).performClick();
        WorkoutResultEditActivity edit = next(selection, WorkoutResultEditActivity.class);
        await("the result editor", () -> edit.findViewById(R.id.viewEditor).getVisibility() == View.VISIBLE);
        type(edit, 2000, "87");
        // Choosing "no" stores isRx false, checked below.
        edit.findViewById(R.id.radio_button_no).performClick();
        save(edit);
        // Both screens hand back in order: the editor to the selection screen, then that screen to
        // the tab host.
        returnResult(selection, edit);
        returnResult(tabs, selection);
        // The logbook list reloads with the new workout under its title.
        await("the result in the logbook", () -> rowPosition(week, "Burpee ladder") >= 0);
        // The oldest result of the current athlete, which is the one just logged.
        ParseObject wr = resultsOf("athlete", SugarWODApp.getInstance().getCurrentAthlete()).get(0);
        assertEquals("Burpee ladder", wr.getString("workoutTitle"));
        assertEquals(87, wr.getInt("bestResult"));
        assertFalse(wr.getBoolean("isRx"));
        // Tapping the logbook row opens the result view with the 87.
        clickRow(week, "Burpee ladder");
        WorkoutResultViewActivity view = next(tabs, WorkoutResultViewActivity.class);
        await("the result", () -> shows(view.findViewById(R.id.textViewResult), "87"));

        // Found again through the search of the athlete's own workouts.
        clickMenu(tabs, R.id.action_search);
        // The search that opens next is switched to the athlete's own workouts and queried with
        // the words in another order and case; "Burpee ladder" must still be found.
        WorkoutSearchActivity search = next(tabs, WorkoutSearchActivity.class);
        ((RadioButton) search.findViewById(R.id.radioButtonMyWorkouts)).setChecked(true);
        ((SearchView) search.getToolbar().getMenu().findItem(R.id.action_search).getActionView()).setQuery("ladder BURPEE", true);
        ListView found = search.findViewById(R.id.listView);
        await("the search result", () -> rowPosition(found, "Burpee ladder") >= 0);
    }

    @Test
    public void coachWritesMarkdownNotesOnTheWorkoutAndAnAthleteReadsThem() throws Exception {
        // Result type 3 with one set; only the coach's notes are exercised here.
        String title = "Heavy day " + System.nanoTime();
        String coach = uniqueEmail("coach", "openbox.test");
        // The coach's email is kept so the coach can log back in after schedule logs out.
        String swId = schedule(title, 3, 1, coach);
        ParseUser.logIn(coach, AppDriver.PASSWORD);
        SugarTabNavigationActivity tabs = openTabs();
        whiteboardRow(tabs, title).findViewById(R.id.coachesNotesButton).performClick();
        CoachesPreparationFragment notes = fragment(tabs, CoachesPreparationFragment.class);
        // The dates line is filled only once the workout has loaded, so editing waits for it.
        await("the workout's dates", () -> shows(notes.getView().findViewById(R.id.textViewCreatedAt), " "));
        clickMenu(tabs, R.id.action_edit);
        type(tabs, R.id.editTextNotes, "Work up to a **heavy single**");
        clickMenu(tabs, R.id.action_save);
        // The notes are stored as typed, Markdown and all, and polled from the server since the
        // save is asynchronous.
        await("the notes saved", () -> "Work up to a **heavy single**".equals(trainerNotes(swId)));
        // The WebView gets the notes rendered to HTML, the bold Markdown becoming a strong
        // element.
        assertTrue(shadowOf((WebView) notes.getView().findViewById(R.id.textViewCoachesNotes))
                .getLastLoadDataWithBaseURL().data.contains("<strong>heavy single</strong>"));

        newAthlete(uniqueEmail("xia", "example.test"), GYM);
        SugarTabNavigationActivity athleteTabs = openTabs();
        whiteboardRow(athleteTabs, title).findViewById(R.id.coachesNotesButton).performClick();
        WebView shown = fragment(athleteTabs, CoachesPreparationFragment.class).getView().findViewById(R.id.textViewCoachesNotes);
        // The WebView may not have been loaded yet, hence the null check before its data is read.
        await("the coach's notes", () -> shadowOf(shown).getLastLoadDataWithBaseURL() != null
                && shadowOf(shown).getLastLoadDataWithBaseURL().data.contains("<strong>heavy single</strong>"));
    }

    @Test
    public void preparationForABenchmarkShowsTheAthletesPRAndItsMovements() throws Exception {
        String title = "Fran day " + System.nanoTime();
        // The coach schedules a library workout; the athlete made next is logged in when the tabs
        // open.
        SugarUser coach = newAthlete(uniqueEmail("coach", "openbox.test"), GYM);
        ParseCloud.callFunction("createScheduledWorkoutLibraryWorkout", Map.of("athId", coach.getParseObject("athlete").getObjectId(),
                "affId", GYM, "lwId", "LWFran0001", "workoutTitle", title, "scheduledDateInteger", Util.dateIntegerToday(),
                "track", "Endurance", "countOfSets", 1));
        String athId = newAthlete(uniqueEmail("yan", "example.test"), GYM).getParseObject("athlete").getObjectId();
        // prOf runs after the result is logged, so the 3:10 is the athlete's PR when the
        // preparation screen loads.
        prOf(athId, "LWFran0001", benchmark(athId, "LWFran0001", true, Map.of("mins", 3, "secs", 10)));

        SugarTabNavigationActivity tabs = openTabs();
        whiteboardRow(tabs, title).findViewById(R.id.prepareButton).performClick();
        ListView prep = (ListView) find(fragment(tabs, WorkoutPreparationFragment.class).getView(), v -> v instanceof ListView);
        // The preparation list shows the PR time and the workout's movements as rows.
        await("the PR and the movements", () -> rowPosition(prep, "3:10") >= 0 && rowPosition(prep, "Thruster") >= 0);
        assertTrue(rowPosition(prep, "Pull-up") >= 0);
    }

    // ---- helpers ----

    /** A workout for today on the gym's endurance track, scheduled by a new coach; returns its id. */
    static String schedule(String title, int resultType, int sets) throws ParseException {
        // A new coach per call, with its own unique email.
        return schedule(title, resultType, sets, uniqueEmail("coach", "openbox.test"));
    }

    /**
     * The coach is made with newAthlete, which logs it in so the cloud call runs as that coach.
     */
    static String schedule(String title, int resultType, int sets, String coachEmail) throws ParseException {
        SugarUser coach = newAthlete(coachEmail, GYM);
        Map<String, Object> params = new HashMap<>();
        params.put("athId", coach.getParseObject("athlete").getObjectId());
        params.put("affId", GYM);
        params.put("workoutTitle", title);
        params.put("workoutDescription", "As many as you can");
        // Today's date integer, so the workout appears on today's whiteboard.
        params.put("scheduledDateInteger", Util.dateIntegerToday());
        params.put("track", "Endurance"); // the whiteboard opens on the first track by name
        // countOfSets and resultType set the number of set inputs and the scoring the editor and
        // cloud use for this workout.
        params.put("countOfSets", sets);
        params.put("resultType", resultType);
        Map<String, Object> result = ParseCloud.callFunction("createScheduledWorkoutCustom", params);
        // Logs out so the caller's next newAthlete or logIn decides whose screens open.
        ParseUser.logOut();
        return (String) result.get("swId");
    }

    /**
     * Oldest first, so get(0) is the earliest matching result.
     */
    static List<ParseObject> resultsOf(String key, Object value) throws ParseException {
        return ParseQuery.getQuery("TBWorkoutResult").whereEqualTo(key, value).orderByAscending("createdAt").find();
    }

    /** The screen comes back to the front (paused while another was on top), as on a device. */
    static void backTo(Activity activity) {
        // Calls the framework's performPause and performResume by reflection; the resume takes a
        // boolean and a reason string, passed here as false and "back".
        ReflectionHelpers.callInstanceMethod(Activity.class, activity, "performPause");
        ReflectionHelpers.callInstanceMethod(Activity.class, activity, "performResume",
                ClassParameter.from(boolean.class, false), ClassParameter.from(String.class, "back"));
    }

    /** Deletes the shown result through its editor; both screens hand their results back and the host comes to the front. */
    static void deleteResult(Activity host, WorkoutResultViewActivity view) {
        // Waits for the edit action, since the view's toolbar fills only after the result loads.
        clickMenu(view, R.id.action_edit);
        WorkoutResultEditActivity change = next(view, WorkoutResultEditActivity.class);
        clickMenu(change, R.id.action_delete);
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        // Hands back the editor's result before the view's own, the order in which they finish.
        returnResult(view, change);
        returnResult(host, view);
        backTo(host);
    }

    /**
     * Saving is the editor's save toolbar action.
     */
    static void save(SugarActivity edit) {
        clickMenu(edit, R.id.action_save);
    }

    /** Taps a toolbar action once it is shown and enabled. */
    static void clickMenu(SugarActivity activity, int id) {
        // The toolbar menu is filled after loading, so the action is polled until it exists, is
        // visible and is enabled.
        await("the toolbar action", () -> {
            MenuItem item = activity.getToolbar().getMenu().findItem(id);
            return item != null && item.isVisible() && item.isEnabled();
        });
        // performIdentifierAction runs the item's handler directly, with no flags.
        activity.getToolbar().getMenu().performIdentifierAction(id, 0);
    }

    /**
     * Saves and waits for the new-PR celebration: confetti shown, then the dialog. Animations run at duration
     * scale 0 meanwhile (as with animations off on a device): the endless emission otherwise never lets the
     * looper go idle under Robolectric's frame clock.
     */
    static Dialog saveForCelebration(SugarActivity edit) {
        // ValueAnimator's static duration scale is set to 0 by reflection before the save.
        ReflectionHelpers.callStaticMethod(ValueAnimator.class, "setDurationScale", ClassParameter.from(float.class, 0f));
        try {
            save(edit);
            await("the confetti", () -> edit.findViewById(R.id.viewConfettiContainer).getVisibility() == View.VISIBLE);
            return awaitDialog();
        } finally {
            ReflectionHelpers.callStaticMethod(ValueAnimator.class, "setDurationScale", ClassParameter.from(float.class, 1f));
        }
    }

    static Dialog awaitDialog() {
        // The latest dialog must be showing, have non-empty text and a dialog_title view, so a
        // dialog still being built is not returned.
        await("a dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && !dialogText(ShadowDialog.getLatestDialog()).isEmpty() && ShadowDialog.getLatestDialog().findViewById(R.id.dialog_title) != null);
        return ShadowDialog.getLatestDialog();
    }

    /** The whiteboard row of the workout with this title, scrolled to (other workouts may be on the board). */
    static View whiteboardRow(SugarTabNavigationActivity tabs, String title) {
        // The whiteboard list of the visible WhiteboardFragment.
        ListView list = fragment(tabs, WhiteboardFragment.class).getView().findViewById(android.R.id.list);
        // One-element arrays hold the scroll index and the match, since the await lambda cannot
        // assign locals.
        int[] next = {0};
        View[] found = new View[1];
        await("the workout on the whiteboard", () -> {
            // A row is a ViewGroup with a log-your-result button whose title shows the wanted
            // title.
            found[0] = find(list, v -> v instanceof ViewGroup && v.findViewById(R.id.logYourResultButton) != null
                    && shows(v.findViewById(R.id.title), title));
            // The list only lays out rows near its selection; each failed poll selects the next
            // position, wrapping by modulo: with 5 rows the selections run 0, 1, 2, 3, 4, 0 and so
            // on.
            if (found[0] == null && list.getCount() > 0) {
                list.setSelection(next[0]++ % list.getCount());
            }
            return found[0] != null;
        });
        return found[0];
    }

    /**
     * Walks the whole window from its decor view until a visible view matches.
     */
    static View awaitView(Activity activity, Predicate<View> what) {
        View[] found = new View[1];
        await("a view", () -> (found[0] = find(activity.getWindow().getDecorView(), what)) != null);
        return found[0];
    }

    /**
     * A depth-first search that skips any view not VISIBLE together with its children, tests a
     * view before its children and returns the first match in child order.
     */
    static View find(View view, Predicate<View> what) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (what.test(view)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), what);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The list position (headers counted) of the first row showing the text, or -1. */
    static int rowPosition(ListView list, String text) {
        // A null adapter counts as no rows, giving -1.
        Adapter adapter = list.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            // Each row is built fresh with no convert view; rows of a negative view type, which
            // the adapter marks as not to be recycled, are passed over.
            if (adapter.getItemViewType(i) >= 0 && shows(adapter.getView(i, null, list), text)) {
                return i;
            }
        }
        return -1;
    }

    /** Taps the last row showing the text, through its own click listener or the list's. */
    static void clickRow(ListView list, String text) {
        // The loop keeps overwriting position, so the last matching row wins.
        int position = -1;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (shows(list.getAdapter().getView(i, null, list), text)) {
                position = i;
            }
        }
        View row = list.getAdapter().getView(position, null, list);
        // A row with its own click listener is clicked directly; otherwise the list's item
        // listener gets it with the adapter's id.
        if (row.hasOnClickListeners()) {
            row.performClick();
        } else {
            list.performItemClick(row, position, list.getAdapter().getItemId(position));
        }
    }

    @SuppressWarnings("unchecked")
    static <T extends Fragment> T fragment(SugarTabNavigationActivity tabs, Class<T> type) {
        Fragment[] found = new Fragment[1];
        // The fragment is waited for, since tabs switch and show fragments asynchronously.
        await(type.getSimpleName(), () -> (found[0] = tabs.getSupportFragmentManager().getFragments().stream()
                .filter(f -> type.isInstance(f) && f.isVisible()).findFirst().orElse(null)) != null);
        return (T) found[0];
    }

    /**
     * The stacked y values of the first entry of the first data set: for the scoreboard charts
     * these are the two percentages, such as 50 and 50.
     */
    static float[] bars(BarChart chart) {
        return ((BarDataSet) chart.getData().getDataSets().get(0)).getEntryForIndex(0).getYVals();
    }
}
