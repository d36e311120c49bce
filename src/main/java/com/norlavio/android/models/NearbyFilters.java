/*
 * Holds four independent flags for filtering nearby results: three inclusion flags and a showAll
 * flag. The no-arg constructor turns all four on, and the four-argument one takes them in field
 * order. Nothing here links showAll to the other three; each setter changes only its own field.
 */
package com.norlavio.android.models;

public class NearbyFilters {

    private boolean maleIncluded;
    private boolean femaleIncluded;
    private boolean transgenderIncluded;
    private boolean showAll;

    public NearbyFilters() {
        maleIncluded = true;
        femaleIncluded = true;
        transgenderIncluded = true;
        showAll = true;
    }


    /**
     * Argument order is male, female, transgender, showAll. Swapping two booleans still compiles,
     * so callers must keep this order.
     */
    public NearbyFilters(boolean maleIncluded, boolean femaleIncluded, boolean transgenderIncluded, boolean showAll) {
        this.maleIncluded = maleIncluded;
        this.femaleIncluded = femaleIncluded;
        this.transgenderIncluded = transgenderIncluded;
        this.showAll = showAll;
    }


    public void setMaleIncluded(boolean maleIncluded) {
        this.maleIncluded = maleIncluded;
    }

    public void setFemaleIncluded(boolean femaleIncluded) {
        this.femaleIncluded = femaleIncluded;
    }

    public void setTransgenderIncluded(boolean transgenderIncluded) {
        this.transgenderIncluded = transgenderIncluded;
    }

    public void setShowAll(boolean showAll) {
        this.showAll = showAll;
    }

    public boolean isTransgenderIncluded() {
        return transgenderIncluded;
    }

    public boolean isFemaleIncluded() {
        return femaleIncluded;
    }

    public boolean isMaleIncluded() {
        return maleIncluded;
    }

    public boolean isShowAll() {
        return showAll;
    }
}
