package com.norlavio.android.utils;

/**
 * Callback interface that will notify us of what goes on with our task.
 *
 */
public interface AsyncTaskListener extends TaskListener{
    /**
     * Delivers the task result untyped, so callers must cast it.
     */
    void onTaskSuccess(Object taskOutput);
}
