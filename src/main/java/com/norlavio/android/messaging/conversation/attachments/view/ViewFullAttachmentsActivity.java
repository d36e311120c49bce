/*
 * Shows a photo attachment alone in a zoomable view and closes when the image is tapped. The title
 * follows the type extra, but every type is loaded as an image.
 */
package com.norlavio.android.messaging.conversation.attachments.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import com.norlavio.android.BaseActivity;
import com.norlavio.android.R;
import com.norlavio.android.models.MessageType;
import com.norlavio.android.utils.BitmapLoader;
import com.norlavio.android.utils.ZoomableImageView;

import java.io.IOException;

public class ViewFullAttachmentsActivity extends BaseActivity implements View.OnClickListener {

    private String data;
    private String path;

    private ZoomableImageView imageViewPhoto;

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home acts as back, and the item still reaches the superclass.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_full_attachments);

        // Reads the same data and path extras as ViewAttachmentsActivity; the trade details and
        // jid extras are not read here.
        Bundle extras = getIntent().getExtras();

        data = extras.getString("data");
        path = extras.getString("path");


        if (data.equals(MessageType.PHOTO.getMessageType())) {

            setTitle(getResources().getString(R.string.title_view_photo));

        } else if (data.equals(MessageType.VIDEO.getMessageType())) {

            setTitle(getResources().getString(R.string.title_view_video));

        } else if (data.equals(MessageType.AUDIO.getMessageType())) {

            setTitle(getResources().getString(R.string.title_play_audio));

        }

        imageViewPhoto = findViewById(R.id.imageViewPhoto);

        imageViewPhoto.setOnClickListener(this);

        showPhotoAttachment(path);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.imageViewPhoto:
                finish();
                break;

        }
    }

    public void showPhotoAttachment(String path) {

        Uri picUri = Uri.parse("file://" + path);
        Context context = getApplicationContext();

        Bitmap bitmap = null;
        // An IOException is swallowed and leaves bitmap null, and that null is still passed to
        // setImageBitmap. Unlike ViewAttachmentsActivity, this path shows no toast and does not
        // finish.
        try {
            bitmap = BitmapLoader.getRotatedImage(context, picUri, false);

        } catch (IOException e) {
        }

        imageViewPhoto.setImageBitmap(bitmap);
    }
}
