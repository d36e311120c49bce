package com.norlavio.android.messaging.conversations.list;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amazonaws.services.s3.AmazonS3Client;
import com.norlavio.android.R;
import com.norlavio.android.handlers.photo.PhotoView;
import com.norlavio.android.models.Conversations;
import com.norlavio.android.utils.BitmapCache;
import com.norlavio.android.utils.StringHelper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.List;

public class ConversationsFragmentAdapter extends BaseAdapter {

    private final String TAG = ConversationsFragmentAdapter.class.getName();

    private Activity context = null;

    private List<Conversations> conversationsList = null;

    private LayoutInflater layoutInflater = null;

    private AmazonS3Client amazonS3Client;

    public ConversationsFragmentAdapter(final Activity activity,
                                        final List<Conversations> conversations,
                                        final AmazonS3Client s3Client) {
        this.context = activity;
        this.conversationsList = conversations;
        this.amazonS3Client = s3Client;

        layoutInflater = (LayoutInflater) this.context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
    }

    public void setConversationsList(final List<Conversations> conversationsList) {
        this.conversationsList = conversationsList;
    }

    public void setAmazonS3Client(final AmazonS3Client s3Client) {
        this.amazonS3Client = s3Client;
    }

    @Override
    public int getCount() {
        return conversationsList.size();
    }

    @Override
    public Object getItem(int position) {
        return conversationsList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ConversationViewHolder viewHolder;
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.item_conversations, null);

            viewHolder = new ConversationViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ConversationViewHolder) convertView.getTag();
        }

        Conversations conversation = conversationsList.get(position);

        viewHolder.profileName.setText(StringHelper.convertToUTF8(conversation.getProfileName()));
        viewHolder.lastMessageSnippet.setText(conversation.getLastMessageSnippet());
        viewHolder.lastMessageDate.setText(formatDateTime(conversation.getLastMessageDate()));
        viewHolder.newMessageCount.setText(conversation.getNewMessageCount());

        String qualifier = StringHelper.extractNameFromJid(conversation.getTag());

        int hgt = viewHolder.profileOverlay.getDrawable().getIntrinsicHeight();
        int wdt = viewHolder.profileOverlay.getDrawable().getIntrinsicWidth();

        viewHolder.profileImage.setTag(qualifier);
        viewHolder.profileImage.getLayoutParams().height = hgt;
        viewHolder.profileImage.getLayoutParams().width = wdt;

        BitmapCache bitmapCache = BitmapCache.getInstance();
        if (bitmapCache.isBitmapCached(qualifier)) {
            Bitmap userImage = bitmapCache.getBitmapFromCache(qualifier);
            viewHolder.profileImage.setImageBitmap(userImage);
        } else if (amazonS3Client != null) {
            viewHolder.profileImage.setImageURL(qualifier, amazonS3Client, true,
                    context.getResources().getDrawable(R.drawable.small_frame_no_picture));
        }

        int newMessageCount = 0;
        try {
            newMessageCount = Integer.parseInt(conversation.getNewMessageCount());
        } catch (NumberFormatException ex) {
            // continue
        }

        if (newMessageCount <= 0) {
            viewHolder.newMessageContainer.setVisibility(View.GONE);
        } else {
            viewHolder.newMessageContainer.setVisibility(View.VISIBLE);
        }

        return convertView;
    }

    private String formatDateTime(final String source) {
        String formattedDateTime;

        SimpleDateFormat sdfComplete = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        SimpleDateFormat sdfOnlyDay = new SimpleDateFormat("yyyy-MM-dd");
        SimpleDateFormat sdfOnlyTime = new SimpleDateFormat("hh:mm a");
        SimpleDateFormat sdfCompleteReadable = new SimpleDateFormat("dd MMM yy");

        java.util.Date receivedDate;

        java.util.Date currentDate = new java.util.Date();

        try {
            String dateString = sdfOnlyDay.format(currentDate);
            if (source.contains(dateString)) {
                receivedDate = sdfComplete.parse(source);
                formattedDateTime = sdfOnlyTime.format(receivedDate);
            } else {
                receivedDate = sdfOnlyDay.parse(source);
                formattedDateTime = sdfCompleteReadable.format(receivedDate);
            }
        } catch (ParseException ex) {
            formattedDateTime = source;
        }

        return formattedDateTime;
    }

    // View holder for a conversation row
    private class ConversationViewHolder {

        public PhotoView profileImage;

        public ImageView profileOverlay;

        public TextView profileName;

        public TextView lastMessageSnippet;

        public TextView lastMessageDate;

        public RelativeLayout newMessageContainer;

        public TextView newMessageCount;

        public ConversationViewHolder(final View base) {
            profileImage = (PhotoView) base.findViewById(R.id.profilePhoto);
            profileOverlay = (ImageView) base.findViewById(R.id.profileOverlay);
            profileName = (TextView) base.findViewById(R.id.profileName);
            lastMessageSnippet = (TextView) base.findViewById(R.id.lastMessageSnippet);
            lastMessageDate = (TextView) base.findViewById(R.id.lastMessageDate);
            newMessageContainer = (RelativeLayout) base.findViewById(R.id.newMessageContainer);
            newMessageCount = (TextView) base.findViewById(R.id.newMessageCount);
        }
    }

}
