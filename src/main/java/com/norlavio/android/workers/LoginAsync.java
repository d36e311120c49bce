/*
 * Opens the shared XMPP connection in the background and reports the result to an optional login
 * listener on the UI thread. doInBackground asks ConnectionProvider for its connection and turns
 * the listed XMPP, Smack and rejected-execution exceptions into an error flag. onPostExecute maps
 * that flag to loginSuccess or loginFailed.
 */
package com.norlavio.android.workers;

import android.content.Context;
import android.os.AsyncTask;

import com.norlavio.android.login.XmppLoginListener;
import com.norlavio.android.utils.xmpp.ConnectionProvider;

import java.util.concurrent.RejectedExecutionException;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.XMPPException;

/**
 * AsyncTask to initiate async work for logging in
 */
public class LoginAsync extends AsyncTask<Void, Void, Boolean> {

    private Context context;
    private XmppLoginListener xmppLoginListener;

    /**
     * Without a listener the connection is still attempted, but no one is told the result.
     */
    public LoginAsync(Context c) {
        context = c;
    }

    public LoginAsync(Context c, XmppLoginListener xmppLoginListener) {
        context = c;
        this.xmppLoginListener = xmppLoginListener;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        // Raises the Java priority of the background thread that runs this task.
        Thread.currentThread().setPriority(Thread.MAX_PRIORITY);
        boolean error = false;
        try {
            // The returned connection is not kept; only whether the call throws matters. Other
            // runtime exceptions are not caught here.
            ConnectionProvider.getInstance().getConnection();
        } catch (XMPPException | SmackException | RejectedExecutionException e) {
            error = true;
        }
        return error;
    }

    @Override
    protected void onPostExecute(Boolean error) {
        if (xmppLoginListener != null) {
            if (!error) {
                xmppLoginListener.loginSuccess();
            } else {
                xmppLoginListener.loginFailed();
            }
        }
    }
}
