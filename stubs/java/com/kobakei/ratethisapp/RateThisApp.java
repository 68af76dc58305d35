// Stand-in for com.kobakei.ratethisapp.RateThisApp (not served): the rate prompt after enough launches or days, with its callback.
package com.kobakei.ratethisapp;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import androidx.appcompat.app.AlertDialog;

/**
 * The criteria are fixed at 10 launches or 7 days and the dialog text is fixed English, where the
 * library lets both be set through a Config passed to init.
 */
public class RateThisApp {
    private static final String PREF_NAME = "RateThisApp";
    private static final String KEY_INSTALL_DATE = "rta_install_date";
    private static final String KEY_LAUNCH_TIMES = "rta_launch_times";
    private static final String KEY_OPT_OUT = "rta_opt_out";
    private static final int CRITERIA_INSTALL_DAYS = 7;
    private static final int CRITERIA_LAUNCH_TIMES = 10;

    private static long sInstallDate = System.currentTimeMillis();
    private static int sLaunchTimes = 0;
    private static boolean sOptOut = false;
    private static Callback sCallback = null;

    /** Counts one launch of the app (call it from the launcher's onCreate) and loads the stored state. */
    public static void onCreate(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        if (!prefs.contains(KEY_INSTALL_DATE)) {
            editor.putLong(KEY_INSTALL_DATE, System.currentTimeMillis());
        }
        editor.putInt(KEY_LAUNCH_TIMES, prefs.getInt(KEY_LAUNCH_TIMES, 0) + 1);
        editor.apply();
        sInstallDate = prefs.getLong(KEY_INSTALL_DATE, System.currentTimeMillis());
        sLaunchTimes = prefs.getInt(KEY_LAUNCH_TIMES, 0);
        sOptOut = prefs.getBoolean(KEY_OPT_OUT, false);
    }

    /** True once the app was launched 10 times or installed 7 days ago, unless the user rated or declined. */
    public static boolean shouldShowRateDialog() {
        if (sOptOut) {
            return false;
        }
        return sLaunchTimes >= CRITERIA_LAUNCH_TIMES
                || System.currentTimeMillis() - sInstallDate >= CRITERIA_INSTALL_DAYS * 24L * 60 * 60 * 1000;
    }

    public static void setCallback(Callback callback) {
        sCallback = callback;
    }

    public static void showRateDialogIfNeeded(final Context context) {
        if (!shouldShowRateDialog()) {
            return;
        }
        new AlertDialog.Builder(context)
                .setTitle("Rate this app")
                .setMessage("If you enjoy using this app, please take a moment to rate it. Thanks for your support!")
                .setPositiveButton("Rate now", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName())));
                        } catch (ActivityNotFoundException ignored) {
                            // no store on this device
                        }
                        setOptOut(context, true);
                        if (sCallback != null) {
                            sCallback.onYesClicked();
                        }
                    }
                })
                .setNegativeButton("No, thanks", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        setOptOut(context, true);
                        if (sCallback != null) {
                            sCallback.onNoClicked();
                        }
                    }
                })
                .setNeutralButton("Later", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        askLater(context);
                        if (sCallback != null) {
                            sCallback.onCancelClicked();
                        }
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        askLater(context);
                        if (sCallback != null) {
                            sCallback.onCancelClicked();
                        }
                    }
                })
                .show();
    }

    private static void setOptOut(Context context, boolean optOut) {
        context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).edit().putBoolean(KEY_OPT_OUT, optOut).apply();
        sOptOut = optOut;
    }

    /** "Later" starts the count again. */
    private static void askLater(Context context) {
        sInstallDate = System.currentTimeMillis();
        sLaunchTimes = 0;
        context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).edit()
                .putLong(KEY_INSTALL_DATE, sInstallDate).putInt(KEY_LAUNCH_TIMES, 0).apply();
    }

    public interface Callback {
        void onYesClicked();

        void onNoClicked();

        void onCancelClicked();
    }
}
