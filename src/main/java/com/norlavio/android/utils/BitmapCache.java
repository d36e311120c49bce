package com.norlavio.android.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.LruCache;
import android.widget.ImageView;

import com.norlavio.android.workers.LoadCachedBitmapAsync;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.concurrent.RejectedExecutionException;

/**
 * Process-wide bitmap cache keyed by user name, file name or path. Bitmaps live in a memory cache
 * of an eighth of the heap and, once init has been called, also as PNG files in the app's cache
 * directory, so they survive the memory cache evicting them.
 */
public class BitmapCache {
    private static BitmapCache instance = new BitmapCache();
    private static final String DISK_CACHE_DIR = "bitmaps";

    private LruCache<String, Bitmap> memoryCache;
    private File diskCacheDir;

    private BitmapCache() {
        // Sizes are counted in kilobytes.
        int cacheSize = (int) (Runtime.getRuntime().maxMemory() / 1024 / 8);
        memoryCache = new LruCache<String, Bitmap>(cacheSize) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                return bitmap.getByteCount() / 1024;
            }
        };
    }

    public static BitmapCache getInstance() {
        return instance;
    }

    /**
     * Turns on the disk cache. Until this is called only the memory cache is used.
     */
    public void init(Context context) {
        File directory = new File(context.getCacheDir(), DISK_CACHE_DIR);
        if (directory.exists() || directory.mkdirs()) {
            diskCacheDir = directory;
        }
    }

    /**
     * Puts the bitmap in memory, then writes it to disk. The memory entry stays even when the disk
     * write throws.
     */
    public void addBitmapToCache(String key, Bitmap bitmap) throws IOException {
        memoryCache.put(key, bitmap);

        if (diskCacheDir != null) {
            FileOutputStream fileOutputStream = new FileOutputStream(getDiskFile(key));
            try {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
                fileOutputStream.flush();
            } finally {
                fileOutputStream.close();
            }
        }
    }

    public Bitmap getBitmapFromMemCache(String key) {
        return memoryCache.get(key);
    }

    /**
     * Looks in memory first, then on disk; a disk hit is put back in memory. Returns null on a
     * miss.
     */
    public Bitmap getBitmapFromCache(String key) {
        Bitmap bitmap = memoryCache.get(key);

        if (bitmap == null && diskCacheDir != null) {
            File file = getDiskFile(key);
            if (file.exists()) {
                bitmap = BitmapFactory.decodeFile(file.getPath());
                if (bitmap != null) {
                    memoryCache.put(key, bitmap);
                }
            }
        }
        return bitmap;
    }

    public boolean isBitmapCached(String key) {
        return memoryCache.get(key) != null || (diskCacheDir != null && getDiskFile(key).exists());
    }

    public void removeBitmapFromCache(String key) {
        memoryCache.remove(key);

        if (diskCacheDir != null) {
            getDiskFile(key).delete();
        }
    }

    /**
     * Shows the cached bitmap at once, or decodes the bytes at full size in the background, caches
     * the result under the key and shows it.
     */
    public void loadBitmapUnscaled(Activity activity, String key, byte[] imageBytes, ImageView imageView) {
        Bitmap bitmap = getBitmapFromCache(key);

        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
        } else {
            LoadCachedBitmapAsync task = new LoadCachedBitmapAsync(activity, key, imageView, true);
            try {
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, imageBytes);
            } catch (RejectedExecutionException e) {
                // The pool is saturated, so decode here instead of losing the image.
                bitmap = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length);
                if (bitmap != null) {
                    try {
                        addBitmapToCache(key, bitmap);
                    } catch (IOException ignored) {
                    }
                    imageView.setImageBitmap(bitmap);
                }
            }
        }
    }

    /**
     * Keys hold "/" and other characters a file name cannot, so the file is named by the key's MD5.
     */
    private File getDiskFile(String key) {
        String fileName;
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            byte[] digest = messageDigest.digest(key.getBytes("UTF-8"));
            StringBuilder stringBuilder = new StringBuilder();
            for (byte b : digest) {
                stringBuilder.append(String.format("%02x", b));
            }
            fileName = stringBuilder.toString();
        } catch (NoSuchAlgorithmException | IOException e) {
            fileName = String.valueOf(key.hashCode());
        }
        return new File(diskCacheDir, fileName + ".png");
    }
}
