/*
 * Shows one scheduled workout's track, title and description in a list header, along with the
 * current athlete's own result for it. onCreate restores fields from saved state or arguments,
 * onCreateView inflates the layout and header and keeps references to the result views, and
 * onStart plus swipe-to-refresh both run fetchRelatedObjects. That fetch queries Parse for at most
 * one WorkoutResult of this athlete and workout; its callback stops the spinner and shows a log
 * button, the recorded result, or neither, depending on whether the result type is scored and a
 * result exists. Tapping either view opens the editor or the result viewer.
 */
package com.calsavan.sugarwod.ui.workout.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.calsavan.sugarwod.R;
import com.calsavan.sugarwod.SugarWODApp;
import com.calsavan.sugarwod.model.ResultType;
import com.calsavan.sugarwod.model.ScheduledWorkout;
import com.calsavan.sugarwod.model.WorkoutResult;
import com.calsavan.sugarwod.ui.SugarFragment;
import com.calsavan.sugarwod.ui.scoreboard.WorkoutResultViewActivity;
import com.calsavan.sugarwod.ui.workout.edit.WorkoutResultEditActivity;
import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseQuery;

import java.util.Arrays;

import junit.framework.Assert;

public class ScheduledWorkoutInfoFragment extends SugarFragment implements SwipeRefreshLayout.OnRefreshListener {

	///constants


    public final static String TAG = "ScheduledWorkoutInfoFragment";

	/**
	 * Restored in onCreate and written back under the same keys in onSaveInstanceState, so a
	 * recreated fragment reads an identical bundle.
	 */
	private String mScheduledWorkoutId;
	private String mWorkoutTitle;
	private String mWorkoutDescription;
    private String mWorkoutTrack;
	private Integer mScheduledWorkoutDateInteger;
	/**
	 * Resolved object, not the raw code; getIsScored on it decides whether the result area appears
	 * at all.
	 */
	private ResultType mResultType;

	/**
	 * Its spinner is cleared in the query callback on both success and error.
	 */
	SwipeRefreshLayout mRefreshLayout;
    /**
     * These header views are assigned in onCreateView and updated later by the asynchronous query
     * callback.
     */
    public TextView mResultTextView;
    public TextView mResultDescriptionTextView;
    public Button mLogYourResultButton;
    public View mResultView;

    ListView mListView;
	View mNoResultsView;
	/**
	 * Reports zero rows, so the list shows only its header.
	 */
	BaseAdapter mAdapter;

	///endregion


    ///region Override FragmentSugarFragment

    @Override
    public String getTitle() {
		return mWorkoutTitle;
	}

	@Override
	public String getSubtitle() {
		return null;
	}


    /** lifecycle */

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

		// Saved state takes precedence; on first creation the arguments set by the host activity's
		// tabSelected are used instead.
		if (savedInstanceState == null) {
			savedInstanceState = this.getArguments();
		}
		Assert.assertNotNull("Arguments required for ScheduledWorkoutInfoFragment", savedInstanceState);

		mScheduledWorkoutId = savedInstanceState.getString("swId");
		mWorkoutTitle = savedInstanceState.getString("workoutTitle");
		mWorkoutDescription = savedInstanceState.getString("description");
		mWorkoutTrack = savedInstanceState.getString("track");
		mScheduledWorkoutDateInteger = savedInstanceState.getInt("dateInt");
		// The integer code is mapped through the app; if getResultType returns null the assertion
		// below fails.
		mResultType = SugarWODApp.getInstance().getResultType(savedInstanceState.getInt("wrt"));

		Assert.assertNotNull(mScheduledWorkoutId);
		Assert.assertNotNull(mWorkoutTitle);
		Assert.assertNotNull(mWorkoutDescription);
		Assert.assertNotNull(mWorkoutTrack);
		Assert.assertNotNull(mScheduledWorkoutDateInteger);
		Assert.assertNotNull(mResultType);

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

		outState.putString("swId", mScheduledWorkoutId);
        outState.putString("workoutTitle", mWorkoutTitle);
		outState.putString("description", mWorkoutDescription);
        outState.putString("track", mWorkoutTrack);
		outState.putInt("dateInt", mScheduledWorkoutDateInteger);
		// The code is copied from the arguments rather than mResultType because the field holds
		// the resolved object; this needs the fragment to have arguments.
		outState.putInt("wrt", getArguments().getInt("wrt"));

        super.onSaveInstanceState(outState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		super.onCreateView(inflater, container, savedInstanceState);

		/** create and configure the main view for this fragment */
		View view = inflater.inflate(R.layout.fragment_scheduledworkout_info, container, false);
		// The fragment itself is the refresh listener, so a pull calls onRefresh.
		mRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeToRefresh);
		mRefreshLayout.setOnRefreshListener(this);
		mSugarActivity.styleRefreshLayout(mRefreshLayout);
		mListView = (android.widget.ListView) view.findViewById(android.R.id.list);
		mNoResultsView = view.findViewById(R.id.viewNoResults);

        /** inflate a header and add it to the list */
        View headerView = mSugarActivity.getLayoutInflater().inflate(R.layout.fragment_scheduledworkout_info_header, mListView, false);
        TextView trackTextView = (TextView) headerView.findViewById(R.id.textViewTrack);
		TextView titleTextView = (TextView) headerView.findViewById(R.id.textViewWorkoutTitle);
		TextView descriptionTextView = (TextView) headerView.findViewById(R.id.textViewWorkoutDescription);
        trackTextView.setText(this.mWorkoutTrack);
		titleTextView.setText(mWorkoutTitle);
		descriptionTextView.setText(this.mWorkoutDescription);
        // Kept in fields because the query callback toggles their visibility and text.
        mLogYourResultButton = (Button) headerView.findViewById(R.id.buttonLogYourResult);
        mResultView = (LinearLayout) headerView.findViewById(R.id.viewYourResult);
        mResultTextView = (TextView) headerView.findViewById(R.id.textViewResult);
        mResultDescriptionTextView = (TextView) headerView.findViewById(R.id.textViewResultDescription);
		// Added before setAdapter, which older ListView versions require for headers.
		mListView.addHeaderView(headerView);

		/** create the adapter for this list */
		mAdapter = new BaseAdapter() {

			@Override
			public int getCount() {
				return 0;
			}

			@Override
			public Object getItem(int position) {
				return null;
			}

			@Override
			public long getItemId(int position) {
				return 0;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				return null;
			}
		};
		mListView.setAdapter(mAdapter);

		return view;
	}

	@Override
	public void onStart() {

		super.onStart();
        Assert.assertNotNull(mScheduledWorkoutId);

        // onCreate asserts the title is non-null, so in practice this path goes to
        // fetchRelatedObjects.
        if (mWorkoutTitle == null) {
			this.fetchScheduledWorkout();
		}
        else {
			this.fetchRelatedObjects();
		}
	}

    ///endregion


    /** networking */

    private void fetchScheduledWorkout() {
    }

    /** fetches the objects related to this scheduled workout */
    private void fetchRelatedObjects() {
        fetchWorkoutResult();
    }

    /** results */

    private void fetchWorkoutResult() {
        ParseQuery<WorkoutResult> query = ParseQuery.getQuery(WorkoutResult.class);
        // The workout is matched by a pointer built from its id alone via createWithoutData,
        // without loading the workout.
        query.whereEqualTo("athlete", SugarWODApp.getInstance().getCurrentAthlete());
        query.whereEqualTo("scheduledWorkout", ScheduledWorkout.createWithoutData(ScheduledWorkout.class, mScheduledWorkoutId));
        // Limits returned fields to those the callback and showYourResultClicked read.
        query.selectKeys(Arrays.asList("athlete", "athleteDisplayName", "scheduledWorkout", "workoutTitle", "bestResultDisplayString", "bestResultLbs", "bestResultKgs", "isRx", "resultType"));
        // NETWORK_ONLY skips the cache, so each refresh asks the server again.
        query.setCachePolicy(ParseQuery.CachePolicy.NETWORK_ONLY);
        query.setLimit(1);
        query.getFirstInBackground(new GetCallback<WorkoutResult>() {
            @Override
            public void done(final WorkoutResult workoutResult, ParseException e) {
                // Stopped before any branch, so an error also ends the refresh animation.
                mRefreshLayout.setRefreshing(false);
                // OBJECT_NOT_FOUND is how getFirst reports no match; it is treated as "no result
                // logged yet", with workoutResult null.
                if ((e == null) || (e.getCode() == ParseException.OBJECT_NOT_FOUND)) {
                    // Unscored result types hide both the log button and the result view.
                    if (mResultType.getIsScored()) {
                        if (workoutResult == null) {
                            // Example: an athlete who has not logged this workout gets
                            // OBJECT_NOT_FOUND, reaches here, and sees the log button.
                            mLogYourResultButton.setVisibility(View.VISIBLE);
                            mResultView.setVisibility(View.GONE);
                            mLogYourResultButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    ScheduledWorkoutInfoFragment.this.logYourResultClicked();
                                }
                            });
                        } else {
                            mLogYourResultButton.setVisibility(View.GONE);
                            mResultView.setVisibility(View.VISIBLE);
                            // Displayed in the athlete's chosen measurement system; the label line
                            // comes from the app's compound label for this result.
                            mResultTextView.setText(workoutResult.getBestResultDisplayString(SugarWODApp.getInstance().getMeasurementSystem()));
                            mResultDescriptionTextView.setText(SugarWODApp.getInstance().bestResultCompoundLabel(workoutResult));
                            mResultView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    showYourResultClicked(workoutResult);
                                }
                            });
                        }
                    } else {
                        mLogYourResultButton.setVisibility(View.GONE);
                        mResultView.setVisibility(View.GONE);
                    }
                }
                else {
                    // Any other failure goes to handleParseError and leaves the result views as
                    // they were.
                    handleParseError(e);
                }
            }
        });
    }

    private void logYourResultClicked() {
        // The editor gets the workout id and title and is started for a result under the shared
        // request code.
        final Intent intent = new Intent(getActivity(), WorkoutResultEditActivity.class);
        intent.putExtra("swId", mScheduledWorkoutId);
        intent.putExtra("workoutTitle", mWorkoutTitle);
        startActivityForResult(intent, SugarWODApp.REQUEST_CODE_WORKOUT_RESULT);
    }

    private void showYourResultClicked(WorkoutResult workoutResult) {
        Intent intent = new Intent(getActivity(), WorkoutResultViewActivity.class);
        // Every value passed here comes from a key listed in selectKeys of the query.
        intent.putExtra("athId", workoutResult.getAthlete().getObjectId());
        intent.putExtra("athName", workoutResult.getAthleteDisplayName());
        intent.putExtra("wrId", workoutResult.getObjectId());
        intent.putExtra("workoutTitle", workoutResult.getWorkoutTitle());
        startActivityForResult(intent, SugarWODApp.REQUEST_CODE_WORKOUT_RESULT);
    }


	///region SwipeRefreshLayout.OnRefreshListener

	@Override
	public void onRefresh() {
		// A swipe repeats the same fetch as onStart; the callback turns the spinner off.
		this.fetchRelatedObjects();
	}

	///endregion

}
