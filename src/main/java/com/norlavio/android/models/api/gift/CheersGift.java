package com.norlavio.android.models.api.gift;

import com.norlavio.android.models.api.Currency;

import java.util.ArrayList;
import java.util.List;

/**
 * The type Cheers gift.
 */
public class CheersGift {

    private boolean secret;

    private CheersGiftCategory cheersGiftCategory;

    private Currency currency;

    private double duration;

    private String fileName;

    private long giftId;

    private int numberOfFiles;

    private double price;

    private byte[] thumbnail;

    private List<CheersGiftFrame> frames;

    private String giftType;

    private boolean doNotTouch;

    /**
     * Instantiates a new Cheers gift.
     */
    public CheersGift() {
        // Only this constructor creates the frames list, so getFrames is non-null here. The full
        // constructor leaves frames null.
        frames = new ArrayList<CheersGiftFrame>();
    }

    /**
     * Instantiates a new Cheers gift.
     *
     * @param cheersGiftCategory the cheers gift category
     * @param currency           the currency
     * @param duration           the duration
     * @param fileName           the file name
     * @param giftId             the gift id
     * @param numberOfFiles      the number of files
     * @param price              the price
     * @param secret             the secret
     * @param giftType           the gift type
     * @param doNotTouch         the do not touch
     */
    public CheersGift(CheersGiftCategory cheersGiftCategory, Currency currency, double duration, String fileName, long giftId, int numberOfFiles, double price, boolean secret, String giftType, boolean doNotTouch) {
        // Leaves frames and thumbnail null. Code that calls getFrames on a gift built this way
        // must handle null.
        this.cheersGiftCategory = cheersGiftCategory;
        this.currency = currency;
        this.duration = duration;
        this.fileName = fileName;
        this.giftId = giftId;
        this.numberOfFiles = numberOfFiles;
        this.price = price;
        this.secret = secret;
        this.giftType = giftType;
        this.doNotTouch = doNotTouch;
    }

    /**
     * Gets cheers gift category.
     *
     * @return the cheers gift category
     */
    public CheersGiftCategory getCheersGiftCategory() {
        return cheersGiftCategory;
    }

    /**
     * Sets cheers gift category.
     *
     * @param cheersGiftCategory the cheers gift category
     */
    public void setCheersGiftCategory(CheersGiftCategory cheersGiftCategory) {
        this.cheersGiftCategory = cheersGiftCategory;
    }

    /**
     * Gets currency.
     *
     * @return the currency
     */
    public Currency getCurrency() {
        return currency;
    }

    /**
     * Sets currency.
     *
     * @param currency the currency
     */
    public void setCurrency(Currency currency) {
        this.currency = currency;
    }

    /**
     * Gets duration.
     *
     * @return the duration
     */
    public double getDuration() {
        return duration;
    }

    /**
     * Sets duration.
     *
     * @param duration the duration
     */
    public void setDuration(double duration) {
        this.duration = duration;
    }

    /**
     * Gets file name.
     *
     * @return the file name
     */
    public String getFileName() {
        return fileName;
    }

    /**
     * Sets file name.
     *
     * @param fileName the file name
     */
    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    /**
     * Gets gift id.
     *
     * @return the gift id
     */
    public long getGiftId() {
        return giftId;
    }

    /**
     * Sets gift id.
     *
     * @param giftId the gift id
     */
    public void setGiftId(long giftId) {
        this.giftId = giftId;
    }

    /**
     * Gets number of files.
     *
     * @return the number of files
     */
    public int getNumberOfFiles() {
        return numberOfFiles;
    }

    /**
     * Sets number of files.
     *
     * @param numberOfFiles the number of files
     */
    public void setNumberOfFiles(int numberOfFiles) {
        this.numberOfFiles = numberOfFiles;
    }

    /**
     * Gets price.
     *
     * @return the price
     */
    public double getPrice() {
        return price;
    }

    /**
     * Sets price.
     *
     * @param price the price
     */
    public void setPrice(double price) {
        this.price = price;
    }

    /**
     * Get thumbnail byte [ ].
     *
     * @return the byte [ ]
     */
    public byte[] getThumbnail() {
        return thumbnail;
    }

    /**
     * Sets thumbnail.
     *
     * @param thumbnail the thumbnail
     */
    public void setThumbnail(byte[] thumbnail) {
        // Stores the caller's array itself. Later writes to that array show up in this gift.
        this.thumbnail = thumbnail;
    }

    /**
     * Get frames list.
     *
     * @return the list
     */
    public List<CheersGiftFrame> getFrames() {
        // Returns the live list, so adding or removing frames through it changes this gift.
        return frames;
    }

    /**
     * Sets frames.
     *
     * @param frames the frames
     */
    public void setFrames(List<CheersGiftFrame> frames) {
        this.frames = frames;
    }

    /**
     * Is secret boolean.
     *
     * @return the boolean
     */
    public boolean isSecret() {
        return secret;
    }

    /**
     * Sets secret.
     *
     * @param secret the secret
     */
    public void setSecret(boolean secret) {
        this.secret = secret;
    }

    /**
     * Gets gift type.
     *
     * @return the gift type
     */
    public String getGiftType() {
        return giftType;
    }

    /**
     * Sets gift type.
     *
     * @param giftType the gift type
     */
    public void setGiftType(String giftType) {
        this.giftType = giftType;
    }

    /**
     * Is do not touch boolean.
     *
     * @return the boolean
     */
    public boolean isDoNotTouch() {
        return doNotTouch;
    }

    /**
     * Sets do not touch.
     *
     * @param doNotTouch the do not touch
     */
    public void setDoNotTouch(boolean doNotTouch) {
        this.doNotTouch = doNotTouch;
    }

    @Override
    public boolean equals(Object o) {
        boolean isTheSame = false;

        // instanceof is false for null, so equals(null) returns false without touching other's
        // fields.
        if (o instanceof CheersGift) {
            CheersGift other = (CheersGift)o;
            // Equality depends only on giftId, price and giftType, with two null types counting as
            // equal. Category, currency, frames and the flags are ignored.
            if (this.getGiftId() == other.getGiftId() &&
                    this.getPrice() == other.getPrice() &&
                    (this.getGiftType() == null ? other.getGiftType() == null
                            : this.getGiftType().equals(other.getGiftType()))) {
                isTheSame = true;
            }
        }

        return isTheSame;
    }

    @Override
    public int hashCode() {
        // The hash uses only giftId. This stays consistent with equals, because equal gifts always
        // share an id. Gifts with the same id but a different price collide in hashing but stay
        // unequal.
        int hash = 0;
        String strGiftId = String.valueOf(getGiftId());
        // Example: giftId 42 gives "42".hashCode() = 52*31 + 50 = 1662.
        hash += strGiftId.hashCode();
        return hash;
    }
}
