package com.norlavio.android.handlers.photo;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.amazonaws.services.s3.AmazonS3Client;

/**
 * ImageView that loads a user's profile thumbnail from S3 through RoundedPhotoManager and draws
 * it clipped to a circle. The default drawable shows until the photo arrives.
 */
public class RoundedPhotoView extends ImageView {

    private String mUsername;
    private AmazonS3Client mS3Client;
    private Drawable mDefaultDrawable;
    // The last task started for this view, so a load for another user can be cancelled
    private RoundedPhotoTask mDownloadTask;
    private final Path mClipPath = new Path();

    public RoundedPhotoView(Context context) {
        super(context);
    }

    public RoundedPhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Starts loading the photo of the given user. A load still running for another user on this
     * view is cancelled first.
     *
     * @param username        The user (name or JID) whose thumbnail is loaded
     * @param s3Client        The client the download uses
     * @param cacheFlag       Whether the downloaded bytes are kept in the manager's cache
     * @param defaultDrawable Shown until the photo arrives, and kept if it fails
     */
    public void setImageURL(String username, AmazonS3Client s3Client, boolean cacheFlag, Drawable defaultDrawable) {
        if (null != mUsername && !mUsername.equals(username)) {
            RoundedPhotoManager.removeDownload(mDownloadTask, mUsername);
        }

        mUsername = username;
        mS3Client = s3Client;
        mDefaultDrawable = defaultDrawable;

        mDownloadTask = RoundedPhotoManager.startDownload(this, cacheFlag);
    }

    public String getUsername() {
        return mUsername;
    }

    AmazonS3Client getS3Client() {
        return mS3Client;
    }

    public Drawable getDefaultDrawable() {
        return mDefaultDrawable;
    }

    /**
     * @return true to clip the image to a circle
     */
    protected boolean isRounded() {
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (isRounded()) {
            // The largest circle that fits the view, centred
            float radius = Math.min(getWidth(), getHeight()) / 2f;
            mClipPath.reset();
            mClipPath.addCircle(getWidth() / 2f, getHeight() / 2f, radius, Path.Direction.CW);
            canvas.clipPath(mClipPath);
        }
        super.onDraw(canvas);
    }
}
