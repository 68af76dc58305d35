/*
 * Shows one scheduled workout: onCreate reads the launching intent's extras into fields, asserts
 * the required ones, builds the toolbar, progress bar and (when asked) an info/results tab bar,
 * and adds an edit button for editable workouts. Every way of showing content ends in tabSelected,
 * which builds a fresh info or scoreboard fragment from those fields and swaps it into the content
 * frame. Tab taps reach tabSelected through the listener set in createTabs; the first load reaches
 * it directly or through a programmatic tab select.
 */
package com.calsavan.sugarwod.ui.workout.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import com.calsavan.sugarwod.R;
import com.calsavan.sugarwod.SugarWODApp;
import com.calsavan.sugarwod.model.Track;
import com.calsavan.sugarwod.model.WorkoutResult;
import com.calsavan.sugarwod.ui.SugarActivity;
import com.calsavan.sugarwod.ui.SugarFragment;
import com.calsavan.sugarwod.ui.scoreboard.ScoreboardFragment;
import com.calsavan.sugarwod.ui.shared.dialog.SugarDialogBuilder;
import com.calsavan.sugarwod.ui.workout.edit.ScheduledWorkoutEditActivity;
import com.google.android.material.tabs.TabLayout;

import java.util.Locale;

import junit.framework.Assert;

public class ScheduledWorkoutActivity extends SugarActivity {

    //region Fields

    public static final int TAB_POSITION_INFO = 0;
    public static final int TAB_POSITION_RESULTS = 1;

    /**
     * Filled once in onCreate from the intent and forwarded as fragment arguments on every tab
     * switch.
     */
    private String swId;
    private String swTitle;
    private String swDescription;
    private String swTrack;
    private Integer swScheduledDateInteger;
    private WorkoutResult.WorkoutResultType swResultType;

    /**
     * Decides what the edit button does: RELATIVE shows a lock dialog, anything else opens the
     * editor.
     */
    private Track.TrackTimelineType swTrackTimelineType;

    private boolean swIsEditable = false;

    /**
     * When false no tabs or tab listener are created, so the tab bar never triggers a fragment
     * load.
     */
    private boolean mShowTabs;

    //endregion


    //region Activity Lifecycle

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        /** get the extras from the intent */
        this.swId = getIntent().getExtras().getString("swId");
        this.swTitle = getIntent().getExtras().getString("workoutTitle");
        this.swDescription = getIntent().getExtras().getString("description");
        this.swTrack = getIntent().getExtras().getString("track");
        // A missing extra defaults to ABSOLUTE, which lets the edit button open the editor.
        this.swTrackTimelineType = Track.TrackTimelineType.fromInteger(getIntent().getExtras().getInt("trackTimelineType", Track.TrackTimelineType.ABSOLUTE.toInteger()));
        // getInt yields 0 when "dateInt" is absent, so this field is never null.
        this.swScheduledDateInteger = getIntent().getExtras().getInt("dateInt");
        // A missing "wrt" reads as 0 before conversion; the assertion below fails if fromInteger
        // gives null.
        this.swResultType = WorkoutResult.WorkoutResultType.fromInteger(getIntent().getExtras().getInt("wrt"));
        this.swIsEditable = getIntent().getExtras().getBoolean("swIsEditable", false);
        this.mShowTabs = getIntent().getBooleanExtra("showtabs", false);
        // Defaults to the info tab when no "tab" extra is given.
        int selectedTab = getIntent().getExtras().getInt("tab", TAB_POSITION_INFO);

        // junit's assertNotNull throws AssertionFailedError, ending onCreate if a required extra
        // is missing.
        Assert.assertNotNull(this.swId);
        Assert.assertNotNull(this.swTitle);
        Assert.assertNotNull(this.swResultType);

        this.createToolbar();
        this.createProgressBar();
        if (this.mShowTabs) {
            this.createTabs();
            this.getTabLayout().setVisibility(View.VISIBLE);
        } else {
            this.getTabLayout().setVisibility(View.GONE);
        }

        /** edit button if needed */
        if (this.swIsEditable) {
            this.getToolbar().setTextButtonEnd(R.string.edit, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Relative-timeline workouts only get an informational dialog with an OK
                    // button and no navigation.
                    if (swTrackTimelineType == Track.TrackTimelineType.RELATIVE)
                    {
                        SugarDialogBuilder builder = new SugarDialogBuilder(ScheduledWorkoutActivity.this);
                        builder.setTitle(getBaseContext().getString(R.string.workout_edit_lock_message))
                                .setPositiveButton(R.string.ok, null)
                                .show();
                    }
                    else {
                        // The editor receives only the workout id and is started for a result
                        // under the shared workout-result request code.
                        final Intent intent = new Intent(ScheduledWorkoutActivity.this, ScheduledWorkoutEditActivity.class);
                        intent.putExtra("swId", swId);
                        startActivityForResult(intent, SugarWODApp.REQUEST_CODE_WORKOUT_RESULT);
                    }
                }
            });
        }
        /** set the action bar title based on the extras */
        this.setTitle(this.swTitle);

        // The tab listener is attached after the tabs are added, so nothing has loaded a fragment
        // yet. Selecting the results tab loads it through the listener; otherwise the first
        // fragment is loaded explicitly here.
        if (this.mShowTabs && selectedTab == TAB_POSITION_RESULTS) {
            this.getTabLayout().getTabAt(TAB_POSITION_RESULTS).select();
        } else {
            // Example: showtabs false with tab 1 skips the branch above and calls tabSelected(1)
            // directly, so the scoreboard loads without a visible tab bar.
            tabSelected(selectedTab);
        }
    }

    //endregion

    //region mutation

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Up/home closes this screen and reports the item handled; every other item goes to the
        // superclass.
        switch (item.getItemId()) {
            case android.R.id.home:
                this.finish();
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    //endregion

    //region private

    private void createTabs() {
        // Labels are upper-cased in the default locale; the tag holds the position, which the
        // listener unboxes back to an int.
        mTabLayout.addTab(mTabLayout.newTab().setText(getString(R.string.info).toUpperCase(Locale.getDefault())).setTag(TAB_POSITION_INFO));
        mTabLayout.addTab(mTabLayout.newTab().setText(getString(R.string.results).toUpperCase(Locale.getDefault())).setTag(TAB_POSITION_RESULTS));

        // Only selection loads content; unselect and reselect do nothing, so tapping the current
        // tab does not rebuild its fragment.
        mTabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                tabSelected((int) tab.getTag());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    /**
     * Builds a new fragment on every call and replaces whatever occupies content_frame.
     */
    private void tabSelected(int tabIndex) {
        SugarFragment fragmentToDisplay = null;
        // Keys match what ScheduledWorkoutInfoFragment reads in onCreate.
        Bundle extras = new Bundle();
        switch (tabIndex) {
            case TAB_POSITION_INFO:
                fragmentToDisplay = new ScheduledWorkoutInfoFragment();
                extras.putString("swId", this.swId);
                extras.putString("workoutTitle", this.swTitle);
                extras.putString("description", this.swDescription);
                extras.putString("track", this.swTrack);
                // The result type travels as its integer code; the info fragment resolves it
                // through the app.
                extras.putInt("wrt", swResultType.toInteger());
                extras.putInt("dateInt", this.swScheduledDateInteger);
                fragmentToDisplay.setArguments(extras);
                break;
            case TAB_POSITION_RESULTS:
                // The scoreboard gets only the id, title and result-type code.
                fragmentToDisplay = new ScoreboardFragment();
                extras.putString("swId", this.swId);
                extras.putString("workoutTitle", this.swTitle);
                extras.putInt("wrt", swResultType.toInteger());
                fragmentToDisplay.setArguments(extras);
                break;
            default:
                break;
        }
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.content_frame, fragmentToDisplay)
                .commit();
    }

//endregion

}
