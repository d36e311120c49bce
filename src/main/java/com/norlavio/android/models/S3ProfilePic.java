package com.norlavio.android.models;

import android.graphics.Bitmap;

/**
 * A profile or gallery picture stored in S3: its key, its bytes (also kept in the user_pics
 * table) and, once decoded, its bitmap.
 */
public class S3ProfilePic {

    private String key;
    private byte[] imageByte;
    private Bitmap bitmap;

    public S3ProfilePic() {
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public byte[] getImageByte() {
        return imageByte;
    }

    public void setImageByte(byte[] imageByte) {
        this.imageByte = imageByte;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}
