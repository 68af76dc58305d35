/*
 * Drives the friend and gym screens end to end. This covers finding an athlete and sending a
 * request, accepting it from the other account, cancelling and unfriending from a profile button,
 * a friend's feed across gyms, a coach's gym feed, roster and info editor, and the rule that only
 * a gym's own coaches may edit it. Tests mix screen taps with direct cloud calls and master-key
 * REST calls. The REST calls serve server rules and flags that no screen sets, and results are
 * checked both on screen and in the stored friendship. The seeded gym record is shared across
 * tests, so the coach test restores it in a finally block.
 */
package com.calsavan.sugarwod;

import static com.calsavan.sugarwod.AppDriver.await;
import static com.calsavan.sugarwod.AppDriver.clickDialog;
import static com.calsavan.sugarwod.AppDriver.master;
import static com.calsavan.sugarwod.AppDriver.openTabs;
import static com.calsavan.sugarwod.AppDriver.shows;
import static com.calsavan.sugarwod.SocialJobsTest.athlete;
import static com.calsavan.sugarwod.SocialJobsTest.badge;
import static com.calsavan.sugarwod.SocialJobsTest.befriend;
import static com.calsavan.sugarwod.SocialJobsTest.call;
import static com.calsavan.sugarwod.SocialJobsTest.clickRow;
import static com.calsavan.sugarwod.SocialJobsTest.filter;
import static com.calsavan.sugarwod.SocialJobsTest.find;
import static com.calsavan.sugarwod.SocialJobsTest.friendship;
import static com.calsavan.sugarwod.SocialJobsTest.id;
import static com.calsavan.sugarwod.SocialJobsTest.list;
import static com.calsavan.sugarwod.SocialJobsTest.login;
import static com.calsavan.sugarwod.SocialJobsTest.name;
import static com.calsavan.sugarwod.SocialJobsTest.post;
import static com.calsavan.sugarwod.SocialJobsTest.row;
import static com.calsavan.sugarwod.SocialJobsTest.shown;
import static com.calsavan.sugarwod.SocialJobsTest.tab;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;

import com.calsavan.sugarwod.model.SugarUser;
import com.calsavan.sugarwod.ui.SugarTabNavigationActivity;
import com.calsavan.sugarwod.ui.affiliate.AffiliateFragment;
import com.calsavan.sugarwod.ui.affiliate.AffiliateInfoFragment;
import com.calsavan.sugarwod.ui.athlete.AthleteListFragment;
import com.calsavan.sugarwod.ui.athlete.AthleteSearchFragment;
import com.calsavan.sugarwod.ui.feed.FeedFragment;
import com.calsavan.sugarwod.ui.friends.FriendRequestListItem;
import com.calsavan.sugarwod.ui.friends.FriendRequestsFragment;
import com.calsavan.sugarwod.ui.friends.FriendsListFragment;
import com.calsavan.sugarwod.ui.more.MoreFragment;
import com.calsavan.sugarwod.ui.whiteboard.WhiteboardFragment;
import com.google.android.material.tabs.TabLayout;
import com.mikepenz.iconics.view.IconicsImageView;
import com.parse.ParseException;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FriendsAndGymTest {
    @Rule
    public final AppDriver.CleanApp app = new AppDriver.CleanApp();

    @Test
    public void athleteFindsAnotherByNameSendsARequestAndTheOtherAcceptsIt() throws Exception {
        // Bob, made last, is the one the tabs open for: he sends the request, and Ann logs in
        // later to answer it.
        SugarUser ann = athlete("ann", "OpenBoxGym");
        SugarUser bob = athlete("bob", "HarborGym1");
        SugarTabNavigationActivity tabs = openTabs();
        tab(tabs, R.id.nav_more);
        // A search left before its answer comes, then one that stays.
        clickRow(list(shown(tabs, MoreFragment.class)), tabs.getString(R.string.more_friends_add_friends));
        find(shown(tabs, AthleteSearchFragment.class).getView(), SearchView.class).setQuery(name(ann), true);
        // Back pops the first search screen while its answer may still be on the way, so the
        // second search must show its own results despite that late answer.
        tabs.onBackPressed();
        clickRow(list(shown(tabs, MoreFragment.class)), tabs.getString(R.string.more_friends_add_friends));
        AthleteSearchFragment search = shown(tabs, AthleteSearchFragment.class);
        find(search.getView(), SearchView.class).setQuery(name(ann), true);
        ListView found = list(search);
        // The match is expected at row 1 of two rows, under the full name that newAthlete gives:
        // the first name and the fixed last name Tester.
        await("Ann found", () -> found.getAdapter().getCount() == 2 && shows(row(found, 1), name(ann) + " Tester"));
        shadowOf(found).performItemClick(1);

        // The profile's first header button carries the friendship state in its label: add while
        // there is none, cancel while a request is pending.
        TextView friendButton = friendButton(shown(tabs, FeedFragment.class));
        await("the add button", () -> friendButton.getText().toString().equals(tabs.getString(R.string.feed_header_athlete_friend_add)));
        friendButton.performClick();
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        await("the request sent", () -> friendButton.getText().toString().equals(tabs.getString(R.string.button_cancel)));
        // The toast confirms that the request reached the backend, not only that the label
        // changed.
        assertEquals(tabs.getString(R.string.friend_request_sent), ShadowToast.getTextOfLatestToast());

        login(ann);
        SugarTabNavigationActivity annTabs = openTabs();
        // The friends-tab badge counts Ann's pending requests. It is awaited because its value
        // arrives from the backend after the tabs open.
        await("the friends badge", () -> badge(annTabs, R.id.nav_friends) == 1);
        tab(annTabs, R.id.nav_friends);
        shown(annTabs, FeedFragment.class);
        // The requests screen opens from the friends feed's options menu, so that feed must be
        // shown first.
        shadowOf(annTabs).clickMenuItem(R.id.action_friend_requests);
        ListView requests = list(shown(annTabs, FriendRequestsFragment.class));
        // The request sits at row 1, and the accept button of that row item answers it.
        await("Bob's request", () -> shows(row(requests, 1), name(bob)));
        ((FriendRequestListItem) row(requests, 1)).getAcceptButton().performClick();
        await("the badge cleared", () -> badge(annTabs, R.id.nav_friends) == 0);
        // An accepted friendship is stored with status 1; a pending one reads 2 in the next test.
        assertEquals(1, friendship(ann, bob).getInt("status"));
        // The app keeps its own set of friend ids, which updates apart from the screens, hence the
        // separate wait.
        await("Bob among the app's friend ids", () -> SugarWODApp.getInstance().getCurrentAthletesFriendIds().contains(id(bob)));

        ListView friends = friendsList(annTabs);
        await("Bob among the friends", () -> friends.getAdapter().getCount() == 1 && shows(row(friends, 0), name(bob)));
    }

    @Test
    public void theProfileButtonRequestsCancelsAndUnfriendsAndOnlyTheAskedMayAccept() throws Exception {
        // Ann, made last, is the current user; it is Bob's profile that gets opened.
        SugarUser cara = athlete("cara", "OpenBoxGym");
        SugarUser bob = athlete("bob", "OpenBoxGym");
        SugarUser ann = athlete("ann", "OpenBoxGym");
        SugarTabNavigationActivity tabs = openTabs();
        TextView button = profileButton(tabs, bob);
        String add = tabs.getString(R.string.feed_header_athlete_friend_add), cancel = tabs.getString(R.string.button_cancel);
        await("no friendship", () -> button.getText().toString().equals(add));
        // confirm waits for a dialog whose text starts with this title, so it answers the right
        // confirmation and not an older dialog.
        confirm(button, tabs.getString(R.string.send_friend_request));
        await("pending", () -> button.getText().toString().equals(cancel));
        // Status 2 is what a pending request reads right after it is sent.
        assertEquals(2, friendship(ann, bob).getInt("status"));
        confirm(button, tabs.getString(R.string.cancel_friend_request));
        await("cancelled", () -> button.getText().toString().equals(add));
        // Cancelling removes the friendship record altogether rather than changing its status.
        assertNull(friendship(ann, bob));

        confirm(button, tabs.getString(R.string.send_friend_request));
        await("pending again", () -> button.getText().toString().equals(cancel));
        // Ann sent the request, so her own accept must be refused with OPERATION_FORBIDDEN; only
        // the one asked may accept.
        try {
            call("acceptFriend", "friendId", friendship(ann, bob).getObjectId());
            fail("the one who asked accepted");
        } catch (ParseException e) {
            assertEquals(ParseException.OPERATION_FORBIDDEN, e.getCode());
        }
        login(bob);
        // Once logged in as Bob, the one asked, the same call succeeds.
        call("acceptFriend", "friendId", friendship(ann, bob).getObjectId());
        try {
            // A second accept of the same friendship fails with 141, the code Parse returns when a
            // cloud function fails.
            call("acceptFriend", "friendId", friendship(ann, bob).getObjectId());
            fail("accepted twice");
        } catch (ParseException e) {
            assertEquals(141, e.getCode());
        }

        // Cara's friendship is added without screens, so once Ann reopens the app her list holds
        // two friends: Bob and Cara.
        befriend(cara, ann);
        login(ann);
        // A fresh tab host is opened after switching to Ann, so its data is loaded for her.
        SugarTabNavigationActivity again = openTabs();
        ListView friends = friendsList(again);
        await("Bob and Cara among the friends", () -> friends.getAdapter().getCount() == 2);
        TextView unfriend = profileButton(again, bob);
        await("friends", () -> unfriend.getText().toString().equals(again.getString(R.string.feed_header_athlete_friend_remove)));
        confirm(unfriend, again.getString(R.string.unfriend_this_athlete));
        await("unfriended", () -> unfriend.getText().toString().equals(add));
        assertNull(friendship(ann, bob));
        // The app's friend ids drop Bob only after the backend answers, which is why this is
        // awaited rather than asserted.
        await("the friend list updated", () -> !SugarWODApp.getInstance().getCurrentAthletesFriendIds().contains(id(bob)));
        tab(again, R.id.nav_me);
        // Back on the You tab, the friends list opened earlier is still on top and must refresh to
        // Cara alone.
        ListView left = list(shown(again, FriendsListFragment.class));
        await("Cara alone among the friends", () -> left.getAdapter().getCount() == 1 && shows(row(left, 0), name(cara)));
    }

    @Test
    public void aFriendAtAnotherGymSeesTheActivityUntilUnfriended() throws Exception {
        // Dan is at a different gym from Ann, and he posts before the friendship, so only the
        // friendship links Ann to his post.
        SugarUser dan = athlete("dan", "HarborGym1");
        post(dan, "Swim " + name(dan));
        SugarUser ann = athlete("ann", "OpenBoxGym");
        befriend(ann, dan);
        SugarTabNavigationActivity tabs = openTabs();
        // The timeline's "my gym only" filter leaves the friend's own feed whole.
        tab(tabs, R.id.nav_friends);
        shown(tabs, FeedFragment.class);
        // The filter is set before Dan's profile is pushed, so his feed is opened with the
        // gym-only setting in effect.
        filter(tabs, 1);
        TextView unfriend = profileButton(tabs, dan);
        FeedFragment feed = shown(tabs, FeedFragment.class);
        View profile = header(feed);
        // The header's history view and second button, and Dan's post at row 1 below the header,
        // all show only while the two are friends.
        await("the friend's activity", () -> unfriend.getText().toString().equals(tabs.getString(R.string.feed_header_athlete_friend_remove))
                && profile.findViewById(R.id.athleteActivityHistoryView).getVisibility() == View.VISIBLE
                && profile.findViewById(R.id.button2).getVisibility() == View.VISIBLE
                && shows(row(list(feed), 1), "Swim " + name(dan)));
        confirm(unfriend, tabs.getString(R.string.unfriend_this_athlete));
        // After unfriending, both header parts must hide on the same profile without reopening it.
        await("hidden once unfriended", () -> profile.findViewById(R.id.athleteActivityHistoryView).getVisibility() != View.VISIBLE
                && profile.findViewById(R.id.button2).getVisibility() != View.VISIBLE);
    }

    @Test
    @Config(qualifiers = "xhdpi")
    public void coachSeesTheGymFeedRosterAndCoachesAndEditsTheGymInfo() throws Exception {
        SugarUser member = athlete("mia", "OpenBoxGym");
        SocialJobsTest.post(member, "Open gym at noon " + name(member));
        SugarUser coach = AppDriver.newAthlete(AppDriver.uniqueEmail("coach", "openbox.test"), "OpenBoxGym");
        SugarTabNavigationActivity tabs = openTabs();

        WhiteboardFragment board = shown(tabs, WhiteboardFragment.class);
        ListView boardList = list(board);
        // The gym name is in the board's last row, its footer. That row is built through the
        // adapter, since the list may not have it laid out on screen.
        View footer = boardList.getAdapter().getView(boardList.getAdapter().getCount() - 1, null, boardList);
        footer.findViewById(R.id.textViewAffiliateName).performClick();
        FeedFragment gymFeed = shown(tabs, FeedFragment.class);
        await("the gym header", () -> header(gymFeed) != null && shows(header(gymFeed).findViewById(R.id.textViewName), "Open Box Fitness"));
        // The header's button icons are 24dp at this density too.
        IconicsImageView icon = header(gymFeed).findViewById(R.id.fourButton).findViewById(R.id.iconIconicsImageView);
        // At xhdpi the density is 2.0, so the expected width is round(24 × 2) = 48 px.
        assertEquals(Math.round(24 * tabs.getResources().getDisplayMetrics().density), icon.getDrawable().getIntrinsicWidth());
        ListView feed = list(gymFeed);
        await("the member's post", () -> {
            // Row 0 is the gym header, so the search starts at row 1; the post may sit at any
            // later row.
            for (int i = 1; i < feed.getAdapter().getCount(); i++) {
                if (shows(row(feed, i), "Open gym at noon " + name(member))) {
                    return true;
                }
            }
            return false;
        });
        header(gymFeed).findViewById(R.id.fourButton).performClick();
        ListView roster = list(shown(tabs, AthleteListFragment.class));
        // rows joins every row's athlete name, so contains finds a name anywhere in the roster.
        await("the roster", () -> rows(roster).contains(name(member)) && rows(roster).contains(name(coach)));

        // The app team (MORE): athletes flagged isSugarTeam, which no screen sets.
        master("PUT", "classes/TBAthlete/" + id(member), new JSONObject().put("isSugarTeam", true));
        tab(tabs, R.id.nav_more);
        clickRow(list(shown(tabs, MoreFragment.class)), tabs.getString(R.string.app_team));
        ListView team = list(shown(tabs, AthleteListFragment.class));
        await("the app team", () -> rows(team).contains(name(member)));
        // The flag is cleared right away, so the member is no longer on the app team for anything
        // that follows.
        master("PUT", "classes/TBAthlete/" + id(member), new JSONObject().put("isSugarTeam", false));

        // The suffix is nanoTime % 9000 + 1000, for example 12345 gives 3345 + 1000 = 4345. A new
        // phone each run keeps the wait for the saved phone from passing on an old value.
        String phone = "+1 512 555 " + (System.nanoTime() % 9000 + 1000);
        try {
            tabs.onBackPressed(); // from the team list back to More
            AffiliateFragment gym = openGym(tabs);
            AffiliateInfoFragment info = child(gym, AffiliateInfoFragment.class);
            View edit = info.getView().findViewById(R.id.buttonEdit);
            // The edit button shows for coaches, and the phone must be shown first so that editing
            // starts from the loaded record.
            await("the gym info", () -> shows(info.getView().findViewById(R.id.textViewPhone), "+1 512") && edit.getVisibility() == View.VISIBLE);
            edit.performClick();
            EditText phoneField = info.getView().findViewById(R.id.editTextPhone);
            shadowOf(tabs).setCurrentFocus(phoneField); // Robolectric keeps the focus the user's tap gives
            phoneField.setText(phone);
            ((EditText) info.getView().findViewById(R.id.editTextStreet)).setText("401 Congress Ave");
            ((EditText) info.getView().findViewById(R.id.editTextRSS)).setText("https://127.0.0.1/openbox.xml");
            // Saving goes through the screen; the waits that follow check that the view mode shows
            // the new values.
            info.getView().findViewById(R.id.buttonSave).performClick();
            await("the phone saved and shown", () -> shows(info.getView().findViewById(R.id.textViewPhone), phone));
            await("the RSS link saved", () -> shows(info.getView().findViewById(R.id.textViewRSS), "https://127.0.0.1/openbox.xml"));
            // The record is read back with the master key straight from the backend, so the save
            // is checked beyond what the screen shows.
            JSONObject saved = master("GET", "classes/TBAffiliate/OpenBoxGym", null);
            assertEquals(phone, saved.getString("phone"));
            assertEquals("401 Congress Ave", saved.getString("street"));
            assertTrue(saved.has("rssFeed"));

            TabLayout tabLayout = gym.getView().findViewById(R.id.tablayout);
            // The coaches tab must list the coach but not the plain member.
            tabLayout.getTabAt(AffiliateFragment.TAB_POSITION_COACHES).select();
            ListView coaches = list(child(gym, AthleteListFragment.class));
            await("the coaches", () -> rows(coaches).contains(name(coach)));
            assertFalse(rows(coaches).contains(name(member)));
            tabLayout.getTabAt(AffiliateFragment.TAB_POSITION_ATHLETES).select();
            // The child fragment is looked up again on each pass, because selecting a tab replaces
            // the one in the frame.
            await("the athletes", () -> {
                AthleteListFragment athletes = child(gym, AthleteListFragment.class);
                return rows(list(athletes)).contains(name(member)) && rows(list(athletes)).contains(name(coach));
            });
        } finally {
            // Whether the test passes or fails, the shared gym gets back its phone and street, and
            // updateRSSFeed is called to reset its feed for the other tests.
            master("PUT", "classes/TBAffiliate/OpenBoxGym", new JSONObject().put("phone", "+1 512 555 0102").put("street", "400 Congress Ave"));
            master("POST", "functions/updateRSSFeed", new JSONObject().put("affId", "OpenBoxGym").put("rssURL", ""));
        }
    }

    @Test
    public void onlyTheGymsCoachesMayEditItsInfo() throws Exception {
        athlete("ann", "OpenBoxGym");
        SugarTabNavigationActivity tabs = openTabs();
        AffiliateFragment gym = openGym(tabs);
        AffiliateInfoFragment info = child(gym, AffiliateInfoFragment.class);
        // The e-mail shows once the info has loaded, so the edit button's state is read only after
        // that.
        await("the gym info", () -> shows(info.getView().findViewById(R.id.textViewEmail), "team@openbox.example"));
        // A plain member gets the info with its edit button gone.
        assertEquals(View.GONE, info.getView().findViewById(R.id.buttonEdit).getVisibility());
        try {
            // The server must refuse the change as well, not only hide the button.
            call("updateRSSFeed", "affId", "OpenBoxGym", "rssURL", "https://127.0.0.1/mine.xml");
            fail("an athlete set the gym's feed");
        } catch (ParseException e) {
            assertEquals(ParseException.OPERATION_FORBIDDEN, e.getCode());
        }
        // This new account, a coach address joined to the other gym, is now the caller; being a
        // coach of another gym must not be enough.
        AppDriver.newAthlete(AppDriver.uniqueEmail("coach", "harbor.test"), "HarborGym1");
        try {
            call("updateRSSFeed", "affId", "OpenBoxGym", "rssURL", "https://127.0.0.1/theirs.xml");
            fail("another gym's coach set the gym's feed");
        } catch (ParseException e) {
            assertEquals(ParseException.OPERATION_FORBIDDEN, e.getCode());
        }
    }

    // ---- helpers ----

    /** MORE -> the gym's activity feed -> its cover picture opens the gym's page. */
    private static AffiliateFragment openGym(SugarTabNavigationActivity tabs) {
        // The gym's activity row in More opens its feed, and the cover picture in that feed's
        // header then opens the gym's own page.
        tab(tabs, R.id.nav_more);
        clickRow(list(shown(tabs, MoreFragment.class)), "Open Box Fitness activity");
        shown(tabs, FeedFragment.class);
        // The cover is awaited because the feed header is added after the feed fragment shows.
        await("the gym's cover", () -> tabs.findViewById(R.id.imageViewAthleteCover) != null);
        tabs.findViewById(R.id.imageViewAthleteCover).performClick();
        return shown(tabs, AffiliateFragment.class);
    }

    /** The fragment of this type shown in the gym's tab frame. */
    private static <T extends Fragment> T child(AffiliateFragment gym, Class<T> type) {
        Fragment[] shown = new Fragment[1];
        await(type.getSimpleName() + " in the tab", () -> {
            // The frame's current fragment is re-read on each pass; it counts only once it is of
            // the type asked for, resumed and given a view.
            shown[0] = gym.getChildFragmentManager().findFragmentById(R.id.tab_content_frame);
            return type.isInstance(shown[0]) && shown[0].isResumed() && shown[0].getView() != null;
        });
        return type.cast(shown[0]);
    }

    private static String rows(ListView list) {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = row(list, i);
            // Rows that the row helper can't give are skipped. Every other row must hold
            // textViewAthleteName, and its text is added one name per line.
            if (row != null) {
                text.append(((TextView) row.findViewById(R.id.textViewAthleteName)).getText()).append('\n');
            }
        }
        return text.toString();
    }

    /** The header view of a feed (the athlete header, or the gym header). */
    static View header(FeedFragment feed) {
        // The result is null until the header's child fragment is added, so callers await it
        // rather than read it once.
        Fragment header = feed.getChildFragmentManager().findFragmentById(R.id.feedHeaderFrame);
        return header == null ? null : header.getView();
    }

    static TextView friendButton(FeedFragment profile) {
        // The header counts as loaded only when its name text is non-blank, so button0 read
        // afterwards belongs to that athlete.
        await("the profile header with the athlete's name", () -> header(profile) != null
                && !((TextView) header(profile).findViewById(R.id.nameTextView)).getText().toString().trim().isEmpty());
        return header(profile).findViewById(R.id.button0);
    }

    /** Opens another athlete's profile on the current tab, as the lists of athletes do. */
    private static TextView profileButton(SugarTabNavigationActivity tabs, SugarUser other) {
        tab(tabs, R.id.nav_more);
        shown(tabs, MoreFragment.class);
        // The profile is pushed onto the More tab, as an athlete list would push it, with the
        // first name plus Tester as its title.
        tabs.pushFragment(FeedFragment.newAthleteActivityFragmentInstance(id(other), name(other) + " Tester"));
        return friendButton(shown(tabs, FeedFragment.class));
    }

    /** The You tab's profile -> its Friends button: the current athlete's friends list. */
    private static ListView friendsList(SugarTabNavigationActivity tabs) {
        tab(tabs, R.id.nav_me);
        FeedFragment me = shown(tabs, FeedFragment.class);
        // The first header button is read only to wait for the own profile to load; button1 is the
        // one that opens the friends list.
        friendButton(me);
        header(me).findViewById(R.id.button1).performClick();
        return list(shown(tabs, FriendsListFragment.class));
    }

    private static void confirm(TextView button, String title) {
        // After the tap, the dialog is matched on its title before it is accepted.
        button.performClick();
        await("the confirmation", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && AppDriver.dialogText(ShadowDialog.getLatestDialog()).startsWith(title));
        clickDialog(DialogInterface.BUTTON_POSITIVE);
    }
}
