package com.norlavio.android.main;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.amazonaws.services.s3.AmazonS3Client;
import com.norlavio.android.R;
import com.norlavio.android.aws.utils.AuthenticationUtils;
import com.norlavio.android.handlers.photo.PhotoView;
import com.norlavio.android.models.Notification;
import com.norlavio.android.models.NotificationType;
import com.norlavio.android.utils.BitmapCache;
import com.norlavio.android.utils.StringHelper;
import com.norlavio.android.utils.xmpp.ConnectionRequestListener;

import java.lang.ref.WeakReference;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.concurrent.RejectedExecutionException;

public class NotificationAdapter extends BaseAdapter {
    private final static int TYPE_CONNECTION_REQUEST = 0;
    private final static int TYPE_CONNECTION_CONFIRMATION = 1;
    private final static int TYPE_ADMIN = 2;
    private static final int TYPE_BIRTHDAY = 3;
    /**
     * Must equal the number of distinct values getItemViewType can return, because the list view
     * keeps one recycle pool per type and needs every type in the range 0 to TYPE_MAX - 1.
     */
    private static final int TYPE_MAX = 4;

    private AmazonS3Client amazonS3Client;
    private Activity context;
    private List<Notification> notificationList;

    private LayoutInflater layoutInflater = null;
    private ConnectionRequestListener connectionRequestListener;

    /**
     * Constuctor for adapter.
     * @param context
     * @param notificationList
     * @param connectionRequestListener
     */
    public NotificationAdapter(Activity context, List<Notification> notificationList, ConnectionRequestListener connectionRequestListener) {
        this.context = context;
        this.notificationList = notificationList;
        this.connectionRequestListener = connectionRequestListener;

        layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Only swaps the backing list. The caller must call notifyDataSetChanged for the list view to
     * redraw.
     */
    public void setNotificationList(List<Notification> nlist) {
        this.notificationList = nlist;
    }

    /**
     * Method that determines which cell type is being used.
     * This should cause the correct type to be used.
     */
    @Override
    public int getItemViewType(int position) {
        // default item type is a connection request
        int type = TYPE_CONNECTION_REQUEST;

        // The checks run in sequence and each can only override the running value, so a type
        // matching none of them stays a connection request row.
        type = NotificationType.CONNECTION_REQUEST.equals(notificationList.get(position).getNotificationType()) ? TYPE_CONNECTION_REQUEST : type;
        type = NotificationType.CONNECTION_CONFIRMATION.equals(notificationList.get(position).getNotificationType()) ? TYPE_CONNECTION_CONFIRMATION : type;
        type = NotificationType.ADMIN.equals(notificationList.get(position).getNotificationType()) ? TYPE_ADMIN : type;
        type = NotificationType.BIRTHDAY.equals(notificationList.get(position).getNotificationType()) ? TYPE_BIRTHDAY : type;

        return type;
    }

    /**
     * Identify how many view types there are.
     * Currently connection request, connection confirmation, admin and birthday.
     */
    @Override
    public int getViewTypeCount() {
        return TYPE_MAX;
    }

    @Override
    public int getCount() {
        return notificationList.size();
    }

    @Override
    public Object getItem(int position) {
        return notificationList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they change whenever the list is reordered or items are removed.
        return position;
    }

    /**
     * Fill the various types of notifications into the overall list view.
     * @param position of the item in the list
     * @param convertView the existing view information
     * @param parent parent view
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        NotificationViewHolder holder;
        View vi = convertView;

        final int type = getItemViewType(position);

        // Recycled views arrive only from the pool of the same view type, so an existing view's
        // tag is always a holder built for this layout.
        if(convertView == null) {
            switch (type) {
                case TYPE_CONNECTION_REQUEST:
                    vi = layoutInflater.inflate(R.layout.item_notification_connection_request, null);
                    break;
                case TYPE_CONNECTION_CONFIRMATION:
                    vi = layoutInflater.inflate(R.layout.item_notification_connection_confirmation, null);
                    break;
                case TYPE_ADMIN:
                    vi = layoutInflater.inflate(R.layout.item_notification_system, null);
                    break;
                case TYPE_BIRTHDAY:
                    vi = layoutInflater.inflate(R.layout.item_notification_birthday, null);
                    break;
            }

            holder = new NotificationViewHolder(vi);
            vi.setTag(holder);
        }
        else {
            holder = (NotificationViewHolder) vi.getTag();
        }

        Notification notification = notificationList.get(position);
        holder.notificationDate.setText(formatDateTime(notification.getDateCreated()));
        holder.profileName.setText(StringHelper.convertToUTF8(notification.getProfileName()));
        holder.messageText.setText(StringHelper.convertToUTF8(notification.getMessage()));

        if(type == TYPE_CONNECTION_REQUEST){
            // Listeners are replaced on every bind so a recycled row reports the position it shows
            // now, not the one it was first built for.
            holder.acceptConnectionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    connectionRequestListener.onAcceptClick(position);
                }
            });
            holder.declineConnectionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    connectionRequestListener.onDeclineClick(position);
                }
            });
            holder.deleteConnectionRequest.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The delete/block button deletes a connection request.
                    connectionRequestListener.onBlockClick(position);
                }
            });

            // Reused rows come only from other connection request rows, so this hidden state never
            // carries into rows of the other types.
            holder.removeEntry.setVisibility(View.INVISIBLE);
        }

        // On the birthday notifcation panel, we have a button to send a message.
        if(type == TYPE_BIRTHDAY) {
            holder.sendMessageButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The send message call
                    connectionRequestListener.onSendMessageClick(position);
                }
            });
        }

        // Regardless of the notification type, we have a deletion function.
        holder.removeEntry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                connectionRequestListener.onDeleteClick(position);
            }
        });

        if(type != TYPE_ADMIN) {
            holder.profileImage.setTag(notification.getUserName());
            // Sizes the photo to the overlay frame's intrinsic size so the picture sits under the
            // frame.
            int height = holder.profileOverlay.getDrawable().getIntrinsicHeight();
            int width = holder.profileOverlay.getDrawable().getIntrinsicWidth();
            holder.profileImage.getLayoutParams().height = height;
            holder.profileImage.getLayoutParams().width = width;
            BitmapCache cache = BitmapCache.getInstance();
            String username = StringHelper.extractNameFromJid(notification.getJid());
            // This jid-derived name replaces the tag set above. It is also the cache key.
            holder.profileImage.setTag(username);

            if(cache.isBitmapCached(username)){
                Bitmap bitmap = cache.getBitmapFromCache(username);
                holder.profileImage.setImageBitmap(bitmap);
            }
            else{
                // The S3 client is built lazily in the background. Rows bound before the first
                // task finishes each start their own task.
                if(amazonS3Client == null){
                    try {
                        InitS3Client task = new InitS3Client(context, username, holder.profileImage);
                        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    } catch(RejectedExecutionException ree){
                        holder.profileImage.setImageDrawable(context.getResources().getDrawable(R.drawable.notification_small_frame_no_picture));
                    }

                }
                else{
                    holder.profileImage.setImageURL(username, amazonS3Client, true, context.getResources().getDrawable(R.drawable.notification_small_frame_no_picture));
                }
            }
        }
        return vi;
    }

    /**
     * Format a date time string passed in.
     * @param dateCreated any date time string
     * @return formatted date or back in param value.
     */
    private String formatDateTime(String dateCreated){
        String formattedDate = null;
        // Parses a 24-hour timestamp and reformats it with a 12-hour clock, so 14:05:00 becomes
        // 02:05 PM. Day and month names follow the device locale. Both formats use the default
        // time zone, so the clock time is not shifted.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        SimpleDateFormat sdf1 = new SimpleDateFormat("EEE dd MMM yy, hh:mm a");

        try {
            Date d = sdf.parse(dateCreated);
            formattedDate = sdf1.format(d);
        } catch (ParseException e) {
            // Text that doesn't match the input pattern is shown unchanged.
            formattedDate = dateCreated;
        }

        return formattedDate;
    }

    /**
     * Holder for UI items for the Notification.
     */
    private class NotificationViewHolder {
        public TextView notificationDate;
        public Button removeEntry;
        public PhotoView profileImage;
        public ImageView profileOverlay;
        public TextView profileName;
        public TextView messageText;
        public Button acceptConnectionButton;
        public Button declineConnectionButton;
        public Button deleteConnectionRequest;
        public Button sendMessageButton;

        /**
         * Constructor that takes a view and finds the sub-views.
         * @param v
         */
        public NotificationViewHolder(View v) {
            notificationDate = (TextView) v.findViewById(R.id.notificationDate);
            removeEntry = (Button) v.findViewById(R.id.removeEntry);
            profileImage = (PhotoView) v.findViewById(R.id.profilePhoto);
            profileOverlay = (ImageView) v.findViewById(R.id.profileOverlay);
            profileName = (TextView) v.findViewById(R.id.profileName);
            messageText = (TextView) v.findViewById(R.id.messageText);
            acceptConnectionButton = (Button) v.findViewById(R.id.acceptConnectionButton);
            declineConnectionButton = (Button) v.findViewById(R.id.declineConnectionButton);
            deleteConnectionRequest = (Button) v.findViewById(R.id.deleteConnectionRequest);
            sendMessageButton = (Button) v.findViewById(R.id.sendMessageButton);
        }
    }

    /**
     * Inner class to initialize the s3 AWS client.
     */
    private class InitS3Client extends AsyncTask<Void, Void, AmazonS3Client> {

        Activity context;
        String username;

        /**
         * A weak reference, so a pending task does not keep a scrolled-away row alive.
         */
        WeakReference<PhotoView> imageViewWeakReference;

        private InitS3Client(Activity context, String username, PhotoView photoView){
            this.context = context;
            this.username = username;
            imageViewWeakReference = new WeakReference<PhotoView>(photoView);
        }

        @Override
        protected AmazonS3Client doInBackground(Void... params) {
            // This runs on a worker thread. It also stores the client in the adapter so later rows
            // can load images directly.
            amazonS3Client = AuthenticationUtils.getS3Client(context.getApplicationContext());
            return amazonS3Client;
        }

        @Override
        protected void onPostExecute (AmazonS3Client amazonS3Client){
            // Runs on the UI thread. If the view has already been collected, there is nothing to
            // update.
            PhotoView imageView = imageViewWeakReference.get();

            if(imageView != null && username.equals(imageView.getTag())){
                imageView.setImageURL(username, amazonS3Client, true, context.getResources().getDrawable(R.drawable.notification_small_frame_no_picture));
            }
        }
    }
}
