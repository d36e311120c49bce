/*
 * Writes one frame image of a gift with upsertGiftFrame, retrying while the database is busy. The
 * gift id, frame index and bytes come from the constructor, not from execute arguments. Up to five
 * attempts are made. A locked-database or other SQLite exception pauses for Constants.SLEEP_TIME
 * before the next try, and after the fifth failure the task ends without reporting anything.
 */
package com.norlavio.android.workers;

import android.content.Context;
import android.database.sqlite.SQLiteDatabaseLockedException;
import android.database.sqlite.SQLiteException;
import android.os.AsyncTask;

import com.norlavio.android.Constants;
import com.norlavio.android.utils.DatabaseHelper;

public class PersistGiftFrameUpdateAsync extends AsyncTask<Void, Void, Void> {
    private final String TAG = PersistGiftFrameUpdateAsync.class.getName();
    private Context context;
    private long giftId;
    private int index;
    private byte[] frameByte;

    public PersistGiftFrameUpdateAsync(Context context, long giftId, int index, byte[] frameByte) {
        this.context = context;
        this.giftId = giftId;
        this.index = index;
        this.frameByte = frameByte;
    }

    @Override
    protected Void doInBackground(Void... params) {
        DatabaseHelper databaseHelper = new DatabaseHelper(context);

        // Example: locked on attempts one and two and successful on the third gives three upsert
        // calls, two sleeps, then the break.
        for (int i = 0; i < 5; i++) {
            try {
                databaseHelper.upsertGiftFrame(giftId, index, frameByte);
                break;
            } catch (SQLiteDatabaseLockedException e) {
                try {
                    Thread.sleep(Constants.SLEEP_TIME);
                } catch (InterruptedException e1) {}
            } catch (SQLiteException e) {
                try {
                    Thread.sleep(Constants.SLEEP_TIME);
                } catch (InterruptedException e1) {}
            }
        }

        // Reached after a success or after all five attempts, so the helper is closed either way.
        if (databaseHelper != null) {
            databaseHelper.closeDB();
        }

        return null;
    }
}
