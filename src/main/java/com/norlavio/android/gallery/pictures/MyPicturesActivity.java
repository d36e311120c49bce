/*
 * Shows the signed-in user's photos in a grid backed by a list this activity owns, and keeps that
 * list and the grid adapter in step. onCreate builds the worker with the activity as its presenter
 * and starts the first load, which ends in appendToList or showError; both hide the progress bar.
 * A picked image comes back through onActivityResult to addPicture, which puts it in the grid
 * before handing it to the worker. A long press asks for confirmation, then deletePicture chains
 * an S3 delete task and a local delete task through their listeners.
 */
package com.norlavio.android.gallery.pictures;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.norlavio.android.BaseActivity;
import com.norlavio.android.Constants;
import com.norlavio.android.R;
import com.norlavio.android.login.DatabaseTransactionListener;
import com.norlavio.android.models.S3ProfilePic;
import com.norlavio.android.utils.AsyncTaskListener;
import com.norlavio.android.utils.BitmapLoader;
import com.norlavio.android.utils.StringHelper;
import com.norlavio.android.utils.UiHelper;
import com.norlavio.android.utils.data.UserProfileProvider;
import com.norlavio.android.workers.DeletePhotoFromS3Async;
import com.norlavio.android.workers.PersistDeleteS3PhotoAsync;
import com.flurry.android.FlurryAgent;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.RejectedExecutionException;

/**
 * The current user's photo gallery. It lists the photos stored under the user's uploaded prefix,
 * adds a photo picked from the device, and deletes a photo after a long press and a confirmation.
 * The activity is the presenter its worker reports to.
 */
public class MyPicturesActivity extends BaseActivity implements MyPicturesPresenter, View.OnClickListener,
        AdapterView.OnItemLongClickListener {

    /**
     * Built in onCreate with this activity as its presenter, so loading results come back through
     * showError and appendToList.
     */
    private MyPicturesWorker myPicturesWorker;
    /**
     * The one list the adapter reads; every add or remove is followed by notifyDataSetChanged so
     * the grid matches it.
     */
    private List<S3ProfilePic> pictures;
    private PicturesAdapter picturesAdapter;
    /**
     * Visible while the first load or a delete runs; showError, appendToList and a finished delete
     * hide it.
     */
    private ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_pictures);

        // The worker, list and adapter are all set up before downloadS3Photos is called at the
        // end, since its results are appended to this list.
        myPicturesWorker = new MyPicturesWorkerImpl(this);
        pictures = new ArrayList<>();
        picturesAdapter = new PicturesAdapter();

        GridView picturesGrid = (GridView) findViewById(R.id.picturesGrid);
        picturesGrid.setAdapter(picturesAdapter);
        picturesGrid.setOnItemLongClickListener(this);

        Button buttonAddPicture = (Button) findViewById(R.id.buttonAddPicture);
        buttonAddPicture.setOnClickListener(this);

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Shown from the start because the first load begins as the last step of onCreate.
        progressBar.setVisibility(View.VISIBLE);

        myPicturesWorker.downloadS3Photos(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
    }

    @Override
    protected void onStop() {
        super.onStop();
        FlurryAgent.onEndSession(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action bar's up arrow acts as back, and the call still falls through to the
        // superclass.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void showError() {
        progressBar.setVisibility(View.GONE);
        UiHelper.showGenericErrorDialog(this);
    }

    @Override
    public void appendToList(List<S3ProfilePic> s3ProfilePics) {
        progressBar.setVisibility(View.GONE);
        // addAll appends, so photos already in the list, such as one just picked, stay where they
        // are and the loaded ones follow them.
        pictures.addAll(s3ProfilePics);
        picturesAdapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.buttonAddPicture:
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("image/*");
                startActivityForResult(Intent.createChooser(intent, getString(R.string.label_select_picture)),
                        Constants.REQUEST_IMAGE_FROM_GALLERY);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick has a result other than RESULT_OK or no data, and is ignored.
        if (requestCode == Constants.REQUEST_IMAGE_FROM_GALLERY && resultCode == RESULT_OK && data != null) {
            addPicture(data.getData());
        }
    }

    /**
     * The picked image is scaled down, shown at once, then uploaded under a new key in the user's
     * uploaded prefix and stored locally with its JPEG bytes.
     */
    private void addPicture(Uri uri) {
        Bitmap bitmap;
        // An IOException is treated like a null bitmap, so both end in the error dialog below.
        try {
            bitmap = BitmapLoader.getRotatedImage(this, uri, true);
        } catch (IOException e) {
            bitmap = null;
        }

        if (bitmap == null) {
            showError();
            return;
        }

        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        // The compressed bytes become the photo's image bytes, while the bitmap itself is kept for
        // display in the grid.
        bitmap.compress(Bitmap.CompressFormat.JPEG, Constants.IMAGE_QUALITY, outputStream);

        String userName = UserProfileProvider.getInstance().getUserProfile().getUserName();
        S3ProfilePic s3ProfilePic = new S3ProfilePic();
        // The key is the uploaded prefix, a slash, then the current time in milliseconds, so a
        // prefix P picked at 123456789 gives "P/123456789".
        s3ProfilePic.setKey(StringHelper.getUploadedPrefix(userName) + "/" + System.currentTimeMillis());
        s3ProfilePic.setImageByte(outputStream.toByteArray());
        s3ProfilePic.setBitmap(bitmap);

        // Added to the list before the worker is called, so the photo shows at once.
        pictures.add(s3ProfilePic);
        picturesAdapter.notifyDataSetChanged();

        // Upload is requested first, then local storage, both with the same photo object.
        myPicturesWorker.uploadPhotoToS3(this, s3ProfilePic);
        myPicturesWorker.persistPhotoToDB(this, s3ProfilePic);
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
        // The photo is looked up now and captured as final, so the confirmation acts on this
        // object even if the list changes before Delete is tapped.
        final S3ProfilePic s3ProfilePic = pictures.get(position);
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setIcon(R.drawable.ic_action_warning);
            builder.setMessage(R.string.delete_picture_prompt);
            builder.setPositiveButton(R.string.label_delete, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    deletePicture(s3ProfilePic);
                }
            });
            // Cancel has no listener, so it only closes the dialog.
            builder.setNegativeButton(R.string.button_cancel, null);
            builder.create().show();
        } catch (Exception e) {}
        // Returning true consumes the long press.
        return true;
    }

    /**
     * The photo is removed from S3 first; only then is its local record deleted and the grid
     * updated, so a failed S3 delete leaves everything as it was.
     */
    private void deletePicture(final S3ProfilePic s3ProfilePic) {
        // Stays visible for the whole chain; only the local delete's success hides it, and every
        // failure path goes through showError, which hides it too.
        progressBar.setVisibility(View.VISIBLE);

        // Only the no-argument success starts the local delete; the overload with a result does
        // nothing here.
        DeletePhotoFromS3Async deleteTask = new DeletePhotoFromS3Async(this, new AsyncTaskListener() {
            @Override
            public void onTaskSuccess(Object object) {
            }

            @Override
            public void onTaskSuccess() {
                // The local delete is created only after the S3 delete succeeds, and is given the
                // same key.
                PersistDeleteS3PhotoAsync persistDeleteTask = new PersistDeleteS3PhotoAsync(MyPicturesActivity.this,
                        new DatabaseTransactionListener() {
                            @Override
                            public void onTransactionSuccess(Object objResult) {
                                progressBar.setVisibility(View.GONE);
                                // Removed by object, not by position, because positions may have
                                // shifted while the tasks ran, for example after a load appended
                                // photos.
                                pictures.remove(s3ProfilePic);
                                picturesAdapter.notifyDataSetChanged();
                            }

                            @Override
                            public void onTransactionError() {
                                showError();
                            }
                        });
                try {
                    persistDeleteTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, s3ProfilePic.getKey());
                } catch (RejectedExecutionException e) {
                    showError();
                }
            }

            @Override
            public void onTaskError() {
                showError();
            }
        });

        // THREAD_POOL_EXECUTOR runs the task alongside other AsyncTasks rather than on the serial
        // default; a rejected submit is shown as the generic error instead of throwing.
        try {
            // Bucket name first, then key.
            deleteTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, StringHelper.getBucketName(), s3ProfilePic.getKey());
        } catch (RejectedExecutionException e) {
            showError();
        }
    }

    /**
     * One square image per photo; a photo whose thumbnail could not be decoded shows empty.
     */
    private class PicturesAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return pictures.size();
        }

        @Override
        public S3ProfilePic getItem(int position) {
            return pictures.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Positions serve as ids.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are bare ImageViews, so a recycled view can be cast directly.
            ImageView imageView = (ImageView) convertView;
            if (imageView == null) {
                imageView = new ImageView(MyPicturesActivity.this);
                // 100 dp in pixels, so density 2.0 gives 200 px tall; the width follows the grid
                // column through MATCH_PARENT.
                int size = (int) (100 * getResources().getDisplayMetrics().density);
                imageView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, size));
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            }
            // The bitmap is set on every call, reused view or not, so a reused view never keeps
            // the previous photo.
            imageView.setImageBitmap(getItem(position).getBitmap());
            return imageView;
        }
    }
}
