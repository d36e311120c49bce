package com.norlavio.android.utils;

import android.content.Context;
import android.os.AsyncTask;
import android.view.View;
import android.widget.TextView;

import com.norlavio.android.utils.xmpp.ConnectionProvider;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.roster.Roster;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smackx.iqlast.LastActivityManager;
import org.jivesoftware.smackx.iqlast.packet.LastActivity;

import java.lang.ref.WeakReference;

/**
 * Looks up a contact's presence for the conversation title: "Online" when the roster shows the
 * contact available, otherwise "Active" plus how long ago the server last saw them, e.g. "Active
 * 3 hours ago". When neither can be read the status line is hidden.
 */
public class SetProfileStatusAsync extends AsyncTask<Void, Void, Void> {
    /**
     * Held weakly so a pending lookup does not keep a closed screen's view alive.
     */
    private final WeakReference<TextView> profileStatusReference;
    private String jid;
    private String status;

    public SetProfileStatusAsync(Context context, TextView profileStatus, String jid) {
        this.profileStatusReference = new WeakReference<TextView>(profileStatus);
        this.jid = jid;
        this.status = "";
    }

    @Override
    protected Void doInBackground(Void... params) {
        String bareJid = StringHelper.removeClient(jid);

        try {
            Roster roster = ConnectionProvider.getInstance().getRoster();
            if (roster != null) {
                Presence presence = roster.getPresence(bareJid);
                if (presence.getType() == Presence.Type.available) {
                    status = "Online";
                    return null;
                }
            }

            XMPPTCPConnection connection = ConnectionProvider.getInstance().getConnectionInstance();
            if (connection != null && connection.isAuthenticated()) {
                LastActivity lastActivity = LastActivityManager.getInstanceFor(connection).getLastActivity(bareJid);
                long idleSeconds = lastActivity.getIdleTime();
                // Integer division: 150 idle seconds gives 2 minutes.
                String lastSeenString = StringHelper.getLastActivityString(idleSeconds / 60);
                if (!lastSeenString.isEmpty()) {
                    status = "Active" + lastSeenString;
                }
            }
        } catch (XMPPException | SmackException | IllegalArgumentException e) {
            // The status stays empty.
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        TextView profileStatus = profileStatusReference.get();
        if (profileStatus != null) {
            // An empty status hides the line with GONE so that it takes no space.
            if (!status.isEmpty()) {
                profileStatus.setText(status);
                profileStatus.setVisibility(View.VISIBLE);
            } else {
                profileStatus.setText("");
                profileStatus.setVisibility(View.GONE);
            }
        }
    }
}
