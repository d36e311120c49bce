package com.norlavio.android.registration;

/**
 * Simple listener to be invoked when a date is set
 */
public interface DateSetListener {

    /**
     * Invoked after date has been selected
     *
     * @param birthdate
     */
    void onDateSet(String birthdate);

    /**
     * Invoked when age is lower than threshold
     */
    void onDateSetLowerThanTreshold();

    /**
     * Invoked when age is lower than or equal to eighteen
     *
     * @param birthdate
     */
    void onDateSetLowerThanEqualEighteen(String birthdate);

}
