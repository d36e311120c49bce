package com.norlavio.android.utils;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;

import me.leolin.shortcutbadger.ShortcutBadger;

/**
 * This class is a helper class which handles the status bar badge setting according to the type of device.
 *
 */
public class BadgeHelper {
    /**
     * A count of -1 means no count is known yet.
     */
    public static int NO_BADGE = -1;
    /**
     * One shared instance caches the badge count for all callers.
     */
    private static BadgeHelper instance = new BadgeHelper();
    private boolean isSamsung = false;
    private int badgeCount = NO_BADGE;

    private BadgeHelper() {

    }

    public static BadgeHelper getInstance() {
        return instance;
    }

    /**
     * Init our helper class. Takes in a context in order to know if our device is a Samsung device or not.
     * @param context
     */
    public void init(Context context){
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        // isSamsung becomes true only when the default home app is the Samsung launcher. Until
        // init runs, every call takes the ShortcutBadger path.
        ResolveInfo resolveInfo = context.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);

        if (resolveInfo.activityInfo.packageName.equals("com.sec.android.app.launcher")) {
            isSamsung = true;
        }
    }

    /**
     * Set the status bar badge count to our specified number.
     * @param context
     * @param badgeCount
     */
    public void setBadge(Context context, int badgeCount){

        if (isSamsung) {

            // The stored Samsung count is read once. After that, the cached value is used.
            if (this.badgeCount == NO_BADGE) {
                this.badgeCount = getBadge(context);
            }

            // A count of 0 or more means a provider row exists and is updated. Otherwise a new row
            // is inserted.
            if (this.badgeCount >= 0) {
                updateBadge(context, badgeCount);
            } else {
                insertBadge(context, badgeCount);
            }

        } else {
            this.badgeCount = badgeCount;
            ShortcutBadger.with(context).count(this.badgeCount);
        }

    }

    /**
     * Tries to update the badge if it already exists, else it will insert a badge count which is always 1.
     * @param context
     */
    public void upsertBadge(Context context) {

        if (isSamsung) {

            if (badgeCount == NO_BADGE) {
                badgeCount = getBadge(context);
            }

            if (badgeCount >= 0) {
                // Example: a cached count of 3 becomes 4. With no row, a row with count 1 is
                // inserted.
                badgeCount=badgeCount+1;
                updateBadge(context,badgeCount);
            } else {
                insertBadge(context,1);
            }

        } else {

            // An unknown count (-1) starts at 1 instead of becoming 0.
            if (this.badgeCount >= 0) {
                this.badgeCount=this.badgeCount+1;
            } else {
                this.badgeCount=1;
            }

            ShortcutBadger.with(context).count(this.badgeCount);
        }

    }

    /**
     * Decrease the badge count according to the specified number.
     * @param context
     * @param decreaseBy
     */
    public void decreaseBadgeBy(Context context, int decreaseBy) {

        if (isSamsung) {

            if (this.badgeCount == NO_BADGE) {
                this.badgeCount = getBadge(context);
            }

            // Clamped at zero: a count of 2 decreased by 5 becomes 0. If the count is still
            // unknown, -1 minus any non-negative value also clamps to 0.
            int newBadgeCount = this.badgeCount - decreaseBy;
            if (newBadgeCount <0 ){
                newBadgeCount = 0;
            }

            this.badgeCount = newBadgeCount;
            updateBadge(context, newBadgeCount);

        } else {

            int newBadgeCount = this.badgeCount - decreaseBy;
            if (newBadgeCount <0 ){
                newBadgeCount = 0;
            }

            this.badgeCount = newBadgeCount;
            ShortcutBadger.with(context).count(this.badgeCount);
        }

    }

    /**
     * Get the current badge count for a Samsung device.
     * @param context
     * @return
     */
    private int getBadge(Context context) {
        // Assumes column 1 holds the package and column 3 holds the count. Returns the first
        // matching row. An empty or missing cursor gives NO_BADGE.
        Uri uri = Uri.parse("content://com.sec.badge/apps");
        Cursor cursor = context.getContentResolver().query(uri, null, null, null, null);

        if (cursor == null) {
            return  NO_BADGE;
        }

        try{
            if( !cursor.moveToFirst() ) {
                return NO_BADGE;
            }

            // Moves back to -1 so that moveToNext starts at row 0 after the emptiness check.
            for( cursor.moveToPosition(-1); cursor.moveToNext(); ){
                if(cursor.getString(1).equals(context.getPackageName())){
                    return cursor.getInt(3);
                }
            }

        } finally{
            cursor.close();
        }
        return NO_BADGE;
    }

    /**
     * Insert a new badge count for a Samsung device.
     * @param context
     * @param badgeCount
     */
    private void insertBadge(Context context, int badgeCount) {
        // This activity class name is stored with the inserted row.
        String launcherClassName = "com.norlavio.android.splash.SplashScreenActivity";

        ContentValues cv = new ContentValues();
        cv.put("package",context.getPackageName());
        cv.put("class",launcherClassName);
        cv.put("badgecount", badgeCount);
        context.getContentResolver().insert(Uri.parse("content://com.sec.badge/apps"), cv);

        // The cache is updated whatever the provider returns.
        this.badgeCount = badgeCount;
    }

    /**
     * Update the existing badge count for a Samsung device.
     * @param context
     * @param badgeCount
     */
    private void updateBadge(Context context, int badgeCount) {
        ContentValues cv = new ContentValues();
        cv.put("badgecount",badgeCount);
        context.getContentResolver().update(Uri.parse("content://com.sec.badge/apps"),
                cv,
                "package=?",
                new String[]{context.getPackageName()});

        this.badgeCount = badgeCount;
    }
}
