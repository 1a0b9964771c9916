/*
 * Formats and parses dates through three shared SimpleDateFormat instances, each using the default
 * locale and time zone. It also builds raw lists of Integer years, months and days in a month.
 */
package app.print;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public abstract class DateUtils {

    private final static SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    private final static SimpleDateFormat fileTimeFormat = new SimpleDateFormat("dd-MM-yyyy_HH_mm_ss");
    private final static SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy");

    public static String formatDateTime(final Date date) {
        return dateTimeFormat.format(date);
    }

    public static String formatDate(final Date date) {
        return dateFormat.format(date);
    }

    public static String formatFileTime(final Date date) {
        return fileTimeFormat.format(date);
    }

    /**
     * Returns the years from 2016 up to and including the current calendar year, oldest first.
     */
    public static ArrayList listYears() {
        final ArrayList result = new ArrayList();
        final Calendar currentDate = Calendar.getInstance();
        for (int i=2016; i<=currentDate.get(Calendar.YEAR); i++) {
            result.add(i);
        }
        return result;
    }

    /**
     * Returns 1 up to the month's day count. For example, month 2 in a year divisible by 4 gives
     * 1..29.
     */
    public static ArrayList listDays(final int year, final int month) {
        final ArrayList result = new ArrayList();
        for (int i=1; i<=daysInMonth(year, month); i++) {
            result.add(i);
        }
        return result;
    }

    /**
     * month is 1-based. February gets 29 when year % 4 == 0 and 28 otherwise, months 4, 6, 9 and
     * 11 get 30, and any other value gets 31, including values outside 1..12.
     */
    private static int daysInMonth(final int year, final int month) {
        switch (month) {
            case 2:
                if (year % 4 == 0) {
                    return 29;
                } else {
                    return 28;
                }

            case 4:
            case 6:
            case 9:
            case 11:
                return 30;
        }
        return 31;
    }

    public static ArrayList listMonths() {
        final ArrayList result = new ArrayList();
        for (int i=1; i<=12; i++) {
            result.add(i);
        }
        return result;
    }

    /**
     * Replacing 'T' with a space lets a date and time joined by T parse with the space-separated
     * pattern. Any failure returns null, including null input or unparseable text.
     */
    public static Date parseDateTime(final String dateTimeStr) {
        try {
            return dateTimeFormat.parse(dateTimeStr.replace('T', ' '));
        } catch (Exception ex) {
            return null;
        }
    }

    /**
     * Moves from now by daysPlus days (negative values go back) and formats the result with the
     * given pattern.
     */
    public static String formatDateAfterDays(final int daysPlus, final String dateFormat) {
        final Calendar currentDate = Calendar.getInstance();
        currentDate.add(Calendar.DATE, daysPlus);
        return new SimpleDateFormat(dateFormat).format(currentDate.getTime());
    }
}
