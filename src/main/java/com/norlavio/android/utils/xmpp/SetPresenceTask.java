/*
 * Updates the connection status of the contact whose name matches a JID off the main thread, then
 * broadcasts a local "presence_refresh" intent. doInBackground finds the user in ContactProvider's
 * list and passes it with the stored Presence to ConnectionStatusHelper. onPostExecute sends the
 * broadcast even when no contact matched.
 */
package com.norlavio.android.utils.xmpp;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.v4.content.LocalBroadcastManager;

import com.norlavio.android.models.api.BaseUser;
import com.norlavio.android.utils.StringHelper;

import org.jivesoftware.smack.packet.Presence;

public class SetPresenceTask extends AsyncTask<String, Void, Boolean> {

    private Context context;
    private Presence presence;

    public SetPresenceTask(Context context, Presence presence) {
        this.context = context;
        this.presence = presence;
    }

    @Override
    protected Boolean doInBackground(String... params) {
        // Only the first parameter is used; execute() with no arguments throws
        // ArrayIndexOutOfBoundsException here.
        String jid = params[0];
        String username = StringHelper.extractNameFromJid(jid);
        for (BaseUser baseUser : ContactProvider.getInstance().getBaseUserList()) {
            if (baseUser.getUserName().equals(username)) {
                ConnectionStatusHelper.setConnectionStatus(presence, baseUser);
                // Stops at the first matching user; both return paths yield true, so the result
                // carries no error information.
                return true;
            }
        }
        return true;
    }

    @Override
    protected void onPostExecute(Boolean error) {
        Intent refreshIntent = new Intent("presence_refresh");
        // sendBroadcastSync runs the matching receivers before returning, on the main thread where
        // onPostExecute executes.
        LocalBroadcastManager.getInstance(context).sendBroadcastSync(refreshIntent);
    }
}
