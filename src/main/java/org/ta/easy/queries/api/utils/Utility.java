/*
 * Converts server timestamps into epoch milliseconds, always reading them as UTC.
 */
package org.ta.easy.queries.api.utils;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class Utility {

    // "yyyy-MM-dd HH:mm:ss" or ISO "yyyy-MM-ddTHH:mm:ss..." (UTC) to milliseconds, 0 if unreadable
    public static long getDate(String date) {
        if (date == null) return 0;
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        // Replacing 'T' lets the ISO form fit the same pattern. Parsing with a ParsePosition stops
        // after the seconds, so a trailing fraction or zone suffix is ignored, and bad input
        // returns null instead of throwing.
        Date d = format.parse(date.replace('T', ' '), new ParsePosition(0));
        return d == null ? 0 : d.getTime();
    }
}
