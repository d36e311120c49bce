/*
 * Holds search settings: which genders to include, an age range and a last-seen value. The no-arg
 * constructor includes male only, sets ages 18 to 75 and sets last-seen to 0. Every setter stores
 * its value as given. Nothing checks that startAge is at most endAge, or that lastSeen is one of
 * the constants.
 */
package com.norlavio.android.models;

public class SearchPreferences {

    public static final int START_AGE_DEFAULT = 18;
    public static final int END_AGE_DEFAULT = 75;
    /**
     * Equal to LAST_SEEN_ANYTIME, so a new object starts with the anytime value.
     */
    public static final int LAST_SEEN_DEFAULT = 0;
    public static final int LAST_SEEN_TODAY = 1;
    public static final int LAST_SEEN_PAST_SEVEN_DAYS = 7;
    public static final int LAST_SEEN_ANYTIME = 0;

    private boolean maleIncluded;
    private boolean femaleIncluded;
    private boolean transgenderIncluded;
    private int startAge;
    private int endAge;
    private int lastSeen;


    public SearchPreferences() {
        maleIncluded = true;
        // Female and transgender start excluded here, unlike NearbyFilters, where all three start
        // included.
        femaleIncluded = false;
        transgenderIncluded = false;
        startAge = START_AGE_DEFAULT;
        endAge = END_AGE_DEFAULT;
        lastSeen = LAST_SEEN_DEFAULT;
    }

    public int getLastSeen() {
        return lastSeen;
    }

    public void setLastSeen(int lastSeen) {
        this.lastSeen = lastSeen;
    }

    public int getStartAge() {
        return startAge;
    }

    public void setStartAge(int startAge) {
        this.startAge = startAge;
    }

    public int getEndAge() {
        return endAge;
    }

    public void setEndAge(int endAge) {
        this.endAge = endAge;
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

    public boolean isTransgenderIncluded() {
        return transgenderIncluded;
    }

    public boolean isFemaleIncluded() {
        return femaleIncluded;
    }

    public boolean isMaleIncluded() {
        return maleIncluded;
    }
}
