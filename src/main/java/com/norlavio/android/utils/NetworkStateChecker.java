package com.norlavio.android.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;

/**
 * Checks off the main thread whether the device is connected to a network. The listener gets
 * onTaskSuccess(Boolean) with the answer, or onTaskError when the check itself failed.
 */
public class NetworkStateChecker extends AsyncTask<Void, Void, Void> {
    private Context context;
    private AsyncTaskListener asyncTaskListener;
    private boolean connected;
    private boolean error;

    public NetworkStateChecker(Context context, AsyncTaskListener asyncTaskListener) {
        this.context = context;
        this.asyncTaskListener = asyncTaskListener;
    }

    /**
     * True when the active network is connected. With no active network, or no connectivity
     * service, the answer is false.
     */
    public static boolean isConnectedToANetwork(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null) {
            return false;
        }
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    @Override
    protected Void doInBackground(Void... params) {
        try {
            connected = isConnectedToANetwork(context);
        } catch (Exception e) {
            error = true;
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        if (error) {
            asyncTaskListener.onTaskError();
        } else {
            asyncTaskListener.onTaskSuccess(connected);
        }
    }
}
