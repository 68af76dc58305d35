/*
 * Hosts a single fragment container in which the user picks a workout for one date; each show
 * method replaces the container's fragment, and most push onto the back stack so Up returns one
 * level. State comes from the intent extras on first launch or from the saved bundle after
 * recreation: a required date, a programming flag, and optional barbell-lift, monostructural and
 * affiliate IDs. onStart jumps straight to a lift or endurance detail when those IDs are set,
 * fetching the object from Parse first; otherwise it clears the back stack and shows the main
 * selection. When the superclass reports a created workout result, the activity returns RESULT_OK
 * with didCreate set and finishes.
 */
package com.calsavan.sugarwod.ui.workout.select;

import android.content.Intent;
import android.os.Bundle;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.calsavan.sugarwod.R;
import com.calsavan.sugarwod.SugarWODApp;
import com.calsavan.sugarwod.model.Affiliate;
import com.calsavan.sugarwod.model.BarbellLift;
import com.calsavan.sugarwod.model.LibraryWorkout;
import com.calsavan.sugarwod.model.Monostructural;
import com.calsavan.sugarwod.model.RSSFeed;
import com.calsavan.sugarwod.model.ScheduledWorkout;
import com.calsavan.sugarwod.ui.SugarActivity;
import com.calsavan.sugarwod.ui.workout.edit.ScheduledWorkoutEditActivity;
import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseQuery;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import junit.framework.Assert;

public class WorkoutSelectionActivity extends SugarActivity 
{
	public static final String TAG = "WorkoutSelectionActivity";

	/**
	 * Decides in showCustomWorkout whether to open the scheduling editor or the custom-workout
	 * fragment.
	 */
	private boolean mIsProgramming;
	/**
	 * -1 marks a missing date; onCreate asserts it is never left at -1.
	 */
	private Integer mDateInteger;
	
	private FrameLayout mFragmentContainer;

	/**
	 * When set, onStart skips the main selection and shows this lift's details directly.
	 */
	private String mBblId;
	private String mMonoId;
	private String mAffId;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		mAlternameContentViewId = R.layout.activity_sugar_fragment;
		super.onCreate(savedInstanceState);

		if (savedInstanceState == null)
		{
			// On first creation the intent extras stand in for saved state, so both paths read the
			// same keys.
			savedInstanceState = getIntent().getExtras();
		}

		mDateInteger = savedInstanceState.getInt("dateInt", -1);
		mIsProgramming = savedInstanceState.getBoolean("isProgramming", false);
		mBblId = savedInstanceState.getString("bblId", null);
		mMonoId = savedInstanceState.getString("monoId", null);
		// Bundle.getString returns the default both when the key is absent and when its value is
		// null, so a null saved affId also becomes the HQ ID.
		mAffId = savedInstanceState.getString("affId", Affiliate.getHqId());

		// Throws when no date was supplied, stopping creation before the toolbar is built.
		Assert.assertTrue("Missing date.", mDateInteger != -1);

		createToolbar();

		mFragmentContainer = (FrameLayout) findViewById(R.id.fragment_container);
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		// All five values are saved so a recreated activity rebuilds the same state from
		// savedInstanceState instead of the intent.
		outState.putInt("dateInt", mDateInteger);
		outState.putBoolean("isProgramming", mIsProgramming);
		outState.putString("bblId", mBblId);
		outState.putString("monoId", mMonoId);
		outState.putString("affId", mAffId);

		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onStart()
	{
		super.onStart();

		// Runs on every start, not only the first, so with an ID set the detail is fetched and
		// shown again each time the activity returns to the foreground.
		if (mBblId != null)
		{
			showBarbellLiftSetsAndReps(mBblId, mAffId);
		}
		else if (mMonoId != null)
		{
			showEnduranceSetsAndDistances(mMonoId);
		}
		else
		{
			// A null name with POP_BACK_STACK_INCLUSIVE pops every entry, leaving the main
			// selection as the only level.
			getSupportFragmentManager().popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);

			showWorkoutSelectionFragment();
		}
	}

	@Override
	protected void upClicked()
	{
		// Up pops one fragment level while any remain; only at the root does it fall through to
		// the superclass.
		if (getSupportFragmentManager().getBackStackEntryCount() > 0)
		{
			getSupportFragmentManager().popBackStack();
		}
		else
		{
			super.upClicked();
		}
	}

	/**
	 * Public accessors for the date and programming flag; after onCreate's assertion the date is
	 * never -1.
	 */
	public Integer getDateInteger()
	{
		return mDateInteger;
	}

	public boolean getIsProgramming()
	{
		return mIsProgramming;
	}

	@Override
	protected void activityRequestWorkoutResultDidCreate()
	{
		super.activityRequestWorkoutResultDidCreate();

		// Pass what we got back to the calling activity
		Intent result = new Intent();
		// Tells the caller a workout was created, not edited or deleted, then closes this
		// activity.
		result.putExtra("didCreate", true);
		result.putExtra("didEdit", false);
		result.putExtra("didDelete", false);
		setResult(RESULT_OK, result);
		finish();
	}
	
	private void showWorkoutSelectionFragment()
	{
		// Each show method starts with this guard, so no transaction begins on an activity that is
		// going away, for example when a Parse callback arrives late.
		if (isDestroyed() || isFinishing())
			return;

		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        // Not added to the back stack: this is the root level, so Up here leaves the activity
        // through upClicked.
        ft.replace(R.id.fragment_container, new WorkoutSelectionFragment(), "WorkoutSelectionFragment");
        ft.commit();
	}
	
	public void showBarbellLifts()
	{
		if (isDestroyed() || isFinishing())
			return;

		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        ft.replace(R.id.fragment_container, new WorkoutSelectionBarbellLiftFragment(), "WorkoutSelectionBarbellLiftFragment");
        ft.addToBackStack("WorkoutSelectionBarbellLiftFragment");
        ft.commit();
	}
	
	public void showBarbellLiftSetsAndReps(BarbellLift bbl)
    {
		if (isDestroyed() || isFinishing())
			return;

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        WorkoutSelectionBarbellLiftSetsAndRepsFragment frag = new WorkoutSelectionBarbellLiftSetsAndRepsFragment();

        // Use bundle to pass data
        Bundle args = new Bundle();
        args.putString("bblId", bbl.getObjectId());
		// A lift with no affiliate passes a null affId to the fragment.
		args.putString("affId", bbl.getAffiliate() != null ? bbl.getAffiliate().getObjectId() : null);

		frag.setArguments(args);

        ft.replace(R.id.fragment_container, frag, "WorkoutSelectionBarbellLiftSetsAndRepsFragment");
        // Pushed only when the stack already has entries: reached from the lift list it is one
        // more level, but reached directly from onStart it is the root and Up exits.
        if (getSupportFragmentManager().getBackStackEntryCount() > 0)
        {
            ft.addToBackStack("WorkoutSelectionBarbellLiftSetsAndRepsFragment");
        }
        // commitAllowingStateLoss lets this run from an asynchronous callback after state was
        // saved, at the cost that the transaction may not survive recreation.
        ft.commitAllowingStateLoss();
    }

	public void showLibraryWorkouts(LibraryWorkout.WorkoutLibraryType libraryType)
	{
		if (isDestroyed() || isFinishing())
			return;

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        WorkoutSelectionLibraryFragment frag = new WorkoutSelectionLibraryFragment();
        
        // Use bundle to pass data
        Bundle args = new Bundle();
        // The library type travels through the Bundle in its integer form.
        args.putInt("lwtype", libraryType.toInteger());
        frag.setArguments(args);
        
        ft.replace(R.id.fragment_container, frag, "WorkoutSelectionLibraryFragment");
        ft.addToBackStack("WorkoutSelectionLibraryFragment");
        ft.commit();
	}

	public void showEnduranceSelection()
	{
		if (isDestroyed() || isFinishing())
			return;

		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        ft.replace(R.id.fragment_container, new WorkoutSelectionEnduranceFragment(), "WorkoutSelectionEnduranceFragment");
        ft.addToBackStack("WorkoutSelectionEnduranceFragment");
        ft.commit();
	}

	public void showEnduranceSetsAndDistances(Monostructural mono)
    {
		if (isDestroyed() || isFinishing())
			return;

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        WorkoutSelectionEnduranceSetsAndDistancesFragment frag = new WorkoutSelectionEnduranceSetsAndDistancesFragment();

        // Use bundle to pass data
        Bundle args = new Bundle();
        args.putString("monoId", mono.getObjectId());
        frag.setArguments(args);

        ft.replace(R.id.fragment_container, frag, "WorkoutSelectionBarbellLiftSetsAndDistsFragment");
        if (getSupportFragmentManager().getBackStackEntryCount() > 0)
        {
            ft.addToBackStack("WorkoutSelectionBarbellLiftSetsAndDistsFragment");
        }
        ft.commitAllowingStateLoss();
    }
	
	public void showCustomWorkout()
    {
        showCustomWorkout(null, null);
    }

	/**
	 * Looks up the lift by ID, but only if it is active and belongs to the given affiliate; the
	 * affiliate is matched through a pointer built from the ID alone.
	 */
	private void showBarbellLiftSetsAndReps(String objectId, String affId)
	{
		ParseQuery<BarbellLift> query = new ParseQuery<BarbellLift>(BarbellLift.class);

		query.whereEqualTo("objectId", objectId);
		query.whereEqualTo("affiliate", Affiliate.createWithoutData("TBAffiliate", affId));
		query.whereEqualTo("isActive", true);
		// Only name and affiliate are fetched, along with the object ID the detail method reads.
		query.selectKeys(Arrays.asList(new String[] { "name", "affiliate" }));
		query.setCachePolicy(ParseQuery.CachePolicy.CACHE_ELSE_NETWORK);
		// Cached results up to seven days old (604,800,000 ms) are used before going to the
		// network.
		query.setMaxCacheAge(TimeUnit.DAYS.toMillis(7));

		query.findInBackground((bbls, e) ->
		{
			if (e != null)
				handleParseError(e);
			else
			{
				// The first match is shown; with no match nothing changes, so the container keeps
				// its current fragment.
				if (bbls.size() > 0)
					showBarbellLiftSetsAndReps(bbls.get(0));
			}
		});
	}

	private void showEnduranceSetsAndDistances(String objectId)
	{
		ParseQuery<Monostructural> query = new ParseQuery<Monostructural>(Monostructural.class);
		// Fetches the monostructural object by ID and shows its details; errors go to
		// handleParseError.
		query.getInBackground(objectId, new GetCallback<Monostructural>()
		{
			@Override
			public void done(Monostructural mono, ParseException e)
			{
				if (e != null)
				{
					handleParseError(e);
				}
				else
				{
					showEnduranceSetsAndDistances(mono);
				}
			}
		});
	}
	
	public void showRSSFeeds()
	{
		if (isDestroyed() || isFinishing())
			return;

		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        ft.replace(R.id.fragment_container, new WorkoutSelectionRSSFeedsFragment(), "WorkoutSelectionRSSFeedsFragment");
        ft.addToBackStack("WorkoutSelectionRSSFeedsFragment");
        ft.commit();
	}
	
	public void showRSSItems(RSSFeed feed)
	{
		if (isDestroyed() || isFinishing())
			return;

		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        WorkoutSelectionRSSItemsFragment frag = new WorkoutSelectionRSSItemsFragment();
        
        // Use bundle to pass data
        Bundle args = new Bundle();
        // The feed's title and link reach the items fragment under the keys "title" and "url".
        args.putString("title", feed.getTitle());
        args.putString("url", feed.getLink());
        
        frag.setArguments(args);
        
        ft.replace(R.id.fragment_container, frag, "WorkoutRSSItemsFragment");
        ft.addToBackStack("WorkoutSelectionRSSFeedsFragment");
        ft.commit();
	}
	
	public void showCustomWorkout(String title, String description)
	{
		if (isDestroyed() || isFinishing())
			return;

		// In programming mode a custom workout is edited as a scheduled workout for this date;
		// title and description are added only when non-null, so the editor sees absent keys
		// rather than null values.
		if (mIsProgramming)
		{
			Intent i = new Intent(this, ScheduledWorkoutEditActivity.class);
			i.putExtra("wst", ScheduledWorkout.WorkoutSourceType.CUSTOM.toInteger());
			i.putExtra("dateInt", mDateInteger);
			if (title != null)
				i.putExtra("workoutTitle", title);
			if (description != null)
				i.putExtra("description", description);

			// Uses the workout-result request code, the same one the other screens here use.
			startActivityForResult(i, SugarWODApp.REQUEST_CODE_WORKOUT_RESULT);
		}
		else
		{
			// Outside programming mode the custom workout is entered in a fragment pushed onto the
			// back stack.
			FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
			ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
			WorkoutSelectionCustomFragment frag = new WorkoutSelectionCustomFragment();

			// Use bundle to pass data
			Bundle args = new Bundle();
			if (title != null)
				args.putString("workoutTitle", title);
			if (description != null)
				args.putString("description", description);
			frag.setArguments(args);

			ft.replace(R.id.fragment_container, frag, "WorkoutSelectionCustom");
			ft.addToBackStack("WorkoutSelectionCustom");
			ft.commit();
		}
	}
}
