package com.calsavan.sugarwod;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.util.Properties;

import org.junit.runner.Description;
import org.junit.runner.Result;
import org.junit.runner.notification.RunListener;

/**
 * Starts the backend stand-in (stubs/server/start.sh) once for the test run, before any application is created, and
 * points the app's settings at it through the system properties that SugarWODApp reads; stops it when the run ends.
 * Surefire registers it as a JUnit listener; the start command calls it directly.
 */
public class StandIn extends RunListener {
    private static final File BASE = new File(System.getProperty("basedir", "."));
    private static final File BUILD = new File(System.getProperty("buildDir", new File(BASE, "target").getPath()));

    @Override
    public void testRunStarted(Description description) throws Exception {
        start();
    }

    @Override
    public void testRunFinished(Result result) throws Exception {
        stop();
    }

    public static synchronized void start() throws IOException, InterruptedException {
        if (System.getProperty("sugarwod.parseServerUrl") != null) {
            return;
        }
        run("start.sh");
        Properties settings = new Properties();
        try (Reader reader = new FileReader(new File(BUILD, "server.properties"))) {
            settings.load(reader);
        }
        for (String name : settings.stringPropertyNames()) {
            System.setProperty(name, settings.getProperty(name));
        }
    }

    public static void stop() throws IOException, InterruptedException {
        run("stop.sh");
    }

    private static void run(String script) throws IOException, InterruptedException {
        Process process = new ProcessBuilder("bash", new File(BASE, "stubs/server/" + script).getPath(), BUILD.getPath())
                .inheritIO().start();
        if (process.waitFor() != 0) {
            throw new IOException(script + " failed");
        }
    }
}
