// Stand-in for an obfuscated app-rating prompt library (AppRate style; the code names it
// com.f.a.f_2): counts app starts and, from the given count on, asks once whether to rate the app in
// the store; "Later" starts the count again, "Rate" and "No thanks" end it.
package com.f.a;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

public class f_2 {

    private static final String PREFS = "rate_prompt";
    private static final String KEY_LAUNCHES = "launches";
    private static final String KEY_DONE = "done";

    private static Activity activity;
    private static int theme;
    private static int launchesUntilPrompt = 10;

    public f_2(Activity host) {
        activity = host;
    }

    /** Dialog theme. */
    public static void b(int themeResId) {
        theme = themeResId;
    }

    /** Number of starts before the prompt shows. */
    public static void a(int launches) {
        launchesUntilPrompt = launches;
    }

    /** Counts this start and shows the prompt when it is due. */
    public static void e() {
        if (activity == null) {
            return;
        }
        final SharedPreferences prefs = activity.getSharedPreferences(PREFS, Activity.MODE_PRIVATE);
        if (prefs.getBoolean(KEY_DONE, false)) {
            return;
        }
        int launches = prefs.getInt(KEY_LAUNCHES, 0) + 1;
        prefs.edit().putInt(KEY_LAUNCHES, launches).apply();
        if (launches < launchesUntilPrompt || activity.isFinishing()) {
            return;
        }
        final Activity host = activity;
        AlertDialog.Builder builder = theme != 0 ? new AlertDialog.Builder(host, theme) : new AlertDialog.Builder(host);
        builder.setTitle("Rate this app")
                .setMessage("If you enjoy using this app, would you mind taking a moment to rate it?")
                .setPositiveButton("Rate", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        prefs.edit().putBoolean(KEY_DONE, true).apply();
                        try {
                            host.startActivity(new Intent(Intent.ACTION_VIEW,
                                    Uri.parse("market://details?id=" + host.getPackageName())));
                        } catch (ActivityNotFoundException e) {
                            // no store app on this device
                        }
                    }
                })
                .setNeutralButton("Later", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        prefs.edit().putInt(KEY_LAUNCHES, 0).apply();
                    }
                })
                .setNegativeButton("No thanks", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        prefs.edit().putBoolean(KEY_DONE, true).apply();
                    }
                })
                .show();
    }
}
