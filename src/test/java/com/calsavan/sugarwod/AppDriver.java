package com.calsavan.sugarwod;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application.ActivityLifecycleCallbacks;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;
import androidx.test.platform.app.InstrumentationRegistry;

import com.calsavan.sugarwod.model.SugarUser;
import com.calsavan.sugarwod.ui.SugarTabNavigationActivity;
import com.calsavan.sugarwod.ui.authentication.AuthenticationActivity;
import com.parse.Parse;
import com.parse.ParseCloud;
import com.parse.ParseException;
import com.parse.ParseUser;

import org.json.JSONObject;
import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/** Drives the app's own screens the way a person would, against the backend stand-in. */
public final class AppDriver {
    private AppDriver() {
    }

    /**
     * Each test starts logged out, with what a device gives an installed app, and ends with every screen it opened
     * destroyed, as the system would: a screen still loading would otherwise get its answers in the next test.
     */
    public static class CleanApp extends ExternalResource {
        private final List<Activity> opened = new ArrayList<>();

        @Override
        protected void before() throws Exception {
            ParseUser.logOut();
            grantNetworkState();
            forgetFileProviderPaths();
            RuntimeEnvironment.getApplication().registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
                @Override
                public void onActivityCreated(Activity activity, Bundle state) {
                    opened.add(activity);
                }

                @Override
                public void onActivityStarted(Activity activity) {
                }

                @Override
                public void onActivityResumed(Activity activity) {
                }

                @Override
                public void onActivityPaused(Activity activity) {
                }

                @Override
                public void onActivityStopped(Activity activity) {
                }

                @Override
                public void onActivitySaveInstanceState(Activity activity, Bundle state) {
                }

                @Override
                public void onActivityDestroyed(Activity activity) {
                }
            });
        }

        @Override
        protected void after() {
            for (Activity activity : opened) {
                if (!activity.isDestroyed()) {
                    InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(activity);
                }
            }
        }

        /**
         * ACCESS_NETWORK_STATE is granted at install on a device; Parse's saveEventually needs it. Parse makes its
         * queue when the first app of the run starts, before a test can grant it, and a queue made without it never
         * runs: then it is dropped, and Parse makes a working one on the next saveEventually.
         */
        private static void grantNetworkState() throws Exception {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_NETWORK_STATE);
            Field queue = Parse.class.getDeclaredField("eventuallyQueue");
            queue.setAccessible(true);
            Object made = queue.get(null);
            if (made != null) {
                Field notifier = made.getClass().getDeclaredField("notifier");
                notifier.setAccessible(true);
                if (notifier.get(made) == null) {
                    queue.set(null, null);
                }
            }
        }

        /** FileProvider keeps the paths of the cache directory it first saw, but each test has its own. */
        private static void forgetFileProviderPaths() throws Exception {
            Field paths = FileProvider.class.getDeclaredField("sCache");
            paths.setAccessible(true);
            ((Map<?, ?>) paths.get(null)).clear();
        }
    }

    /** Runs the main looper until the condition holds; fails after 30 s. */
    public static void await(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30_000;
        while (true) {
            ShadowLooper.idleMainLooper();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what + shownDialog());
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    private static String shownDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog == null || !dialog.isShowing() ? "" : "; the dialog shows: " + dialogText(dialog);
    }

    /** The title and message of a dialog, the app's own (SugarDialogBuilder) or a plain one. */
    public static String dialogText(Dialog dialog) {
        StringBuilder text = new StringBuilder();
        for (int id : new int[] {R.id.dialog_title, R.id.dialog_message, android.R.id.message}) {
            View view = dialog.findViewById(id);
            if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
                text.append(((TextView) view).getText()).append(' ');
            }
        }
        return text.toString().trim();
    }

    /** Waits for a dialog and taps one of its buttons: DialogInterface.BUTTON_POSITIVE or BUTTON_NEGATIVE. */
    public static Dialog clickDialog(int which) {
        await("a dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        View button = dialog.findViewById(which == DialogInterface.BUTTON_POSITIVE
                ? R.id.dialog_button_positive : R.id.dialog_button_negative);
        if (button == null || button.getVisibility() != View.VISIBLE) {
            button = ((AlertDialog) dialog).getButton(which);
        }
        button.performClick();
        ShadowLooper.idleMainLooper();
        return dialog;
    }

    /** Opens the activity that the given one started, as the system would. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent[] intent = new Intent[1];
        await(type.getSimpleName() + " to be started", () -> {
            intent[0] = shadowOf(from).peekNextStartedActivity();
            if (intent[0] != null && !type.getName().equals(intent[0].getComponent().getClassName())) {
                shadowOf(from).getNextStartedActivity();
                intent[0] = null;
            }
            return intent[0] != null;
        });
        shadowOf(from).getNextStartedActivity();
        return Robolectric.buildActivity(type, intent[0]).setup().get();
    }

    /** Hands a finished activity's result back to the one that started it. */
    public static void returnResult(Activity from, Activity finished) {
        await(finished.getClass().getSimpleName() + " to finish", finished::isFinishing);
        Intent started = new Intent(from, finished.getClass());
        shadowOf(from).receiveResult(started, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
    }

    /** Whether a shown view in the tree holds this text. */
    public static boolean shows(View view, String text) {
        if (view == null || view.getVisibility() != View.VISIBLE) {
            return false;
        }
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    public static final String PASSWORD = "correct horse";

    /**
     * A new user and athlete, made as the sign-up screen makes them, logged in and joined to the gym (none: null).
     * An e-mail like coach+N@openbox.test makes a coach of that seeded gym.
     */
    public static SugarUser newAthlete(String email, String gymId) throws ParseException {
        return newAthlete(email, PASSWORD, gymId);
    }

    public static SugarUser newAthlete(String email, String password, String gymId) throws ParseException {
        ParseUser.logOut();
        SugarUser user = new SugarUser();
        user.setUsername(email);
        user.setEmail(email);
        user.setPassword(password);
        user.signUp();
        Map<String, Object> params = new HashMap<>();
        params.put("userId", user.getObjectId());
        params.put("firstName", email.substring(0, 1).toUpperCase() + email.substring(1, email.indexOf('@')).replaceAll("[^a-z]", ""));
        params.put("lastName", "Tester");
        params.put("gender", 1);
        params.put("measurementSystem", 0);
        params.put("visibility", 2);
        ParseCloud.callFunction("createAthlete", params);
        user.fetch();
        if (gymId != null) {
            params.clear();
            params.put("athId", user.getParseObject("athlete").getObjectId());
            params.put("affToId", gymId);
            ParseCloud.callFunction("changeAffiliateOfAthlete", params);
        }
        return user;
    }

    public static String uniqueEmail(String name, String domain) {
        return name + "+" + System.nanoTime() + "@" + domain;
    }

    /** Starts the app from its launcher with the logged-in user and waits for the tab host. */
    public static SugarTabNavigationActivity openTabs() {
        AuthenticationActivity launcher = Robolectric.buildActivity(AuthenticationActivity.class).setup().get();
        return next(launcher, SugarTabNavigationActivity.class);
    }

    /** A gallery app for the image picker to offer, as a device has one. */
    public static void installGallery(Activity activity) {
        ResolveInfo gallery = new ResolveInfo();
        gallery.activityInfo = new ActivityInfo();
        gallery.activityInfo.packageName = "com.example.gallery";
        gallery.activityInfo.name = "com.example.gallery.Pick";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), gallery);
    }

    /** The next activity the given one started for a result. */
    public static Intent startedForResult(Activity from) {
        ShadowActivity.IntentForResult[] started = new ShadowActivity.IntentForResult[1];
        await("an activity started for a result", () -> (started[0] = shadowOf(from).getNextStartedActivityForResult()) != null);
        return started[0].intent;
    }

    /** Answers the image picker that the activity opened: the picture is chosen, then cropped as the crop screen would. */
    public static void pickAndCrop(Activity from, File picture) throws IOException {
        Intent chooser = startedForResult(from);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        shadowOf(from).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        Intent crop = startedForResult(from);
        assertEquals("com.soundcloud.android.crop.CropImageActivity", crop.getComponent().getClassName());
        Uri cropped = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        Files.copy(picture.toPath(), new File(cropped.getPath()).toPath(), StandardCopyOption.REPLACE_EXISTING);
        shadowOf(from).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra(MediaStore.EXTRA_OUTPUT, cropped));
    }

    /** A REST call to the stand-in with the master key, for what no screen of the app reads or sets. */
    public static JSONObject master(String method, String path, JSONObject body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("sugarwod.parseServerUrl") + path).openConnection();
        c.setRequestMethod(method);
        c.setRequestProperty("X-Parse-Application-Id", System.getProperty("sugarwod.parseAppId"));
        c.setRequestProperty("X-Parse-Master-Key", System.getProperty("sugarwod.parseMasterKey"));
        c.setRequestProperty("Content-Type", "application/json");
        if (body != null) {
            c.setDoOutput(true);
            c.getOutputStream().write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = c.getInputStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    public static void type(Activity activity, int id, String text) {
        TextView field = activity.findViewById(id);
        assertNotNull(field);
        field.setText(text);
    }
}
