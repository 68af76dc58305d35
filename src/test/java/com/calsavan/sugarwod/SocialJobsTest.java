/*
 * Drives the social screens under Robolectric against a Parse backend: the friends' timeline and
 * its paging and filter, the notification feed's counts and grouping, posting with a photo, fist
 * bumps and comments, push receipt turned into local broadcasts and app launches, and the event
 * sent when PRs are viewed. Setup writes to the backend directly, saving FeedItem rows and calling
 * cloud functions through call, as whichever user login put in the session last; befriend ends
 * logged in as its first athlete, so the openTabs after it shows that athlete. Screens are reached
 * with tab and shown and read with row, which builds rows from the list's adapter, while await
 * polls until the asynchronous loads show the wanted text. Most helpers are static and
 * package-visible, and header comes from FriendsAndGymTest.
 */
package com.calsavan.sugarwod;

import static com.calsavan.sugarwod.AppDriver.await;
import static com.calsavan.sugarwod.AppDriver.clickDialog;
import static com.calsavan.sugarwod.AppDriver.installGallery;
import static com.calsavan.sugarwod.AppDriver.master;
import static com.calsavan.sugarwod.AppDriver.next;
import static com.calsavan.sugarwod.AppDriver.openTabs;
import static com.calsavan.sugarwod.AppDriver.pickAndCrop;
import static com.calsavan.sugarwod.AppDriver.returnResult;
import static com.calsavan.sugarwod.AppDriver.shows;
import static com.calsavan.sugarwod.AppDriver.type;
import static com.calsavan.sugarwod.FriendsAndGymTest.header;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.calsavan.sugarwod.model.Affiliate;
import com.calsavan.sugarwod.model.Athlete;
import com.calsavan.sugarwod.model.FeedItem;
import com.calsavan.sugarwod.model.SugarUser;
import com.calsavan.sugarwod.ui.SugarTabNavigationActivity;
import com.calsavan.sugarwod.ui.authentication.AuthenticationActivity;
import com.calsavan.sugarwod.ui.comment.CommentListItem;
import com.calsavan.sugarwod.ui.feed.FeedActivity;
import com.calsavan.sugarwod.ui.feed.FeedFragment;
import com.calsavan.sugarwod.ui.feed.FeedItemEditorActivity;
import com.calsavan.sugarwod.ui.feed.FeedItemViewActivity;
import com.calsavan.sugarwod.ui.pr.AthletePRsFragment;
import com.calsavan.sugarwod.ui.scoreboard.WorkoutResultViewActivity;
import com.github.mikephil.charting.charts.BarChart;
import com.google.android.material.badge.BadgeDrawable;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.parse.ParseCloud;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class SocialJobsTest {
    /**
     * JUnit applies this rule around every test method.
     */
    @Rule
    public final AppDriver.CleanApp app = new AppDriver.CleanApp();

    @Test
    public void friendsTimelineShowsAFriendsPostWhoseFistbumpReachesTheirNotifications() throws Exception {
        // Bob belongs to a different gym from Ann, whose name his rows show.
        SugarUser bob = athlete("bob", "HarborGym1");
        // A custom for-time result for Bob, 3 min 30 s, sent as strings; it later shows as "3:30".
        call("createWorkoutResultBasedOnCustom_v4", "athId", id(bob), "workoutTitle", "Fran " + name(bob), "resultType", 0,
                "isRx", true, "notes", "", "resultInputs", Arrays.asList(map("mins", "3", "secs", "30")));
        String message = "Deadlift day " + name(bob);
        // Saved after the result, so on a newest-first timeline the post is above it.
        post(bob, message);
        SugarUser ann = athlete("ann", "OpenBoxGym");
        // Leaves Ann logged in, so the tabs below are hers.
        befriend(ann, bob);

        SugarTabNavigationActivity tabs = openTabs();
        tab(tabs, R.id.nav_friends);
        ListView timeline = list(shown(tabs, FeedFragment.class));
        // Position 0 is the list header, so row 1 is the newest item: Bob's post.
        await("Bob's post", () -> shows(row(timeline, 1), message));
        View postRow = row(timeline, 1);
        // A fresh post shows zero counts and the author's gym.
        assertTrue(shows(postRow, "0 fist bumps") && shows(postRow, "0 comments") && shows(postRow, "Harbor Strength"));
        postRow.findViewById(R.id.fistbump_button).performClick();
        // Once bumped, the row names the viewer and disables its button, so a second bump can't be
        // sent from it.
        await("the fist bump shown", () -> shows(postRow.findViewById(R.id.textViewFistbumpsCount), tabs.getString(R.string.you))
                && !postRow.findViewById(R.id.fistbump_button).isEnabled());

        // A friend's result: its row opens the result, whose athlete opens their activity (FeedActivity).
        View resultRow = row(timeline, 2);
        // Row 2 is the older item, Bob's result with its time.
        assertTrue(shows(resultRow, "Fran " + name(bob)) && shows(resultRow, "3:30"));
        resultRow.findViewById(R.id.bodyView).performClick();
        WorkoutResultViewActivity result = next(tabs, WorkoutResultViewActivity.class);
        ListView resultList = result.findViewById(android.R.id.list);
        // Row 0 of the result view's list is the result itself.
        await("the result", () -> shows(row(resultList, 0), "3:30"));
        row(resultList, 0).findViewById(R.id.athleteProfileView).performClick();
        FeedActivity bobsFeed = next(result, FeedActivity.class);
        // Bob's activity list has three entries: the header, the post, then the result.
        await("Bob's activity", () -> {
            Fragment feed = bobsFeed.getSupportFragmentManager().findFragmentById(R.id.content_frame);
            // The feed fragment and its view appear after the activity starts, so both are checked
            // for null.
            return feed != null && feed.getView() != null && list(feed).getAdapter().getCount() == 3
                    && shows(row(list(feed), 1), message) && shows(row(list(feed), 2), "Fran " + name(bob));
        });

        // Ann's own profile, in the "me" tab.
        tab(tabs, R.id.nav_me);
        FeedFragment me = shown(tabs, FeedFragment.class);
        await("the own profile", () -> header(me) != null && shows(header(me), name(ann)));
        // The header counts the one fist bump Ann gave.
        await("one fist bump given", () -> shows(header(me).findViewById(R.id.fistbumpGivenCountTextView), "1"));
        View history = header(me).findViewById(R.id.athleteActivityHistoryView);
        BarChart chart = history.findViewById(R.id.barChart);
        // The history chart starts with one bar per week, eight in all.
        await("a bar a week", () -> chart.getData() != null && chart.getData().getDataSets().get(0).getEntryCount() == 8);
        ((RadioButton) history.findViewById(R.id.radio_button_1)).setChecked(true);
        // Choosing the second option switches the chart to months, with its title and twelve bars.
        await("the activity history by month", () -> shows(history.findViewById(R.id.titleTextView), "Active days per month"));
        await("a bar a month", () -> chart.getData() != null && chart.getData().getDataSets().get(0).getEntryCount() == 12);
        ListView mine = list(me);
        // Ann has logged nothing, so row 1 is the empty-activity message.
        await("no activity yet", () -> shows(row(mine, 1), tabs.getString(R.string.feed_athlete_activity_empty_title)));

        // A new session and tab host as Bob, the one who received the fist bump.
        login(bob);
        SugarTabNavigationActivity bobTabs = openTabs();
        // The notifications badge counts Ann's bump and clears once the tab has been opened and
        // the item seen.
        await("the notifications badge", () -> badge(bobTabs, R.id.nav_notifications) == 1);
        tab(bobTabs, R.id.nav_notifications);
        ListView notifications = list(shown(bobTabs, FeedFragment.class));
        // The notification names the bumper with the " Tester" last name used for every athlete
        // here.
        await("Ann's fist bump", () -> shows(row(notifications, 1), name(ann) + " Tester fist bumped your post"));
        await("the badge cleared once seen", () -> badge(bobTabs, R.id.nav_notifications) == 0);
        // Tapping the notification opens the post it is about.
        row(notifications, 1).performClick();
        FeedItemViewActivity view = next(bobTabs, FeedItemViewActivity.class);
        await("the post opened from the notification", () -> shows(postHeader(view).findViewById(R.id.textViewMessage), message));
    }

    @Test
    public void feedsPageUntilTheEndAndTheFilterKeepsPagingPastHiddenActivities() throws Exception {
        SugarUser bob = athlete("bob", "HarborGym1");
        List<ParseObject> posts = new ArrayList<>();
        // 23 posts for Bob, saved together in one saveAll.
        for (int i = 1; i <= 23; i++) {
            posts.add(feedItem(bob, "Post " + i + " " + name(bob)));
        }
        ParseObject.saveAll(posts);
        SugarUser ann = athlete("ann", "OpenBoxGym");
        befriend(ann, bob);
        SugarTabNavigationActivity tabs = openTabs();
        tab(tabs, R.id.nav_friends);
        FeedFragment timeline = shown(tabs, FeedFragment.class);
        ListView list = list(timeline);
        // The first page holds 20 posts plus the header.
        await("the first page", () -> list.getAdapter().getCount() == 1 + 20);
        // Newest first, so row 1 is one of Bob's.
        assertTrue(shows(row(list, 1), name(bob)));
        // "My gym only" hides Bob's posts (another gym): the feed pages on to its end to find some.
        filter(tabs, 1);
        // "My gym only" hides all of Bob's posts, which come from another gym; the list drops to
        // two entries while paging carries on.
        assertEquals(2, list.getAdapter().getCount());
        filter(tabs, 0);
        // Back to everything: all 23 posts are there, including the pages loaded while filtered.
        await("all pages, loaded while filtered", () -> list.getAdapter().getCount() == 1 + 23);
        // The notes are joined with '|' so each expected text must match a whole row, and "Post 1
        // …" cannot be found inside "Post 12 …"; the check does not depend on order.
        StringBuilder all = new StringBuilder();
        for (int i = 1; i <= 23; i++) {
            all.append(((TextView) row(list, i).findViewById(R.id.textViewNotes)).getText()).append('|');
        }
        for (int i = 1; i <= 23; i++) {
            assertTrue(all.toString(), all.toString().contains("Post " + i + " " + name(bob) + "|"));
        }
        // The chosen filter is kept in the shared preferences.
        assertEquals(0, tabs.getSharedPreferences("sugarwod", Activity.MODE_PRIVATE).getInt("feed_filter", -1));
        // The last row is built as scrolling to it would; after a pause the count must still be
        // 24, so nothing was asked for past the end.
        row(list, 23);
        Thread.sleep(500);
        await("no page after the end", () -> list.getAdapter().getCount() == 1 + 23);

        // Asking the cloud for a page past the end reports isEndOfFeed with no activities.
        Map<String, Object> params = map("athId", id(bob), "feedType", "activity", "pagingId", "1_");
        Map<String, Object> end = ParseCloud.callFunction("getAthleteFeed", params);
        assertEquals(Boolean.TRUE, end.get("isEndOfFeed"));
        assertTrue(((List<?>) end.get("activities")).isEmpty());
    }

    @Test
    public void notificationsCountUnseenUntilTheFeedIsOpenedAndGroupPerTarget() throws Exception {
        SugarUser bob = athlete("bob", "OpenBoxGym");
        // A post by Bob, saved as Bob while he is logged in.
        ParseObject fi = feedItem(bob, "Snatch PR " + name(bob));
        fi.save();
        SugarUser ann = athlete("ann", "OpenBoxGym");
        // Ann and Cat bump the post, Cat sends Bob a friend request, then Cat bumps again.
        fistbump(ann, fi, bob);
        SugarUser cat = athlete("cat", "OpenBoxGym");
        fistbump(cat, fi, bob);
        call("requestFriend", "athFromId", id(cat), "athToId", id(bob));
        fistbump(cat, fi, bob);

        login(bob);
        Map<String, Object> counts = call("getAthleteNotificationFeed", "athId", id(bob), "countsOnly", true);
        // Two unseen and two unread: the fist bumps make one group and the friend request another.
        assertEquals(2, ((Number) counts.get("unseen")).intValue());
        assertEquals(2, ((Number) counts.get("unread")).intValue());
        // A counts-only read leaves them unseen.
        assertEquals(2, ((Number) call("getAthleteNotificationFeed", "athId", id(bob), "countsOnly", true).get("unseen")).intValue());

        Map<String, Object> feed = call("getAthleteNotificationFeed", "athId", id(bob), "countsOnly", false);
        // Groups of activities, two here.
        List<Map<String, Object>> items = (List<Map<String, Object>>) feed.get("aggregatedActivities");
        assertEquals(2, items.size());
        // The order of the groups is not fixed, so the fist bump one is picked by its verb.
        Map<String, Object> bumps = items.get(items.get(0).get("verb").equals("notif_fistbump") ? 0 : 1);
        // Three fist bump calls from two athletes count as two activities in the group.
        assertEquals(2, ((Number) bumps.get("activity_count")).intValue());
        // The latest bumper is named and the rest are counted.
        assertEquals(name(cat) + " Tester and 1 other", bumps.get("athleteString"));
        // The items come back still marked unseen, yet reading the full feed marks them seen, as
        // the zero that follows shows.
        assertEquals(Boolean.FALSE, bumps.get("is_seen"));
        assertEquals(0, ((Number) call("getAthleteNotificationFeed", "athId", id(bob), "countsOnly", true).get("unseen")).intValue());

        // A new bump from Dan, made as Dan; Bob then logs in again to read.
        SugarUser dan = athlete("dan", "OpenBoxGym");
        fistbump(dan, fi, bob);
        login(bob);
        // Only Dan's bump is unseen now.
        assertEquals(1, ((Number) call("getAthleteNotificationFeed", "athId", id(bob), "countsOnly", true).get("unseen")).intValue());
        // Ann, logged in, asks for Bob's counts and must be refused with OPERATION_FORBIDDEN.
        login(ann);
        try {
            call("getAthleteNotificationFeed", "athId", id(bob), "countsOnly", true);
            throw new AssertionError("another athlete read Bob's notifications");
        } catch (ParseException e) {
            assertEquals(ParseException.OPERATION_FORBIDDEN, e.getCode());
        }
    }

    @Test
    public void athletePostsWithAPhotoThenFistbumpsCommentsEditsAndDeletesIt() throws Exception {
        SugarUser ann = athlete("ann", "OpenBoxGym");
        // The warm-up makes the timeline load first, so the new post goes on top of a loaded list.
        FeedFragment timeline = timelineWithAWarmUp(ann);
        SugarTabNavigationActivity tabs = (SugarTabNavigationActivity) timeline.getActivity();
        String message = "Box jumps with " + name(ann);
        FeedItemEditorActivity editor = postEditor(timeline, message);
        // installGallery sets up the image pick before the camera button is used.
        installGallery(editor);
        File png = new File(editor.getCacheDir(), "post.png");
        // Writes the inline bytes to post.png in the editor's cache, the file that pickAndCrop
        // hands back.
        Files.write(png.toPath(), Base64.getDecoder().decode(
                "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8DwHwAFBQIAX8jx0gAAAABJRU5ErkJggg=="));
        editor.findViewById(R.id.textViewCamera).performClick();
        pickAndCrop(editor, png);
        // The picked and cropped photo shows in the editor.
        assertEquals(View.VISIBLE, editor.findViewById(R.id.imageViewPhoto).getVisibility());
        shadowOf(editor).clickMenuItem(R.id.action_post);
        // The editor hands its result back to the tab host, which puts the post into the timeline.
        returnResult(tabs, editor);
        ListView list = list(timeline);
        await("the new post on top", () -> shows(row(list, 1), message));
        // The stored post has a photo file and the author's gym as its affiliate.
        ParseObject saved = ParseQuery.getQuery("TBFeedItem").whereEqualTo("message", message).getFirst();
        assertNotNull(saved.getParseFile("photo"));
        assertEquals("OpenBoxGym", saved.getParseObject("affiliate").getObjectId());
        // The new row's photo opens dated the day of the post.
        row(list, 1).findViewById(R.id.imageViewPhoto).performClick();
        // The photo dialog's subtitle is the post's creation date in the long display format.
        TextView photoDate = ShadowDialog.getLatestDialog().findViewById(R.id.textViewSubtitle);
        assertEquals(Util.displayDateLong(saved.getCreatedAt()), photoDate.getText().toString());
        // The dialog is dismissed so the next lookup of the latest dialog doesn't find it.
        ShadowDialog.getLatestDialog().dismiss();

        // Tapping the post's notes opens it on its own screen.
        row(list, 1).findViewById(R.id.textViewNotes).performClick();
        FeedItemViewActivity view = next(tabs, FeedItemViewActivity.class);
        await("the post's list", () -> ((ListView) view.findViewById(android.R.id.list)).getAdapter() != null);
        // postHeader is called only after the adapter exists, so this is the real header row and
        // not a placeholder.
        View head = postHeader(view);
        TextView count = head.findViewById(R.id.textViewFistbumpsCount);
        await("the post", () -> shows(head.findViewById(R.id.textViewMessage), message) && shows(count, "0 fist bumps"));
        assertEquals(View.VISIBLE, head.findViewById(R.id.imageViewPhoto).getVisibility());
        // The fist bump icon in the header gives the bump here.
        head.findViewById(R.id.imageViewFistbumpsIcon).performClick();
        await("the fist bump", () -> shows(count, "1 fist bump") && shows(head.findViewById(R.id.textViewFistbumpers), tabs.getString(R.string.you)));
        EditText comment = view.findViewById(R.id.editTextComment);
        // Adding a comment is disabled while the comment field is empty.
        assertFalse(view.findViewById(R.id.buttonAddComment).isEnabled());
        comment.setText("Nice height");
        view.findViewById(R.id.buttonAddComment).performClick();
        ListView comments = view.findViewById(android.R.id.list);
        // Two entries: the header and the comment.
        await("the comment", () -> comments.getAdapter().getCount() == 2 && shows(row(comments, 1), "Nice height"));
        // The post's commentsCount is 1 on the server.
        assertEquals(1, ParseQuery.getQuery("TBFeedItem").get(saved.getObjectId()).getInt("commentsCount"));
        ((CommentListItem) row(comments, 1)).deleteButton.performClick();
        // Confirms the delete of the comment, leaving only the header.
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        await("the comment removed", () -> comments.getAdapter().getCount() == 1);

        // Edit opens the editor prefilled with the stored message.
        shadowOf(view).clickMenuItem(R.id.action_edit);
        FeedItemEditorActivity edit = next(view, FeedItemEditorActivity.class);
        EditText field = edit.findViewById(R.id.editTextMessage);
        await("the post to edit", () -> field.getText().toString().equals(message));
        field.setText(message + " (edited)");
        shadowOf(edit).clickMenuItem(R.id.action_post);
        // The editor finishes once the edit is saved.
        await("the edit saved", edit::isFinishing);
        assertEquals(message + " (edited)", ParseQuery.getQuery("TBFeedItem").get(saved.getObjectId()).getString("message"));

        // Deleting the post closes its screen.
        shadowOf(view).clickMenuItem(R.id.action_delete);
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        await("the post deleted", view::isFinishing);
        assertEquals(0, ParseQuery.getQuery("TBFeedItem").whereEqualTo("objectId", saved.getObjectId()).count());
        // The post's fist bumps are removed with it.
        assertEquals(0, ParseQuery.getQuery("TBFistbump").whereEqualTo("feedItem", saved).count());
    }

    @Test
    public void aPostJustMadeNamesOnlyItsAthleteAndTakesAFistBumpOnItsRow() throws Exception {
        SugarUser bea = athlete("bea", "OpenBoxGym");
        // Another warm-up timeline, so the new post lands on a loaded list.
        FeedFragment timeline = timelineWithAWarmUp(bea);
        SugarTabNavigationActivity tabs = (SugarTabNavigationActivity) timeline.getActivity();
        String message = "Rowing with " + name(bea);
        FeedItemEditorActivity editor = postEditor(timeline, message);
        shadowOf(editor).clickMenuItem(R.id.action_post);
        returnResult(tabs, editor);
        ListView list = list(timeline);
        await("the new post on top", () -> shows(row(list, 1), message));
        // The new post's row carries no action: its header is the athlete's name alone.
        assertFalse(((TextView) row(list, 1).findViewById(R.id.textViewHeaderTitle)).getText().toString().contains("null"));
        // In Java, concatenating a null adds the text "null", which the check above must not find.
        // The row's own fist bump button gives a bump without opening the post.
        row(list, 1).findViewById(R.id.fistbump_button).performClick();
        // The button itself shows the new count.
        await("the row's fist bump", () -> shows(row(list, 1).findViewById(R.id.fistbump_button), "1 fist bump"));
        ParseObject saved = ParseQuery.getQuery("TBFeedItem").whereEqualTo("message", message).getFirst();
        // Exactly one fist bump row is stored for the post.
        assertEquals(1, ParseQuery.getQuery("TBFistbump").whereEqualTo("feedItem", saved).count());
    }

    @Test
    public void pushesBecomeLocalBroadcastsAndATapOpensTheLauncherWithThePayload() throws Exception {
        SugarUser ann = athlete("ann", "OpenBoxGym");
        SugarUser bob = athlete("bob", "OpenBoxGym");
        // Bob's pending request gives Ann's friends tab a badge of 1.
        call("requestFriend", "athFromId", id(bob), "athToId", id(ann));
        login(ann);
        SugarTabNavigationActivity tabs = openTabs();
        await("the tab host ready", () -> badge(tabs, R.id.nav_friends) == 1);
        // Moves to the More tab before the pushes arrive.
        tab(tabs, R.id.nav_more);
        android.content.Context app = org.robolectric.RuntimeEnvironment.getApplication();
        // The push receiver is called directly with crafted intents rather than through a real
        // push.
        SugarPushBroadcastReceiver receiver = new SugarPushBroadcastReceiver();
        List<String> heard = new ArrayList<>();
        // Records the order of the local broadcasts sent for these four actions.
        LocalBroadcastManager.getInstance(tabs).registerReceiver(new android.content.BroadcastReceiver() {
            @Override
            public void onReceive(android.content.Context context, Intent intent) {
                heard.add(intent.getAction());
            }
        }, filter("NOTIFICATION_FRIEND_REQUESTS_CHANGED", "NOTIFICATION_WHITEBOARD_CHANGED", "NOTIFICATION_NOTIFICATIONS_CHANGED", "NOTIFICATION_OPEN_URL"));

        // The request is rejected on the server, so the refresh that a push sets off leaves the
        // friends badge at 0.
        call("rejectFriend", "friendId", friendship(ann, bob).getObjectId());
        // Push types 0 to 4 in turn: the expected list maps 0 and 1 to friend requests, 2 to the
        // whiteboard and 3 and 4 to notifications.
        for (int type = 0; type <= 4; type++) {
            receiver.onReceive(app, push(new JSONObject().put("pushtype", type).put("alert", "push " + type)));
        }
        // A type-5 push with url, title and message adds the open-URL broadcast; the one without a
        // title adds no broadcast.
        receiver.onReceive(app, push(new JSONObject().put("pushtype", 5).put("alert", "read")
                .put("url", "https://127.0.0.1/news").put("urlTitle", "News").put("urlMessage", "Read the news")));
        receiver.onReceive(app, push(new JSONObject().put("pushtype", 5).put("alert", "no title").put("url", "https://127.0.0.1/news")));
        // Idles the main looper so the queued local broadcasts reach the listener before heard is
        // read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("NOTIFICATION_FRIEND_REQUESTS_CHANGED", "NOTIFICATION_FRIEND_REQUESTS_CHANGED",
                "NOTIFICATION_WHITEBOARD_CHANGED", "NOTIFICATION_NOTIFICATIONS_CHANGED", "NOTIFICATION_NOTIFICATIONS_CHANGED",
                "NOTIFICATION_OPEN_URL"), heard);
        await("the friends badge follows the push", () -> badge(tabs, R.id.nav_friends) == 0);
        BottomNavigationView nav = tabs.findViewById(R.id.bottom_navigation);
        // The whiteboard push leaves a badge on the whiteboard tab.
        assertNotNull(nav.getBadge(R.id.nav_whiteboard));
        // The open-URL push shows a dialog; its positive button starts a VIEW intent for the url.
        // Other started intents are skipped until that one.
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        Intent browse = shadowOf(tabs).getNextStartedActivity();
        while (browse != null && !Intent.ACTION_VIEW.equals(browse.getAction())) {
            browse = shadowOf(tabs).getNextStartedActivity();
        }
        assertEquals("https://127.0.0.1/news", browse.getDataString());

        Intent open = push(new JSONObject().put("pushtype", 3).put("fiId", "abc"));
        // The open action is what a tap on the push notification sends.
        open.setAction("com.parse.push.intent.OPEN");
        receiver.onReceive(app, open);
        Intent launched = shadowOf(tabs).getNextStartedActivity();
        // Skips other started intents until the launcher activity's.
        while (launched != null && !AuthenticationActivity.class.getName().equals(launched.getComponent().getClassName())) {
            launched = shadowOf(tabs).getNextStartedActivity();
        }
        assertEquals(AuthenticationActivity.class.getName(), launched.getComponent().getClassName());
        // The launch carries the push data in the same extra, and is started as a new task.
        assertEquals(3, new JSONObject(launched.getStringExtra("com.parse.Data")).getInt("pushtype"));
        assertTrue((launched.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        // Type 3 opens the tab host on the feed with pos 3, and type 1 with pos 1.
        assertEquals(3, shown(tapped(launched), FeedFragment.class).getArguments().getInt("pos"));
        assertEquals(1, shown(tapped(push(new JSONObject().put("pushtype", 1))), FeedFragment.class).getArguments().getInt("pos"));
        tapped(push(new JSONObject().put("pushtype", 5).put("url", "https://127.0.0.1/tapped").put("urlTitle", "Tapped").put("urlMessage", "Open it")));
        // A tapped type-5 push shows a dialog whose text joins the url title and message with a
        // space.
        assertEquals("Tapped Open it", AppDriver.dialogText(clickDialog(DialogInterface.BUTTON_POSITIVE)));
    }

    /** The tab host that the launcher opens when a push's tap starts it with the push's extras. */
    private static SugarTabNavigationActivity tapped(Intent launch) {
        // Builds and sets up the launcher with the tap's intent, then takes the tab host it
        // starts.
        return next(Robolectric.buildActivity(AuthenticationActivity.class, launch).setup().get(), SugarTabNavigationActivity.class);
    }

    @Test
    public void viewingPRsSendsTheTrackedEvent() throws Exception {
        // The event checks below expect isCoach true for this athlete.
        SugarUser coach = AppDriver.newAthlete(AppDriver.uniqueEmail("coach", "openbox.test"), "OpenBoxGym");
        SugarTabNavigationActivity tabs = openTabs();
        tab(tabs, R.id.nav_me);
        FeedFragment me = shown(tabs, FeedFragment.class);
        await("the profile header", () -> header(me) != null);
        // button2 on the profile header opens the athlete's PRs.
        header(me).findViewById(R.id.button2).performClick();
        shown(tabs, AthletePRsFragment.class);
        // A REST where clause matching a pointer to this athlete, URL-encoded for the query
        // string.
        String where = URLEncoder.encode(new JSONObject().put("athlete", new JSONObject().put("__type", "Pointer")
                .put("className", "TBAthlete").put("objectId", id(coach))).toString(), "UTF-8");
        JSONArray[] events = new JSONArray[1];
        await("the event row", () -> {
            try {
                // The event rows are read through AppDriver.master, because a query as the athlete
                // is refused, as the end of the test checks.
                events[0] = master("GET", "classes/TBEvent?where=" + where, null).getJSONArray("results");
                return events[0].length() > 0;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        // The first event row for this athlete.
        JSONObject event = events[0].getJSONObject(0);
        assertEquals("view_athlete_prs", event.getString("eventId"));
        assertEquals("OpenBoxGym", event.getJSONObject("affiliate").getString("objectId"));
        assertTrue(event.getBoolean("isCoach"));
        assertEquals("android", event.getString("platform"));
        // The event records the app's build version name.
        assertEquals(BuildConfig.VERSION_NAME, event.getString("version"));
        try {
            // An athlete's own query for event rows must fail with OPERATION_FORBIDDEN.
            ParseQuery.getQuery("TBEvent").find();
            throw new AssertionError("an athlete read the event rows");
        } catch (ParseException e) {
            assertEquals(ParseException.OPERATION_FORBIDDEN, e.getCode());
        }
    }

    // ---- helpers shared with FriendsAndGymTest ----

    /** A new athlete with a name of its own (the e-mail's letters), logged in, joined to the gym. */
    static SugarUser athlete(String name, String gymId) throws ParseException {
        // The last 8 digits of nanoTime become letters, '0' to 'a' through '9' to 'j': "…12345678"
        // gives "bcdefghi", so "ann" becomes "annbcdefghi".
        String digits = Long.toString(System.nanoTime());
        StringBuilder letters = new StringBuilder(name);
        for (char c : digits.substring(digits.length() - 8).toCharArray()) {
            letters.append((char) ('a' + c - '0'));
        }
        SugarUser user = AppDriver.newAthlete(letters + "@example.test", gymId);
        // Fetch loads the user's fields, such as firstName, which name reads.
        user.fetch();
        return user;
    }

    static String name(SugarUser user) {
        return user.getString("firstName");
    }

    static String id(SugarUser user) {
        // The athlete object's id, not the user's; cloud functions take it as athId.
        return user.getParseObject("athlete").getObjectId();
    }

    static void login(SugarUser user) throws ParseException {
        // Logs out first so logIn starts a fresh session.
        ParseUser.logOut();
        ParseUser.logIn(user.getUsername(), AppDriver.PASSWORD);
    }

    /**
     * Pairs of key then value: an odd count makes the last key read past the array, a non-String
     * key fails its cast, and a repeated key keeps the later value.
     */
    static Map<String, Object> map(Object... keyValues) {
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) {
            map.put((String) keyValues[i], keyValues[i + 1]);
        }
        return map;
    }

    /** Calls a cloud function as the logged-in user. */
    static Map<String, Object> call(String function, Object... keyValues) throws ParseException {
        return ParseCloud.callFunction(function, map(keyValues));
    }

    /** Makes two athletes friends the way the app does: a request, accepted by the other; the first one ends logged in. */
    static void befriend(SugarUser one, SugarUser two) throws ParseException {
        login(one);
        // A request from the first athlete to the second, sent as the first.
        call("requestFriend", "athFromId", id(one), "athToId", id(two));
        login(two);
        // The request row is found in either direction and accepted as the second athlete.
        call("acceptFriend", "friendId", friendship(one, two).getObjectId());
        login(one);
    }

    /**
     * The friendship row between two athletes in either order, or null when there is none; if
     * several match, the first returned.
     */
    static ParseObject friendship(SugarUser one, SugarUser two) throws ParseException {
        ParseObject a = one.getParseObject("athlete"), b = two.getParseObject("athlete");
        List<ParseQuery<ParseObject>> either = Arrays.asList(
                ParseQuery.getQuery("TBFriend").whereEqualTo("friendOne", a).whereEqualTo("friendTwo", b),
                ParseQuery.getQuery("TBFriend").whereEqualTo("friendOne", b).whereEqualTo("friendTwo", a));
        // ParseQuery.or runs both directions as one query.
        List<ParseObject> rows = ParseQuery.or(either).find();
        return rows.isEmpty() ? null : rows.get(0);
    }

    /** A post as the editor makes it (not saved). */
    static FeedItem feedItem(SugarUser author, String message) {
        FeedItem item = new FeedItem();
        Athlete athlete = (Athlete) author.getParseObject("athlete");
        // The affiliate pointer is made from its id alone, without a fetch.
        item.setAffiliate((Affiliate) ParseObject.createWithoutData(Affiliate.class, author.getParseObject("affiliate").getObjectId()));
        item.setAthlete(athlete);
        // The display name adds " Tester" to the first name, the same full name the notification
        // texts show.
        item.setAthleteDisplayName(name(author) + " Tester");
        item.setMessage(message);
        return item;
    }

    /**
     * The friends' timeline, opened after the author posts a warm-up: its first load shows that,
     * so a post made afterwards goes on top of a loaded list.
     */
    private static FeedFragment timelineWithAWarmUp(SugarUser author) throws ParseException {
        // The warm-up post is saved before the tabs open, so the first load already has it.
        post(author, "Warm-up " + name(author));
        SugarTabNavigationActivity tabs = openTabs();
        tab(tabs, R.id.nav_friends);
        FeedFragment timeline = shown(tabs, FeedFragment.class);
        // Row 1 shows the warm-up once the list has loaded.
        await("the timeline loaded", () -> header(timeline) != null && shows(row(list(timeline), 1), "Warm-up"));
        return timeline;
    }

    /** The timeline header opens the post editor; the message is typed into it. */
    private static FeedItemEditorActivity postEditor(FeedFragment timeline, String message) {
        // Clicking the timeline header opens the post editor.
        header(timeline).performClick();
        FeedItemEditorActivity editor = next(timeline.getActivity(), FeedItemEditorActivity.class);
        type(editor, R.id.editTextMessage, message);
        return editor;
    }

    static void post(SugarUser author, String message) throws ParseException {
        // Saved as whoever is logged in at the time.
        feedItem(author, message).save();
    }

    /** Logs in as the given athlete and fist bumps the post as the rows do. */
    private static void fistbump(SugarUser who, ParseObject fi, SugarUser owner) throws ParseException {
        login(who);
        // The fistbumper and target maps describe the bump as a row would, including the owner's
        // athlete id, which lets the notification reach the post's owner.
        call("giveFistbump", "fistbumper", map("id", id(who), "fullName", name(who) + " Tester", "affId", "OpenBoxGym"),
                "target", map("type", "TBFeedItem", "id", fi.getObjectId(), "name", "a status update", "ownerAthleteId", id(owner)));
    }

    static void filter(SugarTabNavigationActivity tabs, int choice) {
        // Opens the filter choices from the toolbar and waits for their dialog.
        shadowOf(tabs).clickMenuItem(R.id.action_filter);
        await("the filter choices", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        ListView choices = ShadowDialog.getLatestDialog().findViewById(R.id.dialog_list);
        // Picks the choice by its position in the dialog list.
        shadowOf(choices).performItemClick(choice);
        // Idles the main looper so the filtered reload runs before the caller checks the list.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** The header of FeedItemViewActivity (message, photo, fist bumps). */
    private static View postHeader(FeedItemViewActivity view) {
        ListView list = view.findViewById(android.R.id.list);
        // Before the list has an adapter, a bare View with no children is returned, so lookups on
        // it find nothing instead of failing.
        return list.getAdapter() == null ? new View(view) : row(list, 0);
    }

    private static Intent push(JSONObject data) {
        // A push as the Parse receiver gets it: the RECEIVE action with the JSON in the
        // com.parse.Data extra.
        return new Intent("com.parse.push.intent.RECEIVE").putExtra("com.parse.Data", data.toString());
    }

    private static android.content.IntentFilter filter(String... actions) {
        android.content.IntentFilter filter = new android.content.IntentFilter();
        for (String action : actions) {
            filter.addAction(action);
        }
        return filter;
    }

    static void tab(SugarTabNavigationActivity tabs, int menuId) {
        ((BottomNavigationView) tabs.findViewById(R.id.bottom_navigation)).setSelectedItemId(menuId);
        // Idles the main looper so the new tab's fragment is put in place.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** The number on a tab's badge; 0 without a badge. */
    static int badge(SugarTabNavigationActivity tabs, int menuId) {
        BadgeDrawable badge = ((BottomNavigationView) tabs.findViewById(R.id.bottom_navigation)).getBadge(menuId);
        // A tab with no badge reads as 0.
        return badge == null ? 0 : badge.getNumber();
    }

    /** The fragment on top of the current tab, once it is resumed. */
    static <T extends Fragment> T shown(SugarTabNavigationActivity tabs, Class<T> type) {
        Fragment[] shown = new Fragment[1];
        await(type.getSimpleName() + " shown", () -> {
            // The fragment in the content frame, the one on top of the current tab.
            shown[0] = tabs.getSupportFragmentManager().findFragmentById(R.id.content_frame);
            // Waits until it is resumed and has a view, so lists and headers can be read from it.
            return type.isInstance(shown[0]) && shown[0].isResumed() && shown[0].getView() != null;
        });
        return type.cast(shown[0]);
    }

    static ListView list(Fragment fragment) {
        return fragment.getView().findViewById(android.R.id.list);
    }

    /** The row a list shows at a position (headers count), as its adapter builds it; null before the list has an adapter. */
    static View row(ListView list, int position) {
        // A fresh row built with no convert view, or null when the position is past the end or the
        // list has no adapter yet.
        return list.getAdapter() != null && list.getAdapter().getCount() > position ? list.getAdapter().getView(position, null, list) : null;
    }

    /** Taps the first row showing the text. */
    static void clickRow(ListView list, String text) {
        // Unlike ResultsJobsTest's clickRow, this taps the first matching row and retries until
        // one appears.
        await("a row showing " + text, () -> {
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                View row = row(list, i);
                if (shows(row, text)) {
                    // A row with its own click listener is clicked directly; otherwise the list's
                    // item listener gets it.
                    if (row.hasOnClickListeners()) {
                        row.performClick();
                    } else {
                        list.performItemClick(row, i, list.getAdapter().getItemId(i));
                    }
                    return true;
                }
            }
            return false;
        });
        // Idles the main looper so the click's work runs before the caller goes on.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /**
     * A depth-first search by class, with no check of visibility.
     */
    static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        // After its laid-out children, a ListView is also searched through every row its adapter
        // builds, so rows off screen are found too.
        if (root instanceof ListView) {
            ListView list = (ListView) root;
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                T found = find(row(list, i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
