/*
 * Reads the profile picture file at the path stored in the user profile and loads the user's vCard
 * over the shared XMPP connection. It replaces the vCard's avatar with the file bytes and saves
 * it. doInBackground records the outcome in the error field, and onPostExecute reports it to the
 * optional listener. The packet reply timeout is raised to 30 seconds for the vCard round trips
 * and set to 20 seconds afterward.
 */
package com.norlavio.android.workers;

import android.os.AsyncTask;

import com.norlavio.android.models.UserProfile;
import com.norlavio.android.utils.AsyncTaskListener;
import com.norlavio.android.utils.data.UserProfileProvider;
import com.norlavio.android.utils.xmpp.ConnectionProvider;

import java.io.File;
import java.io.IOException;

import org.apache.commons.io.FileUtils;
import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smackx.vcardtemp.packet.VCard;

public class UpdateAvatarAsync extends AsyncTask<Void, Void, Void> {
    private boolean error;
    private AsyncTaskListener asyncTaskListener;

    public UpdateAvatarAsync(AsyncTaskListener asyncTaskListener){
        this.asyncTaskListener = asyncTaskListener;
    }
    @Override
    protected Void doInBackground(Void... params) {
        // Starts as failed. Only a saved vCard clears it, so any caught exception is reported as an
        // error.
        error = true;

        ConnectionProvider connectionProvider = ConnectionProvider.getInstance();
        UserProfileProvider userProfileProvider = UserProfileProvider.getInstance();

        try{
            UserProfile userProfile = userProfileProvider.getUserProfile();

            XMPPTCPConnection connection = connectionProvider.getConnection();
            // Without a logged-in connection or a picture path nothing is saved, and the upload
            // stays pending.
            if(connection != null){
                // The reset to 20000 ms below is inside the try block, so it runs only when no
                // exception was thrown.
                connection.setPacketReplyTimeout(30000);
                 if(connection.isAuthenticated() && userProfile.getProfilePicPath() != null){
                     File profilePicFile = new File(userProfile.getProfilePicPath());
                     // The whole file is read into memory; a missing or unreadable file throws
                     // IOException and leaves error true.
                     byte[] profilePicByteArray = FileUtils.readFileToByteArray(profilePicFile);
                     VCard vCard = new VCard();
                     // Loading the existing vCard first means its other fields are sent back
                     // unchanged along with the new avatar.
                     vCard.load(connection, userProfile.getJid());
                     vCard.setAvatar(profilePicByteArray);
                     vCard.save(connection);
                     error = false;
                 }
                connection.setPacketReplyTimeout(20000);
            }
        }
        catch(XMPPException | SmackException | IOException e){
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void param) {
        // With a null listener the outcome is not reported.
        if(asyncTaskListener != null){
            if(error){
                asyncTaskListener.onTaskError();
            } else{
                asyncTaskListener.onTaskSuccess();
            }
        }
    }
}
