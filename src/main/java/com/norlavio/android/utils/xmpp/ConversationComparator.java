package com.norlavio.android.utils.xmpp;

import com.norlavio.android.models.Conversation;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Comparator;
import java.util.Date;

public class ConversationComparator implements Comparator<Conversation>{

    @Override
    public int compare(Conversation lhs, Conversation rhs) {
        // Orders by date ascending in this exact pattern. Dates that fail to parse order before
        // all others and compare as equal to each other.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        int i = 0;
        try {
            Date lhsDate = simpleDateFormat.parse(lhs.getDate());
            Date rhsDate = simpleDateFormat.parse(rhs.getDate());
            i = lhsDate.compareTo(rhsDate);
        } catch (ParseException e) {
            i = (parses(simpleDateFormat, lhs.getDate()) ? 1 : 0)
                    - (parses(simpleDateFormat, rhs.getDate()) ? 1 : 0);
        }
        return i;
    }

    private static boolean parses(SimpleDateFormat format, String date) {
        try {
            format.parse(date);
            return true;
        } catch (ParseException e) {
            return false;
        }
    }

}
