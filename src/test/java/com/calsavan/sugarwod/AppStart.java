package com.calsavan.sugarwod;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;

/**
 * The README's start command: starts the backend stand-in, runs the app from the manifest's launcher in Robolectric
 * (AppStartScreen), prints what the screen shows and saves pictures of it under the build directory, then stops the
 * stand-in. Optional: -Dlogin=e-mail:password (an account the fresh stand-in lacks is signed up and joins Open Box
 * Fitness, as the app's sign-up and join screens would do) to reach the tab host.
 */
public final class AppStart {
    private AppStart() {
    }

    public static void main(String[] args) throws Exception {
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        StandIn.start();
        Result result;
        try {
            result = new JUnitCore().run(AppStartScreen.class);
        } finally {
            StandIn.stop();
        }
        result.getFailures().forEach(failure -> System.err.println(failure.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
