/*
 * Decodes images from content URIs, file paths, asset paths and byte arrays into bitmaps, and
 * reshapes the results by rotating, resizing or blurring them. Each sampled decode runs twice: a
 * bounds-only pass fills in the image's width and height, getSampleSize turns those into a
 * power-of-two factor, and a second pass decodes the pixels at that factor. For URIs, getRotation
 * reads the EXIF orientation and rotate applies it after decoding. The class is never instantiated
 * and keeps no state between calls.
 */
package com.norlavio.android.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;

import com.norlavio.android.Constants;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/**
 * Static helpers that decode images from files, URIs, assets and byte arrays, sampled down to the
 * app's sizes: THUMBNAIL_SIZE for thumbnails, PROFILE_THUMBNAIL_SIZE for profile pictures and
 * IMAGE_ATTACHMENT_SIZE for photos being sent. Sampling divides both sides by the largest power
 * of two that keeps them at or above the size, so a 2000x1500 photo sampled for 400 decodes at
 * 1000x750.
 */
public class BitmapLoader {

    private BitmapLoader() {
    }

    public static Bitmap decodeFile(File file) {
        // BitmapFactory returns null when the file is missing or is not an image, so callers must
        // check for null.
        return BitmapFactory.decodeFile(file.getPath());
    }

    /*
     * Full size
     */
    public static Bitmap getImage(Context context, Uri uri) throws IOException {
        return decodeUri(context, uri, 0);
    }

    /**
     * An absolute path is read from the file system; a relative one, such as a sticker path
     * "xhdpi/stickers/<pack>/contents/<name>", from the app's assets.
     */
    public static Bitmap getImage(Context context, String path) throws IOException {
        // openPath throws IOException when the file or asset cannot be opened, and that exception
        // reaches the caller.
        InputStream inputStream = openPath(context, path);
        try {
            return BitmapFactory.decodeStream(inputStream);
        } finally {
            inputStream.close();
        }
    }

    public static Bitmap getImage(Context context, byte[] imageBytes) {
        return BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length);
    }

    /*
     * Thumbnails
     */
    public static Bitmap getThumbnail(Context context, Uri uri) throws IOException {
        return decodeUri(context, uri, Constants.THUMBNAIL_SIZE);
    }

    /**
     * Same path rules as getImage(Context, String). Returns null when the image cannot be read.
     */
    public static Bitmap getThumbnail(Context context, String path) {
        // Two streams are opened because the bounds pass reads the first one to its end. Any
        // IOException, from either open or from a close, makes this method return null.
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            InputStream boundsStream = openPath(context, path);
            BitmapFactory.decodeStream(boundsStream, null, options);
            boundsStream.close();

            options.inSampleSize = getSampleSize(options, Constants.THUMBNAIL_SIZE);
            options.inJustDecodeBounds = false;
            InputStream inputStream = openPath(context, path);
            Bitmap bitmap = BitmapFactory.decodeStream(inputStream, null, options);
            inputStream.close();
            return bitmap;
        } catch (IOException e) {
            return null;
        }
    }

    public static Bitmap getThumbnail(Context context, byte[] imageBytes) {
        return decodeBytes(imageBytes, Constants.THUMBNAIL_SIZE);
    }

    /**
     * The context is not used; this simply forwards to the byte-array overload.
     */
    public static Bitmap getProfileThumbnail(Context context, byte[] imageBytes) {
        return getProfileThumbnail(imageBytes);
    }

    public static Bitmap getProfileThumbnail(byte[] imageBytes) {
        return decodeBytes(imageBytes, Constants.PROFILE_THUMBNAIL_SIZE);
    }

    /*
     * Upright images: the EXIF orientation the camera wrote is applied to the pixels.
     */
    public static Bitmap getRotatedProfileThumbnail(Context context, Uri uri) throws IOException {
        Bitmap bitmap = decodeUri(context, uri, Constants.PROFILE_THUMBNAIL_SIZE);
        // rotate recycles the decoded bitmap whenever it makes a new one, so only the returned
        // bitmap may be used.
        return rotate(bitmap, getRotation(context, uri));
    }

    /**
     * scaleDown samples the image to IMAGE_ATTACHMENT_SIZE, for photos that are sent; otherwise it
     * is decoded at full size.
     */
    public static Bitmap getRotatedImage(Context context, Uri uri, boolean scaleDown) throws IOException {
        Bitmap bitmap = decodeUri(context, uri, scaleDown ? Constants.IMAGE_ATTACHMENT_SIZE : 0);
        return rotate(bitmap, getRotation(context, uri));
    }

    /**
     * Scales the bitmap to fit inside newWidth x newHeight, keeping its aspect ratio. A bitmap that
     * already fits is returned as it is.
     */
    public static Bitmap getResizedBitmap(Bitmap bitmap, int newHeight, int newWidth) {
        // Because of the parameter order, the height comes before the width. Fitting a 1000x500
        // bitmap into 200x200 gives scale min(0.2, 0.4) = 0.2, which produces a 200x100 result.
        float scale = Math.min((float) newWidth / bitmap.getWidth(), (float) newHeight / bitmap.getHeight());
        if (scale >= 1) {
            return bitmap;
        }
        // The floor of 1 keeps thin images from getting a zero side: 1000x2 at a scale of 0.2
        // would round its height to 0, so the height becomes 1.
        int width = Math.max(1, Math.round(bitmap.getWidth() * scale));
        int height = Math.max(1, Math.round(bitmap.getHeight() * scale));
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    /**
     * Stack blur: each pass averages every pixel with its neighbours up to radius away, weighted
     * by nearness, first along rows and then along columns. Returns a blurred copy; a radius below
     * 1 returns null.
     */
    public static Bitmap fastBlur(Bitmap sentBitmap, int radius) {
        Bitmap bitmap = sentBitmap.copy(Bitmap.Config.ARGB_8888, true);

        if (radius < 1) {
            return null;
        }

        int w = bitmap.getWidth();
        int h = bitmap.getHeight();

        int[] pix = new int[w * h];
        bitmap.getPixels(pix, 0, w, 0, 0, w, h);

        // wm and hm are the last column and the last row. They clamp reads at the right and bottom
        // edges, so edge pixels are repeated instead of being read out of bounds.
        int wm = w - 1;
        int hm = h - 1;
        int wh = w * h;
        int div = radius + radius + 1;

        int r[] = new int[wh];
        int g[] = new int[wh];
        int b[] = new int[wh];
        int rsum, gsum, bsum, x, y, i, p, yp, yi, yw;
        int vmin[] = new int[Math.max(w, h)];

        // divsum is (radius + 1) squared, which equals the sum of the weights 1, 2, ..., radius +
        // 1, ..., 2, 1. With radius 2, div is 5 and the weights 1, 2, 3, 2, 1 sum to 9. dv[i] = i
        // / 9 then turns a weighted sum into an average, and its 256 * 9 entries cover the largest
        // possible sum, 255 * 9.
        int divsum = (div + 1) >> 1;
        divsum *= divsum;
        int dv[] = new int[256 * divsum];
        for (i = 0; i < 256 * divsum; i++) {
            dv[i] = (i / divsum);
        }

        yw = yi = 0;

        // stack is a circular buffer of the div channel values currently in the window. outsum
        // holds the values at or before the centre, and insum holds the values after it.
        int[][] stack = new int[div][3];
        int stackpointer;
        int stackstart;
        int[] sir;
        int rbs;
        int r1 = radius + 1;
        int routsum, goutsum, boutsum;
        int rinsum, ginsum, binsum;

        // The horizontal pass writes each row's blurred channels into r, g and b. The alpha
        // channel is dropped here and restored from pix in the vertical pass.
        for (y = 0; y < h; y++) {
            rinsum = ginsum = binsum = routsum = goutsum = boutsum = rsum = gsum = bsum = 0;
            for (i = -radius; i <= radius; i++) {
                // Math.max(i, 0) repeats the first pixel of the row for window positions left of
                // the image.
                p = pix[yi + Math.min(wm, Math.max(i, 0))];
                sir = stack[i + radius];
                sir[0] = (p & 0xff0000) >> 16;
                sir[1] = (p & 0x00ff00) >> 8;
                sir[2] = (p & 0x0000ff);
                rbs = r1 - Math.abs(i);
                rsum += sir[0] * rbs;
                gsum += sir[1] * rbs;
                bsum += sir[2] * rbs;
                if (i > 0) {
                    rinsum += sir[0];
                    ginsum += sir[1];
                    binsum += sir[2];
                } else {
                    routsum += sir[0];
                    goutsum += sir[1];
                    boutsum += sir[2];
                }
            }
            stackpointer = radius;

            for (x = 0; x < w; x++) {

                r[yi] = dv[rsum];
                g[yi] = dv[gsum];
                b[yi] = dv[bsum];

                // When the window slides one step, each pixel at or before the centre loses one
                // unit of weight. The oldest pixel then leaves outsum and its stack slot is reused
                // for the pixel entering on the right.
                rsum -= routsum;
                gsum -= goutsum;
                bsum -= boutsum;

                stackstart = stackpointer - radius + div;
                sir = stack[stackstart % div];

                routsum -= sir[0];
                goutsum -= sir[1];
                boutsum -= sir[2];

                // vmin is filled only on the first row and reused for every later row, because the
                // clamped column index is the same for each row.
                if (y == 0) {
                    vmin[x] = Math.min(x + radius + 1, wm);
                }
                p = pix[yw + vmin[x]];

                sir[0] = (p & 0xff0000) >> 16;
                sir[1] = (p & 0x00ff00) >> 8;
                sir[2] = (p & 0x0000ff);

                rinsum += sir[0];
                ginsum += sir[1];
                binsum += sir[2];

                // Adding insum gives each pixel after the centre one more unit of weight,
                // including the pixel that just entered.
                rsum += rinsum;
                gsum += ginsum;
                bsum += binsum;

                // The new centre pixel moves from insum to outsum, so the two sums keep splitting
                // the window at the centre for the next step.
                stackpointer = (stackpointer + 1) % div;
                sir = stack[(stackpointer) % div];

                routsum += sir[0];
                goutsum += sir[1];
                boutsum += sir[2];

                rinsum -= sir[0];
                ginsum -= sir[1];
                binsum -= sir[2];

                yi++;
            }
            yw += w;
        }
        for (x = 0; x < w; x++) {
            rinsum = ginsum = binsum = routsum = goutsum = boutsum = rsum = gsum = bsum = 0;
            // yp starts radius rows above the top, and Math.max(0, yp) repeats row 0 for those
            // positions, just as the row pass repeats column 0.
            yp = -radius * w;
            for (i = -radius; i <= radius; i++) {
                yi = Math.max(0, yp) + x;

                sir = stack[i + radius];

                sir[0] = r[yi];
                sir[1] = g[yi];
                sir[2] = b[yi];

                rbs = r1 - Math.abs(i);

                rsum += r[yi] * rbs;
                gsum += g[yi] * rbs;
                bsum += b[yi] * rbs;

                if (i > 0) {
                    rinsum += sir[0];
                    ginsum += sir[1];
                    binsum += sir[2];
                } else {
                    routsum += sir[0];
                    goutsum += sir[1];
                    boutsum += sir[2];
                }

                // yp stops advancing once i reaches hm, so an image with fewer rows than the
                // window reuses its last row.
                if (i < hm) {
                    yp += w;
                }
            }
            yi = x;
            stackpointer = radius;
            for (y = 0; y < h; y++) {
                // Keep the alpha of the original pixel.
                pix[yi] = (0xff000000 & pix[yi]) | (dv[rsum] << 16) | (dv[gsum] << 8) | dv[bsum];

                rsum -= routsum;
                gsum -= goutsum;
                bsum -= boutsum;

                stackstart = stackpointer - radius + div;
                sir = stack[stackstart % div];

                routsum -= sir[0];
                goutsum -= sir[1];
                boutsum -= sir[2];

                if (x == 0) {
                    // Unlike the row pass, vmin holds a row offset here, already multiplied by w,
                    // so adding x gives the index into r, g and b.
                    vmin[y] = Math.min(y + r1, hm) * w;
                }
                p = x + vmin[y];

                sir[0] = r[p];
                sir[1] = g[p];
                sir[2] = b[p];

                rinsum += sir[0];
                ginsum += sir[1];
                binsum += sir[2];

                rsum += rinsum;
                gsum += ginsum;
                bsum += binsum;

                stackpointer = (stackpointer + 1) % div;
                sir = stack[stackpointer];

                routsum += sir[0];
                goutsum += sir[1];
                boutsum += sir[2];

                rinsum -= sir[0];
                ginsum -= sir[1];
                binsum -= sir[2];

                yi += w;
            }
        }

        bitmap.setPixels(pix, 0, w, 0, 0, w, h);

        return bitmap;
    }

    /**
     * size 0 decodes at full size. A stream that cannot be opened throws; one that is not an
     * image gives null.
     */
    private static Bitmap decodeUri(Context context, Uri uri, int size) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();

        // With a size of 0 the options stay at their defaults and the image is decoded at full
        // size. getSampleSize is skipped in that case, because its loop condition would always
        // hold for a size of 0.
        if (size > 0) {
            options.inJustDecodeBounds = true;
            InputStream boundsStream = openUri(context, uri);
            // With inJustDecodeBounds set, decodeStream returns no bitmap and only fills outWidth
            // and outHeight.
            BitmapFactory.decodeStream(boundsStream, null, options);
            boundsStream.close();

            options.inSampleSize = getSampleSize(options, size);
            options.inJustDecodeBounds = false;
        }

        InputStream inputStream = openUri(context, uri);
        try {
            return BitmapFactory.decodeStream(inputStream, null, options);
        } finally {
            inputStream.close();
        }
    }

    private static Bitmap decodeBytes(byte[] imageBytes, int size) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // A byte array can be read twice, so both passes use the same array and no reopening is
        // needed.
        BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length, options);

        options.inSampleSize = getSampleSize(options, size);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length, options);
    }

    /**
     * The largest power of two that keeps both sides at or above size.
     */
    private static int getSampleSize(BitmapFactory.Options options, int size) {
        int sampleSize = 1;
        // The factor doubles only while both sides would stay at or above size. For a 2000x1500
        // image and a size of 400, factor 2 gives 1000x750, which passes. Factor 4 gives 500x375,
        // which fails on the height, so the factor is 2.
        while (options.outWidth / (sampleSize * 2) >= size && options.outHeight / (sampleSize * 2) >= size) {
            sampleSize *= 2;
        }
        return sampleSize;
    }

    private static InputStream openUri(Context context, Uri uri) throws IOException {
        InputStream inputStream = context.getContentResolver().openInputStream(uri);
        // ContentResolver.openInputStream can return null. Turning that into a
        // FileNotFoundException lets callers handle every open failure as an IOException.
        if (inputStream == null) {
            throw new FileNotFoundException(uri.toString());
        }
        return inputStream;
    }

    private static InputStream openPath(Context context, String path) throws IOException {
        // On Android, File.separator is "/", so a leading slash marks an absolute file-system path
        // and anything else is looked up in the assets.
        if (path.startsWith(File.separator)) {
            return new FileInputStream(path);
        }
        return context.getAssets().open(path);
    }

    /**
     * Degrees to turn the image clockwise, read from the EXIF data of the file behind the URI; 0
     * when there is none.
     */
    private static int getRotation(Context context, Uri uri) {
        // Without a file path the EXIF data cannot be opened, so the image is treated as upright.
        String path = FileHelper.getPath(context, uri);
        if (path == null) {
            return 0;
        }
        try {
            ExifInterface exifInterface = new ExifInterface(path);
            int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                // Mirrored and transposed orientations also map to 0, so only pure rotations are
                // corrected.
                default:
                    return 0;
            }
        } catch (IOException e) {
            return 0;
        }
    }

    private static Bitmap rotate(Bitmap bitmap, int degrees) {
        if (bitmap == null || degrees == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        // Bitmap.createBitmap can return the same bitmap it was given. The input is recycled only
        // when a new bitmap was made, so the returned bitmap is never recycled.
        if (rotated != bitmap) {
            bitmap.recycle();
        }
        return rotated;
    }
}
