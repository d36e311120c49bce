/*
 * Turns incoming push broadcasts into status-bar notifications grouped per related user. onReceive
 * reads messageType and message from the intent extras, builds the notification, and starts an
 * async lookup of the stored tracker for that user. A found tracker keeps its id and has its count
 * raised by one; otherwise getMaxNotificationTracker allocates a fresh id. Both paths end in
 * processNotification, which posts under the tracker id, stores the new count and refreshes the
 * badge. The builder, inbox style and bundle made in onReceive are shared with these callbacks and
 * finished only there.
 */
package com.norlavio.android.notification;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TaskStackBuilder;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;

import com.norlavio.android.Constants;
import com.norlavio.android.R;
import com.norlavio.android.login.DatabaseTransactionListener;
import com.norlavio.android.models.api.NotificationTracker;
import com.norlavio.android.splash.SplashScreenActivity;
import com.norlavio.android.utils.BadgeHelper;
import com.norlavio.android.utils.xmpp.ConnectionProvider;
import com.norlavio.android.workers.GetMaxNotificationTrackerIdTask;
import com.norlavio.android.workers.GetNotificationTrackerTask;
import com.norlavio.android.workers.UpsertNotificationTrackerTask;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.concurrent.RejectedExecutionException;

/**
 * A BroadcastReceiver to receive messages delivered from the GCM servers.
 */

public class C2DMMessageReceiver extends BroadcastReceiver {

	public static final String TAG = C2DMMessageReceiver.class.getSimpleName();

	/**
	 * Static, so it is shared by every receiver instance in the process; it starts at 0 and is
	 * lost when the process ends.
	 */
	private static int lastAllocatedId;

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		// Only the RECEIVE action is handled; any other broadcast returns without doing anything.
		if("com.google.android.c2dm.intent.RECEIVE".equals(action)){
			/*	Integer messageType 	message
			 * 		1 				message
			 * 		2 				connection request
			 * 		3 				birthday
			 */
			ConnectionProvider connectionProvider = ConnectionProvider.getInstance();

			// Push handling runs only when the connection provider's getHandlePush() returns
			// false; otherwise the broadcast is dropped.
			if(!connectionProvider.getHandlePush())	{
                BadgeHelper.getInstance().init(context);
				int messageType;
				String message;
				try{
					// Any exception while reading or parsing the extras, such as a missing bundle
					// or a non-numeric messageType, ends handling with no notification.
					messageType = Integer.parseInt((String) intent.getExtras().get("messageType"));
					message = (String) intent.getExtras().get("message");
					try {
						// Decodes URL escapes, so "Message%20from%20x" becomes "Message from x";
						// on failure the raw text is kept.
						message = URLDecoder.decode(message, "UTF-8");
					} catch (UnsupportedEncodingException e) {
					}
				} catch(Exception ex){
					return;
				}

				// This bundle becomes the extras of the activity that a tap on the notification
				// opens. The callbacks below add the user key to it before the intent is built.
				Bundle bundle = new Bundle();
				bundle.putBoolean("coming_from_notification", true);

                String label = context.getString(R.string.app_name);
                String labelBigContent = "New " + context.getString(R.string.app_name) + " messages";

                // The builder is only partly set up here. Number, style, auto-cancel and tap
                // intent are added in processNotification once the tracker lookup returns.
                final NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
                builder.setSmallIcon(R.drawable.ic_notification);
                builder.setContentTitle(label);
                builder.setContentText(message);
                // Alerting is not limited to the first post, so a repeat post under the same id
                // sounds again.
                builder.setOnlyAlertOnce(false);
                builder.setSound(Settings.System.DEFAULT_NOTIFICATION_URI);

                // The style is new for each broadcast and gets one line, so the expanded view
                // shows only the current message.
                final NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();
                inboxStyle.setBigContentTitle(labelBigContent);
                inboxStyle.setSummaryText("Received new messages");
                inboxStyle.addLine(message);

                // A messageType that matches no case falls out of the switch, and nothing is
                // posted.
                switch (messageType){
					case Constants.NOTIFICATION_MESSAGE:
                        bundle.putInt("tab_to_show", Constants.TAB_MESSAGES);
                        // The tracker key is the text with every "Message from " removed; "Message
                        // from bob" becomes "bob".
                        final String messageUser = message.replaceAll("Message from ","");

                        // For a stored tracker with id 3 and count 2, this posts under id 3 with
                        // number 3. With no tracker, a new id is allocated. A lookup error posts
                        // nothing.
                        DatabaseTransactionListener getNotificationTrackerListener = new DatabaseTransactionListener() {
                            @Override
                            public void onTransactionSuccess(Object o) {
                                NotificationTracker notificationTracker = (NotificationTracker)o;
                                if(notificationTracker != null){
                                    int id = notificationTracker.getId();
                                    int count = notificationTracker.getCount();
                                    count++;
                                    processNotification(context, builder, inboxStyle, bundle, messageUser, id, count);
                                } else {
                                    getMaxNotificationTracker(context, builder, inboxStyle, bundle, messageUser);
                                }
                            }

                            @Override
                            public void onTransactionError() {

                            }
                        };
                        GetNotificationTrackerTask messageNotificationTrackerTask = new GetNotificationTrackerTask(context, getNotificationTrackerListener);
                        try {
                            // The lookup runs on the thread pool. If the executor rejects it, the
                            // message is dropped without a notification.
                            messageNotificationTrackerTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, messageUser);
                        } catch (RejectedExecutionException ignored) {

                        }
						break;
					case Constants.NOTIFICATION_CONNECTION_REQUEST:
                        bundle.putInt("tab_to_show", Constants.TAB_CONNECTION_REQUEST);
                        // Connection requests use the whole decoded message as the tracker key.
                        final String connectionUser = message;

                        DatabaseTransactionListener getNotificationTrackerListenerConnection = new DatabaseTransactionListener() {
                            @Override
                            public void onTransactionSuccess(Object o) {
                                NotificationTracker notificationTracker = (NotificationTracker)o;
                                if(notificationTracker != null){
                                    int id = notificationTracker.getId();
                                    int count = notificationTracker.getCount();
                                    count++;
                                    processNotification(context, builder, inboxStyle, bundle, connectionUser, id, count);
                                } else {
                                    getMaxNotificationTracker(context, builder, inboxStyle, bundle, connectionUser);
                                }
                            }

                            @Override
                            public void onTransactionError() {

                            }
                        };
                        GetNotificationTrackerTask connectionRequestTrackerTask = new GetNotificationTrackerTask(context, getNotificationTrackerListenerConnection);
                        try {
                            connectionRequestTrackerTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, connectionUser);
                        } catch (RejectedExecutionException ignored) {

                        }
						break;
					case Constants.NOTIFICATION_BIRTHDAY:
                        // Birthdays open the same connection-request tab as connection requests.
                        bundle.putInt("tab_to_show", Constants.TAB_CONNECTION_REQUEST);
                        // Every single quote is doubled, so "a'b" becomes "a''b". The tracker is
                        // looked up and stored under this changed text.
                        final String birthdayUser = message.replaceAll("'","''");

                        DatabaseTransactionListener getNotificationTrackerListenerBirthday = new DatabaseTransactionListener() {
                            @Override
                            public void onTransactionSuccess(Object o) {
                                NotificationTracker notificationTracker = (NotificationTracker)o;
                                if(notificationTracker != null){
                                    int id = notificationTracker.getId();
                                    int count = notificationTracker.getCount();
                                    count++;
                                    processNotification(context, builder, inboxStyle, bundle, birthdayUser, id, count);
                                } else {
                                    getMaxNotificationTracker(context, builder, inboxStyle, bundle, birthdayUser);
                                }
                            }

                            @Override
                            public void onTransactionError() {

                            }
                        };
                        GetNotificationTrackerTask birthdayNotificationTrackerTask = new GetNotificationTrackerTask(context, getNotificationTrackerListenerBirthday);
                        try {
                            birthdayNotificationTrackerTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, birthdayUser);
                        } catch (RejectedExecutionException ignored) {

                        }
						break;
				}
			}
		}
	}
	
	/**
	 * The notification id is the request code, so each notification keeps its own PendingIntent
	 * and extras; FLAG_UPDATE_CURRENT refreshes the one of a notification posted again.
	 */
	private PendingIntent createContentIntent(Context context, Bundle bundle, int id){
        Intent notificationIntent = new Intent();
        notificationIntent.putExtras(bundle);
		notificationIntent.setClass(context, SplashScreenActivity.class);
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		
		// The parent stack of SplashScreenActivity is added under the intent, so Back from the
		// opened screen follows the declared parents instead of leaving the app.
		TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
	    stackBuilder.addParentStack(SplashScreenActivity.class);
	    stackBuilder.addNextIntent(notificationIntent);
		PendingIntent contentIntent = stackBuilder.getPendingIntent(id, PendingIntent.FLAG_UPDATE_CURRENT);
		return contentIntent;
	}

    private void processNotification(Context context, NotificationCompat.Builder builder, NotificationCompat.InboxStyle inboxStyle, Bundle bundle, String relatedUser, int id, int count){
        // The user key must be in the bundle before createContentIntent, because the extras are
        // copied into the intent there.
        bundle.putString("push_user_clear", relatedUser);
        PendingIntent contentIntent = createContentIntent(context,bundle,id);

        builder.setNumber(count);
        builder.setStyle(inboxStyle);
        builder.setAutoCancel(true);
        builder.setContentIntent(contentIntent);

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Because the tracker id is the notification id, a later message from the same user
        // replaces this notification instead of adding a second one.
        manager.notify(id, builder.build());

        // The new count is stored so the next message for this user continues from it; a rejected
        // write leaves the old count in place.
        NotificationTracker updatedTracker = new NotificationTracker();
        updatedTracker.setId(id);
        updatedTracker.setUser(relatedUser);
        updatedTracker.setCount(count);

        UpsertNotificationTrackerTask task = new UpsertNotificationTrackerTask(context);
        try {
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, updatedTracker);
        } catch (RejectedExecutionException ignored) {

        }

        BadgeHelper.getInstance().upsertBadge(context);
    }

    /**
     * Allocates a new tracker id as the current maximum plus one, starting count at 1. The
     * maximum also covers ids already allocated in this process but not yet stored. For
     * example, a max of 4 gives id 5 and count 1.
     */
    private void getMaxNotificationTracker(final Context context, final NotificationCompat.Builder builder, final NotificationCompat.InboxStyle inboxStyle, final Bundle bundle, final String relatedUser){
        DatabaseTransactionListener providerListener = new DatabaseTransactionListener() {
            @Override
            public void onTransactionSuccess(Object o) {
                // Taking the larger of the stored maximum and the last id handed out keeps quick
                // first-time users apart. If the store still reports 4 but 5 was just given out,
                // this yields 6, not a second 5.
                int id = Math.max((Integer) o, lastAllocatedId) + 1;
                lastAllocatedId = id;
                // A new tracker always starts at count 1.
                int count = 0;
                count++;
                processNotification(context, builder, inboxStyle, bundle, relatedUser, id, count);
            }

            @Override
            public void onTransactionError() {

            }
        };

        GetMaxNotificationTrackerIdTask maxTrackerIdTask = new GetMaxNotificationTrackerIdTask(context, providerListener);
        try {
            maxTrackerIdTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } catch (RejectedExecutionException ignored) {

        }
    }
}
