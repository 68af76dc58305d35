/*
 * Shows a tab's "more" screen as one sectioned list of menu rows, each of which opens a screen, a
 * link or an account action. Five section enums set the rows and their order. A nested adapter
 * maps each section and position back to those enums both to draw a row and to send a tap to the
 * matching click method. Those methods push a fragment, start an intent, or call a Parse cloud
 * function behind a dialog. The friend request count is the only live data: onStart and
 * pull-to-refresh fetch it, and the callback redraws the list, so onCreateView must build the
 * adapter before either of these runs.
 */
package com.calsavan.sugarwod.ui.more;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.calsavan.sugarwod.R;
import com.calsavan.sugarwod.SugarWODApp;
import com.calsavan.sugarwod.model.Athlete;
import com.calsavan.sugarwod.model.Friend;
import com.calsavan.sugarwod.model.SugarUser;
import com.calsavan.sugarwod.ui.SugarFragment;
import com.calsavan.sugarwod.ui.SugarTabFragment;
import com.calsavan.sugarwod.ui.athlete.AthleteListFragment;
import com.calsavan.sugarwod.ui.athlete.AthleteSearchFragment;
import com.calsavan.sugarwod.ui.authentication.JoinAffiliateActivity;
import com.calsavan.sugarwod.ui.feed.FeedFragment;
import com.calsavan.sugarwod.ui.friends.FriendRequestsFragment;
import com.calsavan.sugarwod.ui.friends.FriendsListFragment;
import com.calsavan.sugarwod.ui.preparation.CalculatorFragment;
import com.calsavan.sugarwod.ui.preparation.MovementsFragment;
import com.calsavan.sugarwod.ui.shared.SimpleItemListAdapter;
import com.calsavan.sugarwod.ui.shared.dialog.SugarDialogBuilder;
import com.google.android.gms.oss.licenses.OssLicensesMenuActivity;
import com.mikepenz.fontawesome_typeface_library.FontAwesome;
import com.mikepenz.iconics.IconicsDrawable;
import com.parse.CountCallback;
import com.parse.FunctionCallback;
import com.parse.ParseCloud;
import com.parse.ParseException;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.parse.RequestPasswordResetCallback;

import java.util.HashMap;
import java.util.Map;

import junit.framework.Assert;

public class MoreFragment extends SugarTabFragment implements SwipeRefreshLayout.OnRefreshListener {

    public static final String TAG = "MoreFragment";

    /**
     * Tags the activity started by selectAffiliate so onActivityResult can tell its result apart
     * from others and handle it here instead of passing it to super.
     */
    private static final int REQUEST_CODE_JOIN_AFFILIATE = 103;

    private SwipeRefreshLayout mRefreshLayout;
    private ListView mListView;
    /**
     * Built once in onCreateView and read by the friend count callback to redraw rows, so that
     * callback relies on onCreateView having run first.
     */
    private ListAdapter mAdapter;
    private View mHeaderView;
    private View mFooterView;


    // Sections...

    private enum MenuSection {
        /**
         * Each constant's value equals its ordinal, so fromInteger (which indexes values() by
         * position) and toInteger (which returns the stored value) agree. Reordering or
         * renumbering a constant without the other would make adapter sections point at the wrong
         * enum.
         */
        ATHLETE(0),
        FRIENDS(1),
        TOOLS(2),
        SUGARWOD(3),
        ACCOUNT(4),
        /**
         * Sentinel kept last; its value is the number of real sections (5) and is used as the
         * adapter's section count, never as a section of its own.
         */
        COUNT(5);

        private int val;

        MenuSection(int value)
        {
            this.val = value;
        }

        /**
         * Looks up by array position, so an index past the last constant throws
         * ArrayIndexOutOfBoundsException, and passing the COUNT index returns COUNT, which no
         * switch in the adapter handles.
         */
        public static MenuSection fromInteger(Integer value) {
            return MenuSection.values()[value];
        }

        public Integer toInteger()
        {
            return this.val;
        }

        /**
         * Returns 5, the number of sections drawn above the COUNT sentinel.
         */
        public static Integer getCount()
        {
            return COUNT.toInteger();
        }
    }

    /**
     * Rows of the first list section, in the order they appear on screen; as in every section
     * enum, each value must equal its ordinal and COUNT (6 here) must stay last.
     */
    private enum MenuSectionAthlete {

        YOUR_FEED(0),
        YOUR_INFO(1),
        YOUR_PHOTOS(2),
        YOUR_PRIMARY_GYM(3),
        YOUR_SETTINGS(4),
        YOUR_GYM_FEED(5),
        /**
         * Its value, 6, is both the row count of this section and its share of the 26 total items
         * passed to the adapter.
         */
        COUNT(6);

        private int val;

        MenuSectionAthlete(int value)
        {
            this.val = value;
        }

        public static MenuSectionAthlete fromInteger(Integer value) {
            return MenuSectionAthlete.values()[value];
        }

        public Integer toInteger()
        {
            return this.val;
        }

        public static Integer getCount()
        {
            return COUNT.toInteger();
        }

        /**
         * Every section enum returns the title type, so all five sections ask the adapter for the same header
         * type.
         */
        public static int getSectionHeaderType()
        {
            return SimpleItemListAdapter.MENU_SECTION_HEADER_TYPE_TITLE;
        }
    }

    /**
     * Friends section rows; COUNT gives 4 rows, and PENDING_REQUESTS is the one whose subtitle
     * shows mFriendRequestCount.
     */
    private enum MenuSectionFriends {

        YOUR_FRIENDS_FEED(0),
        PENDING_REQUESTS(1),
        YOUR_FRIENDS(2),
        ADD_FRIENDS(3),
        COUNT(4);

        private int val;

        MenuSectionFriends(int value)
        {
            this.val = value;
        }

        public static MenuSectionFriends fromInteger(Integer value) {
            return MenuSectionFriends.values()[value];
        }

        public Integer toInteger()
        {
            return this.val;
        }

        public static Integer getCount()
        {
            return COUNT.toInteger();
        }

        public static int getSectionHeaderType()
        {
            return SimpleItemListAdapter.MENU_SECTION_HEADER_TYPE_TITLE;
        }
    }
    /**
     * Tools section rows; the first two open fragments and the last two run actions in place, so
     * clickToolsMenu returns early for them without pushing anything.
     */
    private enum MenuSectionTools {

        CALCULATOR(0),
        MOVEMENTS(1),
        REFRESH_DATA(2),
        EXPORT_WORKOUTS(3),
        COUNT(4);

        private int val;

        MenuSectionTools(int value)
        {
            this.val = value;
        }

        public static MenuSectionTools fromInteger(Integer value) {
            return MenuSectionTools.values()[value];
        }

        public Integer toInteger()
        {
            return this.val;
        }

        public static Integer getCount()
        {
            return COUNT.toInteger();
        }

        public static int getSectionHeaderType()
        {
            return SimpleItemListAdapter.MENU_SECTION_HEADER_TYPE_TITLE;
        }
    }

    /**
     * Rows that link out to outside pages, the app's team list and license screens; COUNT gives 8
     * rows, the largest section.
     */
    private enum MenuSectionSugarWOD {

        FACEBOOK(0),
        INSTAGRAM(1),
        HELP_CENTER(2),
        PRODUCT_UPDATES(3),
        FEEDBACK(4),
        RATE(5),
        TEAM(6),
        OSS(7),
        COUNT(8);

        private int val;

        MenuSectionSugarWOD(int value)
        {
            this.val = value;
        }

        public static MenuSectionSugarWOD fromInteger(Integer value) {
            return MenuSectionSugarWOD.values()[value];
        }

        public Integer toInteger()
        {
            return this.val;
        }

        public static Integer getCount()
        {
            return COUNT.toInteger();
        }

        public static int getSectionHeaderType()
        {
            return SimpleItemListAdapter.MENU_SECTION_HEADER_TYPE_TITLE;
        }
    }

    /**
     * Account rows; each one runs a method with a dialog or network call, and no row here pushes a
     * fragment.
     */
    private enum MenuSectionAccount {

        MANAGE_SUBSCRIPTIONS(0),
        CHANGE_PASSWORD(1),
        DELETE_ACCOUNT(2),
        LOGOUT(3),
        COUNT(4);

        private int val;

        MenuSectionAccount(int value)
        {
            this.val = value;
        }

        public static MenuSectionAccount fromInteger(Integer value) {
            return MenuSectionAccount.values()[value];
        }

        public Integer toInteger()
        {
            return this.val;
        }

        public static Integer getCount()
        {
            return COUNT.toInteger();
        }

        public static int getSectionHeaderType()
        {
            return SimpleItemListAdapter.MENU_SECTION_HEADER_TYPE_TITLE;
        }
    }

    /*****************************************************************************
     * CREATION
     ****************************************************************************/

    Integer mFriendRequestCount = 0;

    /**
     * Turns on the options menu and checks that the fragment has input: a fresh instance needs
     * arguments, while a recreated one checks the saved state bundle instead.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

        Bundle args = (savedInstanceState == null) ? getArguments() : savedInstanceState;
        // JUnit's assertNotNull throws an AssertionFailedError when the bundle is null, so
        // creating this fragment without arguments stops it here.
        Assert.assertNotNull("Arguments required for MoreFragment", args);
    }

    /**
     * Adds nothing of its own; whatever super writes is what onCreate will find as the non-null
     * savedInstanceState on recreation.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * Inflates the shared simple-list layout, hooks pull-to-refresh to this fragment and builds
     * the adapter from the section enums' counts.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View v = inflater.inflate(R.layout.fragment_simple_list, container, false);
        mRefreshLayout = (SwipeRefreshLayout) v.findViewById(R.id.swipeToRefresh);
        mListView = (ListView) v.findViewById(android.R.id.list);

        // Prepare our views
        mRefreshLayout.setOnRefreshListener(this);
        // Styling is delegated to the host activity, which the base class exposes as
        // mSugarActivity.
        mSugarActivity.styleRefreshLayout(mRefreshLayout);

        // Set the adapter
        Integer itemCount = MenuSectionAthlete.getCount() +
                MenuSectionTools.getCount() +
                MenuSectionFriends.getCount() +
                MenuSectionSugarWOD.getCount() +
                MenuSectionAccount.getCount();

        // Sums the five sections' row counts: 6 + 4 + 4 + 8 + 4 = 26 items across 5 sections. A
        // row added to any enum is picked up here through its COUNT.
        mAdapter = new ListAdapter(getActivity(),
                MenuSection.getCount(),
                itemCount);
        mListView.setAdapter(mAdapter);

        return v;
    }

    /**
     * Each time the fragment becomes visible the pending-request count is fetched again, so it
     * stays current after the user returns from the requests screen.
     */
    @Override
    public void onStart() {
        super.onStart();

        // Refresh friend request count
        refreshFriendRequestCount();
    }

    /*****************************************************************************
     * MENUS AND ACTIONBAR BUTTONS
     ****************************************************************************/

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    /*****************************************************************************
     * NAVIGATION
     ****************************************************************************/

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the join-affiliate request is handled here; every other request code goes to super.
        if (requestCode == REQUEST_CODE_JOIN_AFFILIATE) {

            // OK leads to the log-out prompt and CANCELED does nothing; any other result code for
            // this request leaves the switch without calling super.
            switch (resultCode) {

                case Activity.RESULT_OK:
                    joinAffiliateComplete();
                    return;

                case Activity.RESULT_CANCELED:
                    return;
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /*****************************************************************************
     * FRAGMENT BASICS
     ****************************************************************************/

    @Override
    public String getTitle() {
        return getString(R.string.tools_more);
    }

    /**
     * Starts the asynchronous count fetch and then stops the spinner at once, so the spinner ends
     * before the new count arrives; the count shows up later when its callback redraws the list.
     */
    @Override
    public void onRefresh() {

        // Refresh all the data.
        refreshFriendRequestCount();

        // Done
        mRefreshLayout.setRefreshing(false);
    }

    /*****************************************************************************
     * ACTIONS
     ****************************************************************************/

    private void clickAthleteMenu(int index)
    {
        // Each branch that pushes a fragment fills args with the current athlete's id and full
        // name. The primary-gym branch instead starts an activity and leaves fragment null, so
        // nothing is pushed.
        Bundle args = new Bundle();
        SugarFragment fragment = null;

        // An index equal to this enum's COUNT reaches the default branch, where Assert.fail
        // throws.
        switch (MenuSectionAthlete.fromInteger(index)) {
            case YOUR_FEED:
                fragment = new FeedFragment();
                args.putString("athId", SugarWODApp.getInstance().getCurrentAthlete().getObjectId());
                args.putString("athName", SugarWODApp.getInstance().getCurrentAthlete().fullName());
                args.putInt("feedType", FeedFragment.FeedType.ATHLETE_ACTIVITY.toInteger());
                break;
            case YOUR_INFO:
                fragment = new AthleteInfoFragment();
                args.putString("athId", SugarWODApp.getInstance().getCurrentAthlete().getObjectId());
                args.putString("athName", SugarWODApp.getInstance().getCurrentAthlete().fullName());
                break;
            case YOUR_PHOTOS:
                fragment = new AthletePhotosFragment();
                args.putString("athId", SugarWODApp.getInstance().getCurrentAthlete().getObjectId());
                args.putString("athName", SugarWODApp.getInstance().getCurrentAthlete().fullName());
                break;
            // Opens the affiliate picker for a result; onActivityResult then shows the completion
            // dialog.
            case YOUR_PRIMARY_GYM:
                selectAffiliate();
                break;
            case YOUR_SETTINGS:
                fragment = new AthleteSettingsFragment();
                args.putString("athId", SugarWODApp.getInstance().getCurrentAthlete().getObjectId());
                args.putString("athName", SugarWODApp.getInstance().getCurrentAthlete().fullName());
                break;
            // Built by a factory that sets its own arguments from the current affiliate's id and
            // name, while args stays empty.
            case YOUR_GYM_FEED:
                fragment = FeedFragment.newAffiliateActivityFragmentInstance(
                        SugarWODApp.getInstance().getCurrentAffiliate().getObjectId(),
                        SugarWODApp.getInstance().getCurrentAffiliate().getName());
                break;
            default:
                Assert.fail("Menu click not implemented.");
        }

        if (fragment != null) {
            // The empty-bundle check keeps the gym feed's arguments, set by its factory, from
            // being replaced by an empty bundle.
            if (args.keySet().size() > 0) {
                fragment.setArguments(args);
            }
            pushFragment(fragment);
        }
    }

    /**
     * Every friends screen gets "pos" = 0. The feed and friends-list screens also get the
     * athlete's id and name, and the feed is told to show the timeline type, not the athlete's own
     * activity.
     */
    private void clickFriendsMenu(int index) {

        Bundle args = new Bundle();
        int pos = 0;
        args.putInt("pos", pos);

        SugarFragment fragment = null;
        switch (MenuSectionFriends.fromInteger(index)) {
            case YOUR_FRIENDS_FEED:
                fragment = new FeedFragment();
                args.putString("athId", SugarWODApp.getInstance().getCurrentAthlete().getObjectId());
                args.putString("athName", SugarWODApp.getInstance().getCurrentAthlete().fullName());
                args.putInt("feedType", FeedFragment.FeedType.ATHLETE_TIMELINE.toInteger());
                break;
            case PENDING_REQUESTS:
                fragment = new FriendRequestsFragment();
                break;
            case YOUR_FRIENDS:
                fragment = new FriendsListFragment();
                args.putString("athId", SugarWODApp.getInstance().getCurrentAthlete().getObjectId());
                args.putString("athName", SugarWODApp.getInstance().getCurrentAthlete().fullName());
                break;
            case ADD_FRIENDS:
                fragment = new AthleteSearchFragment();
                break;
            default:
                Assert.fail("Menu item not implemented.");
                break;
        }

        fragment.setArguments(args);
        pushFragment(fragment);
    }

    /**
     * Each tools row that pushes a fragment gets only "pos" = 0 as arguments.
     */
    private void clickToolsMenu(int index) {

        Bundle args = new Bundle();
        int pos = 0;
        args.putInt("pos", pos);

        SugarFragment fragment = null;

        switch (MenuSectionTools.fromInteger(index)) {
            // Runs in place and returns before the push step, so args is discarded.
            case REFRESH_DATA:
                refreshData();
                return;

            case EXPORT_WORKOUTS:
                exportWorkouts();
                return;

            case CALCULATOR:
                fragment = new CalculatorFragment();
                break;

            case MOVEMENTS:
                fragment = new MovementsFragment();
                break;

            default:
                Assert.fail("Menu item not implemented.");
                break;
        }

        if (fragment != null)
        {
            fragment.setArguments(args);
            pushFragment(fragment);
        }
    }

    /**
     * Most rows leave the app through an intent and return at once. Only TEAM pushes a fragment.
     */
    private void clickSugarWODMenu(int idx) {

        Bundle args = new Bundle();
        int pos = 0;
        args.putInt("pos", pos);

        SugarFragment fragment = null;

        switch (MenuSectionSugarWOD.fromInteger(idx)) {
            case FACEBOOK:
                facebook();
                return;
            case INSTAGRAM:
                instagram();
                return;
            case HELP_CENTER:
                helpCenter();
                return;
            case PRODUCT_UPDATES:
                productUpdates();
                return;
            case FEEDBACK:
                sendFeedback();
                return;
            case RATE:
                rateSugarWOD();
                return;
            case TEAM:
                fragment = new AthleteListFragment();
                // The team list gets "pos" = 0 and "mMode" = 0 as its arguments.
                args.putInt("mMode", 0);
                break;
            case OSS:
                ossAcknowledgements();
                return;
            default:
                Assert.fail("Menu item not implemented.");
        }

        if (fragment != null)
        {
            fragment.setArguments(args);
            pushFragment(fragment);
        }
    }

    /**
     * Unlike the other click methods, no branch here builds a fragment; each row runs its own
     * method.
     */
    private void clickAccountMenu(int idx)
    {
        switch (MenuSectionAccount.fromInteger(idx)) {
            case MANAGE_SUBSCRIPTIONS:
                manageSubscriptionsClicked();
                break;
            case CHANGE_PASSWORD:
                changePasswordClicked();
                break;
            case DELETE_ACCOUNT:
                deleteAccountClicked();
                break;
            case LOGOUT:
                logoutClicked();
                break;
            default:
                Assert.fail("Menu click not implemented.");
        }
    }

    /*****************************************************************************
     * FEATURE IMPLEMENTATION
     ****************************************************************************/

    private void selectAffiliate()
    {
        // Starts the affiliate-joining activity for a result tagged with
        // REQUEST_CODE_JOIN_AFFILIATE, which onActivityResult matches.
        Intent intent = new Intent(getActivity(), JoinAffiliateActivity.class);
        startActivityForResult(intent, REQUEST_CODE_JOIN_AFFILIATE);
    }

    /**
     * Shown after the affiliate activity returns OK; the only button logs out, since the message
     * tells the user to sign back in to finish the change.
     */
    private void joinAffiliateComplete()
    {
        AlertDialog.Builder builder = new SugarDialogBuilder(getActivity());
        builder.setTitle(R.string.success_exclamation);
        builder.setMessage(getString(R.string.log_out_log_back_to_complete));
        builder.setPositiveButton(R.string.thanks_exclamation, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                logoutClicked();
            }
        });
        builder.create().show();
    }

    /**
     * Opens the contact form in a browser with the device and account details already filled in as
     * query parameters, so the user does not have to type them.
     */
    private void sendFeedback()
    {
        // Read before the URI is built; the gym name goes in as the last parameter.
        String gymName = SugarWODApp.getInstance().getCurrentAffiliate().getName();

        String uriString = "https://www.fitapp.example/contact";
        // appendQueryParameter encodes each value, so spaces or symbols in a name, email or gym
        // are safe to pass. The OS version comes from Build.VERSION.RELEASE.
        uriString = Uri.parse(uriString).buildUpon()
                .appendQueryParameter("deviceOS", "android")
                .appendQueryParameter("deviceOSVersion", Build.VERSION.RELEASE)
                .appendQueryParameter("sugarwodVersion", SugarWODApp.getInstance().getAppVersionName())
                .appendQueryParameter("requestorEmail", SugarUser.getCurrentUser().getEmail())
                .appendQueryParameter("requestorName", SugarWODApp.getInstance().getCurrentAthlete().fullName())
                .appendQueryParameter("requestorGymName", gymName)
                .build().toString();

        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uriString));
        startActivity(intent);
    }

    /**
     * Tries the Facebook app's own URI scheme first; starting it throws when nothing on the device
     * handles that scheme, and the catch then opens the web page instead.
     */
    private void facebook()
    {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("fb://page/100000000000000"));
            startActivity(intent);
        } catch (Exception e) {
            // Fallback for any exception from the first startActivity, not only a missing handler.
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/fitapp"));
            startActivity(intent);
        }
    }

    /**
     * The intent is limited to the Instagram app's package, so without that app installed
     * startActivity throws ActivityNotFoundException and the catch opens the plain profile URL in
     * any viewer.
     */
    private void instagram()
    {
        String uri = "http://instagram.com/_u/fitapp";
        Intent instagramIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
        instagramIntent.setPackage("com.instagram.android");

        try {
            startActivity(instagramIntent);
        } catch (ActivityNotFoundException e) {
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://instagram.com/fitapp")));
        }
    }

    /**
     * Opens the help center in whatever app handles web URLs; no fallback, so a device with no
     * browser would throw here.
     */
    private void helpCenter()
    {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://help.fitapp.example/hc/"));
        startActivity(intent);
    }

    private void productUpdates()
    {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://updates.fitapp.example"));
        startActivity(intent);
    }

    /**
     * Only production builds may send users to the store listing; other builds show a toast and
     * return before any dialog.
     */
    private void rateSugarWOD()
    {
        if (!SugarWODApp.getInstance().isProductionApp()) {
            showToast(getString(R.string.no_rating_during_beta_testing));
            return;
        }

        AlertDialog.Builder builder = new SugarDialogBuilder(getActivity());
        builder.setTitle(R.string.tools_five_stars);
        builder.setMessage(R.string.tools_rating_message);
        builder.setPositiveButton(R.string.tools_button_give_rating, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The market scheme opens the store app at this package's listing. When no app
                // handles it, the catch opens the same listing as a web URL.
                Uri uri = Uri.parse("market://details?id=" + mSugarActivity.getPackageName());
                final Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                try {
                    startActivity(intent);
                } catch (final ActivityNotFoundException e) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + mSugarActivity.getPackageName())));
                }
            }
        });
        builder.setNegativeButton(R.string.send_feedback, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The dialog's negative button leads to the feedback form instead of simply
                // closing.
                sendFeedback();
            }
        });
        AlertDialog dialog = builder.create();
        // getWindow is valid once create has run, which is why the dialog is built, then given its
        // soft input mode, then shown.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        dialog.show();
    }

    /**
     * Sets the title of the library's license list screen before starting it, since the title is
     * read when that activity opens.
     */
    private void ossAcknowledgements()
    {
        OssLicensesMenuActivity.setActivityTitle(getString(R.string.custom_license_title));
        startActivity(new Intent(getActivity(), OssLicensesMenuActivity.class));
    }

    /**
     * Clears the Parse SDK's cached results for every query, so later queries go to the server;
     * the toast confirms at once because the clearing does not wait on the network.
     */
    private void refreshData()
    {
        ParseQuery.clearAllCachedResults();
        showToast(R.string.toast_done);
    }

    /**
     * Asks first, then on confirmation calls the exportWorkoutResults cloud function with the
     * athlete's id, showing a progress dialog while it runs.
     */
    private void exportWorkouts()
    {
        notifyDialog(
                getString(R.string.export_confirm),
                null,
                getString(R.string.yes_please),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // Shown before the background call; the callback closes it on both the
                        // error and the success path.
                        showProgressDialog(getString(R.string.exporting));
                        // Make the request.
                        Map<String, String> params = new HashMap<String, String>();
                        params.put("athId", SugarWODApp.getInstance().getCurrentAthlete().getObjectId());
                        // The String result is not read; only whether e is null decides between
                        // the error handler and the done dialog.
                        ParseCloud.callFunctionInBackground("exportWorkoutResults", params, new FunctionCallback<String>() {
                            @Override
                            public void done(String result, ParseException e) {

                                // Dismiss progress bar.
                                dismissProgressDialog();

                                if (e != null) {
                                    handleParseError(e);
                                } else {
                                    exportWorkoutComplete();
                                }
                            }
                        });
                    }
                },
                true
        );
    }

    private void exportWorkoutComplete()
    {
        // Puts the current athlete's email into the message, naming where the export was sent.
        notifyDialog(getString(R.string.workout_export), getString(R.string.export_of_your_workouts_sent_to_email,
                        SugarWODApp.getInstance().getCurrentAthlete().getEmail()),
                getString(R.string.thanks_exclamation));
    }

    /**
     * Confirms before anything leaves the app; only "yes" goes on to the network call, and "no"
     * just closes the dialog.
     */
    private void manageSubscriptionsClicked()
    {
        AlertDialog.Builder builder = new SugarDialogBuilder(getActivity());
        builder.setTitle(R.string.more_subscriptions_title);
        builder.setMessage(R.string.more_subscriptions_message);
        builder.setPositiveButton(R.string.button_yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                manageSubscriptionsConfirmed();
            }
        });
        builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Do nothing.
            }
        });
        builder.create().show();
    }

    private void manageSubscriptionsConfirmed()
    {
        // The cloud function gets the user id, the current session token and a redirect type, and
        // returns a map holding a one-off web path.
        final Map<String, Object> paramsMap = new HashMap<>();
        paramsMap.put("userId", SugarUser.getCurrentUser().getObjectId());
        paramsMap.put("sessionToken", SugarUser.getCurrentUser().getSessionToken());
        paramsMap.put("redirectPathType", "athlete-account");

        ParseCloud.callFunctionInBackground("generateMagicSessionPath", paramsMap, new FunctionCallback<Map<String, Object>>() {
            @Override
            public void done(Map<String, Object> map, ParseException e) {

                if (e != null) {
                    handleParseError(e);
                    return;
                }

                // Read from the "magicPath" key of the result map.
                String path = (String) map.get("magicPath");
                // Joined by plain concatenation with no separator added, so the web root and the
                // returned path must between them supply the slash.
                String url = SugarWODApp.getInstance().getWebUIRootURL() + path;
                openURL(url);
            }
        });
    }

    /**
     * Opens any URL in the device's default handler for ACTION_VIEW; this is how the subscription
     * page built above is opened.
     */
    private void openURL(String url)
    {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        startActivity(intent);
    }

    /**
     * Asks Parse to send a reset link to the current athlete's email, then tells the user in a
     * dialog whether it was sent.
     */
    private void changePasswordClicked()
    {
        ParseUser.requestPasswordResetInBackground(SugarWODApp.getInstance().getCurrentAthlete().getEmail(), new RequestPasswordResetCallback() {
            @Override
            public void done(ParseException e) {
                // Every failure shows the same try-later message; the ParseException itself is not
                // shown or passed to handleParseError.
                if (e != null) {
                    String message = getString(R.string.no_reset_email_was_sent_try_later);
                    String buttonText = getString(R.string.button_ok);
                    notifyDialog(message, buttonText);
                } else {
                    // The success message names the address the link was sent to, read again from
                    // the current athlete.
                    String email = SugarWODApp.getInstance().getCurrentAthlete().getEmail();
                    String message = getString(R.string.link_to_change_password_sent, email);
                    String buttonText = getString(R.string.thanks_exclamation);
                    notifyDialog(message, buttonText);
                }
            }
        });
    }

    /**
     * Asks the user to type a confirmation word in a text field before deleting. Only the positive
     * button with the right word goes on to deleteConfirmed.
     */
    private void deleteAccountClicked()
    {
        AlertDialog.Builder builder = new SugarDialogBuilder(getActivity());
        builder.setIcon(R.drawable.ic_warning);
        builder.setTitle(R.string.delete_your_account_question);
        builder.setMessage(R.string.remove_all_workout_warning);

        // Set up the input
        final EditText input = new EditText(getActivity());
        // Turns off suggestions so the keyboard does not autocorrect or suggest a different word.
        input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        builder.setView(input);

        // Set up the buttons
        builder.setPositiveButton(R.string.yes_delete, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Trimmed, so leading or trailing spaces still pass. The check is case-sensitive:
                // "DELETE" deletes, while "delete" or "Delete" shows the not-deleted dialog.
                String typed = input.getText().toString().trim();
                if(typed.equals("DELETE")){
                    deleteConfirmed();
                } else {
                    notifyDialog(getString(R.string.your_account_was_not_deleted), getString(R.string.button_ok));
                }
            }
        });
        builder.setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Do nothing.
            }
        });

        AlertDialog dialog = builder.create();
        // Makes the keyboard appear with the dialog so the user can type into the field straight
        // away.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        dialog.show();
    }

    /**
     * Sends the athlete, user and affiliate ids to the deleteAthlete cloud function behind a
     * progress dialog; on success the app logs out, and on failure the error goes to the shared
     * handler.
     */
    private void deleteConfirmed()
    {
        showProgressDialog(R.string.deleting);
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("athToDeleteId", SugarWODApp.getInstance().getCurrentAthlete().getObjectId());
        params.put("userToDeleteId", SugarUser.getCurrentUser().getObjectId());
        params.put("affId", SugarWODApp.getInstance().getCurrentAffiliate().getObjectId());

        ParseCloud.callFunctionInBackground("deleteAthlete", params, new FunctionCallback<HashMap<String, Object>>() {
            @Override
            public void done(HashMap<String, Object> results, ParseException e) {

                dismissProgressDialog();

                // The progress dialog is already closed by this point on both paths; the result
                // map is not read.
                if (e != null) {
                    handleParseError(e);
                } else {
                    logoutClicked();
                }
            }
        });
    }

    /**
     * Log-out is handled by the host activity; joinAffiliateComplete and deleteConfirmed also end
     * here.
     */
    private void logoutClicked()
    {
        getSugarActivity().logout();
    }

    /*****************************************************************************
     * DATA
     ****************************************************************************/

    private void refreshFriendRequestCount()
    {
        // Counts in the background the friend requests that Friend.queryFriendRequestsTo selects;
        // called from onStart and onRefresh.
        Friend.queryFriendRequestsTo().countInBackground(new CountCallback() {
            @Override
            public void done(int count, ParseException e) {

                // A failed count shows as 0 instead of an error, so the row always shows a number.
                if (e != null)
                    count = 0;

                mFriendRequestCount = count;
                // Redrawing makes populateListItem run again, which reads the new
                // mFriendRequestCount into the pending-requests subtitle.
                mAdapter.notifyDataSetChanged();
            }
        });
    }

    /*****************************************************************************
     * SIMPLELIST DATASOURCE
     ****************************************************************************/

    private class ListAdapter extends SimpleItemListAdapter {

        /**
         * Gets the total section count (5) and item count (26) worked out in onCreateView.
         */
        public ListAdapter(Context context, Integer sectionCount, Integer itemCount) {
            super(context, sectionCount, itemCount);
        }

        /**
         * Maps each section to its enum's COUNT. A section index matching no case, such as
         * MenuSection's own COUNT, gives 0 rows.
         */
        @Override
        public int rowCount(int section) {

            Integer rows = 0;

            switch(MenuSection.fromInteger(section)) {
                case ATHLETE:
                    rows = MenuSectionAthlete.getCount();
                    break;
                case FRIENDS:
                    rows = MenuSectionFriends.getCount();
                    break;
                case TOOLS:
                    rows = MenuSectionTools.getCount();
                    break;
                case SUGARWOD:
                    rows = MenuSectionSugarWOD.getCount();
                    break;
                case ACCOUNT:
                    rows = MenuSectionAccount.getCount();
                    break;
            }
            return rows;
        }

        @Override
        public void populateListItem(SimpleListItem item, Integer section, Integer position) {

            // The title starts empty and the subtitle null, so rows that set no subtitle pass null
            // to setSubtitleText; the icon stays null only when no case matched.
            String textPrimary = "";
            String textSecondary = null;
            FontAwesome.Icon icon = null;

            switch (MenuSection.fromInteger(section)) {
                case ATHLETE:
                    switch (MenuSectionAthlete.fromInteger(position)) {
                        case YOUR_FEED:
                            textPrimary = getResourceString(R.string.more_athlete_your_feed);
                            icon = FontAwesome.Icon.faw_user;
                            break;
                        case YOUR_INFO:
                            textPrimary = getResourceString(R.string.your_info);
                            icon = FontAwesome.Icon.faw_info_circle;
                            break;
                        case YOUR_PHOTOS:
                            textPrimary = getResourceString(R.string.more_athlete_your_photos);
                            icon = FontAwesome.Icon.faw_camera;
                            break;
                        case YOUR_PRIMARY_GYM:
                            textPrimary = getResourceString(R.string.more_athlete_your_gym);
                            // An HQ affiliate shows the "independent" label instead of a gym name.
                            textSecondary = SugarWODApp.getInstance().getCurrentAffiliate().getIsHQ() ?
                                    getResourceString(R.string.athlete_is_independent) : SugarWODApp.getInstance().getCurrentAffiliate().getName();
                            icon = FontAwesome.Icon.faw_id_card;
                            break;
                        case YOUR_SETTINGS:
                            textPrimary = getResourceString(R.string.your_settings);
                            icon = FontAwesome.Icon.faw_cog;
                            break;
                        case YOUR_GYM_FEED:
                            textPrimary = String.format(getResourceString(R.string.more_athlete_your_gym_feed), SugarWODApp.getInstance().getCurrentAffiliate().getName());
                            icon = FontAwesome.Icon.faw_square;
                            break;
                        default:
                            Assert.fail("Menu item not implemented.");
                    }
                    break;
                case FRIENDS:
                    switch (MenuSectionFriends.fromInteger(position)) {
                        case YOUR_FRIENDS_FEED:
                            textPrimary = getResourceString(R.string.your_friends_feed);
                            icon = FontAwesome.Icon.faw_list_ul;
                            break;
                        case PENDING_REQUESTS:
                            textPrimary = getResourceString(R.string.more_friends_pending_requests);
                            // Shows whatever refreshFriendRequestCount last stored, 0 until the
                            // first callback arrives.
                            textSecondary = mFriendRequestCount.toString();
                            icon = FontAwesome.Icon.faw_user_plus;
                            break;
                        case YOUR_FRIENDS:
                            textPrimary = getResourceString(R.string.your_friends);
                            // Counts the friend ids the app holds for the current athlete; for
                            // example 12 ids show as "12".
                            textSecondary = Integer.valueOf(SugarWODApp.getInstance().getCurrentAthletesFriendIds().size()).toString();
                            icon = FontAwesome.Icon.faw_users;
                            break;
                        case ADD_FRIENDS:
                            textPrimary = getResourceString(R.string.more_friends_add_friends);
                            icon = FontAwesome.Icon.faw_search_plus;
                            break;
                        default:
                            Assert.fail("Menu item not implemented.");
                    }
                    break;
                case TOOLS:
                    switch (MenuSectionTools.fromInteger(position)) {
                        case REFRESH_DATA:
                            textPrimary = getResourceString(R.string.more_account_refresh_data);
                            icon = FontAwesome.Icon.faw_sync;
                            break;
                        case EXPORT_WORKOUTS:
                            textPrimary = getResourceString(R.string.more_account_export);
                            icon = FontAwesome.Icon.faw_download;
                            break;
                        case CALCULATOR:
                            textPrimary = getResourceString(R.string.percentage_calculator);
                            icon = FontAwesome.Icon.faw_calculator;
                            break;
                        case MOVEMENTS:
                            textPrimary = getResourceString(R.string.movement_instruction);
                            icon = FontAwesome.Icon.faw_youtube_square;
                            break;
                        default:
                            Assert.fail("Menu item not implemented.");
                    }
                    break;
                case SUGARWOD:
                    switch (MenuSectionSugarWOD.fromInteger(position)) {
                        case FEEDBACK:
                            textPrimary = getResourceString(R.string.give_us_feedback);
                            icon = FontAwesome.Icon.faw_envelope_open;
                            break;
                        case RATE:
                            textPrimary = getResourceString(R.string.more_sugarwod_rate);
                            icon = FontAwesome.Icon.faw_star;
                            break;
                        case TEAM:
                            textPrimary = getResourceString(R.string.app_team);
                            icon = FontAwesome.Icon.faw_users;
                            break;
                        case HELP_CENTER:
                            textPrimary = getResourceString(R.string.more_sugarwod_help_center);
                            icon = FontAwesome.Icon.faw_life_ring;
                            break;
                        case PRODUCT_UPDATES:
                            textPrimary = getResourceString(R.string.more_sugarwod_product_updates);
                            icon = FontAwesome.Icon.faw_list_ul;
                            break;
                        case OSS:
                            textPrimary = getResourceString(R.string.more_oss);
                            icon = FontAwesome.Icon.faw_book_open;
                            break;
                        case FACEBOOK:
                            textPrimary = getResourceString(R.string.more_sugarwod_facebook);
                            icon = FontAwesome.Icon.faw_facebook;
                            break;
                        case INSTAGRAM:
                            textPrimary = getResourceString(R.string.more_sugarwod_instagram);
                            icon = FontAwesome.Icon.faw_instagram;
                            break;
                        default:
                            Assert.fail("Menu item not implemented.");
                    }
                    break;
                case ACCOUNT:
                    switch (MenuSectionAccount.fromInteger(position)) {
                        case MANAGE_SUBSCRIPTIONS:
                            textPrimary = getResourceString(R.string.manage_subscriptions);
                            icon = FontAwesome.Icon.faw_credit_card;
                            break;
                        case CHANGE_PASSWORD:
                            textPrimary = getResourceString(R.string.change_password);
                            icon = FontAwesome.Icon.faw_lock;
                            break;
                        case DELETE_ACCOUNT:
                            textPrimary = getResourceString(R.string.more_account_delete_account);
                            icon = FontAwesome.Icon.faw_trash_alt;
                            break;
                        case LOGOUT:
                            textPrimary = getResourceString(R.string.more_account_logout);
                            icon = FontAwesome.Icon.faw_sign_out_alt;
                            break;
                        default:
                            Assert.fail("Menu item not implemented.");
                    }
                    break;
                default:
                    Assert.fail("Menu not implemented.");
            }

            // The cases above are listed in a different order than the enums, but the switch is by
            // enum, so on-screen order follows the enum values.
            item.setTitleText(textPrimary);
            item.setSubtitleText(textSecondary);

            IconicsDrawable drawable = null;
            if (icon != null) {
                // Each icon is a Font Awesome glyph drawn at 16dp in the disabled-black color; a
                // null icon passes null to setIcon.
                drawable = new IconicsDrawable(getActivity())
                        .icon(icon)
                        .color(getResources().getColor(R.color.black_disabled))
                        .sizeDp(16);
            }
            item.setIcon(drawable);
        }


        /**
         * Every section goes through its enum's getSectionHeaderType, so a section could get a
         * different header style by changing only its enum.
         */
        @Override
        protected int sectionHeaderType(Integer section) {

            // The no-header type is kept only for a section index none of the cases match. Every
            // listed section returns the title type.
            int type = SimpleItemListAdapter.MENU_SECTION_HEADER_TYPE_NONE;

            switch (MenuSection.fromInteger(section)) {
                case ATHLETE:
                    type = MenuSectionAthlete.getSectionHeaderType();
                    break;
                case FRIENDS:
                    type = MenuSectionFriends.getSectionHeaderType();
                    break;
                case TOOLS:
                    type = MenuSectionTools.getSectionHeaderType();
                    break;
                case SUGARWOD:
                    type = MenuSectionSugarWOD.getSectionHeaderType();
                    break;
                case ACCOUNT:
                    type = MenuSectionAccount.getSectionHeaderType();
                    break;
            }
            return type;
        }

        @Override
        protected String sectionTitle(Integer section)
        {
            // Empty by default, so an unmatched section or a null current athlete gets an empty
            // title.
            String title = "";

            switch(MenuSection.fromInteger(section))
            {
                case ATHLETE:
                    final Athlete currentAthlete = SugarWODApp.getInstance().getCurrentAthlete();
                    // Guarded because the first section's title is the athlete's full name, and
                    // there may be no current athlete yet.
                    if (currentAthlete != null) {
                        title = currentAthlete.fullName();
                    }
                    break;
                case FRIENDS:
                    title = getResourceString(R.string.friends);
                    break;
                case TOOLS:
                    title = getResourceString(R.string.tools_resources);
                    break;
                case SUGARWOD:
                    // Builds the header from the app name, a space resource and the version name,
                    // so the running version is shown above the links section.
                    title = getResourceString(R.string.app_name) + getResourceString(R.string.space) + SugarWODApp.getInstance().getAppVersionName();
                    break;
                case ACCOUNT:
                    title = getResourceString(R.string.account);
                    break;
            }
            return title;
        }

        /**
         * Passes the tap to the matching section's click method. The position is within that
         * section, so for example section 1 position 2 opens the friends list.
         */
        @Override
        protected void itemClicked(Integer section, Integer position)
        {
            switch(MenuSection.fromInteger(section))
            {
                case ATHLETE:
                    clickAthleteMenu(position);
                    break;
                case FRIENDS:
                    clickFriendsMenu(position);
                    break;
                case TOOLS:
                    clickToolsMenu(position);
                    break;
                case SUGARWOD:
                    clickSugarWODMenu(position);
                    break;
                case ACCOUNT:
                    clickAccountMenu(position);
                    break;
            }
        }
    }
}
