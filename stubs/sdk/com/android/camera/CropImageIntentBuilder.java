/*
 * Stand-in for android-cropimage's com.android.camera.CropImageIntentBuilder (not served by any
 * Maven registry). getIntent() builds an ACTION_EDIT Intent for the source image (data, type
 * image/*) that carries the output Uri as MediaStore.EXTRA_OUTPUT and the crop settings as extras
 * ("aspectX", "aspectY", "outputQuality", "scaleUpIfNeeded"); whatever handles it is expected to
 * write the cropped image to the output Uri.
 */
package com.android.camera;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

public class CropImageIntentBuilder {

    private final int aspectX;
    private final int aspectY;
    private final Uri saveUri;
    private Uri sourceImage;
    private int outputQuality = 100;
    private boolean scaleUpIfNeeded;

    public CropImageIntentBuilder(int aspectX, int aspectY, Uri saveUri) {
        this.aspectX = aspectX;
        this.aspectY = aspectY;
        this.saveUri = saveUri;
    }

    public void setOutputQuality(int outputQuality) {
        this.outputQuality = outputQuality;
    }

    public void setScaleUpIfNeeded(boolean scaleUpIfNeeded) {
        this.scaleUpIfNeeded = scaleUpIfNeeded;
    }

    public void setSourceImage(Uri sourceImage) {
        this.sourceImage = sourceImage;
    }

    public Intent getIntent(Context context) {
        Intent intent = new Intent(Intent.ACTION_EDIT);
        intent.setDataAndType(sourceImage, "image/*");
        intent.putExtra(MediaStore.EXTRA_OUTPUT, saveUri);
        intent.putExtra("aspectX", aspectX);
        intent.putExtra("aspectY", aspectY);
        intent.putExtra("outputQuality", outputQuality);
        intent.putExtra("scaleUpIfNeeded", scaleUpIfNeeded);
        return intent;
    }
}
