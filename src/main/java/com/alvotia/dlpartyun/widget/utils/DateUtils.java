package com.alvotia.dlpartyun.widget.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Turns the server's date strings ("yyyy-MM-dd HH:mm:ss" or "yyyy-MM-dd") into the relative
 * texts the lists show.
 */
public class DateUtils {

    private static final String[] PATTERNS = {"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd"};

    /** Parses with the first pattern that fits, null if none does. */
    private static Date toDate(String sdate) {
        if (StringHelper.isNullOrEmpty(sdate)) {
            return null;
        }
        for (String pattern : PATTERNS) {
            try {
                return new SimpleDateFormat(pattern).parse(sdate.trim());
            } catch (ParseException e) {
                // try the next pattern
            }
        }
        return null;
    }

    /** Whole calendar days from the given day to today (0 = today, 1 = yesterday, negative = later). */
    private static int daysBefore(Date time) {
        return (int) Math.round((midnight(new Date()) - midnight(time)) / (24 * 3600 * 1000.0));
    }

    private static long midnight(Date time) {
        Calendar day = Calendar.getInstance();
        day.setTime(time);
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        return day.getTimeInMillis();
    }

    /**
     * Relative time: "刚刚", "N分钟前", "N小时前" (today), "昨天", "前天", "N天前" (up to 10 days),
     * else the date part. A text that is no date comes back as it is ("" for null).
     */
    public static String friendly_time(String sdate) {
        Date time = toDate(sdate);
        if (time == null) {
            return sdate == null ? "" : sdate;
        }
        int days = daysBefore(time);
        if (days == 0) {
            long minutes = (System.currentTimeMillis() - time.getTime()) / 60000;
            if (minutes < 1) {
                return "刚刚";
            } else if (minutes < 60) {
                return minutes + "分钟前";
            }
            return (minutes / 60) + "小时前";
        } else if (days == 1) {
            return "昨天";
        } else if (days == 2) {
            return "前天";
        } else if (days > 2 && days <= 10) {
            return days + "天前";
        }
        return StringUtils.formatDate(time, "yyyy-MM-dd");
    }

    /** True when the date lies on today's calendar day. */
    public static boolean isToday(String sdate) {
        Date time = toDate(sdate);
        return time != null && daysBefore(time) == 0;
    }

    /** Section header of a dated list: "今天", "昨天", else "更早" (the caller then shows the date). */
    public static String circle_time(String sdate) {
        Date time = toDate(sdate);
        int days = time == null ? -1 : daysBefore(time);
        if (days == 0) {
            return "今天";
        } else if (days == 1) {
            return "昨天";
        }
        return "更早";
    }
}
