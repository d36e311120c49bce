package com.norlavio.android.utils.xmpp;

import com.norlavio.android.models.Conversations;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Comparator;
import java.util.Date;

public class ConversationsComparator implements Comparator<Conversations>  {

    @Override
    public int compare(Conversations lhs, Conversations rhs) {


        Date d1 ;
        Date d2 ;
        int returnValue = 0;
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        try {
            d1 = simpleDateFormat.parse(lhs.getLastMessageDate());
        } catch (ParseException e) {
            d1 = null;
        }
        try {
            d2 = simpleDateFormat.parse(rhs.getLastMessageDate());
        } catch (ParseException e) {
            d2 = null;
        }

        if (d1 == null || d2 == null) {
            returnValue = d1 == d2 ? 0 : (d1 == null ? 1 : -1);
        } else {
            returnValue = d2.compareTo(d1);
        }

        return returnValue;
    }
}
