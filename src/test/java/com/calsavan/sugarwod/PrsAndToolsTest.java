/*
 * Drives the app under Robolectric through the PRs tab, the percentage calculator and the movement
 * videos, checking both the screens and the Parse data behind them. Each test creates a fresh
 * athlete in GYM, opens the tab activity, and follows the screens with AppDriver and
 * ResultsJobsTest helpers. Those helpers are chained in a fixed order: await a view or row, click
 * it, take the started activity with next, and hand results back with returnResult before backTo.
 * Cloud functions and queries seed and verify server state, such as PR rows and each result's
 * isCurrentPR flag.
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
import static com.calsavan.sugarwod.ResultsJobsTest.GYM;
import static com.calsavan.sugarwod.ResultsJobsTest.saveForCelebration;
import static com.calsavan.sugarwod.ResultsJobsTest.awaitView;
import static com.calsavan.sugarwod.ResultsJobsTest.backTo;
import static com.calsavan.sugarwod.ResultsJobsTest.clickMenu;
import static com.calsavan.sugarwod.ResultsJobsTest.clickRow;
import static com.calsavan.sugarwod.ResultsJobsTest.deleteResult;
import static com.calsavan.sugarwod.ResultsJobsTest.fragment;
import static com.calsavan.sugarwod.ResultsJobsTest.resultsOf;
import static com.calsavan.sugarwod.ResultsJobsTest.rowPosition;
import static com.calsavan.sugarwod.ResultsJobsTest.save;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import com.calsavan.sugarwod.model.SugarUser;
import com.calsavan.sugarwod.ui.SugarTabNavigationActivity;
import com.calsavan.sugarwod.ui.authentication.AuthenticationActivity;
import com.calsavan.sugarwod.ui.more.MoreFragment;
import com.calsavan.sugarwod.ui.pr.AthletePRsFragment;
import com.calsavan.sugarwod.ui.preparation.CalculatorFragment;
import com.calsavan.sugarwod.ui.preparation.MovementFragment;
import com.calsavan.sugarwod.ui.preparation.MovementsFragment;
import com.calsavan.sugarwod.ui.pr.BarbellLiftActivity;
import com.calsavan.sugarwod.ui.pr.LibraryWorkoutFragment;
import com.calsavan.sugarwod.ui.scoreboard.WorkoutResultViewActivity;
import com.calsavan.sugarwod.ui.workout.edit.WorkoutResultEditActivity;
import com.calsavan.sugarwod.ui.workout.select.WorkoutSelectionActivity;
import com.google.android.material.textfield.TextInputLayout;
import com.parse.ParseCloud;
import com.parse.ParseObject;
import com.parse.ParseQuery;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/** PRs (barbell lifts, benchmarks), the calculator and the movements. */
@RunWith(RobolectricTestRunner.class)
public class PrsAndToolsTest {
    /**
     * JUnit applies this rule around every test method, so each test starts from the state
     * CleanApp prepares.
     */
    @Rule
    public final AppDriver.CleanApp app = new AppDriver.CleanApp();

    @Test
    public void metricAthleteLogsABarbellLiftFromThePRsTabSetsAPRAndDeletingItRestoresTheOldOne() throws Exception {
        // The athlete is switched to measurementSystem 1 before the app opens; the editor's hint
        // is later asserted to read kg.
        SugarUser cy = newAthlete(uniqueEmail("cy", "example.test"), GYM);
        ParseObject athlete = cy.getParseObject("athlete").fetch();
        athlete.put("measurementSystem", 1);
        athlete.save();
        String athId = athlete.getObjectId();
        // An earlier 5 x 100 kg, logged and checked for a PR as the editor does.
        Map<String, Object> params = new HashMap<>();
        // These parameters describe one set of 5 reps at 100 kg, logged as Rx, in the shape the
        // cloud function expects.
        params.put("athId", athId);
        params.put("bblId", "BBLBackSqt");
        params.put("barbellLiftSetSpecs", Collections.singletonList(Collections.singletonMap("repsrx", 5)));
        params.put("workoutTitle", "Back Squat 1x5");
        params.put("isRx", true);
        params.put("resultInputs", Collections.singletonList(Map.of("load", 100, "success", true)));
        // The function's reply map carries the new result's id under wrId; it is kept to check
        // that result's isCurrentPR flag later.
        String firstId = (String) ParseCloud.<Map<String, Object>>callFunction("createWorkoutResultBasedOnBarbellLift_v4", params).get("wrId");
        // Running the PR check makes 100 kg the current 5 rep max, which the PR row, the lift
        // screen and the later deletion all depend on.
        ParseCloud.callFunction("calculatePRForBarbellLift_v4", Map.of("athId", athId, "wrId", firstId, "bblId", "BBLBackSqt"));

        SugarTabNavigationActivity tabs = openTabs();
        tabs.findViewById(R.id.nav_me).performClick();
        // On the Me tab, button2 leads to the barbell lifts list, while the benchmark test uses
        // button3.
        awaitView(tabs, v -> v.getId() == R.id.button2).performClick();
        ListView lifts = fragment(tabs, AthletePRsFragment.class).getView().findViewById(android.R.id.list);
        await("the lifts", () -> rowPosition(lifts, "Back Squat") >= 0);
        clickRow(lifts, "Back Squat");
        BarbellLiftActivity lift = next(tabs, BarbellLiftActivity.class);
        ListView liftRows = lift.findViewById(android.R.id.list);
        // The test expects the 5 rep max at position 4 of the lift's list, reading 100 from the
        // seeded result.
        await("the 5 rep max", () -> rowPosition(liftRows, "100") == 4);
        // The count is taken before logging, so the later check for rows + 1 proves that exactly
        // one history row was added.
        int rows = liftRows.getAdapter().getCount(); // the one result or the empty history's row

        lift.getToolbar().getTextButtonEnd().performClick();
        WorkoutSelectionActivity selection = next(lift, WorkoutSelectionActivity.class);
        await("sets and reps", () -> shows(selection.getToolbar(), "Back Squat"));
        selection.findViewById(R.id.buttonLogOrSchedule).performClick(); // 5 x 5
        WorkoutResultEditActivity edit = next(selection, WorkoutResultEditActivity.class);
        await("the result editor", () -> edit.findViewById(R.id.viewEditor).getVisibility() == View.VISIBLE);
        assertEquals("kg", ((TextInputLayout) edit.findViewById(R.id.textInputLayout_1)).getHint().toString());
        // Fields 2000 to 2002 take the loads of the first three sets; the rest of the 5 x 5 stay
        // empty.
        type(edit, 2000, "100");
        type(edit, 2001, "107.5");
        type(edit, 2002, "110");
        edit.findViewById(4002).performClick(); // the third set failed
        edit.findViewById(R.id.radio_button_yes).performClick();
        // The PR is 107.5 kg, not 110 kg, because the set that lifted 110 is marked failed, so
        // only successful sets count toward the best load.
        assertEquals("New PR! Back Squat: 5 reps at 107.5 kgs", dialogText(saveForCelebration(edit)));
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        // Results are returned innermost first, editor to selection and then selection to lift,
        // before the lift screen is resumed.
        returnResult(selection, edit);
        returnResult(lift, selection);
        backTo(lift);
        await("the new 5 rep max and both results", () -> rowPosition(liftRows, "107.5") == 4 && liftRows.getAdapter().getCount() == rows + 1);
        // The athlete's TBBarbellLiftPRs row is kept so that fetch can reread it after the
        // deletion below.
        ParseObject prs = ParseQuery.getQuery("TBBarbellLiftPRs").whereEqualTo("athlete", athlete).getFirst();
        assertEquals(107.5, prs.getDouble("rep5PR"), 0);
        // Index 1 is taken as the newer of the athlete's two results.
        ParseObject newer = resultsOf("athlete", athlete).get(1);
        // 107.5 kg times about 2.2046 lb/kg is about 236.997 lb, within 0.01 of 237.
        assertEquals(237.0, newer.getDouble("bestResultLbs"), 0.01);
        assertTrue(newer.getBoolean("isCurrentPR"));
        // Setting the new PR clears the flag on the earlier 100 kg result.
        assertFalse(resultsOf("objectId", firstId).get(0).getBoolean("isCurrentPR"));

        // The new result shows its sets (the failed one struck) and the PR badge; deleting it brings back 100 kg.
        clickRow(liftRows, "107.5"); // the last match: the history row
        WorkoutResultViewActivity view = next(lift, WorkoutResultViewActivity.class);
        // Each set's load is joined with a bullet; the failed 110 kg set is still listed.
        await("the sets", () -> shows(view.findViewById(R.id.textViewSetsCol1), "100 kgs  \u2022  107.5 kgs  \u2022  110 kgs"));
        await("the PR badge", () -> view.findViewById(R.id.imageViewPR).getVisibility() == View.VISIBLE);
        deleteResult(lift, view);
        await("the old 5 rep max", () -> rowPosition(liftRows, "107.5") < 0 && rowPosition(liftRows, "100") == 4);
        // fetch rereads the same PR row, which now holds 100 kg again after the newer result is
        // removed.
        assertEquals(100, prs.fetch().getDouble("rep5PR"), 0);
        // With the newer result gone, the first result becomes the current PR again.
        assertTrue(resultsOf("objectId", firstId).get(0).getBoolean("isCurrentPR"));
    }

    @Test
    public void benchmarkFromThePRsTabCelebratesTheFirstTimeAndAsksForARating() throws Exception {
        newAthlete(uniqueEmail("dee", "example.test"), GYM);
        // The launch count matters because the rate prompt is expected after saving Fran on the
        // tenth launch.
        for (int i = 0; i < 9; i++) {
            Robolectric.buildActivity(AuthenticationActivity.class).create(); // nine launches; openTabs is the tenth
        }
        SugarTabNavigationActivity tabs = openTabs();
        tabs.findViewById(R.id.nav_me).performClick();
        awaitView(tabs, v -> v.getId() == R.id.button3).performClick();
        ListView benchmarks = fragment(tabs, AthletePRsFragment.class).getView().findViewById(android.R.id.list);
        await("the benchmarks", () -> rowPosition(benchmarks, "Fran") >= 0);
        clickRow(benchmarks, "Fran");
        LibraryWorkoutFragment fran = fragment(tabs, LibraryWorkoutFragment.class);
        await("Fran's movements", () -> shows(fran.getView(), "Thruster"));
        // From a benchmark, the tab bar's toolbar end button opens the result editor directly,
        // with no workout selection step.
        tabs.getToolbar().getTextButtonEnd().performClick();
        WorkoutResultEditActivity edit = next(tabs, WorkoutResultEditActivity.class);
        await("the result editor", () -> edit.findViewById(R.id.viewEditor).getVisibility() == View.VISIBLE);
        // Field 2000 takes 3 and field 3000 takes 5, which the celebration shows as 3:05.
        type(edit, 2000, "3");
        type(edit, 3000, "5");
        edit.findViewById(R.id.radio_button_yes).performClick();
        assertEquals("New PR! Fran: 3:05", dialogText(saveForCelebration(edit)));
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        await("the rate prompt", () -> dialogText(ShadowDialog.getLatestDialog()).startsWith("If you enjoy using this app"));
        // The latest dialog is now the rate prompt, since the PR dialog was already dismissed.
        Dialog rate = ShadowDialog.getLatestDialog();
        ((AlertDialog) rate).getButton(DialogInterface.BUTTON_NEUTRAL).performClick(); // "Later"
        returnResult(tabs, edit);
        backTo(tabs);
        await("the result in Fran's history", () -> shows(fran.getView(), "3:05"));
        // resultsOf matches on the title alone, which other athletes may share, so the stream
        // keeps only the signed-in athlete's result.
        ParseObject wr = resultsOf("workoutTitle", "Fran").stream()
                .filter(r -> r.getParseObject("athlete").getObjectId().equals(SugarWODApp.getInstance().getCurrentAthlete().getObjectId()))
                .findFirst().get();
        // 3:05 is stored as seconds: 3 × 60 + 5 = 185.
        assertEquals(185, wr.getInt("bestResult"));
        assertTrue(wr.getBoolean("isCurrentPR"));
    }

    @Test
    public void calculatorGivesPercentagesOfTheLoadAndMovementsOpenTheirVideos() throws Exception {
        newAthlete(uniqueEmail("gus", "example.test"), GYM); // male: the calculator starts at 225
        SugarTabNavigationActivity tabs = openTabs();
        tabs.findViewById(R.id.nav_more).performClick();
        ListView more = fragment(tabs, MoreFragment.class).getView().findViewById(android.R.id.list);
        // The More tab's list is filled asynchronously, so the row is awaited before it is
        // clicked.
        await("the tools", () -> rowPosition(more, "Percentage calculator") >= 0);
        clickRow(more, "Percentage calculator");
        CalculatorFragment calculator = fragment(tabs, CalculatorFragment.class);
        ListView rows = calculator.getView().findViewById(android.R.id.list);
        TextView load = calculator.getView().findViewById(R.id.editTextLoad);
        assertEquals("225", load.getText().toString());
        assertTrue(shows(rows.getAdapter().getView(2, null, rows), "213")); // 95 % of 225, rounded down
        calculator.getView().findViewById(R.id.buttonPlus5).performClick();
        calculator.getView().findViewById(R.id.buttonMinus1).performClick();
        // The plus-5 and minus-1 buttons step the load: 225 + 5 − 1 = 229.
        assertEquals("229", load.getText().toString());
        // 55 % of 229 is 125.95, shown as 125, so the value is rounded down as for the 95 % row.
        assertTrue(shows(rows.getAdapter().getView(10, null, rows), "125")); // 55 %
        load.setText("heavy"); // not a number: every row shows 0
        assertTrue(shows(rows.getAdapter().getView(0, null, rows), "0"));

        // Going back returns to the More list, whose rows are awaited again before the next click.
        tabs.onBackPressed();
        await("the tools", () -> rowPosition(more, "Movement") >= 0);
        // The row is picked by the string resource's text rather than a literal, so the test
        // follows the app's wording.
        clickRow(more, getString(R.string.movement_instruction));
        ListView movements = fragment(tabs, MovementsFragment.class).getView().findViewById(android.R.id.list);
        await("the movements", () -> rowPosition(movements, "Pull-up") >= 0);
        clickRow(movements, "Pull-up");
        ListView videos = fragment(tabs, MovementFragment.class).getView().findViewById(android.R.id.list);
        await("the videos", () -> rowPosition(videos, "Strict pull-up") >= 0);
        clickRow(videos, "Strict pull-up");
        // Robolectric records started intents instead of launching them, so the video link is read
        // from the tab activity's next started intent.
        Intent opened = shadowOf(tabs).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("http://www.youtube.com/watch?v=vid-pullup-strict", opened.getDataString());
    }

    /**
     * Resolves a string resource through the Robolectric application, giving the same text the
     * screens display.
     */
    static String getString(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }
}
