package com.norlavio.android.models.api.gift;

/**
 * One frame of a gift animation: its index in the animation (0 is the thumbnail) and the image
 * bytes, which stay null until loaded.
 */
public class CheersGiftFrame {

    private long index;

    private byte[] imageBuffer;

    public CheersGiftFrame() {
    }

    public long getIndex() {
        return index;
    }

    public void setIndex(long index) {
        this.index = index;
    }

    public byte[] getImageBuffer() {
        return imageBuffer;
    }

    public void setImageBuffer(byte[] imageBuffer) {
        this.imageBuffer = imageBuffer;
    }
}
