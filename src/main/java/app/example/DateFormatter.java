/*
 * Reads and writes timestamps in the form year-month-day hour:minute:second in UTC, returning null
 * instead of throwing on null or unreadable input.
 */
package app.example;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * The click timestamps of the userinfo reply, "yyyy-MM-dd HH:mm:ss" in UTC.
 */
public final class DateFormatter {

    /**
     * A fresh formatter per call, so no SimpleDateFormat state is shared across threads; Locale.US
     * keeps the digits ASCII.
     */
    private static SimpleDateFormat format() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format;
    }

    public static Date parse(String text) {
        try {
            return format().parse(text);
        } catch (ParseException | NullPointerException e) {
            return null;
        }
    }

    public static String format(Date date) {
        return date == null ? null : format().format(date);
    }
}
