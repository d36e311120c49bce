/*
 * Replaces the avatar in the current user's vCard with image bytes passed in by the caller.
 * VCardManager loads the vCard for the JID in the stored user profile, sets the avatar and saves
 * it. doInBackground records the outcome in the error field, and onPostExecute reports it to the
 * optional listener. The packet reply timeout is raised to 30 seconds for the round trips and set
 * back to 20 seconds afterward.
 */
package com.norlavio.android.workers;

import android.os.AsyncTask;

import com.norlavio.android.models.UserProfile;
import com.norlavio.android.utils.AsyncTaskListener;
import com.norlavio.android.utils.data.UserProfileProvider;
import com.norlavio.android.utils.xmpp.ConnectionProvider;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smackx.vcardtemp.VCardManager;
import org.jivesoftware.smackx.vcardtemp.packet.VCard;

public class UpdateAvatarViaByteArray extends AsyncTask<byte[], Void, Void> {
    private boolean error;
    private AsyncTaskListener asyncTaskListener;

    public UpdateAvatarViaByteArray(AsyncTaskListener asyncTaskListener){
        this.asyncTaskListener = asyncTaskListener;
    }

    @Override
    protected Void doInBackground(byte[]... params) {
        // Starts as failed. Only a completed save clears it, so any caught exception, a missing
        // connection or an unauthenticated connection is reported as an error.
        error = true;
        // The bytes are placed into the vCard as given; no size or format check is made here.
        byte[] imageByte = params[0];

        ConnectionProvider connectionProvider = ConnectionProvider.getInstance();

        try{

            XMPPTCPConnection connection = connectionProvider.getConnection();
            if(connection == null){
                // Returning early leaves error true and the timeout unchanged, so onPostExecute
                // reports onTaskError.
                return null;
            }
            // The reset to 20000 ms below is skipped when an exception is thrown.
            connection.setPacketReplyTimeout(30000);
            // When not authenticated nothing is saved and the task reports an error.
            if(connection.isAuthenticated()){
                UserProfile userProfile = UserProfileProvider.getInstance().getUserProfile();
                VCardManager vCardManager = VCardManager.getInstanceFor(connection);
                // Loading first keeps the vCard's other fields when it is saved with the new
                // avatar.
                VCard vCard = vCardManager.loadVCard(userProfile.getJid());
                vCard.setAvatar(imageByte);
                vCardManager.saveVCard(vCard);
                error = false;
            }
            connection.setPacketReplyTimeout(20000);
        }
        catch(XMPPException | SmackException e){ }
        return null;
    }

    @Override
    protected void onPostExecute(Void param) {
        if(asyncTaskListener != null){
            if(error){
                asyncTaskListener.onTaskError();
            } else{
                asyncTaskListener.onTaskSuccess();
            }
        }
    }
}
