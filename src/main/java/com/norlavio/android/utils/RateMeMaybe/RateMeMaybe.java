package com.norlavio.android.utils.RateMeMaybe;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.widget.Toast;

/**
 * Asks the user to rate the app once enough launches and days have passed. Every run() counts a
 * launch. The first prompt needs minLaunchesUntilInitialPrompt launches and
 * minDaysUntilInitialPrompt days since the first launch; each later prompt needs
 * minLaunchesUntilNextPrompt launches and minDaysUntilNextPrompt days since the previous prompt.
 * "Rate" opens the app's store page and, like "Never", stops all further prompts; "Later" waits
 * for the next prompt.
 */
public class RateMeMaybe {

    private static final String PREFERENCES_NAME = "rate_me_maybe";
    private static final String PREF_FIRST_LAUNCH_TIME = "first_launch_time";
    // Launches since the first launch, and after a prompt since that prompt
    private static final String PREF_LAUNCH_COUNT = "launch_count";
    // 0 until the first prompt was shown
    private static final String PREF_LAST_PROMPT_TIME = "last_prompt_time";
    private static final String PREF_DONT_SHOW_AGAIN = "dont_show_again";

    private static final String PLAY_STORE_PACKAGE = "com.android.vending";
    private static final long DAY_IN_MILLIS = 24L * 60 * 60 * 1000;

    private Activity activity;

    private int minLaunchesUntilInitialPrompt;
    private int minDaysUntilInitialPrompt;
    private int minLaunchesUntilNextPrompt;
    private int minDaysUntilNextPrompt;
    private boolean runWithoutPlayStore;

    public RateMeMaybe(Activity activity) {
        this.activity = activity;
    }

    public void setPromptMinimums(int minLaunchesUntilInitialPrompt, int minDaysUntilInitialPrompt,
                                  int minLaunchesUntilNextPrompt, int minDaysUntilNextPrompt) {
        this.minLaunchesUntilInitialPrompt = minLaunchesUntilInitialPrompt;
        this.minDaysUntilInitialPrompt = minDaysUntilInitialPrompt;
        this.minLaunchesUntilNextPrompt = minLaunchesUntilNextPrompt;
        this.minDaysUntilNextPrompt = minDaysUntilNextPrompt;
    }

    /**
     * @param runWithoutPlayStore true to prompt even on a device without the Play Store, whose
     *                            "Rate" then opens the store page in a browser
     */
    public void setRunWithoutPlayStore(boolean runWithoutPlayStore) {
        this.runWithoutPlayStore = runWithoutPlayStore;
    }

    /**
     * Counts this launch and shows the prompt when it is due.
     */
    public void run() {
        SharedPreferences preferences = getPreferences(activity);

        if (preferences.getBoolean(PREF_DONT_SHOW_AGAIN, false)) {
            return;
        }
        if (!runWithoutPlayStore && !isPlayStoreInstalled()) {
            return;
        }

        long now = System.currentTimeMillis();
        long firstLaunchTime = preferences.getLong(PREF_FIRST_LAUNCH_TIME, now);
        long lastPromptTime = preferences.getLong(PREF_LAST_PROMPT_TIME, 0);
        int launchCount = preferences.getInt(PREF_LAUNCH_COUNT, 0) + 1;

        boolean isPromptDue;
        if (lastPromptTime == 0) {
            isPromptDue = launchCount >= minLaunchesUntilInitialPrompt
                    && (now - firstLaunchTime) >= minDaysUntilInitialPrompt * DAY_IN_MILLIS;
        } else {
            isPromptDue = launchCount >= minLaunchesUntilNextPrompt
                    && (now - lastPromptTime) >= minDaysUntilNextPrompt * DAY_IN_MILLIS;
        }

        SharedPreferences.Editor editor = preferences.edit();
        editor.putLong(PREF_FIRST_LAUNCH_TIME, firstLaunchTime);
        if (isPromptDue) {
            // The next prompt counts its launches and days from this one
            editor.putLong(PREF_LAST_PROMPT_TIME, now);
            editor.putInt(PREF_LAUNCH_COUNT, 0);
        } else {
            editor.putInt(PREF_LAUNCH_COUNT, launchCount);
        }
        editor.apply();

        if (isPromptDue) {
            showPrompt();
        }
    }

    private void showPrompt() {
        String appName = activity.getApplicationInfo().loadLabel(activity.getPackageManager()).toString();

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle("Rate " + appName);
        builder.setMessage("If you enjoy using " + appName + ", please take a moment to rate it. Thanks for your support!");
        builder.setPositiveButton("Rate it", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                setDontShowAgain();
                openStorePage();
            }
        });
        builder.setNeutralButton("Later", null);
        builder.setNegativeButton("Never", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                setDontShowAgain();
            }
        });
        builder.create().show();
    }

    private void openStorePage() {
        String packageName = activity.getPackageName();
        Uri uri;
        if (isPlayStoreInstalled()) {
            uri = Uri.parse("market://details?id=" + packageName);
        } else {
            uri = Uri.parse("https://play.google.com/store/apps/details?id=" + packageName);
        }

        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
        } catch (ActivityNotFoundException e) {
            Toast.makeText(activity, "Could not launch Play Store!", Toast.LENGTH_SHORT).show();
        }
    }

    private void setDontShowAgain() {
        getPreferences(activity).edit().putBoolean(PREF_DONT_SHOW_AGAIN, true).apply();
    }

    private boolean isPlayStoreInstalled() {
        try {
            activity.getPackageManager().getPackageInfo(PLAY_STORE_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }
}
