/*
 * Splits the time between two millisecond timestamps into calendar-like units. diffFromTo builds
 * cumulative totals by successive integer division, and DateDiff turns those totals into per-unit
 * remainders for display. A month is counted as 4 weeks, so months are 28-day blocks.
 */
package com.torromex.common;

import com.badlogic.gdx.utils.TimeUtils;

import java.util.Locale;

public final class DateUtils {
    private static final long MILLISECOND_IN_SECOND = 1000;
    private static final long SECOND_IN_MINUTE = 60;
    private static final long MINUTE_IN_HOUR = 60;
    private static final long HOUR_IN_DAY = 24;
    private static final long DAY_IN_WEEK = 7;
    private static final long WEEK_IN_MONTH = 4;
    private static final long MONTH_IN_YEAR = 12;

    private DateUtils() {
        throw new UnsupportedOperationException();
    }


    public static DateDiff diffFromToCurrent(long time) {
        return diffFromTo(time, TimeUtils.millis());
    }

    public static DateDiff diffFromZero(long timeInMillis) {
        return diffFromTo(0, timeInMillis);
    }

    public static DateDiff diffFromTo(long timeFrom, long timeTo) {
        // A reversed range returns the shared ZERO instance instead of negative values.
        if (timeFrom > timeTo) {
            return DateDiff.ZERO;
        }
        long diffMillis = timeTo - timeFrom;
        long diffSec = diffMillis / MILLISECOND_IN_SECOND;
        long diffMin = diffSec / SECOND_IN_MINUTE;
        long diffHours = diffMin / MINUTE_IN_HOUR;
        long diffDay = diffHours / HOUR_IN_DAY;
        long diffWeek = diffDay / DAY_IN_WEEK;
        // Each total truncates. For example, 90,061,000 ms gives 90,061 s, 1,501 min, 25 h, 1 day,
        // 0 weeks and 0 months.
        long diffMonth = diffWeek / WEEK_IN_MONTH;

        return new DateDiff(diffMonth, diffWeek, diffDay, diffHours, diffMin, diffSec);
    }

    public static class DateDiff {
        public static final DateDiff ZERO = new DateDiff(0, 0, 0, 0, 0, 0);

        public final long totalMonths;
        public final long totalWeeks;
        public final long totalDays;
        public final long totalHours;
        public final long totalMinutes;
        public final long totalSeconds;

        public final int years;
        public final int months;
        public final int weeks;
        public final int days;
        public final int hours;
        public final int minutes;
        public final int seconds;

        DateDiff(long totalMonths,
                 long totalWeeks,
                 long totalDays,
                 long totalHours,
                 long totalMinutes,
                 long totalSeconds) {
            this.totalMonths = totalMonths;
            this.totalWeeks = totalWeeks;
            this.totalDays = totalDays;
            this.totalHours = totalHours;
            this.totalMinutes = totalMinutes;
            this.totalSeconds = totalSeconds;

            // The per-unit fields are remainders within the next larger unit. For the example
            // above, days, hours, minutes and seconds each come out as 1.
            int years = (int) (totalMonths / MONTH_IN_YEAR);
            this.years = years < 0 ? 0 : years;
            this.months = (int)(totalMonths % MONTH_IN_YEAR);
            this.weeks = (int)(totalWeeks % WEEK_IN_MONTH);
            this.days = (int)(totalDays % DAY_IN_WEEK);
            this.hours = (int)(totalHours % HOUR_IN_DAY);
            this.minutes = (int)(totalMinutes % MINUTE_IN_HOUR);
            this.seconds = (int)(totalSeconds % SECOND_IN_MINUTE);
        }

        public String toHMSString() {
            // Only the remainder hours are shown, so days are dropped: the 25-hour example prints
            // 01:01:01.
            return String.format(Locale.ENGLISH,"%02d:%02d:%02d", hours, minutes, seconds);
        }
    }
}
