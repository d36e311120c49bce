/*
 * Builds one ID image in the background, uploads it to S3 and reports the result to an
 * AsyncTaskListener on the main thread. doInBackground can stack the back image under the front
 * one into a cached JPEG. It then hands the file to an UploadModel, with this object as its
 * progress listener. progressChanged deletes the merged file and posts success or error to the
 * main looper. The background thread sets mergedFile and the progress callback clears it.
 */
package com.norlavio.android.wallet.activation;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import com.amazonaws.event.ProgressEvent;
import com.amazonaws.event.ProgressListener;
import com.amazonaws.services.s3.transfer.TransferManager;
import com.norlavio.android.aws.utils.AWSConstants;
import com.norlavio.android.aws.model.UploadModel;
import com.norlavio.android.aws.utils.AuthenticationUtils;
import com.norlavio.android.models.UserProfile;
import com.norlavio.android.utils.AsyncTaskListener;
import com.norlavio.android.utils.BitmapLoader;
import com.norlavio.android.utils.data.UserProfileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class UploadIdToS3Task extends AsyncTask<Void, Void, Void> implements ProgressListener {

    public static final String MERGED_IDS_FILENAME = "merged.jpg";

    private Context context;
    private File idFront;
    private AsyncTaskListener taskListener;
    private File idBack;
    /**
     * Set only when a merged image was written, so deleteMergedFile removes the temporary merge
     * and never the caller's own ID files.
     */
    private File mergedFile;

    public static final String MERGED_IDS_PATH = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getPath();


    public UploadIdToS3Task(Context context, File idFront, File idBack, AsyncTaskListener taskListener) {
        this.context = context;
        this.idFront = idFront;
        this.idBack = idBack;
        this.taskListener = taskListener;
    }

    @Override
    public void progressChanged(ProgressEvent progressEvent) {
        // Both end states delete the merged file before notifying the listener. Other event codes,
        // such as transfer progress, match no case and are ignored.
        switch (progressEvent.getEventCode()) {
            case ProgressEvent.COMPLETED_EVENT_CODE:
                // Upload completed!
                deleteMergedFile();
                // The success callback is posted to the main looper because UploadIdToS3Listener
                // starts a network AsyncTask from it.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        taskListener.onTaskSuccess();
                    }
                });
                break;
            case ProgressEvent.FAILED_EVENT_CODE:
                deleteMergedFile();
                // Events come on the SDK's progress thread; the failure is shown on the UI thread.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        taskListener.onTaskError();
                    }
                });
                break;
        }
    }

    private void deleteMergedFile() {
        if (mergedFile != null) {
            mergedFile.delete();
            mergedFile = null;
        }
    }

    @Override
    protected Void doInBackground(Void... params) {
        // Merge two image in one
        File imageToUpload = idFront;
        // With no back image, or if merging throws an IOException, the front file is uploaded
        // unchanged.
        if (idBack != null) {
            try {
                imageToUpload = mergeTwoBitmaps(idFront, idBack);
                mergedFile = imageToUpload;
            } catch (IOException e) {
                // Do nothing, and upload the id front file only
            }
        }

        Uri pathUri = Uri.parse("file://" + imageToUpload.getPath());

        TransferManager transferManager = new TransferManager(AuthenticationUtils.getS3Client(context));

        UserProfile userProfile = UserProfileProvider.getInstance().getUserProfile();

        String bucketName = AWSConstants.COMMON_BUCKET_NAME + AWSConstants.DOT + AWSConstants.USERS;

        // The key is the user name followed by /id/merged.jpg, for example user42/id/merged.jpg.
        // The same key is used whether or not a merge happened, so each upload replaces the user's
        // earlier one in the bucket.
        String key = userProfile.getUserName() + "/id/" + MERGED_IDS_FILENAME;    // AWS S3 folder path

        // Upload the file to AWS S3, adding the listener
        UploadModel uploadModel = new UploadModel(context, pathUri, transferManager, this);
        // The runnable runs here, on the AsyncTask's background thread. The outcome reaches the
        // listener through progressChanged, not through this method's return value.
        uploadModel.getUploadRunnable(bucketName, key).run();

        return null;
    }

    /**
     * Merge two bitmap files in one, the first above the second
     * @param file1 file 1
     * @param file2 file 2
     * @return merged file
     */
    private File mergeTwoBitmaps (File file1, File file2) throws IOException {
        Bitmap bmp1 = BitmapLoader.decodeFile(file1);
        Bitmap bmp2 = BitmapLoader.decodeFile(file2);

        // Worked example: a 1000x600 front and a 900x600 back scale to 650x390 and 585x390. That
        // gives a 650x780 canvas with the back drawn at y=390. JPEG quality comes out as 100*0.65
        // = 65.
        double scale = 0.65;
        // Scale bitmap 1 and 2 by 0.65
        bmp1 = Bitmap.createScaledBitmap(bmp1, (int) (bmp1.getWidth() * scale), (int) (bmp1.getHeight() * scale), false);
        bmp2 = Bitmap.createScaledBitmap(bmp2, (int) (bmp2.getWidth() * scale), (int) (bmp2.getHeight() * scale), false);

        int width  = bmp1.getWidth() > bmp2.getWidth() ? bmp1.getWidth() : bmp2.getWidth();
        int height = bmp1.getHeight() + bmp2.getHeight();

        // RGB_565 has no alpha channel. Where the narrower image leaves canvas uncovered, the new
        // bitmap's zeroed pixels stay black.
        Bitmap adjustedBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(adjustedBitmap);
        canvas.drawBitmap(bmp1, 0f, 0f, null);
        canvas.drawBitmap(bmp2, 0f, bmp1.getHeight(), null);

        // The file name in the cache directory is fixed, so each merge overwrites the previous
        // merged file.
        File mergedBitmapFile = new File(context.getCacheDir(), MERGED_IDS_FILENAME);
        OutputStream out = new FileOutputStream(mergedBitmapFile);
        adjustedBitmap.compress(Bitmap.CompressFormat.JPEG, (int)(100 * scale), out);
        out.close();

        return mergedBitmapFile;
    }
}
