/*
 * Shows one workout result in a list, with its details, fist bumps and comments; the details sit
 * in a header view above the comment rows. onCreate reads the result id and athlete info from
 * saved state or intent extras and binds the header views. Each onResume starts three separate
 * Parse fetches (result, fist bumps, comments), and each callback redraws only its own section.
 * The result fetch then starts a barbell-lift PR lookup and a cloud call that formats per-set
 * scores. Fist bumps, posted comments, removed comments and edits set hasBeenDirtied, so leaving
 * the screen returns RESULT_OK with "didEdit"; a deletion finishes at once with "didDelete".
 */
package com.calsavan.sugarwod.ui.scoreboard;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.StrikethroughSpan;
import android.text.style.TextAppearanceSpan;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.calsavan.sugarwod.R;
import com.calsavan.sugarwod.SugarWODApp;
import com.calsavan.sugarwod.Util;
import com.calsavan.sugarwod.analytics.AnalyticsEvent;
import com.calsavan.sugarwod.analytics.SugarWODAnalytics;
import com.calsavan.sugarwod.dataaccess.DataProvider;
import com.calsavan.sugarwod.dataaccess.comments.CommentFetchQuery;
import com.calsavan.sugarwod.dataaccess.comments.CommentFetchTarget;
import com.calsavan.sugarwod.dataaccess.comments.CommentSource;
import com.calsavan.sugarwod.model.Athlete;
import com.calsavan.sugarwod.model.BarbellLiftPRs;
import com.calsavan.sugarwod.model.Comment;
import com.calsavan.sugarwod.model.Fistbump;
import com.calsavan.sugarwod.model.SugarComment;
import com.calsavan.sugarwod.model.WorkoutResult;
import com.calsavan.sugarwod.ui.SugarActivity;
import com.calsavan.sugarwod.ui.comment.CommentListItem;
import com.calsavan.sugarwod.ui.comment.PostCommentView;
import com.calsavan.sugarwod.ui.feed.FeedActivity;
import com.calsavan.sugarwod.ui.feed.FeedFragment;
import com.calsavan.sugarwod.ui.shared.ProfileView;
import com.calsavan.sugarwod.ui.shared.dialog.SugarDialogBuilder;
import com.calsavan.sugarwod.ui.shared.fistbump.FistbumpFloatingActionButton;
import com.calsavan.sugarwod.ui.util.SugarColorManager;
import com.calsavan.sugarwod.ui.workout.edit.WorkoutResultEditActivity;
import com.mikepenz.fontawesome_typeface_library.FontAwesome;
import com.parse.FindCallback;
import com.parse.FunctionCallback;
import com.parse.GetCallback;
import com.parse.ParseCloud;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import junit.framework.Assert;

import kotlin.Unit;

import org.json.JSONArray;
import org.json.JSONException;

public class WorkoutResultViewActivity extends SugarActivity {

	public static final String tag = "WorkoutResultViewActivity";

    /**
     * Extra key, read with a default of true when absent, that decides whether the workout
     * description block is shown; it is also written back in onSaveInstanceState so it survives
     * recreation.
     */
    public final static String EXTRA_SHOW_WORKOUT_DESCRIPTION = "EXTRA_SHOW_WORKOUT_DESCRIPTION";

	private String mWorkoutResultAthleteId;
	private String mWorkoutResultAthleteName;
	private String mWorkoutResultId;
	/**
	 * Set by an edit, a fist bump, a posted comment or a removed comment; onBackPressed uses it to
	 * decide whether the caller is told "didEdit".
	 */
	private boolean hasBeenDirtied = false;
	private WorkoutResult theWorkoutResult;
	private List<Fistbump> theFistbumps;
	private List<Comment> theComments;
	/**
	 * Taken from the fetched result and forced to true after giveFistbump succeeds; it only drives
	 * the fist bump container colors, while the button state is worked out from theFistbumps.
	 */
	private boolean hasAlreadyFistbumped;
	private View mFistbumpContainerView;
	private LinearLayout mResultBackgroundLinearLayout;
	private CommentListAdapter mAdapter;
	private ListView mListView;
	private LinearLayout mHeaderView;
    private boolean showWorkoutDescription = true;

    private ProfileView mProfileView;
	private TextView mResultTextView;	
    private TextView mResultDescriptionTextView;
	private TextView mWorkoutDescriptionTextView;
	private View mWorkoutDescriptionView;
	private View mSetsView;
	private TextView mSetsTextView;
	private TextView mNotesTextView;
	private TextView mFirstName;
	private TextView mLastName;
	private ImageView mPRView;
	private FistbumpFloatingActionButton mFistbumpFab;

	private TextView mFistbumpsCountTextView;
	private TextView mFistbumpersTextView;

	// Set or null
	private List<Map<String,String>> mScoreStrings;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
        // Assigned before super.onCreate so the base class already sees the alternate layout id
        // when its own onCreate runs.
        mAlternameContentViewId = R.layout.activity_workoutresult_view;
		super.onCreate(savedInstanceState);

		// On a fresh launch there is no saved state, so the intent extras are read as the same
		// bundle; both sources use the keys "wrId", "athId" and "athName".
		if (savedInstanceState == null) {
			savedInstanceState = getIntent().getExtras();
		}
		hasBeenDirtied = false;

		mWorkoutResultId = savedInstanceState.getString("wrId");
		mWorkoutResultAthleteId = savedInstanceState.getString("athId");
		mWorkoutResultAthleteName = savedInstanceState.getString("athName");
        showWorkoutDescription = savedInstanceState.getBoolean(EXTRA_SHOW_WORKOUT_DESCRIPTION, true);
		
		// A missing "wrId" stops here, because every later fetch and cloud call is keyed on this
		// id.
		Assert.assertNotNull(mWorkoutResultId);
		
		SugarWODAnalytics.getInstance().trackEvent(AnalyticsEvent.VIEW_WORKOUT_RESULT);
		
		createToolbar();
		// The athlete name is only a first title; updateTitleView replaces it with the workout
		// title once the result arrives.
		setTitle(mWorkoutResultAthleteName);

        mListView = (ListView) findViewById(android.R.id.list);

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The first position isn't a comment. It's the header view.
                if (position == 0) {
                    return;
                }
                // The header takes list position 0, so position n maps to comment n-1; for
                // example, tapping position 3 reads theComments.get(2).
                Comment clickedComment = theComments.get(position-1);

                WorkoutResultViewActivity.this.commentClicked(clickedComment);

            }
        });

		// Inflated against the list for layout params but not attached, because addHeaderView
		// below adds it as the list's first row.
		mHeaderView = (LinearLayout) getLayoutInflater().inflate(R.layout.activity_workoutresultview_header, mListView, false);
		mFistbumpContainerView = mHeaderView.findViewById(R.id.fistbumpContainerView);
		mResultBackgroundLinearLayout = (LinearLayout) mHeaderView.findViewById(R.id.linearLayoutResultBackground);
		mProfileView = (ProfileView) mHeaderView.findViewById(R.id.athleteProfileView);
		mResultTextView = (TextView) mHeaderView.findViewById(R.id.textViewResult);
	    mResultDescriptionTextView = (TextView) mHeaderView.findViewById(R.id.textViewResultDescription);
        mWorkoutDescriptionView = mHeaderView.findViewById(R.id.viewWorkoutDescription);
		mWorkoutDescriptionTextView = (TextView) mHeaderView.findViewById(R.id.textViewWorkoutDescription);
		mWorkoutDescriptionView.setVisibility(showWorkoutDescription ? View.VISIBLE : View.GONE);
		mSetsView = mHeaderView.findViewById(R.id.viewSets);
		mSetsTextView = (TextView) mHeaderView.findViewById(R.id.textViewSetsCol1);
	    mNotesTextView = (TextView) mHeaderView.findViewById(R.id.textViewNotes);
		mFirstName = (TextView) mHeaderView.findViewById(R.id.textViewFirstName);
		mLastName = (TextView) mHeaderView.findViewById(R.id.textViewLastName);
		mPRView = (ImageView) mHeaderView.findViewById(R.id.imageViewPR);
		mFistbumpFab = (FistbumpFloatingActionButton) mHeaderView.findViewById(R.id.fistbump_fab);
		mFistbumpsCountTextView = (TextView) mHeaderView.findViewById(R.id.textViewFistbumpsCount);
		mFistbumpersTextView = (TextView) mHeaderView.findViewById(R.id.textViewFistbumpers);

		// Placeholder text is cleared so nothing stale shows before the fetch callbacks fill these
		// views.
		mResultTextView.setText(null);
		mResultDescriptionTextView.setText(null);
		mSetsTextView.setText(null);
		mFistbumpsCountTextView.setText(null);
		mFistbumpersTextView.setText(null);
		isFistbumpersCollapsed = true;

		// The result block stays hidden until updateWorkoutResultView has filled it and shows it
		// again.
		mResultBackgroundLinearLayout.setVisibility(View.GONE);
		// The header is added here, before updateCommentsView calls setAdapter, because older
		// platform ListViews only accept headers added before an adapter is set.
		mListView.addHeaderView(mHeaderView);

        // Set Listeners
		mProfileView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				athleteClicked();
			}
		});
		mFistbumpersTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Tapping the names switches between a short list of at most 6 names and a full
				// list of at most 999.
				isFistbumpersCollapsed = !isFistbumpersCollapsed;
				updateFistbumpsView();
			}
		});
		mFistbumpFab.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				addFistbumpClicked();
			}
		});
		PostCommentView commentListener = findViewById(R.id.post_comment_view);
		// The comment view hands over each comment to post; addComment ignores a null one.
		commentListener.setPostCommentListener(gymComment -> addComment(gymComment));

	}

	@Override
	public void onResume() {
        super.onResume();
        // All three fetches run on every resume, including a return from the edit screen, so the
        // screen is reloaded from the network each time; each fetch shows progress and hides it in
        // its callback.
        fetchWorkoutResult();
		fetchFistbumps();
		fetchComments();
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		// These keys mirror the ones onCreate reads, so a recreated activity restores the same
		// result and athlete.
		savedInstanceState.putString("athId", mWorkoutResultAthleteId);
		savedInstanceState.putString("wrId", mWorkoutResultId);
		savedInstanceState.putString("athName", mWorkoutResultAthleteName);
        savedInstanceState.putBoolean(EXTRA_SHOW_WORKOUT_DESCRIPTION, showWorkoutDescription);
		super.onSaveInstanceState(savedInstanceState);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.workout_result_view, menu);
		setMenuItemIcon(menu, R.id.action_edit, FontAwesome.Icon.faw_edit);

		MenuItem menuItem = menu.findItem(R.id.action_edit);
		// The edit item starts hidden and disabled; onPrepareOptionsMenu shows it only when the
		// conditions are met.
		menuItem.setEnabled(false);
		menuItem.setVisible(false);
        return true;
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Edit is offered only after the result has loaded and only to its owner;
		// fetchWorkoutResult calls supportInvalidateOptionsMenu so this check runs again once the
		// result exists.
		boolean isMyWorkoutResult = SugarWODApp.getInstance().isCurrentAthleteId(mWorkoutResultAthleteId);
		MenuItem menuItem = menu.findItem(R.id.action_edit);
		menuItem.setEnabled(theWorkoutResult != null && isMyWorkoutResult);
		menuItem.setVisible(theWorkoutResult != null && isMyWorkoutResult);
		return super.onPrepareOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    int id = item.getItemId();
	    switch (id) {
	    	case android.R.id.home:
	    		onBackPressed();
	    		return true;
	    	case R.id.action_edit:
	    		editWorkoutResultClicked();
	    		return true;
	    }
	    return super.onOptionsItemSelected(item);
	}
	
	@Override
	public void onBackPressed() {
		// With no changes the default back behavior runs; otherwise the caller gets RESULT_OK with
		// "didEdit" so it can refresh its own copy.
		if (!hasBeenDirtied) {
			super.onBackPressed();
		} else {
			Intent result = new Intent();
			result.putExtra("didEdit", true);
			setResult(Activity.RESULT_OK,result);
			finish();
		}
	}
	
	@Override
	protected void activityRequestWorkoutResultDidEdit() {
		super.activityRequestWorkoutResultDidEdit();
		hasBeenDirtied = true;
		fetchWorkoutResult();
	}

	@Override
	protected void activityRequestWorkoutResultDidDelete() {
		super.activityRequestWorkoutResultDidDelete();
		// The result no longer exists, so the screen closes at once and hands "didDelete" to the
		// caller.
		Intent result = new Intent();
		result.putExtra("didDelete", true);
		setResult(Activity.RESULT_OK,result);
		finish();
	}

	private void fetchWorkoutResult() {
		showIndeterminateProgress();
        
    	ParseQuery<WorkoutResult> query = new ParseQuery<WorkoutResult>(WorkoutResult.class);
    	// selectKeys limits which fields the server returns, so any new field read from
    	// theWorkoutResult must be added to this list. The include calls below pull in the
    	// athlete's first and last names.
    	query.selectKeys(Arrays.asList("athlete","athleteDisplayName","athleteProfileImageFile",
    			"datePerformedInteger","workoutTitle","workoutDescription","resultInputs","resultValues",
    			"isRx","isCurrentPR","resultType","notes",
    			"bestResultDisplayString","bestResultLbs","bestResultKgs","setCount",
    			"fistbumpsCount","fistbumpers",
    			"gender",
    			"barbellLift",
    			"libraryWorkout"));
    	query.include("athlete.firstName");
    	query.include("athlete.lastName");
    	// NETWORK_ONLY skips the local cache, so a result changed on the edit screen is read
    	// fresh.
    	query.setCachePolicy(ParseQuery.CachePolicy.NETWORK_ONLY);
    	query.getInBackground(mWorkoutResultId, new GetCallback<WorkoutResult>() {
			@Override
			public void done(WorkoutResult result, com.parse.ParseException e) {
	          hideIndeterminateProgress();	          
	          if (e != null) {
	        	  // A missing object means the result is gone; the user is told, and pressing OK
	        	  // closes the screen. Any other error goes to handleParseError.
	        	  if (e.getCode() == com.parse.ParseException.OBJECT_NOT_FOUND) {
	        		  // The workout might have been deleted. Notify the user and quit.
	        		  notifyDialog(R.string.workout_not_found,R.string.empty,R.string.button_ok, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							finish();
						}
					});
	        	  } else {
	        		  handleParseError(e);
	        	  }
		      } else {
	          	theWorkoutResult = result;
				// The athlete id and name from the server replace the values passed in the extras;
				// the edit check and athleteClicked use these values.
				mWorkoutResultAthleteId = theWorkoutResult.getAthlete().getObjectId();
				mWorkoutResultAthleteName = theWorkoutResult.getAthleteDisplayName();
				hasAlreadyFistbumped = theWorkoutResult.hasAthleteFistbumped(SugarWODApp.getInstance().getCurrentAthlete());
				updateTitleView();
				updateWorkoutResultView();
				// Both follow-up fetches read theWorkoutResult, so they must run after it is
				// assigned above.
				fetchBarbellLiftPRsIfNecessary();
				fetchWorkoutResultScoreStringsIfNecessary();
		      }
			  // Runs after success and after failure, so the edit menu item is re-evaluated
			  // against the current theWorkoutResult.
			  supportInvalidateOptionsMenu();
			}
		});
	}
	
	private void fetchFistbumps() {	
		showIndeterminateProgress();
		
    	ParseQuery<Fistbump> query = new ParseQuery<Fistbump>(Fistbump.class);
    	// createWithoutData builds a pointer with only the id, which is enough to match fist bumps
    	// without loading the result.
    	query.whereEqualTo("workoutResult", ParseObject.createWithoutData(WorkoutResult.class, mWorkoutResultId));
		// Newest first, so the names listed first in the header are the most recent fist bumpers.
		query.orderByDescending("date");
		query.selectKeys(Arrays.asList("fistbumper","fistbumperDisplayName"));
		query.setCachePolicy(ParseQuery.CachePolicy.NETWORK_ONLY);
		query.findInBackground(new FindCallback<Fistbump>() {
			@Override
			public void done(List<Fistbump> list, com.parse.ParseException e) {
				hideIndeterminateProgress();
				if(e != null) {
					handleParseError(e);
		          } else {
		        	  theFistbumps = list;
		        	  updateFistbumpsView();
		          }
			}
		});
	}

	private void fetchComments() {

		showIndeterminateProgress();
		// Comments are looked up by this workout result's id under the WORKOUT_RESULT source.
		CommentFetchTarget fetchTarget = new CommentFetchTarget(CommentSource.WORKOUT_RESULT, mWorkoutResultId,
				null, null, null);
		CommentFetchQuery fetchQuery = new CommentFetchQuery("", null, fetchTarget);

		DataProvider.getCommentFetcher().fetchComments(fetchQuery, (objects, exception) -> {
			hideIndeterminateProgress();

			if (exception instanceof ParseException) {
				handleParseError((ParseException) exception);
				return Unit.INSTANCE;
			}

			// Each fetch builds a new list, and updateCommentsView wraps it in a new adapter; the
			// item click listener indexes into this same list.
			theComments = new ArrayList<Comment>();

			for (ParseObject object : objects) {
				theComments.add((Comment) object);
			}
			updateCommentsView();
			// Closes the progress dialog that addComment or deleteComment opened, since both
			// refresh through this fetch.
			dismissProgressDialog();

			return Unit.INSTANCE;
		});
	}
		
	private void fetchBarbellLiftPRsIfNecessary() {
		// Only results tied to a barbell lift get this check; other results keep the PR icon set
		// from getIsCurrentPR in updateWorkoutResultView.
		if (theWorkoutResult.getBarbellLift() == null) {
			return;
		}

    	ParseQuery<BarbellLiftPRs> query = new ParseQuery<BarbellLiftPRs>(BarbellLiftPRs.class);
    	query.whereEqualTo("athlete", theWorkoutResult.getAthlete());
    	query.whereEqualTo("barbellLift", theWorkoutResult.getBarbellLift());
    	// Sorted by creation time ascending, so getFirstInBackground returns the oldest PR record
    	// for this athlete and lift.
    	query.orderByAscending("createdAt");
    	query.setCachePolicy(ParseQuery.CachePolicy.NETWORK_ONLY);
    	query.getFirstInBackground(new GetCallback<BarbellLiftPRs>() {
    		@Override
    		public void done(BarbellLiftPRs barbellLiftPRs, ParseException e) {
    			if (e != null) {
    				handleParseError(e);
    			}
    			// When no record comes back, isPR is false and the icon is hidden; a record's own
    			// isPR check replaces the stored isCurrentPR value shown earlier.
    			boolean isPR = barbellLiftPRs != null ? barbellLiftPRs.isPR(theWorkoutResult) : false;
    			updatePRViews(isPR);
    		}
    	});
	}
	
	private void fetchWorkoutResultScoreStringsIfNecessary() {
        // With one set there is no per-set breakdown to show, so the cloud call is skipped and the
        // sets view is hidden.
        if(theWorkoutResult.getNumberOfSets() == 1) {
            // We have a single set, there's no need to perform the fetch - just set mScoreStrings to null
            mScoreStrings = null;
            updateWorkoutResultSetsView();
            return;
        }
        ArrayList<ArrayList> values = new ArrayList<ArrayList>();
        
        try{
            // Each resultValues entry is a JSON array; its first element is sent unchanged and its
            // second as a string. For example, an entry [a, b] becomes the list [a, "b"]. A
            // JSONException ends the loop, and only the pairs built before it are sent.
            for(int i = 0; i < theWorkoutResult.getResultValues().length(); i++){
                ArrayList<Object> a 
                    = new ArrayList<Object>();

                JSONArray array = (JSONArray) theWorkoutResult.getResultValues().get(i) ;

                a.add(array.get(0));
                a.add(array.getString(1));
                values.add(a);
            }
        } catch(JSONException je) {
        }

        
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("wrId", mWorkoutResultId);
        params.put("resultValues", values);
        // The cloud function gets the result type as its integer code, next to the id and the
        // value pairs.
        params.put("resultType", theWorkoutResult.getResultType().toInteger());
        
        ParseCloud.callFunctionInBackground("formatWorkoutResultValues", params, new FunctionCallback<Map<String,Object>>() {
			@Override
			public void done(Map<String, Object> result, com.parse.ParseException e) {				
				if (e != null) {
					handleParseError(e);
				} else {
                    // Each map in "scoreStrings" is read by formattedResultString through its
                    // "result" and "format" keys.
                    mScoreStrings = (List<Map<String,String>>) result.get("scoreStrings");
					updateWorkoutResultSetsView();
				}
			}
		});
        
	}
	
	
	private void updateTitleView() {
		setTitle(theWorkoutResult.getWorkoutTitle());
		// The subtitle is the performed date, stored as an integer and formatted by
		// Util.displayDate.
		setSubtitle(Util.displayDate(theWorkoutResult.getDatePerformedInteger()));
	}

	private void updateWorkoutResultView() {

	    mProfileView.setProfileInfo(theWorkoutResult.getAthleteDisplayName(), theWorkoutResult.getAthleteProfileImageFile());
		Athlete athlete = theWorkoutResult.getAthlete();
		// Without an athlete object, the display name goes in the first-name field and the
		// last-name field is cleared.
		if (athlete != null) {
			mFirstName.setText(athlete.getFirstName());
			mLastName.setText(athlete.getLastName());
		} else {
			mFirstName.setText(theWorkoutResult.getAthleteDisplayName());
			mLastName.setText(null);
		}
	    // Show the result in the app's measurement system
		mResultTextView.setText(theWorkoutResult.getBestResultDisplayString(SugarWODApp.getInstance().getMeasurementSystem()));
        // The label is built from the whole result by the app instance.
        mResultDescriptionTextView.setText(SugarWODApp.getInstance().bestResultCompoundLabel(theWorkoutResult, true));
		// This shows the stored PR flag; fetchBarbellLiftPRsIfNecessary may replace it later for
		// barbell lifts.
		updatePRViews(theWorkoutResult.getIsCurrentPR());
		mWorkoutDescriptionTextView.setText(theWorkoutResult.getWorkoutDescription());
        // Until the cloud call returns, this draws whatever mScoreStrings held before, which may
        // be from an earlier fetch.
        updateWorkoutResultSetsView();
	    if (theWorkoutResult.hasNotes()) {
	    	// With notes, the trimmed text appears in the secondary color; without notes, a
	    	// placeholder string appears in the disabled color.
	    	mNotesTextView.setTextColor(getResources().getColor(R.color.black_secondary));
	 		mNotesTextView.setText(theWorkoutResult.getNotes().trim());
	 	} else {
	 		mNotesTextView.setTextColor(getResources().getColor(R.color.black_disabled));
	 		mNotesTextView.setText(getString(R.string.workoutresultsview_no_notes));	    		
	 	}
		mResultBackgroundLinearLayout.setVisibility(View.VISIBLE);
	}
	
	private void updatePRViews(boolean isPR) {
		if (isPR) {
			mPRView.setVisibility(View.VISIBLE);
		} else {
			mPRView.setVisibility(View.GONE);
		}
	}

	private void updateWorkoutResultSetsView() {
        // don't show the set information if there's one set
		boolean showSets = mScoreStrings != null && mScoreStrings.size() > 1;
		if (showSets) {
			int numSets = mScoreStrings.size();
	        SpannableStringBuilder builder = new SpannableStringBuilder();
	        for(int s = 0; s < numSets; s++) {
	        	// The separator goes before every entry except the first, so there is no leading
	        	// bullet.
	        	if (builder.length() > 0) {
	        		builder.append("  \u2022  ");
	        	}
	            builder.append(this.formattedResultString(mScoreStrings.get(s)));
	        }
	        // The SPANNABLE buffer type keeps the color and strikethrough spans applied per set.
	        mSetsTextView.setText(builder, TextView.BufferType.SPANNABLE);
			mSetsView.setVisibility(View.VISIBLE);
		} else {
			mSetsView.setVisibility(View.GONE);
		}
	}
	
	 private SpannableString formattedResultString(Map<String, String> scoreString) {
        String result = scoreString.get("result");
        // "format" is compared to "success" ignoring case; any other value counts as a failed set,
        // which gets the fail style and a strikethrough.
        boolean success = scoreString.get("format").equalsIgnoreCase("success");

        SpannableString spanString = new SpannableString(result);

        // Set color
        int style = success ? R.style.SetResultSuccess : R.style.SetResultFail;

        // Exclusive-exclusive spans cover the whole set string, so a set is styled as one unit.
        spanString.setSpan(new TextAppearanceSpan(this, style), 0, spanString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // Strike if it's not successful
        if (!success) {
        	spanString.setSpan(new StrikethroughSpan(), 0, spanString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        
        return spanString;
	 }
	
	/**
	 * True shows at most 6 fist bumper names; it is reset in onCreate and flipped by tapping the
	 * names view.
	 */
	private boolean isFistbumpersCollapsed = true;
	private void updateFistbumpsView() {
		// The button state comes from the fetched list, not from hasAlreadyFistbumped.
		boolean hasAthleteFistbumped = Fistbump.hasAthleteFistbumped(theFistbumps,
				SugarWODApp.getInstance().getCurrentAthlete());
		mFistbumpFab.setFistbumped(hasAthleteFistbumped);
		Integer numFistbumps = theFistbumps.size();
		// The singular string is used only when the count is exactly 1; a count of 0 is replaced
		// by the prompt text below.
		String fistbumpString = getString(numFistbumps == 1 ? R.string.fist_bump_singular : R.string.fist_bumps_plural);

		mFistbumpsCountTextView.setText(numFistbumps.toString() + " " + fistbumpString);
		mFistbumpsCountTextView.setClickable(true);
		
		if (numFistbumps > 0) {
			StringBuilder fistbumpersStringBuilder = new StringBuilder("");
			fistbumpersStringBuilder.append(this.fistbumpNameToDisplay(theFistbumps.get(0)));

            // For example, 10 fist bumps while collapsed lists names 0 to 5 and then appends " and
            // 4 more."; when expanded, up to 999 names are listed.
            Integer maxFistbumpsToShow = isFistbumpersCollapsed ? 6 : 999;
			for (int i = 1; i < Math.min(numFistbumps,maxFistbumpsToShow); i++) {
				Fistbump next = theFistbumps.get(i);
				fistbumpersStringBuilder.append(", " + this.fistbumpNameToDisplay(next));
			}
			if (numFistbumps > maxFistbumpsToShow) {
				fistbumpersStringBuilder.append(" and " + (numFistbumps-maxFistbumpsToShow) + " more.");
			}
			mFistbumpersTextView.setVisibility(View.VISIBLE);
			mFistbumpersTextView.setText(fistbumpersStringBuilder.toString());

			// Fist bumps can arrive before the result; in that case the button is shown as not
			// bumped.
			boolean hasAthleteFistbumps = theWorkoutResult == null ? false :
					Fistbump.hasAthleteFistbumped(theFistbumps, SugarWODApp.getInstance().getCurrentAthlete());
			mFistbumpFab.setFistbumped(hasAthleteFistbumps);
		} else {
			mFistbumpersTextView.setVisibility(View.GONE);
			// With no fist bumps, the names line is hidden and the count line becomes a prompt to
			// give one.
			mFistbumpsCountTextView.setText(R.string.give_a_fist_bump);
			mFistbumpsCountTextView.setVisibility(View.VISIBLE);
			mFistbumpsCountTextView.setClickable(true);
		}

		// Colors follow hasAlreadyFistbumped, which changes only when the result is fetched or
		// after a successful bump.
		int fistbumpContainerColor = hasAlreadyFistbumped
									? SugarColorManager.getInstance().getAccentColor()
									: getResources().getColor(R.color.sugar_background_light);
		mFistbumpContainerView.setBackgroundColor(fistbumpContainerColor);

		if (hasAlreadyFistbumped) {
			mFistbumpsCountTextView.setTextColor(getResources().getColor(R.color.white));
			mFistbumpersTextView.setTextColor(getResources().getColor(R.color.white));
		} else {
			mFistbumpsCountTextView.setTextColor(SugarColorManager.getInstance().getAccentColor());
			mFistbumpersTextView.setTextColor(getResources().getColor(R.color.black_secondary));
		}
	}
	
	private String fistbumpNameToDisplay(Fistbump fistbump) {
		// The current athlete's own fist bump is shown with the localized "you" string instead of
		// their display name.
		if (SugarWODApp.getInstance().isCurrentAthlete(fistbump.getFistbumper())) {
			return getString(R.string.you);
		}
		return fistbump.getFistbumperDisplayName();
	}

	private void updateCommentsView() {

		// A new adapter is set after every comment fetch, so the list always reflects the latest
		// theComments.
		mAdapter = new CommentListAdapter(this, theComments);
	    mListView.setAdapter(mAdapter);
	}

	private void editWorkoutResultClicked() {
		// Ownership is checked again here, so only the result's own athlete can open the edit
		// screen.
		if (SugarWODApp.getInstance().isCurrentAthleteId(mWorkoutResultAthleteId)) {
	    	Intent intent = new Intent(this, WorkoutResultEditActivity.class);
		    intent.putExtra("wrId",mWorkoutResultId);
	        intent.putExtra("workoutTitle", theWorkoutResult.getWorkoutTitle());
		    startActivityForResult(intent, SugarWODApp.REQUEST_CODE_WORKOUT_RESULT);
		}
	}
	
	private void athleteClicked() {
		// Both values come from the extras and are replaced after the fetch; if either is missing,
		// the problem is logged through crashlyticsLogException and no feed opens.
		if (mWorkoutResultAthleteId == null || mWorkoutResultAthleteName == null) {
			SugarWODApp.getInstance().crashlyticsLogException(new Exception("mAthleteId or mAthleteName is null"));
			return;
		}
		Intent intent = new Intent(this, FeedActivity.class);
		intent.putExtra("athId", mWorkoutResultAthleteId);
		intent.putExtra("athName",mWorkoutResultAthleteName);
		// Opens the feed as that athlete's activity feed.
		intent.putExtra("feedType", FeedFragment.FeedType.ATHLETE_ACTIVITY.toInteger());
		startActivity(intent);
	}

	private void addFistbumpClicked() {
		if (SugarWODApp.getInstance().isCurrentAthlete(theWorkoutResult.getAthlete())) {
			// Athletes can't fist bump their own results
			return;
		}
		// A fist bump is sent only when the fetched list has none from the current athlete. The
		// screen is marked dirty before the cloud call.
		boolean hasAthleteFistbumped = Fistbump.hasAthleteFistbumped(theFistbumps,
				SugarWODApp.getInstance().getCurrentAthlete());
		if (!hasAthleteFistbumped) {
			this.hasBeenDirtied = true;
			addFistbump();
		}
	}

	private void addFistbump() {
		// Describes the current athlete and affiliate for the cloud function; addComment sends an
		// athlete map with the same keys.
		Map<String,Object> fistbumperMap = new HashMap<String,Object> ();
		fistbumperMap.put("id", SugarWODApp.getInstance().getCurrentAthlete().getObjectId());
		fistbumperMap.put("fullName", SugarWODApp.getInstance().getCurrentAthlete().fullName());
		fistbumperMap.put("profileURL", SugarWODApp.getInstance().getCurrentAthlete().getProfileImageURL());
		fistbumperMap.put("affId", SugarWODApp.getInstance().getCurrentAffiliate().getObjectId());
		
		Map<String,Object> targetType = new HashMap<String,Object>();
		// The target map has the same four keys here, in addComment and in deleteComment.
		targetType.put("type", "TBWorkoutResult");
		targetType.put("id", mWorkoutResultId);
		targetType.put("name",theWorkoutResult.getWorkoutTitle());
		targetType.put("ownerAthleteId", theWorkoutResult.getAthlete().getObjectId());
		
		Map<String,Object> params = new HashMap<String,Object>();
		params.put("fistbumper", fistbumperMap);
		params.put("target", targetType);
        ParseCloud.callFunctionInBackground("giveFistbump", params, new FunctionCallback<Map<String, Object>>() {
            @Override
            public void done(Map<String, Object> result, com.parse.ParseException e) {
                if (e != null) {
                	handleParseError(e);
                } else {
        			// The flag is set before the refetch so updateFistbumpsView switches the
        			// container to accent colors when the new list arrives.
        			hasAlreadyFistbumped = true;
	                fetchFistbumps();
                }
            }
        });
	}

	private void addComment(SugarComment comment) {
		if (comment == null){
			return;
		}

		hideKeyboard();
		showProgressDialog(getString(R.string.posting_comment));

		Map<String, Object> athlete = new HashMap<>();
		athlete.put("id", SugarWODApp.getInstance().getCurrentAthlete().getObjectId());
		athlete.put("fullName", SugarWODApp.getInstance().getCurrentAthlete().fullName());
		athlete.put("profileURL", SugarWODApp.getInstance().getCurrentAthlete().getProfileImageURL());
		athlete.put("affId", SugarWODApp.getInstance().getCurrentAffiliate().getObjectId());

		Map<String, Object> target = new HashMap<>();
		target.put("type", "TBWorkoutResult");
		target.put("id", mWorkoutResultId);
		target.put("name", theWorkoutResult.getWorkoutTitle());
		target.put("ownerAthleteId", theWorkoutResult.getAthlete().getObjectId());

		// The comment builds its own parameters; the target is attached only when that map is not
		// null.
		Map<String, Object> params = comment.toParseParams();
		if (params != null) {
			params.put("target", target);
		}

		// On success the comments are fetched again, and that fetch dismisses the posting dialog.
		ParseCloud.callFunctionInBackground("addComment", params, (object, e) -> {
			if (e != null) {
				handleParseError(e);
			} else {
				hasBeenDirtied = true;
				fetchComments();
			}
		});
	}

	private void deleteCommentClicked(Comment comment) {
        // Deletion needs a confirmation; the negative button only closes the dialog.
        AlertDialog.Builder alert = new SugarDialogBuilder(this);
        alert.setTitle(R.string.delete_this_comment);
        alert.setIcon(android.R.drawable.ic_delete);
        alert.setMessage(R.string.no_undo);
        alert.setPositiveButton(R.string.delete,new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog, int which) {
				deleteComment(comment);
			}});
        alert.setNegativeButton(R.string.no,new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}});
        alert.create().show();
    }
	
	private void deleteComment(Comment comment) {
        showProgressDialog(getString(R.string.deleting_comment));
        
		Map<String,Object> targetType = new HashMap<String,Object>();
		targetType.put("type", "TBWorkoutResult");
		targetType.put("id", mWorkoutResultId);
		targetType.put("name",theWorkoutResult.getWorkoutTitle());
		targetType.put("ownerAthleteId", theWorkoutResult.getAthlete().getObjectId());
		
		Map<String,Object> params = new HashMap<String,Object>();
		// The comment's object id tells removeComment which comment to delete.
		params.put("id", comment.getObjectId());   
		params.put("target", targetType);

        ParseCloud.callFunctionInBackground("removeComment", params, new FunctionCallback<Map<String, Object>>() {
            @Override
            public void done(Map<String, Object> result, com.parse.ParseException e) {
                if (e != null) {
                    handleParseError(e);
                } else {
					hasBeenDirtied = true;
					fetchComments();
                }
            }
        });
	}
	
	/**
	 * Feeds the comment rows under the header from the list passed in, reusing recycled row views.
	 */
	private class CommentListAdapter extends BaseAdapter {

	    @SuppressWarnings("unused")
	    public static final String TAG = "CommentListAdapter";

	    private List<Comment> theComments;
	    private LayoutInflater inflater;
	    private Context context;

	    public CommentListAdapter (Context context, List<Comment> theComments) {

	        this.context = context;
	        inflater = LayoutInflater.from(context);
	        this.theComments = theComments;
	    }

	    @Override
	    public int getCount() {
	        return theComments.size();
	    }

	    @Override
	    public Object getItem(int position) {
	        return theComments.get(position);
	    }

	    @Override
	    public long getItemId(int position) {
	        // Every row reports id 0; the item click listener works from the position instead.
	        return 0;
	    }

	    @Override
	    public boolean isEmpty(){
	        // Reports non-empty even with zero comments, so the list does not switch to an empty
	        // view.
	        return false;
	    }

	    @Override
	    public int getViewTypeCount(){
	        return 1;
	    }

	    @Override
	    public View getView(int position, View convertView, ViewGroup parent) {

	        final Comment comment = ( Comment ) this.getItem(position);
	        // A recycled view is cast back to CommentListItem; this works because getViewTypeCount
	        // reports one row type and every row is inflated from the same layout.
	        CommentListItem item = ( CommentListItem ) convertView;

	        if ( item == null ) {
	            item = ( CommentListItem ) inflater.inflate(R.layout.listitem_comment, null);
	        }

	        item.setGymComment(comment);
	        item.showDivider(false);

	        // The delete listener is set on every bind, so a recycled row deletes the comment it
	        // currently shows.
	        item.deleteButton.setOnClickListener(new View.OnClickListener() {
	            @Override
	            public void onClick(View v) {
	            	deleteCommentClicked(comment);
	            }
	        });

	        return item;
	    }
	}

	/**
	 * Receives taps forwarded by the list's item listener; the body is empty, so tapping a comment
	 * does nothing.
	 */
	private void commentClicked(Comment comment) {
	    // Currently we don't care
    }

}
