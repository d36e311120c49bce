/*
 * Replaces the contents of one lookup table with a fresh list in the background. The table name is
 * fixed at construction. doInBackground wipes that table and then fills it from the first
 * argument. Any exception is swallowed, so callers get no result or callback.
 */
package com.norlavio.android.workers;

import android.content.Context;
import android.os.AsyncTask;

import com.norlavio.android.models.api.ResponseObject;
import com.norlavio.android.utils.DatabaseHelper;

import java.util.List;

public class PersistLookupTablesAsync extends AsyncTask <List<ResponseObject>, Void, Void> {

    private Context context;
    private String tableName;

    public PersistLookupTablesAsync(Context context, String tableName) {
        this.context = context;
        this.tableName = tableName;
    }

    @Override
    protected Void doInBackground(List<ResponseObject>... params) {

        DatabaseHelper db = new DatabaseHelper(context);

        try {
            // Wiping first means the table ends up holding only the new list; if populating then
            // throws, the wipe is not undone here.
            db.wipeLookupContent(this.tableName);

            db.populateLookupArray(this.tableName, params[0]);
        } catch (Exception e) {
        }

        if (db != null) {
            db.closeDB();
        }

        return null;
    }
}
