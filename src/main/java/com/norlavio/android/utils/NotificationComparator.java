package com.norlavio.android.utils;

import com.norlavio.android.models.Notification;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Comparator;
import java.util.Date;

/**
 * Orders notifications newest first by their "yyyy-MM-dd HH:mm:ss" creation date. Dates that do
 * not parse compare as equal.
 */
public class NotificationComparator implements Comparator<Notification> {

    @Override
    public int compare(Notification lhs, Notification rhs) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        int returnValue = 0;

        try {
            Date d1 = simpleDateFormat.parse(lhs.getDateCreated());
            Date d2 = simpleDateFormat.parse(rhs.getDateCreated());

            returnValue = d2.compareTo(d1);
        } catch (ParseException e) {

        }

        return returnValue;
    }
}
