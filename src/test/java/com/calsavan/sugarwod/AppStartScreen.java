/*
 * Runs the manifest's launcher activity in Robolectric at a fixed 411x891dp window with native
 * graphics, so every screen it reaches can also be drawn to a bitmap. start logs in first when the
 * login property is set, builds the launcher from the package's launch intent, and then branches
 * on whether a Parse user is current. Without one, only the launcher is dumped. With one, the tab
 * host the launcher starts is opened, and each bottom-navigation tab is clicked, left to settle
 * and dumped in turn. print writes the visible text to standard out, and show adds a PNG of the
 * window under OUT.
 */
package com.calsavan.sugarwod;

import static com.calsavan.sugarwod.AppDriver.await;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calsavan.sugarwod.ui.SugarTabNavigationActivity;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.parse.ParseException;
import com.parse.ParseUser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/** What AppStart runs in Robolectric: the launcher of the manifest, then with a login each tab of the tab host. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp")
public class AppStartScreen {
    /**
     * Pictures go to <buildDir>/start, or to target/start when the buildDir property is unset;
     * show creates the directory on first use.
     */
    private static final File OUT = new File(System.getProperty("buildDir", "target"), "start");

    @Test
    public void start() throws Exception {
        String login = System.getProperty("login");
        if (login != null && !login.isEmpty()) {
            logIn(login.substring(0, login.indexOf(':')), login.substring(login.indexOf(':') + 1));
        }
        // The launcher is looked up rather than named, so whichever activity the manifest marks
        // for launch is the one that runs; its class is then loaded by name from the intent's
        // component.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(BuildConfig.APPLICATION_ID);
        @SuppressWarnings("unchecked")
        Class<? extends Activity> launcherClass = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
        Activity launcher = Robolectric.buildActivity(launcherClass, launch).setup().get();
        // Only a current user leads past the launcher, so without a login only the first screen is
        // dumped.
        if (ParseUser.getCurrentUser() == null) {
            // The condition is already true, so this idles the main looper once and lets posted
            // start-up work run before the picture is taken.
            await("the launcher", () -> true);
            show(launcher, "launcher");
            return;
        }
        // next waits up to 30 s for the launcher to start the tab host and then builds that
        // activity from the same intent.
        SugarTabNavigationActivity tabs = AppDriver.next(launcher, SugarTabNavigationActivity.class);
        BottomNavigationView navigation = tabs.findViewById(R.id.bottom_navigation);
        // Tabs are visited in menu order; each file name joins the index and the lowercased title,
        // so an item titled Feed at index 1 would give tab-1-feed.png.
        for (int tab = 0; tab < navigation.getMenu().size(); tab++) {
            // The click goes to the item's own view, found by its menu id, just as a tap would,
            // rather than setting the selection in code.
            navigation.findViewById(navigation.getMenu().getItem(tab).getItemId()).performClick();
            settle();
            show(tabs, "tab-" + tab + "-" + navigation.getMenu().getItem(tab).getTitle().toString().toLowerCase());
        }
    }

    /**
     * Any failure other than OBJECT_NOT_FOUND is rethrown. On that code, newAthlete signs the
     * account up with the same password, joins it to the seeded gym and leaves it logged in.
     */
    private static void logIn(String email, String password) throws ParseException {
        try {
            ParseUser.logIn(email, password);
        } catch (ParseException e) {
            if (e.getCode() != ParseException.OBJECT_NOT_FOUND) {
                throw e;
            }
            System.out.println("No account " + email + " on the fresh stand-in: signing it up at Open Box Fitness.");
            AppDriver.newAthlete(email, password, "OpenBoxGym");
        }
    }

    /** Lets the screen's fetches from the stand-in arrive: the main looper is run for two seconds. */
    private static void settle() {
        // await returns only once the clock passes end, so the looper is idled every 20 ms for at
        // least 2 s; this stays well within await's 30 s limit.
        long end = System.currentTimeMillis() + 2000;
        await("the screen to settle", () -> System.currentTimeMillis() > end);
    }

    private static void show(Activity activity, String name) throws IOException {
        View root = activity.getWindow().getDecorView();
        System.out.println("== " + name + " (" + activity.getClass().getSimpleName() + ")");
        print(root, "  ");
        // The bitmap takes the decor view's laid-out size, so the view needs a non-zero width and
        // height, which means the activity must already be set up.
        Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(picture));
        OUT.mkdirs();
        File file = new File(OUT, name + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument of 100 has no effect here.
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("   picture: " + file.getAbsolutePath());
    }

    private static void print(View view, String indent) {
        // A hidden view hides its whole subtree, so the recursion stops at it; children keep the
        // same indent, so the output is a flat list.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent);
            }
        }
    }
}
