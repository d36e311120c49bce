/*
 * Tests whether otherStr occurs in str, but only at the first place where otherStr's first
 * character appears. Null arguments or an otherStr longer than str give false, and an empty
 * otherStr gives true.
 */
package com.norlavio.android.utils.indexedheader;

public class StringMatcher {

    public static boolean match(String str, String otherStr) {
        boolean match = false;
        if ((str != null)
                && (otherStr != null)
                && (otherStr.length() <= str.length())) {
            int cursorOne = 0;
            int cursorTwo = 0;
            char char1, char2;
            while (cursorOne < str.length() && cursorTwo < otherStr.length()) {
                char1 = otherStr.charAt(cursorTwo);
                char2 = str.charAt(cursorOne);
                if (char1 == char2) {
                    cursorOne++; // matches & advances cursorOne
                    cursorTwo++; // advances cursorTwo
                } else {
                    // Once a partial match fails the scan stops instead of resuming. So
                    // match("abcabd", "abd") is false: "ab" matches, 'c' differs from 'd', and the
                    // later "abd" is never tried.
                    if (cursorTwo > 0)
                        break; // if one match & fails
                    // if no match
                    cursorOne++; // advances cursorOne
                }
            }

            if (cursorTwo == otherStr.length()) {
                match = true;
            }
        }
        return match;
    }
}
