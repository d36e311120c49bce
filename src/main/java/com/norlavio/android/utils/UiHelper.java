/*
 * Static helpers for common screen tasks: toggling the soft keyboard for a view, launching a
 * square image crop that writes into a temporary JPEG, and showing a fixed error dialog.
 */
package com.norlavio.android.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.android.camera.CropImageIntentBuilder;
import com.norlavio.android.Constants;
import com.norlavio.android.R;

import java.io.File;
import java.io.IOException;

public class UiHelper {

    public static void hideKeyboard(Context context, View view){
        InputMethodManager inputManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // The window token comes from the view, so the view must be attached to a window for the
        // call to target it.
        inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static void showKeyboard(Context context, View view){
        InputMethodManager inputManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    /**
     * Starts the crop screen for a result. The caller reads the cropped JPEG from the temporary
     * file in onActivityResult under Constants.REQUEST_CROP_IMAGE; no crop starts when no
     * temporary file can be made.
     */
    public static void showCropImageScreen(final Activity activity, Uri resourceImage) throws IOException {
        File destinationTempFile = FileHelper.getTemporaryJpegFile(activity);
        if (destinationTempFile == null) {
            throw new IOException("No temporary file for the crop result");
        }
        Uri destinationTempFileUri = Uri.fromFile(destinationTempFile);

        // Equal width and height request a square crop.
        int aspectWidth = 600;
        int aspectHeight = 600;
        int outputQuality = 100;

        CropImageIntentBuilder cropImageIntentBuilder = new CropImageIntentBuilder(aspectWidth, aspectHeight, destinationTempFileUri);
        cropImageIntentBuilder.setOutputQuality(outputQuality);
        cropImageIntentBuilder.setScaleUpIfNeeded(true);
        cropImageIntentBuilder.setSourceImage(resourceImage);

        activity.startActivityForResult(cropImageIntentBuilder.getIntent(activity), Constants.REQUEST_CROP_IMAGE);
    }

    public static void showGenericErrorDialog(Context context){
        // Any exception while building or showing the dialog is swallowed, so showing it is best
        // effort.
        try{
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle(R.string.error);
            builder.setIcon(R.drawable.ic_action_error);
            builder.setMessage(R.string.generic_error_message);
            builder.setNeutralButton(R.string.button_ok, null);
            builder.setCancelable(false);

            AlertDialog alertDialog = builder.create();
            alertDialog.show();
        } catch (Exception e){

        }
    }
}
