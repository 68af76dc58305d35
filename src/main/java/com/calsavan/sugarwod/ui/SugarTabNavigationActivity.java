/*
 * Runs the main screen's bottom tabs, keeping one list of fragments per menu item in mStacks. In
 * each list the last fragment is attached for the shown tab and detached for the others.
 * switchTab, pushFragment and popFragment each change mStacks and the fragment manager in one
 * transaction, then refresh the up button. onSaveInstanceState writes each stack's size and
 * fragments, and onCreate rebuilds the lists from them. A local broadcast receiver registered in
 * onCreate and unregistered in onDestroy refreshes badges and shows URL dialogs, and openPushedTab
 * sends a launching push payload through the same paths.
 */
package com.calsavan.sugarwod.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.activity.OnBackPressedCallback;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.calsavan.sugarwod.R;
import com.calsavan.sugarwod.SugarWODApp;
import com.calsavan.sugarwod.model.Athlete;
import com.calsavan.sugarwod.model.Friend;
import com.calsavan.sugarwod.ui.feed.FeedFragment;
import com.calsavan.sugarwod.ui.more.MoreFragment;
import com.calsavan.sugarwod.ui.navigation.NavTarget;
import com.calsavan.sugarwod.ui.navigation.SugarBottomNavigationView;
import com.calsavan.sugarwod.ui.util.SugarColorManager;
import com.calsavan.sugarwod.ui.whiteboard.WhiteboardFragment;
import com.parse.ParseCloud;
import com.parse.ParseException;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kotlin.Unit;

/**
 * The main screen: a bottom tab per NavTarget, each tab with its own stack of fragments. Back pops
 * the current stack, then moves one tab to the left, then leaves. Badges follow the local
 * broadcasts of friend requests, notifications and the whiteboard.
 */
public class SugarTabNavigationActivity extends SugarActivity implements SugarFragmentPublisher {
    public static final String TAG = "SugarTabNavigationActivity";

    private SugarBottomNavigationView mBottomNavigationView;
    /**
     * One list per menu item with the tab's root at index 0; the last element is the fragment
     * shown for that tab.
     */
    private final List<List<SugarFragment>> mStacks = new ArrayList<>();
    /**
     * Index into mStacks and the NavTarget integer of the shown tab; 0 until restored or switched.
     */
    private int mCurrentTab;

    private final BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {
                case "NOTIFICATION_FRIEND_REQUESTS_CHANGED":
                    refreshFriendRequestsBadge();
                    break;
                case "NOTIFICATION_NOTIFICATIONS_CHANGED":
                    refreshNotificationsBadge();
                    break;
                case "NOTIFICATION_WHITEBOARD_CHANGED":
                    // While the whiteboard tab is showing, no dot is added; switchTab removes the
                    // dot when the whiteboard is entered.
                    if (NavTarget.fromInteger(mCurrentTab) != NavTarget.WHITEBOARD) {
                        // A dot without a number, set through the menu item.
                        mBottomNavigationView.getOrCreateBadge(R.id.nav_whiteboard)
                                .setBackgroundColor(SugarColorManager.getInstance().getAccentColor());
                    }
                    break;
                case "NOTIFICATION_OPEN_URL":
                    // The URL is captured for the dialog's click handler, which opens it with
                    // ACTION_VIEW.
                    final String url = intent.getStringExtra("url");
                    notifyDialog(intent.getStringExtra("urlTitle"), intent.getStringExtra("urlMessage"), null,
                            (dialog, which) -> startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url))), true);
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        mAlternameContentViewId = R.layout.activity_tab_navigation;
        super.onCreate(savedInstanceState);

        createToolbar();
        // The toolbar's navigation click goes through onBackPressed, so it follows the same back
        // rules as the system back button.
        getToolbar().setNavigationOnClickListener(v -> onBackPressed());
        createProgressBar();

        mBottomNavigationView = (SugarBottomNavigationView) findViewById(R.id.bottom_navigation);
        // One empty stack per menu item, so stack indexes match tab indexes.
        for (int i = 0; i < mBottomNavigationView.getMenu().size(); i++) {
            mStacks.add(new ArrayList<>());
        }
        if (savedInstanceState != null) {
            // The fragment manager has restored the fragments; the stacks are rebuilt over them.
            mCurrentTab = savedInstanceState.getInt("currentTab");
            for (int i = 0; i < mStacks.size(); i++) {
                // A missing stackSize key reads as 0 and leaves that stack empty.
                for (int j = 0; j < savedInstanceState.getInt("stackSize" + i); j++) {
                    mStacks.get(i).add((SugarFragment) getSupportFragmentManager()
                            .getFragment(savedInstanceState, "stack" + i + "_" + j));
                }
            }
        }
        // A restored host starts the navTarget at the current tab.
        mBottomNavigationView.setNavTarget(NavTarget.fromInteger(mCurrentTab));
        mBottomNavigationView.setNavigationChangedListener(which -> {
            switchTab(which);
            // The listener is a Kotlin function type, so Unit must be returned.
            return Unit.INSTANCE;
        });

        // Runs after SugarActivity's own back handling (a fullscreen video's listener).
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                // navigateLeft is called only when popFragment returns false, because of the
                // short-circuit.
                if (!popFragment() && !mBottomNavigationView.navigateLeft()) {
                    finish();
                }
            }
        });

        IntentFilter filter = new IntentFilter();
        filter.addAction("NOTIFICATION_FRIEND_REQUESTS_CHANGED");
        filter.addAction("NOTIFICATION_NOTIFICATIONS_CHANGED");
        filter.addAction("NOTIFICATION_WHITEBOARD_CHANGED");
        filter.addAction("NOTIFICATION_OPEN_URL");
        // Local broadcasts stay within this process.
        LocalBroadcastManager.getInstance(this).registerReceiver(mBroadcastReceiver, filter);

        // On a fresh start, switchTab(0) gets past its guard even though 0 equals mCurrentTab,
        // because the stack is still empty. A restore only refreshes the up button, since the
        // fragments are already back.
        if (savedInstanceState == null) {
            switchTab(0);
        } else {
            updateUpButton();
        }
        refreshFriendRequestsBadge();
        refreshNotificationsBadge();
        if (savedInstanceState == null) {
            // Only on a fresh start, so a recreated activity does not reopen the pushed tab.
            openPushedTab(getIntent().getStringExtra("com.parse.Data"));
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The keys stackSize<i> and stack<i>_<j> must match the ones read back in onCreate.
        outState.putInt("currentTab", mCurrentTab);
        for (int i = 0; i < mStacks.size(); i++) {
            List<SugarFragment> stack = mStacks.get(i);
            outState.putInt("stackSize" + i, stack.size());
            for (int j = 0; j < stack.size(); j++) {
                // Detached fragments are still held by the fragment manager, so they can be saved
                // as references too.
                getSupportFragmentManager().putFragment(outState, "stack" + i + "_" + j, stack.get(j));
            }
        }
    }

    /**
     * A tapped push comes through the launcher with its payload (SugarPushBroadcastReceiver): it
     * opens the tab that the push's broadcast marks, or the URL push's dialog.
     */
    private void openPushedTab(String payload) {
        if (payload == null) {
            return;
        }
        try {
            JSONObject json = new JSONObject(payload);
            // getInt throws JSONException when pushtype is missing or not numeric, and the catch
            // handles it.
            switch (SugarWODApp.PushNotificationType.fromInteger(json.getInt("pushtype"))) {
                case FRIEND_REQUEST:
                case FRIEND_ACCEPT:
                    mBottomNavigationView.setSelectedItemId(R.id.nav_friends);
                    break;
                case COMMENT:
                case FISTBUMP:
                    mBottomNavigationView.setSelectedItemId(R.id.nav_notifications);
                    break;
                case URL:
                    // The URL push reuses the receiver's dialog path by calling onReceive directly
                    // instead of broadcasting.
                    mBroadcastReceiver.onReceive(this, new Intent("NOTIFICATION_OPEN_URL")
                            .putExtra("url", json.getString("url"))
                            .putExtra("urlTitle", json.getString("urlTitle"))
                            .putExtra("urlMessage", json.getString("urlMessage")));
                    break;
                default:
                    // A published workout's push shows the whiteboard, the first tab.
                    break;
            }
        } catch (JSONException e) {
            // A bad payload is only logged, and the activity stays on its current tab.
            Log.d(TAG, e.toString());
        }
    }

    @Override
    protected void onDestroy() {
        // Unregisters the receiver registered in onCreate before the base class tears down.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mBroadcastReceiver);
        super.onDestroy();
    }

    private SugarFragment createRootFragment(int tab) {
        Athlete athlete = SugarWODApp.getInstance().getCurrentAthlete();
        SugarFragment fragment;
        // The feeds of the current athlete: friends' timeline, own activity, notifications.
        Bundle args = new Bundle();
        // Requires a loaded current athlete, because athId and athName are read before the switch
        // for every tab.
        args.putString("athId", athlete.getObjectId());
        args.putString("athName", athlete.fullName());
        switch (NavTarget.fromInteger(tab)) {
            case FRIENDS:
                fragment = new FeedFragment();
                args.putInt(FeedFragment.EXTRA_FEED_TYPE, FeedFragment.FeedType.ATHLETE_TIMELINE.toInteger());
                break;
            case ME:
                fragment = new FeedFragment();
                args.putInt(FeedFragment.EXTRA_FEED_TYPE, FeedFragment.FeedType.ATHLETE_ACTIVITY.toInteger());
                break;
            case NOTIFICATIONS:
                fragment = new FeedFragment();
                args.putInt(FeedFragment.EXTRA_FEED_TYPE, FeedFragment.FeedType.ATHLETE_NOTIFICATION.toInteger());
                break;
            case MORE:
                fragment = new MoreFragment();
                // MORE and WHITEBOARD start a fresh Bundle, dropping the athlete arguments and
                // keeping only pos.
                args = new Bundle();
                break;
            case WHITEBOARD:
            default:
                fragment = new WhiteboardFragment();
                args = new Bundle();
                break;
        }
        args.putInt("pos", tab);
        fragment.setArguments(args);
        return fragment;
    }

    private List<SugarFragment> currentStack() {
        return mStacks.get(mCurrentTab);
    }

    private SugarFragment top(List<SugarFragment> stack) {
        // Null for an empty stack.
        return stack.isEmpty() ? null : stack.get(stack.size() - 1);
    }

    /**
     * Detaches the shown fragment and shows the top of the tab's stack, creating its root the
     * first time.
     */
    private void switchTab(int tab) {
        // Reselecting the shown tab does nothing once it has a fragment.
        if (tab == mCurrentTab && !currentStack().isEmpty()) {
            return;
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // On the first switch the current stack is empty, so nothing is detached.
        if (top(currentStack()) != null) {
            transaction.detach(top(currentStack()));
        }
        mCurrentTab = tab;
        if (currentStack().isEmpty()) {
            SugarFragment root = createRootFragment(tab);
            currentStack().add(root);
            transaction.add(R.id.content_frame, root);
        } else {
            transaction.attach(top(currentStack()));
        }
        // The commit runs asynchronously, and mStacks is already updated before it runs.
        transaction.commit();
        if (NavTarget.fromInteger(tab) == NavTarget.WHITEBOARD) {
            // Entering the whiteboard clears its dot.
            mBottomNavigationView.removeBadge(R.id.nav_whiteboard);
        }
        updateUpButton();
    }

    @Override
    public void pushFragment(SugarFragment fragment) {
        // No transaction is started once the activity is going away.
        if (isDestroyed() || isFinishing()) {
            return;
        }
        // The current stack must be non-empty. Its top is detached and the new fragment added in
        // the same transaction.
        getSupportFragmentManager().beginTransaction()
                .detach(top(currentStack()))
                .add(R.id.content_frame, fragment)
                .commit();
        currentStack().add(fragment);
        updateUpButton();
    }

    /**
     * False at the root of the current tab.
     */
    private boolean popFragment() {
        List<SugarFragment> stack = currentStack();
        // A tab's root is never popped, so the caller can move tabs or finish instead.
        if (stack.size() <= 1) {
            return false;
        }
        SugarFragment popped = stack.remove(stack.size() - 1);
        // The popped fragment is removed from the manager and the new top is attached again in one
        // transaction.
        getSupportFragmentManager().beginTransaction()
                .remove(popped)
                .attach(top(stack))
                .commit();
        updateUpButton();
        return true;
    }

    @Override
    protected boolean upEnabled() {
        // Example: a stack of 2 enables the up arrow, and a stack of 1 hides it.
        return currentStack().size() > 1;
    }

    private void updateUpButton() {
        getSupportActionBar().setDisplayHomeAsUpEnabled(upEnabled());
    }

    public void showBottomNavigation(boolean show) {
        // GONE also releases the bar's space in the layout.
        mBottomNavigationView.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    private void refreshFriendRequestsBadge() {
        Friend.queryFriendRequestsTo().countInBackground((count, e) -> {
            if (e == null) {
                // On error the badge keeps its previous count.
                mBottomNavigationView.setNavBadge(NavTarget.FRIENDS, count);
            }
        });
    }

    /**
     * The badge shows the unseen notifications the notification feed counts.
     */
    private void refreshNotificationsBadge() {
        HashMap<String, Object> params = new HashMap<>();
        // Requires a loaded current athlete.
        params.put("athId", SugarWODApp.getInstance().getCurrentAthlete().getObjectId());
        params.put("countsOnly", true);
        ParseCloud.callFunctionInBackground("getAthleteNotificationFeed", params, (Map<String, Object> result, ParseException e) -> {
            // The count is read as a Number so any numeric type returned works. Errors or any
            // other value leave the badge unchanged.
            if (e == null && result.get("unseen") instanceof Number) {
                mBottomNavigationView.setNavBadge(NavTarget.NOTIFICATIONS, ((Number) result.get("unseen")).intValue());
            }
        });
    }
}
