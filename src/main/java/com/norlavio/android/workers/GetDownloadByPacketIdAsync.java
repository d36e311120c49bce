/*
 * Fetches a download by its message packet id on a background thread. Then, on the UI thread, it
 * either starts the paid trade-acceptance flow or begins fetching the free attachment from S3. The
 * database step follows the other download lookups: the current user's name from
 * UserProfileProvider scopes the query, the helper is closed in finally, and the returned flag is
 * true on error. Which fields onPostExecute needs depends on isPaid, so the constructor used must
 * match it.
 */
package com.norlavio.android.workers;

import android.content.Context;
import android.os.AsyncTask;

import com.amazonaws.services.s3.AmazonS3Client;
import com.norlavio.android.aws.utils.AuthenticationUtils;
import com.norlavio.android.handlers.attachments.AttachmentsDownloadManager;
import com.norlavio.android.models.CheersDownload;
import com.norlavio.android.models.CheersDownloadType;
import com.norlavio.android.models.Conversation;
import com.norlavio.android.models.UserProfile;
import com.norlavio.android.utils.DatabaseHelper;
import com.norlavio.android.utils.DownloadHelper;
import com.norlavio.android.utils.StringHelper;
import com.norlavio.android.utils.TradeHelper;
import com.norlavio.android.utils.data.UserProfileProvider;

import java.io.File;

import org.jivesoftware.smack.packet.Message;

public class GetDownloadByPacketIdAsync extends AsyncTask<String, Void, Boolean> {
    private Context context;
    private CheersDownload cheersDownload;
    private boolean isPaid;
    private String jid;
    private String token;

    private Conversation conversation;

    private Message message;

    /**
     * Free-download form. Only message is set, and the free branch hands it to the download
     * manager; jid and conversation stay null.
     */
    public GetDownloadByPacketIdAsync(Context context, boolean isPaid, Message message){
        this.context = context;
        this.isPaid = isPaid;
        this.message = message;
    }

    /**
     * Paid-trade form. jid and conversation feed the trade flow, while message stays null.
     */
    public GetDownloadByPacketIdAsync(Context context, boolean isPaid, String jid, String token, Conversation conversation) {
        this.context = context;
        this.isPaid = isPaid;
        this.context = context;
        this.jid = jid;
        this.token = token;
        this.conversation = conversation;
    }

    @Override
    protected Boolean doInBackground(String... params) {
        boolean error = false;

        DatabaseHelper databaseHelper = new DatabaseHelper(this.context);

        if(databaseHelper != null) {
            try {
                String packetId = params[0];
                UserProfile userProfile = UserProfileProvider.getInstance().getUserProfile();
                // The result is kept in a field because onPostExecute, running on the UI thread,
                // needs this download's key.
                this.cheersDownload = databaseHelper.getDownloadByPacketId(packetId, userProfile.getUserName());
            } catch (Exception e) {
                error = true;
            } finally {
                databaseHelper.closeDB();
            }
        }
        else {
            error = true;
        }

        return error;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        // On error nothing happens, and there is no callback to report it.
        if (!result) {
            if (this.isPaid) {
                // The paid branch does not use the fetched download; it passes only the jid and
                // conversation on.
                TradeHelper.initiateAcceptTradeFlow(this.context, this.jid, this.conversation, null);
            }
            else {
                // The local target file and the S3 object key below are both derived from the same
                // download key.
                File localFile = DownloadHelper.getDownloadedFile(context, cheersDownload.getKey());
                AmazonS3Client amazonS3Client = AuthenticationUtils.getS3Client(context);

                // Starts the transfer from the bucket named by StringHelper, marked FREE and
                // carrying the message given to the first constructor. The remaining arguments are
                // passed as null.
                AttachmentsDownloadManager.startDownload(context,
                        null,
                        StringHelper.getBucketName(),
                        cheersDownload.getKey(),
                        null,
                        null,
                        amazonS3Client,
                        cheersDownload,
                        CheersDownloadType.FREE,
                        message,
                        null,
                        null,
                        localFile);
            }
        }
    }
}
