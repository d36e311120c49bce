/*
 * Replaces a database lookup table with the city list bundled in the app assets. doInBackground
 * parses data/cities.json into ResponseObject entries, wipes the named table, fills it with the
 * list and closes the database. onPostExecute then passes the same list to the optional listener.
 */
package com.norlavio.android.workers;

import android.content.Context;
import android.os.AsyncTask;

import com.norlavio.android.models.api.ResponseObject;
import com.norlavio.android.utils.AsyncTaskListener;
import com.norlavio.android.utils.DatabaseHelper;
import com.google.gson.Gson;
import com.google.gson.stream.JsonReader;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * AsyncTask to initiate async work for persisting the city lookup table
 */
public class PersistCityLookupAsync extends AsyncTask<Void, Void, List<ResponseObject>> {

    private Context context;
    /**
     * Name of the lookup table that is wiped and refilled.
     */
    private String tableName;
    private AsyncTaskListener asyncTaskListener;

    public PersistCityLookupAsync(Context c, String tableName, AsyncTaskListener asyncTaskListener) {
        context = c;
        this.tableName = tableName;
        this.asyncTaskListener = asyncTaskListener;
    }

    @Override
    protected List<ResponseObject> doInBackground(Void... params) {
        // A missing or unparsable asset gives an empty list, and the table is then wiped and left
        // empty.
        List<ResponseObject> list = loadCityList();
        DatabaseHelper databaseHelper = new DatabaseHelper(context);
        // Wiping before populating makes the call replace the table's rows instead of appending
        // duplicates to them.
        databaseHelper.wipeLookupContent(tableName);
        databaseHelper.populateLookupArray(tableName, list);
        databaseHelper.closeDB();
        return list;
    }

    @Override
    protected void onPostExecute(List<ResponseObject> responseObjects) {
        if (asyncTaskListener != null) {
            asyncTaskListener.onTaskSuccess(responseObjects);
        }
    }

    private List<ResponseObject> loadCityList() {
        List<ResponseObject> list = new ArrayList<>();
        try {
            InputStream is = context.getAssets().open("data/cities.json");
            // If parsing fails partway, the assignment never happens, so the partial entries are
            // dropped and the empty list is returned.
            list = readJsonStream(is);
        } catch (IOException e) {
            // Do nothing
        } catch (Exception priorException) {
            // Do nothing
        }
        return list;
    }

    /**
     * Expects a top-level JSON array and binds each element to a ResponseObject one at a time
     * while streaming, so the file is never held as one string; for example a two-object array
     * gives a two-entry list.
     */
    public List<ResponseObject> readJsonStream(InputStream in) throws IOException {
        Gson gson = new Gson();
        JsonReader reader = new JsonReader(new InputStreamReader(in, "UTF-8"));
        List<ResponseObject> messages = new ArrayList<ResponseObject>();
        try {
            reader.beginArray();
            while (reader.hasNext()) {
                ResponseObject message = gson.fromJson(reader, ResponseObject.class);
                messages.add(message);
            }
            reader.endArray();
        } finally {
            // Closing the reader also closes the asset stream it wraps, even when parsing throws.
            reader.close();
        }
        return messages;
    }
}
