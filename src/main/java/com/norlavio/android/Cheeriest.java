package com.norlavio.android;

import android.app.Application;
import android.content.Context;

/**
 * The application class. It keeps itself so code without a Context of its own (workers, helpers,
 * fragments between attach and detach) can reach the application context.
 */
public class Cheeriest extends Application {

    private static Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before any activity is created, so callers never see null while the process lives.
        context = this;
    }

    public static Context getAppContext() {
        return context;
    }
}
