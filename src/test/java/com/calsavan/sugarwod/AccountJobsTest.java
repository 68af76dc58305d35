/*
 * Robolectric tests drive the app's account screens from end to end, against the Parse backend the
 * app talks to. Each test creates an athlete through AppDriver, opens real activities and
 * fragments, clicks views, and answers dialogs, then checks both what is on screen and what the
 * server stored. The private helpers at the bottom find a visible fragment, find a list row by its
 * title, wait for a dialog by its text, tap the app's own dialog buttons, and poll the server.
 * Order matters in several places: pending server answers must land before a screen is left, or
 * they leak into whatever runs next.
 */
package com.calsavan.sugarwod;

import static com.calsavan.sugarwod.AppDriver.PASSWORD;
import static com.calsavan.sugarwod.AppDriver.await;
import static com.calsavan.sugarwod.AppDriver.dialogText;
import static com.calsavan.sugarwod.AppDriver.installGallery;
import static com.calsavan.sugarwod.AppDriver.master;
import static com.calsavan.sugarwod.AppDriver.newAthlete;
import static com.calsavan.sugarwod.AppDriver.next;
import static com.calsavan.sugarwod.AppDriver.openTabs;
import static com.calsavan.sugarwod.AppDriver.pickAndCrop;
import static com.calsavan.sugarwod.AppDriver.returnResult;
import static com.calsavan.sugarwod.AppDriver.startedForResult;
import static com.calsavan.sugarwod.AppDriver.type;
import static com.calsavan.sugarwod.AppDriver.uniqueEmail;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.calsavan.sugarwod.model.SugarUser;
import com.calsavan.sugarwod.ui.SugarTabNavigationActivity;
import com.calsavan.sugarwod.ui.affiliate.AffiliateSearchActivity;
import com.calsavan.sugarwod.ui.authentication.AuthenticationActivity;
import com.calsavan.sugarwod.ui.authentication.AuthenticationLoginActivity;
import com.calsavan.sugarwod.ui.authentication.AuthenticationSignupActivity;
import com.calsavan.sugarwod.ui.authentication.JoinAffiliateActivity;
import com.calsavan.sugarwod.ui.more.AthleteInfoFragment;
import com.calsavan.sugarwod.ui.more.AthletePhotosFragment;
import com.calsavan.sugarwod.ui.more.AthleteSettingsFragment;
import com.calsavan.sugarwod.ui.more.MoreFragment;
import com.parse.Parse;
import com.parse.ParseCloud;
import com.parse.ParseException;
import com.parse.ParseInstallation;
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
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/** Log in, password reset, sign up, joining a gym, and the account screens of the More tab. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {
    /**
     * The search result text and several dialog messages are formatted with this name, so
     * chooseGym's confirmation check and enterAccessCode's prompt check only match for this gym.
     */
    private static final String HARBOR = "Harbor Strength";

    /**
     * JUnit builds a new test-class instance for each test, so every test gets its own rule
     * instance.
     */
    @Rule
    public final AppDriver.CleanApp app = new AppDriver.CleanApp();

    // ---- 1. log in (with logout, which returns to the launcher) -------------------------------------------------

    @Test
    public void logsOutAndBackInWithTheRememberedEmail() throws Exception {
        String email = uniqueEmail("ann", "example.test");
        // The friend request is made before the tabs open, so the More list has a pending-request
        // count of 1 to wait for; the helper then logs this athlete back in.
        askedToBeFriends(newAthlete(email, "OpenBoxGym"));
        SugarTabNavigationActivity tabs = openTabs();
        ListView more = more(tabs);
        // The logout row is looked up and clicked only after the count's answer has redrawn the
        // list.
        awaitFriendRequestCount(tabs, more);
        clickRow(more, tabs.getString(R.string.more_account_logout));
        // The launcher is the activity the tab host started on logout, and the tab host itself
        // must be finishing.
        AuthenticationActivity launcher = next(tabs, AuthenticationActivity.class);
        assertTrue(tabs.isFinishing());
        assertNull(ParseUser.getCurrentUser());
        // With no current user, the launcher shows its login and sign-up buttons.
        assertEquals(View.VISIBLE, launcher.findViewById(R.id.viewAuthButtons).getVisibility());

        launcher.findViewById(R.id.buttonLogin).performClick();
        AuthenticationLoginActivity login = next(launcher, AuthenticationLoginActivity.class);
        // The login screen is pre-filled with the email of the athlete who just logged out.
        assertEquals(email, ((TextView) login.findViewById(R.id.fieldEmail)).getText().toString());
        TextView failed = login.findViewById(R.id.textViewLoginFailMessage);
        View button = login.findViewById(R.id.buttonLogin);
        button.performClick(); // empty password: nothing is sent
        // Running the main looper's pending work first means a hidden message and an enabled
        // button show that no request started, not just that one had not yet finished.
        ShadowLooper.idleMainLooper();
        assertEquals(View.GONE, failed.getVisibility());
        assertTrue(button.isEnabled());

        type(login, R.id.fieldPassword, "wrong horse");
        button.performClick();
        // The login call answers asynchronously, so the test waits for the message instead of
        // reading it right away.
        await("the login failure message", () -> failed.getVisibility() == View.VISIBLE);
        assertEquals("Wrong e-mail or password.", failed.getText().toString());
        assertFalse(login.isFinishing());

        type(login, R.id.fieldPassword, PASSWORD);
        // Typing into the password field hides the earlier failure message before any new attempt.
        assertEquals(View.GONE, failed.getVisibility());
        button.performClick();
        // The login screen's result goes back to the launcher, and opens only checks that the tab
        // host is started, without creating it.
        returnResult(launcher, login);
        opens(launcher, SugarTabNavigationActivity.class);
        assertEquals(email, SugarWODApp.getInstance().getCurrentAthlete().getEmail());
    }

    // ---- 2. password reset ---------------------------------------------------------------------------------------

    @Test
    public void resetsThePasswordFromMoreAndFromTheLoginScreen() throws Exception {
        String email = uniqueEmail("ann", "example.test");
        newAthlete(email, "OpenBoxGym");
        SugarTabNavigationActivity tabs = openTabs();
        clickRow(more(tabs), tabs.getString(R.string.change_password));
        // From More, the reset goes to the logged-in athlete's own address, which the confirmation
        // dialog names.
        tap(awaitDialog(tabs.getString(R.string.link_to_change_password_sent, email)), DialogInterface.BUTTON_POSITIVE);

        // The second path begins logged out, on a fresh launcher.
        ParseUser.logOut();
        AuthenticationActivity launcher = Robolectric.buildActivity(AuthenticationActivity.class).setup().get();
        launcher.findViewById(R.id.buttonLogin).performClick();
        AuthenticationLoginActivity login = next(launcher, AuthenticationLoginActivity.class);
        // The email is padded with spaces and upper-cased, yet the dialog on 305 must show the
        // original address, so the screen trims it and lower-cases it before offering it.
        type(login, R.id.fieldEmail, " " + email.toUpperCase() + " ");
        login.findViewById(R.id.textViewForgotPassword).performClick();
        Dialog ask = awaitDialog(login.getString(R.string.please_enter_your_email_address));
        assertEquals(email, fields(ask).get(0).getText().toString());
        tap(ask, DialogInterface.BUTTON_POSITIVE);
        tap(awaitDialog(login.getString(R.string.password_reset_email_sent_to, email)), DialogInterface.BUTTON_POSITIVE);

        // An address with no account behind it ends in the "could not be found" dialog instead of
        // the "sent" one.
        login.findViewById(R.id.textViewForgotPassword).performClick();
        Dialog unknown = awaitDialog(login.getString(R.string.please_enter_your_email_address));
        fields(unknown).get(0).setText(uniqueEmail("nobody", "example.test"));
        tap(unknown, DialogInterface.BUTTON_POSITIVE);
        awaitDialog(login.getString(R.string.email_address_could_not_be_found));
    }

    // ---- 3. sign up: the error path (the way through is AppStartTest) -------------------------------------------

    @Test
    public void signingUpWithATakenEmailShowsTheAppsMessage() throws Exception {
        String email = uniqueEmail("ann", "example.test");
        // The email is taken by an athlete with no gym, and the test logs out so the sign-up runs
        // without a current user.
        newAthlete(email, null);
        ParseUser.logOut();
        AuthenticationActivity launcher = Robolectric.buildActivity(AuthenticationActivity.class).setup().get();
        launcher.findViewById(R.id.buttonSignup).performClick();
        AuthenticationSignupActivity signup = next(launcher, AuthenticationSignupActivity.class);
        type(signup, R.id.fieldFirstName, "Ann");
        type(signup, R.id.fieldLastName, "Again");
        type(signup, R.id.fieldEmail, email);
        type(signup, R.id.fieldPassword, PASSWORD);
        ((RadioButton) signup.findViewById(R.id.radio_male)).setChecked(true);
        ((RadioButton) signup.findViewById(R.id.radio_imperial)).setChecked(true);
        // The toolbar's end button submits the form; the terms dialog comes first and must be
        // accepted before the server is asked.
        signup.getToolbar().getTextButtonEnd().performClick();
        tap(awaitDialog(signup.getString(R.string.policy_term_popup_msg)), DialogInterface.BUTTON_POSITIVE);
        // After the duplicate-email dialog, the form stays open with its submit button enabled
        // again, so the athlete can correct the address.
        awaitDialog(signup.getString(R.string.auth_signup_failed_duplicate_email));
        assertFalse(signup.isFinishing());
        assertTrue(signup.getToolbar().getTextButtonEnd().isEnabled());
    }

    // ---- 4. join a gym ---------------------------------------------------------------------------------------------

    @Test
    public void joinsAGymWithItsAccessCodeFromMore() throws Exception {
        SugarUser user = newAthlete(uniqueEmail("ann", "example.test"), "OpenBoxGym");
        String athId = user.getAthlete().getObjectId();
        SugarTabNavigationActivity tabs = openTabs();
        clickRow(more(tabs), tabs.getString(R.string.more_athlete_your_gym));
        JoinAffiliateActivity join = next(tabs, JoinAffiliateActivity.class);

        // The query "harbor" must match exactly one gym, because chooseGym waits for a single hit.
        chooseGym(join, "harbor", HARBOR);
        enterAccessCode(join, "nope");
        // A wrong code shows the invalid-code dialog, leaves the join screen open, and leaves the
        // athlete's affiliate unchanged on the server.
        tap(awaitDialog(join.getString(R.string.auth_code_required_invalid_message, HARBOR)), DialogInterface.BUTTON_POSITIVE);
        assertFalse(join.isFinishing());
        assertEquals("OpenBoxGym", athlete(athId).getParseObject("affiliate").getObjectId());

        chooseGym(join, "harbor", HARBOR);
        // The same code padded with spaces and in mixed case must be accepted, since this time the
        // join screen returns its result.
        enterAccessCode(join, " Harbor ");
        returnResult(tabs, join);
        // Joining asks the athlete to log out and back in; accepting it starts the launcher.
        tap(awaitDialog(tabs.getString(R.string.log_out_log_back_to_complete)), DialogInterface.BUTTON_POSITIVE);
        next(tabs, AuthenticationActivity.class);
        assertEquals("HarborGym1", athlete(athId).getParseObject("affiliate").getObjectId());
        // The join must also leave exactly one access record that links this athlete to the new
        // gym.
        assertEquals(1, ParseQuery.getQuery("TBAthleteAccess").whereEqualTo("athlete", athlete(athId))
                .whereEqualTo("affiliate", ParseObject.createWithoutData("TBAffiliate", "HarborGym1")).count());
    }

    @Test
    public void closedAndPaidGymsStopTheJoinAndTheAthleteGoesIndependent() throws Exception {
        // The nanoTime suffix gives the gym a name no earlier run has used, so searching by the
        // full name finds the single hit that chooseGym waits for.
        String paid = "Paywall Barbell " + System.nanoTime();
        // The publisherId set here is what the subscription link on 381 must carry.
        master("POST", "classes/TBAffiliate", new JSONObject().put("name", paid).put("canAthletesJoin", true)
                .put("isAthleteSubscriptionRequired", true).put("publisherId", "pub-paywall"));
        newAthlete(uniqueEmail("ann", "example.test"), null);
        AuthenticationActivity launcher = Robolectric.buildActivity(AuthenticationActivity.class).setup().get();
        // An athlete without a gym lands straight on the join screen from the launcher.
        JoinAffiliateActivity join = next(launcher, JoinAffiliateActivity.class);

        chooseGym(join, "garage", "Garage Barbell Club");
        // A gym that athletes can't join stops at the not-open dialog and returns to the join
        // screen.
        tap(awaitDialog(join.getString(R.string.gym_is_not_open_for_athletes)), DialogInterface.BUTTON_POSITIVE);

        chooseGym(join, paid, paid);
        tap(awaitDialog(join.getString(R.string.paid_subscription_required_to_join, paid)), DialogInterface.BUTTON_POSITIVE);
        // Accepting the paid-gym dialog opens the browser on a magic-session link whose redirect
        // names this publisher and the individual product, and the join screen stays open.
        String url = browsed(join);
        assertTrue(url, url.startsWith(SugarWODApp.getInstance().getWebUIRootURL() + "/magic-session/"));
        assertTrue(url, url.contains("redirect=marketplace-publisher&publisher=pub-paywall&product=individual"));
        assertFalse(join.isFinishing());

        join.findViewById(R.id.buttonJoinIndependent).performClick();
        // Going independent needs its own confirmation; afterwards the current affiliate is the HQ
        // one.
        tap(awaitDialog(join.getString(R.string.auth_message_confirm_join_independent)), DialogInterface.BUTTON_POSITIVE);
        returnResult(launcher, join);
        opens(launcher, SugarTabNavigationActivity.class);
        assertTrue(SugarWODApp.getInstance().getCurrentAffiliate().getIsHQ());
    }

    @Test
    public void searchByLocationNeedsPlayServicesAndOrdersGymsByDistance() throws Exception {
        newAthlete(uniqueEmail("ann", "example.test"), null);
        AuthenticationActivity launcher = Robolectric.buildActivity(AuthenticationActivity.class).setup().get();
        JoinAffiliateActivity join = next(launcher, JoinAffiliateActivity.class);
        join.findViewById(R.id.buttonJoinAffiliate).performClick();
        AffiliateSearchActivity search = next(join, AffiliateSearchActivity.class);
        // Robolectric has no Play services: their own dialog says so, and closing it opens the search field.
        await("the Play services dialog", () -> ShadowDialog.getLatestDialog() instanceof android.app.AlertDialog
                && ShadowDialog.getLatestDialog().isShowing());
        // Canceling the dialog must leave the search field expanded and no location permission
        // requested.
        ShadowDialog.getLatestDialog().cancel();
        ShadowLooper.idleMainLooper();
        assertFalse(((SearchView) search.getToolbar().getMenu().findItem(R.id.action_search).getActionView()).isIconified());
        assertNull(shadowOf(search).getLastRequestedPermission());

        // A fix in Portland, handed over as the fused location provider would: the nearest gym comes first.
        Location portland = new Location("fused");
        portland.setLatitude(45.52);
        portland.setLongitude(-122.68);
        // The location is handed to the activity's callback directly, as no provider runs under
        // Robolectric.
        search.onLocationChanged(portland);
        ListView list = search.findViewById(R.id.listView);
        // At least three gyms must load before the order is checked, so the first row is compared
        // against more than one candidate.
        await("gyms around Portland", () -> list.getAdapter() != null && list.getAdapter().getCount() >= 3);
        assertEquals(HARBOR, ((JSONObject) list.getAdapter().getItem(0)).getString("name"));
    }

    // ---- 5. More: info, photos, settings, tools, subscriptions, delete --------------------------------------------

    @Test
    public void athleteInfoSavesNameBirthDateAndGender() throws Exception {
        SugarUser user = newAthlete(uniqueEmail("ann", "example.test"), "OpenBoxGym");
        String athId = user.getAthlete().getObjectId();
        SugarTabNavigationActivity tabs = openTabs();
        clickRow(more(tabs), tabs.getString(R.string.your_info));
        // The info screen's rows are read from the fragment that is currently visible.
        ListView info = list(shown(tabs, AthleteInfoFragment.class));

        clickRow(info, tabs.getString(R.string.athlete_info_name));
        Dialog name = awaitDialog(tabs.getString(R.string.name_question));
        fields(name).get(0).setText("Grace");
        // The surrounding spaces are expected to be trimmed, as 450 checks for the bare last name.
        fields(name).get(1).setText(" Hopper ");
        tap(name, DialogInterface.BUTTON_POSITIVE);

        clickRow(info, tabs.getString(R.string.athlete_info_birth_date));
        await("the date picker", () -> ShadowDialog.getLatestDialog() instanceof DatePickerDialog);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Calendar months count from zero, so this is the third month, checked again on 455.
        picker.updateDate(1990, Calendar.MARCH, 5);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        clickRow(info, tabs.getString(R.string.athlete_info_gender));
        Dialog gender = awaitDialog(tabs.getString(R.string.gender_question));
        // The first item of the gender list must be stored as 0 on both records.
        shadowOf((ListView) gender.findViewById(R.id.dialog_list)).performItemClick(0);

        // An array holds the fetched records because the lambda can only capture effectively final
        // variables.
        ParseObject[] saved = new ParseObject[2];
        awaitServer("the athlete and the user saved", () -> {
            saved[0] = athlete(athId);
            saved[1] = ParseQuery.getQuery("_User").get(user.getObjectId());
            // The poll waits for every field on the athlete, plus the user's birth date, so the
            // loop below reads records that are already fully saved.
            return saved[0].getDate("birthDate") != null && saved[0].getInt("gender") == 0
                    && "Grace".equals(saved[0].getString("firstName")) && saved[1].getDate("birthDate") != null;
        });
        // The athlete record and the user record must carry the same last name, gender and birth
        // date.
        for (ParseObject o : saved) {
            assertEquals("Hopper", o.getString("lastName"));
            assertEquals(0, o.getInt("gender"));
            Calendar born = Calendar.getInstance();
            born.setTime(o.getDate("birthDate"));
            assertEquals(1990, born.get(Calendar.YEAR));
            assertEquals(Calendar.MARCH, born.get(Calendar.MONTH));
            assertEquals(5, born.get(Calendar.DAY_OF_MONTH));
        }
        // The info list must show the first and last name joined with a space.
        assertTrue(AppDriver.shows(info, "Grace Hopper"));
    }

    @Test
    public void settingsSaveUnitsVisibilityAndPushPreferences() throws Exception {
        SugarUser user = newAthlete(uniqueEmail("ann", "example.test"), "OpenBoxGym");
        String athId = user.getAthlete().getObjectId();
        SugarTabNavigationActivity tabs = openTabs();
        clickRow(more(tabs), tabs.getString(R.string.your_settings));
        ListView settings = list(shown(tabs, AthleteSettingsFragment.class));

        clickRow(settings, tabs.getString(R.string.athlete_settings_units));
        // The negative button of the units question must leave measurementSystem at 1 on both the
        // athlete and the user.
        tap(awaitDialog(tabs.getString(R.string.units_question)), DialogInterface.BUTTON_NEGATIVE); // metric
        clickRow(settings, tabs.getString(R.string.athlete_settings_visibility));
        Dialog visibility = awaitDialog(tabs.getString(R.string.visibilitylevel_prompt));
        // The first item of the visibility list must be stored as visibility 0 in the athlete's
        // preferences.
        shadowOf((ListView) visibility.findViewById(R.id.dialog_list)).performItemClick(0); // private
        clickRow(settings, tabs.getString(R.string.athlete_settings_notifications_comment));
        // Declining comment pushes must turn off pushNotificationNewComment in the preferences and
        // on the installation, while pushNotificationNewFistbump stays on.
        tap(awaitDialog(tabs.getString(R.string.receive_push_notification_question)), DialogInterface.BUTTON_NEGATIVE);

        // The installation id is the key for the REST query that follows.
        String installationId = ParseInstallation.getCurrentInstallation().getInstallationId();
        awaitServer("the settings saved", () -> {
            ParseObject athlete = athlete(athId);
            ParseObject prefs = athlete.getParseObject("athletePreferences").fetch();
            // The installation is read with a master request whose where clause is URL-encoded
            // JSON, and exactly one installation must match.
            JSONArray installations = master("GET", "installations?where="
                    + URLEncoder.encode(new JSONObject().put("installationId", installationId).toString(), "UTF-8"), null)
                    .getJSONArray("results");
            // Every setting is checked in one poll, so the wait ends only once all the saves have
            // reached the server.
            return athlete.getInt("measurementSystem") == 1 && prefs.getInt("visibility") == 0
                    && !prefs.getBoolean("pushNotificationNewComment") && prefs.getBoolean("pushNotificationNewFistbump")
                    && installations.length() == 1 && !installations.getJSONObject(0).getBoolean("pushNotificationNewComment")
                    && ParseQuery.getQuery("_User").get(user.getObjectId()).getInt("measurementSystem") == 1;
        });
        assertTrue(AppDriver.shows(settings, tabs.getString(R.string.measurement_system_metric)));
        assertTrue(AppDriver.shows(settings, tabs.getString(R.string.visibilitylevel_private)));
    }

    @Test
    public void profilePhotoIsCroppedAndUploadedAndTheCoverIsUploaded() throws Exception {
        SugarUser user = newAthlete(uniqueEmail("ann", "example.test"), "OpenBoxGym");
        String athId = user.getAthlete().getObjectId();
        SugarTabNavigationActivity tabs = openTabs();
        clickRow(more(tabs), tabs.getString(R.string.more_athlete_your_photos));
        View photos = shown(tabs, AthletePhotosFragment.class).getView();
        // A gallery app to pick from, and a small PNG in it.
        installGallery(tabs);
        // The file goes into the app's cache directory, where both the gallery pick and the later
        // cover result can point to it.
        File png = new File(tabs.getCacheDir(), "picked.png");
        Files.write(png.toPath(), Base64.getDecoder().decode(
                "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8DwHwAFBQIAX8jx0gAAAABJRU5ErkJggg=="));

        photos.findViewById(R.id.buttonProfile).performClick();
        // The profile photo goes through the pick-and-crop flow, while the cover below is taken
        // from a plain result.
        pickAndCrop(tabs, png);
        awaitServer("the profile photo", () -> athlete(athId).getParseFile("profileImageFile") != null);
        // The uploaded file name ends with the user's objectId, not the athlete's.
        assertTrue(athlete(athId).getParseFile("profileImageFile").getName().endsWith(user.getObjectId() + "_profile.jpg"));

        // A picture that can't be read is reported and not saved.
        photos.findViewById(R.id.buttonCover).performClick();
        // The result points to a file that was never written, so loading it must fail with the
        // content-load toast and no cover file on the athlete.
        shadowOf(tabs).receiveResult(startedForResult(tabs), Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(new File(tabs.getCacheDir(), "deleted.png"))));
        assertEquals(tabs.getString(R.string.content_load_failed), ShadowToast.getTextOfLatestToast());
        assertNull(athlete(athId).getParseFile("coverImageFile"));

        photos.findViewById(R.id.buttonCover).performClick();
        shadowOf(tabs).receiveResult(startedForResult(tabs), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        awaitServer("the cover photo", () -> athlete(athId).getParseFile("coverImageFile") != null);
        // The cover's file name, like the profile's, ends with the user's objectId.
        assertTrue(athlete(athId).getParseFile("coverImageFile").getName().endsWith(user.getObjectId() + "_cover.jpg"));

        // Left before the athlete with the cover has loaded, the screen draws nothing when the answer comes.
        tabs.onBackPressed();
        // The photos screen is opened again and left at once, so its load of the athlete is still
        // pending when the fragment goes.
        clickRow(more(tabs), tabs.getString(R.string.more_athlete_your_photos));
        AthletePhotosFragment left = shown(tabs, AthletePhotosFragment.class);
        tabs.onBackPressed();
        // The wait reads the private mAthlete field and ends only once the left fragment has
        // stored the answer, so its handling runs within this test.
        await("the answer to the left screen", () -> ReflectionHelpers.getField(left, "mAthlete") != null);
    }

    @Test
    public void moreToolsRefreshExportAndOpenSubscriptions() throws Exception {
        String email = uniqueEmail("ann", "example.test");
        newAthlete(email, "OpenBoxGym");
        SugarTabNavigationActivity tabs = openTabs();
        ListView more = more(tabs);

        // Parse's key-value cache directory fills as the whiteboard's queries are cached; the test
        // waits for entries so the refresh has something to clear.
        File cached = new File(Parse.getApplicationContext().getCacheDir(), "ParseKeyValueCache");
        await("the whiteboard's queries in the cache", () -> cached.list() != null && cached.list().length > 0);
        clickRow(more, tabs.getString(R.string.more_account_refresh_data));
        assertEquals(tabs.getString(R.string.toast_done), ShadowToast.getTextOfLatestToast());
        // After the refresh row has run and shown its toast, the cache directory must hold no
        // files.
        assertEquals(0, cached.list().length);

        clickRow(more, tabs.getString(R.string.more_account_export));
        tap(awaitDialog(tabs.getString(R.string.export_confirm)), DialogInterface.BUTTON_POSITIVE);
        // Export needs a confirmation, then reports that the workouts are sent to the athlete's
        // email.
        tap(awaitDialog(tabs.getString(R.string.export_of_your_workouts_sent_to_email, email)), DialogInterface.BUTTON_POSITIVE);

        clickRow(more, tabs.getString(R.string.manage_subscriptions));
        tap(awaitDialog(tabs.getString(R.string.more_subscriptions_message)), DialogInterface.BUTTON_POSITIVE);
        String url = browsed(tabs);
        String root = SugarWODApp.getInstance().getWebUIRootURL() + "/magic-session/";
        assertTrue(url, url.startsWith(root) && url.endsWith("?redirect=athlete-account"));
        // The token is the text between the magic-session root and the query; for a root followed
        // by "abc?redirect=athlete-account" it is "abc".
        String token = url.substring(root.length(), url.indexOf('?'));
        JSONArray sessions = master("GET", "classes/TBMagicSession?where="
                + URLEncoder.encode(new JSONObject().put("token", token).toString(), "UTF-8"), null).getJSONArray("results");
        // The magic session stored under that token must belong to the logged-in user.
        assertEquals(ParseUser.getCurrentUser().getObjectId(), sessions.getJSONObject(0).getJSONObject("user").getString("objectId"));
    }

    @Test
    public void deletingTheAccountTakesTheWordDELETE() throws Exception {
        String email = uniqueEmail("ann", "example.test");
        SugarUser user = newAthlete(email, "OpenBoxGym");
        String athId = user.getAthlete().getObjectId();
        // A pending friend request gives the More list a count to wait for before the account is
        // deleted.
        askedToBeFriends(user);
        SugarTabNavigationActivity tabs = openTabs();
        ListView more = more(tabs);
        awaitFriendRequestCount(tabs, more);

        clickRow(more, tabs.getString(R.string.more_account_delete_account));
        Dialog ask = awaitDialog(tabs.getString(R.string.delete_your_account_question));
        // The lowercase word is refused: a "not deleted" dialog follows, and the athlete can still
        // be fetched.
        fields(ask).get(0).setText("delete");
        tap(ask, DialogInterface.BUTTON_POSITIVE);
        tap(awaitDialog(tabs.getString(R.string.your_account_was_not_deleted)), DialogInterface.BUTTON_POSITIVE);
        assertEquals(athId, athlete(athId).getObjectId());

        clickRow(more, tabs.getString(R.string.more_account_delete_account));
        ask = awaitDialog(tabs.getString(R.string.delete_your_account_question));
        // The upper-case word with spaces around it is accepted, so the check trims but keeps
        // case.
        fields(ask).get(0).setText(" DELETE ");
        tap(ask, DialogInterface.BUTTON_POSITIVE);
        AuthenticationActivity launcher = next(tabs, AuthenticationActivity.class);
        assertEquals(View.VISIBLE, launcher.findViewById(R.id.viewAuthButtons).getVisibility());
        // Both the athlete record and the login must then fail with OBJECT_NOT_FOUND.
        assertEquals(ParseException.OBJECT_NOT_FOUND, failure(() -> athlete(athId)));
        assertEquals(ParseException.OBJECT_NOT_FOUND, failure(() -> ParseUser.logIn(email, PASSWORD)));
    }

    // ---- helpers -------------------------------------------------------------------------------------------------

    /** Opens the MORE tab and returns its list. */
    private static ListView more(SugarTabNavigationActivity tabs) {
        // The tab is opened by clicking its navigation item, then the test waits for the More
        // fragment to be visible.
        tabs.findViewById(R.id.nav_more).performClick();
        return list(shown(tabs, MoreFragment.class));
    }

    private static <T extends Fragment> T shown(SugarTabNavigationActivity tabs, Class<T> type) {
        // An array carries the match out of the lambda; when several visible fragments match, the
        // last one in the manager's list wins.
        Object[] found = new Object[1];
        await(type.getSimpleName(), () -> {
            for (Fragment f : tabs.getSupportFragmentManager().getFragments()) {
                if (type.isInstance(f) && f.isVisible()) {
                    found[0] = f;
                }
            }
            return found[0] != null;
        });
        return type.cast(found[0]);
    }

    private static ListView list(Fragment fragment) {
        // The fragment's list must use the platform list id, or this returns null.
        return fragment.getView().findViewById(android.R.id.list);
    }

    /** The row of a SimpleItemListAdapter list whose title is exactly this text. */
    private static View row(ListView list, String title) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each row comes from getView with a null convertView, so a fresh view is built and
            // titles are matched exactly; if no title matches, an AssertionError names the missing
            // row.
            View row = list.getAdapter().getView(i, null, list);
            TextView titleView = row.findViewById(R.id.textViewSettingTitle);
            if (titleView != null && title.equals(titleView.getText().toString())) {
                return row;
            }
        }
        throw new AssertionError("no row " + title);
    }

    /** Taps the row of a SimpleItemListAdapter list whose title is exactly this text. */
    private static void clickRow(ListView list, String title) {
        row(list, title).performClick();
        // Work the click posts to the main looper runs before the caller goes on.
        ShadowLooper.idleMainLooper();
    }

    /** A new gym mate asks the athlete to be friends; the athlete is logged in again. */
    private static void askedToBeFriends(SugarUser user) throws ParseException {
        // The second athlete is in the same gym as the first, and only its athlete objectId is
        // kept for the request.
        String bobId = newAthlete(uniqueEmail("bob", "example.test"), "OpenBoxGym").getAthlete().getObjectId();
        // The cloud function records a request from the new athlete to the given one, so the given
        // athlete has exactly one pending request.
        ParseCloud.callFunction("requestFriend", Map.of("athFromId", bobId, "athToId", user.getAthlete().getObjectId()));
        // Logging in again as the given athlete makes the tests that follow run as them.
        ParseUser.logIn(user.getUsername(), PASSWORD);
    }

    /** Waits for More's count of friend requests (0 until it loads): its answer redraws the list, so it must come before a logout. */
    private static void awaitFriendRequestCount(SugarTabNavigationActivity tabs, ListView more) {
        // The subtitle must read "1", matching the single request made by askedToBeFriends.
        await("the friend requests counted", () -> AppDriver.shows(row(more, tabs.getString(R.string.more_friends_pending_requests))
                .findViewById(R.id.textViewSettingSubtitle), "1"));
    }

    /** From the join screen: searches the gym by text, picks the only hit and confirms. */
    private static void chooseGym(JoinAffiliateActivity join, String query, String name) {
        join.findViewById(R.id.buttonJoinAffiliate).performClick();
        AffiliateSearchActivity search = next(join, AffiliateSearchActivity.class);
        SearchView searchView = (SearchView) search.getToolbar().getMenu().findItem(R.id.action_search).getActionView();
        // Passing true submits the query, as pressing search would.
        searchView.setQuery(query, true);
        ListView list = search.findViewById(R.id.listView);
        // The wait needs exactly one hit, so the query must pick out a single gym; the first row
        // is then chosen.
        await("gyms found", () -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        shadowOf(list).performItemClick(0);
        // The search screen's result goes back to the join screen, which then asks to confirm the
        // named gym.
        returnResult(join, search);
        tap(awaitDialog(join.getString(R.string.auth_message_confirm_join_gym, name)), DialogInterface.BUTTON_POSITIVE);
    }

    private static void enterAccessCode(JoinAffiliateActivity join, String code) {
        // The prompt is formatted with HARBOR, so this helper only fits that gym's access-code
        // dialog.
        Dialog ask = awaitDialog(join.getString(R.string.auth_code_required_message, HARBOR));
        fields(ask).get(0).setText(code);
        tap(ask, DialogInterface.BUTTON_POSITIVE);
    }

    /** Waits for a shown dialog whose title or message holds the text. */
    private static Dialog awaitDialog(String text) {
        // Only the latest dialog is checked, and only while it is showing; the text may sit
        // anywhere in its title or message, as a substring.
        await("a dialog with " + text, () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && dialogText(ShadowDialog.getLatestDialog()).contains(text));
        return ShadowDialog.getLatestDialog();
    }

    private static void tap(Dialog dialog, int which) {
        // The buttons are found by the app's own dialog ids, and any value other than
        // BUTTON_POSITIVE taps the negative button.
        dialog.findViewById(which == DialogInterface.BUTTON_POSITIVE ? R.id.dialog_button_positive : R.id.dialog_button_negative)
                .performClick();
        ShadowLooper.idleMainLooper();
    }

    private static List<EditText> fields(Dialog dialog) {
        List<EditText> found = new ArrayList<>();
        // Fields are gathered depth-first from the dialog's content view, so index 0 is the first
        // EditText in layout order.
        collect(dialog.findViewById(R.id.dialog_view), found);
        return found;
    }

    private static void collect(View view, List<EditText> found) {
        // An EditText is collected without searching inside it; other view groups are searched
        // child by child.
        if (view instanceof EditText) {
            found.add((EditText) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), found);
            }
        }
    }

    /**
     * Waits until the activity starts that screen, without opening it (an opened tab host would still be loading
     * the whiteboard when the test ends, and its answers would reach the next test).
     */
    private static void opens(Activity from, Class<? extends Activity> type) {
        // Each poll takes the next started intent off Robolectric's queue, so intents for other
        // screens are dropped until the wanted one turns up.
        await(type.getSimpleName() + " to be started", () -> {
            Intent next = shadowOf(from).getNextStartedActivity();
            return next != null && type.getName().equals(next.getComponent().getClassName());
        });
    }

    /** The address of the next ACTION_VIEW intent the activity sends. */
    private static String browsed(Activity from) {
        // Intents that are not ACTION_VIEW are taken off the queue and dropped while waiting; the
        // array carries the match out of the lambda.
        Intent[] view = new Intent[1];
        await("a browser intent", () -> {
            Intent next = shadowOf(from).getNextStartedActivity();
            if (next != null && Intent.ACTION_VIEW.equals(next.getAction())) {
                view[0] = next;
            }
            return view[0] != null;
        });
        return view[0].getDataString();
    }

    private static ParseObject athlete(String athId) throws ParseException {
        // The athlete is fetched from the server each time; a missing object throws
        // ParseException, which failure turns into its code.
        return ParseQuery.getQuery("TBAthlete").get(athId);
    }

    /**
     * Returning Object and allowing checked exceptions lets both a fetch and a login be passed as
     * a call.
     */
    interface Call {
        Object run() throws Exception;
    }

    /**
     * Returns the ParseException code; other exceptions propagate, and a call that succeeds fails
     * the test.
     */
    private static int failure(Call call) throws Exception {
        try {
            call.run();
        } catch (ParseException e) {
            return e.getCode();
        }
        throw new AssertionError("no failure");
    }

    /**
     * Unlike BooleanSupplier, a check may throw checked exceptions, as server queries do.
     */
    interface Check {
        boolean holds() throws Exception;
    }

    /** Polls the backend (each check is a request) until the condition holds. */
    private static void awaitServer(String what, Check check) {
        // A 150 ms sleep before each check spaces out the server requests; BooleanSupplier can't
        // throw checked exceptions, so any exception is wrapped in an AssertionError.
        BooleanSupplier condition = () -> {
            try {
                Thread.sleep(150);
                return check.holds();
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        };
        await(what, condition);
    }
}
