/*
 * Shows one affiliate's whiteboard for one day in a single ListView: a header with the cover photo
 * and a notice line, then sections for the announcement, track picker, scheduled workouts,
 * add/edit workout buttons, poll, system message and comments, with a comment box pinned below.
 * Data arrives through LiveData observers on WhiteboardViewModel, registered in onCreate; changing
 * the date, the track or the access level only tells the view model, and the observers copy the
 * results into fields and rebuild the adapter's sections. onStart registers the access-change
 * broadcast and fetches the session, which supplies permissions, the poll and the system message;
 * onStop unregisters. Coaches and social admins edit the photo and announcement by saving the
 * Parse Whiteboard object for the date, then asking the view model to reload it.
 */
package com.calsavan.sugarwod.ui.whiteboard;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.view.MotionEventCompat;
import androidx.lifecycle.ViewModelProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.bumptech.glide.Glide;
import com.calsavan.sugarwod.R;
import com.calsavan.sugarwod.SugarWODApp;
import com.calsavan.sugarwod.Util;
import com.calsavan.sugarwod.analytics.AnalyticsEvent;
import com.calsavan.sugarwod.analytics.SugarWODAnalytics;
import com.calsavan.sugarwod.extensions.Context_ExtensionsKt;
import com.calsavan.sugarwod.model.Affiliate;
import com.calsavan.sugarwod.model.AthleteAccess;
import com.calsavan.sugarwod.model.Comment;
import com.calsavan.sugarwod.model.HistoricalWorkoutResult;
import com.calsavan.sugarwod.model.ResultType;
import com.calsavan.sugarwod.model.ScheduledWorkout;
import com.calsavan.sugarwod.model.SugarComment;
import com.calsavan.sugarwod.model.SugarTrack;
import com.calsavan.sugarwod.model.Whiteboard;
import com.calsavan.sugarwod.model.WorkoutResult;
import com.calsavan.sugarwod.ui.SugarActivity;
import com.calsavan.sugarwod.ui.SugarFragment;
import com.calsavan.sugarwod.ui.SugarTabFragment;
import com.calsavan.sugarwod.ui.affiliate.AffiliateListFooter;
import com.calsavan.sugarwod.ui.comment.CommentListItem;
import com.calsavan.sugarwod.ui.comment.PostCommentView;
import com.calsavan.sugarwod.ui.feed.FeedFragment;
import com.calsavan.sugarwod.ui.logbook.LogbookFragment;
import com.calsavan.sugarwod.ui.preparation.WorkoutPreparationFragment;
import com.calsavan.sugarwod.ui.scoreboard.ScoreboardFragment;
import com.calsavan.sugarwod.ui.scoreboard.WorkoutResultViewActivity;
import com.calsavan.sugarwod.ui.shared.ImagePicker;
import com.calsavan.sugarwod.ui.shared.dialog.SugarDialogBuilder;
import com.calsavan.sugarwod.ui.video.SugarVideoFocusManager;
import com.calsavan.sugarwod.ui.workout.coaches.CoachesPreparationFragment;
import com.calsavan.sugarwod.ui.workout.edit.ScheduledWorkoutEditActivity;
import com.calsavan.sugarwod.ui.workout.edit.WorkoutResultEditActivity;
import com.calsavan.sugarwod.ui.workout.select.WorkoutSelectionActivity;
import com.calsavan.sugarwod.viewmodels.WhiteboardDataLoad;
import com.calsavan.sugarwod.viewmodels.WhiteboardViewModel;
import com.mikepenz.fontawesome_typeface_library.FontAwesome;
import com.parse.FunctionCallback;
import com.parse.GetCallback;
import com.parse.ParseCloud;
import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseQuery;
import com.parse.SaveCallback;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import junit.framework.Assert;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Besides being the screen, the fragment is the refresh listener, the poll radio group listener
 * and the click handler that each workout row calls back into. Most state lives in fields that the
 * observer callbacks fill and the inner adapter reads when it builds rows.
 */
public class WhiteboardFragment extends SugarTabFragment implements SwipeRefreshLayout.OnRefreshListener, RadioGroup.OnCheckedChangeListener, WhiteboardItemClickHandler {

    public static final String TAG = "WhiteboardFragment";
    /**
     * The cropper is asked for exactly this width and height, so every uploaded cover photo is 640
     * by 640 before JPEG compression.
     */
    private static final int WHITEBOARD_IMAGE_WIDTH = 640;
    private static final int WHITEBOARD_IMAGE_HEIGHT = 640;
    private static final int ANNOUNCEMENT_MAX_EDIT_LINES = 6;

    private WhiteboardViewModel mViewModel;

    /**
     * Stays false until the first scheduled-workout list arrives; until then the WORKOUTS section
     * is left out, so no "no workouts" placeholder shows while the first load is still running.
     */
    private boolean mHasTriedFetchingWorkouts = false;

    private WhiteboardListAdapter mAdapter;
    private SwipeRefreshLayout mRefreshLayout;
    private ListView mListView;
    private ImageView mWhiteboardPhotoImageView;
    private TextView mNoticeTextView;
    private String mWhiteboardPhotoURL;
    /**
     * The "affiliate" map from the session result; only its isCustomer and isTrialActive flags are
     * read, to gate adding a photo or an announcement.
     */
    private HashMap<String, Object> mAffiliatePermissions;
    /**
     * The "message" map from the session result: hasMessage decides whether the SYSTEM_MESSAGE
     * section exists, its title and body maps fill that row, and trialStartURL is the link offered
     * when a feature is gated.
     */
    private HashMap<String, Object> mSystemMessage;
    /**
     * The "poll" map from the session result, read for hasPoll, id, title, body, colors and the
     * answers list.
     */
    private HashMap<String, Object> mPoll;
    private boolean mIsCustomer = false;
    private boolean mIsTrialActive = false;
    private boolean mHasSystemMessage = false;
    private boolean mHasPoll = false;
    private AffiliateListFooter mFooterView;

    /**
     * Touch-down coordinates on the cover photo, kept between ACTION_DOWN and ACTION_UP so
     * photoTouchListener can measure how far the finger moved.
     */
    private float mWhiteboardSwipeTouchDownX = 0;
    private float mWhiteboardSwipeTouchDownY = 0;
    /**
     * First visible row and its pixel offset saved in onPause; -1 means "do not restore", and it
     * is set to -1 whenever the user scrolls, refreshes or changes the date.
     */
    private int mListStatePosition;
    private int mListStateOffset;
    private Whiteboard theWhiteboard;
    private ArrayList<ScheduledWorkout> theScheduledWorkouts;
    /**
     * Workout results keyed by scheduled workout object id, replaced as a whole each time the view
     * model publishes a new map.
     */
    private Map<String, WorkoutResult> theWRsBySWId;
    private Map<String, HistoricalWorkoutResult> theHistoricalResultsIndexedBySWId;
    private PostCommentView mPostCommentView;
    private ArrayList<Comment> mComments;
    /**
     * The shown day as a date integer built by Util; it is saved in onSaveInstanceState and used
     * in the photo URL, the photo file name and the Whiteboard query.
     */
    private Integer theDateInteger;
    private String theSelectedTrackKey;
    /**
     * Keys of theAvailableTracks in map iteration order; the track dialog lists them in this order
     * and maps the chosen index back through this list.
     */
    private ArrayList<String> theAvailableTrackKeys;
    private Map<String, SugarTrack> theAvailableTracks;
    private String theSelectedTrackId;
    /**
     * Index i in this array is poll answer i: the click handler turns a checked button id into an
     * answer index, and a saved answer index is turned back into a button id to check it.
     */
    private Integer[] mPollAnswerButtonIds = {R.id.button1, R.id.button2, R.id.button3, R.id.button4};
    /**
     * Points at this fragment so the inner adapter can hand it to each workout row as its
     * WhiteboardItemClickHandler.
     */
    private WhiteboardFragment mWhiteboardFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set first so the adapter, built later in onCreateView, has a handler to pass to workout
        // rows.
        mWhiteboardFragment = this;
        setHasOptionsMenu(true);

        // Arguments -----------------------------------------------------------------------------
        final Bundle args = savedInstanceState == null ? getArguments() : savedInstanceState;
        Assert.assertNotNull("Arguments required for WhiteboardFragment", args);
        // A bundle without "dateInt" falls back to today's date integer.
        theDateInteger = args.getInt("dateInt", Util.dateIntegerToday());

        // Get prefs -----------------------------------------------------------------------------
        theSelectedTrackKey = SugarWODApp.getInstance().getSharedPreferenceString(preferencesKeyForTrackKey(), "workout-of-the-day");
        theSelectedTrackId = SugarWODApp.getInstance().getSharedPreferenceString(preferencesKeyForTrackID(), null);

        // Data ----------------------------------------------------------------------------------
        theScheduledWorkouts = new ArrayList<ScheduledWorkout>();
        mComments = new ArrayList<Comment>();
        theWRsBySWId = new HashMap<>();
        theHistoricalResultsIndexedBySWId = new HashMap<>();

        // View Model ----------------------------------------------------------------------------
        mViewModel = new ViewModelProvider(this).get(WhiteboardViewModel.class);
        mViewModel.doLoad(WhiteboardDataLoad.FULL_LOAD);
        mViewModel.setSelectedTrackKey(theSelectedTrackKey);
        registerObservers();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // strings
        setCacheResourceStrings(context, new int[]{
                R.string.whiteboard,
                R.string.today,
                R.string.tomorrow,
                R.string.yesterday,
                R.string.today,
                R.string.whiteboard_athlete_view,
                R.string.whiteboard_coach_view,
                R.string.whiteboard_programmer_view,
                R.string.whiteboard_programming,
                R.string.whiteboard_settings_change_photo,
                R.string.whiteboard_settings_remove_photo,
                R.string.whiteboard_settings_add_photo,
                R.string.whiteboard_settings_edit_announcement,
                R.string.whiteboard_settings_remove_announcement,
                R.string.whiteboard_settings_add_announcement,
                R.string.whiteboard_settings_message,
                R.string.button_cancel,
                R.string.whiteboard_no_workouts_scheduled_message,
                R.string.whiteboard_date_not_accessible,
                R.string.whiteboard_leaderboard_button
        });
    }

    // Vital Cycle ------------------------------------------------------------------------------//
    // region

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // Save the user's current state
        savedInstanceState.putInt("dateInt", theDateInteger);
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View view = inflater.inflate(R.layout.fragment_whiteboard, container, false);

        // Refresh control & list view
        mRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeToRefresh);
        mListView = (ListView) view.findViewById(android.R.id.list);
        // Clears the saved scroll position as soon as the user starts scrolling, so a later reload
        // does not jump back to a stale row.
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState != SCROLL_STATE_IDLE) {
                    mListStatePosition = -1;
                }
            }
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });

        // When the ListView recycles a row, any video in it loses focus so it stops playing off
        // screen.
        mListView.setRecyclerListener(SugarVideoFocusManager.INSTANCE::removeFocus);

        // The header holds the cover photo and notice text; it is a list header, so adapter
        // positions are offset by getHeaderViewsCount when mapping scroll positions to sections.
        View header = inflater.inflate(R.layout.fragment_whiteboard_header, mListView, false);
        mWhiteboardPhotoImageView = (ImageView) header.findViewById(R.id.imageViewHeaderImage);
        mNoticeTextView = (TextView) header.findViewById(R.id.textViewNotice);
        mWhiteboardPhotoImageView.setOnTouchListener(photoTouchListener);
        mFooterView = (AffiliateListFooter) inflater.inflate(R.layout.listitem_affiliate_footer,
                                                             mListView, false);
        mFooterView.init();
        mListView.addHeaderView(header);
        mListView.addFooterView(mFooterView);
        mRefreshLayout.setOnRefreshListener(this);
        mSugarActivity.styleRefreshLayout(mRefreshLayout);
        // Built after the fields from onCreate exist, because the adapter's constructor already
        // works out its section list from them.
        mAdapter = new WhiteboardListAdapter(getActivity());
        mListView.setAdapter(mAdapter);
        // setOnScrollListener keeps a single listener, so this one takes over from the listener
        // set above; it also clears mListStatePosition when scrolling starts and shows or hides
        // the comment box.
        mListView.setOnScrollListener(listViewScrollListener); // Show/Hide post comment view

        // Post comment view
        mPostCommentView = (PostCommentView) view.findViewById(R.id.post_comment_view);
        mPostCommentView.setPostCommentListener(comment -> addComment(comment));
        // While the comment box has focus the bottom navigation is hidden, giving the keyboard
        // room; losing focus shows it again.
        mPostCommentView.setOnFocusChangeListener((v, hasFocus) -> {
            getTabNavigationActivity().showBottomNavigation(!hasFocus);
        });

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        registerListeners();
        // Fetched on each start, so permissions, the poll and the system message stay current when
        // the user comes back to this tab.
        fetchSession();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Update title and subtitle
        mSugarFragmentContainerCallback.onTitleChanged(this, getTitle(), getSubtitle(), true);
        // Restores the row saved in onPause; -1 skips the restore, for example after a scroll or a
        // date change.
        if (mListStatePosition >= 0) {
            mListView.setSelectionFromTop(mListStatePosition, mListStateOffset);
        }
        // Workout results are reloaded from the network on every resume so a result logged on
        // another screen appears at once.
        mViewModel.doLoad(WhiteboardDataLoad.WORKOUT_RESULTS,
                ParseQuery.CachePolicy.NETWORK_ONLY,null);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Passing null drops video focus so nothing keeps playing while the fragment is not
        // visible.
        SugarVideoFocusManager.INSTANCE.requestFocus(null);
        mListStatePosition = mListView.getFirstVisiblePosition();
        View v = mListView.getChildAt(0);
        // The offset is the first child's top minus the list's top padding, so setSelectionFromTop
        // can put the row back at the same pixel position; with no child it is 0.
        mListStateOffset = (v == null) ? 0 : v.getTop() - mListView.getPaddingTop();
    }

    @Override
    public void onStop() {
        super.onStop();
        unregisterListeners();
    }

    //endregion
    // Menu -------------------------------------------------------------------------------------//
    // region

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.whiteboard, menu);
        setMenuItemIcon(menu, R.id.action_settings, FontAwesome.Icon.faw_sliders_h);
        // Hidden here and shown by onPrepareOptionsMenu only for users with coach, programming or
        // social admin permission, after fetchSession invalidates the menu.
        menu.findItem(R.id.action_settings).setVisible(false);

        // Calendar click listener
        View toolbarTitle = ((SugarActivity) getActivity()).getToolbar().findViewById(R.id.toolbar_title);
        toolbarTitle.setOnClickListener(view -> {
            calendarClicked();
        });
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        menu.findItem(R.id.action_settings).setVisible(isCoachesSettingsMenuItemVisible());
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_settings:
                settingsClicked();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public String getTitle() {
        return mViewModel.getPrimaryDatePrettyPrint();
    }

    @Override
    public String getSubtitle() {
        return mViewModel.getSecondaryDatePrettyPrint();
    }

    //endregion
    // Activity Results -------------------------------------------------------------------------//
    // region

    //Get  image from photo library/camera
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // A picked image first goes to the cropper; only the cropped result (REQUEST_CROP) is
        // uploaded as the cover photo. Cancelled picks and crops fall through to the superclass.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case ImagePicker.REQUEST_PICK:

                    // image picked, crop it
                    ImagePicker.beginCrop(getActivity(), this, resultCode, data, WHITEBOARD_IMAGE_WIDTH, WHITEBOARD_IMAGE_HEIGHT);
                    break;

                case ImagePicker.REQUEST_CROP:

                    // handle the crop
                    Bitmap croppedImage = ImagePicker.getImageCropped(getActivity(), resultCode, data, ImagePicker.ResizeType.FIXED_SIZE, WHITEBOARD_IMAGE_WIDTH, WHITEBOARD_IMAGE_HEIGHT);
                    whiteboardImageSelectedAndCropped(croppedImage);
                    break;

                default:
                    super.onActivityResult(requestCode, resultCode, data);
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void activityRequestWorkoutResultDidCreate() {
        super.activityRequestWorkoutResultDidCreate();
        mViewModel.doLoad(WhiteboardDataLoad.SCHEDULED_WORKOUTS,
                ParseQuery.CachePolicy.NETWORK_ELSE_CACHE, null);
    }

    @Override
    protected void activityRequestWorkoutResultDidEdit() {
        super.activityRequestWorkoutResultDidEdit();
        mViewModel.doLoad(WhiteboardDataLoad.SCHEDULED_WORKOUTS,
                ParseQuery.CachePolicy.NETWORK_ELSE_CACHE, null);
    }

    @Override
    protected void activityRequestWorkoutResultDidDelete() {
        super.activityRequestWorkoutResultDidDelete();
        mViewModel.doLoad(WhiteboardDataLoad.SCHEDULED_WORKOUTS,
                ParseQuery.CachePolicy.NETWORK_ELSE_CACHE, null);
    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int id) {

        // Track id we answered for
        final String pollId = (String) mPoll.get("id");

        // Answer index
        final int answerIndex = pollIndexOfButtonId(id);

        HashMap<String, Object> params = new HashMap<>();
        params.put("athId", SugarWODApp.getInstance().getCurrentAthlete().getObjectId());
        params.put("athName", SugarWODApp.getInstance().getCurrentAthlete().fullName());
        params.put("affId", SugarWODApp.getInstance().getCurrentAffiliate().getObjectId());
        params.put("affName", SugarWODApp.getInstance().getCurrentAffiliate().getName());
        params.put("isCoach", SugarWODApp.getInstance().getCurrentAccess().hasPermission_COACH());
        params.put("pollId", pollId);
        params.put("answerIndex", answerIndex);
        ParseCloud.callFunctionInBackground("athletePollAnswer", params, new FunctionCallback<HashMap<String, Object>>() {

            @Override
            public void done(HashMap<String, Object> result, ParseException e) {

                if (e == null) {
                    // answered, mark the poll as answered
                    SugarWODApp.getInstance().getCurrentAthlete().addAnswerForPoll(pollId, answerIndex);
                    // Do we need to show a message?
                    if ((boolean)result.get("hasMessage") == true) {
                        notifyDialog((String)result.get("title"), (String)result.get("message"), getString(R.string.button_ok));
                    }
                } else {
                    handleParseError(e);
                }
            }
        });
    }

    @Override
    public void workoutClicked(ScheduledWorkout scheduledWorkout) {

        ResultType resultType = SugarWODApp.getInstance().getResultType(scheduledWorkout.getResultType());
        if (resultType.getIsScored() && resultType.getHasScoreboard()) {
            workoutResultsClicked(scheduledWorkout);
        } else {
            workoutPreparationClicked(scheduledWorkout);
        }
    }

    @Override
    public void workoutResultsClicked(ScheduledWorkout scheduledWorkout) {

        Bundle args = new Bundle();
        args.putString("swId", scheduledWorkout.getObjectId());
        args.putString("workoutTitle", scheduledWorkout.getTitle());
        // Enum values are passed as integers because a Bundle cannot hold these types directly;
        // the target fragment is expected to turn them back.
        args.putInt("sortDirection", scheduledWorkout.getScoreboardSortDirection().toInteger());
        args.putInt("wrt", scheduledWorkout.getResultType().toInteger());
        SugarFragment fragment = new ScoreboardFragment();
        fragment.setArguments(args);
        pushFragment(fragment);
        SugarWODAnalytics.getInstance().trackEvent(AnalyticsEvent.VIEW_SCOREBOARD);
    }

    @Override
    public void workoutPreparationClicked(ScheduledWorkout scheduledWorkout) {

        Bundle args = new Bundle();
        args.putString("swId", scheduledWorkout.getObjectId());
        args.putString("workoutTitle", scheduledWorkout.getTitle());
        args.putString("description", scheduledWorkout.getWorkoutDescription());
        args.putInt("wrt", scheduledWorkout.getResultType().toInteger());
        SugarFragment fragment = new WorkoutPreparationFragment();
        fragment.setArguments(args);
        pushFragment(fragment);
        SugarWODAnalytics.getInstance().trackEvent(AnalyticsEvent.VIEW_ATHLETE_PREP);
    }

    @Override
    public void coachesPreparationClicked(ScheduledWorkout scheduledWorkout) {

        Bundle args = new Bundle();
        args.putString("swId", scheduledWorkout.getObjectId());
        args.putString("workoutTitle", scheduledWorkout.getTitle());
        args.putString("description", scheduledWorkout.getWorkoutDescription());
        args.putInt("wrt", scheduledWorkout.getResultType().toInteger());
        // The coaches preparation fragment serves both coach notes and athlete notes; notes_type
        // selects which, here coach notes.
        args.putInt("notes_type", CoachesPreparationFragment.NotesType.COACHES_NOTES.toInteger());
        SugarFragment fragment = new CoachesPreparationFragment();
        fragment.setArguments(args);
        pushFragment(fragment);
        SugarWODAnalytics.getInstance().trackEvent(AnalyticsEvent.VIEW_COACHES_PREP);
    }

    @Override
    public void athleteNotesClicked(ScheduledWorkout scheduledWorkout) {

        Bundle args = new Bundle();
        args.putString("swId", scheduledWorkout.getObjectId());
        args.putString("workoutTitle", scheduledWorkout.getTitle());
        args.putString("description", scheduledWorkout.getWorkoutDescription());
        args.putInt("wrt", scheduledWorkout.getResultType().toInteger());
        args.putInt("notes_type", CoachesPreparationFragment.NotesType.ATHLETE_NOTES.toInteger());
        SugarFragment fragment = new CoachesPreparationFragment();
        fragment.setArguments(args);
        pushFragment(fragment);
        SugarWODAnalytics.getInstance().trackEvent(AnalyticsEvent.VIEW_ATHLETE_PREP);
    }

    @Override
    public void logYourResultClicked(ScheduledWorkout scheduledWorkout) {

        Intent intent = new Intent(getContext(), WorkoutResultEditActivity.class);
        intent.putExtra("swId", scheduledWorkout.getObjectId());
        intent.putExtra("workoutTitle", scheduledWorkout.getTitle());
        // Started for a result so the activityRequestWorkoutResultDid* hooks above can reload the
        // scheduled workouts afterwards.
        startActivityForResult(intent, SugarWODApp.REQUEST_CODE_WORKOUT_RESULT);
    }

    @Override
    public void showYourResultClicked(WorkoutResult workoutResult) {

        // A null result, such as a workout with no result logged, is ignored.
        if (workoutResult != null) {
            Intent intent = new Intent(getContext(), WorkoutResultViewActivity.class);
            intent.putExtra("athId", workoutResult.getAthlete().getObjectId());
            intent.putExtra("athName", workoutResult.getAthleteDisplayName());
            intent.putExtra("wrId", workoutResult.getObjectId());
            intent.putExtra("workoutTitle", workoutResult.getWorkoutTitle());
            intent.putExtra("EXTRA_SHOW_WORKOUT_DESCRIPTION", false);
            startActivityForResult(intent, SugarWODApp.REQUEST_CODE_WORKOUT_RESULT);
        }
    }

    @Override
    public void showWorkoutResultIdClicked(String workoutResultId) {

        // Null or empty ids are ignored so the viewer is never opened without a result to load.
        if (workoutResultId != null && !workoutResultId.isEmpty()) {
            Intent intent = new Intent(getContext(), WorkoutResultViewActivity.class);
            intent.putExtra("wrId", workoutResultId);
            intent.putExtra("EXTRA_SHOW_WORKOUT_DESCRIPTION", false);
            startActivityForResult(intent, SugarWODApp.REQUEST_CODE_WORKOUT_RESULT);
        }

    }

    //endregion
    // Home -------------------------------------------------------------------------------------//
    // region

    @Override
    protected void home() {
        // The home action jumps back to today through the same path as any date change, including
        // the forward limit and scroll reset.
        setCurrentDateInteger(Util.dateIntegerToday());
    }

    //endregion
    // Date -------------------------------------------------------------------------------------//
    // region

    private void setCurrentDateInteger(Integer dateInteger) {
        // HQ affiliates and affiliates that allow crowd sourced scheduled workouts can't go
        // beyond tomorrow
        if (SugarWODApp.getInstance().getCurrentAffiliate().getIsHQ() ||
            SugarWODApp.getInstance().getCurrentAffiliate().getAllowsCrowdSourcedScheduledWorkouts()) {
            Integer tomorrowDateInt = Util.dateIntegerTomorrow();
            if (dateInteger > tomorrowDateInt) {
                dateInteger = tomorrowDateInt;
            }
        }
        // Did they actually change the date?
        if (!theDateInteger.equals(dateInteger)) {

            // Reset the ListView
            mListView.smoothScrollToPosition(0);
            mListStatePosition = -1;
            // Old comments are cleared at once so the previous day's comments do not show while
            // the new day loads.
            mComments.clear();

            // Update the date
            theDateInteger = dateInteger;
            currentDateIntegerDidChange(ParseQuery.CachePolicy.CACHE_ELSE_NETWORK);
        }
    }

    private void currentDateIntegerDidChange(ParseQuery.CachePolicy cachePolicy) {
        // Setting the view model's date is what starts the loads for the new day; the observers
        // then fill the workouts, comments and whiteboard.
        mViewModel.setCurrentDate(Util.dateFromInteger(theDateInteger));
        mSugarFragmentContainerCallback.onTitleChanged(this, getTitle(), getSubtitle(), true);
        hideKeyboard();
        SugarWODAnalytics.getInstance().trackEvent(AnalyticsEvent.VIEW_WHITEBOARD);
    }

    private void calendarClicked() {

        DatePickerDialog cal = null;
        Calendar calendar = Calendar.getInstance();
        Date date = Util.dateFromInteger(theDateInteger);
        calendar.setTime(date);
        cal = new DatePickerDialog(getActivity(), dateListener, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        cal.setButton(DialogInterface.BUTTON_NEUTRAL, getCacheResourceString(R.string.today), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                setCurrentDateInteger(Util.dateIntegerToday());
            }
        });
        cal.getDatePicker().setMinDate(mViewModel.getCalendarStartDate().getTime());
        cal.getDatePicker().setMaxDate(mViewModel.getCalendarEndDate().getTime());
        cal.show();
    }

    private final DatePickerDialog.OnDateSetListener dateListener = new DatePickerDialog.OnDateSetListener()
    {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear,
                              int dayOfMonth) {

            // Calendar.getInstance starts from now, so only year, month and day are replaced; the
            // picker's zero-based month matches Calendar.MONTH directly.
            Calendar cal = Calendar.getInstance();
            cal.set(Calendar.YEAR, year);
            cal.set(Calendar.MONTH, monthOfYear);
            cal.set(Calendar.DAY_OF_MONTH, dayOfMonth);

            Integer dateInt = Util.integerFromDate(cal.getTime());
            setCurrentDateInteger(dateInt);
        }
    };

    @Override
    public void onRefresh() {
        // A pull-to-refresh should not scroll back to a saved row once the data returns.
        mListStatePosition = -1;
        // Refresh athlete tracks before refreshing the models for the current date
        mViewModel.doLoad(WhiteboardDataLoad.ATHLETE_TRACKS,
                ParseQuery.CachePolicy.NETWORK_ONLY, load -> {
                    fetchModelsForCurrentDate(ParseQuery.CachePolicy.NETWORK_ONLY);
                    return null;
                });
    }

    private void fetchModelsForCurrentDate(ParseQuery.CachePolicy cachePolicy) {
        // With no current access the models cannot be loaded for a role, so the user is logged out
        // with a message instead.
        if (SugarWODApp.getInstance().getCurrentAccess() == null) {
            // Should not really happen...
            getSugarActivity().logout("Updating access... please login again.");
            return;
        }
        // The refresh spinner is stopped in the completion callback, after the date's models have
        // loaded.
        mViewModel.doLoad(WhiteboardDataLoad.MODELS_FOR_DATE, cachePolicy, load -> {
                mRefreshLayout.setRefreshing(false);
                return null;
        });
    }

    private void fetchSession() {
        SugarWODApp.getInstance().fetchSession(new FunctionCallback<HashMap<String, Object>>() {
            public void done(HashMap<String, Object> result, ParseException e) {

                if (e == null) {

                    // The casts assume the session result holds "affiliate", "message" and "poll"
                    // maps with boolean flags inside; a missing key would throw here.
                    mAffiliatePermissions = (HashMap<String, Object>)result.get("affiliate");
                    mIsCustomer = (boolean)mAffiliatePermissions.get("isCustomer");
                    mIsTrialActive = (boolean)mAffiliatePermissions.get("isTrialActive");

                    mSystemMessage = (HashMap<String, Object>)result.get("message");
                    mHasSystemMessage = (boolean)mSystemMessage.get("hasMessage");

                    mPoll = (HashMap<String, Object>)result.get("poll");
                    mHasPoll = (boolean)mPoll.get("hasPoll");

                    // Update list and options menu
                    mAdapter.notifyDataSetChanged();
                    // Invalidating the menu makes onPrepareOptionsMenu recheck whether the
                    // settings item should show.
                    mSugarActivity.supportInvalidateOptionsMenu();
                } else {
                    handleParseError(e);
                }
            }
        });
    }

    //endregion
    // Photo of the Day -------------------------------------------------------------------------//
    // region

    private void fetchDefaultPhotoOfTheDayForCurrentDate() {

        String publicApiRootURL = SugarWODApp.getInstance().getPublicApiRootURL();
        String publicApiRootURLPath = publicApiRootURL + "/affiliates/" + SugarWODApp.getInstance().getCurrentAffiliate().getObjectId();
        // For example root "R" and date integer D give "R/affiliates/<affiliate
        // id>/photo-of-the-day/D".
        String urlPhotoOfTheDay = publicApiRootURLPath + "/photo-of-the-day/" + theDateInteger;

        JsonObjectRequest photoOfDayReq = new JsonObjectRequest(Request.Method.GET, urlPhotoOfTheDay, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {

                        String url = null;
                        try {
                            url = response.getString("url");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        updateCoverPhotoWithURL(url);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d(TAG, error.toString());
            }
        });

        // Adding the request to the queue
        SugarWODApp.getInstance().getRequestQueue().add(photoOfDayReq);
    }

    /**
     * Stores the URL for the full-screen photo view and loads it into the header with a center
     * crop; a null URL, or a null context from the Glide helper when the activity is no longer
     * usable, skips the load.
     */
    private void updateCoverPhotoWithURL(String imageURL) {
        mWhiteboardPhotoURL = imageURL;
        if (mWhiteboardPhotoURL != null) {
            Context context = Context_ExtensionsKt.getValidContextForGlide(
                    getTabNavigationActivity());
            if (context != null) {
                Glide.with(context)
                        .load(mWhiteboardPhotoURL)
                        .centerCrop()
                        .into(mWhiteboardPhotoImageView);
            }
        }
    }

    /**
     * Interprets gestures on the cover photo: a vertical move over 30 pixels is left to the list
     * as a scroll, a horizontal move over 30 pixels changes the day, and a tap opens the photo
     * unless it lands near an edge, which also changes the day.
     */
    private final View.OnTouchListener photoTouchListener = new View.OnTouchListener() {
        public boolean onTouch(View view, MotionEvent motionEvent) {

            int action = MotionEventCompat.getActionMasked(motionEvent);

            switch(action) {
                case (MotionEvent.ACTION_DOWN) :
                    mWhiteboardSwipeTouchDownX = motionEvent.getX();
                    mWhiteboardSwipeTouchDownY = motionEvent.getY();
                    // ACTION_DOWN must return true, otherwise the view gets no ACTION_UP for this
                    // gesture.
                    return true;
                case (MotionEvent.ACTION_UP) :
                    float swipeTouchUpX = motionEvent.getX();
                    float swipeTouchUpY = motionEvent.getY();

                    // Check Y
                    boolean swipeY = Math.abs(mWhiteboardSwipeTouchDownY - swipeTouchUpY) > 30;
                    if (swipeY) {
                        // Bail on scroll
                        return false;
                    }

                    // Check X
                    boolean swipeX = Math.abs(mWhiteboardSwipeTouchDownX - swipeTouchUpX) > 30;
                    if (swipeX) {
                        // Swipe
                        if (swipeTouchUpX > mWhiteboardSwipeTouchDownX) {
                            photoSwipeToRight();
                        } else {
                            photoSwipeToLeft();
                        }
                    } else {
                        // Touch up, touch down - one finger screen tap - if in the right and left region of the screen interpret them as swipes
                        float offset = 0.3f;
                        float measuredWidth = mWhiteboardPhotoImageView.getMeasuredWidth();
                        if (mWhiteboardSwipeTouchDownX < offset * measuredWidth) {
                            // lefty swipe right
                            photoSwipeToRight();
                        } else if (mWhiteboardSwipeTouchDownX > (1-offset) * measuredWidth) {
                            // right swipe left
                            photoSwipeToLeft();
                        } else {
                            // we clicked take us forward
                            whiteboardPhotoImageViewClicked();
                        }
                    }
                    return true;
                default:
                    return true;
            }
        }
    };

    // Show the post comment view from the poll section on or at the bottom of the list
    private final AbsListView.OnScrollListener listViewScrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            if (mPostCommentView == null) {
                return;
            }
            // The header count is subtracted to turn the list position into an adapter position;
            // with the header at the top this gives -1, which maps to UNDEFINED (val -1) and so
            // never passes the POLL check. This relies on POLL, SYSTEM_MESSAGE and COMMENTS having
            // the highest val numbers.
            boolean showPostComment = mAdapter.sectionTypeForPosition(firstVisibleItem - mListView.getHeaderViewsCount()).val >= WhiteboardSectionType.POLL.val
                    || firstVisibleItem + visibleItemCount == totalItemCount;
            if (showPostComment) {
                mPostCommentView.setHidden(false);
            } else if (!mPostCommentView.hasFocus()) {
                hideKeyboard();
                mPostCommentView.setHidden(true);
            }
        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            if (scrollState != SCROLL_STATE_IDLE) {
                mListStatePosition = -1;
            }
        }
    };

    /**
     * Opens the full-screen viewer with the last URL given to updateCoverPhotoWithURL, titled with
     * the affiliate name and the displayed date.
     */
    private void whiteboardPhotoImageViewClicked() {

        showPhotoURL(
                mWhiteboardPhotoURL,
                SugarWODApp.getInstance().getCurrentAffiliate().getName(),
                Util.displayDate(theDateInteger)
        );
    }


    private void photoSwipeToRight() {
        // One day back from the current date integer; setCurrentDateInteger decides whether it is
        // a change.
        Integer dateInt = Util.incrementDateInteger(theDateInteger, -1);
        setCurrentDateInteger(dateInt);
    }

    private void photoSwipeToLeft() {
        // One day forward; for affiliates limited to tomorrow, this has no effect once tomorrow is
        // shown.
        Integer dateInt = Util.incrementDateInteger(theDateInteger, 1);
        setCurrentDateInteger(dateInt);
    }

    //endregion
    // Comments ---------------------------------------------------------------------------------//
    // region

    private void addComment(SugarComment newComment) {
        // A null from the comment view means nothing to post, so no progress dialog is shown.
        if (newComment == null) return;
        hideKeyboard();
        showProgressDialog(getString(R.string.posting_comment));
        // The view model posts the comment; the callback always closes the progress dialog and
        // reports only ParseException failures, while the new list comes back through the comments
        // observer.
        mViewModel.commentAdded(newComment, throwable -> {
            // comment added!
            dismissProgressDialog();
            if (throwable instanceof ParseException) {
                handleParseError((ParseException) throwable);
            }
            return null;
        });
    }

    private void deleteCommentClicked(final Comment comment) {
        // Asks for confirmation, since deletion cannot be undone; "no" only closes the dialog.
        AlertDialog.Builder alert = new SugarDialogBuilder(getActivity());
        alert.setTitle(R.string.delete_this_comment);
        alert.setIcon(android.R.drawable.ic_delete);
        alert.setMessage(R.string.no_undo);
        alert.setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                deleteCommentConfirmed(comment);
            }
        });
        alert.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        AlertDialog alertDialog = alert.create();
        alertDialog.show();
    }

    private void deleteCommentConfirmed(Comment comment) {
        showProgressDialog(R.string.deleting_comment);
        // As with adding, the refreshed comment list arrives through the comments observer, not
        // this callback.
        mViewModel.commentRemoved(comment, throwable -> {
            // comment deleted!
            dismissProgressDialog();
            if (throwable instanceof ParseException) {
                handleParseError((ParseException) throwable);
            }
            return null;
        });
    }

    //endregion
    // Track ------------------------------------------------------------------------------------//
    // region

    private boolean hasScheduledWorkouts() {
        return theScheduledWorkouts.size() > 0;
    }

    /**
     * Uses the selected key, not the track id, so the name shows even when the id lookup in
     * switchToTrackKey found nothing.
     */
    private String getCurrentTrackName() {
       return ScheduledWorkout.displayTrack(theSelectedTrackKey, getContext());
    }

    private void trackClicked() {

        // Fail?
        if (theAvailableTrackKeys == null || theAvailableTrackKeys.isEmpty()) {
            showError(R.string.whiteboard_tracks_not_found);
            return;
        }

        List<CharSequence> theTrackNames = new ArrayList<CharSequence>();
        for (String trackKey : theAvailableTrackKeys) {
            theTrackNames.add(ScheduledWorkout.displayTrack(trackKey, getContext()));
        }
        // Create the array of track names
        final CharSequence[] trackChoices = theTrackNames.toArray(new CharSequence[theTrackNames.size()]);
        AlertDialog.Builder alert = new SugarDialogBuilder(getContext());
        alert.setTitle(R.string.switch_to_track);
        alert.setNegativeButton(R.string.button_cancel, null);
        alert.setItems(trackChoices,new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // The item index matches theAvailableTrackKeys because the names were built from
                // that list in the same order.
                switchToTrackKey(theAvailableTrackKeys.get(which));
            }
        });
        alert.show();
    }

    /**
     * Selects a track: logs its name, tells the view model, updates the title and stores both key
     * and id in per-affiliate preferences so the choice survives restarts.
     */
    private void switchToTrackKey(String trackKey) {

        // A key not present in theAvailableTracks makes get return null; the catch keeps that from
        // stopping the switch.
        try {
            // Debug for track switcher
            Log.d(TAG, "============= SWITCH TRACK ==============");
            Log.d(TAG, "Track:  " + theAvailableTracks.get(trackKey).getTrackName());
            Log.d(TAG, "=========================================");
        } catch (Exception e) { }

        theSelectedTrackKey = trackKey;
        mViewModel.setSelectedTrackKey(theSelectedTrackKey);
        mSugarFragmentContainerCallback.onTitleChanged(this, getTitle(), getSubtitle(), true);

        try {
            // If the key has no track in the map, the lookup throws and theSelectedTrackId keeps
            // its earlier value, which is then saved.
            theSelectedTrackId = theAvailableTracks.get(theSelectedTrackKey).getTrackId();
        } catch (Exception e) { }

        SugarWODApp.getInstance().setSharedPreferenceString(preferencesKeyForTrackKey(), theSelectedTrackKey);
        SugarWODApp.getInstance().setSharedPreferenceString(preferencesKeyForTrackID(), theSelectedTrackId);
    }

    private String preferencesKeyForTrackKey() {
        return "whiteboard_track_" + SugarWODApp.getInstance().getCurrentAffiliate().getObjectId();
    }

    private String preferencesKeyForTrackID() {
        return "whiteboard_track_id_" + SugarWODApp.getInstance().getCurrentAffiliate().getObjectId();
    }

    private boolean hasSystemMessage() {
        return mHasSystemMessage;
    }

    /**
     * False when there is no current affiliate, so the ADD_WORKOUT section is simply left out.
     */
    private boolean hasAddWorkouts() {
        Affiliate currentAffiliate = SugarWODApp.getInstance().getCurrentAffiliate();
        return currentAffiliate != null && currentAffiliate.getAllowsCrowdSourcedScheduledWorkouts();
    }

    //endregion
    // ListAdapter ------------------------------------------------------------------------------//
    // region
    private enum WhiteboardSectionType {

        UNDEFINED (-1),
        WHITEBOARD_ANNOUNCEMENT (0),
        TRACK_SELECT (1),
        WORKOUTS (2),
        ADD_WORKOUT (3),
        POLL (4),
        SYSTEM_MESSAGE (5),
        COMMENTS (6);

        private int val;
        WhiteboardSectionType(int val) {
            this.val = val;
        }
        public boolean isUndefined() {
            return (val == -1);
        }

        /**
         * Works because val equals ordinal minus one for each constant: fromInteger(2) reads
         * values()[3], which is WORKOUTS.
         */
        public static WhiteboardSectionType fromInteger(Integer x) {
            return WhiteboardSectionType.values()[x+1];
        }

        public Integer toInteger() {
            return val;
        }
    }

    /**
     * Sectioned adapter over the fragment's fields: mSectionTypes lists the sections in use, each
     * has a row count, and a flat position is mapped to its section and the row within it by
     * summing the counts of earlier sections.
     */
    private class WhiteboardListAdapter extends BaseAdapter {

        public static final String TAG = "WhiteboardListAdapter";
        private Context mContext;
        private LayoutInflater inflater;
        private List<WhiteboardSectionType> mSectionTypes;

        public WhiteboardListAdapter(Context context) {
            this.mContext = context;
            this.inflater = LayoutInflater.from(mContext);
            updateSectionTypes();
        }

        /**
         * Every refresh first rebuilds the section list, so flags such as mHasPoll or a newly
         * fetched announcement take effect in the same pass.
         */
        @Override
        public void notifyDataSetChanged() {
            updateSectionTypes();
            super.notifyDataSetChanged();
        }

        /**
         * TRACK_SELECT and COMMENTS are added every time; the others depend on the announcement,
         * the first workout fetch, crowd-sourced workouts, the poll and the system message.
         */
        private void updateSectionTypes() {
            mSectionTypes = new ArrayList<WhiteboardSectionType>();
            if (hasAnnouncement()) {
                mSectionTypes.add(WhiteboardSectionType.WHITEBOARD_ANNOUNCEMENT);
            }
            mSectionTypes.add(WhiteboardSectionType.TRACK_SELECT);
            if (mHasTriedFetchingWorkouts) {
                mSectionTypes.add(WhiteboardSectionType.WORKOUTS);
            }
            if (hasAddWorkouts()) {
                mSectionTypes.add(WhiteboardSectionType.ADD_WORKOUT);
            }
            if (hasPoll()) {
                mSectionTypes.add(WhiteboardSectionType.POLL);
            }
            if (hasSystemMessage()) {
                mSectionTypes.add(WhiteboardSectionType.SYSTEM_MESSAGE);
            }
            mSectionTypes.add(WhiteboardSectionType.COMMENTS);
        }

        private int getSectionCount() {
            return mSectionTypes.size();
        }

        private int getRowCountForSectionType(WhiteboardSectionType sectionType) {
            switch (sectionType)
            {
                case WHITEBOARD_ANNOUNCEMENT:
                    return (hasAnnouncement()) ? 1 : 0;
                case WORKOUTS:
                    // At least one row, so a day without workouts still gets a row for the "no
                    // workouts" or "date not accessible" message.
                    return Math.max(theScheduledWorkouts.size(), 1);
                case COMMENTS:
                    // COMMENTS can have zero rows; its start then equals the total count, so no
                    // position maps to it.
                    return mComments.size();
                case TRACK_SELECT:
                    return 1; // track select (always visible)
                case ADD_WORKOUT:
                    return (hasAddWorkouts()) ? 1 : 0;
                case POLL:
                    return (hasPoll()) ? 1 : 0;
                case SYSTEM_MESSAGE:
                    return (hasSystemMessage()) ? 1 : 0;
                default: {
                    return 0;
                }
            }
        }

        /**
         * Finds the section for an adapter position. For sections TRACK_SELECT, WORKOUTS with 3
         * workouts, ADD_WORKOUT and COMMENTS with 2, the starts are 0, 1, 4 and 5; position 3 is
         * checked from the end, skipping 5 and 4, and matches WORKOUTS at 1.
         */
        protected WhiteboardSectionType sectionTypeForPosition(int position) {

            // Build the rows per section
            HashMap<WhiteboardSectionType, Integer> rowsPerSection = new HashMap<WhiteboardSectionType, Integer>();

            // Add up the row counts for each section type to get the row index start
            int runningRowCount = 0;
            for (int sectionIndex = 0; sectionIndex < getSectionCount(); sectionIndex++) {
                WhiteboardSectionType sectionType = mSectionTypes.get(sectionIndex);
                rowsPerSection.put(sectionType, runningRowCount);
                runningRowCount += getRowCountForSectionType(sectionType);
            }

            // Go in reverse to find the last section starting at or before the position
            for (int sectionIndex = getSectionCount() - 1; sectionIndex >= 0; sectionIndex--) {
                WhiteboardSectionType sectionType = mSectionTypes.get(sectionIndex);
                Integer numRowsBeforeSection = rowsPerSection.get(sectionType);
                if (numRowsBeforeSection <= position) {
                    return sectionType;
                }
            }
            // Only reached for a position below every start, such as the -1 from the scroll
            // listener while the header is at the top.
            return WhiteboardSectionType.UNDEFINED;
        }

        /**
         * Position minus the rows of all earlier sections; continuing the example above, position
         * 3 minus TRACK_SELECT's single row gives row 2, the third workout.
         */
        private int rowInSectionForPosition(int position) {

            WhiteboardSectionType sectionType = sectionTypeForPosition(position);
            int totalNumberOfRowsBeforeThisSection = 0;
            for (int i = 0; i < mSectionTypes.indexOf(sectionType); i++) {
                totalNumberOfRowsBeforeThisSection += getRowCountForSectionType(mSectionTypes.get(i));
            }
            int rowInSection = position - totalNumberOfRowsBeforeThisSection;
            return rowInSection;
        }

        @Override
        public int getCount() {
            int sectionCount = getSectionCount();
            int rowCountSum = 0;
            for (int sectionIndex = 0; sectionIndex < sectionCount; sectionIndex++) {
                rowCountSum += getRowCountForSectionType(mSectionTypes.get(sectionIndex));
            }
            return rowCountSum;
        }

        @Override
        public int getViewTypeCount() {
            // One view type per section in use; rows are reused by checking the class of
            // convertView in each builder below.
            return getSectionCount();
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public boolean isEmpty() {
            return false;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            View view = null;
            WhiteboardSectionType sectionType = sectionTypeForPosition(position);

            switch (sectionType) {

                case COMMENTS:
                    view = getCommentListItemView(position, convertView, parent);
                    break;
                case TRACK_SELECT:
                    view = getTrackSelectListItemView(position, convertView, parent);
                    break;
                case WORKOUTS:
                    if (hasScheduledWorkouts()) {
                        view = getScheduledWorkoutListItemView(position, convertView, parent);
                    } else {
                        // The placeholder text depends on whether the view model allows the
                        // current date for this user: a plain "no workouts" message or a "date not
                        // accessible" message.
                        if (mViewModel.isCurrentDateAccessible()) {
                            view = getAnnouncementListItemView(
                                    position,
                                    convertView,
                                    parent,
                                    "#ffffff",
                                    getResourceString(R.string.whiteboard_no_workout_today_title),
                                    null,
                                    getCacheResourceString(R.string.whiteboard_no_workouts_scheduled_message),
                                    "#222222");
                        } else {
                            view = getAnnouncementListItemView(
                                    position,
                                    convertView,
                                    parent,
                                    "#ffffff",
                                    getResourceString(R.string.whiteboard_no_workout_today_title),
                                    null,
                                    getCacheResourceString(R.string.whiteboard_date_not_accessible),
                                    "#222222");

                        }
                    }
                    break;
                case ADD_WORKOUT:
                    view = getAddWorkoutListItemView(position, convertView, parent);
                    break;
                case POLL:
                    view = getPollListItemView(position, convertView, parent);
                    break;
                case SYSTEM_MESSAGE:
                    // The system message's title and body are maps whose "text" entries are shown
                    // as a comment-style row with a fixed icon.
                    HashMap<String, Object> title = (HashMap<String, Object>) mSystemMessage.get("title");
                    HashMap<String, Object> body = (HashMap<String, Object>) mSystemMessage.get("body");
                    String systemMessageIconUrl = "https://cdn.fitness-app.example/static/images/logos/2018/app-mark.png";
                    view = getFauxCommentListItemView(
                            position,
                            convertView,
                            parent,
                            (String) title.get("text"),
                            (String) body.get("text"),
                            systemMessageIconUrl
                    );
                    break;
                case WHITEBOARD_ANNOUNCEMENT:
                    // The announcement section exists only when theWhiteboard has a message, so
                    // theWhiteboard is set here.
                    view = getFauxCommentListItemView(
                            position,
                            convertView,
                            parent,
                            SugarWODApp.getInstance().getCurrentAffiliate().getName(),
                            theWhiteboard.getAnnouncementMessage(),
                            SugarWODApp.getInstance().getCurrentAffiliate().getIconImageURL()
                    );
                    break;
                default:
                    view = null;
                    break;
            }
            // Every defined section sets view, so this only fails when a position maps to
            // UNDEFINED.
            Assert.assertNotNull(view);
            return view;
        }

        public View getAnnouncementListItemView(
                int position,
                View convertView,
                ViewGroup parent,
                String backgroundColor,
                String title,
                String titleTextColor,
                String message,
                String messageTextColor) {

            // See if we can recycle the view
            WhiteboardAnnouncementListItem whiteboardAnnouncementListItem = null;
            // Only an exact class match is reused, because convertView may come from a different
            // section's row.
            if ((convertView != null) && (convertView.getClass() == WhiteboardAnnouncementListItem.class)) {
                whiteboardAnnouncementListItem = (WhiteboardAnnouncementListItem) convertView;
            }
            if (whiteboardAnnouncementListItem == null) {
                whiteboardAnnouncementListItem = (WhiteboardAnnouncementListItem) inflater.inflate(R.layout.listitem_whiteboard_announcement, null);
                whiteboardAnnouncementListItem.init();
            }

            whiteboardAnnouncementListItem.setBackgroundColor(backgroundColor);
            whiteboardAnnouncementListItem.setTitleText(title);
            whiteboardAnnouncementListItem.setTitleTextColor(titleTextColor);
            whiteboardAnnouncementListItem.setMessageText(message);
            whiteboardAnnouncementListItem.setMessageTextColor(messageTextColor);

            return whiteboardAnnouncementListItem;
        }

        public View getPollListItemView(int position, View convertView, ViewGroup parent) {

            // See if we can recycle the view
            WhiteboardPollListItem whiteboardPollListItem = null;
            if ((convertView != null) && (convertView.getClass() == WhiteboardPollListItem.class)) {
                whiteboardPollListItem = (WhiteboardPollListItem) convertView;
            }
            if (whiteboardPollListItem == null) {
                whiteboardPollListItem = (WhiteboardPollListItem) inflater.inflate(R.layout.listitem_whiteboard_poll, null);
                whiteboardPollListItem.init();
            }

            // The poll row is refilled from mPoll on each bind, so a reused view shows the current
            // poll and saved answer.
            initializePoll(whiteboardPollListItem);

            return whiteboardPollListItem;
        }

        public View getTrackSelectListItemView(int position, View convertView, ViewGroup parent) {

            // See if we can recycle the view
            WhiteboardTrackSelectListItem whiteboardTrackSelectListItem = null;
            if ((convertView != null) && (convertView.getClass() == WhiteboardTrackSelectListItem.class)) {
                whiteboardTrackSelectListItem = (WhiteboardTrackSelectListItem) convertView;
            }
            if (whiteboardTrackSelectListItem == null) {
                whiteboardTrackSelectListItem = (WhiteboardTrackSelectListItem) inflater.inflate(R.layout.listitem_whiteboard_track_select, null);
            }

            // init runs on every bind, even for a reused view, and the track name and click
            // listener are reset each time.
            whiteboardTrackSelectListItem.init();
            whiteboardTrackSelectListItem.setTrackName(getCurrentTrackName());
            whiteboardTrackSelectListItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    trackClicked();
                }
            });

            return whiteboardTrackSelectListItem;
        }

        public View getScheduledWorkoutListItemView(int position, View convertView, ViewGroup parent) {

            int sectionRow = rowInSectionForPosition(position);
            // rowInSectionForPosition gives the index into theScheduledWorkouts; getView only
            // comes here when the list is non-empty.
            ScheduledWorkout scheduledWorkout = theScheduledWorkouts.get(sectionRow);
            WorkoutResult theWR = theWRsBySWId.get(scheduledWorkout.getObjectId());

            // See if we can recycle the view
            WhiteboardWorkoutView whiteboardWorkoutView = null;
            if (convertView instanceof WhiteboardWorkoutView) {
                whiteboardWorkoutView = (WhiteboardWorkoutView) convertView;
            }
            if (whiteboardWorkoutView == null) {
                // Inflated with the parent and attachToRoot false so the row gets the list's
                // layout params.
                whiteboardWorkoutView = (WhiteboardWorkoutView) inflater.inflate(R.layout.listitem_whiteboard_workout, parent, false);
            }

            HistoricalWorkoutResult historicalResult = theHistoricalResultsIndexedBySWId.get(scheduledWorkout.getObjectId());
            whiteboardWorkoutView.setContent(scheduledWorkout, theWR, historicalResult);
            whiteboardWorkoutView.setWhiteboardItemClickHandler(mWhiteboardFragment);
            // The row observes data through the fragment's view lifecycle, so its observers stop
            // when the fragment's view is destroyed.
            whiteboardWorkoutView.setLifecycleOwner(getViewLifecycleOwner());
            return whiteboardWorkoutView;
        }

        public void addWorkoutButtonClicked() {

            Intent intent = new Intent(mContext, WorkoutSelectionActivity.class);
            // Opens the workout picker in programming mode for the shown date; the result code
            // leads to the scheduled-workout reload in activityRequestWorkoutResultDid*.
            intent.putExtra("dateInt", theDateInteger);
            intent.putExtra("isProgramming", true);
            startActivityForResult(intent, SugarWODApp.REQUEST_CODE_WORKOUT_RESULT);
        }

        public void editWorkoutButtonClicked() {

            ScheduledWorkout scheduledWorkout = null;

            // With exactly one workout the editor opens at once; otherwise the user picks a
            // workout by title. The edit button is disabled when there are none, see
            // getAddWorkoutListItemView.
            if (theScheduledWorkouts.size() == 1) {

                scheduledWorkout = theScheduledWorkouts.get(0);
                Intent intent = new Intent(getActivity(), ScheduledWorkoutEditActivity.class);
                intent.putExtra("swId", scheduledWorkout.getObjectId());
                startActivityForResult(intent, SugarWODApp.REQUEST_CODE_WORKOUT_RESULT);

            } else {

                List<CharSequence> theWorkoutTitles = new ArrayList<CharSequence>();
                for (ScheduledWorkout scheduledWorkoutOnLoop : theScheduledWorkouts) {
                    theWorkoutTitles.add(scheduledWorkoutOnLoop.getTitle());
                }
                // Create the array of workout titles
                final CharSequence[] workoutChoices = theWorkoutTitles.toArray(new CharSequence[theWorkoutTitles.size()]);

                AlertDialog.Builder alert = new SugarDialogBuilder(mSugarActivity);
                alert.setTitle(R.string.dialog_edit_workout_question);
                alert.setItems(workoutChoices,new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // The dialog index maps straight into theScheduledWorkouts because the
                        // titles were built from it in order.
                        ScheduledWorkout scheduledWorkout = theScheduledWorkouts.get(which);
                        Intent intent = new Intent(getActivity(), ScheduledWorkoutEditActivity.class);
                        intent.putExtra("swId", scheduledWorkout.getObjectId());
                        startActivityForResult(intent, SugarWODApp.REQUEST_CODE_WORKOUT_RESULT);
                    }
                });
                alert.show();
            }
        }

        public View getAddWorkoutListItemView(int position, View convertView, ViewGroup parent) {

            // See if we can recycle the view
            WhiteboardAddWorkoutListItem whiteboardAddWorkoutListItem = null;
            if ((convertView != null) &&
                    (convertView.getClass() == WhiteboardAddWorkoutListItem.class)) {
                whiteboardAddWorkoutListItem = (WhiteboardAddWorkoutListItem) convertView;
            }
            if (whiteboardAddWorkoutListItem == null) {
                whiteboardAddWorkoutListItem = (WhiteboardAddWorkoutListItem) inflater.inflate(R.layout.listitem_whiteboard_add_workout, null);
            }

            whiteboardAddWorkoutListItem.init();
            whiteboardAddWorkoutListItem.getAddWorkoutButton().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    addWorkoutButtonClicked();
                }
            });
            whiteboardAddWorkoutListItem.getEditWorkButton().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    editWorkoutButtonClicked();
                }
            });
            // With no scheduled workouts there is nothing to edit, so the edit button is disabled.
            whiteboardAddWorkoutListItem.getEditWorkButton().setEnabled(hasScheduledWorkouts());

            return whiteboardAddWorkoutListItem;
        }

        public View getCommentListItemView(int position, View convertView, ViewGroup parent) {

            int sectionRow = rowInSectionForPosition(position);
            // Row within the COMMENTS section indexes mComments, which commentsFetched replaces in
            // place before notifying.
            final Comment comment = mComments.get(sectionRow);

            // See if we can recycle the view
            CommentListItem commentListItem = null;
            if ((convertView != null) && (convertView.getClass() == CommentListItem.class)) {
                commentListItem = (CommentListItem) convertView;
            }
            if (commentListItem == null) {
                commentListItem = (CommentListItem) inflater.inflate(R.layout.listitem_comment, null);
            }

            commentListItem.setGymComment(comment);
            commentListItem.showDivider(true);
            // Tapping a comment opens the commenter's activity feed; the delete button asks for
            // confirmation first.
            commentListItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Drilldown to the commenting athlete's activity
                    String athId = comment.getCommenter().getObjectId();
                    String athName = comment.getCommenterDisplayName();
                    pushFragment(FeedFragment.newAthleteActivityFragmentInstance(athId, athName));
                }
            });

            commentListItem.deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    deleteCommentClicked(comment);
                }
            });

            return commentListItem;
        }

        /**
         * Fills a comment row from plain values for items that are not comments, stamped with the
         * current time; it sets no click listeners.
         */
        public View getFauxCommentListItemView(int position, View convertView, ViewGroup parent, String authorName, String commentBody, String commentImageURL) {

            // See if we can recycle the view
            CommentListItem commentListItem = null;
            if ((convertView != null) && (convertView.getClass() == CommentListItem.class)) {
                commentListItem = (CommentListItem) convertView;
            }
            if (commentListItem == null) {
                commentListItem = (CommentListItem) inflater.inflate(R.layout.listitem_comment, null);
            }

            commentListItem.setGymComment(authorName, commentBody, commentImageURL, new Date());
            commentListItem.showDivider(true);

            return commentListItem;
        }
    }

    //endregion
    // Model Observer Methods -------------------------------------------------------------------//
    // region

    private BroadcastReceiver mBroadcastReceivedAthleteAccessDidChange = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            currentAccessDidChange();
        }
    };

    /**
     * Observers use the fragment as lifecycle owner and are added once in onCreate; each handler
     * copies its value into fields and refreshes the adapter.
     */
    private void registerObservers() {
        mViewModel.getWhiteboard().observe(this, this::whiteboardFetched);
        mViewModel.getScheduledWorkouts().observe(this, this::scheduledWorkoutsFetched);
        mViewModel.getTrackByTrackKey().observe(this, this::tracksFetched);
        mViewModel.getWorkoutResultByScheduledWorkoutId().observe(this, this::workoutResultsFetched);
        mViewModel.getHistoricalWorkoutResultsByScheduledWorkoutId().observe(this,
                this::historicalWorkoutResultsFetched);
        mViewModel.getComments().observe(this, this::commentsFetched);
        mViewModel.getNoticeMessage().observe(this, this::noticeMessageUpdated);
    }

    /**
     * Paired with unregisterListeners: registered in onStart and removed in onStop, so access
     * changes are only handled while the fragment is started.
     */
    private void registerListeners() {
        LocalBroadcastManager.getInstance(mSugarActivity).registerReceiver(
                mBroadcastReceivedAthleteAccessDidChange,
                new IntentFilter("NOTIFICATION_CUR_ACCESS_DID_CHANGE")
        );
    }
    private void unregisterListeners() {
        LocalBroadcastManager.getInstance(mSugarActivity).unregisterReceiver(
                mBroadcastReceivedAthleteAccessDidChange
        );
        // Also detaches the toolbar title listener set in onCreateOptionsMenu, so a tap on the
        // title no longer opens this fragment's calendar once it stops.
        View toolbarTitle = ((SugarActivity) getActivity()).getToolbar().findViewById(R.id.toolbar_title);
        toolbarTitle.setOnClickListener(null);
    }

    /**
     * Keeps the day's Whiteboard and picks the cover photo: the whiteboard's own file when it has
     * one, else the default photo from the public API, which is also used when there is no
     * whiteboard for the day.
     */
    private void whiteboardFetched(final Whiteboard whiteboard) {

        if (whiteboard != null) {

            theWhiteboard = whiteboard;
            if (theWhiteboard.getPhotoOfTheDayFile() != null) {
                updateCoverPhotoWithURL(theWhiteboard.getPhotoOfTheDayURL());
            } else {
                fetchDefaultPhotoOfTheDayForCurrentDate();
            }

        } else {

            theWhiteboard = null;
            fetchDefaultPhotoOfTheDayForCurrentDate();
        }
        // Refreshing lets the announcement section appear or vanish with the new whiteboard.
        mAdapter.notifyDataSetChanged();
    }

    private void scheduledWorkoutsFetched(List<ScheduledWorkout> scheduledWorkouts) {

        // Copied into the existing list so any holder of theScheduledWorkouts sees the new
        // contents.
        theScheduledWorkouts.clear();
        theScheduledWorkouts.addAll(scheduledWorkouts);
        // Marks the first fetch as done, so the next section rebuild includes WORKOUTS, with a
        // placeholder row if the list is empty.
        mHasTriedFetchingWorkouts = true;
        mAdapter.notifyDataSetChanged();
        // Debug
        Log.d(TAG, "============= FETCHED WORKOUTS ==============");
        for (ScheduledWorkout scheduledWorkout : theScheduledWorkouts) {
            Log.d(TAG, "SW: " + scheduledWorkout.getTitle() + " WRs: " + scheduledWorkout.getWorkoutResultsCount());
        }
        Log.d(TAG, "=============================================");
    }

    /**
     * Stores the affiliate's tracks and selects one: the key saved in preferences if the server
     * still offers it, otherwise the first key in iteration order; with no tracks the selection is
     * left as it was.
     */
    private void tracksFetched(Map<String, SugarTrack> tracksByKey) {

        theAvailableTracks = tracksByKey;
        // Store the keys to use as the display dialog
        theAvailableTrackKeys = new ArrayList<String>();
        theAvailableTrackKeys.addAll(tracksByKey.keySet());

        // Let's go back to our cached track if we have one -------------------
        String previouslySelectedTrackKey = SugarWODApp.getInstance().getSharedPreferenceString(preferencesKeyForTrackKey(), null);
        if (previouslySelectedTrackKey != null && theAvailableTrackKeys.contains(previouslySelectedTrackKey)) {
            // We found a previously selected track, switch to it
            switchToTrackKey(previouslySelectedTrackKey);
        } else if (theAvailableTrackKeys.size() > 0) {
            // No previously selected track, switch them to the first track in
            // the list from the server
            switchToTrackKey(theAvailableTrackKeys.get(0));
        }
    }

    /**
     * The map is replaced rather than merged, so results missing from the new map disappear from
     * the rows.
     */
    private void workoutResultsFetched(final Map<String, WorkoutResult> workoutResultsIndexedBySWID) {
        theWRsBySWId = workoutResultsIndexedBySWID;
        mAdapter.notifyDataSetChanged();
    }

    /**
     * The parameter name aside, the map is stored as keyed by scheduled workout id and read that
     * way in getScheduledWorkoutListItemView.
     */
    private void historicalWorkoutResultsFetched(Map<String, HistoricalWorkoutResult> historicalWorkoutResultsIndexedByAffiliateObjectId) {
        theHistoricalResultsIndexedBySWId = historicalWorkoutResultsIndexedByAffiliateObjectId;
        mAdapter.notifyDataSetChanged();
    }

    private void commentsFetched(List<Comment> comments) {
        mComments.clear();
        mComments.addAll(comments);
        mAdapter.notifyDataSetChanged();

        // After posting, the view model can ask for a scroll to the last row so the new comment is
        // visible; otherwise the position saved in onPause is restored when there is one.
        if (mViewModel.getShouldScrollToBottomOfComments()) {
            mListView.smoothScrollToPosition(mListView.getCount());
        } else if (mListStatePosition >= 0) {
             mListView.smoothScrollToPositionFromTop(mListStatePosition, mListStateOffset);
        }
    }

    /**
     * A null message hides the notice line in the header; any other value shows it.
     */
    private void noticeMessageUpdated(String message) {
        mNoticeTextView.setText(message);
        mNoticeTextView.setVisibility(message != null ? View.VISIBLE : View.GONE);
    }

    /**
     * Scrolls to the top, refreshes the menu for the new permissions, clears the view model's
     * loaded state and reloads tracks and the day's models through onRefresh, then updates the
     * affiliate footer.
     */
    private void currentAccessDidChange() {
        // Scroll to top.
        mListView.smoothScrollToPosition(0);
        // Load data
        mSugarActivity.supportInvalidateOptionsMenu();
        mViewModel.reset(WhiteboardDataLoad.FULL_LOAD);
        onRefresh();
        // if current access changed then we need to reload the affiliate list and updates its
        // views.
        mFooterView.updateViews();
    }
    // endregion

    // Whiteboard settings ----------------------------------------------------------------------//
    // region

    private boolean isCoachesSettingsMenuItemVisible() {

        return (SugarWODApp.getInstance().getCurrentAccess().hasPermission_COACH() ||
                SugarWODApp.getInstance().getCurrentAccess().hasPermission(AthleteAccess.AthleteAccessPermission.CAN_PROGRAM_WORKOUTS) ||
                SugarWODApp.getInstance().getCurrentAccess().hasPermission(AthleteAccess.AthleteAccessPermission.CAN_ADMIN_SOCIAL));
    }

    /**
     * Builds the settings dialog from permissions. Each entry's string id is kept in a list
     * parallel to its label, and the chosen index is mapped back to the id to pick the action. A
     * coach who can program, while in programmer view, sees athlete view, coach view and
     * programming.
     */
    private void settingsClicked() {

        List<Integer> dialogChoiceStringResourceArray = new ArrayList<Integer>();
        List<CharSequence> dialogChoiceStrings = new ArrayList<CharSequence>();

        // coaches permission?
        if (SugarWODApp.getInstance().getCurrentAccess().hasPermission(AthleteAccess.AthleteAccessPermission.COACH)) {
            // The coach entry toggles between athlete and coach views, offering whichever one is
            // not current.
            if (mViewModel.getSelectedView() == ScheduledWorkout.ViewPermission.ATHLETE) {
                // they are currently in Athlete mode wants to move to Coaches mode
                dialogChoiceStringResourceArray.add(R.string.whiteboard_coach_view);
            } else {
                // they are in coaches mode and want to move back to athlete mode
                dialogChoiceStringResourceArray.add(R.string.whiteboard_athlete_view);
            }
        }

        // programmers permission?
        if (SugarWODApp.getInstance().getCurrentAccess().hasPermission(AthleteAccess.AthleteAccessPermission.CAN_PROGRAM_WORKOUTS)) {
            // A programmer outside programmer view is offered it; from inside it they are offered
            // coach view, which may repeat the coach entry above.
            if (mViewModel.getSelectedView() != ScheduledWorkout.ViewPermission.PROGRAMMER) {
                // they are not in programmer mode and want to move go into programmer mode
                dialogChoiceStringResourceArray.add(R.string.whiteboard_programmer_view);
            } else {
                // they are in programmer mode and want to go back to the coaches mode
                dialogChoiceStringResourceArray.add(R.string.whiteboard_coach_view);
            }
            // They can go into the Logbook and edit past workout programming
            dialogChoiceStringResourceArray.add(R.string.whiteboard_programming);
        }

        // social admin permission?
        if (SugarWODApp.getInstance().getCurrentAccess().hasPermission(AthleteAccess.AthleteAccessPermission.CAN_ADMIN_SOCIAL)) {
            // add/edit/delete photo of the day
            if (theWhiteboard != null && theWhiteboard.hasPhotoOfTheDay()) {
                dialogChoiceStringResourceArray.add(R.string.whiteboard_settings_change_photo);
                dialogChoiceStringResourceArray.add(R.string.whiteboard_settings_remove_photo);
            } else {
                dialogChoiceStringResourceArray.add(R.string.whiteboard_settings_add_photo);
            }
            // add/edit/delete announcement
            if (theWhiteboard != null && theWhiteboard.hasAnnouncementMessage()) {
                dialogChoiceStringResourceArray.add(R.string.whiteboard_settings_edit_announcement);
                dialogChoiceStringResourceArray.add(R.string.whiteboard_settings_remove_announcement);
            } else {
                dialogChoiceStringResourceArray.add(R.string.whiteboard_settings_add_announcement);
            }
        }

        for (int i=0;i<dialogChoiceStringResourceArray.size();i++) {
            dialogChoiceStrings.add(dialogChoiceString(getCacheResourceString(dialogChoiceStringResourceArray.get(i)), false));
        }

        CharSequence[] dialogChoiceStringArray = dialogChoiceStrings.toArray(new CharSequence[dialogChoiceStrings.size()]);

        // Build the dialog
        AlertDialog.Builder alert = new SugarDialogBuilder(getActivity());
        alert.setTitle(getCacheResourceString(R.string.whiteboard_settings_message));
        alert.setItems(dialogChoiceStringArray, (dialog, which) -> {
            // The index matches because labels and ids were added to their lists in the same
            // order.
            int dialogChoiceStringResource = dialogChoiceStringResourceArray.get(which);
            switch (dialogChoiceStringResource) {
                case R.string.whiteboard_athlete_view:
                    mViewModel.setSelectedView(ScheduledWorkout.ViewPermission.ATHLETE);
                    break;
                case R.string.whiteboard_coach_view:
                    mViewModel.setSelectedView(ScheduledWorkout.ViewPermission.COACH);
                    break;
                case R.string.whiteboard_programmer_view:
                    mViewModel.setSelectedView(ScheduledWorkout.ViewPermission.PROGRAMMER);
                    break;
                case R.string.whiteboard_programming:
                    whiteboardProgramming();
                    break;
                case R.string.whiteboard_settings_add_announcement:
                    addAnnouncement();
                    break;
                case R.string.whiteboard_settings_edit_announcement:
                    editAnnouncement();
                    break;
                case R.string.whiteboard_settings_remove_announcement:
                    removeAnnouncement();
                    break;
                case R.string.whiteboard_settings_add_photo:
                    addPhoto();
                    break;
                case R.string.whiteboard_settings_change_photo:
                    changePhoto();
                    break;
                case R.string.whiteboard_settings_remove_photo:
                    removePhoto();
                    break;
            }
        });
        alert.setNegativeButton(getCacheResourceString(R.string.button_cancel), (dialog, which) -> { });
        AlertDialog dialog = alert.create();
        dialog.getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        dialog.show();
    }

    /**
     * Opens the logbook in programming mode at today, where past days' programming can be edited.
     */
    private void whiteboardProgramming() {

        // Pushes the logbook fragment where the user can edit programming from any day
        LogbookFragment fragment = new LogbookFragment();
        Bundle args = new Bundle();
        args.putBoolean("isProgramming", true);
        args.putInt("dateInt", Util.dateIntegerToday());
        fragment.setArguments(args);
        pushFragment(fragment);
    }

    // Whiteboard Announcements -----------------------------------------------------------------//
    // region

    private boolean hasAnnouncement() {
        return theWhiteboard != null && theWhiteboard.hasAnnouncementMessage();
    }

    private void addAnnouncement() {
        // Adding an announcement is limited to customers or affiliates on an active trial; others
        // get the feature-not-available dialog.
        if (!mIsCustomer && !mIsTrialActive) {
            showFeatureNotAvailable();
            return;
        }

        editAnnouncement(null);
    }

    private void editAnnouncement() {
        // Only offered from settings when the whiteboard has a message, so theWhiteboard is set
        // here.
        String message = theWhiteboard.getAnnouncementMessage();
        editAnnouncement(message);
    }

    /**
     * Shows a multi-line text box, up to ANNOUNCEMENT_MAX_EDIT_LINES tall, prefilled with the
     * given message or empty; "post" sends the trimmed text on, "cancel" discards it.
     */
    private void editAnnouncement(String message) {
        AlertDialog.Builder builder = new SugarDialogBuilder(getActivity());
        builder.setTitle(R.string.announcement_semicolon);

        // Set up the input
        final EditText input = new EditText(getActivity());
        input.setText(message);
        input.setSingleLine(false);
        input.setMaxLines(ANNOUNCEMENT_MAX_EDIT_LINES);
        builder.setView(input);

        // Set up the buttons
        builder.setPositiveButton(R.string.button_post, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                String announcementMessage = input.getText().toString().trim();
                editAnnouncementConfirmed(announcementMessage);
            }
        });
        builder.setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });

        AlertDialog alertDialog = builder.create();
        alertDialog.getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        alertDialog.show();
    }

    /**
     * Goes through fetchAndUpdateWhiteboard so the save works on the server's current whiteboard,
     * creating one for the day if needed.
     */
    private void editAnnouncementConfirmed(String announcementMessage) {
        fetchAndUpdateWhiteboard(announcementMessage, null);
    }

    /**
     * Clears the message on the local whiteboard and saves; after a successful save the view model
     * reloads the whiteboard from the network, which removes the announcement section.
     */
    private void removeAnnouncement() {

        if (theWhiteboard == null) {
            return;
        }
        theWhiteboard.setAnnouncementMessage(null);
        theWhiteboard.saveInBackground(new SaveCallback() {
            @Override
            public void done(ParseException e) {
                if (e != null) {
                    // Error
                    handleParseError(e);
                } else {
                    // Saved!
                    mViewModel.doLoad(WhiteboardDataLoad.WHITEBOARD,
                            ParseQuery.CachePolicy.NETWORK_ONLY,
                            null);
                }
            }
        });
    }
    // endregion

    // Whiteboard Photo of the Day --------------------------------------------------------------//
    // region

    private void showFeatureNotAvailable() {

        // Uses the trial start link from the system message when the session provided one, else a
        // fixed link.
        String urlRedirect = (mSystemMessage.get("trialStartURL") != null) ? (String)mSystemMessage.get("trialStartURL") : "https://www.fitness-app.example";

        AlertDialog.Builder alert = new SugarDialogBuilder(getActivity());
        alert.setTitle(R.string.feature_not_available_title);
        alert.setMessage(R.string.feature_not_available_message);
        alert.setPositiveButton(R.string.feature_not_available_button,new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

                // Launch redirect
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(urlRedirect));
                startActivity(i);
            }
        });
        alert.setNegativeButton(R.string.button_cancel,new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        alert.create().show();
    }

    private void addPhoto() {
        // Same customer or trial check as adding an announcement; when it passes, the image picker
        // starts and its result comes back through onActivityResult.
        if (!mIsCustomer && !mIsTrialActive) {
            showFeatureNotAvailable();
            return;
        }
        ImagePicker.pickImage(getActivity(), this);
    }

    private void changePhoto() {
        // Changing a photo is the same flow as adding one; the new file replaces the old on save.
        addPhoto();
    }

    private void removePhoto() {

        if (theWhiteboard == null) {
            return;
        }
        theWhiteboard.setPhotoOfTheDayFile(null);
        theWhiteboard.saveInBackground(new SaveCallback() {
            @Override
            public void done(ParseException e) {
                if (e != null) {
                    // Error
                    handleParseError(e);
                } else {
                    // Saved!
                    mViewModel.doLoad(WhiteboardDataLoad.WHITEBOARD,
                            ParseQuery.CachePolicy.NETWORK_ONLY,
                            null);
                }
            }
        });
    }

    /**
     * Uploads the cropped image as a JPEG at quality 90, named from affiliate id and date integer,
     * then attaches the saved file to the day's whiteboard.
     */
    private void whiteboardImageSelectedAndCropped(Bitmap imageBitmap) {
        // ImagePicker has already reported an image that it could not read.
        if (imageBitmap == null) {
            return;
        }
        showProgressDialog(R.string.dialog_saving_photo);

        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        imageBitmap.compress(Bitmap.CompressFormat.JPEG, 90, stream);
        String fileName = SugarWODApp.getInstance().getCurrentAffiliate().getObjectId() + "_" + theDateInteger + "_whiteboard.jpg";
        ParseFile file = new ParseFile(fileName, stream.toByteArray());
        file.saveInBackground(new SaveCallback() {
            @Override
            public void done(ParseException e) {

                // The progress dialog closes on both outcomes; the whiteboard update afterwards
                // runs without one.
                dismissProgressDialog();
                if (e != null) {
                    // Error
                    handleParseError(e);
                } else {
                    // Saved!
                    fetchAndUpdateWhiteboard(null, file);
                }
            }
        });
    }

    /**
     * Loads the day's whiteboard for this affiliate from the network and applies the change. A
     * "not found" result is not treated as an error: a new whiteboard for the affiliate and date
     * is saved, then this method runs again, finds it and saves the change onto it.
     */
    private void fetchAndUpdateWhiteboard(final String announcementMessage, final ParseFile imageFile) {
        ParseQuery query = ParseQuery.getQuery(Whiteboard.class);
        query.whereEqualTo("affiliate", SugarWODApp.getInstance().getCurrentAffiliate());
        query.whereEqualTo("dateInteger", theDateInteger);
        query.setCachePolicy(ParseQuery.CachePolicy.NETWORK_ONLY);
        query.getFirstInBackground(new GetCallback<Whiteboard>() {
            @Override
            public void done(Whiteboard whiteboard, ParseException e) {
                // Error fetching whiteboard?
                if (e != null && e.getCode() != ParseException.OBJECT_NOT_FOUND) {
                    handleParseError(e);
                    return;
                }

                if (whiteboard == null) {

                    // Create and save a whiteboard, then fetch it again
                    Whiteboard tempWhiteboard = new Whiteboard();
                    tempWhiteboard.setAffiliate(SugarWODApp.getInstance().getCurrentAffiliate());
                    tempWhiteboard.setDateInteger(theDateInteger);
                    tempWhiteboard.saveInBackground(new SaveCallback() {
                        @Override
                        public void done(ParseException e) {
                            if (e != null) {
                                handleParseError(e);
                            } else {
                                fetchAndUpdateWhiteboard(announcementMessage, imageFile);
                            }
                        }
                    });

                } else {

                    // Sweet!
                    theWhiteboard = whiteboard;
                    saveWhiteboard(announcementMessage, imageFile);
                }
            }
        });
    }

    /**
     * Applies only the parts given: a non-null file replaces the photo, and a non-empty message
     * replaces the announcement, so posting an empty announcement leaves the current one as it
     * was. The view model then reloads the whiteboard.
     */
    private void saveWhiteboard(String announcementMessage, ParseFile imageFile) {

        if (imageFile != null) {
            theWhiteboard.setPhotoOfTheDayFile(imageFile);
        }
        if (announcementMessage != null && announcementMessage.length() > 0) {
            theWhiteboard.setAnnouncementMessage(announcementMessage);
        }
        theWhiteboard.saveInBackground(new SaveCallback() {
            @Override
            public void done(ParseException e) {
                if (e != null) {
                    // Error
                    handleParseError(e);
                } else {
                    // Saved!
                    mViewModel.doLoad(WhiteboardDataLoad.WHITEBOARD,
                            ParseQuery.CachePolicy.NETWORK_ONLY,
                            null);
                }
            }
        });
    }

    // endregion

    // Whiteboard Poll--------------------------------------------------------------------------//
    // region
    private boolean hasPoll() {
        return mHasPoll;
    }

    /**
     * Fills the poll row from mPoll: up to four answers on the radio buttons, extra buttons
     * hidden, and the athlete's saved answer checked. With 3 answers buttons 1 to 3 show and
     * button 4 is gone; answers past the fourth are not shown.
     */
    private void initializePoll(WhiteboardPollListItem whiteboardPoll) {

        // Basic options
        whiteboardPoll.setBackgroundColor("#FFFFFF");
        whiteboardPoll.setTitleText((String)mPoll.get("title"));
        whiteboardPoll.setTitleTextColor((String)mPoll.get("titleColor"));
        whiteboardPoll.setMessageText((String)mPoll.get("body"));
        whiteboardPoll.setMessageTextColor((String)mPoll.get("bodyColor"));
        whiteboardPoll.setAnswersTintColor((String)mPoll.get("answersColor"));

        // Answers
        ArrayList<String> answers = (ArrayList<String>) mPoll.get("answers");
        if (answers.size() != 0) {
            int maxPollButtons = mPollAnswerButtonIds.length;
            for (int i=0;i<maxPollButtons;i++) {
                RadioButton button = whiteboardPoll.findViewById(mPollAnswerButtonIds[i]);
                if (i < answers.size()) {
                    button.setText(answers.get(i));
                    button.setVisibility(View.VISIBLE);
                } else {
                    button.setVisibility(View.GONE);
                }
            }
            // answered?
            String pollId = (String)mPoll.get("id");
            if (SugarWODApp.getInstance().getCurrentAthlete().hasAnsweredPoll(pollId)) {
                // check the button of the saved answer index
                int theAnswerIndex = SugarWODApp.getInstance().getCurrentAthlete().answerForPoll(pollId);
                // A saved index outside the four buttons is not checked, which guards the array
                // lookup.
                if (theAnswerIndex < mPollAnswerButtonIds.length) {
                    whiteboardPoll.setAnswersChecked(mPollAnswerButtonIds[theAnswerIndex]);
                }
            }
            whiteboardPoll.getPollSegmentRadioGroup().setVisibility(View.VISIBLE);
        } else {
            whiteboardPoll.getPollSegmentRadioGroup().setVisibility(View.GONE);
        }
        // The fragment's onCheckedChanged sends the chosen answer to the server.
        whiteboardPoll.getPollSegmentRadioGroup().setOnCheckedChangeListener(this);
    }

    /**
     * Position of the button id in mPollAnswerButtonIds, which is the answer index; -1 when the id
     * is not one of the four.
     */
    private Integer pollIndexOfButtonId(Integer whichPollButton) {
        return Arrays.asList(mPollAnswerButtonIds).indexOf(whichPollButton);
    }
    // endregion

}
