/*
 * Loads the current user's photo records from the local database and, when none are stored, lists
 * them from S3 and saves each one locally. In both cases the records then go to a background task
 * that decodes thumbnails and passes the list to the presenter. Every task runs on
 * AsyncTask.THREAD_POOL_EXECUTOR, and failures are reported through the shared presenter field
 * with showError. Uploading writes a record's bitmap to a temporary JPEG, then starts an upload
 * task with the file path, a bucket name built from AWS constants, and the record key.
 */
package com.norlavio.android.gallery.pictures;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.norlavio.android.Constants;
import com.norlavio.android.aws.utils.AWSConstants;
import com.norlavio.android.login.DatabaseTransactionListener;
import com.norlavio.android.models.S3ProfilePic;
import com.norlavio.android.models.UserProfile;
import com.norlavio.android.utils.AsyncTaskListener;
import com.norlavio.android.utils.BitmapLoader;
import com.norlavio.android.utils.FileHelper;
import com.norlavio.android.utils.StringHelper;
import com.norlavio.android.utils.data.UserProfileProvider;
import com.norlavio.android.workers.DownloadImagesFromS3Task;
import com.norlavio.android.workers.LoadS3PhotosTask;
import com.norlavio.android.workers.PersistS3PhotoAsync;
import com.norlavio.android.workers.UploadFileToS3Async;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.concurrent.RejectedExecutionException;

public class MyPicturesWorkerImpl implements MyPicturesWorker {

    /**
     * Receives the callbacks from this worker: showError for failures and appendToList for a
     * finished record list. Both the listeners and the inner task read it.
     */
    MyPicturesPresenter presenter;

    public MyPicturesWorkerImpl(MyPicturesPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void downloadS3Photos(final Context context) {

        // The owner user name is read when the call is made and is the only parameter the database
        // lookup task receives.
        String owner = UserProfileProvider.getInstance().getUserProfile().getUserName();
        LoadS3PhotosTask worker = new LoadS3PhotosTask(context, new DatabaseTransactionListener() {
            @Override
            public void onTransactionSuccess(Object objResult) {
                // The transaction result is cast without a check, so the task must deliver a List
                // of S3ProfilePic.
                List<S3ProfilePic> s3PhotosList = (List<S3ProfilePic>) objResult;
                // An empty list means nothing is stored locally, so the photos are listed from S3.
                // A non-empty list goes straight to thumbnail decoding.
                if(s3PhotosList.isEmpty()) {
                    /// If results are empty, download photos from S3

                    final UserProfile userProfile = UserProfileProvider.getInstance().getUserProfile();
                    String bucketName = StringHelper.getBucketName();
                    // The prefix is built from the user name and passed with the bucket, so the
                    // listing is scoped by that name.
                    String prefix = StringHelper.getUploadedPrefix(userProfile.getUserName());

                    DownloadImagesFromS3Task s3Task = new DownloadImagesFromS3Task(context, new AsyncTaskListener() {
                        @Override
                        public void onTaskSuccess(Object obj) {
                            String owner = userProfile.getUserName();
                            List<S3ProfilePic> s3PhotosList = (List<S3ProfilePic>) obj;
                            // Each record is persisted by its own task, and their results are
                            // ignored. These tasks are not awaited, so the thumbnail task below
                            // can reach the presenter before any save finishes.
                            for(S3ProfilePic s3ProfilePic : s3PhotosList) {
                                PersistS3PhotoAsync task = new PersistS3PhotoAsync(context, owner, new DatabaseTransactionListener() {
                                    @Override
                                    public void onTransactionSuccess(Object objResult) {
                                        // @todo: consider whether you need to display that the photo has been saved.
                                    }

                                    @Override
                                    public void onTransactionError() {
                                        // @todo: consider whether you need to display that the photo failed to save
                                    }
                                });
                                try {
                                    task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, s3ProfilePic);
                                } catch(RejectedExecutionException e) {
                                    // @todo: consider logging that the task did not execute
                                }
                            }

                            // Decodes thumbnails on the same record objects that were handed to
                            // the persist tasks above.
                            ProcessS3PhotoListAsync worker = new ProcessS3PhotoListAsync(context);
                            try {
                                worker.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, s3PhotosList);
                            } catch(RejectedExecutionException e) {
                                // @todo: log the error
                            }
                        }

                        @Override
                        public void onTaskSuccess() {
                            // not useful here but required by the base interface

                        }

                        @Override
                        public void onTaskError() {
                            // A failed S3 listing shows an error, and no list reaches the
                            // presenter.
                            presenter.showError();
                        }
                    });

                    try {
                        // The bucket and prefix are passed to the download task as two varargs
                        // values, in that order.
                        s3Task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, bucketName, prefix);
                    } catch(RejectedExecutionException e) {
                        // @todo: log that the asyncTask failed to execute
                    }
                } else {
                    ProcessS3PhotoListAsync worker = new ProcessS3PhotoListAsync(context);
                    try {
                        // The raw transaction result is passed on. The inner task casts its first
                        // argument back to the record list.
                        worker.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, objResult);
                    } catch (RejectedExecutionException e) {
                        presenter.showError();
                    }
                }
            }

            @Override
            public void onTransactionError() {
                presenter.showError();
            }
        });

        try {
            // Starts the chain. All later steps happen in the listener callbacks above.
            worker.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, owner);
        } catch(RejectedExecutionException e) {
            // @todo: consider logging that the task did not execute
        }
    }

    /**
     * Persists the photo record in the local database for the current user.
     * @param context
     * @param s3ProfilePic
     */
    @Override
    public void persistPhotoToDB(Context context, S3ProfilePic s3ProfilePic) {
        // Both listener callbacks are empty, so the caller learns nothing about whether the save
        // succeeded or failed.
        String owner = UserProfileProvider.getInstance().getUserProfile().getUserName();

        PersistS3PhotoAsync task = new PersistS3PhotoAsync(context, owner, new DatabaseTransactionListener() {
            @Override
            public void onTransactionSuccess(Object objResult) {

            }

            @Override
            public void onTransactionError() {

            }
        });
        try {
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, s3ProfilePic);
        } catch(RejectedExecutionException e) {
            // @todo: log error
        }
    }

    @Override
    public void uploadPhotoToS3(Context context, S3ProfilePic s3ProfilePic) {
        // The bucket name joins three AWS constants: common bucket name, separator and users
        // segment.
        String UPLOAD_BUCKET = AWSConstants.COMMON_BUCKET_NAME + AWSConstants.DOT + AWSConstants.USERS;
        try {
            // A null file means no temporary file was available, and the method returns without
            // telling the presenter. An IOException from writing the JPEG shows an error instead.
            File file = this.storeImage(context, s3ProfilePic.getBitmap());
            if (file == null) {
                return;
            }
            try {
                UploadFileToS3Async worker = new UploadFileToS3Async(context);
                // The upload task receives three values in this order: the temporary file path,
                // the bucket name and the record's key.
                worker.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, file.getPath(), UPLOAD_BUCKET, s3ProfilePic.getKey());
            } catch(RejectedExecutionException e) {

            }
        } catch (IOException e) {
            presenter.showError();
        }
    }

    private File storeImage(Context context, Bitmap bitmap) throws IOException {
        // Returns null when FileHelper supplies no temporary file. Write errors are passed on to
        // the caller as IOException. The quality of 70 is on JPEG's
        // 0 to 100 scale.
        File pictureFile = FileHelper.getTemporaryJpegFile(context);
        if (pictureFile == null) {
            pictureFile = null;
        } else {
            try {
                FileOutputStream fos = new FileOutputStream(pictureFile);
                // compress reports failure by returning false rather than throwing, so the flag is
                // checked after the stream is closed.
                boolean written = bitmap.compress(Bitmap.CompressFormat.JPEG, Constants.IMAGE_QUALITY, fos);
                // The stream is closed before the check, so a failed write leaves a closed
                // temporary file at the path.
                fos.close();
                if (!written) {
                    throw new IOException("Could not write the temporary JPEG");
                }
                File f = new File(pictureFile.getPath());
                if (!f.isFile()) {
                    File[] contents;
                    contents = f.listFiles();

                    for (File file : contents) {
                        if (file.isDirectory()) {
                            continue;
                        }
                    }
                }
            } catch (FileNotFoundException e) {
                throw e;
            } catch (IOException e) {
                throw e;
            }
        }
        return pictureFile;
    }

    /**
     * Takes the record list as its first execute argument, decodes a thumbnail for each record in
     * the background, and then reports to the enclosing worker's presenter on the UI thread.
     */
    private class ProcessS3PhotoListAsync extends AsyncTask<Object, Void, Boolean> {

        Context context;
        List<S3ProfilePic> s3PhotosList;

        private ProcessS3PhotoListAsync(Context context) {
            this.context = context;
        }

        @Override
        protected Boolean doInBackground(Object... objects) {
            // Only the first argument is read. It is kept in a field so that onPostExecute can
            // hand the same list to the presenter.
            this.s3PhotosList = (List<S3ProfilePic>) objects[0];
            boolean error = false;
            for(S3ProfilePic s3PhotoRecord : this.s3PhotosList) {
                try {
                    // Decodes each record's stored bytes into a thumbnail. A null bitmap leaves
                    // the record without a bitmap instead of failing the batch.
                    Bitmap bitmap = BitmapLoader.getProfileThumbnail(this.context, s3PhotoRecord.getImageByte());
                    if(bitmap != null) {
                        s3PhotoRecord.setBitmap(bitmap);
                    }
                } catch(Exception e) {
                    // An exception for one record requests garbage collection and moves on to the
                    // next record, so one bad image does not stop the rest.
                    System.gc();
                }
            }

            return error;
        }

        /**
         * <p>Runs on the UI thread after {@link #doInBackground}. The
         * specified result is the value returned by {@link #doInBackground}.</p>
         * <p/>
         * <p>This method won't be invoked if the task was cancelled.</p>
         *
         * @param result The result of the operation computed by {@link #doInBackground}.
         */
        @Override
        protected void onPostExecute(Boolean result) {
            // A true result shows an error. Otherwise the whole list is appended, including
            // records that did not get a bitmap.
            if (result) {
                presenter.showError();
            } else {
                presenter.appendToList(this.s3PhotosList);
            }
        }
    }
}
