// App class missing from the first commit, written from its callers: one barbell lift of the current athlete.
package com.calsavan.sugarwod.ui.pr;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.calsavan.sugarwod.R;
import com.calsavan.sugarwod.SugarWODApp;
import com.calsavan.sugarwod.Util;
import com.calsavan.sugarwod.model.BarbellLift;
import com.calsavan.sugarwod.model.BarbellLiftPRs;
import com.calsavan.sugarwod.model.WorkoutResult;
import com.calsavan.sugarwod.ui.SugarActivity;
import com.calsavan.sugarwod.ui.scoreboard.WorkoutResultViewActivity;
import com.calsavan.sugarwod.ui.shared.SugarListViewSectionHeader;
import com.calsavan.sugarwod.ui.workout.select.WorkoutSelectionActivity;
import com.parse.ParseException;
import com.parse.ParseQuery;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import junit.framework.Assert;

/**
 * Shows one barbell lift for the current athlete: the 1, 2, 3 and 5 rep PRs, then every logged
 * result, newest first. The toolbar Log button opens the sets and reps of this lift for today.
 * Extras: "bblId", "affId" (the lift's gym) and "title". What changed here (a result logged,
 * edited or deleted) goes back to the caller as "didCreate", "didEdit" or "didDelete".
 */
public class BarbellLiftActivity extends SugarActivity {

    private static final int[] PR_REPS = {1, 2, 3, 5};

    private String mBarbellLiftId;
    private String mAffiliateId;
    private String mTitle;

    private BarbellLiftPRs mPRs;
    private List<WorkoutResult> mResults = new ArrayList<>();
    private ListAdapter mAdapter;
    private final Intent mResultData = new Intent();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle extras = getIntent().getExtras();
        Assert.assertNotNull("Extras required for BarbellLiftActivity", extras);
        mBarbellLiftId = extras.getString("bblId");
        mAffiliateId = extras.getString("affId");
        mTitle = extras.getString("title");
        Assert.assertNotNull(mBarbellLiftId);

        createToolbar();
        createProgressBar();
        setTitle(mTitle);
        getToolbar().setTextButtonEnd(R.string.button_log, v -> logClicked());

        View view = getLayoutInflater().inflate(R.layout.fragment_list_view, mContentFrame, true);
        ListView listView = view.findViewById(android.R.id.list);
        mAdapter = new ListAdapter();
        listView.setAdapter(mAdapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Both fetches run on every resume, so a result logged or changed elsewhere shows up.
        fetchPRs();
        fetchResults();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void activityRequestWorkoutResultDidCreate() {
        resultChanged("didCreate");
    }

    @Override
    protected void activityRequestWorkoutResultDidEdit() {
        resultChanged("didEdit");
    }

    @Override
    protected void activityRequestWorkoutResultDidDelete() {
        resultChanged("didDelete");
    }

    /**
     * Marks the change for the caller; onResume, which follows, reloads the lists.
     */
    private void resultChanged(String flag) {
        mResultData.putExtra(flag, true);
        setResult(RESULT_OK, mResultData);
    }

    private void fetchPRs() {
        ParseQuery<BarbellLiftPRs> query = ParseQuery.getQuery(BarbellLiftPRs.class);
        query.whereEqualTo("athlete", SugarWODApp.getInstance().getCurrentAthlete());
        query.whereEqualTo("barbellLift", BarbellLift.createWithoutData(BarbellLift.class, mBarbellLiftId));
        query.setCachePolicy(ParseQuery.CachePolicy.NETWORK_ONLY);
        query.getFirstInBackground((prs, e) -> {
            // Code 101 means the athlete has no PR for this lift yet.
            if (e != null && e.getCode() != ParseException.OBJECT_NOT_FOUND) {
                handleParseError(e);
            } else {
                mPRs = prs;
                mAdapter.notifyDataSetChanged();
            }
        });
    }

    private void fetchResults() {
        ParseQuery<WorkoutResult> query = WorkoutResult.queryBarbellLiftResults(
                SugarWODApp.getInstance().getCurrentAthlete().getObjectId(), mBarbellLiftId);
        query.selectKeys(Arrays.asList("datePerformedInteger", "resultType", "bestResultDisplayString",
                "bestResultLbs", "bestResultKgs", "isCurrentPR", "isRx"));
        query.orderByDescending("datePerformedInteger");
        query.setCachePolicy(ParseQuery.CachePolicy.NETWORK_ONLY);
        query.findInBackground((results, e) -> {
            if (e != null) {
                handleParseError(e);
            } else {
                mResults = results;
                mAdapter.notifyDataSetChanged();
            }
        });
    }

    private void logClicked() {
        Intent intent = new Intent(this, WorkoutSelectionActivity.class);
        intent.putExtra("dateInt", Util.dateIntegerToday());
        intent.putExtra("isProgramming", false);
        intent.putExtra("bblId", mBarbellLiftId);
        intent.putExtra("affId", mAffiliateId);
        startActivityForResult(intent, SugarWODApp.REQUEST_CODE_WORKOUT_RESULT);
    }

    private void workoutResultClicked(WorkoutResult workoutResult) {
        Intent intent = new Intent(this, WorkoutResultViewActivity.class);
        intent.putExtra("athId", SugarWODApp.getInstance().getCurrentAthlete().getObjectId());
        intent.putExtra("athName", SugarWODApp.getInstance().getCurrentAthlete().fullName());
        intent.putExtra("wrId", workoutResult.getObjectId());
        startActivityForResult(intent, SugarWODApp.REQUEST_CODE_WORKOUT_RESULT);
    }

    /**
     * Rows: the PR header, one row per rep count, the history header, then one row per result (or
     * a single placeholder row when there are none).
     */
    private class ListAdapter extends BaseAdapter {

        private int historyHeaderPosition() {
            return PR_REPS.length + 1;
        }

        @Override
        public int getCount() {
            return historyHeaderPosition() + 1 + Math.max(1, mResults.size());
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            return isHeader(position) ? 1 : 0;
        }

        private boolean isHeader(int position) {
            return position == 0 || position == historyHeaderPosition();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = getLayoutInflater();
            if (isHeader(position)) {
                SugarListViewSectionHeader header = convertView instanceof SugarListViewSectionHeader ? (SugarListViewSectionHeader) convertView : null;
                if (header == null) {
                    header = (SugarListViewSectionHeader) inflater.inflate(R.layout.listitem_sectionheader, parent, false);
                    header.init();
                }
                header.setTitle(getString(position == 0 ? R.string.workout_preparation_section_barbell : R.string.history));
                return header;
            }

            PRListItem view = convertView instanceof PRListItem ? (PRListItem) convertView : null;
            if (view == null) {
                view = (PRListItem) inflater.inflate(R.layout.listitem_workout_pr, parent, false);
                view.init();
            }

            if (position < historyHeaderPosition()) {
                bindPR(view, PR_REPS[position - 1]);
            } else {
                int row = position - historyHeaderPosition() - 1;
                bindResult(view, row < mResults.size() ? mResults.get(row) : null);
            }
            return view;
        }

        private void bindPR(PRListItem view, int reps) {
            String key = "rep" + reps + "PR";
            boolean hasPR = mPRs != null && mPRs.has(key) && mPRs.getRepPR(reps) > 0;
            view.setOnClickListener(null);
            view.setTitleText(reps + " REP MAX");
            view.setDetailText(hasPR ? WorkoutResult.loadToString(mPRs.getRepPR(reps)) : getString(R.string.workout_preparation_no_pr));
            view.setIsPR(hasPR);
            view.setActive(hasPR);
        }

        private void bindResult(PRListItem view, WorkoutResult workoutResult) {
            if (workoutResult == null) {
                view.setOnClickListener(null);
                view.setTitleText(getString(R.string.workout_preparation_section_history_empty));
                view.setDetailText(null);
                view.setIsPR(false);
                view.setActive(false);
                return;
            }
            view.setOnClickListener(v -> workoutResultClicked(workoutResult));
            view.setTitleText(Util.displayDate(workoutResult.getDatePerformedInteger()));
            view.setDetailText(workoutResult.getBestResultDisplayString(SugarWODApp.getInstance().getMeasurementSystem()) + (workoutResult.getIsRx() ? " Rx" : ""));
            view.setIsPR(mPRs != null && mPRs.isPR(workoutResult));
            view.setActive(true);
        }
    }
}
