/*
 * Sets online flags and connection statuses on users from roster presence and last-activity
 * queries. The list form fetches the roster for each user and passes that user's presence to the
 * single-user form. Users whose lookup throws are left out of the returned list. For users whose
 * last-active time is not -1, the single form asks the server for idle time and turns it into a
 * presence and status text. Both forms go through ConnectionProvider, and getConnection may start
 * a setup.
 */
package com.norlavio.android.utils.xmpp;

import com.norlavio.android.models.ConnectionStatus;
import com.norlavio.android.models.PresenceStatus;
import com.norlavio.android.models.UserProfile;
import com.norlavio.android.models.api.BaseUser;
import com.norlavio.android.utils.StringHelper;
import com.norlavio.android.utils.data.UserProfileProvider;

import java.util.concurrent.CopyOnWriteArrayList;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.roster.Roster;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smackx.iqlast.LastActivityManager;
import org.jivesoftware.smackx.iqlast.packet.LastActivity;

public class ConnectionStatusHelper {

    public static CopyOnWriteArrayList<BaseUser> setConnectionStatus(CopyOnWriteArrayList<BaseUser> baseUserList) {
        CopyOnWriteArrayList<BaseUser> processedBaseUserList = new CopyOnWriteArrayList<BaseUser>();
        UserProfile userProfile = UserProfileProvider.getInstance().getUserProfile();
        // Read outside the try, so a null profile throws to the caller.
        String username = userProfile.getUserName();
        for (BaseUser baseUser : baseUserList) {
            String jid = StringHelper.createJid(baseUser.getUserName());
            try {
                baseUser.setOwner(username);
                // getRoster returns null when not logged in. The following getPresence then throws
                // a NullPointerException, which is caught, and this user is dropped from the
                // result.
                Roster roster = ConnectionProvider.getInstance().getRoster();
                Presence presence = roster.getPresence(jid);
                processedBaseUserList.add(setConnectionStatus(presence, baseUser));
            } catch (SmackException | NullPointerException e) {

            }
        }
        return processedBaseUserList;
    }

    public static BaseUser setConnectionStatus(Presence presence, BaseUser baseUser) {
        // Last activity is queried for the presence's sender, not for the stored username.
        String jid = StringHelper.removeClient(presence.getFrom());
        if (presence.getType() == Presence.Type.available) {
            baseUser.setOnline(true);
        } else {
            baseUser.setOnline(false);
        }
        // A value of -1 skips the server query; only the online flag is set.
        if (baseUser.getLastActiveTime() != -1) {
            try {
                XMPPTCPConnection connection = ConnectionProvider.getInstance().getConnection();
                ConnectionStatus connectionStatus = new ConnectionStatus();
                if (connection != null) {
                    LastActivityManager lastActivityManager = LastActivityManager.getInstanceFor(connection);
                    if (lastActivityManager != null) {
                        LastActivity lastActivity = lastActivityManager.getLastActivity(jid);
                        if (lastActivity != null) {
                            Long idleSeconds = lastActivity.getIdleTime();
                            // Integer division: 150 idle seconds give minute 2, and 59 give 0.
                            Long minute = idleSeconds / 60;
                            // Zero idle time means current activity: ONLINE when the presence was
                            // available, AWAY otherwise, with no status text.
                            if (idleSeconds == 0) {
                                if (baseUser.isOnline() == true) {
                                    connectionStatus.setPresence(PresenceStatus.ONLINE);
                                } else {
                                    connectionStatus.setPresence(PresenceStatus.AWAY);
                                }
                                connectionStatus.setStatus("");
                            } else {
                                String lastActivityString = "Active";
                                String lastSeenString = StringHelper.getLastActivityString(minute);
                                // An empty helper result leaves no status text; otherwise the text
                                // becomes "Active" followed by the helper's phrase.
                                if (lastSeenString.equals("")) {
                                    lastActivityString = "";
                                } else {
                                    lastActivityString = lastActivityString + lastSeenString;
                                }
                                // A phrase of " moments ago" counts as AWAY with no text; any
                                // other phrase marks the user OFFLINE with the composed text as
                                // status.
                                if (lastSeenString.equals(" moments ago")) {
                                    connectionStatus.setPresence(PresenceStatus.AWAY);
                                    connectionStatus.setStatus("");
                                } else {
                                    connectionStatus.setPresence(PresenceStatus.OFFLINE);
                                    connectionStatus.setStatus(lastActivityString);
                                }
                            }
                        } else {
                            // No last-activity answer, no manager or no connection all give
                            // OFFLINE with empty status.
                            connectionStatus.setPresence(PresenceStatus.OFFLINE);
                            connectionStatus.setStatus("");
                        }
                    } else {
                        connectionStatus.setPresence(PresenceStatus.OFFLINE);
                        connectionStatus.setStatus("");
                    }
                } else {
                    connectionStatus.setPresence(PresenceStatus.OFFLINE);
                    connectionStatus.setStatus("");
                }
                // Set only when nothing above threw; on a caught exception the user keeps its
                // previous connection status.
                baseUser.setConnectionStatus(connectionStatus);
            } catch (XMPPException e) {

            } catch (SmackException e) {

            } catch (NullPointerException e) {

            } catch (IllegalArgumentException e) {

            }
        }
        return baseUser;
    }

}
