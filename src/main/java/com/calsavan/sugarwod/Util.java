/*
 * Converts calendar dates packed as yyyymmdd integers to and from java.util.Date and Joda-Time
 * values in the device's default time zone, and formats them in the default locale. Most helpers
 * unpack the integer through dateFromInteger or dateTimeFromInteger. They then format the Date,
 * shift it with Calendar or compare local dates, and pack the result back with integerFromDate. No
 * mutable state is kept, so the methods need no call order.
 */
package com.calsavan.sugarwod;

import android.text.format.DateUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.Days;
import org.joda.time.LocalDateTime;
import org.joda.time.Seconds;

public class Util {

    public static final String tag = "Util";

    private static final int seconds_per_minute = 60;
    private static final int seconds_per_hour = 60*60;
    private static final int seconds_per_day = 24*60*60;
    /**
     * 604800 seconds, used for the week buckets in getRelativeTimeSpanStringShort, where 28 days
     * is exactly four of these.
     */
    private static final int seconds_per_week = 24*60*60*7;

    /**
     * Unpacks by division: year is value / 10000, month the next two digits, day the last two. A
     * month outside 1 to 12, or a day past the month's end, makes Joda's LocalDateTime constructor
     * throw. The result is local midnight, or the first half-hour step after it that exists.
     */
    public static Date dateFromInteger(int dateInteger) {
        int year = dateInteger / 10000;
        dateInteger -= year * 10000;
        int month = dateInteger / 100;
        dateInteger -= month * 100;
        int day = dateInteger;

        LocalDateTime ldt = new LocalDateTime(year, month, day, 0, 0);

        DateTimeZone dtz = DateTimeZone.getDefault();

        // midnight may not exist on DST transition days; move forward until it does
        while (dtz.isLocalDateTimeGap(ldt)) {
            // Stepping 30 minutes skips a DST gap without leaving the day, so callers that read
            // back the calendar day still get the input date.
            ldt = ldt.plusMinutes(30);
        }

        return ldt.toDate(TimeZone.getDefault());
    }

    /**
     * Same unpacking and gap handling as dateFromInteger, but returns a Joda DateTime bound to the
     * default zone, which daysBetweenDateIntegers needs for toLocalDate.
     */
    public static DateTime dateTimeFromInteger(int dateInteger) {

        DateTimeZone dtz = DateTimeZone.getDefault();

        int year = dateInteger / 10000;
        dateInteger -= year * 10000;
        int month = dateInteger / 100;
        dateInteger -= month * 100;
        int day = dateInteger;

        LocalDateTime ldt = new LocalDateTime(year, month, day, 0, 0);

        while (dtz.isLocalDateTimeGap(ldt)) {
            ldt = ldt.plusMinutes(30);
        }

        return ldt.toDateTime(dtz);
    }

    public static Integer integerFromDate(Date date) {

        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);

        // Calendar months run 0 to 11, hence the +1; fields are read in the default zone, matching
        // how dateFromInteger builds the Date.
        return calendar.get(Calendar.YEAR)*10000 + (calendar.get(Calendar.MONTH)+1)*100 + calendar.get(Calendar.DAY_OF_MONTH);
    }

    /**
     * Counts whole calendar days by comparing local dates, so the half-hour shift on gap days and
     * 23- or 25-hour days don't skew it. The result is negative when the end precedes the start,
     * and a null argument fails on unboxing.
     */
    public static long daysBetweenDateIntegers(Integer startDateInteger, Integer endDateInteger) {
        DateTime startDateTime = dateTimeFromInteger(startDateInteger);
        DateTime endDateTime = dateTimeFromInteger(endDateInteger);
        return Days.daysBetween(startDateTime.toLocalDate(), endDateTime.toLocalDate()).getDays();
    }

    /**
     * Positive for past dates, 0 for today, negative for future dates.
     */
    public static long daysSinceDateInteger(Integer dateInteger) {
        return daysBetweenDateIntegers(dateInteger, dateIntegerToday());
    }

    public static String displayDateDayOfMonth(Integer dateInteger) {
        return displayDateDayOfMonth(dateFromInteger(dateInteger));
    }

    public static String displayDateMonth(Integer dateInteger) {
        return displayDateMonth(dateFromInteger(dateInteger));
    }

    public static String displayDateYear(Integer dateInteger) {
        return displayDateYear(dateFromInteger(dateInteger));
    }

    public static String displayDateMonthYear(Integer dateInteger) {
        return displayDateMonthYear(dateFromInteger(dateInteger));
    }

    public static String displayDateShort(Integer dateInteger) {
        return displayDateShort(dateFromInteger(dateInteger));
    }

    public static String displayDateTiny(Integer dateInteger) {
        return displayDateTiny(dateFromInteger(dateInteger));
    }

    public static String displayDate(Integer dateInteger) {
        return displayDate(dateFromInteger(dateInteger));
    }

    public static String displayDateLong(Integer dateInteger) {
        return displayDateLong(dateFromInteger(dateInteger));
    }

    /**
     * A new formatter is built on each call, so no SimpleDateFormat instance is shared between
     * threads.
     */
    public static String displayDateDayOfWeekShort(Date date) {
        return new SimpleDateFormat("EEEEE", Locale.getDefault()).format(date);
    }

    public static String displayDateDayOfMonth(Date date) {
        return new SimpleDateFormat("d", Locale.getDefault()).format(date);
    }

    public static String displayDateMonth(Date date) {
        return new SimpleDateFormat("MMM", Locale.getDefault()).format(date);
    }

    public static String displayDateYear(Date date) {
        return new SimpleDateFormat("yyyy", Locale.getDefault()).format(date);
    }

    public static String displayDateMonthYear(Date date) {
        return new SimpleDateFormat("MMM yyyy", Locale.getDefault()).format(date);
    }

    public static String displayDateTiny(Date date) {
        return new SimpleDateFormat("MMM d", Locale.getDefault()).format(date);
    }

    public static String displayDateShort(Date date) {
        return new SimpleDateFormat("EEEE, MMM d", Locale.getDefault()).format(date);
    }

    public static String displayDate(Date date) {
        return new SimpleDateFormat("MMM d, yyyy", Locale.getDefault()).format(date);
    }

    public static String displayDateLong(Date date) {
        return new SimpleDateFormat("EEEE, MMM d, yyyy", Locale.getDefault()).format(date);
    }

    public static String displayDateTimeShort(Date date) {
        return new SimpleDateFormat("EEEE, HH:mm", Locale.getDefault()).format(date);
    }

    /**
     * Buckets the time elapsed since date: under a minute, or any future date, gives "now".
     * Otherwise it gives truncated minutes, hours, days (under 28) or weeks (under 13), e.g. 150 s
     * gives "2m", 3 days "3d" and 28 days "4w". Longer spans fall back to the platform's
     * relative-time string.
     */
    public static String getRelativeTimeSpanStringShort(Date date) {

        int secondsSince = Seconds.secondsBetween(new DateTime(date), new DateTime()).getSeconds();

        if (secondsSince < seconds_per_minute) {
            return "now";
        } else if (secondsSince < seconds_per_hour) {
            int minutes = secondsSince / seconds_per_minute;
            return String.format("%1$sm", minutes);
        } else if (secondsSince < seconds_per_day) {
            int hours = secondsSince / seconds_per_hour;
            return String.format("%1$sh", hours);
        } else if (secondsSince < seconds_per_day * 28) {
            int days = secondsSince / seconds_per_day;
            return String.format("%1$sd", days);
        } else if (secondsSince < seconds_per_week * 13) {
            int weeks = secondsSince / seconds_per_week;
            return String.format("%1$sw", weeks);
        } else {
            return DateUtils.getRelativeTimeSpanString(date.getTime()).toString();
        }
    }

    /**
     * Adds days through Calendar (negative moves back), which rolls month and year over, so the
     * last day of December plus 1 becomes the first of January of the next year.
     */
    public static Integer incrementDateInteger(Integer dateInteger, Integer days) {

        Calendar calendar = Calendar.getInstance();
        calendar.setTime(dateFromInteger(dateInteger));
        calendar.add(Calendar.DATE, days);

        return Util.integerFromDate(calendar.getTime());
    }

    public static Integer dateIntegerToday() {
        return integerFromDate(new Date());
    }

    public static Integer dateIntegerTomorrow() {
        return incrementDateInteger(dateIntegerToday(), 1);
    }

    public static Integer dateIntegerYesterday() {
        return incrementDateInteger(dateIntegerToday(), -1);
    }

    /**
     * Setting DAY_OF_WEEK to the locale's first weekday makes Calendar resolve it within the week
     * containing the date. With weeks starting on Sunday, a Wednesday maps back to the preceding
     * Sunday and a Sunday maps to itself.
     */
    public static Integer dateIntegerFirstDayOfWeekOnOrBefore(Integer dateInteger) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(dateFromInteger(dateInteger));
        calendar.set(Calendar.DAY_OF_WEEK, calendar.getFirstDayOfWeek());
        return Util.integerFromDate(calendar.getTime());
    }

    public static Integer dateIntegerLastDayOfThisWeek() {
        Integer firstDayOfThisWeek = dateIntegerFirstDayOfWeekOnOrBefore(dateIntegerToday());
        return incrementDateInteger(firstDayOfThisWeek, 6);
    }

    /**
     * True when the date is today or earlier, since daysSince is 0 for today and positive for the
     * past.
     */
    public static boolean isAfterDateInteger(Integer dateInteger) {
        long daysSince = daysSinceDateInteger(dateInteger);

        return daysSince >= 0;
    }

    public static void log(String string) {
    }
}
