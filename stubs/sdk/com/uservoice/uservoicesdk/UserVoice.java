/*
 * Stand-in for the UserVoice Android SDK's com.uservoice.uservoicesdk.UserVoice (not served by any
 * Maven registry). init() keeps the Config; the launch methods open the configured UserVoice site's
 * pages with an ACTION_VIEW Intent (help centre "/", forum "/forums", contact form "/contact"),
 * carrying the identified user's name and e-mail as the extras "uservoice.user.name" and
 * "uservoice.user.email".
 * Before init() they only log that UserVoice is not set up.
 */
package com.uservoice.uservoicesdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

public final class UserVoice {

    private static final String TAG = "UserVoice";

    private static Config config;

    private UserVoice() {
    }

    public static void init(Config config, Context context) {
        UserVoice.config = config;
        Log.i(TAG, "initialized for " + config);
    }

    public static void launchUserVoice(Context context) {
        openSitePage(context, "/");
    }

    public static void launchForum(Context context) {
        openSitePage(context, "/forums");
    }

    public static void launchContactUs(Context context) {
        openSitePage(context, "/contact");
    }

    private static void openSitePage(Context context, String path) {
        if (config == null) {
            Log.w(TAG, "UserVoice is not set up; nothing to open for " + path);
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://" + config.site + path));
        intent.putExtra("uservoice.user.name", config.userName);
        intent.putExtra("uservoice.user.email", config.userEmail);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
