/*
 * Walks two start-up paths through the real screens against the backend. In the first, a new user
 * signs up, joins a gym found by search and lands on the whiteboard; in the second, an existing
 * member opens straight onto the five-tab host. Each new screen is built with next only after its
 * opener has started it, and each result goes back by returnResult. This way the activities run in
 * the order a device would run them.
 */
package com.calsavan.sugarwod;

import static com.calsavan.sugarwod.AppDriver.await;
import static com.calsavan.sugarwod.AppDriver.clickDialog;
import static com.calsavan.sugarwod.AppDriver.next;
import static com.calsavan.sugarwod.AppDriver.returnResult;
import static com.calsavan.sugarwod.AppDriver.type;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.SearchView;

import com.calsavan.sugarwod.ui.SugarTabNavigationActivity;
import com.calsavan.sugarwod.ui.affiliate.AffiliateSearchActivity;
import com.calsavan.sugarwod.ui.authentication.AuthenticationActivity;
import com.calsavan.sugarwod.ui.authentication.AuthenticationSignupActivity;
import com.calsavan.sugarwod.ui.authentication.JoinAffiliateActivity;
import com.calsavan.sugarwod.ui.feed.FeedFragment;
import com.calsavan.sugarwod.ui.more.MoreFragment;
import com.calsavan.sugarwod.ui.whiteboard.WhiteboardFragment;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    @Rule
    public final AppDriver.CleanApp app = new AppDriver.CleanApp();

    @Test
    public void newUserSignsUpJoinsAGymAndLandsOnTheWhiteboard() {
        AuthenticationActivity launcher = Robolectric.buildActivity(AuthenticationActivity.class).setup().get();
        launcher.findViewById(R.id.buttonSignup).performClick();
        AuthenticationSignupActivity signup = next(launcher, AuthenticationSignupActivity.class);
        type(signup, R.id.fieldFirstName, "Ada");
        type(signup, R.id.fieldLastName, "Lovelace");
        // The nanoTime suffix keeps the address unique across runs against the same backend, so
        // the sign-up never meets an account that already exists.
        type(signup, R.id.fieldEmail, "ada" + System.nanoTime() + "@example.test");
        type(signup, R.id.fieldPassword, "correct horse");
        ((RadioButton) signup.findViewById(R.id.radio_female)).setChecked(true);
        ((RadioButton) signup.findViewById(R.id.radio_metric)).setChecked(true);
        // The toolbar's end text button submits the form, and the dialog it raises is then
        // confirmed.
        signup.getToolbar().getTextButtonEnd().performClick();
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        // The launcher started sign-up for a result, and it must receive that result before it
        // starts the join screen awaited next.
        returnResult(launcher, signup);

        JoinAffiliateActivity join = next(launcher, JoinAffiliateActivity.class);
        join.findViewById(R.id.buttonJoinAffiliate).performClick();
        AffiliateSearchActivity search = next(join, AffiliateSearchActivity.class);
        SearchView searchView = (SearchView) search.getToolbar().getMenu().findItem(R.id.action_search).getActionView();
        // Submitting the query starts the search. The adapter exists only once results arrive, and
        // exactly one gym must match, so the clicked row 0 is known.
        searchView.setQuery("open box", true);
        ListView list = search.findViewById(R.id.listView);
        await("gyms found", () -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        shadowOf(list).performItemClick(0);
        returnResult(join, search);
        // Once the chosen gym is back on the join screen, a confirmation appears; accepting it
        // lets the join screen finish with its own result for the launcher.
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        returnResult(launcher, join);

        SugarTabNavigationActivity tabs = next(launcher, SugarTabNavigationActivity.class);
        await("the whiteboard", () -> tabs.getSupportFragmentManager().getFragments().stream()
                .anyMatch(f -> f instanceof WhiteboardFragment && f.isVisible()));
        // The gym is read from the app object, which shows that the join reached the app's state
        // and not only the screen.
        assertEquals("Open Box Fitness", SugarWODApp.getInstance().getCurrentAffiliate().getName());
    }

    @Test
    public void loggedInUserStartsOnTheTabHostWithItsFiveTabs() throws Exception {
        // The account is joined to the seeded gym before the app starts, so the launcher finds a
        // logged-in member.
        AppDriver.newAthlete(AppDriver.uniqueEmail("bea", "example.test"), "OpenBoxGym");
        SugarTabNavigationActivity tabs = AppDriver.openTabs();
        BottomNavigationView navigation = tabs.findViewById(R.id.bottom_navigation);
        assertEquals(5, navigation.getMenu().size());
        // These are the root fragments by tab index: the whiteboard, three feeds, then More.
        Class<?>[] roots = {WhiteboardFragment.class, FeedFragment.class, FeedFragment.class, FeedFragment.class, MoreFragment.class};
        // Tabs are clicked from last to first, so each check follows a real switch away from
        // another tab, including the switch to tab 0.
        for (int tab = 4; tab >= 0; tab--) {
            navigation.findViewById(navigation.getMenu().getItem(tab).getItemId()).performClick();
            Class<?> root = roots[tab];
            // Only a visible fragment counts, since the fragments of tabs visited earlier may
            // still be attached.
            await(root.getSimpleName() + " on tab " + tab, () -> tabs.getSupportFragmentManager().getFragments().stream()
                    .anyMatch(f -> root.isInstance(f) && f.isVisible()));
        }
    }
}
