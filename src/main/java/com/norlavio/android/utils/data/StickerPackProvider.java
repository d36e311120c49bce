/*
 * Loads a sticker pack manifest from the app assets on a background thread and keeps the parsed
 * list for readers. loadStickerPack starts an AsyncTask that reads path +
 * "/stickers_manifest.json" and parses it with Gson into StickerPack entries. The task then swaps
 * the result into the volatile list; until that happens, getStickerPackList returns the previous
 * list, empty at first.
 */
package com.norlavio.android.utils.data;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;

import com.norlavio.android.models.StickerPack;
import com.norlavio.android.utils.FileHelper;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.RejectedExecutionException;

public class StickerPackProvider {
    private static String path;
    private static StickerPackProvider instance = new StickerPackProvider();
    /**
     * Volatile so that the list assigned on the background thread is seen by readers on other
     * threads without a lock.
     */
    private volatile List<StickerPack> stickerPackList = new ArrayList<StickerPack>();
    private static Activity context;

    public static StickerPackProvider getInstance() {
        return instance;
    }

    private StickerPackProvider() {
    }

    public List<StickerPack> getStickerPackList() {
        return stickerPackList;
    }

    public void loadStickerPack(Context context, String path) {
        LoadStickerPackAsync task = new LoadStickerPackAsync(context, path);
        try {
            // Uses the shared thread pool rather than the serial default executor; if the pool
            // rejects the task, nothing loads and the current list stays.
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } catch (RejectedExecutionException exception) {

        }
    }

    private class LoadStickerPackAsync extends AsyncTask<Void, Void, Void> {
        Context context;
        String path;

        public LoadStickerPackAsync(Context context, String path) {
            this.context = context;
            this.path = path;
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                String stickerPackString = FileHelper.convertStreamToString(context.getAssets().open(path + "/stickers_manifest.json"));
                Gson gson = new Gson();
                Type collectionType = new TypeToken<ArrayList<StickerPack>>() {
                }.getType();
                // Assigned only after parsing succeeds; a read or parse error is caught and leaves
                // the earlier list in place.
                stickerPackList = gson.fromJson(stickerPackString, collectionType);
            } catch (IOException e) {

            } catch (Exception e) {

            }
            return null;
        }
    }
}
