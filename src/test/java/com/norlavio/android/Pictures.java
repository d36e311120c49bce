package com.norlavio.android;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

/** One-colour photos on the device, and the check of the colour an image shows. */
public class Pictures {

    /** A photo as a camera or gallery would leave it on the device: a JPEG in the pictures folder. */
    public static File photo(int color) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        new Canvas(bitmap).drawColor(color);
        File file = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "IMG_" + System.nanoTime() + ".jpg");
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        out.close();
        return file;
    }

    /** Whether the image view shows a bitmap of about the given colour. */
    public static boolean isColour(ImageView view, int rgb) {
        return view.getDrawable() instanceof BitmapDrawable && isColour(((BitmapDrawable) view.getDrawable()).getBitmap(), rgb);
    }

    /** Whether the bitmap's centre has about the given colour, give or take what JPEG compression changes. */
    public static boolean isColour(Bitmap bitmap, int rgb) {
        int pixel = bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
        for (int shift = 0; shift <= 16; shift += 8) {
            if (Math.abs(((pixel >> shift) & 0xFF) - ((rgb >> shift) & 0xFF)) > 16) {
                return false;
            }
        }
        return true;
    }
}
